/*
 * Declares an empty public class named Dialog with no members.
 */
package fr.fentavel.dlk301;

public class Dialog {
}

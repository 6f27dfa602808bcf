/*
 * Robolectric tests of the formula library FormuleActivity, the three coefficient editors and the
 * XML helpers XmlValuesModel and modifUserXML. Each test starts from formula files written by
 * TestSupport.ecrireFormules and from a new VariableGeneral.SiteEnCours, which importing and
 * editing both write into. Grid cells are read by asking the adapter for a new item view. Taps and
 * dialog button presses idle the main looper, so dialogs and activity starts they post can be
 * checked right away. An import sets ParametresActivity.action and ChampModifie, copies the
 * coefficients or points into the site, and starts the editor that fits the formula's type of
 * calculation.
 */
package fr.fentavel.dlk301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The formula library (list, search, details, import) and the three coefficient editors. */
@RunWith(RobolectricTestRunner.class)
public class FormuleActivityTest {

    @Before
    public void preparer() throws Exception {
        TestSupport.ecrireFormules();
        // Imports and editors write into SiteEnCours, so each test gets a new one. action and
        // ChampModifie are static and are reset for the same reason.
        VariableGeneral.SiteEnCours = new v_Site();
        ParametresActivity.action = 0;
        ParametresActivity.ChampModifie = false;
    }

    private static GridView grille(Activity a) {
        return a.findViewById(R.id.gridViewFormule);
    }

    private static String cellule(GridView g, int i, int id) {
        // getView with a null convertView builds a new cell, so the text read is what the adapter
        // gives for position i at this moment.
        return ((TextView) g.getAdapter().getView(i, null, g).findViewById(id)).getText().toString();
    }

    private static void toucher(GridView g, int i) {
        // The adapter's view is passed as the clicked view. Idling lets the click's dialog appear
        // before a test fetches it.
        g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Importer in the details dialog, then Ok in the confirmation that Dialogue posts. */
    private static void importer() {
        ok(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CONFIRMER L'IMPORTATION DES DONNEES ?", shadowOf(confirmation).getTitle().toString());
        ok(confirmation);
    }

    @Test
    public void listeLesFormulesUtilisateurPuisMaitreEtFiltreParNom() {
        ActivityController<FormuleActivity> c = Robolectric.buildActivity(FormuleActivity.class).setup();
        GridView g = grille(c.get());
        // There are four entries: the user formula first, then the three master formulas.
        assertEquals(4, g.getAdapter().getCount());
        assertEquals("Mon canal", cellule(g, 0, R.id.item_nom));
        assertEquals("Canal F1", cellule(g, 1, R.id.item_nom));
        assertEquals("Q = K.(L+a.h).(h+b)^n", cellule(g, 1, R.id.item_calcul));

        ((SearchView) c.get().findViewById(R.id.inputSearch)).setQuery("f2", false);
        // The grid is fetched again after setQuery. With submit false, the query text alone
        // filters, and "f2" must find "Canal F2".
        g = grille(c.get());
        assertEquals(1, g.getAdapter().getCount());
        assertEquals("Canal F2", cellule(g, 0, R.id.item_nom));
        c.destroy();
    }

    @Test
    public void importeUneFormuleUtilisateurDansLeSiteEtOuvreLEditeurF1() {
        ActivityController<FormuleActivity> c = Robolectric.buildActivity(FormuleActivity.class).setup();
        toucher(grille(c.get()), 0);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("FORMULE = Mon canal", shadowOf(details).getTitle().toString());
        ListView coefs = details.findViewById(R.id.infosList);
        // The coefficient list shows one "name = value" line per coefficient, with K first.
        assertEquals("K = 2.5", coefs.getAdapter().getItem(0));

        importer();
        // Coefficients 0 to 4 of the site take the formula's values, and its type of calculation 1
        // leads to the F1 editor.
        float[] attendus = {2.5f, 0f, 1f, 0f, 1.5f};
        for (int i = 0; i < 5; i++) assertEquals(attendus[i], VariableGeneral.SiteEnCours.getCoefficentFormule((char) i), 0f);
        assertEquals(1, VariableGeneral.SiteEnCours.getTypeCalcul());
        // An import leaves action at 2 and ChampModifie true for ParametresActivity.
        assertEquals(2, ParametresActivity.action);
        assertTrue(ParametresActivity.ChampModifie);
        Intent editeur = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ParamCalculF1Activity.class.getName(), editeur.getComponent().getClassName());
        // The library finishes itself after starting the editor.
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void importeUnTableauMaitreDansLeSiteEtOuvreLEditeurDuTableau() {
        ActivityController<FormuleActivity> c = Robolectric.buildActivity(FormuleActivity.class).setup();
        toucher(grille(c.get()), 3);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        // Position 3 is a master point table. The details show its number in the title and one H/Q
        // line per point; row 1 is H=20, Q=2.
        assertEquals("FORMULE n°3 - Seuil T", shadowOf(details).getTitle().toString());
        assertEquals("Q = [tableau de 25 points Hauteur/Débit]", ((TextView) details.findViewById(R.id.ValInfosCALCUL)).getText().toString());
        assertEquals("H=20 mm    Q=2 m3/h", ((ListView) details.findViewById(R.id.infosList)).getAdapter().getItem(1));

        importer();
        // Row index 2 of the site table takes the third point, 30 mm and 3 m3/h. Type 3 leads to
        // the table editor.
        assertEquals(30f, VariableGeneral.SiteEnCours.getHauteurPPP((char) 2), 0f);
        assertEquals(3f, VariableGeneral.SiteEnCours.getDebitPPP((char) 2), 0f);
        assertEquals(3, VariableGeneral.SiteEnCours.getTypeCalcul());
        Intent editeur = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ParamCalculTableauActivity.class.getName(), editeur.getComponent().getClassName());
        c.destroy();
    }

    /** Opens the value dialog of an editor button, types a value and presses OK. */
    private static void saisir(Activity a, int bouton, String valeur) {
        a.findViewById(bouton).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.inputNumber)).setText(valeur);
        ok(d);
    }

    @Test
    public void lEditeurF1ModifieKDuSite() {
        ActivityController<ParamCalculF1Activity> c = Robolectric.buildActivity(ParamCalculF1Activity.class).setup();
        // The value 3.25 typed in K's dialog must show in ValK and be stored as coefficient 0.
        saisir(c.get(), R.id.BtnK, "3.25");
        assertEquals("3.25", ((TextView) c.get().findViewById(R.id.ValK)).getText().toString());
        assertEquals(3.25f, VariableGeneral.SiteEnCours.getCoefficentFormule((char) 0), 0f);
        assertTrue(ParametresActivity.ChampModifie);
        c.destroy();
    }

    @Test
    public void lEditeurF2ModifieN1DuSite() {
        ActivityController<ParamCalculF2Activity> c = Robolectric.buildActivity(ParamCalculF2Activity.class).setup();
        // In the F2 editor, N1 is stored as coefficient 4.
        saisir(c.get(), R.id.BtnN1, "1.5");
        assertEquals("1.5", ((TextView) c.get().findViewById(R.id.ValN1)).getText().toString());
        assertEquals(1.5f, VariableGeneral.SiteEnCours.getCoefficentFormule((char) 4), 0f);
        assertTrue(ParametresActivity.ChampModifie);
        c.destroy();
    }

    /** Edits row 2 of the table: Q comes pre-filled, a bad value stores nothing, OK marks the change. */
    @Test
    public void lEditeurDuTableauModifieUneLigneEntiereOuRien() {
        // Row index 1, shown as Ligne n°2, is preset so the dialog has a Q to pre-fill and a
        // height that must survive an error.
        VariableGeneral.SiteEnCours.setHauteurPPP((char) 1, 20f);
        VariableGeneral.SiteEnCours.setDebitPPP((char) 1, 2f);
        ActivityController<ParamCalculTableauActivity> c = Robolectric.buildActivity(ParamCalculTableauActivity.class).setup();
        GridView g = c.get().findViewById(R.id.gridView1);

        // Grid position 7 opens the row-2 dialog; performItemClick gets no view.
        g.performItemClick(null, 7, 7);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hauteur et débit\nLigne n°2", shadowOf(d).getTitle().toString());
        EditText q = d.findViewById(R.id.inputNumber2);
        assertEquals("2.0", q.getText().toString());
        ((EditText) d.findViewById(R.id.inputNumber1)).setText("25");
        // A Q that fails to parse rejects the whole row: even the valid height 25 is not stored,
        // and ChampModifie stays false.
        q.setText("x");
        ok(d);
        assertEquals("Erreur de saisie !", ShadowToast.getTextOfLatestToast());
        assertEquals(20f, VariableGeneral.SiteEnCours.getHauteurPPP((char) 1), 0f);
        assertFalse(ParametresActivity.ChampModifie);

        // Position 8 opens the same row. Only the height is typed, so the pre-filled Q 2.0 is
        // stored with it.
        g.performItemClick(null, 8, 8);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.inputNumber1)).setText("25");
        ok(d);
        assertEquals(25f, VariableGeneral.SiteEnCours.getHauteurPPP((char) 1), 0f);
        assertEquals(2f, VariableGeneral.SiteEnCours.getDebitPPP((char) 1), 0f);
        assertTrue(ParametresActivity.ChampModifie);
        // Grid item 7 now shows the new height as a float string.
        assertEquals("25.0", g.getAdapter().getItem(7));
        c.destroy();
    }

    /** A file of the user folder with this content, as VariableGeneral.fileXML (the file that modifUserXML edits). */
    private static File fichierUtilisateur(String nom, String contenu) throws IOException {
        // The file goes in the UTILISATEUR_XML user folder, and Files.write replaces any earlier
        // content.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP/UTILISATEUR_XML/" + nom);
        Files.write(f.toPath(), contenu.getBytes(StandardCharsets.UTF_8));
        VariableGeneral.fileXML = f;
        return f;
    }

    private static String lire(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Two user files of one name: Importer in the first dialog imports that dialog's file, not the last one tapped. */
    @Test
    public void chaqueDialogueImporteSaPropreFormule() throws IOException {
        // A second user file holds another formula named Mon canal, with K = 7.
        fichierUtilisateur("autre.xml", "<formules><form><formule><id>101</id><famille>Canal</famille><type>Venturi</type>"
                + "<calcul>1</calcul><name>Mon canal</name><coef open=\"1\"><k>7</k><l>0</l><a>1</a><b>0</b><n>1.5</n></coef></formule></form></formules>");
        ActivityController<FormuleActivity> c = Robolectric.buildActivity(FormuleActivity.class).setup();
        toucher(grille(c.get()), 0);
        // The first dialog shown in this test belongs to position 0. Its "K = value" line, cut
        // with substring(4), gives the value to expect.
        Dialog premier = ShadowDialog.getShownDialogs().get(0);
        String k = (String) ((ListView) premier.findViewById(R.id.infosList)).getAdapter().getItem(0);
        ok((AlertDialog) premier);
        // This second ok presses the confirmation. Coefficient 0 must then equal the first
        // dialog's K, whichever of the two files it showed.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Float.parseFloat(k.substring(4)), VariableGeneral.SiteEnCours.getCoefficentFormule((char) 0), 0f);
        c.destroy();
    }

    /** A user folder that cannot be listed (here a plain file in its place) leaves only the master formulas. */
    @Test
    public void unDossierUtilisateurIlisibleNeListeQueLesFormulesMaitre() throws IOException {
        File dossier = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP/UTILISATEUR_XML");
        // The folder is emptied and removed, then an empty file takes its path so the folder
        // cannot be listed.
        for (File f : dossier.listFiles()) f.delete();
        dossier.delete();
        Files.write(dossier.toPath(), new byte[0]);
        try {
            ActivityController<FormuleActivity> c = Robolectric.buildActivity(FormuleActivity.class).setup();
            // Only the 3 master formulas remain.
            assertEquals(3, grille(c.get()).getAdapter().getCount());
            c.destroy();
        } finally {
            // The placeholder file is removed even when the assertion fails.
            dossier.delete();
        }
    }

    /** With no master file, tapping a user formula opens its details. */
    @Test
    public void sansListeMaitreUneFormuleUtilisateurSOuvre() {
        // Deleting the master file leaves FormuleActivity no master list to read.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP/ISMA_Formule.xml").delete();
        modifXML.xmlValues = new XmlValuesModel();  // a process that never read a master file
        ActivityController<FormuleActivity> c = Robolectric.buildActivity(FormuleActivity.class).setup();
        toucher(grille(c.get()), 0);
        assertEquals("FORMULE = Mon canal", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        c.destroy();
    }

    /** A point table whose Q list ends in ';' and whose H list does not is shown row by row. */
    @Test
    public void unTableauAuPointVirguleFinalSAffiche() {
        XmlValuesModel m = new XmlValuesModel();
        // Type "p" with one coefficient list: the H values first, then the Q values ending in ';'.
        m.setFORM_CALCUL(java.util.Arrays.asList("p"));
        m.addListCOEFFICIENT();
        m.addCOEFFICIENT(0, "10;20;30");
        m.addCOEFFICIENT(0, "1;2;");
        // Row 1 pairs the second H, 20, with the second Q, 2.
        assertEquals("H=20 mm    Q=2 m3/h", m.listCOEFFICIENT(0, true)[1]);
    }

    /** modifUserXML edits the file of VariableGeneral.fileXML, and deletes the named entry, not one containing it. */
    @Test
    public void lesEditionsDUnFichierUtilisateurVisentLeBonElement() throws IOException {
        File f = fichierUtilisateur("edition.xml", "<formules><listfamille><name>Canal Est</name><name>Canal</name></listfamille>"
                + "<listtype><name>Venturi 2</name><name>Venturi</name></listtype>"
                + "<form><formule><id>10</id><name>Dix</name></formule><formule><id>2</id><name>Deux</name></formule>"
                + "<formule><id>1</id><name>Un</name></formule></form></formules>");
        // Each call edits the file that fichierUtilisateur has just set in
        // VariableGeneral.fileXML.
        modifUserXML.ajouteMarque("Seuil");
        // Removing Canal must keep Canal Est, removing Venturi must keep Venturi 2, and removing
        // formula id 1 must keep id 10, whose text contains 1.
        modifUserXML.supprMarque("Canal");
        modifUserXML.supprType("Venturi");
        modifUserXML.supprFormule("1", "");
        String s = lire(f);
        for (String reste : new String[]{"Canal Est", "Seuil", "Venturi 2", "Dix", "Deux"}) assertTrue(reste, s.contains(reste));
        // Removed family and type names are searched as whole <name> elements, because their text
        // is still inside the names that are kept.
        for (String parti : new String[]{"<name>Canal</name>", "<name>Venturi</name>", "Un"}) assertFalse(parti, s.contains(parti));
    }
}

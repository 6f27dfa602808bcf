package fr.fentavel.dlk301;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Écran de démarrage : choix du DLK et accès aux rapports.
 */
public class DLK301 extends AppCompatActivity {
    // dossier des rapports en cours (Documents/LOGISMA_VP/<site>)
    public static String mCurrentDossier = "";
}

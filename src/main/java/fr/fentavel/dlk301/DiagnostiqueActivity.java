package fr.fentavel.dlk301;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Diagnostic du DLK (commande A), cumuls (h) et historique (G).
 */
public class DiagnostiqueActivity extends AppCompatActivity {
    public static String ReceptionBufferDiagnostic = "";
    public static String ReceptionListeHistorique = "";
}

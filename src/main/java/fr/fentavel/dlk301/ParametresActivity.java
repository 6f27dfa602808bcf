package fr.fentavel.dlk301;

import java.math.BigDecimal;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Paramètres du site en cours : lecture et écriture vers le DLK (commandes J/K, N/O, L/M).
 */
public class ParametresActivity extends AppCompatActivity {
    public static int action = 1;  // 0=attente, 1=lecture des paramètres du DLK, 2=affichage des valeurs modifiées
    public static int passage = 0;
    public static boolean ChampModifie = false;
    public static String ReceptionBufferParametres = "";
    public static String ReceptionBufferFormule = "";
    public static String ReceptionBufferTableauPPP = "";

    // texte d'un coefficient, décimale '.', sans exposant (envoyé au DLK, relu par Float.parseFloat)
    public static String convertFloat(float valeur) {
        return new BigDecimal(Float.toString(valeur)).toPlainString();
    }
}

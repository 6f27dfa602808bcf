/*
 * Tests the reports screen on a site's CSV files written in the emulated public Documents folder.
 * The tests cover the file list and its filters, sharing and opening through the FileProvider, and
 * hourly conversion in litres and m3. They also cover the 24-hour bilan and its errors, the graph,
 * deletion, upload to a ServeurUpload, and failures to read or save. Each test gets a site folder
 * holding one CSV named by its start and end times, and every job goes through choisir, which taps
 * a file row and checks one radio of the action dialog. demarrer builds each activity from its
 * recorded intent and keeps the controller in ouverts, so fermer can destroy them all.
 */
package fr.fentavel.dlk301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static fr.fentavel.dlk301.TestSupport.attendre;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import fr.fentavel.dlk301.stubs.ServeurUpload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The reports on a site's CSV files, each job through RapportActivity's file dialog. */
@RunWith(RobolectricTestRunner.class)
public class RapportActivityTest {

    // A file as bCreerCSV names and writes it (notes E Extra (a)).
    private static final String CSV = "DLK_SITE-A_DEB-2023-03-05 12,00,00_FIN-2023-03-05 14,00,00_1.csv";
    /**
     * Two header lines, the column titles and a line "3"; converted files keep this header as it
     * stands, with Litres changed to m3 for the m3 conversion.
     */
    private static final String ENTETE = "Appareil :;DLK\nNom du site actuel :;SITE-A\n"
            + "DATE;HEURE;CAPTEUR;RELAIS;VOLUME(Litres)/Pas d'enr.\n3\n";
    /**
     * Half-hourly volumes from 12:00 to 14:30: one written with a comma (8,5), a final nan,
     * CAPTEUR raised at 13:00 and RELAIS at 14:00.
     */
    private static final String MESURES = "05/03/23;12:00:00;0;0;0\n05/03/23;12:30:00;0;0;12.5\n05/03/23;13:00:00;1;0;10\n"
            + "05/03/23;13:30:00;0;0;8,5\n05/03/23;14:00:00;0;1;20\n05/03/23;14:30:00;0;0;nan\n";

    /**
     * Folder of the current site; its path is also put in the static DLK301.mCurrentDossier.
     */
    private File dossier;
    private final List<ActivityController<?>> ouverts = new ArrayList<>();

    @Before
    public void unSiteAvecUnFichier() throws Exception {
        dossierDuSite("SITE-A");
        ecrire(CSV, ENTETE + MESURES);
        // Both are static and would otherwise carry over from another test.
        VariableGeneral.CntProgress = 0;
        VariableGeneral.pref_SeparateurCSV = false;
    }

    @After
    public void fermer() {
        for (ActivityController<?> c : ouverts) c.pause().stop().destroy();
    }

    @Test
    public void laListeMontreLesFichiersDuSiteSelonLeFiltre() throws Exception {
        // Adds an hourly file, a bilan file and a non-CSV file: the list shows the three CSVs and
        // leaves notes.txt out.
        ecrire("ValH--" + CSV, ENTETE);
        ecrire("BILAN_SITE-A_05-03-2023 12h.csv", "LIEU:;SITE-A\n");
        ecrire("notes.txt", "");
        RapportActivity rapport = ouvrirRapport();
        assertEquals("SITE : SITE-A", texte(rapport, R.id.TextTitreListe));
        assertEquals("[ValH--" + CSV + ", " + CSV + ", BILAN_SITE-A_05-03-2023 12h.csv]", liste(rapport));
        View ligne = liste(rapport, 1);
        assertEquals("CSV ORIGINAL", texte(ligne, android.R.id.text1));
        // Start and end are taken from the file name, whose times use commas: 12,00,00 is shown as
        // 12:00:00.
        assertEquals("du  05/03/2023  à  12:00:00\nau  05/03/2023  à  14:00:00", texte(ligne, android.R.id.text2));
        assertEquals("CSV HORAIRE", texte(liste(rapport, 0), android.R.id.text1));
        // Details keeps only original CSVs, Horaire keeps the hourly and bilan files, and Tous
        // brings all three back, checked on the static ListeCSv.
        rapport.findViewById(R.id.BtnRapportDetails).performClick();
        assertEquals("[" + CSV + "]", liste(rapport));
        rapport.findViewById(R.id.BtnRapportHoraire).performClick();
        assertEquals("[ValH--" + CSV + ", BILAN_SITE-A_05-03-2023 12h.csv]", liste(rapport));
        rapport.findViewById(R.id.BtnRapportTous).performClick();
        assertEquals(3, RapportActivity.ListeCSv.length);
    }

    @Test
    public void partagerEtOuvrirDonnentLeFichierParLeFileProvider() throws Exception {
        RapportActivity rapport = ouvrirRapport();
        choisir(rapport, CSV, R.id.radio_partager);
        // Sharing goes through a chooser that wraps an ACTION_SEND intent.
        Intent choix = shadowOf(rapport).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        Intent envoi = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envoi.getAction());
        assertTrue(envoi.getStringExtra(Intent.EXTRA_TEXT).contains("Nom du site : SITE-A"));
        Uri uri = envoi.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider and reads back the whole file
        // unchanged.
        assertEquals("com.isma.dlk301.fileprovider", uri.getAuthority());
        assertEquals(ENTETE + MESURES, lire(uri));

        choisir(rapport, CSV, R.id.radio_editerCSV);
        Intent vue = shadowOf(rapport).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vue.getAction());
        // Opening reuses the same content URI with ACTION_VIEW.
        assertEquals(uri, vue.getData());
    }

    @Test
    public void conversionHoraireEnLitresPuisEnM3() throws Exception {
        // The second file has no CAPTEUR/RELAIS flags: none may be kept from the first one.
        String sansDrapeau = CSV.replace("_1.csv", "_2.csv");
        ecrire(sansDrapeau, ENTETE + MESURES.replace(";1;0;", ";0;0;").replace(";0;1;", ";0;0;"));
        RapportActivity rapport = ouvrirRapport();

        choisir(rapport, CSV, R.id.radio_creerCSVLitres);
        enregistrerHoraire(rapport);
        // Volumes are summed per hour, ending on the mark: 12.5 + 10 = 22.5 at 13:00, 8,5 read as
        // 8.5 + 20 = 28.5 at 14:00, and the nan gives no third row. Numbers lose their leading
        // zeros, and each hour keeps the flags raised within it.
        assertEquals(ENTETE + "5/3/23;13:0:0;1;0;22.5\n5/3/23;14:0:0;0;1;28.5", lire("ValH--" + CSV));

        choisir(rapport, sansDrapeau, R.id.radio_creerCSVm3);
        enregistrerHoraire(rapport);
        // Each hourly sum is divided by 1000 for m3: 22.5 l gives 0.0225, and no flag is left over
        // from the first file.
        assertEquals(ENTETE.replace("Litres", "m3") + "5/3/23;13:0:0;0;0;0.0225\n5/3/23;14:0:0;0;0;0.0285",
                lire("ValH--" + sansDrapeau));
    }

    @Test
    public void bilanDe24HeuresSurLesFichiersDuSite() throws Exception {
        RapportActivity rapport = ouvrirRapport();
        choisir(rapport, CSV, R.id.radio_creerCSVBilan);
        // The bilan form opens with the site name as its place.
        Bilan bilan = (Bilan) suivante(rapport, Bilan.class);
        assertEquals("SITE-A", texte(bilan, R.id.editTextLieu));

        bilan.findViewById(R.id.editTextDateDebut).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, as in DatePicker.
        date.updateDate(2023, 2, 5);
        cliquer(date, DialogInterface.BUTTON_POSITIVE);
        for (int passage = 0; passage < 2; passage++) {
            // The second time, the picker opens at the hour just chosen (12 h, not 0 h).
            bilan.findViewById(R.id.editTextHeureDebut).performClick();
            TimePickerDialog heure = (TimePickerDialog) ShadowDialog.getLatestDialog();
            if (passage == 1) assertEquals(12, shadowOf(heure).getHourOfDay());
            heure.updateTime(12, 0);
            cliquer(heure, DialogInterface.BUTTON_POSITIVE);
        }
        // The hour field holds only the hour, "12".
        assertEquals("12", texte(bilan, R.id.editTextHeureDebut));

        bilan.findViewById(R.id.BtnBilanOK).performClick();
        // Bilan starts the computation for a result; the test starts CSVConverterActivity itself
        // and later hands the result back.
        ShadowActivity.IntentForResult demande = shadowOf(bilan).getNextStartedActivityForResult();
        CSVConverterActivity calcul = demarrer(CSVConverterActivity.class, demande.intent);
        // The computed text is awaited; it contains "Totalisateur" once the bilan is done.
        attendre("le bilan calculé", () -> texte(calcul, R.id.textViewCSV).contains("Totalisateur"));
        calcul.findViewById(R.id.BtnCSV).performClick();
        assertTrue(calcul.isFinishing());
        // receiveResult delivers the converter's code and intent to Bilan, which then writes the
        // BILAN file read below.
        shadowOf(bilan).receiveResult(demande.intent, shadowOf(calcul).getResultCode(), shadowOf(calcul).getResultIntent());
        // CUMUL adds up each hour's m3: 0.0225 shows as 0.023, then 0.0225 + 0.0285 = 0.051. M3/H
        // is the hour's own volume, 0.029 for 0.0285, and TOTAUX repeats 0.051 with 0.025 per hour
        // over the two hours.
        assertEquals("LIEU:;SITE-A\nDATE ET HEURE DE DEBUT:;05/03/2023 12h\n\nDATE;HEURE;CUMUL;M3/H\n"
                + "05/03/2023;13:00;0.023;0.023\n05/03/2023;14:00;0.051;0.029\nTOTAUX;;0.051;0.025\n",
                lire("BILAN_SITE-A_05-03-2023 12h.csv"));
    }

    @Test
    public void graphiqueDuFichier() throws Exception {
        Activity graphique = apresProgression(CSV, R.id.radio_graphique, GraphicActivity.class);
        GraphView graphe = graphique.findViewById(R.id.graph);
        Series<?> serie = graphe.getSeries().get(0);
        // The highest Y is the 20 l at 14:00, and X spans 12:00 to 14:00, two hours in
        // milliseconds, so the nan at 14:30 is not plotted.
        assertEquals(20, serie.getHighestValueY(), 0);
        assertEquals(2 * 3600 * 1000, serie.getHighestValueX() - serie.getLowestValueX(), 0);
        assertEquals("VOLUME(Litres)/Pas d'enr.", graphe.getGridLabelRenderer().getVerticalAxisTitle());
    }

    @Test
    public void uneErreurDuGraphiqueSAfficheEtFermeLaProgression() throws Exception {
        String sansSecondes = CSV.replace("_1.csv", "_2.csv");
        // Times become hh:mm without seconds, which the graph cannot read; the error shows as a
        // toast and the progress dialog still closes.
        ecrire(sansSecondes, ENTETE + MESURES.replace(":00;", ";"));
        apresProgression(sansSecondes, R.id.radio_graphique, GraphicActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERREUR.Graphic..."));
    }

    @Test
    public void effacerLeFichierApresConfirmation() throws Exception {
        RapportActivity rapport = ouvrirRapport();
        choisir(rapport, CSV, R.id.radio_deleteCSV);
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Effacer un fichier CSV", shadowOf(confirmation).getTitle());
        cliquer(confirmation, DialogInterface.BUTTON_POSITIVE);
        // Deletion is awaited, then the list must be empty since the file was the only one.
        attendre("l'effacement", () -> !new File(dossier, CSV).exists());
        assertEquals("[]", liste(rapport));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fichier supprimé : "));
    }

    @Test
    public void exporterEnvoieLeFichierAuServeur() throws Exception {
        // A ServeurUpload keeps received files in a folder under the app cache.
        ServeurUpload serveur = new ServeurUpload(new File(RuntimeEnvironment.getApplication().getCacheDir(), "serveur"));
        try {
            // Static preferences, so finally resets them and stops the server even when an
            // assertion fails.
            VariableGeneral.pref_Serveur = serveur.url();
            VariableGeneral.pref_Client = "CLIENT-7";
            RapportActivity rapport = ouvrirRapport();
            choisir(rapport, CSV, R.id.radio_exporter_web);
            // The toast appears on the choice, before the upload answer arrives.
            assertEquals("Accès internet validé", ShadowToast.getTextOfLatestToast());
            attendre("la réponse du serveur", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Message du serveur".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            int taille = (ENTETE + MESURES).length();
            // The server echoes the posted fields: serial is empty, and taille is the length of
            // the file's text.
            assertEquals("REPONSE :\n(\n    [serial] => \n    [client] => CLIENT-7\n    [site] => SITE-A\n"
                    + "    [provenance] => EXEMPLE VP ANDROID\n    [fichier] => " + CSV + "\n    [taille] => " + taille + "\n)\n", message);
            // The server stored the file under its own name with its content unchanged.
            assertEquals(ENTETE + MESURES, new String(Files.readAllBytes(new File(serveur.dossier, CSV).toPath()), StandardCharsets.UTF_8));
        } finally {
            serveur.arreter();
            VariableGeneral.pref_Serveur = null;
            VariableGeneral.pref_Client = null;
        }
    }

    @Test
    public void uneErreurDuBilanSAfficheEtFermeLaProgression() throws Exception {
        // A site whose name holds "DEB": its earlier BILAN file enters the bilan's list, and its
        // name gives no dates.
        dossierDuSite("STATION-DEBIT");
        ecrire(CSV.replace("SITE-A", "STATION-DEBIT"), ENTETE + MESURES);
        // The older BILAN file holds only a place line; the bilan reads it with the data files and
        // reports a CSV read error.
        ecrire("BILAN_STATION-DEBIT_04-03-2023 12h.csv", "LIEU:;STATION-DEBIT\n");
        RapportActivity rapport = ouvrirRapport();
        choisir(rapport, CSV.replace("SITE-A", "STATION-DEBIT"), R.id.radio_creerCSVBilan);
        Bilan bilan = (Bilan) suivante(rapport, Bilan.class);
        bilan.findViewById(R.id.BtnBilanOK).performClick();
        demarrer(CSVConverterActivity.class, shadowOf(bilan).getNextStartedActivityForResult().intent);
        Dialog progression = ShadowDialog.getLatestDialog();
        // The progress dialog must close even when the computation fails.
        attendre("la fin de la progression", () -> !progression.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur de lecture du fichier CSV : "));
    }

    @Test
    public void unCsvSansDatesDansSonNomSAfficheAussi() throws Exception {
        ecrire("releve.csv", ENTETE + MESURES);
        RapportActivity rapport = ouvrirRapport();
        // With no times to parse in the name, the row still shows, as "CSV" followed by the name.
        assertEquals("CSV releve.csv", texte(liste(rapport, 0), android.R.id.text1));
    }

    @Test
    public void uneConversionDUnFichierSansEnteteLeDitEtSeFerme() throws Exception {
        String court = CSV.replace("_1.csv", "_2.csv");
        // Only the first two header lines: no column titles and no count line.
        ecrire(court, "Appareil :;DLK\nNom du site actuel :;SITE-A\n");
        Activity conversion = apresProgression(court, R.id.radio_creerCSVLitres, CSVConverterActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur de lecture du fichier CSV : "));
        assertTrue(conversion.isFinishing());
    }

    @Test
    public void uneConversionQuiNePeutSEnregistrerLeDit() throws Exception {
        Activity conversion = apresProgression(CSV, R.id.radio_creerCSVLitres, CSVConverterActivity.class);
        // The folder disappears after the conversion is done, so only saving fails.
        effacerLeDossier();
        conversion.findViewById(R.id.BtnCSV).performClick();
        assertEquals("Erreur d'enregistrement du fichier CSV !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unCoefficientVideEstRefuse() throws Exception {
        RapportActivity rapport = ouvrirRapport();
        choisir(rapport, CSV, R.id.radio_creerCSVBilan);
        Bilan bilan = (Bilan) suivante(rapport, Bilan.class);
        ((TextView) bilan.findViewById(R.id.editTextCalculCoef3)).setText("");
        bilan.findViewById(R.id.BtnBilanOK).performClick();
        assertEquals("Erreur de saisie du coefficient !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unBilanQuiNePeutSEnregistrerLeDit() throws Exception {
        Bilan bilan = bilanCalcule(this::effacerLeDossier);
        assertEquals("Erreur d'enregistrement du fichier CSV BILAN !", ShadowToast.getTextOfLatestToast());
        // The save error leaves Bilan open.
        assertFalse(bilan.isFinishing());
    }

    @Test
    public void ouvrirLeBilanSansApplicationPourLeLire() throws Exception {
        Bilan bilan = bilanCalcule(() -> { });
        // checkActivities(true) makes startActivity throw when no activity matches the intent, as
        // with a CSV viewer here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // aucune application pour un CSV
        // Accepts the offer to open the new bilan file.
        cliquer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur de lecture du fichier !"));
        assertTrue(bilan.isFinishing());
    }

    @Test
    public void leDebitDUnIntervalleDeDeuxHeures() throws Exception {
        // Two readings two hours apart, 20 l over 12:00 to 14:00, with the nan closing the file.
        ecrire(CSV, ENTETE + "05/03/23;12:00:00;0;0;0\n05/03/23;14:00:00;0;0;20\n05/03/23;14:30:00;0;0;nan\n");
        bilanCalcule(() -> { });
        assertEquals("0.01", Bilan.getTotalMaxi(0)); // 0,02 m3 en 2 h
    }

    @Test
    public void lesFichesDUnCsvGardentChaqueChamp() {
        v_LireCSV lu = new v_LireCSV();
        // Plain setters and getters of the CSV record types; getTypeCalcul gives 0 when it was
        // never set.
        lu.setDonneeDate("05/03/23 12:00:00", 0);
        lu.setDonneeValeur(12.5f, 1);
        assertEquals("05/03/23 12:00:00", lu.getDonneeDate(0));
        assertEquals(12.5f, lu.getDonneeValeur(1), 0);
        v_ListCSV ligne = new v_ListCSV();
        ligne.setTypeFile((byte) 1);
        assertEquals(1, (byte) ligne.getTypeFile());
        assertEquals(0, (byte) ligne.getTypeCalcul());
    }

    // ---- helpers ----

    /** The site folder is removed meanwhile (file manager, card): nothing can be written there. */
    private void effacerLeDossier() {
        // Files are removed first because File.delete does not remove a directory that still has
        // entries.
        for (File f : dossier.listFiles()) f.delete();
        dossier.delete();
    }

    /** The bilan of 05/03/2023 12 h, computed, then handed back to Bilan after avant has run. */
    private Bilan bilanCalcule(Runnable avant) {
        RapportActivity rapport = ouvrirRapport();
        choisir(rapport, CSV, R.id.radio_creerCSVBilan);
        Bilan bilan = (Bilan) suivante(rapport, Bilan.class);
        ((TextView) bilan.findViewById(R.id.editTextDateDebut)).setText("05/03/2023");
        ((TextView) bilan.findViewById(R.id.editTextHeureDebut)).setText("12");
        bilan.findViewById(R.id.BtnBilanOK).performClick();
        ShadowActivity.IntentForResult demande = shadowOf(bilan).getNextStartedActivityForResult();
        CSVConverterActivity calcul = demarrer(CSVConverterActivity.class, demande.intent);
        attendre("le bilan calculé", () -> texte(calcul, R.id.textViewCSV).contains("Totalisateur"));
        calcul.findViewById(R.id.BtnCSV).performClick();
        // avant runs after the converter finished but before Bilan gets its result, the point
        // where effacerLeDossier makes the save fail.
        avant.run();
        shadowOf(bilan).receiveResult(demande.intent, shadowOf(calcul).getResultCode(), shadowOf(calcul).getResultIntent());
        // Lets the dialogs and toasts posted by the result show before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return bilan;
    }

    private void dossierDuSite(String site) {
        // As on a device, Documents lies in the external storage that the FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        dossier = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP/" + site);
        dossier.mkdirs();
        // Static, so each test's folder replaces the previous one.
        DLK301.mCurrentDossier = dossier.getAbsolutePath();
        // FileProvider keeps the roots it read in a static cache: this test's storage replaces the last one's.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once.
            throw new AssertionError(e);
        }
    }

    private void ecrire(String nom, String contenu) throws Exception {
        Files.write(new File(dossier, nom).toPath(), contenu.getBytes(StandardCharsets.UTF_8));
    }

    private String lire(String nom) throws Exception {
        // Line endings written with the platform separator become \n before comparison.
        return new String(Files.readAllBytes(new File(dossier, nom).toPath()), StandardCharsets.UTF_8)
                .replace(System.getProperty("line.separator"), "\n");
    }

    private String lire(Uri uri) throws Exception {
        // Reads through the content resolver, so the bytes come from the FileProvider and not
        // straight from the file.
        return new String(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    private RapportActivity ouvrirRapport() {
        return demarrer(RapportActivity.class, new Intent(RuntimeEnvironment.getApplication(), RapportActivity.class));
    }

    private <T extends Activity> T demarrer(Class<T> classe, Intent intent) {
        // setup() runs create, start and resume; the controller is kept for fermer.
        ActivityController<T> c = Robolectric.buildActivity(classe, intent).setup();
        ouverts.add(c);
        return c.get();
    }

    private Activity suivante(Activity depuis, Class<? extends Activity> classe) {
        Intent intent = shadowOf(depuis).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return demarrer(classe, intent);
    }

    /** Opens the reports, does the file's choice and waits for the next screen's progress to end. */
    private Activity apresProgression(String fichier, int choix, Class<? extends Activity> classe) {
        RapportActivity rapport = ouvrirRapport();
        choisir(rapport, fichier, choix);
        Activity suivante = suivante(rapport, classe);
        // The latest dialog right after the start is taken as that screen's progress dialog.
        Dialog progression = ShadowDialog.getLatestDialog();
        attendre("la fin de la progression", () -> !progression.isShowing());
        return suivante;
    }

    /** Taps the file's row, checks one choice of "ACTION SUR LE FICHIER CSV", then OK. */
    private void choisir(RapportActivity rapport, String fichier, int choix) {
        ListView liste = rapport.findViewById(R.id.listFichier);
        int position = 0;
        while (!fichier.equals(liste.getAdapter().getItem(position))) position++;
        liste.performItemClick(null, position, position);
        AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ACTION SUR LE FICHIER CSV", shadowOf(dialogue).getTitle());
        ((RadioButton) dialogue.findViewById(choix)).setChecked(true);
        cliquer(dialogue, DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for the hourly conversion, saves it, and answers "Annuler" to opening the new file. */
    private void enregistrerHoraire(RapportActivity rapport) {
        CSVConverterActivity conversion = (CSVConverterActivity) suivante(rapport, CSVConverterActivity.class);
        Dialog progression = ShadowDialog.getLatestDialog();
        attendre("la fin de la progression", () -> !progression.isShowing());
        conversion.findViewById(R.id.BtnCSV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ouvrir = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ouvrir le nouveau fichier", shadowOf(ouvrir).getTitle());
        // The negative button is "Annuler"; the conversion screen must then finish.
        cliquer(ouvrir, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(conversion.isFinishing());
    }

    /** A dialog button's listener runs from the main looper. */
    private static void cliquer(AlertDialog dialogue, int bouton) {
        dialogue.getButton(bouton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String liste(RapportActivity rapport) {
        ListView liste = rapport.findViewById(R.id.listFichier);
        List<Object> noms = new ArrayList<>();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) noms.add(liste.getAdapter().getItem(i));
        return noms.toString();
    }

    private View liste(RapportActivity rapport, int position) {
        ListView liste = rapport.findViewById(R.id.listFichier);
        // getView builds the row outside any layout so that its text1 and text2 can be read.
        return liste.getAdapter().getView(position, null, liste);
    }

    private static String texte(Activity activite, int id) {
        return ((TextView) activite.findViewById(id)).getText().toString();
    }

    private static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests of EnregistrementActivity, which lists the tables stored in a SimulatedDlk,
 * filters them and exports one as a CSV file. Access rests on static VariableGeneral state: setup
 * clears AutorisationAcces, and ouvrirLesEnregistrements lets AccueilActivity grant it before
 * following its Enregistrements button. Filtering goes through EnrFiltrerActivity, which is
 * started for a result; its result intent is handed back by hand. Dialogs are found by title among
 * Robolectric's shown dialogs. Dates use the same yyyy-MM-dd HH:mm:ss pattern as the list lines
 * and the CSV names.
 */
package fr.fentavel.dlk301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.function.Consumer;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

@RunWith(RobolectricTestRunner.class)
public class EnregistrementActivityTest {
    private SimulatedDlk dlk;
    private ActivityController<AccueilActivity> accueil;
    private ActivityController<EnregistrementActivity> ecran;
    private ListView liste;

    @Before
    public void connecter() {
        dlk = TestSupport.connecter();
        // Access starts refused, so only Accueil's check can grant it;
        // sansAccesLesTablesNeSontPasLues relies on this.
        VariableGeneral.AutorisationAcces = false;
        VariableGeneral.pref_MotDePasse = 0;  // le mot de passe des réglages, égal à celui du DLK simulé
        VariableGeneral.AppName = SimulatedDlk.NOM_BLUETOOTH;  // comme DLK301 le donne à la connexion
        // Both preferences are set to false so the CSV folder and content asserted later do not
        // depend on an earlier test.
        VariableGeneral.pref_StorageFolder = false;
        VariableGeneral.pref_SeparateurCSV = false;
        VariableGeneral.premierDemarrageAccueil = true;
    }

    @After
    public void fermer() {
        // Either controller may be null when a test builds only one screen or fails before
        // building it.
        if (ecran != null) ecran.destroy();
        if (accueil != null) accueil.destroy();
    }

    /** Accueil lit les statuts et le mot de passe du DLK, puis son bouton Enregistrements ouvre l'écran. */
    private void ouvrirLesEnregistrements(boolean dlkMuet) {
        accueil = Robolectric.buildActivity(AccueilActivity.class).setup();
        TestSupport.attendre("l'accès au DLK", () -> VariableGeneral.AutorisationAcces);
        // The logger is silenced only after Accueil has access, so only the new screen's table
        // reads fail.
        dlk.silent = dlkMuet;
        accueil.get().findViewById(R.id.ButtonEnregistrements).performClick();
        Intent intent;  // après les écrans lancés par Accueil (mesure continue, permission)
        // Intents are taken off the queue until the one aimed at EnregistrementActivity. That same
        // intent then starts the screen.
        do intent = shadowOf(accueil.get()).getNextStartedActivity();
        while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(EnregistrementActivity.class.getName()));
        ecran = Robolectric.buildActivity(EnregistrementActivity.class, intent).setup();
        liste = ecran.get().findViewById(R.id.listViewTable);
        // A silent DLK never fills the adapter, so the wait is skipped and the failure dialog is
        // checked instead.
        if (!dlkMuet) TestSupport.attendre("la liste des tables", () -> liste.getAdapter() != null);
    }

    private String ligne(int position) {
        return (String) liste.getAdapter().getItem(position);
    }

    private static String date(long ms) {
        // Default-locale pattern that matches the Début and Fin list lines and, with ':' replaced
        // by ',', the CSV file name.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
    }

    /** Le dialogue affiché de ce titre (attendu au plus 20 s). */
    private static AlertDialog dialogue(String titre) {
        // A one-slot array lets the lambda, which needs an effectively final variable, hand the
        // found dialog back. Each pass keeps the last showing dialog with exactly this title.
        AlertDialog[] trouve = new AlertDialog[1];
        TestSupport.attendre("le dialogue " + titre, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && titre.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) trouve[0] = (AlertDialog) d;
            return trouve[0] != null;
        });
        return trouve[0];
    }

    /** Menu Filtrer → EnrFiltrerActivity, le choix, puis son résultat rendu à l'écran. */
    private void filtrer(Consumer<EnrFiltrerActivity> choix) {
        ShadowActivity ombre = shadowOf(ecran.get());
        ombre.clickMenuItem(R.id.action_filtrer);
        // The menu starts EnrFiltrerActivity for a result, and its intent builds the filter
        // screen. After the choice, that intent is given back with RESULT_OK and the filter's
        // result intent, which is how the list gets the choice.
        ShadowActivity.IntentForResult demande = ombre.getNextStartedActivityForResult();
        ActivityController<EnrFiltrerActivity> filtre = Robolectric.buildActivity(EnrFiltrerActivity.class, demande.intent).setup();
        choix.accept(filtre.get());
        ombre.receiveResult(demande.intent, Activity.RESULT_OK, shadowOf(filtre.get()).getResultIntent());
    }

    @Test
    public void lOuvertureListeLesTablesDuDlk() {
        ouvrirLesEnregistrements(false);
        // les 4 tables enregistrées du DLK (0 téléchargée, 1 et 2 utilisées, 3 actuelle), pas les 60 vides
        assertEquals(4, liste.getAdapter().getCount());
        SimulatedDlk.Table t3 = dlk.tables[3];
        v_Table table = EnregistrementActivity.TableListe[3];
        assertEquals(t3.nomSite, table.getSiteName());
        // Table 3 is the current one: its type of calculation, 144 records, pointer and running
        // total must match the simulated table.
        assertEquals(2, table.getTypeCalcul());
        assertEquals(144, table.getNombreEnr());
        assertEquals(t3.pointeur(), table.getPointeur());
        assertEquals(t3.cumul(), table.getCumulEnCours(), 0.001f);
        assertEquals("Table 03 : ACTUELLE\nSite :    CANAL EST - n°0003\n144 enregistrements"
                + "\nDébut : " + date(t3.enregistrements.get(0).date) + "\nFin :   " + date(t3.enregistrements.get(143).date), ligne(3));
        assertTrue(ligne(0), ligne(0).startsWith("Table 00 : TÉLÉCHARGÉE\nSite :    STATION AVAL - n°0004"));
        // dayOfWeekList holds the list lines joined by newlines, so two adjacent lines appear in
        // it as one substring.
        assertTrue(EnregistrementActivity.dayOfWeekList.contains(ligne(0) + "\n" + ligne(1)));
    }

    @Test
    public void sansAccesLesTablesNeSontPasLues() {
        // ReceptionDesTables is cleared first and must still be empty after the refusal, showing
        // no table data was received.
        EnregistrementActivity.ReceptionDesTables = "";
        // The screen is built without Accueil, so AutorisationAcces is still false from setup.
        ecran = Robolectric.buildActivity(EnregistrementActivity.class).setup();
        TestSupport.attendre("le refus", () -> "Accès refusé !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", EnregistrementActivity.ReceptionDesTables);
    }

    @Test
    public void unDlkQuiNeRepondPasDonneUnEchecDeLecture() {
        ouvrirLesEnregistrements(true);
        assertEquals("Echec de lecture des tables du DLK !", String.valueOf(shadowOf(dialogue("Enregistrements")).getMessage()));
        // No adapter is set when the read fails.
        assertEquals(null, liste.getAdapter());
    }

    @Test
    public void lesFiltresDEnrFiltrerActivityRestreignentLaListe() {
        ouvrirLesEnregistrements(false);
        // par site : la liste des sites d'EnrFiltrerActivity vient de dayOfWeekList
        filtrer(f -> {
            ListView sites = f.findViewById(R.id.listTable);
            // The site list has one entry per table line, in the same order. Clicking position 2
            // keeps only table 2.
            assertEquals(4, sites.getAdapter().getCount());
            assertEquals("DEVERSOIR 2 - n°0002", sites.getAdapter().getItem(2));
            shadowOf(sites).performItemClick(2);
        });
        assertEquals(1, liste.getAdapter().getCount());
        assertTrue(ligne(0).startsWith("Table 02 : UTILISÉE\nSite :    DEVERSOIR 2"));
        // toute, puis utilisées, puis la plus récente en haut
        filtrer(f -> f.findViewById(R.id.radio_Toute).performClick());
        assertEquals(4, liste.getAdapter().getCount());
        filtrer(f -> f.findViewById(R.id.radio_Utilise).performClick());
        filtrer(f -> f.findViewById(R.id.BtnDateDecroissante).performClick());
        assertEquals(2, liste.getAdapter().getCount());
        // Only tables 1 and 2 are shown, and descending date order puts table 2 first.
        assertTrue(ligne(0).startsWith("Table 02") && ligne(1).startsWith("Table 01"));
        // depuis le jour du dernier enregistrement de la table 2 (la table 1 finit plus d'un jour avant)
        String jour = new SimpleDateFormat("dd/MM/yyyy").format(dlk.tables[2].enregistrements.get(287).date);
        filtrer(f -> {
            f.findViewById(R.id.BtnDateDebut).performClick();
            AlertDialog d = dialogue("Date de début ?");
            ((EditText) d.findViewById(R.id.inputText)).setText(jour);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work posted by OK before the filter result is taken.
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(1, liste.getAdapter().getCount());
        assertTrue(ligne(0).startsWith("Table 02"));
    }

    @Test
    public void uneTableDonneSonFichierCsvQueLesRapportsListent() throws Exception {
        ouvrirLesEnregistrements(false);
        // Clicking table 2 asks for confirmation before the CSV is written.
        shadowOf(liste).performItemClick(2);
        dialogue("Confirmation").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String message = String.valueOf(shadowOf(dialogue("Fichier CSV créé")).getMessage());

        // NomFichierCSV is the static File the activity wrote.
        File fichier = EnregistrementActivity.NomFichierCSV;
        File dossier = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP/DEVERSOIR 2");
        assertEquals(dossier, fichier.getParentFile());
        assertTrue(message, message.startsWith(fichier.getName()));
        SimulatedDlk.Table t2 = dlk.tables[2];
        // The name joins the device name, the site, and the first and last record times with ':'
        // turned into ',', then ends in _1.csv.
        assertEquals(SimulatedDlk.NOM_BLUETOOTH + "_DEVERSOIR 2_DEB-" + date(t2.enregistrements.get(0).date).replace(':', ',') + "_FIN-" + date(t2.enregistrements.get(287).date).replace(':', ',') + "_1.csv", fichier.getName());
        List<String> lignes = Files.readAllLines(fichier.toPath());
        // The file has three header lines (device, site, column titles), then a line holding 2,
        // and must have exactly 4 + 8192 + 1 lines.
        assertEquals("Appareil :;" + SimulatedDlk.NOM_BLUETOOTH, lignes.get(0));
        assertEquals("Nom du site actuel :;DEVERSOIR 2", lignes.get(1));
        assertEquals("DATE;HEURE;CAPTEUR;RELAIS;SURVERSE(min)", lignes.get(2));
        assertEquals("2", lignes.get(3));
        assertEquals(4 + 8192 + 1, lignes.size());
        // le DLK marque la table téléchargée, et la liste relue le montre
        assertEquals(3, t2.status);
        TestSupport.attendre("la table 2 téléchargée", () -> ligne(2).startsWith("Table 02 : TÉLÉCHARGÉE"));

        // les rapports de ce dossier (DLK301 → dossier du site → RapportActivity) listent le fichier
        DLK301.mCurrentDossier = dossier.getPath();
        // RapportActivity fills the static ListeCSv from DLK301.mCurrentDossier, and the list is
        // read right after setup.
        ActivityController<RapportActivity> rapports = Robolectric.buildActivity(RapportActivity.class).setup();
        String noms = "";
        for (v_ListCSV csv : RapportActivity.ListeCSv) noms += csv.getFileName() + "\n";
        assertTrue(noms, noms.contains(fichier.getName()));
        rapports.destroy();
    }
}

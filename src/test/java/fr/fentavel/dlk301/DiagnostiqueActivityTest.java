/*
 * Robolectric tests of DiagnostiqueActivity, run against a SimulatedDlk. Each test connects the
 * simulated logger, sets a new shared VariableGeneral.Diagnostic, starts the screen and waits
 * until the first read fills ValID. The tests build their expected texts from the same
 * SimulatedDlk fields the screen reads, so a change to the simulation changes the expectations
 * too. Menu items load the history or the daily totals into one list view, which lireListe copies
 * out. The status bar colour is taken from its ColorDrawable background: green after a good read,
 * red after a silent logger.
 */
package fr.fentavel.dlk301;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

@RunWith(RobolectricTestRunner.class)
public class DiagnostiqueActivityTest {
    private SimulatedDlk dlk;
    private ActivityController<DiagnostiqueActivity> ecran;

    @Before
    public void ouvrir() {
        dlk = TestSupport.connecter();
        // A new v_diagnostic is set before the screen starts, so the ValID wait below can only be
        // met by this test's read.
        VariableGeneral.Diagnostic = new v_diagnostic();
        ecran = Robolectric.buildActivity(DiagnostiqueActivity.class).setup();
        // The wait ends once ValID has text, which marks the first diagnostic read as shown on
        // screen.
        TestSupport.attendre("le diagnostic", () -> texte(R.id.ValID).length() > 0);
    }

    @After
    public void fermer() {
        ecran.destroy();
    }

    private String texte(int id) {
        return ((TextView) ecran.get().findViewById(id)).getText().toString();
    }

    /** Lines shown in the list once the menu item has been read and displayed. */
    private List<String> lireListe(int item, String titre) {
        shadowOf(ecran.get()).clickMenuItem(item);
        // The list is copied only once TitreListe starts with the expected title. Items are cast
        // to String, so the adapter must hold strings.
        TestSupport.attendre(titre, () -> texte(R.id.TitreListe).startsWith(titre));
        ListAdapter a = ((ListView) ecran.get().findViewById(R.id.listViewHistorique)).getAdapter();
        List<String> lignes = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) lignes.add((String) a.getItem(i));
        return lignes;
    }

    @Test
    public void lOuvertureAfficheLeDiagnosticDuDlk() {
        SimulatedDlk.Table t = dlk.tableCourante();
        // Expected texts are in the order of the ids below. The site has a 1-based number, so
        // siteActif 0 gives "1) name". Voltages end in " V". The table count is the number of
        // tables whose status is not 255, written over 64.
        String[] attendu = {dlk.identifiant, (dlk.siteActif + 1) + ") " + dlk.site().nom, "" + t.position,
                "" + t.pointeur(), dlk.niveauPile + " V", dlk.niveauCR + " V", dlk.alimCapteur + " V",
                new SimpleDateFormat("dd/MM/yy", Locale.US).format(dlk.horloge().getTime()), java.util.Arrays.stream(dlk.tables).filter(x -> x.status != 255).count() + " / 64", "Présent",
                dlk.signalCapteur + " V", dlk.hauteur + " mm", "" + dlk.calcule, "" + dlk.cumul,
                "" + dlk.totalisateur, "" + dlk.site().typeCalcul};
        int[] ids = {R.id.ValID, R.id.ValSiteActif, R.id.ValTableActive, R.id.ValTablePointeur, R.id.ValPile,
                R.id.ValCR2032, R.id.ValAlimCapteur, R.id.ValHorloge, R.id.ValNbreTables, R.id.ValPresenceCapteur,
                R.id.ValSignal, R.id.ValHauteur, R.id.ValCalcule, R.id.ValCumul, R.id.ValTotalisateur,
                R.id.ValTypeCalcul};
        String[] montre = new String[ids.length];
        for (int i = 0; i < ids.length; i++) montre[i] = texte(ids[i]);
        // The time is the part dropped: the text from index 10 on must be exactly the
        // eight-character dd/MM/yy date.
        montre[7] = montre[7].substring(10); // the clock's time moves on: its date is compared
        assertArrayEquals(attendu, montre);
        // A successful read paints DiagnostiqueBarView green.
        assertEquals(Color.GREEN, ((ColorDrawable) ecran.get().findViewById(R.id.DiagnostiqueBarView).getBackground()).getColor());
    }

    @Test
    public void leBoutonRafraichirRelitLeDlk() {
        // Both values are changed on the simulated DLK after the first read, so seeing them on
        // screen proves the fab started a new read.
        dlk.niveauPile = 5.4f;
        dlk.siteActif = 0;
        ecran.get().findViewById(R.id.fab).performClick();
        // 5.4f prints as "5.4", hence "5.4 V".
        TestSupport.attendre("la nouvelle lecture", () -> texte(R.id.ValPile).equals("5.4 V"));
        assertEquals("1) " + dlk.sites.get(0).nom, texte(R.id.ValSiteActif));
    }

    @Test
    public void historiqueAfficheLesEvenementsDuDlk() {
        List<String> attendu = new ArrayList<>();
        // There is one expected line per simulated event, in the DLK's order: the date as dd/MM/yy
        // HH:mm, then " : " and the event type.
        for (SimulatedDlk.Evenement e : dlk.historique)
            attendu.add(new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US).format(e.date) + " : " + e.type);
        assertEquals(attendu, lireListe(R.id.action_historique, "Historique"));
        // The parsed history stays in VariableGeneral.Diagnostic. Entry 0 is the Bluetooth
        // connection, and the index one past the last event gives "0".
        assertEquals("CONNEXION BT", VariableGeneral.Diagnostic.getTypeHystorique(0));
        assertEquals("0", VariableGeneral.Diagnostic.getTypeHystorique(dlk.historique.size()));
    }

    @Test
    public void cumulAfficheLesTotauxJournaliersDeLaTableActive() {
        // daily totals of the current table, newest day first
        Map<String, Double> jours = new LinkedHashMap<>();
        List<SimulatedDlk.Enregistrement> enr = dlk.tableCourante().enregistrements;
        // Records are walked from last to first, and merge adds each value to its day.
        // LinkedHashMap keeps each day where it was first inserted, which gives the newest-first
        // order.
        for (int i = enr.size() - 1; i >= 0; i--)
            jours.merge(new SimpleDateFormat("dd/MM/yy", Locale.US).format(enr.get(i).date), (double) enr.get(i).valeur, Double::sum);
        List<String> montre = lireListe(R.id.action_cumul, "Cumuls");
        // Only the first eight characters of each line, the date, are compared here.
        assertEquals(new ArrayList<>(jours.keySet()).toString(), montre.stream().map(l -> l.substring(0, 8)).toList().toString());
        int i = 0;
        for (double somme : jours.values()) {
            String ligne = montre.get(i++);
            // The total follows "= " in the line and must match the float sum within 0.01.
            assertEquals(ligne, somme, Double.parseDouble(ligne.substring(ligne.indexOf("= ") + 2)), 0.01);
        }
        // Characters 9 to 13 of the first line, right after the date and one separator, must equal
        // the time stored for entry 0.
        assertEquals(montre.get(0).substring(9, 14), VariableGeneral.Diagnostic.getHeureHystorique(0));
    }

    @Test
    public void unDlkMuetDeconnecteSansRienAfficher() {
        // silent stops the simulated DLK from answering. messageErreur is cleared so the check
        // below sees only this failure.
        dlk.silent = true;
        VariableGeneral.messageErreur = "";
        shadowOf(ecran.get()).clickMenuItem(R.id.action_historique);
        // The failed read ends with Bluetooth_Busy false and then a red bar. TitreListe stays
        // empty because no list was shown.
        TestSupport.attendre("la déconnexion", () -> !BluetoothCommunication.Bluetooth_Busy);
        TestSupport.attendre("la barre rouge", () -> ((ColorDrawable) ecran.get().findViewById(R.id.DiagnostiqueBarView).getBackground()).getColor() == Color.RED);
        assertEquals("", texte(R.id.TitreListe));
        assertTrue(VariableGeneral.messageErreur, VariableGeneral.messageErreur.contains("LireHistorique_reponse=false"));
    }
}

/*
 * Robolectric tests of the home screen against a simulated DLK that dlkAppaire resets and pairs
 * before each test. Each test sets fields of the simulated device or settings, then starts the
 * screen with demarrer or an intent from versAccueil. It then drives the screen through buttons,
 * the options menu, the navigation drawer and dialog buttons picked by their label. Results are
 * read from the static fields of VariableGeneral and ConfigActivity, from toasts, dialog text and
 * the next started activity, and from the device's own fields after a write. accueil keeps the
 * controller so fermer can destroy any screen a test leaves open.
 */
package fr.fentavel.dlk301;

import static fr.fentavel.dlk301.TestSupport.attendre;
import static fr.fentavel.dlk301.TestSupport.cliquer;
import static fr.fentavel.dlk301.TestSupport.demarrer;
import static fr.fentavel.dlk301.TestSupport.dialogue;
import static fr.fentavel.dlk301.TestSupport.patienter;
import static fr.fentavel.dlk301.TestSupport.versAccueil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

@RunWith(RobolectricTestRunner.class)
public class AccueilActivityTest {
    private SimulatedDlk dlk;
    private ActivityController<AccueilActivity> accueil;

    @Before
    public void dlkAppaire() {
        dlk = SimulatedDlk.reset();
        SimulatedDlk.pair();
    }

    @After
    public void fermer() {
        // Some tests destroy the screen themselves before starting another, so destroying is
        // skipped when the activity is already destroyed.
        if (accueil != null && !accueil.get().isDestroyed()) accueil.destroy();
    }

    /**
     * Peeks at the next started activity without consuming it, so several checks can look at the
     * same intent. Returns "" when no activity was started or the intent names no component, which
     * lets tests assert that nothing opened.
     */
    private String ecranOuvert() {
        Intent i = shadowOf(accueil.get()).peekNextStartedActivity();
        return i == null || i.getComponent() == null ? "" : i.getComponent().getClassName();
    }

    private void attendreMesureEnContinu() {
        attendre("la mesure en continu", () -> ecranOuvert().equals(MesureContinuActivity.class.getName()));
    }

    /**
     * Clicks an options-menu item through the Robolectric shadow, then calls patienter(0).
     */
    private void menu(int id) {
        shadowOf(accueil.get()).clickMenuItem(id);
        patienter(0);
    }

    /**
     * Fires a drawer entry through the NavigationView menu rather than a touch, so the drawer does
     * not need to be open.
     */
    private void tiroir(int id) {
        ((NavigationView) accueil.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        patienter(0);
    }

    @Test
    public void laConnexionLitLeDlkPuisOuvreLaMesureEnContinu() {
        // Clearing the serial number and ReceptionModeContinu first means the assertions below can
        // only pass if the connection filled them in.
        dlk.modeDeMesure = 1;
        ConfigActivity.EepromInterne.setSerialNumber("");
        VariableGeneral.ReceptionModeContinu = null;
        accueil = demarrer();
        attendreMesureEnContinu();

        assertEquals(SimulatedDlk.NOM_BLUETOOTH, ((Toolbar) accueil.get().findViewById(R.id.toolbar)).getSubtitle());
        assertEquals(dlk.numeroSerie, ConfigActivity.EepromInterne.getSerialNumber());
        // The diagnostic keeps the year as a two-digit value, so a device clock in 2025 must give
        // 25.
        assertEquals(dlk.horloge().get(Calendar.YEAR) - 2000, (int) VariableGeneral.Diagnostic.getAnnee());
        assertEquals("CANAL EST", VariableGeneral.SiteEnCours.getSiteName().trim());
        assertTrue(VariableGeneral.ReceptionModeContinu.contains(")"));
        assertTrue(VariableGeneral.AutorisationAcces);
        // messageErreur is the assertion message, so a failure shows the whole error log.
        assertFalse(VariableGeneral.messageErreur, VariableGeneral.messageErreur.contains("Catch"));
    }

    @Test
    public void unMotDePasseDifferentDesReglagesRefuseLAcces() {
        // The test starts without a password setting, so the 1234 read from the device does not
        // match the settings.
        dlk.motDePasse = 1234;
        accueil = demarrer();
        attendre("la lecture du DLK", () -> VariableGeneral.MotDePasse == 1234
                && VariableGeneral.SiteEnCours.getSiteName().trim().equals("CANAL EST"));
        // The pause leaves time for the measurement screen to open had access been granted, so the
        // empty ecranOuvert below is meaningful.
        patienter(1500);

        assertFalse(VariableGeneral.AutorisationAcces);
        assertEquals("", ecranOuvert());
        accueil.get().findViewById(R.id.ButtonEnregistrements).performClick();
        assertEquals("Accès refusé !", ShadowToast.getTextOfLatestToast());
        assertEquals("", ecranOuvert());
    }

    @Test
    public void unEchecDeLectureNommeLaLectureFermeSaProgressionEtArreteLAccueil() {
        dlk.modeDeMesure = 1;
        dlk.sansReponse = "&"; // seule la trame de mesure manque
        accueil = demarrer();
        attendre("l'arrêt", () -> dialogue().contains("LOGISMA_VP va s'arrêter !"));
        assertTrue(dialogue().contains("Erreur de lecture des données de mesure !"));
        // Checks that the message names only the failed measurement reading and not the clock
        // reading.
        assertFalse(dialogue().contains("heure"));
        patienter(500);
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("progression fermée", d instanceof ProgressDialog && d.isShowing());
        cliquer("Ok");
        assertTrue(accueil.get().isFinishing());
        accueil.destroy();

        // Second run on a new screen: the device is silent to a different command, and the
        // expected message changes to the clock reading.
        dlk.sansReponse = "P";
        accueil = demarrer();
        attendre("l'arrêt", () -> dialogue().contains("LOGISMA_VP va s'arrêter !"));
        assertTrue(dialogue(), dialogue().contains("Erreur de lecture de l'heure !"));
    }

    @Test
    public void unEtatDErreurDuDlkNommeSesDefauts() {
        // Three bits combine into the code 14 shown in the dialog; the test checks for that code
        // and for each listed fault text.
        dlk.etatErreur = 2 | 4 | 8;
        accueil = demarrer();
        attendre("le message d'erreur", () -> dialogue().contains("Réception d'un message d'erreur du DLK !"));

        String texte = dialogue();
        for (String defaut : new String[]{"Capteur absent !", "Pile faible !", "Pile CR2032 faible !", "Alim capteur < 12V !", "(Code = 14)"})
            assertTrue(texte, texte.contains(defaut));
        assertEquals("", ecranOuvert());
    }

    @Test
    public void uneHorlogeDecaleeEstCorrigeeParLHorlogeDuTelephone() {
        // Ten minutes ahead is more than the five-minute gap named in the dialog, so the
        // correction offer appears at start-up. Level 3 is set so the clock entry of the drawer is
        // usable later in the test.
        dlk.decalageHorlogeMs = 10 * 60_000L;
        accueil = demarrer("pref_Niveau", "3");
        attendre("la correction de l'horloge", () -> dialogue().contains("Les horloges on un écart de plus de 5 minutes !"));
        cliquer("CORRECTION AUTOMATIQUE");
        attendre("l'horloge corrigée", () -> dialogue().contains("Correction de l'horloge du DLK avec succès"));
        // After the automatic correction the device clock must be within 10 seconds of the
        // phone's.
        assertTrue(String.valueOf(dlk.decalageHorlogeMs), Math.abs(dlk.decalageHorlogeMs) < 10_000);
        cliquer("Fermer");

        // à la demande : le tiroir (niveau 3)
        dlk.decalageHorlogeMs = -20 * 60_000L;
        tiroir(R.id.nav_horloge);
        assertTrue(dialogue().contains("Horloge du SmartPhone"));
        cliquer("CORRECTION AUTOMATIQUE");
        attendre("l'horloge corrigée", () -> dialogue().contains("Correction de l'horloge du DLK avec succès"));
        assertTrue(String.valueOf(dlk.decalageHorlogeMs), Math.abs(dlk.decalageHorlogeMs) < 10_000);
        cliquer("Fermer");

        // correction manuelle : une date dans 8 jours, donc un autre jour de la semaine qu'aujourd'hui
        tiroir(R.id.nav_horloge);
        cliquer("CORRECTION MANUELLE");
        Calendar choisie = Calendar.getInstance();
        choisie.add(Calendar.DAY_OF_MONTH, 8);
        // Only the date picker of the manual correction is filled; other dialogs shown so far are
        // skipped.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof DatePickerDialog) {
                ((DatePickerDialog) d).updateDate(choisie.get(Calendar.YEAR), choisie.get(Calendar.MONTH), choisie.get(Calendar.DAY_OF_MONTH));
                ((DatePickerDialog) d).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            }
        patienter(0);
        cliquer("Ok");
        attendre("l'horloge corrigée", () -> dialogue().contains("Correction de l'horloge du DLK avec succès"));
        assertEquals(choisie.get(Calendar.DAY_OF_MONTH), dlk.horloge().get(Calendar.DAY_OF_MONTH));
        // Checks that the weekday sent to the device follows the chosen date and is not left at
        // today's.
        assertEquals(choisie.get(Calendar.DAY_OF_WEEK), dlk.jourSemaine(dlk.horloge()));
    }

    @Test
    public void laListeDesSitesSOuvreDuTiroirAvecLeBonMotDePasse() {
        accueil = demarrer();
        attendreMesureEnContinu();
        // Consumes the measurement-screen intent so that the next getNextStartedActivity returns
        // the site list.
        shadowOf(accueil.get()).getNextStartedActivity();
        tiroir(R.id.nav_ListeSite);
        cliquer("Quitter");
        Intent liste = shadowOf(accueil.get()).getNextStartedActivity();
        assertEquals(ListeSiteActivity.class.getName(), liste.getComponent().getClassName());
        // Set before building the list screen so it reads its sites from the device.
        VariableGeneral.premierDemarrageListeSite = true;
        ListeSiteActivity sites = Robolectric.buildActivity(ListeSiteActivity.class, liste).setup().get();
        ListView vue = sites.findViewById(R.id.listViewSite);
        attendre("la liste des sites", () -> vue.getAdapter() != null && vue.getAdapter().getCount() == dlk.sites.size());
        // Entries are numbered from 1, so index 2 is "3) ..."; it is marked as current because the
        // device's current site position is 2.
        assertEquals("3) " + dlk.sites.get(2).nom + "   (ACTUEL)", vue.getAdapter().getItem(2));
        sites.finish();
        accueil.destroy();

        // Same drawer path with a device password that does not match the settings: no screen may
        // open.
        dlk.motDePasse = 1234;
        accueil = demarrer();
        attendre("la lecture du DLK", () -> VariableGeneral.MotDePasse == 1234);
        patienter(1500);
        tiroir(R.id.nav_ListeSite);
        cliquer("Quitter");
        assertEquals("", ecranOuvert());
    }

    @Test
    public void leMenuInformeEtLaReinitialisationDuMotDePasseRefuseUnMauvaisCode() {
        dlk.motDePasse = 1234;
        // The settings password matches the device, so access is granted and the measurement
        // screen opens.
        accueil = demarrer("pref_MotDePasse", "1234");
        attendreMesureEnContinu();

        menu(R.id.action_InfoMessage);
        // Without passWordValid the information is only a toast; once it is set the same item
        // opens a dialog with the access level.
        assertEquals("Message d'information : RAS", ShadowToast.getTextOfLatestToast());
        VariableGeneral.passWordValid = true; // comme le code constructeur
        menu(R.id.action_InfoMessage);
        assertTrue(dialogue(), dialogue().contains("Message d'information") && dialogue().contains("Accès autorisé en lecture."));
        cliquer("Fermer");
        menu(R.id.action_ErreurMessage);
        assertTrue(dialogue().contains("Message d'erreur"));
        cliquer("Fermer");
        menu(R.id.action_InfoConnexion);
        assertTrue(dialogue(), dialogue().contains("Name: " + SimulatedDlk.NOM_BLUETOOTH) && dialogue().contains("Ident: D8766A8766"));
        cliquer("Fermer");
        menu(R.id.icon_accueil);
        assertTrue(dialogue(), dialogue().contains("Connecté au DLK\nAccès en lecture."));
        cliquer("Fermer");

        // A wrong reset code gives a toast, and after the wait the device's password is still
        // unchanged.
        menu(R.id.action_ResetMDP);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputText)).setText("1");
        cliquer(RuntimeEnvironment.getApplication().getString(android.R.string.ok));
        assertEquals("Code de réinitialisation incorrect !", ShadowToast.getTextOfLatestToast());
        patienter(1000);
        assertEquals(1234, dlk.motDePasse);
    }

    @Test
    public void leTiroirOuvreLesContactsEtGardeLesParametresAuDelaDuNiveau2() {
        // Level 2 allows the drawer's contact entries but not the parameter and clock entries.
        accueil = demarrer("pref_Niveau", "2");
        attendreMesureEnContinu();
        shadowOf(accueil.get()).getNextStartedActivity();

        for (int id : new int[]{R.id.nav_Parametre1, R.id.nav_Parametre2, R.id.nav_horloge}) {
            // The toast is reset before each click so each assertion reflects that entry and not
            // an earlier one.
            ShadowToast.reset();
            tiroir(id);
            assertEquals("Accès non autorisé", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(accueil.get()).getNextStartedActivity());

        tiroir(R.id.nav_Website);
        assertEquals("https://www.fabricant.example", shadowOf(accueil.get()).getNextStartedActivity().getDataString());
        tiroir(R.id.nav_AProposDe);
        assertTrue(dialogue().contains("A propos de..."));
        cliquer("Fermer");
        // The phone call is only started once CALL_PHONE is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tiroir(R.id.nav_SupportISMA);
        Intent appel = shadowOf(accueil.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, appel.getAction());
        assertEquals("tel:+33100000000", appel.getDataString());
        tiroir(R.id.nav_EmailISMA);
        // The e-mail intent is wrapped in a chooser, so the address is read from the inner intent
        // in EXTRA_INTENT.
        Intent courriel = shadowOf(accueil.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@fabricant.example", courriel.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Level 3 lets Parametre1 open the configuration screen directly, while Parametre2 still
        // asks for a code, which "1" fails.
        VariableGeneral.pref_Niveau = 3; // comme DLK301 le charge des réglages
        tiroir(R.id.nav_Parametre1);
        assertEquals(ConfigActivity.class.getName(), shadowOf(accueil.get()).getNextStartedActivity().getComponent().getClassName());
        tiroir(R.id.nav_Parametre2);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputText)).setText("1");
        cliquer(RuntimeEnvironment.getApplication().getString(android.R.string.ok));
        assertEquals("Code incorrect !", ShadowToast.getTextOfLatestToast());
        assertFalse(VariableGeneral.passWordValid);
        assertNull(shadowOf(accueil.get()).getNextStartedActivity());
    }

    @Test
    public void quitterFermeEtRedemarrerRevientADLK301() {
        accueil = demarrer();
        attendreMesureEnContinu();
        shadowOf(accueil.get()).getNextStartedActivity();

        // Quitter finishes the screen without starting another. The disconnect button is then
        // pressed again on the finishing screen, and Re-démarrer starts DLK301.
        accueil.get().findViewById(R.id.ButtonDeconnexion).performClick();
        cliquer("Quitter");
        assertTrue(accueil.get().isFinishing());
        assertEquals("", ecranOuvert());

        accueil.get().findViewById(R.id.ButtonDeconnexion).performClick();
        cliquer("Re-démarrer");
        assertEquals(DLK301.class.getName(), ecranOuvert());
    }

    @Test
    public void apresUnEchecDeConnexionLesRelancesReconnectentEtLisentLeDlk() {
        Intent versAccueil = versAccueil();
        // The device is out of range for the first connection, so the failure dialog appears.
        dlk.horsDePortee = true;
        accueil = Robolectric.buildActivity(AccueilActivity.class, versAccueil).setup();
        attendre("l'échec de connexion", () -> dialogue().contains("ECHEC DE CONNEXION"));
        // MessProgress and messageErreur are cleared so the waits below only see values written by
        // the new attempt.
        VariableGeneral.MessProgress = "";
        cliquer("Ok");
        // la nouvelle tentative, annulée : pas de relance, puis un bouton propose de reconnecter et le DLK est lu
        VariableGeneral.messageErreur = "";
        attendre("la nouvelle tentative", () -> dialogue().contains("Ouverture de la communication")
                && VariableGeneral.MessProgress.startsWith("Ouverture du socket"));
        // Cancelling the new attempt must end it with "OpenCom failed" and leave no dialog and no
        // retry, checked after the pause.
        cliquer("ANNULER");
        attendre("la fin de la tentative", () -> VariableGeneral.messageErreur.contains("OpenCom failed"));
        patienter(1500);
        assertEquals("", dialogue());
        dlk.horsDePortee = false;
        // With the device reachable again, the measurement button offers a reconnection, after
        // which the DLK is read and the measurement screen opens.
        accueil.get().findViewById(R.id.ButtonMesure).performClick();
        attendre("la relance", () -> dialogue().contains("RE-CONNEXION !"));
        cliquer("Ok");
        attendreMesureEnContinu();
        accueil.destroy();

        // Annuler revient à DLK301
        versAccueil = versAccueil();
        dlk.horsDePortee = true;
        accueil = Robolectric.buildActivity(AccueilActivity.class, versAccueil).setup();
        attendre("l'échec de connexion", () -> dialogue().contains("ECHEC DE CONNEXION"));
        cliquer("Annuler");
        assertEquals(DLK301.class.getName(), ecranOuvert());
        assertTrue(accueil.get().isFinishing());
    }
}

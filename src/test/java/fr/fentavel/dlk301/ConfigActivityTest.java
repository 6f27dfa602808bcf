/*
 * Drives ConfigActivity and Config2Activity through their buttons and dialogs against the
 * simulated DLK, then checks both what the screen shows and what the simulator received. Each test
 * starts from connecter, which opens the link, seeds the simulator and sets the static
 * VariableGeneral fields the screens read. The helpers poll through attendre, because screen
 * updates and dialogs arrive from background work posted to the main looper. The order a test
 * follows is: click a button, find the dialog by its title or message, fill a field, press a
 * button, then run the looper. The tests also wait for progress threads to end before the next
 * command, because those threads share VariableGeneral.CntProgress.
 */
package fr.fentavel.dlk301;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static fr.fentavel.dlk301.TestSupport.attendre;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

/** ConfigActivity and Config2Activity against the simulated DLK, past AccueilActivity's access checks. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    /**
     * The simulator returned by connecter, whose fields set the values the screens read and record
     * what they write.
     */
    private SimulatedDlk dlk;
    /**
     * The screen under test; fermer destroys it, and the helpers read its current activity on
     * every call, so a test can swap it.
     */
    private ActivityController<? extends Activity> ecran;

    @Before
    public void connecter() throws Exception {
        dlk = TestSupport.connecter();
        // Seed values whose displayed form the first test checks, for example 5 shown as "500
        // mSec" and 1 as "MODE SATESE".
        dlk.tempoCycleCapteur = 5;
        dlk.calHorloge = 7 | 0xf000;
        dlk.modeDeMesure = 1;
        dlk.motDePasse = 1234;
        // as AccueilActivity does after its password check and its first reads, before its drawer opens these screens
        VariableGeneral.pref_Niveau = 3;
        VariableGeneral.AutorisationAcces = true;
        VariableGeneral.passWordValid = false;
        VariableGeneral.premierDemarrageConfig = true;
        VariableGeneral.CntProgress = 0;
        ConfigActivity.EepromInterne = new v_Interne();
        // The serial read must succeed here, or every screen test would start with no device data.
        assertTrue(new BluetoothProtocol().bLireSerial());
    }

    @After
    public void fermer() throws Exception {
        VariableGeneral.CntProgress = 100; // ends the progress dialogs' polling threads
        // Gives the polling threads time to see the counter at 100 before the activity is
        // destroyed under them.
        Thread.sleep(100);
        if (ecran != null) ecran.destroy();
        // Drops the link opened by connecter, so the next test connects anew.
        BluetoothCommunication.BluetoothDisconnect();
    }

    // ---- ConfigActivity ----------------------------------------------------------------------

    @Test
    public void lectureDeLaConfigurationPuisRechargement() {
        // ouvrirConfig returns only after the first full read has reached the screen.
        Activity a = ouvrirConfig();
        assertEquals("v1.20", texte(R.id.ValVersion));
        assertEquals("500 mSec", texte(R.id.ValTempoCycleCapteur));
        assertEquals("7 PPM", texte(R.id.ValCalHorloge));
        assertEquals("MODE SATESE", texte(R.id.ValModeDeMesure));
        assertEquals("12/03/2019", texte(R.id.ValDateCreation));
        assertEquals("04/09/2023", texte(R.id.ValDatePile));
        assertEquals("PRESENT", texte(R.id.ValEtatCapteurPresent));
        dlk.tempoCycleCapteur = 8;
        cliquer(R.id.fab);
        // The fab opens a reload confirmation, and only Ok makes the screen read the device again.
        valider("Recharger les données", 0, null);
        // The tempo is shown as the raw value times 100, so 8 becomes "800 mSec"; the wait proves
        // that a second read took place.
        attendre("rechargement", () -> texte(R.id.ValTempoCycleCapteur).equals("800 mSec"));
        // nothing edited: the back key leaves at once
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void nomDuModuleLuPuisRenommeEtRelu() {
        ouvrirConfig();
        cliquer(R.id.BtnNomBluetooth);
        // The name is shown wrapped in asterisks once the read of the module name completes.
        attendre("nom du module", () -> texte(R.id.ValNomBluetooth).equals("*DLK301-PROT1-0042*"));
        cliquer(R.id.ValNomBluetooth);
        AlertDialog d = dialogue("NOM BLUETOOTH");
        // The edit dialog offers only the part after "DLK301-", and the saved name below gets that
        // prefix back.
        assertEquals("PROT1-0042", ((TextView) d.findViewById(R.id.inputText)).getText().toString());
        valider("NOM BLUETOOTH", R.id.inputText, "PROT1-0077");
        attendre("nouveau nom relu", () -> texte(R.id.ValNomBluetooth).equals("*DLK301-PROT1-0077*"));
        assertEquals("DLK301-PROT1-0077", dlk.nomModule);
    }

    @Test
    public void reglagesEnvoyesParEnregistrerPuisRelusMemeApresUnPassageParLAide() {
        VariableGeneral.passWordValid = true; // the tempo and mode dialogs let the maker through
        dlk.totalisateur = 55;
        ouvrirConfig();
        cliquer(R.id.BtnTempoCycleCapteur);
        valider("MOT DE PASSE", 0, null);
        // The tempo dialog only opens after the password prompt is confirmed; passWordValid lets
        // Ok through without typing.
        valider("TEMPO CYCLE CAPTEUR", R.id.inputNumber, "7");
        cliquer(R.id.BtnCalHorloge);
        // A negative calibration is stored on the device as 12 and shown again as "-12 PPM".
        valider("CAL HORLOGE", R.id.inputNumber, "-12");
        cliquer(R.id.BtnModeDeMesure);
        valider("MOT DE PASSE", 0, null);
        ((RadioButton) dialogue("MODE DE MESURE").findViewById(R.id.radio_secteur)).setChecked(true);
        // Choosing the secteur radio button stores mode 2, shown as "MODE SECTEUR".
        valider("MODE DE MESURE", 0, null);
        cliquer(R.id.BtnResetTotalisateur);
        valider("Reset du totalisateur", 0, null);
        cliquer(R.id.BtnDatePile);
        // Dates are typed as dd/MM/yyyy and reach the device as {day, month, year - 2000}.
        valider("DATE DE LA PILE", R.id.inputText, "05/06/2025");
        cliquer(R.id.BtnDateCr2032);
        valider("DATE DE LA PILE CR", R.id.inputText, "07/08/2025");
        // to the help screen and back: the edits stay
        shadowOf(ecran.get()).clickMenuItem(R.id.action_help);
        // The same lifecycle the activity goes through when the help screen is closed; the pending
        // edits must survive it.
        ecran.pause().stop().restart().resume();
        // Nothing reaches the simulator before this point; every assertion below checks what the
        // save sent.
        enregistrer();
        assertEquals(7, dlk.tempoCycleCapteur);
        assertEquals(12, dlk.calHorloge);
        assertEquals(2, dlk.modeDeMesure);
        // The reset total is compared with a zero delta, and its field ends up empty on screen.
        assertEquals(0, dlk.totalisateur, 0);
        assertArrayEquals(new int[]{5, 6, 25}, dlk.datePile);
        assertArrayEquals(new int[]{7, 8, 25}, dlk.dateCR);
        assertEquals("700 mSec", texte(R.id.ValTempoCycleCapteur));
        assertEquals("-12 PPM", texte(R.id.ValCalHorloge));
        assertEquals("MODE SECTEUR", texte(R.id.ValModeDeMesure));
        assertEquals("07/08/2025", texte(R.id.ValDateCr2032));
        assertEquals("", texte(R.id.ValResetTotalisateur));
    }

    @Test
    public void quitterAvecDesModificationsDemandeConfirmation() {
        Activity a = ouvrirConfig();
        cliquer(R.id.BtnCalHorloge);
        valider("CAL HORLOGE", R.id.inputNumber, "3");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With one pending edit, the back key shows a confirmation instead of leaving.
        dialogue("Quitter sans enregistrer");
        assertFalse(a.isFinishing());
        valider("Quitter sans enregistrer", 0, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void motDePasseDuDlkChangeSeulementSiLAncienCorrespond() {
        ouvrirConfig();
        changerMotDePasse("1111", "5678");
        // A wrong old password is refused with a toast and leaves the stored password at the
        // device's 1234.
        assertEquals("Mot de passe incorrect !", ShadowToast.getTextOfLatestToast());
        assertEquals(1234, VariableGeneral.MotDePasse);
        changerMotDePasse("1234", "5678");
        // After a correct old password, a further confirmation precedes the message giving the new
        // password.
        valider("Changer le mot de passe", 0, null);
        dialogue("Le mot de passe du DLK sera");
        assertEquals("5678", texte(R.id.ValChangeMDPduDLK));
        enregistrer();
        // The new password, like the other edits, only reaches the device on save.
        assertEquals(5678, dlk.motDePasse);
    }

    @Test
    public void reinitialisationDuMotDePasseDerriereSonCode() {
        ouvrirConfig();
        demanderReinitialisation();
        valider("REINITIALISER LE MOT DE PASSE", R.id.inputText, "0");
        // Without a valid maker code, any reset code is refused.
        assertEquals("Code de réinitialisation incorrect !", ShadowToast.getTextOfLatestToast());
        assertEquals(1234, VariableGeneral.MotDePasse);
        VariableGeneral.passWordValid = true; // as the maker code dialog sets it
        demanderReinitialisation();
        // With passWordValid set, Ok with no input is enough, and the password becomes 0000.
        valider("REINITIALISER LE MOT DE PASSE", 0, null);
        dialogue("Le mot de passe est réinitilisé");
        assertEquals("0000", texte(R.id.ValChangeMDPduDLK));
        enregistrer();
        assertEquals(0, dlk.motDePasse);
    }

    @Test
    public void champsConstructeurFermesSansLeCodeEtEnvoyesAvec() {
        ouvrirConfig();
        cliquer(R.id.BtnNumSerial);
        // Without the maker code, the serial number button opens no dialog at all.
        assertNull(trouver("Numéro de série"));
        cliquer(R.id.BtnEtatAlimSatese5v);
        // Some maker fields ask for the maker password instead, and refuse a wrong entry with a
        // toast.
        valider("MOT DE PASSE", R.id.inputText, "x");
        assertEquals("Mot de passe incorrect !", ShadowToast.getTextOfLatestToast());

        VariableGeneral.passWordValid = true; // as the maker code dialog sets it
        cliquer(R.id.BtnNumSerial);
        valider("Numéro de série", R.id.inputText, "0042-301-2025");
        cliquer(R.id.BtnVersion);
        // The revision number typed here appears as "v1.21" after the save.
        valider("Révision du programme", R.id.inputNumber, "21");
        cliquer(R.id.BtnDateCreation);
        valider("DATE DE CREATION", R.id.inputText, "01/02/2020");
        cliquer(R.id.BtnCoefPile);
        // The coefficients typed as 5.0 and 2.5 reach the device as 124 and 120.
        valider("Coefficient PILE", R.id.inputNumber, "5.0");
        cliquer(R.id.BtnCoefPileCR);
        valider("Coefficient PILE CR2032", R.id.inputNumber, "2.5");
        cliquer(R.id.BtnCptEraseEeprom);
        valider("Compteur erase Eeprom", R.id.inputNumber, "5");
        cliquer(R.id.BtnCptEraseFlash);
        valider("Compteur erase Flash", R.id.inputNumber, "9");
        // These buttons open no dialog; each sets its date to today, as checked at the end.
        for (int b : new int[]{R.id.BtnDateLastBt, R.id.BtnDateLastUsb, R.id.BtnDateLastPoussoir,
                R.id.BtnDateLastCaptPresent, R.id.BtnDateLastCaptAbsent}) cliquer(b);
        cliquer(R.id.BtnEtatCapteurPresent);
        valider("Etat capteur présent", R.id.inputNumber, "0");
        cliquer(R.id.BtnEtatAlimSatese5v);
        valider("MOT DE PASSE", 0, null);
        ((Switch) dialogue("Etat Alimentation").findViewById(R.id.switch1)).setChecked(true);
        valider("Etat Alimentation", 0, null);
        enregistrer();
        assertEquals("v1.21", texte(R.id.ValVersion));
        assertEquals("0042-301-2025", dlk.numeroSerie);
        assertArrayEquals(new int[]{1, 2, 20}, dlk.dateCreation);
        assertEquals(124, dlk.coefPile);
        assertEquals(120, dlk.coefPileCR);
        assertEquals(5, dlk.compteurEffacementEeprom);
        assertEquals(9, dlk.compteurEffacementFlash);
        Calendar c = Calendar.getInstance();
        // Today in the device's format: day, 1-based month, and the year minus 2000.
        int[] aujourdhui = {c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) - 2000};
        for (int[] d : new int[][]{dlk.dateConnexionBT, dlk.dateConnexionUSB, dlk.dateConnexionBP,
                dlk.dateCapteurPresent, dlk.dateCapteurAbsent}) assertArrayEquals(aujourdhui, d);
        assertEquals(0, dlk.etatCapteurPresent);
        assertEquals(1, dlk.alimSatese5v);
        assertEquals("ABSENT", texte(R.id.ValEtatCapteurPresent));
        assertEquals("ON", texte(R.id.ValEtatAlimSatese5v));
        // The read-back shows the measured voltage beside the stored coefficient.
        assertEquals("6.3v (coef=124)", texte(R.id.ValCoefPile));
    }

    @Test
    public void uneDateMalSaisieEstRefusee() {
        VariableGeneral.passWordValid = true; // the creation date is a maker field
        ouvrirConfig();
        // Pairs of button and displayed value for the three date fields; titres below holds the
        // dialog title for each.
        int[][] champs = {{R.id.BtnDateCreation, R.id.ValDateCreation}, {R.id.BtnDatePile, R.id.ValDatePile}, {R.id.BtnDateCr2032, R.id.ValDateCr2032}};
        String[] titres = {"DATE DE CREATION", "DATE DE LA PILE", "DATE DE LA PILE CR"};
        for (int i = 0; i < 3; i++) {
            String avant = texte(champs[i][1]);
            cliquer(champs[i][0]);
            // An ISO-style date does not match dd/MM/yyyy and is refused.
            valider(titres[i], R.id.inputText, "2025-06-05");
            assertEquals("Erreur de saisie !", ShadowToast.getTextOfLatestToast());
            // A refused date leaves the shown value as it was before the click.
            assertEquals(avant, texte(champs[i][1]));
        }
    }

    // ---- Config2Activity ---------------------------------------------------------------------

    @Test
    public void config2EffaceInitialiseEtCommandeRelaisEtDel() {
        VariableGeneral.passWordValid = true; // as the maker code dialog sets it before opening the screen
        ecran = Robolectric.buildActivity(Config2Activity.class).setup();
        attendreFinProgression(); // the link check of onCreate, before a command resets the shared counter
        cliquer(R.id.BtnInitFlashExt);
        valider("RESET DES ENREGISTREMENTS", 0, null);
        // Each erase ends with an information dialog closed by its neutral button; fermerMessage
        // then waits for the command to finish.
        fermerMessage("effacement total de la FLASH");
        // The counts asserted here are the simulator's counters after the erase.
        assertEquals(4, dlk.compteurEffacementFlash);
        cliquer(R.id.BtnInitEepromExt);
        valider("RESET CONFIGURATION", 0, null);
        fermerMessage("effacement total de la EEPROM");
        assertEquals(2, dlk.compteurEffacementEeprom);
        cliquer(R.id.BtnInitEepromInit);
        // Cancelling the internal EEPROM init sends nothing and only shows a toast.
        annuler("RESET INITAIL");
        assertEquals("INIT Eeprom interne annulée !", ShadowToast.getTextOfLatestToast());
        cliquer(R.id.BtnInitEepromInit);
        valider("RESET INITAIL", 0, null);
        fermerMessage("initialisation totale de la EEPROM INTERNE");
        // The internal init puts the serial back to its default, clears the counter and zeroes the
        // creation date.
        assertEquals("DLKxxx-00000000", dlk.numeroSerie);
        assertEquals(0, dlk.compteurEffacementEeprom);
        assertArrayEquals(new int[3], dlk.dateCreation);
        cliquer(R.id.BtnInitRelaisEnclenche);
        // The relay command shows its toast at once, while the command itself runs under a
        // progress dialog.
        assertEquals("RELAIS ON ... MINIMUM 250 mSec !", ShadowToast.getTextOfLatestToast());
        // Each command waits for the previous one, since all of them share the progress counter.
        attendreFinProgression();
        assertEquals(1, dlk.relaisEtat);
        cliquer(R.id.BtnInitRelaisRelache);
        attendreFinProgression();
        assertEquals(0, dlk.relaisEtat);
        cliquer(R.id.BtnInitDELVerte);
        attendreFinProgression();
        cliquer(R.id.BtnInitDELRouge);
        attendreFinProgression();
        // Each LED command lights its LED on the simulator exactly once.
        assertEquals(1, dlk.allumagesDelVerte);
        assertEquals(1, dlk.allumagesDelRouge);
    }

    @Test
    public void config2DlkMuetPuisSansLiaison() {
        VariableGeneral.passWordValid = true;
        ecran = Robolectric.buildActivity(Config2Activity.class).setup();
        attendreFinProgression();
        // From now on the simulator stops answering, so the next command fails.
        dlk.silent = true;
        cliquer(R.id.BtnInitDELVerte);
        dialogue("Echec de la demande : DELVerte");
        // A failed request must clear the busy flag, or every later command would be blocked.
        assertFalse(BluetoothCommunication.Bluetooth_Busy);
        ecran.destroy();
        // without a link the screen closes itself
        ecran = Robolectric.buildActivity(Config2Activity.class).setup();
        // The screen checks the link in onCreate and finishes itself when no link is found.
        attendre("fermeture", () -> ecran.get().isFinishing());
    }

    // ---- helpers -----------------------------------------------------------------------------

    private Activity ouvrirConfig() {
        // setup() takes the activity through create, start and resume, which starts the
        // configuration read.
        ecran = Robolectric.buildActivity(ConfigActivity.class).setup();
        // The serial number is used as the sign that the full read has reached the screen.
        attendre("lecture de la configuration", () -> texte(R.id.ValNumSerial).equals(dlk.numeroSerie));
        return ecran.get();
    }

    /** Enregistrer, then waits for the read-back (it shows the battery voltage measured since). */
    private void enregistrer() {
        // A new battery level lets the wait below tell the read-back that follows the save apart
        // from the earlier display.
        dlk.niveauPile = 6.3f;
        cliquer(R.id.BtnEnregistrerConfig);
        valider("Envoyer les données vers le DLK", 0, null);
        // The check uses startsWith because the coefficient follows the voltage in parentheses.
        attendre("relecture", () -> texte(R.id.ValCoefPile).startsWith("6.3v"));
    }

    private void changerMotDePasse(String ancien, String nouveau) {
        cliquer(R.id.BtnChangeMDPduDLK);
        AlertDialog d = dialogue("CHANGER LE MOT DE PASSE");
        ((TextView) d.findViewById(R.id.inputNumber1)).setText(ancien);
        valider("CHANGER LE MOT DE PASSE", R.id.inputNumber2, nouveau);
    }

    private void demanderReinitialisation() {
        cliquer(R.id.BtnChangeMDPduDLK);
        // Cancelling the change dialog leads to the lost-password prompt that starts the reset.
        annuler("CHANGER LE MOT DE PASSE");
        valider("Mot de passe perdu", 0, null);
    }

    private String texte(int id) {
        // Looks the view up in the current activity each time, so the helper still works after
        // ecran is replaced.
        return ((TextView) ecran.get().findViewById(id)).getText().toString();
    }

    private void cliquer(int id) {
        // A click only queues work on the main looper; idle runs it so that dialogs and toasts
        // appear before the next step.
        ecran.get().findViewById(id).performClick();
        idle();
    }

    /** Types saisie into the view champ (if not 0) of the dialog showing texte, then presses Ok. */
    private void valider(String texte, int champ, String saisie) {
        AlertDialog d = dialogue(texte);
        // A champ of 0 means the dialog is confirmed without typing anything.
        if (champ != 0) ((TextView) d.findViewById(champ)).setText(saisie);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void annuler(String texte) {
        // Presses the dialog's negative button, then runs the looper so the cancel is handled
        // before returning.
        dialogue(texte).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private void fermerMessage(String texte) {
        // Information dialogs close with their neutral button, and the command behind them may
        // still be running.
        dialogue(texte).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        attendreFinProgression();
    }

    private AlertDialog dialogue(String texte) {
        // Dialogs can be posted from background threads, so their appearance is polled for rather
        // than assumed.
        attendre(texte, () -> trouver(texte) != null);
        return trouver(texte);
    }

    /** The newest showing dialog (progress dialogs aside) whose title or message holds texte. */
    private static AlertDialog trouver(String texte) {
        // Robolectric keeps every dialog shown during the test, including ones that have since
        // been closed.
        List<Dialog> l = ShadowDialog.getShownDialogs();
        // Searching from the end returns the newest match when an earlier dialog shares the same
        // title.
        for (int i = l.size() - 1; i >= 0; i--) {
            // ProgressDialog is an AlertDialog subclass, so it is skipped explicitly; closed
            // dialogs are skipped too.
            if (!(l.get(i) instanceof AlertDialog) || l.get(i) instanceof ProgressDialog || !l.get(i).isShowing()) continue;
            ShadowAlertDialog s = shadowOf((AlertDialog) l.get(i));
            // String.valueOf turns a missing title or message into the text "null" instead of
            // throwing.
            if (String.valueOf(s.getTitle()).contains(texte) || String.valueOf(s.getMessage()).contains(texte))
                return (AlertDialog) l.get(i);
        }
        // A null result means no matching dialog is showing, which one test asserts for a locked
        // field.
        return null;
    }

    /** Waits for the progress dialogs to close and their fill threads (anonymous Thread classes of the screens) to end. */
    private static void attendreFinProgression() {
        // Both conditions must hold together: the progress dialog closes before its thread has
        // quite ended.
        attendre("fin de la commande", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.isAlive() && t.getClass().getName().startsWith(Config2Activity.class.getName() + "$")) return false;
            return true;
        });
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, where click handlers and dialog updates are
        // executed.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

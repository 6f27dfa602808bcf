/*
 * Robolectric tests of the calibration screen against a simulated DLK whose calibration is set in
 * ouvrir before the screen is built. ouvrir also reads the serial and error state so the protocol
 * knows the firmware, fills the settings the screen checks, and waits until the screen shows the
 * calibration read from the device. Tests press buttons, enter values through dialogs and confirm
 * through dialog buttons found by title. They then check the screen text, the static
 * VariableGeneral.Calibration and, after a send, the fields of the simulated device. envoyer and
 * confirmerEnvoi clear the slope field before confirming, so their wait only ends on the
 * calibration read back after the send.
 */
package fr.fentavel.dlk301;

import static fr.fentavel.dlk301.TestSupport.appuyer;
import static fr.fentavel.dlk301.TestSupport.attendre;
import static fr.fentavel.dlk301.TestSupport.dialogue;
import static fr.fentavel.dlk301.TestSupport.saisir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {
    private SimulatedDlk dlk;
    private ActivityController<CalibrationActivity> c;
    private CalibrationActivity ecran;

    @Before
    public void ouvrir() throws Exception {
        dlk = TestSupport.connecter();
        // the DLK counts the signal in raw steps (385.5 a volt): points 1.000 V = 100 mm and 4.000 V = 700 mm
        dlk.signal1 = 385.5f; dlk.echelle1 = 100f; dlk.signal2 = 1542f; dlk.echelle2 = 700f;
        dlk.pente = 600f / 1156.5f; dlk.offset = 100f - dlk.pente * 385.5f; dlk.distanceZero = 0f;
        // Two stored calibrations of four values each, signal then scale for two points: the
        // second is 0 V = 0 mm and 3855 steps (10 V) = 1000 mm, which the import test loads.
        float[] cal = {385.5f, 100f, 1542f, 700f, 0f, 0f, 3855f, 1000f};
        System.arraycopy(cal, 0, dlk.calCapteur, 0, 8);
        dlk.signalRepos = 771f;
        VariableGeneral.pref_Capteur1 = "Ultrason";
        VariableGeneral.pref_Capteur2 = "Bulle à bulle";
        VariableGeneral.pref_Niveau = 3;
        // Level 3 and granted access so every calibration action is allowed unless a test lowers
        // the level.
        VariableGeneral.AutorisationAcces = true;
        VariableGeneral.Calibration = new v_Calibration();
        // firmware 1.19 in mode 0: reading a point asks first to power the sensor
        dlk.revisionProgramme = 19;
        assertTrue(new BluetoothProtocol().bLireSerial() && new BluetoothProtocol().bLireErrorState());
        c = Robolectric.buildActivity(CalibrationActivity.class).setup();
        ecran = c.get();
        // The wait ends only when the slope is shown and no progress counter is left, so tests
        // start with the read finished.
        attendre("calibration lue", () -> texte(R.id.ValActuelPente).length() > 0 && VariableGeneral.CntProgress == 0);
    }

    @After
    public void fermer() {
        // The full pause, stop and destroy sequence runs the screen's shutdown callbacks before
        // the next test builds a new one.
        c.pause().stop().destroy();
    }

    private String texte(int id) {
        return ((TextView) ecran.findViewById(id)).getText().toString();
    }

    private void cliquer(int id) {
        ecran.findViewById(id).performClick();
    }

    /** Enregistrer, confirmed; waits until the screen shows the calibration read back from the DLK. */
    private void envoyer() {
        cliquer(R.id.BtnEnregistrerCalibration);
        confirmerEnvoi();
    }

    private void confirmerEnvoi() {
        ((TextView) ecran.findViewById(R.id.ValActuelPente)).setText("");
        appuyer("Confirmation d'enregistrement", AlertDialog.BUTTON_POSITIVE);
        attendre("relecture après envoi", () -> texte(R.id.ValActuelPente).length() > 0 && VariableGeneral.CntProgress == 0);
    }

    @Test
    public void litLaCalibrationEtLesCalibrationsMemorisees() {
        assertEquals("1.000 V", texte(R.id.ValActuelS1));
        assertEquals("700.0 mm", texte(R.id.ValActuelE2));
        assertEquals("200.000", texte(R.id.ValActuelPente));
        assertEquals("-100.000", texte(R.id.ValActuelOffset));
        assertEquals("4.000 V", texte(R.id.ValMesureS2Capteur));
        assertTrue(texte(R.id.SousTitreCalibration).startsWith("<<< ULTRASON >>>"));
        // The label of the ultrasonic stored calibration is checked by its text color, since the
        // screen shows the Ultrason sensor.
        assertEquals(0xFF99CC00, ((TextView) ecran.findViewById(R.id.TexteCalEnrUS)).getCurrentTextColor());
        assertEquals(3855f, VariableGeneral.Calibration.getCalPZ_S2(), 0f);
    }

    @Test
    public void mesureLeSignalPuisLePoint1() {
        cliquer(R.id.BtnMesureSignalCapteur);
        attendre("signal", () -> texte(R.id.ValSignalCapteur).startsWith("Signal="));
        // The screen shows the raw signal divided by 385.5 as volts, along with height, flow and
        // cumulative volume from the device.
        assertEquals(String.format(java.util.Locale.US, "Signal=%.3f V\nHauteur=%.1f mm\nDébit=%.3f m3/h\nCumul=%.3f m3/int",
                dlk.signalCapteur / 385.5f, dlk.hauteur, dlk.calcule, dlk.cumul), texte(R.id.ValSignalCapteur));

        cliquer(R.id.BtnMesureS1Capteur);
        appuyer("Lire le signal 1 du capteur", AlertDialog.BUTTON_POSITIVE);
        attendre("point 1", () -> VariableGeneral.Calibration.getNouvelleSignal1() == dlk.signalCapteur);
        attendre("point 1 affiché", () -> texte(R.id.ValMesureS1Capteur).equals(String.format(java.util.Locale.US, "%.3f V", dlk.signalCapteur / 385.5f)));
    }

    @Test
    public void saisitLesPointsEtCalculeLaPenteEtLOffset() {
        cliquer(R.id.ValMesureS1Capteur);
        // Points 1 V = 50 mm and 3 V = 250 mm give a slope of 200 / 2 = 100 mm per V and an offset
        // of 50 - 100 * 1 = -50, with no zero shift.
        saisir(dialogue("SIGNAL DU POINT 1"), "1");
        cliquer(R.id.ValMesureS2Capteur);
        saisir(dialogue("SIGNAL DU POINT 2"), "3");
        cliquer(R.id.BtnE1Capteur);
        saisir(dialogue("ECHELLE DU POINT 1"), "50");
        cliquer(R.id.ValE2Capteur);
        saisir(dialogue("ECHELLE DU POINT 2"), "250");
        assertEquals("3.000 V", texte(R.id.ValMesureS2Capteur));
        cliquer(R.id.BtnCalculCalibration);
        assertEquals(100f, Float.parseFloat(texte(R.id.ValCalculPente)), 0.01f);
        assertEquals(-50f, Float.parseFloat(texte(R.id.ValCalculOffset)), 0.01f);
        assertEquals("Décalage=0", texte(R.id.ValDistanceDuZero));

        cliquer(R.id.BtnE1Capteur);
        // A comma decimal is rejected with a toast and the previous scale of 50 is kept.
        saisir(dialogue("ECHELLE DU POINT 1"), "5,5");
        assertEquals("Erreur de saisie !", ShadowToast.getTextOfLatestToast());
        assertEquals(50f, VariableGeneral.Calibration.getNouvelleEchelle1(), 0f);
    }

    @Test
    public void envoieLaCalibrationEtLaRelit() {
        cliquer(R.id.BtnEnregistrerCalibration);
        // Enregistrer without a change sends nothing and shows a toast.
        assertEquals("La calibration n'a pas été modifiée ! !", ShadowToast.getTextOfLatestToast());

        cliquer(R.id.BtnE2Capteur);
        // With point 2 at 1000 mm the slope becomes (1000 - 100) / 3 = 300 mm per V, or 900 /
        // 1156.5 in the device's raw units.
        saisir(dialogue("ECHELLE DU POINT 2"), "1000");
        cliquer(R.id.BtnCalculCalibration);
        envoyer();
        assertEquals(1000f, dlk.echelle2, 0f);
        assertEquals(900f / 1156.5f, dlk.pente, 1e-6f);
        assertEquals("1000.0 mm", texte(R.id.ValActuelE2));
        assertEquals("300.000", texte(R.id.ValActuelPente));
    }

    @Test
    public void corrigeLaHauteurDuZero() {
        cliquer(R.id.BtnDistanceDuZero);
        // Before any signal measurement the zero button only shows an information dialog.
        appuyer("Information", AlertDialog.BUTTON_NEUTRAL);

        cliquer(R.id.BtnMesureSignalCapteur);
        attendre("signal", () -> texte(R.id.ValSignalCapteur).startsWith("Signal="));
        float lue = VariableGeneral.Calibration.getLireCapteurHauteur();
        cliquer(R.id.BtnDistanceDuZero);
        appuyer("Information sur le décalage", AlertDialog.BUTTON_POSITIVE);
        saisir(dialogue("NOUVELLE HAUTEUR"), String.valueOf(lue + 7f));
        // The expected shift is computed as the same float expression rather than 7, because (lue
        // + 7) - lue need not be exactly 7 in float.
        assertEquals("Décalage=" + (lue + 7f - lue), texte(R.id.ValDistanceDuZero));
        confirmerEnvoi();
        assertEquals(lue + 7f - lue, dlk.distanceZero, 0f);

        cliquer(R.id.ValDistanceDuZero);
        // The shift can also be typed directly, negative values included, and is shown with three
        // decimals.
        saisir(dialogue("CORRIGER LA HAUTEUR"), "-12.5");
        assertEquals("-12.500 mm", texte(R.id.ValDistanceDuZero));
        envoyer();
        assertEquals(-12.5f, dlk.distanceZero, 0f);
    }

    @Test
    public void reglageDuSignalFaible() {
        cliquer(R.id.toggleBtnSignalFaibleEtat);
        appuyer("Information", AlertDialog.BUTTON_NEUTRAL);
        cliquer(R.id.BtnSignalFaibleSeuil);
        saisir(dialogue("SEUIL DE CORRECTION"), "25");
        assertEquals("25 mV", texte(R.id.ValSignalFaibleSeuil));
        envoyer();
        // Enabling the toggle and entering 25 mV sends state 1 and threshold 25, and the toggle
        // stays checked after the read-back.
        assertEquals(1, dlk.signalFaibleEtat);
        assertEquals(25, dlk.signalFaibleSeuil);
        assertTrue(((android.widget.ToggleButton) ecran.findViewById(R.id.toggleBtnSignalFaibleEtat)).isChecked());
    }

    @Test
    public void importeEtSauvegardeLesCalibrationsDesCapteurs() {
        cliquer(R.id.BtnCalPZImporter);
        appuyer("Confirmation", AlertDialog.BUTTON_POSITIVE);
        appuyer("Information", AlertDialog.BUTTON_NEUTRAL);
        // Importing loads the second stored calibration: 10 V = 1000 mm and 0 V = 0 mm gives a
        // slope of 1000 / 10 = 100.
        assertEquals("10.000 V", texte(R.id.ValMesureS2Capteur));
        assertEquals("1000.0 mm", texte(R.id.ValE2Capteur));
        assertEquals(100f, Float.parseFloat(texte(R.id.ValCalculPente)), 0.01f);

        cliquer(R.id.BtnCalPZSauvegarder);
        appuyer("Confirmation", AlertDialog.BUTTON_POSITIVE);
        appuyer("Information", AlertDialog.BUTTON_NEUTRAL);
        // Saving copies the present calibration into the second stored slot, so both halves of the
        // array hold 385.5, 100, 1542, 700.
        float[] attendu = {385.5f, 100f, 1542f, 700f, 385.5f, 100f, 1542f, 700f};
        for (int i = 0; i < 8; i++) assertEquals(attendu[i], dlk.calCapteur[i], 0f);
    }

    @Test
    public void sauverLesCalibrationsMemoriseesGardeLesModificationsAEnvoyer() {
        cliquer(R.id.BtnE2Capteur);
        saisir(dialogue("ECHELLE DU POINT 2"), "1000");
        cliquer(R.id.BtnCalculCalibration);
        cliquer(R.id.BtnCalPZSauvegarder);
        appuyer("Confirmation", AlertDialog.BUTTON_POSITIVE);
        appuyer("Information", AlertDialog.BUTTON_NEUTRAL);
        // The save must finish before the send; the test then checks the edited point 2 was not
        // replaced by the values read during the save.
        attendre("fin de la sauvegarde", () -> VariableGeneral.CntProgress == 0);
        envoyer();
        assertEquals(1000f, dlk.echelle2, 0f);
    }

    @Test
    public void uneReconnexionQuiEchoueFermeSonDialogue() {
        dlk.horsDePortee = true;
        VariableGeneral.pref_ModeInsecure = true; // Android's own socket creation, which needs Bluetooth on
        BluetoothCommunication.BluetoothDisconnect(); // link lost: the timer reconnects
        attendre("premier essai", () -> VariableGeneral.messageErreur.contains("socket.connect !="));
        // Bluetooth turns off after the first failed try, so the next reconnection fails to open.
        // The test expects its progress dialog to close and no exception to be logged.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // the phone's Bluetooth goes off
        attendre("échec de la reconnexion", () -> VariableGeneral.messageErreur.contains("OpenCom failed !"));
        attendre("dialogue fermé", () -> VariableGeneral.CntProgress == 0);
        assertFalse(VariableGeneral.messageErreur.contains("OpenCom Catch !"));
        // The adapter and the insecure mode are restored since these settings are shared static
        // state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        VariableGeneral.pref_ModeInsecure = false;
    }

    @Test
    public void remetLesValeursParDefaut() {
        cliquer(R.id.BtnCalculResetValeur);
        appuyer("Ré-initialiser", AlertDialog.BUTTON_POSITIVE);
        // The reset puts signal 2 and scale 2 at 10 and the slope at 1, shown without units.
        assertEquals("0.0", texte(R.id.ValMesureS1Capteur));
        assertEquals("10.0", texte(R.id.ValE2Capteur));
        assertEquals("1.0", texte(R.id.ValCalculPente));
        assertEquals(10f, VariableGeneral.Calibration.getNouvelleSignal2(), 0f);
        assertEquals(1f, VariableGeneral.Calibration.getNouvellePente(), 0f);
    }

    @Test
    public void rechargeSansEnregistrer() {
        cliquer(R.id.BtnE1Capteur);
        saisir(dialogue("ECHELLE DU POINT 1"), "42");
        cliquer(R.id.fab);
        appuyer("Recharger les données", AlertDialog.BUTTON_POSITIVE);
        // Reloading without saving discards the typed 42 and shows the device's 100 mm again.
        attendre("relecture", () -> texte(R.id.ValE1Capteur).equals("100.0 mm"));
        assertEquals(100f, VariableGeneral.Calibration.getNouvelleEchelle1(), 0f);
    }

    @Test
    public void aide() {
        shadowOf(ecran).clickMenuItem(R.id.action_help);
        Intent intent = shadowOf(ecran).getNextStartedActivity();
        assertEquals(AideActivity.class.getName(), intent.getComponent().getClassName());
        // The help screen receives the calibration HTML text through the static htmlAsString.
        assertEquals(ecran.getString(R.string.html_calibration), AideActivity.htmlAsString);
    }

    @Test
    public void lesNiveauxGardentLesReglages() {
        // At level 2 the calculation is refused, but the zero correction can still be typed. At
        // level 1 Enregistrer is refused too, so the device's zero shift stays 0.
        VariableGeneral.pref_Niveau = 2;
        cliquer(R.id.BtnCalculCalibration);
        assertEquals("Accès non autorisé", ShadowToast.getTextOfLatestToast());
        cliquer(R.id.ValDistanceDuZero);
        saisir(dialogue("CORRIGER LA HAUTEUR"), "3");
        VariableGeneral.pref_Niveau = 1;
        ShadowToast.reset();
        cliquer(R.id.BtnEnregistrerCalibration);
        assertEquals("Accès non autorisé", ShadowToast.getTextOfLatestToast());
        assertEquals(0f, dlk.distanceZero, 0f);
    }
}

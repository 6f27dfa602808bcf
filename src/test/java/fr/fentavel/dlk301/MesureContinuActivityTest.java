/*
 * Tests the continuous measurement screen against a SimulatedDlk set to a sensor at rest near 2 V.
 * The tests cover frames read every 2.5 s and shown by firmware revision, details on touch, an
 * offset sent in advanced mode, the totaliser reset, reconnection after a failed read, a truncated
 * frame and the beep for a memorised signal. ouvrir first reads the serial and the error state,
 * then builds the screen and waits for the first clock line. connecter resets the static flags of
 * VariableGeneral and MesureContinuActivity because they outlive each test's activity.
 */
package fr.fentavel.dlk301;

import static fr.fentavel.dlk301.TestSupport.appuyer;
import static fr.fentavel.dlk301.TestSupport.attendre;
import static fr.fentavel.dlk301.TestSupport.dialogue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

@RunWith(RobolectricTestRunner.class)
public class MesureContinuActivityTest {
    private SimulatedDlk dlk;
    private ActivityController<MesureContinuActivity> c;
    private MesureContinuActivity ecran;

    @Before
    public void connecter() {
        dlk = TestSupport.connecter();
        // signal in raw steps (385.5 a volt) around 2 V; slope 200 mm/V
        dlk.signalRepos = 771f;
        // The slope is given per raw step, so one volt gives 385.5 × 200 / 385.5 = 200 mm, the P=
        // 200.0 of the INFO toast.
        dlk.pente = 200f / 385.5f;
        dlk.offset = -100f;
        // Shown as "3 impulsions" on revision 20 and hidden on revision 11.
        dlk.relaisCompteur = 3;
        // At level 2 with no valid password, the offset buttons are allowed but the totaliser
        // reset dialog does not open until passWordValid is raised.
        VariableGeneral.pref_Niveau = 2;
        VariableGeneral.AutorisationAcces = true;
        VariableGeneral.passWordValid = false;
        // Decalage is static, so a value left by another test would be sent with the next read.
        MesureContinuActivity.Decalage = 0;
    }

    @After
    public void fermer() {
        // c stays null when ouvrir fails before the screen is built.
        if (c != null) c.pause().stop().destroy();
    }

    /** Reads the firmware version and the mode as AccueilActivity's start-up reads do, then opens the screen. */
    private void ouvrir(int revision) throws Exception {
        dlk.revisionProgramme = revision;
        // Asserted here so that a failed read stops the test at once instead of showing up later
        // as a wrong display.
        assertTrue(new BluetoothProtocol().bLireSerial() && new BluetoothProtocol().bLireErrorState());
        VariableGeneral.premierDemarrageContinu = true;
        c = Robolectric.buildActivity(MesureContinuActivity.class).setup();
        ecran = c.get();
        // The clock field gets its "HORLOGE DLK" title only when a frame is shown, so this waits
        // for the first frame.
        attendre("première trame", () -> texte(R.id.TextMesureHeure).startsWith("HORLOGE DLK"));
    }

    private String texte(int id) {
        return ((TextView) ecran.findViewById(id)).getText().toString();
    }

    private void cliquer(int id) {
        ecran.findViewById(id).performClick();
    }

    /** Waits for the end of the read in flight, so that what the test does next does not cross it. */
    private void entreDeuxLectures() {
        // Clearing the static buffer and then waiting for a closing ")" ensures a whole frame
        // arrived after this point, so the clicks that follow fall between two reads.
        MesureContinuActivity.bufferDeReception = "";
        attendre("trame reçue", () -> MesureContinuActivity.bufferDeReception.contains(")"));
    }

    @Test
    public void afficheLaTrameToutesLes2s5SelonLaVersion() throws Exception {
        ouvrir(20);
        assertEquals("PILE\n6.2 V", texte(R.id.TextMesurePile));
        assertEquals("CR2032\n3.0 V", texte(R.id.TextMesureCr));
        assertTrue(texte(R.id.TextMesureCapteur), texte(R.id.TextMesureCapteur).startsWith("CAPTEUR\nAlim=12.1 V\nSignal=2.0 V"));
        assertEquals("Débit", texte(R.id.TitreContinuCalcul));
        assertTrue(texte(R.id.ValContinuCalcul).endsWith(" m3/h"));
        assertEquals("3 impulsions", texte(R.id.ValContinuRelais));
        assertEquals("CONTROLE :\nRAS", texte(R.id.TextMesureError));
        // The INFO toast appears on revision 20; on revision 11 no toast is shown, as the end of
        // the test checks.
        assertTrue(ShadowToast.showedToast("INFO : Capteur BB ou PIEZO P= 200.0"));
        int mesures = dlk.nombreMesures;
        // nombreMesures grows with each frame the simulator serves, so a later value shows the
        // timer keeps reading.
        attendre("trame suivante", () -> dlk.nombreMesures > mesures);
        // The first screen is destroyed before reopening so that its reads stop; fermer then acts
        // on the second controller.
        c.pause().stop().destroy();

        ShadowToast.reset();
        ouvrir(11);
        assertEquals(View.GONE, ecran.findViewById(R.id.ValContinuRelais).getVisibility());
        assertEquals("PILE\n6.2 V", texte(R.id.TextMesurePile));
        assertTrue(texte(R.id.TextMesureCapteur).startsWith("CAPTEUR\nAlim=12.1 V\nSignal=2.0 V"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void afficheLesDetailsAuToucher() throws Exception {
        ouvrir(20);
        cliquer(R.id.TextMesureHeure);
        String trame = shadowOf(dialogue("Dernière trame reçue")).getMessage().toString();
        assertTrue(trame, trame.contains("PILE= 6.2v") && trame.contains("RELAIS CPT= 3"));
        cliquer(R.id.TextMesurePile);
        assertEquals("Fonctionnement de 5,0v à 8,5v", ShadowToast.getTextOfLatestToast());
        cliquer(R.id.ValContinuCalcul);
        // Touching the computed value switches the flow unit from m3/h to l/s at a later refresh.
        attendre("débit en l/s", () -> texte(R.id.ValContinuCalcul).endsWith(" l/s"));
    }

    @Test
    public void leModeAvanceEnvoieLeDecalageAvecLaLectureSuivante() throws Exception {
        ouvrir(20);
        // fab turns the measure fields into offset buttons; the battery field then reads "+ 1mm".
        cliquer(R.id.fab);
        attendre("boutons de décalage", () -> texte(R.id.TextMesurePile).equals("+ 1mm"));
        // At level 1 the offset button is refused with a toast and Decalage stays 0.
        VariableGeneral.pref_Niveau = 1;
        cliquer(R.id.TextMesureCapteur);
        assertEquals("Accès non autorisé", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) MesureContinuActivity.Decalage);

        VariableGeneral.pref_Niveau = 2;
        entreDeuxLectures();
        // The two buttons pressed between reads add up to 99 mm, which the height field shows
        // before it is sent.
        cliquer(R.id.TextMesureCapteur);
        cliquer(R.id.TextMesureError);
        assertEquals("  DECALAGE=99mm", texte(R.id.ValContinuHauteur));
        // Once the next read carries the offset, the simulator holds 99 and Decalage is back to 0,
        // so the offset goes out once.
        attendre("décalage envoyé", () -> dlk.decalage == 99 && MesureContinuActivity.Decalage == 0);
    }

    @Test
    public void remetLeTotalisateurAZero() throws Exception {
        ouvrir(20);
        cliquer(R.id.TitreContinuTotalisateur);
        // idle() lets any posted dialog show; with no valid password none of the shown dialogs may
        // have a title starting with "Reset".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> String.valueOf(shadowOf(d).getTitle()).startsWith("Reset")));

        VariableGeneral.passWordValid = true;
        entreDeuxLectures();
        cliquer(R.id.TitreContinuTotalisateur);
        appuyer("Reset du totalisateur de débit", AlertDialog.BUTTON_POSITIVE);
        AlertDialog fait = dialogue("Confirmation");
        assertEquals("Totalisateur remis à zéro avec succès!", shadowOf(fait).getMessage().toString());
        appuyer("Confirmation", AlertDialog.BUTTON_POSITIVE);
        // The simulator logs the reset as the first entry of its history.
        assertEquals("RAZ TOTALISATEUR", dlk.historique.get(0).type);
        int mesures = dlk.nombreMesures;
        // A new measure after the reset shows the timer reads again.
        attendre("lecture reprise", () -> dlk.nombreMesures > mesures);
    }

    @Test
    public void reconnecteApresUnEssaiEchoue() throws Exception {
        ouvrir(20);
        // Out of range makes the reconnection attempt fail as well, so the "OpenCom failed !"
        // message can appear.
        dlk.horsDePortee = true;
        dlk.silent = true; // the next read fails and closes the link
        attendre("essai de reconnexion échoué", () -> VariableGeneral.messageErreur.contains("OpenCom failed !"));
        dlk.silent = false;
        // With the simulator restored, a later attempt reconnects, and a growing nombreMesures
        // shows that it did.
        dlk.horsDePortee = false;
        int mesures = dlk.nombreMesures;
        attendre("lecture reprise", () -> dlk.nombreMesures > mesures);
    }

    @Test
    public void uneTrameTronqueeNeFermePasLEcran() throws Exception {
        dlk.revisionProgramme = 20;
        assertTrue(new BluetoothProtocol().bLireSerial());
        VariableGeneral.premierDemarrageContinu = false; // no timer: the frame is given by hand
        c = Robolectric.buildActivity(MesureContinuActivity.class).setup();
        ecran = c.get();
        // AfficheData is private, so reflection calls it on the frame placed in
        // ReceptionModeContinu.
        java.lang.reflect.Method affiche = MesureContinuActivity.class.getDeclaredMethod("AfficheData");
        affiche.setAccessible(true);
        VariableGeneral.ReceptionModeContinu = "6.2\n3.0\n12.1\n10:5:3\n)\n"; // cut after the clock
        affiche.invoke(ecran);
        // "10:5:3" is shown padded to two digits per field, and the missing lines after it neither
        // stop the display nor close the screen.
        assertEquals("HORLOGE DLK\n10:05:03", texte(R.id.TextMesureHeure));
    }

    @Test
    public void bipeQuandLeSignalEstMemorise() throws Exception {
        List<ShadowMediaPlayer> lecteurs = new ArrayList<>();
        // Robolectric needs media info before a player can be prepared; here the duration is 200
        // ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Collects the shadow of every player the screen creates.
        ShadowMediaPlayer.setCreateListener((lecteur, ombre) -> lecteurs.add(ombre));
        dlk.signalRepos = 20000f + 771f; // a value memorised by the weak-signal correction comes 20000 above the raw one
        ouvrir(20);
        // The raw value of 20771 is shown as 2.0 V marked "(Mémo)", so the 20000 is taken off
        // before conversion.
        assertTrue(texte(R.id.TextMesureCapteur), texte(R.id.TextMesureCapteur).endsWith("S=2.0 V (Mémo)"));
        assertTrue("pas de bip", !lecteurs.isEmpty());
        // The first player created plays the beep resource and is in the started state.
        assertEquals(R.raw.beep2048, lecteurs.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, lecteurs.get(0).getState());
    }
}

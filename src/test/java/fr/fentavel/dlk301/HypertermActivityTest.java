/*
 * Drives the hyperterminal screen under Robolectric against a SimulatedDlk. The tests check,
 * through the simulator's relaisEtat and the shared static BluetoothCommunication.Bluetooth_Busy
 * flag, four things: the relay buttons move the relay, a character sent over an open link gets its
 * reply shown, an idle link closes at the end of the countdown, and FIN ends the screen. Each test
 * starts from a closed link and a freshly set-up screen, and fermer destroys whichever controller
 * c holds last.
 */
package fr.fentavel.dlk301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

@RunWith(RobolectricTestRunner.class)
public class HypertermActivityTest {
    private SimulatedDlk dlk;
    private ActivityController<HypertermActivity> c;
    private HypertermActivity ecran;

    @Before
    public void ouvrir() {
        dlk = TestSupport.connecter();
        // The link is closed right after connecting, so every test begins with Bluetooth_Busy
        // false and only Btn_Open raises it.
        BluetoothCommunication.BluetoothDisconnect();
        // Raised before setup(), which runs onCreate, so the screen is built as on a first start.
        VariableGeneral.premierDemarrageHyperterminal = true;
        c = Robolectric.buildActivity(HypertermActivity.class).setup();
        ecran = c.get();
    }

    @After
    public void fermer() {
        c.destroy();
    }

    @Test
    public void lesBoutonsRelaisPilotentLeRelaisDuDlk() {
        // boutton_1 and boutton_2 work on a closed link and close it again after each press, while
        // Enclenche and Relache below act on the link opened with Btn_Open.
        ecran.findViewById(R.id.boutton_1).performClick();
        assertEquals(1, dlk.relaisEtat);
        assertFalse("le bouton referme la liaison", BluetoothCommunication.Bluetooth_Busy);
        ecran.findViewById(R.id.boutton_2).performClick();
        assertEquals(0, dlk.relaisEtat);

        ecran.findViewById(R.id.Btn_Open).performClick();
        assertTrue(BluetoothCommunication.Bluetooth_Busy);
        ecran.findViewById(R.id.Enclenche).performClick();
        assertEquals(1, dlk.relaisEtat);
        ecran.findViewById(R.id.Relache).performClick();
        assertEquals(0, dlk.relaisEtat);
        ecran.findViewById(R.id.BtnClose).performClick();
        assertFalse(BluetoothCommunication.Bluetooth_Busy);
    }

    @Test
    public void unCaractereEnvoyeEtLaReponseLue() {
        ecran.findViewById(R.id.Btn_Open).performClick();
        ((EditText) ecran.findViewById(R.id.EnvoiText)).setText("(");
        ecran.findViewById(R.id.Envoi).performClick();
        ecran.findViewById(R.id.LireDiag).performClick();
        String texte = ((TextView) ecran.findViewById(R.id.AfficheDiag)).getText().toString();
        // The reply line follows a row of dashes; "=" is what the simulator answers to "(".
        assertTrue(texte, texte.contains("--------------------\n=\n"));

        ecran.findViewById(R.id.BtnClose).performClick();
        // With the link closed, Envoi and LireDiag still run, but the display then ends on the
        // dashes with no reply line after them.
        ecran.findViewById(R.id.Envoi).performClick();
        ecran.findViewById(R.id.LireDiag).performClick();
        texte = ((TextView) ecran.findViewById(R.id.AfficheDiag)).getText().toString();
        assertTrue(texte, texte.endsWith("-"));
    }

    @Test
    public void laLiaisonInactiveSeFermeAuBoutDuCompteARebours() throws Exception {
        ecran.findViewById(R.id.Btn_Open).performClick();
        // CntProgress is private, so reflection puts it near the end of the countdown instead of
        // waiting through all of it.
        java.lang.reflect.Field compteur = HypertermActivity.class.getDeclaredField("CntProgress");
        compteur.setAccessible(true);
        compteur.setInt(ecran, 3);  // les 2 derniers tops du compte à rebours de 60
        // attendre polls until the condition holds; the screen finishing shows the countdown ran
        // out, and the link must then be closed.
        TestSupport.attendre("fermeture de l'écran", () -> ecran.isFinishing());
        assertFalse(BluetoothCommunication.Bluetooth_Busy);
    }

    @Test
    public void rouvertApresUneFermetureSansTopLeCompteAReboursFermeEncore() throws Exception {
        c.destroy(); // closed before any tick with the link open
        c = Robolectric.buildActivity(HypertermActivity.class).setup();
        ecran = c.get();
        // The countdown test is run again on the rebuilt screen, so state left by the destroyed
        // screen must not stop the new countdown from closing the link.
        laLiaisonInactiveSeFermeAuBoutDuCompteARebours();
    }

    @Test
    public void finFermeLEcran() {
        ecran.findViewById(R.id.FIN).performClick();
        assertTrue(ecran.isFinishing());
    }
}

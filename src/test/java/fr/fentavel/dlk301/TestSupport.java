package fr.fentavel.dlk301;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

/**
 * Helpers shared by the tests. The DLK is the simulated one of stubs/ (SimulatedDlk), reached through the
 * socket shadow registered in robolectric.properties.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Makes a fresh simulated DLK, pairs it and opens the app's link to it with
     * BluetoothCommunication.BluetoothConnect1(). Empties messageinfo/messageErreur (they only grow) and
     * clears StopProgress, which every disconnection leaves set. Statics outlive a test: call this in @Before.
     */
    public static SimulatedDlk connecter() {
        SimulatedDlk dlk = SimulatedDlk.reset();
        SimulatedDlk.pair();
        VariableGeneral.messageinfo = "";
        VariableGeneral.messageErreur = "";
        if (!BluetoothCommunication.BluetoothConnect1()) throw new AssertionError("pas de liaison avec le DLK simulé");
        VariableGeneral.StopProgress = false;
        return dlk;
    }

    /** Idles the main looper, with short sleeps, until the condition holds; fails after 20 s. */
    public static void attendre(String quoi, BooleanSupplier condition) {
        long limite = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > limite) throw new AssertionError("toujours en attente : " + quoi);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the newest showing AlertDialog whose title contains the text (a ProgressDialog is one too). */
    public static AlertDialog dialogue(String titre) {
        AlertDialog[] trouve = new AlertDialog[1];
        attendre("dialogue " + titre, () -> {
            List<Dialog> liste = ShadowDialog.getShownDialogs();
            for (int i = liste.size() - 1; i >= 0; i--) {
                Dialog d = liste.get(i);
                if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf(d).getTitle()).contains(titre)) {
                    trouve[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return trouve[0];
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE / NEGATIVE / NEUTRAL) of that dialog and runs its click. */
    public static void appuyer(String titre, int bouton) {
        dialogue(titre).getButton(bouton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the dialog's inputNumber field (fragment_float / fragment_entier) and presses OK. */
    public static void saisir(AlertDialog d, String texte) {
        ((EditText) d.findViewById(R.id.inputNumber)).setText(texte);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

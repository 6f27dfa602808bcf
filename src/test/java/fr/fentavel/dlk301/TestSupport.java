package fr.fentavel.dlk301;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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

    /** Idles the main looper for ms milliseconds (at least once), so that the screens' Timers tick. */
    public static void patienter(long ms) {
        long fin = System.currentTimeMillis() + ms;
        attendre("", () -> System.currentTimeMillis() >= fin);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's way in, as its user takes it: the settings given as key/value pairs (stored as the settings screen
     * stores them), DLK301, its "Connexion au DLK", then the AccueilActivity that DLK301 opens, created (its Timer
     * then connects to the DLK and reads it). Pair the DLK first (SimulatedDlk.pair()); destroy the screen at the end.
     */
    public static ActivityController<AccueilActivity> demarrer(String... reglages) {
        return Robolectric.buildActivity(AccueilActivity.class, versAccueil(reglages)).setup();
    }

    /** demarrer() up to DLK301's opening of AccueilActivity: the Intent that it starts. */
    public static Intent versAccueil(String... reglages) {
        SharedPreferences.Editor editeur = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < reglages.length; i += 2) editeur.putString(reglages[i], reglages[i + 1]);
        editeur.commit();
        autoriserBluetooth();
        VariableGeneral.messageinfo = "";
        VariableGeneral.messageErreur = "";
        VariableGeneral.AutorisationAcces = false;
        VariableGeneral.passWordValid = false;
        VariableGeneral.premierDemarrageAccueil = true;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // écrans déjà ouverts
        ActivityController<DLK301> debut = Robolectric.buildActivity(DLK301.class).setup();
        debut.get().findViewById(R.id.ButtonConnexion).performClick();
        attendre("l'accueil ouvert par DLK301", () -> shadowOf(debut.get()).peekNextStartedActivity() != null);
        Intent accueil = shadowOf(debut.get()).getNextStartedActivity();
        if (!accueil.getComponent().getClassName().equals(AccueilActivity.class.getName()))
            throw new AssertionError("DLK301 ouvre " + accueil.getComponent());
        debut.destroy();
        return accueil;
    }

    /** The user's answer to the screens' BLUETOOTH_CONNECT request (else the request shows as a started screen). */
    public static void autoriserBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Texts (title, message, buttons...) of the dialog shown last, one a line; "" when it is not showing. */
    public static String dialogue() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : textes(d.getWindow().getDecorView());
    }

    /** Clicks the button that shows this text in the dialog shown last, then idles the main looper. */
    public static void cliquer(String bouton) {
        View b = trouver(ShadowDialog.getLatestDialog().getWindow().getDecorView(), bouton);
        if (b == null) throw new AssertionError("pas de bouton " + bouton + " dans :\n" + dialogue());
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text that a view and the views in it show, one a line. */
    public static String textes(View vue) {
        StringBuilder sb = new StringBuilder();
        if (vue instanceof TextView && vue.isShown() && ((TextView) vue).getText().length() > 0)
            sb.append(((TextView) vue).getText()).append('\n');
        if (vue instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) sb.append(textes(((ViewGroup) vue).getChildAt(i)));
        return sb.toString();
    }

    private static View trouver(View vue, String texte) {
        if (vue instanceof Button && vue.isShown() && texte.contentEquals(((Button) vue).getText())) return vue;
        if (vue instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                View v = trouver(((ViewGroup) vue).getChildAt(i), texte);
                if (v != null) return v;
            }
        return null;
    }
}

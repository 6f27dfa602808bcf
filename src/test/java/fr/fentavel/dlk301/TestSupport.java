package fr.fentavel.dlk301;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    /** Idles the main looper for ms milliseconds (at least once), so that the screens' Timers tick. */
    public static void patienter(long ms) {
        long fin = System.currentTimeMillis() + ms;
        attendre("", () -> System.currentTimeMillis() >= fin);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the formula library as the user would put it on the phone (the app ships none): the master
     * file Documents/LOGISMA_VP/ISMA_Formule.xml ("Canal F1" type 1, "Canal F2" type 2, "Seuil T" 25-point
     * table) and one user file UTILISATEUR_XML/ma_formule.xml ("Mon canal" type 1).
     */
    public static void ecrireFormules() throws IOException {
        File dossier = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP");
        File utilisateur = new File(dossier, "UTILISATEUR_XML");
        utilisateur.mkdirs();
        for (File f : utilisateur.listFiles()) f.delete();
        Files.write(new File(dossier, "ISMA_Formule.xml").toPath(), ("<formules><form>"
                + formule(1, "1", "Canal F1", "<k>1.5</k><l>0</l><a>1</a><b>0</b><n>1.5</n>")
                + formule(2, "2", "Canal F2", "<c1>0.5</c1><n1>1.5</n1><c2>0</c2><n2>0</n2><c3>0</c3><n3>0</n3><c4>0</c4><n4>0</n4>")
                + formule(3, "p", "Seuil T", "<h>" + points(10) + "</h><q>" + points(1) + "</q>")
                + "</form></formules>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(utilisateur, "ma_formule.xml").toPath(), ("<formules><form>"
                + formule(100, "1", "Mon canal", "<k>2.5</k><l>0</l><a>1</a><b>0</b><n>1.5</n>")
                + "</form></formules>").getBytes(StandardCharsets.UTF_8));
    }

    /** The 25 points pas, 2 pas, ... 25 pas joined by ';' (ReaderCoefXML names a table only on all 25 rows). */
    private static String points(int pas) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= 25; i++) s.append(i == 1 ? "" : ";").append(i * pas);
        return s.toString();
    }

    private static String formule(int id, String calcul, String nom, String coefs) {
        return "<formule><id>" + id + "</id><famille>Canal</famille><type>Venturi</type><calcul>" + calcul
                + "</calcul><name>" + nom + "</name><hmax>500</hmax><qmax>120</qmax><hplein>600</hplein>"
                + "<coef open=\"1\">" + coefs + "</coef></formule>";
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

/*
 * STAND-IN FOR THE PHONE AND ITS USER - not part of the app, not a test (its name matches no surefire test pattern).
 * The start of the app under Robolectric, doing the host's part and no more: it pairs the simulated DLK
 * (SimulatedDlk.pair(), the phone's Bluetooth settings), grants BLUETOOTH_CONNECT, starts the launcher DLK301,
 * clicks its "Connexion au DLK", lets AccueilActivity connect to the DLK and read it, then prints the texts that
 * the screens and dialogs show and saves a screenshot of each screen as target/demarrage-<screen>.png.
 * Run:  mvn -B test -Dtest=Demarrage -Dsurefire.failIfNoSpecifiedTests=false
 */
package fr.fentavel.dlk301.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import fr.fentavel.dlk301.AccueilActivity;
import fr.fentavel.dlk301.DLK301;
import fr.fentavel.dlk301.R;
import fr.fentavel.dlk301.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Demarrage {

    @Test
    public void demarrer() throws Exception {
        SimulatedDlk.reset();
        SimulatedDlk.pair();
        TestSupport.autoriserBluetooth();

        ActivityController<DLK301> debut = Robolectric.buildActivity(DLK301.class).setup();
        montrer(debut.get(), "dlk301");
        debut.get().findViewById(R.id.ButtonConnexion).performClick();
        TestSupport.attendre("l'accueil", () -> shadowOf(debut.get()).peekNextStartedActivity() != null);
        Intent versAccueil = shadowOf(debut.get()).getNextStartedActivity();
        debut.destroy();

        ActivityController<AccueilActivity> accueil = Robolectric.buildActivity(AccueilActivity.class, versAccueil).setup();
        String dialogue = "";
        // jusqu'à l'écran suivant (la mesure en continu) ou un dialogue après la lecture du DLK
        long limite = System.currentTimeMillis() + 30_000;
        while (shadowOf(accueil.get()).peekNextStartedActivity() == null && System.currentTimeMillis() < limite) {
            TestSupport.patienter(20);
            String d = TestSupport.dialogue();
            if (!d.isEmpty() && !d.equals(dialogue)) System.out.println("---- dialogue :\n" + (dialogue = d));
            if (d.contains("Fermer") || d.contains("Ok")) break;
        }
        System.out.println("---- dernier toast : " + ShadowToast.getTextOfLatestToast());
        montrer(accueil.get(), "accueil");
        Intent suivant = shadowOf(accueil.get()).peekNextStartedActivity();
        if (suivant != null) System.out.println("---- écran ouvert ensuite : " + suivant.getComponent().getShortClassName());
        accueil.destroy();
    }

    /** Prints the texts of the screen and saves its screenshot. */
    private static void montrer(Activity ecran, String nom) throws Exception {
        View vue = ecran.getWindow().getDecorView();
        System.out.println("==== " + ecran.getClass().getSimpleName() + " :\n" + TestSupport.textes(vue));
        Bitmap image = Bitmap.createBitmap(vue.getWidth(), vue.getHeight(), Bitmap.Config.ARGB_8888);
        vue.draw(new Canvas(image));
        try (FileOutputStream sortie = new FileOutputStream("target/demarrage-" + nom + ".png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
        }
    }
}

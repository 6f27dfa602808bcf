/*
 * Robolectric tests of HomeActivity and a few small screens. Each home button must start its own
 * activity, and the disconnect button must ask before finishing. ResultDialogActivity must show an
 * extra and return typed text, and the help menu of ListeSiteActivity must open AideActivity with
 * readable text. Activity starts are checked through Robolectric's queue of started intents, which
 * each getNextStartedActivity call consumes.
 */
package fr.fentavel.dlk301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void chaqueBoutonOuvreSonEcran() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        // Buttons and expected screens are paired by index. Each click's intent is taken off the
        // queue before the next click, so the order matters.
        int[] boutons = {R.id.ButtonListeSites, R.id.ButtonEnregistrements, R.id.ButtonDiagnostique,
                R.id.ButtonCalibration, R.id.ButtonParametres};
        Class<?>[] ecrans = {ListeSiteActivity.class, EnregistrementActivity.class, DiagnostiqueActivity.class,
                CalibrationActivity.class, ParametresActivity.class};
        for (int i = 0; i < boutons.length; i++) {
            home.findViewById(boutons[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(ecrans[i].getName(), intent.getComponent().getClassName());
        }
        c.destroy();
    }

    @Test
    public void deconnexionDemandepuisQuitte() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // The button only shows a confirmation dialog. The activity must not finish until the
        // positive button is pressed and the main looper has run the posted work.
        c.get().findViewById(R.id.ButtonDeconnexion).performClick();
        AlertDialog dialogue = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogue.isShowing());
        assertTrue(c.get().isFinishing() == false);
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void resultDialogAfficheLaCleEtRenvoieLaSaisie() {
        // The text to display travels in the "yourkey" extra.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ResultDialogActivity.class)
                .putExtra("yourkey", "Valeur du DLK");
        ActivityController<ResultDialogActivity> c = Robolectric.buildActivity(ResultDialogActivity.class, intent).setup();
        ResultDialogActivity ecran = c.get();
        assertEquals("Valeur du DLK", ((TextView) ecran.findViewById(R.id.displayintentextra)).getText().toString());
        ((EditText) ecran.findViewById(R.id.returnValue)).setText("1234");
        // The text is typed before finish(), and the result intent read afterwards must carry it
        // under "returnkey".
        ecran.finish();
        assertEquals("1234", shadowOf(ecran).getResultIntent().getStringExtra("returnkey"));
        c.destroy();
    }

    @Test
    public void leMenuAideOuvreLAideDeLEcran() {
        ActivityController<ListeSiteActivity> c = Robolectric.buildActivity(ListeSiteActivity.class).setup();
        ShadowActivity ecran = shadowOf(c.get());
        // action_help starts AideActivity, and that intent is then used to build the help screen.
        ecran.clickMenuItem(R.id.action_help);
        Intent intent = ecran.getNextStartedActivity();
        assertEquals(AideActivity.class.getName(), intent.getComponent().getClassName());
        Activity aide = Robolectric.buildActivity(AideActivity.class, intent).setup().get();
        String texte = ((TextView) aide.findViewById(R.id.texteAide)).getText().toString();
        // The help text must be longer than 20 characters and contain no '<', so no raw markup
        // reaches the TextView.
        assertTrue(texte, texte.length() > 20 && !texte.contains("<"));
        c.destroy();
    }
}

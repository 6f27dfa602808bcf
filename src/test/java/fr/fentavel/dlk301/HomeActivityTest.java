package fr.fentavel.dlk301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void chaqueBoutonOuvreSonEcran() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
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
    public void leMenuAideOuvreLAideDeLEcran() {
        ActivityController<ListeSiteActivity> c = Robolectric.buildActivity(ListeSiteActivity.class).setup();
        ShadowActivity ecran = shadowOf(c.get());
        ecran.clickMenuItem(R.id.action_help);
        Intent intent = ecran.getNextStartedActivity();
        assertEquals(AideActivity.class.getName(), intent.getComponent().getClassName());
        Activity aide = Robolectric.buildActivity(AideActivity.class, intent).setup().get();
        String texte = ((TextView) aide.findViewById(R.id.texteAide)).getText().toString();
        assertTrue(texte, texte.length() > 20 && !texte.contains("<"));
        c.destroy();
    }
}

/*
 * Checks the site list screen against a SimulatedDlk. The list mirrors dlk.sites, numbered from 1,
 * with the active site marked "(ACTUEL)". Tapping a row and confirming makes that site active in
 * the simulator, and the refresh button rebuilds the screen with the names read again. ouvrirListe
 * raises the first-start flag, builds the screen and polls until the adapter holds one row per
 * simulated site; deconnecter closes the shared link after each test.
 */
package fr.fentavel.dlk301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

@RunWith(RobolectricTestRunner.class)
public class ListeSiteActivityTest {

    @After
    public void deconnecter() {
        BluetoothCommunication.BluetoothDisconnect();
    }

    private ActivityController<ListeSiteActivity> ouvrirListe(SimulatedDlk dlk) {
        VariableGeneral.premierDemarrageListeSite = true;
        ActivityController<ListeSiteActivity> c = Robolectric.buildActivity(ListeSiteActivity.class).setup();
        ListView liste = c.get().findViewById(R.id.listViewSite);
        // The list is filled after setup returns, so the test waits until the row count equals the
        // simulator's site count before it reads any row.
        TestSupport.attendre("liste des sites", () -> liste.getAdapter() != null && liste.getAdapter().getCount() == dlk.sites.size());
        return c;
    }

    private static String ligne(ListeSiteActivity ecran, int i) {
        return (String) ((ListView) ecran.findViewById(R.id.listViewSite)).getAdapter().getItem(i);
    }

    @Test
    public void choisirUnAutreSiteLeRendActifDansLeDlk() {
        SimulatedDlk dlk = TestSupport.connecter();
        ActivityController<ListeSiteActivity> c = ouvrirListe(dlk);
        ListeSiteActivity ecran = c.get();
        // Index 2 shows as "3) name", and the simulator starts with its third site active, so only
        // that row carries the "(ACTUEL)" suffix.
        assertEquals("3) " + dlk.sites.get(2).nom + "   (ACTUEL)", ligne(ecran, 2));
        assertEquals("1) " + dlk.sites.get(0).nom, ligne(ecran, 0));

        ListView liste = ecran.findViewById(R.id.listViewSite);
        liste.performItemClick(null, 0, 0);
        // A ProgressDialog can be the latest dialog while the choice is handled, so the wait skips
        // it until the confirmation AlertDialog is the latest.
        TestSupport.attendre("confirmation", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes once the active site has been sent, so finishing marks the end of
        // the exchange before siteActif is checked.
        TestSupport.attendre("envoi du site actif", ecran::isFinishing);
        assertEquals(0, dlk.siteActif);
        c.destroy();

        // A new screen reads the list again, which proves the choice was stored in the simulator
        // and not only shown.
        ActivityController<ListeSiteActivity> relue = ouvrirListe(dlk);
        assertTrue(ligne(relue.get(), 0).endsWith("(ACTUEL)"));
        relue.destroy();
    }

    @Test
    public void rechargerRelitLaListeSansFermerLEcran() {
        SimulatedDlk dlk = TestSupport.connecter();
        ActivityController<ListeSiteActivity> c = ouvrirListe(dlk);
        ListeSiteActivity ancien = c.get();
        // Renaming in the simulator after the first read lets the refreshed row tell a new read
        // from the old one.
        dlk.sites.get(0).nom = "CANAL RENOMME";
        ancien.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // recreate() is posted
        // c.get() returns the recreated activity, so the wait checks both that a new instance
        // exists and that its first row shows the new name.
        TestSupport.attendre("liste relue", () -> c.get() != ancien && ((ListView) c.get().findViewById(R.id.listViewSite)).getAdapter() != null
                && ligne(c.get(), 0).equals("1) CANAL RENOMME"));
        // the relaunched screen keeps the old one's place in the task: finishing the old one closes it
        assertFalse(ancien.isFinishing());
        c.destroy();
    }
}

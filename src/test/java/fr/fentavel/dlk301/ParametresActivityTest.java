/*
 * Exercises the site parameters screen against a SimulatedDlk, opened with action 1. The tests
 * cover reading a site's parameters, formula and point table, and skipping an unreadable master
 * formula. They also cover editing a value and an F2 coefficient with a prompt before leaving
 * unsaved, saving, importing a point table from the formula library, and reporting a silent DLK.
 * The static fields ChampModifie, action and passage carry the screen's state through its read,
 * send and reread, so preparer resets them and enregistrer waits on them in that order. When an
 * edit happens on another screen, the same controller is paused and stopped, then restarted
 * afterwards.
 */
package fr.fentavel.dlk301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

/** The site parameters screen against the simulated DLK, opened as AccueilActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class ParametresActivityTest {
    private SimulatedDlk dlk;
    private ActivityController<ParametresActivity> c;

    @Before
    public void preparer() throws Exception {
        // Writes the formula files that the screen searches to name the site's formula, so every
        // test starts from the same files.
        TestSupport.ecrireFormules();
        dlk = TestSupport.connecter();
        VariableGeneral.AutorisationAcces = true;  // as AccueilActivity sets it after its password check
        // A new v_Site, so that values read by an earlier test are not carried over.
        VariableGeneral.SiteEnCours = new v_Site();
        ParametresActivity.ChampModifie = false;
        ParametresActivity.action = 1;  // as the Paramètres button of AccueilActivity
        ParametresActivity.passage = 0;
    }

    @After
    public void fermer() {
        c.destroy();
    }

    private String texte(int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    private void ouvrir() {
        c = Robolectric.buildActivity(ParametresActivity.class).setup();
        // ValFormule stays empty until the parameters are read and the formula is named, so
        // non-empty text marks the end of the read.
        TestSupport.attendre("lecture des paramètres", () -> texte(R.id.ValFormule).length() > 0);
    }

    /** Sends with Enregistrer and waits until the screen has read the DLK back. */
    private void enregistrer() {
        c.get().findViewById(R.id.BtnEnregistrerParametres).performClick();
        // The save confirmation is posted, so the looper is run before OK is pressed on it.
        shadowOf(Looper.getMainLooper()).idle();
        FormuleActivityTest.ok(ShadowAlertDialog.getLatestAlertDialog());
        // Three stages in turn: ChampModifie clears once the values are sent, action reaches 2 for
        // the reread of the DLK, then 0 once the result is displayed.
        TestSupport.attendre("envoi", () -> !ParametresActivity.ChampModifie);
        TestSupport.attendre("relecture", () -> ParametresActivity.action == 2);
        TestSupport.attendre("affichage", () -> ParametresActivity.action == 0);
    }

    @Test
    public void litLesParametresLaFormuleEtLeTableauDuSiteEtNommeLaFormule() {
        // Sets point 24 on the simulated site, so the read can be seen to reach SiteEnCours.
        dlk.site().hauteurPPP[24] = 480f;
        ouvrir();
        assertEquals(dlk.identifiant, texte(R.id.ValIDSite));
        assertEquals("CANAL EST", texte(R.id.ValNomSite));
        assertEquals("2", texte(R.id.ValPositionSite));
        assertEquals("10", texte(R.id.ValIntervalle));
        assertEquals("FORMULE 2", texte(R.id.ValTypeCalcul));
        // "FORMULE 2" is the calculation type and "Canal F2" the formula's name found in the files
        // written by ecrireFormules.
        assertEquals("Canal F2", texte(R.id.ValFormule));
        // Coefficient index 4 is read as 1.5; getters on v_Site take the index as a char.
        assertEquals(1.5f, VariableGeneral.SiteEnCours.getCoefficentFormule((char) 4), 0f);
        assertEquals(480f, VariableGeneral.SiteEnCours.getHauteurPPP((char) 24), 0f);
    }

    /** A master formula with a coefficient written "1,5" does not stop the search for the next ones. */
    @Test
    public void uneFormuleMaitreIlisibleNArretePasLaRecherche() throws Exception {
        // The master formula file lies in the public Documents folder written in preparer.
        File maitre = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP/ISMA_Formule.xml");
        String s = new String(Files.readAllBytes(maitre.toPath()), StandardCharsets.UTF_8);
        // Inserts a first formula whose coefficient uses a decimal comma; the search must pass
        // over it and still name "Canal F2".
        Files.write(maitre.toPath(), s.replace("<form>", "<form><formule><id>9</id><calcul>2</calcul><name>Virgule</name><coef open=\"1\">"
                + "<c1>1,5</c1></coef></formule>").getBytes(StandardCharsets.UTF_8));
        ouvrir();
        assertEquals("Canal F2", texte(R.id.ValFormule));
    }

    /** Edits a value and a coefficient, is asked before leaving unsaved, then sends K and O. */
    @Test
    public void modifieEnregistreDansLeDlkEtDemandeAvantDePerdreLesModifications() {
        ouvrir();
        c.get().findViewById(R.id.BtnIntervalle).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.inputNumber)).setText("30");
        FormuleActivityTest.ok(d);
        assertEquals("30", texte(R.id.ValIntervalle));

        c.get().findViewById(R.id.BtnCoefficients).performClick();
        // The coefficients button records an intent for ParamCalculF2Activity, and the test builds
        // the editor from that intent.
        Intent editeur = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ParamCalculF2Activity.class.getName(), editeur.getComponent().getClassName());
        // The parameters screen is paused and stopped as if the editor covered it, then restarted
        // once the editor closes.
        c.pause().stop();
        ActivityController<ParamCalculF2Activity> f2 = Robolectric.buildActivity(ParamCalculF2Activity.class, editeur).setup();
        f2.get().findViewById(R.id.BtnC1).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.inputNumber)).setText("0.75");
        FormuleActivityTest.ok(d);
        f2.get().findViewById(R.id.BtnFermeF2).performClick();
        f2.destroy();
        c.restart().start().resume();
        // With a coefficient changed, the site no longer matches a named formula, so the name
        // becomes "Aucune".
        TestSupport.attendre("affichage des coefficients modifiés", () -> texte(R.id.ValFormule).equals("Aucune"));

        // With unsaved changes, Back asks before leaving and the screen stays open.
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Quitter sans enregistrer les modifications ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(c.get().isFinishing());

        enregistrer();
        assertEquals(30, dlk.site().intervalle);
        // C1 of the F2 editor ends up as formule index 0 in the simulator.
        assertEquals(0.75f, dlk.site().formule[0], 0f);
        assertEquals("30", texte(R.id.ValIntervalle));
        // After saving, Back leaves at once.
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
    }

    /** Formules opens the library; a point table imported there is shown, then sent with M. */
    @Test
    public void importeUnTableauDepuisLaBibliothequeEtLEnvoieAuDlk() {
        ouvrir();
        c.get().findViewById(R.id.BtnFormules).performClick();
        Intent bibliotheque = shadowOf(c.get()).getNextStartedActivity();
        c.pause().stop();
        ActivityController<FormuleActivity> f = Robolectric.buildActivity(FormuleActivity.class, bibliotheque).setup();
        GridView g = f.get().findViewById(R.id.gridViewFormule);
        // Row 3 of the library grid is the point table "Seuil T"; the two OK presses answer the
        // import dialogs in turn.
        g.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        FormuleActivityTest.ok(ShadowAlertDialog.getLatestAlertDialog());
        FormuleActivityTest.ok(ShadowAlertDialog.getLatestAlertDialog());
        f.destroy();
        TestSupport.attendre("affichage du tableau importé", () -> texte(R.id.ValFormule).equals("Seuil T"));
        assertEquals("TABLEAU DE POINTS", texte(R.id.ValTypeCalcul));
        // The display was updated while the screen was stopped; it is resumed before saving.
        c.restart().start().resume();

        enregistrer();
        // Type 3 is the point table; its point 2 is 30 high for a flow of 3.
        assertEquals(3, dlk.site().typeCalcul);
        assertEquals(30f, dlk.site().hauteurPPP[2], 0f);
        assertEquals(3f, dlk.site().debitPPP[2], 0f);
        assertEquals("Seuil T", texte(R.id.ValFormule));
    }

    @Test
    public void signaleUnDlkQuiNeRepondPas() {
        // The simulator stops answering, so the parameter read fails.
        dlk.silent = true;
        c = Robolectric.buildActivity(ParametresActivity.class).setup();
        TestSupport.attendre("message d'échec", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Echec de lecture des paramètres du DLK !".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A failed read still leaves the link closed.
        assertFalse(BluetoothCommunication.Bluetooth_Busy);
    }
}

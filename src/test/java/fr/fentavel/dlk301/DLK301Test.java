/*
 * Tests the start screen and what it opens: a failed connection, a progress dialog hidden before
 * it is shown, and the settings screen feeding the static preference fields that the other screens
 * read. They also test the reports button, which lists site folders from shared storage and opens
 * the chosen one. Each test builds its own activities and destroys them at the end. The simulated
 * DLK is reset and paired as each case needs.
 */
package fr.fentavel.dlk301;

import static fr.fentavel.dlk301.TestSupport.attendre;
import static fr.fentavel.dlk301.TestSupport.demarrer;
import static fr.fentavel.dlk301.TestSupport.dialogue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

@RunWith(RobolectricTestRunner.class)
public class DLK301Test {

    @Test
    public void sansDlkJoignableLaConnexionLeDit() {
        BluetoothCommunication.BluetoothDisconnect();
        TestSupport.autoriserBluetooth();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        // With no bonded device, the connect call finds nothing to open and reports failure.
        assertFalse(BluetoothCommunication.BluetoothConnect1()); // no paired DLK: no socket, no link
        ActivityController<DLK301> debut = Robolectric.buildActivity(DLK301.class).setup();
        // reset returns the fresh simulator, here made unreachable for the second attempt.
        SimulatedDlk.reset().horsDePortee = true;
        for (int essai = 0; essai < 2; essai++) { // aucun DLK appairé, puis appairé mais hors de portée
            debut.get().findViewById(R.id.ButtonConnexion).performClick();
            attendre("l'échec", () -> dialogue().contains("ECHEC DE CONNEXION"));
            TestSupport.cliquer("Fermer");
            // Pairing after the first failure makes the second attempt find a paired device that
            // does not answer.
            SimulatedDlk.pair();
        }
        // Neither failure may leave the start screen or open another activity.
        assertEquals(null, shadowOf(debut.get()).getNextStartedActivity());
        assertFalse(debut.get().isFinishing());
        debut.destroy();
    }

    @Test
    public void unDialogueDAttenteCacheAvantDeParaitreNeSAffichePas() {
        ActivityController<DLK301> debut = Robolectric.buildActivity(DLK301.class).setup();
        // The show call is posted to the main looper, so at this point nothing has been displayed
        // yet.
        Dialogue.ShowProgressDialog("Connexion", "Recherche du DLK appairé ...", debut.get(), new android.os.Handler(android.os.Looper.getMainLooper()));
        Dialogue.HideProgressDialog(); // travail fini avant que l'affichage posté ne passe
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Passes when no dialog was ever shown, or when the latest dialog is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        debut.destroy();
    }

    @Test
    public void unReglageModifieEstCeluiQueLesEcransUtilisent() {
        SimulatedDlk.reset().motDePasse = 4321;
        SimulatedDlk.pair();
        TestSupport.autoriserBluetooth();
        ActivityController<DLK301> debut = Robolectric.buildActivity(DLK301.class).setup();
        shadowOf(debut.get()).clickMenuItem(R.id.action_Reglages);
        Intent intent = shadowOf(debut.get()).getNextStartedActivity();
        assertEquals(ReglagesActivity.class.getName(), intent.getComponent().getClassName());

        // The settings screen is built from the intent the menu item started, as the app would do.
        ActivityController<ReglagesActivity> reglages = Robolectric.buildActivity(ReglagesActivity.class, intent).setup();
        PreferenceActivity ecran = reglages.get();
        ((EditTextPreference) ecran.findPreference("pref_MotDePasse")).setText("4321");
        ((EditTextPreference) ecran.findPreference("pref_Niveau")).setText("3");
        ((EditTextPreference) ecran.findPreference("pref_ModeCompatibilite")).setText("x");
        ((EditTextPreference) ecran.findPreference("pref_Client")).setText("client-7");
        ((CheckBoxPreference) ecran.findPreference("pref_SeparateurCSV")).setChecked(true);
        reglages.pause().stop().destroy();
        // Returning to the start screen reloads the saved preferences into VariableGeneral.
        debut.pause().resume();

        assertEquals(4321, VariableGeneral.pref_MotDePasse);
        assertEquals(3, VariableGeneral.pref_Niveau);
        assertEquals(0, VariableGeneral.pref_ModeCompatibilite); // texte non numérique : valeur par défaut
        assertEquals("client-7", VariableGeneral.pref_Client);
        assertTrue(VariableGeneral.pref_SeparateurCSV);
        // A preference left untouched keeps its default value.
        assertEquals("MaSociété", VariableGeneral.pref_RaisonSocial);
        debut.destroy();

        // le mot de passe des réglages ouvre l'accès au DLK : la mesure en continu s'ouvre
        ActivityController<AccueilActivity> accueil = demarrer();
        attendre("la mesure en continu", () -> {
            // peek leaves the intent in the queue, so polling it several times does not consume
            // it.
            Intent i = shadowOf(accueil.get()).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(MesureContinuActivity.class.getName());
        });
        assertTrue(VariableGeneral.AutorisationAcces);
        accueil.destroy();
    }

    @Test
    public void lesRapportsListentLesDossiersDesSitesEtOuvrentLeChoisi() throws Exception {
        ActivityController<DLK301> debut = Robolectric.buildActivity(DLK301.class).setup();
        debut.get().findViewById(R.id.ButtonRapports).performClick();
        // With an empty storage folder, the reports button only shows a message.
        attendre("", () -> dialogue().contains("Aucun dossier de site"));
        TestSupport.cliquer("Fermer");

        // The shared Documents folder under which each site has its own subfolder.
        File racine = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP");
        for (String fichier : new String[]{"CANAL EST/DLK_CANAL-EST_1.csv", "BASSIN NORD/DLK_BASSIN-NORD_1.csv", "UTILISATEUR_XML/f.xml"}) {
            File f = new File(racine, fichier);
            // Both calls must return true, which requires the folders and files to be new.
            assertTrue(f.getParentFile().mkdirs() && f.createNewFile());
        }
        debut.get().findViewById(R.id.ButtonRapports).performClick();
        ListView liste = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Only the two site folders are listed; the XML folder is left out, and the expected order
        // puts BASSIN NORD before CANAL EST.
        assertEquals(2, liste.getCount());
        assertEquals("BASSIN NORD", liste.getItemAtPosition(0));
        assertEquals("CANAL EST", liste.getItemAtPosition(1));
        // Choosing the item at position 1 sets the current folder and opens the report screen.
        liste.performItemClick(null, 1, 1);

        assertEquals(new File(racine, "CANAL EST").getAbsolutePath(), DLK301.mCurrentDossier);
        assertEquals(RapportActivity.class.getName(), shadowOf(debut.get()).getNextStartedActivity().getComponent().getClassName());
        debut.destroy();
    }
}

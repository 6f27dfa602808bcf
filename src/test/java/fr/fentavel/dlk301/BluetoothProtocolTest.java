/*
 * Tests of BluetoothProtocol's read and write commands over a connection to the simulated DLK,
 * opened by TestSupport.connecter before each test and closed after it. Each test sets fields of
 * the simulated device, calls one or more b... methods and checks both the boolean result and the
 * static state they fill: VariableGeneral.SiteEnCours, ConfigActivity.EepromInterne,
 * EnregistrementActivity fields and the error log in messageErreur. Some reads depend on state
 * left by an earlier call, such as the firmware revision that bLireSerial stores before
 * bLireConfig.
 */
package fr.fentavel.dlk301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import fr.fentavel.dlk301.stubs.SimulatedDlk;

/** The rules of the wire protocol, through BluetoothProtocol against the simulated DLK. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothProtocolTest {
    private SimulatedDlk dlk;
    /**
     * A single protocol object serves all the calls of a test.
     */
    private final BluetoothProtocol protocole = new BluetoothProtocol();

    @Before
    public void connecter() {
        dlk = TestSupport.connecter();
    }

    @After
    public void deconnecter() {
        BluetoothCommunication.BluetoothDisconnect();
    }

    @Test
    public void lesParametresLusVontChampParChampDansLeSiteEnCours() throws Exception {
        // Leading and trailing spaces are kept in the site name, while CopieNomDuSiteEnCours
        // receives it trimmed.
        dlk.site().nom = " CANAL EST ";
        dlk.site().valRelais1 = 12.5f;
        dlk.site().valRelais2 = 0.75f;
        // A fresh site, so every value asserted below comes from the read.
        VariableGeneral.SiteEnCours = new v_Site();

        assertTrue(protocole.bLireParametres());
        v_Site s = VariableGeneral.SiteEnCours;
        assertEquals("DLK301-0042", s.getIDName());
        assertEquals(" CANAL EST ", s.getSiteName());
        assertEquals("CANAL EST", VariableGeneral.CopieNomDuSiteEnCours);
        assertEquals(2, s.getSitePosition());
        assertEquals(10, s.getIntervalle());
        assertEquals(60, s.getFrequenceDeMesure());
        assertEquals(2, s.getTypeCalcul());
        assertEquals(12.5f, s.getValeurRelais((char) 0), 0f);
        assertEquals(0.75f, s.getValeurRelais((char) 1), 0f);
        // Each successful read leaves ")" in EndTrame.
        assertEquals(")", VariableGeneral.EndTrame);
    }

    /** V has two forms, chosen by the firmware version/revision that U (bLireSerial) loaded before. */
    @Test
    public void laConfigSeLitSelonLeFirmwareLuAvant() throws Exception {
        v_Interne eeprom = ConfigActivity.EepromInterne = new v_Interne();
        dlk.revisionProgramme = 11;
        dlk.coefPile = 87;
        dlk.motDePasse = 1234;
        // Revision 11 gives the short frame: battery coefficient and password only; the password
        // also goes to VariableGeneral.MotDePasse.
        assertTrue(protocole.bLireSerial());
        assertEquals(11, eeprom.getProgRevision());
        assertTrue(protocole.bLireConfig());
        assertEquals(87, eeprom.getCoefPile());
        assertEquals(1234, eeprom.getMotDePasse());
        assertEquals(1234, VariableGeneral.MotDePasse);
        assertEquals(")", VariableGeneral.EndTrame);

        dlk.revisionProgramme = 20;
        dlk.niveauPile = 5.9f;
        dlk.alimSatese5v = 1;
        // With revision 20 the longer frame adds the battery signal and the 5 V supply flag, and
        // the coefficient is still 87.
        assertTrue(protocole.bLireSerial());
        assertTrue(protocole.bLireConfig());
        assertEquals(87, eeprom.getCoefPile());
        assertEquals(5.9f, eeprom.getSignalPile(), 0f);
        assertEquals(1, eeprom.getAlimSatese5v());
        assertEquals(")", VariableGeneral.EndTrame);

        // firmware believed new but the frame is old: "87" has no signal part
        dlk.revisionProgramme = 11;
        // bLireSerial is not called again, so the stored revision is still 20 while the device
        // answers in the short form; the read fails and logs the value it could not split.
        assertFalse(protocole.bLireConfig());
        assertTrue(VariableGeneral.messageErreur.contains("LireCoefPile.catch:87"));
    }

    /** K sends the name ('_' as spaces) and five values, not the ID nor the position; J gives them back. */
    @Test
    public void lesParametresEcritsSeRelisent() throws Exception {
        v_Site s = VariableGeneral.SiteEnCours = new v_Site();
        // The ID and position set here are not sent, so the read gives back the device's own
        // values, DLK301-0042 and 2.
        s.setIDName("AUTRE");
        s.setSitePosition(0);
        s.setSiteName("Bassin_Sud");
        s.setIntervalle(5);
        s.setFrequenceDeMesure(30);
        s.setTypeCalcul(3);
        s.setFonctionRelais(1);
        s.setValRelais((char) 0, 250.5f);
        s.setValRelais((char) 1, 100f);
        assertTrue(protocole.bEnrParametres());

        s = VariableGeneral.SiteEnCours = new v_Site();
        assertTrue(protocole.bLireParametres());
        assertEquals("DLK301-0042", s.getIDName());
        assertEquals("Bassin Sud", s.getSiteName());
        assertEquals(2, s.getSitePosition());
        assertEquals(5, s.getIntervalle());
        assertEquals(30, s.getFrequenceDeMesure());
        assertEquals(3, s.getTypeCalcul());
        assertEquals(1, s.getFonctionRelais());
        assertEquals(250.5f, s.getValeurRelais((char) 0), 0f);
        assertEquals(100f, s.getValeurRelais((char) 1), 0f);
    }

    @Test
    public void unDlkMuetDonneFauxApresSonDelai() throws Exception {
        dlk.silent = true;
        long debut = System.currentTimeMillis();
        assertFalse(protocole.bLireParametres());
        // The read gives up only after at least 2.5 seconds and logs a timeout while waiting for
        // '='.
        assertTrue(System.currentTimeMillis() - debut >= 2500);
        assertTrue(VariableGeneral.messageErreur.contains("AttendCar'='.nonRecu.TimeOut"));
    }

    /** File name from TableListe's packed dates, header from its type, then the device's rows; '.' to ',' on demand. */
    @Test
    public void leCSVDUneTablePrendNomEtEnteteDeTableListeEtLesLignesDuDlk() throws Exception {
        // Fills TableListe entry 1 with the type and the packed start and end dates of the
        // device's table 1, as a table listing would.
        SimulatedDlk.Table table = dlk.tables[1];
        v_Table entete = EnregistrementActivity.TableListe[1] = new v_Table();
        entete.setTypeCalcul(table.typeCalcul);
        for (char i = 0; i < 4; i++) {
            entete.setDateDebut(i, table.dateCompacte(false)[i]);
            entete.setDateFin(i, table.dateCompacte(true)[i]);
        }
        VariableGeneral.AppName = "DLK";
        // With pref_StorageFolder false the file goes under the public Documents folder.
        // pref_SeparateurCSV false keeps '.' as the decimal separator.
        VariableGeneral.pref_StorageFolder = false;
        VariableGeneral.pref_SeparateurCSV = false;
        File dossier = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP/Bassin_Nord");
        SimpleDateFormat nom = new SimpleDateFormat("yyyy-MM-dd HH,mm,ss", Locale.US);
        String debFin = "_DEB-" + nom.format(table.enregistrements.get(0).date)
                + "_FIN-" + nom.format(table.enregistrements.get(table.enregistrements.size() - 1).date);

        // The expected name shows the site name cleaned for the file: surrounding spaces trimmed,
        // '/' and ':' dropped and '_' turned to '-', giving "Bassin-Nord", while the folder keeps
        // "Bassin_Nord".
        assertTrue(protocole.bCreerCSV(1, " Bassin_N/ord: "));
        assertEquals(new File(dossier, "DLK_Bassin-Nord" + debFin + "_1.csv"), EnregistrementActivity.NomFichierCSV);
        List<String> lignes = Files.readAllLines(EnregistrementActivity.NomFichierCSV.toPath());
        assertEquals("Appareil :;DLK", lignes.get(0));
        assertEquals("Nom du site actuel :;Bassin_Nord", lignes.get(1));
        assertEquals("DATE;HEURE;CAPTEUR;RELAIS;VOLUME(Litres)/Pas d'enr.", lignes.get(2));
        // The fourth line holds "1", followed by the device rows as date;time;1;0;value.
        assertEquals("1", lignes.get(3));
        SimulatedDlk.Enregistrement premier = table.enregistrements.get(0);
        String ligne = new SimpleDateFormat("dd/MM/yy;HH:mm:ss", Locale.US).format(premier.date) + ";1;0;" + premier.valeur;
        assertEquals(ligne, lignes.get(4));

        VariableGeneral.pref_SeparateurCSV = true;
        assertTrue(protocole.bCreerCSV(1, " Bassin_N/ord: "));
        // A second export of the same table does not overwrite the first: the suffix goes from _1
        // to _2, and the value uses ',' as decimal separator.
        assertEquals(new File(dossier, "DLK_Bassin-Nord" + debFin + "_2.csv"), EnregistrementActivity.NomFichierCSV);
        lignes = Files.readAllLines(EnregistrementActivity.NomFichierCSV.toPath());
        assertEquals(ligne.replace('.', ','), lignes.get(4));
    }
}

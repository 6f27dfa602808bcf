/*
 * STAND-IN FOR TESTS ONLY - not part of the app, and not the maker's firmware.
 * A simulated DLK301 data logger: the device that the app's Bluetooth link (BluetoothCommunication,
 * BluetoothProtocol) talks to under Robolectric, through DlkBluetoothSocketShadow. It answers every
 * command of notes B §4 from the state held in its public fields, and every write or action command
 * changes that state, so that a read after a write gives back what was written. Measures, records
 * and calculations follow a simple model of its own, not the real device's.
 *
 * WIRE RULES (GUIDE "The Bluetooth device stand-in"): every '=' prompt and every frame goes out as one
 * burst of at least 2 bytes ("=\n"); lines end in "\n"; read frames end with ")\n"; no echo; no '='
 * after '#' on reads ('E' excepted); on writes '=' after '#' and after each value but the last.
 * A '(' restarts the exchange at any time (except inside a value line being written).
 * Module commands (no '(' handshake): "$$$" -> "CMD\n"; then lines "x" -> settings with a "BTName=" line
 * ending ")\n"; "SN,<name>" -> "AOK\n"; "---" -> "END\n" and back to the DLK protocol.
 *
 * FRAME FORMS of the commands that no first-commit code parses (the screens parse these forms):
 *  e  (bLireTable -> EnregistrementActivity.ReceptionDesTables): 64 table lines (tables 0..63), then ")".
 *  D  (bLireEnregistrements -> EnregistrementActivity.ReceptionListeEnr[i]): for each "1\n" the app sends,
 *     the line of the next table (0, 1, ... 63), then ")".
 *     A table line has 19 ';'-separated fields, in the order of v_Table's members:
 *       position;nomSite;positionSite;typeCalcul;nombreEnr;status;pointeur;debut0;debut1;debut2;debut3;fin0;fin1;fin2;fin3;cumul;voltPile;voltCR;voltCapteur
 *     position      0..63, the table's index (the NoTable that bCreerCSV sends, TableListe's index)
 *     nomSite       name of the site the table records ("" for an empty table)
 *     positionSite  0-based position of that site in the site list (site number = positionSite + 1)
 *     typeCalcul    0 hauteur, 1 formule 1, 2 formule 2, 3 tableau PPP (1-3: volume), 4 surverse, 5 signal
 *     nombreEnr     number of recordings, 0..8192
 *     status        1 current, 2 used, 3 downloaded, 255 empty
 *     pointeur      flash address of the table's next record: position * 8192 + nombreEnr
 *     debut0..3     date of the first recording packed as v_Table.dateDebut[0..3] (as bCreerCSV's
 *                   convertDateEnrCSV unpacks it): debut0 = day | (month & 7) << 5,
 *                   debut1 = (year - 2000) | (seconds/5 & 8) << 3 | (month & 8) << 4,
 *                   debut2 = hour | (seconds/5 & 7) << 5, debut3 = minute; 0;0;0;0 for an empty table
 *     fin0..3       date of the last recording, same packing (v_Table.dateFin)
 *     cumul         sum of the recorded values (float, v_Table.cumulEnCours)
 *     voltPile;voltCR;voltCapteur   battery, CR2032 and sensor supply voltages at the last recording
 *     e.g. "3;CANAL EST;2;2;144;1;24720;144;154;7;10;145;154;7;0;1147.2;6.2;3.0;12.1"
 *                   (144 recordings from 16/12/26 07:10:00 to 17/12/26 07:00:00)
 *  h  (bLireCumul -> DiagnostiqueActivity.ReceptionListeHistorique): 50 lines "heure;date;cumul", then ")":
 *     the daily totals of the current table, newest day first: heure "HH:mm" of that day's last
 *     recording, date "dd/MM/yy", cumul = sum of that day's recorded values (float); unused: "0;0;0".
 *  G  (bLireHistorique -> DiagnostiqueActivity.ReceptionListeHistorique): 50 lines "heure;date;type",
 *     then ")": the event history, newest first, heure "HH:mm", date "dd/MM/yy", type = event text
 *     (MISE EN SERVICE, CHANGEMENT PILE, CHANGEMENT DE SITE, CONNEXION BT, MISE A L'HEURE,
 *     RAZ TOTALISATEUR, EFFACEMENT FLASH, EFFACEMENT EEPROM); unused: "0;0;0".
 *     Line i of h or G fills v_diagnostic heureHystorique[i], dateHystorique[i], typeHystorique[i].
 *  E  (bCreerCSV): after '#' "=\n"; table number line -> "=\n"; compatibility mode line -> the dump:
 *     the table number line, then one "dd/MM/yy;HH:mm:ss;CAPTEUR;RELAIS;VALEUR" line per slot of the
 *     table (8192 slots: the recordings, then empty slots "01/01/00;00:00:00;0;0;nan"), then ")\n";
 *     then the app's "1\n" marks a used table downloaded (status 3).
 */
package fr.fentavel.dlk301.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public class SimulatedDlk {
    public static final String NOM_BLUETOOTH = "DLK301-PROT1-0042";
    public static final String ADRESSE = "00:06:66:30:10:42";
    public static final int NOMBRE_TABLES = 64;
    public static final int CAPACITE_TABLE = 8192;
    public static final int TAILLE_HISTORIQUE = 50;

    private static volatile SimulatedDlk courant;

    /** Makes a fresh device in its initial state the current one. */
    public static SimulatedDlk reset() {
        courant = new SimulatedDlk();
        return courant;
    }

    /** The current device (null before the first reset()). */
    public static SimulatedDlk get() {
        return courant;
    }

    /** Enables Robolectric's Bluetooth adapter and bonds the device under NOM_BLUETOOTH (only bonded device). */
    public static BluetoothDevice pair() {
        BluetoothAdapter adaptateur = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter ombre = shadowOf(adaptateur);
        ombre.setEnabled(true);
        BluetoothDevice appareil = adaptateur.getRemoteDevice(ADRESSE);
        shadowOf(appareil).setName(NOM_BLUETOOTH);
        ombre.setBondedDevices(new HashSet<>(Collections.singletonList(appareil)));
        return appareil;
    }

    // ---- link --------------------------------------------------------------------------------
    /** Answers nothing at all (timeout tests); what it receives meanwhile is ignored. */
    public volatile boolean silent;
    /** connect() of the socket fails (device off or out of range). */
    public volatile boolean horsDePortee;
    /** Letters of the commands it does not know (no '=' after the letter), as a firmware without them. */
    public volatile String sansReponse = "";

    // ---- identity (U, J, A, module) -----------------------------------------------------------
    public String identifiant = "DLK301-0042";
    public String numeroSerie = "0042-301-2019";
    public int versionProgramme = 1;
    /** With versionProgramme <= 1: revision < 12 old V/W/& forms, 12..19 middle, >= 20 newest. */
    public int revisionProgramme = 20;
    /** Name of the radio module (module command x / SN). */
    public String nomModule = NOM_BLUETOOTH;

    // ---- sites (B, C, J/K, N/O, L/M) ----------------------------------------------------------
    public final List<Site> sites = new ArrayList<>();
    /** 0-based position of the active site in sites. */
    public int siteActif;

    // ---- calibration (H/I) and sensor calibration (8/9) ---------------------------------------
    public float signal1, echelle1, signal2, echelle2, pente, offset, distanceZero;
    public int signalFaibleEtat, signalFaibleSeuil;
    /** CalUS_S1, CalUS_E1, CalUS_S2, CalUS_E2, CalPZ_S1, CalPZ_E1, CalPZ_S2, CalPZ_E2. */
    public final float[] calCapteur = new float[8];

    // ---- live measure (T, &, A): each read makes a new measure -------------------------------
    public int presenceCapteur = 1;
    /** Sensor signal (V) around which the measures move. */
    public float signalRepos = 2.0f;
    public float signalCapteur, hauteur, calcule, cumul, totalisateur;
    public int nombreMesures;
    public int signalFaibleCptOK, signalFaibleCptPB;
    /** Battery voltage; above 1000 = powered by USB (value - 1000 V). */
    public float niveauPile = 6.2f;
    public float niveauCR = 3.0f;
    public float alimCapteur = 12.1f;
    public int alimSatese5v;
    /** Height offset (mm) added to the measure: the sum of the values received by d. */
    public int decalage;
    public int relaisEtat, relaisCompteur;
    public int allumagesDelVerte, allumagesDelRouge;

    // ---- clock, modes, error state, password (P/Q/R/S, X/Y, t/p, u) ---------------------------
    /** Device clock = phone clock + this offset (ms); 0 = on time. See horloge(). */
    public long decalageHorlogeMs;
    /** Weekday last sent by S less the weekday of the date it set; clock reads answer jourSemaine(). */
    public int ecartJourSemaine;
    public int calHorloge;
    public int modeDeMesure;
    public int tempoCycleCapteur;
    /** Bit 0 set = sensor present; bit 1 battery low; bit 2 CR2032 low; bit 3 sensor supply low. */
    public int etatErreur = 1;
    public int motDePasse;

    // ---- EEPROM configuration (V/W); dates are {day, month, year - 2000} ----------------------
    public final int[] dateCreation = {12, 3, 19};
    public long compteurEffacementEeprom = 1;
    public long compteurEffacementFlash = 3;
    public final int[] datePile = {4, 9, 23};
    public final int[] dateCR = {4, 9, 23};
    public final int[] dateConnexionBT = new int[3];
    public final int[] dateConnexionUSB = {18, 1, 24};
    public final int[] dateConnexionBP = {2, 2, 24};
    public final int[] dateCapteurPresent = {4, 9, 23};
    public final int[] dateCapteurAbsent = {3, 9, 23};
    public int etatCapteurPresent = 1;
    public int coefPile = 100;
    public int coefPileCR = 100;

    // ---- recordings (e, D, E), history (G), compatibility mode received by E -----------------
    public final Table[] tables = new Table[NOMBRE_TABLES];
    /** Newest first, at most TAILLE_HISTORIQUE. */
    public final List<Evenement> historique = new ArrayList<>();
    public int modeCompatibilite;

    public static class Site {
        public String nom;
        /** Minutes between two recordings. */
        public int intervalle = 15;
        /** Seconds between two measures. */
        public int frequenceDeMesure = 60;
        public int typeCalcul;
        public int fonctionRelais;
        public float valRelais1, valRelais2;
        /** Formule 1: K, L, A, B, N (Q = K.(L+A.h).(h+B)^N); formule 2: C1..C4, N1..N4. */
        public final float[] formule = new float[8];
        public final float[] hauteurPPP = new float[25];
        public final float[] debitPPP = new float[25];

        public Site(String nom) {
            this.nom = nom;
            for (int i = 0; i < 25; i++) {
                hauteurPPP[i] = 50f * i;
                debitPPP[i] = (float) Math.round(0.02 * Math.pow(50.0 * i, 1.5) * 10) / 10f;
            }
        }
    }

    public static class Table {
        public final int position;
        public String nomSite = "";
        public int positionSite;
        public int typeCalcul;
        public int status = 255;
        public float voltPile, voltCR, voltCapteur;
        public final List<Enregistrement> enregistrements = new ArrayList<>();

        public Table(int position) {
            this.position = position;
        }

        public int pointeur() {
            return position * CAPACITE_TABLE + enregistrements.size();
        }

        public float cumul() {
            double somme = 0;
            for (Enregistrement e : enregistrements) somme += e.valeur;
            return arrondi(somme, 1000);
        }

        /** The first (debut) or last recording's date packed as v_Table holds it; zeros when empty. */
        public int[] dateCompacte(boolean fin) {
            if (enregistrements.isEmpty()) return new int[4];
            return compacter(enregistrements.get(fin ? enregistrements.size() - 1 : 0).date);
        }

        void vider() {
            enregistrements.clear();
            status = 255;
            nomSite = "";
            positionSite = 0;
            typeCalcul = 0;
        }
    }

    public static class Enregistrement {
        /** Time in ms (java.util time, phone time zone). */
        public long date;
        public boolean capteur;
        public boolean relais;
        public float valeur;

        public Enregistrement(long date, boolean capteur, boolean relais, float valeur) {
            this.date = date;
            this.capteur = capteur;
            this.relais = relais;
            this.valeur = valeur;
        }
    }

    public static class Evenement {
        public long date;
        public String type;

        public Evenement(long date, String type) {
            this.date = date;
            this.type = type;
        }
    }

    // ---- initial state ------------------------------------------------------------------------

    private SimulatedDlk() {
        configurationUsine();
        sites.set(0, new Site("BASSIN NORD"));
        sites.get(0).typeCalcul = 1;
        float[] f1 = {1.5f, 0f, 1f, 0f, 1.5f, 0f, 0f, 0f};
        System.arraycopy(f1, 0, sites.get(0).formule, 0, 8);
        sites.set(1, new Site("DEVERSOIR 2"));
        sites.get(1).intervalle = 5;
        sites.get(1).typeCalcul = 4;
        sites.get(1).fonctionRelais = 1;
        sites.get(1).valRelais1 = 300f;
        sites.get(1).valRelais2 = 250f;
        sites.set(2, new Site("CANAL EST"));
        sites.get(2).intervalle = 10;
        sites.get(2).typeCalcul = 2;
        float[] f2 = {0.5f, 0f, 0f, 0f, 1.5f, 0f, 0f, 0f};
        System.arraycopy(f2, 0, sites.get(2).formule, 0, 8);
        sites.set(3, new Site("STATION AVAL"));
        siteActif = 2;
        modeDeMesure = 0;

        Calendar maintenant = horloge();
        for (int i = 0; i < NOMBRE_TABLES; i++) tables[i] = new Table(i);
        // recordings, walking back in time from now: table 3 current, 2 and 1 used, 0 downloaded
        int[][] plan = {{3, 2, 1, 144}, {2, 1, 2, 288}, {1, 0, 2, 672}, {0, 3, 3, 96}};
        long fin = maintenant.getTimeInMillis();
        for (int[] p : plan) {
            Table t = tables[p[0]];
            Site s = sites.get(p[1]);
            long pas = s.intervalle * 60_000L;
            fin = fin / pas * pas;
            remplir(t, p[1], p[2], p[3], fin - (p[3] - 1) * pas);
            fin = t.enregistrements.get(0).date - 3_600_000L;
        }
        historique.clear();
        noter(datesDe(dateCreation), "MISE EN SERVICE");
        noter(datesDe(datePile), "CHANGEMENT PILE");
        for (int i = 0; i <= 3; i++) noter(tables[i].enregistrements.get(0).date, "CHANGEMENT DE SITE");
        int[] aujourdhui = jourMoisAn(maintenant.getTimeInMillis());
        System.arraycopy(aujourdhui, 0, dateConnexionBT, 0, 3);
    }

    /** Factory configuration: what an EEPROM erase (x) brings back. */
    private void configurationUsine() {
        sites.clear();
        for (int i = 1; i <= 4; i++) sites.add(new Site("SITE " + i));
        siteActif = 0;
        signal1 = 0f;
        echelle1 = 0f;
        signal2 = 10f;
        echelle2 = 1000f;
        pente = 100f;
        offset = 0f;
        distanceZero = 1500f;
        signalFaibleEtat = 0;
        signalFaibleSeuil = 10;
        float[] cal = {0f, 0f, 10f, 1000f, 0f, 0f, 10f, 1000f};
        System.arraycopy(cal, 0, calCapteur, 0, 8);
        motDePasse = 0;
        tempoCycleCapteur = 4;
        modeDeMesure = 0;
        calHorloge = 0;
    }

    private void remplir(Table t, int positionSite, int status, int nombre, long debut) {
        Site s = sites.get(positionSite);
        t.nomSite = s.nom;
        t.positionSite = positionSite;
        t.typeCalcul = s.typeCalcul;
        t.status = status;
        t.voltPile = niveauPile;
        t.voltCR = niveauCR;
        t.voltCapteur = alimCapteur;
        long pas = s.intervalle * 60_000L;
        for (int i = 0; i < nombre; i++) {
            long date = debut + i * pas;
            // a daily tide of the water level
            float h = arrondi(200 + 120 * Math.sin(2 * Math.PI * (date % 86_400_000L) / 86_400_000.0), 10);
            float v = valeurEnregistree(s, h);
            t.enregistrements.add(new Enregistrement(date, true, s.fonctionRelais > 0 && h > s.valRelais1, v));
        }
    }

    // ---- model ---------------------------------------------------------------------------------

    /** The device clock now. */
    public Calendar horloge() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + decalageHorlogeMs);
        return c;
    }

    /** The weekday the device keeps (1-7, as S sent it), moving on with its date. */
    public int jourSemaine(Calendar h) {
        return Math.floorMod(h.get(Calendar.DAY_OF_WEEK) - 1 + ecartJourSemaine, 7) + 1;
    }

    public Site site() {
        return sites.get(siteActif);
    }

    /** The table with status 1, or null. */
    public Table tableCourante() {
        for (Table t : tables) if (t.status == 1) return t;
        return null;
    }

    /** Computed value of a site for a height in mm: height, flow (m3/h), overflow (0/1) or signal. */
    private float calculer(Site s, float h) {
        double hm = Math.max(h, 0) / 1000.0;
        float[] k = s.formule;
        switch (s.typeCalcul) {
            case 1:
                return arrondi(k[0] * (k[1] + k[2] * hm) * Math.pow(hm + k[3], k[4]), 1000);
            case 2:
                double q = 0;
                for (int i = 0; i < 4; i++) q += k[i] * Math.pow(hm, k[i + 4]);
                return arrondi(q, 1000);
            case 3:
                for (int i = 1; i < 25; i++) {
                    if (h <= s.hauteurPPP[i] && s.hauteurPPP[i] > s.hauteurPPP[i - 1]) {
                        double r = (h - s.hauteurPPP[i - 1]) / (s.hauteurPPP[i] - s.hauteurPPP[i - 1]);
                        return arrondi(s.debitPPP[i - 1] + r * (s.debitPPP[i] - s.debitPPP[i - 1]), 1000);
                    }
                }
                return s.debitPPP[24];
            case 4:
                return h > s.valRelais1 ? 1f : 0f;
            case 5:
                return (h - offset) / (pente == 0 ? 1 : pente);
            default:
                return h;
        }
    }

    /** What one recording holds: the height, litres over the interval, minutes of overflow, or the signal. */
    private float valeurEnregistree(Site s, float h) {
        float c = calculer(s, h);
        if (s.typeCalcul >= 1 && s.typeCalcul <= 3) return arrondi(c * s.intervalle / 60.0 * 1000, 10);
        if (s.typeCalcul == 4) return c * s.intervalle;
        return arrondi(c, 1000);
    }

    /** A new measure: the signal moves at every read. */
    private void mesurer() {
        nombreMesures++;
        signalCapteur = presenceCapteur == 0 ? 0f : arrondi(signalRepos + 0.15 * Math.sin(nombreMesures * 0.7), 1000);
        hauteur = arrondi(pente * signalCapteur + offset + decalage, 10);
        calcule = calculer(site(), hauteur);
        cumul = arrondi(cumul + calcule / 60.0, 1000);
        totalisateur = arrondi(totalisateur + calcule / 60.0, 1000);
        if (signalCapteur < signalFaibleSeuil / 100f) signalFaibleCptPB++;
        else signalFaibleCptOK++;
    }

    private void noter(long date, String type) {
        historique.add(0, new Evenement(date, type));
        while (historique.size() > TAILLE_HISTORIQUE) historique.remove(historique.size() - 1);
    }

    /** Called by the socket shadow when the app connects. */
    synchronized void connexion() {
        etat = Etat.ATTENTE;
        ligne.reset();
        long maintenant = horloge().getTimeInMillis();
        System.arraycopy(jourMoisAn(maintenant), 0, dateConnexionBT, 0, 3);
        noter(maintenant, "CONNEXION BT");
    }

    // ---- protocol ------------------------------------------------------------------------------

    private enum Etat { ATTENTE, LETTRE, DIESE, VALEURS, TABLES, CSV_NUMERO, CSV_MODE, CSV_FIN, ACTION, MODULE }

    private static final String LECTURES = "JNLTHBhG&AXUVt8PQe";
    private static final String ECRITURES = "KOMICdYWp9RSu";
    private static final String ACTIONS = "cyx";
    private static final String COMMANDES = "ab167";

    private Etat etat = Etat.ATTENTE;
    private char commande;
    private int nombreRecus, nombreAttendus, tableSuivante, tableCsv, dollars;
    private final List<String> valeurs = new ArrayList<>();
    private final ByteArrayOutputStream ligne = new ByteArrayOutputStream();
    private Consumer<byte[]> sortie;

    /** Bytes from the app (socket shadow); answers go to versApp, each as one burst. */
    synchronized void recevoir(byte[] b, int off, int len, Consumer<byte[]> versApp) {
        if (silent) return;
        sortie = versApp;
        for (int i = off; i < off + len; i++) octet(b[i] & 0xFF);
    }

    private void envoyer(String texte) {
        sortie.accept(texte.getBytes(StandardCharsets.UTF_8));
    }

    /** A read frame: one field a line, then ")". */
    private void trame(Object... champs) {
        StringBuilder sb = new StringBuilder();
        for (Object c : champs) sb.append(c).append('\n');
        envoyer(sb.append(")\n").toString());
    }

    private void octet(int o) {
        char c = (char) o;
        boolean enLigne = etat.compareTo(Etat.VALEURS) >= 0 && ligne.size() > 0;
        if (c == '(' && !enLigne) {
            etat = Etat.LETTRE;
            ligne.reset();
            envoyer("=\n");
            return;
        }
        switch (etat) {
            case ATTENTE:
                // a bare 'a' / 'b' (the terminal screen's relay buttons) drives relay 1 directly
                if (c == 'a' || c == 'b') commandeDirecte(c);
                dollars = c == '$' ? dollars + 1 : 0;
                if (dollars == 3) {
                    dollars = 0;
                    etat = Etat.MODULE;
                    envoyer("CMD\n");
                }
                return;
            case LETTRE:
                if ((LECTURES + ECRITURES + ACTIONS + COMMANDES + "DE").indexOf(c) >= 0 && sansReponse.indexOf(c) < 0) {
                    commande = c;
                    etat = Etat.DIESE;
                    envoyer("=\n");
                } else etat = Etat.ATTENTE;
                return;
            case DIESE:
                etat = Etat.ATTENTE;
                if (c == '#') demarrer();
                return;
            default:
                if (c == '\r') return;
                if (c != '\n') {
                    ligne.write(o);
                    return;
                }
                String texte = new String(ligne.toByteArray(), StandardCharsets.UTF_8);
                ligne.reset();
                finDeLigne(texte);
        }
    }

    private void demarrer() {
        if (LECTURES.indexOf(commande) >= 0) {
            lire(commande);
        } else if (ECRITURES.indexOf(commande) >= 0) {
            nombreRecus = 0;
            valeurs.clear();
            // values of K O M I C d Y W p 9 R S u
            nombreAttendus = new int[]{7, 8, 50, 9, 1, 1, 2, nouvelleConfig() ? 34 : 33, 1, 8, 3, 4, 1}[ECRITURES.indexOf(commande)];
            etat = Etat.VALEURS;
            envoyer("=\n");
        } else if (ACTIONS.indexOf(commande) >= 0) {
            etat = Etat.ACTION;
            envoyer("=\n");
        } else if (COMMANDES.indexOf(commande) >= 0) {
            commandeDirecte(commande);
            envoyer("OK\n)\n");
        } else if (commande == 'D') {
            tableSuivante = 0;
            etat = Etat.TABLES;
        } else if (commande == 'E') {
            etat = Etat.CSV_NUMERO;
            envoyer("=\n");
        }
    }

    private void finDeLigne(String texte) {
        switch (etat) {
            case VALEURS:
                ecrire(commande, nombreRecus++, texte.trim());
                if (nombreRecus < nombreAttendus) envoyer("=\n");
                else etat = Etat.ATTENTE;
                break;
            case TABLES:
                envoyer(ligneTable(tables[tableSuivante++]) + "\n)\n");
                if (tableSuivante >= NOMBRE_TABLES) etat = Etat.ATTENTE;
                break;
            case CSV_NUMERO:
                tableCsv = entier(texte, -1);
                if (tableCsv < 0 || tableCsv >= NOMBRE_TABLES) {
                    etat = Etat.ATTENTE;
                    return;
                }
                etat = Etat.CSV_MODE;
                envoyer("=\n");
                break;
            case CSV_MODE:
                modeCompatibilite = entier(texte, modeCompatibilite);
                etat = Etat.CSV_FIN;
                envoyer(vidage(tables[tableCsv]));
                break;
            case CSV_FIN:
                etat = Etat.ATTENTE;
                if (texte.trim().equals("1") && tables[tableCsv].status == 2) tables[tableCsv].status = 3;
                break;
            case ACTION:
                etat = Etat.ATTENTE;
                if (texte.trim().equals("1")) {
                    action(commande);
                    envoyer("OK\n)\n");
                }
                break;
            case MODULE:
                module(texte.trim());
                break;
            default:
                break;
        }
    }

    private boolean nouvelleConfig() {
        return versionProgramme > 1 || revisionProgramme >= 12;
    }

    private void lire(char c) {
        Site s = site();
        Calendar h = horloge();
        switch (c) {
            case 'J':
                trame(identifiant, s.nom, siteActif, s.intervalle, s.frequenceDeMesure, s.typeCalcul,
                        s.fonctionRelais, s.valRelais1, s.valRelais2);
                break;
            case 'N':
                trame(liste(s.formule));
                break;
            case 'L': {
                Object[] champs = new Object[50];
                for (int i = 0; i < 25; i++) {
                    champs[i] = s.hauteurPPP[i];
                    champs[25 + i] = s.debitPPP[i];
                }
                trame(champs);
                break;
            }
            case 'T':
                mesurer();
                trame(presenceCapteur, signalCapteur, hauteur, calcule, cumul, totalisateur, s.typeCalcul);
                break;
            case 'H':
                trame(signal1, echelle1, signal2, echelle2, pente, offset, distanceZero, signalFaibleEtat, signalFaibleSeuil);
                break;
            case 'B': {
                List<Object> champs = new ArrayList<>();
                champs.add(siteActif);
                for (Site site : sites) champs.add(site.nom);
                trame(champs.toArray());
                break;
            }
            case 'h':
                trame(cumulsJournaliers());
                break;
            case 'G': {
                Object[] champs = new Object[TAILLE_HISTORIQUE];
                for (int i = 0; i < TAILLE_HISTORIQUE; i++) {
                    champs[i] = i < historique.size()
                            ? format("HH:mm", historique.get(i).date) + ";" + format("dd/MM/yy", historique.get(i).date) + ";" + historique.get(i).type
                            : "0;0;0";
                }
                trame(champs);
                break;
            }
            case '&': {
                mesurer();
                List<Object> champs = new ArrayList<>(java.util.Arrays.asList(niveauPile, niveauCR, alimCapteur,
                        h.get(Calendar.HOUR_OF_DAY) + ":" + h.get(Calendar.MINUTE) + ":" + h.get(Calendar.SECOND),
                        etatErreur, signalCapteur, hauteur, calcule, cumul, totalisateur, s.typeCalcul,
                        signalFaibleCptOK, signalFaibleCptPB));
                if (nouvelleConfig()) {
                    champs.add(pente);
                    champs.add(alimSatese5v);
                }
                if (versionProgramme > 1 || revisionProgramme >= 20) {
                    champs.add(relaisEtat);
                    champs.add(relaisCompteur);
                }
                trame(champs.toArray());
                break;
            }
            case 'A': {
                mesurer();
                Table t = tableCourante();
                int utilisees = 0;
                for (Table x : tables) if (x.status != 255) utilisees++;
                trame(identifiant, s.nom, siteActif, t == null ? 0 : t.position, t == null ? 0 : t.pointeur(),
                        niveauPile, niveauCR, alimCapteur,
                        h.get(Calendar.HOUR_OF_DAY), h.get(Calendar.MINUTE), h.get(Calendar.SECOND),
                        jourSemaine(h), h.get(Calendar.DAY_OF_MONTH), h.get(Calendar.MONTH) + 1,
                        h.get(Calendar.YEAR) - 2000, utilisees, presenceCapteur,
                        signalCapteur, hauteur, calcule, cumul, totalisateur, s.typeCalcul);
                break;
            }
            case 'X':
                trame(calHorloge);
                break;
            case 'U':
                trame(numeroSerie, versionProgramme, revisionProgramme);
                break;
            case 'V': {
                List<Object> champs = new ArrayList<>();
                for (int v : dateCreation) champs.add(v);
                champs.add(compteurEffacementEeprom);
                champs.add(compteurEffacementFlash);
                for (int[] d : new int[][]{datePile, dateCR, dateConnexionBT, dateConnexionUSB, dateConnexionBP,
                        dateCapteurPresent, dateCapteurAbsent}) for (int v : d) champs.add(v);
                champs.add(etatCapteurPresent);
                champs.add(nouvelleConfig() ? coefPile + " " + niveauPile : coefPile);
                champs.add(nouvelleConfig() ? coefPileCR + " " + niveauCR : coefPileCR);
                champs.add(motDePasse);
                if (nouvelleConfig()) champs.add(alimSatese5v);
                trame(champs.toArray());
                break;
            }
            case 't':
                trame(etatErreur, tempoCycleCapteur, modeDeMesure, motDePasse);
                break;
            case '8':
                trame(liste(calCapteur));
                break;
            case 'P':
                trame(h.get(Calendar.HOUR_OF_DAY), h.get(Calendar.MINUTE), h.get(Calendar.SECOND));
                break;
            case 'Q':
                trame(jourSemaine(h), h.get(Calendar.DAY_OF_MONTH), h.get(Calendar.MONTH) + 1,
                        h.get(Calendar.YEAR) - 2000);
                break;
            case 'e': {
                Object[] champs = new Object[NOMBRE_TABLES];
                for (int i = 0; i < NOMBRE_TABLES; i++) champs[i] = ligneTable(tables[i]);
                trame(champs);
                break;
            }
            default:
                break;
        }
    }

    /** Value number i of a write command; a value that does not parse leaves the state as it was. */
    private void ecrire(char c, int i, String v) {
        Site s = site();
        switch (c) {
            case 'K':
                switch (i) {
                    case 0: s.nom = v; break;
                    case 1: s.intervalle = entier(v, s.intervalle); break;
                    case 2: s.frequenceDeMesure = entier(v, s.frequenceDeMesure); break;
                    case 3: s.typeCalcul = entier(v, s.typeCalcul); break;
                    case 4: s.fonctionRelais = entier(v, s.fonctionRelais); break;
                    case 5: s.valRelais1 = reel(v, s.valRelais1); break;
                    default: s.valRelais2 = reel(v, s.valRelais2); break;
                }
                break;
            case 'O':
                s.formule[i] = reel(v, s.formule[i]);
                break;
            case 'M':
                if (i < 25) s.hauteurPPP[i] = reel(v, s.hauteurPPP[i]);
                else s.debitPPP[i - 25] = reel(v, s.debitPPP[i - 25]);
                break;
            case 'I':
                switch (i) {
                    case 0: signal1 = reel(v, signal1); break;
                    case 1: echelle1 = reel(v, echelle1); break;
                    case 2: signal2 = reel(v, signal2); break;
                    case 3: echelle2 = reel(v, echelle2); break;
                    case 4: pente = reel(v, pente); break;
                    case 5: offset = reel(v, offset); break;
                    case 6: distanceZero = reel(v, distanceZero); break;
                    case 7: signalFaibleEtat = entier(v, signalFaibleEtat); break;
                    default: signalFaibleSeuil = entier(v, signalFaibleSeuil); break;
                }
                break;
            case 'C':
                changerDeSite(entier(v, -1));
                break;
            case 'd':
                decalage += entier(v, 0);
                break;
            case 'Y':
                if (i == 0) calHorloge = entier(v, calHorloge);
                else modeDeMesure = entier(v, modeDeMesure);
                break;
            case 'W':
                ecrireConfig(i, v);
                break;
            case 'p':
                tempoCycleCapteur = entier(v, tempoCycleCapteur);
                break;
            case '9':
                calCapteur[i] = reel(v, calCapteur[i]);
                break;
            case 'R': {
                int[] champ = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
                reglerHorloge(new int[]{champ[i]}, new int[]{entier(v, horloge().get(champ[i]))});
                if (i == 2) noter(horloge().getTimeInMillis(), "MISE A L'HEURE");
                break;
            }
            case 'S':
                valeurs.add(v);
                if (i == 3) {
                    // the day of the week (value 0) is kept as sent, whatever the date
                    Calendar h = horloge();
                    reglerHorloge(new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH},
                            new int[]{2000 + entier(valeurs.get(3), h.get(Calendar.YEAR) - 2000),
                                    entier(valeurs.get(2), h.get(Calendar.MONTH) + 1) - 1,
                                    entier(valeurs.get(1), h.get(Calendar.DAY_OF_MONTH))});
                    int jourDeLaDate = horloge().get(Calendar.DAY_OF_WEEK);
                    ecartJourSemaine = entier(valeurs.get(0), jourDeLaDate) - jourDeLaDate;
                    noter(horloge().getTimeInMillis(), "MISE A L'HEURE");
                }
                break;
            case 'u':
                if (v.equals("103")) motDePasse = 0;
                break;
            default:
                break;
        }
    }

    /** W: serial, version, revision, then the fields of V in V's order (CoefPile/CoefPileCR as ints). */
    private void ecrireConfig(int i, String v) {
        if (i == 0) { numeroSerie = v; return; }
        if (i == 1) { versionProgramme = entier(v, versionProgramme); return; }
        if (i == 2) { revisionProgramme = entier(v, revisionProgramme); return; }
        int j = i - 3;
        if (j < 3) { dateCreation[j] = entier(v, dateCreation[j]); return; }
        if (j == 3) { compteurEffacementEeprom = entier(v, (int) compteurEffacementEeprom); return; }
        if (j == 4) { compteurEffacementFlash = entier(v, (int) compteurEffacementFlash); return; }
        int[][] dates = {datePile, dateCR, dateConnexionBT, dateConnexionUSB, dateConnexionBP,
                dateCapteurPresent, dateCapteurAbsent};
        j -= 5;
        if (j < 21) { dates[j / 3][j % 3] = entier(v, dates[j / 3][j % 3]); return; }
        switch (j - 21) {
            case 0: etatCapteurPresent = entier(v, etatCapteurPresent); break;
            case 1: coefPile = entier(v, coefPile); break;
            case 2: coefPileCR = entier(v, coefPileCR); break;
            case 3: motDePasse = entier(v, motDePasse); break;
            default: alimSatese5v = entier(v, alimSatese5v); break;
        }
    }

    /** C: the active site changes; the current table is closed and a new one opened for the new site. */
    private void changerDeSite(int position) {
        if (position < 0 || position >= sites.size()) return;
        siteActif = position;
        Table courante = tableCourante();
        if (courante != null) courante.status = 2;
        for (Table t : tables) {
            if (t.status == 255) {
                t.status = 1;
                t.nomSite = site().nom;
                t.positionSite = position;
                t.typeCalcul = site().typeCalcul;
                break;
            }
        }
        noter(horloge().getTimeInMillis(), "CHANGEMENT DE SITE");
    }

    private void action(char c) {
        long maintenant = horloge().getTimeInMillis();
        switch (c) {
            case 'c':
                totalisateur = 0;
                noter(maintenant, "RAZ TOTALISATEUR");
                break;
            case 'y':
                for (Table t : tables) t.vider();
                tables[0].status = 1;
                tables[0].nomSite = site().nom;
                tables[0].positionSite = siteActif;
                tables[0].typeCalcul = site().typeCalcul;
                compteurEffacementFlash++;
                noter(maintenant, "EFFACEMENT FLASH");
                break;
            default: // 'x'
                configurationUsine();
                compteurEffacementEeprom++;
                noter(maintenant, "EFFACEMENT EEPROM");
                break;
        }
    }

    private void commandeDirecte(char c) {
        switch (c) {
            case 'a': relaisEtat = 1; relaisCompteur++; break;
            case 'b': relaisEtat = 0; break;
            case '1': relaisEtat = 0; relaisCompteur = 0; break;
            case '6': allumagesDelVerte++; break;
            default: allumagesDelRouge++; break;
        }
    }

    private void module(String texte) {
        if (texte.equals("---")) {
            etat = Etat.ATTENTE;
            envoyer("END\n");
        } else if (texte.equals("x")) {
            envoyer("***Settings***\nBTA=" + ADRESSE.replace(":", "") + "\nBTName=" + nomModule
                    + "\nBaudrt(SW4)=115K\nMode =Slav\nAuthen=1\n)\n");
        } else if (texte.startsWith("SN,")) {
            nomModule = texte.substring(3);
            envoyer("AOK\n");
        } else if (!texte.isEmpty()) {
            envoyer("?\n");
        }
    }

    // ---- frames of e/D/h and E ---------------------------------------------------------------

    private String ligneTable(Table t) {
        int[] d = t.dateCompacte(false), f = t.dateCompacte(true);
        return t.position + ";" + t.nomSite + ";" + t.positionSite + ";" + t.typeCalcul + ";" + t.enregistrements.size()
                + ";" + t.status + ";" + t.pointeur() + ";" + d[0] + ";" + d[1] + ";" + d[2] + ";" + d[3]
                + ";" + f[0] + ";" + f[1] + ";" + f[2] + ";" + f[3] + ";" + t.cumul()
                + ";" + t.voltPile + ";" + t.voltCR + ";" + t.voltCapteur;
    }

    private Object[] cumulsJournaliers() {
        List<String> jours = new ArrayList<>();
        Table t = tableCourante();
        if (t != null) {
            String jour = null;
            double somme = 0;
            long derniere = 0;
            for (int i = t.enregistrements.size() - 1; i >= -1; i--) {
                Enregistrement e = i >= 0 ? t.enregistrements.get(i) : null;
                String j = e == null ? null : format("dd/MM/yy", e.date);
                if (jour != null && !jour.equals(j)) {
                    jours.add(format("HH:mm", derniere) + ";" + jour + ";" + arrondi(somme, 1000));
                    jour = null;
                }
                if (e == null) break;
                if (jour == null) {
                    jour = j;
                    somme = 0;
                    derniere = e.date;
                }
                somme += e.valeur;
            }
        }
        Object[] champs = new Object[TAILLE_HISTORIQUE];
        for (int i = 0; i < TAILLE_HISTORIQUE; i++) champs[i] = i < jours.size() ? jours.get(i) : "0;0;0";
        return champs;
    }

    private String vidage(Table t) {
        StringBuilder sb = new StringBuilder(CAPACITE_TABLE * 32);
        sb.append(t.position).append('\n');
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy;HH:mm:ss", Locale.US);
        for (int i = 0; i < CAPACITE_TABLE; i++) {
            if (i < t.enregistrements.size()) {
                Enregistrement e = t.enregistrements.get(i);
                sb.append(format.format(e.date)).append(';').append(e.capteur ? 1 : 0).append(';')
                        .append(e.relais ? 1 : 0).append(';').append(e.valeur).append('\n');
            } else {
                sb.append("01/01/00;00:00:00;0;0;nan\n");
            }
        }
        return sb.append(")\n").toString();
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** v_Table's packing of a date (see the comment at the top). */
    public static int[] compacter(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        int mois = c.get(Calendar.MONTH) + 1;
        int pas = c.get(Calendar.SECOND) / 5;
        return new int[]{c.get(Calendar.DAY_OF_MONTH) | (mois & 7) << 5,
                (c.get(Calendar.YEAR) - 2000) & 0x3F | (pas & 8) << 3 | (mois & 8) << 4,
                c.get(Calendar.HOUR_OF_DAY) | (pas & 7) << 5,
                c.get(Calendar.MINUTE)};
    }

    private void reglerHorloge(int[] champs, int[] valeurs) {
        Calendar c = horloge();
        for (int i = 0; i < champs.length; i++) c.set(champs[i], valeurs[i]);
        decalageHorlogeMs = c.getTimeInMillis() - System.currentTimeMillis();
    }

    private static int[] jourMoisAn(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return new int[]{c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) - 2000};
    }

    private static long datesDe(int[] jma) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + jma[2], jma[1] - 1, jma[0], 9, 0, 0);
        return c.getTimeInMillis();
    }

    private static String format(String motif, long date) {
        return new SimpleDateFormat(motif, Locale.US).format(date);
    }

    private static Object[] liste(float[] valeurs) {
        Object[] o = new Object[valeurs.length];
        for (int i = 0; i < valeurs.length; i++) o[i] = valeurs[i];
        return o;
    }

    private static float arrondi(double v, int echelle) {
        return (float) (Math.round(v * echelle) / (double) echelle);
    }

    private static int entier(String v, int parDefaut) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return parDefaut;
        }
    }

    private static float reel(String v, float parDefaut) {
        try {
            return Float.parseFloat(v.trim());
        } catch (NumberFormatException e) {
            return parDefaut;
        }
    }
}

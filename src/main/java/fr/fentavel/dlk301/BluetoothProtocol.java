package fr.fentavel.dlk301;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Holds no connection state of its own: the socket, the busy flag and the receive buffers live in
 * BluetoothCommunication, and results go to static fields in other classes, so every instance
 * behaves the same. Because each method drives a complete exchange over that one shared link and
 * reads the same static receive buffer, one method has to finish before another starts; two
 * exchanges running at once would interleave their characters and their replies.
 */
public class BluetoothProtocol {
/**
 * Log tag for the stack traces of caught I/O errors and for the 'TOR(x) Espace max' line that each
 * receive loop writes with the idle count it reached and its X/dot timing trace.
 */
private static final String TAG = "TAG>BT.Protocol";
/**
 * Platform line separator ("\n" on Android, the same separator the received frames are split on).
 * It separates the entries appended to messageinfo and messageErreur and ends most values and
 * commands sent to the device; some methods end their values with a fixed "\n" instead.
 */
private String Newligne = System.getProperty("line.separator");
/**
 * Drains whatever the device has already sent, so the next handshake does not see leftovers from
 * an earlier exchange, then flushes the output stream. Returns false without touching the socket
 * when BluetoothCommunication.Bluetooth_Busy is false, and returns false after disconnecting when
 * a read throws. A failed flush is only logged and the result stays true. Callers in this class
 * ignore the result; when the link is down, their next EnvoiCar fails on the same Busy check.
 */
public boolean VideBufferBT() {
    if (!BluetoothCommunication.Bluetooth_Busy) {
        // The early exit is written to messageErreur so that a drain attempted without an active
        // link shows up in the error trace.
        VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "BT videBuf : busy=0.";
        return false; }
    byte b[];
    boolean ok = true;
    b = new byte[1024];
    // Loops until available() reports no pending byte. Each pass reads at most 1024 bytes, so at
    // best a backlog of 2500 bytes takes three passes (1024, 1024, 452) before the fourth check
    // ends the loop.
    while (ok) {
        try {
            int i = BluetoothCommunication.socketInput.available();
            if (i > 0) { // si buffer
                int n = BluetoothCommunication.socketInput.read(b, 0, 1024);
                // Discarded bytes are decoded with the platform default charset and kept in
                // messageinfo, so text left over from an earlier exchange can still be traced
                // after it is thrown away.
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "BT.BufferRestant:" + new String(b, 0, n); }
            else { ok=false; }
        } catch (IOException e) {
            Log.e(TAG,"BT.socketInput.Read.catch",e);
            VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"BT.VideBuffer.catch:"+e.getMessage()+"DéconnexionBT...";
            // A read error is taken as a lost link: the connection is closed through
            // BluetoothDisconnect and the method returns false before the flush is attempted.
            BluetoothCommunication.BluetoothDisconnect();
            return false; } }
    try {
        // Pushes out anything still buffered on the output side; a failure here is recorded in
        // messageErreur but does not change the result returned.
        BluetoothCommunication.socketOutput.flush(); }
    catch (IOException e) {
        Log.e(TAG,"BT.socketOutput.flush.catch",e);
        VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "BT.VideBuffer.Flush.catch:" + e.getMessage(); }
    return true; }
/**
 * Waits for an acknowledgement containing quoi, which every caller in this class passes as '='.
 * Each pass calls Attendre_Reception_Bluetooth(1) and, when it reports data, searches the whole
 * bufferReception array turned into a String. Chunks that lack quoi are logged to messageErreur
 * and dropped, not accumulated. The counter is tested after each pass and only then incremented,
 * so the method gives up after 27 passes: at cnt 26 the test 26 > 25 holds. Returns false at once
 * when the link is not busy.
 */
public boolean AttendCar(String quoi) {
    String Buffer;
    int cnt=0;
    if (!BluetoothCommunication.Bluetooth_Busy) {return false; }
    while(true) {
        // A pass that reports nothing counts toward the limit exactly like a chunk without quoi;
        // only a match ends the wait before the 27th pass.
        if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)==true) {
            Buffer = new String(BluetoothCommunication.bufferReception);
            // The match is a substring test on the whole chunk, so '=' amid other text still
            // counts, e.g. a chunk reading 'x=y' satisfies a wait for '='.
            if (Buffer.indexOf(quoi) >= 0) {
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "AttendCar'" + quoi + "'.OK.Buffer:" + Buffer;
                return true; } //***Quitte ici si tout c'est bien passé.*****
            else { VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "AttendCar'" + quoi + "'.nonRecu,buffer:" + Buffer; } }
        else { VariableGeneral.messageinfo=VariableGeneral.messageinfo+ Newligne + "AttendCar=False"; }
        // The timeout entry names the awaited text; callers react by returning false and
        // abandoning the rest of their exchange.
        if (cnt>25) {VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "AttendCar'" + quoi + "'.nonRecu.TimeOut";
         return false; }
        cnt++; } }
/**
 * Sends quoi as raw bytes (String.getBytes with the platform charset) through
 * Envoyer_Caractere_Bluetooth. It carries single protocol characters as well as longer text such
 * as a table number or the line separator. Returns false without sending anything when the link is
 * not busy.
 */
public boolean EnvoiCar(String quoi) {
    if (!BluetoothCommunication.Bluetooth_Busy) { return false; }
    // A failed send closes the link before reporting, so every later step of the current exchange
    // fails at once on the Busy check. The failure note goes to messageinfo, not messageErreur.
    if (!BluetoothCommunication.Envoyer_Caractere_Bluetooth(quoi.getBytes())) {
        BluetoothCommunication.BluetoothDisconnect();
        VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "EnvoiCar'" + quoi + "':echec.";
        return false; }
    return true; }
/**
 * Reads the active site's parameters with command 'J'. After the handshake it appends chunks to
 * ParametresActivity.ReceptionBufferParametres, sleeping 50 ms per pass, and stops on ')', on
 * StopProgress, or after five empty passes. The frame is split on newlines and its first ten
 * non-empty lines go, in order, to IDName, SiteName, SitePosition, Intervalle, FrequenceDeMesure,
 * TypeCalcul, FonctionRelais, the two relay values and EndTrame. A field that fails to parse is
 * logged, but the method still returns true once the frame was accepted.
 */
public boolean bLireParametres() throws InterruptedException {
    int nbcycl=0;
    String sdebug="";
    // The receive buffer is a static field of ParametresActivity; emptying it first keeps an
    // earlier frame from being parsed again and lets the activity show exactly what this call
    // received.
    ParametresActivity.ReceptionBufferParametres = "";
    // CntProgress and MessProgress are read by the progress display and overwritten at each step:
    // 10, 20, 30, 40, 43, 47 and 50 for the handshake, 55 once a chunk arrives, then 60 to 99
    // while the fields are stored.
    VariableGeneral.CntProgress = 10; VariableGeneral.MessProgress = "Vide buffer";
    // The drain result is ignored; if the link is down, the '(' send below fails on the same Busy
    // check and ends the call.
    VideBufferBT();
    VariableGeneral.CntProgress = 20; VariableGeneral.MessProgress = "Envoi '('";
    // Handshake for this command: '(' is acknowledged by '=', the command letter 'J' by another
    // '=', and '#' starts the transfer. Any failed step returns false before a single parameter
    // field is touched.
    if (!EnvoiCar("(")) {return false;}
    VariableGeneral.CntProgress = 30; VariableGeneral.MessProgress = "Attend '='";
    if (!AttendCar("=")){return false;}
    VariableGeneral.CntProgress = 40; VariableGeneral.MessProgress = "Envoi 'J'";
    if (!EnvoiCar("J")) {return false;}
    VariableGeneral.CntProgress = 43; VariableGeneral.MessProgress = "Attend '='";
    if (!AttendCar("=")){return false;}
    VariableGeneral.CntProgress = 47; VariableGeneral.MessProgress = "Envoi '#'";
    if (!EnvoiCar("#")) {return false;}
    // Logged once '#' has been handed to the link, marking the point from which the device is
    // expected to stream the parameter frame.
    VariableGeneral.messageinfo=VariableGeneral.messageinfo+ Newligne + "LireParam.Reception.Pret";
    VariableGeneral.CntProgress = 50; VariableGeneral.MessProgress = "Lecture des paramètres...";
    //**********************
    while ((nbcycl < 5) && (ParametresActivity.ReceptionBufferParametres.contains(")") == false)) {
        // An abort is honoured at the top of each pass, before the next wait; whatever arrived so
        // far is then judged by the error test after the loop.
        if (VariableGeneral.StopProgress == true) {
            break; }
        // Each chunk resets nbcycl to 0; because it is incremented after the sleep, it reads 1 at
        // the end of that pass, and four further empty passes bring it to 5, about 250 ms of
        // sleeping counted from the last chunk.
        if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)) {
            ParametresActivity.ReceptionBufferParametres = ParametresActivity.ReceptionBufferParametres + new String(BluetoothCommunication.bufferReception);
            // sdebug records the timing of the reception, 'X' for a pass that brought data and '.'
            // after every sleep; it is only written to the log.
            sdebug = sdebug + "X";
            VariableGeneral.CntProgress = 55;
            nbcycl = 0; }
        Thread.sleep(50); nbcycl++; sdebug = sdebug + ".";
        // Tested again after the sleep, so the loop ends as soon as the closing ')' is in the
        // buffer instead of waiting for the loop condition.
        if (ParametresActivity.ReceptionBufferParametres.contains(")") == true) {
            break; } } //on sort du while

        // Example trace: two chunks in a row followed by four empty passes log nbcycl 5 and
        // 'X.X.....'.
        Log.d(TAG, "TOR(J) Espace max=" + nbcycl + "(.) : " + sdebug);
        //**************************
        // A stop before the closing ')' leaves a partial buffer, which is not parsed.
        boolean erreur = ((nbcycl >= 5) && (ParametresActivity.ReceptionBufferParametres.length() < 50))
                || (VariableGeneral.StopProgress && !ParametresActivity.ReceptionBufferParametres.contains(")"));
        // The test above is two-sided. Running out of polls is tolerated when at least 50
        // characters arrived: 80 characters without ')' are still parsed, 30 are rejected. An
        // abort is rejected only when the ')' is missing.
        if (!erreur) {
            // The split is on '\n' only; empty strings produced by consecutive separators are
            // skipped below, so blank lines do not shift the field order.
            String[] VecteurParam = ParametresActivity.ReceptionBufferParametres.split("\n");
            int cntparam = 0;
            for (int ivec = 0; ivec < VecteurParam.length; ivec++) {
                if (VecteurParam[ivec].length() <= 0) { continue; } // ligne vide ignorée
                // cntparam counts non-empty lines only, so the field index is the position among
                // them: the tenth becomes EndTrame and every later one goes to the default branch.
                switch (cntparam) {
                    case 0:
                        try { // ***[0] ID
                            VariableGeneral.CntProgress = 60;
                            VariableGeneral.MessProgress = "Lire ID";
                            // Each field has its own try block: a bad value is logged with its raw
                            // text in messageErreur and parsing continues with the next line, so
                            // one broken field leaves the others intact.
                            VariableGeneral.SiteEnCours.setIDName(VecteurParam[ivec]);
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "ID:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.LireID.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    case 1:
                        try { // ***[1] SiteName
                            VariableGeneral.CntProgress = 65;
                            VariableGeneral.MessProgress = "Lire SiteName";
                            VariableGeneral.SiteEnCours.setSiteName(VecteurParam[ivec]);
                            // Besides the site object, a trimmed copy of the name goes to
                            // VariableGeneral.CopieNomDuSiteEnCours; the copy loses leading and
                            // trailing spaces, while setSiteName receives the line as it came.
                            VariableGeneral.CopieNomDuSiteEnCours = VecteurParam[ivec].trim();
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SiteName:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.LireSiteName.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    case 2:
                        try { // ***[2] SitePosition
                            VariableGeneral.CntProgress = 70;
                            VariableGeneral.MessProgress = "Lire SitePosition";
                            // Integer.parseInt accepts only an optional sign and digits; a value
                            // such as '12 ' or '12.0' throws, is caught below, and SitePosition
                            // keeps the value it had before.
                            VariableGeneral.SiteEnCours.setSitePosition(Integer.parseInt(VecteurParam[ivec]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SitePosition:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.LireSitePosition.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    case 3:
                        try { // ***[3] Intervalle
                            VariableGeneral.CntProgress = 75;
                            VariableGeneral.MessProgress = "Lire Intervalle";
                            // Intervalle, FrequenceDeMesure, TypeCalcul and FonctionRelais all use
                            // Integer.parseInt, so each must be a whole number without surrounding
                            // spaces; bEnrParametres sends them back with Integer.toString.
                            VariableGeneral.SiteEnCours.setIntervalle(Integer.parseInt(VecteurParam[ivec]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Intervalle:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.LireIntervalle.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    case 4:
                        try { // ***[4] FrequenceDeMesure
                            VariableGeneral.CntProgress = 77;
                            VariableGeneral.MessProgress = "Lire FrequenceMesure";
                            VariableGeneral.SiteEnCours.setFrequenceDeMesure(Integer.parseInt(VecteurParam[ivec]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "FrequenceMesure:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.LireFrequenceMesure.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    case 5:
                        try { // ***[5] TypeCalcul
                            VariableGeneral.CntProgress = 80;
                            VariableGeneral.MessProgress = "Lire TypeCalcul";
                            VariableGeneral.SiteEnCours.setTypeCalcul(Integer.parseInt(VecteurParam[ivec]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "TypeCalcul:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.LireTypeCalcul.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    case 6:
                        try { // ***[6] FonctionRelais
                            VariableGeneral.CntProgress = 85;
                            VariableGeneral.MessProgress = "Lire FonctionRelais";
                            VariableGeneral.SiteEnCours.setFonctionRelais(Integer.parseInt(VecteurParam[ivec]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "FonctionRelais:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.LireFonctionRelais.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    case 7:
                        try { // ***[7] Val1Relais
                            VariableGeneral.CntProgress = 90;
                            VariableGeneral.MessProgress = "Lire Val1Relais";
                            // The relay values are stored by index through setValRelais, (char)0
                            // for the first and (char)1 for the second. Float.parseFloat ignores
                            // surrounding whitespace and accepts '2.5', but not a comma decimal
                            // such as '2,5'.
                            VariableGeneral.SiteEnCours.setValRelais((char)0, Float.parseFloat(VecteurParam[ivec]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Val1Relais:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.LireVal1Relais.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    case 8:
                        try { // ***[8] Val2Relais
                            VariableGeneral.CntProgress = 95;
                            VariableGeneral.MessProgress = "Lire Val2Relais";
                            VariableGeneral.SiteEnCours.setValRelais((char)1, Float.parseFloat(VecteurParam[ivec]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Val2Relais:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.LireVal2Relais.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    case 9:
                        // Progress jumps to 99 once the end marker is reached; nothing after it
                        // raises the value further.
                        VariableGeneral.CntProgress = 99;
                        VariableGeneral.MessProgress = "EndTrame";
                        try { // ***[9] EndTrame
                            // The tenth non-empty line is stored as is in the shared
                            // VariableGeneral.EndTrame, replacing whatever the previous read left
                            // there.
                            VariableGeneral.EndTrame = VecteurParam[ivec];
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "EndTrame:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "Lireparam.EndTrame.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    default:
                        // Lines after the tenth are reported one by one in messageErreur but never
                        // make the method fail.
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.OutOfRange.default:" + VecteurParam[ivec]; break; }
            cntparam++;
            }
            // True means only that a frame was accepted; individual parse failures are visible in
            // messageErreur alone.
            return true;
        } else { // P Erreur sur Les Paramètres.
            // In this branch erreur is true, so the printed code is always 1; the raw buffer is
            // appended to help tell a short frame from an aborted one.
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.Erreur:" + String.valueOf(erreur ? 1 : 0) + Newligne + ParametresActivity.ReceptionBufferParametres;
            return false;
        }
    }

    /**
     * Writes the editable site parameters with command 'K'. After the handshake each value waits
     * for its own '=' and is then sent, in this order: SiteName, Intervalle, FrequenceDeMesure,
     * TypeCalcul, FonctionRelais, the first and the second relay value. IDName and SitePosition,
     * which bLireParametres reads, are not sent. Every value is turned into text and ended with
     * Newligne; a missing '=' or a failed send returns false at once, after the values before it
     * were already written.
     */
    public boolean bEnrParametres() throws InterruptedException {
        // The progress display is not reset at the end, so after success it stays at 95 with
        // 'Envoi Val2Relais'.
        VariableGeneral.CntProgress = 10; VariableGeneral.MessProgress = "Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress = 20; VariableGeneral.MessProgress = "Envoi '('";
        // Handshake '(' / '=' / 'K' / '=' / '#'; any failed step returns false before a parameter
        // is sent.
        if (!EnvoiCar("("))
        {return false;}
        VariableGeneral.CntProgress = 30; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 40; VariableGeneral.MessProgress = "Envoi 'K'";
        if (!EnvoiCar("K")) {return false;}
        VariableGeneral.CntProgress = 30; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 40; VariableGeneral.MessProgress = "Envoi '#'";
        if (!EnvoiCar("#")) {return false;}
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+ Newligne + "EnrParam.Emission.Pret";
        // This extra wait separates the '#' that opens the transfer from the first value: the
        // device answers '=' before each field, the first one included.
        VariableGeneral.CntProgress = 49; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 50; VariableGeneral.MessProgress = "Envoi SiteName";
        String TrameSiteName        =  VariableGeneral.SiteEnCours.getSiteName();
        // Underscores in the name are turned into spaces before sending, e.g. 'Bassin_2' goes out
        // as 'Bassin 2'; bLireParametres stores names without any such conversion.
        TrameSiteName=TrameSiteName.replace('_',' ');
        TrameSiteName+= Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsendSiteName:"+ TrameSiteName +".";
        // Values go through Envoyer_Commande_Bluetooth while the protocol characters use EnvoiCar;
        // a failure here names the field at which the write stopped.
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(TrameSiteName.getBytes())) {
            VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrParam.erreur:SiteName.";
            return false; }
        VariableGeneral.CntProgress = 59; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 60; VariableGeneral.MessProgress = "Envoi Intervalle";
        // Integer.toString gives plain digits with a leading '-' when negative, e.g. 15 becomes
        // '15' followed by the separator.
        String TrameItv        = Integer.toString(VariableGeneral.SiteEnCours.getIntervalle());
        TrameItv+= Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsend:Intervalle:"+ TrameItv +".";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(TrameItv.getBytes())) {
            VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrParam.erreur:Intervalle.";
            return false; }
        VariableGeneral.CntProgress = 64; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 65; VariableGeneral.MessProgress = "Envoi FrequenceMesure";
        // FrequenceDeMesure, TypeCalcul and FonctionRelais are converted the same way as
        // Intervalle, each only after its own '='.
        String TrameFrequenceDeMesure        = Integer.toString(VariableGeneral.SiteEnCours.getFrequenceDeMesure());
        TrameFrequenceDeMesure+= Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsend:FrequenceMesure:"+ TrameFrequenceDeMesure+".";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(TrameFrequenceDeMesure.getBytes())) {
            VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrParam.erreur:FrequenceMesure.";
            return false; }
        VariableGeneral.CntProgress = 69; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 70; VariableGeneral.MessProgress = "Envoi TypeCalcul";
        String TrameTypeCalcul        = Integer.toString(VariableGeneral.SiteEnCours.getTypeCalcul());
        TrameTypeCalcul+= Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsendTypeCalcul:"+ TrameTypeCalcul+".";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(TrameTypeCalcul.getBytes())) {
        VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrParam.erreur:TypeCalcul.";
            return false; }
        VariableGeneral.CntProgress = 79; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 80; VariableGeneral.MessProgress = "Envoi FonctionRelais";
        String TrameFonctionRelais        = Integer.toString(VariableGeneral.SiteEnCours.getFonctionRelais());
        TrameFonctionRelais+= Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsend:FonctionRelais:"+ TrameFonctionRelais+".";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(TrameFonctionRelais.getBytes())) {
        VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrParam.erreur:FctRelais.";
            return false; }
        VariableGeneral.CntProgress = 89; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 90; VariableGeneral.MessProgress = "Envoi Val1Relais";
        String TrameVal1Relais        = String.valueOf(VariableGeneral.SiteEnCours.getValeurRelais((char)0));
        TrameVal1Relais+= Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsendVal1Relais:"+ TrameVal1Relais+".";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(TrameVal1Relais.getBytes())) {
        VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrParam.erreur:ValRelais1.";
            return false; }
        VariableGeneral.CntProgress = 94; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 95; VariableGeneral.MessProgress = "Envoi Val2Relais";
        // The second relay value is read with index (char)1, the index bLireParametres stores it
        // under, so reading and writing address the same slot.
        String TrameVal2Relais        = String.valueOf(VariableGeneral.SiteEnCours.getValeurRelais((char)1));
        TrameVal2Relais+= Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsendVal2Relais:"+ TrameVal2Relais+".";
        // No '=' is awaited after the last value, so the method returns true as soon as the second
        // relay value is handed to the link.
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(TrameVal2Relais.getBytes())) {
        VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrParam.erreur:ValRelais2.";
            return false; }
        // todo verifier les erreurs...
        return true; }


/*
 * Protocole Bluetooth : lecture des coefficients de formule, écriture de ces
 * coefficients vers l'appareil et lecture du tableau de points PPP.
 */

	//------------------------------------------------------------------------  
	//   Réception des paramètres de formule entre (=# et les )
	//   Commande "(" "N" "#", puis une valeur par ligne :
	//   8 coefficients suivis de "EndTrame"
	//------------------------------------------------------------------------  
  public boolean bLireFormule() throws InterruptedException {
    // Reads the eight formula coefficients with command 'N'. Chunks go to
    // ParametresActivity.ReceptionBufferFormule with 10 ms sleeps until ')' arrives, StopProgress
    // is set, or five passes in a row bring nothing. Only a timeout with fewer than 10 characters
    // counts as an error; otherwise the first eight non-empty lines are parsed as floats into
    // coefficients 0 to 7 and the ninth is stored as EndTrame. An abort is not an error here, so a
    // partial frame is parsed as far as it goes.
    int cntTOR = 0;
    int iPos = 0;
    String sTOR = "";
		VariableGeneral.CntProgress =  5; VariableGeneral.MessProgress="Vide buffer";
    // The drain comes before the shared formula buffer is emptied, so the handshake below starts
    // on a quiet channel and the buffer receives this call's reply only.
    VideBufferBT();
    ParametresActivity.ReceptionBufferFormule = "";

    //Demande de lecture formule: "("
		VariableGeneral.CntProgress = 10; VariableGeneral.MessProgress="Envoi '('";
    if (!EnvoiCar("(")) return false;

    //ATtend en retour "="
		VariableGeneral.CntProgress = 15; VariableGeneral.MessProgress="Attend '='";
    if (!AttendCar("=")) return false;

    //Répond "N"
		VariableGeneral.CntProgress = 20; VariableGeneral.MessProgress="Envoi 'N'";
		// Command letter 'N' selects the formula read; '(' and 'N' are each acknowledged by '=',
		// and the final '#' starts the frame.
		if (!EnvoiCar("N")) return false;

    //ATtend en retour "="
		VariableGeneral.CntProgress = 23; VariableGeneral.MessProgress="Attend '='";
    if (!AttendCar("=")) return false;

    //Répond "#"
    VariableGeneral.CntProgress = 27; VariableGeneral.MessProgress="Envoi '#'";
    if (!EnvoiCar("#")) return false;

    // Réception jusqu'à ")" ou 5 attentes sans données
    VariableGeneral.CntProgress = 30; VariableGeneral.MessProgress="Lecture des formules...";
    // Unlike bLireParametres, the stop flag sits in the loop condition, so an abort simply ends
    // collection and whatever arrived is parsed.
    while((cntTOR<5)&&(!VariableGeneral.StopProgress)){
      if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)){
        ParametresActivity.ReceptionBufferFormule += new String(BluetoothCommunication.bufferReception);
        // A chunk resets cntTOR; it is 1 after the pass's 10 ms sleep, so five 10 ms sleeps
        // counted from the last chunk end the loop, plus the time the wait calls take.
        sTOR += "X"; cntTOR=0;
        VariableGeneral.CntProgress = 35;
      }
      Thread.sleep(10);
      cntTOR++;
      sTOR += ".";
      if (ParametresActivity.ReceptionBufferFormule.contains(")"))	break;
    }
    // Logs the idle count reached and the trace, where 'X' marks a pass with data and '.' every
    // pass.
    Log.d(TAG,"TOR(N) Espace max="+cntTOR+"(.) : "+sTOR);
    // The 10-character threshold is the only rejection: a timeout with 8 characters fails with
    // code 1, while a timeout with 40 characters and no ')' is still parsed.
    if ((cntTOR>=5)&&(ParametresActivity.ReceptionBufferFormule.length()<10)) {
      iPos = 1;
    }
    if (iPos == 0) {
      // The same '\n' split is used by every reader in this class; empty strings between
      // separators are skipped by the length test so they do not take a field index.
      String[] separated =  ParametresActivity.ReceptionBufferFormule.split("\n");
      int j = 0;
      for(int i=0;i<separated.length;i++){
        if (separated[i].length()>0){
          // j++ selects the field from the number of non-empty lines already seen and advances
          // before the case body runs, so the next line gets the next index even when this one
          // fails to parse.
          switch (j++) {
            case 0:
              try {
                VariableGeneral.CntProgress = 40; VariableGeneral.MessProgress="Lire coef 1'";
                // Coefficients are stored by char index (char)0 to (char)7, the indexes
                // bEnrFormule reads them back with. Float.parseFloat ignores leading and trailing
                // whitespace, so ' 1.25 ' still parses.
                VariableGeneral.SiteEnCours.setCoefficientFormule((char)0,Float.parseFloat(separated[i]));
                VariableGeneral.messageinfo +=Newligne+"Coeff1:"+separated[i];
              }
              catch(Exception e){
                VariableGeneral.messageErreur += Newligne+"LireFormule.LireCoef1.catch:"+separated[i]+Newligne+e.getMessage();
              }
              break;
            case 1:
              try {
                VariableGeneral.CntProgress = 45; VariableGeneral.MessProgress="Lire coef 2'";
                  VariableGeneral.SiteEnCours.setCoefficientFormule((char)1,Float.parseFloat(separated[i]));
                VariableGeneral.messageinfo +=Newligne+"Coef2:"+separated[i];
              }
              catch(Exception e){
                 VariableGeneral.messageErreur += Newligne+"LireFormule.LireCoef2.catch:"+separated[i]+Newligne+e.getMessage();
              }
              break;
            case 2:
              try {
                VariableGeneral.CntProgress = 50; VariableGeneral.MessProgress="Lire coef 3'";
                VariableGeneral.SiteEnCours.setCoefficientFormule((char)2,Float.parseFloat(separated[i]));
                VariableGeneral.messageinfo +=Newligne+"Coef3:"+separated[i];
              }
              catch(Exception e){
                VariableGeneral.messageErreur += Newligne+"LireFormule.LireCoef3.catch:"+separated[i]+Newligne+e.getMessage();
              }
              break;
            case 3:
              try {
                VariableGeneral.CntProgress = 55; VariableGeneral.MessProgress="Lire coef 4'";
                VariableGeneral.SiteEnCours.setCoefficientFormule((char)3,Float.parseFloat(separated[i]));
                VariableGeneral.messageinfo +=Newligne+"Coef4:"+separated[i];
              }
              catch(Exception e){
                VariableGeneral.messageErreur += Newligne+"LireFormule.LireCoef4.catch:"+separated[i]+Newligne+e.getMessage();
              }
              break;
            case 4:
              try {
                VariableGeneral.CntProgress = 60; VariableGeneral.MessProgress="Lire coef 5'";
                VariableGeneral.SiteEnCours.setCoefficientFormule((char)4,Float.parseFloat(separated[i]));
                VariableGeneral.messageinfo +=Newligne+"Coef5:"+separated[i];
              }
              catch(Exception e){
                VariableGeneral.messageErreur += Newligne+"LireFormule.LireCoef5.catch:"+separated[i]+Newligne+e.getMessage();
              }
              break;
            case 5:
              try {
                VariableGeneral.CntProgress = 65; VariableGeneral.MessProgress="Lire coef 6'";
                VariableGeneral.SiteEnCours.setCoefficientFormule((char)5,Float.parseFloat(separated[i]));
                VariableGeneral.messageinfo +=Newligne+"Coef6:"+separated[i];
              }
              catch(Exception e){
                VariableGeneral.messageErreur += Newligne+"LireFormule.LireCoef6.catch:"+separated[i]+Newligne+e.getMessage();
              }
              break;
            case 6:
              try {
                VariableGeneral.CntProgress = 70; VariableGeneral.MessProgress="Lire coef 7'";
                VariableGeneral.SiteEnCours.setCoefficientFormule((char)6,Float.parseFloat(separated[i]));
                VariableGeneral.messageinfo +=Newligne+"Coef7:"+separated[i];
              }
              catch(Exception e){
                VariableGeneral.messageErreur += Newligne+"LireFormule.LireCoef7.catch:"+separated[i]+Newligne+e.getMessage();
                }
              break;
            case 7:
              try {
                VariableGeneral.CntProgress = 75; VariableGeneral.MessProgress="Lire coef 8'";
                VariableGeneral.SiteEnCours.setCoefficientFormule((char)7,Float.parseFloat(separated[i]));
                VariableGeneral.messageinfo +=Newligne+"Coef8:"+separated[i];
              }
              catch(Exception e){
                VariableGeneral.messageErreur += Newligne+"LireFormule.LireCoef8.catch:"+separated[i]+Newligne+e.getMessage();
              }
              break;
            case 8:
              // The ninth non-empty line closes the frame; its text replaces the shared EndTrame
              // value.
              VariableGeneral.CntProgress = 99; VariableGeneral.MessProgress="EndTrame";
              try {
                VariableGeneral.EndTrame = separated[i];
                VariableGeneral.messageinfo +=Newligne+"EndTrame:"+separated[i];
              }
              catch(Exception e){
                VariableGeneral.messageErreur += Newligne+"LireFormule.EndTrame.catch:"+separated[i]+Newligne+e.getMessage();
                }
              break;
            default:
               // Lines after the ninth are listed in messageErreur but ignored; the method still
               // returns true.
               VariableGeneral.messageErreur += Newligne+"LireFormule.OutOfRange.default:"+separated[i];
              break;
          }
        }
      }
      return true;
    }
    // Reached only for the short-timeout case, so iPos is 1 here; the received text is appended to
    // show what little arrived.
    VariableGeneral.messageErreur += Newligne+"LireFormule.Erreur:"+String.valueOf(iPos)+Newligne+ParametresActivity.ReceptionBufferFormule;
    return false;
  }

	//------------------------------------------------------------------------  
	//   Ecriture des paramètres de formule entre (=O= et =#=)
	//   Chacun des 8 coefficients est envoyé après réception d'un "="
	//------------------------------------------------------------------------  
	public boolean bEnrFormule() throws InterruptedException {
		
		// Envoi "(", attend "=", envoi "O", attend "=", envoi "#"
		VariableGeneral.CntProgress = 10; VariableGeneral.MessProgress="Vide buffer";
		// The drain result is not checked; a missing link shows up on the first EnvoiCar below,
		// which returns false before any coefficient is read from the site object.
		VideBufferBT();	
		
		// 'O' is the command letter for the formula write; every failed handshake step returns
		// false before a coefficient is sent.
		VariableGeneral.CntProgress = 20; VariableGeneral.MessProgress="Envoi '('";
		if (!EnvoiCar("("))
			return false;
		 
		VariableGeneral.CntProgress =30; VariableGeneral.MessProgress="Attend '='";
		if (!AttendCar("=")) 
			return false;
		
		VariableGeneral.CntProgress =40; VariableGeneral.MessProgress="Envoi 'O'";
		if (!EnvoiCar("O"))
			return false;
		
		VariableGeneral.CntProgress = 43; VariableGeneral.MessProgress="Attend '='";
		if (!AttendCar("=")) 
			return false;

		VariableGeneral.CntProgress = 47; VariableGeneral.MessProgress="Envoi '#'";
		if (!EnvoiCar("#"))
			return false;

    VariableGeneral.messageinfo +=Newligne+"EnrFormule.Emission.Pret";
		
		// Attend "=" puis envoi des coefficients
		VariableGeneral.CntProgress = 49; VariableGeneral.MessProgress="Attend '='";
		// The first '=' after '#' is the go-ahead for coefficient 1; each later coefficient waits
		// for its own '=', and nothing is awaited after the eighth.
		if (!AttendCar("=")) return false;
		
		VariableGeneral.CntProgress = 50; VariableGeneral.MessProgress="Ecrit Coef 1";
    // ParametresActivity.convertFloat turns the stored coefficient into the text the device
    // receives, and the appended separator ends the value. Coefficient indexes 0 to 7 match those
    // bLireFormule stores.
    String sendCoef1 = ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)0)) + Newligne;
		// The exact text sent, separator included, is copied into messageinfo between 'sendCoef1:'
		// and a closing '.'.
		VariableGeneral.messageinfo +="\nsendCoef1:"+sendCoef1+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(sendCoef1.getBytes())){
      // A send failure names the coefficient that stopped the write; coefficients sent before it
      // stay written.
      VariableGeneral.messageErreur +=Newligne+"EnrFormule.erreur:Ecrit_Coef1.";
      return false;
		}

		VariableGeneral.CntProgress = 54; VariableGeneral.MessProgress="Attend '='";
		if (!AttendCar("=")) return false;
		
		VariableGeneral.CntProgress = 55; VariableGeneral.MessProgress="Ecrit Coef 2";
    String sendCoef2 = ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)1)) + Newligne;
		VariableGeneral.messageinfo +="\nsendCoef2:"+sendCoef2+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(sendCoef2.getBytes())){
      VariableGeneral.messageErreur +=Newligne+"EnrFormule.erreur:Ecrit_Coef2.";
      return false;
		}

		VariableGeneral.CntProgress = 59; VariableGeneral.MessProgress="Attend '='";
		if (!AttendCar("=")) return false;
		
		VariableGeneral.CntProgress = 60; VariableGeneral.MessProgress="Ecrit Coef 3";
    String sendCoef3 = ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)2)) + Newligne;
		VariableGeneral.messageinfo +="\nsendCoef3:"+sendCoef3+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(sendCoef3.getBytes())){
      VariableGeneral.messageErreur +=Newligne+"EnrFormule.erreur:Ecrit_Coef3.";
      return false;
		}

		VariableGeneral.CntProgress = 64; VariableGeneral.MessProgress="Attend '='";
		if (!AttendCar("=")) return false;
		
		VariableGeneral.CntProgress = 65; VariableGeneral.MessProgress="Ecrit Coef 4";
    String sendCoef4 = ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)3)) + Newligne;
		VariableGeneral.messageinfo +="\nsend:Coef4"+sendCoef4+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(sendCoef4.getBytes())){
      VariableGeneral.messageErreur +=Newligne+"EnrFormule.erreur:Ecrit_Coef4.";
      return false;
		}

		VariableGeneral.CntProgress = 69; VariableGeneral.MessProgress="Attend '='";
		if (!AttendCar("=")) return false;
		
		VariableGeneral.CntProgress = 70; VariableGeneral.MessProgress="Ecrit Coef 5";
    String sendCoef5 = ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)4)) + Newligne;
		VariableGeneral.messageinfo +="\nsend:Coef5"+sendCoef5+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(sendCoef5.getBytes())){
      VariableGeneral.messageErreur +=Newligne+"EnrFormule.erreur:Ecrit_Coef5.";
      return false;
		}

		VariableGeneral.CntProgress = 74; VariableGeneral.MessProgress="Attend '='";
		if (!AttendCar("=")) return false;
		
		VariableGeneral.CntProgress = 75; VariableGeneral.MessProgress="Ecrit Coef 6";
    String sendCoef6 = ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)5)) + Newligne;
		VariableGeneral.messageinfo +="\nsend:Coef6"+sendCoef6+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(sendCoef6.getBytes())){
      VariableGeneral.messageErreur +=Newligne+"EnrFormule.erreur:Ecrit_Coef6.";
      return false;
		}

		VariableGeneral.CntProgress = 79; VariableGeneral.MessProgress="Attend '='";
		if (!AttendCar("=")) return false;
		
		VariableGeneral.CntProgress = 80; VariableGeneral.MessProgress="Ecrit Coef 7";
    String sendCoef7 = ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)6)) + Newligne;
		VariableGeneral.messageinfo +="\nsend:Coef7"+sendCoef7+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(sendCoef7.getBytes())){
      VariableGeneral.messageErreur +=Newligne+"EnrFormule.erreur:Ecrit_Coef7.";
      return false;
		}

		VariableGeneral.CntProgress = 84; VariableGeneral.MessProgress="Attend '='";
		if (!AttendCar("=")) return false;
		
		VariableGeneral.CntProgress = 85; VariableGeneral.MessProgress="Ecrit Coef 8";
    String sendCoef8 = ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)7)) + Newligne;
		VariableGeneral.messageinfo +="\nsend:Coef8"+sendCoef8+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(sendCoef8.getBytes())){
      VariableGeneral.messageErreur +=Newligne+"EnrFormule.erreur:Ecrit_Coef8.";
      return false;
		}
		
		// True means all eight values were handed to the link; no confirmation is read after the
		// last one.
		return true;
	}

	//------------------------------------------------------------------------  
	//   Réception du tableau H/Q 
	//   Commande "(" "L" "#", puis une valeur par ligne jusqu'à ")" :
	//   25 hauteurs suivies de 25 débits
	//------------------------------------------------------------------------  
  public boolean bLireTableauPPP() throws InterruptedException {
    String sTOR = "";
    int iPos = 0;
    // The frame is collected in the static ParametresActivity.ReceptionBufferTableauPPP, emptied
    // first so the activity can show exactly what this call received.
    ParametresActivity.ReceptionBufferTableauPPP = "";

    VariableGeneral.CntProgress = 10; VariableGeneral.MessProgress="Vide buffer";
		VideBufferBT();

		//Demande de lecture formule: "("
		VariableGeneral.CntProgress = 15; VariableGeneral.MessProgress="Envoi '('";
    if (!EnvoiCar("(")) return false;

		//ATtend en retour "="
		VariableGeneral.CntProgress = 20; VariableGeneral.MessProgress="Attend '='";
    if (!AttendCar("=")) return false;

		//Répond "L"
		VariableGeneral.CntProgress = 25; VariableGeneral.MessProgress="Envoi 'L'";
    // 'L' selects the point table; otherwise the handshake is the usual '(' / '=' / letter / '=' /
    // '#' sequence, each failure ending the call with false.
    if (!EnvoiCar("L")) return false;

		//ATtend en retour "="
		VariableGeneral.CntProgress = 27; VariableGeneral.MessProgress="Attend '='";
		if (!AttendCar("=")) return false;

		//Répond "#"
		VariableGeneral.CntProgress = 28; VariableGeneral.MessProgress="Envoi '#'";
		if (!EnvoiCar("#")) return false;

		// Réception jusqu'à ")" ou 5 attentes sans données
		VariableGeneral.CntProgress = 30; VariableGeneral.MessProgress="Lecture de la table de points...";
		int cntTOR=0;
		// Same end conditions as the formula read: ')' in the buffer, StopProgress, or five empty
		// passes after the last chunk. An abort is not treated as an error.
		while((cntTOR<5)&&(!VariableGeneral.StopProgress)){
			if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)){
        ParametresActivity.ReceptionBufferTableauPPP += new String(BluetoothCommunication.bufferReception);
        sTOR += "X"; cntTOR = 0;
				VariableGeneral.CntProgress = 35;
			}
			// 10 ms between polls; with the counter reset on every chunk, about 50 ms of silence
			// after the last chunk ends collection.
			Thread.sleep(10);
      sTOR += ".";
      cntTOR++;
			if (ParametresActivity.ReceptionBufferTableauPPP.contains(")"))	break;
		}
    Log.d(TAG,"TOR(L) Espace max="+cntTOR+"(.) : "+sTOR);
    // A table frame is judged by a 150-character threshold: a timeout with fewer characters is
    // rejected, e.g. 120 characters fail while 200 characters without ')' are parsed.
    if ((cntTOR>=5)&&(ParametresActivity.ReceptionBufferTableauPPP.length()<150)) {
      iPos = 1;
    }


		if (iPos==0){ // Si pas de descordance de trame !
      // Non-empty lines are taken in order: the first 25 are heights, the next 25 are flows, and
      // anything after the fiftieth, the end marker included, is skipped without any message.
      String[] separated =  ParametresActivity.ReceptionBufferTableauPPP.split("\n");
      int j = 0;
      for(int i=0;i<separated.length;i++){
        if (separated[i].length()>0){
          // j counts non-empty lines, not stored entries: a value that fails to parse still
          // advances j, so the values after it keep their positions.
          if (j<25) { // 1 à 25
            // Les 25 hauteurs
            try{
              // Progress climbs one point per height, from 40 for the first (j 0) to 64 for the
              // twenty-fifth (j 24).
              VariableGeneral.CntProgress =40+j; VariableGeneral.MessProgress="Lire PPP H"+String.valueOf(j+1);
              // The height index is j itself, 0 to 24, cast to char for the setter; the
              // messageinfo line uses that 0-based index while MessProgress shows j+1.
              VariableGeneral.SiteEnCours.setHauteurPPP((char)j,Float.parseFloat(separated[i]));
              VariableGeneral.messageinfo +=Newligne+"H:"+String.valueOf(j)+" "+Float.parseFloat(separated[i]);
            }
            catch(Exception e){
              VariableGeneral.messageErreur +=Newligne+"LirePPP.H"+String.valueOf(j+1)+".catch:"+separated[i]+Newligne+e.getMessage();
            }
          }
          else if (j<50){ // 26 à 50
            try{
              // For flows the index restarts at 0: j 25 stores flow 0 with progress 65, and j 49
              // stores flow 24 with progress 89.
              VariableGeneral.CntProgress =65+(j-25); VariableGeneral.MessProgress="Lire PPP Q"+String.valueOf((j-25)+1);
              VariableGeneral.SiteEnCours.setDebitPPP((char)(j-25),Float.parseFloat(separated[i]));
              VariableGeneral.messageinfo +=Newligne+"Q:"+String.valueOf((j-25))+" "+Float.parseFloat(separated[i]);
            }
            catch(Exception e){
              VariableGeneral.messageErreur +=Newligne+"LirePPP.Q"+String.valueOf(j+1)+".catch:"+separated[i]+Newligne+e.getMessage();
            }
          }
          j++;
        }
      }
      // Parse failures do not reach the result; they are listed in messageErreur with the raw
      // line.
      return true;
		}
    VariableGeneral.messageErreur +=Newligne+"LirePPP.Erreur:"+String.valueOf(iPos)+Newligne+ParametresActivity.ReceptionBufferTableauPPP;
    return false;
	}




    /**
     * Writes the 25-point height/flow table with command 'M'. After the handshake, each of the 25
     * heights and then each of the 25 flows waits for its own '=' and is sent as text ended by a
     * line separator, in index order 0 to 24. A missing '=' or a failed send returns false at
     * once, with the points before it already written.
     */
    public boolean bEnrTableauPPP() throws InterruptedException {
        String ln;
        VariableGeneral.CntProgress = 10;
        VariableGeneral.MessProgress = "Vide buffer";
        VideBufferBT();

        VariableGeneral.CntProgress = 20;
        VariableGeneral.MessProgress = "Envoi '('";
        if (!EnvoiCar("(")){
            return(false);
        }
        VariableGeneral.CntProgress = 30;
        VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")){
            return(false);
        }
        VariableGeneral.CntProgress = 40;
        VariableGeneral.MessProgress = "Envoi 'M'";
        // 'M' selects the table write; the three handshake sends and two '=' waits each return
        // false on failure.
        if (!EnvoiCar("M")){
            return(false);
        }
        VariableGeneral.CntProgress = 43;
        VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")){
            return(false);
        }
        VariableGeneral.CntProgress = 47;
        VariableGeneral.MessProgress = "Envoi '#'";
        if (!EnvoiCar("#")){
            return(false);
        }
        // Logged once '#' is sent; from here every one of the 50 values is paced by the device's
        // '='.
        VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "EnrPPP.Emission.Pret";
        // i is shared by both loops and set back to 0 before the flows, so the same indexes 0 to
        // 24 address heights and flows.
        int i = 0;
        try {
            while (i < 25) {
                // Progress runs from 45 to 69 over the heights and from 70 to 94 over the flows,
                // one point per value.
                VariableGeneral.CntProgress = 45 + i;
                VariableGeneral.MessProgress = "Attend '='";
                if (!AttendCar("=")){
                    return(false);
                }
                // MessProgress numbers the points from 1 while the table index i starts at 0.
                VariableGeneral.MessProgress = "Ecrit hauteurPPP " + String.valueOf(i + 1);
                // String concatenation turns the stored height into its text form followed by
                // Newligne; the value is fetched with (char) i, the index type used when the table
                // was read.
                ln = VariableGeneral.SiteEnCours.getHauteurPPP((char) i) + Newligne;
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nsendPPP.H:" + ln + ".";
                // A failed send names the point 1-based, e.g. 'EnrPPP.H:3' for index 2.
                if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(ln.getBytes())) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "EnrPPP.H:" + String.valueOf(i + 1);
                    return (false);
                }
                i = i + 1;
            }
        }
        catch (Exception E){
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nCatch.Ecrit Hauteur_PPP"+ E.getMessage();
        }
        try {
            i = 0;
            while (i < 25) {
                VariableGeneral.CntProgress = 70 + i;
                VariableGeneral.MessProgress = "Attend '='";
                if (!AttendCar("=")){
                    return(false);
                }
                VariableGeneral.MessProgress = "Ecrit d\u00e9bitPPP " + String.valueOf(i + 1);
                // Flows end with a fixed '\n' instead of Newligne and, unlike heights, are not
                // copied into messageinfo.
                ln = VariableGeneral.SiteEnCours.getDebitPPP((char) i) + "\n";
                if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(ln.getBytes())) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "EnrPPP.Q:" + String.valueOf(i + 1);
                    return (false);
                }
                i = i + 1;
            }
        }
        catch (Exception E){
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nCatch.Ecrit Debit_PPP"+ E.getMessage();
        }

        return(true);
    }


    /**
     * Reads a live sensor snapshot with command 'T'. After the handshake it pauses 700 ms, then
     * collects chunks with 10 ms sleeps until ')' arrives, StopProgress is set, or ten empty
     * passes follow the last chunk. A timeout with fewer than 5 characters fails; otherwise the
     * first eight non-empty lines fill, in order, PresenceCapteur, CapteurSignal, CapteurHauteur,
     * CapteurCalcule, CapteurCumul, Totalisateur, TypeCalcul of VariableGeneral.Calibration, and
     * EndTrame. Parse failures are logged but the result stays true.
     */
    public boolean bLireCapteur() throws InterruptedException {
        String trame = "";
        String strTrace = "";
        String[] strTab;
        int longTemp = 0;
        int WatchDog = 0;
        VariableGeneral.CntProgress = 10;
        VariableGeneral.MessProgress = "Vide buffer";
        VideBufferBT();

        VariableGeneral.CntProgress = 20;
        VariableGeneral.MessProgress = "Envoi '('";
        if (!EnvoiCar("(")){
            return(false);
        }
        VariableGeneral.CntProgress = 30;
        VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")){
            return(false);
        }
        VariableGeneral.CntProgress = 40;
        VariableGeneral.MessProgress = "Envoi 'T'";
        // 'T' selects the sensor read; the handshake fails the call at the first step that does
        // not go through.
        if (!EnvoiCar("T")){
            return(false);
        }
        VariableGeneral.CntProgress = 43;
        VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")){
            return(false);
        }
        VariableGeneral.CntProgress = 47;
        VariableGeneral.MessProgress = "Envoi '#'";
        if (!EnvoiCar("#")){
            return(false);
        }

// ********************* Lecture du capteur ********************************************
        VariableGeneral.CntProgress = 50;
        VariableGeneral.MessProgress = "Pause 0.7 sec";
        // The 700 ms pause comes before the idle counter starts, so the reply may take that long
        // to begin without using up the ten empty passes allowed.
        Thread.sleep(700);
        VariableGeneral.CntProgress = 60;
        VariableGeneral.MessProgress = "Lecture du capteur...";
        trame="";
        strTrace = "";
        WatchDog=0;
        // arrêt après 10 passages sans réception, à la fin de trame ')' ou sur abandon
        while ((WatchDog < 10) && !VariableGeneral.StopProgress) {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)) { // est ce qu'il y a q. ch. dans le buffer d'entrée ?
                // ajout de ce qu'il y a dans le buffer de Reception
                trame += new String(BluetoothCommunication.bufferReception); // byte to string
                // trace : X = réception, . = attente
                strTrace += "X";
                VariableGeneral.CntProgress = 65;
                WatchDog = 0; // remet a zero le watchdog
            }
            Thread.sleep(10);
            WatchDog++;
            strTrace += ".";
            // The ')' test follows the sleep, so the chunk holding the end of frame still costs
            // one 10 ms pause before the loop exits.
            if (trame.contains(")")) {
                break;
            }
        }
        Log.d(TAG, "TOR(T) Espace max=" + WatchDog + "(.) : " + strTrace);
        // Rejected only when the wait ran out with under 5 characters: a 3-character reply after
        // ten empty passes fails with code 1, while an aborted read of any length is parsed.
        if ((WatchDog >= 10) && (trame.length() < 5)) {
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCapteur.Erreur:1"+Newligne+ trame;
            return(false);
        }

        // Split on '\n'; empty strings are skipped below so blank lines do not shift the eight
        // positions.
        strTab = trame.split("\n");
        // WatchDog is reused as the field counter, restarting at 0; from here it counts non-empty
        // lines, not idle passes.
        WatchDog = 0;

        for (String tempStr : strTab) {
            longTemp = tempStr.length();
            if (longTemp > 0) { // si au moins une information non nulle à été reçue
                switch (WatchDog) { // affectation valeur capteur
                    case 0:
                        VariableGeneral.CntProgress = 70;
                        VariableGeneral.MessProgress = "Lire PresenceCapteur";
                        try {
                            // PresenceCapteur is parsed as an integer, the five measurements after
                            // it as floats; a presence written '1.0' would throw and be logged
                            // instead of stored.
                            VariableGeneral.Calibration.setLirePresenceCapteur(Integer.parseInt(tempStr));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "PresenceCapteur:" + tempStr ;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCapteur.PresenceCapteur.catch:" + tempStr +Newligne+ E.getMessage();
                        }
                        break;
                    case 1:
                        VariableGeneral.CntProgress = 75;
                        VariableGeneral.MessProgress = "Lire SignalCapteur";
                        try {
                            // Float.parseFloat ignores surrounding whitespace but not a comma
                            // decimal, so '1,5' is logged as a failure and the previous value is
                            // kept.
                            VariableGeneral.Calibration.setLireCapteurSignal(Float.parseFloat(tempStr));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+"SignalCapteur:"+tempStr;

                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCapteur.SignalCapteur.catch:" + tempStr +Newligne+ E.getMessage();
                        }
                        break;
                    case 2:
                        VariableGeneral.CntProgress = 80;
                        VariableGeneral.MessProgress = "Lire HauteurCapteur";
                        try {
                            VariableGeneral.Calibration.setLireCapteurHauteur(Float.parseFloat(tempStr));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+ "HauteurCapteur:" + tempStr ;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur +Newligne+ "LireCapteur.HauteurCapteur.catch:" + tempStr +Newligne+ E.getMessage();
                        }
                        break;

                    case 3:
                        VariableGeneral.CntProgress = 85;
                        VariableGeneral.MessProgress = "Lire D\u00e9bitCapteur";
                        try {
                            VariableGeneral.Calibration.setLireCapteurCalcule(Float.parseFloat(tempStr));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "DebitCapteur:"+tempStr ;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur +Newligne+ "LireCapteur.DebitCapteur.catch:" + tempStr +Newligne+ E.getMessage();
                        }
                        break;

                    case 4:
                        VariableGeneral.CntProgress = 90;
                        VariableGeneral.MessProgress = "Lire CumulCapteur";
                        try {
                            VariableGeneral.Calibration.setLireCapteurCumul(Float.parseFloat(tempStr));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+ "CumulCapteur:" + tempStr ;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCapteur.CumulCapteur.catch:" + tempStr +Newligne+ E.getMessage();
                        }
                        break;

                    case 5:
                        VariableGeneral.CntProgress = 93;
                        VariableGeneral.MessProgress = "Lire TypeTotalisateur";
                        try {
                            // Totalisateur is parsed as a float and TypeCalcul, next, as an
                            // integer.
                            VariableGeneral.Calibration.setLireTotalisateur(Float.parseFloat(tempStr));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+ "TypeTotalisateur:" + tempStr ;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCapteur.Totalisateur.catch:" + tempStr +Newligne+ E.getMessage();
                        }
                        break;

                    case 6:
                        VariableGeneral.CntProgress = 96;
                        VariableGeneral.MessProgress = "Lire TypeCalcul";
                        try {
                            VariableGeneral.Calibration.setLireTypeCalcul(Integer.parseInt(tempStr));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "TypeCalcul:" + tempStr ;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur +Newligne+ "LireCapteur.TypeCalcul.catch:" + tempStr + Newligne+ E.getMessage();
                        }
                        break;

                    case 7:
                        VariableGeneral.CntProgress = 99;
                        VariableGeneral.MessProgress = "EndTrame";
                        try {
                            // The eighth non-empty line replaces the shared EndTrame value.
                            VariableGeneral.EndTrame = tempStr;
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+ "EndTrame:" + tempStr ;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCapteur.EndTrame.catch:" + tempStr + Newligne+ E.getMessage();
                        }
                        break;

                    default:
                        // Lines after the eighth are reported but do not affect the result.
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur +Newligne+ "LireCapteur.OutOfRange.default:" + tempStr;
                        break;
                }// fin choix de ce qui est receptionne
                WatchDog++;
            }
        }

        // Always true once a frame passed the length test; parse failures show only in
        // messageErreur.
        return(true);
    }

    // ********************* Lecture de la calibration ******************
    public boolean bLireCalibration() throws InterruptedException {
        String strTrace = "";
        int longTemp = 0;
        int WatchDog = 0;
        // The raw frame is kept in CalibrationActivity.ReceptionBufferCalibration, emptied first
        // so the error message below shows only this call's reply.
        CalibrationActivity.ReceptionBufferCalibration = "";
        VariableGeneral.CntProgress = 10;
        VariableGeneral.MessProgress = "Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress = 20;
        VariableGeneral.MessProgress = "Envoi '('";
        if (!EnvoiCar("(")){
            return(false);
        }
        VariableGeneral.CntProgress = 30;
        VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")){
            return(false);
        }
        VariableGeneral.CntProgress = 40;
        VariableGeneral.MessProgress = "Envoi 'H'";
        // 'H' selects the calibration read; the usual handshake precedes the frame.
        if (!EnvoiCar("H")){
            return(false);
        }
        VariableGeneral.CntProgress = 43;
        VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")){
            return(false);
        }
        VariableGeneral.CntProgress = 47;
        VariableGeneral.MessProgress = "Envoi '#'";
        if (!EnvoiCar("#")){
            return(false);
        }

        VariableGeneral.CntProgress = 45;
        VariableGeneral.MessProgress = "Lecture de la calibration...";
        WatchDog=0;
        // arrêt après 5 passages sans réception, à la fin de trame ')' ou sur abandon
        while ((WatchDog < 5) && !VariableGeneral.StopProgress)
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)){ // est ce qu'il y a q. ch. dans le buffer d'entrée ?
                // ajout de ce qu'il y a dans le buffer de Reception
                CalibrationActivity.ReceptionBufferCalibration += new String(BluetoothCommunication.bufferReception); // byte to string
                WatchDog = 0; // remet a zero le watchdog
                strTrace += "X";
                VariableGeneral.CntProgress = 50;
            }
            Thread.sleep(10);
            strTrace += ".";
            // After the last chunk, four more empty passes of 10 ms bring WatchDog to 5 and end
            // the loop, since the chunk's own pass leaves it at 1.
            WatchDog++;
            if (CalibrationActivity.ReceptionBufferCalibration.contains(")")) {
                break;
            }
        }
        Log.d(TAG, "TOR(H) Espace max="+WatchDog+"(.) : "+strTrace);
        // A calibration reply needs at least 50 characters when the wait times out; a shorter
        // timed-out reply fails with code 1, while a reply ended by ')' or by an abort is parsed
        // whatever its length.
        if ((WatchDog>=5) &&( CalibrationActivity.ReceptionBufferCalibration.length() < 50)){
            VariableGeneral.messageErreur = VariableGeneral.messageErreur +Newligne+ "LireCalibration.Erreur:1"+Newligne+ CalibrationActivity.ReceptionBufferCalibration;
            return(false);
        }


        String[] strTab;
        // Non-empty lines map in order to Signal1, Echelle1, Signal2, Echelle2, Pente, Offset,
        // DistanceZero (all floats through the Actuel setters), SignalFaibleEtat and
        // SignalFaibleSeuil (integers), then EndTrame.
        strTab = CalibrationActivity.ReceptionBufferCalibration.split("\n");
        WatchDog = 0;
        for (String Resultat : strTab) {
            longTemp = Resultat.length();
            if (longTemp > 0) { // si au moins une information non nulle à été reçue
                switch (WatchDog) { // affectation valeur capteur
                    case 0:
                        VariableGeneral.CntProgress = 55;
                        VariableGeneral.MessProgress = "Lire Signal 1";
                        try {
                            // The calibration object keeps these as its Actuel values;
                            // bEnrCalibration sends the Nouvelle values for the first six fields.
                            VariableGeneral.Calibration.setActuelSignal1(Float.parseFloat(Resultat));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+"S1:"+Resultat;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur +Newligne+ "LireCalibration.S1.catch:" + Resultat +Newligne+ E.getMessage();
                            }
                        break;
                    case 1:
                        VariableGeneral.CntProgress = 60;
                        VariableGeneral.MessProgress = "Lire Echelle 1";
                        try {
                            VariableGeneral.Calibration.setActuelEchelle1(Float.parseFloat(Resultat));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+"E1:"+Resultat;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.E1.catch:" + Resultat +Newligne+ E.getMessage();
                        }
                        break;
                    case 2:
                        VariableGeneral.CntProgress = 65;
                        VariableGeneral.MessProgress = "Lire Signal 2";
                        try {
                            VariableGeneral.Calibration.setActuelSignal2(Float.parseFloat(Resultat));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+"S2:"+Resultat;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.S2.catch:" + Resultat +Newligne+ E.getMessage();
                        }
                        break;
                    case 3:
                        VariableGeneral.CntProgress = 70;
                        VariableGeneral.MessProgress = "Lire Echelle 2";
                        try {
                            VariableGeneral.Calibration.setActuelEchelle2(Float.parseFloat(Resultat));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+"E2:"+Resultat;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.E2.catch:" + Resultat +Newligne+ E.getMessage();
                        }
                        break;
                    case 4:
                        VariableGeneral.CntProgress = 75;
                        VariableGeneral.MessProgress = "Lire Pente";
                        try {
                            VariableGeneral.Calibration.setActuelPente(Float.parseFloat(Resultat));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+"Pente:"+Resultat;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.Pente.catch:" + Resultat +Newligne+ E.getMessage();
                        }
                        break;
                    case 5:
                        VariableGeneral.CntProgress = 80;
                        VariableGeneral.MessProgress = "Lire Offset";
                        try {
                            VariableGeneral.Calibration.setActuelOffset(Float.parseFloat(Resultat));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+"Offset:"+Resultat;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.Offset.catch:" + Resultat +Newligne+ E.getMessage();
                        }
                        break;
                    case 6:
                        VariableGeneral.CntProgress = 85;
                        VariableGeneral.MessProgress = "Lire DistanceZero";
                        try {
                            VariableGeneral.Calibration.setActuelDistanceZero(Float.parseFloat(Resultat));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+"DistanceZero:"+Resultat;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.DistanceZero.catch:" + Resultat +Newligne+ E.getMessage();
                        }
                        break;
                    case 7:
                        VariableGeneral.CntProgress = 90;
                        VariableGeneral.MessProgress = "Lire SignalFaibleEtat";
                        try {
                            // SignalFaibleEtat and SignalFaibleSeuil are parsed as integers; a
                            // decimal such as '3.0' is logged and the previous value kept.
                            VariableGeneral.Calibration.setSignalFaibleEtat(Integer.parseInt(Resultat));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+"SignalFaibleEtat:"+Resultat;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.SignalFaibleEtat.catch:" + Resultat +Newligne+ E.getMessage();
                        }
                        break;
                    case 8:
                        VariableGeneral.CntProgress = 95;
                        VariableGeneral.MessProgress = "Lire SignalFaibleSeuil";
                        try {
                            VariableGeneral.Calibration.setSignalFaibleSeuil(Integer.parseInt(Resultat));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+"SignalFaibleSeuil:"+Resultat;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.SignalFaibleSeuil.catch:" + Resultat +Newligne+ E.getMessage();
                        }
                        break;
                    case 9:
                        VariableGeneral.CntProgress = 99;
                        VariableGeneral.MessProgress = "EndTrame";
                        try {
                            VariableGeneral.EndTrame = Resultat;
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+"EndTrame:"+Resultat;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.EndTrame.catch:" + Resultat +Newligne+ E.getMessage();
                        }
                        break;

                    default:
                        // Lines after the tenth are logged only; the method returns true
                        // regardless.
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.OutOfRange.default:" + Resultat;
                        break;
                }// fin choix de ce qui est receptionne
                WatchDog++;
            }
        }
        return(true); // indique que l'opération à réussi
    }





	/**
	 * Writes the calibration with command 'I'. After the handshake, nine values are sent, each
	 * only after its own '=': the Nouvelle Signal1, Echelle1, Signal2, Echelle2, Pente and Offset,
	 * then the Actuel DistanceZero, then SignalFaibleEtat and SignalFaibleSeuil. Each value is
	 * concatenated with Newligne and its text is copied into messageinfo. The first failed wait or
	 * send returns false, with the values before it already written to the device.
	 */
	public boolean bEnrCalibration() throws InterruptedException
	{
		// token is reassigned for every field, so no text carries over from one value to the next.
		String token="";
		VariableGeneral.CntProgress = 10;
		VariableGeneral.MessProgress = "Vide buffer";		
		VideBufferBT();
		
		VariableGeneral.CntProgress = 20;
		VariableGeneral.MessProgress = "Envoi '('";
		if (!EnvoiCar("(")){return(false);}
		
		VariableGeneral.CntProgress = 30;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 40;
		VariableGeneral.MessProgress = "Envoi 'I'";
		// 'I' selects the calibration write; any failed handshake step ends the call before the
		// first value.
		if (!EnvoiCar("I")){return(false);}
		
		VariableGeneral.CntProgress = 43;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 47;
		VariableGeneral.MessProgress = "Envoi '#'";
		if (!EnvoiCar("#")){return(false);}
		
		VariableGeneral.messageinfo += Newligne+"EnrCalibration.Emission.Pret";
//--------------------------------------- Ecriture Signal1		
		VariableGeneral.CntProgress = 49;
		VariableGeneral.MessProgress = "Attend '='";
		// This first '=' after '#' is the go-ahead for Signal1; the device answers '=' before each
		// of the nine values.
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 50;
		VariableGeneral.MessProgress = "Ecrit Signal 1";
		// The value is joined to Newligne by string concatenation, so the device receives the
		// getter's text form; the same text appears in messageinfo between 'sendS1:' and '.'.
		token = VariableGeneral.Calibration.getNouvelleSignal1()+Newligne;
		VariableGeneral.messageinfo +="\nsendS1:"+token+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
		{
			VariableGeneral.messageErreur+= Newligne+"EnrCalibration.erreur:Ecrit_S1.";
			return(false);
		}
//--------------------------------------- Ecriture Echelle1			
		VariableGeneral.CntProgress = 54;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
				
		VariableGeneral.CntProgress = 55;
		VariableGeneral.MessProgress = "Ecrit Echelle 1";
		token = VariableGeneral.Calibration.getNouvelleEchelle1()+Newligne;
		VariableGeneral.messageinfo +="\nsendE1:"+token+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
		{
			VariableGeneral.messageErreur+= Newligne+"EnrCalibration.erreur:Ecrit_E1.";
			return(false);
		}
//--------------------------------------- Ecriture Signal2		
		VariableGeneral.CntProgress = 59;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 60;
		VariableGeneral.MessProgress = "Ecrit Signal 2";
		token = VariableGeneral.Calibration.getNouvelleSignal2()+Newligne;
		VariableGeneral.messageinfo +="\nsendS2:"+token+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
		{
			VariableGeneral.messageErreur+= Newligne+"EnrCalibration.erreur:Ecrit_S2.";
			return(false);
		}
//--------------------------------------- Ecriture Echelle2			
		VariableGeneral.CntProgress = 64;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
				
		VariableGeneral.CntProgress = 65;
		VariableGeneral.MessProgress = "Ecrit Echelle 2";
		token = VariableGeneral.Calibration.getNouvelleEchelle2()+Newligne;
		VariableGeneral.messageinfo +="\nsendE2:"+token+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
		{
			VariableGeneral.messageErreur+= Newligne+"EnrCalibration.erreur:Ecrit_E2.";
			return(false);
		}
//--------------------------------------- Ecriture Pente			
		VariableGeneral.CntProgress = 69;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
				
		VariableGeneral.CntProgress = 70;
		VariableGeneral.MessProgress = "Ecrit pente";
		token = VariableGeneral.Calibration.getNouvellePente()+Newligne;
		VariableGeneral.messageinfo +="\nsendPente:"+token+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
		{
			VariableGeneral.messageErreur+= Newligne+"EnrCalibration.erreur:Ecrit_Pente.";
			return(false);
		}
//--------------------------------------- Ecriture Offset				
		VariableGeneral.CntProgress = 74;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 75;
		VariableGeneral.MessProgress = "Ecrit Offset";
		token = VariableGeneral.Calibration.getNouvelleOffset()+Newligne;
		VariableGeneral.messageinfo +="\nsendOffset:"+token+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
		{
			VariableGeneral.messageErreur+= Newligne+"EnrCalibration.erreur:Ecrit_Offset.";
			return(false);
		}
//--------------------------------------- Ecriture Distance Zero				
		VariableGeneral.CntProgress = 79;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 80;
		VariableGeneral.MessProgress = "Ecrit DistanceZero";
		// DistanceZero comes from the Actuel getter, the value bLireCalibration stores, while the
		// six values before it come from the Nouvelle getters.
		token = VariableGeneral.Calibration.getActuelDistanceZero()+Newligne;
		VariableGeneral.messageinfo +="\nsendDistanceZero:"+token+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
		{
			VariableGeneral.messageErreur+= Newligne+"EnrCalibration.erreur:Ecrit_DistanceZero.";
			return(false);
		}
//--------------------------------------- Ecriture SignalFaibleEtat				
		VariableGeneral.CntProgress = 85;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 87;
		VariableGeneral.MessProgress = "Ecrit SignalFaibleEtat";
		// SignalFaibleEtat and SignalFaibleSeuil use the same fields bLireCalibration fills, so
		// they are written back as read unless something else set them in between.
		token = VariableGeneral.Calibration.getSignalFaibleEtat()+Newligne;
		VariableGeneral.messageinfo +="\nsendSignalFaibleEtat:"+token+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
		{
			VariableGeneral.messageErreur+= Newligne+"EnrCalibration.erreur:Ecrit_SignalFaibleEtat.";
			return(false);
		}
//--------------------------------------- Ecriture SignalFaibleSeuil				
		VariableGeneral.CntProgress = 90;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 92;
		VariableGeneral.MessProgress = "Ecrit SignalFaibleSeuil";
		token = VariableGeneral.Calibration.getSignalFaibleSeuil()+Newligne;
		VariableGeneral.messageinfo +="\nsendSignalFaibleSeuil:"+token+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
		{
			VariableGeneral.messageErreur+= Newligne+"EnrCalibration.erreur:Ecrit_SignalFaibleSeuil.";
			return(false);
		}
		
//--------------------------------------- Fin du travail	
		
		return(true);
	}	
//----------------------------------------- LireListeSite  
	public boolean bLireListeSite() throws InterruptedException
	{
	   // Reads the site list with command 'B' and leaves it unparsed in the static
	   // ListeSiteActivity.ReceptionListeSite, for the activity to interpret. Collection stops on
	   // ')', on StopProgress, or after five empty 10 ms passes; a timeout with fewer than 100
	   // characters fails, anything else returns true.
	   String sTrace="";
	   int cntTimeOut=0;
	   int erreur;
	   // Emptied first so the activity never mixes this list with the text of an earlier call.
	   ListeSiteActivity.ReceptionListeSite = "";
	   
	   VariableGeneral.CntProgress = 15;
	   VariableGeneral.MessProgress = "Vide buffer";	
	   VideBufferBT();
	   
	   VariableGeneral.CntProgress = 30;
	   VariableGeneral.MessProgress = "Envoi '('";
	   if (!EnvoiCar("(")){return(false);}
	   
	   VariableGeneral.CntProgress = 45;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (!AttendCar("=")){return(false);}
	   
	   VariableGeneral.CntProgress = 60;
	   VariableGeneral.MessProgress = "Envoi 'B'";
	   // 'B' selects the list; each handshake failure returns false before any list text is
	   // collected.
	   if (!EnvoiCar("B")){return(false);}
	   
	   VariableGeneral.CntProgress = 65;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (!AttendCar("=")){return(false);}		
	   
	   VariableGeneral.CntProgress = 70;
	   VariableGeneral.MessProgress = "Envoi '#'";
	   if (!EnvoiCar("#")){return(false);}
	   
	   VariableGeneral.CntProgress = 75;
	   VariableGeneral.MessProgress = "Lecture de la liste de sites...";
	   sTrace = "";
	   // cntTimeOut is reset to 0 on every chunk, so a long list that keeps arriving is never cut
	   // by the limit; only a pause of five consecutive empty passes ends it.
	   while ((cntTimeOut < 5) && (!VariableGeneral.StopProgress))
	   {
		   if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
		   {
			   ListeSiteActivity.ReceptionListeSite += new String(BluetoothCommunication.bufferReception); //on recupere ce qu'il y'a dans la file de reception
			   sTrace+="X";
			   cntTimeOut = 0;
			   VariableGeneral.CntProgress = 90;
		   }
		   Thread.sleep(10);
		   sTrace+=".";
		   cntTimeOut++;
		   
		   if (ListeSiteActivity.ReceptionListeSite.contains(")")) {break;}
	   }
	   Log.d(TAG, "TOR(B) Espace max="+cntTimeOut+"(.) : "+sTrace);
	   
	   // Error only when the wait timed out with a too short list
	   if ((cntTimeOut>=5)&&(ListeSiteActivity.ReceptionListeSite.length()<100))
	   {
		   // A list must have at least 100 characters when it times out: 60 characters without ')'
		   // fail, 150 pass even without ')'.
		   erreur = 1;
	   }
	   else
	   {
		   erreur = 0;
	   }
	   // Progress is marked finished before the verdict, so the display reads 'fini' even when the
	   // method then returns false.
	   VariableGeneral.CntProgress = 100;
	   VariableGeneral.MessProgress = "fini";
	   
	    //--------------------------------------- Fin du travail	
	   if (erreur> 0)
	   {
			// On failure the partial list is appended to messageErreur; the buffer itself keeps it
			// too.
			VariableGeneral.messageErreur+= Newligne+"LireListeSite.Erreur:"+String.valueOf(erreur)+Newligne+ListeSiteActivity.ReceptionListeSite;
			return(false);
	   }
	   return(true);
	}
//----------------------------------------- bNouveauSiteActif
	public boolean bNouveauSiteActif() throws InterruptedException
	{
	   
	   // Sends the new active-site choice with command 'C': handshake, one more '=' after '#',
	   // then ListeSiteActivity.nouvellePosition followed by Newligne. Only the send is checked
	   // after that; no reply is read.
	   VariableGeneral.CntProgress = 15;
	   VariableGeneral.MessProgress = "Vide buffer";	
	   VideBufferBT();
	   
	   VariableGeneral.CntProgress = 30;
	   VariableGeneral.MessProgress = "Envoi '('";
	   if (!EnvoiCar("(")){return(false);}
	   
	   VariableGeneral.CntProgress = 45;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (!AttendCar("=")){return(false);}
	   
	   VariableGeneral.CntProgress = 60;
	   VariableGeneral.MessProgress = "Envoi 'C'";
	   // 'C' selects the active-site change; each failed handshake step returns false before the
	   // position is sent.
	   if (!EnvoiCar("C")){return(false);}
	   
	   VariableGeneral.CntProgress = 43;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (!AttendCar("=")){return(false);}		
	   
	   VariableGeneral.CntProgress = 47;
	   VariableGeneral.MessProgress = "Envoi '#'";
	   if (!EnvoiCar("#")){return(false);}
	   
	   VariableGeneral.CntProgress = 60;
	   VariableGeneral.MessProgress = "Attend '='";
	   // The '=' after '#' is the device's go-ahead for the single value.
	   if (!AttendCar("=")){return(false);}
	   
	   VariableGeneral.messageinfo += Newligne+"EnrSiteActif.Emission.Pret";
	   
	   VariableGeneral.CntProgress = 75;
	   VariableGeneral.MessProgress = "Ecrit nouveau site";
	   // nouvellePosition is converted by string concatenation, so whatever the activity stored
	   // there is sent as its text form followed by Newligne.
	   String token = ListeSiteActivity.nouvellePosition+Newligne;
	   VariableGeneral.messageinfo +="\nsendSiteActif:"+token+".";
	   if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
	   {
		   VariableGeneral.messageErreur+= Newligne+"EnrSiteActif.erreur.";
		   // On a failed send progress is forced to 100 so the display ends instead of staying at
		   // 75.
		   VariableGeneral.CntProgress = 100;
		   return(false);
	   }
	   //--------------------------------------- Fin du travail		   
	   return(true);
	}
	
	public boolean bLireCumul() throws InterruptedException
	{
		// Reads a history frame with command 'h' into
		// DiagnostiqueActivity.ReceptionListeHistorique, the same buffer bLireHistorique fills, so
		// each call replaces the other's text. StopProgress is tested before every handshake step,
		// so an abort can end the exchange before the command is sent. No parsing happens here.
		String sTrace="";
		int cntTimeOut=0;
		  DiagnostiqueActivity.ReceptionListeHistorique = "";
		
		VariableGeneral.CntProgress = 15;
		VariableGeneral.MessProgress = "Vide buffer";	
		// Each guard returns false before the next step, so an abort leaves the exchange wherever
		// it had got to without sending more characters.
		if (VariableGeneral.StopProgress) {return (false);}
		VideBufferBT();
		
		VariableGeneral.CntProgress = 30;
		VariableGeneral.MessProgress = "Envoi '('";
		if (VariableGeneral.StopProgress) {return (false);}
		if (!EnvoiCar("(")){return(false);}
		
		VariableGeneral.CntProgress = 45;
		VariableGeneral.MessProgress = "Attend '='";
		if (VariableGeneral.StopProgress) {return (false);}
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 60;
		VariableGeneral.MessProgress = "Envoi 'h'";
		if (VariableGeneral.StopProgress) {return (false);}
		// 'h' is the command letter; it is lowercase and distinct from the 'H' used by
		// bLireCalibration.
		if (!EnvoiCar("h")){return(false);}
		
		VariableGeneral.CntProgress = 65;
		VariableGeneral.MessProgress = "Attend '='";
		if (VariableGeneral.StopProgress) {return (false);}
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 70;
		VariableGeneral.MessProgress = "Envoi '#'";
		if (VariableGeneral.StopProgress) {return (false);}
		if (!EnvoiCar("#")){return(false);}
		
		VariableGeneral.CntProgress = 75;
		VariableGeneral.MessProgress = "Lecture de l'historique...";
		sTrace="";
		   while ((cntTimeOut < 5) && (!VariableGeneral.StopProgress))
		   {
			   if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
			   {
				   DiagnostiqueActivity.ReceptionListeHistorique+= new String(BluetoothCommunication.bufferReception); //on recupere ce qu'il y'a dans la file de reception
				   sTrace+="X";
				   cntTimeOut = 0;
				   VariableGeneral.CntProgress = 90;
			   }
			   // 20 ms sleeps here, so the five-pass limit allows about 100 ms of silence after
			   // the last chunk, plus the time the wait calls take.
			   Thread.sleep(20);
			   sTrace+=".";
			   cntTimeOut++;
			   
			   if (DiagnostiqueActivity.ReceptionListeHistorique.contains(")")) {break;}
		   }
		   Log.d(TAG, "TOR(h) Espace max="+cntTimeOut+"(.) : "+sTrace);
		   
		   
		   // A timeout with under 50 characters fails, and the note goes to messageinfo rather
		   // than messageErreur; a longer or ')'-ended reply is left for the activity to
		   // interpret.
		   if (cntTimeOut>= 5)  
		   {
			   if (DiagnostiqueActivity.ReceptionListeHistorique.length()<50)
			   {
				   		VariableGeneral.messageinfo+= Newligne+"LireHistorique:timeout.";		   
				   		return(false);
			   }
		   }
		   
		   // Progress is set to 100 only on success; a timeout failure leaves it at the last value
		   // reached.
		   VariableGeneral.CntProgress = 100;
		   VariableGeneral.MessProgress = "fini";
		   
		 //--------------------------------------- Fin du travail		   
		   return(true);
	}
	
	public boolean bLireHistorique() throws InterruptedException
	{
	   // Same flow as bLireCumul with command 'G': every handshake step guarded by StopProgress,
	   // the raw reply left unparsed in DiagnostiqueActivity.ReceptionListeHistorique for the
	   // activity.
	   String sTrace="";
	   int cntTimeOut=0;
	   DiagnostiqueActivity.ReceptionListeHistorique = "";
	   
	   VariableGeneral.CntProgress = 15;
	   VariableGeneral.MessProgress = "Vide buffer";	
	   if (VariableGeneral.StopProgress) {return (false);}
	   VideBufferBT();
	   
	   VariableGeneral.CntProgress = 30;
	   VariableGeneral.MessProgress = "Envoi '('";
	   if (VariableGeneral.StopProgress) {return (false);}
	   if (!EnvoiCar("(")){return(false);}
	   
	   VariableGeneral.CntProgress = 45;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (VariableGeneral.StopProgress) {return (false);}
	   if (!AttendCar("=")){return(false);}
	   
	   VariableGeneral.CntProgress = 60;
	   VariableGeneral.MessProgress = "Envoi 'G'";
	   if (VariableGeneral.StopProgress) {return (false);}
	   // 'G' selects this history read; an abort requested before it is sent stops the call here.
	   if (!EnvoiCar("G")){return(false);}
	   
	   VariableGeneral.CntProgress = 65;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (VariableGeneral.StopProgress) {return (false);}
	   if (!AttendCar("=")){return(false);}
		
	   
	   VariableGeneral.CntProgress = 70;
	   VariableGeneral.MessProgress = "Envoi '#'";
	   if (VariableGeneral.StopProgress) {return (false);}
	   if (!EnvoiCar("#")){return(false);}
	   
	   VariableGeneral.CntProgress = 75;
	   VariableGeneral.MessProgress = "Lecture de l'historique...";
	   sTrace = "";
	   while ((cntTimeOut < 5) && (!VariableGeneral.StopProgress))
	   {
		   if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
		   {
			   DiagnostiqueActivity.ReceptionListeHistorique += new String(BluetoothCommunication.bufferReception); //on recupere ce qu'il y'a dans la file de reception
			   sTrace+="X";
			   cntTimeOut = 0;
			   VariableGeneral.CntProgress = 90;
		   }
		   // 20 ms per pass: about 100 ms of silence counted from the last chunk ends the read.
		   Thread.sleep(20);
		   sTrace+=".";
		   cntTimeOut++;
		   
		   if (DiagnostiqueActivity.ReceptionListeHistorique.contains(")")) {break;}
	   }
	   Log.d(TAG, "TOR(G) Espace max="+cntTimeOut+"(.) : "+sTrace);
	   
	   if (cntTimeOut>= 5)  
	   {
		   // Only a timeout with fewer than 50 characters is rejected, and its note goes to
		   // messageinfo.
		   if (DiagnostiqueActivity.ReceptionListeHistorique.length()<50)
		   {
			   		VariableGeneral.messageinfo+= Newligne+"LireHistorique:timeout.";		   
			   		return(false);
		   }
	   }
	   
	   VariableGeneral.CntProgress = 100;
	   VariableGeneral.MessProgress = "fini";
	   
	   //--------------------------------------- Fin du travail	

	   
	   return(true);
	}    
	
//----------------------------------------- LireModeContinu
	public boolean bLireModeContinu() throws InterruptedException
	{
		// Reads one snapshot of the live display with command '&' into
		// VariableGeneral.ReceptionModeContinu, sleeping 15 ms per pass and accepting a timed-out
		// reply from 20 characters on. On success the text is also handed to
		// MesureContinuActivity.bufferDeReception; every handshake step is guarded by
		// StopProgress.
		String sTrace="";
		int cntTimeOut=0;
		  VariableGeneral.ReceptionModeContinu = "";
		
		VariableGeneral.CntProgress = 15;
		VariableGeneral.MessProgress = "Vide buffer";	
		if (VariableGeneral.StopProgress) {return (false);}
		VideBufferBT();
		
		VariableGeneral.CntProgress = 30;
		VariableGeneral.MessProgress = "Envoi '('";
		if (VariableGeneral.StopProgress) {return (false);}
		if (!EnvoiCar("(")){return(false);}
		
		VariableGeneral.CntProgress = 45;
		VariableGeneral.MessProgress = "Attend '='";
		if (VariableGeneral.StopProgress) {return (false);}
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 60;
		VariableGeneral.MessProgress = "Envoi '&'";
		if (VariableGeneral.StopProgress) {return (false);}
		// '&' selects the live display read; the handshake is otherwise the usual one.
		if (!EnvoiCar("&")){return(false);}
		
		VariableGeneral.CntProgress = 65;
		VariableGeneral.MessProgress = "Attend '='";
		if (VariableGeneral.StopProgress) {return (false);}
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 70;
		VariableGeneral.MessProgress = "Envoi '#'";
		if (VariableGeneral.StopProgress) {return (false);}
		if (!EnvoiCar("#")){return(false);}
		
		VariableGeneral.CntProgress = 75;
		VariableGeneral.MessProgress = "Lecture de l'affichage en temps réel...";
		sTrace="";
		   while ((cntTimeOut < 5) && (!VariableGeneral.StopProgress))
		   {
			   if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
			   {
				   VariableGeneral.ReceptionModeContinu+= new String(BluetoothCommunication.bufferReception); //on recupere ce qu'il y'a dans la file de reception
				   sTrace+="X";
				   cntTimeOut = 0;
				   VariableGeneral.CntProgress = 90;
			   }
			   // 15 ms sleeps: five of them, about 75 ms, counted from the last chunk end the
			   // read.
			   Thread.sleep(15);
			   sTrace+=".";
			   cntTimeOut++;
			   
			   if (VariableGeneral.ReceptionModeContinu.contains(")")) {break;}
		   }
		   Log.d(TAG, "TOR(&) Espace max="+cntTimeOut+"(.) : "+sTrace);
		   
		   
		   if (cntTimeOut>= 5)  
		   {
			   // 20 characters is the shortest timed-out reply accepted, lower than the other
			   // readers: 25 characters without ')' are accepted, 15 fail.
			   if (VariableGeneral.ReceptionModeContinu.length()<20)
			   {
				   		VariableGeneral.messageinfo+= Newligne+"LiremodeContinu:timeout.";		   
				   		return(false);
			   }
		   }
		   
		   VariableGeneral.CntProgress = 100;
		   VariableGeneral.MessProgress = "fini";
		   
		   
		   // The copy is made only after the checks, so the activity's buffer keeps its previous
		   // content whenever the call fails.
		   MesureContinuActivity.bufferDeReception = VariableGeneral.ReceptionModeContinu;
		   
		 //--------------------------------------- Fin du travail		   
		   return(true);
	}
//----------------------------------------- bDecalage
	public boolean bDecalage() throws InterruptedException
	{
	   
	   // Sends an offset value with command 'd': handshake, an extra '=' after '#', then
	   // MesureContinuActivity.Decalage followed by Newligne. No reply is read after the send.
	   VariableGeneral.CntProgress = 15;
	   VariableGeneral.MessProgress = "Vide buffer";	
	   VideBufferBT();
	   
	   VariableGeneral.CntProgress = 30;
	   VariableGeneral.MessProgress = "Envoi '('";
	   if (!EnvoiCar("(")){return(false);}
	   
	   VariableGeneral.CntProgress = 45;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (!AttendCar("=")){return(false);}
	   
	   VariableGeneral.CntProgress = 60;
	   VariableGeneral.MessProgress = "Envoi 'd'";
	   // 'd' is the command letter; lowercase, unlike 'D' used to read recordings.
	   if (!EnvoiCar("d")){return(false);}
	   
	   VariableGeneral.CntProgress = 43;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (!AttendCar("=")){return(false);}		
	   
	   VariableGeneral.CntProgress = 47;
	   VariableGeneral.MessProgress = "Envoi '#'";
	   if (!EnvoiCar("#")){return(false);}
	   
	   VariableGeneral.CntProgress = 60;
	   VariableGeneral.MessProgress = "Attend '='";
	   // The '=' after '#' is the go-ahead for the single value.
	   if (!AttendCar("=")){return(false);}
	   
	   VariableGeneral.messageinfo += Newligne+"Decalage.Pret";
	   
	   VariableGeneral.CntProgress = 75;
	   VariableGeneral.MessProgress = "Ecrit DECALAGE";
	   // Decalage is converted by string concatenation, so the device receives its text form; the
	   // same text is copied into messageinfo.
	   String token = MesureContinuActivity.Decalage+Newligne;
	   VariableGeneral.messageinfo +="\nsendDecalage:"+token+".";
	   if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
	   {
		   VariableGeneral.messageErreur+= Newligne+"Decalage.erreur.";
		   // A failed send forces progress to 100 so the display ends.
		   VariableGeneral.CntProgress = 100;
		   return(false);
	   }
	   //--------------------------------------- Fin du travail		   
	   return(true);
	}



    /**
     * Reads the full diagnostic frame with command 'A'. After the handshake it waits 600 ms, then
     * collects chunks into DiagnostiqueActivity.ReceptionBufferDiagnostic with 25 ms sleeps until
     * ')', StopProgress, or ten empty passes. The first 24 non-empty lines fill
     * VariableGeneral.Diagnostic in fixed order, then EndTrame. Every parse failure increments
     * Erreur, and any failure makes the method return false, after the fields that did parse were
     * stored.
     */
    public  boolean  bLireDiagnostic() throws InterruptedException {
        //LECTURE des Réponse suivant le protocole:-----------------------------------------------------------------------------------------
        String Display="";
        int TempoCar=0;   //nombre de cycles depuis la derniere réception
        // IndTOR is the position of the next non-empty line and so selects the Diagnostic field it
        // fills.
        int IndTOR=0;
        int Erreur=0;     //nombre d'erreurs

    //step1:
        DiagnostiqueActivity.ReceptionBufferDiagnostic = "";
        VariableGeneral.CntProgress = 1;
        VariableGeneral.MessProgress = "Vide buffer";
        // Progress counts steps 1 to 9 here instead of percentages; the field parsing below then
        // uses 10 to 99.
        VideBufferBT();

        //step2 Envoi '('
        VariableGeneral.CntProgress = 2;
        VariableGeneral.MessProgress = "Envoi '('";
        if (!EnvoiCar("(")) return false;

        //step3: attend '='
        VariableGeneral.MessProgress = "Attend '='";
        VariableGeneral.CntProgress = 3;
        if (!AttendCar("=")) return false;

        //step4: envoi A
        VariableGeneral.MessProgress = "Envoi 'A'";
        VariableGeneral.CntProgress = 4;
        // 'A' selects the diagnostic frame; each handshake failure returns false.
        if (!EnvoiCar("A")) return false;

        //step Attend réponse =
        VariableGeneral.MessProgress = "Attend '='";
        VariableGeneral.CntProgress = 4;
        if (!AttendCar("=")) return false;

        //step5: envoi '#"
        VariableGeneral.MessProgress = "Envoi '#'";
        VariableGeneral.CntProgress = 5;
        if (!EnvoiCar("#")) return false;

        //step temporisation de 0,6 seconde
        VariableGeneral.MessProgress = "Tempo 0,6 sec";
        VariableGeneral.CntProgress = 5;
        VariableGeneral.CntProgress = 6;
        // The 600 ms pause is spent before the idle counter starts, so the device may take that
        // long to begin its reply without using up the ten empty passes.
        Thread.sleep(600);
        VariableGeneral.CntProgress = 7;
        //step6: lecture des réponses
        VariableGeneral.MessProgress = "Lecture des diagnostics...";
        // With 25 ms sleeps and a limit of ten, the read ends after about 250 ms without data,
        // counted from the last chunk, plus the time the wait calls take.
        while ((TempoCar < 10) && !VariableGeneral.StopProgress) {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)) {
                // Chunks are appended to the static DiagnostiqueActivity.ReceptionBufferDiagnostic
                // so the activity can show the raw frame after the call.
                DiagnostiqueActivity.ReceptionBufferDiagnostic = DiagnostiqueActivity.ReceptionBufferDiagnostic + new String(BluetoothCommunication.bufferReception);
                Display = Display + "X";
                VariableGeneral.CntProgress = 8;
                TempoCar=0;
            }
            Thread.sleep(25);
            Display = Display + "."; TempoCar++;
            if (DiagnostiqueActivity.ReceptionBufferDiagnostic.contains(")")  ) break;
        }

        Log.d(TAG, "TOR(A) Espace max=" + TempoCar + "(.) : " + Display);

        //ANALYSE DE LA CHAINE FORMEE DANS le buffer des réponses -----------------------------------------------------------------------------------------
        if ((TempoCar >=10) && (DiagnostiqueActivity.ReceptionBufferDiagnostic.length()<50)) Erreur=1;
        // Erreur starts as the frame verdict: 1 when the wait timed out with fewer than 50
        // characters, otherwise 0. When it is 1, parsing is skipped and the method ends with
        // progress 100 and 'Terminé', returning false without an entry in messageErreur; otherwise
        // each failed field adds one.
        VariableGeneral.MessProgress = "Interprétation du buffer";
        VariableGeneral.CntProgress = 9;

        //step7: Analyser le buffer
        if (Erreur == 0) {
       // Split on '\n'; empty strings between separators are skipped by the length test so they do
       // not take a field index.
       String[] Champs = DiagnostiqueActivity.ReceptionBufferDiagnostic.split("\n");
       Log.d(TAG, "LireDiagnotic.LENGTH(23):" + Champs.length);
       for (int idxC = 0; idxC < Champs.length; idxC++) {
            if (Champs[idxC].length() > 0) {
            // Field order: 0 ID, 1 NomSiteActif, 2 PositionSiteActif, 3 PositionTableActif, 4
            // TablePointeur, 5 NiveauPile, 6 NiveauCR, 7 NiveauAlimCapteur, 8 to 10 Heure, Minute,
            // Seconde, 11 to 14 Jour, Date, Mois, Annee, 15 NbreTableUtilise, 16 PresenceCapteur,
            // 17 to 21 CapteurSignal, CapteurHauteur, CapteurCalcule, CapteurCumul, Totalisateur,
            // 22 TypeCalcul, 23 EndTrame.
            switch (IndTOR) {
                case 0: VariableGeneral.CntProgress = 10; VariableGeneral.MessProgress = "ID";
                        //.ID;
                        try {
                            // Each case wraps its setter in try/catch: a failure increments Erreur
                            // and adds the raw line to messageErreur, and parsing continues with
                            // the next line.
                            VariableGeneral.Diagnostic.setID(Champs[idxC]);
                            VariableGeneral.messageinfo += Newligne + "ID:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.ID:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur += Newligne + "LireDiagnotic.ID.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                case 1: VariableGeneral.CntProgress = 15; VariableGeneral.MessProgress = "NomSite";
                        //.NomSiteActif;
                        try {
                            VariableGeneral.Diagnostic.setNomSiteActif(Champs[idxC]);
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "NomSite:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.NomSite:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.NomSite.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                case 2: VariableGeneral.CntProgress = 20; VariableGeneral.MessProgress = "NumSite";
                        //.PositionSiteActif;
                        try {
                            // Integer fields reject decimals and spaces: '3' parses, '3.0' is
                            // counted as an error.
                            VariableGeneral.Diagnostic.setPositionSiteActif(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "NumSite:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.NumSite:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.NumSite.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                case 3: VariableGeneral.CntProgress = 25; VariableGeneral.MessProgress = "NumTable";
                        //.PositionTableActif;
                        try {
                            VariableGeneral.Diagnostic.setPositionTableActif(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "NumTable:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.NumTable:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.NumTable.catch:" + Champs[idxC] + Newligne + e.getMessage();                        }
                        break;
                    case 4: VariableGeneral.CntProgress = 30; VariableGeneral.MessProgress = "Pointeur";
                        //.TablePointeur;
                        try {
                            VariableGeneral.Diagnostic.setTablePointeur(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Pointeur:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.Pointeur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Pointeur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 5: VariableGeneral.CntProgress = 35; VariableGeneral.MessProgress = "Pile";
                        //.NiveauPile;
                        try {
                            // NiveauPile, NiveauCR and NiveauAlimCapteur are floats; only NiveauCR
                            // is capped.
                            VariableGeneral.Diagnostic.setNiveauPile(Float.parseFloat(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Pile:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.Pile:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++; VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Pile.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 6: VariableGeneral.CntProgress = 40; VariableGeneral.MessProgress = "CR2032";
                        //.NiveauCR;
                        try {
                            Float NiveauCR = Float.parseFloat(Champs[idxC]);
                            // Any level above 99.9 is stored as exactly 100, e.g. 100.4 becomes
                            // 100 while 99.9 is kept; the raw text still goes to messageinfo.
                            if (NiveauCR > 99.9F) NiveauCR = 100F;
                            VariableGeneral.Diagnostic.setNiveauCR(NiveauCR);
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "CR2032:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.CR2032:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.CR2032.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 7: VariableGeneral.CntProgress = 45; VariableGeneral.MessProgress = "AlimCapteur";
                        //.NiveauAlimCapteur;
                        try {
                            VariableGeneral.Diagnostic.setNiveauAlimCapteur(Float.parseFloat(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "AlimCapteur:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.AlimCapteur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.AlimCapteur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 8: VariableGeneral.CntProgress = 50; VariableGeneral.MessProgress = "Heure";
                        //.Heure;
                        try {
                            // Time and date parts come one integer per line in the order Heure,
                            // Minute, Seconde, Jour, Date, Mois, Annee; bLireHeure and bLireDate
                            // fill the same Diagnostic fields, so the latest read wins.
                            VariableGeneral.Diagnostic.setHeure(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Heure:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.Heure:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Heure.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 9: VariableGeneral.CntProgress = 55; VariableGeneral.MessProgress = "Minute";
                        //.Minute;
                        try {
                            VariableGeneral.Diagnostic.setMinute(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Minute:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.Minute:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Minute.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 10: VariableGeneral.CntProgress = 60; VariableGeneral.MessProgress = "Seconde";
                        //.Seconde;
                        try {
                            VariableGeneral.Diagnostic.setSeconde(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Seconde:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.Seconde:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Seconde.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 11: VariableGeneral.CntProgress = 65; VariableGeneral.MessProgress = "Jour";
                        //.Jour;
                        try {
                            VariableGeneral.Diagnostic.setJour(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Jour:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.Jour:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Jour.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 12: VariableGeneral.CntProgress = 70; VariableGeneral.MessProgress = "Date";
                        //.Date;
                        try {
                            VariableGeneral.Diagnostic.setDate(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Date:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.Date:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Date.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 13: VariableGeneral.CntProgress = 75; VariableGeneral.MessProgress = "Mois";
                        //.Mois;
                        try {
                            VariableGeneral.Diagnostic.setMois(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Mois:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.Mois:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne +  "LireDiagnotic.Mois.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 14: VariableGeneral.CntProgress = 77; VariableGeneral.MessProgress = "Année";
                        //.Annee;
                        try {
                            VariableGeneral.Diagnostic.setAnnee(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Annee:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.Annee:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne +  "LireDiagnotic.Annee.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 15: VariableGeneral.CntProgress = 80; VariableGeneral.MessProgress = "NombreTable";
                        //.NbreTableUtilise;
                        try {
                            VariableGeneral.Diagnostic.setNbreTableUtilise(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "NombreTable:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.NombreTable:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.NombreTable.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 16: VariableGeneral.CntProgress = 82; VariableGeneral.MessProgress = "PrésenceCapteur";
                        //.PresenceCapteur;
                        try {
                            // Presence is decided by looking for the character '0' anywhere in the
                            // line: '1' gives true, '0' gives false, and so does '10'.
                            if ((Champs[idxC].indexOf('0')) >= 0)  VariableGeneral.Diagnostic.setPresenceCapteur(false);
                            else   VariableGeneral.Diagnostic.setPresenceCapteur(true);
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "PresenceCapteur:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.PresenceCapteur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.PresenceCapteur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                            Log.e(TAG, "LireDiagnotic.PresenceCapteur.catch:" + Champs[idxC] + Newligne + e.getMessage());
                        } break;
                    case 17: VariableGeneral.CntProgress = 84; VariableGeneral.MessProgress = "SignalCapteur";
                        //.CapteurSignal;
                        try {
                            VariableGeneral.Diagnostic.setCapteurSignal((Float.parseFloat(Champs[idxC])));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SignalCapteur:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.SignalCapteur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.SignalCapteur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 18: VariableGeneral.CntProgress = 86; VariableGeneral.MessProgress = "SignalHauteur";
                        //.CapteurHauteur;
                        try {
                            VariableGeneral.Diagnostic.setCapteurHauteur((Float.parseFloat(Champs[idxC])));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SignalHauteur:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.SignalHauteur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.SignalHauteur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 19: VariableGeneral.CntProgress = 90; VariableGeneral.MessProgress = "SignalDébit";
                        //.CapteurCalcule;
                        try {
                            VariableGeneral.Diagnostic.setCapteurCalcule((Float.parseFloat(Champs[idxC])));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SignalDebit:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.SignalDebit:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.SignalDebit.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 20: VariableGeneral.CntProgress = 95; VariableGeneral.MessProgress = "SignalCumul";
                        //.CapteurCumul;
                        try {
                            VariableGeneral.Diagnostic.setCapteurCumul((Float.parseFloat(Champs[idxC])));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SignalCumul:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.SignalCumul:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.SignalCumul.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 21: VariableGeneral.CntProgress = 96; VariableGeneral.MessProgress = "Totalisateur";
                        //.Totalisateur;
                        try {
                            VariableGeneral.Diagnostic.setTotalisateur((Float.parseFloat(Champs[idxC])));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Totalisateur:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.Totalisateur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Totalisateur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 22: VariableGeneral.CntProgress = 97; VariableGeneral.MessProgress = "TypeCalcul";
                        //.TypeCalcul;
                        try {
                            VariableGeneral.Diagnostic.setTypeCalcul(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "TypeCalcul:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.TypeCalcul:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.TypeCalcul.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 23: VariableGeneral.CntProgress = 99; VariableGeneral.MessProgress = "EndTrame";
                        //.EndTrame;
                        try {
                            // The 24th non-empty line is stored as EndTrame, replacing the shared
                            // value.
                            VariableGeneral.EndTrame = Champs[idxC];
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "EndTrame:" + Champs[idxC];
                            Log.d(TAG, "LireDiagnotic.EndTrame:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.EndTrame.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    // A line after the 24th is reported in messageErreur but not counted in
                    // Erreur, so it does not fail the call.
                    default: VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.OutOfRange.default:" + Champs[idxC];
                        break;
                } //switch
          IndTOR++;
         } //if
        }//FOR

        // Any failed field makes the whole call return false; the fields that did parse are
        // already stored in VariableGeneral.Diagnostic.
        if (Erreur > 0) {
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.Erreur:" + String.valueOf(Erreur);
            return false;
        } else  return true;
    } else { VariableGeneral.MessProgress = "Terminé"; VariableGeneral.CntProgress = 100; return false;  }

} //LireDiagnostic;




    /**
     * Resets the totaliser with command 'c'. After the handshake it waits for one more '=', sends
     * '1' plus Newligne as one command, then watches the reply with 100 ms sleeps for up to 30
     * empty passes, about 3 s of silence. The text received and the pass count are shown live in
     * MessProgress. Success requires a ')' in the reply.
     */
    public boolean bBtnEraseTotalisateur() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();

        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi 'c'"; if(!EnvoiCar("c"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=37; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection
        // The extra '=' after '#' is the device's go-ahead for the confirmation value.
        VariableGeneral.CntProgress=38; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=39; VariableGeneral.MessProgress="Envoi '1'";

        // '1' and the separator go out together in one Envoyer_Commande_Bluetooth write, whereas
        // bBtnEraseFlash sends the same two parts with separate EnvoiCar calls.
        String sTrame = "1"+Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"sendRazTotalisateur:"+sTrame+".";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(sTrame.getBytes()))
        {
            VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RazTotalisateur.erreur.";
            VariableGeneral.CntProgress=100;
            return false;
        }

        // Progress stays at 40 until a chunk arrives and then at 50; MessProgress is replaced on
        // every pass by the live reply.
        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="Reset du totalisateur...";
        int cnt=0,cntMax=30;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            // The message rebuilt on every pass shows the text received so far and the idle count,
            // e.g. 'Reçu:' followed by the reply, then '3' on the next line after three quiet
            // passes.
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        // Logs the final idle count with the X/dot trace of the 100 ms passes.
        Log.d(TAG,"TOR(c) Espace max="+cnt+"(.) : "+sAffiche);

        // res is 1 only when the wait ran out with nothing received at all; even one character
        // makes res 0, and then the presence of ')' decides the result.
        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            // A reply without ')' fails with the 'manque' message, whether it ended by timeout or
            // by StopProgress.
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseTotalisateur.Erreur:manque')'"; return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseTotalisateur.Erreur:"+String.valueOf(res); return false;}
    }


    /**
     * Erases the flash memory with command 'y': handshake, one more '=', then '1' and the
     * separator as two EnvoiCar calls. The reply is polled once a second for up to 30 empty
     * passes, so up to about 30 s of silence is allowed after the last chunk. Success requires
     * ')'.
     */
    public boolean bBtnEraseFlash() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();

        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi 'y'"; if(!EnvoiCar("y"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=35; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        // A failure of either EnvoiCar call disconnects the link inside EnvoiCar and returns false
        // before the wait begins.
        VariableGeneral.CntProgress=37; VariableGeneral.MessProgress="Envoi '1'"; if(!EnvoiCar("1"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=39; VariableGeneral.MessProgress="Envoi 'ENTER'"; if(!EnvoiCar(Newligne))return false;//erreur lors de la connection

        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="Effacement de la mémoire Flash...";
        int cnt=0,cntMax=30;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            // One-second sleeps mean StopProgress and the ')' test are each looked at only once a
            // second; each chunk still resets the count.
            Thread.sleep(1000); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d(TAG,"TOR(y) Espace max="+cnt+"(.) : "+sAffiche);

        // Here a reply counts from 2 characters: a timed-out single character gives res 1, while
        // two characters without ')' give the 'manque' error instead.
        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 2)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseFlash.Erreur:manque')'"; return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseFlash.Erreur:"+String.valueOf(res); return false;}
    }


    /**
     * Erases the EEPROM with command 'x', sending '1' and the separator after the final '='. The
     * reply is polled every 10 s for up to 36 empty passes, up to six minutes of silence counted
     * from the last chunk. Success requires ')'.
     */
    public boolean bBtnEraseEeprom() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();

        VariableGeneral.CntProgress=5; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur(
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur=
        VariableGeneral.CntProgress=15; VariableGeneral.MessProgress="Envoi 'x'"; if(!EnvoiCar("x"))return false;//erreurx
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur=
        VariableGeneral.CntProgress=25; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur#
        VariableGeneral.CntProgress=27; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur=
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi '1'"; if(!EnvoiCar("1"))return false;//erreur1
        VariableGeneral.CntProgress=32; VariableGeneral.MessProgress="Envoi 'Enter'"; if(!EnvoiCar(Newligne))return false;//erreur Enter

        VariableGeneral.CntProgress=35; VariableGeneral.MessProgress="Effacement de la mémoire Eeprom...";
        // cntMax 36 with 10 s sleeps gives the longest idle limit of all the waits in this class.
        int cnt=0,cntMax=36;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            { sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception); sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50+sAttendu.length()*2; cnt=0;} //reinitalise le watchdog


            // The 10 s sleep also delays the reaction to ')' and to StopProgress by up to 10 s.
            // Progress follows the reply length, 50 plus 2 per character, e.g. 10 characters show
            // 70.
            Thread.sleep(10000);  cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d(TAG,"TOR(x) Espace max="+cnt+"(.) : "+sAffiche);

        // Same 2-character rule as the flash erase: a timed-out reply of 0 or 1 character gives
        // res 1.
        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 2)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
                if (sAttendu.contains(")"))
                    return true;
                else
                { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseEeprom.Erreur:manque')'"; return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseEeprom.Erreur:"+String.valueOf(res); return false;}
    }


    /**
     * Switches the relay on with command 'a'. No value is sent: after '#' the method watches the
     * reply directly with 100 ms sleeps for up to 15 empty passes, about 1.5 s, and succeeds only
     * when ')' arrived. bRelaisOff, bRelaisReset, bDELVerte and bDELRouge use the same pattern
     * with their own command characters.
     */
    public boolean bRelaisOn() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi 'a'"; if(!EnvoiCar("a"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection


        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="Relais ON...";
        int cnt=0,cntMax=15;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d(TAG,"RELAIS(on) Espace max="+cnt+"(.) : "+sAffiche);

        // res is 1 only for a silent timeout; any reply without ')' fails with the 'Erreur')''
        // message instead.
        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
                if (sAttendu.contains(")"))
                    return true;
                else
                { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisOn.Erreur')'";return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisOn.Erreur:"+String.valueOf(res);return false;}
    }

    /**
     * Same exchange as bRelaisOn with command 'b'; the reply must contain ')' before 15 quiet
     * passes of 100 ms go by.
     */
    public boolean bRelaisOff() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi 'b'"; if(!EnvoiCar("b"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection


        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="Relais OFF...";
        int cnt=0,cntMax=15;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d(TAG,"RELAIS(off) Espace max="+cnt+"(.) : "+sAffiche);

        // Zero characters after 15 empty passes gives res 1; a partial reply without ')' is
        // reported separately.
        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisOff.Erreur')'";return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisOff.Erreur:"+String.valueOf(res);return false;}
    }


    /**
     * Same exchange with the command character '1', sent right after the opening '='; success
     * needs ')' within the 1.5 s idle window.
     */
    public boolean bRelaisReset() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        // '1' is the command letter here, while the erase methods send the same character as a
        // confirmation after their own command.
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi '1'"; if(!EnvoiCar("1"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection

        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="Relais RESET...";
        int cnt=0,cntMax=15;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d(TAG,"RELAIS(reset) Espace max="+cnt+"(.) : "+sAffiche);

        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisReset.Erreur')'";return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisReset.Erreur:"+String.valueOf(res);return false;}
    }

    /**
     * Command '6' through the same no-value exchange; success needs ')' in the reply before 15
     * quiet passes.
     */
    public boolean bDELVerte() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi '6'"; if(!EnvoiCar("6"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection


        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="DEL Verte...";
        int cnt=0,cntMax=15;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d(TAG,"DEL Verte Espace max="+cnt+"(.) : "+sAffiche);

        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"DELVerte.Erreur')'";return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"DELVerte.Erreur:"+String.valueOf(res);return false;}
    }

    /**
     * Command '7', otherwise the same exchange as bDELVerte, with its own 'DEL Rouge' log label
     * and error names.
     */
    public boolean bDELRouge() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi '7'"; if(!EnvoiCar("7"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection

        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="DEL Rouge...";
        int cnt=0,cntMax=15;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d(TAG,"DEL Rouge Espace max="+cnt+"(.) : "+sAffiche);

        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"DELRouge.Erreur')'";return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"DELRouge.Erreur:"+String.valueOf(res);return false;}
    }
    
    /**
     * Renames the Bluetooth module itself instead of talking to the device protocol, so no '('
     * handshake is used. It sends '$$$', waits 500 ms, sends 'SN,' plus the trimmed
     * ConfigActivity.NomBluetooth and Newligne, waits 200 ms, then sends '---' with '\n'. No reply
     * is read; the text appended to messageinfo is whatever
     * ConfigActivity.ReceptionModuleBluetooth already held.
     */
    public boolean bEcritModuleBluetooth() throws InterruptedException
    {
        VariableGeneral.CntProgress=15; VariableGeneral.MessProgress="Vide buffer";

        // An abort requested before the call makes it return false without sending anything; once
        // started, StopProgress is not checked again.
        if (!VariableGeneral.StopProgress)
        {                
	      VideBufferBT();
	      VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Connect ModuleBluetooth";
		    if(!BluetoothCommunication.Envoyer_Commande_Bluetooth("$$$".getBytes()))
		    {
		   	 VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EcritModuleBluetooth.Erreur:$$$";
		   	 return false;//erreur lors de la connection
		    }
		    // The half-second pause separates '$$$' from the next command; bLireModuleBluetooth
		    // uses the same delay.
		    Thread.sleep(500);

	      VariableGeneral.CntProgress=45; VariableGeneral.MessProgress="Demande ModuleBluetooth";
		    //envoi le renommé
		  	String sTrame = "SN,"+ConfigActivity.NomBluetooth.trim()+Newligne;
			  // Example: a NomBluetooth of '  Station 4 ' is sent as 'SN,Station 4' followed by
			  // Newligne, and that same text goes into messageinfo.
			  VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsendModuleBluetooth:"+sTrame+".";
	  		if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(sTrame.getBytes()))
	  		{
	  		 VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EcritModuleBluetooth.Erreur:"+sTrame;
	  		 return false;//erreur lors de la connection
	  		}

        // A 200 ms pause follows the rename before the closing command.
        Thread.sleep(200);
  		
	      VariableGeneral.CntProgress=70; VariableGeneral.MessProgress="fini";
  		  // Nothing is read in this method, so the 'BUFFER=' entry shows the text left by an
  		  // earlier bLireModuleBluetooth, or an empty string if none has filled it.
  		  VariableGeneral.messageinfo=VariableGeneral.messageinfo+"BUFFER=\n"+ConfigActivity.ReceptionModuleBluetooth;
        
        // '---' closes the sequence opened by '$$$'; if it fails the call returns false even
        // though the new name was already sent.
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth("---\n".getBytes()))
        {
         VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EcritModuleBluetooth.Erreur:---\n";
         return false;
        }
        return true;
      }
      else
      { 
          return false;
      }
           
    }




	/**
	 * Reads the module's settings: '$$$', a 500 ms pause, then 'x\n', and collects the reply into
	 * ConfigActivity.ReceptionModuleBluetooth with 500 ms sleeps until ')', StopProgress, or five
	 * empty passes, about 2.5 s of silence. A timeout with under 50 characters fails; otherwise
	 * the text is copied into messageinfo and the sequence is closed with '---\n'.
	 */
	public boolean bLireModuleBluetooth() throws InterruptedException {
		int vCompt=0;
		String strCntSync="";
		// The static reply buffer is emptied here, so after a call it holds only this read's text,
		// which bEcritModuleBluetooth later copies into its own trace.
		ConfigActivity.ReceptionModuleBluetooth="";

		VariableGeneral.CntProgress=15;
		VariableGeneral.MessProgress="Vide buffer";
		// StopProgress is checked here and in the read loop, not between the sends.
		if( VariableGeneral.StopProgress== true ){return(false);}
		this.VideBufferBT();

		VariableGeneral.CntProgress=30;
		VariableGeneral.MessProgress="Connect ModuleBluetooth";
		if( !BluetoothCommunication.Envoyer_Commande_Bluetooth("$$$".getBytes()) ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireModuleBluetooth.Erreur:$$$";
			return( false );
		}
		Thread.sleep(500);

		VariableGeneral.CntProgress=45;
		VariableGeneral.MessProgress="Demande ModuleBluetooth";
		
		// 'x' plus '\n' is sent right after the pause; its reply is what the loop below collects.
		if( !BluetoothCommunication.Envoyer_Commande_Bluetooth("x\n".getBytes()) ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"lireModuleBluetooth.Erreur:x\n";
			return( false );
		}
	
		VariableGeneral.CntProgress=75;
		VariableGeneral.MessProgress="Lecture trame";
		vCompt=0;
		while( (vCompt<5) && (VariableGeneral.StopProgress==false) ) {
			boolean bRetour=BluetoothCommunication.Attendre_Reception_Bluetooth(1);
			if( bRetour ){
				ConfigActivity.ReceptionModuleBluetooth=ConfigActivity.ReceptionModuleBluetooth+new String(BluetoothCommunication.bufferReception);
				strCntSync=strCntSync+"X";
				vCompt=0;
				VariableGeneral.CntProgress=90;
			}
			// Each pass sleeps 500 ms; the chunk's pass leaves vCompt at 1, so four more empty
			// passes end the read.
			Thread.sleep(500);
			vCompt=vCompt+1;
			strCntSync=strCntSync+".";
			
			// indexOf finds a ')' anywhere in the accumulated text, whichever chunk delivered it.
			if( ConfigActivity.ReceptionModuleBluetooth.indexOf(")")>=0 ){ break; }
		}
		Log.d(TAG, "TOR(BT) Espace max="+vCompt+"(.) : "+strCntSync );
		if( (vCompt>=5) && (ConfigActivity.ReceptionModuleBluetooth.length()<50) ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"ModuleBluetooth.TimeOut";
			return(false);
		}
		VariableGeneral.CntProgress=100;
		VariableGeneral.MessProgress="fini";
		VariableGeneral.messageinfo=VariableGeneral.messageinfo+"BUFFER=\n"+ConfigActivity.ReceptionModuleBluetooth;
		
		// '---' is sent only on success; a timeout returns before it.
		if( !BluetoothCommunication.Envoyer_Commande_Bluetooth("---\n".getBytes()) ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LitModuleBluetooth.Erreur:---\n";
			return( false );
		}
		return( true );
	}
	
	/**
	 * Reads the clock calibration with command 'X'. The first non-empty line is parsed as an
	 * integer into ConfigActivity.CalHorloge and the second is stored as EndTrame; parse failures
	 * are counted in vErreur and any failure returns false. Collection uses 10 ms sleeps and stops
	 * after five empty passes, on ')' or on an abort.
	 */
	public boolean bLireCalHorloge() throws InterruptedException {
		int vCompt=0;
		int vErreur=0;
		String strCntSync="";
		String ReceptionCalHorloge="";
		
		VariableGeneral.CntProgress=1;
		VariableGeneral.MessProgress="Vide buffer";
		VideBufferBT();				

		VariableGeneral.CntProgress=10;
		VariableGeneral.MessProgress="Envoi '('";
		if( !EnvoiCar("(") ){ return(false); }

		VariableGeneral.CntProgress=20;
		VariableGeneral.MessProgress="Attend '='";
		if( !AttendCar("=") ){ return(false); }

		VariableGeneral.CntProgress=30;
		VariableGeneral.MessProgress="Envoi 'X'";
		// 'X' is the command letter; uppercase, unlike 'x' used for the EEPROM erase.
		if( !EnvoiCar("X") ){ return(false); }

		VariableGeneral.CntProgress=33;
		VariableGeneral.MessProgress="Attend '='";
		if( !AttendCar("=") ){ return(false); }

		VariableGeneral.CntProgress=37;
		VariableGeneral.MessProgress="Envoi '#'";
		if( !EnvoiCar("#") ){ return(false); }

		VariableGeneral.CntProgress=40;
		VariableGeneral.MessProgress="Lecture de la calibration de l'horloge...";
		vCompt=0;
		while( (vCompt<5) && (VariableGeneral.StopProgress==false) ) {
			if( BluetoothCommunication.Attendre_Reception_Bluetooth(1) ){
				ReceptionCalHorloge=ReceptionCalHorloge+new String(BluetoothCommunication.bufferReception);
				strCntSync=strCntSync+"X";
				vCompt=0;
				VariableGeneral.CntProgress=50;
			}
			Thread.sleep(10);
			strCntSync=strCntSync+".";
			vCompt=vCompt+1;
			if( ReceptionCalHorloge.indexOf(")")>=0 ){ break; }
		}
		Log.d(TAG, "TOR(X) Espace max="+vCompt+"(.) : "+strCntSync );
		// Rejected only when the wait timed out with fewer than 2 characters; progress is then
		// closed with 'Terminé' and false is returned without an entry in messageErreur.
		if( (vCompt>=5) && (ReceptionCalHorloge.length()<2) ){
			VariableGeneral.MessProgress="Terminé";
			VariableGeneral.CntProgress=100;
			return(false);
		}

		String[] ValueString=ReceptionCalHorloge.split("\n");
		int InComp=0;
		for( int i=0;i<ValueString.length;i++ ) {
			if( ValueString[i].length()<=0 ){continue;}
			// InComp++ picks the case before advancing, so the first non-empty line reaches case 0
			// and the second case 1 regardless of the order the cases are written in; a third line
			// goes to default and is logged but not counted.
			switch( InComp++ ) {
			case 1 :
				VariableGeneral.CntProgress=90;
				VariableGeneral.MessProgress="EndTrame";
				try{
					VariableGeneral.EndTrame=(ValueString[i]);
					VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"EndTrame:"+ValueString[i];
				}catch( Exception ex ) {
					VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalHorloge.EndTrame.catch:"+ValueString[i]+Newligne+ex.getMessage();
					vErreur++;
				}
				break;
			case 0 :
				try{
					VariableGeneral.CntProgress=75;
					VariableGeneral.MessProgress="Lire CalHorloge";
					// CalHorloge is parsed as an integer, and it is the value bEnrCalHorloge sends
					// back.
					ConfigActivity.CalHorloge=Integer.parseInt(ValueString[i]);
					VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"CalHorloge:"+ValueString[i];
				}catch( Exception ex ) {
					VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalHorloge.catch:"+ValueString[i]+Newligne+ex.getMessage();
					vErreur++;
				}
				break;
			default :
				VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalHorloge.OutOfRange.default:"+ValueString[i];
			}
		}
		// Counted failures fail the call with their number; lines logged by default do not count.
		if( vErreur>0 ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalHorloge.Erreur:"+String.valueOf(vErreur);
			return( false );
		}
		return(true);
	}

	/**
	 * Writes the clock calibration with command 'Y': after the handshake and an extra '=', it
	 * sends ConfigActivity.CalHorloge, waits for '=', then sends VariableGeneral.ModeDeMesure,
	 * each as text ended by '\n'. In this class ModeDeMesure is set only by bLireErrorState. No
	 * reply is read after the last value.
	 */
	public boolean bEnrCalHorloge() throws InterruptedException {

		VariableGeneral.CntProgress=10;
		VariableGeneral.MessProgress="Vide buffer";
		VideBufferBT();

		VariableGeneral.CntProgress=20;
		VariableGeneral.MessProgress="Envoi '('";
		if( !EnvoiCar("(") ){ return(false); }
		
		VariableGeneral.CntProgress=30;
		VariableGeneral.MessProgress="Attend '='";
		if( !AttendCar("=") ){ return(false); }
		
		VariableGeneral.CntProgress=40;
		VariableGeneral.MessProgress="Envoi 'Y'";
		if( !EnvoiCar("Y") ){ return(false); }
		
		VariableGeneral.CntProgress=50;
		VariableGeneral.MessProgress="Attend '='";
		if( !AttendCar("=") ){ return(false); }
		
		VariableGeneral.CntProgress=60;
		VariableGeneral.MessProgress="Envoi '#'";
		if( !EnvoiCar("#") ){ return(false); }
		
		VariableGeneral.CntProgress=70;
		VariableGeneral.MessProgress="Attend '='";
		// The '=' after '#' is the go-ahead for CalHorloge; a second '=' precedes ModeDeMesure.
		if( !AttendCar("=") ){ return(false); }
		
		VariableGeneral.CntProgress=80;
		VariableGeneral.MessProgress="Ecrit CalHorloge";
		// The value read by bLireCalHorloge is sent back as String.valueOf text, ended by a fixed
		// '\n' instead of Newligne.
		String sendCalHorloge=String.valueOf(ConfigActivity.CalHorloge)+"\n";
		VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"sendCalHorloge:"+sendCalHorloge+".";
		if( !BluetoothCommunication.Envoyer_Commande_Bluetooth(sendCalHorloge.getBytes() )){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalHorloge.erreur:Ecrit_CalHorloge.";
			return( false );
		}
			
		VariableGeneral.CntProgress=85;
		VariableGeneral.MessProgress="Attend '='";
		if( !AttendCar("=") ){ return(false); }

		VariableGeneral.CntProgress=90;
		VariableGeneral.MessProgress="Ecrit ModeDeMesure";
		// ModeDeMesure goes out the same way, right after its own '='.
		String sendModeDeMesure=String.valueOf(VariableGeneral.ModeDeMesure)+"\n";
		VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"sendModeDeMesure:"+sendModeDeMesure+".";
		if( !BluetoothCommunication.Envoyer_Commande_Bluetooth(sendModeDeMesure.getBytes())){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalHorloge.erreur:Ecrit_ModeDeMesure.";
			return( false );
		}
		return( true );
	}
	
	/**
	 * Reads identification with command 'U': the first non-empty line is the serial number text,
	 * the next two are parsed as integers into ProgVersion and ProgRevision of
	 * ConfigActivity.EepromInterne, and the fourth becomes EndTrame. Those version and revision
	 * values choose the frame layout in bLireConfig and bEcritConfig, so for the layout to match
	 * the device this read has to come first. Any parse failure is counted and fails the call.
	 */
	public boolean bLireSerial() throws InterruptedException {
		int vCompt=0;
		int vErreur=0;
		String strCntSync=""; 
		String ReceptionSerial="";

		VariableGeneral.CntProgress=1;
		VariableGeneral.MessProgress="Vide buffer";
		VideBufferBT();
		
		VariableGeneral.CntProgress=10;
		VariableGeneral.MessProgress="Envoi '('";
		if( !EnvoiCar("(") ){ return(false); }
		
		VariableGeneral.CntProgress=20;
		VariableGeneral.MessProgress="Attend '='";
		if( !AttendCar("=") ){ return(false); }
		
		VariableGeneral.CntProgress=30;
		VariableGeneral.MessProgress="Envoi 'U'";		
		// 'U' selects the identification frame; each handshake failure returns false.
		if( !EnvoiCar("U") ){ return(false); }
 		
		VariableGeneral.CntProgress=33;
		VariableGeneral.MessProgress="Attend '='";
		if( !AttendCar("=") ){ return(false); }
		
		VariableGeneral.CntProgress=37;
		VariableGeneral.MessProgress="Envoi '#'";
		if( !EnvoiCar("#") ){ return(false); }
		
		VariableGeneral.CntProgress=40;
		VariableGeneral.MessProgress="Lecture du numéro de série...";
		vCompt=0;
		while( (vCompt<5) && (VariableGeneral.StopProgress==false) ) {
			if( BluetoothCommunication.Attendre_Reception_Bluetooth(1) ) {
				ReceptionSerial=ReceptionSerial+new String(BluetoothCommunication.bufferReception);
				strCntSync=strCntSync+"X";
				VariableGeneral.CntProgress=50;
				vCompt=0;
			}
			Thread.sleep(10);
			strCntSync=strCntSync+".";
			vCompt=vCompt+1;
			if( ReceptionSerial.indexOf(")")>=0 ){ break; }
		}
		Log.d(TAG, "TOR(U) Espace max="+vCompt+"(.) : "+strCntSync );
		
		// 17 characters is the minimum accepted after a timeout; a shorter timed-out reply fails
		// with code 1.
		if( (vCompt>=5) && (ReceptionSerial.length()<17) ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireSerial.Erreur:"+String.valueOf(1);
			return( false );
		}
		
		String[] ValueString=ReceptionSerial.split("\n");
		int InComp=0;
		for( int i=0;i<ValueString.length;i++ ) {
			if( ValueString[i].length()<=0 ){continue;}
			switch( InComp++ ) {
			case 0 :
				try{
					VariableGeneral.CntProgress=70;
					VariableGeneral.MessProgress="Lire NumSerial";
					// The serial number is stored as text, untrimmed, so any spaces or a carriage
					// return left in the line are kept.
					ConfigActivity.EepromInterne.setSerialNumber( ValueString[i] );
					VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"NumSerial:"+ValueString[i];
				}catch( Exception ex ) {
					VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireNumSerial.catch:"+ValueString[i]+Newligne+ex.getMessage();
					vErreur++;
				}
				break;
			case 1 :
				try{
					VariableGeneral.CntProgress=80;
					VariableGeneral.MessProgress="Lire VersionProg";
					// ProgVersion and ProgRevision must be plain integers; a failure leaves the
					// previous values in EepromInterne, and those are what bLireConfig and
					// bEcritConfig test.
					ConfigActivity.EepromInterne.setProgVersion( Integer.parseInt(ValueString[i]) );
					VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"VersionProg:"+ValueString[i];
				}catch( Exception ex ) {
					VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireVersionProg.catch:"+ValueString[i]+Newligne+ex.getMessage();
					vErreur++;
				}
				break;
			case 2 :
				try{
					VariableGeneral.CntProgress=90;
					VariableGeneral.MessProgress="Lire RevisionProg";
					ConfigActivity.EepromInterne.setProgRevision( Integer.parseInt(ValueString[i]) );
					VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"Revisionprog:"+ValueString[i];
				}catch( Exception ex ) {
					VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireRevisionProg.catch:"+ValueString[i]+Newligne+ex.getMessage();
					vErreur++;
				}
				break;
			case 3 :
				VariableGeneral.CntProgress=99;
				VariableGeneral.MessProgress="EndTrame";
				try{
					VariableGeneral.EndTrame=(ValueString[i]);
					VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"EndTrame:"+ValueString[i];
				}catch( Exception ex ) {
					VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireSerial.EndTrame.catch:"+ValueString[i]+Newligne+ex.getMessage();
					vErreur++;
				}
				break;
			default :
				VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireSerial.OutOfRange.default:"+ValueString[i];
			}
		}
		if( vErreur >0 ){
			// On failure the whole raw reply is appended so the failing lines can be seen in
			// context.
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireSerial.Erreur:"+String.valueOf(vErreur)+Newligne+ReceptionSerial;
			return( false );
		}
		return( true );
	}



	/**
	 * Reads the stored configuration with command 'V' into ConfigActivity.EepromInterne. Chunks
	 * are collected with 10 ms sleeps until ')', StopProgress, or five empty passes. Non-empty
	 * lines map by position: three DateCreation parts, the two erase counters, three-part groups
	 * for DatePile, DateCR, DateLastBTConnexion, DateLastUSBConnexion, DateLastBPConnexion,
	 * DateLastCapteurPresent and DateLastCapteurAbsent, then EtatCapteurpresent, CoefPile,
	 * CoefPileCR, MotDePasse and the tail. Positions 27 to 31 depend on the version read by
	 * bLireSerial; each parse failure is counted and fails the call.
	 */
	public boolean bLireConfig() throws InterruptedException {

		// cpt first carries the frame verdict, 1 on a short timeout, and is then reset and reused
		// to count failed fields.
		int cpt = 0;
		String sTrace = "";

		VariableGeneral.CntProgress = 1;
		VariableGeneral.MessProgress= "Vide buffer";
		// Vide le buffer de réception
		VideBufferBT();

		VariableGeneral.CntProgress = 10;
		VariableGeneral.MessProgress= "Envoi '('";
		// Demande 1 : '('
		if (!EnvoiCar("("))
		{
			return false;
		} 

		VariableGeneral.CntProgress = 20;
		VariableGeneral.MessProgress= "Attend '='";
		// Attend : '='
		if (!AttendCar("="))
		{
			return false;
		} 
		VariableGeneral.CntProgress = 30;
		VariableGeneral.MessProgress= "Envoi 'V'";
		// Demande 2 : 'V'
		if (!EnvoiCar("V"))
		{
			return false;
		}
		VariableGeneral.CntProgress = 20;
		VariableGeneral.MessProgress= "Attend '='";
		// Attend : '='
		if (!AttendCar("="))
		{
			return false;
		} 
		VariableGeneral.CntProgress = 30;
		VariableGeneral.MessProgress= "Envoi '#'";
		// Demande 3 : '#'
		if (!EnvoiCar("#"))
		{
			return false;
		}
		VariableGeneral.CntProgress = 40;
		VariableGeneral.MessProgress= "Lecture de la configuration utilisateur...";
		// Lire la trame
		int tors = 0;
		int indice = 0;
		String trame = "";
		String sTarget = "";
		// Arrêt après 5 attentes successives sans réception, ou sur demande d'arrêt.
		while (tors < 5 && !VariableGeneral.StopProgress) {
			// Each chunk resets tors to 0; it is 1 after the pass's sleep, so four more empty
			// passes end the read.
			if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)) {
				trame = trame
						+ new String(
								BluetoothCommunication.bufferReception);
				tors = 0;
				sTrace = sTrace + "X";
				VariableGeneral.CntProgress = 50;
			}
			Thread.sleep(10);
			tors += 1;
			sTrace = sTrace + ".";
			// Test FIN
			sTarget = ")";
			// indexOf from 0 rescans the whole accumulated frame after every pass, so a ')' is
			// found whichever chunk delivered it.
			indice = trame.indexOf(sTarget, 0);
			if (indice != -1) { // Fin atteinte
				break;
			}// if
		}// while
		Log.d(TAG, "TOR(V) Espace max=" + tors + "(.) : "
				+ sTrace);
		boolean Erreurs = (tors >= 5 && trame.length()<50); // On considère qu'avec moins de 50 caractères ce n'est pas une trame !
		if (Erreurs) {
			cpt = 1;
			VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireConfig.Erreur:" + String.valueOf(cpt);
			// The printed code is always 1 here, and no field has been stored yet.
			return false;
		} else { // Trame reçue.
			// Config utilisateur.
			String[] trame2 = trame.split("\n");
			cpt=0;
			int ligne = 0;
			for (int i = 0; i < trame2.length; i++) {
				if (trame2[i].length() > 0) {
					// ligne++ selects the field from the count of non-empty lines already seen;
					// positions 0 to 29 are the same in both layouts, while 30 and 31 depend on
					// the version.
					switch (ligne++) {
					case 0:
						try {
							VariableGeneral.CntProgress = 51;
							VariableGeneral.MessProgress= "Lire DateCreation_1";
							// Dates arrive as three integers per item and are stored at indexes 0,
							// 1 and 2 of the matching setter, in arrival order.
							ConfigActivity.EepromInterne.setDateCreation(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCreation_1:" + trame2[i] + "";
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCreation_1.catch:" + trame2[i] + Newligne+ e.getMessage(); 
							cpt++;
						} 
						break;
					case 1:
						try {
							VariableGeneral.CntProgress = 52;
							VariableGeneral.MessProgress= "Lire DateCreation_2";
							ConfigActivity.EepromInterne.setDateCreation(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCreation_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCreation_2.catch:" + trame2[i] + Newligne+ e.getMessage(); 
							cpt++;
						}
						break;
					case 2:
						try {
							VariableGeneral.CntProgress = 53;
							VariableGeneral.MessProgress= "Lire DateCreation_3";
							ConfigActivity.EepromInterne.setDateCreation(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCreation_3:" + trame2[i] + "";
							 
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCreation_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 3:
						try {
							VariableGeneral.CntProgress = 58;
							VariableGeneral.MessProgress= "Lire CptEraseEeprom";
							// CounterEraseEeprom and CounterEraseFlash are single integers that
							// bEcritConfig later sends back.
							ConfigActivity.EepromInterne.setCounterEraseEeprom(Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "CptEraseEeprom:" + trame2[i] + "";
							 
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireCptEraseEeprom.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 4:
						try {
							VariableGeneral.CntProgress = 59;
							VariableGeneral.MessProgress= "Lire CptEraseFlash";
							ConfigActivity.EepromInterne.setCounterEraseFlash(Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "CptEraseFlash:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireCptEraseFlash.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 5:
						try {
							VariableGeneral.CntProgress = 60;
							VariableGeneral.MessProgress= "Lire DatePile_1";
							// DatePile, DateCR and every DateLast group use three consecutive
							// lines, stored at indexes 0, 1 and 2.
							ConfigActivity.EepromInterne.setDatePile(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DatePile_1:" + trame2[i] + "";
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatePile_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 6:
						try {
							VariableGeneral.CntProgress = 61;
							VariableGeneral.MessProgress= "Lire DatePile_2";
							ConfigActivity.EepromInterne.setDatePile(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DatePile_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatePile_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 7:
						try {
							VariableGeneral.CntProgress = 62;
							VariableGeneral.MessProgress= "Lire DatePile_3";
							ConfigActivity.EepromInterne.setDatePile(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DatePile_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatePile_3.catch:" + trame2[i] + Newligne+ e.getMessage(); 
							cpt++;
						}
						break; 
					case 8:
						try {
							VariableGeneral.CntProgress = 63;
							VariableGeneral.MessProgress= "Lire DateCr2032_1";
							ConfigActivity.EepromInterne.setDateCR(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCr2032_1:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCr2032_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break; 
					case 9:
						try {
							VariableGeneral.CntProgress = 64;
							VariableGeneral.MessProgress= "Lire DateCr2032_2";
							ConfigActivity.EepromInterne.setDateCR(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCr2032_2:" + trame2[i] + "";
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCr2032_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 10:
						try {
							VariableGeneral.CntProgress = 65;
							VariableGeneral.MessProgress= "Lire DateCr2032_3";
							ConfigActivity.EepromInterne.setDateCR(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCr2032_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCr2032_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break; 
					case 11:
						try {
							VariableGeneral.CntProgress = 66;
							VariableGeneral.MessProgress= "Lire DateLastBT_1";
							ConfigActivity.EepromInterne.setDateLastBTConnexion(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBT_1:" + trame2[i] + "";
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBT_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 12:
						try {
							VariableGeneral.CntProgress = 67;
							VariableGeneral.MessProgress= "Lire DateLastBT_2";
							ConfigActivity.EepromInterne.setDateLastBTConnexion(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBT_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBT_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 13:
						try {
							VariableGeneral.CntProgress = 68;
							VariableGeneral.MessProgress= "Lire DateLastBT_3";
							ConfigActivity.EepromInterne.setDateLastBTConnexion(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBT_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBT_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 14:
						try {
							VariableGeneral.CntProgress = 69;
							VariableGeneral.MessProgress= "Lire DateLastUSB_1";
							ConfigActivity.EepromInterne.setDateLastUSBConnexion(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastUSB_1:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastUSB_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 15:
						try {
							VariableGeneral.CntProgress = 70;
							VariableGeneral.MessProgress= "Lire DateLastUSB_2";
							ConfigActivity.EepromInterne.setDateLastUSBConnexion(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastUSB_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastUSB_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 16:
						try {
							VariableGeneral.CntProgress = 71;
							VariableGeneral.MessProgress= "Lire DateLastUSB_3";
							ConfigActivity.EepromInterne.setDateLastUSBConnexion(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastUSB_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastUSB_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 17:
						try {
							VariableGeneral.CntProgress = 72;
							VariableGeneral.MessProgress= "Lire DateLastBP_1";
							ConfigActivity.EepromInterne.setDateLastBPConnexion(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBP_1:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBP_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 18:
						try {
							VariableGeneral.CntProgress = 73;
							VariableGeneral.MessProgress= "Lire DateLastBP_2";
							ConfigActivity.EepromInterne.setDateLastBPConnexion(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBP_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBP_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 19:
						try {
							VariableGeneral.CntProgress = 74;
							VariableGeneral.MessProgress= "Lire DateLastBP_3";
							ConfigActivity.EepromInterne.setDateLastBPConnexion(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBP_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBP_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 20:
						try {
							VariableGeneral.CntProgress = 75;
							VariableGeneral.MessProgress= "Lire DateLastCaptPresent_1";
							ConfigActivity.EepromInterne.setDateLastCapteurPresent(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurPresent_1:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurPresent_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 21:
						try {
							VariableGeneral.CntProgress = 76;
							VariableGeneral.MessProgress= "Lire DateLastCaptPresent_2";
							ConfigActivity.EepromInterne.setDateLastCapteurPresent(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurPresent_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurPresent_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 22:
						try {
							VariableGeneral.CntProgress = 77;
							VariableGeneral.MessProgress= "Lire DateLastCaptPresent_3";
							ConfigActivity.EepromInterne.setDateLastCapteurPresent(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurPresent_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurPresent_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 23:
						try {
							VariableGeneral.CntProgress = 78;
							VariableGeneral.MessProgress= "Lire DateLastCaptAbsent_1";
							ConfigActivity.EepromInterne.setDateLastCapteurAbsent(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurAbsent_1:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurAbsent_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 24:
						try {
							VariableGeneral.CntProgress = 79;
							VariableGeneral.MessProgress= "Lire DateLastCaptAbsent_2";
							ConfigActivity.EepromInterne.setDateLastCapteurAbsent(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurAbsent_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurAbsent_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 25:
						try {
							VariableGeneral.CntProgress = 80;
							VariableGeneral.MessProgress= "Lire DateLastCaptAbsent_3";
							ConfigActivity.EepromInterne.setDateLastCapteurAbsent(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurAbsent_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurAbsent_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 26: 
						try {
							VariableGeneral.CntProgress = 81;
							VariableGeneral.MessProgress= "Lire EtatCapteurPresent";
							// EtatCapteurpresent is a single integer at position 26 in both
							// layouts.
							ConfigActivity.EepromInterne.setEtatCapteurpresent(Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateEtatCapteurPresent:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireEtatCapteurPresent.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 27: 
						try {
							VariableGeneral.CntProgress = 82;
							VariableGeneral.MessProgress= "Lire CoefPile";
							// The older layout is used when ProgVersion is at most 1 and
							// ProgRevision is under 12: version 1 revision 11 uses it, while
							// version 1 revision 12, version 2 revision 3 and even version 0
							// revision 20 use the newer one, where this line holds an integer and
							// a float separated by a space.
							if( ConfigActivity.EepromInterne.getProgVersion()<=1 && ConfigActivity.EepromInterne.getProgRevision()<12)
							{
								ConfigActivity.EepromInterne.setCoefPile(Integer.parseInt(trame2[i]));
								VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "CoefPile:" + trame2[i] + "";
							}
							else
							{
								// Example: '12 3.25' splits into '12' and '3.25', giving CoefPile
								// 12 and SignalPile 3.25; a line with only '12' has no second
								// part, so Coef[1] throws and the field counts as failed. Only the
								// older layout copies the raw line into messageinfo.
								String[] Coef = trame2[i].split(" ");
								ConfigActivity.EepromInterne.setCoefPile(Integer.parseInt(Coef[0].trim()));
								ConfigActivity.EepromInterne.setSignalPile(Float.parseFloat(Coef[1].trim()));
							}
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireCoefPile.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 28: 
						try {
							VariableGeneral.CntProgress = 83;
							VariableGeneral.MessProgress= "Lire CoefPileCR";
							if( ConfigActivity.EepromInterne.getProgVersion()<=1 && ConfigActivity.EepromInterne.getProgRevision()<12)
							{
								ConfigActivity.EepromInterne.setCoefPileCR(Integer.parseInt(trame2[i]));
								VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "CoefPileCR:" + trame2[i] + "";
							}
							else
							{
								// Same two-part split for the second coefficient: the integer goes
								// to CoefPileCR and the float to SignalPileCR.
								String[] CoefCR = trame2[i].split(" ");
								ConfigActivity.EepromInterne.setCoefPileCR(Integer.parseInt(CoefCR[0].trim()));
								ConfigActivity.EepromInterne.setSignalPileCR(Float.parseFloat(CoefCR[1].trim()));
							}
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireCoefPileCR.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 29: 
						try {
							VariableGeneral.CntProgress = 90;
							VariableGeneral.MessProgress= "Lire MDP";
							ConfigActivity.EepromInterne.setMotDePasse(Integer.parseInt(trame2[i]));
							// The password is stored twice, in EepromInterne and in
							// VariableGeneral.MotDePasse, which bLireErrorState also sets.
							VariableGeneral.MotDePasse=Integer.parseInt(trame2[i]);
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "MDP:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireMDP.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 30: // ancienne version : la fin de trame arrive en ligne 30
						// In the older layout position 30 is the end marker; in the newer one it
						// carries an extra integer and the end marker moves to position 31. Each
						// branch ends with its own break, so the newer branch never falls into
						// case 31.
						if( ConfigActivity.EepromInterne.getProgVersion()<=1 && ConfigActivity.EepromInterne.getProgRevision()<12)
						{
							VariableGeneral.CntProgress = 93;
							VariableGeneral.MessProgress= "EndTrame";
							try {
								VariableGeneral.EndTrame=trame2[i];
								VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "EndTrame:" + trame2[i] + "";
							} catch (Exception e) {
								VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireConfig.EndTrame.catch:" + trame2[i] + Newligne+ e.getMessage();
								cpt++;
							}
							break;
						}
						else
						{	
							try {
								VariableGeneral.CntProgress = 93;
								VariableGeneral.MessProgress= "Lire AlimSatese5v";
								ConfigActivity.EepromInterne.setAlimSatese5v(Integer.parseInt(trame2[i]));
								VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "AlimSatese5v:" + trame2[i] + "";
								
							} catch (Exception e) {
								VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireAlimSatese5v.catch:" + trame2[i] + Newligne+ e.getMessage();
								cpt++;
							}
							break;
						}
					case 31: 
						VariableGeneral.CntProgress = 97;
						VariableGeneral.MessProgress= "EndTrame";
						try {
							// In the newer layout the 32nd non-empty line replaces the shared
							// EndTrame; later lines go to default and are only logged.
							VariableGeneral.EndTrame=trame2[i];
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "EndTrame:" + trame2[i] + "";
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireConfig.EndTrame.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					default:
					{	
						// Extra lines are reported but not counted in cpt, so they never fail the
						// call.
						VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireConfig.OutOfRange.default:" + trame2[i] + "";
						break;
					}
					}//switch
				}// if
			}// for
			if (cpt > 0) {
				// Any failed field makes the result false after the fields that did parse were
				// already stored; the raw frame is appended for diagnosis.
				VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireConfig.Erreur:" + String.valueOf(cpt)+Newligne+trame;
				return false;
			} else
				return true;
		}
	}


/*
 * Writes the device configuration over Bluetooth: it sends each configuration
 * value in turn, waits for an acknowledgement character between steps, and
 * records progress.
 */

    public boolean bEcritConfig() throws InterruptedException {
        // Fields go out in the order bLireConfig reads them, preceded by the serial number,
        // version and revision that bLireSerial reads; each value ends with a fixed '\n' and waits
        // for its own '=', so the device paces the transfer. Any failure returns false with the
        // earlier fields already written.
        VariableGeneral.CntProgress=10;
        VariableGeneral.MessProgress="Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress=20;
        VariableGeneral.MessProgress="Envoi '('";
        if (!EnvoiCar("("))
        {
            return false;
        }
        VariableGeneral.CntProgress=30;
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }
        VariableGeneral.CntProgress=40;
        VariableGeneral.MessProgress="Envoi 'W'";
        // 'W' selects the configuration write; each failed handshake step ends the call before the
        // first field.
        if (!EnvoiCar("W"))
        {
            return false;
        }
        VariableGeneral.CntProgress=43;
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }
        VariableGeneral.CntProgress=47;
        VariableGeneral.MessProgress="Envoi '#'";
        if (!EnvoiCar("#"))
        {
            return false;
        }
        // The '=' after '#' is the device's go-ahead for the first value, the serial number.
        VariableGeneral.CntProgress=49;
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=50;
        VariableGeneral.MessProgress="Ecrit NumSerial";
        // Concatenation with '\n' gives the getter's text form; the same text plus a short field
        // tag goes to messageinfo, e.g. the serial line followed by '.NumSerial'.
        String Envoi = ConfigActivity.EepromInterne.getSerialNumber()+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".NumSerial";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_NumSerial.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=51;
        VariableGeneral.MessProgress="Ecrit VersionProg";
        // Version and revision go back exactly as stored in EepromInterne; they also decide, at
        // the end of this method, whether the extra field is written.
        Envoi = ConfigActivity.EepromInterne.getProgVersion()+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".Version";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_VersionProg.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=52;
        VariableGeneral.MessProgress="Ecrit RevisionProg";
        Envoi = ConfigActivity.EepromInterne.getProgRevision()+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".Revision";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_RevisionProg.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=53;
        VariableGeneral.MessProgress="Ecrit DateCreation_1";
        // Date parts are sent one per line, indexes 0, 1 and 2, the order bLireConfig stored them
        // in.
        Envoi = ConfigActivity.EepromInterne.getDateCreation(0)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DC1";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DateCreation_1.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=54;
        VariableGeneral.MessProgress="Ecrit DateCreation_2";
        Envoi = ConfigActivity.EepromInterne.getDateCreation(1)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DC2";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DateCreation_2.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=55;
        VariableGeneral.MessProgress="Ecrit DateCreation_3";
        Envoi = ConfigActivity.EepromInterne.getDateCreation(2)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DC3";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DateCreation_3.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=60;
        VariableGeneral.MessProgress="Ecrit CptEraseEeprom";
        // The two erase counters follow the creation date, matching positions 3 and 4 of the frame
        // bLireConfig reads.
        Envoi = ConfigActivity.EepromInterne.getCounterEraseEeprom()+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".EraseE";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_CptEraseEeprom.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=61;
        VariableGeneral.MessProgress="Ecrit CptEraseFlash";
        Envoi = ConfigActivity.EepromInterne.getCounterEraseFlash()+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".EraseF";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_CptEraseFlash.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=62;
        VariableGeneral.MessProgress="Ecrit DatePile_1";
        Envoi = ConfigActivity.EepromInterne.getDatePile(0)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DP1";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatePile_1.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=63;
        VariableGeneral.MessProgress="Ecrit DatePile_2";
        Envoi = ConfigActivity.EepromInterne.getDatePile(1)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DP2";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatePile_2.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=64;
        VariableGeneral.MessProgress="Ecrit DatePile_3";
        Envoi = ConfigActivity.EepromInterne.getDatePile(2)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DP3";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatePile_3.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=65;
        VariableGeneral.MessProgress="Ecrit DateCR_1";
        Envoi = ConfigActivity.EepromInterne.getDateCR(0)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DC1";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DateCR_1.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=66;
        VariableGeneral.MessProgress="Ecrit DateCR_2";
        Envoi = ConfigActivity.EepromInterne.getDateCR(1)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DC2";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DateCR_2.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=67;
        VariableGeneral.MessProgress="Ecrit DateCR_3";
        Envoi = ConfigActivity.EepromInterne.getDateCR(2)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DC3";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DateCR_3.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=68;
        VariableGeneral.MessProgress="Ecrit DateLastConnexionBT_1";
        Envoi = ConfigActivity.EepromInterne.getDateLastBTConnexion(0)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DB1";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastConnexionBT_1.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=69;
        VariableGeneral.MessProgress="Ecrit DateLastConnexionBT_2";
        Envoi = ConfigActivity.EepromInterne.getDateLastBTConnexion(1)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DB2";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastConnexionBT_2.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=70;
        VariableGeneral.MessProgress="Ecrit DateLastConnexionBT_3";
        Envoi = ConfigActivity.EepromInterne.getDateLastBTConnexion(2)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DB3";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastConnexionBT_3.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=71;
        VariableGeneral.MessProgress="Ecrit DateLastConnexionUSB_1";
        Envoi = ConfigActivity.EepromInterne.getDateLastUSBConnexion(0)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DU1";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastConnexionUSB_1.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=72;
        VariableGeneral.MessProgress="Ecrit DateLastConnexionUSB_2";
        Envoi = ConfigActivity.EepromInterne.getDateLastUSBConnexion(1)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DU2";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastConnexionUSB_2.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=73;
        VariableGeneral.MessProgress="Ecrit DateLastConnexionUSB_3";
        Envoi = ConfigActivity.EepromInterne.getDateLastUSBConnexion(2)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DU3";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastConnexionUSB_3.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=74;
        VariableGeneral.MessProgress="Ecrit DateLastConnexionBP_1";
        Envoi = ConfigActivity.EepromInterne.getDateLastBPConnexion(0)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DP1";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastConnexionBP_1.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=75;
        VariableGeneral.MessProgress="Ecrit DateLastConnexionBP_2";
        Envoi = ConfigActivity.EepromInterne.getDateLastBPConnexion(1)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DP2";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastConnexionBP_2.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=76;
        VariableGeneral.MessProgress="Ecrit DateLastConnexionBP_3";
        Envoi = ConfigActivity.EepromInterne.getDateLastBPConnexion(2)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".BP3";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastConnexionBP_3.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=77;
        VariableGeneral.MessProgress="Ecrit DateLastCaptPresent_1";
        Envoi = ConfigActivity.EepromInterne.getDateLastCapteurPresent(0)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DLP1";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastCaptPresent_1.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=78;
        VariableGeneral.MessProgress="Ecrit DateLastCaptPresent_2";
        Envoi = ConfigActivity.EepromInterne.getDateLastCapteurPresent(1)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DLP2";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastCaptPresent_2.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=79;
        VariableGeneral.MessProgress="Ecrit DateLastCaptPresent_3";
        Envoi = ConfigActivity.EepromInterne.getDateLastCapteurPresent(2)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DLP3";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastCaptPresent_3.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=80;
        VariableGeneral.MessProgress="Ecrit DateLastCaptAbsent_1";
        Envoi = ConfigActivity.EepromInterne.getDateLastCapteurAbsent(0)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DLA1";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastCaptAbsent_1.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=81;
        VariableGeneral.MessProgress="Ecrit DateLastCaptAbsent_2";
        Envoi = ConfigActivity.EepromInterne.getDateLastCapteurAbsent(1)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DLA2";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastCaptAbsent_2.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=82;
        VariableGeneral.MessProgress="Ecrit DateLastCaptAbsent_3";
        Envoi = ConfigActivity.EepromInterne.getDateLastCapteurAbsent(2)+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".DLA3";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_DatLastCaptAbsent_3.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=83;
        VariableGeneral.MessProgress="Ecrit EtatCaptPresent";
        // EtatCapteurPresent is the single integer bLireConfig reads at position 26.
        Envoi = ConfigActivity.EepromInterne.getEtatCapteurPresent()+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".ECP";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_EtatCaptPresent.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=84;
        VariableGeneral.MessProgress="Ecrit CoefPile";
        // Only the integer coefficients are sent; the float values bLireConfig splits out of the
        // same lines in the newer layout are not written here.
        Envoi = ConfigActivity.EepromInterne.getCoefPile()+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".CoefPile";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_CoefPile.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=85;
        VariableGeneral.MessProgress="Ecrit CoefPileCR";
        Envoi = ConfigActivity.EepromInterne.getCoefPileCR()+"\n";
        VariableGeneral.messageinfo += Newligne+Envoi+".CoefPileCR";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_CoefPileCR.";
            return false;
        }
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=86;
        VariableGeneral.MessProgress="Ecrit MDP";
        Envoi = ConfigActivity.EepromInterne.getMotDePasse()+"\n";
        // The password itself is not copied into the info trace
        VariableGeneral.messageinfo += Newligne+"****"+".MDP";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_MDP.";
            return false;
        }
        // This test is the exact negation of bLireConfig's older-layout test (version at most 1
        // and revision under 12), so the extra integer is written only for firmware whose frame
        // carries it.
        if (ConfigActivity.EepromInterne.getProgVersion() >1 || ConfigActivity.EepromInterne.getProgRevision() >=12)
        {
            VariableGeneral.MessProgress="Attend '='";
            if (!AttendCar("="))
            {
                return false;
            }

            VariableGeneral.CntProgress=86;
            VariableGeneral.MessProgress="Ecrit AlimSatese5v";
            // The extra value gets its own '=' wait first, like every earlier field.
            Envoi = ConfigActivity.EepromInterne.getAlimSatese5v()+"\n";
            VariableGeneral.messageinfo += Newligne+Envoi+".AlimSatese5v";
            if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
            {
                VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_AlimSatese5v.";
                return false;
            }
        }
        return true;
    }




    /**
     * Reads the state frame with command 't': ErrorState, TempoCycleCapteur, ModeDeMesure and
     * MotDePasse as integers into VariableGeneral, then EndTrame. Collection uses 10 ms sleeps,
     * five empty passes and a 3-character minimum on timeout; each parse failure is counted and
     * any failure returns false with the raw reply appended.
     */
    public boolean bLireErrorState() throws InterruptedException
    {
        int CntErreurs=0;
        VariableGeneral.CntProgress=10;VariableGeneral.MessProgress="Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress=20;VariableGeneral.MessProgress="Envoi '('";
        if(!EnvoiCar("(")) return false;
        VariableGeneral.CntProgress=30;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=40;VariableGeneral.MessProgress="Envoi 't'";
        // 't' is lowercase, distinct from 'T' used for the sensor read.
        if(!EnvoiCar("t")) return false;
        VariableGeneral.CntProgress=43;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=47;VariableGeneral.MessProgress="Envoi '#'";
        if(!EnvoiCar("#")) return false;
        
        VariableGeneral.CntProgress=50;VariableGeneral.MessProgress="Lecture des états d'erreurs...";
        String Resultat="";int Timeout=0;
        String S_Attente="";
        // Lecture jusqu'à ')' ou 5 cycles sans réception
        while(Timeout<5 && !VariableGeneral.StopProgress)
        {
            // Single-line block: append the chunk, mark 'X', set progress to 60 and reset the idle
            // count.
            if(BluetoothCommunication.Attendre_Reception_Bluetooth(1)) {Resultat+=new String(BluetoothCommunication.bufferReception);S_Attente+="X";VariableGeneral.CntProgress=60;Timeout=0;}
            Thread.sleep(10);Timeout+=1;S_Attente+=".";
            if(Resultat.contains(")")) break;
        }
        Log.d(TAG,"TOR(t) Espace max="+Timeout+"(.) : "+S_Attente);
        // Example: a timed-out reply of 2 characters is rejected here, while 3 or more go on to
        // parsing even without ')'.
        if(Timeout>=5 && Resultat.length()<3) {CntErreurs=1;VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireErrorState.Erreur:"+CntErreurs;return false;}
        String[] Ligne = Resultat.split("\n");int Num=0;
        // The for and if have no braces: the switch is the only statement under the if, so only
        // non-empty lines advance Num.
        for (int i = 0; i < Ligne.length; i++) if (Ligne[i].length()>0)
                switch(Num++)
                {
                    // ErrorState, TempoCycleCapteur and ModeDeMesure are stored straight into
                    // VariableGeneral; bEnrTempoCycleCapteur and bEnrCalHorloge send the last two
                    // back.
                    case 0:try{VariableGeneral.CntProgress=70;VariableGeneral.MessProgress="Lire ErrorState";VariableGeneral.ErrorState=Integer.parseInt(Ligne[i]);VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"ErrorState:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireErrorState.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                        break;
                    case 1:try{VariableGeneral.CntProgress=80;VariableGeneral.MessProgress="Lire TempoCycleCapteur";VariableGeneral.TempoCycleCapteur=Integer.parseInt(Ligne[i]);VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"TempoCycleCapteur:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireTempoCycleCapteur.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                        break;
                    case 2:try{VariableGeneral.CntProgress=90;VariableGeneral.MessProgress="Lire ModeDeMesure";VariableGeneral.ModeDeMesure=Integer.parseInt(Ligne[i]);VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"ModeDeMesure:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireModeDeMesure.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                        break;
                    // The value read here overwrites VariableGeneral.MotDePasse, the field
                    // bLireConfig also sets, and its text is copied into messageinfo.
                    case 3:try{VariableGeneral.CntProgress=95;VariableGeneral.MessProgress="Lire MDP";VariableGeneral.MotDePasse=Integer.parseInt(Ligne[i]);VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"MDP:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireMDP.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                        break;
                    case 4:VariableGeneral.CntProgress=99;VariableGeneral.MessProgress="EndTrame";try{VariableGeneral.EndTrame=Ligne[i];VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"EndTrame:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireErrorState.EndTrame.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                        break;
                    // Extra lines are logged without being counted; default is the last branch, so
                    // it needs no break.
                    default: VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireErrorState.OutOfRange.default:"+Ligne[i];
                }
        // Any counted failure fails the call with the raw reply appended.
        if(CntErreurs>0) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireErrorState.Erreur:"+CntErreurs+Newligne+Resultat;return false;}
        return true;
    }

    /**
     * Writes TempoCycleCapteur with command 'p': handshake, an extra '=', then the value as text
     * ended by '\n'. It sends whatever VariableGeneral.TempoCycleCapteur holds, which in this
     * class is set only by bLireErrorState. No reply is read after the send.
     */
    public boolean bEnrTempoCycleCapteur() throws InterruptedException
    {
        VariableGeneral.CntProgress=10;VariableGeneral.MessProgress="Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress=20;VariableGeneral.MessProgress="Envoi '('";
        if(!EnvoiCar("(")) return false;
        VariableGeneral.CntProgress=30;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=40;VariableGeneral.MessProgress="Envoi 'p'";
        if(!EnvoiCar("p")) return false;
        VariableGeneral.CntProgress=43;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=47;VariableGeneral.MessProgress="Envoi '#'";
        if(!EnvoiCar("#")) return false;
        
        VariableGeneral.CntProgress=49;VariableGeneral.MessProgress="Attend '='";
        // The '=' after '#' is the go-ahead for the single value.
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=50;VariableGeneral.MessProgress="Ecrit TempoCycleCapteur";String Num;
        Num=VariableGeneral.TempoCycleCapteur + "\n";VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+Num+".TempoCycleCapteur";
        // The value text and a tag were already copied into messageinfo; a failed send records its
        // own error entry.
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(Num.getBytes())) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrTempoCycleCapteur.erreur.";return false;}

        return true;
    }

    /**
     * Reads eight sensor calibration floats with command '8' into VariableGeneral.Calibration:
     * CalUS_S1, CalUS_E1, CalUS_S2, CalUS_E2, then CalPZ_S1, CalPZ_E1, CalPZ_S2, CalPZ_E2. There
     * is no EndTrame case, so a ninth non-empty line goes to default and is logged without failing
     * the call. Each parse failure is counted and fails the call.
     */
    public boolean bLireCalCapteur() throws InterruptedException
    {
        int CntErreurs=0;
        VariableGeneral.CntProgress=10;VariableGeneral.MessProgress="Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress=20;VariableGeneral.MessProgress="Envoi '('";
        if(!EnvoiCar("(")) return false;
        VariableGeneral.CntProgress=30;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=40;VariableGeneral.MessProgress="Envoi '8'";
        // '8' is the command character; '9' is its write counterpart in bEnrCalCapteur.
        if(!EnvoiCar("8")) return false;
        VariableGeneral.CntProgress=43;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=47;VariableGeneral.MessProgress="Envoi '#'";
        if(!EnvoiCar("#")) return false;
        
        VariableGeneral.CntProgress=50;VariableGeneral.MessProgress="Lecture des CalCapteurs...";
        String Resultat="";int Timeout=0;
        String S_Attente="";
        // Lecture jusqu'à ')' ou 5 cycles sans réception
        while(Timeout<5 && !VariableGeneral.StopProgress)
        {
            if(BluetoothCommunication.Attendre_Reception_Bluetooth(1)) {Resultat+=new String(BluetoothCommunication.bufferReception);S_Attente+="X";VariableGeneral.CntProgress=60;Timeout=0;}
            Thread.sleep(10);Timeout+=1;S_Attente+=".";
            if(Resultat.contains(")")) break;
        }
        Log.d(TAG,"TOR(8) Espace max="+Timeout+"(.) : "+S_Attente);
        // A reply shorter than 5 characters after five empty passes fails with code 1.
        if(Timeout>=5 && Resultat.length()<5) {CntErreurs=1;VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalCapteur.Erreur:"+CntErreurs;return false;}
        
        // Without braces, each non-empty line runs exactly one case of the switch and advances
        // Num.
        String[] Ligne = Resultat.split("\n");int Num=0;
        for (int i = 0; i < Ligne.length; i++) if (Ligne[i].length()>0) 
            switch(Num++)
            {
                case 0:try{VariableGeneral.CntProgress=65;VariableGeneral.MessProgress="Lire CalUs_S1";VariableGeneral.Calibration.setCalUS_S1(Float.parseFloat(Ligne[i]));VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"CalUs_S1:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalUs_S1.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                    break;
                case 1:try{VariableGeneral.CntProgress=70;VariableGeneral.MessProgress="Lire CalUs_E1";VariableGeneral.Calibration.setCalUS_E1(Float.parseFloat(Ligne[i]));VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"CalUs_E1:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalUs_E1.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                    break;
                case 2:try{VariableGeneral.CntProgress=70;VariableGeneral.MessProgress="Lire CalUs_S2";VariableGeneral.Calibration.setCalUS_S2(Float.parseFloat(Ligne[i]));VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"CalUs_S2:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalUs_S2.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                    break;
                case 3:try{VariableGeneral.CntProgress=75;VariableGeneral.MessProgress="Lire CalUs_E2";VariableGeneral.Calibration.setCalUS_E2(Float.parseFloat(Ligne[i]));VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"CalUs_E2:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalUs_E2.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                    break;
                case 4:try{VariableGeneral.CntProgress=80;VariableGeneral.MessProgress="Lire CalPz_S1";VariableGeneral.Calibration.setCalPZ_S1(Float.parseFloat(Ligne[i]));VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"CalPz_S1:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalPz_S1.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                    break;
                case 5:try{VariableGeneral.CntProgress=85;VariableGeneral.MessProgress="Lire CalPz_E1";VariableGeneral.Calibration.setCalPZ_E1(Float.parseFloat(Ligne[i]));VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"CalPz_E1:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalPz_E1.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                    break;
                case 6:try{VariableGeneral.CntProgress=90;VariableGeneral.MessProgress="Lire CalPz_S2";VariableGeneral.Calibration.setCalPZ_S2(Float.parseFloat(Ligne[i]));VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"CalPz_S2:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalPz_S2.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                    break;
                case 7:try{VariableGeneral.CntProgress=95;VariableGeneral.MessProgress="Lire CalPz_E2";VariableGeneral.Calibration.setCalPZ_E2(Float.parseFloat(Ligne[i]));VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"CalPz_E2:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalPz_E2.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                    break;
                default: VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalCapteur.OutOfRange.default:"+Ligne[i];
            }
        // Failures are counted per field; the raw reply is appended when any occurred.
        if(CntErreurs>0) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalCapteur.Erreur:"+CntErreurs+Newligne+Resultat;return false;}
        return true;
    }

    /**
     * Writes the same eight values with command '9', in the order bLireCalCapteur reads them:
     * after the handshake and an extra '=', each value is sent as text ended by '\n' and the next
     * one waits for a new '='. Nothing is awaited after the eighth.
     */
    public boolean bEnrCalCapteur() throws InterruptedException
    {
        VariableGeneral.CntProgress=10;VariableGeneral.MessProgress="Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress=20;VariableGeneral.MessProgress="Envoi '('";
        if(!EnvoiCar("(")) return false;
        VariableGeneral.CntProgress=30;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=40;VariableGeneral.MessProgress="Envoi '9'";
        // '9' selects the write; a failed handshake step returns false before any value.
        if(!EnvoiCar("9")) return false;
        VariableGeneral.CntProgress=43;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=47;VariableGeneral.MessProgress="Envoi '#'";
        if(!EnvoiCar("#")) return false;
        
        VariableGeneral.CntProgress=50;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        // Num is rebuilt for each field with the getter's text form and a '\n'; the same text plus
        // the field tag goes to messageinfo.
        VariableGeneral.CntProgress=53;VariableGeneral.MessProgress="Ecrit CalUs_S1";String Num;
        Num=VariableGeneral.Calibration.getCalUS_S1() + "\n";VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+Num+".CalUs_S1";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(Num.getBytes())) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalCapteur.erreur:CalUs_S1.";return false;}

        VariableGeneral.CntProgress=56;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=59;VariableGeneral.MessProgress="Ecrit CalUs_E1";
        Num=VariableGeneral.Calibration.getCalUS_E1() + "\n";VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+Num+".CalUs_E1";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(Num.getBytes())) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalCapteur.erreur:CalUs_E1.";return false;}

        VariableGeneral.CntProgress=62;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=65;VariableGeneral.MessProgress="Ecrit CalUs_S2";
        Num=VariableGeneral.Calibration.getCalUS_S2() + "\n";VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+Num+".CalUs_S2";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(Num.getBytes())) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalCapteur.erreur:CalUs_S2.";return false;}
        
        VariableGeneral.CntProgress=68;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=71;VariableGeneral.MessProgress="Ecrit CalUs_E2";
        Num=VariableGeneral.Calibration.getCalUS_E2() + "\n";VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+Num+".CalUs_E2";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(Num.getBytes())) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalCapteur.erreur:CalUs_E2.";return false;}

        VariableGeneral.CntProgress=74;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=77;VariableGeneral.MessProgress="Ecrit CalPz_S1";
        Num=VariableGeneral.Calibration.getCalPZ_S1() + "\n";VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+Num+".CalPz_S1";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(Num.getBytes())) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalCapteur.erreur:CalPz_S1.";return false;}

        VariableGeneral.CntProgress=80;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=83;VariableGeneral.MessProgress="Ecrit CalPz_E1";
        Num=VariableGeneral.Calibration.getCalPZ_E1() + "\n";VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+Num+".CalPz_E1";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(Num.getBytes())) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalCapteur.erreur:CalPz_E1.";return false;}

        VariableGeneral.CntProgress=86;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=89;VariableGeneral.MessProgress="Ecrit CalPz_S2";
        Num=VariableGeneral.Calibration.getCalPZ_S2() + "\n";VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+Num+".CalPz_S2";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(Num.getBytes())) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalCapteur.erreur:CalPz_S2.";return false;}
        
        VariableGeneral.CntProgress=92;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=95;VariableGeneral.MessProgress="Ecrit CalPz_E2";
        Num=VariableGeneral.Calibration.getCalPZ_E2() + "\n";VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+Num+".CalPz_E2";
        // The last value is sent without a following wait, and the call returns true once it is
        // handed to the link.
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(Num.getBytes())) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalCapteur.erreur:CalPz_E2.";return false;}

        return true;
    }


    /*
     * !!! Attention : VariableGeneral.EndTrame doit certainement être une variable local un jour !!!
     */
    public boolean bLireHeure() throws InterruptedException
    {
        // Reads the device time with command 'P' into VariableGeneral.Diagnostic: Heure, Minute
        // and Seconde as integers, then EndTrame. Erreur becomes 1 when the wait timed out with
        // fewer than 5 characters, in which case nothing is parsed; otherwise it counts parse
        // failures and any failure returns false.
        int Erreur = 0;

        VariableGeneral.CntProgress = 10;
        VariableGeneral.MessProgress = "Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress = 20;
        VariableGeneral.MessProgress = "Envoi '('";
        if (!  EnvoiCar("(")) return false ;		//1°caractère;
        VariableGeneral.CntProgress = 30;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ; //caactère d'accusé de réception de la télécommande
        VariableGeneral.CntProgress = 40;
        VariableGeneral.MessProgress = "Envoi 'P'";
        // 'P' selects the time read; its write counterpart is 'R'.
        if (!  EnvoiCar("P")) return false ;   //2°caractère;
        VariableGeneral.CntProgress = 43;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ; //caactère d'accusé de réception de la télécommande
        VariableGeneral.CntProgress = 47;
        VariableGeneral.MessProgress = "Envoi '#'";
        if (!  EnvoiCar("#")) return false ;   //3°caractère;
        //Lecture du statut
        VariableGeneral.CntProgress = 50;
        VariableGeneral.MessProgress = "Lecture de l'heure...";
        String MaTrameRecu = "";
        String MonLog = "";
        int Espace = 0;
        // Five empty 10 ms passes after the last chunk, a ')', or an abort end the read; an
        // aborted read with at least 5 characters is still parsed.
        while ((Espace < 5) && !VariableGeneral.StopProgress) {
            if( BluetoothCommunication.Attendre_Reception_Bluetooth(1) ) {
                MaTrameRecu += new String(BluetoothCommunication.bufferReception)  ;
                MonLog+="X";
                VariableGeneral.CntProgress = 60;
                Espace=0;
            }
            Thread.sleep(10L) ;
            MonLog+=".";
            Espace++;
            if (MaTrameRecu.contains(")")) { break; }
        }
        Log.d(TAG, "TOR(p) Espace max=" + Espace + "(.) : " + MonLog) ;
        if((( Espace >= 5 ) && ( MaTrameRecu.length() < 5 )))
        {
            Erreur++;
        }
        if ( Erreur == 0 ) {
            int compteur=0;
            String[] trameDecompose = MaTrameRecu.split("\n");
            for (int i = 0; i < trameDecompose.length; i++) {
                if (trameDecompose[i].length() > 0) {
                    // compteur is incremented before the switch, so cases start at 1 here, unlike
                    // the readers that switch on a post-incremented counter from 0.
                    compteur++;
                    switch (compteur) {
                        case 1:
                            VariableGeneral.CntProgress = 70;
                            VariableGeneral.MessProgress = "Lire Heure";
                            try {
                                // Heure, Minute and Seconde go to the Diagnostic fields that
                                // bLireDiagnostic also fills, so the latest read wins.
                                VariableGeneral.Diagnostic.setHeure(Integer.parseInt(trameDecompose[i]));
                                VariableGeneral.messageinfo += Newligne + "Heure:" + trameDecompose[i];
                            } catch (Exception e) {
                                VariableGeneral.messageErreur += Newligne + "LireHeure.catch:" + trameDecompose[i] + Newligne + e.getMessage();
                                Erreur++;
                            }
                            break;
                        case 2:
                            VariableGeneral.CntProgress = 80;
                            VariableGeneral.MessProgress = "Lire Minute";
                            try {
                                VariableGeneral.Diagnostic.setMinute(Integer.parseInt(trameDecompose[i]));
                                VariableGeneral.messageinfo += Newligne + "Minute:" + trameDecompose[i];
                            } catch (Exception e) {
                                VariableGeneral.messageErreur += Newligne + "LireMinute.catch:" + trameDecompose[i] + Newligne + e.getMessage();
                                Erreur++;
                            }
                            break;
                        case 3:
                            VariableGeneral.CntProgress = 90;
                            VariableGeneral.MessProgress = "Lire Seconde";
                            try {
                                VariableGeneral.Diagnostic.setSeconde(Integer.parseInt(trameDecompose[i]));
                                VariableGeneral.messageinfo += Newligne + "Seconde:" + trameDecompose[i];
                            } catch (Exception e) {
                                VariableGeneral.messageErreur += Newligne + "LireSeconde.catch:" + trameDecompose[i] + Newligne + e.getMessage();
                                Erreur++;
                            }
                            break;
                        case 4:
                            VariableGeneral.CntProgress = 99;
                            VariableGeneral.MessProgress = "EndTrame";
                            try {
                                VariableGeneral.EndTrame = trameDecompose[i];
                                VariableGeneral.messageinfo += Newligne + "EndTrame:" + trameDecompose[i];
                            } catch (Exception e) {
                                VariableGeneral.messageErreur += Newligne + "Lireheure.EndTrame.catch:" + trameDecompose[i] + Newligne + e.getMessage();
                                Erreur++;
                            }
                            break;
                        default:
                            VariableGeneral.messageErreur += Newligne + "LireHeure.OutOfRange.default:" + trameDecompose[i];
                            break;
                    }					//Switch
                }						//If trameRecu..
            }						//For
            // Any counted failure fails the call with the raw reply appended.
            if (Erreur > 0 ) {
                VariableGeneral.messageErreur += Newligne + "LireHeure.Erreur:" + String.valueOf(Erreur) + Newligne + MaTrameRecu;
                return false ;
            }
            else {
                return true ;
            }
        }						//If Erreur
        else {
            // Reached only from the short-timeout test, so the printed code is 1.
            VariableGeneral.messageErreur += Newligne + "LireHeure.Erreur:" + String.valueOf(Erreur);
            return false ;
        }
    }

    /**
     * Sets the device time with command 'R' from AccueilActivity.gsmHour, gsmMinute and
     * gsmSeconde. After the handshake and an extra '=', each value is sent as text ended by '\n',
     * the next one waiting for its own '='. The fields are read at the moment each value is sent,
     * so a field the activity changes in between goes out with its newer value.
     */
    public boolean bEnrHeure() throws InterruptedException
    {
        String MaTrameAenvoyer = "";

        VariableGeneral.CntProgress = 10;
        VariableGeneral.MessProgress = "Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress = 20;
        VariableGeneral.MessProgress = "Envoi '('";
        if (!  EnvoiCar("(")) return false ;      //1°caractère;
        VariableGeneral.CntProgress = 30;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;
        VariableGeneral.CntProgress = 40;
        VariableGeneral.MessProgress = "Envoi 'R'";
        if (!  EnvoiCar("R")) return false ;      //2°caractère;
        VariableGeneral.CntProgress = 43;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;
        VariableGeneral.CntProgress = 47;
        VariableGeneral.MessProgress = "Envoi '#'";
        if (!  EnvoiCar("#")) return false ;      //3°caractère;
        VariableGeneral.CntProgress = 49;
        VariableGeneral.MessProgress = "Attend '='";
        // The '=' after '#' is the go-ahead for the hour.
        if (!  AttendCar("=") ) return false ;

        VariableGeneral.CntProgress = 50;
        VariableGeneral.MessProgress = "Ecrit heure";
        // The value is sent as String.valueOf renders it; no padding is added here.
        MaTrameAenvoyer = String.valueOf(AccueilActivity.gsmHour) + "\n";
        VariableGeneral.messageinfo += Newligne + MaTrameAenvoyer + ".Heure";
        if ( ! BluetoothCommunication.Envoyer_Commande_Bluetooth(MaTrameAenvoyer.getBytes())) {
            VariableGeneral.messageErreur += Newligne + "EnrHeure.erreur:Heure.";
            return false ;
        }
        VariableGeneral.CntProgress = 69;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;

        VariableGeneral.CntProgress = 70;
        VariableGeneral.MessProgress = "Ecrit minute";
        MaTrameAenvoyer = String.valueOf(AccueilActivity.gsmMinute) + "\n";
        VariableGeneral.messageinfo += Newligne + MaTrameAenvoyer + ".Minute";
        if ( ! BluetoothCommunication.Envoyer_Commande_Bluetooth(MaTrameAenvoyer.getBytes())) {
            VariableGeneral.messageErreur += Newligne + "EnrHeure.erreur:Minute.";
            return false ;
        }
        VariableGeneral.CntProgress = 89;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;

        VariableGeneral.CntProgress = 90;
        VariableGeneral.MessProgress = "Ecrit deconde";
        MaTrameAenvoyer = String.valueOf(AccueilActivity.gsmSeconde) + "\n";
        VariableGeneral.messageinfo += Newligne + MaTrameAenvoyer + ".Seconde";
        if ( ! BluetoothCommunication.Envoyer_Commande_Bluetooth(MaTrameAenvoyer.getBytes())) {
            VariableGeneral.messageErreur += Newligne + "EnrHeure.erreur:Seconde.";
            return false ;
        }
        return true ;
    }

    /**
     * Reads the device date with command 'Q' into VariableGeneral.Diagnostic: Jour, Date, Mois and
     * Annee as integers, then EndTrame. A timeout with fewer than 5 characters skips parsing;
     * otherwise each failed field is counted and any failure returns false.
     */
    public boolean bLireDate() throws InterruptedException
    {
        int Erreur = 0;

        VariableGeneral.CntProgress = 10;
        VariableGeneral.MessProgress = "Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress = 20;
        VariableGeneral.MessProgress = "Envoi '('";
        if (!  EnvoiCar("(")) return false ;      //1°caractère;
        VariableGeneral.CntProgress = 30;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ; //caactère d'accusé de réception de la télécommande
        VariableGeneral.CntProgress = 40;
        VariableGeneral.MessProgress = "Envoi 'Q'";
        // 'Q' selects the date read; its write counterpart is 'S'.
        if (!  EnvoiCar("Q")) return false ;      //2°caractère;
        VariableGeneral.CntProgress = 43;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ; //caactère d'accusé de réception de la télécommande
        VariableGeneral.CntProgress = 47;
        VariableGeneral.MessProgress = "Envoi '#'";
        if (!  EnvoiCar("#")) return false ;      //3°caractère;
        //Lecture du statut
        VariableGeneral.CntProgress = 50;
        VariableGeneral.MessProgress = "Lecture de la date...";
        String MaTrameRecu = "";
        String MonLog = "";
        int Espace = 0;
        while ((Espace < 5) && !VariableGeneral.StopProgress) {
            if( BluetoothCommunication.Attendre_Reception_Bluetooth(1) ) {
                MaTrameRecu += new String(BluetoothCommunication.bufferReception)  ;
                MonLog+="X";
                VariableGeneral.CntProgress = 60;
                Espace=0;
            }
            Thread.sleep(10L) ;
            MonLog+=".";
            Espace++;
            if (MaTrameRecu.contains(")")) { break; }
        }
        Log.d(TAG, "TOR(Q) Espace max=" + Espace + "(.) : " + MonLog) ;
        if((( Espace >= 5 ) && ( MaTrameRecu.length() < 5 )))
        {
            Erreur++;
        }
        if ( Erreur == 0 ) {
            int compteur=0;
            String[] trameDecompose = MaTrameRecu.split("\n");
            for (int i = 0; i < trameDecompose.length; i++) {
                if (trameDecompose[i].length() > 0) {
                    compteur++;
                    // Cases start at 1 because compteur is incremented before the switch; a sixth
                    // non-empty line goes to default without being counted.
                    switch (compteur) {
                        case 1:
                            VariableGeneral.CntProgress = 65;
                            VariableGeneral.MessProgress = "Lire Jour";
                            try {
                                VariableGeneral.Diagnostic.setJour(Integer.parseInt(trameDecompose[i]));
                                VariableGeneral.messageinfo += Newligne + "Seconde:" + trameDecompose[i];
                            } catch (Exception e) {
                                VariableGeneral.messageErreur += Newligne + "LireSeconde.catch:" + trameDecompose[i] + Newligne + e.getMessage();
                                Erreur++;
                            }
                            break;
                        case 2:
                            VariableGeneral.CntProgress = 70;
                            VariableGeneral.MessProgress = "Lire Date";
                            try {
                                VariableGeneral.Diagnostic.setDate(Integer.parseInt(trameDecompose[i]));
                                VariableGeneral.messageinfo += Newligne + "Date:" + trameDecompose[i];
                            } catch (Exception e) {
                                VariableGeneral.messageErreur += Newligne + "LireDate.catch:" + trameDecompose[i] + Newligne + e.getMessage();
                                Erreur++;
                            }
                            break;
                        case 3:
                            VariableGeneral.CntProgress = 80;
                            VariableGeneral.MessProgress = "Lire Mois";
                            try {
                                VariableGeneral.Diagnostic.setMois(Integer.parseInt(trameDecompose[i]));
                                VariableGeneral.messageinfo += Newligne + "Mois:" + trameDecompose[i];
                            } catch (Exception e) {
                                VariableGeneral.messageErreur += Newligne + "LireMois.catch:" + trameDecompose[i] + Newligne + e.getMessage();
                                Erreur++;
                            }
                            break;
                        case 4:
                            VariableGeneral.CntProgress = 90;
                            VariableGeneral.MessProgress = "Lire Annee";
                            try {
                                VariableGeneral.Diagnostic.setAnnee(Integer.parseInt(trameDecompose[i]));
                                VariableGeneral.messageinfo += Newligne + "Annee:" + trameDecompose[i];
                            } catch (Exception e) {
                                VariableGeneral.messageErreur += Newligne + "LireAnnee.catch:" + trameDecompose[i] + Newligne + e.getMessage();
                                Erreur++;
                            }
                            break;
                        case 5:
                            VariableGeneral.CntProgress = 99;
                            VariableGeneral.MessProgress = "EndTrame";
                            try {
                                VariableGeneral.EndTrame = trameDecompose[i];
                                VariableGeneral.messageinfo += Newligne + "EndTrame:" + trameDecompose[i];
                            } catch (Exception e) {
                                VariableGeneral.messageErreur += Newligne + "LireDate.EndTrame.catch:" + trameDecompose[i] + Newligne + e.getMessage();
                                Erreur++;
                            }
                            break;
                        default:
                            VariableGeneral.messageErreur += Newligne + "LireDate.OutOfRange.default:" + trameDecompose[i];
                            break;
                    }					//Switch
                }						//If trameRecu..
            }						//For
            // Any counted failure fails the call with the raw reply appended.
            if (Erreur > 0 ) {
                VariableGeneral.messageErreur += Newligne + "LireDate.Erreur:" + String.valueOf(Erreur) + Newligne + MaTrameRecu;
                return false ;
            }
            else {
                return true ;
            }
        }						//If Erreur
        else {
            VariableGeneral.messageErreur += Newligne + "LireDate.Erreur:" + String.valueOf(Erreur);
            return false ;
        }
    }

    /**
     * Sets the device date with command 'S' from the static fields of AccueilActivity:
     * gsmDayOfWeek, gsmDay, gsmMonth and the year, each sent only after its own '=' and ended by
     * '\n'. A failure at any step returns false with the earlier parts already written.
     */
    public boolean bEnrDate() throws InterruptedException
    {
        String MaTrameAenvoyer = "";

        VariableGeneral.CntProgress = 10;
        VariableGeneral.MessProgress = "Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress = 20;
        VariableGeneral.MessProgress = "Envoi '('";
        if (!  EnvoiCar("(")) return false ;      //1°caractère;
        VariableGeneral.CntProgress = 30;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;
        VariableGeneral.CntProgress = 40;
        VariableGeneral.MessProgress = "Envoi 'S'";
        if (!  EnvoiCar("S")) return false ;      //2°caractère;
        VariableGeneral.CntProgress = 43;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;
        VariableGeneral.CntProgress = 47;
        VariableGeneral.MessProgress = "Envoi '#'";
        if (!  EnvoiCar("#")) return false ;      //3°caractère;
        VariableGeneral.CntProgress = 49;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;

        VariableGeneral.CntProgress = 50;
        VariableGeneral.MessProgress = "Ecrit jour";
        // The weekday goes first, then the day of month, the month and the year.
        MaTrameAenvoyer = String.valueOf(AccueilActivity.gsmDayOfWeek) + "\n";
        VariableGeneral.messageinfo += Newligne + MaTrameAenvoyer + ".Jour";
        if ( ! BluetoothCommunication.Envoyer_Commande_Bluetooth(MaTrameAenvoyer.getBytes())) {
            VariableGeneral.messageErreur += Newligne + "EnrDate.erreur:Jour.";
            return false ;
        }
        VariableGeneral.CntProgress = 59;
        VariableGeneral.MessProgress = "Attend '='";

        if (!  AttendCar("=") ) return false ;
        VariableGeneral.CntProgress = 60;
        VariableGeneral.MessProgress = "Ecrit date";
        MaTrameAenvoyer = String.valueOf(AccueilActivity.gsmDay) + "\n";
        VariableGeneral.messageinfo += Newligne + MaTrameAenvoyer + ".Date";
        if ( ! BluetoothCommunication.Envoyer_Commande_Bluetooth(MaTrameAenvoyer.getBytes())) {
            VariableGeneral.messageErreur += Newligne + "EnrDate.erreur:Date.";
            return false ;
        }
        VariableGeneral.CntProgress = 74;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;
        VariableGeneral.CntProgress = 75;
        VariableGeneral.MessProgress = "Ecrit mois";
        MaTrameAenvoyer = String.valueOf(AccueilActivity.gsmMonth) + "\n";
        VariableGeneral.messageinfo += Newligne + MaTrameAenvoyer + ".Mois";
        if ( ! BluetoothCommunication.Envoyer_Commande_Bluetooth(MaTrameAenvoyer.getBytes())) {
            VariableGeneral.messageErreur += Newligne + "EnrDate.erreur:Mois.";
            return false ;
        }

        VariableGeneral.CntProgress = 89;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;
        VariableGeneral.CntProgress = 90;
        VariableGeneral.MessProgress = "Ecrit année";
        // The year is sent as gsmYear minus 2000, so a year 2000+N goes out as N;
        // convertDateEnrCSV likewise prefixes two-digit years with '20' or '200' when it formats
        // table dates.
        MaTrameAenvoyer = String.valueOf(AccueilActivity.gsmYear - 2000) + "\n";
        VariableGeneral.messageinfo += Newligne + MaTrameAenvoyer + ".Annee";
        if ( ! BluetoothCommunication.Envoyer_Commande_Bluetooth(MaTrameAenvoyer.getBytes())) {
            VariableGeneral.messageErreur += Newligne + "EnrDate.erreur:Annee.";
            return false ;
        }
        return true ;
    }

    /**
     * Sends command 'u' and, after the final '=', the fixed value '103' with '\n'. The value is a
     * constant in the code and is copied into messageinfo with the tag '.u'. No reply is read
     * after the send.
     */
    public boolean bResetMDP() throws InterruptedException
    {
        VariableGeneral.CntProgress = 10;
        VariableGeneral.MessProgress = "Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress = 20;
        VariableGeneral.MessProgress = "Envoi '('";
        if (!  EnvoiCar("(")) return false ;      //1°caractère;
        VariableGeneral.CntProgress = 30;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;
        VariableGeneral.CntProgress = 40;
        VariableGeneral.MessProgress = "Envoi 'u'";
        if (!  EnvoiCar("u")) return false ;      //2°caractère;
        VariableGeneral.CntProgress = 43;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;
        VariableGeneral.CntProgress = 47;
        VariableGeneral.MessProgress = "Envoi '#'";
        if (!  EnvoiCar("#")) return false ;      //3°caractère;
        VariableGeneral.CntProgress = 49;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;

        VariableGeneral.CntProgress = 50;
        VariableGeneral.MessProgress = "Ecrit 103";
        // The whole value, separator included, is one string handed to Envoyer_Commande_Bluetooth.
        String MaTrameAenvoyer = "103\n";
        VariableGeneral.messageinfo += Newligne + MaTrameAenvoyer + ".u";
        if ( ! BluetoothCommunication.Envoyer_Commande_Bluetooth(MaTrameAenvoyer.getBytes())) {
            VariableGeneral.messageErreur += Newligne + "ResetMDP.erreur:103.";
            return false ;
        }
        return true ;
    }
    /* *************************************************************************************************
     *  Lecture des entêtes des tables
     *************************************************************************************************** */
    public boolean bLireTable() throws InterruptedException
    {
        // Reads the table headers with command 'e' into the static
        // EnregistrementActivity.ReceptionDesTables, unparsed; collection stops on ')', on
        // StopProgress, or after five empty 10 ms passes, and a timeout with fewer than 100
        // characters fails.
        int Erreur = 0;
        EnregistrementActivity.ReceptionDesTables = "";

        VariableGeneral.CntProgress = 15;
        VariableGeneral.MessProgress = "Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress = 30;
        VariableGeneral.MessProgress = "Envoi '('";
        if (!  EnvoiCar("(")) return false ;      //1°caractère;
        VariableGeneral.CntProgress = 45;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;
        VariableGeneral.CntProgress = 60;
        VariableGeneral.MessProgress = "Envoi 'e'";
        // 'e' selects the headers; 'E' is used by bCreerCSV for the export.
        if (!  EnvoiCar("e")) return false ;      //2°caractère;
        VariableGeneral.CntProgress = 65;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ;
        VariableGeneral.CntProgress = 70;
        VariableGeneral.MessProgress = "Envoi '#'";
        if (!  EnvoiCar("#")) return false ;      //3°caractère;
        VariableGeneral.CntProgress = 75;
        VariableGeneral.MessProgress = "Lecture des entêtes des 64 tables...";
        String MonLog = "";
        int Espace = 0;
        while ((Espace < 5) && !VariableGeneral.StopProgress) {
            if( BluetoothCommunication.Attendre_Reception_Bluetooth(1) ) {
                EnregistrementActivity.ReceptionDesTables += new String(BluetoothCommunication.bufferReception)  ;
                MonLog+="X";
                VariableGeneral.CntProgress = 85;
                Espace=0;
            }
            Thread.sleep(10L) ;
            MonLog+=".";
            Espace++;
            if (EnregistrementActivity.ReceptionDesTables.contains(")")) {
                break;
            }
        }
        Log.d(TAG, "TOR(e) Espace max=" + Espace + "(.) : " + MonLog) ;
        // Example: 80 characters after a timeout fail, 120 pass even without ')'.
        if((( Espace >= 5 ) && ( EnregistrementActivity.ReceptionDesTables.length() < 100 )))
        {
            Erreur++;
        }

        // Progress is set to finished before the verdict, so it shows 'fini' on failure too.
        VariableGeneral.CntProgress = 100;
        VariableGeneral.MessProgress = "fini";
        if (Erreur > 0 ) {
            VariableGeneral.messageErreur += Newligne + "LireTable.Erreur:" + String.valueOf(Erreur) + Newligne + EnregistrementActivity.ReceptionDesTables;
            return false ;
        }
        else return true ;
    }



        /**
         * Reads the contents of all 64 tables with command 'D' into
         * EnregistrementActivity.ReceptionListeEnr, one string per table. After the handshake and
         * a 50 ms pause, each table is requested by sending '1' and Newligne, then its reply is
         * collected until it contains ')' or a run of empty 10 ms passes ends it. A failed send,
         * an exception, or a timed-out reply under 10 characters stops everything with false;
         * tables already read stay in the array.
         */
        public boolean bLireEnregistrements() throws InterruptedException
        {
            // i walks the 64 tables and k counts quiet polls within one table.
            int i,k;
            //
            for( i=0 ; i<64 ; i++ )         EnregistrementActivity.ReceptionListeEnr[i] = "";    //raz
            //
            VariableGeneral.CntProgress = 5;
            // All 64 slots were emptied just above, so the += below never appends to an earlier
            // call's text and a table not reached stays empty.
            VariableGeneral.MessProgress = "Vide buffer";
            VideBufferBT();

            VariableGeneral.CntProgress = 10;
            VariableGeneral.MessProgress = "Envoi '('";
            if (!EnvoiCar("("))      return false;
            VariableGeneral.CntProgress = 15;
            VariableGeneral.MessProgress = "Attend '='";
            if ( ! AttendCar("="))   return false;
            //
            VariableGeneral.CntProgress = 20;
            VariableGeneral.MessProgress = "Envoi 'D'";
            if (!EnvoiCar("D"))  return false;   //     Envoi 'D'
            //
            VariableGeneral.CntProgress = 22;
            VariableGeneral.MessProgress = "Attend '='";
            if ( ! AttendCar("="))   return false;

            VariableGeneral.CntProgress = 23;
            VariableGeneral.MessProgress = "Envoi '#'";
            if (!EnvoiCar("#"))    return false; //     Envoi '#'

            VariableGeneral.CntProgress = 25;
            VariableGeneral.MessProgress = "Lecture des 64 tables";
            //
            try{
                // The 50 ms pause before the first request sits in the outer try, so an
                // interruption here is reported as 'ENR.Sleep' and returns false.
                Thread.sleep( 50 );

                // The & is the non-short-circuit operator, so both sides are evaluated every time;
                // the loop also ends when Bluetooth_Busy turns false, and the method then returns
                // true with the remaining tables empty.
                for( i=0 ; (i<64) & (BluetoothCommunication.Bluetooth_Busy) ; i++ )
                {
                    // Progress is i+35: 35 for the first table, 98 for the last.
                    VariableGeneral.CntProgress = i+35;
                    VariableGeneral.MessProgress = "Lecture de la table " + String.valueOf ( i+1 ) + "/64";
                    //
                    try {
                        // '1' followed by Newligne requests the next table; its reply is stored at
                        // index i.
                        if ( ! EnvoiCar("1")) {
                            VariableGeneral.messageErreur += Newligne + "LireEnregistrement.TableSuivante.Envoi'1'";
                            return false;
                        }
                        if ( ! EnvoiCar(Newligne)) {
                            VariableGeneral.messageErreur += Newligne + "LireEnregistrement.TableSuivante.Envoi'NewLigne'";
                            return false;
                        }

                        StringBuilder BuffTor = new StringBuilder();
                        // k restarts at 0 whenever a chunk arrives. Trace: a chunk at k 0 without
                        // ')' leads to continue, so k becomes 1; four empty passes then bring it
                        // to 5 and end the loop. When ')' is present, k is incremented once more
                        // and the loop breaks, so a table that ended early usually leaves k below
                        // 5.
                        for ( k=0 ; k<5 & !VariableGeneral.StopProgress; k++ ) //on attend 5*10ms
                        {
                            if ( BluetoothCommunication.Attendre_Reception_Bluetooth(1))
                            {
                                // Each table has its own slot selected by i, so one table's reply
                                // never mixes with another's.
                                EnregistrementActivity.ReceptionListeEnr[i] += new String( BluetoothCommunication.bufferReception );
                                k=0;
                                BuffTor.append("X");
                            }
                            Thread.sleep(10);
                            BuffTor.append(".");
                            if (!(EnregistrementActivity.ReceptionListeEnr[i].contains(")"))==true) continue;
                            // la fin de table compte aussi comme une attente
                            k++;
                            break;
                        }
                        Log.d(TAG, "TOR(D)"+" Espace max="+k+"(.) : "+BuffTor);
                        BuffTor.setLength(0);
                        // The timeout fails the call only when the table text is also shorter than
                        // 10 characters; a longer reply without ')' is kept and the next table is
                        // requested.
                        if ( k>=5 )                                 // etat neutre = timeout ?
                            if((EnregistrementActivity.ReceptionListeEnr[i]).length()<10 ) {
                                VariableGeneral.messageErreur += Newligne + "LireEnregistrement.timeout.";
                                return false;
                            }

                    }
                    catch (Exception e)     {
                        // Any exception while handling one table, including an interrupted sleep,
                        // stops the whole read with false.
                        VariableGeneral.messageErreur += Newligne + "LireEnregistrement.catch:"+e.getMessage();
                        return false;
                    }
                }
                return true;
            }
            catch (Exception e)
            {
                // Reached for exceptions outside the per-table try, such as an interrupted initial
                // pause.
                VariableGeneral.messageErreur += Newligne + "ENR.Sleep"+ e.getMessage();
                return false;
            }
        }

        /**
         * Counts non-overlapping matches of jeton in requete. jeton is compiled as a regular
         * expression, not taken literally: ';' counts semicolons, e.g. 'a;b;c' gives 2, but a
         * token such as '.' would match every character. The pattern is compiled on every call.
         */
        public static final int compteOccurence(String requete , String jeton)
        {
            // find() resumes after the previous match, so matches never overlap, e.g. counting
            // ';;' in ';;;' gives 1.
            Matcher m = Pattern.compile(jeton).matcher(requete);
            int cpt = 0 ;
            while (m.find()) {
                cpt++ ;
            }
            return cpt ;
        }



        /**
         * Exports one recording table to a CSV file. Command 'E' with its three '='
         * acknowledgements opens the exchange; the table number and a compatibility mode are then
         * sent, a file is created under the public Documents folder, a header is written, and
         * every received chunk is appended to the file until the device ends the transfer.
         * EnregistrementActivity.NomFichierCSV names the file afterwards. The call succeeds only
         * when at least 16384 ';' were counted and no write, close or send failed.
         */
        public boolean bCreerCSV(int NoTable, String NomSite) throws InterruptedException
                //en sortie le fichier est décrit par NomFichierCSV
        {
            VariableGeneral.CntProgress = 1;
            VariableGeneral.MessProgress = "Vide buffer";
            VideBufferBT();
            //
            VariableGeneral.messageinfo += "INIT CreerCSV";
            VariableGeneral.CntProgress = 2;
            VariableGeneral.MessProgress = "Envoi '('";
            if(!EnvoiCar("(")) return false;
            VariableGeneral.MessProgress = "Attend '='";
            if ( ! AttendCar("=")) return false;
            //    Envoi 'E'
            VariableGeneral.CntProgress = 3;
            VariableGeneral.MessProgress = "Envoi 'E'";
            // 'E' selects the export; each handshake step here is followed by its own '=' wait.
            if(! EnvoiCar("E")) return false;
            VariableGeneral.MessProgress = "Attend '='";
            if ( ! AttendCar("=")) return false;
            //    Envoi '#'
            VariableGeneral.CntProgress = 4;
            VariableGeneral.MessProgress = "Envoi '#'";
            if(!EnvoiCar("#")) return false;
            VariableGeneral.MessProgress = "Attend '='";
            // Unlike the other readers, the '#' here is acknowledged by '=' before the table
            // number is sent.
            if ( ! AttendCar("=")) return false;
            // fichier compatible excel
            VariableGeneral.CntProgress = 5;
            VariableGeneral.MessProgress = "File Init";
            // The local separator holds the same value as the Newligne field; it ends the numbers
            // sent below and each header line.
            String newLine = System.getProperty ( "line.separator" );
            Thread.sleep( 50 );

            int nbErreurs = 0;                                  // nombre d'erreurs
            // All file work is inside this test; without a busy link the method counts one error
            // and returns false without creating a file.
            if (BluetoothCommunication.Bluetooth_Busy)
            {
                //      envoi NoTable
                VariableGeneral.CntProgress = 6;
                VariableGeneral.MessProgress = "Envoi NumTable";
                // The table number goes out as decimal text, e.g. 12 as '12', then the separator
                // as a separate send.
                if( EnvoiCar(String.valueOf( NoTable )) == false) return false;
                VariableGeneral.MessProgress = "Envoi 'Enter'";
                if( EnvoiCar( newLine ) == false) return false;
                //      attente reponse
                VariableGeneral.CntProgress = 7;
                VariableGeneral.MessProgress = "Attend '='";
                // The device acknowledges the table number with '='; the mode that follows gets no
                // acknowledgement before the file is opened.
                if ( ! AttendCar("=")) return false;
                //      envoi Mode compatibilite
                VariableGeneral.CntProgress = 8;
                VariableGeneral.MessProgress = "Envoi ModeCompatibilité";
                int ModeCompat = VariableGeneral.pref_ModeCompatibilite;
                // The mode is capped at 9, e.g. a preference of 12 is sent as '9'.
                if ( ModeCompat > 9) ModeCompat = 9;
                if( EnvoiCar(String.valueOf( ModeCompat )) == false) return false;
                VariableGeneral.MessProgress = "Envoi 'Enter'";
                if( EnvoiCar( newLine ) == false) return false;
                //       CreerFichier
                VariableGeneral.CntProgress = 9;
                VariableGeneral.MessProgress = "File Create";

                // Documents is created first because the subfolders chosen below live under it.
                File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                root.mkdirs();
                String RepFichier = root.toString();
                String RepLibelle = NomSite.trim();
                // The characters / ' : < > | are removed from the site label, e.g. 'Site: A/B'
                // becomes 'Site AB'. replaceAll takes a regular expression, which is why '|' is
                // escaped.
                RepLibelle = RepLibelle.replaceAll("/", "");
                RepLibelle = RepLibelle.replaceAll("'", "");
                RepLibelle = RepLibelle.replaceAll(":", "");
                RepLibelle = RepLibelle.replaceAll("<", "");
                RepLibelle = RepLibelle.replaceAll(">", "");
                RepLibelle = RepLibelle.replaceAll("\\|", "");
                //
                if(VariableGeneral.pref_StorageFolder)
                    {
                        // With pref_StorageFolder set, all exports share one fixed subfolder of
                        // Documents; otherwise each site gets its own folder below it, named after
                        // the cleaned site label.
                        root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/LOGISMA_VP/");
                    }
                        else
                    {
                        root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/LOGISMA_VP/"+RepLibelle+"/");
                    }

                if(root.isDirectory()==false)    {
                    root.mkdirs();
                }
                // If the folder still does not exist after mkdirs, the file falls back to
                // Documents itself or to a BACKUP folder, and the site label used in the file name
                // and header becomes 'BACKUP'.
                if ( ! root.exists() ) {
                    if(VariableGeneral.pref_StorageFolder)                        {
                        root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/");
                    }
                    else {
                        root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/LOGISMA_VP/BACKUP/");
                    }
                    if(root.isDirectory()==false) root.mkdirs();
                    RepLibelle = "BACKUP";
                }
                // TitreFichier carries the table's start and end timestamps from
                // convertDateEnrCSV, giving '_DEB-<start>_FIN-<end>_'; those timestamps contain a
                // space and commas.
                String TitreFichier = "_DEB-" + convertDateEnrCSV(0, NoTable) + "_FIN-" + convertDateEnrCSV(1, NoTable) + "_";
                VariableGeneral.messageinfo += newLine + "CreatDir:" + root.toString();
                // protection si le fichier existe deja --> rajoute un autre index
                int cptFic = 1;
                // File name: AppName, '_', the site label with '_' turned into '-', the timestamp
                // part and a counter, e.g. site 'Bassin_2' gives
                // '<AppName>_Bassin-2_DEB-…_FIN-…_1.csv'. The counter starts at 1 and rises until
                // the name is free, so existing exports are not overwritten.
                EnregistrementActivity.NomFichierCSV = new File(root, VariableGeneral.AppName + "_" + RepLibelle.replaceAll("_","-")+ TitreFichier + cptFic + ".csv");
                while (EnregistrementActivity.NomFichierCSV.exists() == true ) {
                    cptFic++;
                    EnregistrementActivity.NomFichierCSV = new File(root, VariableGeneral.AppName + "_" + RepLibelle.replaceAll("_","-") + TitreFichier + cptFic + ".csv");
                    }

                FileWriter data;
                try {
                    // Creating the FileWriter creates the file; since its name was just found
                    // free, it starts empty.
                    data = new FileWriter( EnregistrementActivity.NomFichierCSV );
                } catch (Exception error) {
                    Log.e(TAG, "CSV.FileWriter.catch", error);
                    VariableGeneral.messageErreur += newLine + "Catch.FileWriter !=" + error.getMessage();
                    return false;
                }
                BufferedWriter writer;
                try {
                    writer = new BufferedWriter( data );
                } catch (Exception error) {
                    Log.e(TAG, "CSV.BufferedWriter.catch", error);
                    VariableGeneral.messageErreur += newLine + "Catch.BufferedWriter !=" + error.getMessage();
                    return false;
                }

                VariableGeneral.CntProgress = 10;
                VariableGeneral.MessProgress = "LireTrame";

                try { // ecriture de l'entete
                    // The header is built in BluetoothCommunication.dataReception, written out in
                    // one call, and the field is cleared afterwards before the receive loop reads
                    // chunks from it.
                    BluetoothCommunication.dataReception = "Appareil :;" + VariableGeneral.AppName + newLine + "Nom du site actuel :;" + RepLibelle + newLine;
                    BluetoothCommunication.dataReception += "DATE;HEURE;CAPTEUR;RELAIS;";
                    // The last column title depends on the table's TypeCalcul: 0 gives
                    // 'HAUTEUR(mm)', 1 to 3 the same volume title, 4 'SURVERSE(min)', 5
                    // 'SIGNAL(Volt)'; any other value adds neither a title nor a line end.
                    if ((EnregistrementActivity.TableListe[NoTable]).getTypeCalcul() == 0) {
                        BluetoothCommunication.dataReception += "HAUTEUR(mm)" + newLine;
                    }
                    if ((EnregistrementActivity.TableListe[NoTable]).getTypeCalcul() == 1) {
                        BluetoothCommunication.dataReception += "VOLUME(Litres)/Pas d'enr." + newLine;
                    }
                    if ((EnregistrementActivity.TableListe[NoTable]).getTypeCalcul() == 2) {
                        BluetoothCommunication.dataReception += "VOLUME(Litres)/Pas d'enr." + newLine;
                    }
                    if ((EnregistrementActivity.TableListe[NoTable]).getTypeCalcul() == 3) {
                        BluetoothCommunication.dataReception += "VOLUME(Litres)/Pas d'enr." + newLine;
                    }
                    if ((EnregistrementActivity.TableListe[NoTable]).getTypeCalcul() == 4) {
                        BluetoothCommunication.dataReception += "SURVERSE(min)" + newLine;
                    }
                    if ((EnregistrementActivity.TableListe[NoTable]).getTypeCalcul() == 5) {
                        BluetoothCommunication.dataReception += "SIGNAL(Volt)" + newLine;
                    }
                    // ecriture de l'entete d'un seul coup
                    writer.write(BluetoothCommunication.dataReception);
                } catch (IOException e) {
                    // A header write failure is logged, but the export continues with the data.
                    VariableGeneral.messageErreur += newLine + "Catch.WriteLegende !=" + e.getMessage();
                    Log.e(TAG, "CSV.WriteLegende.catch", e);
                }

                // reception des trames jusqu'a ')' ou timeout
                String strTor = "";
                // Cleared so the header text is not taken for the first received chunk.
                BluetoothCommunication.dataReception = "";
                int TentativesAttente=0;
                String dataReception = "";
                String lastReception = "";          // memorise la derniere reception
                int cptTotalEnr = 0;
                // Up to 15 empty passes of 50 ms, roughly 750 ms of silence plus the time the wait
                // calls take, end the loop, and each chunk resets the count. The & is
                // non-short-circuit, so both conditions are always evaluated.
                while ( TentativesAttente<15 & !VariableGeneral.StopProgress )
                {
                    // When Attendre_Reception_Bluetooth1(0) returns true, the chunk is taken from
                    // BluetoothCommunication.dataReception.
                    if (BluetoothCommunication.Attendre_Reception_Bluetooth1(0))
                    {
                        strTor += "X";
                        try {
                            dataReception = BluetoothCommunication.dataReception;
                            if ( VariableGeneral.pref_SeparateurCSV )
                            {
                                // With pref_SeparateurCSV set, every '.' in the chunk becomes ',',
                                // e.g. '12.5' is written as '12,5'; the whole chunk is affected,
                                // timestamps and labels included.
                                writer.write(dataReception.replace('.',','));                //write trame !
                            }
                            else
                            {
                                writer.write(dataReception);                            //write trame brute !
                            }
                            // cptTotalEnr adds up the ';' of every chunk; it drives the progress
                            // bar, the remaining-count text and the completeness tests after the
                            // loop.
                            cptTotalEnr += compteOccurence(dataReception,";");
                            VariableGeneral.messageinfo += "\nCSV_Nbcar="+String.valueOf ( dataReception.length() + " cpt(;)=" +  String.valueOf ( cptTotalEnr ));
                            // The shown count is 8192 minus a quarter of the semicolons so far,
                            // e.g. 4000 semicolons show 7192.
                            VariableGeneral.MessProgress = "Données restantes à copier : "+String.valueOf(8192 - (cptTotalEnr/4));
                            // lastReception keeps the last chunk longer than 5 characters, with
                            // any shorter chunks after it appended, so a short trailing chunk
                            // stays next to the data before it for the '=' search below.
                            if ( dataReception.length() > 5 ) lastReception = dataReception; else lastReception += dataReception;
                        } catch (IOException e)  {
                            Log.e(TAG, "CSV.WriteData.catch", e);
                            // A write error sets the shared StopProgress flag, ending this loop at
                            // its next test; the flag stays set after the call.
                            VariableGeneral.StopProgress = true;
                            VariableGeneral.messageinfo += "\nBT '=' : Write CSV.";
                            nbErreurs++;
                        }
                        // Progress is cptTotalEnr/393+10 with integer division, e.g. 3930
                        // semicolons give 20 and 31440 give 90.
                        VariableGeneral.CntProgress = cptTotalEnr/393+10;
                        TentativesAttente = 0;
                    }
                    else
                    {
                        Thread.sleep( 50 );
                        TentativesAttente++;
                        strTor += ".";
                        // The ')' test runs only on an empty pass and looks at the last chunk
                        // taken, so the loop leaves on the first quiet pass after the chunk that
                        // carried ')'.
                        if ( (dataReception.contains(")") )==true) break;
                    }
                }
                VariableGeneral.CntProgress = 90;
                VariableGeneral.MessProgress = "Fermeture du fichier";
                try {
                    // The writer is closed on every path that reaches this point, a stop request
                    // included; the returns below all come after the close.
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "CSV.FileClose.catch", e);
                    VariableGeneral.messageinfo += "\nBT '=' : Close CSV.";
                    nbErreurs++;
                }
                Log.d(TAG, "TOR(CSV)"+" Espace max="+TentativesAttente+"(.) : "+strTor);
                // A timeout is accepted only when at least 8191 semicolons arrived: 5000 fail here
                // with the count in messageinfo, while a stop or a ')' usually ends the loop below
                // the limit and skips this test.
                if ( TentativesAttente>=15 )			    // etat neutre = timeout ?
                    if ( cptTotalEnr<8191 ) {
                        VariableGeneral.messageinfo += "\nBT/timeout:CptReception=" + String.valueOf( cptTotalEnr );
                        return false;
                    }

                VariableGeneral.CntProgress = 95;
                VariableGeneral.MessProgress = "Analyse dernière trame";
                // The last reception is split and searched for '='; finding one is only reported
                // in messageinfo and does not change the result.
                String[] Lignes = lastReception.split( "\n" );
                VariableGeneral.messageinfo += "\nLastReception:\n" + lastReception;
                // recherche d'un '=' dans la derniere trame
                int egalTrouve = 0;
                for ( int l = 0 ; l < Lignes.length ; l++ ) {
                    if ( egalTrouve == 0 && Lignes[l].indexOf( '=' ) >= 0 ) egalTrouve = 1;
                }
                // The final completeness test: fewer than 16384 semicolons fail even when ')'
                // arrived, and the partly written file stays on disk.
                if ( cptTotalEnr < 16384 ) {
                    VariableGeneral.messageinfo += "\n=Trame incomplète:" + String.valueOf( cptTotalEnr );
                    return false;
                }
                if ( egalTrouve == 1 ) VariableGeneral.messageinfo += "\n=:trouvé.";

                VariableGeneral.CntProgress = 99;
                VariableGeneral.MessProgress = "Envoi '1'";
                // '1' plus the separator is sent once the export is complete; a failed '1' is only
                // counted, a failed separator returns false at once.
                if(EnvoiCar("1")== false)nbErreurs++;
                VariableGeneral.MessProgress = "Envoi 'Enter'";
                if(EnvoiCar(newLine )== false) return false;

            } else    nbErreurs++;                                     //pas de BT actif
            // nbErreurs collects write, close and '1' send failures as well as the no-link case;
            // any of them gives false.
            if ( nbErreurs > 0 )    return false;    else      return true;
        }

        /**
         * Formats a table's start (iDeFin 0) or end (any other value) timestamp, taken as four
         * packed values from EnregistrementActivity.TableListe[NoTable], as year-month-day, a
         * space, then hour, minute and second separated by commas, with two-digit padding. The
         * fields are unpacked with masks and shifts; on an exception the four raw values joined by
         * '-' are returned and a note is added to messageErreur.
         */
        String convertDateEnrCSV(int iDeFin, int NoTable) {
            int octet0;
            int octet1;
            int octet2;
            int octet3;

            if ( iDeFin == 0 ) {
                octet0 = ( EnregistrementActivity.TableListe[NoTable].getDateDebut( (char)0 ) );
                octet1 = ( EnregistrementActivity.TableListe[NoTable].getDateDebut( (char)1 ) );
                octet2 = ( EnregistrementActivity.TableListe[NoTable].getDateDebut( (char)2 ) );
                octet3 = ( EnregistrementActivity.TableListe[NoTable].getDateDebut( (char)3 ) );
            }
            else
            {
                octet0 = ( EnregistrementActivity.TableListe[NoTable].getDateFin(  (char)0 ) );
                octet1 = ( EnregistrementActivity.TableListe[NoTable].getDateFin(  (char)1 ) );
                octet2 = ( EnregistrementActivity.TableListe[NoTable].getDateFin(  (char)2 ) );
                octet3 = ( EnregistrementActivity.TableListe[NoTable].getDateFin(  (char)3 ) );
            }
            try {
                int GMTJJ = (octet0 & 0x1F);
                int GMTMM = ((octet0 >>> 5) | ((octet1 >>> 4) & 8));
                int GMTAA = (octet1 & 0x3F);
                int GMTSS = ((octet2 >>> 5) | ((octet1 >>> 3) & 8)) * 5;   // secondes par pas de 5
                int GMTHH = (octet2 & 0x1F);
                int GMTMN = (octet3 & 0x3F);
                String GMTDate = "";
                if( GMTAA<10 )    GMTDate = "200" + String.valueOf( GMTAA );
                else            GMTDate = "20" + String.valueOf( GMTAA );
                GMTDate += "-";
                if( GMTMM<10 )    GMTDate += "0" + String.valueOf( GMTMM );
                else            GMTDate += String.valueOf( GMTMM );
                GMTDate += "-";
                if( GMTJJ<10 )    GMTDate += "0" + String.valueOf( GMTJJ );
                else            GMTDate += String.valueOf( GMTJJ );
                GMTDate += " ";
                if( GMTHH<10 )    GMTDate += "0" + String.valueOf( GMTHH );
                else            GMTDate += String.valueOf( GMTHH );
                GMTDate += ",";
                if( GMTMN<10 )    GMTDate += "0" + String.valueOf( GMTMN );
                else            GMTDate += String.valueOf( GMTMN );
                GMTDate += ",";
                if( GMTSS<10 )    GMTDate += "0" + String.valueOf( GMTSS );
                else            GMTDate += String.valueOf( GMTSS );
                return GMTDate;
            } catch (Exception error) {
                String dateBrute = String.valueOf( octet0 ) + "-" + String.valueOf( octet1 ) + "-" + String.valueOf( octet2 )  + "-"  + String.valueOf( octet3 ) ;
                VariableGeneral.messageErreur += "\nErreur de conversion date/heure";
                Log.e(TAG, "Erreur de conversion date/heure", error);
                return dateBrute ;
            }
        }

        public boolean TESTbCreerCSV(int NoTable) throws InterruptedException
        {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File txtfile = new File( root, "DLK301-1.txt" );
            root.mkdirs();

            // protec si file existe
            int supCpt = 0;
            while (txtfile.exists() == true)    {
                supCpt++ ;
                txtfile = new File(root, "DLK301-" + String.valueOf( supCpt ) + ".txt" );
                }

            String datas = "hello Max !\n"+ " Table=" + String.valueOf( NoTable );
            FileWriter data = null;
            BufferedWriter writer = null;
            try
            {
                data = new FileWriter( txtfile );
                writer = new BufferedWriter( data );
                writer.write(datas);
            }   catch (Exception errorFileWrite) {
                    Log.e(TAG, "FileWrite.catch", errorFileWrite);
                    return false;
                }
            finally
            {
                try {
                    if (writer != null)
                        writer.close();
                } catch (IOException errorFileClose) {
                            Log.e(TAG, "FileClose.catch", errorFileClose);
                    }
            }
            return true;
        }
}

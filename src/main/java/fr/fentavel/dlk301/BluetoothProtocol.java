package fr.fentavel.dlk301;
import android.util.Log;
import java.io.IOException;

/**
 * Runs the parameter exchange with the device over the Bluetooth link held in the static fields of
 * BluetoothCommunication. Results and traces are appended to VariableGeneral.messageinfo and
 * messageErreur, and progress goes to CntProgress and MessProgress. Every method blocks the
 * calling thread while it waits.
 */
public class BluetoothProtocol {
private static final String TAG = "TAG>BT.Protocol";
private String Newligne = System.getProperty("line.separator");
public boolean VideBufferBT() {
    // Draining proceeds only while BluetoothCommunication.Bluetooth_Busy is set.
    if (!BluetoothCommunication.Bluetooth_Busy) {
        VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "BT videBuf : busy=0.";
        return false; }
    byte b[];
    boolean ok = true;
    b = new byte[1024];
    while (ok) {
        try {
            int i = BluetoothCommunication.socketInput.available();
            if (i > 0) { // si buffer
                // Bytes read here are discarded. The loop ends as soon as available() reports 0,
                // so bytes that arrive after that remain for the next read.
                BluetoothCommunication.socketInput.read(b, 0, 1024);
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "BT.BufferRestant:" + b.toString(); }
            else { ok=false; }
        } catch (IOException e) {
            Log.e(TAG,"BT.socketInput.Read.catch",e);
            VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"BT.VideBuffer.catch:"+e.getMessage()+"DéconnexionBT...";
            // A read failure drops the connection, so every later send and wait in the same
            // sequence returns false.
            BluetoothCommunication.BluetoothDisconnect();
            return false; } }
    // A flush failure is only logged; the method still returns true.
    try {
        BluetoothCommunication.socketOutput.flush(); }
    catch (IOException e) {
        Log.e(TAG,"BT.socketOutput.flush.catch",e);
        VariableGeneral.messageErreur

                = VariableGeneral.messageErreur + Newligne + "BT.VideBuffer.Flush.catch:" + e.getMessage(); }
    return true; }
public boolean AttendCar(String quoi) {
    String Buffer;
    int cnt=0;
    if (!BluetoothCommunication.Bluetooth_Busy) {return false; }
    while(true) {
        if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)==true) {
            Buffer = new String(BluetoothCommunication.bufferReception);
            // A match anywhere in the received buffer counts. A buffer without it is logged, and
            // the loop keeps waiting instead of failing.
            if (Buffer.indexOf(quoi) >= 0) {
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "AttendCar'" + quoi + "'.OK.Buffer:" + Buffer;
                return true; } //***Quitte ici si tout c'est bien passé.*****
            else { VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "AttendCar'" + quoi + "'.nonRecu,buffer:" + Buffer; } }
        else { VariableGeneral.messageinfo=VariableGeneral.messageinfo+ Newligne + "AttendCar=False"; }
        // The check comes before the increment, so the method gives up on the 27th pass, at cnt
        // 26.
        if (cnt>25) {VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "AttendCar'" + quoi + "'.nonRecu.TimeOut";
         return false; }
        cnt++; } }
public boolean EnvoiCar(String quoi) {
    if (!BluetoothCommunication.Bluetooth_Busy) { return false; }
    if (!BluetoothCommunication.Envoyer_Caractere_Bluetooth(quoi.getBytes())) {
        // A failed send drops the connection before returning false.
        BluetoothCommunication.BluetoothDisconnect();
        VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "EnvoiCar'" + quoi + "':echec.";
        return false; }
    return true; }
public boolean bLireParametres() throws InterruptedException {
    int nbcycl=0;
    String sdebug="";
    ParametresActivity.ReceptionBufferParametres = "";
    VariableGeneral.CntProgress = 10; VariableGeneral.MessProgress = "Vide buffer";
    // The result is ignored. If the link is not busy, the next EnvoiCar returns false and ends the
    // read.
    VideBufferBT();
    VariableGeneral.CntProgress = 20; VariableGeneral.MessProgress = "Envoi '('";
    // Read handshake: '(' then wait for '=', 'J' then wait for '=', then '#'. After '#' the device
    // sends the parameter lines without a further '='.
    if (!EnvoiCar("(")) {return false;}
    VariableGeneral.CntProgress = 30; VariableGeneral.MessProgress = "Attend '='";
    if (!AttendCar("=")){return false;}
    VariableGeneral.CntProgress = 40; VariableGeneral.MessProgress = "Envoi 'J'";
    if (!EnvoiCar("J")) {return false;}
    VariableGeneral.CntProgress = 43; VariableGeneral.MessProgress = "Attend '='";
    if (!AttendCar("=")){return false;}
    VariableGeneral.CntProgress = 47; VariableGeneral.MessProgress = "Envoi '#'";
    if (!EnvoiCar("#")) {return false;}
    VariableGeneral.messageinfo=VariableGeneral.messageinfo+ Newligne + "LireParam.Reception.Pret";
    VariableGeneral.CntProgress = 50; VariableGeneral.MessProgress = "Lecture des paramètres...";
    //**********************
    while ((nbcycl < 5) && (ParametresActivity.ReceptionBufferParametres.contains(")") == false)) {
        if (VariableGeneral.StopProgress == true) {
            break; }
        if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)) {
            ParametresActivity.ReceptionBufferParametres = ParametresActivity.ReceptionBufferParametres + new String(BluetoothCommunication.bufferReception);
            sdebug = sdebug + "X";
            VariableGeneral.CntProgress = 55;
            // Any received chunk resets the silence count, so a long reply can take many passes as
            // long as data keeps coming.
            nbcycl = 0; }
        // Each pass sleeps 50 ms on top of the reception wait. The trace string gets 'X' for a
        // chunk and '.' for every pass.
        Thread.sleep(50); nbcycl++; sdebug = sdebug + ".";
        if (ParametresActivity.ReceptionBufferParametres.contains(")") == true) {
            break; } } //on sort du while

        // nbcycl here is the number of silent passes since the last chunk.
        Log.d(TAG, "TOR(J) Espace max=" + nbcycl + "(.) : " + sdebug);
        //**************************
        Boolean erreur = ((nbcycl >= 5) && (ParametresActivity.ReceptionBufferParametres.length() < 50));
        if (!erreur) {
            // Values are separated by "\n", which matches the separator that bEnrParametres
            // appends to each value on Android.
            String[] VecteurParam = new String(ParametresActivity.ReceptionBufferParametres).split("\n");
            int cntparam = 0;
            for (int ivec = 0; ivec < VecteurParam.length; ivec++) {
                // Empty lines do not advance cntparam, so blank lines between values do not shift
                // the positions.
                if (VecteurParam[ivec].length() <= 0) { continue; } // ligne vide ignorée
                // Fields are assigned by position among non-empty lines: ID, SiteName,
                // SitePosition, Intervalle, FrequenceDeMesure, TypeCalcul, FonctionRelais, two
                // relay values, then EndTrame. A reply with fewer lines leaves the remaining
                // fields unchanged.
                switch (cntparam) {
                    case 0:
                        try { // ***[0] ID
                            VariableGeneral.CntProgress = 60;
                            VariableGeneral.MessProgress = "Lire ID";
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
                            // Only this copy is trimmed; the site object gets the line as
                            // received.
                            VariableGeneral.CopieNomDuSiteEnCours = VecteurParam[ivec].trim();
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SiteName:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.LireSiteName.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    case 2:
                        try { // ***[2] SitePosition
                            VariableGeneral.CntProgress = 70;
                            VariableGeneral.MessProgress = "Lire SitePosition";
                            // A value that fails to parse is logged and skipped. cntparam still
                            // advances, so later fields keep their positions.
                            VariableGeneral.SiteEnCours.setSitePosition(Integer.parseInt(VecteurParam[ivec]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SitePosition:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.LireSitePosition.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    case 3:
                        try { // ***[3] Intervalle
                            VariableGeneral.CntProgress = 75;
                            VariableGeneral.MessProgress = "Lire Intervalle";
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
                            // Index 0 holds the first relay value and index 1 the second, the same
                            // indexes that bEnrParametres reads back.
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
                        VariableGeneral.CntProgress = 99;
                        VariableGeneral.MessProgress = "EndTrame";
                        try { // ***[9] EndTrame
                            VariableGeneral.EndTrame = VecteurParam[ivec];
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "EndTrame:" + VecteurParam[ivec];
                        } catch (Exception e) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "Lireparam.EndTrame.catch:" + VecteurParam[ivec] + Newligne + e.getMessage();
                        } break;
                    default:
                        // Lines after the tenth are only logged.
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.OutOfRange.default:" + VecteurParam[ivec]; break; }
            cntparam++;
            }
            // Returns true even when some fields failed to parse; those failures are only visible
            // in messageErreur.
            return true;
        } else { // P Erreur sur Les Paramètres.
            // erreur is always true on this branch, so this always logs 1, followed by the raw
            // buffer.
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireParam.Erreur:" + String.valueOf(erreur ? 1 : 0) + Newligne + ParametresActivity.ReceptionBufferParametres.toString();
            return false;
        }
    }

    /**
     * Write handshake: '(' then '=', 'K' then '=', '#' then '='. After that, each value goes out
     * as one line and the device's '=' is awaited before the next value.
     */
    public boolean bEnrParametres() throws InterruptedException {
        VariableGeneral.CntProgress = 10; VariableGeneral.MessProgress = "Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress = 20; VariableGeneral.MessProgress = "Envoi '('";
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
        VariableGeneral.CntProgress = 49; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 50; VariableGeneral.MessProgress = "Envoi SiteName";
        // The write order is SiteName, Intervalle, FrequenceMesure, TypeCalcul, FonctionRelais and
        // the two relay values. ID and SitePosition are never sent, unlike the read order.
        String TrameSiteName        =  VariableGeneral.SiteEnCours.getSiteName();
        // Underscores in the site name are sent as spaces.
        TrameSiteName=TrameSiteName.replace('_',' ');
        TrameSiteName+= Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsendSiteName:"+ TrameSiteName +".";
        // This send failure returns false without disconnecting, unlike EnvoiCar.
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(TrameSiteName.getBytes())) {
            VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrParam.erreur:SiteName.";
            return false; }
        VariableGeneral.CntProgress = 59; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 60; VariableGeneral.MessProgress = "Envoi Intervalle";
        // Integers are sent as plain decimal text; for example, 300 goes out as "300".
        String TrameItv        = Integer.toString(VariableGeneral.SiteEnCours.getIntervalle());
        TrameItv+= Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsend:Intervalle:"+ TrameItv +".";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(TrameItv.getBytes())) {
            VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrParam.erreur:Intervalle.";
            return false; }
        VariableGeneral.CntProgress = 64; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 65; VariableGeneral.MessProgress = "Envoi FrequenceMesure";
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
        // The float is sent in Java's default text form; for example, 2.5f goes out as "2.5".
        String TrameVal1Relais        = String.valueOf(VariableGeneral.SiteEnCours.getValeurRelais((char)0));
        TrameVal1Relais+= Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsendVal1Relais:"+ TrameVal1Relais+".";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(TrameVal1Relais.getBytes())) {
        VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrParam.erreur:ValRelais1.";
            return false; }
        VariableGeneral.CntProgress = 94; VariableGeneral.MessProgress = "Attend '='";
        if (!AttendCar("=")) {return false;}
        VariableGeneral.CntProgress = 95; VariableGeneral.MessProgress = "Envoi Val2Relais";
        String TrameVal2Relais        = String.valueOf(VariableGeneral.SiteEnCours.getValeurRelais((char)1));
        TrameVal2Relais+= Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsendVal2Relais:"+ TrameVal2Relais+".";
        // No '=' is awaited after the last value, so true only means that the send call succeeded.
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(TrameVal2Relais.getBytes())) {
        VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrParam.erreur:ValRelais2.";
            return false; }
        // todo verifier les erreurs...
        return true; } }

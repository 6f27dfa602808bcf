package fr.fentavel.dlk301;
import android.util.Log;

/**
 * All three exchanges open the same way: empty the Bluetooth buffer, send '(', wait for '=', send
 * the command letter, wait for '=', then send '#'. Each step returns false as soon as a send or a
 * wait fails, and the later steps are not attempted.
 */
public class BluetoothProtocol {

    /**
     * On Android the line.separator property is "\n", which is the same separator the received
     * frames are split on.
     */
    private String Newligne = System.getProperty("line.separator"); //retour charriot compatible avec la plateforme (Windows, Linux, MacOS, ... ?)

    /**
     * Sends the 'M' command followed by 25 heights and then 25 flows. Each value goes out only
     * after the device answers '='. Progress runs 45 to 69 for the heights and 70 to 94 for the
     * flows.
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
        VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "EnrPPP.Emission.Pret";
        int i = 0;
        try {
            // Each of the 25 heights needs its own '=' before it is sent. A failed wait or send
            // returns false. The error text carries the 1-based index: i = 0 is reported as
            // "EnrPPP.H:1".
            while (i < 25) {
                VariableGeneral.CntProgress = 45 + i;
                VariableGeneral.MessProgress = "Attend '='";
                if (!AttendCar("=")){
                    return(false);
                }
                VariableGeneral.MessProgress = "Ecrit hauteurPPP " + String.valueOf(i + 1);
                // The index is passed as a char holding the values 0 to 24, not as a digit
                // character.
                ln = VariableGeneral.SiteEnCours.getHauteurPPP((char) i) + Newligne;
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nsendPPP.H:" + ln + ".";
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
            // Same exchange for the 25 flows, with progress 70 + i. Each value is followed by
            // "\n", whereas the heights use Newligne.
            while (i < 25) {
                VariableGeneral.CntProgress = 70 + i;
                VariableGeneral.MessProgress = "Attend '='";
                if (!AttendCar("=")){
                    return(false);
                }
                VariableGeneral.MessProgress = "Ecrit d\u00e9bitPPP " + String.valueOf(i + 1);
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
     * Sends the 'T' command and parses the reply into VariableGeneral.Calibration. Returns false
     * only on a handshake failure or on an empty timeout; parse errors are only reported.
     */
    public boolean bLireCapteur() throws InterruptedException {
        String str = "";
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
        // Gives the device 0.7 s to start its reply before polling begins.
        Thread.sleep(700);
        VariableGeneral.CntProgress = 60;
        VariableGeneral.MessProgress = "Lecture du capteur...";
        str="";
        strTrace = "";
        WatchDog=0;
        // arrêt après 10 passages sans réception, à la fin de trame ')' ou sur abandon
        while ((WatchDog < 10) && !VariableGeneral.StopProgress) {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)) { // est ce qu'il y a q. ch. dans le buffer d'entrée ?
                // ajout de ce qu'il y a dans le buffer de Reception
                str += new String(BluetoothCommunication.bufferReception); // byte to string
                // trace : X = réception, . = attente
                strTrace += "X";
                VariableGeneral.CntProgress = 65;
                WatchDog = 0; // remet a zero le watchdog
            }
            // This sleep and the increment below run on every pass, including passes that received
            // data.
            Thread.sleep(10);
            WatchDog++;
            strTrace += ".";
            if (str.contains(")")) {
                break;
            }
        }
        // The logged WatchDog is the count reached at exit: 10 on a timeout, lower on ')' or on an
        // abandon.
        Log.d("TAG>BT.Protocol", "TOR(T) Espace max=" + WatchDog + "(.) : " + strTrace);
        // Failure needs both a timeout and fewer than 5 characters. A timeout with 5 or more
        // characters, a ')' or an abandon all go on to parsing with whatever was received.
        if ((WatchDog >= 10) && (str.length() < 5)) {
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCapteur.Erreur:1"+Newligne+ str.toString();
            return(false);
        }

        // split drops trailing empty strings, and the length test below skips empty strings in the
        // middle. Blank lines therefore never shift the field order.
        strTab = new String(str).split("\n");
        WatchDog = 0;

        // WatchDog is reused here as the field index. Empty lines are skipped and do not advance
        // it, so the position among non-empty lines decides which value each line sets.
        for (String tempStr : strTab) {
            longTemp = tempStr.length();
            if (longTemp > 0) { // si au moins une information non nulle à été reçue
                // A line that fails to parse is only reported in messageErreur. Its setter is not
                // called, the index still advances, and the method still returns true. If fewer
                // than 8 lines arrive, the later setters are not called and the Calibration keeps
                // its previous values.
                switch (WatchDog) { // affectation valeur capteur
                    // Fixed order of the sensor frame: presence (integer), signal, height, flow,
                    // cumul, totaliser, calculation type (integer), then EndTrame. The float
                    // fields use Float.parseFloat.
                    case 0:
                        VariableGeneral.CntProgress = 70;
                        VariableGeneral.MessProgress = "Lire PresenceCapteur";
                        try {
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
                            VariableGeneral.EndTrame = tempStr;
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo +Newligne+ "EndTrame:" + tempStr ;
                        } catch (Exception E) {
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCapteur.EndTrame.catch:" + tempStr + Newligne+ E.getMessage();
                        }
                        break;

                    // Lines beyond the eighth value are reported one by one but do not make the
                    // read fail.
                    default:
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur +Newligne+ "LireCapteur.OutOfRange.default:" + tempStr;
                        break;
                }// fin choix de ce qui est receptionne
                WatchDog++;
            }
        }

        return(true);
    }

    // ********************* Lecture de la calibration ******************
    public boolean bLireCalibration() throws InterruptedException {
        String strTrace = "";
        int longTemp = 0;
        int WatchDog = 0;
        // The static buffer is emptied first so that a previous calibration frame is not appended
        // to, and parsed with, this one.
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
            WatchDog++;
            // ')' ends the frame. The test runs after the sleep, so one extra 10 ms pause always
            // follows the last chunk.
            if (CalibrationActivity.ReceptionBufferCalibration.contains(")")) {
                break;
            }
        }
        Log.d("TAG>BT.Protocol", "TOR(H) Espace max="+WatchDog+"(.) : "+strTrace);
        // Failure needs a timeout and fewer than 50 characters, a much higher floor than the 5
        // used for the sensor read. A shorter frame that ends with ')' still goes on to parsing.
        if ((WatchDog>=5) &&( CalibrationActivity.ReceptionBufferCalibration.length() < 50)){
            VariableGeneral.messageErreur = VariableGeneral.messageErreur +Newligne+ "LireCalibration.Erreur:1"+Newligne+ CalibrationActivity.ReceptionBufferCalibration.toString();
            return(false);
        }


        String[] strTab;
        strTab = new String(CalibrationActivity.ReceptionBufferCalibration).split("\n");
        WatchDog = 0;
        // WatchDog is reused as the field index and counts only non-empty lines, as in the sensor
        // read.
        for (String Resultat : strTab) {
            longTemp = Resultat.length();
            if (longTemp > 0) { // si au moins une information non nulle à été reçue
                // Fields are taken in this fixed order: S1, E1, S2, E2, Pente, Offset,
                // DistanceZero, SignalFaibleEtat, SignalFaibleSeuil, then EndTrame. The two
                // SignalFaible values are integers and the others are floats. Any tenth or later
                // non-empty line goes to default.
                switch (WatchDog) { // affectation valeur capteur
                    case 0:
                        VariableGeneral.CntProgress = 55;
                        VariableGeneral.MessProgress = "Lire Signal 1";
                        try {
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
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.OutOfRange.default:" + Resultat;
                        break;
                }// fin choix de ce qui est receptionne
                WatchDog++;
            }
        }
        // Returned even when some fields failed to parse. Those failures appear only in
        // messageErreur.
        return(true); // indique que l'opération à réussi
    }


}

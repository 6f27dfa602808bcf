package fr.fentavel.dlk301;
import android.util.Log;

/**
 * Character-based request and reply exchange over Bluetooth for reading a diagnostic frame.
 */
public class BluetoothProtocol {

    /**
     * Separator between entries of messageinfo and messageErreur. It comes from the system
     * property, unlike the '\n' that splits the received frame.
     */
    private  String Newligne = System.getProperty("line.separator");


    /**
     * Runs the diagnostic exchange and parses the reply into VariableGeneral.Diagnostic. Returns
     * true only when the handshake succeeds, the read does not time out with under 50 characters,
     * and every field parses. messageinfo and messageErreur are only appended to here, never
     * cleared. Blocks the calling thread for at least 600 ms, and InterruptedException from the
     * sleeps is passed on to the caller.
     */
    public  boolean  bLireDiagnostic() throws InterruptedException {
        //LECTURE des Réponse suivant le protocole:-----------------------------------------------------------------------------------------
        String Display="";
        int TempoCar=0;   //nombre de cycles depuis la derniere réception
        // Position of the next non-empty field. Values 0 to 23 map to the cases below, and
        // anything higher falls to default.
        int IndTOR=0;
        // Starts at 0. Becomes 1 on a read timeout with a short buffer, otherwise counts the
        // fields whose parsing threw.
        int Erreur=0;     //nombre d'erreurs

    //step1:
        DiagnostiqueActivity.ReceptionBufferDiagnostic = "";
        VariableGeneral.CntProgress = 1;
        VariableGeneral.MessProgress = "Vide buffer";
        // Called before anything is sent, so it cannot discard the reply to '('.
        VideBufferBT();

        //step2 Envoi '('
        VariableGeneral.CntProgress = 2;
        VariableGeneral.MessProgress = "Envoi '('";
        // The handshake runs strictly in order: send '(', expect '=', send 'A', expect '=', send
        // '#'. The first failed send or wait returns false at once, leaving the progress fields at
        // that step and the reception buffer empty.
        if (!EnvoiCar("(")) return false;

        //step3: attend '='
        VariableGeneral.MessProgress = "Attend '='";
        VariableGeneral.CntProgress = 3;
        if (!AttendCar("=")) return false;

        //step4: envoi A
        VariableGeneral.MessProgress = "Envoi 'A'";
        VariableGeneral.CntProgress = 4;
        if (!EnvoiCar("A")) return false;

        //step Attend réponse =
        VariableGeneral.MessProgress = "Attend '='";
        // Progress stays at 4 while waiting for the second '='.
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
        // Fixed pause before reading. Without it, a reply that starts later than the loop's idle
        // limit would end the loop with an almost empty buffer.
        Thread.sleep(600);
        VariableGeneral.CntProgress = 7;
        //step6: lecture des réponses
        VariableGeneral.MessProgress = "Lecture des diagnostics...";
        // Ends after 10 passes without data (each at least 25 ms plus the reception wait), on
        // StopProgress, or on ')'. StopProgress leaves TempoCar below 10, so whatever already
        // arrived is still parsed.
        while ((TempoCar < 10) && !VariableGeneral.StopProgress) {
            // A reception resets the idle counter, but the increment below runs in the same pass.
            // The counter is then 1, so after the last chunk the loop allows 9 more empty passes
            // before ending.
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)) {
                DiagnostiqueActivity.ReceptionBufferDiagnostic = DiagnostiqueActivity.ReceptionBufferDiagnostic + new String(BluetoothCommunication.bufferReception);
                Display = Display + "X";
                VariableGeneral.CntProgress = 8;
                TempoCar=0;
            }
            Thread.sleep(25);
            Display = Display + "."; TempoCar++;
            // Reading stops as soon as ')' appears anywhere in the buffer. Anything received with
            // it in the same chunk stays in the buffer and is parsed too.
            if (DiagnostiqueActivity.ReceptionBufferDiagnostic.contains(")")  ) break;
        }

        // A TempoCar of 10 here means the loop ended on its idle limit, and a smaller value means
        // ')' or StopProgress ended it. Display holds "X" for each chunk received and "." for each
        // pass.
        Log.d("TAG>BT.Protocol", "TOR(A) Espace max=" + TempoCar + "(.) : " + Display);

        //ANALYSE DE LA CHAINE FORMEE DANS le buffer des réponses -----------------------------------------------------------------------------------------
        if ((TempoCar >=10) && (DiagnostiqueActivity.ReceptionBufferDiagnostic.length()<50)) Erreur=1;
        // Erreur was set to 1 just above only when the loop used up its idle passes with fewer
        // than 50 characters received. That case skips parsing and returns false with progress at
        // 100 and "Terminé". A timeout with 50 or more characters, a ')' or StopProgress all go on
        // to parsing.
        VariableGeneral.MessProgress = "Interprétation du buffer";
        VariableGeneral.CntProgress = 9;

        //step7: Analyser le buffer
        if (Erreur == 0) {
       String BufferBT = new String(DiagnostiqueActivity.ReceptionBufferDiagnostic);
       // Only '\n' separates fields, so a '\r' sent before it stays in the field. Integer.parseInt
       // then throws, while Float.parseFloat ignores surrounding whitespace and still succeeds.
       String[] Champs = BufferBT.split("\n");
       Log.d("TAG>BT.Protocol", "LireDiagnotic.LENGTH(23):" + Champs.length);
       for (int idxC = 0; idxC < Champs.length; idxC++) {
            // Empty fields, such as the one between "\n\n", do not use up a position in IndTOR.
            // Trailing empty strings are already dropped by split.
            if (Champs[idxC].length() > 0) {
            // Fields arrive one per line in the same order as the cases, position 0 being the ID
            // and position 23 EndTrame. A missing line moves every later field onto the wrong
            // setter.
            switch (IndTOR) {
                case 0: VariableGeneral.CntProgress = 10; VariableGeneral.MessProgress = "ID";
                        //.ID;
                        try {
                            VariableGeneral.Diagnostic.setID(Champs[idxC]);
                            VariableGeneral.messageinfo += Newligne + "ID:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.ID:" + Champs[idxC]);
                        } catch (Exception e8) {
                            // A failed field is counted and reported, and parsing continues with
                            // the next field. Every case below handles failure the same way.
                            Erreur++;
                            VariableGeneral.messageErreur += Newligne + "LireDiagnotic.ID.catch:" + Champs[idxC] + Newligne + e8.getMessage();
                        } break;
                case 1: VariableGeneral.CntProgress = 15; VariableGeneral.MessProgress = "NomSite";;
                        //.NomSiteActif;
                        try {
                            VariableGeneral.Diagnostic.setNomSiteActif(Champs[idxC]);
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "NomSite:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.NomSite:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.NomSite.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                case 2: VariableGeneral.CntProgress = 20; VariableGeneral.MessProgress = "NumSite";;
                        //.PositionSiteActif;
                        try {
                            VariableGeneral.Diagnostic.setPositionSiteActif(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "NumSite:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.NumSite:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.NumSite.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                case 3: VariableGeneral.CntProgress = 25; VariableGeneral.MessProgress = "NumTable";;
                        //.PositionTableActif;
                        try {
                            VariableGeneral.Diagnostic.setPositionTableActif(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "NumTable:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.NumTable:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.NumTable.catch:" + Champs[idxC] + Newligne + e.getMessage();                        }
                        break;
                    case 4: VariableGeneral.CntProgress = 30; VariableGeneral.MessProgress = "Pointeur";;
                        //.TablePointeur;
                        try {
                            VariableGeneral.Diagnostic.setTablePointeur(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Pointeur:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.Pointeur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Pointeur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 5: VariableGeneral.CntProgress = 35; VariableGeneral.MessProgress = "Pile";;
                        //.NiveauPile;
                        try {
                            Float Val0 = Float.parseFloat(Champs[idxC]);
                            VariableGeneral.Diagnostic.setNiveauPile(Val0);
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Pile:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.Pile:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++; VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Pile.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 6: VariableGeneral.CntProgress = 40; VariableGeneral.MessProgress = "CR2032";;
                        //.NiveauCR;
                        try {
                            Float Val1 = Float.parseFloat(Champs[idxC]);
                            // Anything above 99.9 is stored as 100, e.g. 99.95 or 104.2 become
                            // 100. 99.9 itself is kept.
                            if (Val1 > 99.9F) Val1 = 100F;
                            VariableGeneral.Diagnostic.setNiveauCR(Val1);
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "CR2032:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.CR2032:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.CR2032.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 7: VariableGeneral.CntProgress = 45; VariableGeneral.MessProgress = "AlimCapteur";;
                        //.NiveauAlimCapteur;
                        try {
                            VariableGeneral.Diagnostic.setNiveauAlimCapteur(Float.parseFloat(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "AlimCapteur:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.AlimCapteur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.AlimCapteur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 8: VariableGeneral.CntProgress = 50; VariableGeneral.MessProgress = "Heure";;
                        //.Heure;
                        try {
                            VariableGeneral.Diagnostic.setHeure(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Heure:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.Heure:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Heure.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 9: VariableGeneral.CntProgress = 55; VariableGeneral.MessProgress = "Minute";;
                        //.Minute;
                        try {
                            VariableGeneral.Diagnostic.setMinute(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Minute:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.Minute:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Minute.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 10: VariableGeneral.CntProgress = 60; VariableGeneral.MessProgress = "Seconde";;
                        //.Seconde;
                        try {
                            VariableGeneral.Diagnostic.setSeconde(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Seconde:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.Seconde:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Seconde.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 11: VariableGeneral.CntProgress = 65; VariableGeneral.MessProgress = "Jour";;
                        //.Jour;
                        try {
                            VariableGeneral.Diagnostic.setJour(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Jour:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.Jour:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Jour.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 12: VariableGeneral.CntProgress = 70; VariableGeneral.MessProgress = "Date";;
                        //.Date;
                        try {
                            VariableGeneral.Diagnostic.setDate(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Date:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.Date:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Date.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 13: VariableGeneral.CntProgress = 75; VariableGeneral.MessProgress = "Mois";;
                        //.Mois;
                        try {
                            VariableGeneral.Diagnostic.setMois(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Mois:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.Mois:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne +  "LireDiagnotic.Mois.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 14: VariableGeneral.CntProgress = 77; VariableGeneral.MessProgress = "Année";;
                        //.Annee;
                        try {
                            VariableGeneral.Diagnostic.setAnnee(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Annee:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.Annee:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne +  "LireDiagnotic.Annee.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 15: VariableGeneral.CntProgress = 80; VariableGeneral.MessProgress = "NombreTable";;
                        //.NbreTableUtilise;
                        try {
                            VariableGeneral.Diagnostic.setNbreTableUtilise(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "NombreTable:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.NombreTable:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.NombreTable.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 16: VariableGeneral.CntProgress = 82; VariableGeneral.MessProgress = "PrésenceCapteur";;
                        //.PresenceCapteur;
                        try {
                            // Any '0' anywhere in the field means false. For example "0" and "10"
                            // both give false, while "1" gives true.
                            if ((Champs[idxC].indexOf('0')) >= 0)  VariableGeneral.Diagnostic.setPresenceCapteur(false);
                            else   VariableGeneral.Diagnostic.setPresenceCapteur(true);
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "PresenceCapteur:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.PresenceCapteur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.PresenceCapteur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                            Log.e("TAG>BT.Protocol", "LireDiagnotic.PresenceCapteur.catch:" + Champs[idxC] + Newligne + e.getMessage());
                        } break;
                    case 17: VariableGeneral.CntProgress = 84; VariableGeneral.MessProgress = "SignalCapteur";;
                        //.CapteurSignal;
                        try {
                            VariableGeneral.Diagnostic.setCapteurSignal((Float.parseFloat(Champs[idxC])));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SignalCapteur:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.SignalCapteur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.SignalCapteur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 18: VariableGeneral.CntProgress = 86; VariableGeneral.MessProgress = "SignalHauteur";;
                        //.CapteurHauteur;
                        try {
                            VariableGeneral.Diagnostic.setCapteurHauteur((Float.parseFloat(Champs[idxC])));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SignalHauteur:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.SignalHauteur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.SignalHauteur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 19: VariableGeneral.CntProgress = 90; VariableGeneral.MessProgress = "SignalDébit";;
                        //.CapteurCalcule;
                        try {
                            VariableGeneral.Diagnostic.setCapteurCalcule((Float.parseFloat(Champs[idxC])));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SignalDebit:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.SignalDebit:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.SignalDebit.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 20: VariableGeneral.CntProgress = 95; VariableGeneral.MessProgress = "SignalCumul";;
                        //.CapteurCumul;
                        try {
                            VariableGeneral.Diagnostic.setCapteurCumul((Float.parseFloat(Champs[idxC])));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "SignalCumul:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.SignalCumul:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.SignalCumul.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 21: VariableGeneral.CntProgress = 96; VariableGeneral.MessProgress = "Totalisateur";;
                        //.Totalisateur;
                        try {
                            VariableGeneral.Diagnostic.setTotalisateur((Float.parseFloat(Champs[idxC])));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "Totalisateur:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.Totalisateur:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.Totalisateur.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 22: VariableGeneral.CntProgress = 97; VariableGeneral.MessProgress = "TypeCalcul";;
                        //.TypeCalcul;
                        try {
                            VariableGeneral.Diagnostic.setTypeCalcul(Integer.parseInt(Champs[idxC]));
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "TypeCalcul:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.TypeCalcul:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.TypeCalcul.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    case 23: VariableGeneral.CntProgress = 99; VariableGeneral.MessProgress = "EndTrame";;
                        //.EndTrame;
                        try {
                            // Kept as the raw text, without parsing.
                            VariableGeneral.EndTrame = Champs[idxC];
                            VariableGeneral.messageinfo = VariableGeneral.messageinfo + Newligne + "EndTrame:" + Champs[idxC];
                            Log.d("TAG>BT.Protocol", "LireDiagnotic.EndTrame:" + Champs[idxC]);
                        } catch (Exception e) {
                            Erreur++;
                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.EndTrame.catch:" + Champs[idxC] + Newligne + e.getMessage();
                        } break;
                    // Fields beyond position 23 are written to messageErreur but do not increase
                    // Erreur, so extra lines do not make the method return false.
                    default: VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireDiagnotic.OutOfRange.default:" + Champs[idxC];
                        break;
                } //switch
          // Advances after every non-empty field, even one whose parse failed, so a bad value
          // never shifts the fields after it.
          IndTOR++;
         } //if
        }//FOR

        // A frame with fewer fields than expected is not an error by itself. Only fields that
        // threw are counted, so five well-formed lines still return true.
        if (Erreur > 0) {
            // Adds the number of failed fields to the error text before returning false.
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + Newligne + "LireCalibration.Erreur:" + String.valueOf(Erreur);
            return false;
        } else  return true;
    } else { VariableGeneral.MessProgress = "Terminé"; VariableGeneral.CntProgress = 100; return false;  }

} //LireDiagnostic;


}

package fr.fentavel.dlk301;
import android.util.Log;

/**
 * Drives the text protocol over Bluetooth. Every exchange opens with '(', waits for '=', sends a
 * one-character command, waits for '=' again and sends '#'. Progress and messages go into
 * VariableGeneral, and each method returns false at the first step that fails.
 */
public class BluetoothProtocol {
	private String Newligne = System.getProperty("line.separator");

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
            // Any received chunk resets Timeout to 0, and the increment below raises it to 1 in
            // the same pass. The read therefore ends after four further passes with nothing
            // received. Each pass costs at least 10 ms of sleep plus the wait inside
            // Attendre_Reception_Bluetooth(1).
            if(BluetoothCommunication.Attendre_Reception_Bluetooth(1)) {String Texto=new String(BluetoothCommunication.bufferReception);Resultat+=Texto;S_Attente+="X";VariableGeneral.CntProgress=60;Timeout=0;}
            Thread.sleep(10);Timeout+=1;S_Attente+=".";
            if(Resultat.contains(")")) break;
        }
        Log.d("TAG>BT.Protocol","TOR(t) Espace max="+Timeout+"(.) : "+S_Attente);
        // Fails only when the wait ran out and fewer than 3 characters arrived. A timed-out reply
        // such as "12\n" still goes on to parsing. A stop through StopProgress skips this test,
        // because Timeout stays below 5.
        if(Timeout>=5 && Resultat.length()<3) {CntErreurs=1;VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireErrorState.Erreur:"+CntErreurs;return false;}
        // Values are matched by position, counting only non-empty lines, so blank lines or a
        // "\r\n" pair never shift the mapping. Integer.parseInt does not trim, so a line that
        // keeps a '\r' or a space fails to parse and counts as an error.
        String[] Ligne = (new String(Resultat)).split("\n");int Num=0;
        // Order of the reply is ErrorState, TempoCycleCapteur, ModeDeMesure, MotDePasse, then the
        // end line. A parse failure is counted, but the remaining lines are still read, so earlier
        // fields may already be overwritten when false is returned.
        for (int i = 0; i < Ligne.length; i++) if (Ligne[i].length()>0)
                switch(Num++)
                {
                    case 0:try{VariableGeneral.CntProgress=70;VariableGeneral.MessProgress="Lire ErrorState";VariableGeneral.ErrorState=Integer.parseInt(Ligne[i]);VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"ErrorState:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireErrorState.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                        break;
                    case 1:try{VariableGeneral.CntProgress=80;VariableGeneral.MessProgress="Lire TempoCycleCapteur";VariableGeneral.TempoCycleCapteur=Integer.parseInt(Ligne[i]);VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"TempoCycleCapteur:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireTempoCycleCapteur.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                        break;
                    case 2:try{VariableGeneral.CntProgress=90;VariableGeneral.MessProgress="Lire ModeDeMesure";VariableGeneral.ModeDeMesure=Integer.parseInt(Ligne[i]);VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"ModeDeMesure:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireModeDeMesure.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                        break;
                    case 3:try{VariableGeneral.CntProgress=95;VariableGeneral.MessProgress="Lire MDP";VariableGeneral.MotDePasse=Integer.parseInt(Ligne[i]);VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"MDP:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireMDP.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                        break;
                    // Stored as raw text without parsing, so this line never adds to CntErreurs.
                    case 4:VariableGeneral.CntProgress=99;VariableGeneral.MessProgress="EndTrame";try{VariableGeneral.EndTrame=Ligne[i];VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"EndTrame:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireErrorState.EndTrame.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                        break;
                    // Lines beyond the expected count are logged but do not count as errors, so
                    // they never make the method return false.
                    default: VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireErrorState.OutOfRange.default:"+Ligne[i];
                }
        // The whole raw reply is appended to help locate the line that failed.
        if(CntErreurs>0) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireErrorState.Erreur:"+CntErreurs+Newligne+Resultat;return false;}
        return true;
    }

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
        
        // The device sends a further '=' as a prompt, and the value is only sent after it.
        VariableGeneral.CntProgress=49;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=50;VariableGeneral.MessProgress="Ecrit TempoCycleCapteur";String Num;
        // The value goes out as decimal text ended by "\n", the same line format the read methods
        // split on.
        Num=VariableGeneral.TempoCycleCapteur + "\n";VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+Num+".TempoCycleCapteur";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(Num.getBytes())) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrTempoCycleCapteur.erreur.";return false;}

        // True means only that the bytes were handed to Envoyer_Commande_Bluetooth. No reply is
        // read after the value.
        return true;
    }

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
            // Same read loop as in bLireErrorState: it ends on ')', on StopProgress, or after four
            // empty passes following the last chunk.
            if(BluetoothCommunication.Attendre_Reception_Bluetooth(1)) {String Texto=new String(BluetoothCommunication.bufferReception);Resultat+=Texto;S_Attente+="X";VariableGeneral.CntProgress=60;Timeout=0;}
            Thread.sleep(10);Timeout+=1;S_Attente+=".";
            if(Resultat.contains(")")) break;
        }
        Log.d("TAG>BT.Protocol","TOR(8) Espace max="+Timeout+"(.) : "+S_Attente);
        // The threshold here is 5 characters instead of 3. A timed-out reply of 5 or more
        // characters goes on to parsing.
        if(Timeout>=5 && Resultat.length()<5) {CntErreurs=1;VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalCapteur.Erreur:"+CntErreurs;return false;}
        
        // Eight floats are expected, in the order US S1, E1, S2, E2, then PZ S1, E1, S2, E2.
        // Unlike Integer.parseInt, Float.parseFloat trims surrounding whitespace, so a trailing
        // '\r' does not cause an error here.
        String[] Ligne = (new String(Resultat)).split("\n");int Num=0;
        for (int i = 0; i < Ligne.length; i++) if (Ligne[i].length()>0) 
            switch(Num++)
            {
                case 0:try{VariableGeneral.CntProgress=65;VariableGeneral.MessProgress="Lire CalUs_S1";VariableGeneral.Calibration.setCalUS_S1(Float.parseFloat(Ligne[i]));VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"CalUs_S1:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalUs_S1.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                    break;
                case 1:try{VariableGeneral.CntProgress=70;VariableGeneral.MessProgress="Lire CalUs_E1";VariableGeneral.Calibration.setCalUS_E1(Float.parseFloat(Ligne[i]));VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"CalUs_E1:"+Ligne[i];} catch (Exception ex){VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalUs_E1.catch:"+Ligne[i]+Newligne+ex.getMessage();CntErreurs++;}
                    break;
                // Shares progress value 70 with the previous field.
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
        // Setters for the lines that parsed have already been applied, so Calibration can be
        // partly updated even when this returns false.
        if(CntErreurs>0) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalCapteur.Erreur:"+CntErreurs+Newligne+Resultat;return false;}
        return true;
    }

    public boolean bEnrCalCapteur() throws InterruptedException
    {
        VariableGeneral.CntProgress=10;VariableGeneral.MessProgress="Vide buffer";
        VideBufferBT();
        VariableGeneral.CntProgress=20;VariableGeneral.MessProgress="Envoi '('";
        if(!EnvoiCar("(")) return false;
        VariableGeneral.CntProgress=30;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=40;VariableGeneral.MessProgress="Envoi '9'";
        if(!EnvoiCar("9")) return false;
        VariableGeneral.CntProgress=43;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=47;VariableGeneral.MessProgress="Envoi '#'";
        if(!EnvoiCar("#")) return false;
        
        // One '=' prompt comes before each of the eight values. Their order matches the order
        // bLireCalCapteur reads them in, so the two methods must change together.
        VariableGeneral.CntProgress=50;VariableGeneral.MessProgress="Attend '='";
        if(!AttendCar("=")) return false;
        VariableGeneral.CntProgress=53;VariableGeneral.MessProgress="Ecrit CalUs_S1";String Num;
        Num=VariableGeneral.Calibration.getCalUS_S1() + "\n";VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+Num+".CalUs_S1";
        // If any send or prompt fails, the values already sent stay sent. The device may then hold
        // a partial update.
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
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(Num.getBytes())) {VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalCapteur.erreur:CalPz_E2.";return false;}

        return true;
    }
}

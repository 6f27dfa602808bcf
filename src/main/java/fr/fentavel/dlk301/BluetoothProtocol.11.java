package fr.fentavel.dlk301;
import android.util.Log;

/**
 * Every exchange with the remote opens with the same handshake: "(", then a command letter, then
 * "#", with an "=" awaited after each of the first two. Each method returns false at the first
 * step that fails, which leaves MessProgress on that step, and appends details to
 * VariableGeneral.messageErreur.
 */
public class BluetoothProtocol
{
    /* ***************************************************************************************************
  * 											 VARIABLES
  *************************************************************************************************** */
    private String Newligne = System.getProperty("line.separator");

    /*
     * !!! Attention : VariableGeneral.EndTrame doit certainement être une variable local un jour !!!
     */
    public boolean bLireHeure() throws InterruptedException
    {
        // Sends "( P #" and reads the reply into Diagnostic: non-empty lines 1 to 3 are hour,
        // minute and second, and line 4 is kept raw in EndTrame. Returns false on a timeout with a
        // near-empty reply or on any line that fails to parse.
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
        if (!  EnvoiCar("P")) return false ;   //2°caractère;
        VariableGeneral.CntProgress = 43;
        VariableGeneral.MessProgress = "Attend '='";
        if (!  AttendCar("=") ) return false ; //caactère d'accusé de réception de la télécommande
        VariableGeneral.CntProgress = 47;
        VariableGeneral.MessProgress = "Envoi '#'";
        // No "=" is awaited after "#" here, because the reply data follows directly and is read by
        // the loop below.
        if (!  EnvoiCar("#")) return false ;   //3°caractère;
        //Lecture du statut
        VariableGeneral.CntProgress = 50;
        VariableGeneral.MessProgress = "Lecture de l'heure...";
        String MaTrameRecu = "";
        String MonLog = "";
        // Espace counts passes in a row with nothing received. The receiving pass resets it and
        // then counts itself, so the loop gives up after five idle passes at the start but after
        // four following a reception.
        int Espace = 0;
        // The loop also ends as soon as StopProgress is set or ")" appears anywhere in the
        // accumulated text.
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
            // This test comes after the count, so a pass that brings ")" leaves Espace at 1 and
            // the timeout test below does not fire.
            if (MaTrameRecu.contains(")")) { break; }
        }
        Log.d("TAG>BT.Protocol", "TOR(p) Espace max=" + Espace + "(.) : " + MonLog) ;
        // Only a timeout with fewer than 5 characters counts as an error. A timeout with 5 or more
        // characters, or a stop through StopProgress, goes on to parsing with whatever was
        // received.
        if((( Espace >= 5 ) && ( MaTrameRecu.length() < 5 )))
        {
            Erreur++;
        }
        if ( Erreur == 0 ) {
            int compteur=0;
            // Blank pieces are skipped below, so "\n\n" or a leading "\n" does not shift the field
            // order. A "\r" left by "\r\n" stays in the piece and makes parseInt throw.
            String[] trameDecompose = new String(MaTrameRecu).split("\n");
            for (int i = 0; i < trameDecompose.length; i++) {
                if (trameDecompose[i].length() > 0) {
                    // compteur numbers the non-empty lines only. Fewer than four lines is not
                    // counted as an error; the setters for the missing lines are simply not
                    // called.
                    compteur++;
                    switch (compteur) {
                        case 1:
                            VariableGeneral.CntProgress = 70;
                            VariableGeneral.MessProgress = "Lire Heure";
                            try {
                                // A parse failure is counted but the loop goes on, so later fields
                                // may still be stored even when the method returns false.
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
                        // Lines past the fourth are logged as out of range without raising Erreur.
                        default:
                            VariableGeneral.messageErreur += Newligne + "LireHeure.OutOfRange.default:" + trameDecompose[i];
                            break;
                    }					//Switch
                }						//If trameRecu..
            }						//For
            if (Erreur > 0 ) {
                // The whole raw reply is appended so the failing frame can be read in the error
                // message.
                VariableGeneral.messageErreur += Newligne + "LireHeure.Erreur:" + String.valueOf(Erreur) + Newligne + MaTrameRecu;
                return false ;
            }
            else {
                return true ;
            }
        }						//If Erreur
        else {
            // Reached only through the timeout test, so Erreur is always 1 here.
            VariableGeneral.messageErreur += Newligne + "LireHeure.Erreur:" + String.valueOf(Erreur);
            return false ;
        }
    }

    /**
     * Sends "( R #", then hour, minute and second from AccueilActivity, each as decimal text
     * ending in "\n". Unlike the reads, "=" is awaited after "#" and between values. None is
     * awaited after the last value, so true only means the seconds were sent.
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
        if (!  AttendCar("=") ) return false ;

        VariableGeneral.CntProgress = 50;
        VariableGeneral.MessProgress = "Ecrit heure";
        // For example, a gsmHour of 9 is sent as "9\n", with no leading zero.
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
     * Same exchange as bLireHeure but with letter Q and five lines: day, date, month, year, then
     * EndTrame.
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
        Log.d("TAG>BT.Protocol", "TOR(Q) Espace max=" + Espace + "(.) : " + MonLog) ;
        if((( Espace >= 5 ) && ( MaTrameRecu.length() < 5 )))
        {
            Erreur++;
        }
        if ( Erreur == 0 ) {
            int compteur=0;
            // Same parsing rules as in bLireHeure: blank pieces are skipped, unparsable ones count
            // as errors, and extra lines are only logged.
            String[] trameDecompose = new String(MaTrameRecu).split("\n");
            for (int i = 0; i < trameDecompose.length; i++) {
                if (trameDecompose[i].length() > 0) {
                    compteur++;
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
     * Sends "( S #", then day of week, day, month and year. "=" is awaited between values but not
     * after the year.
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
        // The year is sent as an offset from 2000: a gsmYear of 2000 + n goes out as "n\n", and a
        // year before 2000 gives a negative value.
        MaTrameAenvoyer = String.valueOf(AccueilActivity.gsmYear - 2000) + "\n";
        VariableGeneral.messageinfo += Newligne + MaTrameAenvoyer + ".Annee";
        if ( ! BluetoothCommunication.Envoyer_Commande_Bluetooth(MaTrameAenvoyer.getBytes())) {
            VariableGeneral.messageErreur += Newligne + "EnrDate.erreur:Annee.";
            return false ;
        }
        return true ;
    }

    /**
     * Sends "( u #" followed by the fixed value "103\n". No acknowledgement is awaited after it.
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
        // Sends "( e #" and collects the raw reply into EnregistrementActivity.ReceptionDesTables
        // without parsing it; the caller reads it from there.
        int Erreur = 0;
        // Cleared first because the loop appends to it; otherwise an earlier reply would be read
        // as part of this one.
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
        // Same idle-pass rule as in bLireHeure: five idle passes at the start, four after the last
        // reception.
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
        Log.d("TAG>BT.Protocol", "TOR(e) Espace max=" + Espace + "(.) : " + MonLog) ;
        // The threshold here is 100 characters, not 5. A timeout with a shorter reply is an error;
        // a longer one is accepted even without ")".
        if((( Espace >= 5 ) && ( EnregistrementActivity.ReceptionDesTables.length() < 100 )))
        {
            Erreur++;
        }

        // Set before the result is known, so progress shows 100 on failure too.
        VariableGeneral.CntProgress = 100;
        VariableGeneral.MessProgress = "fini";
        if (Erreur > 0 ) {
            VariableGeneral.messageErreur += Newligne + "LireTable.Erreur:" + String.valueOf(Erreur) + Newligne + EnregistrementActivity.ReceptionDesTables.toString();
            return false ;
        }
        else return true ;
    }
}

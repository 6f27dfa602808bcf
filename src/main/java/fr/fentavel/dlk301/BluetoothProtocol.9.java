package fr.fentavel.dlk301;

/**
 * Writes the device configuration over Bluetooth: it sends each configuration
 * value in turn, waits for an acknowledgement character between steps, and
 * records progress.
 */
public class BluetoothProtocol {

    /**
     * Separator used only for the readable traces in messageinfo and messageErreur. It depends on
     * the platform (for example "\n" or "\r\n"), while the values sent to the device always end
     * with a fixed "\n".
     */
    private String Newligne = System.getProperty("line.separator");


    /**
     * Runs the whole write as one fixed sequence: a three-character handshake, then each value in
     * a set order, each followed by an awaited '='. It stops at the first failed send or failed
     * wait and returns false. Steps already sent are not undone, and CntProgress and MessProgress
     * keep the values of the step that failed. A failed send appends to messageErreur here, but a
     * failed wait adds nothing here. InterruptedException is not caught, so it ends the sequence
     * at whatever step was running.
     */
    public boolean bEcritConfig() throws InterruptedException {
        // CntProgress rises from 10 to 86 across the steps. The highest value set in this method
        // is 86, so any move to 100 is left to the caller.
        VariableGeneral.CntProgress=10;
        VariableGeneral.MessProgress="Vide buffer";
        // This comes before the first character is sent, so the '=' replies awaited below are read
        // only after the buffer has been emptied.
        VideBufferBT();
        VariableGeneral.CntProgress=20;
        VariableGeneral.MessProgress="Envoi '('";
        // Handshake: '(', 'W' and '#' are each sent, and each must be answered with '=' before the
        // next one goes out. Changing the order or dropping a wait changes what the device
        // receives between replies.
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
        VariableGeneral.CntProgress=49;
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=50;
        VariableGeneral.MessProgress="Ecrit NumSerial";
        // Each value goes out as its text form followed by "\n", whatever type the getter returns.
        // For a serial number of 1234 the bytes are '1','2','3','4','\n', encoded with the
        // platform default charset of getBytes().
        String Envoi = ConfigActivity.EepromInterne.getSerialNumber()+"\n";
        // The trace gets the value together with its own "\n", so the tag lands on the following
        // line. With 1234, the trace grows by Newligne + "1234\n.NumSerial".
        VariableGeneral.messageinfo += Newligne+Envoi+".NumSerial";
        // Envoi is reused for every step and reassigned before each send, so no step may rely on
        // what the previous step left in it.
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_NumSerial.";
            return false;
        }
        // Only the message changes during the wait; CntProgress keeps the number of the value just
        // sent.
        VariableGeneral.MessProgress="Attend '='";
        if (!AttendCar("="))
        {
            return false;
        }

        VariableGeneral.CntProgress=51;
        VariableGeneral.MessProgress="Ecrit VersionProg";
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

        // The three parts of each date use indices 0, 1 and 2 and are sent in that order, with one
        // '=' awaited after each part. The same pattern repeats for every date that follows.
        VariableGeneral.CntProgress=53;
        VariableGeneral.MessProgress="Ecrit DateCreation_1";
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

        // Progress jumps from 55 to 60 here. The numbers only need to rise, not to be contiguous.
        VariableGeneral.CntProgress=60;
        VariableGeneral.MessProgress="Ecrit CptEraseEeprom";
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
        // Envoi holds the real password for the send below, even though the trace shows only
        // "****".
        Envoi = ConfigActivity.EepromInterne.getMotDePasse()+"\n";
        // The password itself is not copied into the info trace
        VariableGeneral.messageinfo += Newligne+"****"+".MDP";
        if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
        {
            VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_MDP.";
            return false;
        }
        // The '=' after the password is awaited only inside this branch, which runs for a version
        // above 1 or for any revision of 12 or more. In that case the method waits for '=' and
        // then sends AlimSatese5v. Otherwise it returns true right after the password is sent,
        // without waiting for a reply. For example, version 1 revision 12 enters the branch,
        // version 1 revision 11 does not, and version 2 revision 0 does. The test reads the same
        // EepromInterne values that were sent above, not anything read back from the device.
        if (ConfigActivity.EepromInterne.getProgVersion() >1 || ConfigActivity.EepromInterne.getProgRevision() >=12)
        {
            VariableGeneral.MessProgress="Attend '='";
            if (!AttendCar("="))
            {
                return false;
            }

            VariableGeneral.CntProgress=86;
            VariableGeneral.MessProgress="Ecrit AlimSatese5v";
            Envoi = ConfigActivity.EepromInterne.getAlimSatese5v()+"\n";
            VariableGeneral.messageinfo += Newligne+Envoi+".AlimSatese5v";
            if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(Envoi.getBytes()))
            {
                VariableGeneral.messageErreur += Newligne+"EnrConfig.erreur:Ecrit_AlimSatese5v.";
                return false;
            }
        }
        // True means every send reported success and every awaited '=' arrived. On the path that
        // skips the branch, the password send is the last step and has no wait after it.
        return true;
    }

}

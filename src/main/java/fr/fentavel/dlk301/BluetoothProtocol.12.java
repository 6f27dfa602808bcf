package fr.fentavel.dlk301;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluetoothProtocol {

        /**
         * Commands to the device end with the platform line separator, which is "\n" on Android.
         */
        private String Newligne = System.getProperty ( "line.separator" );
        public boolean bLireEnregistrements() throws InterruptedException
        {
            int i,k;
            //
            for( i=0 ; i<64 ; i++ )         EnregistrementActivity.ReceptionListeEnr[i] = "";    //raz
            //
            VariableGeneral.CntProgress = 5;
            VariableGeneral.MessProgress = "Vide buffer";
            VideBufferBT();

            VariableGeneral.CntProgress = 10;
            VariableGeneral.MessProgress = "Envoi '('";
            // The handshake is "(" and then a wait for '=' before the mode letter; any failed send
            // or wait returns false.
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
                Thread.sleep( 50 );

                // If Bluetooth_Busy clears, the loop ends early and the method still returns true,
                // leaving the remaining entries empty.
                for( i=0 ; (i<64) & (BluetoothCommunication.Bluetooth_Busy) ; i++ )
                {
                    VariableGeneral.CntProgress = i+35;
                    VariableGeneral.MessProgress = "Lecture de la table " + String.valueOf ( i+1 ) + "/64";
                    //
                    try {
                        // Each "1" followed by a line end requests the next table.
                        if ( ! EnvoiCar("1")) {
                            VariableGeneral.messageErreur += Newligne + "LireEnregistrement.TableSuivante.Envoi'1'";
                            return false;
                        }
                        if ( ! EnvoiCar(Newligne)) {
                            VariableGeneral.messageErreur += Newligne + "LireEnregistrement.TableSuivante.Envoi'NewLigne'";
                            return false;
                        }

                        StringBuilder BuffTor = new StringBuilder();
                        // Allows up to 5 empty 10 ms polls per table. A received chunk sets k to 0
                        // and the loop step then makes it 1, so after data only 4 more quiet polls
                        // are allowed. Finding ')' adds one more step and leaves the loop.
                        for ( k=0 ; k<5 & !VariableGeneral.StopProgress; k++ ) //on attend 5*10ms
                        {
                            if ( BluetoothCommunication.Attendre_Reception_Bluetooth(1))
                            {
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
                        Log.d("TAG>BT.Protocol", "TOR(D)"+" Espace max="+k+"(.) : "+BuffTor);
                        BuffTor.setLength(0);
                        // A table fails only when it timed out and holds fewer than 10 characters;
                        // a longer partial table is kept. If StopProgress ends the loop, k stays
                        // below 5 and no error is raised.
                        if ( k>=5 )                                 // etat neutre = timeout ?
                            if((EnregistrementActivity.ReceptionListeEnr[i]).length()<10 ) {
                                VariableGeneral.messageErreur += Newligne + "LireEnregistrement.timeout.";
                                return false;
                            }

                    }
                    catch (Exception e)     {
                        VariableGeneral.messageErreur += Newligne + "LireEnregistrement.catch:"+e.getMessage();
                        return false;
                    }
                }
                return true;
            }
            catch (Exception e)
            {
                VariableGeneral.messageErreur += Newligne + "ENR.Sleep"+ e.getMessage();
                return false;
            }
        }

        public static final int compteOccurence(String requete , String jeton)
        {
            // jeton is compiled as a regular expression, not a literal. "." would count every
            // character, and an empty jeton matches at every position, giving length + 1.
            Matcher m = Pattern.compile(jeton).matcher(requete);
            int cpt = 0 ;
            while (m.find()) {
                cpt++ ;
            }
            return cpt ;
        }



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
            if(! EnvoiCar("E")) return false;
            VariableGeneral.MessProgress = "Attend '='";
            if ( ! AttendCar("=")) return false;
            //    Envoi '#'
            VariableGeneral.CntProgress = 4;
            VariableGeneral.MessProgress = "Envoi '#'";
            if(!EnvoiCar("#")) return false;
            VariableGeneral.MessProgress = "Attend '='";
            if ( ! AttendCar("=")) return false;
            // fichier compatible excel
            VariableGeneral.CntProgress = 5;
            VariableGeneral.MessProgress = "File Init";
            String newLine = System.getProperty ( "line.separator" );
            Thread.sleep( 50 );

            int i = 0;                                  // nombre d'erreurs
            // Without an active link nothing is sent or written, and the error count makes the
            // method return false.
            if (BluetoothCommunication.Bluetooth_Busy)
            {
                //      envoi NoTable
                VariableGeneral.CntProgress = 6;
                VariableGeneral.MessProgress = "Envoi NumTable";
                if( EnvoiCar(String.valueOf( NoTable )) == false) return false;
                VariableGeneral.MessProgress = "Envoi 'Enter'";
                if( EnvoiCar( newLine ) == false) return false;
                //      attente reponse
                VariableGeneral.CntProgress = 7;
                VariableGeneral.MessProgress = "Attend '='";
                if ( ! AttendCar("=")) return false;
                //      envoi Mode compatibilite
                VariableGeneral.CntProgress = 8;
                VariableGeneral.MessProgress = "Envoi ModeCompatibilité";
                int ModeCompat = VariableGeneral.pref_ModeCompatibilite;
                // Clamped so that a single digit is sent; only the upper bound is limited.
                if ( ModeCompat > 9) ModeCompat = 9;
                if( EnvoiCar(String.valueOf( ModeCompat )) == false) return false;
                VariableGeneral.MessProgress = "Envoi 'Enter'";
                if( EnvoiCar( newLine ) == false) return false;
                //       CreerFichier
                VariableGeneral.CntProgress = 9;
                VariableGeneral.MessProgress = "File Create";

                File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                root.mkdirs();
                String RepFichier = root.toString();
                // The characters / ' : < > | are removed so the site name can be used as a folder
                // name and as part of the file name.
                String RepLibelle = NomSite.trim();
                RepLibelle = RepLibelle.replaceAll("/", "");
                RepLibelle = RepLibelle.replaceAll("'", "");
                RepLibelle = RepLibelle.replaceAll(":", "");
                RepLibelle = RepLibelle.replaceAll("<", "");
                RepLibelle = RepLibelle.replaceAll(">", "");
                // replaceAll takes a regex, so '|' must be escaped; unescaped it would mean
                // alternation between empty patterns.
                RepLibelle = RepLibelle.replaceAll("\\|", "");
                RepLibelle = new String(RepLibelle);
                //
                if(VariableGeneral.pref_StorageFolder)
                    {
                        root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/LOGISMA_VP/");
                    }
                        else
                    {
                        root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/LOGISMA_VP/"+RepLibelle+"/");
                    }

                if(root.isDirectory()==false)    {
                    root.mkdirs();
                }
                // If the folder still does not exist, files go to Documents or to
                // LOGISMA_VP/BACKUP, and the site label becomes "BACKUP" in both the file name and
                // the CSV header.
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
                String TitreFichier = "_DEB-" + convertDateEnrCSV(0, NoTable) + "_FIN-" + convertDateEnrCSV(1, NoTable) + "_";
                VariableGeneral.messageinfo += newLine + "CreatDir:" + root.toString();
                // protection si le fichier existe deja --> rajoute un autre index
                int cptFic = 1;
                // Underscores in the site label become '-' so that '_' only separates name fields.
                // The index counts up from 1 until an unused name is found.
                EnregistrementActivity.NomFichierCSV = new File(root, VariableGeneral.AppName + "_" + RepLibelle.replaceAll("_","-")+ TitreFichier + cptFic + ".csv");
                while (EnregistrementActivity.NomFichierCSV.exists() == true ) {
                    cptFic++;
                    EnregistrementActivity.NomFichierCSV = new File(root, VariableGeneral.AppName + "_" + RepLibelle.replaceAll("_","-") + TitreFichier + cptFic + ".csv");
                    }

                FileWriter data;
                try {
                    data = new FileWriter( EnregistrementActivity.NomFichierCSV );
                } catch (Exception error) {
                    Log.e("TAG>BT.Protocol", "CSV.FileWriter.catch", error);
                    VariableGeneral.messageErreur += newLine + "Catch.FileWriter !=" + error.getMessage();
                    return false;
                }
                BufferedWriter writer;
                try {
                    writer = new BufferedWriter( data );
                } catch (Exception error) {
                    Log.e("TAG>BT.Protocol", "CSV.BufferedWriter.catch", error);
                    VariableGeneral.messageErreur += newLine + "Catch.BufferedWriter !=" + error.getMessage();
                    return false;
                }

                VariableGeneral.CntProgress = 10;
                VariableGeneral.MessProgress = "LireTrame";

                // A failed header write is logged but does not stop the transfer or count as an
                // error.
                try { // ecriture de l'entete
                    BluetoothCommunication.dataReception = "Appareil :;" + VariableGeneral.AppName + newLine + "Nom du site actuel :;" + RepLibelle + newLine;
                    BluetoothCommunication.dataReception += "DATE;HEURE;CAPTEUR;RELAIS;";
                    // Types 1 to 3 share the volume column. Any other value adds no unit and no
                    // line break, so the first data starts on the header line.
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
                    writer.write(new String( BluetoothCommunication.dataReception ) );
                } catch (IOException e) {
                    VariableGeneral.messageErreur += newLine + "Catch.WriteLegende !=" + e.getMessage();
                    Log.e("TAG>BT.Protocol", "CSV.WriteLegende.catch", e);
                }

                // reception des trames jusqu'a ')' ou timeout
                String strTor = "";
                BluetoothCommunication.dataReception = "";
                int TentativesAttente=0;
                String dataReception = "";
                String lastReception = "";          // memorise la derniere reception
                int cptTotalEnr = 0;
                // Stops after 15 consecutive empty 50 ms polls, about 750 ms of silence, or when
                // StopProgress is set; each received chunk resets the count.
                while ( TentativesAttente<15 & !VariableGeneral.StopProgress )
                {
                    if (BluetoothCommunication.Attendre_Reception_Bluetooth1(0))
                    {
                        strTor += "X";
                        try {
                            dataReception = new String( BluetoothCommunication.dataReception );
                            if ( VariableGeneral.pref_SeparateurCSV )
                            {
                                // Every '.' in the chunk becomes ',', not only decimal points.
                                writer.write(new String( dataReception.replace('.',',')));                //write trame !
                            }
                            else
                            {
                                writer.write(new String( dataReception ));                            //write trame brute !
                            }
                            // Counting per chunk is exact because the separator is one character
                            // and cannot be split across chunks.
                            cptTotalEnr += compteOccurence(dataReception,";");
                            VariableGeneral.messageinfo += "\nCSV_Nbcar="+String.valueOf ( dataReception.length() + " cpt(;)=" +  String.valueOf ( cptTotalEnr ));
                            // Assumes four separators per record and 8192 records. Example: 4000
                            // ';' counted gives 8192 - 1000 = 7192.
                            VariableGeneral.MessProgress = "Données restantes à copier : "+String.valueOf(8192 - (cptTotalEnr/4));
                            // Chunks longer than 5 characters replace the saved tail. Shorter ones
                            // are appended, so a small trailing fragment stays with the chunk
                            // before it.
                            if ( dataReception.length() > 5 ) lastReception = dataReception; else lastReception += dataReception;
                        } catch (IOException e)  {
                            Log.e("TAG>BT.Protocol", "CSV.WriteData.catch", e);
                            // StopProgress stays set after this method returns; nothing here
                            // clears it, and it also ends the table loop in bLireEnregistrements.
                            VariableGeneral.StopProgress = true;
                            VariableGeneral.messageinfo += "\nBT '=' : Write CSV.";
                            i++;
                        }
                        // 32768 separators, which is 8192 records times 4, give 83 + 10 = 93.
                        VariableGeneral.CntProgress = (int)(cptTotalEnr/393)+10;
                        TentativesAttente = 0x00;
                    }
                    else
                    {
                        Thread.sleep( 50 );
                        TentativesAttente++;
                        strTor += ".";
                        // dataReception holds only the latest chunk, so this exit needs ')' in the
                        // last chunk and one empty poll after it.
                        if ( (dataReception.contains(")") )==true) break;
                    }
                }
                VariableGeneral.CntProgress = 90;
                VariableGeneral.MessProgress = "Fermeture du fichier";
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e("TAG>BT.Protocol", "CSV.FileClose.catch", e);
                    VariableGeneral.messageinfo += "\nBT '=' : Close CSV.";
                    i++;
                }
                Log.d("TAG>BT.Protocol", "TOR(CSV)"+" Espace max="+TentativesAttente+"(.) : "+strTor);
                // A timeout is fatal only with fewer than 8191 separators. The check below still
                // fails any transfer with fewer than 16384.
                if ( TentativesAttente>=15 )			    // etat neutre = timeout ?
                    if ( cptTotalEnr<8191 ) {
                        VariableGeneral.messageinfo += "\nBT/timeout:CptReception=" + String.valueOf( cptTotalEnr );
                        return false;
                    }

                VariableGeneral.CntProgress = 95;
                VariableGeneral.MessProgress = "Analyse dernière trame";
                String[] Lignes = lastReception.split( "\n" );
                VariableGeneral.messageinfo += "\nLastReception:\n" + lastReception;
                // recherche d'un '=' dans la derniere trame
                int egalTrouve = 0;
                for ( int l = 0 ; l < Lignes.length ; l++ ) {
                    if ( egalTrouve == 0 && Lignes[l].indexOf( '=' ) >= 0 ) egalTrouve = 1;
                }
                if ( cptTotalEnr < 16384 ) {
                    VariableGeneral.messageinfo += "\n=Trame incomplète:" + String.valueOf( cptTotalEnr );
                    return false;
                }
                VariableGeneral.messageinfo += "\n=:trouvé.";

                VariableGeneral.CntProgress = 99;
                VariableGeneral.MessProgress = "Envoi '1'";
                // A failed "1" is only counted, so the line end is still attempted; a failed line
                // end returns at once.
                if(EnvoiCar("1")== false)i++;
                VariableGeneral.MessProgress = "Envoi 'Enter'";
                if(EnvoiCar(newLine )== false) return false;

            } else    i++;                                     //pas de BT actif
            // Returns true only when no error was counted along the way.
            if ( i > 0 )    return false;    else      return true;
        }

        private String convertDateEnrCSV(int iDeFin, int NoTable) {
            int adresseAA;
            int adresseMM;
            int adresseJJ;
            int adresseHH;

            if ( iDeFin == 0 ) {
                adresseAA = ( EnregistrementActivity.TableListe[NoTable].getDateDebut( (char)0 ) );
                adresseMM = ( EnregistrementActivity.TableListe[NoTable].getDateDebut( (char)1 ) );
                adresseJJ = ( EnregistrementActivity.TableListe[NoTable].getDateDebut( (char)2 ) );
                adresseHH = ( EnregistrementActivity.TableListe[NoTable].getDateDebut( (char)3 ) );
            }
            else
            {
                adresseAA = ( EnregistrementActivity.TableListe[NoTable].getDateFin(  (char)0 ) );
                adresseMM = ( EnregistrementActivity.TableListe[NoTable].getDateFin(  (char)1 ) );
                adresseJJ = ( EnregistrementActivity.TableListe[NoTable].getDateFin(  (char)2 ) );
                adresseHH = ( EnregistrementActivity.TableListe[NoTable].getDateFin(  (char)3 ) );
            }
            try {
                int GMTJJ = (adresseAA & 0x1F);
                // The month takes bits 5 and up of the first value as its low bits and bit 7 of
                // the second value as bit 3. Example: a first value of 0x6F gives day 15 and low
                // month 3; if the second value has bit 7 set, the month is 3|8 = 11.
                int GMTMM = ((adresseAA >>> 5) | ((adresseMM >>> 4) & 8));
                // Only bits 0 to 5 hold the year, so bits 6 and 7 of this value do not change it;
                // they feed the seconds and the month instead.
                int GMTAA = (adresseMM & 0x3F);
                // Bits 5 and up of the third value, plus bit 6 of the second value as bit 3, count
                // 5-second steps. Example: a third value of 0xA7 gives hour 7 and step 5, so 25
                // seconds with bit 6 clear, or 65 with it set.
                int GMTSS = ((adresseJJ >>> 5) | ((adresseMM >>> 3) & 8)) * 5;   // secondes par pas de 5
                int GMTHH = (adresseJJ & 0x1F);
                int GMTMN = (adresseHH & 0x3F);
                String GMTDate = "";
                // Years below 10 get "200" so the year always has four digits; the 0x3F mask keeps
                // the field at 63 or less.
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
                // The result reads year-month-day hour,minute,second, and this string goes into
                // the CSV file name.
                GMTDate += ",";
                if( GMTMN<10 )    GMTDate += "0" + String.valueOf( GMTMN );
                else            GMTDate += String.valueOf( GMTMN );
                GMTDate += ",";
                if( GMTSS<10 )    GMTDate += "0" + String.valueOf( GMTSS );
                else            GMTDate += String.valueOf( GMTSS );
                return GMTDate;
            } catch (Exception error) {
                // On failure the four raw values are returned joined by '-', so a file name can
                // still be built.
                String test = "";
                test = String.valueOf( adresseAA ) + "-" + String.valueOf( adresseMM ) + "-" + String.valueOf( adresseJJ )  + "-"  + String.valueOf( adresseHH ) ;
                VariableGeneral.messageErreur += "\nErreur de conversion date/heure";
                Log.e("TAG>BT.Protocol", "Erreur de conversion date/heure", error);
                return test ;
            }
        }

        public boolean TESTbCreerCSV(int NoTable) throws InterruptedException
        {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File txtfile = new File( root, "DLK301-1.txt" );
            root.mkdirs();

            // protec si file existe
            int supCpt = 0;
            // Picks the lowest free DLK301-N.txt name, starting at 1.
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
                    Log.e("TAG>BT.Protocol", "FileWrite.catch", errorFileWrite);
                    return false;
                }
            finally
            {
                // The writer is closed in finally even after a failed write, and closing it also
                // closes the FileWriter underneath.
                try {
                    if (writer != null)
                        writer.close();
                } catch (IOException errorFileClose) {
                            Log.e("TAG>BT.Protocol", "FileClose.catch", errorFileClose);
                    }
            }
            return true;
        }
}

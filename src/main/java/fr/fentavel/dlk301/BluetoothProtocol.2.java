package fr.fentavel.dlk301;

import android.util.Log;

/**
 * Protocole Bluetooth : lecture des coefficients de formule, écriture de ces
 * coefficients vers l'appareil et lecture du tableau de points PPP.
 */
public class BluetoothProtocol {
    /**
     * Platform line separator, used both in log messages and as the terminator of outgoing
     * coefficient values.
     */
    private String Newligne=System.getProperty("line.separator");

	//------------------------------------------------------------------------  
	//   Réception des paramètres de formule entre (=# et les )
	//   Commande "(" "N" "#", puis une valeur par ligne :
	//   8 coefficients suivis de "EndTrame"
	//------------------------------------------------------------------------  
  public boolean bLireFormule() throws InterruptedException {
    int cntTOR = 0;
    int iPos = 0;
    String sTOR = "";
		VariableGeneral.CntProgress =  5; VariableGeneral.MessProgress="Vide buffer";
    // The input is emptied before the command so that stale bytes cannot be taken for the "="
    // replies or the data frame.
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
		if (!EnvoiCar("N")) return false;

    //ATtend en retour "="
		VariableGeneral.CntProgress = 23; VariableGeneral.MessProgress="Attend '='";
    if (!AttendCar("=")) return false;

    //Répond "#"
    VariableGeneral.CntProgress = 27; VariableGeneral.MessProgress="Envoi '#'";
    if (!EnvoiCar("#")) return false;

    // Réception jusqu'à ")" ou 5 attentes sans données
    VariableGeneral.CntProgress = 30; VariableGeneral.MessProgress="Lecture des formules...";
    // Leaves the loop on a ")" anywhere in the buffer, on a stop request, or after a run of empty
    // polls. Each reception resets cntTOR, so only a run of silent polls counts.
    while((cntTOR<5)&&(!VariableGeneral.StopProgress)){
      if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)){
        ParametresActivity.ReceptionBufferFormule += new String(BluetoothCommunication.bufferReception);
        sTOR += "X"; cntTOR=0;
        VariableGeneral.CntProgress = 35;
      }
      Thread.sleep(10);
      // This counts up even on a poll that received data, so the counter is 1 after each chunk.
      // After the first data, four more silent polls end the loop, not five.
      cntTOR++;
      sTOR += ".";
      // Breaking here keeps cntTOR below 5, so a frame that ends with ")" is always parsed,
      // whatever its length.
      if (ParametresActivity.ReceptionBufferFormule.contains(")"))	break;
    }
    Log.d("TAG>BT.Protocol","TOR(N) Espace max="+cntTOR+"(.) : "+sTOR);
    // The read fails only when it timed out and got fewer than 10 characters. A timed-out read
    // with 10 or more characters is still parsed. A stop request leaves cntTOR below 5, so it is
    // parsed too, even if the buffer is empty.
    if ((cntTOR>=5)&&(ParametresActivity.ReceptionBufferFormule.length()<10)) {
      iPos = 1;
    }
    if (iPos == 0) {
      String sLocal = new String(ParametresActivity.ReceptionBufferFormule);
      // Splits only on "\n". Float.parseFloat trims surrounding whitespace, so a trailing "\r" on
      // a value does not stop it parsing.
      String[] separated =  sLocal.split("\n");
      int j = 0;
      for(int i=0;i<separated.length;i++){
        // Empty lines, such as those from consecutive separators, are skipped and do not use up a
        // field index.
        if (separated[i].length()>0){
          // j counts non-empty lines and advances even when parsing fails. A bad value is logged,
          // but the values after it stay at their own index.
          switch (j++) {
            case 0:
              try {
                VariableGeneral.CntProgress = 40; VariableGeneral.MessProgress="Lire coef 1'";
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
                // '\3' is an octal escape with the same value as (char)3, so this is coefficient
                // index 3 like the other cases.
                VariableGeneral.SiteEnCours.setCoefficientFormule('\3',Float.parseFloat(separated[i]));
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
            // The ninth non-empty line is stored as EndTrame whatever its content. Any later line
            // goes to the default case and is logged as an error, but the method still returns
            // true.
            case 8:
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
               VariableGeneral.messageErreur += Newligne+"LireFormule.OutOfRange.default:"+separated[i];
              break;
          }
        }
      }
      // Returns true once parsing is reached, even if every coefficient failed to parse. Parse
      // problems show up only in messageErreur.
      return true;
    }
    VariableGeneral.messageErreur += Newligne+"LireFormule.Erreur:"+String.valueOf(iPos)+Newligne+ParametresActivity.ReceptionBufferFormule.toString();
    return false;
  }

	//------------------------------------------------------------------------  
	//   Ecriture des paramètres de formule entre (=O= et =#=)
	//   Chacun des 8 coefficients est envoyé après réception d'un "="
	//------------------------------------------------------------------------  
	public boolean bEnrFormule() throws InterruptedException {
		
		// Envoi "(", attend "=", envoi "O", attend "=", envoi "#"
		VariableGeneral.CntProgress = 10; VariableGeneral.MessProgress="Vide buffer";
		VideBufferBT();	
		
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
		// Each coefficient is sent only after the device answers "=". If a wait or send fails
		// partway, false is returned after the earlier coefficients were already sent.
		if (!AttendCar("=")) return false;
		
		VariableGeneral.CntProgress = 50; VariableGeneral.MessProgress="Ecrit Coef 1";
    // Each value ends with the line separator, the same character the read side splits on, so the
    // two directions match.
    String sendCoef1 = ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)0)) + Newligne;
		VariableGeneral.messageinfo +="\nsendCoef1:"+sendCoef1+".";
		if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(sendCoef1.getBytes())){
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
		
		// There is no wait for a reply after the eighth coefficient. True only means all eight
		// sends went out.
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
		while((cntTOR<5)&&(!VariableGeneral.StopProgress)){
			if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)){
        ParametresActivity.ReceptionBufferTableauPPP += new String(BluetoothCommunication.bufferReception);
        sTOR += "X"; cntTOR = 0;
				VariableGeneral.CntProgress = 35;
			}
			Thread.sleep(10);
      sTOR += ".";
      cntTOR++;
			if (ParametresActivity.ReceptionBufferTableauPPP.contains(")"))	break;
		}
    Log.d("TAG>BT.Protocol","TOR(L) Espace max="+cntTOR+"(.) : "+sTOR);
    // Same rule as the formula read, but the limit is 150 characters: a timed-out read with 150 or
    // more characters is still parsed.
    if ((cntTOR>=5)&&(ParametresActivity.ReceptionBufferTableauPPP.length()<150)) {
      iPos = 1;
    }


		// Like bLireFormule, this returns true once parsing starts. Failed values are only
		// appended to messageErreur.
		if (iPos==0){ // Si pas de descordance de trame !
      String sLocal = new String(ParametresActivity.ReceptionBufferTableauPPP);
      String[] separated =  sLocal.split("\n");
      int j = 0;
      for(int i=0;i<separated.length;i++){
        if (separated[i].length()>0){
          // The first 25 non-empty lines are heights 0..24 and the next 25 are debits 0..24
          // (j-25). Lines after the fiftieth are skipped with no error logged.
          if (j<25) { // 1 à 25
            // Les 25 hauteurs
            try{
              // Progress runs from 40 to 64 over the heights, and 365 to 89 over the debits, below
              // the 99 used at the end of the formula read.
              VariableGeneral.CntProgress =40+j; VariableGeneral.MessProgress="Lire PPP H"+String.valueOf(j+1);
              VariableGeneral.SiteEnCours.setHauteurPPP((char)j,Float.parseFloat(separated[i]));
              VariableGeneral.messageinfo +=Newligne+"H:"+String.valueOf(j)+" "+Float.parseFloat(separated[i]);
            }
            catch(Exception e){
              VariableGeneral.messageErreur +=Newligne+"LirePPP.H"+String.valueOf(j+1)+".catch:"+separated[i]+Newligne+e.getMessage();
            }
          }
          else if (j<50){ // 26 à 50
            try{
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
      return true;
		}
    VariableGeneral.messageErreur +=Newligne+"LirePPP.Erreur:"+String.valueOf(iPos)+Newligne+ParametresActivity.ReceptionBufferTableauPPP.toString();
    return false;
	}

}

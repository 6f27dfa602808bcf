package fr.fentavel.dlk301;

import android.util.Log;

/**
 * Command exchanges over Bluetooth. Each method opens with '(' and waits for '='. It then sends
 * one command letter, waits for '=' again and sends '#', after which it either writes values or
 * reads a reply. Progress and messages go to the static fields of VariableGeneral. The methods
 * block and may throw InterruptedException.
 */
public class BluetoothProtocol {

	/**
	 * Platform line separator ("\n" on Android). It terminates every value sent and prefixes the
	 * log entries.
	 */
	private String Newligne = System.getProperty("line.separator");
	
	/**
	 * Writes the nine calibration values held in VariableGeneral.Calibration. Returns false at the
	 * first step that fails. CntProgress and MessProgress then still show that step, because
	 * nothing resets them on failure.
	 */
	public boolean bEnrCalibration() throws InterruptedException
	{
		String token="";
		VariableGeneral.CntProgress = 10;
		VariableGeneral.MessProgress = "Vide buffer";		
		VideBufferBT();
		
		VariableGeneral.CntProgress = 20;
		VariableGeneral.MessProgress = "Envoi '('";
		// EnvoiCar and AttendCar report their own failures; this method only stops.
		if (!EnvoiCar("(")){return(false);}
		
		VariableGeneral.CntProgress = 30;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 40;
		VariableGeneral.MessProgress = "Envoi 'I'";
		if (!EnvoiCar("I")){return(false);}
		
		VariableGeneral.CntProgress = 43;
		VariableGeneral.MessProgress = "Attend '='";
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 47;
		VariableGeneral.MessProgress = "Envoi '#'";
		if (!EnvoiCar("#")){return(false);}
		
		// Reached only once '(', 'I' and '#' have each been answered by '='.
		VariableGeneral.messageinfo += Newligne+"EnrCalibration.Emission.Pret";
//--------------------------------------- Ecriture Signal1		
		VariableGeneral.CntProgress = 49;
		VariableGeneral.MessProgress = "Attend '='";
		// Each value below is sent only after its own '=' arrives, and in this exact order.
		// Reordering or dropping a step would send the values in a different order from the one
		// the other side waits for.
		if (!AttendCar("=")){return(false);}
		
		VariableGeneral.CntProgress = 50;
		VariableGeneral.MessProgress = "Ecrit Signal 1";
		// Each value ends with Newligne. getBytes() encodes with the platform default charset.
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
		// Unlike the values above, this one comes from getActuelDistanceZero.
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
	   String token="";
	   int cntTimeOut=0;
	   int erreur;
	   // The previous list is cleared first, so a failure never leaves old content mixed with new.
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
	   if (!EnvoiCar("B")){return(false);}
	   
	   VariableGeneral.CntProgress = 65;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (!AttendCar("=")){return(false);}		
	   
	   VariableGeneral.CntProgress = 70;
	   VariableGeneral.MessProgress = "Envoi '#'";
	   if (!EnvoiCar("#")){return(false);}
	   
	   VariableGeneral.CntProgress = 75;
	   VariableGeneral.MessProgress = "Lecture de la liste de sites...";
	   token = "";
	   // Read until a ')' arrives, a stop is requested, or five passes in a row bring nothing.
	   // Each chunk resets cntTimeOut to 0, so a slow but steady stream never times out. Each
	   // empty pass costs at least the 10 ms sleep, so the tail wait is at least 50 ms.
	   while ((cntTimeOut < 5) && (!VariableGeneral.StopProgress))
	   {
		   if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
		   {
			   ListeSiteActivity.ReceptionListeSite += new String(BluetoothCommunication.bufferReception); //on recupere ce qu'il y'a dans la file de reception
			   // Trace for the log: an X per chunk received, a dot per pass. Two chunks followed
			   // by a timeout give "X.X.....".
			   token+="X";
			   cntTimeOut = 0;
			   VariableGeneral.CntProgress = 90;
		   }
		   Thread.sleep(10);
		   token+=".";
		   cntTimeOut++;
		   
		   // The whole received text is searched on each pass, so a ')' split across chunks is
		   // still found. Anything received after it is left unread.
		   if (ListeSiteActivity.ReceptionListeSite.contains(")")) {break;}
	   }
	   Log.d("TAG>BT.Protocol", "TOR(B) Espace max="+cntTimeOut+"(.) : "+token);
	   
	   // Error only when the wait timed out with a too short list
	   if ((cntTimeOut>=5)&&(ListeSiteActivity.ReceptionListeSite.length()<100))
	   {
		   // erreur is only ever 0 or 1.
		   erreur = 1;
	   }
	   else
	   {
		   erreur = 0;
	   }
	   VariableGeneral.CntProgress = 100;
	   VariableGeneral.MessProgress = "fini";
	   
	    //--------------------------------------- Fin du travail	
	   if (erreur> 0)
	   {
			// The error message includes the partial text received.
			VariableGeneral.messageErreur+= Newligne+"LireListeSite.Erreur:"+String.valueOf(erreur)+Newligne+ListeSiteActivity.ReceptionListeSite.toString();
			return(false);
	   }
	   return(true);
	}
//----------------------------------------- bNouveauSiteActif
	public boolean bNouveauSiteActif() throws InterruptedException
	{
	   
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
	   if (!EnvoiCar("C")){return(false);}
	   
	   // CntProgress drops from 60 back to 43 here and climbs again afterwards.
	   VariableGeneral.CntProgress = 43;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (!AttendCar("=")){return(false);}		
	   
	   VariableGeneral.CntProgress = 47;
	   VariableGeneral.MessProgress = "Envoi '#'";
	   if (!EnvoiCar("#")){return(false);}
	   
	   VariableGeneral.CntProgress = 60;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (!AttendCar("=")){return(false);}
	   
	   VariableGeneral.messageinfo += Newligne+"EnrSiteActif.Emission.Pret";
	   
	   VariableGeneral.CntProgress = 75;
	   VariableGeneral.MessProgress = "Ecrit nouveau site";
	   String token = ListeSiteActivity.nouvellePosition+Newligne;
	   VariableGeneral.messageinfo +="\nsendSiteActif:"+token+".";
	   if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
	   {
		   VariableGeneral.messageErreur+= Newligne+"EnrSiteActif.erreur.";
		   // Only this failure path sets CntProgress to 100. The earlier returns leave it at the
		   // step that failed.
		   VariableGeneral.CntProgress = 100;
		   return(false);
	   }
	   //--------------------------------------- Fin du travail		   
	   return(true);
	}
	
	/**
	 * Unlike the write methods, this one checks StopProgress before every step and returns false
	 * as soon as it is set.
	 */
	public boolean bLireCumul() throws InterruptedException
	{
		String token="";
		int cntTimeOut=0;
		  // Shares ReceptionListeHistorique with bLireHistorique. The two differ only in the
		  // command letter, 'h' here and 'G' there.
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
		VariableGeneral.MessProgress = "Envoi 'h'";
		if (VariableGeneral.StopProgress) {return (false);}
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
		token="";
		   // Same loop as the site list, but with a 20 ms sleep, so the silent tail lasts at least
		   // 100 ms before it gives up.
		   while ((cntTimeOut < 5) && (!VariableGeneral.StopProgress))
		   {
			   if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
			   {
				   DiagnostiqueActivity.ReceptionListeHistorique+= new String(BluetoothCommunication.bufferReception); //on recupere ce qu'il y'a dans la file de reception
				   token+="X";
				   cntTimeOut = 0;
				   VariableGeneral.CntProgress = 90;
			   }
			   Thread.sleep(20);
			   token+=".";
			   cntTimeOut++;
			   
			   if (DiagnostiqueActivity.ReceptionListeHistorique.contains(")")) {break;}
		   }
		   Log.d("TAG>BT.Protocol", "TOR(h) Espace max="+cntTimeOut+"(.) : "+token);
		   
		   
		   // The timeout is accepted when at least 50 characters have arrived. The failure goes to
		   // messageinfo, not messageErreur.
		   if (cntTimeOut>= 5)  
		   {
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
	
	/**
	 * Identical to bLireCumul apart from the 'G' command letter.
	 */
	public boolean bLireHistorique() throws InterruptedException
	{
	   String token="";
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
	   token = "";
	   while ((cntTimeOut < 5) && (!VariableGeneral.StopProgress))
	   {
		   if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
		   {
			   DiagnostiqueActivity.ReceptionListeHistorique += new String(BluetoothCommunication.bufferReception); //on recupere ce qu'il y'a dans la file de reception
			   token+="X";
			   cntTimeOut = 0;
			   VariableGeneral.CntProgress = 90;
		   }
		   Thread.sleep(20);
		   token+=".";
		   cntTimeOut++;
		   
		   if (DiagnostiqueActivity.ReceptionListeHistorique.contains(")")) {break;}
	   }
	   Log.d("TAG>BT.Protocol", "TOR(G) Espace max="+cntTimeOut+"(.) : "+token);
	   
	   if (cntTimeOut>= 5)  
	   {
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
		String token="";
		int cntTimeOut=0;
		  // Cleared before the exchange, so a failure leaves it empty or partial, never stale.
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
		token="";
		   // The sleep here is 15 ms, so the silent tail lasts at least 75 ms. The timeout is
		   // accepted with 20 or more characters.
		   while ((cntTimeOut < 5) && (!VariableGeneral.StopProgress))
		   {
			   if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
			   {
				   VariableGeneral.ReceptionModeContinu+= new String(BluetoothCommunication.bufferReception); //on recupere ce qu'il y'a dans la file de reception
				   token+="X";
				   cntTimeOut = 0;
				   VariableGeneral.CntProgress = 90;
			   }
			   Thread.sleep(15);
			   token+=".";
			   cntTimeOut++;
			   
			   if (VariableGeneral.ReceptionModeContinu.contains(")")) {break;}
		   }
		   Log.d("TAG>BT.Protocol", "TOR(&) Espace max="+cntTimeOut+"(.) : "+token);
		   
		   
		   if (cntTimeOut>= 5)  
		   {
			   if (VariableGeneral.ReceptionModeContinu.length()<20)
			   {
				   		VariableGeneral.messageinfo+= Newligne+"LiremodeContinu:timeout.";		   
				   		return(false);
			   }
		   }
		   
		   VariableGeneral.CntProgress = 100;
		   VariableGeneral.MessProgress = "fini";
		   
		   
		   // The received text is handed to MesureContinuActivity only on success. Every failure
		   // path returns before this point.
		   MesureContinuActivity.bufferDeReception = VariableGeneral.ReceptionModeContinu;
		   
		 //--------------------------------------- Fin du travail		   
		   return(true);
	}
//----------------------------------------- bDecalage
	public boolean bDecalage() throws InterruptedException
	{
	   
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
	   if (!EnvoiCar("d")){return(false);}
	   
	   VariableGeneral.CntProgress = 43;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (!AttendCar("=")){return(false);}		
	   
	   VariableGeneral.CntProgress = 47;
	   VariableGeneral.MessProgress = "Envoi '#'";
	   if (!EnvoiCar("#")){return(false);}
	   
	   VariableGeneral.CntProgress = 60;
	   VariableGeneral.MessProgress = "Attend '='";
	   if (!AttendCar("=")){return(false);}
	   
	   VariableGeneral.messageinfo += Newligne+"Decalage.Pret";
	   
	   VariableGeneral.CntProgress = 75;
	   VariableGeneral.MessProgress = "Ecrit DECALAGE";
	   String token = MesureContinuActivity.Decalage+Newligne;
	   VariableGeneral.messageinfo +="\nsendDecalage:"+token+".";
	   if (!BluetoothCommunication.Envoyer_Commande_Bluetooth(token.getBytes()))
	   {
		   VariableGeneral.messageErreur+= Newligne+"Decalage.erreur.";
		   // Only this failure path sets CntProgress to 100.
		   VariableGeneral.CntProgress = 100;
		   return(false);
	   }
	   //--------------------------------------- Fin du travail		   
	   return(true);
	}
}

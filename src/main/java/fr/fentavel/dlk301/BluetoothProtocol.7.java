package fr.fentavel.dlk301;

import android.util.Log;

/**
 * Runs the command exchanges with the module, reporting each step through
 * VariableGeneral.CntProgress and MessProgress and appending failures to
 * VariableGeneral.messageErreur.
 */
public class BluetoothProtocol {
	private String Newligne= System.getProperty("line.separator");

	public boolean bLireModuleBluetooth() throws InterruptedException {
		int vCompt=0;
		String strCntSync="";
		// Cleared first because replies are appended to this shared static field, so a previous
		// read would otherwise stay at its front.
		ConfigActivity.ReceptionModuleBluetooth="";

		VariableGeneral.CntProgress=15;
		VariableGeneral.MessProgress="Vide buffer";
		if( VariableGeneral.StopProgress== true ){return(false);}
		this.VideBufferBT();

		VariableGeneral.CntProgress=30;
		VariableGeneral.MessProgress="Connect ModuleBluetooth";
		if( !BluetoothCommunication.Envoyer_Commande_Bluetooth("$$$".getBytes()) ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireModuleBluetooth.Erreur:$$$";
			return( false );
		}
		// Gives the module 500 ms after "$$$" before the "x" request is sent.
		Thread.sleep((long) 500);

		VariableGeneral.CntProgress=45;
		VariableGeneral.MessProgress="Demande ModuleBluetooth";
		
		if( !BluetoothCommunication.Envoyer_Commande_Bluetooth("x\n".getBytes()) ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"lireModuleBluetooth.Erreur:x\n";
			return( false );
		}
	
		VariableGeneral.CntProgress=75;
		VariableGeneral.MessProgress="Lecture trame";
		vCompt=0;
		// vCompt counts consecutive idle polls and is reset on every chunk. The loop ends after 5
		// idle polls in a row, at least 5 × 500 ms = 2.5 s of sleep after the last data, or as
		// soon as ")" has been received.
		while( (vCompt<5) && (VariableGeneral.StopProgress==false) ) {
			boolean bRetour=BluetoothCommunication.Attendre_Reception_Bluetooth(1);
			if( bRetour ){
				ConfigActivity.ReceptionModuleBluetooth=ConfigActivity.ReceptionModuleBluetooth+new String(BluetoothCommunication.bufferReception);
				// In the log, "X" marks a poll that received data and "." marks every poll, so
				// "X.X....." is two chunks followed by idle polls.
				strCntSync=strCntSync+"X";
				vCompt=0;
				VariableGeneral.CntProgress=90;
			}
			Thread.sleep( (long) 500);
			vCompt=vCompt+1;
			strCntSync=strCntSync+".";
			
			if( ConfigActivity.ReceptionModuleBluetooth.indexOf(")")>=0 ){ break; }
		}
		Log.d("TAG>BT.Protocol", "TOR(BT) Espace max="+vCompt+"(.) : "+strCntSync );
		// A timeout is an error only when fewer than 50 characters arrived. A longer partial reply
		// still continues to the "---" step.
		if( (vCompt>=5) && (ConfigActivity.ReceptionModuleBluetooth.length()<50) ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"ModuleBluetooth.TimeOut";
			return(false);
		}
		VariableGeneral.CntProgress=100;
		VariableGeneral.MessProgress="fini";
		VariableGeneral.messageinfo=VariableGeneral.messageinfo+"BUFFER=\n"+ConfigActivity.ReceptionModuleBluetooth;
		
		// Sent only after the reply has been read. Any earlier failure returns before this line,
		// so "---" is never sent on those paths.
		if( !BluetoothCommunication.Envoyer_Commande_Bluetooth("---\n".getBytes()) ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LitModuleBluetooth.Erreur:---\n";
			return( false );
		}
		return( true );
	}
	
	/**
	 * Handshake is "(" then "=", "X" then "=", then "#". The reply lines are read until ")"
	 * appears or 5 idle polls of 10 ms follow the last chunk.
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
			Thread.sleep( (long) 10);
			strCntSync=strCntSync+".";
			vCompt=vCompt+1;
			if( ReceptionCalHorloge.indexOf(")")>=0 ){ break; }
		}
		Log.d("TAG>BT.Protocol", "TOR(X) Espace max="+vCompt+"(.) : "+strCntSync );
		// Fails on timeout only if fewer than 2 characters arrived.
		if( (vCompt>=5) && (ReceptionCalHorloge.length()<2) ){
			VariableGeneral.MessProgress="Terminé";
			VariableGeneral.CntProgress=100;
			return(false);
		}

		// Only "\n" splits lines, and empty lines are skipped without advancing InComp. A leftover
		// "\r" would make parseInt throw and be counted as an error.
		String[] ValueString=new String(ReceptionCalHorloge).split("\n");
		int InComp=0;
		for( int i=0;i<ValueString.length;i++ ) {
			if( ValueString[i].length()<=0 ){continue;}
			// Cases are chosen by the order of non-empty lines, not by their written order. The
			// first line is the calibration integer and the second is EndTrame. Extra lines are
			// logged but do not add to vErreur.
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
		if( vErreur>0 ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireCalHorloge.Erreur:"+String.valueOf(vErreur);
			return( false );
		}
		return(true);
	}

	/**
	 * Handshake is "(" "=" "Y" "=" "#" "=". Then CalHorloge is sent as a decimal line and
	 * acknowledged by "=", then ModeDeMesure is sent as a line.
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
		if( !AttendCar("=") ){ return(false); }
		
		VariableGeneral.CntProgress=80;
		VariableGeneral.MessProgress="Ecrit CalHorloge";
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
		String sendModeDeMesure=String.valueOf(VariableGeneral.ModeDeMesure)+"\n";
		VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"sendModeDeMesure:"+sendModeDeMesure+".";
		// True is returned as soon as ModeDeMesure is sent, with no acknowledgement awaited after
		// it.
		if( !BluetoothCommunication.Envoyer_Commande_Bluetooth(sendModeDeMesure.getBytes())){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EnrCalHorloge.erreur:Ecrit_ModeDeMesure.";
			return( false );
		}
		return( true );
	}
	
	/**
	 * Same handshake as the calibration read, with "U" as the command.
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
			Thread.sleep( (long) 10);
			strCntSync=strCntSync+".";
			vCompt=vCompt+1;
			if( ReceptionSerial.indexOf(")")>=0 ){ break; }
		}
		Log.d("TAG>BT.Protocol", "TOR(U) Espace max="+vCompt+"(.) : "+strCntSync );
		
		// Fails on timeout only if fewer than 17 characters arrived.
		if( (vCompt>=5) && (ReceptionSerial.length()<17) ){
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireSerial.Erreur:"+String.valueOf(1);
			return( false );
		}
		
		String[] ValueString=new String(ReceptionSerial).split("\n");
		int InComp=0;
		// The non-empty lines in order are the serial number (kept as text), the program version
		// (int), the program revision (int) and EndTrame. Any parse failure counts in vErreur, and
		// the whole raw reply is then appended to the error message.
		for( int i=0;i<ValueString.length;i++ ) {
			if( ValueString[i].length()<=0 ){continue;}
			switch( InComp++ ) {
			case 0 :
				try{
					VariableGeneral.CntProgress=70;
					VariableGeneral.MessProgress="Lire NumSerial";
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
			VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"LireSerial.Erreur:"+String.valueOf(vErreur)+Newligne+ReceptionSerial;
			return( false );
		}
		return( true );
	}
}

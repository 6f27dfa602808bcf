package fr.fentavel.dlk301;

import android.util.Log;

public class BluetoothProtocol {

	/**
	 * This separator joins the entries appended to messageinfo and messageErreur.
	 */
	private String Newligne = System.getProperty("line.separator");

	/**
	 * Reads the user configuration over Bluetooth. The handshake is: send '(' and wait for '=',
	 * send 'V' and wait for '=', then send '#' and collect text until ')'. It returns true only
	 * when every step succeeds and no field fails to parse. Progress goes to
	 * CntProgress/MessProgress, and messageinfo and messageErreur are appended to, never cleared
	 * here. It throws InterruptedException from the sleep in the read loop.
	 */
	public boolean bLireConfig() throws InterruptedException {

		int cpt = 0;
		String sTmp = "";

		VariableGeneral.CntProgress = 1;
		VariableGeneral.MessProgress= "Vide buffer";
		// Vide le buffer de réception
		VideBufferBT();

		VariableGeneral.CntProgress = 10;
		VariableGeneral.MessProgress= "Envoi '('";
		// Demande 1 : '('
		if (!EnvoiCar("("))
		{
			// Handshake failures return without adding anything to messageErreur.
			return false;
		} 

		VariableGeneral.CntProgress = 20;
		VariableGeneral.MessProgress= "Attend '='";
		// Attend : '='
		if (!AttendCar("="))
		{
			return false;
		} 
		VariableGeneral.CntProgress = 30;
		VariableGeneral.MessProgress= "Envoi 'V'";
		// Demande 2 : 'V'
		if (!EnvoiCar("V"))
		{
			return false;
		}
		VariableGeneral.CntProgress = 20;
		VariableGeneral.MessProgress= "Attend '='";
		// Attend : '='
		if (!AttendCar("="))
		{
			return false;
		} 
		VariableGeneral.CntProgress = 30;
		VariableGeneral.MessProgress= "Envoi '#'";
		// Demande 3 : '#'
		if (!EnvoiCar("#"))
		{
			return false;
		}
		VariableGeneral.CntProgress = 40;
		VariableGeneral.MessProgress= "Lecture de la configuration utilisateur...";
		// Lire la trame
		int tors = 0;
		int indice = 0;
		String trame = "";
		String sTarget = "";
		// Arrêt après 5 attentes successives sans réception, ou sur demande d'arrêt.
		while (tors < 5 && !VariableGeneral.StopProgress) {
			if (BluetoothCommunication.Attendre_Reception_Bluetooth(1)) {
				trame = trame
						+ new String(
								BluetoothCommunication.bufferReception);
				tors = 0;
				sTmp = sTmp + "X";
				VariableGeneral.CntProgress = 50;
			}
			Thread.sleep(10);
			// The reset at the reception step is followed by this increment, so a reception leaves
			// tors at 1. After any data, four empty passes end the loop; before any data, five are
			// needed.
			tors += 1;
			// The trace adds "X" per reception and "." per pass. For example, one reception
			// followed by four empty passes logs "X.....".
			sTmp = sTmp + ".";
			// Test FIN
			sTarget = ")";
			indice = trame.indexOf(sTarget, 0);
			if (indice != -1) { // Fin atteinte
				break;
			}// if
		}// while
		Log.d("TAG>BT.Protocol", "TOR(V) Espace max=" + tors + "(.) : "
				+ sTmp);
		// The frame is rejected only when the loop timed out and fewer than 50 characters arrived.
		// If ')' was found, or the loop stopped on StopProgress, or 50 or more characters came in
		// before the timeout, parsing goes ahead with whatever text was received.
		boolean Erreurs = (tors >= 5 && trame.length()<50); // On considère qu'avec moins de 50 caractères ce n'est pas une trame !
		if (Erreurs) {
			cpt = 1;
			// Code 1 marks a timeout with too little data, as opposed to the field-error count
			// reported at the end.
			VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireConfig.Erreur:" + String.valueOf(cpt);
			return false;
		} else { // Trame reçue.
			// Config utilisateur.
			String[] trame2 = new String(trame).split("\n");
			cpt=0;
			int ligne = 0;
			for (int i = 0; i < trame2.length; i++) {
				if (trame2[i].length() > 0) {
					// Only non-empty lines advance the field index, so blank lines between values
					// do not shift the field order. The order is: 0-2 DateCreation, 3
					// CptEraseEeprom, 4 CptEraseFlash, 5-7 DatePile, 8-10 DateCR, 11-13 LastBT,
					// 14-16 LastUSB, 17-19 LastBP, 20-22 CaptPresent, 23-25 CaptAbsent, 26
					// EtatCapteurPresent, 27 CoefPile, 28 CoefPileCR, 29 MDP, 30 and 31 see below.
					switch (ligne++) {
					case 0:
						try {
							VariableGeneral.CntProgress = 51;
							VariableGeneral.MessProgress= "Lire DateCreation_1";
							// Each field has its own try block, so one bad line is recorded and
							// counted while the remaining fields are still read.
							ConfigActivity.EepromInterne.setDateCreation(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCreation_1:" + trame2[i] + "";
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCreation_1.catch:" + trame2[i] + Newligne+ e.getMessage(); 
							cpt++;
						} 
						break;
					case 1:
						try {
							VariableGeneral.CntProgress = 52;
							VariableGeneral.MessProgress= "Lire DateCreation_2";
							ConfigActivity.EepromInterne.setDateCreation(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCreation_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCreation_2.catch:" + trame2[i] + Newligne+ e.getMessage(); 
							cpt++;
						}
						break;
					case 2:
						try {
							VariableGeneral.CntProgress = 53;
							VariableGeneral.MessProgress= "Lire DateCreation_3";
							ConfigActivity.EepromInterne.setDateCreation(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCreation_3:" + trame2[i] + "";
							 
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCreation_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 3:
						try {
							VariableGeneral.CntProgress = 58;
							VariableGeneral.MessProgress= "Lire CptEraseEeprom";
							ConfigActivity.EepromInterne.setCounterEraseEeprom(Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "CptEraseEeprom:" + trame2[i] + "";
							 
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireCptEraseEeprom.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 4:
						try {
							VariableGeneral.CntProgress = 59;
							VariableGeneral.MessProgress= "Lire CptEraseFlash";
							ConfigActivity.EepromInterne.setCounterEraseFlash(Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "CptEraseFlash:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireCptEraseFlash.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 5:
						try {
							VariableGeneral.CntProgress = 60;
							VariableGeneral.MessProgress= "Lire DatePile_1";
							ConfigActivity.EepromInterne.setDatePile(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DatePile_1:" + trame2[i] + "";
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatePile_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 6:
						try {
							VariableGeneral.CntProgress = 61;
							VariableGeneral.MessProgress= "Lire DatePile_2";
							ConfigActivity.EepromInterne.setDatePile(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DatePile_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatePile_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 7:
						try {
							VariableGeneral.CntProgress = 62;
							VariableGeneral.MessProgress= "Lire DatePile_3";
							ConfigActivity.EepromInterne.setDatePile(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DatePile_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatePile_3.catch:" + trame2[i] + Newligne+ e.getMessage(); 
							cpt++;
						}
						break; 
					case 8:
						try {
							VariableGeneral.CntProgress = 63;
							VariableGeneral.MessProgress= "Lire DateCr2032_1";
							ConfigActivity.EepromInterne.setDateCR(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCr2032_1:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCr2032_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break; 
					case 9:
						try {
							VariableGeneral.CntProgress = 64;
							VariableGeneral.MessProgress= "Lire DateCr2032_2";
							ConfigActivity.EepromInterne.setDateCR(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCr2032_2:" + trame2[i] + "";
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCr2032_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 10:
						try {
							VariableGeneral.CntProgress = 65;
							VariableGeneral.MessProgress= "Lire DateCr2032_3";
							ConfigActivity.EepromInterne.setDateCR(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateCr2032_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDateCr2032_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break; 
					case 11:
						try {
							VariableGeneral.CntProgress = 66;
							VariableGeneral.MessProgress= "Lire DateLastBT_1";
							ConfigActivity.EepromInterne.setDateLastBTConnexion(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBT_1:" + trame2[i] + "";
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBT_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 12:
						try {
							VariableGeneral.CntProgress = 67;
							VariableGeneral.MessProgress= "Lire DateLastBT_2";
							ConfigActivity.EepromInterne.setDateLastBTConnexion(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBT_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBT_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 13:
						try {
							VariableGeneral.CntProgress = 68;
							VariableGeneral.MessProgress= "Lire DateLastBT_3";
							ConfigActivity.EepromInterne.setDateLastBTConnexion(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBT_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBT_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 14:
						try {
							VariableGeneral.CntProgress = 69;
							VariableGeneral.MessProgress= "Lire DateLastUSB_1";
							ConfigActivity.EepromInterne.setDateLastUSBConnexion(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastUSB_1:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastUSB_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 15:
						try {
							VariableGeneral.CntProgress = 70;
							VariableGeneral.MessProgress= "Lire DateLastUSB_2";
							ConfigActivity.EepromInterne.setDateLastUSBConnexion(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastUSB_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastUSB_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 16:
						try {
							VariableGeneral.CntProgress = 71;
							VariableGeneral.MessProgress= "Lire DateLastUSB_3";
							ConfigActivity.EepromInterne.setDateLastUSBConnexion(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastUSB_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastUSB_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 17:
						try {
							VariableGeneral.CntProgress = 72;
							VariableGeneral.MessProgress= "Lire DateLastBP_1";
							ConfigActivity.EepromInterne.setDateLastBPConnexion(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBP_1:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBP_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 18:
						try {
							VariableGeneral.CntProgress = 73;
							VariableGeneral.MessProgress= "Lire DateLastBP_2";
							ConfigActivity.EepromInterne.setDateLastBPConnexion(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBP_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBP_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 19:
						try {
							VariableGeneral.CntProgress = 74;
							VariableGeneral.MessProgress= "Lire DateLastBP_3";
							ConfigActivity.EepromInterne.setDateLastBPConnexion(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastBP_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastBP_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 20:
						try {
							VariableGeneral.CntProgress = 75;
							VariableGeneral.MessProgress= "Lire DateLastCaptPresent_1";
							ConfigActivity.EepromInterne.setDateLastCapteurPresent(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurPresent_1:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurPresent_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 21:
						try {
							VariableGeneral.CntProgress = 76;
							VariableGeneral.MessProgress= "Lire DateLastCaptPresent_2";
							ConfigActivity.EepromInterne.setDateLastCapteurPresent(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurPresent_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurPresent_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 22:
						try {
							VariableGeneral.CntProgress = 77;
							VariableGeneral.MessProgress= "Lire DateLastCaptPresent_3";
							ConfigActivity.EepromInterne.setDateLastCapteurPresent(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurPresent_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurPresent_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 23:
						try {
							VariableGeneral.CntProgress = 78;
							VariableGeneral.MessProgress= "Lire DateLastCaptAbsent_1";
							ConfigActivity.EepromInterne.setDateLastCapteurAbsent(0, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurAbsent_1:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurAbsent_1.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 24:
						try {
							VariableGeneral.CntProgress = 79;
							VariableGeneral.MessProgress= "Lire DateLastCaptAbsent_2";
							ConfigActivity.EepromInterne.setDateLastCapteurAbsent(1, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurAbsent_2:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurAbsent_2.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 25:
						try {
							VariableGeneral.CntProgress = 80;
							VariableGeneral.MessProgress= "Lire DateLastCaptAbsent_3";
							ConfigActivity.EepromInterne.setDateLastCapteurAbsent(2, Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateLastCapteurAbsent_3:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireDatelastCapteurAbsent_3.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 26: 
						try {
							VariableGeneral.CntProgress = 81;
							VariableGeneral.MessProgress= "Lire EtatCapteurPresent";
							ConfigActivity.EepromInterne.setEtatCapteurpresent(Integer.parseInt(trame2[i]));
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "DateEtatCapteurPresent:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireEtatCapteurPresent.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 27: 
						try {
							VariableGeneral.CntProgress = 82;
							VariableGeneral.MessProgress= "Lire CoefPile";
							// The format is chosen from the version and revision already held in
							// EepromInterne, since this frame never sets them, so they must be
							// loaded before this call. For example, version 1 revision 11 reads
							// the old single integer, while version 1 revision 12 or version 2
							// revision 5 reads the new "coef signal" pair.
							if( ConfigActivity.EepromInterne.getProgVersion()<=1 && ConfigActivity.EepromInterne.getProgRevision()<12)
							{
								ConfigActivity.EepromInterne.setCoefPile(Integer.parseInt(trame2[i]));
								VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "CoefPile:" + trame2[i] + "";
							}
							else
							{
								// The new format expects an integer and a float separated by one
								// space, as in "123 4.5". If the second part is missing, the
								// out-of-range index is caught and counted like a parse error.
								// This branch appends nothing to messageinfo.
								String[] Coef = trame2[i].split(" ");
								ConfigActivity.EepromInterne.setCoefPile(Integer.parseInt(Coef[0].trim()));
								ConfigActivity.EepromInterne.setSignalPile(Float.parseFloat(Coef[1].trim()));
							}
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireCoefPile.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 28: 
						try {
							VariableGeneral.CntProgress = 83;
							VariableGeneral.MessProgress= "Lire CoefPileCR";
							if( ConfigActivity.EepromInterne.getProgVersion()<=1 && ConfigActivity.EepromInterne.getProgRevision()<12)
							{
								ConfigActivity.EepromInterne.setCoefPileCR(Integer.parseInt(trame2[i]));
								VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "CoefPileCR:" + trame2[i] + "";
							}
							else
							{
								String[] Coef2 = trame2[i].split(" ");
								ConfigActivity.EepromInterne.setCoefPileCR(Integer.parseInt(Coef2[0].trim()));
								ConfigActivity.EepromInterne.setSignalPileCR(Float.parseFloat(Coef2[1].trim()));
							}
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireCoefPileCR.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 29: 
						try {
							VariableGeneral.CntProgress = 90;
							VariableGeneral.MessProgress= "Lire MDP";
							ConfigActivity.EepromInterne.setMotDePasse(Integer.parseInt(trame2[i]));
							// The same text is parsed again here, so if parsing throws, neither
							// the EEPROM copy nor VariableGeneral.MotDePasse is set.
							VariableGeneral.MotDePasse=Integer.parseInt(trame2[i]);
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "MDP:" + trame2[i] + "";
							
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireMDP.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					case 30: // ancienne version : la fin de trame arrive en ligne 30
						// Both branches end with their own break, so this case never falls through
						// into case 31. Under the old format line 30 is taken as EndTrame, and
						// under the new format it is AlimSatese5v.
						if( ConfigActivity.EepromInterne.getProgVersion()<=1 && ConfigActivity.EepromInterne.getProgRevision()<12)
						{
							VariableGeneral.CntProgress = 93;
							VariableGeneral.MessProgress= "EndTrame";
							try {
								VariableGeneral.EndTrame=trame2[i];
								VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "EndTrame:" + trame2[i] + "";
							} catch (Exception e) {
								VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireConfig.EndTrame.catch:" + trame2[i] + Newligne+ e.getMessage();
								cpt++;
							}
							break;
						}
						else
						{	
							try {
								VariableGeneral.CntProgress = 93;
								VariableGeneral.MessProgress= "Lire AlimSatese5v";
								ConfigActivity.EepromInterne.setAlimSatese5v(Integer.parseInt(trame2[i]));
								VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "AlimSatese5v:" + trame2[i] + "";
								
							} catch (Exception e) {
								VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireAlimSatese5v.catch:" + trame2[i] + Newligne+ e.getMessage();
								cpt++;
							}
							break;
						}
					case 31: 
						VariableGeneral.CntProgress = 97;
						VariableGeneral.MessProgress= "EndTrame";
						try {
							// Under the old format an extra non-empty line at index 31 also lands
							// here and replaces the EndTrame set at index 30.
							VariableGeneral.EndTrame=trame2[i];
							VariableGeneral.messageinfo =VariableGeneral.messageinfo+Newligne+ "EndTrame:" + trame2[i] + "";
						} catch (Exception e) {
							VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireConfig.EndTrame.catch:" + trame2[i] + Newligne+ e.getMessage();
							cpt++;
						}
						break;
					default:
					{	
						// Lines past index 31 are logged but do not increment cpt, so extra
						// trailing lines never make the read fail.
						VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireConfig.OutOfRange.default:" + trame2[i] + "";
						break;
					}
					}//switch
				}// if
			}// for
			// Each setter runs as soon as its line parses, so on a false return the fields before
			// and after the failing line are already stored in EepromInterne.
			if (cpt > 0) {
				// The raw frame is appended to the error text so the failing lines can be matched
				// against the cpt count.
				VariableGeneral.messageErreur =VariableGeneral.messageErreur+Newligne+ "LireConfig.Erreur:" + String.valueOf(cpt)+Newligne+trame;
				return false;
			} else
				return true;
		}
	}
}

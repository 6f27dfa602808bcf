package fr.fentavel.dlk301;

import android.util.Log;

public class BluetoothProtocol
{
    /**
     * Platform line separator, appended both to commands sent to the device and to the accumulated
     * text messages.
     */
    private String Newligne=System.getProperty("line.separator");

    /**
     * Runs the '(' 'c' '#' exchange and sends '1' with the line separator. It returns true only
     * once ')' has been received.
     */
    public boolean bBtnEraseTotalisateur() throws InterruptedException
    {
        // Progress is set before each step, so after a false return CntProgress and MessProgress
        // show the step that stopped the sequence.
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();

        // Each sent character must be answered with '=' before the next one goes out. A failed
        // send or a missing '=' returns false at once, and no message is added here.
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi 'c'"; if(!EnvoiCar("c"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=37; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=38; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=39; VariableGeneral.MessProgress="Envoi '1'";

        // '1' and the line separator go out in one write here, while the flash and Eeprom erases
        // send them as two EnvoiCar calls. No '=' is awaited after them.
        String sTrame = "1"+Newligne;
        VariableGeneral.messageinfo=VariableGeneral.messageinfo+Newligne+"sendRazTotalisateur:"+sTrame+".";
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(sTrame.getBytes()))
        {
            VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RazTotalisateur.erreur.";
            // Only this send failure forces CntProgress to 100. Every other early return leaves it
            // at the value of the step that failed.
            VariableGeneral.CntProgress=100;
            return false;
        }

        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="Reset du totalisateur...";
        int cnt=0,cntMax=30;
        String sAttendu="";
        String sAffiche="";
        // cnt counts the sleep ticks since the last reception and is reset to 0 whenever data
        // arrives. The wait ends after 30 silent ticks of 100 ms, about 3 s plus the time spent in
        // each Attendre_Reception_Bluetooth call, or as soon as ')' has been received or
        // StopProgress is set.
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                // The whole reception buffer is decoded with the default charset and appended.
                // sAttendu only grows, so a ')' from any earlier chunk still ends the loop.
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        // sAffiche is the timeline of the wait: 'X' for each reception, '.' for each tick. For
        // example 'X..X.' means two receptions over three ticks, and cnt is then 1, the number of
        // silent ticks at exit.
        Log.d("TAG>BT.Protocol","TOR(c) Espace max="+cnt+"(.) : "+sAffiche);

        // res is 1 only when the wait timed out with nothing received. A stop request, or a
        // timeout after some data arrived without ')', leaves res at 0 and ends in the missing ')'
        // branch, so both return false but with different messages.
        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseTotalisateur.Erreur:manque')'"; return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseTotalisateur.Erreur:"+String.valueOf(res); return false;}
    }


    /**
     * Same exchange with 'y', then '1' and the line separator. It then waits for ')' with 1 s
     * ticks.
     */
    public boolean bBtnEraseFlash() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();

        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi 'y'"; if(!EnvoiCar("y"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=35; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=37; VariableGeneral.MessProgress="Envoi '1'"; if(!EnvoiCar("1"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=39; VariableGeneral.MessProgress="Envoi 'ENTER'"; if(!EnvoiCar(Newligne))return false;//erreur lors de la connection

        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="Effacement de la mémoire Flash...";
        int cnt=0,cntMax=30;
        String sAttendu="";
        String sAffiche="";
        // Flash erase waits 30 silent ticks of 1 s, about 30 s, and every reception restarts the
        // count.
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(1000); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d("TAG>BT.Protocol","TOR(y) Espace max="+cnt+"(.) : "+sAffiche);

        // Here fewer than 2 received characters count as no answer, so a timeout after a single
        // character reports error 1 rather than a missing ')'.
        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 2)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseFlash.Erreur:manque')'"; return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseFlash.Erreur:"+String.valueOf(res); return false;}
    }


    /**
     * Same exchange with 'x', then '1' and the line separator. It then waits for ')' with 10 s
     * ticks.
     */
    public boolean bBtnEraseEeprom() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();

        VariableGeneral.CntProgress=5; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur(
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur=
        VariableGeneral.CntProgress=15; VariableGeneral.MessProgress="Envoi 'x'"; if(!EnvoiCar("x"))return false;//erreurx
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur=
        VariableGeneral.CntProgress=25; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur#
        VariableGeneral.CntProgress=27; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur=
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi '1'"; if(!EnvoiCar("1"))return false;//erreur1
        VariableGeneral.CntProgress=32; VariableGeneral.MessProgress="Envoi 'Enter'"; if(!EnvoiCar(Newligne))return false;//erreur Enter

        VariableGeneral.CntProgress=35; VariableGeneral.MessProgress="Effacement de la mémoire Eeprom...";
        int cnt=0,cntMax=36;
        String sAttendu="";
        String sAffiche="";
        // This is the longest wait: 36 silent ticks of 10 s, about 6 minutes, counted from the
        // last reception. The ')' test runs only after the sleep, so even an immediate reply costs
        // one 10 s tick.
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            { sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception); sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50+sAttendu.length()*2; cnt=0;} //reinitalise le watchdog


            Thread.sleep(10000);  cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d("TAG>BT.Protocol","TOR(x) Espace max="+cnt+"(.) : "+sAffiche);

        // As for flash erase, a timeout with fewer than 2 characters received reports error 1.
        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 2)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
                if (sAttendu.contains(")"))
                    return true;
                else
                { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseEeprom.Erreur:manque')'"; return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EraseEeprom.Erreur:"+String.valueOf(res); return false;}
    }


    /**
     * Exchange with 'a'. After '#' nothing more is sent, and ')' must come within 15 silent ticks
     * of 100 ms, about 1.5 s.
     */
    public boolean bRelaisOn() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi 'a'"; if(!EnvoiCar("a"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection


        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="Relais ON...";
        int cnt=0,cntMax=15;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d("TAG>BT.Protocol","RELAIS(on) Espace max="+cnt+"(.) : "+sAffiche);

        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
                if (sAttendu.contains(")"))
                    return true;
                else
                { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisOn.Erreur')'";return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisOn.Erreur:"+String.valueOf(res);return false;}
    }

    /**
     * Exchange with 'b'. The timing and result rules are the same as bRelaisOn.
     */
    public boolean bRelaisOff() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi 'b'"; if(!EnvoiCar("b"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection


        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="Relais OFF...";
        int cnt=0,cntMax=15;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d("TAG>BT.Protocol","RELAIS(off) Espace max="+cnt+"(.) : "+sAffiche);

        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisOff.Erreur')'";return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisOff.Erreur:"+String.valueOf(res);return false;}
    }


    /**
     * Exchange with '1'. The timing and result rules are the same as bRelaisOn.
     */
    public boolean bRelaisReset() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi '1'"; if(!EnvoiCar("1"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection

        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="Relais RESET...";
        int cnt=0,cntMax=15;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d("TAG>BT.Protocol","RELAIS(reset) Espace max="+cnt+"(.) : "+sAffiche);

        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisReset.Erreur')'";return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"RelaisReset.Erreur:"+String.valueOf(res);return false;}
    }

    /**
     * Exchange with '6'. The timing and result rules are the same as bRelaisOn.
     */
    public boolean bDELVerte() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi '6'"; if(!EnvoiCar("6"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection


        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="DEL Verte...";
        int cnt=0,cntMax=15;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d("TAG>BT.Protocol","DEL Verte Espace max="+cnt+"(.) : "+sAffiche);

        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"DELVerte.Erreur')'";return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"DELVerte.Erreur:"+String.valueOf(res);return false;}
    }

    /**
     * Exchange with '7'. The timing and result rules are the same as bRelaisOn.
     */
    public boolean bDELRouge() throws InterruptedException
    {
        VariableGeneral.CntProgress=1; VariableGeneral.MessProgress="Vide buffer";VideBufferBT();
        VariableGeneral.CntProgress=10; VariableGeneral.MessProgress="Envoi '('"; if(!EnvoiCar("("))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=20; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Envoi '7'"; if(!EnvoiCar("7"))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=31; VariableGeneral.MessProgress="Attend '='"; if(!AttendCar("="))return false;//erreur lors de la connection
        VariableGeneral.CntProgress=33; VariableGeneral.MessProgress="Envoi '#'"; if(!EnvoiCar("#"))return false;//erreur lors de la connection

        VariableGeneral.CntProgress=40; VariableGeneral.MessProgress="DEL Rouge...";
        int cnt=0,cntMax=15;
        String sAttendu="";
        String sAffiche="";
        while ((cnt<cntMax)&&(!VariableGeneral.StopProgress))  //attend des caracteres recu
        {
            if (BluetoothCommunication.Attendre_Reception_Bluetooth(1))
            {
                sAttendu = sAttendu + new String(BluetoothCommunication.bufferReception);
                sAffiche=sAffiche+"X"; VariableGeneral.CntProgress=50; cnt=0;//reinitalise le watchdog
            }
            Thread.sleep(100); cnt+=1; sAffiche=sAffiche+"."; VariableGeneral.MessProgress="Reçu:" + sAttendu+Newligne+String.valueOf(cnt);
            if (sAttendu.contains(")"))
            {
                break;
            }
        }
        Log.d("TAG>BT.Protocol","DEL Rouge Espace max="+cnt+"(.) : "+sAffiche);

        int res=0;  if ((cnt>=cntMax)&&(sAttendu.length()< 1)) res=1; //erreur pas de reponse
        if (res==0) //pas d'erreur sinon
        {
            if (sAttendu.contains(")"))
                return true;
            else
            { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"DELRouge.Erreur')'";return false;}
        }
        else
        { VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"DELRouge.Erreur:"+String.valueOf(res);return false;}
    }
    
    /**
     * Sends '$$$', then 'SN,' with the trimmed NomBluetooth and a line separator, then '---\n',
     * with pauses between them. No reply is read. When StopProgress is already set, it returns
     * false without adding an error message, and StopProgress is not checked again after that.
     */
    public boolean bEcritModuleBluetooth() throws InterruptedException
    {
        VariableGeneral.CntProgress=15; VariableGeneral.MessProgress="Vide buffer";

        if (!VariableGeneral.StopProgress)
        {                
	      VideBufferBT();
	      VariableGeneral.CntProgress=30; VariableGeneral.MessProgress="Connect ModuleBluetooth";
		    if(!BluetoothCommunication.Envoyer_Commande_Bluetooth("$$$".getBytes()))
		    {
		   	 VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EcritModuleBluetooth.Erreur:$$$";
		   	 return false;//erreur lors de la connection
		    }
		    // The 500 ms pause keeps '$$$' apart from the rename command that follows.
		    Thread.sleep(500);

	      VariableGeneral.CntProgress=45; VariableGeneral.MessProgress="Demande ModuleBluetooth";
		    //envoi le renommé
		  	String sTrame = "SN,"+ConfigActivity.NomBluetooth.trim()+Newligne;
			  VariableGeneral.messageinfo=VariableGeneral.messageinfo+"\nsendModuleBluetooth:"+sTrame+".";
	  		if(!BluetoothCommunication.Envoyer_Commande_Bluetooth(sTrame.getBytes()))
	  		{
	  		 VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EcritModuleBluetooth.Erreur:"+sTrame.toString();
	  		 return false;//erreur lors de la connection
	  		}

        Thread.sleep(200);
  		
	      VariableGeneral.CntProgress=70; VariableGeneral.MessProgress="fini";
  		  // ReceptionModuleBluetooth is only copied into messageinfo here. Its content does not
  		  // affect the result.
  		  VariableGeneral.messageinfo=VariableGeneral.messageinfo+"BUFFER=\n"+ConfigActivity.ReceptionModuleBluetooth;
        
        // The closing command uses a literal '\n', not Newligne.
        if(!BluetoothCommunication.Envoyer_Commande_Bluetooth("---\n".getBytes()))
        {
         VariableGeneral.messageErreur=VariableGeneral.messageErreur+Newligne+"EcritModuleBluetooth.Erreur:---\n";
         return false;
        }
        return true;
      }
      else
      { 
          return false;
      }
           
    }

}

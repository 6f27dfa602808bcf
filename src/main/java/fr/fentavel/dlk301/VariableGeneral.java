package fr.fentavel.dlk301;

import android.os.Environment;

import java.io.File;

/**
 * Process-wide state shared by all activities. Static values last only as long as the app process.
 */
public class VariableGeneral {

    public static String DLKNameMac = "";
    public static byte PositionSiteActif;

    /* ------------------------------- initialisation préférence ------------------------------ */
    static public String 	pref_Client ;
    static public String    pref_Serveur ;
    static public String 	pref_Capteur1;
    static public String 	pref_Capteur2;
    static public int       pref_Niveau;
    static public int       pref_MotDePasse;
    static public boolean   pref_Message;
    static public boolean   pref_StorageFolder;
    static public int       pref_TempoLireCapteur;
    static public boolean   pref_SeparateurCSV;
    static public int       pref_Theme;
    static public boolean   pref_ModeInsecure;
    static public int       pref_ModeCompatibilite;

    /* ------------------------------- initialisation activity ------------------------------ */
    static public boolean 	premierDemarrageAccueil=true, premierDemarrageListeSite=true, premierDemarrageCalibration=true;
    static public boolean   premierDemarrageDiagnostic=true, premierDemarrageEnregistrement=true, premierDemarrageHyperterminal=true, premierDemarrageParametre=true, premierDemarrageConfig= true, premierDemarrageConfig2= true, premierDemarrageContinu= true;

    /* --------------- gestion d'erreur de défaillance du capteur & batterie ou alimentation---------------- */
    static public int       ErrorState=1;                        // état d'erreur général du capteur, 1 par défaut

    /**
     * Platform line separator, "\n" on Android.
     */
    static public String Newligne = System.getProperty("line.separator");
    /**
     * Resolved once when the class loads, so fileXML keeps this path for the whole process.
     */
    private static String myFileXmlUser =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+"/LOGISMA_VP/USER_XML";
    static File fileXML= new File(myFileXmlUser);
    public static boolean AfficheHyperterm = false;
    public static int MotDePasse=0;
    public static boolean AutorisationAcces = false;
    static public boolean passWordValid = false;

    /**
     * Fixed capacity of 8192 entries per array. Being boxed types, unfilled slots hold null, not 0
     * or false.
     */
    static public Float[] 		valuesDATA = new Float[8192];   // Tableau comportant toutes les donnnées du site actif
    static public String[] 		valuesDATE = new String[8192];
    static public Boolean[]     valuesCAPTEUR = new Boolean[8192];
    static public Boolean[]     valuesRELAIS = new Boolean[8192];
    public static int NombreDATA=0;
    static public boolean		alreadyStart=false;             // Premier passage après ouverture de l'APP

    static public boolean		faireCalculDebit=false;


    static public boolean       EtatInitialBluetooth=true; // permet de savoir si le BL était dactiver au débuit du programme
    static public String        AppName="DLK";
    static public String		MessProgress="";
    static public int 			CntProgress=0;
    static public boolean 		StopProgress=false;

    // message criticité
    static public String		messageinfo="MESSAGE INFO :";		// message information
    /**
     * ReaderCoefXML2 appends formula errors directly after this text with no separator, so it
     * grows with each error.
     */
    static public String		messageErreur="MESSAGE ERREUR :";	// message erreur


    static public String 		EndTrame = "";

    static public v_Site 		SiteEnCours = new v_Site();			// v_site par defaut
    static public String 		CopieNomDuSiteEnCours="";       // copie du nom du site en cours


    static public v_Calibration Calibration = new v_Calibration();  // contient les coefficients
    static public v_diagnostic	Diagnostic = new v_diagnostic();    // contient les sortie du système en Diagnostic
    static public v_LireCSV     LireCSV = new v_LireCSV();

    static public int			TempoCycleCapteur=4;// temporisation du cycle capteur
    static public int			ModeDeMesure=0;     // mode de mesure, par défaut 0

    static public float coefPourcentPile = 33.34f;       // coefficient de pourcentage pile
    static public String pref_RaisonSocial = "MaSociété";
    static public String pref_Courriel = "MonCourriel";
    static public String pref_Telephone = "MonTéléphone";


    static public String ReceptionModeContinu = null;
}

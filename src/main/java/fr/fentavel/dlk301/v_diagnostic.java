/*
 * Collects one snapshot of diagnostic values: an ID, the active site name with its site and table
 * positions and a table pointer, three levels, a date and time split into separate Integer parts,
 * a count of used tables, sensor presence and readings, a totalisateur, a calculation type, and
 * three 50-entry string history arrays. Apart from the constructor, each method only reads or
 * writes one field or array slot. The constructor fills every history slot, so reading positions 0
 * to 49 never returns null unless a setter stored it.
 */
package fr.fentavel.dlk301;

public class v_diagnostic {

    //ID DLK
    private String ID = "---------------";

    //Appareil actif
    private String NomSiteActif = "---------------";
    /**
     * These two Integer fields and TablePointeur sit behind int-typed accessors. Each setter boxes
     * an int and each getter unboxes, so the three fields never hold null.
     */
    private Integer PositionSiteActif = 0;
    private Integer PositionTableActif = 0;
    private Integer TablePointeur = 0;

    //Niveau de Pile
    private Float NiveauPile = 0.0f;
    /**
     * The levels and the sensor Float fields take Float setters, so a caller can store null and
     * the matching getter returns it as is.
     */
    private Float NiveauCR = 0.0f;
    private Float NiveauAlimCapteur = 0.0f;

    //Date Heure
    private Integer Heure = 0;
    private Integer Minute = 0;
    private Integer Seconde = 0;
    private Integer Jour = 0;
    private Integer Date = 0;
    private Integer Mois = 0;
    private Integer Annee = 0;

    //Nbre Table Actif
    private int NbreTableUtilise = 0;

    //Capteur
    private boolean PresenceCapteur = false;
    private Float CapteurSignal = 0.0f;
    private Float CapteurHauteur = 0.0f;
    private Float CapteurCalcule = 0.0f;
    private Float CapteurCumul = 0.0f;
    private Float Totalisateur = 0.0f;
    private Integer TypeCalcul = 0;

    //Hystorique
    private String [] heureHystorique = new String [50];
    /**
     * The three history arrays share the length 50 and the index range 0 to 49. The constructor
     * fills them with one loop, which depends on that equal length.
     */
    private String [] dateHystorique = new String [50];
    private String [] typeHystorique = new String [50];


    // Getter - Setter
    public String getID() {
        return ID;
    }

    public void setID(String valeur) {
        ID = valeur;
    }

    public String getNomSiteActif() {
        return NomSiteActif;
    }

    public void setNomSiteActif(String valeur) {
        NomSiteActif = valeur;
    }

    public int getPositionTableActif() {
        return PositionTableActif;
    }

    public void setPositionTableActif(int valeur) {
        PositionTableActif = valeur;
    }

    public int getTablePointeur() {
        return TablePointeur;
    }

    public void setTablePointeur(int valeur) {
        TablePointeur = valeur;
    }

    public int getPositionSiteActif() {
        return PositionSiteActif;
    }

    public void setPositionSiteActif(int valeur) {
        PositionSiteActif = valeur;
    }

    public Float getNiveauPile() {
        return NiveauPile;
    }
    public void setNiveauPile(Float valeur) {
        NiveauPile = valeur;
    }
    public Float getNiveauCR() {
        return NiveauCR;
    }

    public void setNiveauCR(Float valeur) {
        NiveauCR = valeur;
    }

    public Float getNiveauAlimCapteur() {
        return NiveauAlimCapteur;
    }

    public void setNiveauAlimCapteur(Float valeur) {
        NiveauAlimCapteur = valeur;
    }

    /**
     * The date and time parts use Integer in both getter and setter, so null can be stored and is
     * returned unchanged, unlike the int-typed positions above.
     */
    public Integer getHeure() {
        return Heure;
    }

    public void setHeure(Integer valeur) {
        Heure = valeur;
    }

    public Integer getMinute() {
        return Minute;
    }

    public void setMinute(Integer valeur) {
        Minute = valeur;
    }

    public Integer getSeconde() {
        return Seconde;
    }

    public void setSeconde(Integer valeur) {
        Seconde = valeur;
    }

    public Integer getJour() {
        return Jour;
    }

    public void setJour(Integer valeur) {
        Jour = valeur;
    }

    public Integer getDate() {
        return Date;
    }

    public void setDate(Integer valeur) {
        Date = valeur;
    }

    public Integer getMois() {
        return Mois;
    }

    public void setMois(Integer valeur) {
        Mois = valeur;
    }

    public Integer getAnnee() {
        return Annee;
    }

    public void setAnnee(Integer valeur) {
        Annee = valeur;
    }

    public int getNbreTableUtilise() {
        return NbreTableUtilise;
    }

    public void setNbreTableUtilise(int valeur) {
        NbreTableUtilise = valeur;
    }

    public boolean getPresenceCapteur() {
        return PresenceCapteur;
    }

    public void setPresenceCapteur(boolean valeur) {
        PresenceCapteur = valeur;
    }

    public Float getCapteurSignal() {
        return CapteurSignal;
    }

    public void setCapteurSignal(Float valeur) {
        CapteurSignal = valeur;
    }

    public Float getCapteurHauteur() {
        return CapteurHauteur;
    }

    public void setCapteurHauteur(Float valeur) {
        CapteurHauteur = valeur;
    }

    public Float getCapteurCalcule() {
        return CapteurCalcule;
    }

    public void setCapteurCalcule(Float valeur) {
        CapteurCalcule = valeur;
    }

    public Float getCapteurCumul() {
        return CapteurCumul;
    }

    public void setCapteurCumul(Float valeur) {
        CapteurCumul = valeur;
    }

    /**
     * Positions outside 0 to 49 throw ArrayIndexOutOfBoundsException. A null string may be set,
     * and a later get returns it.
     */
    public String getHeureHystorique(int position) {
        return heureHystorique[position];
    }
    public void setHeureHystorique(int position, String heure) {
        heureHystorique[position] = heure;
    }

    public String getDateHystorique(int position) {
        return dateHystorique[position];
    }
    public void setDateHystorique(int position, String date) {
        dateHystorique[position] = date;
    }

    public String getTypeHystorique(int position) {
        return typeHystorique[position];
    }
    public void setTypeHystorique(int position, String typeHyst) {
        typeHystorique[position] = typeHyst;
    }

    public Float getTotalisateur() {
        return Totalisateur;
    }

    public void setTotalisateur(Float valeur) {
        Totalisateur = valeur;
    }

    /**
     * TypeCalcul is an Integer, but its accessors use int, so it is boxed on set, unboxed on get
     * and always holds a number.
     */
    public int getTypeCalcul() { return TypeCalcul; }
    public void setTypeCalcul(int valeur) {
        TypeCalcul = valeur;
    }

    //Initialisation
    public v_diagnostic() {
        // Each slot gets the string "0" as its starting value until a setter overwrites it. All
        // other fields keep the values from their declarations.
        for (int i=0; i < 50; i++){
            heureHystorique[i] = "0";
            dateHystorique[i] = "0";
            typeHystorique[i] = "0";
        }
    }

}

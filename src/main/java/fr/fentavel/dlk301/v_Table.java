/*
 * Holds one table's state: positionTable, siteName and positionSite, typeCalcul, nombreEnr,
 * status, pointeur, cumulEnCours, three lastVolt values, and four-slot start and end dates. Each
 * accessor reads or writes one field with no checks. The constructor zeroes the dates, pointeur
 * and Float fields and sets status to 255, while the other ints keep their declared zeros.
 */
package fr.fentavel.dlk301;

public class v_Table {
	/**
	 * dateDebut and dateFin have four slots, indexed by char code 0 to 3. Any other code throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int [] dateDebut = new int [4];
    private int [] dateFin = new int [4];
    private int positionTable=0;
    private String siteName = "";
    private int positionSite=0;
    private int typeCalcul=0;
    private int nombreEnr=0;
    /**
     * status has no declared value. Because the constructor sets it, a new table reports 255
     * rather than the int default 0.
     */
    private int  status;
    private int pointeur;
	private Float cumulEnCours;
    private Float lastVoltPile;
    private Float lastVoltCR;
    private Float lastVoltCapt;
 

    // Getter - Setter
    public int getPositionTable() { return positionTable; }

	public void setPositionTable(int positionTable) {
		this.positionTable = positionTable;
	}
	    public String getSiteName() {
        return siteName;
    }
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
	
    public int getPositionSite() { return positionSite; }
	public void setPositionSite(int positionSite) {
		this.positionSite = positionSite;
	}
	
    public int getTypeCalcul() { return typeCalcul; }
	public void setTypeCalcul(int typeCalcul) {
		this.typeCalcul = typeCalcul;
	}
	
    public int getNombreEnr() {
		return nombreEnr;
	}
	public void setNombreEnr(int nombreEnr) {
		this.nombreEnr = nombreEnr;
	}
	
	public int getDateDebut(char position){ return dateDebut[position]; }
	public void setDateDebut(char position, int dateDebut) { this.dateDebut[position] = dateDebut; }
	
	public int getDateFin(char position) { return dateFin[position]; }
	public void setDateFin(char position, int dateFin) { this.dateFin[position] = dateFin; }
	
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	
	public int getPointeur(){ return pointeur; }
	public void setPointeur(int pointeur){ this.pointeur = pointeur; }

    public Float getCumulEnCours() {return cumulEnCours; }
    public void setCumulEnCours(Float cumulEnCours) { this.cumulEnCours = cumulEnCours; }

    public Float getLastVoltPile() { return lastVoltPile; }
    public void setLastVoltPile(Float lastVoltPile) { this.lastVoltPile = lastVoltPile; }

    public Float getLastVoltCR() { return lastVoltCR; }
    public void setLastVoltCR(Float lastVoltCR) { this.lastVoltCR = lastVoltCR; }

    public Float getLastVoltCapt() { return lastVoltCapt; }
    public void setLastVoltCapt(Float lastVoltCapt) { this.lastVoltCapt = lastVoltCapt; }

    //Initialisation
    public v_Table() {

        for (int i=0; i< 4; i++){
            dateDebut[i]= 0;
        }
        
        for (int i=0; i < 4; i++){
            dateFin[i]= 0;
        }
        
        // Starts status at 255, a value the shown code gives no meaning.
        status=255;
        pointeur=0;
        // The Float fields start at 0f so their getters return non-null values until a caller
        // stores null through a setter.
        cumulEnCours = 0f;
        lastVoltPile = 0f;
        lastVoltCR = 0f;
        lastVoltCapt = 0f;
    }

}

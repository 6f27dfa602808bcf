/*
 * Holds one site's settings: IDName, siteName and sitePosition, eight formuleCoef values, 25-entry
 * hauteurPPP and debitPPP tables, two valRelais values, a distanceZero and int settings for
 * typeCalcul, intervalle, frequenceDeMesure and fonctionRelais. Array entries are read and written
 * by char index. The constructor zeroes every Float array slot and distanceZero, so no getter
 * returns null before a setter stores one.
 */
package fr.fentavel.dlk301;

public class v_Site {
    private Float[] formuleCoef = new Float [8];
    private Float[] hauteurPPP = new Float [25];
    private Float[] debitPPP = new Float[25];
    private Float[] valRelais = new Float[2];
    private String IDName="";
    private String siteName = "";
    private int sitePosition=0;
	
	private int typeCalcul;
	private Float distanceZero;
	private int intervalle;
	private int frequenceDeMesure;
	private int fonctionRelais;

    // Getter - Setter
    public String getIDName() { return IDName; }

    public void setIDName(String idName) { IDName = idName; }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getSitePosition() {
        return sitePosition;
    }

    public void setSitePosition(int sitePosition) {
        this.sitePosition = sitePosition;
    }

    /**
     * The char position is used by its numeric code, so valid indexes here are the chars with
     * codes 0 to 7. A digit such as '0' has code 48 and throws ArrayIndexOutOfBoundsException.
     */
    public Float getCoefficentFormule(char position) {
        return formuleCoef[position];
    }

    public void setCoefficientFormule(char position, Float formuleCoef) { this.formuleCoef[position] = formuleCoef; }

    /**
     * hauteurPPP and debitPPP accept codes 0 to 24 and valRelais accepts codes 0 to 1, by the same
     * char-to-int rule.
     */
    public Float getHauteurPPP(char position) {
        return hauteurPPP[position];
    }

    public void setHauteurPPP(char position, Float hauteurPPP) {
        this.hauteurPPP[position] = hauteurPPP;
    }

    public Float getDebitPPP(char position) { return debitPPP[position]; }

    public void setDebitPPP(char position, Float debitPPP) { this.debitPPP[position] = debitPPP; }

    public int getTypeCalcul() {
		return typeCalcul;
	}

	public void setTypeCalcul(int typeCalcul) {
		this.typeCalcul = typeCalcul;
	}

	public Float getDistanceZero() {
		return distanceZero;
	}

	/**
	 * A null Float is accepted and stored, after which getDistanceZero returns null.
	 */
	public void setDistanceZero(Float distanceZero) {
		this.distanceZero = distanceZero;
	}

	public int getIntervalle() {
		return intervalle;
	}

	public void setIntervalle(int intervalle) {
		this.intervalle = intervalle;
	}

	public int getFrequenceDeMesure() {
		return frequenceDeMesure;
	}

	public void setFrequenceDeMesure(int frequenceDeMesure) {
		this.frequenceDeMesure = frequenceDeMesure;
	}

	public int getFonctionRelais() {
		return fonctionRelais;
	}

	public void setFonctionRelais(int fonctionRelais) {
		this.fonctionRelais = fonctionRelais;
	}

    public Float getValeurRelais(char position) { return valRelais[position]; }

    public void setValRelais(char position, Float valRelais) { this.valRelais[position] = valRelais; }

    //Initialisation
    public v_Site() {
        sitePosition=0;

        for (int i=0; i< 8; i++){
            formuleCoef[i]= (float) 0.0;
        }

        // One loop fills both tables, which works because they are declared with the same length
        // of 25.
        for (int i=0; i < 25; i++){
            hauteurPPP[i]= (float) 0.0;
            debitPPP[i]= (float) 0.0;
        }

        typeCalcul=0;
        distanceZero=(float)0;
        intervalle=0;
        frequenceDeMesure=0;
        fonctionRelais=0;

        for (int i=0; i < 2; i++){
            valRelais[i] = (float) 0.0;
        }
    }

}

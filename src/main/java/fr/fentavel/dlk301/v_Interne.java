/*
 * Holds one device's internal record in memory: eight three-slot integer dates, a serial number, a
 * program version and revision, four calibration floats, two long erase counters, a sensor
 * presence state, two coefficient and signal pairs, a motDePasse value and an alimSatese5v
 * setting. Apart from the constructor, each method reads or writes exactly one field and does no
 * checks, so values are only as valid as what callers store. The constructor sets back to zero
 * every field it touches.
 */
package fr.fentavel.dlk301;

public class v_Interne {
    /**
     * Each date array has exactly three slots, and its accessors index it directly. Valid
     * positions are 0 to 2, and any other position throws ArrayIndexOutOfBoundsException.
     */
    private int [] dateCreation = new int [3];
    private int [] datePile = new int [3];
    private int [] dateCR = new int [3];
    private int [] dateLastBTConnexion = new int [3];
    private int [] dateLastUSBConnexion = new int [3];
    private int [] dateLastBPConnexion = new int [3];
    private int [] dateLastCapteurPresent = new int [3];
    private int [] dateLastCapteurAbsent = new int [3];
    private String serialNumber = "";
    private int progVersion = 0;
    private int progRevision = 0;
    /**
     * The calibration values and both signals are stored as primitive float, so they always hold a
     * number even though their accessors use Float.
     */
    private float initCalS1 = (float)0.000;
    private float initCalE1 = (float)0.000;
    private float initCalS2 = (float)0.000;
    private float initCalE2 = (float)0.000;
    private long counterEraseEeprom = 0;
    private long counterEraseFlash = 0;
    private int etatCapteurpresent = 0;
    private int coefPile = 0;
    private float signalPile = (float)0.000;
    private int coefPileCR = 0;
    private float signalPileCR = (float)0.000;
    private int motDePasse = 0;
    private int alimSatese5v = 0;

    public String getSerialNumber() {
        return serialNumber;
    }
    public void setSerialNumber(String valeur) {
        serialNumber = valeur;
    }
    public int getProgVersion() {
        return progVersion;
    }
    public void setProgVersion(int valeur) {
        progVersion = valeur;
    }
    public int getProgRevision() {
        return progRevision;
    }
    public void setProgRevision(int valeur) {
        progRevision = valeur;
    }
    public int getDateCreation(int position) {
        return dateCreation[position];
    }
    public void setDateCreation(int position, int valeur) {
        dateCreation[position] = valeur;
    }
    //INIT CAPTEUR
    public Float getInitCalS1() {
        // Boxes the primitive field, so callers always get a non-null Float, which is 0.0 until a
        // setter stores another value.
        return initCalS1;
    }
    /**
     * The Float argument is unboxed before the assignment, so passing null throws
     * NullPointerException and the previous value stays in place. The same holds for the other
     * three calibration setters.
     */
    public void setInitCalS1(Float valeur) {
        initCalS1 = valeur;
    }
    public Float getInitCalE1() {
        return initCalE1;
    }
    public void setInitCalE1(Float valeur) {
        initCalE1 = valeur;
    }
    public Float getInitCalS2() {
        return initCalS2;
    }
    public void setInitCalS2(Float valeur) {
        initCalS2 = valeur;
    }
    public Float getInitCalE2() {
        return initCalE2;
    }
    public void setInitCalE2(Float valeur) {
        initCalE2 = valeur;
    }
    public long getCounterEraseEeprom() {
        return counterEraseEeprom;
    }
    public void setCounterEraseEeprom(long valeur) {
        counterEraseEeprom = valeur;
    }
    public long getCounterEraseFlash() {
        return counterEraseFlash;
    }
    public void setCounterEraseFlash(long valeur) {
        counterEraseFlash = valeur;
    }
    public int getDatePile(int position) {
        return datePile[position];
    }
    public void setDatePile(int position, int valeur) {
        datePile[position] = valeur;
    }
    public int getDateCR(int position) {
        return dateCR[position];
    }
    public void setDateCR(int position, int valeur) {
        dateCR[position] = valeur;
    }
    public int getDateLastBTConnexion(int position) {
        return dateLastBTConnexion[position];
    }
    public void setDateLastBTConnexion(int position, int valeur) {
        dateLastBTConnexion[position] = valeur;
    }
    public int getDateLastUSBConnexion(int position) {
        return dateLastUSBConnexion[position];
    }
    public void setDateLastUSBConnexion(int position, int valeur) {
        dateLastUSBConnexion[position] = valeur;
    }
    public int getDateLastBPConnexion(int position) {
        return dateLastBPConnexion[position];
    }
    public void setDateLastBPConnexion(int position, int valeur) {
        dateLastBPConnexion[position] = valeur;
    }
    public int getDateLastCapteurPresent(int position) {
        return dateLastCapteurPresent[position];
    }
    public void setDateLastCapteurPresent(int position, int valeur) {
        dateLastCapteurPresent[position] = valeur;
    }
    public int getDateLastCapteurAbsent(int position) {
        return dateLastCapteurAbsent[position];
    }
    public void setDateLastCapteurAbsent(int position, int valeur) {
        dateLastCapteurAbsent[position] = valeur;
    }
    /**
     * Returns the raw int stored by setEtatCapteurpresent. It is 0 after construction, and no
     * value range is enforced.
     */
    public int getEtatCapteurPresent() {
        return etatCapteurpresent;
    }
    public void setEtatCapteurpresent(int valeur) {
        etatCapteurpresent = valeur;
    }

    //Capteur Pile
    public int getCoefPile() {
        return coefPile;
    }
    public void setCoefPile(int valeur) {
        coefPile = valeur;
    }
    public Float getSignalPile() {
        return signalPile;
    }
    /**
     * The same unboxing rule applies here and in setSignalPileCR: a null argument throws
     * NullPointerException before the field changes.
     */
    public void setSignalPile(Float valeur) {
        signalPile = valeur;
    }

    //Capteur CR
    public int getCoefPileCR() {
        return coefPileCR;
    }
    public void setCoefPileCR(int valeur) {
        coefPileCR = valeur;
    }
    public Float getSignalPileCR() {
        return signalPileCR;
    }
    public void setSignalPileCR(Float valeur) {
        signalPileCR = valeur;
    }

    //Mot de passe
    public int getMotDePasse() {
        return motDePasse;
    }
    public void setMotDePasse(int valeur) {
        motDePasse = valeur;
    }

    //Alim 5v vers capteur
    public int getAlimSatese5v() {
        return alimSatese5v;
    }
    public void setAlimSatese5v(int valeur) {
        alimSatese5v = valeur;
    }

    /**
     * Zeroes the date arrays, calibration values, counters, coefficients, signals, motDePasse and
     * alimSatese5v. The serial number, version and revision are not touched and keep their
     * declaration values. Field initializers run before this body and give the same zeros, so a
     * new instance reads the same before and after it.
     */
    public v_Interne() {
        // Each loop clears slots 0 to 2 of one date array. The bound 3 matches the length fixed in
        // the array's declaration, and each later loop repeats this for the next array.
        for (int i = 0; i < 3; i++) {
            dateCreation[i] = 0;
        }
        initCalS1 = (float)0.000;
        initCalE1 = (float)0.000;
        initCalS2 = (float)0.000;
        initCalE2 = (float)0.000;
        counterEraseEeprom = 0;
        counterEraseFlash = 0;

        for (int i = 0; i < 3; i++) {
            datePile[i] = 0;
        }

        for (int i = 0; i < 3; i++) {
            dateCR[i] = 0;
        }

        for (int i = 0; i < 3; i++) {
            dateLastBTConnexion[i] = 0;
        }

        for (int i = 0; i < 3; i++) {
            dateLastUSBConnexion[i] = 0;
        }

        for (int i = 0; i < 3; i++) {
            dateLastBPConnexion[i] = 0;
        }

        for (int i = 0; i < 3; i++) {
            dateLastCapteurPresent[i] = 0;
        }

        for (int i = 0; i < 3; i++) {
            dateLastCapteurAbsent[i] = 0;
        }

        etatCapteurpresent = 0;

        coefPile = 0;
        signalPile = (float)0.000;
        coefPileCR = 0;
        signalPileCR = (float)0.000;
        motDePasse = 0;
        alimSatese5v = 0;
    }


}

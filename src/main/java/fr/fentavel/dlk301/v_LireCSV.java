package fr.fentavel.dlk301;

import java.util.ArrayList;

/**
 * Header fields of one CSV file plus four lists read and written by record position.
 */
public class v_LireCSV {
    private ArrayList<String> DonneeDate = new ArrayList<String>();
    private ArrayList<Byte> DonneeCapteur = new ArrayList<Byte>();
    private ArrayList<Byte> DonneeRelais = new ArrayList<Byte>();
    private ArrayList<Float> DonneeValeur = new ArrayList<Float>();
    private int FileSizeCSV;
    private String NomAppareil;
    private String NomDuSite;
    private String Legende;
    private Byte TypeCalcul;
    private Byte NumTable;

    // Getter - Setter

    public int getFileSizeCSV() {
        return FileSizeCSV;
    }

    public void setFileSizeCSV(int fileSizeCSV) {
        FileSizeCSV = fileSizeCSV;
    }

    public String getNomAppareil() {
        return NomAppareil;
    }

    public void setNomAppareil(String nomAppareil) {
        NomAppareil = nomAppareil;
    }

    public String getNomDuSite() {
        return NomDuSite;
    }

    public void setNomDuSite(String nomDuSite) {
        NomDuSite = nomDuSite;
    }

    public String getLegende() {
        return Legende;
    }

    public void setLegende(String legende) {
        Legende = legende;
    }

    public Byte getTypeCalcul() {
        return TypeCalcul;
    }

    public void setTypeCalcul(Byte typeCalcul) {
        TypeCalcul = typeCalcul;
    }

    public Byte getNumTable() {
        return NumTable;
    }

    public void setNumTable(Byte numTable) {
        NumTable = numTable;
    }

    public String getDonneeDate(int position) {
        return DonneeDate.get(position);
    }

    /**
     * ArrayList.set only replaces an existing element and never grows the list, so position must
     * be below the current size or IndexOutOfBoundsException is thrown.
     */
    public void setDonneeDate(String donneeDate,int position) {
        DonneeDate.set(position, donneeDate);
    }

    /**
     * The Byte position is unboxed and widened to int: null throws NullPointerException, and a
     * negative byte throws IndexOutOfBoundsException, so only entries 0 to 127 are reachable.
     */
    public Byte getDonneeCapteur(Byte position) {
        return DonneeCapteur.get(position);
    }
    public void setDonneeCapteur(Byte donneeCapteur,int position) {
        DonneeCapteur.set(position, donneeCapteur);
    }
    public Byte getDonneeRelais(Byte position) {
        return DonneeRelais.get(position);
    }

    public void setDonneeRelais(Byte donneeRelais,int position) {
        DonneeRelais.set(position, donneeRelais);
    }

    public Float getDonneeValeur(int position) {
        return DonneeValeur.get(position);
    }

    public void setDonneeValeur(Float donneeValeur,int position) {
        DonneeValeur.set(position, donneeValeur);
    }

    //Initialisation
    public v_LireCSV() {
        FileSizeCSV = 0;
        NomAppareil = "nom du DLK";
        NomDuSite = "nom du fichier";
        Legende = "legende du csv";
        TypeCalcul = 0;
        NumTable = 0;

        // With the lists empty, every get and set by position throws IndexOutOfBoundsException
        // until elements are added.
        DonneeDate.clear();
        DonneeCapteur.clear();
        DonneeRelais.clear();
        DonneeValeur.clear();
    }


}

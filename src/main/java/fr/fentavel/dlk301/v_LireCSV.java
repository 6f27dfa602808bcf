/*
 * Keeps one CSV data set in memory: header values (NomAppareil, NomDuSite, Legende, TypeCalcul,
 * NumTable, FileSizeCSV) and four lists of dates, capteur bytes, relais bytes and float values
 * filled by position. Each list setter pads its list with nulls up to the requested position, so
 * entries can be written in any order. A padded gap then reads back as null, and a read beyond the
 * highest position set throws IndexOutOfBoundsException.
 */
package fr.fentavel.dlk301;

import java.util.ArrayList;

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
     * The list grows with null entries up to position, so any position from 0 can be set.
     */
    public void setDonneeDate(String donneeDate,int position) {
        while (DonneeDate.size() <= position) DonneeDate.add(null);
        DonneeDate.set(position, donneeDate);
    }

    /**
     * The Byte position is unboxed and widened to an int index, so this getter and getDonneeRelais
     * can reach only positions 0 to 127, while the setters accept any int. A null position throws
     * NullPointerException.
     */
    public Byte getDonneeCapteur(Byte position) {
        return DonneeCapteur.get(position);
    }
    /**
     * Example: on an empty list, setting position 2 adds null three times (size 1, 2, 3) and then
     * replaces index 2, leaving [null, null, value].
     */
    public void setDonneeCapteur(Byte donneeCapteur,int position) {
        while (DonneeCapteur.size() <= position) DonneeCapteur.add(null);
        DonneeCapteur.set(position, donneeCapteur);
    }
    public Byte getDonneeRelais(Byte position) {
        return DonneeRelais.get(position);
    }

    public void setDonneeRelais(Byte donneeRelais,int position) {
        while (DonneeRelais.size() <= position) DonneeRelais.add(null);
        DonneeRelais.set(position, donneeRelais);
    }

    public Float getDonneeValeur(int position) {
        return DonneeValeur.get(position);
    }

    public void setDonneeValeur(Float donneeValeur,int position) {
        while (DonneeValeur.size() <= position) DonneeValeur.add(null);
        DonneeValeur.set(position, donneeValeur);
    }

    //Initialisation
    public v_LireCSV() {
        // Header strings start as fixed placeholder text rather than null, so their getters return
        // a string before any setter runs.
        FileSizeCSV = 0;
        NomAppareil = "nom du DLK";
        NomDuSite = "nom du fichier";
        Legende = "legende du csv";
        TypeCalcul = 0;
        NumTable = 0;

        // The lists start empty. Each set by position grows its list, and a get reads only a
        // position already set.
        DonneeDate.clear();
        DonneeCapteur.clear();
        DonneeRelais.clear();
        DonneeValeur.clear();
    }


}

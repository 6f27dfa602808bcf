/*
 * Describes one CSV file entry: FileName, FileSizeCSV and TypeFile, NomAppareil, NomDuSite,
 * Legende, TypeCalcul, NumTable, start and end dates and times, a DateReverseDebut string and a
 * BilanSelect flag. The class has no logic beyond getters and setters. The two constructors fill
 * different subsets of fields, so which getters return null depends on how the object was built.
 */
package fr.fentavel.dlk301;

public class v_ListCSV {
    private String DateReverseDebut;
    /**
     * BilanSelect is a boxed Boolean. Only the no-argument constructor sets it to false, so after
     * the full constructor it is null until setBilanSelect runs.
     */
    private Boolean BilanSelect;
    private String FileName;
    private int FileSizeCSV;
    private Byte TypeFile;
    private String NomAppareil;
    private String NomDuSite;
    private String Legende;
    private Byte TypeCalcul;
    private Byte NumTable;
    private String DateDebut;
    private String DateFin;
    private String HeureDebut;
    private String HeureFin;

    // Getter - Setter

    public Boolean getBilanSelect() {
        // Can return null, as described above. Unboxing that result into a boolean throws
        // NullPointerException.
        return BilanSelect;
    }

    public void setBilanSelect(Boolean bilanSelect) {
        BilanSelect = bilanSelect;
    }
    public String getDateReverseDebut() {
        return DateReverseDebut;
    }

    public void setDateReverseDebut(String dateReverseDebut) {
        DateReverseDebut = dateReverseDebut;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public Byte getTypeFile() {
        return TypeFile;
    }

    public void setTypeFile(Byte typeFile) {
        TypeFile = typeFile;
    }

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

    public String getDateDebut() {
        return DateDebut;
    }

    public void setDateDebut(String dateDebut) {
        DateDebut = dateDebut;
    }

    public String getDateFin() {
        return DateFin;
    }

    public void setDateFin(String dateFin) {
        DateFin = dateFin;
    }

    public String getHeureDebut() {
        return HeureDebut;
    }

    public void setHeureDebut(String heureDebut) {
        HeureDebut = heureDebut;
    }

    public String getHeureFin() {
        return HeureFin;
    }

    public void setHeureFin(String heureFin) {
        HeureFin = heureFin;
    }

    //Initialisation
    public v_ListCSV(String fileName, int fileSizeCSV, String nomAppareil, String nomDuSite, String legende, Byte typeCalcul
            , Byte numTable, String dateDebut, String dateFin, String heureDebut, String heureFin) {
        // Copies the eleven arguments into their fields in parameter order. TypeFile,
        // DateReverseDebut and BilanSelect are not among them and stay null until their setters
        // run.
        FileName = fileName;
        FileSizeCSV = fileSizeCSV;
        NomAppareil = nomAppareil;
        NomDuSite = nomDuSite;
        Legende = legende;
        TypeCalcul = typeCalcul;
        NumTable = numTable;
        DateDebut = dateDebut;
        DateFin = dateFin;
        HeureDebut = heureDebut;
        HeureFin = heureFin;
    }

    /**
     * Builds a placeholder entry with fixed text and zero numbers. The dates, times and
     * DateReverseDebut are left null.
     */
    public v_ListCSV() {
        FileName = "nomFichier";
        FileSizeCSV = 0;
        TypeFile = 0;
        NomAppareil = "nom du DLK";
        NomDuSite = "nom du fichier";
        Legende = "legende du csv";
        // TypeCalcul and NumTable copy TypeFile, so these two lines must stay after TypeFile is
        // set to 0. Placed earlier, they would copy null.
        TypeCalcul = TypeFile;
        NumTable = TypeFile;
        BilanSelect = false;
    }
}

package fr.fentavel.dlk301;

/**
 * Une formule de la bibliothèque (fichier XML maître ou utilisateur), telle que la grille de
 * FormuleActivity l'affiche : famille, type, code de calcul et nom.
 */
public class FormuleItem {
    private String famille;
    private String type;
    private String calcul;
    private String nom;

    public FormuleItem(String famille, String type, String calcul, String nom) {
        this.famille = famille;
        this.type = type;
        this.calcul = calcul;
        this.nom = nom;
    }

    public String getFamille() { return famille; }

    public String getType() { return type; }

    public String getCalcul() { return calcul; }

    public String getNom() { return nom; }
}

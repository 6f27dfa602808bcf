/*
 * Holds one set of flow-calculation coefficients and searches two formula lists for a formula
 * whose stored coefficients equal them, copying that formula's name into Nom. Callers set the type
 * and coefficients through the setters, call readFileXML, then read getNom. readFileXML first
 * scans the entries reached through FormuleActivity.readUserXmlFile and modifUserXML.xmlValues,
 * then scans modifXML.xmlValues by index. In both passes only formulas of the same calculation
 * type are compared, and each match overwrites Nom, so the last match found wins. Nom is never
 * cleared, so when nothing matches it keeps its previous value.
 */
package fr.fentavel.dlk301;

public class ReaderCoefXML {

    // déclaration générale

    // coefficients
    private int TypeCalcul;
    /**
     * Starts empty and changes only through setNom, called either by a caller or by a match in
     * readFileXML.
     */
    private String Nom;
    private int positionFormule;

    /**
     * Height and flow tables of the point method, 25 entries each. Entry i of PPPh pairs with
     * entry i of PPPq, and readFileXML compares both with line i of a formula's list.
     */
    private float[] PPPh = new float[25];
    private float[] PPPq = new float[25];
    /**
     * Used when TypeCalcul is 1. readFileXML compares a formula's coefficient list with these in
     * the order K, L, A, B, N.
     */
    private float coefK;
    private float coefL;
    private float coefA;
    private float coefB;
    private float coefN;

    /**
     * Used when TypeCalcul is 2, interleaved with coefN1 to coefN4 in the order C1, N1, C2, N2,
     * C3, N3, C4, N4.
     */
    private float coefC1;
    private float coefC2;
    private float coefC3;
    private float coefC4;

    private float coefN1;
    private float coefN2;
    private float coefN3;
    private float coefN4;

    /**
     * Déclaration d'un constructeur
     */
    public ReaderCoefXML() {

        // With TypeCalcul left at 0, readFileXML compares nothing, because its switch has cases
        // only for types 1, 2 and 3.
        TypeCalcul = 0;
        Nom = "";
        positionFormule = 0;
        coefK = 0.0F;
        coefL = 0.0F;
        coefA = 0.0F;
        coefB = 0.0F;
        coefN = 0.0F;

        coefC1 = 0.0F;
        coefC2 = 0.0F;
        coefC3 = 0.0F;
        coefC4 = 0.0F;

        coefN1 = 0.0F;
        coefN2 = 0.0F;
        coefN3 = 0.0F;
        coefN4 = 0.0F;

        // Purge Array
        for (int i = 0; i < 25; i++) {
            // New float arrays already hold zeros, so this loop only makes the reset explicit. The
            // bound of 25 matches both array lengths.
            PPPh[i] = 0.0f;
            PPPq[i] = 0.0f;
        }
    }

    // accesseurs
    /**********************************
     *  0=Type Inconnu ou manuel
     *  1=Francis standard
     *  2=Inégale
     *  3=Critique
     * ********************************/
    public int getTypeCalcul() {
        return TypeCalcul;
    }

    /**
     * There is no range check. A value other than 1, 2 or 3 is stored as given, and readFileXML
     * then leaves Nom unchanged.
     */
    public void setTypeCalcul(int typcal) {
        this.TypeCalcul = typcal;
    }

    public String getNom() {
        return Nom;
    }

    public void setNom(String nomform) {
        this.Nom = nomform;
    }

    /**
     * The getters box the float field into a Float. readFileXML compares each one with a float,
     * which unboxes it, so the test is on numeric value, not on object identity.
     */
    public Float getCoefK() {
        return coefK;
    }

    public void setCoefK(float coefk) {
        this.coefK = coefk;
    }

    public Float getCoefL() {
        return coefL;
    }

    public void setCoefL(float coefl) {
        this.coefL = coefl;
    }

    public Float getCoefA() {
        return coefA;
    }

    public void setCoefA(float coefa) {
        this.coefA = coefa;
    }

    public Float getCoefB() {
        return coefB;
    }

    public void setCoefB(float coefb) {
        this.coefB = coefb;
    }

    public Float getCoefN() {
        return coefN;
    }

    public void setCoefN(float coefn) {
        this.coefN = coefn;
    }

    public Float getCoefC1() {
        return coefC1;
    }

    public void setCoefC1(float Valcoefc1) {
        this.coefC1 = Valcoefc1;
    }

    public Float getCoefC2() {
        return coefC2;
    }

    public void setCoefC2(float Valcoefc2) {
        this.coefC2 = Valcoefc2;
    }

    public Float getCoefC3() {
        return coefC3;
    }

    public void setCoefC3(float Valcoefc3) {
        this.coefC3 = Valcoefc3;
    }

    public Float getCoefC4() {
        return coefC4;
    }

    public void setCoefC4(float Valcoefc4) {
        this.coefC4 = Valcoefc4;
    }

    public Float getCoefN1() {
        return coefN1;
    }

    public void setCoefN1(float Valcoefn1) {
        this.coefN1 = Valcoefn1;
    }

    public Float getCoefN2() {
        return coefN2;
    }

    public void setCoefN2(float Valcoefn2) {
        this.coefN2 = Valcoefn2;
    }

    public Float getCoefN3() {
        return coefN3;
    }

    public void setCoefN3(float Valcoefn3) {
        this.coefN3 = Valcoefn3;
    }

    public Float getCoefN4() {
        return coefN4;
    }

    public void setCoefN4(float Valcoefn4) {
        this.coefN4 = Valcoefn4;
    }

    /**
     * ind must be 0 to 24. Any other value, including a negative byte, throws
     * ArrayIndexOutOfBoundsException.
     */
    public Float getCoefPPPh(byte ind) {
        return PPPh[ind];
    }

    /**
     * The value comes first and the index second, with the same 0 to 24 range as the getter.
     */
    public void setCoefPPPh(float nom, byte ind) {
        // Ajout de la valeur dans l'array
        this.PPPh[ind] = nom;
    }

    public Float getCoefPPPq(byte ind) {
        return PPPq[ind];
    }

    public void setCoefPPPq(float nom, byte ind) {
        // Ajout de la valeur dans l'array
        this.PPPq[ind] = nom;
    }

    /**
     * *****************************************
     * Lecture du fichier des formules : recherche du nom de la formule
     * dont les coefficients correspondent à ceux en cours
     */
    public void readFileXML() {

        // Préparation puis lecture du fichier des formules
        try {
            // The two preparation calls sit in separate try blocks, so a failure of the first
            // still lets readerXML run. Either failure is only printed, and the method goes on to
            // both scans.
            new modifXML().main(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new modifXML().readerXML();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nombre d'items FormulesFolder
        int i, iMax = Integer.valueOf(FormuleActivity.readUserXmlFile(0, 0));
        // Counts the matching values of the current formula and is reset to 0 at the start of each
        // type case. Its largest possible value here is 50, which fits in a byte.
        byte j;

        String[] textCoef;
        // First pass. Each iteration calls readUserXmlFile(2, i), then reads the type, list and
        // name from entry 0 of modifUserXML.xmlValues.
        for (i = 0; i < iMax; i++) {

            System.out.println(">>>XML.File>" + modifUserXML.xmlValues.getFORM_NAME(0));

            // Chargement de la formule i
            FormuleActivity.readUserXmlFile(2, i);

            // Lire FORMULE_CALCUL - Type de calcul
            if (modifUserXML.xmlValues.getFORM_CALCUL(0) != this.getTypeCalcul()) {
                // Type de calcul erroné, aller à la formule suivante
                continue;
            }

            // The list is read only after the type test, so formulas of another type are never
            // parsed.
            textCoef = modifUserXML.xmlValues.listCOEFFICIENT(0, false);
            try {

                // A type other than 1, 2 or 3 matches no case, so this formula is passed over and
                // Nom stays as it was.
                switch (this.getTypeCalcul()) {

                    case 1: //FRANCIS-MANUEL
                        j = 0;

                        // The position idc decides which coefficient a value is compared with.
                        // Entries after index 4 match no case, so they are parsed but ignored.
                        for (int idc = 0; idc < textCoef.length; idc++) {

                            // The regex keeps digits, dots, hyphens, commas, underscores and
                            // carets and drops everything else, so "K=1.84" becomes "1.84". A
                            // result that still cannot be parsed, such as an empty string or
                            // "1,84", makes Float.valueOf throw NumberFormatException. The catch
                            // at the end of this formula handles it, and that formula is skipped.
                            float valdouble = Float.valueOf(textCoef[idc].replaceAll("[^0-9_^,_^._^-]", ""));

                            switch (idc) {
                                // The test is exact float equality. A list value of 1.84 counts
                                // only if coefK holds that same float, for example one set with
                                // setCoefK(1.84f). The early break leaves the switch without
                                // counting.
                                case 0:
                                    // K
                                    if (valdouble != this.getCoefK()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.K=" + valdouble);
                                    j++;
                                    break;
                                case 1:
                                    // L
                                    if (valdouble != this.getCoefL()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.L=" + valdouble);
                                    j++;
                                    break;
                                case 2:
                                    // A coefA
                                    if (valdouble != this.getCoefA()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.A=" + valdouble);
                                    j++;
                                    break;
                                case 3:
                                    // B coefB
                                    if (valdouble != this.getCoefB()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.B=" + valdouble);
                                    j++;
                                    break;
                                case 4:
                                    // N coefN
                                    if (valdouble != this.getCoefN()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.N=" + valdouble);
                                    j++;
                                    break;
                            }
                        }

                        // trouvé ?
                        if (j > 4)  // 0 a 4 identiques
                        {
                            // All five of K, L, A, B and N must be equal. A list with fewer than
                            // five entries can never match.
                            System.out.println(">>>XML.B>" + modifUserXML.xmlValues.getFORM_NAME(0));
                            // The name comes from the same entry 0 as the compared list, so it
                            // belongs to the formula just tested.
                            this.setNom(modifUserXML.xmlValues.getFORM_NAME(0));
                        }
                        break;

                    // Works like case 1 but with eight positions, so a match needs j to reach 8.
                    case 2: // INEGALE
                        j = 0;

                        for (int idc = 0; idc < textCoef.length; idc++) {

                            float valdouble = Float.valueOf(textCoef[idc].replaceAll("[^0-9_^,_^._^-]", ""));

                            // Even positions are C values and odd positions are N values. For
                            // example, index 5 is compared with coefN3 and index 6 with coefC4.
                            switch (idc) {
                                case 0:
                                    // C1
                                    if (valdouble != this.getCoefC1()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.C1=" + valdouble);
                                    j++;
                                    break;
                                case 1:
                                    // N1
                                    if (valdouble != this.getCoefN1()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.N1=" + valdouble);
                                    j++;
                                    break;
                                case 2:
                                    // C2
                                    if (valdouble != this.getCoefC2()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.C2=" + valdouble);
                                    j++;
                                    break;
                                case 3:
                                    // N2
                                    if (valdouble != this.getCoefN2()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.N2=" + valdouble);
                                    j++;
                                    break;
                                case 4:
                                    // C3
                                    if (valdouble != this.getCoefC3()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.C3=" + valdouble);
                                    j++;
                                    break;
                                case 5:
                                    // N3
                                    if (valdouble != this.getCoefN3()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.N3=" + valdouble);
                                    j++;
                                    break;
                                case 6:
                                    // C4
                                    if (valdouble != this.getCoefC4()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.C4=" + valdouble);
                                    j++;
                                    break;
                                case 7:
                                    // N4
                                    if (valdouble != this.getCoefN4()) {
                                        break;
                                    }
                                    System.out.println(">>>XML.FOUND.N4=" + valdouble);
                                    j++;
                                    break;
                            }
                        }

                        // trouvé ?
                        if (j > 7)  // 0 a 7 identiques
                        {
                            // All eight coefficients must be equal, so a shorter list never
                            // matches.
                            System.out.println(">>>XML.B>" + modifUserXML.xmlValues.getFORM_NAME(0));
                            this.setNom(modifUserXML.xmlValues.getFORM_NAME(0));
                        }
                        break;

                    // Each list line holds a height and then a flow, separated by spaces. Line idc
                    // is compared with PPPh[idc] and PPPq[idc].
                    case 3: // Parshall
                        j = 0;

                        // méthode avec Array
                        for (int idc = 0; idc < textCoef.length; idc++) {

                            String ligne = textCoef[idc];
                            // Splitting on a single space keeps empty pieces. For example, "12.5
                            // 40" gives ["12.5", "", "40"]: the length test skips the empty piece,
                            // and "40" sits at f 2, which no case compares.
                            String[] parts = ligne.split(" ");
                            String valAffic = "";

                            for (int f = 0; f < parts.length; f++) {
                                valAffic = parts[f];

                                if (valAffic.length() > 0) {

                                    // Interdire le blanc server de séparation
                                    float valdouble = 0f;
                                    // f is the position in parts, counting empty pieces. The
                                    // height is therefore read only when it is the very first
                                    // piece, and any piece after the second is ignored.
                                    switch (f) {
                                        case 0: // Hauteur
                                            valdouble = Float.valueOf(valAffic.replaceAll("[^0-9_^,_^._^-]", ""));
                                            // A list with more than 25 lines reaches index 25 or
                                            // more and throws ArrayIndexOutOfBoundsException. The
                                            // catch below handles it, so such a formula never
                                            // matches.
                                            if (valdouble != this.getCoefPPPh(((byte) idc))) {
                                                break;
                                            }
                                            System.out.println(">>>XML.FOUND.PPPh=" + valdouble + "(" + parts[f] + ") ligne=" + f);
                                            j++;
                                            break;
                                        case 1: // Débit
                                            valdouble = Float.valueOf(valAffic.replaceAll("[^0-9_^,_^._^-]", ""));
                                            // The flow on line idc is compared with PPPq at the
                                            // same index, so heights and flows must match pair by
                                            // pair, not just as two sets.
                                            if (valdouble != this.getCoefPPPq(((byte) idc))) {
                                                break;
                                            }
                                            System.out.println(">>>XML.FOUND.PPPq=" + valdouble + " ligne" + f);
                                            j++;
                                            break;
                                    }
                                }

                            }
                        }

                        // trouvé ?
                        if (j > 49)  // 25 hauteurs et 25 débits identiques
                        {
                            System.out.println(">>>XML.B>" + modifUserXML.xmlValues.getFORM_NAME(0));
                            this.setNom(modifUserXML.xmlValues.getFORM_NAME(0));
                        }
                        break;

                }//**** Case TypCalcul

            } catch (Exception e) {
                // Any exception ends the comparison for this formula only. Its name is appended to
                // VariableGeneral.messageErreur, and the loop moves on to the next i.
                e.printStackTrace();
                System.out.println(">>>XML.FORMULE.ERREUR>>>>>>>>>>>>>>>>" + e.getMessage());
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "XML.FORMULE.ERREUR>" + modifUserXML.xmlValues.getFORM_NAME(0);
            }   // ****** Fin coefficient
        } //Boucle For

        // Second pass. This one indexes modifXML.xmlValues directly by iForm instead of loading
        // one formula at a time, and a match here overwrites any name set by the first pass.
        int iForm;
        // The loop bound comes from the count of formula ids. The type, list and name of each
        // formula are all read at that same index.
        Integer iFormMax = modifXML.xmlValues.sizeFORM_ID();

        // 0 à maxID
        for (iForm = 0; iForm < iFormMax; iForm++) {

            // Type de calcul erroné, aller à la formule suivante
            if (modifXML.xmlValues.getFORM_CALCUL(iForm) != this.getTypeCalcul()) {
                continue;
            }

            // As in the first pass, the list is read only for formulas whose type equals
            // TypeCalcul.
            textCoef = modifXML.xmlValues.listCOEFFICIENT(iForm, false);

            // A parse failure in one formula is caught here, as in the first pass: that formula
            // is skipped, its name is appended to messageErreur, and the loop continues.
            try {
            // Same comparisons as the first pass: j > 4, j > 7 and j > 49.
            switch (this.getTypeCalcul()) {

                // Uses the same five positions and exact equality as the first pass, with values
                // and name taken from index iForm.
                case 1: //FRANCIS-MANUEL
                    j = 0;

                    for (int idc = 0; idc < textCoef.length; idc++) {

                        // Uses the same regex cleanup as the first pass. A value that still fails
                        // to parse throws to the catch at the end of this iteration.
                        float valdouble = Float.valueOf(textCoef[idc].replaceAll("[^0-9_^,_^._^-]", ""));

                        switch (idc) {
                            case 0:
                                // K
                                if (valdouble != this.getCoefK()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.K=" + valdouble);
                                j++;
                                break;
                            case 1:
                                // L
                                if (valdouble != this.getCoefL()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.L=" + valdouble);
                                j++;
                                break;
                            case 2:
                                // A coefA
                                if (valdouble != this.getCoefA()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.A=" + valdouble);
                                j++;
                                break;
                            case 3:
                                // B coefB
                                if (valdouble != this.getCoefB()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.B=" + valdouble);
                                j++;
                                break;
                            case 4:
                                // N coefN
                                if (valdouble != this.getCoefN()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.N=" + valdouble);
                                j++;
                                break;
                        }
                    }

                    // trouvé ?
                    if (j > 4)  // 0 a 4 identiques
                    {
                        System.out.println(">>>XML.B>" + modifXML.xmlValues.getFORM_NAME(iForm));
                        // A later match in this loop replaces this name, so with several matching
                        // formulas Nom holds the last one.
                        this.setNom(modifXML.xmlValues.getFORM_NAME(iForm));
                    }
                    break;

                // Uses the same eight interleaved C and N positions as the first pass. All eight
                // must match.
                case 2: // INEGALE
                    j = 0;

                    for (int idc = 0; idc < textCoef.length; idc++) {

                        // A parse failure here abandons the formula partway through, so it cannot
                        // match even if its earlier positions were equal.
                        float valdouble = Float.valueOf(textCoef[idc].replaceAll("[^0-9_^,_^._^-]", ""));

                        switch (idc) {
                            case 0:
                                // C1
                                if (valdouble != this.getCoefC1()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.C1=" + valdouble);
                                j++;
                                break;
                            case 1:
                                // N1
                                if (valdouble != this.getCoefN1()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.N1=" + valdouble);
                                j++;
                                break;
                            case 2:
                                // C2
                                if (valdouble != this.getCoefC2()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.C2=" + valdouble);
                                j++;
                                break;
                            case 3:
                                // N2
                                if (valdouble != this.getCoefN2()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.N2=" + valdouble);
                                j++;
                                break;
                            case 4:
                                // C3
                                if (valdouble != this.getCoefC3()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.C3=" + valdouble);
                                j++;
                                break;
                            case 5:
                                // N3
                                if (valdouble != this.getCoefN3()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.N3=" + valdouble);
                                j++;
                                break;
                            case 6:
                                // C4
                                if (valdouble != this.getCoefC4()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.C4=" + valdouble);
                                j++;
                                break;
                            case 7:
                                // N4
                                if (valdouble != this.getCoefN4()) {
                                    break;
                                }
                                System.out.println(">>>XML.FOUND.N4=" + valdouble);
                                j++;
                                break;
                        }
                    }

                    // trouvé ?
                    if (j > 7)  // 0 a 7 identiques
                    {
                        System.out.println(">>>XML.B>" + modifXML.xmlValues.getFORM_NAME(iForm));
                        this.setNom(modifXML.xmlValues.getFORM_NAME(iForm));
                    }
                    break;

                // Each line idc is split into a height and a flow and compared with PPPh[idc] and
                // PPPq[idc], just as in the first pass.
                case 3: // Parshall
                    j = 0;

                    // méthode avec Array
                    for (int idc = 0; idc < textCoef.length; idc++) {

                        String ligne = textCoef[idc];
                        // Empty pieces from repeated spaces keep their place in parts, so a second
                        // space before the flow moves it out of position 1 and it is not counted.
                        String[] parts = ligne.split(" ");
                        String valAffic = "";

                        for (int f = 0; f < parts.length; f++) {
                            valAffic = parts[f];

                            if (valAffic.length() > 0) {

                                // Interdire le blanc server de séparation
                                float valdouble = 0f;
                                switch (f) {
                                    case 0: // Hauteur
                                        valdouble = Float.valueOf(valAffic.replaceAll("[^0-9_^,_^._^-]", ""));
                                        // A list longer than 25 lines gives an index of 25 or more
                                        // and throws, so that formula is reported in messageErreur
                                        // instead of being matched.
                                        if (valdouble != this.getCoefPPPh(((byte) idc))) {
                                            break;
                                        }
                                        System.out.println(">>>XML.FOUND.PPPh=" + valdouble + "(" + parts[f] + ") ligne=" + f);
                                        j++;
                                        break;
                                    case 1: // Débit
                                        valdouble = Float.valueOf(valAffic.replaceAll("[^0-9_^,_^._^-]", ""));
                                        if (valdouble != this.getCoefPPPq(((byte) idc))) {
                                            break;
                                        }
                                        System.out.println(">>>XML.FOUND.PPPq=" + valdouble + " ligne" + f);
                                        j++;
                                        break;
                                }
                            }

                        }
                    }
                    // trouvé ?
                    if (j > 49)  // 25 hauteurs et 25 débits identiques
                    {
                        // The name is read at the same index iForm as the list just compared.
                        System.out.println(">>>XML.B>" + modifXML.xmlValues.getFORM_NAME(iForm));
                        this.setNom(modifXML.xmlValues.getFORM_NAME(iForm));

                        // Both this continue and the break after it lead to the next iForm,
                        // because nothing follows the try in the loop body.
                        continue; // prochaine formule
                    }
                    break;

            } //******* Swict Type de calcul
            } catch (Exception e) {
                // As in the first pass, a failure skips only this formula. The name at index iForm
                // is appended to VariableGeneral.messageErreur, and the scan goes on.
                e.printStackTrace();
                System.out.println(">>>XML.FORMULE.ERREUR>>>>>>>>>>>>>>>>" + e.getMessage());
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "XML.FORMULE.ERREUR>" + modifXML.xmlValues.getFORM_NAME(iForm);
            }   // ****** Fin coefficient

        }//******************* Lecture fichier

    }   // **************** Fin méthode

}//***************************** Fin Classe

/*
 * Decides which named formula matches a set of coefficients. Callers store a calculation type and
 * its coefficients through the setters, then call readFileXML. It reloads the XML data, scans user
 * formulas and then defined formulas of the same type, and parses each formula's coefficient
 * strings to compare them exactly with the stored values. When every expected coefficient of a
 * formula matches, that formula's name is stored and can be read with getNom. Defined formulas are
 * scanned after user formulas, so within each group and overall the last match wins; with no match
 * the name keeps its previous value.
 */
package fr.fentavel.dlk301;

public class ReaderCoefXML2 {

    /**
     * Selects the comparison branch in readFileXML: 1 compares K, L, A, B, N; 2 compares C1, N1,
     * C2, N2, C3, N3, C4, N4 in that order; 3 compares the two row arrays; any other value matches
     * no formula and leaves the name unchanged.
     */
    private int TypeCalcul;
    private String Nom;
    private float coefK, coefL, coefA, coefB, coefN, coefC1, coefC2, coefC3, coefC4, coefN1, coefN2, coefN3, coefN4;
    /**
     * One entry per coefficient row: row y of a formula is compared with PPPh[y] and PPPq[y], so
     * rows are limited to indexes 0..24.
     */
    private float[] PPPh = new float[25];
    private float[] PPPq = new float[25];
    private int positionFormule;

    /**
     * Everything starts at zero, so a coefficient that was never set still matches a parsed value
     * of 0.
     */
    public ReaderCoefXML2() {
        TypeCalcul = 0;
        Nom = "";
        coefK=0; coefL=0; coefA=0; coefB=0; coefN=0; coefC1=0; coefC2=0; coefC3=0; coefC4=0; coefN1=0; coefN2=0; coefN3=0; coefN4=0;
        positionFormule = 0;
        for (int i = 0; i < 25; i++) {
            PPPh[i] = 0;
            PPPq[i] = 0;
        }
    }

    public int getTypeCalcul() { return TypeCalcul; }
    public void setTypeCalcul(int typeCalcul) {  TypeCalcul = typeCalcul; }
    public String getNom() { return Nom; }
    public void setNom(String nom) {  Nom = nom; }
    /**
     * Getters box the float into a Float; the comparisons in readFileXML unbox it again, so ==
     * there is numeric equality, not identity.
     */
    public Float getCoefK() { return  coefK ;}
    public void setCoefK(float k) {  this.coefK=k; }
    public Float getCoefL() { return  coefL ;}
    public void setCoefL(float l) {  this.coefL=l; }
    public Float getCoefA() { return  coefA ;}
    public void setCoefA(float a) {  coefA=a; }
    public Float getCoefB() { return  coefB ;}
    public void setCoefB(float b) {  coefB=b; }
    public Float getCoefN() { return  coefN ;}
    public void setCoefN(float n) {  coefN=n; }
    public Float getCoefC1() { return  coefC1 ;}
    public void setCoefC1(float c1) {  coefC1=c1; }
    public Float getCoefC2() { return  coefC2 ;}
    public void setCoefC2(float c2) {  coefC2=c2; }
    public Float getCoefC3() { return  coefC3 ;}
    public void setCoefC3(float c3) {  coefC3=c3; }
    public Float getCoefC4() { return  coefC4 ;}
    public void setCoefC4(float c4) {  coefC4=c4; }
    public Float getCoefN1() { return  coefN1 ;}
    public void setCoefN1(float n1) {  coefN1=n1; }
    public Float getCoefN2() { return  coefN2 ;}
    public void setCoefN2(float n2) {  coefN2=n2; }
    public Float getCoefN3() { return  coefN3 ;}
    public void setCoefN3(float n3) {  coefN3=n3; }
    public Float getCoefN4() { return  coefN4 ;}
    public void setCoefN4(float n4) {  coefN4=n4; }
    /**
     * i must lie in 0..24; a larger or negative byte throws ArrayIndexOutOfBoundsException.
     */
    public Float getCoefPPPh(byte i) { return  PPPh[i] ; }
    public void setCoefPPPh(float ppph, byte i) { this.PPPh[i] = ppph; }
    public Float getCoefPPPq(byte i) { return  PPPq[i] ; }
    public void setCoefPPPq(float pppq, byte i) { this.PPPq[i] = pppq;  }

    public void readFileXML() {
        // Each load step has its own try, so a failure in the first still lets readerXML run;
        // exceptions are only printed, and later reads use whatever modifXML2.xmlValues then
        // holds.
        try { new modifXML2().main(null); } catch (Exception e) {e.printStackTrace(); }
        try { new modifXML2().readerXML();} catch (Exception e) {e.printStackTrace(); }
        String[] listCoef ;
        // The count comes back as text; a non-numeric value throws NumberFormatException out of
        // this method, since this parse is outside any try.
        int nbFormule = Integer.valueOf(FormuleActivity.readUserXmlFile(0,0)); // nombre de formules utilisateur
        for (int i=0; i < nbFormule ; i++ ) {
            System.out.println(">>>XML.File>" + modifUserXML.xmlValues.getFORM_NAME(0));
            // The loaded user formula is always read back from slot 0 of modifUserXML.xmlValues,
            // never from index i.
            FormuleActivity.readUserXmlFile(2,i); // charge la formule utilisateur d'index i

            // Formulas of another calculation type are skipped without parsing.
            if (modifUserXML.xmlValues.getFORM_CALCUL(0) == getTypeCalcul()) {
                listCoef = modifUserXML.xmlValues.listCOEFFICIENT(0,false);
                // A parse or index failure abandons only this user formula: the stack trace is
                // printed, its name is appended to VariableGeneral.messageErreur, and the loop
                // goes on with the next index.
                try { // <== prevenir les erreurs  si pb dans le fichier XML
                    switch (getTypeCalcul()){
                        case 1 :  // k ,l, a, b, n
                            byte ValideqP =0;
                            for (int x = 0; x < listCoef.length; x++) {
                                // The regex keeps digits, '.', ',', '-', '_' and '^' and drops the
                                // rest, so "K= 2.5 m" becomes "2.5"; a comma, underscore or caret
                                // left in makes Float.valueOf throw.
                                float valParse = Float.valueOf(listCoef[x].replaceAll("[^0-9_^,_^._^-]", ""));
                                // Entries are matched by position; positions beyond 4 are ignored,
                                // and a missing position just leaves the counter short.
                                switch (x) {
                                    case 0 : if ( valParse==getCoefK(	)) { System.out.println (">>>XML.FOUND.K=" + valParse); ValideqP++; } break;
                                    case 1 : if ( valParse==getCoefL(	)) { System.out.println (">>>XML.FOUND.L=" + valParse); ValideqP++; } break;
                                    case 2 : if ( valParse==getCoefA(	)) { System.out.println (">>>XML.FOUND.A=" + valParse); ValideqP++; } break;
                                    case 3 : if ( valParse==getCoefB(	)) { System.out.println (">>>XML.FOUND.B=" + valParse); ValideqP++; } break;
                                    case 4 : if ( valParse==getCoefN(	)) { System.out.println (">>>XML.FOUND.N=" + valParse); ValideqP++;  } break;
                                }
                            }
                            // Only a match at all five positions reaches 5; the name is then read
                            // again from slot 0 and stored.
                            if (ValideqP > 4) { System.out.println(">>>XML.B>" + modifUserXML.xmlValues.getFORM_NAME(0)); setNom (modifUserXML.xmlValues.getFORM_NAME(0)); }
                            break;
                        case 2 :  // C1 ,N1, C2, N2, C3, N3 ,C4, N4
                            byte valid =0;
                            for (int x = 0; x < listCoef.length; x++) {
                                float valParse = Float.valueOf(listCoef[x].replaceAll("[^0-9_^,_^._^-]", ""));
                                switch (x) {
                                    case 0 : if ( valParse==getCoefC1(	)) {System.out.println (">>>XML.FOUND.C1=" + valParse); valid++; } break;
                                    case 1 : if ( valParse==getCoefN1(	)) {System.out.println (">>>XML.FOUND.N1=" + valParse); valid++; } break;
                                    case 2 : if ( valParse==getCoefC2(	)) {System.out.println (">>>XML.FOUND.C2=" + valParse); valid++; } break;
                                    case 3 : if ( valParse==getCoefN2(	)) {System.out.println (">>>XML.FOUND.N2=" + valParse); valid++; } break;
                                    case 4 : if ( valParse==getCoefC3(	)) {System.out.println (">>>XML.FOUND.C3=" + valParse); valid++; } break;
                                    case 5 : if ( valParse==getCoefN3(	)) {System.out.println (">>>XML.FOUND.N3=" + valParse); valid++;  } break;
                                    case 6 : if ( valParse==getCoefC4(	)) {System.out.println (">>>XML.FOUND.C4=" + valParse); valid++;  } break;
                                    case 7 : if ( valParse==getCoefN4(	)) {System.out.println (">>>XML.FOUND.N4=" + valParse); valid++;  } break;
                                }
                            }
                            // All eight positions must match to reach 8.
                            if (valid > 7) { System.out.println(">>>XML.B>" + modifUserXML.xmlValues.getFORM_NAME(0)); setNom (modifUserXML.xmlValues.getFORM_NAME(0)); }
                            break;
                        case 3 :  // lignes PPPh PPPq
                            byte valid2 =0;
                            for (int y = 0; y < listCoef.length; y++) {
                                String Tableau = listCoef[y];
                                // Each row is split on single spaces; position 0 is compared with
                                // PPPh[y] and position 1 with PPPq[y], so "1.2 3.4" checks
                                // PPPh[y]==1.2 and PPPq[y]==3.4.
                                String[] liste = Tableau.split(" ");
                                float valParse ;
                                for (int x = 0; x < liste.length; x++) {
                                    int longueurValenteur = liste[x].length();
                                    // Empty tokens from repeated or leading spaces are skipped but
                                    // still count as positions, so " 1.2 3.4" tests 1.2 against
                                    // PPPq and never tests PPPh.
                                    if (longueurValenteur > 0) { // seulement les case non vide
                                        switch (x) {
                                            case 0 : valParse = Float.valueOf(liste[x].replaceAll("[^0-9_^,_^._^-]", ""));
                                                // A row index y beyond 24 overflows the 25-entry
                                                // arrays; here the exception is caught by the
                                                // surrounding try.
                                                if ( valParse==getCoefPPPh((byte)y)) {System.out.println (">>>XML_2.FOUND.PPPh=" + valParse + "(" + liste[x] + ") ligne=" + x ); valid2++;}
                                                break;
                                            case 1 : valParse = Float.valueOf(liste[x].replaceAll("[^0-9_^,_^._^-]", ""));
                                                if ( valParse==getCoefPPPq((byte)y)) {System.out.println (">>>XML_2.FOUND.PPPq=" + valParse + " ligne" + x ); valid2++;}
                                                break;
                                        }
                                    }
                                }
                            }
                            // 50 matches means 25 rows with both columns equal, so a formula with
                            // fewer than 25 rows can never supply the name.
                            if (valid2 > 49) { System.out.println(">>>XML.B>" + modifUserXML.xmlValues.getFORM_NAME(0)); setNom (modifUserXML.xmlValues.getFORM_NAME(0)); }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println( ">>>XML_2.FORMULE.ERREUR>>>>>>>>>>>>>>>>"  + e.getMessage());
                    VariableGeneral.messageErreur += "XML_2.FORMULE.ERREUR>" +  modifUserXML.xmlValues.getFORM_NAME(0);
                }
            }
        }

        // Defined formulas come from the data loaded at the start of this method. Unlike the user
        // loop, each index i is read directly and no try surrounds it, so a parse failure here
        // ends readFileXML with an exception.
        Integer nbFormuleDefinit = modifXML2.xmlValues.sizeFORM_ID();
        for (int i = 0; i < nbFormuleDefinit; i++) {
            if (modifXML2.xmlValues.getFORM_CALCUL(i) == getTypeCalcul()) {
                listCoef = modifXML2.xmlValues.listCOEFFICIENT(i, false);
                switch (getTypeCalcul()) {
                    case 1:  // k ,l, a, b, n
                        byte ValideqP = 0;
                        for (int x = 0; x < listCoef.length; x++) {
                            float valParse =Float.valueOf(listCoef[x].replaceAll("[^0-9_^,_^._^-]", ""));
                            switch (x) {
                                case 0 : if ( valParse==getCoefK(	)) { System.out.println (">>>XML.FOUND.K=" + valParse); ValideqP++; } break;
                                case 1 : if ( valParse==getCoefL(	)) { System.out.println (">>>XML.FOUND.L=" + valParse); ValideqP++; } break;
                                case 2 : if ( valParse==getCoefA(	)) { System.out.println (">>>XML.FOUND.A=" + valParse); ValideqP++; } break;
                                case 3 : if ( valParse==getCoefB(	)) { System.out.println (">>>XML.FOUND.B=" + valParse); ValideqP++; } break;
                                case 4 : if ( valParse==getCoefN(	)) { System.out.println (">>>XML.FOUND.N=" + valParse); ValideqP++; } break;
                            }
                        }
                        // A match here runs after the user loop, so it replaces any user formula
                        // name set earlier.
                        if (ValideqP > 4) {
                            System.out.println(">>>XML.B>" + modifXML2.xmlValues.getFORM_NAME(i)); setNom(modifXML2.xmlValues.getFORM_NAME(i));
                        }
                        break;
                    case 2:  // C1 ,N1, C2, N2, C3, N3 ,C4, N4
                        byte valid = 0;
                        for (int x = 0; x < listCoef.length; x++) {
                            float valParse =Float.valueOf(listCoef[x].replaceAll("[^0-9_^,_^._^-]", ""));
                            switch (x) {
                                case 0 : if ( valParse==getCoefC1(	)) { System.out.println (">>>XML.FOUND.C1=" + valParse); valid++; } break;
                                case 1 : if ( valParse==getCoefN1(	)) { System.out.println (">>>XML.FOUND.N1=" + valParse); valid++; } break;
                                case 2 : if ( valParse==getCoefC2(	)) { System.out.println (">>>XML.FOUND.C2=" + valParse); valid++; } break;
                                case 3 : if ( valParse==getCoefN2(	)) { System.out.println (">>>XML.FOUND.N2=" + valParse); valid++; } break;
                                case 4 : if ( valParse==getCoefC3(	)) { System.out.println (">>>XML.FOUND.C3=" + valParse); valid++; } break;
                                case 5 : if ( valParse==getCoefN3(	)) { System.out.println (">>>XML.FOUND.N3=" + valParse); valid++; } break;
                                case 6 : if ( valParse==getCoefC4(	)) { System.out.println (">>>XML.FOUND.C4=" + valParse); valid++; } break;
                                case 7 : if ( valParse==getCoefN4(	)) { System.out.println (">>>XML.FOUND.N4=" + valParse); valid++; } break;
                            }
                        }
                        if (valid > 7) {
                            System.out.println(">>>XML.B>" + modifXML2.xmlValues.getFORM_NAME(i));
                            setNom(modifXML2.xmlValues.getFORM_NAME(i));
                        }
                        break;
                    case 3:  // lignes PPPh PPPq
                        byte valid2 = 0;
                        for (int y = 0; y < listCoef.length; y++) {
                            String Tableau = listCoef[y];
                            String[] liste = Tableau.split(" ");
                            float valParse;
                            for (int x = 0; x < liste.length; x++) {
                                int longueurValenteur = liste[x].length();
                                if (longueurValenteur > 0) { // seulement les case non vide
                                    switch (x) {
                                        case 0 : valParse = Float.valueOf(liste[x].replaceAll("[^0-9_^,_^._^-]", ""));
                                            if ( valParse==getCoefPPPh((byte)y)) {System.out.println (">>>XML.FOUND.PPPh=" + valParse + "(" + liste[x] + ") ligne=" + x ); valid2++; }
                                            break;
                                        case 1 : valParse = Float.valueOf(liste[x].replaceAll("[^0-9_^,_^._^-]", ""));
                                            if ( valParse==getCoefPPPq((byte)y)) {System.out.println (">>>XML.FOUND.PPPq=" + valParse + " ligne" + x ); valid2++; }
                                            break;
                                    }
                                }
                            }
                        }
                        // Same 50-match rule as the user branch, but a row past index 24 throws
                        // here without being caught.
                        if (valid2 > 49) {
                            System.out.println(">>>XML.B>" + modifXML2.xmlValues.getFORM_NAME(i));
                            setNom(modifXML2.xmlValues.getFORM_NAME(i));
                        }
                        break;
                }
            }
        }
    }

}

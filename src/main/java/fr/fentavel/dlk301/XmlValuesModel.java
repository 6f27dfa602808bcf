/*
 * Holds formula data as parallel string lists that share one index per formula, so
 * FORM_CALCUL.get(i), FORM_NAME.get(i) and COEFFICIENT.get(i) all describe formula i. COEFFICIENT
 * keeps one inner list of coefficient strings per formula; addListCOEFFICIENT must create that
 * inner list before addCOEFFICIENT can append to it. listCOEFFICIENT turns a formula's
 * coefficients into display rows according to its FORM_CALCUL code, so FORM_CALCUL must be set
 * first. The List setters copy their argument into a new ArrayList, while the getters hand back
 * the stored list itself, so callers can change it.
 */
package fr.fentavel.dlk301;

import java.util.ArrayList;
import java.util.List;

public class XmlValuesModel {

    private String INFOS_version;
    private String INFOS_date;
    private ArrayList<String> LISTE_FAMILLE;
    private ArrayList<String> LISTE_TYPE;
    private ArrayList<String> LISTE_CALCUL;
    /**
     * Only FORM_ID and COEFFICIENT start as empty lists; the other lists stay null until their
     * setter runs, so size or get calls on them throw NullPointerException before that.
     */
    private ArrayList<String> FORM_ID = new ArrayList<>();
    private ArrayList<String> FORM_FAMILLE;
    private ArrayList<String> FORM_TYPE;
    private ArrayList<String> FORM_CALCUL;
    private ArrayList<String> FORM_NAME;
    private ArrayList<String> FORM_HMAX;
    private ArrayList<String> FORM_QMAX;
    private ArrayList<String> FORM_HPLEIN;
    private ArrayList<String> FORM_COEF;
    /**
     * Outer index is the formula position; the inner list holds that formula's coefficient strings
     * in insertion order.
     */
    private List<List<String>> COEFFICIENT = new ArrayList();

    @Override
    public String toString() {
        // The label printed for COEFFICIENT is "COEFICIENT", matching the accessor names rather
        // than the field name.
        return "ISMA_Formule.XML={" +
                "INFOS_version='" + INFOS_version + '\'' +
                ", INFOS_date='" + INFOS_date + '\'' +
                ", LISTE_FAMILLE=" + LISTE_FAMILLE +
                ", LISTE_TYPE=" + LISTE_TYPE +
                ", LISTE_CALCUL=" + LISTE_CALCUL +
                ", FORM_ID=" + FORM_ID +
                ", FORM_FAMILLE=" + FORM_FAMILLE +
                ", FORM_TYPE=" + FORM_TYPE +
                ", FORM_CALCUL=" + FORM_CALCUL +
                ", FORM_NAME=" + FORM_NAME +
                ", FORM_HMAX=" + FORM_HMAX +
                ", FORM_QMAX=" + FORM_QMAX +
                ", FORM_HPLEIN=" + FORM_HPLEIN +
                ", FORM_COEF=" + FORM_COEF +
                ", COEFICIENT=" + COEFFICIENT +
                '}';
    }

    public List<List<String>> getCOEFICIENT() {
        return COEFFICIENT;
    }
    /**
     * Stores the given list reference itself, unlike the other list setters, which copy.
     */
    public void setCOEFICIENT(List<List<String>> value) {
        this.COEFFICIENT = value;
    }

    /**
     * Appends an empty inner list, so the new formula's index equals the previous
     * sizeCOEFFICIENT() value: after three calls, indexes 0 to 2 exist.
     */
    public void addListCOEFFICIENT() {
        this.COEFFICIENT.add(new ArrayList());
    }

    /**
     * LocalID must already have an inner list from addListCOEFFICIENT, otherwise get throws
     * IndexOutOfBoundsException.
     */
    public void addCOEFFICIENT(Integer LocalID, String value) {
        this.COEFFICIENT.get(LocalID).add(value);
    }

    public String lireCOEFFICIENT(Integer LocalID, Integer Id) {   return this.COEFFICIENT.get(LocalID).get(Id);   }

    /**
     * Formats one formula's coefficients by its FORM_CALCUL code; avecLibelles adds names and units,
     * otherwise only the values are returned.
     */
    public String[] listCOEFFICIENT(Integer LocalID, boolean avecLibelles) {
        String Hh="";
        String Q="";
        // Starts with one slot per coefficient; the point-table branch replaces this array once it
        // reaches the second coefficient.
        String[] array = new String[this.COEFFICIENT.get(LocalID).size()];
        for (int i = 0; i < this.COEFFICIENT.get(LocalID).size(); i++) {
           String value = this.COEFFICIENT.get(LocalID).get(i);
           // "2" is tested before "1", so a code such as "12" gets C/N labels here, while
           // getFORM_CALCUL(int) tests "1" first and would return 1 for it.
           if (FORM_CALCUL.get(LocalID).contains("2")) {
               switch (i) {
                   // Values are paired as C1/N1 through C4/N4; coefficients past index 7 match no
                   // case and leave null entries in the array.
                   case 0: if (avecLibelles) {array[i] = "C1 = " + value;}else{array[i] = value;} break;
                   case 1: if (avecLibelles) {array[i] = "N1 = " + value;}else{array[i] = value;} break;
                   case 2: if (avecLibelles) {array[i] = "C2 = " + value;}else{array[i] = value;} break;
                   case 3: if (avecLibelles) {array[i] = "N2 = " + value;}else{array[i] = value;} break;
                   case 4: if (avecLibelles) {array[i] = "C3 = " + value;}else{array[i] = value;} break;
                   case 5: if (avecLibelles) {array[i] = "N3 = " + value;}else{array[i] = value;} break;
                   case 6: if (avecLibelles) {array[i] = "C4 = " + value;}else{array[i] = value;} break;
                   case 7: if (avecLibelles) {array[i] = "N4 = " + value;}else{array[i] = value;} break;
               }
           } else
           if (FORM_CALCUL.get(LocalID).contains("1")) {
               // Only five coefficients get K, L, A, B, N labels; any sixth or later entry stays
               // null.
               switch (i) {
                   case 0: if (avecLibelles) {array[i] = "K = " + value;}else{array[i] = value;} break;
                   case 1: if (avecLibelles) {array[i] = "L = " + value;}else{array[i] = value;} break;
                   case 2: if (avecLibelles) {array[i] = "A = " + value;}else{array[i] = value;} break;
                   case 3: if (avecLibelles) {array[i] = "B = " + value;}else{array[i] = value;} break;
                   case 4: if (avecLibelles) {array[i] = "N = " + value;}else{array[i] = value;}
               }
           }
           else {
                // point table: first coefficient holds the H values, second the Q values, separated by ';'
                if (i==0) {Hh=String.valueOf(this.COEFFICIENT.get(LocalID).get(i));}
                // Rows are built only once the second coefficient is seen; with a single
                // coefficient the array keeps its initial null entry, and entries after index 1
                // are ignored.
                if (i==1) {
                    Q=String.valueOf(this.COEFFICIENT.get(LocalID).get(i));
                    System.out.println("H="+Hh);
                    System.out.println("Q="+Q);
                    // Limit -1 keeps trailing empty fields, so the value arrays have the counted
                    // sizes below: "10;20;" gives 3 fields, the last one empty.
                    String[] value_h = Hh.split(";", -1);
                    String[] value_q = Q.split(";", -1);
                    // Field counts use limit -1 so trailing empty fields count.
                    int size_h =  Hh.split("\\;", -1).length;
                    int size_q =  Q.split("\\;", -1).length;
                    System.out.println("split = " + size_h + " " + size_q);
                    // H "10;20;30" with Q "1;2;3" gives three rows, such as "10 1" raw or "H=10 mm
                    // Q=1 m3/h" when avecLibelles is set.
                    if (size_h == size_q){
                        array= new String[size_h];
                        for (int o = 0; o < value_h.length; o++) {
                            System.out.println("Hh="+value_h[o]+"  Q="+value_q[o]);
                            if (avecLibelles){array[o] = "H=" + value_h[o] + " mm" + "    Q=" + value_q[o] + " m3/h";}
                                    else{array[o] = value_h[o] + " " + value_q[o] ;}
                        }
                    }else {
                        // On mismatched counts, for example H "10;20" with Q "1", the result is
                        // this single message instead of rows.
                        array = new String[1];
                        array[0] = "erreur de format !";
                    }
                }
            }
        }
        return array;
    }

    /**
     * Number of formulas with a coefficient list, which is not necessarily the same as the other
     * per-formula lists.
     */
    public Integer sizeCOEFFICIENT() {
        return this.COEFFICIENT.size();
    } //list form
    public Integer sizeListCOEFFICIENT(Integer LocalID) {
        return this.COEFFICIENT.get(LocalID).size();
    } // list Coef

    public String getINFOS_version() {
        return INFOS_version;
    }
    public void setINFOS_version(String value) {
        this.INFOS_version = value;
    }
    public String getINFOS_date() {
        return INFOS_date;
    }
    public void setINFOS_date(String value) {
        this.INFOS_date = value;
    }
    public ArrayList<String> getLISTE_FAMILLE() {
        return LISTE_FAMILLE;
    }
    public void setLISTE_FAMILLE(List<String> value) { this.LISTE_FAMILLE = new ArrayList<>(value); }

    public Integer sizeLISTE_FAMILLE() { return this.LISTE_FAMILLE.size(); }

    public ArrayList<String> getLISTE_TYPE() {
        return LISTE_TYPE;
    }
    public void setLISTE_TYPE(List<String> value) {
        this.LISTE_TYPE = new ArrayList<>(value);
    }
    public Integer sizeLISTE_TYPE() {
        return this.LISTE_TYPE.size();
    }
    public ArrayList<String> getLISTE_CALCUL() {
        return LISTE_CALCUL;
    }
    public void setLISTE_CALCUL(List<String> value) {
        this.LISTE_CALCUL = new ArrayList<>(value);
    }
    public Integer sizeLISTE_CALCUL() {
        return this.LISTE_CALCUL.size();
    }
    public Integer sizeFORM_ID() {
        return this.FORM_ID.size();
    }
    /**
     * Returns the last FORM_ID entry; on an empty list Rang stays 0 and get(0) throws
     * IndexOutOfBoundsException.
     */
    public String getStrLastFORM_ID() {
        Integer Rang = sizeFORM_ID();
        if (Rang > 0) {Rang = Rang-1;}
        return FORM_ID.get(Rang);
    }
    public ArrayList<String> getFORM_ID() {
        return FORM_ID;
    }
    public String readFORM_ID(Integer ID) {
        return FORM_ID.get(ID);
    }
    public void setFORM_ID(List<String> value) {
        this.FORM_ID = new ArrayList<>(value);
    }
    /**
     * Inserts at LocalID and shifts later entries up; LocalID may equal the current size to
     * append, but a larger value throws.
     */
    public void addFORM_ID(Integer LocalID, String value) {
        this.FORM_ID.add(LocalID, value);
    }

    public ArrayList<String> getFORM_FAMILLE() {
        return FORM_FAMILLE;
    }
    public void setFORM_FAMILLE(List<String> value) {
        this.FORM_FAMILLE = new ArrayList<>(value);
    }
    public ArrayList<String> getFORM_TYPE() {
        return FORM_TYPE;
    }
    public void setFORM_TYPE(List<String> value) {
        this.FORM_TYPE = new ArrayList<>(value);
    }
    public ArrayList<String> getFORM_CALCUL() {
        return FORM_CALCUL;
    }

    /**
     * Maps the calculation code to 1 for a code containing "1", 2 for "2", 3 for "p", and 0
     * otherwise; the first match wins, so "1p" gives 1.
     */
    public byte getFORM_CALCUL(int index) {
        if (FORM_CALCUL.get(index).contains("1")) {
            return 1;
        } else if (FORM_CALCUL.get(index).contains("2")) {
            return 2;
        } else if (FORM_CALCUL.get(index).contains("p")) {
            return 3;
        }
        else return 0;
    }
    public void setFORM_CALCUL(List<String> value) {
        this.FORM_CALCUL = new ArrayList<>(value);
    }
    public ArrayList<String> getFORM_NAME() {
        return FORM_NAME;
    }
    public String getFORM_NAME(int value) {
        return FORM_NAME.get(value);
    }
    public void setFORM_NAME(List<String> value) {
        this.FORM_NAME = new ArrayList<>(value);
    }
    public ArrayList<String> getFORM_HMAX() {
        return FORM_HMAX;
    }
    public void setFORM_HMAX(List<String> value) {
        this.FORM_HMAX = new ArrayList<>(value);
    }
    /**
     * The argument is ignored; the result is the size of the whole FORM_HMAX list.
     */
    public int getSizeFORM_HMAX(int value) {
        return FORM_HMAX.size();
    }
    /**
     * String.valueOf turns a null entry into "null", so both null and non-numeric text end in
     * NumberFormatException from parseFloat.
     */
    public float getFloatHmax(int value) {
        System.out.println("Conversion FLOAT HMAX : "+ value + " Value = " + FORM_HMAX.get(value));
        return Float.parseFloat(String.valueOf(FORM_HMAX.get(value)));
    }
    public ArrayList<String> getFORM_QMAX() {
        return FORM_QMAX;
    }
    public int getSizeFORM_QMAX(int value) {
        return FORM_QMAX.size();
    }
    public void setFORM_QMAX(List<String> value) {
        this.FORM_QMAX = new ArrayList<>(value);
    }
    /**
     * Same conversion as getFloatHmax without the console trace; "2.5" gives 2.5f.
     */
    public float getFloatQmax(int value) {
        return Float.parseFloat(String.valueOf(FORM_QMAX.get(value)));
    }
    public ArrayList<String> getFORM_HPLEIN() {
        return FORM_HPLEIN;
    }
    public void setFORM_HPLEIN(List<String> value) {
        this.FORM_HPLEIN = new ArrayList<>(value);
    }
    /**
     * The argument is ignored; the result is the size of the whole FORM_HPLEIN list.
     */
    public int getSizeFORM_HPLEIN(int value) {
        return FORM_HPLEIN.size();
    }
    public float getFloatHplein(int value) {
        System.out.println("Conversion FLOAT HPLEIN : "+ value + " Value = " + FORM_HPLEIN.get(value));
        return Float.parseFloat(String.valueOf(FORM_HPLEIN.get(value)));
    }
    public ArrayList<String> getFORM_COEF() {
        return FORM_COEF;
    }
    /**
     * FORM_COEF is kept apart from COEFFICIENT; nothing here links the two.
     */
    public void setFORM_COEF(List<String> value) {
        this.FORM_COEF = new ArrayList<>(value);
    }



}

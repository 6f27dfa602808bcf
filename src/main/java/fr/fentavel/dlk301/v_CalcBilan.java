/*
 * Stores up to 8192 entries in four parallel arrays that share one index: a Date, two Boolean
 * flags and a Float per slot. Every slot starts null, and an index outside 0..8191 throws
 * ArrayIndexOutOfBoundsException in any accessor.
 */
package fr.fentavel.dlk301;

import java.util.Date;

public class v_CalcBilan {
    private Date[] valuesDATE = new Date[8192];
    private Boolean[] valuesCAPTEUR = new Boolean[8192];
    private Boolean[] valuesRELAIS = new Boolean[8192];
    private Float[] valuesDATA = new Float[8192];

    /**
     * Checks only the Float array, so a slot whose date or flags were set but whose value was not
     * reports false.
     */
    public Boolean getExistDATA(int element){
        return valuesDATA[element] != null;
    }
    public Date getValuesDATE(int element){
        return  valuesDATE[element];
    }
    public void setValuesDATE(int element, Date value){
        valuesDATE[element] = value;
    }

    //---------------------------------
    public Boolean getValuesCAPTEUR(int element){
        return  valuesCAPTEUR[element];
    }
    public void setValuesCAPTEUR(int element, Boolean value){
        valuesCAPTEUR[element] = value;
    }

    //---------------------------------
    public Boolean getValuesRELAIS(int element){
        return  valuesRELAIS[element];
    }
    public void setValuesRELAIS(int element, Boolean value){
        valuesRELAIS[element] = value;
    }

    //---------------------------------
    public Float getValuesDATA(int element){
        return  valuesDATA[element];
    }
    public void setValuesDATA(int element, Float value){
        valuesDATA[element] = value;
    }
}

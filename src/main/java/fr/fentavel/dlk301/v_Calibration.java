/*
 * Holds calibration settings and sensor readings as boxed fields, each with a getter and a setter,
 * with no logic beyond storing and returning values. The Actuel and Nouvelle groups each hold
 * Signal and Echelle values for points 1 and 2 plus Pente and Offset. Other groups hold a zero
 * distance, SignalFaible state and threshold, the Lire readings and a type code, and two
 * four-value sets prefixed CalUS and CalPZ. A freshly constructed object never returns null,
 * because the constructor zeroes every field.
 */
package fr.fentavel.dlk301;

public class v_Calibration {
    private Float ActuelSignal1;private Float ActuelEchelle1;
    private Float ActuelSignal2;private Float ActuelEchelle2;
    private Float ActuelPente;private Float ActuelOffset; private Float ActuelDistanceZero;
    /**
     * These two, LirePresenceCapteur and LireTypeCalcul are Integer fields exposed only through
     * int accessors. The constructor sets them to 0 and their setters take int, so they cannot
     * become null through this class.
     */
    private Integer SignalFaibleEtat;private Integer SignalFaibleSeuil;
    private Float NouvelleSignal1;private Float NouvelleEchelle1;
    private Float NouvelleSignal2;private Float NouvelleEchelle2;
    private Float NouvellePente;private Float NouvelleOffset;
    private Integer LirePresenceCapteur; private Float LireCapteurSignal;
    private Float LireCapteurHauteur;private Float LireCapteurCalcule;private Float LireCapteurCumul;
    private Float LireTotalisateur;
    private Integer LireTypeCalcul;
    /**
     * Each of the CalUS and CalPZ sets holds four values named S1, E1, S2 and E2, following the
     * same two-point pattern as the Actuel and Nouvelle Signal/Echelle pairs.
     */
    private Float CalUS_S1; private Float CalUS_E1; private Float CalUS_S2; private Float CalUS_E2;
    private Float CalPZ_S1; private Float CalPZ_E1; private Float CalPZ_S2; private Float CalPZ_E2;


    /**
     * Sets all 30 fields to zero, 0F for Float and 0 for Integer, so every getter returns a value
     * before any setter runs.
     */
    public v_Calibration() {
        ActuelSignal1=0F;ActuelEchelle1=0F;
        ActuelSignal2=0F;ActuelEchelle2=0F;
        ActuelPente=0F;ActuelOffset=0F; ActuelDistanceZero=0F;
        SignalFaibleEtat=0; SignalFaibleSeuil=0;
        NouvelleSignal1=0F;NouvelleEchelle1=0F;
        NouvelleSignal2=0F;NouvelleEchelle2=0F;
        NouvellePente=0F;NouvelleOffset=0F;
        LirePresenceCapteur=0; LireCapteurSignal=0F;
        LireCapteurHauteur=0F;LireCapteurCalcule=0F;LireCapteurCumul=0F;
        LireTotalisateur=0F;
        LireTypeCalcul=0;
        CalUS_S1=0F; CalUS_E1=0F; CalUS_S2=0F; CalUS_E2=0F;
        CalPZ_S1=0F; CalPZ_E1=0F; CalPZ_S2=0F; CalPZ_E2=0F;

    }

    public Float getActuelSignal1() {
        return ActuelSignal1;
    }

    /**
     * Float setters store the given reference as is, null included. The matching getter then
     * returns null, so a caller that unboxes the result to float must check it first.
     */
    public void setActuelSignal1(Float actuelSignal1) {
        ActuelSignal1 = actuelSignal1;
    }

    public Float getActuelEchelle1() {
        return ActuelEchelle1;
    }

    public void setActuelEchelle1(Float actuelEchelle1) {
        ActuelEchelle1 = actuelEchelle1;
    }

    public Float getActuelSignal2() {
        return ActuelSignal2;
    }

    public void setActuelSignal2(Float actuelSignal2) {
        ActuelSignal2 = actuelSignal2;
    }

    public Float getActuelEchelle2() {
        return ActuelEchelle2;
    }

    public void setActuelEchelle2(Float actuelEchelle2) {
        ActuelEchelle2 = actuelEchelle2;
    }

    public Float getActuelPente() {
        return ActuelPente;
    }

    public void setActuelPente(Float actuelPente) {
        ActuelPente = actuelPente;
    }

    public Float getActuelOffset() {
        return ActuelOffset;
    }

    public void setActuelOffset(Float actuelOffset) {
        ActuelOffset = actuelOffset;
    }

    /**
     * Unboxes on return; this cannot throw, since the private field is only ever assigned 0 or an
     * int argument.
     */
    public int getSignalFaibleEtat() {return SignalFaibleEtat;}
    public void setSignalFaibleEtat(int signalFaibleEtat){ SignalFaibleEtat=signalFaibleEtat;}
    public int getSignalFaibleSeuil(){ return SignalFaibleSeuil; }
    public void setSignalFaibleSeuil(int signalFaibleSeuil){ SignalFaibleSeuil=signalFaibleSeuil;}
    public Float getActuelDistanceZero() {
        return ActuelDistanceZero;
    }
    public void setActuelDistanceZero(Float actuelDistanceZero) {
        ActuelDistanceZero = actuelDistanceZero;
    }

    // ------------------------------------
    public int getLirePresenceCapteur(){ return LirePresenceCapteur;}
    public void setLirePresenceCapteur(int lirePresenceCapteur){ LirePresenceCapteur=lirePresenceCapteur;}
    public Float getLireCapteurSignal() { return LireCapteurSignal; }
    public void setLireCapteurSignal(Float lireCapteurSignal){ LireCapteurSignal=lireCapteurSignal;}
    public Float getLireCapteurHauteur() { return LireCapteurHauteur; }
    public void setLireCapteurHauteur(Float lireCapteurHauteur) { LireCapteurHauteur=lireCapteurHauteur;}
    public Float getLireCapteurCalcule() { return LireCapteurCalcule; }
    public void setLireCapteurCalcule(Float lireCapteurCalcule) { LireCapteurCalcule=lireCapteurCalcule;}
    public Float getLireCapteurCumul() { return LireCapteurCumul; }
    public void setLireCapteurCumul(Float lireCapteurCumul) { LireCapteurCumul=lireCapteurCumul;}
    public Float getLireTotalisateur() { return LireTotalisateur; }
    public void setLireTotalisateur(Float lireTotalisateur) { LireTotalisateur=lireTotalisateur;}
    public int getLireTypeCalcul(){ return LireTypeCalcul;}
    public void setLireTypeCalcul(int lireTypeCalcul){ LireTypeCalcul=lireTypeCalcul;}

    public Float getNouvelleSignal1() {
        return NouvelleSignal1;
    }

    public void setNouvelleSignal1(Float nouvelleSignal1) {
        NouvelleSignal1 = nouvelleSignal1;
    }

    public Float getNouvelleEchelle1() {
        return NouvelleEchelle1;
    }

    public void setNouvelleEchelle1(Float nouvelleEchelle1) {
        NouvelleEchelle1 = nouvelleEchelle1;
    }

    public Float getNouvelleSignal2() {
        return NouvelleSignal2;
    }

    public void setNouvelleSignal2(Float nouvelleSignal2) {
        NouvelleSignal2 = nouvelleSignal2;
    }

    public Float getNouvelleEchelle2() {
        return NouvelleEchelle2;
    }

    public void setNouvelleEchelle2(Float nouvelleEchelle2) {
        NouvelleEchelle2 = nouvelleEchelle2;
    }

    public Float getNouvellePente() {
        return NouvellePente;
    }

    public void setNouvellePente(Float nouvellePente) {
        NouvellePente = nouvellePente;
    }

    public Float getNouvelleOffset() {
        return NouvelleOffset;
    }

    public void setNouvelleOffset(Float nouvelleOffset) {
        NouvelleOffset = nouvelleOffset;
    }


    /**
     * The CalUS and CalPZ accessors store and return values unchanged; nothing here relates S1 to
     * S2 or E1 to E2, or checks them against the Actuel values.
     */
    public Float getCalUS_S1(){ return CalUS_S1; }
    public void setCalUS_S1(Float value){ CalUS_S1 = value;}
    public Float getCalUS_E1(){ return CalUS_E1; }
    public void setCalUS_E1(Float value){ CalUS_E1 = value;}
    public Float getCalUS_S2(){ return CalUS_S2; }
    public void setCalUS_S2(Float value){ CalUS_S2 = value;}
    public Float getCalUS_E2(){ return CalUS_E2; }
    public void setCalUS_E2(Float value){ CalUS_E2 = value;}
    public Float getCalPZ_S1(){ return CalPZ_S1; }
    public void setCalPZ_S1(Float value){ CalPZ_S1 = value;}
    public Float getCalPZ_E1(){ return CalPZ_E1; }
    public void setCalPZ_E1(Float value){ CalPZ_E1 = value;}
    public Float getCalPZ_S2(){ return CalPZ_S2; }
    public void setCalPZ_S2(Float value){ CalPZ_S2 = value;}
    public Float getCalPZ_E2(){ return CalPZ_E2; }
    public void setCalPZ_E2(Float value){ CalPZ_E2 = value;}

}

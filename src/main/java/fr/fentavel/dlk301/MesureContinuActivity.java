/*
 * Polls a DLK device over Bluetooth for live measurements and shows them on one screen, with an
 * advanced mode for adjusting a height offset. A java.util.Timer started in onCreate ticks every
 * 2.5 s on the UI thread. Driven by the check, action and passage flags, each tick either reopens
 * the link through OpenCOM, starts a LireContinu background read, or renders the received frame
 * with AfficheData. The frame arrives in the shared ReceptionModeContinu string as
 * newline-separated fields, which AfficheData copies into string fields that the click handlers
 * reuse. Background threads report progress through VariableGeneral.CntProgress, which the dialog
 * built by viewProgress polls until it reaches 100.
 */
package fr.fentavel.dlk301;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import static fr.fentavel.dlk301.BluetoothCommunication.BluetoothConnect;
import static fr.fentavel.dlk301.BluetoothCommunication.BluetoothDisconnect;
import static fr.fentavel.dlk301.BluetoothCommunication.Bluetooth_Busy;
import static fr.fentavel.dlk301.BluetoothCommunication.bluetoothSocket;
import static fr.fentavel.dlk301.ConfigActivity.EepromInterne;
import static fr.fentavel.dlk301.VariableGeneral.AppName;
import static fr.fentavel.dlk301.VariableGeneral.CopieNomDuSiteEnCours;
import static fr.fentavel.dlk301.VariableGeneral.EndTrame;
import static fr.fentavel.dlk301.VariableGeneral.MessProgress;
import static fr.fentavel.dlk301.VariableGeneral.ModeDeMesure;
import static fr.fentavel.dlk301.VariableGeneral.ReceptionModeContinu;
import static fr.fentavel.dlk301.VariableGeneral.StopProgress;
import static fr.fentavel.dlk301.VariableGeneral.coefPourcentPile;
import static fr.fentavel.dlk301.VariableGeneral.messageErreur;
import static fr.fentavel.dlk301.VariableGeneral.passWordValid;
import static fr.fentavel.dlk301.VariableGeneral.pref_Niveau;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageContinu;

public class MesureContinuActivity extends AppCompatActivity
{
    /**
     * Pending height offset in millimetres. In advanced mode the six status labels add +1, +10,
     * +100, -1, -10 or -100 to it, so +100, +10 and -1 give 109. After a successful read,
     * LireContinu calls btProtocol.bDecalage() whenever it is non-zero and then sets it back to 0.
     * Being static, it outlives this activity instance.
     */
    public static Integer Decalage = 0;
    /**
     * Newline-separated copy of a received frame, which the clock label's click handler turns into
     * the "Dernière trame reçue" dialog. This class only reads it.
     */
    public static String bufferDeReception = "";

    /**
     * Dialog most recently built by viewProgress; each call replaces it. The timer's reconnect
     * branch reads isShowing() on it. That works because onCreate runs checkCOM, and so
     * viewProgress, before the timer starts.
     */
    private ProgressDialog progress;
    /**
     * Built during construction on the main thread, so it posts to the UI thread; it is passed to
     * the Dialogue helpers.
     */
    private Handler handler = new Handler();
    private Context context = MesureContinuActivity.this;
    private int CntProgress = 60;
    /**
     * action is a small state machine for the polling timer: 1 means a read may start, 0 means
     * LireContinu is running, and 2 means a frame is ready to display. AfficheData and a
     * successful OpenCOM put it back to 1. passage limits how often the timer's not-busy branch
     * calls OpenCOM.
     */
    private char passage = 0, action = 1;
    /**
     * check is true while the link is taken as usable. onStart, a successful OpenCOM and the start
     * of checkCOM's test set it; failed checks and failed reads clear it. While it is false, each
     * tick tries a reconnect once no dialog shows. modeAffichageAvance is toggled by the floating
     * button and changes what AfficheData and most click handlers do.
     */
    private boolean check = false, modeAffichageAvance = false;
    private Float TextTotalizerSize = 10F;
    private BluetoothProtocol btProtocol = new BluetoothProtocol();
    /**
     * Fields 0 to 4 of the last frame shown, kept as raw text by AfficheData and parsed only where
     * they are used. A frame with fewer fields leaves the later ones at their previous values.
     */
    private String niveauPile = "", niveauCR2032 = "", niveauVCapt = "", heure = "", errorState = "";
    /**
     * Fields 5 to 10. signalBrut is a raw count that is shown in volts after division by 385.5,
     * with 20000 added when the value is a stored one. signalTypeCalcul selects the display: 0
     * height, 1 to 3 flow, 4 overflow, 5 signal.
     */
    private String signalBrut = "", signalCalibre = "", signalCalcule = "", signalCumul = "", signalTotalisateur = "", signalTypeCalcul = "";
    /**
     * Fields 11 and 12, the low-signal correction counters shown as "Corrigé" and "Mémorisé",
     * displayed only in advanced mode.
     */
    private String signalFaibleCptOK = "", signalFaibleCptPB = "";
    /**
     * Field 13, kept only when the firmware is above version 1 or at revision 12 or higher. It is
     * shown multiplied by 385.5, and its sign picks the sensor type named in the information
     * toast.
     */
    private String penteCalibrationActuelle = "";
    /**
     * Fields 14 to 16. alimSatese5v needs the same firmware as penteCalibrationActuelle. The two
     * relay fields need version above 1 or revision 20 or higher; otherwise they stay empty and
     * the relay line reads "aucune fonction".
     */
    private String alimSatese5v = "", relaisEtat = "", relaisCompteur = "";

    /**
     * Flipped by each click on the calculated value while a flow type (1 to 3) is active. When it
     * is true, AfficheData divides the m3/h flow by 3.6 to show l/s, so 36 m3/h becomes 10.00 l/s.
     */
    private boolean conversionLitreParSeconde = false;
    /**
     * Set when a totaliser reset is confirmed, and cleared by ResetDuTotalisateur when the erase
     * succeeds. While it is true and check is true, timer ticks skip both the read and the display
     * steps, so no read starts during the erase.
     */
    private boolean ChampModifie = false;
    /**
     * Cancelled and cleared in onDestroy.
     */
    private Timer mytimer;
    private TimerTask mytimertask;

    /**
     * Menu from onCreateOptionsMenu, used by indiqueOk and indiqueErreur to swap the check icon.
     * If a frame is shown before the menu exists, their findItem call throws and the catch shows a
     * toast instead.
     */
    private Menu monMenu;

    /**
     * Builds the screen, hides the relay rows for older firmware and wires a click handler to each
     * label. It then runs checkCOM and, when premierDemarrageContinu is set, starts the polling
     * timer. In advanced mode the six status labels act as offset buttons, allowed only when
     * pref_Niveau is above 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesure_continu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(AppName);

        // Toggles advanced mode. The totaliser text is emptied in both directions so the next
        // AfficheData repaints it for the new mode. Leaving advanced mode also restores the quit
        // label, because AfficheData wrote "- 100mm" there and does not rewrite it in standard
        // mode.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                TextView valContinuTotalisateur = findViewById(R.id.ValContinuTotalisateur);
                TextView TextMesureQuitter = findViewById(R.id.TextMesureQuitter);
                if (modeAffichageAvance)
                {
                    modeAffichageAvance = false;
                    valContinuTotalisateur.setText("");
                    TextMesureQuitter.setText("QUITTER");

                    Snackbar.make(view, "Mode affichage : standard...", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                else
                {
                    modeAffichageAvance = true;
                    valContinuTotalisateur.setText("");
                    Snackbar.make(view, "Mode affichage : avancé...", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final TextView TextMesurePile = findViewById(R.id.TextMesurePile);
        final TextView TextMesureCr = findViewById(R.id.TextMesureCr);
        final TextView TextMesureCapteur = findViewById(R.id.TextMesureCapteur);
        final TextView TextMesureHeure = findViewById(R.id.TextMesureHeure);
        final TextView TextMesureError = findViewById(R.id.TextMesureError);
        final TextView valContinuCalcul = findViewById(R.id.ValContinuCalcul);
        final TextView valContinuTotalisateur = findViewById(R.id.ValContinuTotalisateur);
        final TextView valContinuHauteur = findViewById(R.id.ValContinuHauteur);
        final TextView titreContinuTotalisateur = findViewById(R.id.TitreContinuTotalisateur);
        final TextView titreContinuRelais = findViewById(R.id.TitreContinuRelais);
        final TextView valContinuRelais = findViewById(R.id.ValContinuRelais);

        // Frames from version 1 below revision 20 carry no relay fields, since AfficheData stores
        // fields 15 and 16 as relay data only for newer firmware, so the relay rows are hidden.
        if ((EepromInterne.getProgVersion() == 1) && (EepromInterne.getProgRevision() < 20))
        {
            titreContinuRelais.setVisibility(View.GONE);
            valContinuRelais.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.TextMesureSiteActif)).setText(CopieNomDuSiteEnCours);

        // In advanced mode this adds 1 mm to the offset. In standard mode it shows the supply
        // range for the current ModeDeMesure; for any mode other than 0, 1 or 2 the toast is
        // empty.
        TextMesurePile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context context = getApplicationContext();
                if (modeAffichageAvance)
                {
                    if (pref_Niveau > 1)
                    {
                        Decalage++;
                        vibreur();
                    }
                    else Toast.makeText(MesureContinuActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();

                    // The label shows the offset until the next AfficheData rewrites it with the
                    // height; by then LireContinu has sent the offset and reset it to 0. This line
                    // runs even after "Accès non autorisé", so an earlier non-zero offset is still
                    // shown.
                    if (Decalage != 0) valContinuHauteur.setText(("  DECALAGE=") + Decalage + "mm");
                }
                else
                {
                    CharSequence texte = "";
                    if (ModeDeMesure == 0)
                    {
                        if ((EepromInterne.getProgVersion() <= 1) && (EepromInterne.getProgRevision() < 20))
                            texte = "Fonctionnement de 4,0v à 8,0v\nAvertissement si < 5,1v";
                        else
                            texte = "Fonctionnement de 5,0v à 8,5v";
                    }

                    if (ModeDeMesure == 1) texte = "Fonctionnement de 7,0v à 8,5v\nArrêt si < 7,0v";
                    if (ModeDeMesure == 2) texte = "Fonctionnement de 5,0v à 8,5v\nAvertissement si < 4,5v";

                    Toast.makeText(context, texte, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Adds 10 mm in advanced mode; otherwise shows the CR2032 operating range.
        TextMesureCr.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context context = getApplicationContext();
                if (modeAffichageAvance)
                {
                    if (pref_Niveau > 1)
                    {
                        Decalage = Decalage + 10;
                        vibreur();
                    }
                    else Toast.makeText(MesureContinuActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                    if (Decalage != 0) valContinuHauteur.setText(("  DECALAGE=") + Decalage + "mm");
                }
                else
                {
                    CharSequence texte = "Fonctionnement de 2,2v...3,5v\nAvertissement si < 2,5v";
                    Toast.makeText(context, texte, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Adds 100 mm in advanced mode; otherwise shows the sensor supply and signal limits.
        TextMesureCapteur.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context context = getApplicationContext();
                if (modeAffichageAvance)
                {
                    if (pref_Niveau > 1)
                    {
                        Decalage = Decalage + 100;
                        vibreur();
                    }
                    else Toast.makeText(MesureContinuActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                    if (Decalage != 0) valContinuHauteur.setText(("  DECALAGE=") + Decalage + "mm");
                }
                else
                {
                    CharSequence texte = "CAPTEUR\nL'alimentation du capteur doit être comprise entre 13V et 16V\nLe signal du capteur doit être > 0,1V et < 9,9V";
                    Toast.makeText(context, texte, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Subtracts 1 mm in advanced mode; in standard mode a click does nothing.
        TextMesureError.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (modeAffichageAvance)
                {
                    if (pref_Niveau > 1)
                    {
                        Decalage--;
                        vibreur();
                    }
                    else Toast.makeText(MesureContinuActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                    if (Decalage != 0) valContinuHauteur.setText(("  DECALAGE=") + Decalage + "mm");
                }
            }
        });

        // Subtracts 10 mm in advanced mode; in standard mode shows bufferDeReception field by
        // field in a dialog.
        TextMesureHeure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (modeAffichageAvance)
                {
                    if (pref_Niveau > 1)
                    {
                        Decalage = Decalage - 10;
                        vibreur();
                    }
                    else Toast.makeText(MesureContinuActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                    if (Decalage != 0) valContinuHauteur.setText(("  DECALAGE=") + Decalage + "mm");
                }
                else
                {
                    // Each line is labelled by its position, empty lines included, so field k must
                    // sit on line k. Lines past index 16 match no case and are ignored.
                    String[] lignes = bufferDeReception.split("\n");
                    String texteTrame = "";
                    for (int i = 0; i < lignes.length; i++)
                    {
                        switch (i)
                        {
                            case 0:
                                texteTrame = texteTrame + System.lineSeparator() + "PILE= " + lignes[i] + "v";
                                break;
                            case 1:
                                texteTrame = texteTrame + System.lineSeparator() + "CR2032= " + lignes[i] + "v";
                                break;
                            case 2:
                                texteTrame = texteTrame + System.lineSeparator() + "ALIM CAPTEUR= " + lignes[i] + "v";
                                break;
                            case 3:
                                texteTrame = texteTrame + System.lineSeparator() + "HEURE= " + lignes[i];
                                break;
                            case 4:
                                texteTrame = texteTrame + System.lineSeparator() + "STATUT D'ERREUR= " + lignes[i];
                                break;
                            case 5:
                                try
                                {
                                    // A quotient above 50 means a raw value above 19275, read as a
                                    // stored value carrying the 20000 offset. So 21542 gives
                                    // (21542 - 20000) / 385.5 = 4.0000v (faible.PB), while 1542
                                    // gives 4.0000v. Text that does not parse is shown under
                                    // SIGNAL as received.
                                    Float signal = Float.parseFloat(lignes[i]) / 385.5f;
                                    // Valeur mémorisée : décalée de 20000
                                    if (signal > 50.0f)
                                    {
                                        signal = (Float.parseFloat(lignes[i]) - 20000.0f) / 385.5f;
                                        texteTrame = texteTrame + System.lineSeparator() + "CAPTEUR= " + String.format(Locale.US, "%.4f", signal) + "v (faible.PB)";
                                    }
                                    else texteTrame = texteTrame + System.lineSeparator() + "CAPTEUR= " + String.format(Locale.US, "%.4f", signal) + "v";
                                }
                                catch (Exception e)
                                {
                                    texteTrame = texteTrame + System.lineSeparator() + "SIGNAL= " + lignes[i];
                                }
                                break;
                            case 6:
                                texteTrame = texteTrame + System.lineSeparator() + "HAUTEUR= " + lignes[i];
                                break;
                            case 7:
                                texteTrame = texteTrame + System.lineSeparator() + "CALCUL= " + lignes[i];
                                break;
                            case 8:
                                texteTrame = texteTrame + System.lineSeparator() + "CUMUL= " + lignes[i];
                                break;
                            case 9:
                                texteTrame = texteTrame + System.lineSeparator() + "TOTALISATEUR= " + lignes[i];
                                break;
                            case 10:
                                try
                                {
                                    String typeCalcul;
                                    // These are the same codes AfficheData uses to choose its
                                    // display. An unlisted number reads "INCONNUE !", and
                                    // non-numeric text is shown as received.
                                    switch (Integer.parseInt(lignes[i]))
                                    {
                                        case 0:
                                            typeCalcul = "LINEAIRE";
                                            break;
                                        case 1:
                                            typeCalcul = "FORMULE A";
                                            break;
                                        case 2:
                                            typeCalcul = "FORMULE B";
                                            break;
                                        case 3:
                                            typeCalcul = "PPP";
                                            break;
                                        case 4:
                                            typeCalcul = "SURVERSE";
                                            break;
                                        case 5:
                                            typeCalcul = "SIGNAL";
                                            break;
                                        default:
                                            typeCalcul = "INCONNUE !";
                                            break;
                                    }
                                    texteTrame = texteTrame + System.lineSeparator() + "TYPE CALCUL= " + typeCalcul;
                                }
                                catch (Exception e)
                                {
                                    texteTrame = texteTrame + System.lineSeparator() + "TYPE CALCUL= " + lignes[i];
                                }
                                break;
                            case 11:
                                texteTrame = texteTrame + System.lineSeparator() + "CPT FAIBLE CORRIGE= " + lignes[i];
                                break;
                            case 12:
                                texteTrame = texteTrame + System.lineSeparator() + "CPT FAIBLE MEMORISE= " + lignes[i];
                                break;
                            case 13:
                                // A line containing ")" is left out of the dialog. The slope is
                                // shown multiplied by 385.5, so 0.02 gives 7.7.
                                if (!lignes[i].contains(")"))
                                {
                                    try
                                    {
                                        Float penteCalibrationActuelle = Float.parseFloat(lignes[i]) * 385.5f;
                                        texteTrame = texteTrame + System.lineSeparator() + "PENTE CAL CAPTEUR= " + String.format(Locale.US, "%.1f", penteCalibrationActuelle);
                                    }
                                    catch (Exception e)
                                    {
                                        texteTrame = texteTrame + System.lineSeparator() + "PENTE DE CALIBRATION= " + lignes[i];
                                    }
                                }
                                break;
                            case 14:
                                // Any "1" in the line counts as ON, so "1" and "10" both read ON.
                                String alimstatutForcage = "OFF";
                                if (lignes[i].contains("1")) alimstatutForcage = "ON";
                                texteTrame = texteTrame + System.lineSeparator() + "ETAT ALIM FORCEE +5v= " + alimstatutForcage;
                                break;
                            case 15:
                                // Lines containing ")" are skipped. The three contains tests are
                                // independent, so one line can add more than one entry.
                                if (!lignes[i].contains(")"))
                                {
                                    if (lignes[i].contains("null")) texteTrame = texteTrame + System.lineSeparator() + "RELAIS ETAT= null";
                                    if (lignes[i].contains("0")) texteTrame = texteTrame + System.lineSeparator() + "RELAIS ENCLENCHE";
                                    if (lignes[i].contains("1")) texteTrame = texteTrame + System.lineSeparator() + "RELAIS RELACHE";
                                }
                                break;
                            case 16:
                                if (!lignes[i].contains(")"))
                                {
                                    if (lignes[i].contains("null")) texteTrame = texteTrame + System.lineSeparator() + "RELAIS CPT= null";
                                    else texteTrame = texteTrame + System.lineSeparator() + "RELAIS CPT= " + lignes[i];
                                }
                                break;
                        }
                    }

                    // Every field line starts with a line separator, so the message begins with an
                    // empty line.
                    Dialogue.ShowSimpleDialog("Dernière trame reçue",texteTrame,R.drawable.sign_info_icon, context, handler, null, null);
                }
            }
        });

        // Parses the type code; if it does not parse, a toast shows it and the code stays 0
        // (height). For flow types the snackbar adds the cumulative value, and the click also
        // flips conversionLitreParSeconde so the next AfficheData shows the other unit. A parse
        // failure of signalCumul or signalCalcule ends the click silently in the outer catch.
        valContinuCalcul.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    String prefixCalcul = "";
                    String suffixCalcul = "";
                    Integer typeCalcul = 0;
                    try
                    {
                        typeCalcul = Integer.parseInt(signalTypeCalcul);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getApplicationContext(), "Catch conversion typeCalcul:" + signalTypeCalcul, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    if (typeCalcul == 4) prefixCalcul = "Etat de surverse = ";
                    if ((typeCalcul > 0) && (typeCalcul < 4))
                    {
                        prefixCalcul = "Débit = ";
                        // Parsed here, before the unit flag flips, so a cumul that does not parse
                        // leaves the unit unchanged.
                        suffixCalcul = "m3/h, Cumul = " + Float.parseFloat(signalCumul);
                        // The cumul reads "/intervalle" only for ModeDeMesure 0 on version 1 below
                        // revision 20, and "/seconde" in every other case.
                        if ((ModeDeMesure == 0) && (EepromInterne.getProgVersion() == 1) && (EepromInterne.getProgRevision() < 20)) suffixCalcul = suffixCalcul + "/intervalle";
                        else suffixCalcul = suffixCalcul + "/seconde";
                        if (conversionLitreParSeconde) conversionLitreParSeconde = false;
                        else conversionLitreParSeconde = true;
                    }

                    if (typeCalcul == 5) prefixCalcul = "Signal = ";
                    if (typeCalcul == 0) prefixCalcul = "Hauteur = ";
                    Float valeurCalcule = Float.parseFloat(signalCalcule);

                    String texteCalcul = prefixCalcul + valeurCalcule;
                    if (suffixCalcul.length() > 0) texteCalcul = texteCalcul + "  " + suffixCalcul;
                    Snackbar.make(view, texteCalcul, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Standard mode only: shows the totaliser in a snackbar, with a prefix chosen by the type
        // code (counter, totaliser, signal or height).
        valContinuTotalisateur.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!modeAffichageAvance)
                {
                    try
                    {
                        Float valeurTotalisateur = 0f;
                        String prefixCalcul = "";
                        Integer typeCalcul = 0;
                        try
                        {
                            typeCalcul = Integer.parseInt(signalTypeCalcul);
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(getApplicationContext(), "Catch conversion typeCalcul:" + signalTypeCalcul, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        if (typeCalcul == 4) prefixCalcul = "Compteur = ";
                        if ((typeCalcul > 0) && (typeCalcul < 4))
                        {
                            prefixCalcul = "Totalisateur = ";
                        }
                        if (typeCalcul == 5) prefixCalcul = "Signal = ";
                        if (typeCalcul == 0) prefixCalcul = "Hauteur = ";
                        valeurTotalisateur = Float.parseFloat(signalTotalisateur);

                        Snackbar.make(view, prefixCalcul + valeurTotalisateur, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Remise à zéro du totalisateur (mode 1 ou mot de passe validé)
        titreContinuTotalisateur.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The reset is offered only in ModeDeMesure 1 or after a valid password. It also
                // needs standard mode, where this title names the totaliser rather than the
                // correction counters.
                if ((ModeDeMesure == 1) || (passWordValid))
                {
                    if (!modeAffichageAvance)
                    {
                        demandeResetTotalisateur();
                    }
                }
            }
        });

        // Shows the calibrated height exactly as received, whereas the label rounds it. Text that
        // does not parse gives no snackbar.
        valContinuHauteur.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    Float Hauteur = Float.parseFloat(signalCalibre);
                    Snackbar.make(view, "Hauteur = " + Hauteur, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // In standard mode this closes the activity. In advanced mode it subtracts 100 mm,
        // matching the text AfficheData gives this label there.
        TextView TextMesureQuitter = findViewById(R.id.TextMesureQuitter);
        TextMesureQuitter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!modeAffichageAvance)
                {
                    finish();
                }
                else
                {
                    if (pref_Niveau > 1)
                    {
                        Decalage = Decalage - 100;
                        vibreur();
                    }
                    else Toast.makeText(MesureContinuActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
                if (Decalage != 0) valContinuHauteur.setText(("  DECALAGE=") + Decalage + "mm");
            }
        });

        // checkCOM opens the progress dialog before the timer exists, so the first tick, 500 ms
        // later, finds progress already set.
        checkCOM();
        if (premierDemarrageContinu)
        {
            mytimer = new Timer();
            mytimertask = new TimerTask()
            {
                public void run()
                {
                    MesureContinuActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // When check is true and no reset is pending, a true Bluetooth_Busy
                            // gives a green bar and moves the action state on. A false
                            // Bluetooth_Busy gives a red bar and, through passage, one OpenCOM
                            // attempt.
                            View maVue = findViewById(R.id.ContinuBarView);
                            if (check)
                            {
                                if (!ChampModifie)
                                {
                                    if (Bluetooth_Busy)
                                    {
                                        maVue.setBackgroundColor(Color.GREEN);
                                        // A ready frame is shown first. AfficheData sets action
                                        // back to 1, so the branch below starts the next read in
                                        // the same tick.
                                        if (action == 2)
                                        {
                                            AfficheData();
                                            premierDemarrageContinu = true;
                                        }

                                        if (action == 1)
                                        {
                                            // Set to 0 before the thread starts, so later ticks
                                            // skip this branch until LireContinu sets 2 on
                                            // success. On failure it stays 0 and check turns
                                            // false, so the reconnect path runs and a successful
                                            // OpenCOM restores 1.
                                            action = 0;
                                            // No dialog is opened here, so these values only reach
                                            // a progress dialog that is already open.
                                            MessProgress = "Initialisation";
                                            VariableGeneral.CntProgress = 0;

                                            new LireContinu();
                                            maVue.setBackgroundColor(Color.GREEN);
                                        }
                                    }
                                    else
                                    {
                                        maVue.setBackgroundColor(Color.RED);
                                        if (passage == 0)
                                        {
                                            OpenCOM();
                                        }

                                        // OpenCOM runs only while passage is 0. From there it
                                        // counts 1 to 11, then wraps to 1 and is bumped to 2, so
                                        // the values cycle 2 to 11. This branch therefore tries
                                        // one connection until a successful OpenCOM or onStart
                                        // clears passage.
                                        if (passage > 10) passage = 1;
                                        passage++;
                                    }
                                }
                            }
                            else
                            {
                                maVue.setBackgroundColor(Color.RED);
                                // With check false, a reconnect is tried only once no progress
                                // dialog is showing. This keeps a new attempt from stacking on a
                                // running one (the counter is back at 0 once a dialog closes).
                                if (!progress.isShowing()) OpenCOM();
                            }
                        }
                    });
                }
            };

            // First tick after 500 ms, then every 2500 ms, on the Timer's own thread.
            // runOnUiThread moves each tick's work to the UI thread because it touches views.
            mytimer.schedule(mytimertask, 500, 2500);
        }
        else findViewById(R.id.ContinuBarView).setBackgroundColor(Color.RED);
        TextTotalizerSize = valContinuTotalisateur.getTextSize();
    }

    /**
     * One 50 ms pulse: the pattern is a 0 ms wait followed by 50 ms on, and -1 means no repeat. It
     * confirms an accepted offset step.
     */
    private void vibreur()
    {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, 50};
        v.vibrate(pattern, -1);
    }

    /**
     * Plays the beep resource; AfficheData calls it for each frame whose raw signal is a stored
     * value.
     */
    private void playSound()
    {
        MediaPlayer mp = MediaPlayer.create(MesureContinuActivity.this, R.raw.beep2048);
        mp.start();
    }

    /**
     * Asks for confirmation before erasing the totaliser. On yes, ChampModifie stops the timer's
     * reads, and the erase runs on a ResetDuTotalisateur thread behind a non-cancellable progress
     * dialog. On no, only a toast appears. The question shows the totaliser as received, with an
     * m3 unit.
     */
    private void demandeResetTotalisateur()
    {
        String title = "Reset du totalisateur de débit/temps de surverse ?";
        String desc = "Confirmer la remise à zéro du totalisateur ?\nTotalisateur actuel = " + signalTotalisateur + "m3.";
        Dialogue.ShowConfirmationDialog(title, desc, R.drawable.sign_question_icon,context, handler,
        new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                ChampModifie = true;

                Toast.makeText(getApplicationContext(), "Demande de reset du totalisateur !", Toast.LENGTH_SHORT).show();
                dialog.dismiss();

                MessProgress = "Initialisation";
                VariableGeneral.CntProgress = 0;

                // CntProgress was just set to 0, so this dialog's polling loop runs until the
                // reset thread sets 100.
                viewProgress(null, "Reset du totalisateur", false);
                new ResetDuTotalisateur();
            }
        },
        new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                Toast.makeText(getApplicationContext(), "Reset du totalisateur annulé !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs the totaliser erase on its own thread, started from the constructor, so `new
     * ResetDuTotalisateur()` is all a caller needs. On success a dialog offers to stay or to close
     * the activity; on failure or interruption the link is closed.
     */
    private class ResetDuTotalisateur implements Runnable
    {
        private Thread ResetDuTotalisateur_Thread = null;

        private ResetDuTotalisateur()
        {
            ResetDuTotalisateur_Thread = new Thread(this);
            ResetDuTotalisateur_Thread.start();
        }

        @Override
        public void run()
        {
            boolean ok = false;
            try
            {
                ok = btProtocol.bBtnEraseTotalisateur();
            }
            catch (InterruptedException e)
            {
                messageErreur = messageErreur + "\nCatch_MODULE.BT" + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }

            MessProgress = "Initialisation";
            VariableGeneral.CntProgress = 0;

            // Reaching 100 ends viewProgress's polling loop, which dismisses the reset dialog; the
            // 0 set just before is overwritten at once.
            VariableGeneral.CntProgress = 100;
            // On success ChampModifie is cleared so the timer resumes its reads. The second button
            // of the confirmation dialog closes the activity.
            if (ok)
            {
                ChampModifie = false;
                final String title = "Confirmation";
                final String message = "Totalisateur remis à zéro avec succès!";
                Dialogue.ShowConfirmationDialog(title, message, R.drawable.sign_question_icon,context, handler, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                    }
                });

            } else
            {
                BluetoothCommunication.BluetoothDisconnect();
                VariableGeneral.CntProgress = 100;
            }
        }
    }

    /**
     * Marks the status labels red according to the errorState bits and lists the problems. A clear
     * 0x1 bit means no sensor; a set 0x2 means low battery, 0x4 low CR2032 and 0x8 a sensor supply
     * fault. For "6" (binary 110), bit 0 is clear and bits 1 and 2 are set, giving "Capteur
     * absent\nPile faible\nCR2032 faible". A parse failure shows a toast.
     */
    private void indiqueErreur()
    {
        try
        {
            final TextView TextMesureError = findViewById(R.id.TextMesureError);
            final TextView TextMesurePile = findViewById(R.id.TextMesurePile);
            final TextView TextMesureCr = findViewById(R.id.TextMesureCr);
            final TextView TextMesureCapteur = findViewById(R.id.TextMesureCapteur);
            MenuItem item = monMenu.findItem(R.id.menu_check);

            TextMesureError.setTextColor(Color.rgb(255, 100, 100));
            item.setIcon(R.drawable.sign_warning_icon);
            item.setTitle("ERREUR");

            String message = "";
            int st = Integer.parseInt(errorState);
            if ((st & 0x0001) == 0)
            {
                message = "Capteur absent";
                TextMesureCapteur.setTextColor(Color.rgb(255, 100, 100));
            } else TextMesureCapteur.setTextColor(Color.WHITE);

            if ((st & 0x0002) == 2)
            {
                if (message.length() < 2) message = "Pile faible";
                else message = message + "\nPile faible";
                TextMesurePile.setTextColor(Color.rgb(255, 100, 100));
            } else
            {
                // Without a battery fault, the battery colour is green in ModeDeMesure 1 above 8.2
                // V and white otherwise. The external 5 V flag "1" then turns it yellow on version
                // above 1 or revision 12 and up. This runs after AfficheData has coloured the
                // label, so it takes precedence.
                if ((ModeDeMesure == 1) && (Float.parseFloat(niveauPile) > 8.2f)) TextMesurePile.setTextColor(Color.GREEN);
                else TextMesurePile.setTextColor(Color.WHITE);

                if (alimSatese5v.contentEquals("1"))
                    if ((EepromInterne.getProgVersion() > 1) || (EepromInterne.getProgRevision() >= 12))
                        TextMesurePile.setTextColor(Color.YELLOW);
            }

            if ((st & 0x0004) == 4)
            {
                if (message.length() < 2) message = "CR2032 faible";
                else message = message + "\nCR2032 faible";
                TextMesureCr.setTextColor(Color.rgb(255, 100, 100));
            } else TextMesureCr.setTextColor(Color.WHITE);

            if ((st & 0x0008) == 8)
            {
                if (message.length() < 2) message = "Alim capteur !";
                else message = message + "\nAlim capteur !";
                TextMesureCapteur.setTextColor(Color.rgb(255, 100, 100));
            } else TextMesureCapteur.setTextColor(Color.WHITE);

            // A length below 2 means no message was built. For example, "17" sets bits 0x1 and
            // 0x10, matches none of the tests and shows "ERREUR inconnue".
            if (message.length() < 2) message = "ERREUR inconnue";
            TextMesureError.setText(message);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Erreur de MAJ du CHECK : " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Clears the error indication when errorState is 1 and colours the sensor label by the raw
     * signal, whose quotient by 385.5 must lie strictly between 0.1 and 9.9. So 1542 gives 4.0
     * (white) and 3855 gives 10.0 (red). A parse failure shows a toast.
     */
    private void indiqueOk()
    {
        try
        {
            final TextView TextMesureError = findViewById(R.id.TextMesureError);
            final TextView TextMesurePile = findViewById(R.id.TextMesurePile);
            final TextView TextMesureCr = findViewById(R.id.TextMesureCr);
            final TextView TextMesureCapteur = findViewById(R.id.TextMesureCapteur);
            MenuItem item = monMenu.findItem(R.id.menu_check);

            TextMesureError.setText("CONTROLE :\nRAS");
            TextMesureError.setTextColor(Color.WHITE);

            item.setIcon(R.drawable.sign_check_icon);
            item.setTitle("");

            Float signal = Float.parseFloat(signalBrut) / 385.5f;
            if ((signal > 0.1f) && (signal < 9.9f)) TextMesureCapteur.setTextColor(Color.WHITE);
            else TextMesureCapteur.setTextColor(Color.rgb(255, 100, 100));
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Erreur de MAJ du CHECK : " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Shows a horizontal progress dialog, plus a thread that copies VariableGeneral.CntProgress
     * and MessProgress into it until the counter reaches 100, then dismisses it and sets the
     * counter back to 0. Callers set the counter below 100 first, because at 100 the loop ends at
     * once. Titles containing "Envoi" get the default style and upload icon; others get the custom
     * style and download icon.
     */
    public void viewProgress(final View v, String Intitule, Boolean AutoriseArret)
    {
        if (Intitule.contains("Envoi")) progress = new ProgressDialog(this);
        else progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);

        progress.setTitle(Intitule);
        progress.setMessage("Communication Bluetooth avec le DLK...");
        progress.setProgressNumberFormat("sec");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setProgress(0);

        if (Intitule.contains("Envoi")) progress.setIcon(R.drawable.upload_48);
        else progress.setIcon(R.drawable.download_48);

        StopProgress = false;

        // The cancel button only sets StopProgress; the dialog stays until CntProgress reaches
        // 100.
        if (AutoriseArret) progress.setButton(DialogInterface.BUTTON_NEGATIVE, "ANNULER", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                StopProgress = true;
            }
        });

        progress.show();
        new Thread()
        {
            public void run()
            {
                while (VariableGeneral.CntProgress < 100)
                {
                    try
                    {
                        progress.setProgress(VariableGeneral.CntProgress);
                        // The number format is replaced by MessProgress, so the current step's
                        // text shows where the count would.
                        progress.setProgressNumberFormat(MessProgress);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                progress.dismiss();
                VariableGeneral.CntProgress = 0;
            }
        }.start();
    }

    /**
     * Copies the frame in ReceptionModeContinu into the field strings, then redraws the labels for
     * the current type code and display mode, and ends with indiqueOk or indiqueErreur. Each value
     * is parsed in its own try, so one bad field shows " --- " or keeps the old text without
     * stopping the rest. The timer calls it on the UI thread once LireContinu has set action to 2.
     */
    private void AfficheData()
    {
        final TextView valContinuCalcul = findViewById(R.id.ValContinuCalcul);
        final TextView valContinuTotalisateur = findViewById(R.id.ValContinuTotalisateur);
        final TextView TextMesureHeure = findViewById(R.id.TextMesureHeure);
        final TextView valContinuHauteur = findViewById(R.id.ValContinuHauteur);
        final TextView TextMesurePile = findViewById(R.id.TextMesurePile);
        final TextView TextMesureCr = findViewById(R.id.TextMesureCr);
        final TextView TextMesureCapteur = findViewById(R.id.TextMesureCapteur);
        final TextView TextMesureQuitter = findViewById(R.id.TextMesureQuitter);
        final TextView TextMesureError = findViewById(R.id.TextMesureError);
        final TextView titreContinuCalcul = findViewById(R.id.TitreContinuCalcul);
        final TextView titreContinuTotalisateur = findViewById(R.id.TitreContinuTotalisateur);
        final TextView valContinuRelais = findViewById(R.id.ValContinuRelais);

        // Empty lines are skipped and par counts only non-empty ones, so blank lines do not shift
        // field numbers.
        String[] lignes = ReceptionModeContinu.split("\n");
        int par = 0;
        for (int i = 0; i < lignes.length; i++)
        {
            if (lignes[i].length() > 0)
                switch (par++)
                {
                    case 0:
                        try
                        {
                            niveauPile = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "NiveauPile\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 1:
                        try
                        {
                            niveauCR2032 = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "NiveauCR2032\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 2:
                        try
                        {
                            niveauVCapt = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "TensionCapteur\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 3:
                        try
                        {
                            heure = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "Heure\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 4:
                        try
                        {
                            errorState = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "ErrorState\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 5:
                        try
                        {
                            signalBrut = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "SignalBrut\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 6:
                        try
                        {
                            signalCalibre = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "SignalCalibré\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 7:
                        try
                        {
                            signalCalcule = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "SignalCalculé\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 8:
                        try
                        {
                            signalCumul = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "SignalCumulé\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 9:
                        try
                        {
                            signalTotalisateur = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "SignalTotalisateur\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 10:
                        try
                        {
                            signalTypeCalcul = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "SignalTypeCalcul\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 11:
                        try
                        {
                            signalFaibleCptOK = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "SignalFaibleCptOK\n" + e.getMessage() + lignes[i];
                        }
                        break;
                    case 12:
                        try
                        {
                            signalFaibleCptPB = lignes[i];
                        }
                        catch (Exception e)
                        {
                            messageErreur = messageErreur + "SignalFaibleCptPB\n" + e.getMessage() + lignes[i];
                        }
                        break;

                    // Fields 13 and up depend on firmware. On version 1 below revision 12, field
                    // 13 is the end marker. On revision 12 to 19, fields 13 to 15 are the slope,
                    // the 5 V flag and the end marker. On version above 1 or revision 20 and up,
                    // fields 13 to 17 are the slope, the 5 V flag, relay state, relay count and
                    // the end marker. Fields the firmware test rejects are dropped, and anything
                    // past 17 goes to messageErreur.
                    case 13:
                        if ((EepromInterne.getProgVersion() > 1) || (EepromInterne.getProgRevision() >= 12))
                        {
                            try
                            {
                                penteCalibrationActuelle = lignes[i];
                            }
                            catch (Exception e)
                            {
                                messageErreur = messageErreur + "penteCalibrationActuellePB\n" + e.getMessage() + lignes[i];
                            }
                        } else
                        {
                            try
                            {
                                EndTrame = lignes[i];
                            }
                            catch (Exception e)
                            {
                                messageErreur = messageErreur + "LireMesure.EndTrame.catch:" + lignes[i] + e.getMessage();
                            }
                        }
                        break;

                    case 14:
                        if ((EepromInterne.getProgVersion() > 1) || (EepromInterne.getProgRevision() >= 12))
                        {
                            try
                            {
                                alimSatese5v = lignes[i];
                            }
                            catch (Exception e)
                            {
                                messageErreur = messageErreur + "AlimSatese5vPB\n" + e.getMessage() + lignes[i];
                            }
                        }
                        break;

                    case 15:
                        if ((EepromInterne.getProgVersion() > 1) || (EepromInterne.getProgRevision() >= 20))
                        {
                            try
                            {
                                relaisEtat = lignes[i];
                            }
                            catch (Exception e)
                            {
                                messageErreur = messageErreur + "RelaisEtatPB\n" + e.getMessage() + lignes[i];
                            }
                        } else if ((EepromInterne.getProgVersion() > 1) || (EepromInterne.getProgRevision() >= 12))
                        {
                            try
                            {
                                EndTrame = lignes[i];
                            }
                            catch (Exception e)
                            {
                                messageErreur = messageErreur + "LireMesure.EndTrame.catch:" + lignes[i] + e.getMessage();
                            }
                        }
                        break;

                    case 16:
                        if ((EepromInterne.getProgVersion() > 1) || (EepromInterne.getProgRevision() >= 20))
                        {
                            try
                            {
                                relaisCompteur = lignes[i];
                            }
                            catch (Exception e)
                            {
                                messageErreur = messageErreur + "RelaisCompteurPB\n" + e.getMessage() + lignes[i];
                            }
                        }
                        break;

                    case 17:
                        if ((EepromInterne.getProgVersion() > 1) || (EepromInterne.getProgRevision() >= 20))
                        {
                            try
                            {
                                EndTrame = lignes[i];
                            }
                            catch (Exception e)
                            {
                                messageErreur = messageErreur + "LireMesure.EndTrame.catch:" + lignes[i] + e.getMessage();
                            }
                        }
                        break;

                    default:
                        messageErreur = messageErreur + "\nLireMesure.OutOfRange.default:" + lignes[i];
                        break;
                }
        }

        // A battery value that does not parse leaves 0, which takes the branch below and shows 0.0
        // V.
        Float valeur = 0f;
        try
        {
            valeur = Float.parseFloat(niveauPile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Au-delà de 1000 : alimentation USB (valeur décalée de 1000)
        if (valeur > 1000f)
        {
            // For example, 1005.2 becomes 5.2 and shows "ALIM\nUSB = 5.2 V"; as in the branch
            // below, anything above 9.9 is shown as 10.
            valeur = valeur - 1000;
            if (valeur > 9.9f) valeur = 10f;

            Float pourcentage;
            if (ModeDeMesure == 1) pourcentage = (valeur - 4.0f) * 25;
            else pourcentage = (valeur - 4.0f) * coefPourcentPile;

            if (pourcentage > 100f) pourcentage = 100f;
            if (pourcentage < 0f) pourcentage = 0f;

            TextMesurePile.setText("ALIM\nUSB = " + String.format(Locale.US, "%.1f", valeur) + " V");
        } else
        {
            // Any reading above 9.9 is shown as 10.0; a value of 12.3, for instance, becomes 10.0.
            if (valeur > 9.9f) valeur = 10f;

            Float pourcentage;
            if (ModeDeMesure == 1) pourcentage = (valeur - 4.0f) * 25;
            else pourcentage = (valeur - 4.0f) * coefPourcentPile;

            if (pourcentage > 100f) pourcentage = 100f;
            if (pourcentage < 0f) pourcentage = 0f;

            // ModeDeMesure 2 gets a plain supply label with no colour change here. Mode 1 colours
            // the label green above 8.2 V, red below 7 V and white in between; other modes are
            // white.
            if (ModeDeMesure == 2)
                TextMesurePile.setText("ALIMENTATION\n" + String.format(Locale.US, "%.1f", valeur) + " V");
            else
            {
                if (ModeDeMesure == 1)
                {
                    if (valeur > 8.2f) TextMesurePile.setTextColor(Color.GREEN);
                    else if (valeur < 7f) TextMesurePile.setTextColor(Color.rgb(255, 100, 100));
                    else TextMesurePile.setTextColor(Color.WHITE);
                } else TextMesurePile.setTextColor(Color.WHITE);

                // Version 1 or lower below revision 12 sends no 5 V flag, so the label stays PILE.
                // Newer firmware with the flag at "1" shows the value as an external supply in
                // yellow.
                if ((EepromInterne.getProgVersion() <= 1) && (EepromInterne.getProgRevision() < 12))
                {
                    TextMesurePile.setText("PILE\n" + valeur + " V");
                } else
                {
                    if (alimSatese5v.contentEquals("1"))
                    {
                        TextMesurePile.setText("ALIM=" + valeur + " V\n(EXTERNE)");
                        TextMesurePile.setTextColor(Color.YELLOW);
                    } else TextMesurePile.setText("PILE\n" + valeur + " V");
                }
            }
        }

        // Standard mode only, because advanced mode uses these labels as offset buttons.
        if (!modeAffichageAvance)
        {
            try
            {
                // A CR2032 value that does not parse becomes 0, so the label reads "0.0 V" in red.
                valeur = Float.parseFloat(niveauCR2032);
                Float pourcentage = (valeur - 2.0f) * 100;
                if (pourcentage > 99.9f) pourcentage = 100f;
                if (pourcentage < 0f) pourcentage = 0f;
            }
            catch (Exception e)
            {
                valeur = 0f;
                e.printStackTrace();
            }

            // Values above 9.9 are treated as unavailable and shown with dashes; the colour test
            // below still uses the raw value, so 12 turns green.
            if (valeur > 9.9f)
            {
                TextMesureCr.setText("CR2032\n-.- V (--%)");
            } else
            {
                TextMesureCr.setText("CR2032\n" + valeur + " V");
            }

            if (valeur > 3.1f) TextMesureCr.setTextColor(Color.GREEN);
            else if (valeur < 2.5f) TextMesureCr.setTextColor(Color.rgb(255, 100, 100));
            else TextMesureCr.setTextColor(Color.WHITE);

            try
            {
                // A raw value above 19999.9 is a stored one: 21542 becomes 1542, beeps, and shows
                // as S=4.0 V (Mémo), while 1542 alone shows Signal=4.0 V. A parse failure writes "
                // --- " to the error label.
                Float signal = Float.parseFloat(signalBrut);
                boolean memorisation = false;
                // Valeur mémorisée : décalée de 20000
                if (signal > 19999.9f)
                {
                    signal = signal - 20000.0f;
                    playSound();
                    memorisation = true;
                }

                signal = signal / 385.5f;
                if (memorisation)
                    TextMesureCapteur.setText("CAPTEUR\nAlim=" + niveauVCapt + " V\nS=" + String.format(Locale.US, "%.1f", signal) + " V (Mémo)");
                else
                    TextMesureCapteur.setText("CAPTEUR\nAlim=" + niveauVCapt + " V\nSignal=" + String.format(Locale.US, "%.1f", signal) + " V");
            }
            catch (Exception e)
            {
                TextMesureError.setText(" --- ");
                e.printStackTrace();
            }
        }

        try
        {
            // Written in both modes, which replaces any DECALAGE text. For example, signalCalibre
            // "1234.6" and signalBrut "21542" give " 1235 mm (4.0000v)". If either fails to parse,
            // the label shows " --- ".
            String texteHauteur = " " + String.format(Locale.US, "%.0f", Float.parseFloat(signalCalibre)) + " mm";
            String texteSignal = "";
            Float signal = Float.parseFloat(signalBrut);
            if (signal > 19999.9f) signal = signal - 20000.0f;
            signal = signal / 385.5f;
            texteSignal = " (" + String.format(Locale.US, "%.4f", signal) + "v)";
            valContinuHauteur.setText(texteHauteur + texteSignal);
        }
        catch (Exception e)
        {
            valContinuHauteur.setText(" --- ");
            e.printStackTrace();
        }

        try
        {
            // The state reads "relaché" for "0" and "enclenché" for "1". A counter other than
            // "null" replaces it, so "1" gives "1 impulsion" and "12" gives "12 impulsions". Older
            // firmware leaves both strings empty, so "aucune fonction" stays.
            valContinuRelais.setText("aucune fonction");
            if (relaisEtat.length() > 0)
            {
                if (relaisEtat.contains("0")) valContinuRelais.setText("relaché");
                if (relaisEtat.contains("1")) valContinuRelais.setText("enclenché");
            }

            if (relaisCompteur.length() > 0)
            {
                if (!relaisCompteur.contains("null"))
                {
                    if ((relaisCompteur.length() == 1) && (relaisCompteur.contains("1")))
                        valContinuRelais.setText(relaisCompteur + " impulsion");
                    else valContinuRelais.setText(relaisCompteur + " impulsions");
                }
            }
        }
        catch (Exception e)
        {
            valContinuRelais.setText(" --- ");
        }

        // When the type code does not parse, a toast shows it and the display falls back to height
        // (0).
        Integer typeCalcul = 0;
        try
        {
            typeCalcul = Integer.parseInt(signalTypeCalcul);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Catch conversion typeCalcul:" + signalTypeCalcul, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // Overflow display: a signalCalcule above 0.5 means an overflow is in progress, and the
        // totaliser holds minutes.
        if (typeCalcul == 4)
        {
            try
            {
                titreContinuCalcul.setText("Etat de surverse");
                if (Float.parseFloat(signalCalcule) > 0.5f)
                    valContinuCalcul.setText("Surverse en cours");
                else
                    valContinuCalcul.setText("Pas de surverse");
            }
            catch (Exception e)
            {
                valContinuCalcul.setText(" --- ");
                e.printStackTrace();
            }

            if (!modeAffichageAvance)
            {
                try
                {
                    titreContinuTotalisateur.setText("Compteur général");
                    // Minutes are split by repeated subtraction: 1505 minus 1440 leaves 65 and 1
                    // day, and minus 60 leaves 5 and 1 hour, so the label reads "1j 1h 5m". Only
                    // the last part is rounded.
                    Float Minutes = Float.parseFloat(signalTotalisateur);
                    String Tm = "", Th = "", Td = "";
                    int Diviseur;

                    Diviseur = 24 * 60; //Jours
                    int nb = 0;
                    while (Minutes >= Diviseur)
                    {
                        Minutes = Minutes - Diviseur;
                        nb++;
                    }
                    Td = String.valueOf(nb) + "j ";

                    Diviseur = 60; //Heures
                    nb = 0;
                    while (Minutes >= Diviseur)
                    {
                        Minutes = Minutes - Diviseur;
                        nb++;
                    }
                    Th = String.valueOf(nb) + "h ";

                    Tm = String.format(Locale.US, "%.0f", Minutes) + "m";

                    Spanned TempsAffichage = Html.fromHtml(Td + Th + Tm);
                    valContinuTotalisateur.setText(TempsAffichage);
                }
                catch (Exception e)
                {
                    valContinuTotalisateur.setText(" --- ");
                    e.printStackTrace();
                }
            }
        }

        // Flow types 1 to 3: the value arrives in m3/h, and Html.fromHtml renders the superscript
        // 3.
        if ((typeCalcul > 0) && (typeCalcul < 4))
        {
            try
            {
                titreContinuCalcul.setText("Débit");
                String unite;
                Float debit = Float.parseFloat(signalCalcule);
                if (!conversionLitreParSeconde)
                {
                    unite = " m<SUP>3</SUP>/h";
                }
                else
                {
                    unite = " l/s";
                    debit = debit / 3.6f;
                }

                // Precision drops as the value grows: two decimals up to 100000, one above 100000,
                // none above 1000000. For example, 250000 shows "250000.0".
                String texte = String.format(Locale.US, "%.2f", debit) + unite;
                if (debit > 100000f) texte = String.format(Locale.US, "%.1f", debit) + unite;
                if (debit > 1000000f) texte = String.format(Locale.US, "%.0f", debit) + unite;

                Spanned debitHTML = Html.fromHtml(texte);
                valContinuCalcul.setText(debitHTML);
            }
            catch (Exception e)
            {
                valContinuCalcul.setText(" --- ");
                e.printStackTrace();
            }

            if (!modeAffichageAvance)
            {
                try
                {
                    titreContinuTotalisateur.setText("Totalisateur");
                    Float total = Float.parseFloat(signalTotalisateur);

                    // Same scheme with higher limits: two decimals up to 1000000 m3, one above,
                    // none above 10000000.
                    String texte = String.format(Locale.US, "%.2f", total) + " m<SUP>3</SUP>";
                    if (total > 1000000f) texte = String.format(Locale.US, "%.1f", total) + " m<SUP>3</SUP>";
                    if (total > 10000000f) texte = String.format(Locale.US, "%.0f", total) + " m<SUP>3</SUP>";

                    Spanned totalHTML = Html.fromHtml(texte);
                    valContinuTotalisateur.setText(totalHTML);
                }
                catch (Exception e)
                {
                    valContinuTotalisateur.setText(" --- ");
                    e.printStackTrace();
                }
            }
        }

        // Signal type: the computed value divided by 385.5 is shown in volts to three decimals, so
        // 1542 gives 4.000 V; no totaliser is shown.
        if (typeCalcul == 5)
        {
            try
            {
                titreContinuCalcul.setText("Signal");
                Float signal = Float.parseFloat(signalCalcule) / 385.5f;
                String texte = String.format(Locale.US, "%.3f", signal) + " V";
                Spanned signalHTML = Html.fromHtml(texte);
                valContinuCalcul.setText(signalHTML);
            }
            catch (Exception e)
            {
                valContinuCalcul.setText(" --- ");
                e.printStackTrace();
            }

            if (!modeAffichageAvance)
            {
                try
                {
                    titreContinuTotalisateur.setText("");
                    valContinuTotalisateur.setText("");
                }
                catch (Exception e)
                {
                    valContinuTotalisateur.setText("");
                    e.printStackTrace();
                }
            }
        }

        // Height type: shown in mm with one decimal; the totaliser area is emptied.
        if (typeCalcul == 0)
        {
            try
            {
                titreContinuCalcul.setText("Hauteur");
                Float hauteur = Float.parseFloat(signalCalcule);
                String texte = String.format(Locale.US, "%.1f", hauteur) + " mm";
                Spanned hauteurHTML = Html.fromHtml(texte);
                valContinuCalcul.setText(hauteurHTML);
            }
            catch (Exception e)
            {
                valContinuCalcul.setText(" --- ");
                e.printStackTrace();
            }

            if (!modeAffichageAvance)
            {
                try
                {
                    titreContinuTotalisateur.setText("");
                    valContinuTotalisateur.setText("");
                }
                catch (Exception e)
                {
                    valContinuTotalisateur.setText("");
                    e.printStackTrace();
                }
            }
        }

        // The toast appears only while the clock label still contains "HEURE". The block below
        // replaces that label with "HORLOGE DLK…", so the toast normally shows once. A slope that
        // does not parse shows no toast. A negative slope is reported as an ultrasonic sensor.
        if ((EepromInterne.getProgVersion() > 1) || (EepromInterne.getProgRevision() >= 12))
            if (TextMesureHeure.getText().toString().contains("HEURE"))
            {
                try
                {
                    String typeSignal = "INFO : Capteur BB ou PIEZO";
                    if (Float.parseFloat(penteCalibrationActuelle) < 0) typeSignal = "INFO : Capteur ultrason";
                    // P is the slope times 385.5, so 0.02 gives "INFO : Capteur BB ou PIEZO P=
                    // 7.7".
                    Toast toast = Toast.makeText(this, typeSignal + " P= " + String.format(Locale.US, "%.1f", Float.parseFloat(penteCalibrationActuelle) * 385.5f), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        if (!modeAffichageAvance)
        {
            // Each part of the time is padded to two digits, and a colon follows only the first
            // two parts, so "9:5:30" gives "09:05:30". An empty time gives "0:".
            String[] split = heure.split(":");
            String texte = "HORLOGE DLK\n";
            for (int i = 0; i < split.length; i++)
            {
                if (split[i].length() > 1) texte = texte + split[i];
                else texte = texte + "0" + split[i];
                if (i < 2) texte = texte + ":";
            }
            TextMesureHeure.setText(texte);
        }

        // The else binds to the inner if. In advanced mode neither method runs, and in standard
        // mode any errorState other than 1 is shown as an error. An errorState that does not
        // parse (garbled frame) leaves the last indication.
        if (!modeAffichageAvance) try
        {
            if (Integer.parseInt(errorState) == 1) indiqueOk();
            else indiqueErreur();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        // Back to 1 so the tick that called this method falls through to its action == 1 branch
        // and starts the next read at once.
        action = 1;
        // The shared receive buffer is emptied once it holds more than 2048 characters.
        if (ReceptionModeContinu.length() > 2048)
            ReceptionModeContinu = "";

        if (!modeAffichageAvance) try
        {
            // The sensor is shown as waiting when its supply reads strictly between 3 and 5 V, or
            // above 900. So 4.2 and 950 wait, while 2.0 and 14.0 do not.
            if (((Float.parseFloat(niveauVCapt) > 900.0f) || (Float.parseFloat(niveauVCapt) < 5.0f)) && Float.parseFloat(niveauVCapt) > 3.0f)
            {
                valContinuCalcul.setText("En attente...");
                valContinuHauteur.setText(" en attente...");
                TextMesureCapteur.setText("CAPTEUR\nen attente...");
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        // Advanced mode turns the status labels into height-offset buttons, whose texts match the
        // steps the click handlers add to Decalage. The totalisator area shows the low-signal
        // correction counters instead, or " --- " when they do not parse.
        if (modeAffichageAvance)
        {
            TextMesurePile.setTextColor(Color.WHITE);
            TextMesureCr.setTextColor(Color.WHITE);
            TextMesureError.setTextColor(Color.WHITE);
            TextMesureCr.setTextColor(Color.WHITE);
            TextMesureHeure.setTextColor(Color.WHITE);
            TextMesureCapteur.setTextColor(Color.WHITE);
            TextMesureQuitter.setTextColor(Color.WHITE);

            TextMesurePile.setText("+ 1mm");
            TextMesureError.setText("- 1mm");
            TextMesureCr.setText("+ 10mm");
            TextMesureHeure.setText("- 10mm");
            TextMesureCapteur.setText("+ 100mm");
            TextMesureQuitter.setText("- 100mm");

            titreContinuTotalisateur.setText("Correction 'signal faible'");
            try
            {
                // Both counters are rounded to whole numbers, so "3" and "1" give "Corrigé :
                // 3\nMémorisé : 1".
                valContinuTotalisateur.setText(String.format(Locale.US, "Corrigé : %.0f\nMémorisé : %.0f", Float.parseFloat(signalFaibleCptOK), Float.parseFloat(signalFaibleCptPB)));
            }
            catch (Exception e)
            {
                valContinuTotalisateur.setText(" --- ");
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mesure_continu, menu);
        // Kept for indiqueOk and indiqueErreur, which change the check item's icon and title.
        monMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The help content is passed through the static AideActivity.htmlAsString, which is set
        // before startActivity.
        if (id == R.id.action_help)
        {
            Intent intent = new Intent(this, AideActivity.class);
            AideActivity.htmlAsString = getString(R.string.html_mesure);
            startActivity(intent);
            return true;
        }

        // The status item only displays state; clicks on it are consumed with no action.
        if (id == R.id.menu_check) return true;

        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void CloseCOM()
    {
        Toast.makeText(getApplicationContext(), "Fermeture bluetooth ...", Toast.LENGTH_SHORT).show();
        BluetoothDisconnect();
    }

    /**
     * Tests the existing link on a background thread behind a cancellable progress dialog. check
     * becomes true, then false if Bluetooth_Busy is false or the socket is not connected, and
     * either failure also disconnects. Progress moves through 1, 50 and 100. Any exception closes
     * the dialog and ends the activity.
     */
    public void checkCOM()
    {
        // Set below 100 before viewProgress so its polling loop runs.
        VariableGeneral.CntProgress = 1;
        viewProgress(null, "Contrôle de la connexion Bluetooth", true);
        new Thread()
        {
            public void run()
            {
                try
                {
                    try
                    {
                        sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    // Both tests run even when the first fails, so messageErreur can receive both
                    // notes.
                    check = true;
                    if (!Bluetooth_Busy)
                    {
                        BluetoothDisconnect();
                        messageErreur = messageErreur + "\ncheckCom Busy.failed !";
                        check = false;
                    }

                    VariableGeneral.CntProgress = 50;
                    if (!bluetoothSocket.isConnected())
                    {
                        messageErreur = messageErreur + "\ncheckCom Socket.failed !";
                        BluetoothDisconnect();
                        check = false;
                    }
                    VariableGeneral.CntProgress = 100;
                }
                catch (Exception e)
                {
                    messageErreur = messageErreur + "\ncheckCom Catch !";

                    VariableGeneral.CntProgress = 100;
                    finish();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Connects on a background thread behind a cancellable progress dialog. On success, check,
     * passage and action are reset so the next tick starts a read. On failure only the dialog
     * closes and the note is logged, so the timer tries again later. An exception ends the
     * activity.
     */
    public void OpenCOM()
    {
        VariableGeneral.CntProgress = 1;
        viewProgress(null, "Ouverture de la connexion Bluetooth", true);
        new Thread()
        {
            public void run()
            {
                try
                {
                    if (!BluetoothConnect())
                    {
                        VariableGeneral.CntProgress = 100;
                        messageErreur = messageErreur + "\nOpenCom failed !";
                    }
                    else
                    {
                        check = true;
                        passage = 0;
                        action = 1;
                        VariableGeneral.CntProgress = 100;
                    }
                }
                catch (Exception e)
                {
                    messageErreur = messageErreur + "\nOpenCom Catch !";
                    VariableGeneral.CntProgress = 100;
                    finish();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A java.util.Timer keeps running on its own thread until cancelled, so without this the ticks
     * would go on calling into a destroyed activity.
     */
    public void onDestroy()
    {
        if (mytimer != null)
        {
            mytimer.cancel();
            mytimer = null;
        }
        super.onDestroy();
    }

    /**
     * Resets the polling state each time the activity becomes visible: empty receive buffer,
     * action 1, passage 0 and check true. CntProgress at 100 ends any running viewProgress loop.
     * Because onCreate runs before onStart, the premierDemarrageContinu set here is the value the
     * next onCreate reads.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        ReceptionModeContinu = "";
        premierDemarrageContinu = true;
        VariableGeneral.CntProgress = 100;
        passage = 0;
        action = 1;
        check = true;
    }

    /**
     * Reads one frame on its own thread, started by the constructor, and sends any pending offset.
     * Success sets action to 2 for the timer to display; any failure closes the link and clears
     * check so the timer reconnects.
     */
    private class LireContinu implements Runnable
    {
        private Thread LireContinu_Thread = null;

        private LireContinu()
        {
            LireContinu_Thread = new Thread(this);
            LireContinu_Thread.start();
        }

        @Override
        public void run()
        {
            boolean ok = false, okDecalage = false;
            try
            {
                ok = btProtocol.bLireModeContinu();
            }
            catch (InterruptedException e)
            {
                messageErreur = messageErreur + "\nCatch_LireModeContinu" + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                check = false;
                e.printStackTrace();
            }

            if (ok)
            {
                // With a read that succeeded and Decalage at 12, bDecalage is called and Decalage
                // becomes 0 even if bDecalage returns false. Only an InterruptedException keeps
                // the offset for the next read. With no offset, okDecalage is true.
                if (Decalage != 0)
                {
                    okDecalage = false;
                    try
                    {
                        okDecalage = btProtocol.bDecalage();
                        Decalage = 0;
                    }
                    catch (InterruptedException e)
                    {
                        messageErreur = messageErreur + "\nErreur : Decalage !" + e.getMessage();
                        e.printStackTrace();
                    }
                    VariableGeneral.CntProgress = 0;
                }
                else okDecalage = true;
            } else
            {
                VariableGeneral.CntProgress = 100;
            }

            // Reaching 100 ends any progress loop that is polling the counter.
            MessProgress = " - fin - ";
            VariableGeneral.CntProgress = 100;
            // Both steps must succeed; a refused offset counts as a failed read and forces a
            // reconnect.
            if (ok && okDecalage)
            {
                action = 2;
            } else
            {
                BluetoothCommunication.BluetoothDisconnect();
                check = false;

                VariableGeneral.CntProgress = 100;
            }

        }
    }
}

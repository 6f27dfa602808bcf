/*
 * Runs the calibration screen of a DLK unit over Bluetooth: it reads the unit's current
 * calibration and live sensor readings, lets the user build a new two-point linear calibration,
 * and sends it back. Edits go into the Nouvelle fields of VariableGeneral.Calibration. The values
 * read from the unit are shown from the Actuel fields, and two stored sets (CalUS and CalPZ) can
 * be imported or overwritten. Each Bluetooth exchange runs on its own worker thread. The workers
 * report back only through shared state: VariableGeneral.CntProgress drives the progress dialog,
 * while action and refrechView are picked up by a once-per-second timer task on the UI thread that
 * redraws the screen. ChampModifie records unsent edits and guards leaving the screen.
 */
package fr.fentavel.dlk301;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CalibrationActivity extends AppCompatActivity {

    private final static int REQUEST_CODE=11;

    /**
     * Protocol object shared by the four worker classes below. Each worker makes blocking calls on
     * it (bLireCalibration, bLireCalCapteur, bLireCapteur, bEnrCalibration, bEnrCalCapteur), and
     * each catches the InterruptedException those calls declare.
     */
    private BluetoothProtocol btProtocol = new BluetoothProtocol();
    /**
     * Public static buffer that onStart empties each time the screen becomes visible; no other
     * line of this class reads or writes it.
     */
    public static String ReceptionBufferCalibration = "";

    /**
     * Holds the dialog of the latest viewProgress call. The polling thread started there reads
     * this field rather than a local copy, so it dismisses whichever dialog the field holds when
     * CntProgress reaches 100.
     */
    private ProgressDialog progress;

    /**
     * Timer that drives the screen. It is created only in onCreate while
     * premierDemarrageCalibration is set, and onDestroy cancels it.
     */
    private Timer mytimer;
    private TimerTask mytimertask;

    /**
     * Handler passed to every Dialogue call, including the calls made from worker threads.
     */
    private Handler handler = new Handler();

    /**
     * Activity reference used by the anonymous listeners and inner worker classes to build dialogs
     * and inflate layouts.
     */
    private Context context = this;

    private int CntProgress = 60;
    /**
     * Reconnect counter used while the link is down. The timer calls OpenCOM only when this is 0
     * and then increments it, wrapping from above 100 back to 1. OpenCOM therefore runs once until
     * a successful OpenCOM, onStart or the floating button resets it to 0.
     */
    private char passage = 0;
    /**
     * Step request for the timer. 1 starts LireCalibration on the next tick, 2 (set by
     * LireCalibration on success) redraws through AfficheCalibration, and 0 means nothing is
     * pending. Actions that start their own exchange set it to 0, and EnrCalibration sets it back
     * to 1 so the unit is read again after a write.
     */
    private char action = 1;
    /**
     * Lets the timer act on the link. It becomes true when checkCOM finishes, when OpenCOM
     * succeeds, and in onStart. While it is false the timer only paints the bar red and restarts
     * checkCOM whenever the progress counter sits at 100.
     */
    private boolean check = false;

    // 0 = signal, 1 = point S1, 2 = point S2, 10 = nothing to refresh
    private char refrechView = 10;
    private boolean SauvegardeCalibrationUs = false;
    private boolean SauvegardeCalibrationPz = false;
    /**
     * Set by every edit of a calibration value and cleared only by a successful read or write.
     * While it is true, the timer hides the toolbar arrow, the back key asks before leaving, and
     * BtnEnregistrerCalibration agrees to send; otherwise that method only shows a toast.
     */
    private boolean ChampModifie = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(VariableGeneral.AppName);

        FloatingActionButton fab = findViewById(R.id.fab);
        // The floating button discards edits and forces a fresh read. It restores the flags
        // onStart sets, so on the next tick with the link up, action 1 starts LireCalibration, and
        // that read's success clears ChampModifie.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Recharger les données sans enregistrer ...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                Dialogue.ShowConfirmationDialog("Recharger les données", "Voulez vous recharger les données depuis le DLK sans enregistrer les modifications\nConfirmer ?", R.drawable.sign_question_icon, context ,handler, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                VariableGeneral.premierDemarrageCalibration=true;
                                // A counter of 100 also ends the loop of any progress thread still
                                // polling from an earlier viewProgress.
                                VariableGeneral.CntProgress = 100;
                                passage=0;
                                action=1;

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );

            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Button btnMesureSignalCapteur = findViewById(R.id.BtnMesureSignalCapteur);
        Button btnDistanceDuZero = findViewById(R.id.BtnDistanceDuZero);
        Button btnSignalFaibleEtat = findViewById(R.id.BtnSignalFaibleEtat);
        Button btnSignalFaibleSeuil = findViewById(R.id.BtnSignalFaibleSeuil);

        Button btnMesureS1Capteur = findViewById(R.id.BtnMesureS1Capteur);
        Button btnE1Capteur = findViewById(R.id.BtnE1Capteur);
        Button btnMesureS2Capteur = findViewById(R.id.BtnMesureS2Capteur);
        Button btnE2Capteur = findViewById(R.id.BtnE2Capteur);

        Button btnCalculCalibration = findViewById(R.id.BtnCalculCalibration);
        Button btnEnregistrerCalibration = findViewById(R.id.BtnEnregistrerCalibration);
        Button btnCalculResetValeur = findViewById(R.id.BtnCalculResetValeur);

        Button btnCalUSImporter = findViewById(R.id.BtnCalUSImporter);
        Button btnCalUSSauvegarder = findViewById(R.id.BtnCalUSSauvegarder);
        Button btnCalPZImporter = findViewById(R.id.BtnCalPZImporter);
        Button btnCalPZSauvegarder = findViewById(R.id.BtnCalPZSauvegarder);

        final TextView valActuelS1 = findViewById(R.id.ValActuelS1);
        final TextView valActuelE1 = findViewById(R.id.ValActuelE1);
        final TextView valActuelS2 = findViewById(R.id.ValActuelS2);
        final TextView valActuelE2 = findViewById(R.id.ValActuelE2);
        final TextView valActuelPente = findViewById(R.id.ValActuelPente);
        final TextView valActuelOffset = findViewById(R.id.ValActuelOffset);
        final TextView tValSignalCapteur = findViewById(R.id.ValSignalCapteur);
        final TextView valDistanceDuZero = findViewById(R.id.ValDistanceDuZero);
        final TextView valSignalFaibleSeuil = findViewById(R.id.ValSignalFaibleSeuil);

        final TextView tValMesureS1Capteur = findViewById(R.id.ValMesureS1Capteur);
        final TextView tValE1Capteur = findViewById(R.id.ValE1Capteur);
        final TextView tValMesureS2Capteur = findViewById(R.id.ValMesureS2Capteur);
        final TextView tValE2Capteur = findViewById(R.id.ValE2Capteur);
        TextView valCalculPente = findViewById(R.id.ValCalculPente);
        TextView valCalculOffset = findViewById(R.id.ValCalculOffset);
        ToggleButton toggleBtnSignalFaibleEtat = findViewById(R.id.toggleBtnSignalFaibleEtat);
        toggleBtnSignalFaibleEtat.setChecked(false);

        TextView texteCalEnrUS = findViewById(R.id.TexteCalEnrUS);
        TextView texteCalEnrPZ = findViewById(R.id.TexteCalEnrPZ);

        // Sensor names shorter than two characters are replaced by default labels. The names are
        // shown here, reused in every import and save prompt, and upper-cased by
        // AfficheCalibration.
        if (VariableGeneral.pref_Capteur1 .length() < 2) VariableGeneral.pref_Capteur1 = "capteur ultrason";
        if (VariableGeneral.pref_Capteur2 .length() < 2) VariableGeneral.pref_Capteur2 = "capteur piezo (ou bulle à bulle)";

        texteCalEnrUS.setText(VariableGeneral.pref_Capteur1);
        texteCalEnrPZ.setText(VariableGeneral.pref_Capteur2);

        // Fields start blank or at zero until AfficheCalibration fills them after the first
        // successful read.
        valActuelS1.setText("");
        valActuelE1.setText("");
        valActuelS2.setText("");
        valActuelE2.setText("");
        valActuelPente.setText("");
        valActuelOffset.setText("");


        tValSignalCapteur.setText("");
        valDistanceDuZero.setText("");
        valSignalFaibleSeuil.setText("0");

        tValMesureS1Capteur.setText("0");
        tValE1Capteur.setText("0");
        tValMesureS2Capteur.setText("0");
        tValE2Capteur.setText("0");
        valCalculPente.setText("0");
        valCalculOffset.setText("0");


        // Starts the link check at once. checkCOM sets check to true when it ends, and the timer
        // needs that before it reconnects or reads.
        checkCOM();

        btnMesureSignalCapteur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler here acts only while BluetoothCommunication.Bluetooth_Busy is
                // true, which is the state in which the timer paints the bar green; otherwise the
                // tap is ignored without any message.
                if (BluetoothCommunication.Bluetooth_Busy)
                {
                    BtnMesureSignalCapteur();
                }
            }
        });

        btnDistanceDuZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Correcting the height needs a live reading. The signal text stays empty until a
                // BtnMesureSignalCapteur result is drawn, and BtnEnregistrerCalibration empties it
                // again, so fewer than two characters means there is no current reading.
                if (tValSignalCapteur.length() < 2) {

                    Dialogue.ShowSimpleDialog("Information", "Vous devez d'abord mesurer le signal du capteur avant de corriger la hauteur !", R.drawable.sign_info_icon, context, handler, null, null);
                }
                else if (BluetoothCommunication.Bluetooth_Busy)
                {
                    // Access levels in this screen: the height correction, the direct offset edit
                    // and sending the calibration need pref_Niveau above 1; every other
                    // calibration edit needs above 2. Below the level, the handler shows a toast
                    // and does nothing else.
                    if (VariableGeneral.pref_Niveau > 1) {
                        BtnDistanceDuZero();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This button only explains the correction. The state itself is held by the toggle and
        // copied into SignalFaibleEtat when sending.
        btnSignalFaibleEtat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BluetoothCommunication.Bluetooth_Busy)
                {
                    if (VariableGeneral.pref_Niveau > 2) {
                        BtnSignalFaibleEtat();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Tapping the toggle marks the calibration as changed and shows the explanation. Its
        // checked state reaches SignalFaibleEtat only inside BtnEnregistrerCalibration, and only
        // for levels above 2.
        toggleBtnSignalFaibleEtat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        ChampModifie = true;
                        BtnSignalFaibleEtat();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSignalFaibleSeuil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        BtnSignalFaibleSeuil();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnMesureS1Capteur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        BtnMesureS1Capteur();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnE1Capteur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        BtnE1Capteur();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the E1 value opens the same editor as its button; the E2 value below does the
        // same for point 2.
        tValE1Capteur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        BtnE1Capteur();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnMesureS2Capteur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        BtnMesureS2Capteur();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnE2Capteur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        BtnE2Capteur();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }

            }
        });

        tValE2Capteur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        BtnE2Capteur();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Recomputes slope and offset from the two Nouvelle points currently held, whether they
        // were measured, typed or imported.
        btnCalculCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        BtnCalculCalibration();
                    } else
                        Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCalculResetValeur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        BtnCalculResetValeur();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnEnregistrerCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 1) {
                        BtnEnregistrerCalibration();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the offset value edits it directly in mm, whereas BtnDistanceDuZero derives it
        // from a target water height.
        valDistanceDuZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 1) {
                        TextDistanceDuZero();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping a signal value lets the user type it in volts instead of measuring it from the
        // sensor.
        tValMesureS1Capteur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        TextMesureS1Capteur();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tValMesureS2Capteur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {
                        TextMesureS2Capteur();
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Import copies the stored ultrasonic set (CalUS_*) into the Nouvelle fields and their
        // labels, then recomputes slope and offset at once with BtnCalculCalibration. Nothing goes
        // to the unit until the user sends.
        btnCalUSImporter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {

                        // Raw signal values are divided by 385.5 wherever they are shown in volts,
                        // and typed volts are multiplied by the same factor; a raw value of 771
                        // shows as 2.000 V. Scale values E1 and E2 are shown unscaled in mm.
                        Dialogue.ShowConfirmationDialog("Confirmation", "Importer la calibration mémorisé du " + VariableGeneral.pref_Capteur1 + " ?" +
                                        "\nLes coefficients seront copiés dans REFAIRE LA CALIBRATION, ensuite appuyer sur le bouton CALCULER CALIBRATION." +
                                        "\n S1=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getCalUS_S1() / 385.5f) + " V" +
                                        "\n E1=" + VariableGeneral.Calibration.getCalUS_E1() + " mm" +
                                        "\n S2=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getCalUS_S2() / 385.5f) + " V" +
                                        "\n E2=" + VariableGeneral.Calibration.getCalUS_E2() + " mm"
                                , R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        tValMesureS1Capteur.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getCalUS_S1() / 385.5f) + " V");
                                        tValE1Capteur.setText(VariableGeneral.Calibration.getCalUS_E1() + " mm");
                                        tValMesureS2Capteur.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getCalUS_S2() / 385.5f) + " V");
                                        tValE2Capteur.setText(VariableGeneral.Calibration.getCalUS_E2() + " mm");

                                        VariableGeneral.Calibration.setNouvelleSignal1(VariableGeneral.Calibration.getCalUS_S1());
                                        VariableGeneral.Calibration.setNouvelleEchelle1(VariableGeneral.Calibration.getCalUS_E1());
                                        VariableGeneral.Calibration.setNouvelleSignal2(VariableGeneral.Calibration.getCalUS_S2());
                                        VariableGeneral.Calibration.setNouvelleEchelle2(VariableGeneral.Calibration.getCalUS_E2());
                                        ChampModifie = true;

                                        Dialogue.ShowSimpleDialog("Information", "Importé avec succès !\nAttention, les modifications n'ont pas été enregistrées !", R.drawable.sign_info_icon, context, handler, null, null);

                                        // Recomputing also resets the zero offset and the
                                        // low-signal state to 0 and sets ChampModifie again.
                                        BtnCalculCalibration();

                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(CalibrationActivity.this, "Importation annulée !", Toast.LENGTH_LONG).show();
                                    }
                                });

                    } else
                        Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Saving copies the unit's current calibration (Actuel fields), not the edited Nouvelle
        // fields, into the stored ultrasonic set, then writes it through EnrCalCapteur.
        btnCalUSSauvegarder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {


                        Dialogue.ShowConfirmationDialog("Confirmation", "Sauvegarder les coefficients de la calibration du " + VariableGeneral.pref_Capteur1 + " ?" +
                                "\n S1=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getActuelSignal1() / 385.5f) + " V" +
                                "\n E1=" + VariableGeneral.Calibration.getActuelEchelle1() + " mm" +
                                "\n S2=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getActuelSignal2() / 385.5f) + " V" +
                                "\n E2=" + VariableGeneral.Calibration.getActuelEchelle2() + " mm"
                                , R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        VariableGeneral.Calibration.setCalUS_S1(VariableGeneral.Calibration.getActuelSignal1());
                                        VariableGeneral.Calibration.setCalUS_E1(VariableGeneral.Calibration.getActuelEchelle1());
                                        VariableGeneral.Calibration.setCalUS_S2(VariableGeneral.Calibration.getActuelSignal2());
                                        VariableGeneral.Calibration.setCalUS_E2(VariableGeneral.Calibration.getActuelEchelle2());

                                        // CntProgress must be below 100 before viewProgress
                                        // starts, or its polling loop ends at once. EnrCalCapteur
                                        // raises it to 100 when the write returns.
                                        VariableGeneral.MessProgress = "Initialisation";
                                        VariableGeneral.CntProgress = 0;
                                        viewProgress(null, "Sauvegarder la calibration du " + VariableGeneral.pref_Capteur1, false);
                                        // The worker starts its own thread in its constructor, so
                                        // the new instance needs no reference.
                                        new CalibrationActivity.EnrCalCapteur();


                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(CalibrationActivity.this, "Sauvegarde annulée !", Toast.LENGTH_LONG).show();
                                    }
                                });

                    } else
                        Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same as the ultrasonic import, but the values come from the CalPZ_* set.
        btnCalPZImporter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {

                        Dialogue.ShowConfirmationDialog("Confirmation", "Importer la calibration mémorisé du " + VariableGeneral.pref_Capteur2 + " ?" +
                                        "\nLes coefficients seront copiés dans REFAIRE LA CALIBRATION, ensuite appuyer sur le bouton CALCULER CALIBRATION." +
                                        "\n S1=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getCalPZ_S1() / 385.5f) + " V" +
                                        "\n E1=" + VariableGeneral.Calibration.getCalPZ_E1() + " mm" +
                                        "\n S2=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getCalPZ_S2() / 385.5f) + " V" +
                                        "\n E2=" + VariableGeneral.Calibration.getCalPZ_E2() + " mm"
                                , R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        tValMesureS1Capteur.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getCalPZ_S1() / 385.5f) + " V");
                                        tValE1Capteur.setText(VariableGeneral.Calibration.getCalPZ_E1() + " mm");
                                        tValMesureS2Capteur.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getCalPZ_S2() / 385.5f) + " V");
                                        tValE2Capteur.setText(VariableGeneral.Calibration.getCalPZ_E2() + " mm");

                                        VariableGeneral.Calibration.setNouvelleSignal1(VariableGeneral.Calibration.getCalPZ_S1());
                                        VariableGeneral.Calibration.setNouvelleEchelle1(VariableGeneral.Calibration.getCalPZ_E1());
                                        VariableGeneral.Calibration.setNouvelleSignal2(VariableGeneral.Calibration.getCalPZ_S2());
                                        VariableGeneral.Calibration.setNouvelleEchelle2(VariableGeneral.Calibration.getCalPZ_E2());

                                        ChampModifie = true;

                                        Dialogue.ShowSimpleDialog("Information", "Importé avec succès !\nAttention, les modifications n'ont pas été enregistrées !", R.drawable.sign_info_icon, context, handler, null, null);

                                        BtnCalculCalibration();

                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(CalibrationActivity.this, "Importation annulée !", Toast.LENGTH_LONG).show();
                                    }
                                });

                    } else
                        Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Same as the ultrasonic save, but the Actuel values go into the CalPZ_* set. Both sets
        // are written through the same bEnrCalCapteur call.
        btnCalPZSauvegarder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    if (VariableGeneral.pref_Niveau > 2) {


                        Dialogue.ShowConfirmationDialog("Confirmation", "Sauvegarder les coefficients de la calibration du " + VariableGeneral.pref_Capteur2 +" ?" +
                                        "\n S1=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getActuelSignal1() / 385.5f) + " V" +
                                        "\n E1=" + VariableGeneral.Calibration.getActuelEchelle1() + " mm" +
                                        "\n S2=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getActuelSignal2() / 385.5f) + " V" +
                                        "\n E2=" + VariableGeneral.Calibration.getActuelEchelle2() + " mm"
                                , R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        VariableGeneral.Calibration.setCalPZ_S1(VariableGeneral.Calibration.getActuelSignal1());
                                        VariableGeneral.Calibration.setCalPZ_E1(VariableGeneral.Calibration.getActuelEchelle1());
                                        VariableGeneral.Calibration.setCalPZ_S2(VariableGeneral.Calibration.getActuelSignal2());
                                        VariableGeneral.Calibration.setCalPZ_E2(VariableGeneral.Calibration.getActuelEchelle2());

                                        VariableGeneral.MessProgress = "Initialisation";
                                        VariableGeneral.CntProgress = 0;
                                        viewProgress(null, "Sauvegarder la calibration du " + VariableGeneral.pref_Capteur2, false);
                                        new CalibrationActivity.EnrCalCapteur();


                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(CalibrationActivity.this, "Sauvegarde annulée !", Toast.LENGTH_LONG).show();
                                    }
                                });

                    } else
                        Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The timer is built only while this shared flag is set. Clearing it here stops another
        // onCreate from adding a second timer until onStart, the floating button or the action 2
        // step sets the flag again.
        if (VariableGeneral.premierDemarrageCalibration) {
            VariableGeneral.premierDemarrageCalibration = false;

            // Periodic refresh: connection state, calibration loading and sensor readings
            mytimer = new Timer();
            mytimertask = new TimerTask() {
                public void run() {
                    // The timer task runs on the timer's own thread, so all view work is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // Bar colour shows the link state on every tick: green while
                            // Bluetooth_Busy is true, red otherwise or before check is set.
                            View calibrationBarView = findViewById(R.id.CalibrationBarView);

                            if (check) {

                                final TextView tValSignalCapteur = findViewById(R.id.ValSignalCapteur);
                                final TextView tValMesureS1Capteur = findViewById(R.id.ValMesureS1Capteur);
                                final TextView tValMesureS2Capteur = findViewById(R.id.ValMesureS2Capteur);

                                // While edits are pending, the toolbar arrow is hidden. That arrow
                                // calls onBackPressed directly, not the unsaved-changes prompt in
                                // onKeyDown.
                                if (ChampModifie) getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                else getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                                if (BluetoothCommunication.Bluetooth_Busy) {

                                    calibrationBarView.setBackgroundColor(Color.GREEN);

                                    // Action 2 redraws from the values just read.
                                    // AfficheCalibration resets action to 0, so this happens once
                                    // per read.
                                    if (action == 2) {
                                        AfficheCalibration();
                                        VariableGeneral.premierDemarrageCalibration = true;
                                    }
                                    // Action 1 is consumed before the read starts, so later ticks
                                    // do not start a second LireCalibration while this one is
                                    // still running.
                                    if (action == 1) {
                                        action = 0;
                                        VariableGeneral.MessProgress = "Initialisation";
                                        VariableGeneral.CntProgress = 0;
                                        viewProgress(null, "Lecture de la calibration", false);
                                        new CalibrationActivity.LireCalibration();

                                        calibrationBarView.setBackgroundColor(Color.GREEN);
                                    }

                                    // refrechView is set by LireCapteur on its own thread and
                                    // consumed here. It goes back to 10 after each case, so every
                                    // reading is drawn once.
                                    switch (refrechView) {
                                        case 0: {

                                            String myText = "";
                                            // The text depends on the calculation type read from
                                            // the unit. Type 0 gives signal and height; 1 to 3 add
                                            // flow in m3/h and cumul; 4 adds overflow and cumul in
                                            // minutes; 5 gives the signal alone; any other type
                                            // leaves the text empty. Without a sensor, a warning
                                            // line precedes the signal.
                                            if (VariableGeneral.Calibration.getLirePresenceCapteur() == 1) {
                                                if (VariableGeneral.Calibration.getLireTypeCalcul() == 0) {
                                                    myText = "Signal=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getLireCapteurSignal() / 385.5f) + " V";
                                                    myText += "\nHauteur=" + String.format(Locale.US, "%.1f", VariableGeneral.Calibration.getLireCapteurHauteur()) + " mm";
                                                }
                                                if ((VariableGeneral.Calibration.getLireTypeCalcul() > 0) && (VariableGeneral.Calibration.getLireTypeCalcul() < 4)) {
                                                    myText = "Signal=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getLireCapteurSignal() / 385.5f) + " V";
                                                    myText += "\nHauteur=" + String.format(Locale.US, "%.1f", VariableGeneral.Calibration.getLireCapteurHauteur()) + " mm";
                                                    myText += "\nDébit=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getLireCapteurCalcule()) + " m3/h";
                                                    myText += "\nCumul=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getLireCapteurCumul()) + " m3/int";
                                                }
                                                if (VariableGeneral.Calibration.getLireTypeCalcul() == 4) {
                                                    myText = "Signal=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getLireCapteurSignal() / 385.5f) + " V";
                                                    myText += "\nHauteur=" + String.format(Locale.US, "%.1f", VariableGeneral.Calibration.getLireCapteurHauteur()) + " mm";
                                                    myText += "\nSurverse=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getLireCapteurCalcule());
                                                    myText += "\nCumul=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getLireCapteurCumul()) + " min";
                                                }
                                                if (VariableGeneral.Calibration.getLireTypeCalcul() == 5) {
                                                    myText = "Signal=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getLireCapteurSignal() / 385.5f) + " V";
                                                }
                                            } else {
                                                myText = "Pas de capteur !";
                                                myText += "\nSignal=" + String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getLireCapteurSignal() / 385.5f) + " V";
                                            }
                                            tValSignalCapteur.setText(myText);
                                            refrechView = 10;
                                            break;
                                        }

                                        // A reading taken for point 1 becomes the new raw S1 that
                                        // BtnCalculCalibration uses; case 2 does the same for S2.
                                        case 1: {
                                            tValMesureS1Capteur.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getLireCapteurSignal() / 385.5f) + " V");
                                            VariableGeneral.Calibration.setNouvelleSignal1(VariableGeneral.Calibration.getLireCapteurSignal());
                                            refrechView = 10;
                                            break;
                                        }
                                        case 2: {
                                            tValMesureS2Capteur.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getLireCapteurSignal() / 385.5f) + " V");
                                            VariableGeneral.Calibration.setNouvelleSignal2(VariableGeneral.Calibration.getLireCapteurSignal());
                                            refrechView = 10;
                                            break;
                                        }
                                        default:
                                            refrechView = 10;
                                            break;
                                    }
                                }
                                else {
                                    // Link down: a reconnection is attempted only when passage is
                                    // 0.
                                    calibrationBarView.setBackgroundColor(Color.RED);
                                    if (passage == 0) OpenCOM();

                                    // passage is a char counting 1 to 101 and wrapping back, so
                                    // this branch never returns it to 0. Only OpenCOM success,
                                    // onStart or the floating button do that.
                                    if (passage > 100) {
                                        passage = 1;
                                    }
                                    passage++;

                                }
                            }
                            else {
                                calibrationBarView.setBackgroundColor(Color.RED);
                                // Before the link check has completed, a new checkCOM starts only
                                // once the previous progress run has left the counter at exactly
                                // 100.
                                if (VariableGeneral.CntProgress == 100) checkCOM();
                            }

                        }
                    });

                }
            };
            // First tick after 500 ms, then one every 1000 ms, so a worker's result can take up to
            // about a second to appear on screen.
            mytimer.schedule(mytimertask, 500, 1000);
        }

    }

    /**
     * Direct edit of the zero offset in mm. The dialog is prefilled with the current Actuel value
     * and fully selected, so typing replaces it. A parse failure shows a toast and keeps the old
     * value, and the dialog closes either way.
     */
    private void TextDistanceDuZero()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("CORRIGER LA HAUTEUR");
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View frm = inflater.inflate(R.layout.fragment_float, null);
        final EditText input = frm.findViewById(R.id.inputNumber);
        final TextView ADistanceDuZero = findViewById(R.id.ValDistanceDuZero);

        input.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getActuelDistanceZero()));
        int lengthA = input.getText().length();
        Selection.setSelection(input.getText(), 0, lengthA);

        builder.setView(frm);

        TextView txtSousTitre  = frm.findViewById(R.id.sousTitre); txtSousTitre.setText("Entrer/corriger le décalage du zéro sur la mesure de hauteur d'eau.");

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    VariableGeneral.Calibration.setActuelDistanceZero(Float.parseFloat(input.getText().toString()));
                    ADistanceDuZero.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getActuelDistanceZero()) + " mm");
                    ChampModifie = true;
                }
                catch(Exception e){ e.printStackTrace(); Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show(); }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog1 = builder.show();
        Window window = dialog1.getWindow();
        // Opens the soft keyboard together with the dialog. The same call ends every entry dialog
        // in this class.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Manual entry of the point 1 signal in volts. It is stored raw as volts × 385.5, so 2.5 V
     * becomes 963.75, and the label is redrawn from the stored value. Non-numeric input leaves the
     * value unchanged.
     */
    private void TextMesureS1Capteur() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("SIGNAL DU POINT 1");
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View frm = inflater.inflate(R.layout.fragment_float, null);
        final EditText input = frm.findViewById(R.id.inputNumber);
        final TextView AValS1Capteur = findViewById(R.id.ValMesureS1Capteur);

        input.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getNouvelleSignal1() / 385.5f));
        int lengthA = input.getText().length();
        Selection.setSelection(input.getText(), 0, lengthA);

        builder.setView(frm);



        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{

                    VariableGeneral.Calibration.setNouvelleSignal1(Float.parseFloat(input.getText().toString()) * 385.5f);
                    AValS1Capteur.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getNouvelleSignal1() / 385.5f) + " V");
                    ChampModifie = true;


                }
                catch(Exception e){ e.printStackTrace();Toast.makeText(getApplicationContext(), "Erreur de saisie !",Toast.LENGTH_LONG).show(); }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog1 = builder.show();
        Window window = dialog1.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Same entry for point 2, writing the raw Nouvelle S2 signal from typed volts.
     */
    private void TextMesureS2Capteur() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("SIGNAL DU POINT 2");
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View frm = inflater.inflate(R.layout.fragment_float, null);
        final EditText input = frm.findViewById(R.id.inputNumber);
        final TextView AValS2Capteur = findViewById(R.id.ValMesureS2Capteur);

        input.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getNouvelleSignal2() / 385.5f));
        int lengthA = input.getText().length();
        Selection.setSelection(input.getText(), 0, lengthA);

        builder.setView(frm);


        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    VariableGeneral.Calibration.setNouvelleSignal2(Float.parseFloat(input.getText().toString()) * 385.5f);
                    AValS2Capteur.setText(String.format(Locale.US, "%.3f", VariableGeneral.Calibration.getNouvelleSignal2() / 385.5f) + " V");
                    ChampModifie = true;
                }
                catch(Exception e){ e.printStackTrace();Toast.makeText(getApplicationContext(), "Erreur de saisie !",Toast.LENGTH_LONG).show(); }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog1 = builder.show();
        Window window = dialog1.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Shows a non-cancellable horizontal progress dialog and starts a thread that copies
     * VariableGeneral.CntProgress and MessProgress into it until the counter reaches 100. The
     * thread then dismisses the dialog and sets the counter back to 0. Callers must keep the
     * counter below 100 at start, and some worker must raise it to 100, or the dialog stays up.
     */
    public void viewProgress(View view, String Title, Boolean annul)
    {
        // Titles containing Envoi or Sauvegarder (the writes) get the write style and the upload
        // icon; every other title gets the read style and the download icon.
        if (Title.contains("Envoi") || Title.contains("Sauvegarder")) progress = new ProgressDialog(this, R.style.MyAlertDialogStyleWrite);
        else progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        if (Title.contains("Envoi") || Title.contains("Sauvegarder")) progress.setIcon(R.drawable.upload_48);
        else progress.setIcon(R.drawable.download_48);
        progress.setTitle(Title);
        progress.setMessage("Communication Bluetooth avec le DLK...");
        progress.setProgressNumberFormat("sec");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setProgress(0);
        VariableGeneral.StopProgress = false;
        // The cancel button only sets VariableGeneral.StopProgress; no line of this class reads
        // that flag.
        if (annul) progress.setButton(DialogInterface.BUTTON_NEGATIVE, "ANNULER", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { VariableGeneral.StopProgress = true; } });
        progress.show();

        // The loop polls continuously without a pause and updates the dialog from this background
        // thread. An exception from those calls is printed and the loop goes on.
        final Thread t = new Thread() {
            @Override
            public void run() {
                while (VariableGeneral.CntProgress < 100){
                    try{
                        progress.setProgress(VariableGeneral.CntProgress);
                        progress.setProgressNumberFormat(VariableGeneral.MessProgress);
                    }
                    catch (Exception e) {e.printStackTrace();}


                }
                progress.dismiss();
                // After a finished run the counter reads 0, not 100. The timer's checkCOM restart
                // therefore waits for 100 from some other code.
                VariableGeneral.CntProgress = 0;
            }
        };
        t.start();
    }

    /**
     * After confirmation, sets the two points to (0, 0) and (10, 10) with slope 1 and offset 0,
     * which fit each other: 0 + 1 × 10 = 10. The raw Nouvelle signals receive these numbers
     * directly. Nothing is sent, and ChampModifie is left as it was.
     */
    private void BtnCalculResetValeur() {

        Dialogue.ShowConfirmationDialog("Ré-initialiser toutes les valeurs de calibration", "Entrer dans les champs : S1, E1, S2, E2, Pente, Offset des valeurs par défaut.\nConfirmer ?", R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                TextView valMesureS1 = findViewById(R.id.ValMesureS1Capteur);
                TextView valE1 = findViewById(R.id.ValE1Capteur);
                TextView valMesureS2 = findViewById(R.id.ValMesureS2Capteur);
                TextView valE2 = findViewById(R.id.ValE2Capteur);
                TextView valCalculPente = findViewById(R.id.ValCalculPente);
                TextView valCalculOffset = findViewById(R.id.ValCalculOffset);

                valMesureS1.setText(String.valueOf(0f));
                VariableGeneral.Calibration.setNouvelleSignal1(0f);
                valE1.setText(String.valueOf(0f));
                VariableGeneral.Calibration.setNouvelleEchelle1(0f);

                valMesureS2.setText(String.valueOf(10f));
                VariableGeneral.Calibration.setNouvelleSignal2(10f);
                valE2.setText(String.valueOf(10f));
                VariableGeneral.Calibration.setNouvelleEchelle2(10f);

                valCalculPente.setText(String.valueOf(1.0f));
                VariableGeneral.Calibration.setNouvellePente(1f);
                valCalculOffset.setText(String.valueOf(0.0F));
                VariableGeneral.Calibration.setNouvelleOffset(0f);

                Toast.makeText(CalibrationActivity.this, "Calibration...\nReset des valeurs effectué !", Toast.LENGTH_LONG).show();
            }
        },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Reset annulé !",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads one live sensor value. Selector 0 makes LireCapteur request refrechView 0, so the next
     * tick writes the signal and height summary. Action 0 keeps the timer from starting a
     * calibration read meanwhile.
     */
    private void BtnMesureSignalCapteur() {

        action = 0;
        VariableGeneral.MessProgress = "Initialisation";
        VariableGeneral.CntProgress = 0;
        viewProgress(null, "Lecture de SignalCapteur", false);
        new LireCapteur((byte)0);
    }

    private void BtnMesureS1Capteur() {
        action = 0;
        // A power-on confirmation is asked only when ModeDeMesure is 0 or less, the firmware
        // version is 1 or below, and the revision is under 20; otherwise the reading starts
        // directly. Version 1 revision 19 asks, while version 1 revision 20 does not.
        if ((VariableGeneral.ModeDeMesure <= 0) && (ConfigActivity.EepromInterne.getProgVersion() <= 1) && (ConfigActivity.EepromInterne.getProgRevision() < 20) ) {
            Dialogue.ShowConfirmationDialog("Lire le signal 1 du capteur", "Mise sous tension du capteur pour effectuer un point de mesure.\nConfirmer ?", R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            VariableGeneral.MessProgress = "Initialisation";
                            VariableGeneral.CntProgress = 0;
                            viewProgress(null, "Lecture de SignalCapteur (S1)", false);
                            // Selector 1 sends the reading to point 1 through refrechView 1.
                            new LireCapteur((byte) 1);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getApplicationContext(), "Lecture annulée !",Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else {
            VariableGeneral.MessProgress = "Initialisation";
            VariableGeneral.CntProgress = 0;
            viewProgress(null, "Lecture de SignalCapteur (S1)", false);
            new LireCapteur((byte) 1);
        }
    }

    private void BtnMesureS2Capteur() {
        action = 0;
        if ((VariableGeneral.ModeDeMesure <= 0) && (ConfigActivity.EepromInterne.getProgVersion() <= 1) && (ConfigActivity.EepromInterne.getProgRevision() < 20) ) {
            Dialogue.ShowConfirmationDialog("Lire le signal 2 du capteur", "Mise sous tension du capteur pour effectuer un point de mesure.\nConfirmer ?", R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            VariableGeneral.MessProgress = "Initialisation";
                            VariableGeneral.CntProgress = 0;
                            viewProgress(null, "Lecture de SignalCapteur (S2)", false);
                            // Selector 2 sends the reading to point 2 through refrechView 2.
                            new LireCapteur((byte) 2);

                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getApplicationContext(), "Lecture annulée !",Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else {
            VariableGeneral.MessProgress = "Initialisation";
            VariableGeneral.CntProgress = 0;
            viewProgress(null, "Lecture de SignalCapteur (S2)", false);
            new LireCapteur((byte) 2);
        }

    }

    /**
     * Computes the line A = (E2 − E1) / (S2 − S1), B = E1 − A × S1 in raw units, and shows the
     * slope × 385.5, i.e. per volt. With S1 = 385.5 (1 V), E1 = 0, S2 = 3855 (10 V) and E2 = 1000,
     * A ≈ 0.28823, so the shown slope is 111.111 and B ≈ −111.111 mm.
     */
    private void BtnCalculCalibration()
    {
        final TextView valCalculPente = findViewById(R.id.ValCalculPente);
        final TextView valCalculOffset = findViewById(R.id.ValCalculOffset);
        final TextView valDistanceDuZero = findViewById(R.id.ValDistanceDuZero);

        // Line through the two points: A = slope, B = offset
        Float A = VariableGeneral.Calibration.getNouvelleEchelle2() - VariableGeneral.Calibration.getNouvelleEchelle1();
        // Equal signals would divide by zero. In that case A keeps the plain difference E2 − E1.
        if(VariableGeneral.Calibration.getNouvelleSignal2() - VariableGeneral.Calibration.getNouvelleSignal1() !=0)
        {
            A = A / (VariableGeneral.Calibration.getNouvelleSignal2() - VariableGeneral.Calibration.getNouvelleSignal1());
        }
        Float B = VariableGeneral.Calibration.getNouvelleEchelle1() - A * VariableGeneral.Calibration.getNouvelleSignal1();

        Toast.makeText(this, "CALIBRATION =\nCOEFA=" + String.valueOf(A * 385.5F) + "\nCOEFB=" + B , Toast.LENGTH_LONG).show();

        valCalculPente.setText(String.valueOf(A * 385.5F));
        valCalculOffset.setText(String.valueOf(B));

        // A new line resets the zero offset to 0 and the low-signal state to 0. The toggle is not
        // changed, and BtnEnregistrerCalibration copies its state over SignalFaibleEtat when the
        // level is above 2.
        valDistanceDuZero.setText("Décalage=0");
        VariableGeneral.Calibration.setNouvellePente(A);
        VariableGeneral.Calibration.setNouvelleOffset(B);
        VariableGeneral.Calibration.setActuelDistanceZero(0f);
        VariableGeneral.Calibration.setSignalFaibleEtat(0);

        ChampModifie = true;

    }

    /**
     * Sets the offset from a target water height. After an explanatory confirmation, the user
     * enters the height the unit should show; the offset is adjusted so the current reading
     * matches it, and the send confirmation follows at once.
     */
    private void BtnDistanceDuZero()
    {
        Dialogue.ShowConfirmationDialog("Information sur le décalage", "Ce réglage permet de modifer la hauteur d'eau qui doit être mesurée par le débitmètre en millimètres.\nEntrer la hauteur entre le fond du canal et la surface de l'eau.\nCONTINUER ?", R.drawable.sign_info_icon, context, handler, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("NOUVELLE HAUTEUR (en mm)");
                final LayoutInflater inflater = LayoutInflater.from(context);
                final View frm = inflater.inflate(R.layout.fragment_float, null);
                final EditText input = frm.findViewById(R.id.inputNumber);
                final TextView AValDistanceDuZero = findViewById(R.id.ValDistanceDuZero);
                TextView txtSousTitre  = frm.findViewById(R.id.sousTitre); txtSousTitre.setText("Entrer/corriger la hauteur d'eau en millimètres à affichée sur le DLK pour le calcul du débit.");
                // The entry starts at 0.0 rather than the current height, fully selected so typing
                // replaces it.
                input.setText(String.valueOf(0.0));


                int lengthA = input.getText().length();
                Selection.setSelection(input.getText(), 0, lengthA);

                builder.setView(frm);


                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try{

                            Float newDistanceZero = Float.parseFloat(input.getText().toString());
                            // New offset = entered height − measured height + current offset. With
                            // a reading of 250 mm, an offset of 5 and a typed height of 240 mm,
                            // the offset becomes 240 − 250 + 5 = −5.
                            newDistanceZero = newDistanceZero-VariableGeneral.Calibration.getLireCapteurHauteur() + VariableGeneral.Calibration.getActuelDistanceZero();
                            AValDistanceDuZero.setText("Décalage=" + newDistanceZero);
                            VariableGeneral.Calibration.setActuelDistanceZero(newDistanceZero);

                            ChampModifie = true;
                            // Goes straight to the send confirmation, which appears because
                            // ChampModifie was just set.
                            BtnEnregistrerCalibration();
                        }
                        catch(Exception e){ e.printStackTrace();Toast.makeText(getApplicationContext(), "Erreur de saisie !",Toast.LENGTH_LONG).show(); }

                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                final AlertDialog dialog1 = builder.show();
                Window window = dialog1.getWindow();
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        },
                new DialogInterface.OnClickListener() {
                    // Declining the explanation only warns that nothing was saved.
                    public void onClick(DialogInterface dialog, int which) {
                        Dialogue.ShowSimpleDialog("Information", "Attention, les modifications n'ont pas été enregistrées !", R.drawable.sign_info_icon, context, handler, null, null);
                    }
                });
    }

    /**
     * Information only; the state it describes is the toggle, applied when sending.
     */
    private void BtnSignalFaibleEtat() {
        Dialogue.ShowSimpleDialog("Information", "La correction automatique du signal de sortie du capteur permet de maintenir sous tension l'alimentation du capteur si le signal de sortie est trop faible (proche de 0v)." +
                "\nUn signal proche de 0v signifie que le capteur n'est pas parvenu à recevoir un echo correct dans le temps de mesure sélectionné." +
                "\nCette correction doit être utilisée surtout avec les capteurs ultrasons.", R.drawable.sign_info_icon, context, handler, null, null);
    }

    /**
     * Edits the low-signal threshold in mV using the integer layout. The field is prefilled and
     * selected, and a parse failure keeps the old value.
     */
    private void BtnSignalFaibleSeuil()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("SEUIL DE CORRECTION (en mV)");
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View frm = inflater.inflate(R.layout.fragment_entier, null);
        final EditText input = frm.findViewById(R.id.inputNumber);
        final TextView ASignalFaibleSeuil = findViewById(R.id.ValSignalFaibleSeuil);

        TextView txtSousTitre  = frm.findViewById(R.id.sousTitre); txtSousTitre.setText("Entrer la valeur minimale du signal de sortie du capteur." +
                "\nCe signal doit correspondre à une mesure considérée comme valide." +
                "\nCette correction doit être utilisée surtout avec les capteurs ultrasons."
        );

        input.setText(String.valueOf(VariableGeneral.Calibration.getSignalFaibleSeuil()));
        int lengthA = input.getText().length();
        Selection.setSelection(input.getText(), 0, lengthA);

        builder.setView(frm);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    // Integer.parseInt rejects decimals such as 12.5, which end in the error
                    // toast; the label repeats the typed text with mV.
                    VariableGeneral.Calibration.setSignalFaibleSeuil(Integer.parseInt(input.getText().toString()));
                    ASignalFaibleSeuil.setText(input.getText().toString() + " mV");
                    ChampModifie = true;
                }
                catch(Exception e){ e.printStackTrace();Toast.makeText(getApplicationContext(), "Erreur de saisie !",Toast.LENGTH_LONG).show(); }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


    }

    /**
     * Edits the water height in mm for point 1. The stored float goes into the Nouvelle E1 field
     * used by BtnCalculCalibration.
     */
    private void BtnE1Capteur() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("ECHELLE DU POINT 1 (en mm)");
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View frm = inflater.inflate(R.layout.fragment_float, null);
        final EditText input = frm.findViewById(R.id.inputNumber);
        final TextView AValE1Capteur = findViewById(R.id.ValE1Capteur);

        TextView txtSousTitre  = frm.findViewById(R.id.sousTitre); txtSousTitre.setText("Entrer la hauteur d'eau simulée en millimètres." +
                "\nCette hauteur correspond au signal point 1 relevé ci-dessus."
        );
        input.setText(String.valueOf(VariableGeneral.Calibration.getNouvelleEchelle1()));
        int lengthA = input.getText().length();
        Selection.setSelection(input.getText(), 0, lengthA);

        builder.setView(frm);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    VariableGeneral.Calibration.setNouvelleEchelle1(Float.parseFloat(input.getText().toString()));
                    // The label receives the typed text without the mm unit that
                    // AfficheCalibration and the imports add.
                    AValE1Capteur.setText(input.getText().toString());
                    ChampModifie = true;
                }
                catch(Exception e){ e.printStackTrace();Toast.makeText(getApplicationContext(), "Erreur de saisie !",Toast.LENGTH_LONG).show(); }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


    }

    /**
     * Same editor for the point 2 height (Nouvelle E2).
     */
    private void BtnE2Capteur()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("ECHELLE DU POINT 2 (en mm)");
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View frm = inflater.inflate(R.layout.fragment_float, null);
        final EditText input = frm.findViewById(R.id.inputNumber);
        final TextView AValE2Capteur = findViewById(R.id.ValE2Capteur);

        TextView txtSousTitre  = frm.findViewById(R.id.sousTitre); txtSousTitre.setText("Entrer la hauteur d'eau simulée en millimètres." +
                "\nCette hauteur correspond au signal point 2 relevé ci-dessus."
        );
        input.setText(String.valueOf(VariableGeneral.Calibration.getNouvelleEchelle2()));

        int lengthA = input.getText().length();
        Selection.setSelection(input.getText(), 0, lengthA);

        builder.setView(frm);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    VariableGeneral.Calibration.setNouvelleEchelle2(Float.parseFloat(input.getText().toString()));
                    AValE2Capteur.setText(input.getText().toString());
                    ChampModifie = true;
                }
                catch(Exception e){ e.printStackTrace();Toast.makeText(getApplicationContext(), "Erreur de saisie !",Toast.LENGTH_LONG).show(); }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Sends the calibration after confirmation, but only when ChampModifie is set; otherwise it
     * shows a toast. EnrCalibration does the write on its own thread while the write-style
     * progress dialog runs.
     */
    private void BtnEnregistrerCalibration() {

        final TextView tValSignalCapteur  = findViewById(R.id.ValSignalCapteur);
        final ToggleButton tToggleButton = findViewById(R.id.toggleBtnSignalFaibleEtat);

        // Clearing action first keeps the timer from starting a read while the confirmation is
        // open; EnrCalibration sets it back to 1 after the write.
        action = 0;

        if (ChampModifie)
        {
            Dialogue.ShowConfirmationDialog("Confirmation d'enregistrement", "Envoyer les données\n vers le DLK ?", R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    // At level 2 the toggle is ignored and SignalFaibleEtat keeps its stored
                    // value; the send still goes ahead after the toast.
                    if (VariableGeneral.pref_Niveau > 2) {
                        if (tToggleButton.isChecked()) {
                            VariableGeneral.Calibration.setSignalFaibleEtat(1);
                        } else VariableGeneral.Calibration.setSignalFaibleEtat(0);
                    } else Toast.makeText(CalibrationActivity.this, "Accès non autorisé", Toast.LENGTH_SHORT).show();

                    // Emptying the reading means the height correction will again demand a fresh
                    // measurement.
                    tValSignalCapteur.setText("");

                    VariableGeneral.MessProgress = "Initialisation";
                    viewProgress(null, "Envoi de la calibration", false);
                    VariableGeneral.CntProgress = 0;
                    // After the write, EnrCalibration clears ChampModifie on success and sets
                    // action 1, so the timer reads and redraws the unit's values again.
                    new EnrCalibration();

                }
            },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Dialogue.ShowSimpleDialog("Information", "Attention, les modifications n'ont pas été enregistrées !", R.drawable.sign_info_icon, context, handler, null, null);
                        }
                    });
        }
        else Toast.makeText(CalibrationActivity.this, "La calibration n'a pas été modifiée ! !", Toast.LENGTH_LONG).show();
    }

    /**
     * Redraws every field from the values just read, names the calibration when it equals a stored
     * set, copies the Actuel values into the Nouvelle fields, and warns about an unusual slope.
     */
    private void AfficheCalibration() {

        action = 0;

        final TextView valActuelS1 = findViewById(R.id.ValActuelS1);
        final TextView valActuelE1 = findViewById(R.id.ValActuelE1);
        final TextView valActuelS2 = findViewById(R.id.ValActuelS2);
        final TextView valActuelE2 = findViewById(R.id.ValActuelE2);
        final TextView valActuelPente = findViewById(R.id.ValActuelPente);
        final TextView valActuelOffset = findViewById(R.id.ValActuelOffset);
        final TextView valDistanceDuZero = findViewById(R.id.ValDistanceDuZero);
        final TextView valSignalFaibleSeuil = findViewById(R.id.ValSignalFaibleSeuil);

        final TextView sousTitreCalibration = findViewById(R.id.SousTitreCalibration);

        final TextView valMesureS1 = findViewById(R.id.ValMesureS1Capteur);
        final TextView valMesureS2 = findViewById(R.id.ValMesureS2Capteur);
        final TextView valE1 = findViewById(R.id.ValE1Capteur);
        final TextView valE2 = findViewById(R.id.ValE2Capteur);
        final TextView valCalculPente = findViewById(R.id.ValCalculPente);
        final TextView valCalculOffset = findViewById(R.id.ValCalculOffset);
        final ToggleButton toggleBtnSignalFaibleEtat = findViewById(R.id.toggleBtnSignalFaibleEtat);

        // Prints the current and stored point values to standard output on every redraw.
        System.out.println("ActuelS1 " + VariableGeneral.Calibration.getActuelSignal1());
        System.out.println("ActuelE1 " + VariableGeneral.Calibration.getActuelEchelle1());
        System.out.println("ActuelS2 " + VariableGeneral.Calibration.getActuelSignal2());
        System.out.println("ActuelE2 " + VariableGeneral.Calibration.getActuelEchelle2());

        System.out.println("US_S1 " + VariableGeneral.Calibration.getCalUS_S1());
        System.out.println("PZ_S1 " + VariableGeneral.Calibration.getCalPZ_S1());
        System.out.println("US_E1 " + VariableGeneral.Calibration.getCalUS_E1());
        System.out.println("PZ_E1 " + VariableGeneral.Calibration.getCalPZ_E1());
        System.out.println("US_S2 " + VariableGeneral.Calibration.getCalUS_S2());
        System.out.println("PZ_S2 " + VariableGeneral.Calibration.getCalPZ_S2());
        System.out.println("US_E2 " + VariableGeneral.Calibration.getCalUS_E2());
        System.out.println("PZ_E2 " + VariableGeneral.Calibration.getCalPZ_E2());

        // Does the current calibration match one of the stored sensor calibrations?
        boolean pzSame = (String.valueOf(VariableGeneral.Calibration.getActuelSignal1()).equals(String.valueOf(VariableGeneral.Calibration.getCalPZ_S1())));
        // Each pair is compared through String.valueOf text, so the sets match only when every one
        // of the four values prints identically.
        if (!(String.valueOf(VariableGeneral.Calibration.getActuelEchelle1()).equals(String.valueOf(VariableGeneral.Calibration.getCalPZ_E1())))) pzSame = false;
        if (!(String.valueOf(VariableGeneral.Calibration.getActuelSignal2()).equals(String.valueOf(VariableGeneral.Calibration.getCalPZ_S2())))) pzSame = false;
        if (!(String.valueOf(VariableGeneral.Calibration.getActuelEchelle2()).equals(String.valueOf(VariableGeneral.Calibration.getCalPZ_E2())))) pzSame = false;

        boolean usSame = (String.valueOf(VariableGeneral.Calibration.getActuelSignal1()).equals(String.valueOf(VariableGeneral.Calibration.getCalUS_S1())));
        if (!(String.valueOf(VariableGeneral.Calibration.getActuelEchelle1()).equals(String.valueOf(VariableGeneral.Calibration.getCalUS_E1())))) usSame = false;
        if (!(String.valueOf(VariableGeneral.Calibration.getActuelSignal2()).equals(String.valueOf(VariableGeneral.Calibration.getCalUS_S2())))) usSame = false;
        if (!(String.valueOf(VariableGeneral.Calibration.getActuelEchelle2()).equals(String.valueOf(VariableGeneral.Calibration.getCalUS_E2())))) usSame = false;

        final TextView texteCalEnrUS = findViewById(R.id.TexteCalEnrUS);
        final TextView texteCalEnrPZ = findViewById(R.id.TexteCalEnrPZ);

        texteCalEnrUS.setTextColor(Color.WHITE);
        texteCalEnrPZ.setTextColor(Color.WHITE);

        String nomCalibration;

        // If the current values match both stored sets, the ultrasonic name wins because it is
        // tested first; no match gives the custom label and leaves both names white.
        if (usSame) {
            nomCalibration = "<<< " + VariableGeneral.pref_Capteur1.toUpperCase() + " >>>";
            texteCalEnrUS.setTextColor(0xFF99CC00);
        }
        else if (pzSame) {
            nomCalibration = "<<< " + VariableGeneral.pref_Capteur2.toUpperCase() + " >>>";
            texteCalEnrPZ.setTextColor(0xFF99CC00);
        }
        else nomCalibration = "<<< Calibration personnalisée >>>";

        sousTitreCalibration.setText(nomCalibration +
                "\nVérifier si la pente de calibration correspond bien à votre capteur.");

        valActuelS1.setText(String.format(Locale.US, "%.3f"  ,VariableGeneral.Calibration.getActuelSignal1()/385.5f) + " V");
        valActuelE1.setText(String.valueOf(VariableGeneral.Calibration.getActuelEchelle1()) + " mm");
        valActuelS2.setText(String.format(Locale.US, "%.3f"  ,VariableGeneral.Calibration.getActuelSignal2()/385.5f) + " V");
        valActuelE2.setText(String.valueOf(VariableGeneral.Calibration.getActuelEchelle2()) + " mm");
        // The slope is held per raw unit and shown per volt (× 385.5); the offset and the zero
        // correction are shown unscaled.
        valActuelPente.setText(String.format(Locale.US, "%.3f"  ,VariableGeneral.Calibration.getActuelPente()*385.5));
        valActuelOffset.setText(String.format(Locale.US, "%.3f"  ,VariableGeneral.Calibration.getActuelOffset()));
        valDistanceDuZero.setText(String.format(Locale.US, "%.3f"  ,VariableGeneral.Calibration.getActuelDistanceZero()));

        valMesureS1.setText(String.format(Locale.US, "%.3f"  ,VariableGeneral.Calibration.getActuelSignal1()/385.5f) + " V");
        valMesureS2.setText(String.format(Locale.US, "%.3f"  ,VariableGeneral.Calibration.getActuelSignal2()/385.5f) + " V");
        valE1.setText(String.valueOf(VariableGeneral.Calibration.getActuelEchelle1()) + " mm");
        valE2.setText(String.valueOf(VariableGeneral.Calibration.getActuelEchelle2()) + " mm");
        valCalculPente.setText(String.format(Locale.US, "%.3f"  ,VariableGeneral.Calibration.getActuelPente()*385.5));
        valCalculOffset.setText(String.format(Locale.US, "%.3f"  ,VariableGeneral.Calibration.getActuelOffset()));
        valSignalFaibleSeuil.setText(String.valueOf(VariableGeneral.Calibration.getSignalFaibleSeuil()) + " mV");

        if (VariableGeneral.Calibration.getSignalFaibleEtat() > 0) toggleBtnSignalFaibleEtat.setChecked(true);
        else toggleBtnSignalFaibleEtat.setChecked(false);

        // Edits start from the unit's values: every redraw overwrites the Nouvelle fields with the
        // Actuel ones.
        VariableGeneral.Calibration.setNouvelleSignal1(VariableGeneral.Calibration.getActuelSignal1());
        VariableGeneral.Calibration.setNouvelleSignal2(VariableGeneral.Calibration.getActuelSignal2());
        VariableGeneral.Calibration.setNouvelleEchelle1(VariableGeneral.Calibration.getActuelEchelle1());
        VariableGeneral.Calibration.setNouvelleEchelle2(VariableGeneral.Calibration.getActuelEchelle2());
        VariableGeneral.Calibration.setNouvellePente(VariableGeneral.Calibration.getActuelPente());
        VariableGeneral.Calibration.setNouvelleOffset(VariableGeneral.Calibration.getActuelOffset());

        // Warns when the slope magnitude per volt is outside 10 to 500. A raw slope of −0.5 gives
        // 192.75 and no warning, while 1.5 gives 578.25 and a warning.
        float pente = VariableGeneral.Calibration.getActuelPente() * 385.5f;
        if (pente < 0f) pente *= -1f;

        if (pente > 500f || pente < 10f) {
            Dialogue.ShowSimpleDialog("Avertissement", "La valeur de la pente de calibration n'est pas habituelle !\nPente = " + String.valueOf(pente), R.drawable.sign_warning_icon, context, handler, null, null);


        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calibration, menu);
        return true;
    }

    /**
     * Help hands its HTML to AideActivity through a static field set before the activity starts;
     * the up arrow goes to onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_help) {
            Intent intent = new Intent(this, AideActivity.class);
            AideActivity.htmlAsString = getString(R.string.html_calibration);
            startActivity(intent);
            return true;
        }
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * The back key leaves at once when nothing is pending, and otherwise asks first; declining the
     * prompt stays on the screen. The method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {

            if (ChampModifie) {

                Dialogue.ShowConfirmationDialog("Confirmation ?", "Quitter sans enregistrer les modifications  ?", R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

            } else finish();
        }
        return false;
    }

    /**
     * Shows a toast, then disconnects the shared Bluetooth link.
     */
    public void CloseCOM()
    {
        Toast.makeText(this, "Fermeture bluetooth ...", Toast.LENGTH_SHORT).show();

        BluetoothCommunication.BluetoothDisconnect();

    }

    /**
     * Checks the shared link on a background thread while a cancellable progress dialog runs. The
     * counter starts at 1 so the dialog's polling loop keeps going, then moves to 50 and 100 as
     * the checks pass.
     */
    public void checkCOM() {
        VariableGeneral.CntProgress = 1;
        viewProgress(null, "Contrôle de la connexion Bluetooth", true);

        Thread t = new Thread(){
            @Override
            public void run() {
                try {
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A false Bluetooth_Busy or a socket that is not connected each cause a
                    // disconnect and an error note. The check still ends with the counter at 100
                    // and check true, and the timer then uses Bluetooth_Busy to decide whether to
                    // reconnect.
                    if (!BluetoothCommunication.Bluetooth_Busy) {
                        BluetoothCommunication.BluetoothDisconnect();
                        VariableGeneral.messageErreur += "\ncheckCom Busy.failed !";
                    }

                    VariableGeneral.CntProgress = 50;

                    // If bluetoothSocket is null this call throws. The catch then sets the counter
                    // to 100 and closes the screen.
                    if (!BluetoothCommunication.bluetoothSocket.isConnected()) {
                        VariableGeneral.messageErreur += "\ncheckCom Socket.failed !";
                        BluetoothCommunication.BluetoothDisconnect();
                    }

                    VariableGeneral.CntProgress = 100;
                    check = true;

                } catch (Exception e) { VariableGeneral.messageErreur += "\ncheckCom Catch !"; VariableGeneral.CntProgress = 100; finish(); e.printStackTrace(); }
            }
        };
        t.start();

    }

    /**
     * Opens the link on a background thread behind a cancellable progress dialog. Either outcome
     * ends the progress run; only success changes the timer state.
     */
    public void OpenCOM()
    {
        VariableGeneral.CntProgress = 1;
        viewProgress(null, "Ouverture de la communication Bluetooth", true);

        Thread t = new Thread(){
            @Override
            public void run() {
                try {

                    if (!BluetoothCommunication.BluetoothConnect())  {
                        VariableGeneral.CntProgress = 100;
                        VariableGeneral.messageErreur += "\nOpenCom failed !";
                    }else{
                        VariableGeneral.CntProgress = 100;
                        // On success, passage 0 and action 1 make the next tick with the link up
                        // read the calibration. On failure, only an error note is added.
                        check = true;
                        passage = 0;
                        action = 1;

                    }
                }catch (Exception e) { VariableGeneral.messageErreur += "\nOpenCom Catch !"; VariableGeneral.CntProgress = 100; e.printStackTrace(); }
            }
        };
        t.start();
    }

    @Override
    public void onDestroy() {
        // Cancels the refresh timer; worker threads already started are left to finish on their
        // own.
        if(mytimer!= null){
            mytimer.cancel();
            mytimer = null;
        }

        super.onDestroy();
    }

    /**
     * Each time the screen becomes visible, it restores the start state: counter at 100, passage 0
     * and action 1, so the next tick either reconnects or reads, and check true so the timer acts
     * at all.
     */
    @Override
    public void onStart(){
        super.onStart();
        ReceptionBufferCalibration = "";
        VariableGeneral.premierDemarrageCalibration=true;
        VariableGeneral.CntProgress = 100;
        passage=0;
        action=1;
        check = true;


    }


    /**
     * Reads the unit's calibration, then the stored sensor sets, on one worker thread. Success is
     * reported to the timer through action 2.
     */
    private class LireCalibration implements Runnable {

        private Thread LireCalibration_Thread = null;

        /**
         * The constructor starts the thread itself, so creating the object begins the read and the
         * caller keeps no reference.
         */
        private LireCalibration() {

            LireCalibration_Thread = new Thread(this);
            LireCalibration_Thread.start();
        }

        public void run() {

            boolean Response = false;
            boolean ResponseCal = false;


            try {
                Response = btProtocol.bLireCalibration();

            } catch (InterruptedException e) {
                VariableGeneral.messageErreur  += "\nCatch_CALIBRATION" +e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }

            // The counter goes back to 0 between the two reads, so the dialog stays up through
            // bLireCalCapteur and closes only when the counter is set to 100.
            VariableGeneral.CntProgress = 0;

            if (Response) {
                try {
                    ResponseCal = btProtocol.bLireCalCapteur();
                } catch (InterruptedException e) {
                    VariableGeneral.messageErreur  += "\nCatch_LireCalCapteur" +e.getMessage();
                    e.printStackTrace();
                }
            VariableGeneral.CntProgress = 100;
            }
            else VariableGeneral.CntProgress = 100;

            // Only the main read decides success. A failed read of the stored sets shows an error,
            // but the calibration is still displayed (action 2) and ChampModifie is cleared.
            if (Response) {

                ChampModifie = false;
                action = 2;

                if (!ResponseCal) Dialogue.ShowSimpleDialog("Information", "Erreur de lecture des calibrations sauvegardées pour les capteurs !", R.drawable.sign_error_icon, context, handler, null, null);
            }
            else BluetoothCommunication.BluetoothDisconnect();

        }
    }

    /**
     * Takes one live reading and passes it to the timer through refrechView. Selectors 0, 1 and 2
     * map to the same refrechView value, and any other selector leaves refrechView unchanged.
     */
    private class LireCapteur implements Runnable {
        private Thread LireCapteur_Thread = null;
        private byte SelRetourVal;

        private LireCapteur(byte RetourVal) {
            SelRetourVal = RetourVal;
            LireCapteur_Thread = new Thread(this);
            LireCapteur_Thread.start();
        }

        public void run() {

            boolean Response = false;

            try {
                Response = btProtocol.bLireCapteur();
            } catch (InterruptedException e) {
                VariableGeneral.messageErreur += "\nCatch_LireCapteur" +e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }

            // The progress run ends before the result is checked. On failure the link is dropped,
            // and the timer then paints the bar red.
            VariableGeneral.CntProgress = 100;

            if (Response) {
                switch (SelRetourVal) {
                    case 0: {
                        refrechView = 0;
                        break;
                    }
                    case 1: {
                        refrechView = 1;
                        break;
                    }
                    case 2: {
                        refrechView = 2;
                        break;
                    }                }

            } else BluetoothCommunication.BluetoothDisconnect();
        }
    }

    /**
     * Writes the stored ultrasonic and piezo calibration sets. They take the Actuel values, so
     * unsent edits stay marked (ChampModifie) for Enregistrer and the leave prompt.
     */
    private class EnrCalCapteur implements Runnable {

        private Thread EnrCalCapteur_Thread = null;

        private EnrCalCapteur() {


            EnrCalCapteur_Thread = new Thread(this);
            EnrCalCapteur_Thread.start();
        }

        /**
         * Writes the stored sets in one bEnrCalCapteur call. Success shows a confirmation dialog,
         * and failure drops the link; ChampModifie is not touched.
         */
        public void run() {

            boolean Response = false;

            try {
                Response = btProtocol.bEnrCalCapteur();
            } catch (InterruptedException e) {
                VariableGeneral.messageErreur += "\nCatch_EnrCALCapteur" +e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }

            VariableGeneral.CntProgress = 100;

            if (Response) {
                Dialogue.ShowSimpleDialog("Information", "Calibration sauvegardée avec succès.", R.drawable.sign_info_icon, context, handler, null, null);

            } else BluetoothCommunication.BluetoothDisconnect();
        }
    }

    /**
     * Sends the edited calibration on a worker thread started by its constructor, using the same
     * progress and disconnect handling as the other workers.
     */
    private class EnrCalibration implements Runnable {

        private Thread EnrCalibration_Thread = null;

        private EnrCalibration() {

            EnrCalibration_Thread = new Thread(this);
            EnrCalibration_Thread.start();
        }

        public void run() {

            boolean Response = false;

            try {
                Response = btProtocol.bEnrCalibration();

            } catch (InterruptedException e) {
                VariableGeneral.messageErreur  +="Erreur ecriture CALIBRATION";
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }

            VariableGeneral.CntProgress = 100;

            // Set whatever the result. After a success the next tick reads and redraws the unit's
            // values; after a failure the link is dropped, and the read waits until OpenCOM
            // restores the link and sets action 1 again.
            action = 1;

            if (Response) {
                ChampModifie = false;
            } else BluetoothCommunication.BluetoothDisconnect();

        }
    }

}

/*
 * Drives the home screen of a Bluetooth link to a DLK device. A one-second Timer, started in
 * onCreate when the first-start flag is set, runs a small state machine in the `action` and
 * `passage` fields. It opens the link with OpenCOM, reads the device status on a LireHorloge
 * thread, then shows the error state and checks the access code. After that it compares the DLK
 * clock with the phone clock and may auto-launch continuous measurement. Worker threads report
 * through static fields in VariableGeneral (CntProgress, MessProgress, messageErreur,
 * messageinfo), which a polling thread in viewProgress and the timer read. Most buttons and drawer
 * items open another activity only when Bluetooth_Busy and AutorisationAcces are both true.
 */
package fr.fentavel.dlk301;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import static fr.fentavel.dlk301.BluetoothCommunication.Bluetooth_Busy;
import static fr.fentavel.dlk301.BluetoothCommunication.bluetoothSocket;
import static fr.fentavel.dlk301.BluetoothCommunication.devicesConnected;
import static fr.fentavel.dlk301.ConfigActivity.CalHorloge;
import static fr.fentavel.dlk301.ConfigActivity.EepromInterne;
import static fr.fentavel.dlk301.Dialogue.ShowConfirmationDialog;
import static fr.fentavel.dlk301.Dialogue.ShowSimpleDialog;
import static fr.fentavel.dlk301.VariableGeneral.AfficheHyperterm;
import static fr.fentavel.dlk301.VariableGeneral.AppName;
import static fr.fentavel.dlk301.VariableGeneral.AutorisationAcces;
import static fr.fentavel.dlk301.VariableGeneral.Calibration;
import static fr.fentavel.dlk301.VariableGeneral.CntProgress;
import static fr.fentavel.dlk301.VariableGeneral.Diagnostic;
import static fr.fentavel.dlk301.VariableGeneral.ErrorState;
import static fr.fentavel.dlk301.VariableGeneral.MessProgress;
import static fr.fentavel.dlk301.VariableGeneral.ModeDeMesure;
import static fr.fentavel.dlk301.VariableGeneral.MotDePasse;
import static fr.fentavel.dlk301.VariableGeneral.SiteEnCours;
import static fr.fentavel.dlk301.VariableGeneral.StopProgress;
import static fr.fentavel.dlk301.VariableGeneral.messageErreur;
import static fr.fentavel.dlk301.VariableGeneral.messageinfo;
import static fr.fentavel.dlk301.VariableGeneral.passWordValid;
import static fr.fentavel.dlk301.VariableGeneral.pref_MotDePasse;
import static fr.fentavel.dlk301.VariableGeneral.pref_Niveau;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageAccueil;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageCalibration;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageConfig;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageConfig2;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageContinu;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageDiagnostic;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageEnregistrement;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageHyperterminal;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageListeSite;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageParametre;

public class AccueilActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to the main thread's looper. It is passed to every Dialogue helper call in this class.
     */
    private Handler handler = new Handler();
    /**
     * Kept as a field so anonymous listeners and worker threads can reach the activity as a
     * Context without qualifying `this`.
     */
    private Context context = this;
    /**
     * Created only in the first-start branch of onCreate, so it can stay null. onDestroy therefore
     * checks for null before cancelling it.
     */
    private Timer mytimer;
    private TimerTask mytimertask;
    /**
     * Stays null until onCreateOptionsMenu runs; changeIconOK and changeIconPB skip the icon
     * update while it is null.
     */
    private Menu accueilMenu;

    /**
     * A single protocol object shared by the LireHorloge, EnrHorloge and reconfigMDP threads, each
     * of which calls its blocking b... methods off the UI thread.
     */
    private BluetoothProtocol btProtocol = new BluetoothProtocol();
    /**
     * Holds only the most recent dialog built by viewProgress. Its polling thread reads this field
     * on every loop rather than a local copy.
     */
    private ProgressDialog progress;

    /**
     * Cleared after a full status read, a successful clock write or a successful password reset.
     */
    private boolean ChampModifie = false;
    /**
     * Starts true and is cleared by AfficheStatut on any device error and by controleHorloge
     * whenever it offers a clock correction. The timer reads it only after both have run, so
     * measurement is never launched on top of those dialogs.
     */
    private Boolean AutoStartMesure = true;
    /**
     * Tick counter for the disconnected branch of the timer. A value of 0 makes the next tick call
     * OpenCOM. After that it keeps counting, and once above 100 it goes back to 1 and then 2, so
     * it never reaches 0 by itself. Only onStart (while disconnected) and the retry button of
     * RelanceConnexion set it back to 0.
     */
    private char passage = 0;
    /**
     * Starts at 1, so the first tick that finds Bluetooth_Busy true starts the status read. It is
     * written by worker threads (LireHorloge sets 2 or 3, OpenCOM sets 5) and by dialogs, and
     * consumed by the timer.
     */
    private char action = 1;

    /**
     * Snapshot of the phone clock taken by controleHorloge, with a 1-based month, a four-digit
     * year and Calendar's day-of-week numbering (1 = Sunday). The manual date and time pickers
     * overwrite these before a clock write is confirmed.
     */
    public static int gsmYear;
    public static int gsmMonth;
    public static int gsmDay;
    public static int gsmDayOfWeek;
    public static int gsmHour;
    public static int gsmMinute;
    public static int gsmSeconde;

    /**
     * Key of the button that opened ShowMonDialog. It is read twice: once when that dialog's text
     * is built and again in its positive-button handler, so it must not change while the dialog is
     * open.
     */
    public static String MonBoutonDialog = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accueil);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Portrait is forced because the button heights below are worked out from the screen
        // height.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DrawerLayout drawer = findViewById(R.id.accueil_main);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Button BDeconnexion = findViewById(R.id.ButtonDeconnexion);
        Button BMesure = findViewById(R.id.ButtonMesure);
        Button BEnregistrement = findViewById(R.id.ButtonEnregistrements);
        Button BDiagnostique = findViewById(R.id.ButtonDiagnostique);
        Button BCalibration = findViewById(R.id.ButtonCalibration);
        Button BParametre = findViewById(R.id.ButtonParametres);
        Button BHyperterm = findViewById(R.id.ButtonHyperterm);

        // The same flag also takes 200 pixels off the height budget below, so the extra button
        // fits.
        if (AfficheHyperterm)
            BHyperterm.setVisibility(View.VISIBLE);
        else
            BHyperterm.setVisibility(View.GONE);

        toolbar.setSubtitle(VariableGeneral.AppName);

        // Reads the full display size in pixels. Only the height is used.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int hauteur = displaymetrics.heightPixels;
        int largeur = displaymetrics.widthPixels;

        // Keeps 80% of the screen height for the buttons, minus 200 when the hyperterminal button
        // is visible, then splits that into three rows. Example: 2000 px gives 1600, or 1400 with
        // the hyperterminal, and rows of 533 or 466 px. BHyperterm keeps its layout height.
        int hauteurBoutons = (int) (hauteur - 0.2 * hauteur);

        if (AfficheHyperterm)
            hauteurBoutons = hauteurBoutons - 200;
        int HautBouton = hauteurBoutons / 3;

        BDeconnexion.setHeight(HautBouton);
        BMesure.setHeight(HautBouton);
        BEnregistrement.setHeight(HautBouton);
        BDiagnostique.setHeight(HautBouton);
        BCalibration.setHeight(HautBouton);
        BParametre.setHeight(HautBouton);

        //Bouton DECONNEXION
        BDeconnexion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The key must be set before ShowMonDialog, which picks its title and its positive
                // action from this value.
                MonBoutonDialog = "Bdeco";
                ShowMonDialog(context);
            }
        });

        //Bouton MESURE
        BMesure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When not connected, every guarded button offers a reconnection instead of
                // opening its screen.
                if (Bluetooth_Busy) {
                    if (AutorisationAcces) {
                        // Sets the key to "Bsite", but the call passes false, so measurement opens
                        // directly without any ShowMonDialog step.
                        MonBoutonDialog = "Bsite";
                        lancerContinuMesure(false);
                    } else {
                        Toast.makeText(context, "Accès refusé !", Toast.LENGTH_SHORT).show();
                    }
                } else
                    reDemandeDeConnect();
            }
        });

        //Bouton ENREGISTREMENTS
        BEnregistrement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Bluetooth_Busy) {
                    if (AutorisationAcces) {
                        MonBoutonDialog = "Benre";
                        Intent intent = new Intent(AccueilActivity.this, EnregistrementActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "Accès refusé !", Toast.LENGTH_SHORT).show();
                    }
                } else
                    reDemandeDeConnect();
            }
        });

        //Bouton DIAGNOSTIQUES
        BDiagnostique.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Bluetooth_Busy) {
                    if (AutorisationAcces) {
                        MonBoutonDialog = "Bdiag";
                        Intent intent = new Intent(AccueilActivity.this, DiagnostiqueActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "Accès refusé !", Toast.LENGTH_SHORT).show();
                    }
                } else
                    reDemandeDeConnect();
            }
        });

        //Bouton CALIBRATION
        BCalibration.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Bluetooth_Busy) {
                    if (AutorisationAcces) {
                        MonBoutonDialog = "Bcali";
                        Intent intent = new Intent(AccueilActivity.this, CalibrationActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "Accès refusé !", Toast.LENGTH_SHORT).show();
                    }
                } else
                    reDemandeDeConnect();
            }
        });

        //Bouton PARAMETRES
        BParametre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Bluetooth_Busy) {
                    if (AutorisationAcces) {
                        MonBoutonDialog = "Bpara";
                        // Static fields of ParametresActivity are reset to 1 and 0 on every launch
                        // from here. The Bpara branch of ShowMonDialog applies the same reset.
                        ParametresActivity.action = 1;
                        ParametresActivity.passage = 0;
                        Intent intent = new Intent(AccueilActivity.this, ParametresActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "Accès refusé !", Toast.LENGTH_SHORT).show();
                    }
                } else
                    reDemandeDeConnect();
            }
        });


        //Gestion HYPERTERMINAL
        BHyperterm.setOnClickListener(new View.OnClickListener() {
            // Unlike the other buttons, this one opens the hyperterminal without checking the
            // connection or the access right.
            public void onClick(View v) {
                MonBoutonDialog = "Bhyper";
                Intent intent = new Intent(AccueilActivity.this, HypertermActivity.class);
                startActivity(intent);
            }
        });

        // Sets the disconnect button's text colour and the toolbar icon from the current
        // connection flag before the first timer tick.
        rafraichirCouleurTextBtn();

        // onStart sets this flag back to true every time it runs, and it is cleared here. A later
        // instance of this activity therefore starts its own timer, while one instance never
        // starts a second timer.
        if (premierDemarrageAccueil) {
            premierDemarrageAccueil = false;
            //Mémorisation de l'état du bouton de connect bluetooth
            Bluetooth_Busy = false;

            // The first tick fires after 500 ms, then one every second. TimerTask runs on the
            // Timer's own thread, so each tick is posted to the UI thread because it opens
            // dialogs, starts threads and touches views.
            mytimer = new Timer();
            mytimertask = new TimerTask() {
                public void run() {
                    AccueilActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // action : 1 = lancer la lecture du DLK, 2 = lecture réussie, 3 = échec de lecture, 5 = échec de connexion
                            if (Bluetooth_Busy) {
                                // Order matters here. `action` is zeroed first so later ticks do
                                // not repeat this branch. AfficheStatut and controleHorloge run
                                // before AutoStartMesure is checked, so either can still block the
                                // automatic launch.
                                if (action == 2) {
                                    action = 0;
                                    AfficheStatut();

                                    // Only a matching access code grants access. In that case the
                                    // clock check, the access-level message and the optional
                                    // auto-launch follow, in that order.
                                    if (MotDePasse == pref_MotDePasse) {
                                        AutorisationAcces = true;
                                        controleHorloge(false);

                                        AfficheNiveauAcces(false);
                                        if(AutoStartMesure)
                                            lancerContinuMesure(false);
                                    } else {
                                        AutorisationAcces = false;
                                    }
                                }

                                // Shows the read progress, then starts LireHorloge. Its
                                // constructor starts the thread, which later sets action to 2 on
                                // success or 3 on failure.
                                if (action == 1) {
                                    action = 0;
                                    VariableGeneral.MessProgress = "Initialisation";
                                    VariableGeneral.CntProgress = 0;
                                    viewProgress(null, "Lecture des statuts du DLK", false);
                                    new LireHorloge();
                                }
                            } else {
                                // Set by the OpenCOM thread when the connection fails. passage is
                                // forced to 1 first so the passage == 0 test below does not reopen
                                // the link in the same tick; it then becomes 2.
                                if (action == 5) {
                                    action = 0;
                                    passage = 1;
                                    RelanceConnexion();
                                }

                                // Example: onStart leaves passage at 0, so this tick calls OpenCOM
                                // and the increment below makes it 1. The following ticks then
                                // only count up until a retry resets it.
                                if (passage == 0)
                                    OpenCOM();

                                if (passage > 100)
                                    passage = 1;

                                passage++;
                            }
                            // Runs on every tick, so a connection change made anywhere shows on
                            // the button and toolbar within about one second.
                            rafraichirCouleurTextBtn();
                        }
                    });
                }
            };
            mytimer.schedule(mytimertask, 500, 1000);
        }
    }

    /**
     * The button's text colour doubles as the last known connection state: white for connected,
     * black for not connected. A toast and an icon change happen only on a change of state, found
     * by reading the old colour before it is overwritten. If the layout colour is neither, the
     * first call sets it silently.
     */
    private void rafraichirCouleurTextBtn() {
        Button BDeconnexion = findViewById(R.id.ButtonDeconnexion);

        if (Bluetooth_Busy) {
            if (BDeconnexion.getTextColors().getDefaultColor() == Color.BLACK) {
                changeIconOK();
                Toast.makeText(this, "Connecté au DLK", Toast.LENGTH_SHORT).show();
            }
            BDeconnexion.setTextColor(Color.WHITE);
        } else {
            if (BDeconnexion.getTextColors().getDefaultColor() == Color.WHITE) {
                changeIconPB();
                Toast.makeText(this, "Non connecté au DLK !", Toast.LENGTH_SHORT).show();
            }
            BDeconnexion.setTextColor(Color.BLACK);
        }
    }

    /**
     * Every call shown passes false and launches at once. With true, a confirmation comes first
     * and AutorisationAcces is checked again inside it. premierDemarrageContinu is set after
     * startActivity returns, which is before the new activity actually starts.
     */
    private void lancerContinuMesure(boolean affichDialog){
        if(affichDialog){
            ShowConfirmationDialog("AFFICHAGE EN TEMPS REEL", "Affichage en temps réel.\nDémarrer ?", R.drawable.sign_question_icon,
                    context, handler, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id_lay) {
                            dialog.dismiss();
                            messageinfo = "";
                            try {
                                if (AutorisationAcces) {
                                    Intent intent = new Intent(AccueilActivity.this, MesureContinuActivity.class);
                                    startActivity(intent);
                                    premierDemarrageContinu = true;
                                } else {
                                    Toast.makeText(context, "Accès refusé !", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Echec de lancement de l'affichage en temps réel !\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id_lay) {
                        }
                    });
        }
        else {
            Intent intent = new Intent(AccueilActivity.this, MesureContinuActivity.class);
            startActivity(intent);
            premierDemarrageContinu = true;
        }
    }

    /**
     * On confirmation, `action` is set to 1 and OpenCOM is called right away, without waiting for
     * the timer's passage counter. If the connection then succeeds, the pending action 1 starts
     * the status read on the next tick.
     */
    private void reDemandeDeConnect() {
        ShowConfirmationDialog("RE-CONNEXION !", "Relancer une tentative de connexion ?", R.drawable.sign_question_icon,
                context, handler, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id_lay) {
                        dialog.dismiss();
                        action = 1;
                        OpenCOM();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id_lay) {
                    }
                });
    }

    /**
     * A title containing "Envoi" selects the write style and upload icon; any other title gets the
     * read style and download icon. The dialog cannot be cancelled by the user. When `annuler` is
     * true, its only exit besides completion is an ANNULER button that sets StopProgress.
     */
    public void viewProgress(View view, String titre, Boolean annuler) {
        // prepare for a progress bar dialog
        if (titre.contains("Envoi"))
            progress = new ProgressDialog(this, R.style.MyAlertDialogStyleWrite);
        else
            progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);

        if (titre.contains("Envoi"))
            progress.setIcon(R.drawable.upload_48);
        else
            progress.setIcon(R.drawable.download_48);
        progress.setTitle(titre);
        // Asks for BLUETOOTH_CONNECT when it is missing. The request is asynchronous and the
        // device name is read just below.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
        }
        progress.setMessage("Communication Bluetooth avec :\n" + devicesConnected.getName());
        progress.setProgressNumberFormat("sec");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setProgress(0);

        // Cleared for every new dialog. The ANNULER button sets it, and RelanceConnexion then
        // skips its failure dialog.
        StopProgress = false;
        if (annuler)
            progress.setButton(ProgressDialog.BUTTON_NEGATIVE, "ANNULER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StopProgress = true;
                }
            });
        progress.show();

        // start progress bar update
        Thread thread = new Thread() {
            @Override
            public void run() {
                while (CntProgress < 100) {
                    try {
                        // update now
                        progress.setProgress(CntProgress);
                        progress.setProgressNumberFormat(MessProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // clean
                progress.dismiss();
                CntProgress = 0;
            }
        };
        thread.start();
    }

    //==============================================================================================
    private String sizeDateHeure(Integer DateHeure) {
        String texteDateHeure = "";
        if (DateHeure < 10) texteDateHeure = "0";
        texteDateHeure += String.valueOf(DateHeure);
        return texteDateHeure;
    }

    /**
     * Uses Calendar.DAY_OF_WEEK numbering, 1 = Sunday through 7 = Saturday. The device's day is
     * compared against Calendar directly, so it must use the same numbering. Any other value falls
     * back to "lundi".
     */
    private String convertJour(Integer valeur) {
        String textJour = "lundi";
        switch (valeur) {
            case 2:
                textJour = "lundi";
                break;
            case 3:
                textJour = "mardi";
                break;
            case 4:
                textJour = "mercredi";
                break;
            case 5:
                textJour = "jeudi";
                break;
            case 6:
                textJour = "vendredi";
                break;
            case 7:
                textJour = "samedi";
                break;
            case 1:
                textJour = "dimanche";
                break;
        }
        return textJour;
    }

    /**
     * With arTest false (after a status read) it reports the gap in a toast and offers a
     * correction only on a mismatch. With arTest true (drawer menu) it skips the toast and always
     * offers the correction, with a shorter message.
     */
    private void controleHorloge(boolean arTest) {
        boolean egalite = true;
        int lAnnee = 0;
        String dateHeureLue = "";

        // RESULTAT CONVERSION
        try {
            // Uses the device values held in VariableGeneral.Diagnostic, a fresh object after each
            // onStart. Any exception thrown from here on goes to the catch below.
            int lHeure = VariableGeneral.Diagnostic.getHeure();
            int lMinute = VariableGeneral.Diagnostic.getMinute();
            int lSeconde = VariableGeneral.Diagnostic.getSeconde();
            int lJour = VariableGeneral.Diagnostic.getJour();
            int lDate = VariableGeneral.Diagnostic.getDate();
            int lMois = VariableGeneral.Diagnostic.getMois();
            lAnnee = VariableGeneral.Diagnostic.getAnnee();

            // The device year has two digits and is printed after "20": 5 gives "/2005", 24 gives
            // "/2024".
            dateHeureLue = convertJour(lJour) + " " +
                    sizeDateHeure(lDate) + "/" + sizeDateHeure(lMois) + "/20" +
                    sizeDateHeure(lAnnee) + " ";

            dateHeureLue += sizeDateHeure(lHeure) + ":" +
                    sizeDateHeure(lMinute) + ":" +
                    sizeDateHeure(lSeconde) + "  ";

            // GSM
            Calendar monCalendrier = Calendar.getInstance();
            gsmDay = monCalendrier.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from 0, so 1 is added to compare with the device month.
            gsmMonth = monCalendrier.get(Calendar.MONTH) + 1;
            gsmYear = monCalendrier.get(Calendar.YEAR);
            gsmDayOfWeek = monCalendrier.get(Calendar.DAY_OF_WEEK);
            gsmHour = monCalendrier.get(Calendar.HOUR_OF_DAY);
            gsmMinute = monCalendrier.get(Calendar.MINUTE);
            gsmSeconde = monCalendrier.get(Calendar.SECOND);

            //CONTROLE HORLOGE
            if (lJour != gsmDayOfWeek) {
                egalite = false;
                messageinfo += "\nHorloge.Différence.Jour:" + String.valueOf(lJour) + " GSM=" + String.valueOf(gsmDayOfWeek);
            }
            if (lDate != gsmDay) {
                egalite = false;
                messageinfo += "\nHorloge.Différence.Date:" + String.valueOf(lDate) + " GSM=" + String.valueOf(gsmDay);
            }
            if (lMois != gsmMonth) {
                egalite = false;
                messageinfo += "\nHorloge.Différence.Mois:" + String.valueOf(lMois) + " GSM=" + String.valueOf(gsmMonth);
            }
            // The device year is stored as an offset from 2000: 24 matches 2024.
            if ((lAnnee + 2000) != gsmYear) {
                egalite = false;
                messageinfo += "\nHorloge.Différence.Année:" + String.valueOf(lAnnee) + " GSM=" + String.valueOf(gsmYear);
            }

            // Only hours and minutes are compared; seconds and the date are ignored here. Example:
            // DLK 10:03 and phone 10:09 give 603 and 609, a gap of 6, which is over the limit.
            // Around midnight, 23:58 against 00:01 gives 1437.
            int minutesDLK = lHeure * 60 + lMinute;
            int minutesGsm = gsmHour * 60 + gsmMinute;
            int ecartMinutes = Math.abs(minutesDLK - minutesGsm);

            if (ecartMinutes > 5)
                egalite = false;

            if (!arTest) {
                // A gap under one minute means the same hour and minute. Any gap from 1 to 5
                // minutes is only reported and does not by itself trigger a correction.
                if (ecartMinutes < 1)
                    Toast.makeText(this, "DLK v" + String.valueOf(EepromInterne.getProgVersion()) + "."
                            + String.valueOf(EepromInterne.getProgRevision()) + " Horloge synchro", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "DLK v" + String.valueOf(EepromInterne.getProgVersion()) + "."
                            + String.valueOf(EepromInterne.getProgRevision()) +
                            " Horloge décalée : " + String.valueOf(ecartMinutes) + " minute(s)", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(this, "Erreur de conversion de l'HORLOGE", Toast.LENGTH_SHORT).show();
            // When the device values cannot be used, the clocks are treated as equal, so no
            // correction is offered unless arTest is set.
            egalite = true;
            e.printStackTrace();
        }

        // Correction demandée depuis le menu : toujours proposer la correction
        if (arTest)
            egalite = false;

        // Clearing AutoStartMesure here matters because the timer calls this method before testing
        // that flag.
        if (!egalite) {
            try {
                AutoStartMesure = false;
                // Unlike the device string, the phone year is printed with all four digits as
                // returned by Calendar.
                String dateHeureGsm = convertJour(gsmDayOfWeek) + " " +
                        sizeDateHeure(gsmDay) + "/" + sizeDateHeure(gsmMonth) + "/" +
                        gsmYear + " " +
                        sizeDateHeure(gsmHour) + ":" +
                        sizeDateHeure(gsmMinute) + ":" +
                        sizeDateHeure(gsmSeconde);

                String MessageDeCorrection;
                if (!arTest)
                    MessageDeCorrection = "Horloge du SmartPhone =\n" + dateHeureGsm +
                            "\n\nHorloge du DLK =\n" + dateHeureLue + "\n\nLes horloges on un écart de plus de 5 minutes !";
                else
                    MessageDeCorrection = "Horloge du SmartPhone =\n" + dateHeureGsm;

                // When the device reports year 01 (lAnnee == 1), the phone clock is sent right
                // away with no dialog. If an exception stopped the reads, lAnnee is still 0, so
                // this path is not taken.
                if ((2000 + lAnnee) == 2001) {
                    VariableGeneral.MessProgress = "Initialisation";
                    VariableGeneral.CntProgress = 0;
                    viewProgress(null, "Envoi de l'horloge", false);
                    new AccueilActivity.EnrHorloge();
                } else {
                    // Three choices: send the phone clock at once, leave the device clock
                    // unchanged, or pick a date and time by hand before sending.
                    new AlertDialog.Builder(context)
                            .setTitle("Correction de l'horloge du DLK")
                            .setMessage(MessageDeCorrection)
                            .setPositiveButton("CORRECTION AUTOMATIQUE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    VariableGeneral.MessProgress = "Initialisation";
                                    VariableGeneral.CntProgress = 0;
                                    viewProgress(null, "Envoi de l'horloge", false);
                                    new AccueilActivity.EnrHorloge();
                                    dialog.cancel();
                                }
                            })
                            .setNeutralButton("NE PAS CORRIGER", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("CORRECTION MANUELLE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both pickers open at once, with the time picker shown last
                                    // and therefore on top. Only the date picker's callback asks
                                    // for confirmation; the time callback only stores gsmHour and
                                    // gsmMinute, so the time must be set before the date is
                                    // confirmed to be part of the send.
                                    setDate();
                                    setTime();
                                    dialog.cancel();
                                }
                            })
                            .show();
                }


            } catch (Exception e) {
                Toast.makeText(this, "Erreur HORLOGE GSM", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    //==============================================================================================
    private void AfficheNiveauAcces(Boolean affichMessage){
        String messageAcces = "" ;
        switch (pref_Niveau){
            case 1:
                messageAcces = "Accès autorisé en Lecture/Téléchargement." ;
                break;
            case 2:
                messageAcces = "Accès autorisé en Lecture/Téléchargement/Correction du zéro." ;
                break;
            case 3:
                messageAcces = "Accès autorisé complet." ;
                break;
            case 0:
                messageAcces = "Accès autorisé en lecture." ;
                break;
            default:
                messageAcces = "Erreur de lecture du niveau d'accès ! (" + String.valueOf(pref_Niveau) + ")";
                break;
        }
        // A stored code of 0 is reported as no password defined.
        if(pref_MotDePasse == 0)
            messageAcces += "\n\n(Mot de passe non défini !)";

        if(MotDePasse == pref_MotDePasse){
            AutorisationAcces = true;
            if(affichMessage)
                ShowSimpleDialog("Information d'accès au DLK", messageAcces, R.drawable.sign_info_icon,
                        context, handler, null, null);
            // The access text is always added to messageinfo, even when affichMessage is false, as
            // it is from the timer.
            messageinfo+= "\n" + messageAcces;
        }
        else {
            AutorisationAcces = false;
            ShowSimpleDialog("Information d'accès au DLK", "Accès refusé ! Mot de passe invalide.", R.drawable.sign_warning_icon,
                    context, handler, null, null);
        }
    }

    //==============================================================================================
    private void AfficheStatut(){
        // Bit 1 set means the sensor is present, and exactly 1 means no fault. Example: 3 gives a
        // message with "Pile faible !" and "(Code = 3)". 0 gives "Capteur absent !". Any value
        // other than 1 also cancels the automatic measurement launch.
        if(ErrorState != 1) {
            AutoStartMesure = false;
            String messageERR = "";
            if ((ErrorState & 1) > 0) {
                messageERR = "\n";
            } else {
                messageERR = "\nCapteur absent !\n";
            }
            if ((ErrorState & 2) > 0)
                messageERR += "Pile faible !\n";

            if ((ErrorState & 4) > 0)
                messageERR += "Pile CR2032 faible !\n";

            if ((ErrorState & 8) > 0)
                messageERR += "Alim capteur < 12V !\n";

            messageERR = messageERR + "\n(Code = " + String.valueOf(ErrorState) + ").";

            ShowSimpleDialog("Réception d'un message d'erreur du DLK !", messageERR, R.drawable.sign_info_icon,
                    context, handler, null, null);
        }
    }


    //==============================================================================================
    private void setDate() {
        // The picker uses a 0-based month, so gsmMonth is stored with +1 and passed back with -1.
        // The day of the week is worked out again from the chosen date with Calendar, so it
        // follows the same numbering as convertJour.
        DatePickerDialog DatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                gsmDay = dayOfMonth;
                gsmYear = year;
                gsmMonth = month + 1;
                Calendar dateChoisie = Calendar.getInstance();
                // set(year, month, day) keeps the current time fields; only the date affects
                // DAY_OF_WEEK.
                dateChoisie.set(year, month, dayOfMonth);
                gsmDayOfWeek = dateChoisie.get(Calendar.DAY_OF_WEEK);
                demandeCorrigerHorloge();
            }
        }, gsmYear, gsmMonth - 1, gsmDay);

        DatePicker.setTitle("Corriger la date :\nAvant envoi vers le DLK");
        DatePicker.show();
    }

    private void setTime() {
        // Opens in 24-hour mode. Seconds are not editable, so gsmSeconde keeps the phone-clock
        // snapshot.
        TimePickerDialog TimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                gsmHour = hour;
                gsmMinute = minute;
            }
        }, gsmHour, gsmMinute, true);
        TimePicker.setTitle("Corriger l'heure :\nAvant envoi vers le DLK");
        TimePicker.show();
    }

    /**
     * On confirmation the progress dialog opens with an "Envoi" title, so it gets the write style,
     * and the EnrHorloge thread sends the gsm* values.
     */
    private void demandeCorrigerHorloge() {
        ShowConfirmationDialog("Horloge du DLK", "Confirmer la correction de l'horloge du DLK ?", R.drawable.sign_question_icon,
                context, handler, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id_lay) {
                        dialog.dismiss();
                        VariableGeneral.MessProgress = "Initialisation";
                        VariableGeneral.CntProgress = 0;
                        viewProgress(null, "Envoi de l'horloge", false);
                        new AccueilActivity.EnrHorloge();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id_lay) {
                    }
                });
    }

    /**
     * The constructor starts its own thread, so `new EnrHorloge()` both creates and runs the
     * write, and no reference is kept. It writes the hour, then the date only if the hour
     * succeeded, then the clock calibration only if the date succeeded.
     */
    private class EnrHorloge implements Runnable {
        private Thread EnrHorloge_Thread = null;

        private EnrHorloge() {

            EnrHorloge_Thread = new Thread(this);
            EnrHorloge_Thread.start();
        }

        public void run() {
            boolean retour1 = false;
            boolean retour2 = false;
            boolean retour3 = false;
            try {
                retour1 = btProtocol.bEnrHeure();
            } catch (InterruptedException e) {
                messageErreur = "Erreur Enrheure " + e.getMessage();
                e.printStackTrace();
            }
            VariableGeneral.MessProgress = "Initialisation";
            // The bar drops back to 0 after the hour step, then moves to 50 after the date step
            // whatever its result.
            VariableGeneral.CntProgress = 0;

            if (retour1) {
                try {
                    retour2 = btProtocol.bEnrDate();
                } catch (InterruptedException e) {
                    messageErreur = "Erreur EnrDate " + e.getMessage();
                    e.printStackTrace();
                }
                VariableGeneral.CntProgress = 50;
            } else
                VariableGeneral.CntProgress = 50;


            if (retour2) {
                try {
                    // CalHorloge, a static of ConfigActivity, is zeroed right before the
                    // calibration write.
                    CalHorloge = 0;
                    retour3 = btProtocol.bEnrCalHorloge();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Closes a separate Dialogue progress dialog. The one from viewProgress closes
                // through CntProgress reaching 100 on the next line.
                Dialogue.HideProgressDialog();
                VariableGeneral.CntProgress = 100;
            } else
                VariableGeneral.CntProgress = 100;

            // Success needs all three writes. The failure dialog appends messageinfo, while write
            // errors go to messageErreur.
            if (retour1 && retour2 && retour3) {
                ChampModifie = false;
                ShowSimpleDialog("Information", "Correction de l'horloge du DLK avec succès", R.drawable.sign_info_icon,
                        context, handler, null, null);
            } else {
                ShowSimpleDialog("Attention", "Echec de correction de l'horloge du DLK !\n" + messageinfo, R.drawable.sign_error_icon,
                        context, handler, null, null);
            }
        }
    }

    //==============================================================================================
    private void RelanceConnexion() {
        if (!StopProgress) {
            ShowConfirmationDialog("ECHEC DE CONNEXION", "Raisons possibles :\n" +
                            " - Appareil hors de portée ou éteint.\n" +
                            " - L'interface Bluetooth du DLK est inaccessible.\n" +
                            "\n " +
                            "> Eteindre puis rallumer votre DLK." +
                            "\n " +
                            "> Appairer à nouveau votre DLK." +
                            "\n\n" +
                            "RETENTER UNE CONNEXION ?",
                    R.drawable.sign_warning_icon, context, handler, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id_lay) {
                            dialog.dismiss();
                            // Restarts the whole sequence: passage 0 makes the next tick call
                            // OpenCOM, and action 1 makes the first connected tick read the
                            // status.
                            action = 1;
                            passage = 0;
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id_lay) {
                            // Giving up finishes this activity, which closes the link in
                            // onDestroy, and starts DLK301 again.
                            Intent i = new Intent(AccueilActivity.this, DLK301.class);
                            AccueilActivity.this.finish();
                            AccueilActivity.this.startActivity(i);
                        }
                    });
        }
    }


    //==============================================================================================
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only otherwise leaves the activity.
        DrawerLayout drawer = findViewById(R.id.accueil_main);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept before inflating; it is the same Menu object, so its items can be found once
        // inflate returns.
        accueilMenu = menu;
        getMenuInflater().inflate(R.menu.accueil, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {
            Intent intent = new Intent(this, AideActivity.class);
            // The help page content is passed through a static field of AideActivity before the
            // launch.
            AideActivity.htmlAsString = getString(R.string.html_accueil);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_InfoMessage) {
            // Information messages are shown only after the code challenge in settingPassword has
            // been passed.
            if (passWordValid)
                AfficheInfo();
            else
                Toast.makeText(this, "Message d'information : RAS", Toast.LENGTH_SHORT).show();

            return true;
        }

        if (id == R.id.action_ErreurMessage) {
            AfficheErreur();
            return true;
        }

        if (id == R.id.action_ResetMDP) {
            ResetLeMotDePasse();
            return true;
        }

        if (id == R.id.action_InfoConnexion) {
            String nomAppareil = "";
            // Shows each access code as 10000 minus its value: MotDePasse 1234 shows as D8766, and
            // a stored code of 0 as A10000.
            int tmpMDP = 10000 - MotDePasse;
            int tmpMDP_invers = 10000 - pref_MotDePasse;

            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
                }

                // If any call in this expression throws, nomAppareil stays empty and the dialog
                // below still opens with no text. BluetoothConnect() is called here only to print
                // its result.
                nomAppareil = "Name: " + devicesConnected.getName() + "\n" +
                        "Address: " + devicesConnected.getAddress() + "\n" +
                        "BondState: " + devicesConnected.getBondState() + "\n" +
                        "BluetoothClass: " + devicesConnected.getBluetoothClass() + "\n" +
                        "Class: " + String.valueOf(devicesConnected.getClass()) + "\n" +
                        "Ident: D" + String.valueOf(tmpMDP) + "A" + String.valueOf(tmpMDP_invers) + "\n" +
                        "Connect: " + String.valueOf(BluetoothCommunication.BluetoothConnect()) + "\n" +
                        "Socket: " + String.valueOf(bluetoothSocket.isConnected()) + "\n";
            } catch (Exception e) {
                Toast.makeText(this, "Cath_erreur :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            ShowSimpleDialog("Information de connexion", nomAppareil, R.drawable.sign_info_icon,
                    context, handler, null, null);
            return true;
        }

        // Same levels as AfficheNiveauAcces but with shorter wording, prefixed by the connection
        // state. It does not check the access code.
        if (id == R.id.icon_accueil) {
            String MessageConnect = "Non connecté au DLK\n";
            String messageAcces = "";
            switch (pref_Niveau) {
                case 1:
                    messageAcces = "Accès en Lecture/Téléchargement.";
                    break;
                case 2:
                    messageAcces = "Accès en Lecture/Téléchargement/Correction du zéro.";
                    break;
                case 3:
                    messageAcces = "Accès complet.";
                    break;
                case 0:
                    messageAcces = "Accès en lecture.";
                    break;
                default:
                    messageAcces = "Erreur de lecture du niveau d'accès ! (" + String.valueOf(pref_Niveau) + ")";
                    break;
            }
            if (Bluetooth_Busy)
                MessageConnect = "Connecté au DLK\n";

            MessageConnect += messageAcces;

            if (Bluetooth_Busy)
                ShowSimpleDialog("Information de connexion", MessageConnect, R.drawable.sign_info_icon,
                        context, handler, null, null);
            else
                ShowSimpleDialog("Information de connexion", MessageConnect, R.drawable.sign_info_icon,
                        context, handler, null, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //==============================================================================================
    private void ResetLeMotDePasse() {
        // Challenge and response: a random encoder from 50 to 998 inclusive is shown with AppName,
        // and the user must answer a sum worked out from both. A fixed literal is accepted as
        // well. On success the device reset runs on the reconfigMDP thread.
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("REINITIALISER LE MOT DE PASSE");

        LayoutInflater UserInput = LayoutInflater.from(context);
        final View textEntryView = UserInput.inflate(R.layout.fragment_text, null);
        final EditText input = textEntryView.findViewById(R.id.inputText);
        final TextView sousTitre = textEntryView.findViewById(R.id.sousTitre);
        input.setText("");

        int min = 50;
        int max = 998;
        Random rand = new Random();
        // nextInt(949) returns 0 to 948, and adding 50 gives 50 to 998.
        final Integer encodAPPNAME = rand.nextInt((max - min) + 1) + min;

        // Code attendu : somme des caractères du nom de l'appareil, plus l'encodeur à partir du 12e caractère
        int saisieValeur = 0;
        // Adds every character code, plus the encoder once for each index above 10. Example: a
        // 13-character name with encoder 100 gives its character sum plus 200; a name of 11 or
        // fewer characters gives just the sum.
        for (int i = 0; i < AppName.length(); i++) {
            saisieValeur+= AppName.charAt(i);
            if(i > 10)
                saisieValeur+= encodAPPNAME;
        }

        sousTitre.setText("DLK n° = " + AppName + "\nEncodeur = " + encodAPPNAME);

        // The field was just emptied, so this puts the cursor at position 0.
        int pos = input.getText().length();
        Selection.setSelection(input.getText(), pos);

        alertDialogBuilder.setView(textEntryView);
        // Despite its name, this holds the expected answer, not the encoder.
        final int finalEncodAPPNAME = saisieValeur;
        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        String saisie = input.getText().toString();

                        if (!saisie.equals(String.valueOf(finalEncodAPPNAME)) && !saisie.equals("MASTER_CODE_PLACEHOLDER")) {
                            Toast.makeText(getApplicationContext(), "Code de réinitialisation incorrect !", Toast.LENGTH_SHORT).show();
                        } else {
                            // The thread starts and the dialog and MotDePasse = 0 follow at once,
                            // without waiting for the device's reply; a failure only shows as a
                            // disconnect.
                            new AccueilActivity.reconfigMDP();
                            ShowSimpleDialog("Le mot de passe est réinitilisé", "Nouveau mot de passe = 0000", R.drawable.sign_warning_icon,
                                    context, handler, null, null);
                            MotDePasse = 0;
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.show();
    }

    //==============================================================================================
    public void changeIconOK() {
        // Posted to the UI thread so it can be called from any thread. It does nothing until the
        // options menu exists.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (accueilMenu != null) {
                    MenuItem item = accueilMenu.findItem(R.id.icon_accueil);
                    if (item != null) {
                        item.setIcon(R.drawable.sign_check_icon);
                        item.setTitle("Bluetooth connecté");
                    }
                }
            }
        });
    }

    public void changeIconPB() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (accueilMenu != null) {
                    MenuItem item = accueilMenu.findItem(R.id.icon_accueil);
                    if (item != null) {
                        item.setIcon(R.drawable.sign_warning_icon);
                        item.setTitle("Bluetooth déconnecté");
                    }
                }
            }
        });
    }

    /**
     * Same challenge as ResetLeMotDePasse, with a differently worded subtitle. passWordValid is
     * static, so once it is passed, later calls and later instances open Config2Activity directly,
     * and the Information menu is unlocked too.
     */
    private void settingPassword() {
        if (!passWordValid) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("MOT DE PASSE ?\n(Réglage constructeur)");

            LayoutInflater UserInput = LayoutInflater.from(context);
            final View textEntryView = UserInput.inflate(R.layout.fragment_text, null);
            final EditText input = textEntryView.findViewById(R.id.inputText);
            final TextView sousTitre = textEntryView.findViewById(R.id.sousTitre);
            input.setText("");

            int min = 50;
            int max = 998;
            Random rand = new Random();
            final Integer encodAPPNAME = rand.nextInt((max - min) + 1) + min;

            int saisieValeur = 0;
            for (int i = 0; i < AppName.length(); i++) {
                saisieValeur+= AppName.charAt(i);
                if(i > 10)
                    saisieValeur+= encodAPPNAME;
            }

            sousTitre.setText("Appareil = " + AppName + "\nEncodeur = " + encodAPPNAME);

            int pos = input.getText().length();
            Selection.setSelection(input.getText(), pos);

            alertDialogBuilder.setView(textEntryView);
            final int finalEncodAPPNAME = saisieValeur;
            alertDialogBuilder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            String saisie = input.getText().toString();

                            if (!saisie.equals(String.valueOf(finalEncodAPPNAME)) && !saisie.equals("MASTER_CODE_PLACEHOLDER")) {
                                Toast.makeText(getApplicationContext(), "Code incorrect !", Toast.LENGTH_SHORT).show();
                            } else {
                                passWordValid = true;
                                Intent intent = new Intent(AccueilActivity.this, Config2Activity.class);
                                startActivity(intent);
                            }
                        }
                    });

            alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

            alertDialogBuilder.show();
        } else
            startActivity(new Intent(this, Config2Activity.class));

    }

    //==============================================================================================
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // These drawer entries need level 3 (pref_Niveau > 2). A lower level gets a toast, while a
        // level-3 user who is disconnected or not authorised gets no feedback.
        if (id == R.id.nav_Parametre1) {
            if (pref_Niveau > 2) {
                if (Bluetooth_Busy) {
                    if (AutorisationAcces) {
                        startActivity(new Intent(this, ConfigActivity.class));
                    }
                }
            } else
                Toast.makeText(this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
        }

        if (id == R.id.nav_Parametre2) {
            if (pref_Niveau > 2) {
                if (Bluetooth_Busy) {
                    if (AutorisationAcces) {
                        settingPassword();
                    }
                }
            } else
                Toast.makeText(this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
        }

        if (id == R.id.nav_horloge) {
            if (pref_Niveau > 2) {
                if (Bluetooth_Busy) {
                    if (AutorisationAcces) {
                        // Uses the device clock values from the last status read and always offers
                        // a correction.
                        controleHorloge(true);
                    }
                }
            } else
                Toast.makeText(this, "Accès non autorisé", Toast.LENGTH_SHORT).show();
        }

        if (id == R.id.nav_ListeSite) {
            // Goes through the confirmation dialog, whose positive button checks the connection
            // and access before opening the site list.
            MonBoutonDialog = "Bsite";
            ShowMonDialog(context);
        }

        if (id == R.id.nav_Website) {
            // Opens the maker's website in whatever app handles ACTION_VIEW for that URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.fabricant.example"));
            startActivity(intent);
        }

        if (id == R.id.nav_AProposDe) {
            ShowSimpleDialog("A propos de...", "LOGISMA VP version 1.415\n" +
                            "Interface de configuration et d'exploitation pour DLK301 et DLK302.\n" +
                            "Développé par ACME,\n" +
                            "Jean DUPONT 05/2016.\n" +
                            "Tous droits réservés.\n" +
                            "Reproduction totale ou partielle et diffusion strictement interdite sur tout support sans autorisation préalable de ACME."
                    , R.drawable.sign_info_icon, context, handler, null, null);
        }

        if (id == R.id.nav_SupportISMA) {
            // ACTION_CALL needs CALL_PHONE. Without it the permission is requested and this tap
            // places no call, so the user has to tap again after granting.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:+33100000000"));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                Toast.makeText(this, "Appel refusé !", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(intent);
            }
        }

        if (id == R.id.nav_EmailISMA) {
            sendEmail();
        }

        // The drawer closes whatever item was chosen, and true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.accueil_main);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //==============================================================================================
    public void sendEmail() {
        // Builds a plain-text email whose body starts with the current date and time, padded to
        // two digits per field. Example: 5 March 2024 at 09:07:03 gives "05/03/2024 09:07:03". The
        // stored company name and phone number follow, and the user picks the mail app from a
        // chooser.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@fabricant.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "LOGISMA VP");

        String dateMessage = "";
        Calendar monCalendrier = Calendar.getInstance();
        if (monCalendrier.get(Calendar.DAY_OF_MONTH) < 10) dateMessage += "Date/heure du message : 0" + String.valueOf(monCalendrier.get(Calendar.DAY_OF_MONTH));
        else dateMessage += "Date/heure du message : " + String.valueOf(monCalendrier.get(Calendar.DAY_OF_MONTH));

        if (monCalendrier.get(Calendar.MONTH) + 1 < 10) dateMessage += "/0" + String.valueOf(monCalendrier.get(Calendar.MONTH) + 1);
        else dateMessage += "/" + String.valueOf(monCalendrier.get(Calendar.MONTH) + 1);

        if (monCalendrier.get(Calendar.YEAR) < 9) dateMessage += "/200" + String.valueOf(monCalendrier.get(Calendar.YEAR));
        else dateMessage += "/" + String.valueOf(monCalendrier.get(Calendar.YEAR));

        if (monCalendrier.get(Calendar.HOUR_OF_DAY) < 10) dateMessage += " 0" + String.valueOf(monCalendrier.get(Calendar.HOUR_OF_DAY));
        else dateMessage += " " + String.valueOf(monCalendrier.get(Calendar.HOUR_OF_DAY));

        if (monCalendrier.get(Calendar.MINUTE) < 10) dateMessage += ":0" + String.valueOf(monCalendrier.get(Calendar.MINUTE));
        else dateMessage += ":" + String.valueOf(monCalendrier.get(Calendar.MINUTE));

        if (monCalendrier.get(Calendar.SECOND) < 10) dateMessage += ":0" + String.valueOf(monCalendrier.get(Calendar.SECOND));
        else dateMessage += ":" + String.valueOf(monCalendrier.get(Calendar.SECOND));
        dateMessage +="\n\n";

        dateMessage += "Mon identifiant : " + VariableGeneral.pref_RaisonSocial;

        emailIntent.putExtra(Intent.EXTRA_TEXT, dateMessage + "\n\nMon n° de téléphone : " + VariableGeneral.pref_Telephone + "\n\n");
        startActivity(Intent.createChooser(emailIntent, "Partage du fichier CSV..."));
    }

    //==============================================================================================
    public void ShowMonDialog(Context context) {
        AlertDialog.Builder MonBuilder = new AlertDialog.Builder(context);
        String messageTitre = "";
        String messageDialog = "";

        //MonBoutonDialog = Bcali, Bdiag, Benre, Bpara, Bsite, Bhyper, Bdeco
        switch (MonBoutonDialog) {
            case "Bcali":
                messageTitre = "Ouvrir la calibration";
                messageDialog = "Ouvrir ?";
                break;
            case "Bdiag":
                messageTitre = "Ouvrir les diagnostiques ?";
                messageDialog = "Ouvrir ?";
                break;
            case "Benre":
                messageTitre = "Ouvrir les enregistrements ?";
                messageDialog = "Ouvrir ?";
                break;
            case "Bpara":
                messageTitre = "Ouvrir les paramètres ?";
                messageDialog = "Ouvrir ?";
                break;
            case "Bsite":
                messageTitre = "Ouvrir la lite des sites ?";
                messageDialog = "Ouvrir ?";
                break;
            case "Bhyper":
                messageTitre = "Ouvrir l'hyperterminal ?";
                messageDialog = "Ouvrir ?";
                break;
            case "Bdeco":
                messageTitre = "Quitter";
                messageDialog = "Déconnexion Bluetooth et fermeture de LOGISMA VP ?\n\n(Re-démarrer pour accéder aux rapports).";
                break;
        }

        MonBuilder.setTitle(messageTitre);
        MonBuilder
                .setMessage(messageDialog)
                .setCancelable(false)
                .setIcon(R.drawable.sign_error_icon)
                .setPositiveButton("Quitter", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both message logs are cleared on the positive choice, whichever key is
                        // active.
                        messageErreur = ""; messageinfo = "";
                        switch (MonBoutonDialog) {
                            case "Bcali":
                                if (Bluetooth_Busy) {
                                    if (AutorisationAcces) {
                                        Intent intent = new Intent(AccueilActivity.this, CalibrationActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case "Bdiag":
                                if (Bluetooth_Busy) {
                                    if (AutorisationAcces) {
                                        Intent intent = new Intent(AccueilActivity.this, DiagnostiqueActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case "Benre":
                                if (Bluetooth_Busy) {
                                    if (AutorisationAcces) {
                                        Intent intent = new Intent(AccueilActivity.this, EnregistrementActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case "Bpara":
                                if (Bluetooth_Busy) {
                                    if (AutorisationAcces) {
                                        ParametresActivity.action = 1;
                                        ParametresActivity.passage = 0;
                                        Intent intent = new Intent(AccueilActivity.this, ParametresActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case "Bsite":
                                if (Bluetooth_Busy) {
                                    if (AutorisationAcces) {
                                        Intent intent = new Intent(AccueilActivity.this, ListeSiteActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case "Bhyper":
                                if (Bluetooth_Busy) {
                                    if (AutorisationAcces) {
                                        Intent intent = new Intent(AccueilActivity.this, HypertermActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case "Bdeco":
                                // Finishing runs onDestroy, which closes the Bluetooth link and
                                // cancels the timer.
                                finish();
                                break;
                        }
                        dialog.cancel();
                    }
                }).setNeutralButton("Re-démarrer", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Restarts from DLK301 and finishes this activity, so the link is closed
                        // through onDestroy as well.
                        Intent i = new Intent(AccueilActivity.this, DLK301.class);
                        AccueilActivity.this.finish();
                        AccueilActivity.this.startActivity(i);
                    }
                }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        MonBuilder.create().show();
    }

    private void AfficheErreur() {
        ShowSimpleDialog("Message d'erreur", messageErreur, R.drawable.sign_info_icon, context, handler, null, null);
    }

    private void AfficheInfo() {
        ShowSimpleDialog("Message d'information", messageinfo, R.drawable.sign_info_icon, context, handler, null, null);
    }

    public void CloseCOM() {
        Toast.makeText(this, "DLK\nDeconnexion bluetooth ...", Toast.LENGTH_SHORT).show();
        // Called from onDestroy, so every way out of this activity disconnects.
        BluetoothCommunication.BluetoothDisconnect();
    }

    public void OpenCOM() {
        // Starting at 1 keeps the polling loop below 100 until the worker finishes. viewProgress
        // is given true, so this is the only progress dialog with an ANNULER button.
        CntProgress = 1;
        viewProgress(null, "Ouverture de la communication", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The connect call blocks, so it runs on its own thread. A failure sets action
                    // 5, which the timer turns into the RelanceConnexion dialog on its next tick.
                    // CntProgress 100 in both branches closes the progress dialog.
                    if (!BluetoothCommunication.BluetoothConnect()) {
                        CntProgress = 100;
                        messageErreur += "\nOpenCom failed !" ;
                        action = 5 ;
                    }else
                        CntProgress = 100;

                    // Refreshes the button colour and icon straight away rather than waiting for
                    // the next timer tick.
                    runOnUiThread(() -> rafraichirCouleurTextBtn());
                } catch (Exception e) {
                    messageErreur += "\nAccueil.OpenCom Catch !";
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onStart() {
        super.onStart();

        Toast.makeText(this, "Accueil-(re)chargement", Toast.LENGTH_SHORT).show();
        // Replaces the shared site, calibration and diagnostic objects, so clock values from an
        // earlier read are gone until the next status read.
        SiteEnCours = new v_Site();
        Calibration = new v_Calibration();
        Diagnostic = new v_diagnostic();
        CntProgress = 0;
        MessProgress = "";
        StopProgress = false;

        // Raising every first-start flag makes each screen run its first-start setup the next time
        // it is created. For this activity it affects only a later onCreate, because onStart runs
        // after onCreate.
        premierDemarrageAccueil = true;
        premierDemarrageListeSite = true;
        premierDemarrageCalibration = true;
        premierDemarrageDiagnostic = true;
        premierDemarrageEnregistrement = true;
        premierDemarrageHyperterminal = true;
        premierDemarrageParametre = true;
        premierDemarrageConfig = true;
        premierDemarrageConfig2 = true;
        premierDemarrageContinu = true;

        rafraichirCouleurTextBtn();

        // While disconnected, the next timer tick tries OpenCOM again, provided this instance's
        // timer is running.
        if (!Bluetooth_Busy)
            passage = 0;
    }

    @Override
    public void onDestroy() {
        CloseCOM();
        // The null check covers an instance that never started a timer. Setting it to null after
        // cancel keeps a second call from cancelling again.
        if (mytimer != null) {
            mytimer.cancel();
            mytimer = null;
        }
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private class LireHorloge implements Runnable{
        private Thread LireHorloge_Thread = null;

        private LireHorloge(){
            LireHorloge_Thread = new Thread(this);
            LireHorloge_Thread.start();
        }

        public void run(){
            boolean retour1 = false ; boolean retour2 = false; boolean retour3 = false; boolean retour4 = false;
            boolean retour5 = false ; boolean retour6 = false;
            try {
                retour1 = btProtocol.bLireSerial();
            } catch (InterruptedException e) {
                messageErreur += "\nCatch_LireSerial" + e.getMessage();
                // An interrupted serial read also drops the Bluetooth link.
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }

            // After each successful step the bar goes back to 0, and after a failed one it goes to
            // 100, which closes the progress dialog.
            CntProgress = 25;

            if(retour1){
                try {
                    retour2 = btProtocol.bLireHeure();
                } catch (InterruptedException e) {
                    messageErreur += "\nErreur : lireHeure !" + e.getMessage();
                    e.printStackTrace();
                }
                MessProgress = "Initialisation";
                VariableGeneral.CntProgress = 0;
            } else
                VariableGeneral.CntProgress = 100;

            if(retour2){
                try {
                    retour3 = btProtocol.bLireDate();
                } catch (InterruptedException e) {
                    messageErreur += "\nErreur : lireDate !" + e.getMessage();
                    e.printStackTrace();
                }
                MessProgress = "Initialisation";
                VariableGeneral.CntProgress = 0;
            } else
                VariableGeneral.CntProgress = 100;

            if(retour3){
                try {
                    retour4 = btProtocol.bLireErrorState();
                } catch (InterruptedException e) {
                    messageErreur += "\nErreur : lireErrorState !" + e.getMessage();
                    e.printStackTrace();
                }
                VariableGeneral.CntProgress = 0;
            } else
                VariableGeneral.CntProgress = 100;

            if(retour4){
                try {
                    retour5 = btProtocol.bLireParametres();
                } catch (InterruptedException e) {
                    messageErreur += "\nErreur : lireParametres !" + e.getMessage();
                    e.printStackTrace();
                }
                VariableGeneral.CntProgress = 0;
            } else
                VariableGeneral.CntProgress = 100;

            // ModeDeMesure is read only after bLireParametres has returned. When the mode is 0 or
            // the parameter read failed, the step counts as passed and retour6 is true.
            if(ModeDeMesure > 0 && retour5){
                try {
                    retour6 = btProtocol.bLireModeContinu();
                } catch (InterruptedException e) {
                    messageErreur += "\nErreur : lireModeContinu !" + e.getMessage();
                    e.printStackTrace();
                }
            }else {
                VariableGeneral.CntProgress = 100;
                retour6 = true;
            }

            if(retour1 && retour2 && retour3 && retour4 && retour5 && retour6){
                ChampModifie = false;
                // The timer picks up action 2 on its next tick and carries on with the status,
                // access and clock checks.
                action = 2;
            } else{
                VariableGeneral.CntProgress = 100;
                action = 3;

                String MessageErreur = "";
                // Example: if the serial read fails, retour2 to retour5 stay false and retour6 is
                // true, so the message lists the hour, date, error-state and parameter errors. The
                // serial failure itself has no line of its own.
                if(!retour2)
                    MessageErreur = "\nERREUR D'INITIALISATION DU DLK :\nErreur de lecture de l'heure !";
                else
                    MessageErreur = "\nERREUR D'INITIALISATION DU DLK :";

                if(!retour3)
                    MessageErreur += "\nErreur de lecture de la date !";

                if(!retour4)
                    MessageErreur += "\nErreur de lecture de l'état des erreurs !";

                if(!retour5)
                    MessageErreur += "\nErreur de lecture des paramètres !";

                if(!retour6)
                    MessageErreur += "\nErreur de lecture des données de mesure !";

                // Both buttons finish the activity, so a failed initialisation always closes this
                // screen and its link.
                ShowConfirmationDialog("LOGISMA_VP va s'arrêter !", MessageErreur, R.drawable.sign_warning_icon,
                        context, handler, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id_lay) {
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id_lay) {
                                finish();
                            }
                        });
            }//** fin if
        }//** fin void
    }//** fin LireHorloge

    ///////////////////////////////////////////////////////////////////////////////////
    private class reconfigMDP implements Runnable{
        private Thread reconfigMDP_Thread = null;

        private reconfigMDP(){
            reconfigMDP_Thread = new Thread(this);
            reconfigMDP_Thread.start();
        }

        public void run(){
            boolean retour1 = false ;
            try {
                retour1 = btProtocol.bResetMDP();
            } catch (InterruptedException e) {
                messageErreur += "\nCatch_ResetMDP" + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }

            // Set to 100 on every path so that any open progress dialog closes.
            CntProgress = 100;
            if(retour1){
                ChampModifie = false;
            } else{
                BluetoothCommunication.BluetoothDisconnect();
                CntProgress = 100;
            }
        }
    }
}

/*
 * Gives a screen of maintenance commands sent over Bluetooth to the DLK: full erase of its EEPROM
 * and flash, rewrite of the internal EEPROM with default values, relay on/off, and green and red
 * LED. On creation, checkCOM shows a progress dialog while a thread checks the shared Bluetooth
 * state and socket. Each button acts only when Bluetooth_Busy is true. It then sets MessProgress,
 * zeroes VariableGeneral.CntProgress, opens viewProgress and creates a worker whose constructor
 * starts a thread calling one BluetoothProtocol method. Workers set the shared counter to 100,
 * which ends viewProgress's polling loop, dismisses the dialog and resets the counter to 0.
 * Failures append text to messageErreur, close Bluetooth and show an error dialog.
 */
package fr.fentavel.dlk301;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Timer;
import java.util.TimerTask;

import static fr.fentavel.dlk301.BluetoothCommunication.BluetoothConnect;
import static fr.fentavel.dlk301.BluetoothCommunication.BluetoothDisconnect;
import static fr.fentavel.dlk301.BluetoothCommunication.Bluetooth_Busy;
import static fr.fentavel.dlk301.BluetoothCommunication.bluetoothSocket;
import static fr.fentavel.dlk301.ConfigActivity.EepromInterne;
import static fr.fentavel.dlk301.VariableGeneral.AppName;
import static fr.fentavel.dlk301.VariableGeneral.MessProgress;
import static fr.fentavel.dlk301.VariableGeneral.StopProgress;
import static fr.fentavel.dlk301.VariableGeneral.messageErreur;
import static fr.fentavel.dlk301.VariableGeneral.messageinfo;
import static fr.fentavel.dlk301.VariableGeneral.premierDemarrageConfig2;

/**
 * Activity whose worker and progress threads share state through static fields of VariableGeneral
 * and BluetoothCommunication, not through fields of this class.
 */
public class Config2Activity extends AppCompatActivity {

    /**
     * Replaced by every viewProgress call; the polling thread reads this field on each pass, so it
     * always acts on the most recently created dialog.
     */
    private ProgressDialog progress;
    /**
     * One protocol instance used by every worker thread this activity starts.
     */
    private BluetoothProtocol btProtocol = new BluetoothProtocol();
    /**
     * Created during construction on the main thread, so it is bound to that thread's looper; it
     * is passed to every Dialogue call made from the worker threads.
     */
    private Handler handler = new Handler();
    /**
     * Kept so the anonymous listeners and inner workers can pass the activity to Dialogue, where a
     * bare this would refer to the listener or worker.
     */
    private Context context = this;


    private int CntProgress = 60;
    private char passage = 0;
    private char action = 1;
    /**
     * Set to true by checkCOM's thread once both of its checks finish without an exception.
     */
    private boolean check = false;

    /**
     * Cancelled and cleared in onDestroy when it is not null.
     */
    private Timer mytimer;
    private TimerTask mytimertask;

    /**
     * Builds the toolbar, the refresh button and seven command buttons, then runs checkCOM before
     * any listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(AppName);
        FloatingActionButton fab = findViewById(R.id.fab);
        // Refresh button: shows a snackbar and restores the flags below, without sending anything
        // to the device.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Rafraichir la fenêtre ...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                // Marks the next configuration start as a first start and puts passage and action
                // back to their initial values 0 and 1.
                premierDemarrageConfig2 = true;
                passage=0;
                action=1;
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With portrait fixed, a rotation does not recreate the activity, which by default it
        // would while background threads still use this instance's progress dialog and context.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Button BtnInitEepromExt = findViewById(R.id.BtnInitEepromExt);
        Button BtnInitFlashExt = findViewById(R.id.BtnInitFlashExt);
        Button BtnInitEepromInit = findViewById(R.id.BtnInitEepromInit);
        Button BtnInitRelaisOn = findViewById(R.id.BtnInitRelaisEnclenche);
        Button BtnInitRelaisOff = findViewById(R.id.BtnInitRelaisRelache);
        Button BtnInitDELVerte = findViewById(R.id.BtnInitDELVerte);
        Button BtnInitDELRouge = findViewById(R.id.BtnInitDELRouge);


        // Opens the connection-check progress dialog at once and starts its checking thread; the
        // listeners below are attached while it runs.
        checkCOM();


        BtnInitEepromExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every command button does nothing unless the shared Bluetooth flag is true.
                if (Bluetooth_Busy == true) {
                    // The full EEPROM reset asks for confirmation first; only the positive answer
                    // sends anything.
                    Dialogue.ShowConfirmationDialog("Confirmation", "RESET CONFIGURATION ?\nATTENTION ! La procédure est longue il faudra attendre l'allumage de la LED verte du DLK.\nRelever le totalisateur + CPT_ERASE_FLASH + CPT_ERASE_EEPROM avant de procéder au reset !", R.drawable.sign_question_icon, context, handler,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The counter must be below 100 before viewProgress starts its
                                    // thread, otherwise the polling loop would exit and dismiss
                                    // the dialog at once.
                                    MessProgress = "Initialisation";
                                    VariableGeneral.CntProgress = 0;
                                    viewProgress(null, "RESET FULL EEPROM", false);
                                    // The constructor starts the worker thread itself, so no
                                    // reference is kept; the result reaches the user through a
                                    // dialog.
                                    new BtnEraseEeprom();

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Negative answer: only a toast, no command is sent.
                                    Toast.makeText(getApplicationContext(), "RESET Eeprom annulé !", Toast.LENGTH_SHORT).show();

                                }
                            });
                }
            }
        });

        BtnInitFlashExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Bluetooth_Busy == true) {
                    // Same confirm, progress and worker sequence as the EEPROM reset, but for the
                    // flash erase.
                    Dialogue.ShowConfirmationDialog("Confirmation", "RESET DES ENREGISTREMENTS ?\nATTENTION ! La procédure est longue il faudra attendre l'allumage de la LED verte du DLK.", R.drawable.sign_question_icon, context, handler,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    MessProgress = "Initialisation";
                                    VariableGeneral.CntProgress = 0;
                                    viewProgress(null, "RESET FULL FLASH", false);
                                    new BtnEraseFlash();

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(getApplicationContext(), "RESET Flash annulé !", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });

        BtnInitEepromInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Bluetooth_Busy == true) {
                    // Confirms rewriting the internal EEPROM before the defaults are applied and
                    // sent.
                    Dialogue.ShowConfirmationDialog("Confirmation", "RESET INITAIL ?\nATTENTION ! Il faudra attendre le re-clignotement de la LED du DLK.", R.drawable.sign_question_icon, context, handler,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    MessProgress = "Initialisation";
                                    VariableGeneral.CntProgress = 0;
                                    viewProgress(null, "INIT EEPROM INTERNE", false);
                                    // Resets the shared EepromInterne values before the worker
                                    // starts, so bEcritConfig runs after the defaults are in
                                    // place.
                                    initialiseLesValeurs();
                                    new BtnInitEepromInterne();

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(getApplicationContext(), "INIT Eeprom interne annulée !", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });

        BtnInitRelaisOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relay and LED commands skip the confirmation and go straight to the progress
                // dialog and worker.
                if (Bluetooth_Busy == true) {
                    MessProgress = "Initialisation";
                    VariableGeneral.CntProgress = 0;
                    viewProgress(null, "RELAIS ON", false);
                    new BtnInitRelaisOn();
                    // Shown right after the thread starts, whatever the command's result.
                    Toast.makeText(getApplicationContext(), "RELAIS ON ... MINIMUM 250 mSec !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        BtnInitRelaisOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Bluetooth_Busy == true) {
                    MessProgress = "Initialisation";
                    VariableGeneral.CntProgress = 0;
                    viewProgress(null, "RELAIS OFF", false);
                    new BtnInitRelaisOff();
                    Toast.makeText(getApplicationContext(), "RELAIS OFF ... MINIMUM 250 mSec !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        BtnInitDELVerte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Bluetooth_Busy == true) {
                    MessProgress = "Initialisation";
                    VariableGeneral.CntProgress = 0;
                    viewProgress(null, "DEL VERTE", false);
                    new BtnInitDELVerte();
                    Toast.makeText(getApplicationContext(), "DEL VERTE ... MINIMUM 250 mSec !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        BtnInitDELRouge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Bluetooth_Busy == true) {
                    MessProgress = "Initialisation";
                    VariableGeneral.CntProgress = 0;
                    viewProgress(null, "DEL ROUGE", false);
                    new BtnInitDELRouge();
                    Toast.makeText(getApplicationContext(), "DEL ROUGE ... MINIMUM 250 mSec !", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Background job for the full EEPROM erase: runs bBtnEraseEeprom once on its own thread and
     * reports success or failure in a dialog.
     */
    private class BtnEraseEeprom implements
            Runnable {

        private Thread BtnEraseEeprom_Thread = null;

        private BtnEraseEeprom() {

            // Starting the thread in the constructor means creating the object is enough to launch
            // the command.
            BtnEraseEeprom_Thread = new Thread(this);
            BtnEraseEeprom_Thread.start();
        }


        public void run() {

            // Stays false when the call is interrupted, so an interruption also takes the failure
            // branch below.
            boolean retour = false;
            try {
                retour = btProtocol.bBtnEraseEeprom();
            } catch (InterruptedException e) {
                // On interruption: records the error, closes Bluetooth and prints the stack trace;
                // the code below still runs.
                messageErreur = messageErreur + "\nCatch_EraseFullEeprom" + e.getMessage();
                BluetoothDisconnect();
                e.printStackTrace();
            }


            // Reaching 100 ends viewProgress's polling loop, which dismisses the progress dialog
            // and resets the counter to 0.
            VariableGeneral.CntProgress = 100;

            if (retour == true) {
                Dialogue.ShowSimpleDialog("Information", "Commande d'effacement total de la EEPROM envoyé vers le DLK !", R.drawable.sign_info_icon, context, handler, null, null);
            } else {
                // On failure Bluetooth is closed and the error dialog adds messageinfo; after an
                // interruption this is the second disconnect call.
                BluetoothDisconnect();
                VariableGeneral.CntProgress = 100;
                Dialogue.ShowSimpleDialog("Attention", "Echec de la demande d'effacement total de la Eeprom !\n" + messageinfo, R.drawable.sign_error_icon, context, handler, null, null);
            }


        }


    }

    /**
     * Background job for the full flash erase, built the same way as BtnEraseEeprom but calling
     * bBtnEraseFlash.
     */
    private class BtnEraseFlash implements
            Runnable {

        private Thread BtnEraseFlash_Thread = null;

        private BtnEraseFlash() {

            BtnEraseFlash_Thread = new Thread(this);
            BtnEraseFlash_Thread.start();
        }


        public void run() {

            boolean retour = false;
            try {
                retour = btProtocol.bBtnEraseFlash();
            } catch (InterruptedException e) {
                // Records the interruption, closes Bluetooth and falls through to the failure
                // branch with retour still false.
                messageErreur = messageErreur + "\nCatch_EraseFullFlash" + e.getMessage();
                BluetoothDisconnect();
                e.printStackTrace();
            }

            // Ends the progress dialog's loop before the result dialog is shown.
            VariableGeneral.CntProgress = 100;

            if (retour == true) {
                Dialogue.ShowSimpleDialog("Information", "Commande d'effacement total de la FLASH envoyé vers le DLK !", R.drawable.sign_info_icon, context, handler, null, null);
            } else {
                BluetoothDisconnect();
                VariableGeneral.CntProgress = 100;
                Dialogue.ShowSimpleDialog("Attention", "Echec de la demande d'effacement total de la Flash !\n" + messageinfo, R.drawable.sign_error_icon, context, handler, null, null);
            }


        }


    }

    /**
     * Background job that sends the internal EEPROM configuration with bEcritConfig, after
     * initialiseLesValeurs has reset it.
     */
    private class BtnInitEepromInterne implements
            Runnable {

        private Thread BtnInitEepromInterne_Thread = null;

        private BtnInitEepromInterne() {

            BtnInitEepromInterne_Thread = new Thread(this);
            BtnInitEepromInterne_Thread.start();
        }


        public void run() {

            boolean retour = false;
            try {
                retour = btProtocol.bEcritConfig();
            } catch (InterruptedException e) {
                // An interruption is logged, Bluetooth is closed and the failure dialog follows.
                messageErreur = messageErreur + "\nCatch_EcritConfig" + e.getMessage();
                BluetoothDisconnect();
                e.printStackTrace();
            }


            // Closes the progress dialog through the shared counter whatever the result.
            VariableGeneral.CntProgress = 100;

            if (retour == true) {
                Dialogue.ShowSimpleDialog("Information", "Commande d'initialisation totale de la EEPROM INTERNE à envoyé vers le DLK !", R.drawable.sign_info_icon, context, handler, null, null);
            } else {
                BluetoothDisconnect();
                VariableGeneral.CntProgress = 100;
                Dialogue.ShowSimpleDialog("Attention", "Echec de la demande d'initialisation totale de la Eeprom interne !\n" + messageinfo, R.drawable.sign_error_icon, context, handler, null, null);
            }


        }


    }

    /**
     * Background job for relay on; unlike the erase jobs it shows a dialog only on failure, since
     * the click toast already reported the start.
     */
    private class BtnInitRelaisOn implements
            Runnable {

        private Thread BtnInitRelaisOn_Thread = null;

        private BtnInitRelaisOn() {

            BtnInitRelaisOn_Thread = new Thread(this);
            BtnInitRelaisOn_Thread.start();
        }


        public void run() {

            boolean retour = false;
            try {
                retour = btProtocol.bRelaisOn();
            } catch (InterruptedException e) {
                // An interruption is logged and disconnects, then leads to the failure dialog
                // because retour stays false.
                messageErreur = messageErreur + "\nCatch_RelaisOn" + e.getMessage();
                BluetoothDisconnect();
                e.printStackTrace();
            }


            // Ends the progress loop in every case.
            VariableGeneral.CntProgress = 100;

            // Only failure is reported; a success closes the progress dialog without any further
            // message.
            if (retour == false) {
                BluetoothDisconnect();
                VariableGeneral.CntProgress = 100;
                Dialogue.ShowSimpleDialog("Attention", "Echec de la demande : RELAIS ON !\n" + messageinfo, R.drawable.sign_error_icon, context, handler, null, null);
            }


        }


    }

    /**
     * Background job for relay off, reporting only failure, the same way as BtnInitRelaisOn.
     */
    private class BtnInitRelaisOff implements
            Runnable {

        private Thread BtnInitRelaisOff_Thread = null;

        private BtnInitRelaisOff() {

            BtnInitRelaisOff_Thread = new Thread(this);
            BtnInitRelaisOff_Thread.start();
        }


        public void run() {

            boolean retour = false;
            try {
                retour = btProtocol.bRelaisOff();
            } catch (InterruptedException e) {
                messageErreur = messageErreur + "\nCatch_RelaisOff" + e.getMessage();
                BluetoothDisconnect();
                e.printStackTrace();
            }


            // Shared counter to 100 closes the progress dialog.
            VariableGeneral.CntProgress = 100;

            if (retour == false) {
                BluetoothDisconnect();
                VariableGeneral.CntProgress = 100;
                Dialogue.ShowSimpleDialog("Attention", "Echec de la demande : RELAIS OFF !\n" + messageinfo, R.drawable.sign_error_icon, context, handler, null, null);
            }


        }


    }

    /**
     * Background job that calls bDELVerte and reports only failure.
     */
    private class BtnInitDELVerte implements
            Runnable {

        private Thread BtnInitDELVerte_Thread = null;

        private BtnInitDELVerte() {

            BtnInitDELVerte_Thread = new Thread(this);
            BtnInitDELVerte_Thread.start();
        }


        public void run() {

            boolean retour = false;
            try {
                retour = btProtocol.bDELVerte();
            } catch (InterruptedException e) {
                messageErreur = messageErreur + "\nCatch_DELVerte" + e.getMessage();
                BluetoothDisconnect();
                e.printStackTrace();
            }


            // Ends the progress dialog loop.
            VariableGeneral.CntProgress = 100;

            if (retour == false) {
                BluetoothDisconnect();
                VariableGeneral.CntProgress = 100;
                Dialogue.ShowSimpleDialog("Attention", "Echec de la demande : DELVerte !\n" + messageinfo, R.drawable.sign_error_icon, context, handler, null, null);
            }


        }


    }

    /**
     * Background job that calls bDELRouge and reports only failure.
     */
    private class BtnInitDELRouge implements
            Runnable {

        private Thread BtnInitDELRouge_Thread = null;

        private BtnInitDELRouge() {

            BtnInitDELRouge_Thread = new Thread(this);
            BtnInitDELRouge_Thread.start();
        }


        public void run() {

            boolean retour = false;
            try {
                retour = btProtocol.bDELRouge();
            } catch (InterruptedException e) {
                messageErreur = messageErreur + "\nCatch_DELRouge" + e.getMessage();
                BluetoothDisconnect();
                e.printStackTrace();
            }


            // Ends the progress dialog loop.
            VariableGeneral.CntProgress = 100;

            if (retour == false) {
                BluetoothDisconnect();
                VariableGeneral.CntProgress = 100;
                Dialogue.ShowSimpleDialog("Attention", "Echec de la demande : DELRouge !\n" + messageinfo, R.drawable.sign_error_icon, context, handler, null, null);
            }


        }


    }


    /**
     * Permet de remetttre les valeurs par défaut de la Eeprom Interne
     */
    private void initialiseLesValeurs() {
        // Sets both erase counters back to zero and the sensor state to absent before the values
        // are sent.
        EepromInterne.setCounterEraseEeprom(0); //Compteur d'effacement complet de la EEPROM
        EepromInterne.setCounterEraseFlash(0); //Compteur d'effacement complet de la FLASH
        EepromInterne.setEtatCapteurpresent(0); //Indique l'état du capteur par défaut Absent
        // A fixed placeholder serial replaces any serial number stored before.
        EepromInterne.setSerialNumber("DLKxxx-00000000"); //Numéro de série du DATALOG

        // Version du programme et révision.
        EepromInterne.setProgVersion(1);
        // Program version and revision are reset to 1 and 0.
        EepromInterne.setProgRevision(0);

        // The four calibration parameters are all reset to 0.0f.
        EepromInterne.setInitCalS1(0.0f);// Paramètre de calibration S1 par défaut
        EepromInterne.setInitCalE1(0.0f); //Paramètre de calibration E1 par défaut
        EepromInterne.setInitCalS2(0.0f); //Paramètre de calibration S2 par défaut
        EepromInterne.setInitCalE2(0.0f); //Paramètre de calibration E2 par défaut

        // Each date is stored as three integer slots, indexes 0 to 2, and all of them are set to
        // 0.
        for (int j = 0; j < 3; j++) {
            EepromInterne.setDateCR(j, 0); //dernière date de modification du fichier de config
            EepromInterne.setDateCreation(j, 0);//Date de naissance du DATALOG
            EepromInterne.setDatePile(j, 0);//Date de mise en route de la pile
            EepromInterne.setDateLastBPConnexion(j, 0);
            EepromInterne.setDateLastBTConnexion(j, 0);
            EepromInterne.setDateLastUSBConnexion(j, 0);
            EepromInterne.setDateLastCapteurAbsent(j, 0);
            EepromInterne.setDateLastCapteurPresent(j, 0);
        }
    }

    /**
     * Affiche la barre de Progression.
     */
    public void viewProgress(View view, String titre, Boolean bouton) {


        // Picks the look from the title: "RESET FULL FLASH" has no "Envoi", so it gets
        // MyAlertDialogStyle and the download icon; a title containing "Envoi" gets the default
        // style and the upload icon.
        if (!titre.contains("Envoi")) {
            progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progress.setIcon(R.drawable.download_48);

        } else {
            progress = new ProgressDialog(this);
            progress.setIcon(R.drawable.upload_48);
        }
        progress.setTitle(titre);
        progress.setMessage("Communication Bluetooth avec le DLK...");
        // The unit text "sec" lasts only until the polling thread's first pass replaces it with
        // MessProgress.
        progress.setProgressNumberFormat("sec");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        // Not cancelable, so back or an outside touch cannot close it; it closes when the shared
        // counter reaches 100.
        progress.setCancelable(false);

        progress.setProgress(0);
        // Cleared on every call so a cancel from an earlier dialog does not carry over.
        StopProgress = false;
        if (bouton) {
            // The ANNULER button only sets StopProgress; it does not change CntProgress.
            progress.setButton(DialogInterface.BUTTON_NEGATIVE, "ANNULER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StopProgress = true;
                }
            });
        }
        if (titre.contains("Envoi")) {

        }
        // Shown on the calling thread before the polling thread starts.
        progress.show();
        // this is where the progress thread starts.

        Thread background = new Thread() {
            // Polls the shared counter with no pause between passes, copying it and MessProgress
            // into the dialog until another thread sets it to 100 or more.
            public void run() {

                while (VariableGeneral.CntProgress < 100) {

                    try {
                        progress.setProgress(VariableGeneral.CntProgress);
                        progress.setProgressNumberFormat(MessProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Dismisses the dialog, then sets the counter back to 0 so the next operation
                // starts from zero.
                progress.dismiss();
                VariableGeneral.CntProgress = 0;
            }
        };


        background.start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config2, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {
            // The help screen gets its HTML through a static field, so it is set before
            // startActivity.
            Intent AideActivityIntent = new Intent(Config2Activity.this, AideActivity.class);
            AideActivity.htmlAsString = getString(R.string.html_config_constructeur);
            startActivity(AideActivityIntent);
            return true;
        } else if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key.
            onBackPressed();
            return true;
        }


        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Permet de fermer la connexion bluetooth si utilisée
     */
    public void CloseCOM() {
        // Shows a toast, then closes the shared Bluetooth connection.
        Toast.makeText(getApplicationContext(), "Fermeture bluetooth ...", Toast.LENGTH_SHORT).show();
        BluetoothDisconnect();
    }

    /**
     * Contrôle si la connexion est valide
     */
    public void checkCOM() {


        // Starts the counter at 1, below 100, so the dialog's polling loop runs until this check
        // ends.
        VariableGeneral.CntProgress = 1;
        // This dialog is given an ANNULER button.
        viewProgress(null, "Contrôle de la connexion Bluetooth", true);
        Thread background = new Thread() {
            public void run() {


                try {

                    // Short pause before checking; an interruption only prints its trace and the
                    // checks still run.
                    try {
                        // Thread will sleep for 50 ms
                        sleep(50);


                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }

                    // When the shared flag is false the connection is closed and the failure is
                    // logged, but the socket check still follows.
                    if (Bluetooth_Busy == false) {
                        BluetoothDisconnect();
                        messageErreur = messageErreur + "\ncheckCom Busy.failed !";
                    }

                    // Halfway mark; if bluetoothSocket is null, the next call throws
                    // NullPointerException and the outer catch handles it.
                    VariableGeneral.CntProgress = 50;

                    // checkStatus du socket bluetooth.

                    if (bluetoothSocket.isConnected() == false) {
                        messageErreur = messageErreur + "\ncheckCom Socket.failed !";
                        BluetoothDisconnect();
                    }


                    // Reaching this point sets check even when a check above has closed the
                    // connection.
                    VariableGeneral.CntProgress = 100;
                    check = true;

                } catch (Exception e) {
                    // Any exception ends the progress dialog and closes this activity with
                    // finish().
                    messageErreur = messageErreur + "\ncheckCom Catch !";
                    VariableGeneral.CntProgress = 100;
                    finish();
                    e.printStackTrace();

                }
            }
        };
        background.start();

    }


    /**
     * Ouvre une connexion bluetooth
     */
    public void OpenCOM() {

        // Opens a progress dialog with a cancel button, then connects on a background thread so
        // the UI thread is not blocked.
        VariableGeneral.CntProgress = 1;
        viewProgress(null, "Ouverture de la connexion Bluetooth", true);

        Thread background = new Thread() {
            public void run() {
                try {

                    // The counter is set to 100 whether or not BluetoothConnect succeeds; only a
                    // failure adds text to messageErreur.
                    if (!BluetoothConnect()) {
                        VariableGeneral.CntProgress = 100;
                        messageErreur = messageErreur + "\nOpenCom failed !";
                    } else {
                        VariableGeneral.CntProgress = 100;
                    }
                } catch (Exception e) {


                    messageErreur = messageErreur + "\nOpenCom Catch !";
                    e.printStackTrace();

                }
            }
        };

        background.start();

    }

    @Override
    public void onDestroy() {


        // Cancels the timer if one exists and drops the reference before the activity is
        // destroyed.
        if (mytimer != null) {
            mytimer.cancel();
            mytimer = null;
        }

        super.onDestroy();
    }
}

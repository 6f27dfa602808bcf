/*
 * Reads the list of stored sites from a Bluetooth device, shows it, and lets the user pick a new
 * active site. A once-a-second Timer, scheduled only when
 * VariableGeneral.premierDemarrageListeSite is set, drives the screen on the UI thread through the
 * action state. It tries to open the link when Bluetooth_Busy is false, starts a background read,
 * fills the list once the read succeeds, and returns a result after a new site has been sent.
 * Background threads talk to the UI only through shared fields such as action, check and passage,
 * and through the global VariableGeneral.CntProgress, which also feeds and closes the progress
 * dialogs. onStart resets this state so that each start begins with a fresh read.
 */
package fr.fentavel.dlk301;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ListeSiteActivity extends AppCompatActivity {
    private ProgressDialog progress;
    private int CntProgress = 60;
    /**
     * Gate for the timer: while false, each tick only paints the status bar red. checkCOM, a
     * successful OpenCOM and onStart set it to true, and nothing in this class sets it back to
     * false.
     */
    private boolean check = false;
    /**
     * Tick counter that allows one connection attempt: OpenCOM is called only on a tick where it
     * is 0. After that it counts 1 to 99 and wraps back to 1, not 0, so a failed OpenCOM is not
     * retried until onStart, the FAB or a successful OpenCOM sets it to 0 again.
     */
    private char passage = 0;
    private BluetoothProtocol btProtocol = new BluetoothProtocol();
    private Timer mytimer;
    private TimerTask mytimertask;
    /**
     * Created while the activity object is built on the main thread, so work posted to it runs on
     * the UI thread; it is handed to Dialogue.ShowConfirmationDialog.
     */
    private Handler handler = new Handler();
    private Context context = this;
    /**
     * Raw text of the site list that chargeListe splits on newlines; onStart clears it to an empty
     * string, which chargeListe turns into an empty list.
     */
    public static String ReceptionListeSite;
    private char refrechView = 10;
    /**
     * Zero-based row the user tapped, stored here before the confirmation dialog and before the
     * new active site is sent.
     */
    public static int nouvellePosition = 0;
    /**
     * Moved from 1 to 0 by the tick that starts a read, to 2 by a successful read, back to 0 by
     * chargeListe, and to 3 by a successful send.
     */
    private char action = 1;  // 0=attente,  1=lecture de la liste des sites  2=chargement de la liste  3=fermer l'activity
    private boolean ChampModifie = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_site);
        // Activer la Toolbar /Access the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Supply " subtitle" to toolbar
        toolbar.setSubtitle(VariableGeneral.AppName);

        FloatingActionButton fab = findViewById(R.id.fab);

        // Restarts the whole read. Setting premierDemarrageListeSite makes the recreated instance
        // schedule its own timer, and CntProgress = 100 ends any progress loop still running.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Recharger les données ...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                VariableGeneral.CntProgress = 100;
                passage = 0;
                action = 1;
                VariableGeneral.premierDemarrageListeSite = true;
                recreate();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //interdiction de pivoter l'écran
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Verifies the existing Bluetooth link on a background thread; an exception thrown there
        // finishes this activity.
        checkCOM();
        // Only a creation that finds the flag set schedules a timer. Clearing it here prevents
        // another timer until onStart, the FAB or a list load sets it again.
        if (VariableGeneral.premierDemarrageListeSite == true) {
            VariableGeneral.premierDemarrageListeSite = false;
            mytimer = new Timer();
            //creer la tache timertask
            mytimertask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's own thread, so all view work and state
                    // changes are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View view = findViewById(R.id.ListeSiteBarView);
                            if (check == true) {
                                // While Bluetooth_Busy is true the bar is green and the pending
                                // action is carried out. The checks run in the order 3, 2, 1, and
                                // each branch either leaves action at a value no later branch
                                // matches or sets it to 0, so one tick performs at most one
                                // action.
                                if (BluetoothCommunication.Bluetooth_Busy) {
                                    view.setBackgroundColor(Color.GREEN);
                                    if (action == 3) {
                                        try {
                                            // Blocks the UI thread for 250 ms before the result is
                                            // handed back and the activity finishes.
                                            Thread.sleep(250);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        returnSite();
                                    }
                                    if (action == 2) {
                                        try {
                                            chargeListe();
                                        } catch (Exception e) {
                                            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nChargeListe!=" + e.getMessage();
                                            e.printStackTrace();
                                        }
                                        // Set even when chargeListe threw, so a later onCreate,
                                        // for example after recreate, schedules a fresh timer.
                                        VariableGeneral.premierDemarrageListeSite = true;
                                    }
                                    if (action == 1) {
                                        action = 0;
                                        VariableGeneral.MessProgress = "Initialisation";
                                        // This dialog closes when LireListeSite sets CntProgress
                                        // to 100; MessProgress text replaces the dialog's number
                                        // format.
                                        viewProgress(null, "Lecture de la liste des sites", false);
                                        VariableGeneral.CntProgress = 0;
                                        // The constructor starts its own thread.
                                        new LireListeSite();
                                    }
                                    if (refrechView == 0) {
                                        refrechView = 10;
                                    }
                                } else {
                                    view.setBackgroundColor(Color.RED);
                                    // Reconnection is attempted only on a tick where passage is 0;
                                    // see the passage field.
                                    if (passage == 0) {
                                        OpenCOM();
                                    }
                                }
                                passage++;
                                if (passage == 100) {
                                    passage = 1;

                                }
                            } else {
                                view.setBackgroundColor(Color.RED);
                            }
                        }
                    });
                }
            };
            // First tick after 500 ms, then one per second until onDestroy cancels the timer.
            mytimer.schedule(mytimertask, 500, 1000);
        }
    }


    /**
     * Shows a horizontal progress dialog that the Back key cannot dismiss, then starts a thread
     * that copies VariableGeneral.CntProgress and MessProgress into it until CntProgress reaches
     * 100. The thread then dismisses the dialog and resets CntProgress to 0. Callers therefore end
     * the dialog by setting CntProgress to 100, and a value already at 100 or above when the
     * thread checks closes it at once.
     */
    public void viewProgress(View view, String mess, Boolean annuler) {
        // Titles containing "Envoi" get the default dialog style and the upload icon; all others
        // get MyAlertDialogStyle and the download icon.
        if (!mess.contains("Envoi")) {
            progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);  // Création d'une boite de dialogue
            progress.setIcon(R.drawable.download_48);
        } else {
            progress = new ProgressDialog(this);  // Création d'une boite de dialogue
            progress.setIcon(R.drawable.upload_48);
        }
        progress.setTitle(mess);
        progress.setMessage("Communication Bluetooth avec le DLK...");
        progress.setProgressNumberFormat("sec");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);  //Il faut cocher la case "Annuler" p our sortir
        progress.setProgress(0);
        VariableGeneral.StopProgress = false; //on commence par initialisser la variable Globale qui permet d'arreter le progress
        // The ANNULER button only sets the global StopProgress, which was cleared just above for
        // each new dialog.
        if (annuler) {
            progress.setButton(ProgressDialog.BUTTON_NEGATIVE, "ANNULER", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    VariableGeneral.StopProgress = true;  // on met la variable Globale a true ce qui permet d'arreter le progress
                }
            });
        }
        progress.show();

        // Ce Thread remplit la boite de dialogue
        new Thread() {
            @Override
            public void run() {
                // Polls without pausing; an exception from setProgress, which is called from this
                // worker thread, is printed and the loop goes on.
                while (VariableGeneral.CntProgress < 100) {
                    try {
                        progress.setProgress(VariableGeneral.CntProgress);
                        progress.setProgressNumberFormat(VariableGeneral.MessProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                progress.dismiss();
                // Resetting here means the next dialog starts from 0 unless its caller sets
                // another value first.
                VariableGeneral.CntProgress = 0; //Remise a zero de la variable Globale qui permet de connaitre la progression
            }
        }.start();//Lancement du Thread
    }

    /**
     * Parses ReceptionListeSite. Empty lines are skipped, and lines containing '=' or ')' are
     * skipped until the first line with neither, which gives the zero-based active site. Every
     * later line becomes a numbered row until a line starting with ')' ends the list. For
     * "2\nHome\nWork\nFarm\n)end" the rows are "1) Home", "2) Work" and "3) Farm   (ACTUEL)". A
     * first such line that is not an integer throws NumberFormatException, which the timer catches
     * into messageErreur.
     */
    private void chargeListe() {
        // Cleared first so the next tick does not load the list again.
        action = 0;
        ArrayList<String> listeNomSite = new ArrayList<>();  //liste des sites enregistré dans la mémoire
        byte pos = 0;
        byte indexSite = 0;
        String[] ListTrav = ReceptionListeSite.split("\n");
        for (int i = 0; i < ListTrav.length; i++) {
            if (ListTrav[i].length() > 0) {
                if (pos < 1) {  //position du site actif sur 1 octet
                    if ((ListTrav[i].indexOf('=') < 0) && (ListTrav[i].indexOf(')') < 0)) {
                        // The (byte) cast keeps only the low 8 bits, so 200 becomes -56.
                        VariableGeneral.PositionSiteActif = (byte) Integer.parseInt(ListTrav[i]);
                        pos = 1;
                    } else pos = 0;
                } else {
                    // Only a ')' in the first position ends the list; pos then stays 3, so every
                    // later line is ignored.
                    if ((ListTrav[i].indexOf(')') == 0)) {
                        pos = 3;
                    }
                    if (pos < 3) {
                        if (indexSite == VariableGeneral.PositionSiteActif) {
                            listeNomSite.add(String.valueOf(indexSite + 1) + ") " + ListTrav[i] + "   (ACTUEL)");
                        } else {
                            listeNomSite.add(String.valueOf(indexSite + 1) + ") " + ListTrav[i]);
                        }
                        indexSite++;
                    }
                }
            }
        }
        String[] nomSite = listeNomSite.toArray(new String[listeNomSite.size()]);
        final ListView listeSitesView = findViewById(R.id.listViewSite);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ListeSiteActivity.this, android.R.layout.simple_list_item_1, nomSite);
        listeSitesView.setAdapter(adapter);

        // Scrolls to the active row; the stored index is zero-based, like adapter positions.
        listeSitesView.setSelection(VariableGeneral.PositionSiteActif);

        listeSitesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nouvellePosition = position;
                Dialogue.ShowConfirmationDialog("Confirmation", "Nouveau site actif : \n " + listeNomSite.get(nouvellePosition), R.drawable.sign_question_icon, context, handler,
                        new DialogInterface.OnClickListener() {
                            // bouton positif
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The send starts only if Bluetooth_Busy is still true when the
                                // user confirms; otherwise the positive button does nothing.
                                if (BluetoothCommunication.Bluetooth_Busy) {
                                    VariableGeneral.MessProgress = "Initialisation";
                                    // The "Envoi" title selects the upload style in viewProgress,
                                    // and EnrNouveauSiteActif later closes the dialog by setting
                                    // CntProgress to 100.
                                    viewProgress(null, "Envoi du nouveau site actif", false);
                                    VariableGeneral.CntProgress = 0;
                                    new EnrNouveauSiteActif();
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            // bouton negatif
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(ListeSiteActivity.this,
                                        "Annuler !", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_listesites, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_help) {
            Intent intent = new Intent(this, AideActivity.class);
            // The help text goes into a static field before startActivity, so it is in place when
            // AideActivity starts.
            AideActivity.htmlAsString = getString(R.string.html_listesite);
            startActivity(intent);
            return true;
        }

        if (id == android.R.id.home) {
            // The Up arrow behaves like Back, which finishes the activity and so reaches onDestroy
            // and its returnSite result.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creating one starts its own thread, which runs bLireListeSite and reports the outcome to the
     * UI through action: 2 makes the next tick call chargeListe.
     */
    private class LireListeSite implements Runnable {
        private Thread LireListeSite_Thread = null;
        private LireListeSite() {
            LireListeSite_Thread = new Thread(this);
            LireListeSite_Thread.start();
        }

        public void run() {
            boolean succeeded = false;
            try {
                succeeded = btProtocol.bLireListeSite();
            } catch (InterruptedException e) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nErreur lireListeSite " + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }
            // Set on every path, success or failure, so the read dialog always closes.
            VariableGeneral.CntProgress = 100;
            if (succeeded) {//Lecture des données reussie
                action = 2;
                ChampModifie = false;
            } else {
                // action stays 0 here, so the timer neither loads a list nor starts a new read
                // until onStart, the FAB or OpenCOM sets it to 1.
                BluetoothCommunication.BluetoothDisconnect();
            }
        }
    }

    public void CloseCOM() {
        Toast.makeText(this, "Fermeture bluetooth ...", Toast.LENGTH_SHORT).show();
        BluetoothCommunication.BluetoothDisconnect();
    }

    /**
     * Same pattern as LireListeSite but runs bNouveauSiteActif; success sets action to 3, so the
     * next tick with Bluetooth_Busy true returns RESULT_OK and finishes.
     */
    private class EnrNouveauSiteActif implements Runnable {
        private Thread EnrNouveauSiteActif_Thread = null;
        private EnrNouveauSiteActif() {
            EnrNouveauSiteActif_Thread = new Thread(this);
            EnrNouveauSiteActif_Thread.start();
        }

        public void run() {
            boolean succeeded = false;
            try {
                succeeded = btProtocol.bNouveauSiteActif();
            } catch (InterruptedException e) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nErreur EnrSiteActif " + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }
            // Closes the send dialog whatever the outcome.
            VariableGeneral.CntProgress = 100;
            //modification succes?
            if (succeeded) {//Envoi des données reusi
                ChampModifie = true;
                action = 3;// 3=fermer l'activity
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nNvSiteActif_reponse=true.";
            } else {
                //erreur d'enregistrement
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nNvSiteActif_reponse=false.";
                // action is left unchanged on failure, so the activity stays open on the list.
                BluetoothCommunication.BluetoothDisconnect();
            }
        }
    }

    /**
     * Checks an already opened link on a background thread. After a 50 ms pause it disconnects
     * when Bluetooth_Busy is false or the socket is not connected, moving the dialog to 50 and
     * then 100. check becomes true even after these failures. Any exception, such as calling
     * isConnected on a null bluetoothSocket, closes the dialog and finishes the activity.
     */
    public void checkCOM() {
        VariableGeneral.CntProgress = 1;
        viewProgress(null, "Contrôle de la connexion Bluetooth", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!BluetoothCommunication.Bluetooth_Busy) {
                        BluetoothCommunication.BluetoothDisconnect();
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\ncheckCom Busy.failed !";
                    }
                    VariableGeneral.CntProgress = 50;
                    if (!BluetoothCommunication.bluetoothSocket.isConnected()) {
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\ncheckCom Socket.failed !";
                        BluetoothCommunication.BluetoothDisconnect();
                    }
                    VariableGeneral.CntProgress = 100;
                    check = true;
                } catch (Exception e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\ncheckCom Catch !";
                    VariableGeneral.CntProgress = 100;
                    ListeSiteActivity.this.finish();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Connects on a background thread under a dialog with an ANNULER button. On success it sets
     * passage to 0 and action to 1, so the next tick with Bluetooth_Busy true starts the list
     * read. On failure passage is left as it is, so the timer does not retry until something
     * resets it.
     */
    public void OpenCOM() {
        VariableGeneral.CntProgress = 1;
        viewProgress(null, "Ouverture de la connexion Bluetooth", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    if (BluetoothCommunication.BluetoothConnect()) {
                        VariableGeneral.CntProgress = 100;
                        check = true;
                        passage = 0;
                        action = 1;  // 1=lecture de la liste des sites
                    } else {
                        VariableGeneral.CntProgress = 100;
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nOpenCom failed !";
                    }
                } catch (Exception e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nListeSite.OpenCom Catch !";
                    VariableGeneral.CntProgress = 100;
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Reports RESULT_OK with result = "NouveauSite" to the caller and finishes; called after a
     * successful send and from onDestroy.
     */
    private void returnSite() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "NouveauSite");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    @Override
    public void onDestroy() {  //Lorsque l'application est detruite
        // Stops further ticks; the Timer thread would otherwise keep posting work for this
        // destroyed instance.
        if (mytimer != null) {
            mytimer.cancel();
            mytimer = null;
        }
        // Every destroy, including back navigation, sets RESULT_OK with the NouveauSite extra.
        // Not while recreate() relaunches the screen: finishing then would close the new one.
        if (!isChangingConfigurations()) {
            returnSite();
            finish();
        }
        super.onDestroy();
    }

    /**
     * Runs after onCreate and on each return to the screen, resetting shared state for a fresh
     * read. CntProgress = 100 ends any running progress loop, action 1 queues a read for the next
     * tick with Bluetooth_Busy true, check lets the timer act, and premierDemarrageListeSite lets
     * the next onCreate schedule a timer.
     */
    @Override
    public void onStart() {
        super.onStart();
        ReceptionListeSite = "";
        VariableGeneral.CntProgress = 100;
        passage = 0;
        action = 1;  // 1=lecture de la liste des sites
        VariableGeneral.premierDemarrageListeSite = true;
        check = true;

    }
}

package fr.fentavel.dlk301;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Diagnostic du DLK (commande A), cumuls (h) et historique (G).
 */
public class DiagnostiqueActivity extends AppCompatActivity {
    public static String ReceptionBufferDiagnostic = "";
    public static String ReceptionListeHistorique = "";

    private BluetoothProtocol btProtocol = new BluetoothProtocol();  //Déclaration des commandes BT

    //Variables du timer de rechargement des données sur écran
    private Timer mytimer;                           //Timer pour la connexion Bluetooth
    private TimerTask mytimertask;
    private ProgressDialog progress;                 //La boite de progression

    private char passage = 0;                        //nombre de tour de la boucle timer
    // 0=attente, 1=lecture du diagnostic, 2=affichage du diagnostic, 3=lecture des cumuls,
    // 4=lecture de l'historique, 5=affichage des cumuls ou de l'historique
    private char action = 1;
    private boolean check = false;                   //Contrôle connexion Bluetooth
    private boolean listeCumul = false;              //La liste reçue est celle des cumuls (h), sinon l'historique (G)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostique);

        //Gestion de la barre
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(VariableGeneral.AppName);

        //On relit le diagnostic depuis le bouton rafraichir
        FloatingActionButton RefrechScreen = (FloatingActionButton) findViewById(R.id.fab);
        RefrechScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Recharger le diagnostic ...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                VariableGeneral.CntProgress = 100;
                passage = 0;
                action = 1;
            }
        });

        //Affichage du bouton de retour sur la barre de titre de l'application
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //On oriente l'application pour qu'elle s'affiche seulement en "portrait"
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        checkCOM();

        //Gestion de l'exécution du timer
        if (VariableGeneral.premierDemarrageDiagnostic) {
            VariableGeneral.premierDemarrageDiagnostic = false;
            mytimer = new Timer();
            mytimertask = new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            View DiagnostiqueBarView = findViewById(R.id.DiagnostiqueBarView);
                            //On exécute le code une fois la connexion contrôlée
                            if (check) {
                                //Si le lien avec le module bluetooth DLK est OK
                                if (BluetoothCommunication.Bluetooth_Busy) {
                                    DiagnostiqueBarView.setBackgroundColor(Color.GREEN);  //Barre de connexion en vert

                                    //Affichage des cumuls ou de l'historique
                                    if (action == 5) {
                                        AfficheHistorique();
                                    }

                                    //Demande de lecture des cumuls (h) ou de l'historique (G)
                                    if ((action == 3) || (action == 4)) {
                                        listeCumul = (action == 3);
                                        action = 0;
                                        VariableGeneral.MessProgress = "Initialisation";
                                        VariableGeneral.CntProgress = 0;
                                        viewProgress(null, listeCumul ? "Lecture des cumuls" : "Lecture de l'historique", false);
                                        new LireHistorique();
                                    }

                                    //Affichage des valeurs du diagnostic
                                    if (action == 2) {
                                        AfficheDiagnostic();
                                    }

                                    //Demande de lecture du diagnostic
                                    if (action == 1) {
                                        action = 0;
                                        VariableGeneral.MessProgress = "Initialisation";
                                        VariableGeneral.CntProgress = 0;
                                        viewProgress(null, "Lecture du diagnostic", false);
                                        new LireDiagnostic();
                                    }
                                }
                                //Si le module BLUETOOTH n'est pas encore connecté
                                else {
                                    DiagnostiqueBarView.setBackgroundColor(Color.RED);
                                    if (passage == 0) {
                                        OpenCOM();
                                    }
                                }
                                //Incrémentation du compteur de passages de la boucle timer
                                passage++;
                                if (passage == 100) {
                                    passage = 1;
                                }
                            } else {
                                DiagnostiqueBarView.setBackgroundColor(Color.RED);
                            }
                        }
                    });
                }
            };
            mytimer.schedule(mytimertask, 500, 1000);  //Intervalle de 1s
        }
    }

    //Affichage des valeurs lues par bLireDiagnostic dans VariableGeneral.Diagnostic
    private void AfficheDiagnostic() {
        action = 0;
        v_diagnostic d = VariableGeneral.Diagnostic;
        ((TextView) findViewById(R.id.ValID)).setText(d.getID());
        ((TextView) findViewById(R.id.ValSiteActif)).setText((d.getPositionSiteActif() + 1) + ") " + d.getNomSiteActif());
        ((TextView) findViewById(R.id.ValTableActive)).setText(String.valueOf(d.getPositionTableActif()));
        ((TextView) findViewById(R.id.ValTablePointeur)).setText(String.valueOf(d.getTablePointeur()));
        ((TextView) findViewById(R.id.ValPile)).setText(d.getNiveauPile() + " V");
        ((TextView) findViewById(R.id.ValCR2032)).setText(d.getNiveauCR() + " V");
        ((TextView) findViewById(R.id.ValAlimCapteur)).setText(d.getNiveauAlimCapteur() + " V");
        ((TextView) findViewById(R.id.ValHorloge)).setText(String.format(Locale.FRANCE, "%02d:%02d:%02d  %02d/%02d/%02d",
                d.getHeure(), d.getMinute(), d.getSeconde(), d.getDate(), d.getMois(), d.getAnnee()));
        ((TextView) findViewById(R.id.ValNbreTables)).setText(d.getNbreTableUtilise() + " / 64");
        ((TextView) findViewById(R.id.ValPresenceCapteur)).setText(d.getPresenceCapteur() ? "Présent" : "Absent");
        ((TextView) findViewById(R.id.ValSignal)).setText(d.getCapteurSignal() + " V");
        ((TextView) findViewById(R.id.ValHauteur)).setText(d.getCapteurHauteur() + " mm");
        ((TextView) findViewById(R.id.ValCalcule)).setText(String.valueOf(d.getCapteurCalcule()));
        ((TextView) findViewById(R.id.ValCumul)).setText(String.valueOf(d.getCapteurCumul()));
        ((TextView) findViewById(R.id.ValTotalisateur)).setText(String.valueOf(d.getTotalisateur()));
        ((TextView) findViewById(R.id.ValTypeCalcul)).setText(String.valueOf(d.getTypeCalcul()));
    }

    /**
     * Découpe ReceptionListeHistorique (50 lignes "heure;date;cumul" pour h, "heure;date;type" pour G,
     * "0;0;0" pour une entrée vide, puis ")") dans les listes de VariableGeneral.Diagnostic, et affiche
     * les entrées non vides.
     */
    private void AfficheHistorique() {
        action = 0;
        ArrayList<String> liste = new ArrayList<>();
        String[] lignes = ReceptionListeHistorique.split("\n");
        int pos = 0;
        for (int i = 0; i < lignes.length && pos < 50; i++) {
            String[] champs = lignes[i].split(";", 3);
            if (champs.length == 3) {
                VariableGeneral.Diagnostic.setHeureHystorique(pos, champs[0]);
                VariableGeneral.Diagnostic.setDateHystorique(pos, champs[1]);
                VariableGeneral.Diagnostic.setTypeHystorique(pos, champs[2]);
                if (!champs[1].equals("0")) {
                    liste.add(champs[1] + " " + champs[0] + " : " + (listeCumul ? "Cumul = " : "") + champs[2]);
                }
                pos++;
            }
        }
        for (; pos < 50; pos++) {  //Entrées non reçues
            VariableGeneral.Diagnostic.setHeureHystorique(pos, "0");
            VariableGeneral.Diagnostic.setDateHystorique(pos, "0");
            VariableGeneral.Diagnostic.setTypeHystorique(pos, "0");
        }
        if (liste.isEmpty()) liste.add("Aucune entrée");
        ((TextView) findViewById(R.id.TitreListe)).setText(listeCumul ? "Cumuls journaliers de la table active" : "Historique des événements");
        ((ListView) findViewById(R.id.listViewHistorique)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, liste));
    }

    public void viewProgress(View v, String text, Boolean bouton) {
        progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progress.setIcon(R.drawable.download_48);
        progress.setTitle(text);
        progress.setMessage("Communication Bluetooth avec le DLK...");
        progress.setProgressNumberFormat("sec");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setProgress(0);
        VariableGeneral.StopProgress = false;

        if (bouton) {
            progress.setButton(DialogInterface.BUTTON_NEGATIVE, "ANNULER",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            VariableGeneral.StopProgress = true;
                        }
                    });
        }

        progress.show();

        // Nouveau tread, démarrage de la barre
        Thread t = new Thread() {
            public void run() {
                while (VariableGeneral.CntProgress < 100) {
                    try {
                        progress.setProgress(VariableGeneral.CntProgress);
                        progress.setProgressNumberFormat(VariableGeneral.MessProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Fermeture du dialog en fin de compteur
                progress.dismiss();
                VariableGeneral.CntProgress = 0;
            }
        };
        t.start();
    }

    //Gestion du menu en haut à droite (cumul, historique)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_diagnostique, menu);
        return true;
    }

    //Gestion des évènements du menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cumul) {
            action = 3;  //lecture des cumuls au prochain tour du timer
            return true;
        }

        if (id == R.id.action_historique) {
            action = 4;  //lecture de l'historique au prochain tour du timer
            return true;
        }

        // Bouton de retour sur la barre de titre n'existe que pour les sous vues
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /********************************************************* Protocole de communication Bluetooth *************************************/

    //Lecture du diagnostic (commande A)
    private class LireDiagnostic implements Runnable {
        private Thread LireDiagnostic_Thread = null;

        private LireDiagnostic() {
            LireDiagnostic_Thread = new Thread(this);
            LireDiagnostic_Thread.start();
        }

        public void run() {
            boolean result = false;
            try {
                result = btProtocol.bLireDiagnostic();
            } catch (InterruptedException e) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nCatch_LireDiagnostic" + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }
            VariableGeneral.CntProgress = 100;
            if (result) {
                action = 2;  //affichage du diagnostic
            } else {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nLireDiagnostic_reponse=false.";
                BluetoothCommunication.BluetoothDisconnect();
            }
        }
    }

    //Lecture des cumuls (commande h) ou de l'historique (commande G)
    private class LireHistorique implements Runnable {
        private Thread LireHistorique_Thread = null;

        private LireHistorique() {
            LireHistorique_Thread = new Thread(this);
            LireHistorique_Thread.start();
        }

        public void run() {
            boolean result = false;
            try {
                result = listeCumul ? btProtocol.bLireCumul() : btProtocol.bLireHistorique();
            } catch (InterruptedException e) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nCatch_LireHistorique" + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }
            VariableGeneral.CntProgress = 100;
            if (result) {
                action = 5;  //affichage des cumuls ou de l'historique
            } else {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nLireHistorique_reponse=false.";
                BluetoothCommunication.BluetoothDisconnect();
            }
        }
    }

    //Contrôle de la connexion bluetooth entre le SMARTPHONE et le DLK30x
    public void checkCOM() {
        VariableGeneral.CntProgress = 1;
        viewProgress(null, "Contrôle de connexion Bluetooth", true);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    //Attente le temps d'afficher la boite
                    try {sleep(50);} catch (InterruptedException e) {e.printStackTrace();}
                    //Contrôle si connecté au DLK301
                    if (!BluetoothCommunication.Bluetooth_Busy) {
                        BluetoothCommunication.BluetoothDisconnect();
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\ncheckCom Busy.failed !";
                    }
                    VariableGeneral.CntProgress = 50;
                    //Contrôle de l'existence du Bluetooth
                    if (!BluetoothCommunication.bluetoothSocket.isConnected()) {
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\ncheckCom Socket.failed !";
                        BluetoothCommunication.BluetoothDisconnect();
                    }
                    VariableGeneral.CntProgress = 100;
                    check = true;
                } catch (Exception e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\ncheckCom Catch !";
                    VariableGeneral.CntProgress = 100;
                    finish();
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    //Ouverture de la connexion avec le module bluetooth externe
    public void OpenCOM() {
        VariableGeneral.CntProgress = 1;
        viewProgress(null, "Ouverture de la connexion Bluetooth", true);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    if (!BluetoothCommunication.BluetoothConnect()) {
                        VariableGeneral.CntProgress = 100;
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nOpenCom failed !";
                    } else {
                        VariableGeneral.CntProgress = 100;
                        check = true;
                        passage = 0;
                        action = 1; //On demande de relire le diagnostic
                    }
                } catch (Exception e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nOpenCom Catch !";
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    //Empêche le timer de s'exécuter si la vue n'existe pas
    @Override
    public void onDestroy() {
        if (mytimer != null) {
            mytimer.cancel();
            mytimer = null;
        }
        super.onDestroy();
    }

    //Début de la vue
    @Override
    public void onStart() {
        super.onStart();
        VariableGeneral.premierDemarrageDiagnostic = true;
        passage = 0;
        action = 1;  //lecture du diagnostic
    }
}

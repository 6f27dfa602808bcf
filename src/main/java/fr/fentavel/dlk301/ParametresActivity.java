/*
 * Reads the current site's parameters from the DLK over Bluetooth, lets the user edit them in
 * dialogs, and writes them back. A one-second timer running on the UI thread drives the screen
 * through the shared static action flag: 1 starts a background read, 2 refreshes the views, and 0
 * waits. Edits change VariableGeneral.SiteEnCours in place and set ChampModifie. Saving runs
 * EnrParametres, which sets action back to 1 on success so the device is read again. Worker
 * threads report progress through VariableGeneral.CntProgress, which a polling thread started by
 * viewProgress copies into the progress dialog until it reaches 100.
 */
package fr.fentavel.dlk301;

import java.math.BigDecimal;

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
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Paramètres du site en cours : lecture et écriture vers le DLK (commandes J/K, N/O, L/M).
 */
public class ParametresActivity extends AppCompatActivity {
    /**
     * Being static, the value outlives this activity, so a new instance starts from whatever the
     * last one left. The timer, onRestart and both worker threads read and write it. It starts at
     * 1 so that the first tick with a live link triggers a read.
     */
    public static int action = 1;  // 0=attente, 1=lecture des paramètres du DLK, 2=affichage des valeurs modifiées
    /**
     * Counts timer ticks. OpenCOM is only attempted on a tick where this is 0. After that tick it
     * becomes 1 and the wrap at 100 goes back to 1, never 0. A failed link is therefore retried
     * only after OpenCOM succeeds and resets it to 0.
     */
    public static int passage = 0;
    /**
     * Set by every accepted edit and cleared only after a full successful read or write. While it
     * is true, the up arrow is hidden and the back key asks for confirmation.
     */
    public static boolean ChampModifie = false;
    public static String ReceptionBufferParametres = "";
    public static String ReceptionBufferFormule = "";
    public static String ReceptionBufferTableauPPP = "";

    // texte d'un coefficient, décimale '.', sans exposant (envoyé au DLK, relu par Float.parseFloat)
    public static String convertFloat(float valeur) {
        // Float.toString gives the shortest decimal that reads back as the same float, but it may
        // use an exponent. BigDecimal removes it: 1.0E-4f becomes "1.0E-4" and then "0.00010",
        // while 2.5f stays "2.5". NaN or Infinity make the BigDecimal constructor throw
        // NumberFormatException.
        return new BigDecimal(Float.toString(valeur)).toPlainString();
    }

    /**
     * One instance serves both LireParametres and EnrParametres.
     */
    private BluetoothProtocol btProtocol = new BluetoothProtocol();  //Déclaration des commandes BT

    //Libellés des types de calcul du DLK (0 à 5)
    private static final String[] TypesCalcul = {"HAUTEUR", "FORMULE 1", "FORMULE 2", "TABLEAU DE POINTS", "SURVERSE", "SIGNAL"};

    //Variables du timer de rechargement des données sur écran
    private Timer mytimer;
    private TimerTask mytimertask;
    /**
     * Created with the activity and passed with context to Dialogue, so that worker threads can
     * show dialogs.
     */
    private Handler handler = new Handler();         //Gestion des boites de dialogue
    private Context context = this;                  //Le context de la vue
    private ProgressDialog progress;                 //La boite de progression
    /**
     * Stays false until checkCOM or OpenCOM finishes; until then every timer tick does nothing.
     */
    private boolean check = false;                   //Contrôle connexion Bluetooth

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametres);

        //Gestion de la barre
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Paramètres du site");
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(VariableGeneral.AppName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Saisie des paramètres du site, si la connexion Bluetooth est OK
        int[] boutons = {R.id.BtnNomSite, R.id.BtnIntervalle, R.id.BtnFrequence, R.id.BtnFonctionRelais, R.id.BtnValRelais1, R.id.BtnValRelais2};
        // The index i is the champ passed to BtnSaisie, so the order of this array must match the
        // titres and valeurs arrays there: 0 is the name and 5 is relay value 2.
        for (int i = 0; i < boutons.length; i++) {
            // The anonymous listener needs a final copy of the loop index, because it cannot
            // capture the changing variable i.
            final int champ = i;
            findViewById(boutons[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Clicks are silently ignored while the DLK link is down.
                    if (BluetoothCommunication.Bluetooth_Busy) {
                        BtnSaisie(champ);
                    }
                }
            });
        }
        findViewById(R.id.BtnTypeCalcul).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    BtnTypeCalcul();
                }
            }
        });

        //Bibliothèque des formules
        findViewById(R.id.BtnFormules).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The formula library opens whether or not the link is up.
                startActivity(new Intent(ParametresActivity.this, FormuleActivity.class));
            }
        });

        //Coefficients selon le type de calcul du site
        findViewById(R.id.BtnCoefficients).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Type 1 opens the F1 editor, 2 the F2 editor and 3 the table of points; types 0,
                // 4, 5 and any unknown value only show a toast.
                int TypeCalcul = VariableGeneral.SiteEnCours.getTypeCalcul();
                if (TypeCalcul == 1) { startActivity(new Intent(ParametresActivity.this, ParamCalculF1Activity.class)); }
                else if (TypeCalcul == 2) { startActivity(new Intent(ParametresActivity.this, ParamCalculF2Activity.class)); }
                else if (TypeCalcul == 3) { startActivity(new Intent(ParametresActivity.this, ParamCalculTableauActivity.class)); }
                else { Toast.makeText(getApplicationContext(), "Pas de coefficients pour ce type de calcul", Toast.LENGTH_LONG).show(); }
            }
        });

        //Bouton d'envoi des paramètres vers le DLK301
        findViewById(R.id.BtnEnregistrerParametres).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (BluetoothCommunication.Bluetooth_Busy) {
                    Dialogue.ShowConfirmationDialog("Confirmation", "Envoyer les données vers le DLK ?", R.drawable.sign_question_icon,
                            context, handler, new DialogInterface.OnClickListener() {
                                //Clic oui sur la confirmation d'envoi
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // Setting action to 0 keeps the timer from starting a read or
                                    // a refresh while the send is running.
                                    action = 0;
                                    VariableGeneral.MessProgress = "Initialisation";
                                    // CntProgress must be below 100 before viewProgress, or its
                                    // polling loop would exit at once and close the dialog.
                                    VariableGeneral.CntProgress = 0;
                                    // The title contains "Envoi", which makes viewProgress use the
                                    // upload icon and the default dialog style.
                                    viewProgress(null, "Envoi des paramètres du site", false);
                                    // The constructor starts its own thread, so no reference needs
                                    // to be kept.
                                    new EnrParametres();
                                }
                            }, new DialogInterface.OnClickListener() {
                                //Clic NON sur la confirmation d'envoi
                                public void onClick(DialogInterface dialog, int whichButton) {}
                            });
                }
            }
        });

        //Ouverture du lien avec le module Bluetooth
        checkCOM();

        //Gestion de l'exécution du timer
        mytimer = new Timer();
        mytimertask = new TimerTask() {
            public void run() {
                // The timer fires on its own background thread, and the views can only be touched
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        //On exécute le code une fois la connexion contrôlée
                        if (check) {
                            View ParametresBarView = findViewById(R.id.ParametresBarView);

                            //Si le lien avec le module bluetooth DLK est OK
                            if (BluetoothCommunication.Bluetooth_Busy) {
                                //Pas de flèche de retour tant que les modifications ne sont pas enregistrées
                                getSupportActionBar().setDisplayHomeAsUpEnabled(!ChampModifie);
                                // The up arrow is hidden while ChampModifie is set, because
                                // onBackPressed skips the unsaved-changes confirmation that
                                // onKeyDown gives the device back key.
                                ParametresBarView.setBackgroundColor(Color.GREEN);

                                //Affichage des valeurs du site (lues ou modifiées)
                                if (action == 2) {
                                    // AfficheParametres resets action to 0, so the view is
                                    // refreshed once per request, not on every tick.
                                    AfficheParametres();
                                }

                                //Demande de lecture des paramètres du site
                                if (action == 1) {
                                    // Clearing action before starting the read stops the next tick
                                    // from launching a second read while the first is still
                                    // running.
                                    action = 0;
                                    VariableGeneral.MessProgress = "Initialisation";
                                    VariableGeneral.CntProgress = 0;
                                    viewProgress(null, "Lecture des paramètres du site", false);
                                    new LireParametres();
                                }
                            }
                            else {
                                ParametresBarView.setBackgroundColor(Color.RED);
                                //Appel de la fonction de connexion si le module bluetooth n'est pas encore connecté
                                if (passage == 0) {
                                    // This runs only when passage is 0 (see its field). A failed
                                    // connection is not retried on later ticks.
                                    OpenCOM();
                                }
                            }
                            //Incrémentation du compteur de passages de la boucle timer
                            passage++;
                            if (passage == 100) {
                                // The counter wraps to 1, not 0, so the wrap itself never triggers
                                // another OpenCOM.
                                passage = 1;
                            }
                        }
                    }
                });
            }};
        // The first tick comes after 500 ms, then one every 1000 ms until onDestroy cancels the
        // timer.
        mytimer.schedule(mytimertask, 500, 1000);  //Intervalle de 1s
    }

    //Retour d'une formule ou d'un éditeur de coefficients : on réaffiche les valeurs
    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the formula library or a coefficient editor while idle requests a
        // refresh, so values changed there appear. A pending read (1) or refresh (2) is left
        // untouched.
        if (action == 0) action = 2;
    }

    /***********************************************************************************************************************************************************************************************************/

    //Affichage des paramètres du site en cours sur la vue
    private void AfficheParametres() {
        // Consumes the refresh request that set action to 2.
        action = 0;
        v_Site site = VariableGeneral.SiteEnCours;
        ((TextView) findViewById(R.id.ValIDSite)).setText(site.getIDName());
        ((TextView) findViewById(R.id.ValPositionSite)).setText(String.valueOf(site.getSitePosition()));
        ((TextView) findViewById(R.id.ValNomSite)).setText(site.getSiteName());
        ((TextView) findViewById(R.id.ValIntervalle)).setText(String.valueOf(site.getIntervalle()));
        ((TextView) findViewById(R.id.ValFrequence)).setText(String.valueOf(site.getFrequenceDeMesure()));
        // An out-of-range type is shown with its number, for example 7 gives "INCONNUE ! (7)".
        int TypeCalcul = site.getTypeCalcul();
        ((TextView) findViewById(R.id.ValTypeCalcul)).setText(TypeCalcul >= 0 && TypeCalcul < TypesCalcul.length ? TypesCalcul[TypeCalcul] : "INCONNUE ! (" + TypeCalcul + ")");
        ((TextView) findViewById(R.id.ValFonctionRelais)).setText(String.valueOf(site.getFonctionRelais()));
        ((TextView) findViewById(R.id.ValValRelais1)).setText(convertFloat(site.getValeurRelais((char) 0)));
        ((TextView) findViewById(R.id.ValValRelais2)).setText(convertFloat(site.getValeurRelais((char) 1)));

        //Recherche du nom de la formule dont les coefficients sont ceux du site
        ReaderCoefXML lecteur = new ReaderCoefXML();
        // The same site slots are passed under two sets of names: slot 0 becomes both K and C1,
        // and slot 4 both N and N1. Slots 5 to 7 only reach N2 to N4. The type is set first,
        // together with every coefficient.
        lecteur.setTypeCalcul(TypeCalcul);
        lecteur.setCoefK(site.getCoefficentFormule((char) 0));
        lecteur.setCoefL(site.getCoefficentFormule((char) 1));
        lecteur.setCoefA(site.getCoefficentFormule((char) 2));
        lecteur.setCoefB(site.getCoefficentFormule((char) 3));
        lecteur.setCoefN(site.getCoefficentFormule((char) 4));
        lecteur.setCoefC1(site.getCoefficentFormule((char) 0));
        lecteur.setCoefC2(site.getCoefficentFormule((char) 1));
        lecteur.setCoefC3(site.getCoefficentFormule((char) 2));
        lecteur.setCoefC4(site.getCoefficentFormule((char) 3));
        lecteur.setCoefN1(site.getCoefficentFormule((char) 4));
        lecteur.setCoefN2(site.getCoefficentFormule((char) 5));
        lecteur.setCoefN3(site.getCoefficentFormule((char) 6));
        lecteur.setCoefN4(site.getCoefficentFormule((char) 7));
        // All 25 points of the table are copied. The index is cast to char for the site and to
        // byte for the reader.
        for (int i = 0; i < 25; i++) {
            lecteur.setCoefPPPh(site.getHauteurPPP((char) i), (byte) i);
            lecteur.setCoefPPPq(site.getDebitPPP((char) i), (byte) i);
        }
        // If the XML read fails, the error is appended to messageErreur and the screen is still
        // filled. The formula label then shows "Aucune" when getNom is empty.
        try {
            lecteur.readFileXML();
        } catch (Exception e) {
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nCatch_ReaderCoefXML:" + e.getMessage();
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.ValFormule)).setText(lecteur.getNom().length() > 0 ? lecteur.getNom() : "Aucune");
    }

    /***********************************************************************************************************************************************************************************************************/

    //Saisie d'un paramètre : 0=nom du site, 1=intervalle, 2=fréquence de mesure, 3=fonction relais, 4 et 5=valeurs relais
    private void BtnSaisie(final int champ) {
        // The dialog edits this shared site object directly, so changes exist only in memory until
        // they are sent with BtnEnregistrerParametres.
        final v_Site site = VariableGeneral.SiteEnCours;
        // Both arrays are indexed by champ, in the same order as the button array in onCreate.
        String[] titres = {"NOM DU SITE", "INTERVALLE", "FREQUENCE DE MESURE", "FONCTION RELAIS", "VALEUR RELAIS 1", "VALEUR RELAIS 2"};
        String[] valeurs = {site.getSiteName(), String.valueOf(site.getIntervalle()), String.valueOf(site.getFrequenceDeMesure()),
                String.valueOf(site.getFonctionRelais()), convertFloat(site.getValeurRelais((char) 0)), convertFloat(site.getValeurRelais((char) 1))};

        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titres[champ]);
        // Field 0 gets a text layout, fields 1 to 3 an integer layout, and fields 4 and 5 a float
        // layout.
        View viewInflated = LayoutInflater.from(context).inflate(champ == 0 ? R.layout.fragment_text : (champ < 4 ? R.layout.fragment_entier : R.layout.fragment_float), null);
        // The text layout and the two number layouts use different input ids, so the lookup must
        // follow the same champ split.
        final EditText input = (EditText) viewInflated.findViewById(champ == 0 ? R.id.inputText : R.id.inputNumber);

        //Affectation de la valeur actuelle
        input.setText(valeurs[champ]);
        // The whole current value is selected, so typing replaces it instead of adding to it.
        Selection.setSelection(input.getText(), 0, input.getText().length());
        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                String saisie = input.getText().toString();
                // A parse failure, such as "12a" or an empty field for a number, lands in the
                // catch. The site stays unchanged and ChampModifie is not set. Only the name is
                // trimmed.
                try {
                    switch (champ) {
                        case 0: site.setSiteName(saisie.trim()); break;
                        case 1: site.setIntervalle(Integer.parseInt(saisie)); break;
                        case 2: site.setFrequenceDeMesure(Integer.parseInt(saisie)); break;
                        case 3: site.setFonctionRelais(Integer.parseInt(saisie)); break;
                        case 4: site.setValRelais((char) 0, Float.parseFloat(saisie)); break;
                        case 5: site.setValRelais((char) 1, Float.parseFloat(saisie)); break;
                    }
                    // ChampModifie is set only after the value has parsed and been stored.
                    ChampModifie = true;
                    AfficheParametres();
                }
                catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                // The dialog closes after both an accepted and a rejected entry.
                dialog.dismiss();
            }
        });
        //Définition du bouton "Annuler"
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel(); // On annule la boite de dialogue
            }
        });
        //Affichage du message ainsi configuré
        AlertDialog dialog = builder.show();
        // getWindow is called after show so the keyboard opens together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    //Choix du type de calcul
    private void BtnTypeCalcul() {
        int TypeCalcul = VariableGeneral.SiteEnCours.getTypeCalcul();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("TYPE DE CALCUL");
        // The current type is pre-checked when it is below 6. A larger value such as 7 passes -1,
        // so nothing is checked.
        builder.setSingleChoiceItems(TypesCalcul, TypeCalcul < TypesCalcul.length ? TypeCalcul : -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the label index 0 to 5, the same numbering as TypesCalcul. The choice
                // is applied on tap, with no OK button.
                VariableGeneral.SiteEnCours.setTypeCalcul(which);
                ChampModifie = true;
                AfficheParametres();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /***********************************************************************************************************************************************************************************************************/

    /* Gestion de la boite de progression */
    public void viewProgress(View v, String text, Boolean bouton) {
        // The title chooses the look: a title containing "Envoi" gets the default style and upload
        // icon, any other title the custom style and download icon.
        if (!text.contains("Envoi")) {
            progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progress.setIcon(R.drawable.download_48);
        }
        else {
            progress = new ProgressDialog(this);
            progress.setIcon(R.drawable.upload_48);
        }
        progress.setTitle(text);
        progress.setMessage("Communication Bluetooth avec le DLK...");
        // "sec" only shows until the polling loop below replaces it with MessProgress.
        progress.setProgressNumberFormat("sec");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setProgress(0);
        // The cancel button only raises StopProgress. Stopping is left to the code that polls that
        // flag.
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
                // This thread spins without sleeping while CntProgress is below 100, copying the
                // counter and MessProgress into the dialog. A worker setting 100 ends it.
                // Exceptions are printed and the loop goes on.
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
                // The counter is reset to 0 after the dialog closes, ready for the next operation.
                VariableGeneral.CntProgress = 0;
            }
        };
        t.start();
    }

    /***********************************************************************************************************************************************************************************************************/

    //Gestion des évènements du menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Bouton de retour sur la barre de titre
        if (item.getItemId() == android.R.id.home) {
            // This path skips the unsaved-changes confirmation in onKeyDown. The up arrow that
            // leads here is hidden while ChampModifie is set.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Quitte la vue si le bouton retour de l'appareil est appuyé
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With unsaved edits, leaving needs a confirmation; otherwise the activity finishes at
        // once. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ChampModifie) {
                Dialogue.ShowConfirmationDialog("Confirmation ?", "Quitter sans enregistrer les modifications ?", R.drawable.sign_question_icon,
                        context, handler, new DialogInterface.OnClickListener() {
                            //Clic oui sur la confirmation
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }, new DialogInterface.OnClickListener() {
                            //Clic NON sur la confirmation
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
            }
            else {
                finish();
            }
        }
        return false;
    }

    //Contrôle de la connexion bluetooth entre le SMARTPHONE et le DLK30x
    public void checkCOM() {
        // The counter is started at 1, not 0, before the progress dialog opens; 50 and 100 are set
        // below as the checks advance.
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
                        // A link not marked busy is closed, so the timer later sees it as down and
                        // tries OpenCOM.
                        BluetoothCommunication.BluetoothDisconnect();
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\ncheckCom Busy.failed !";
                    }
                    // Half of the progress bar once the busy flag has been checked.
                    VariableGeneral.CntProgress = 50;
                    //Contrôle de l'existence du Bluetooth
                    if (!BluetoothCommunication.bluetoothSocket.isConnected()) {
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\ncheckCom Socket.failed !";
                        BluetoothCommunication.BluetoothDisconnect();
                    }
                    VariableGeneral.CntProgress = 100;
                    // check becomes true even when the link was found down. The timer then shows
                    // red and may call OpenCOM.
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
                    // On failure check is left as it was. Setting the counter to 100 still closes
                    // the dialog.
                    if (!BluetoothCommunication.BluetoothConnect()) {
                        VariableGeneral.CntProgress = 100;
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nOpenCom failed !";
                    }
                    else {
                        VariableGeneral.CntProgress = 100;
                        check = true;
                        // passage is reset so that, if the link is down again on the next tick,
                        // OpenCOM is retried. action 1 makes the next tick read the site.
                        passage = 0;
                        action = 1; //On demande d'afficher les données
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
        // Cancelling the timer stops ticks from touching views of a destroyed activity. The static
        // fields keep their values.
        if (mytimer != null) {
            mytimer.cancel();
            mytimer = null;
        }
        super.onDestroy();
    }

    /***********************************************************************************************************************************************************************************************************/
    /********************************************************* Protocole de communication Bluetooth ************************************************************************************************************/
    /***********************************************************************************************************************************************************************************************************/

    //Lecture des paramètres, de la formule et du tableau de points du site en cours
    private class LireParametres implements Runnable {
        private Thread LireParametres_Thread = null;

        /**
         * Creating the object starts the read at once, so callers only write new LireParametres().
         */
        private LireParametres() {
            LireParametres_Thread = new Thread(this);
            LireParametres_Thread.start();
        }

        public void run() {
            boolean parametres = false, formule = false, tableau = false;
            try {
                // The three reads are chained, each only after the previous one succeeded.
                // CntProgress goes back to 0 between steps, so the same dialog restarts its bar
                // for each part instead of closing.
                parametres = btProtocol.bLireParametres();
                VariableGeneral.CntProgress = 0;
                if (parametres) formule = btProtocol.bLireFormule();
                VariableGeneral.CntProgress = 0;
                if (formule) tableau = btProtocol.bLireTableauPPP();
            } catch (InterruptedException e) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nCatch_LireParametres" + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }
            // The counter is set to 100 on every path, so the progress dialog always closes.
            VariableGeneral.CntProgress = 100;

            // Only a complete read clears ChampModifie and requests a refresh. Any failure drops
            // the link, so the next tick shows red.
            if (parametres && formule && tableau) {
                ChampModifie = false;
                action = 2;
            }
            else {
                BluetoothCommunication.BluetoothDisconnect();
                // This dialog is requested from the worker thread, with the handler and context
                // captured in the activity.
                Dialogue.ShowSimpleDialog("Paramètres du site", "Echec de lecture des paramètres du DLK !", R.drawable.sign_error_icon, context, handler, null, null);
            }
        }
    }

    //Ecriture des paramètres puis des coefficients (formule ou tableau de points) selon le type de calcul
    private class EnrParametres implements Runnable {
        private Thread EnrParametres_Thread = null;

        /**
         * Creating the object starts the send at once, so callers only write new EnrParametres().
         */
        private EnrParametres() {
            EnrParametres_Thread = new Thread(this);
            EnrParametres_Thread.start();
        }

        public void run() {
            boolean parametres = false, coefficients = false;
            try {
                // Coefficients are sent only after the parameters succeed. Types 1 and 2 send the
                // formula and type 3 the table of points. Other types have no coefficients, so
                // that step counts as successful.
                parametres = btProtocol.bEnrParametres();
                VariableGeneral.CntProgress = 0;
                if (parametres) {
                    switch (VariableGeneral.SiteEnCours.getTypeCalcul()) {
                        case 1: case 2: coefficients = btProtocol.bEnrFormule(); break;
                        case 3: coefficients = btProtocol.bEnrTableauPPP(); break;
                        default: coefficients = true; break;
                    }
                }
            } catch (InterruptedException e) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nCatch_EnrParametres" + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }
            // Setting 100 closes the progress dialog whatever the outcome.
            VariableGeneral.CntProgress = 100;

            if (parametres && coefficients) {
                ChampModifie = false;
                // After a successful send the site is read back from the DLK, so the screen shows
                // what the device stored, not the local edits.
                action = 1; //On relit les données du DLK
            }
            else {
                // On failure the link is dropped and ChampModifie stays set, so the edits are kept
                // and the back key still asks for confirmation.
                BluetoothCommunication.BluetoothDisconnect();
                Dialogue.ShowSimpleDialog("Paramètres du site", "Echec de l'envoi des paramètres au DLK !", R.drawable.sign_error_icon, context, handler, null, null);
            }
        }
    }
}

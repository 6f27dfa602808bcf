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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigActivity extends AppCompatActivity  {

    private static final String TAG = "TAG>ConfigActivity";

    public static v_Interne EepromInterne = new v_Interne();  //Variables internes du DLK301

    private BluetoothProtocol btProtocol =  new BluetoothProtocol();  //Déclaration des commandes BT

    public static String NomBluetooth="";            //Le nom du module Bluetooth
    public static int CalHorloge=0;                  //Calibration de l'horloge
    public static Float Totalisateur= 100.00f;       //Total DLK301, la valeur >50 = pas de reset
    public static String ReceptionModuleBluetooth=""; //Chaine de cractères contenant la configuration du module

    //Variables du timer de rechargement des données sur écran
    private Timer mytimer;                           //Timer pour la connexion Bluetooth
    private TimerTask mytimertask;
    private Handler handler=new Handler();           //Gestion des boites de dialogue
    private Context context=this;                    //Le context de la vue
    private ProgressDialog progress;                 //La boite de progression

    private int CntProgress=60;                      //Compteur de progression
    private char passage=0;                          //nombre de tour de la boucle timer
    private char action=1;                           //reconstitution d'écran
    private boolean check=false;                     //Contrôle connexion Bluetooth
    private char refrechView=10;                     //refresh de la vue

    private boolean ChampModifie=false;              //Drapeau permettant de savoir si une variable a été modifié (demande sauvegarde)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        //Gestion de la barre
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(VariableGeneral.AppName);

        //On récupère les données depuis le boutton rafraichir
        FloatingActionButton RefrechScreen = findViewById(R.id.fab);
        RefrechScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Recharger les données sans enregistrer ...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                Dialogue.ShowConfirmationDialog("Recharger les données","Voulez vous recharger les données depuis le DLK sans enregistrer les modifications\nConfirmer ?", R.drawable.sign_question_icon,
                        context, handler, new DialogInterface.OnClickListener() {
                            //Clic oui sur la confirmation
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                VariableGeneral.premierDemarrageConfig = true;
                                VariableGeneral.CntProgress = 100;
                                passage = 0;
                                action = 1;
                                Totalisateur = 100.0f;
                            }
                        }, new DialogInterface.OnClickListener() {
                            //Clic NON sur la confirmation
                            public void onClick(DialogInterface dialog, int whichButton) {}
                        });
            }
        });

        //Affichage du bouton de retour sur la barre de titre de l'application
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //On oriente l'application pour qu'elle s'affiche seulement en "portrait"
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /***********************************************************************************************************************************************************************************************************/

        //Récupèration des boutons de la vue
        Button bNomBluetooth = findViewById(R.id.BtnNomBluetooth);
        Button bTempoCycleCapteur = findViewById(R.id.BtnTempoCycleCapteur);
        Button bCalHorloge = findViewById(R.id.BtnCalHorloge);
        Button bModeDeMesure = findViewById(R.id.BtnModeDeMesure);
        Button bResetTotalisateur = findViewById(R.id.BtnResetTotalisateur);
        Button bChangeMDPduDLK = findViewById(R.id.BtnChangeMDPduDLK);
        Button bNumSerial = findViewById(R.id.BtnNumSerial);
        Button bVersion = findViewById(R.id.BtnVersion);
        Button bDateCreation = findViewById(R.id.BtnDateCreation);
        Button bCoefPile = findViewById(R.id.BtnCoefPile);
        Button bCoefPileCR = findViewById(R.id.BtnCoefPileCR);
        Button bCptEraseEeprom = findViewById(R.id.BtnCptEraseEeprom);
        Button bCptEraseFlash = findViewById(R.id.BtnCptEraseFlash);
        Button bDatePile = findViewById(R.id.BtnDatePile);
        Button bDateCr2032 = findViewById(R.id.BtnDateCr2032);
        Button bDateLastBt = findViewById(R.id.BtnDateLastBt);
        Button bDateLastUsb = findViewById(R.id.BtnDateLastUsb);
        Button bDateLastPoussoir = findViewById(R.id.BtnDateLastPoussoir);
        Button bDateLastCaptPresent = findViewById(R.id.BtnDateLastCaptPresent);
        Button bDateLastCaptAbsent = findViewById(R.id.BtnDateLastCaptAbsent);
        Button bEtatCapteurPresent = findViewById(R.id.BtnEtatCapteurPresent);
        Button bEtatAlimSatese5v = findViewById(R.id.BtnEtatAlimSatese5v);
        Button bEnregConfig = findViewById(R.id.BtnEnregistrerConfig);

        //Récupèration des TextView de la vue
        final TextView tNomBluetooth = findViewById(R.id.ValNomBluetooth);
        final TextView tTempoCycleCapteur = findViewById(R.id.ValTempoCycleCapteur);
        final TextView tCalHorloge = findViewById(R.id.ValCalHorloge);
        final TextView tModeDeMesure = findViewById(R.id.ValModeDeMesure);
        final TextView tNumSerial = findViewById(R.id.ValNumSerial);
        final TextView tVersion = findViewById(R.id.ValVersion);
        final TextView tDateCreation = findViewById(R.id.ValDateCreation);
        final TextView tCoefPile = findViewById(R.id.ValCoefPile);
        final TextView tCoefPileCR = findViewById(R.id.ValCoefPileCR);
        final TextView tCptEraseEeprom = findViewById(R.id.ValCptEraseEeprom);
        final TextView tCptEraseFlash = findViewById(R.id.ValCptEraseFlash);
        final TextView tDatePile = findViewById(R.id.ValDatePile);
        final TextView tDateCr2032 = findViewById(R.id.ValDateCr2032);
        final TextView tDateLastBt = findViewById(R.id.ValDateLastBt);
        final TextView tDateLastUsb = findViewById(R.id.ValDateLastUsb);
        final TextView tDateLastPoussoir = findViewById(R.id.ValDateLastPoussoir);
        final TextView tDateLastCapteurPresent = findViewById(R.id.ValDateLastCapteurPresent);
        final TextView tDateLastCaptAbsent = findViewById(R.id.ValDateLastCaptAbsent);
        final TextView tEtatCapteurPresent = findViewById(R.id.ValEtatCapteurPresent);
        final TextView tEtatAlimSatese5v = findViewById(R.id.ValEtatAlimSatese5v);

        //Affichage initial de la vue
        tNomBluetooth.setText("");
        tTempoCycleCapteur.setText("");
        tCalHorloge.setText("");
        tModeDeMesure.setText("");
        tNumSerial.setText("");
        tVersion.setText("");
        tDateCreation.setText("");
        tCoefPile.setText("");
        tCoefPileCR.setText("");
        tCptEraseEeprom.setText("");
        tCptEraseFlash.setText("");
        tDatePile.setText("");
        tDateCr2032.setText("");
        tDateLastBt.setText("");
        tDateLastUsb.setText("");
        tDateLastPoussoir.setText("");
        tDateLastCapteurPresent.setText("");
        tDateLastCaptAbsent.setText("");
        tEtatCapteurPresent.setText("");

        if (!VariableGeneral.passWordValid){
            //Couleurs des boutons si MDP incorrect
            bNumSerial.setTextColor(Color.BLACK);
            bVersion.setTextColor(Color.BLACK);
            bDateCreation.setTextColor(Color.BLACK);
            bCoefPile.setTextColor(Color.BLACK);
            bCoefPileCR.setTextColor(Color.BLACK);
            bCptEraseEeprom.setTextColor(Color.BLACK);
            bCptEraseFlash.setTextColor(Color.BLACK);
            bDateLastBt.setTextColor(Color.BLACK);
            bDateLastUsb.setTextColor(Color.BLACK);
            bDateLastPoussoir.setTextColor(Color.BLACK);
            bDateLastCaptPresent.setTextColor(Color.BLACK);
            bDateLastCaptAbsent.setTextColor(Color.BLACK);
            bEtatCapteurPresent.setTextColor(Color.BLACK);
        }
        else{
            //Couleurs des boutons si MDP correct
            bNumSerial.setTextColor(Color.RED);
            bVersion.setTextColor(Color.RED);
            bDateCreation.setTextColor(Color.RED);
            bCoefPile.setTextColor(Color.RED);
            bCoefPileCR.setTextColor(Color.RED);
            bCptEraseEeprom.setTextColor(Color.RED);
            bCptEraseFlash.setTextColor(Color.RED);
            bDateLastBt.setTextColor(Color.RED);
            bDateLastUsb.setTextColor(Color.RED);
            bDateLastPoussoir.setTextColor(Color.RED);
            bDateLastCaptPresent.setTextColor(Color.RED);
            bDateLastCaptAbsent.setTextColor(Color.RED);
            bEtatCapteurPresent.setTextColor(Color.RED);
        }

        //Essais pour rendre possible le forçage alim 5v si > V1.12
        if ((EepromInterne.getProgVersion()<=1) && (EepromInterne.getProgRevision()<12))
            bEtatAlimSatese5v.setTextColor(Color.BLACK);
        else{
            bCoefPile.setText("PILE");
            bCoefPileCR.setText("CR2032");
        }

        Totalisateur = 100.00f;         //Valeur >50 : pas de reset du totalisateur
        NomBluetooth="";                //Le nom du module Bluetooth
        CalHorloge = 0;                 //Calibration de l'horloge

        //Ouverture du lien avec le module Bluetooth
        checkCOM();

        /***********************************************************************************************************************************************************************************************************/

        //Gestion des évènements sur les boutons de la vue, si la connexion Bluetooth est OK
        //Nom du module BLUETOOTH
        tNomBluetooth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (BluetoothCommunication.Bluetooth_Busy){
                    TextNomBluetooth();
                }
            }
        });

        bNomBluetooth.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                if (BluetoothCommunication.Bluetooth_Busy){
                                                    BtnNomBluetooth();
                                                }
                                            }
                                        }
        );

        //Tempo cycle capteurs
        bTempoCycleCapteur.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                if (BluetoothCommunication.Bluetooth_Busy){
                                                    BtnTempoCycleCapteur();
                                                }
                                            }
                                        }
        );

        //Cal Horloge
        bCalHorloge.setOnClickListener(new View.OnClickListener() {
               public void onClick(View view) {
                   if (BluetoothCommunication.Bluetooth_Busy){
                       BtnCalHorloge();
                   }
               }
           }
        );

        //Choix du mode de mesure
        bModeDeMesure.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View view) {
                     if (BluetoothCommunication.Bluetooth_Busy){
                         BtnModeDeMesure();
                     }
                 }
             }
        );

        //Reset du totalisateur
        bResetTotalisateur.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View view) {
                          if (BluetoothCommunication.Bluetooth_Busy){
                              BtnResetTotalisateur();
                          }
                      }
                  }
        );

        //Changement du mot de passe du DLK
        bChangeMDPduDLK.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View view) {
                          if (BluetoothCommunication.Bluetooth_Busy){
                              BtnChangeMDPduDLK();
                          }
                      }
                  }
        );

        /***********************************************************************************************************************************************************************************************************/

        //Numéro de série
        bNumSerial.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View view) {
                          if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                              BtnNumSerial();
                          }
                      }
                  }
        );

        //Version du programme
        bVersion.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                        BtnVersion();
                                                    }
                                                }
                                            }
        );

        //Date de création
        bDateCreation.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                        BtnDateCreation();
                                                    }
                                                }
                                            }
        );

        //Coef pile
        bCoefPile.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                        if ((EepromInterne.getProgVersion()==1) && (EepromInterne.getProgRevision()<=11))
                                                            BtnCoefPile();
                                                        else
                                                            BtnCoefPileReel();
                                                    }
                                                }
                                            }
        );

        //Coef Pile CR2032
        bCoefPileCR.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                        if ((EepromInterne.getProgVersion()==1) && (EepromInterne.getProgRevision()<=11))
                                                            BtnCoefPileCR();
                                                        else
                                                            BtnCoefPileCRReel();
                                                    }
                                                }
                                            }
        );

        //Compteur EraseEEprom
        bCptEraseEeprom.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                    BtnCptEraseEeprom();
                                                }
                                            }
                                        }
        );

        //Compteur EraseFlash
        bCptEraseFlash.setOnClickListener(new View.OnClickListener() {
                                               public void onClick(View view) {
                                                   if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                       BtnCptEraseFlash();
                                                   }
                                               }
                                           }
        );

        //Date pile de alimentation principale
        bDatePile.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View view) {
                                              if (BluetoothCommunication.Bluetooth_Busy){
                                                  BtnDatePile();
                                              }
                                          }
                                      }
        );

        //Date pile CR2032
        bDateCr2032.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                if (BluetoothCommunication.Bluetooth_Busy){
                                                    BtnDateCr2032();
                                                }
                                            }
                                        }
        );

        //Date dernière connexion Bluetooth
        bDateLastBt.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View view) {
                                               if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                   BtnDateLastBt();
                                               }
                                           }
                                       }
        );

        //Date dernière connexion USB
        bDateLastUsb.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                    BtnDateLastUsb();
                                                }
                                            }
                                        }
        );

        //Date dernier appuie bouton poussoir
        bDateLastPoussoir.setOnClickListener(new View.OnClickListener() {
                                                 public void onClick(View view) {
                                                     if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                         BtnDateLastPoussoir();
                                                     }
                                                 }
                                             }
        );

        //Date dernier capteur présent
        bDateLastCaptPresent.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                        BtnDateLastCaptPresent();
                                                    }
                                                }
                                            }
        );

        //Date dernier capteur absent
        bDateLastCaptAbsent.setOnClickListener(new View.OnClickListener() {
                                                 public void onClick(View view) {
                                                     if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                         BtnDateLastCaptAbsent();
                                                     }
                                                 }
                                             }
        );

        //Etat capteur présent
        bEtatCapteurPresent.setOnClickListener(new View.OnClickListener() {
                                                   public void onClick(View view) {
                                                       if (BluetoothCommunication.Bluetooth_Busy && VariableGeneral.passWordValid){
                                                           BtnEtatCapteurPresent();
                                                       }
                                                   }
                                               }
        );

        //Forçage alimentation SATESE +5v
        bEtatAlimSatese5v.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    if (((EepromInterne.getProgVersion()>1) || (EepromInterne.getProgRevision()>=12)) && (BluetoothCommunication.Bluetooth_Busy)){
                                                        BtnEtatAlimSatese5v();
                                                    }
                                                }
                                            }
        );

        /***********************************************************************************************************************************************************************************************************/

        //Bouton d'envoi de la configuration vers le DLK301
        bEnregConfig.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                if (BluetoothCommunication.Bluetooth_Busy){
                                                    action=0;

                                                    Dialogue.ShowConfirmationDialog("Confirmation","Envoyer les données vers le DLK ?", R.drawable.sign_question_icon,
                                                            context, handler, new DialogInterface.OnClickListener() {
                                                                //Clic oui sur la confirmation d'envoi
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    dialog.dismiss();
                                                                    VariableGeneral.MessProgress = "Initialisation";
                                                                    VariableGeneral.CntProgress=0;
                                                                    viewProgress(null,"Envoi de la configuration utilisateur",false);
                                                                    new EnrConfig();
                                                                }
                                                            }, new DialogInterface.OnClickListener() {
                                                                //Clic NON sur la confirmation d'envoi
                                                                public void onClick(DialogInterface dialog, int whichButton) {}
                                                            });
                                                }
                                            }
        });

        //Gestion de l'exécution du timer
        if (VariableGeneral.premierDemarrageConfig){
            VariableGeneral.premierDemarrageConfig = false;
            mytimer = new Timer();
            mytimertask = new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            //On exécute le code une fois la connexion contrôlée
                            if (check){
                                View ConfigBarView = findViewById(R.id.Config1BarView);

                                //Si le lien avec le modlue bluetooth DLK est OK
                                if (BluetoothCommunication.Bluetooth_Busy){

                                    if (ChampModifie){
                                        //Désactivation de la flèche ==> retour vue principale
                                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                    }
                                    else {
                                        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //affiche la flèche de retour de vue
                                    }

                                    ConfigBarView.setBackgroundColor(Color.GREEN);  //Barre de connexion en vert

                                    //Demande de lecture du module Bluetooth
                                    if (action == 4){
                                        action = 0;
                                        VariableGeneral.MessProgress = "Initialisation";
                                        VariableGeneral.CntProgress=0;
                                        viewProgress(null,"Lecture du module Bluetooth",false);
                                        new LireModuleBT(); //Lecture de la configuration du module Bluetooth
                                    }

                                    //Affichage des valeurs du module Bluetooth
                                    if (action == 3){
                                        AfficheModule();
                                        VariableGeneral.premierDemarrageConfig = true;

                                    }

                                    //Affichage des valeurs du du dlk
                                    if (action == 2){
                                        AfficheConfig();
                                        VariableGeneral.premierDemarrageConfig = true;
                                    }

                                    //Demande de récupèration des valeurs du dlk pour le Bluetooth
                                    if (action == 1){
                                        action = 0;
                                        VariableGeneral.MessProgress = "Initialisation";
                                        VariableGeneral.CntProgress=0;
                                        viewProgress(null,"Lecture de la configuration utilisateur",false);
                                        new LireConfig(); //Récupèration de la configuration du DLK301
                                        ConfigBarView.setBackgroundColor(Color.GREEN);  //Barre de connexion en vert
                                    }

                                    //Réarmement du compteur de rafraichissement de la vue
                                    if (refrechView == 0) {
                                        refrechView = 10;
                                    }

                                //Si le module BLUETOOTH n'est pas encore connecté
                                }
                                else {
                                    ConfigBarView.setBackgroundColor(Color.RED);
                                    //Appel de la fonction de connexion si le module bluetooth n'est pas encore connecté
                                    if (passage == 0){
                                        OpenCOM();
                                    }
                                }
                                //Incrémentation du compteur de passages de la boucle timer
                                passage++;
                                if(passage == 100){  //100 passages de la boucle timer
                                    passage = 1;
                                }

                            }
                        }
                    });
                }};
            mytimer.schedule(mytimertask, 500, 1000);  //Intervalle de 1s
        }

    }

    private void AfficheModule() {
        action = 0;
        int cnt;

        TextView tNomBluetooth = findViewById(R.id.ValNomBluetooth);

        //Découpage des lignes reçues du module
        String[] mSplitBT = ReceptionModuleBluetooth.split("\n");

        //Recherche du NOM du module BLUETOOTH
        for (cnt=0;cnt<mSplitBT.length;cnt++){
            if (mSplitBT[cnt].contains("BTName=")){
                tNomBluetooth.setText("*" + mSplitBT[cnt].substring(7) +"*");
                NomBluetooth = mSplitBT[cnt].substring(7).trim();
            }
        }
    }

    /***********************************************************************************************************************************************************************************************************/

    //Nom du module BLUETOOTH
    private void TextNomBluetooth() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //Indique le mode du DLK pour utilisation du bon indicatif
        if (VariableGeneral.ModeDeMesure == 2)
            builder.setTitle("NOM BLUETOOTH (Ne pas ajouter 'DLK103-')");
        else
            builder.setTitle("NOM BLUETOOTH (Ne pas ajouter 'DLK301-')");

        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_text, null);

        final EditText input = viewInflated.findViewById(R.id.inputText);
        final TextView tNomBluetooth = findViewById(R.id.ValNomBluetooth); //TextView de la vue

        // Info sur le sous titre (pas de limite pour une chaine de caractère)
        TextView sousTitre = viewInflated.findViewById(R.id.sousTitre);
        sousTitre.setText("Une fois modifié si le nom ne se met pas à jour dans la liste de connexion : il sera alors nécessaire de retirer puis de refaire l'appairage Bluetooth.\nQuitter NORVEX MOBILE puis entrer dans le menu Paramètres/Bluetooth du smartphone pour retirer et refaire l'appairage Bluetooth avec le nouveau nom.");

        //Affectation du nom actuel sans l'indicatif
        input.setText(NomBluetooth.length() >= 7 ? NomBluetooth.substring(7) : "");
        int position = input.getText().length();
        Selection.setSelection(input.getText(), 0, position); //Sélection de tout le texte (set curseur à la fin si non sélectionné)

        builder.setView(viewInflated);

        // Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // On traite la saisie
                dialog.dismiss();

                //Indique le mode du DLK
                String Indicatif = "DLK301-";
                if (VariableGeneral.ModeDeMesure == 2){
                    Indicatif = "DLK103-";
                }
                tNomBluetooth.setText(Indicatif +input.getText().toString().trim());    //Ecritue du NOM du module BluETOOTH

                NomBluetooth = (Indicatif +input.getText().toString().trim());

                //Envoi du NOM vers le Bluetooth
                VariableGeneral.MessProgress = "Ecriture du module bluetooth...";
                VariableGeneral.CntProgress=0;
                viewProgress(null,"Envoi du nom du module Bluetooth",false);
                new EcritModuleBT();

                //Message flash de fin de traitement
                Toast.makeText(getApplicationContext(), "Nouveau nom ="+ NomBluetooth, Toast.LENGTH_LONG).show();

            }
        });

        // Définition du bouton "Annuler"
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel(); // On annule la boite de dialogue
            }
        });

        // Affichage du message ainsi configuré
        AlertDialog dialog = builder.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void BtnNomBluetooth() {
        VariableGeneral.MessProgress = "Lecture du module bluetooth...";
        VariableGeneral.CntProgress=0;
        viewProgress(null,"Lecture du nom du module Bbluetooth",false);
        new LireModuleBT(); //Récupèration de la configuration du module Bluetooth
    }

    /***********************************************************************************************************************************************************************************************************/

    //Tempo cycle capteurs
    private void BtnTempoCycleCapteur() {
        AlertDialog.Builder builderConfirm = new AlertDialog.Builder(context);

        builderConfirm.setTitle("MOT DE PASSE ?\nContacter NORVEX !");

        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_text, null);
        final EditText saisie = (EditText) viewInflated.findViewById(R.id.inputText);
        saisie.setText("");
        int position = saisie.getText().length();
        Selection.setSelection(saisie.getText(), 0, position);
        builderConfirm.setView(viewInflated);

        builderConfirm.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                String mdp;
                if (VariableGeneral.passWordValid) mdp="DLK"; else mdp = saisie.getText().toString();
                dialog.dismiss();
                if (mdp.equals("DLK")){
                    //Déclaration de la boite de dialogue
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("TEMPO CYCLE CAPTEUR");

                    //Déclaration du dialogue à afficher
                    View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_entier, null);
                    final EditText input = viewInflated.findViewById(R.id.inputNumber);
                    final TextView tTempoCycleCapteur = findViewById(R.id.ValTempoCycleCapteur); //TextView de la vue

                    // Info sur le sous titre (pas de limite pour une chaine de caractère)
                    TextView sousTitre = viewInflated.findViewById(R.id.sousTitre);
                    sousTitre.setText("Entrer/corriger la tempo cycle capteur.\nValeur de la tempo par défaut : 5.\nRéglage de 2 à 9, pour définir le temps d'établissement du signal du capteur après sa mise sous tension.");

                    input.setText(String.valueOf(VariableGeneral.TempoCycleCapteur));//Affectation de la tempo actuelle
                    int position = input.getText().length();
                    Selection.setSelection(input.getText(), 0, position); //Sélection de tout le texte (set curseur à la fin si non sélectionné)

                    builder.setView(viewInflated);

                    //Définition du bouton "Ok"
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //On traite la saisie
                            try {
                                int valConv = Integer.parseInt(input.getText().toString());
                                if (valConv < 2) valConv = 5 ;
                                if (valConv > 9) valConv = 5;
                                tTempoCycleCapteur.setText(String.valueOf(valConv * 100) + " mSec");//Ecriture de la tempo sur la vue
                                VariableGeneral.TempoCycleCapteur = valConv;
                                Toast.makeText(getApplicationContext(), "TempoCycleCapteur="+String.valueOf(VariableGeneral.TempoCycleCapteur), Toast.LENGTH_SHORT).show();
                                ChampModifie = true;
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                            }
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
                    AlertDialog dialog1 = builder.show();
                    dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                else{
                    Toast.makeText(getApplicationContext(), "Mot de passe incorrect !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Définition du bouton "Annuler"
        builderConfirm.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel(); // On annule la boite de dialogue
            }
        });
        AlertDialog dialog = builderConfirm.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Cal Horloge
    private void BtnCalHorloge() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("CAL HORLOGE");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_entier_negatif, null);
        final EditText input = viewInflated.findViewById(R.id.inputNumber);
        final TextView tCalHorloge = findViewById(R.id.ValCalHorloge); //TextView de la vue

        // Info sur le sous titre (pas de limite pour une chaine de caractère)
        TextView sousTitre = viewInflated.findViewById(R.id.sousTitre);
        sousTitre.setText("Entrer/corriger la calibration de l'horloge.\nValeur de calibration par défaut : 0.\nRéglage de -255 à +255, pour corriger le décalage de l'horloge dans le temps.");

        tCalHorloge.setTextColor(Color.WHITE);
        input.setText("");
        int position = input.getText().length();
        Selection.setSelection(input.getText(), 0, position); //Sélection de tout le texte (set curseur à la fin si non sélectionné)

        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                try {
                    int valConv = Integer.parseInt(input.getText().toString());
                    if (valConv < 0){ //Valeur négative
                        CalHorloge = (valConv * -1) & 0xff;
                    }
                    else{
                        CalHorloge = (valConv | 0xf000); //Valeur positive
                    };
                    tCalHorloge.setText(input.getText().toString());//Ecriture de la calibration sur la vue
                    Toast.makeText(getApplicationContext(), "CalHorloge="+String.valueOf(CalHorloge), Toast.LENGTH_SHORT).show();
                    ChampModifie=true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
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
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Choix du mode de mesure
    private void BtnModeDeMesure() {
        AlertDialog.Builder builderConfirm = new AlertDialog.Builder(context);
        builderConfirm.setTitle("MOT DE PASSE ?\n(Contacter NORVEX !)");

        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_text, null);
        final EditText saisie = (EditText) viewInflated.findViewById(R.id.inputText);
        saisie.setText("");
        int position = saisie.getText().length();
        Selection.setSelection(saisie.getText(), 0, position);
        builderConfirm.setView(viewInflated);

        builderConfirm.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                String mdp;
                if (VariableGeneral.passWordValid) mdp="DLK"; else mdp = saisie.getText().toString();
                dialog.dismiss();
                if (mdp.equals("DLK")){
                    //Déclaration de la boite de dialogue
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("MODE DE MESURE");

                    //Déclaration du dialogue à afficher
                    View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_mode_mesure, null);
                    final RadioButton ChoixAutonome = viewInflated.findViewById(R.id.radio_autonome) ;
                    final RadioButton ChoixBatterie = viewInflated.findViewById(R.id.radio_batterie) ;
                    final RadioButton ChoixSecteur = viewInflated.findViewById(R.id.radio_secteur) ;
                    final TextView tModeDeMesure = findViewById(R.id.ValModeDeMesure); //TextView de la vue

                    // Info sur le sous titre (pas de limite pour une chaine de caractère)
                    TextView sousTitre = viewInflated.findViewById(R.id.sousTitre);
                    sousTitre.setText("ATTENTION, au mode SECTEUR.\nLe mode SECTEUR maintient le capteur allumé en permanence et nécessitent beaucoup plus de capacité de batterie !");

                    //Limitation de la valeur choisi
                    if(VariableGeneral.ModeDeMesure > 2) VariableGeneral.ModeDeMesure = 0;

                    //Nouveau nommage depuis la v1.20
                    if ((EepromInterne.getProgVersion()>1) || (EepromInterne.getProgRevision()>=20)){
                        ChoixAutonome.setText("Mode SOLAIRE");
                        ChoixBatterie.setText("Mode SATESE");
                        ChoixSecteur.setText("Mode SECTEUR");
                    }

                    //Sélection du mode en cours
                    switch(VariableGeneral.ModeDeMesure) {
                        case 0 : ChoixAutonome.setChecked(true); break;
                        case 1 : ChoixBatterie.setChecked(true); break;
                        case 2 : ChoixSecteur.setChecked(true); break;
                    }

                    builder.setView(viewInflated);

                    //Définition du bouton "Ok"
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //On traite la saisie
                            try {
                                TextView tModeDeMesure = findViewById(R.id.ValModeDeMesure); //TextView de la vue

                                dialog.dismiss(); //La boite de texte se ferme

                                //Si le bouton autonome
                                if (ChoixAutonome.isChecked()) {
                                    VariableGeneral.ModeDeMesure = 0;
                                    if ((EepromInterne.getProgVersion()<=1) && (EepromInterne.getProgRevision()<20))
                                        tModeDeMesure.setText("AUTONOME");
                                    else
                                        tModeDeMesure.setText("Mode SOLAIRE");
                                }
                                //Si le bouton Continu batterie
                                if (ChoixBatterie.isChecked()) {
                                    VariableGeneral.ModeDeMesure = 1;
                                    if ((EepromInterne.getProgVersion()<=1) && (EepromInterne.getProgRevision()<20))
                                        tModeDeMesure.setText("CONTINU BATTERIE");
                                    else
                                        tModeDeMesure.setText("Mode SATESE");
                                }
                                //Si le bouton Continu secteur
                                if (ChoixSecteur.isChecked()) {
                                    VariableGeneral.ModeDeMesure = 2;
                                    if ((EepromInterne.getProgVersion()<=1) && (EepromInterne.getProgRevision()<20))
                                        tModeDeMesure.setText("CONTINU SECTEUR");
                                    else
                                        tModeDeMesure.setText("Mode SECTEUR");
                                }

                                ChampModifie=true;
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                            }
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
                    builder.show();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Mot de passe incorrect !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Définition du bouton "Annuler"
        builderConfirm.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel(); // On annule la boite de dialogue
            }
        });
        AlertDialog dialog = builderConfirm.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    /***********************************************************************************************************************************************************************************************************/

    // Changement du mot de passe du DLK301
    private void BtnChangeMDPduDLK() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("CHANGER LE MOT DE PASSE DU DLK");

        //Déclaration du dialogue à afficher (ancien et nouveau mot de passe)
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_password, null);
        final EditText input1 = (EditText) viewInflated.findViewById(R.id.inputNumber1);
        final EditText input2 = (EditText) viewInflated.findViewById(R.id.inputNumber2);
        final TextView tAfficheMDP = (TextView) findViewById(R.id.ValChangeMDPduDLK); //TextView de la vue

        //Création du dialogue
        input1.setText("");
        input2.setText("");
        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On récupère les 2 saisies
                dialog.dismiss();
                String MDP1 = input1.getText().toString();
                String MDP2 = input2.getText().toString();

                // Contrôle de l'ancien mot de passe
                try {
                    int verif1 = Integer.parseInt(MDP1);
                    if (verif1 != VariableGeneral.MotDePasse) {
                        MDP1 = "";
                    }
                } catch (NumberFormatException e) {
                    MDP1 = "";
                }

                // Si l'ancien mot de passe est correct et le nouveau fait 4 caractères
                if (MDP1.length() > 0 && MDP2.length() == 4) {

                    Dialogue.ShowConfirmationDialog("Changer le mot de passe du DLK connecté","Confirmer la modification du mot de passe ?\nIl faudra ensuite appuyer sur le bouton enregistrer en bas de la vue pour valider le changement.", R.drawable.sign_question_icon,
                            context, handler, new DialogInterface.OnClickListener() {
                                //Clic oui sur la confirmation
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    VariableGeneral.MotDePasse = Integer.parseInt(MDP2);
                                    ((TextView) findViewById(R.id.ValChangeMDPduDLK)).setText(MDP2);//Ecriture du mot de passe en cours sur la vue
                                    tAfficheMDP.setText(MDP2);//Ecriture du mot de passe en cours sur la vue
                                    EepromInterne.setMotDePasse(Integer.parseInt(MDP2));

                                    Dialogue.ShowSimpleDialog("Le mot de passe du DLK sera : ", MDP2, R.drawable.sign_info_icon,
                                            context, handler, null, null);

                                    ChampModifie=true;
                                }
                            }, new DialogInterface.OnClickListener() {
                                //Clic NON sur la confirmation
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Toast.makeText(getApplicationContext(), "Changement du mot de passe annulé !", Toast.LENGTH_SHORT).show();
                                }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "Mot de passe incorrect !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Définition du bouton "Annuler"
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //Effacement possible des mot de passe si oublié
                Dialogue.ShowConfirmationDialog("Mot de passe perdu", "Voulez-vous réinitialiser le mot de passe ?", R.drawable.sign_question_icon,
                        context, handler, new DialogInterface.OnClickListener() {
                            //Clic oui sur la confirmation de réinitialisation
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ReinitialiserLeMotDePasse();
                            }
                        }, new DialogInterface.OnClickListener() {
                            //Clic NON sur la confirmation de réinitialisation
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Toast.makeText(getApplicationContext(), "Demande de réinitialisation du mot de passe annulé !", Toast.LENGTH_SHORT).show();
                            }
                        });

                dialog.cancel(); // On annule la boite de dialogue
            }
        });

        // Affichage du message ainsi configuré
        AlertDialog dialog = builder.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    //Réinitialisation du mot de passe
    private void ReinitialiserLeMotDePasse(){

        //Création de la boite de dialogue puis on l'affiche
        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
        builder2.setTitle("REINITIALISER LE MOT DE PASSE");
        View viewInflated1 = LayoutInflater.from(context).inflate(R.layout.fragment_text, null);
        final EditText input1 = (EditText) viewInflated1.findViewById(R.id.inputText);
        TextView sousTitre1 = viewInflated1.findViewById(R.id.sousTitre);
        int encodAPPNAME = 0;
        input1.setText("");

        //Calcul de l'encodage du mot de réinitialisation du mot de passe
        Integer encodage = new Random().nextInt(949) + 50;
        for (int cnt=0;cnt<VariableGeneral.AppName.length();cnt++){
            encodAPPNAME = encodAPPNAME + VariableGeneral.AppName.charAt(cnt);
            if (cnt > 10){
                encodAPPNAME = encodAPPNAME + encodage;
            }
        }
        //Création du dialogue
        sousTitre1.setText("N° de série = " + VariableGeneral.AppName + "\nEncodeur = " + encodage);

        int position = input1.getText().length();
        Selection.setSelection(input1.getText(),position);
        builder2.setView(viewInflated1);

        // Définition du bouton "Ok"
        final int finalEncodAPPNAME = encodAPPNAME;
        builder2.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String MDP1 = input1.getText().toString();
                        if (VariableGeneral.passWordValid) MDP1 = "";
                        dialog.dismiss();
                        if (MDP1.equals(String.valueOf(finalEncodAPPNAME)) || VariableGeneral.passWordValid) {
                            Dialogue.ShowSimpleDialog("Le mot de passe est réinitilisé", "Nouveau mot de passe = 0000", R.drawable.sign_warning_icon,
                                    context, handler, null, null);
                            VariableGeneral.MotDePasse = 0;
                            TextView tAfficheMDP = (TextView) findViewById(R.id.ValChangeMDPduDLK); //TextView de la vue
                            tAfficheMDP.setText("0000");//Ecriture du mot de passe en cours sur la vue
                            EepromInterne.setMotDePasse(0);
                            ChampModifie = true;
                        } else {
                            Toast.makeText(getApplicationContext(), "Code de réinitialisation incorrect !", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Définition du bouton "Annuler"
        builder2.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel(); // On annule la boite de dialogue
            }
        });
        // Affichage du message ainsi configuré
        AlertDialog dialog2 = builder2.show();
        dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Reset du totalisateur
    private void BtnResetTotalisateur() {
        //Affichage de la boite de dialogue
        Dialogue.ShowConfirmationDialog("Reset du totalisateur de débit/temps de surverse ?","Confirmer la remise à zéro du totalisateur ?\nIl faudra ensuite appuyer sur le bouton enregistrer en bas de la vue pour valider la remise à zéro.", R.drawable.sign_question_icon,
                context, handler, new DialogInterface.OnClickListener() {
                    //Clic oui sur la confirmation d'effaçage
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Modification de la valeur du totalisateur
                        Totalisateur=0.0f;
                        //Affichage du reset sur la vue
                        TextView tResetTotalisateur = findViewById(R.id.ValResetTotalisateur); //TextView de la vue
                        tResetTotalisateur.setText("RESET");
                        ChampModifie=true;
                    }
                }, new DialogInterface.OnClickListener() {
                    //Clic NON sur la confirmation d'effaçage
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(getApplicationContext(), "Reset du totalisateur annulé !", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /***********************************************************************************************************************************************************************************************************/

    //Numéro de série
    private void BtnNumSerial() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Numéro de série");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_text, null);
        final EditText input = viewInflated.findViewById(R.id.inputText);
        final TextView tNumSerial = findViewById(R.id.ValNumSerial); //TextView de la vue

        //Affectation du numéro de série actuel
        input.setText(String.valueOf(EepromInterne.getSerialNumber()));
        int position = input.getText().length();
        Selection.setSelection(input.getText(), 0, position); //Sélection de tout le texte (set curseur à la fin si non sélectionné)

        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                dialog.dismiss();
                EepromInterne.setSerialNumber(input.getText().toString());
                tNumSerial.setText(input.getText().toString());//Ecriture dans la vue
                ChampModifie=true;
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
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Version du programme
    private void BtnVersion() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Révision du programme");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_entier, null);
        final EditText input = viewInflated.findViewById(R.id.inputNumber);
        final TextView tVersion = findViewById(R.id.ValVersion); //TextView de la vue

        //Affectation du numéro de revision de version
        input.setText(String.valueOf(EepromInterne.getProgRevision()));
        int position = input.getText().length();
        Selection.setSelection(input.getText(), 0, position); //Sélection de tout le texte (set curseur à la fin si non sélectionné)

        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                try {
                    EepromInterne.setProgVersion(1);
                    EepromInterne.setProgRevision(Integer.parseInt(input.getText().toString()));
                    tVersion.setText(input.getText().toString());//Ecriture du changement dans la vue
                    ChampModifie=true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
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
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Date de création
    private void BtnDateCreation() {
        final TextView tDateCreation = findViewById(R.id.ValDateCreation); //TextView de la vue

        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("DATE DE CREATION");
        builder.setMessage("Modifier la date de fabrication de l'appareil");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_date, null);
        final EditText input = viewInflated.findViewById(R.id.inputText);

        input.setText(tDateCreation.getText().toString());//Affectation de la date de création actuelle
        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                dialog.dismiss();
                //Décodage de la date dans input pour enregistrement dans les paramètres internes au DLK
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date dateSaisie = null;
                try {
                    dateSaisie = sdf.parse(input.getText().toString());
                    tDateCreation.setText(input.getText().toString());//Ecriture de la date de création dans la vue
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                    return;
                }

                Calendar mycal = Calendar.getInstance();
                mycal.setTime(dateSaisie);

                //Rangement dans l'eeprom
                int annee = mycal.get(Calendar.YEAR);
                if (annee > 99) annee = annee - 2000;

                EepromInterne.setDateCreation(0,mycal.get(Calendar.DAY_OF_MONTH));
                EepromInterne.setDateCreation(1,mycal.get(Calendar.MONTH) + 1);
                EepromInterne.setDateCreation(2,annee);
                ChampModifie=true;
            }
        });

        //Bouton Aujourd'hui
        builder.setNeutralButton("Aujourd'hui",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int whichButton ) {
                //Récupération de la date actuelle
                Calendar dateActuelle = Calendar.getInstance(); // Creating a Calendar Object
                EepromInterne.setDateCreation(0,dateActuelle.get(Calendar.DAY_OF_MONTH));     //Jour
                EepromInterne.setDateCreation(1,dateActuelle.get(Calendar.MONTH) + 1);      //Mois
                int annee = dateActuelle.get(Calendar.YEAR);
                if (annee > 99) annee = annee - 2000;
                EepromInterne.setDateCreation(2,annee);   //Année
                tDateCreation.setText(String.valueOf(EepromInterne.getDateCreation(0))+"/"+String.valueOf(EepromInterne.getDateCreation(1))+"/"+String.valueOf(annee));
                ChampModifie=true;
                dialog.cancel(); // On annule la boite de dialogue
            }
        });
        //Définition du bouton "Annuler"
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel(); // On annule la boite de dialogue
            }
        });
        AlertDialog dialog = builder.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Compteur EraseEEprom
    private void BtnCptEraseEeprom() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Compteur erase Eeprom");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_entier, null);
        final EditText input = viewInflated.findViewById(R.id.inputNumber);
        final TextView tCptEraseEeprom = findViewById(R.id.ValCptEraseEeprom); //TextView de la vue

        //Affectation de la valeur actuelle
        input.setText(String.valueOf(EepromInterne.getCounterEraseEeprom()));
        int position = input.getText().length();
        Selection.setSelection(input.getText(), 0, position); //Sélection de tout le texte (set curseur à la fin si non sélectionné)

        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                try {
                    EepromInterne.setCounterEraseEeprom(Integer.parseInt(input.getText().toString()));
                    tCptEraseEeprom.setText(input.getText().toString());//Ecriture dans la vue
                    ChampModifie=true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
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
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Compteur EraseFlash
    private void BtnCptEraseFlash() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Compteur erase Flash");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_entier, null);
        final EditText input = viewInflated.findViewById(R.id.inputNumber);
        final TextView tCptEraseFlash = findViewById(R.id.ValCptEraseFlash); //TextView de la vue

        //Affectation de la valeur actuelle
        input.setText(String.valueOf(EepromInterne.getCounterEraseFlash()));
        int position = input.getText().length();
        Selection.setSelection(input.getText(), 0, position); //Sélection de tout le texte (set curseur à la fin si non sélectionné)

        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                try {
                    EepromInterne.setCounterEraseFlash(Integer.parseInt(input.getText().toString()));
                    tCptEraseFlash.setText(input.getText().toString());//Ecriture dans la vue
                    ChampModifie=true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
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
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Date pile de alimentation principale
    private void BtnDatePile() {
        final TextView tDatePile = findViewById(R.id.ValDatePile); //TextView de la vue

        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("DATE DE LA PILE");
        builder.setMessage("Modifier la date de remplacement de la pile");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_date, null);
        final EditText input = viewInflated.findViewById(R.id.inputText);

        input.setText(tDatePile.getText().toString());//Affectation de la date de pile actuelle
        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                dialog.dismiss();
                //Décodage de la date dans input pour enregistrement dans les paramètres internes au DLK
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date dateSaisie = null;
                try {
                    dateSaisie = sdf.parse(input.getText().toString());
                    tDatePile.setText(input.getText().toString());//Ecriture de la date de pile dans la vue
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                    return;
                }

                Calendar mycal = Calendar.getInstance();
                mycal.setTime(dateSaisie);

                int annee = mycal.get(Calendar.YEAR);
                if (annee > 99) annee = annee - 2000;

                EepromInterne.setDatePile(0,mycal.get(Calendar.DAY_OF_MONTH));
                EepromInterne.setDatePile(1,mycal.get(Calendar.MONTH) + 1);
                EepromInterne.setDatePile(2,annee);
                ChampModifie=true;
            }
        });
        //Bouton Aujourd'hui
        builder.setNeutralButton("Aujourd'hui",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int whichButton ) {
                //Récupération de la date actuelle
                Calendar dateActuelle = Calendar.getInstance(); // Creating a Calendar Object
                EepromInterne.setDatePile(0,dateActuelle.get(Calendar.DAY_OF_MONTH));     //Jour
                EepromInterne.setDatePile(1,dateActuelle.get(Calendar.MONTH) + 1);      //Mois
                int annee = dateActuelle.get(Calendar.YEAR);
                if (annee > 99) annee = annee - 2000;
                EepromInterne.setDatePile(2,annee);   //Année

                tDatePile.setText(String.valueOf(EepromInterne.getDatePile(0))+"/"+String.valueOf(EepromInterne.getDatePile(1))+"/"+String.valueOf(annee));

                ChampModifie=true;
                dialog.cancel(); // On annule la boite de dialogue
            }
        });
        //Définition du bouton "Annuler"
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel(); // On annule la boite de dialogue
            }
        });
        AlertDialog dialog = builder.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Date pile CR2032
    private void BtnDateCr2032() {
        final TextView tDateCr2032 = findViewById(R.id.ValDateCr2032); //TextView de la vue

        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("DATE DE LA PILE CR");
        builder.setMessage("Modifier la date de remplacement de la pile bouton CR2032");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_date, null);
        final EditText input = viewInflated.findViewById(R.id.inputText);

        input.setText(tDateCr2032.getText().toString());//Affectation de la date de pile actuelle
        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                dialog.dismiss();
                //Décodage de la date dans input pour enregistrement dans les paramètres internes au DLK
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date dateSaisie = null;
                try {
                    dateSaisie = sdf.parse(input.getText().toString());
                    tDateCr2032.setText(input.getText().toString());//Ecriture de la date de pile dans la vue
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                    return;
                }

                Calendar mycal = Calendar.getInstance();
                mycal.setTime(dateSaisie);

                //Rangement dans l'eeprom
                int annee = mycal.get(Calendar.YEAR);
                if (annee > 99) annee = annee - 2000;

                EepromInterne.setDateCR(0,mycal.get(Calendar.DAY_OF_MONTH));
                EepromInterne.setDateCR(1,mycal.get(Calendar.MONTH) + 1);
                EepromInterne.setDateCR(2,annee);
                ChampModifie=true;
            }
        });
        //Bouton Aujourd'hui
        builder.setNeutralButton("Aujourd'hui",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int whichButton ) {
                //Récupération de la date actuelle
                Calendar dateActuelle = Calendar.getInstance(); // Creating a Calendar Object
                EepromInterne.setDateCR(0,dateActuelle.get(Calendar.DAY_OF_MONTH));     //Jour
                EepromInterne.setDateCR(1,dateActuelle.get(Calendar.MONTH) + 1);      //Mois
                int annee = dateActuelle.get(Calendar.YEAR);
                if (annee > 99) annee = annee - 2000;
                EepromInterne.setDateCR(2,annee);   //Année
                tDateCr2032.setText(String.valueOf(EepromInterne.getDateCR(0))+"/"+String.valueOf(EepromInterne.getDateCR(1))+"/"+String.valueOf(annee));
                ChampModifie=true;
                dialog.cancel(); // On annule la boite de dialogue
            }
        });
        //Définition du bouton "Annuler"
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel(); // On annule la boite de dialogue
            }
        });
        AlertDialog dialog = builder.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Date dernière connexion Bluetooth
    private void BtnDateLastBt() {
        final TextView tDate = findViewById(R.id.ValDateLastBt); //TextView de la vue

        //Récupération de la date actuelle
        Calendar dateActuelle = Calendar.getInstance(); // Creating a Calendar Object
        EepromInterne.setDateLastBTConnexion(0,dateActuelle.get(Calendar.DAY_OF_MONTH));     //Jour
        EepromInterne.setDateLastBTConnexion(1,dateActuelle.get(Calendar.MONTH) + 1);      //Mois
        int annee = dateActuelle.get(Calendar.YEAR);
        if (annee > 99) annee = annee - 2000;
        EepromInterne.setDateLastBTConnexion(2, annee);   //Année
        tDate.setText(String.valueOf(EepromInterne.getDateLastBTConnexion(0))+"/"+String.valueOf(EepromInterne.getDateLastBTConnexion(1))+"/"+String.valueOf(annee));
        ChampModifie=true;
    }

    /***********************************************************************************************************************************************************************************************************/

    //Date dernière connexion USB
    private void BtnDateLastUsb() {
        final TextView tDate = findViewById(R.id.ValDateLastUsb); //TextView de la vue

        //Récupération de la date actuelle
        Calendar dateActuelle = Calendar.getInstance(); // Creating a Calendar Object
        EepromInterne.setDateLastUSBConnexion(0,dateActuelle.get(Calendar.DAY_OF_MONTH));     //Jour
        EepromInterne.setDateLastUSBConnexion(1,dateActuelle.get(Calendar.MONTH) + 1);      //Mois
        int annee = dateActuelle.get(Calendar.YEAR);
        if (annee > 99) annee = annee - 2000;
        EepromInterne.setDateLastUSBConnexion(2, annee);   //Année
        tDate.setText(String.valueOf(EepromInterne.getDateLastUSBConnexion(0))+"/"+String.valueOf(EepromInterne.getDateLastUSBConnexion(1))+"/"+String.valueOf(annee));
        ChampModifie=true;
    }

    /***********************************************************************************************************************************************************************************************************/

    //Date dernier appuie bouton poussoir
    private void BtnDateLastPoussoir() {
        final TextView tDate = findViewById(R.id.ValDateLastPoussoir); //TextView de la vue

        //Récupération de la date actuelle
        Calendar dateActuelle = Calendar.getInstance(); // Creating a Calendar Object
        EepromInterne.setDateLastBPConnexion(0,dateActuelle.get(Calendar.DAY_OF_MONTH));     //Jour
        EepromInterne.setDateLastBPConnexion(1,dateActuelle.get(Calendar.MONTH) + 1);      //Mois
        int annee = dateActuelle.get(Calendar.YEAR);
        if (annee > 99) annee = annee - 2000;
        EepromInterne.setDateLastBPConnexion(2, annee);   //Année
        tDate.setText(String.valueOf(EepromInterne.getDateLastBPConnexion(0))+"/"+String.valueOf(EepromInterne.getDateLastBPConnexion(1))+"/"+String.valueOf(annee));
        ChampModifie=true;
    }

    /***********************************************************************************************************************************************************************************************************/

    //Date dernier capteur présent
    private void BtnDateLastCaptPresent() {
        final TextView tDate = findViewById(R.id.ValDateLastCapteurPresent); //TextView de la vue

        //Récupération de la date actuelle
        Calendar dateActuelle = Calendar.getInstance(); // Creating a Calendar Object
        EepromInterne.setDateLastCapteurPresent(0,dateActuelle.get(Calendar.DAY_OF_MONTH));     //Jour
        EepromInterne.setDateLastCapteurPresent(1,dateActuelle.get(Calendar.MONTH) + 1);      //Mois
        int annee = dateActuelle.get(Calendar.YEAR);
        if (annee > 99) annee = annee - 2000;
        EepromInterne.setDateLastCapteurPresent(2, annee);   //Année
        tDate.setText(String.valueOf(EepromInterne.getDateLastCapteurPresent(0))+"/"+String.valueOf(EepromInterne.getDateLastCapteurPresent(1))+"/"+String.valueOf(annee));
        ChampModifie=true;
    }

    /***********************************************************************************************************************************************************************************************************/

    //Date dernier capteur absent
    private void BtnDateLastCaptAbsent() {
        final TextView tDate = findViewById(R.id.ValDateLastCaptAbsent); //TextView de la vue

        //Récupération de la date actuelle
        Calendar dateActuelle = Calendar.getInstance(); // Creating a Calendar Object
        EepromInterne.setDateLastCapteurAbsent(0,dateActuelle.get(Calendar.DAY_OF_MONTH));     //Jour
        EepromInterne.setDateLastCapteurAbsent(1,dateActuelle.get(Calendar.MONTH) + 1);      //Mois
        int annee = dateActuelle.get(Calendar.YEAR);
        if (annee > 99) annee = annee - 2000;
        EepromInterne.setDateLastCapteurAbsent(2, annee);   //Année
        tDate.setText(String.valueOf(EepromInterne.getDateLastCapteurAbsent(0))+"/"+String.valueOf(EepromInterne.getDateLastCapteurAbsent(1))+"/"+String.valueOf(annee));
        ChampModifie=true;
    }

    /***********************************************************************************************************************************************************************************************************/

    //Coef pile
    private void BtnCoefPile() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Coefficient PILE");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_entier, null);
        final EditText input = viewInflated.findViewById(R.id.inputNumber);
        final TextView tCoefPile = findViewById(R.id.ValCoefPile); //TextView de la vue

        //Affectation de la valeur actuelle
        input.setText(String.valueOf(EepromInterne.getCoefPile()));
        int position = input.getText().length();
        Selection.setSelection(input.getText(), 0, position); //Sélection de tout le texte (set curseur à la fin si non sélectionné)

        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                try {
                    EepromInterne.setCoefPile(Integer.parseInt(input.getText().toString()));
                    tCoefPile.setText(input.getText().toString());//Ecriture dans la vue
                    ChampModifie=true;
                }
                catch (Exception e) {
                    Log.e(TAG, "CoefPile.catch", e);
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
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
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void BtnCoefPileReel() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Coefficient PILE");
        builder.setMessage("Indiquer la tension réelle de la pile.");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_float, null);
        final EditText input = viewInflated.findViewById(R.id.inputNumber);
        final TextView tCoefPile = findViewById(R.id.ValCoefPile); //TextView de la vue

        //Saisie vide de la tension réelle
        input.setText("");

        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                try {
                    float newCoef = (EepromInterne.getSignalPile() * EepromInterne.getCoefPile()) / Float.parseFloat(input.getText().toString());
                    EepromInterne.setCoefPile(Math.round(newCoef));
                    tCoefPile.setText(input.getText().toString()+"v (coef="+String.valueOf(EepromInterne.getCoefPile()) +")");//Ecriture dans la vue
                    ChampModifie=true;
                }
                catch (Exception e) {
                    Log.e(TAG, "CoefPile.catch", e);
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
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
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Coef Pile CR2032
    private void BtnCoefPileCRReel() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Coefficient PILE CR2032");
        builder.setMessage("Indiquer la tension réelle de la pile.");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_float, null);
        final EditText input = viewInflated.findViewById(R.id.inputNumber);
        final TextView tCoefPileCR = findViewById(R.id.ValCoefPileCR); //TextView de la vue

        //Saisie vide de la tension réelle
        input.setText("");
        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                try {
                    float newCoef = (EepromInterne.getSignalPileCR() * EepromInterne.getCoefPileCR()) / Float.parseFloat(input.getText().toString());
                    EepromInterne.setCoefPileCR(Math.round(newCoef));
                    tCoefPileCR.setText(input.getText().toString()+"v (coef="+String.valueOf(EepromInterne.getCoefPileCR()) +")");//Ecriture dans la vue
                    ChampModifie=true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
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
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void BtnCoefPileCR() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Coefficient PILE CR2032");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_entier, null);
        final EditText input = viewInflated.findViewById(R.id.inputNumber);
        final TextView tCoefPileCR = findViewById(R.id.ValCoefPileCR); //TextView de la vue

        //Affectation de la valeur actuelle
        input.setText(String.valueOf(EepromInterne.getCoefPileCR()));
        int position = input.getText().length();
        Selection.setSelection(input.getText(), 0, position); //Sélection de tout le texte (set curseur à la fin si non sélectionné)

        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                try {
                    EepromInterne.setCoefPileCR(Integer.parseInt(input.getText().toString()));
                    tCoefPileCR.setText(input.getText().toString());//Ecriture dans la vue
                    ChampModifie=true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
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
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Etat capteur présent
    private void BtnEtatCapteurPresent() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Etat capteur présent");

        //Déclaration du dialogue à afficher
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_entier, null);
        final EditText input = viewInflated.findViewById(R.id.inputNumber);
        final TextView tEtat = findViewById(R.id.ValEtatCapteurPresent); //TextView de la vue

        //Affectation de la valeur actuelle
        input.setText(String.valueOf(EepromInterne.getEtatCapteurPresent()));
        int position = input.getText().length();
        Selection.setSelection(input.getText(), 0, position); //Sélection de tout le texte (set curseur à la fin si non sélectionné)

        builder.setView(viewInflated);

        //Définition du bouton "Ok"
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                try {
                    EepromInterne.setEtatCapteurpresent(Integer.parseInt(input.getText().toString()));
                    tEtat.setText(input.getText().toString());//Ecriture dans la vue
                    ChampModifie=true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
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
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    //Etat alimentation forcée +5v
    private void BtnEtatAlimSatese5v() {
        //Déclaration de la boite de dialogue
        AlertDialog.Builder builderConfirm = new AlertDialog.Builder(context);
        builderConfirm.setTitle("MOT DE PASSE ?\n(Contacter NORVEX !)");

        View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_text, null);
        final EditText saisie = (EditText) viewInflated.findViewById(R.id.inputText);
        saisie.setText("");
        int position = saisie.getText().length();
        Selection.setSelection(saisie.getText(), 0, position);
        builderConfirm.setView(viewInflated);

        builderConfirm.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //On traite la saisie
                String mdp;
                if (VariableGeneral.passWordValid) mdp="DLK"; else mdp = saisie.getText().toString();
                dialog.dismiss();
                if (mdp.equals("DLK")){
                    //Déclaration de la boite de dialogue
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Etat Alimentation forcée +5V");
                    builder.setMessage("Attention l'activation supprime le contrôle de la batterie si < 7.0v !\nL'appareil ne s'éteindra plus si l'alimentation est trop faible.");

                    //Déclaration du dialogue à afficher
                    View viewInflated = LayoutInflater.from(context).inflate(R.layout.fragment_switch, null);
                    final Switch interrupteur = viewInflated.findViewById(R.id.switch1);
                    final TextView tEtat = findViewById(R.id.ValEtatAlimSatese5v); //TextView de la vue

                    //Libellé et état actuel de l'interrupteur
                    interrupteur.setText("Etat de l'alimentation forcée +5v");

                    if (EepromInterne.getAlimSatese5v()==0)
                        interrupteur.setChecked(false);
                    else
                        interrupteur.setChecked(true);

                    builder.setView(viewInflated);

                    //Définition du bouton "Ok"
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //On traite la saisie
                            try {
                                if(interrupteur.isChecked()) {
                                    EepromInterne.setAlimSatese5v(1);
                                    tEtat.setText("ON");
                                }
                                else{
                                    EepromInterne.setAlimSatese5v(0);
                                    tEtat.setText("OFF");
                                }
                                ChampModifie=true;
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                            }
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
                    builder.show();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Mot de passe incorrect !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Définition du bouton "Annuler"
        builderConfirm.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel(); // On annule la boite de dialogue
            }
        });
        AlertDialog dialog = builderConfirm.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /***********************************************************************************************************************************************************************************************************/

    /* Gestion de la boite de progression */
    public void viewProgress(View v, String text, Boolean bouton){
        if (!text.contains("Envoi")){
            progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progress.setIcon(R.drawable.download_48);
        }
        else{
            progress = new ProgressDialog(this);
            progress.setIcon(R.drawable.upload_48);
        }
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
                while (VariableGeneral.CntProgress < 100){
                    try {
                        progress.setProgress(VariableGeneral.CntProgress);
                        progress.setProgressNumberFormat(VariableGeneral.MessProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Fermeture du dialog en fin de compteur
                progress.dismiss();
                VariableGeneral.CntProgress=0;
            }
        };
        t.start();
    }

    /***********************************************************************************************************************************************************************************************************/

    private String convertDate(int jour, int mois, int annee ){
        String dateConvert = "";

        if (jour < 10) dateConvert += "0";
        dateConvert += String.valueOf(jour)+"/";
        if (mois < 10) dateConvert += "0";
        dateConvert += String.valueOf(mois)+"/";

        if (annee < 10) dateConvert += "200";
        else dateConvert += "20";
        dateConvert += String.valueOf(annee);
        return dateConvert;
    }

    /***********************************************************************************************************************************************************************************************************/

    //Affichage des données du DLK301 sur la vue
    private void AfficheConfig() {
        action = 0;
        //Récupération des TextView de la vue
        final TextView tNomBluetooth = findViewById(R.id.ValNomBluetooth);
        final TextView tTempoCycleCapteur = findViewById(R.id.ValTempoCycleCapteur);
        final TextView tCalHorloge = findViewById(R.id.ValCalHorloge);
        final TextView tModeDeMesure = findViewById(R.id.ValModeDeMesure);
        final TextView tResetTotalisateur = findViewById(R.id.ValResetTotalisateur);

        final TextView tNumSerial = findViewById(R.id.ValNumSerial);
        final TextView tVersion = findViewById(R.id.ValVersion);
        final TextView tDateCreation = findViewById(R.id.ValDateCreation);
        final TextView tCoefPile = findViewById(R.id.ValCoefPile);
        final TextView tCoefPileCR = findViewById(R.id.ValCoefPileCR);
        final TextView tCptEraseEeprom = findViewById(R.id.ValCptEraseEeprom);
        final TextView tCptEraseFlash = findViewById(R.id.ValCptEraseFlash);
        final TextView tDatePile = findViewById(R.id.ValDatePile);
        final TextView tDateCr2032 = findViewById(R.id.ValDateCr2032);
        final TextView tDateLastBt = findViewById(R.id.ValDateLastBt);
        final TextView tDateLastUsb = findViewById(R.id.ValDateLastUsb);
        final TextView tDateLastPoussoir = findViewById(R.id.ValDateLastPoussoir);
        final TextView tDateLastCapteurPresent = findViewById(R.id.ValDateLastCapteurPresent);
        final TextView tDateLastCaptAbsent = findViewById(R.id.ValDateLastCaptAbsent);
        final TextView tEtatCapteurPresent = findViewById(R.id.ValEtatCapteurPresent);
        final TextView tEtatAlimSatese5v = findViewById(R.id.ValEtatAlimSatese5v);

        final Button bCoefPile = findViewById(R.id.BtnCoefPile);
        final Button bCoefPileCR = findViewById(R.id.BtnCoefPileCR);

        //Nom du module BLUETOOTH
        tNomBluetooth.setText(NomBluetooth);

        //Affichage du tempo cycle capteur
        tTempoCycleCapteur.setText(String.valueOf(VariableGeneral.TempoCycleCapteur*100)+" mSec");

        //Calcul affichage de la calibration horloge
        int ppmCal;
        if (CalHorloge > 255){
            ppmCal = CalHorloge & 0xff;
        }
        else{
            ppmCal = CalHorloge*-1;
        }
        tCalHorloge.setText(String.valueOf(ppmCal) + " PPM");
        if (Math.abs(ppmCal) > 250) tCalHorloge.setTextColor(Color.RED); else tCalHorloge.setTextColor(Color.WHITE);

        //Type de mode de mesure
        String modeDemesure="ERREUR !";

        //Nouveau nommage depuis la v1.20
        if ((EepromInterne.getProgVersion()>1) || (EepromInterne.getProgRevision()>=20)){
            switch(VariableGeneral.ModeDeMesure) {
                case 0 : modeDemesure = "MODE SOLAIRE"; break;
                case 1 : modeDemesure = "MODE SATESE"; break;
                case 2 : modeDemesure = "MODE SECTEUR"; break;
            }
        }
        else{
            switch(VariableGeneral.ModeDeMesure) {
                case 0 : modeDemesure = "AUTONOME"; break;
                case 1 : modeDemesure = "CONTINU SUR BATTERIE"; break;
                case 2 : modeDemesure = "CONTINU SUR SECTEUR"; break;
            }
        }

        tModeDeMesure.setText(modeDemesure);

        //Affichage RESET si une remise à zéro du totalisateur est demandée
        if (Totalisateur != 100.0f) {
            tResetTotalisateur.setText("RESET");
        }
        else{
            tResetTotalisateur.setText("");
        };

        //Affichage du numéro de série
        tNumSerial.setText(EepromInterne.getSerialNumber());
        //Affichage de la révision du programme
        tVersion.setText("v" + String.valueOf(EepromInterne.getProgVersion()) + "." + String.valueOf(EepromInterne.getProgRevision()));
        //Date de création
        tDateCreation.setText(convertDate(EepromInterne.getDateCreation(0),EepromInterne.getDateCreation(1),EepromInterne.getDateCreation(2)));

        //Coef pile
        if ((EepromInterne.getProgVersion()<=1) && (EepromInterne.getProgRevision()<12)) {
            tCoefPile.setText(String.valueOf(EepromInterne.getCoefPile()));
            tCoefPileCR.setText(String.valueOf(EepromInterne.getCoefPileCR()));
        }
        else{
            tCoefPile.setText(String.valueOf(EepromInterne.getSignalPile())+"v (coef="+String.valueOf(EepromInterne.getCoefPile())+")");
            tCoefPileCR.setText(String.valueOf(EepromInterne.getSignalPileCR())+"v (coef="+String.valueOf(EepromInterne.getCoefPileCR()) +")");

            if (VariableGeneral.ModeDeMesure == 1)
                bCoefPile.setText("PILE");
            else
                bCoefPile.setText("ALIMENTATION");

                bCoefPileCR.setText("CR2032");
        }

        //Compteurs d'effaçage EEprom et FLASH
        tCptEraseEeprom.setText(String.valueOf(EepromInterne.getCounterEraseEeprom()));
        tCptEraseFlash.setText(String.valueOf(EepromInterne.getCounterEraseFlash()));

        //Date de la pile
        tDatePile.setText(convertDate(EepromInterne.getDatePile(0),EepromInterne.getDatePile(1),EepromInterne.getDatePile(2)));
        //Date de la pile cr
        tDateCr2032.setText(convertDate(EepromInterne.getDateCR(0),EepromInterne.getDateCR(1),EepromInterne.getDateCR(2)));

        //Différentes dates des alarmes
        tDateLastBt.setText(convertDate(EepromInterne.getDateLastBTConnexion(0),EepromInterne.getDateLastBTConnexion(1),EepromInterne.getDateLastBTConnexion(2)));
        tDateLastUsb.setText(convertDate(EepromInterne.getDateLastUSBConnexion(0),EepromInterne.getDateLastUSBConnexion(1),EepromInterne.getDateLastUSBConnexion(2)));
        tDateLastPoussoir.setText(convertDate(EepromInterne.getDateLastBPConnexion(0),EepromInterne.getDateLastBPConnexion(1),EepromInterne.getDateLastBPConnexion(2)));
        tDateLastCapteurPresent.setText(convertDate(EepromInterne.getDateLastCapteurPresent(0),EepromInterne.getDateLastCapteurPresent(1),EepromInterne.getDateLastCapteurPresent(2)));
        tDateLastCaptAbsent.setText(convertDate(EepromInterne.getDateLastCapteurAbsent(0),EepromInterne.getDateLastCapteurAbsent(1),EepromInterne.getDateLastCapteurAbsent(2)));

        //Etat capteur présent
        if (EepromInterne.getEtatCapteurPresent()==1)
            tEtatCapteurPresent.setText("PRESENT");
        else
            tEtatCapteurPresent.setText("ABSENT");

        //Essais pour rendre possible le forçage alim 5v si > V1.12
        if ((EepromInterne.getProgVersion()<=1) && (EepromInterne.getProgRevision()<12)){
            tEtatAlimSatese5v.setText("non disponible" );
        }
        else{
            if (EepromInterne.getAlimSatese5v()==1)
                tEtatAlimSatese5v.setText("ON");
            else
                tEtatAlimSatese5v.setText("OFF");
        }
    }

    /***********************************************************************************************************************************************************************************************************/

    //Gestion du menu en haut à droite (bouton d'aide)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config, menu);
        return true;
    }

    //Gestion des évènements du menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        /** Bouton AIDE */
        if (id == R.id.action_help) {
            Intent intent = new Intent(this, AideActivity.class);
            AideActivity.htmlAsString = getString(R.string.html_config_utilisateur);
            startActivity(intent);
            return true;
        }

        // Bouton de retour sur la barre de titre n'existe que pour les sous vues
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /***********************************************************************************************************************************************************************************************************/
    //Quitte la vue si le bouton retour de l'appareil est appuyé
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ChampModifie){
                Dialogue.ShowConfirmationDialog("Confirmation ?","Quitter sans enregistrer les modifications ?", R.drawable.sign_question_icon,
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
            else{
                finish();
            }
        }
        return false;
    }


    //Fermeture de la connexion avec le module bluetooth externe
    public void CloseCOM() {
        Toast.makeText(this, "Fermeture bluetooth ...", Toast.LENGTH_SHORT).show();
        BluetoothCommunication.BluetoothDisconnect();
    }

    //Contrôle de la connexion bluetooth entre le SMARTPHONE et le DLK30x
    public void checkCOM() {
        VariableGeneral.CntProgress=1;
        viewProgress(null,"Contrôle de connexion Bluetooth",true);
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
                    check=true;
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
        VariableGeneral.CntProgress=1;
        viewProgress(null,"Ouverture de la connexion Bluetooth",true);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    if (!BluetoothCommunication.BluetoothConnect()) {
                        VariableGeneral.CntProgress=100;
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nOpenCom failed !";
                    }
                    else{
                        VariableGeneral.CntProgress=100;
                        check=true;
                        passage=0;
                        action=1; //On demande d'afficher les données
                    }
                } catch (Exception e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nOpenCom Catch !";
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /***********************************************************************************************************************************************************************************************************/
    //Empêche le timer de s'exécuter si la vue n'existe pas
    @Override
    public void onDestroy(){
        if (mytimer != null) {
            mytimer.cancel();
            mytimer = null;
        }
        super.onDestroy();
    }

    /***********************************************************************************************************************************************************************************************************/
    //Début de la vue
    @Override
    public void onStart() {
        super.onStart();
        VariableGeneral.premierDemarrageConfig=true; //Force la lecture des données de config
    }

    /***********************************************************************************************************************************************************************************************************/
    /********************************************************* Protocole de communication Bluetooth ************************************************************************************************************/
    /***********************************************************************************************************************************************************************************************************/

    //Lecture de la configuration du module
    private class LireModuleBT implements Runnable {
        private Thread LireModuleBT_Thread = null;

        private LireModuleBT() {
            LireModuleBT_Thread = new Thread(this);
            LireModuleBT_Thread.start();
        }

        public void run() {
            boolean result=false;
            try{
                result=btProtocol.bLireModuleBluetooth();
            }catch(InterruptedException e) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur+ "\nCatch_MODULE.BT" + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }
            VariableGeneral.CntProgress=100;
            if (result)
            {
                ChampModifie=false;
                action=3;   //Pour l'affichage de la configuration du module télécharger dans la vue
            }
            else
            {
                BluetoothCommunication.BluetoothDisconnect();
                VariableGeneral.CntProgress=100;
            }
        }
    }

    /***********************************************************************************************************************************************************************************************************/

    //Ecriture du nom du module
    private class EcritModuleBT implements Runnable {
        private Thread EcritModuleBT_Thread = null;

        private EcritModuleBT() {
            EcritModuleBT_Thread = new Thread(this);
            EcritModuleBT_Thread.start();
        }

        public void run() {
            //Envoi des commandes au module externe
            boolean result=false;
            try{
                result=btProtocol.bEcritModuleBluetooth();
            }catch(InterruptedException e) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur+ "\nCatch_MODULE.BT" + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }
            VariableGeneral.CntProgress=100;
            if (result)
            {
                ChampModifie=false;
                action=4;
            }
            else
            {
                BluetoothCommunication.BluetoothDisconnect();
                VariableGeneral.CntProgress=100;
            }
        }
    }

    /***********************************************************************************************************************************************************************************************************/

    //Lecture de la configuration du DLK301 depuis le Bluetooth
    private class LireConfig implements Runnable {
        private Thread LireConfig_Thread = null;

        private LireConfig() {
            LireConfig_Thread = new Thread(this);
            LireConfig_Thread.start();
        }

        public void run() {
            boolean result=false;
            try{
                result=btProtocol.bLireConfig();
            }catch(InterruptedException e) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nCatch_CONFIGURATION UTILISATEUR" + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }

            VariableGeneral.MessProgress = "Initialisation";
            VariableGeneral.CntProgress=0;
            boolean Serial= false;
            //Lecture du numéro de série
            if (result) {
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nLireSerial";
                try{
                    Serial=btProtocol.bLireSerial();
                }catch(InterruptedException e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur+ "\nCatch_LireSerial" + e.getMessage();
                    BluetoothCommunication.BluetoothDisconnect();
                    e.printStackTrace();
                }
                VariableGeneral.CntProgress=0;
            }
            else{
                VariableGeneral.CntProgress=100;
            }

            boolean CalHorlonge= false;
            if (Serial) {
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nLireCalHorloge";
                try{
                    CalHorlonge=btProtocol.bLireCalHorloge();
                }catch(InterruptedException e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur+ "\nCatch_LireCalHorloge" + e.getMessage();
                    BluetoothCommunication.BluetoothDisconnect();
                    e.printStackTrace();
                }
                VariableGeneral.CntProgress=0;
            }
            else{
                VariableGeneral.CntProgress=100;
            };


            //Lecture de l'état d'erreur
            boolean ErrorState= false;
            if (CalHorlonge) {
                VariableGeneral.messageinfo = VariableGeneral.messageinfo + "\nLireErrorState";
                try{
                    ErrorState=btProtocol.bLireErrorState();
                }catch(InterruptedException e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur+ "\nCatch_LireErrorState" + e.getMessage();
                    BluetoothCommunication.BluetoothDisconnect();
                    e.printStackTrace();
                }
                VariableGeneral.CntProgress=100;
            }
            else{
                VariableGeneral.CntProgress=100;
            }

            if (!result || !Serial || !CalHorlonge || !ErrorState){
                BluetoothCommunication.BluetoothDisconnect();
                VariableGeneral.CntProgress=100;
            }
            else
            {
                ChampModifie=false;
                action=2;
            }
        }
    }

    /***********************************************************************************************************************************************************************************************************/

    //Ecriture de la configuration du DLK301 depuis le Bluetooth
    private class EnrConfig implements Runnable {
        private Thread EnrConfig_Thread = null;

        private EnrConfig() {
            EnrConfig_Thread = new Thread(this);
            EnrConfig_Thread.start();
        }

        public void run() {
            boolean enrconfig=false, EnrCalHorloge=false, EnrTempoCycleCapteur=false;

            //Envoi des commandes au DLK301
            try{
                enrconfig=btProtocol.bEcritConfig();
            }catch(InterruptedException e) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur+ "\nCatch_MODULE.BT" + e.getMessage();
                BluetoothCommunication.BluetoothDisconnect();
                e.printStackTrace();
            }

            VariableGeneral.MessProgress = "Initialisation";
            VariableGeneral.CntProgress=0;

            // Enregistrement Cal horloge
            if (enrconfig) {
                try{
                    EnrCalHorloge=btProtocol.bEnrCalHorloge();
                }catch(InterruptedException e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur+ "\nCatch_CalHorloge " + e.getMessage();
                    BluetoothCommunication.BluetoothDisconnect();
                    e.printStackTrace();
                }
                VariableGeneral.CntProgress = 0;
            }
            else{
                VariableGeneral.CntProgress=100;    //Sortie attente réponse si pas de commande envoyé au DLK301
            }

            //Reset du totalisateur
            boolean ResetTotalisateur=false;
            if (Totalisateur < 50.0f){
                if (EnrCalHorloge) {
                    //Commande de remise à zéro du totalisateur
                    try{
                        ResetTotalisateur=btProtocol.bBtnEraseTotalisateur();
                        Totalisateur=100.0f;
                    }catch(InterruptedException e) {
                        VariableGeneral.messageErreur = VariableGeneral.messageErreur+ "\nCatch_ResetTotalisateur " + e.getMessage();
                        BluetoothCommunication.BluetoothDisconnect();
                        e.printStackTrace();
                    }
                    VariableGeneral.CntProgress = 0;
                }
                else{
                    VariableGeneral.CntProgress=100;    //Sortie attente réponse si pas de commande envoyé au DLK301
                }
            }
            else{
                ResetTotalisateur=true;
            }

            // Envoi de la nouvelle valeur du tempo
            if (enrconfig && EnrCalHorloge && ResetTotalisateur) {
                try{
                    EnrTempoCycleCapteur=btProtocol.bEnrTempoCycleCapteur();
                }catch(InterruptedException e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur+ "\nCatch_EnrTempoCycleCapteur " + e.getMessage();
                    BluetoothCommunication.BluetoothDisconnect();
                    e.printStackTrace();
                }
                VariableGeneral.CntProgress = 0;
            }
            else{
                VariableGeneral.CntProgress=100;    //Sortie attente réponse si pas de commande envoyé au DLK301
            }

            VariableGeneral.CntProgress=100;


            if (!enrconfig || !(EnrCalHorloge) || !(ResetTotalisateur) || !(EnrTempoCycleCapteur)){
                BluetoothCommunication.BluetoothDisconnect();
                VariableGeneral.CntProgress=100;
            }
            else
            {
                ChampModifie=false;
                action=1; //On demande de récupèrer les données du DLK30x
            }
        }
    }
}

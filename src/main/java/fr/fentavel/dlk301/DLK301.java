package fr.fentavel.dlk301;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import static fr.fentavel.dlk301.Dialogue.ShowSimpleDialog;
import static fr.fentavel.dlk301.VariableGeneral.messageErreur;

/**
 * Écran de démarrage : choix du DLK et accès aux rapports.
 */
public class DLK301 extends AppCompatActivity {
    // dossier des rapports en cours (Documents/LOGISMA_VP/<site>)
    public static String mCurrentDossier = "";

    private Handler handler = new Handler();
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlk301);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(VariableGeneral.AppName);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Button BConnexion = findViewById(R.id.ButtonConnexion);
        Button BRapports = findViewById(R.id.ButtonRapports);

        //Bouton CONNEXION : DLK appairé, puis accueil
        BConnexion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
                }
                Dialogue.ShowProgressDialog("Connexion", "Recherche du DLK appairé ...", context, handler);
                new ConnexionDLK();
            }
        });

        //Bouton RAPPORTS : choix du dossier du site
        BRapports.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choixDossierRapports();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // au démarrage et au retour des réglages
        chargeReglages();
    }

    //==============================================================================================
    // Réglages (ReglagesActivity) -> VariableGeneral.pref_*, par défaut les valeurs de VariableGeneral
    private void chargeReglages() {
        SharedPreferences reglages = PreferenceManager.getDefaultSharedPreferences(this);
        VariableGeneral.pref_Client = reglages.getString("pref_Client", "");
        VariableGeneral.pref_Serveur = reglages.getString("pref_Serveur", "");
        VariableGeneral.pref_Capteur1 = reglages.getString("pref_Capteur1", "");
        VariableGeneral.pref_Capteur2 = reglages.getString("pref_Capteur2", "");
        VariableGeneral.pref_Niveau = lireEntier(reglages, "pref_Niveau", 0);
        VariableGeneral.pref_MotDePasse = lireEntier(reglages, "pref_MotDePasse", 0);
        VariableGeneral.pref_StorageFolder = reglages.getBoolean("pref_StorageFolder", false);
        VariableGeneral.pref_SeparateurCSV = reglages.getBoolean("pref_SeparateurCSV", false);
        VariableGeneral.pref_ModeInsecure = reglages.getBoolean("pref_ModeInsecure", false);
        VariableGeneral.pref_ModeCompatibilite = lireEntier(reglages, "pref_ModeCompatibilite", 0);
        VariableGeneral.pref_RaisonSocial = reglages.getString("pref_RaisonSocial", "MaSociété");
        VariableGeneral.pref_Courriel = reglages.getString("pref_Courriel", "MonCourriel");
        VariableGeneral.pref_Telephone = reglages.getString("pref_Telephone", "MonTéléphone");
    }

    // nombre saisi en texte ; valeur par défaut si le texte n'est pas un nombre
    private int lireEntier(SharedPreferences reglages, String cle, int defaut) {
        try {
            return Integer.parseInt(reglages.getString(cle, String.valueOf(defaut)).trim());
        } catch (NumberFormatException e) {
            return defaut;
        }
    }

    //==============================================================================================
    // Dossiers des sites (où bCreerCSV écrit) : Documents/LOGISMA_VP/<site>/*.csv
    private void choixDossierRapports() {
        File racine = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOGISMA_VP");
        final ArrayList<File> dossiers = new ArrayList<>();
        File[] contenu = racine.listFiles();
        if (contenu != null)
            for (File dossier : contenu) {
                String[] fichiersCSV = dossier.list((rep, nom) -> nom.toLowerCase().contains("csv"));
                if (fichiersCSV != null && fichiersCSV.length > 0)
                    dossiers.add(dossier);
            }

        if (dossiers.isEmpty()) {
            ShowSimpleDialog("Rapports", "Aucun dossier de site dans :\n" + racine.getAbsolutePath(), R.drawable.sign_info_icon,
                    context, handler, null, null);
            return;
        }

        Collections.sort(dossiers);
        String[] nomsDesSites = new String[dossiers.size()];
        for (int i = 0; i < dossiers.size(); i++)
            nomsDesSites[i] = dossiers.get(i).getName();

        new AlertDialog.Builder(context)
                .setTitle("Rapports : choisir le site")
                .setIcon(R.drawable.sign_question_icon)
                .setItems(nomsDesSites, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mCurrentDossier = dossiers.get(which).getAbsolutePath();
                        startActivity(new Intent(DLK301.this, RapportActivity.class));
                    }
                })
                .setNegativeButton("Annuler", null)
                .show();
    }

    //==============================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dlk301, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_Reglages) {
            startActivity(new Intent(this, ReglagesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // BluetoothConnect1 choisit le DLK appairé (devicesConnected) et s'y connecte
    private class ConnexionDLK implements Runnable {
        private Thread ConnexionDLK_Thread = null;

        private ConnexionDLK() {
            ConnexionDLK_Thread = new Thread(this);
            ConnexionDLK_Thread.start();
        }

        public void run() {
            boolean retour1 = false;
            try {
                retour1 = BluetoothCommunication.BluetoothConnect1();
            } catch (Exception e) {
                // Bluetooth inaccessible (pas d'adaptateur, autorisation refusée)
                messageErreur += "\nDLK301.Connexion : " + e;
                e.printStackTrace();
            }

            final boolean connecte = retour1;
            handler.post(new Runnable() {
                public void run() {
                    Dialogue.HideProgressDialog();
                    if (connecte) {
                        VariableGeneral.AppName = BluetoothCommunication.devicesConnected.getName();
                        startActivity(new Intent(DLK301.this, AccueilActivity.class));
                        finish();
                    } else {
                        ShowSimpleDialog("ECHEC DE CONNEXION", "Aucun DLK joignable :\n" +
                                        " - DLK non appairé (nom DLK301-PROT1...) dans les réglages Bluetooth du téléphone.\n" +
                                        " - Appareil hors de portée ou éteint.",
                                R.drawable.sign_warning_icon, context, handler, null, null);
                    }
                }
            });
        }
    }
}

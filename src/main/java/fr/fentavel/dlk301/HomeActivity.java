/*
 * Home menu screen: onCreate sets up the toolbar with a back arrow, sizes six buttons from the
 * screen height and wires each button to a click listener. The optional hyperterminal button is
 * shown or removed according to VariableGeneral.AfficheHyperterm. Each listener first records a
 * code such as "Bsite" in the static MonBoutonDialog field. The disconnect button then opens a
 * confirmation dialog through ShowMonDialog, which switches on that code to choose the dialog text
 * and the action for "Oui"; every other button starts its activity directly. The options menu
 * shows toasts for two items and treats the home arrow as a back press.
 */
package fr.fentavel.dlk301;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class HomeActivity extends AppCompatActivity {

    /**
     * Static, so one value is shared by every HomeActivity instance; it holds the code of the last
     * button tapped ("Bdeco", "Bsite", "Benre", "Bdiag", "Bcali", "Bpara" or "Bhyper") and starts
     * as an empty string, which no case in ShowMonDialog matches.
     */
    public static String MonBoutonDialog = "";
    private Handler handler = new Handler();
    /**
     * Initialised with the activity itself so the anonymous click listeners can pass it to
     * ShowMonDialog as the context for the AlertDialog builder.
     */
    private Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // setSupportActionBar must run before getSupportActionBar is called just below, otherwise
        // there is no support action bar to configure.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // --- ajout d'une flèche retour dans l'action bar ---------------------------------------
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // --- pour voir la flèche sur l'action bar qui permet de naviguer en arrière comme sur un navigateur
        // --- récupération des boutons -------------------------------------------------------
        Button ButtonDeco       =   findViewById(R.id.ButtonDeconnexion);
        Button ButtonListeSites =   findViewById(R.id.ButtonListeSites);
        Button ButtonEnre       =   findViewById(R.id.ButtonEnregistrements);
        Button ButtonDiag       =   findViewById(R.id.ButtonDiagnostique);
        Button ButtonCalibr     =   findViewById(R.id.ButtonCalibration);
        Button ButtonParam      =   findViewById(R.id.ButtonParametres);
        Button ButtonHyper      =   findViewById(R.id.ButtonHyperterm);
        // GONE, unlike INVISIBLE, removes the button from the layout entirely, so it takes no
        // space when hidden.
        if (VariableGeneral.AfficheHyperterm){
            ButtonHyper.setVisibility(View.VISIBLE);
        }else{
            ButtonHyper.setVisibility(View.GONE);
        }

        // The subtitle text comes from the shared VariableGeneral.AppName value as it stands when
        // the screen is created.
        toolbar.setSubtitle(VariableGeneral.AppName);



        // ---- Recuperer la hauteur totale de l'écran du telephone ------------------------------
        // ---- Recuperer la largeur totale de l'écran du telephone ------------------------------
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics fills displayMetrics with the display size in pixels; only heightPixels is
        // used for sizing, and width is read but not used below.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width  = displayMetrics.widthPixels;
        // ---- taille des boutons  --------------------------------------------------------------
        int hauteurBoutons   = (int) (height - height*0.2);
        if (VariableGeneral.AfficheHyperterm){
            // With the hyperterminal button shown, the 1600 px example drops to 1400 px; the 200
            // is in raw pixels, not density-independent units.
            hauteurBoutons = hauteurBoutons - 200; // place réservée au bouton hyperterminal
        }
        // Each of the six buttons gets one third of the budget with integer division, e.g. 1400 /
        // 3 = 466 px; the hyperterminal button keeps its layout height.
        ButtonDeco.setHeight(   hauteurBoutons/3);
        ButtonListeSites.setHeight(   hauteurBoutons/3);
        ButtonEnre.setHeight(   hauteurBoutons/3);
        ButtonDiag.setHeight(   hauteurBoutons/3);
        ButtonCalibr.setHeight( hauteurBoutons/3);
        ButtonParam.setHeight(  hauteurBoutons/3);

        // =============================================================================================
        //                                  ON CLICK DECONNEXION
        // =============================================================================================
        ButtonDeco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button goes through the confirmation dialog; the code set here is what
                // ShowMonDialog reads to pick the "Déconnexion" text and the finish action.
                MonBoutonDialog = "Bdeco";
                ShowMonDialog(context);
            }
        });

        // =============================================================================================
        //                                  ON CLICK LISTE SITE
        // =============================================================================================
        ButtonListeSites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is recorded even though this listener opens the list directly; it only
                // matters if ShowMonDialog is called afterwards.
                MonBoutonDialog = "Bsite";
                // Explicit intent naming the target class; this activity stays on the back stack
                // below it.
                Intent intent = new Intent(HomeActivity.this, ListeSiteActivity.class);
                startActivity(intent);
            }
        });

        // =============================================================================================
        //                                  ON CLICK ENREGISTREMENTS
        // =============================================================================================
        ButtonEnre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonBoutonDialog = "Benre";
                Intent intent = new Intent(HomeActivity.this, EnregistrementActivity.class);
                startActivity(intent);
            }
        });

        // =============================================================================================
        //                                  ON CLICK DIAGNOSTIQUE
        // =============================================================================================
        ButtonDiag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonBoutonDialog = "Bdiag";
                Intent intent = new Intent(HomeActivity.this, DiagnostiqueActivity.class);
                startActivity(intent);
            }
        });

        // =============================================================================================
        //                                  ON CLICK CALIBRATION
        // =============================================================================================
        ButtonCalibr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonBoutonDialog = "Bcali";
                Intent intent = new Intent(HomeActivity.this, CalibrationActivity.class);
                startActivity(intent);
            }
        });

        // =============================================================================================
        //                                  ON CLICK PARAMETRE
        // =============================================================================================
        ButtonParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonBoutonDialog = "Bpara";
                Intent intent = new Intent(HomeActivity.this, ParametresActivity.class);
                startActivity(intent);
            }
        });

        ButtonHyper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonBoutonDialog = "Bhyper";
                Intent intent = new Intent(HomeActivity.this, HypertermActivity.class);
                startActivity(intent);
            }
        });

    }

    // =============================================================================================
    //                                  afficher boite de dialog
    // =============================================================================================
    public void ShowMonDialog(Context context){
        //1.On instantie une boite de dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //2.On personnalise la boite de dialogue
        // The title and message come from MonBoutonDialog as it is when the dialog is built.
        String MonTitre = "";
        String MonMessage = "";
        // A switch on a String compares with equals; an unmatched code falls to default and leaves
        // both title and message empty.
        switch (MonBoutonDialog){
            case "Bdeco":{
                MonTitre = "Déconnexion";
                MonMessage = "Quitter ?";
                break;
            }
            case "Bsite":{
                MonTitre = "Ouvrir la lite des sites ?";
                MonMessage = "Ouvrir ?";
                break;
            }
            case "Benre":{
                MonTitre = "Ouvrir les enregistrements ?";
                MonMessage = "Ouvrir ?";
                break;
            }
            case "Bdiag":{
                MonTitre = "Ouvrir les diagnostiques ?";
                MonMessage = "Ouvrir ?";
                break;
            }
            case "Bcali":{
                MonTitre = "Ouvrir la calibration";
                MonMessage = "Ouvrir ?";
                break;
            }
            case "Bpara":{
                MonTitre = "Ouvrir les paramètres ?";
                MonMessage = "Ouvrir ?";
                break;
            }
            case "Bhyper":{
                MonTitre = "Ouvrir l'hyperterminal ?";
                MonMessage = "Ouvrir ?";
                break;
            }
            default:
                break;
        }
        builder.setTitle(MonTitre);
        // setCancelable(false) stops the back key from dismissing the dialog, so the user must
        // choose "Oui" or "Annuler".
        builder.setMessage(MonMessage)
                .setCancelable(false)
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The static field is read again here, when "Oui" is tapped, rather than
                        // the value used to build the text, so both switches must keep the same
                        // set of codes.
                        switch (MonBoutonDialog){
                            case "Bdeco":{
                                // finish() closes the home screen, which returns to whatever
                                // activity started it.
                                finish();
                                break;
                            }
                            case "Bsite":{
                                Intent intent = new Intent(HomeActivity.this, ListeSiteActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case "Benre":{
                                Intent intent = new Intent(HomeActivity.this, EnregistrementActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case "Bdiag":{
                                Intent intent = new Intent(HomeActivity.this, DiagnostiqueActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case "Bcali":{
                                Intent intent = new Intent(HomeActivity.this, CalibrationActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case "Bpara":{
                                Intent intent = new Intent(HomeActivity.this, ParametresActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case "Bhyper":{
                                Intent intent = new Intent(HomeActivity.this, HypertermActivity.class);
                                startActivity(intent);
                                break;
                            }
                            default:
                                break;
                        }
                        // Closes the dialog after the chosen action has been started or finish()
                        // has been requested.
                        dialog.cancel(); // action en cliquant sur le bouton oui
                    }
                })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // create() builds the dialog from the builder settings; nothing appears until show() is
        // called.
        AlertDialog alert = builder.create();
        //3. On affiche la boite de dialogue
        alert.show();
    }

    // =============================================================================================
    //                                  --- ICI S'AFFICHENT LES ITEMS
    // =============================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        //   --- sert à recupérer le menu que l'on a fait dans le fichier res/menu/menu_home.xml
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true makes the inflated menu visible; false would hide it.
        return true;
    }

    // =============================================================================================
    //                                  --- ICI S'EFFECTUE LE CLIC SUR LES ITEMS DU MENU ---------
    // =============================================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ---- en utilisant L'id il est possible de connaitre le menu sur lequel on clic
        int id = item.getItemId();
        // ------- coder ici ce qui se passe lors du clic sur un sous menu
        if (id == R.id.action_help){
            // The help item only shows a toast; returning true marks the click as handled so the
            // superclass does not process it.
            Toast.makeText(HomeActivity.this, "aide HOME", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (id == R.id.action_DeviceRename){
            // Renaming is not carried out here; the item only shows a long toast.
            Toast.makeText(HomeActivity.this, "Renommer l'appareil...", Toast.LENGTH_LONG).show();
            return true;
        }

        // --- flèche retour : revenir à l'écran précédent
        if (id == android.R.id.home) {
            // android.R.id.home is the id of the back arrow enabled in onCreate; onBackPressed
            // acts like the system back key and by default finishes this activity.
            onBackPressed();
            return true;
        }


        // Any other item is passed to the superclass, which returns false when it does not handle
        // it.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStart(){
        // onStart adds no behaviour of its own beyond calling the superclass, which the framework
        // requires.
        super.onStart();

    }
}

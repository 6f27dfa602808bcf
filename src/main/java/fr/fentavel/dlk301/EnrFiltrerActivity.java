/*
 * Lets the user choose one filter for the recordings list and returns that choice to the activity
 * that started it, as a RESULT_OK intent whose "result" extra names the filter; the activity then
 * finishes. The four status radio buttons return "1" to "4" and the date-order button returns
 * "decroissant". A valid start date returns "date" after the typed text is stored in
 * EnregistrementActivity.filtreDateDebut, and a tapped site returns "num" after its number is
 * stored in EnregistrementActivity.filtreNumSite. The site list is rebuilt each time the activity
 * is created, from the text in EnregistrementActivity.dayOfWeekList.
 */
package fr.fentavel.dlk301;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EnrFiltrerActivity extends AppCompatActivity {

    /**
     * Created along with the activity, so it is bound to the main thread's looper; Dialogue posts
     * its error and help dialogs to it.
     */
    private     Handler         handler = new Handler();
    private     Context         context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enr_filtrer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(VariableGeneral.AppName);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((RadioButton) findViewById(R.id.radio_Actuelle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling setResult and then finish at once returns to the caller without any
                // other step; the four status buttons differ only in the code they send.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","1");
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

        ((RadioButton) findViewById(R.id.radio_Utilise)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","2");
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

        ((RadioButton) findViewById(R.id.radio_Telecharge)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","3");
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
        ((RadioButton) findViewById(R.id.radio_Toute)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","4");
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });


        ((Button) findViewById(R.id.BtnDateDebut)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtnDateDeDebut();
            }
        });

        ((Button) findViewById(R.id.BtnDateDecroissante)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtnDateDeDecroissante();
            }
        });


        // If loading the site list fails, the filter buttons set up above still work; the message
        // is appended to VariableGeneral.messageErreur and shown in a long toast.
        try {
            chargeListeSiteActif();

        }catch (Exception e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\n" + e.getMessage();
                    Toast.makeText(this, "Erreur\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }



    /**
     * Extracts the distinct site names from dayOfWeekList, one per line, in the order each name
     * first appears, and shows them in listTable; tapping a name stores its number and returns
     * "num".
     */
    private void chargeListeSiteActif() {

        String ligne[];
        String tableSite;

        ArrayList<String> listeNomSite = new ArrayList<String>();

        ligne = EnregistrementActivity.dayOfWeekList.split("\n");

        for (int i=0;i<ligne.length;i++){
            // Only lines longer than 20 characters that contain "Site" are used, and the name is
            // everything from index 10 onward, so every name has at least 11 characters; for a
            // 25-character line the name is its last 15 characters.
            if (ligne[i].length() > 20) {
                if (ligne[i].contains("Site")) {
                    tableSite = ligne[i].substring(10); //substring : recupere la ligne de la position 10 à la fin
                    // Each new name is compared with every name already kept and is skipped if it
                    // is equal to one of them, so each name appears once; when the list is still
                    // empty, the name is added without a check.
                    if (listeNomSite.size() >0){
                        boolean nomNouveau = true;
                        for (int j=0; j < listeNomSite.size() ; j++)
                        {
                            if (listeNomSite.get(j).equals(tableSite))
                            {

                                nomNouveau = false;
                            }

                        }
                        if (nomNouveau)
                        {   listeNomSite.add(tableSite);
                        }
                    }
                    else {
                        listeNomSite.add(tableSite);
                    }
                }

            }
        }

        // itemSite and listeNomSite hold the same names in the same order, so the tapped position
        // indexes both of them.
        final String[] itemSite   = listeNomSite.toArray(new String[listeNomSite.size()]);

        //////********* List SITES **********
        final ListView listSites = findViewById(R.id.listTable);
        listSites.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, itemSite));

        listSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int nouvellePosition, long viewId) {
                // The tapped position is also stored in ListeSiteActivity.nouvellePosition.
                ListeSiteActivity.nouvellePosition = nouvellePosition;
                String siteChoisi = listeNomSite.get(nouvellePosition);

                // le numéro du site est lu dans les 4 derniers caractères du nom
                int tailleNom = siteChoisi.length();
                // Every name has at least 11 characters, so taking the last four never goes out of
                // range. Only digits are kept: a name ending in " 042" gives "042", which parses
                // to 42, and a name ending in "S-7b" gives "7".
                String numero_Site = siteChoisi.substring(tailleNom-4,tailleNom);
                numero_Site = numero_Site.replaceAll("[^0-9]", "");
                EnregistrementActivity.filtreNumSite = Integer.parseInt(numero_Site);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","num");
                setResult(RESULT_OK,returnIntent);
                finish();

            }
        });
    }






    /**
     * Returns "decroissant" at once without storing any value; the caller does the ordering.
     */
    private void BtnDateDeDecroissante() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result","decroissant");
        setResult(RESULT_OK,returnIntent);
        finish();

    }

    /**
     * Asks for a start date in a dialog built from the fragment_date layout. On OK the text is
     * checked against dd/MM/yyyy: a valid date is stored and ends the activity, while an invalid
     * one shows an error and leaves this screen open.
     */
    private void BtnDateDeDebut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Date de début ?");

        final View viewInflated = LayoutInflater.from(context)
                .inflate(R.layout.fragment_date, null);
        final EditText input = viewInflated.findViewById(R.id.inputText);
        input.setText("");
        int positionTexte = input.getText().length();
        Selection.setSelection(input.getText(), positionTexte);
        builder.setView(viewInflated);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String nouvelleDate = input.getText().toString();

                // Not lenient, so an impossible date such as "31/02/2016" is refused, and text
                // after the date such as "01/01/2016x" is refused too. The typed text is stored,
                // not the parsed date.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                sdf.setLenient(false);

                try {
                    ParsePosition finDeLaDate = new ParsePosition(0);
                    // parse returns null when nothing matches at the start of the text, and the
                    // index check catches trailing text: for "01/01/2016x", parsing stops at index
                    // 10 but the length is 11.
                    if (sdf.parse(nouvelleDate, finDeLaDate) == null || finDeLaDate.getIndex() != nouvelleDate.length())
                        throw new ParseException("Unparseable date: \"" + nouvelleDate + "\"", finDeLaDate.getIndex());
                    EnregistrementActivity.filtreDateDebut = nouvelleDate;

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result","date");
                    setResult(RESULT_OK,returnIntent);
                    finish();

                } catch (ParseException e) {
                    e.printStackTrace();
                    // The error dialog has no listeners, so its button only closes it; the user
                    // stays on this screen and can press the start-date button again.
                    Dialogue.ShowSimpleDialog("Erreur de format de date !", "format : 31/12/2016\n" + e.getMessage(),
                            R.drawable.sign_error_icon, context, handler, null, null);
                }


            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes only the date dialog; no result is set and the activity stays
                // open.
                dialog.cancel();
            }
        });
        builder.show();
    }
    // ------------------------------------------------------------


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enr_filtrer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The help text is shown through Dialogue on this activity's handler, and returning true
        // marks the item as handled.
        if (id == R.id.action_help) {
            Dialogue.ShowSimpleDialog("Aide - Filtrer les enregistrements", "" +
                            "Filtrer l'affichage des tables pour réduire le nombre de table affichée et retrouver plus facilement vos données."+
                            "\nPour réinitialiser les filtres actifs, sélectionner TOUTE dans la liste des filtres par statut." +
                            "\n. FILTRE PAR STATUT : Lister uniquement les tables dont le statut est : ACTUELLE ou UTILISEE ou TELECHARGER ou TOUTE." +
                            "\n. FILTRE PAR DATE : DATE DE DEBUT : entrer la date du premier enregistrement à retrouver depuis le JJ/MM/AAA." +
                            "\nDATE DECROISSANTE : filtrer l'ensemble des tables en plaçant la plus récente en haut de la liste." +
                            "\nFILTRE PAR SITE : Lister uniquement les tables dont les enregistrements sont issus d'un nom de site." +
                            "\nLa liste des sites affiche les noms de sites contenant des enregistrements, appuyer sur un nom de site pour le sélectionner." +
                            "\nPour rafraichir la liste complète, sélectionner d'abord TOUTE dans la liste des filtres par statut.",
                        R.drawable.sign_info_icon, context, handler, null, null);

            return true;
        }
        // The toolbar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onDestroy() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result","Getting Smile Back!!");
        setResult(RESULT_OK, returnIntent);
        finish();
        super.onDestroy();
    }


}

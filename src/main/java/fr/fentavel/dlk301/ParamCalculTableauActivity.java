package fr.fentavel.dlk301;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Edits the 25-row height/flow table of VariableGeneral.SiteEnCours through a three-column grid.
 * Tapping any cell of a row opens one dialog that edits that whole row.
 */
public class ParamCalculTableauActivity extends AppCompatActivity {

    GridView gridView;
    // Déclaration variables communes à toutes les procédures
    private Handler handler = new Handler();
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_calcul_tableau);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(VariableGeneral.AppName);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Rafraichir la fenêtre ...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                // Rebuilds the adapter from SiteEnCours, so the grid also shows values that were
                // changed elsewhere.
                chargeTableau();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Commutation de la gridView
        gridView = findViewById(R.id.gridView1);

        // Prepared arraylist and passed it to the Adapter class
        chargeTableau();

        // Implement On Item click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Positions 0–2 are the header cells and are ignored. Data cells start at position 3.
            @Override
            public void onItemClick(AdapterView<?> AdapterView, View v, int position, long id) {

                // On frise a partir de 3 !
                if (position <= 2) {
                    return;
                }

                // Every cell of a row opens the same dialog.
                // Steps back 3 cells at a time until the position falls in 3–5, the first data
                // row. For example, position 10 → 7 → 4 gives iLigne 2, which is shown as "Ligne
                // 3".
                int iLigne = 0;
                // Calcul du no de ligne (3 cellules par ligne, ligne d'entête exclue)
                while (position > 5) {
                    iLigne++;
                    position = position - 3;
                }

                try {
                    // demande de modification de la hauteur
                    ParamCalculTableauActivity.this.BtnChangeValue(iLigne);

                } catch (Exception e) {
                    // The error is appended to VariableGeneral.messageErreur as well as shown in
                    // the toast.
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nCatch_ChangeValue:" + e.getMessage();
                    Toast.makeText(ParamCalculTableauActivity.this, "Catch_ChangeValue:" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds the whole grid: 3 header cells, then 25 rows of line number (1-based), height and
     * flow, 78 cells in all. onItemClick relies on this layout, so changing the header or the
     * column count changes which row a tap selects.
     */
    private void chargeTableau() {

        // Mise à jour et ré-affichage
        gridView = findViewById(R.id.gridView1);

        ArrayList<String> arrayList = new ArrayList<>();
        int iInd = 0;

        arrayList.add("Ligne");
        arrayList.add("H(mm)");
        arrayList.add("Q(m3/h)");

        // The char counter runs 0–24, which is the index range passed to getHauteurPPP and
        // getDebitPPP.
        for (char iLig = 0; iLig < 25; iLig++) {
            iInd = iLig + 1;
            arrayList.add(String.valueOf(iInd));
            arrayList.add(String.valueOf(VariableGeneral.SiteEnCours.getHauteurPPP(iLig)));
            arrayList.add(String.valueOf(VariableGeneral.SiteEnCours.getDebitPPP(iLig)));
        }

        // Construction de la GridView --------------------------------------------
        String[] coeftableau = new String[arrayList.size()];
        coeftableau = arrayList.toArray(coeftableau);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, coeftableau);

        // Affect the above adapter to GridView
        gridView.setAdapter(adapter);
    }

    /**
     * Opens the edit dialog for row iLigne (0-based, 0–24). H and Q are pre-filled with their
     * current values, H fully selected, so typing replaces it.
     */
    private void BtnChangeValue(int iLigne) {
        // lever une dialog box pour entrer saisir la hauteur

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        //Commutation du titre. Ajout du no de ligne
        builder.setTitle("Hauteur et débit\nLigne n°" + String.valueOf(iLigne + 1));
        final View view = LayoutInflater.from(this.context).inflate(R.layout.fragment_double_float, null);

        // Déclaration transmise au bouton Ok
        final EditText AvalH = view.findViewById(R.id.inputNumber1);
        final EditText AvalQ = view.findViewById(R.id.inputNumber2);

        //Déclaration séparée du no de ligne, pour éviter de le pointer dans le Ok
        final char pos = (char) iLigne;

        //Chargement valeur H
        AvalH.setText(String.valueOf(VariableGeneral.SiteEnCours.getHauteurPPP(pos)));
        int stop = AvalH.getText().length();
        Selection.setSelection(AvalH.getText(), 0, stop);
        //Chargement valeur Q
        AvalQ.setText(String.valueOf(VariableGeneral.SiteEnCours.getDebitPPP(pos)));
        stop = AvalQ.getText().length();
        Selection.setSelection(AvalQ.getText(), 0, stop);

        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both values are parsed before either is stored, so a bad entry
                        // leaves the row unchanged and only the error toast appears.
                        try {
                            // Appliquer les nouvelles valeurs
                            float h = Float.parseFloat(AvalH.getText().toString());
                            float q = Float.parseFloat(AvalQ.getText().toString());
                            VariableGeneral.SiteEnCours.setHauteurPPP(pos, h);
                            VariableGeneral.SiteEnCours.setDebitPPP(pos, q);
                            ParametresActivity.ChampModifie = true;  // Signale qu'un champ a été modifié.
                            chargeTableau();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                        }
                        // The dialog is dismissed whether or not parsing succeeded, so invalid
                        // input closes it.
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // setSoftInputMode needs the Dialog instance, which builder.show() returns.
        Dialog dialog = builder.show();

        // Affiche le clavier à l'ouverture
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_param_calcul_tableau, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_help) {
            // Afficher l'aide

            // Construction et affichage de la boîte de dialog dans la DialogUtilisateur
            String titreD = "Aide Tableau de points";
            String MessAyde = "Le tableau de points permet de calculer un débit à partir d'une mesure de hauteur d'eau.\n" +
                    "Ce tableau est utilisées pour les canaux de mesure et les lames déversantes.\n" +
                    "Appuyer sur les valeurs pour les entrer/modifier.\n";

            //Utilisation de la dialogue simple
            Dialogue.ShowSimpleDialog(titreD, MessAyde, R.drawable.sign_info_icon, context, handler, null, null);

            return true;
        }

        // The Up arrow acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

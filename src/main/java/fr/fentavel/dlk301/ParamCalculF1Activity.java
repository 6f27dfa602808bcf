package fr.fentavel.dlk301;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class ParamCalculF1Activity extends AppCompatActivity {

    private Handler handler = new Handler();
    private Context context = this; // Lie au context (pour que les boites de dialogues s'incruste dans la bonne Activity).

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_calcul_f1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(VariableGeneral.AppName);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Rafraichir la fenêtre ...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                Toast.makeText(ParamCalculF1Activity.this, "Rafraichir la fenêtre ...", Toast.LENGTH_SHORT).show();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView AVal_K=findViewById(R.id.ValK);
        final TextView AVal_L=findViewById(R.id.ValL);
        final TextView AVal_a=findViewById(R.id.ValA);
        final TextView AVal_b=findViewById(R.id.ValB);
        final TextView AVal_n=findViewById(R.id.ValN);

        // Les coefficients sont indexés de 0 (K) à 4 (N)
        AVal_K.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)0).floatValue()));
        AVal_L.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)1).floatValue()));
        AVal_a.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)2).floatValue()));
        AVal_b.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)3).floatValue()));
        AVal_n.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)4).floatValue()));

        // Boutons pour réagir
        Button BBtnK=findViewById(R.id.BtnK);
        Button BBtnL=findViewById(R.id.BtnL);
        Button BBtnA=findViewById(R.id.BtnA);
        Button BBtnB=findViewById(R.id.BtnB);
        Button BBtnN=findViewById(R.id.BtnN);
        Button BBtnFerme=findViewById(R.id.BtnFermeF1);

        // Mise en place des réactions sur les boutons

        BBtnK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtnK();
            }
        });
        BBtnL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtnL();
            }
        });
        BBtnA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtnA();
            }
        });
        BBtnB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtnB();
            }
        });
        BBtnN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtnN();
            }
        });
        BBtnFerme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParamCalculF1Activity.this.finish();
            }
        });

    }

    private void BtnK(){ //******************************************************************* Question saisie de K
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle("VALEUR DE K");

        LayoutInflater li = LayoutInflater.from(this.context);
        View view = li.inflate(R.layout.fragment_float, null);
        // On met en place la possibilité à l'utilisateur d'entrer une valeur. Celle-ci sera à tout moment équivalent à "input"
        final EditText input = view.findViewById(R.id.inputNumber); // Lien au text à éditer
        final TextView AVal_K=findViewById(R.id.ValK); //Lien au valeur affichée dans la page.

        // On copie la valeur existante pour permettre de la modifier.
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)0).floatValue()));
        int dataLength = input.getText().length();
        Selection.setSelection(input.getText(),0,dataLength);

        alert.setView(view);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // REACTION A L'APPUIE SUR LE BOUTON : OK
                try{
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)0, Float.parseFloat(input.getText().toString())); //On met à jour la valeur K du site en cours.
                    AVal_K.setText(input.getText().toString());
                    ParametresActivity.ChampModifie = true;  // Signale qu'un champ a été modifié.
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            } });

        AlertDialog dialog = alert.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void BtnL(){ //******************************************************************* Question saisie de L
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle("VALEUR DE L");
        LayoutInflater li = LayoutInflater.from(this.context);
        View view = li.inflate(R.layout.fragment_float, null);
        final EditText input = view.findViewById(R.id.inputNumber); // Lien au text à éditer
        final TextView AVal_L=findViewById(R.id.ValL); //Lien au valeur affichée dans la page.
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)1).floatValue()));
        int dataLength = input.getText().length();
        Selection.setSelection(input.getText(),0,dataLength);
        alert.setView(view);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // REACTION A L'APPUIE SUR LE BOUTON : OK
                try{
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)1, Float.parseFloat(input.getText().toString()));
                    AVal_L.setText(input.getText().toString());
                    ParametresActivity.ChampModifie = true;  // Signale qu'un champ a été modifié.
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            } });
        AlertDialog dialog = alert.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void BtnA(){ //******************************************************************* Question saisie de A
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle("VALEUR DE A");
        LayoutInflater li = LayoutInflater.from(this.context);
        View view = li.inflate(R.layout.fragment_float, null);
        final EditText input = view.findViewById(R.id.inputNumber); // Lien au text à éditer
        final TextView AVal_A=findViewById(R.id.ValA); //Lien au valeur affichée dans la page.
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)2).floatValue()));
        int dataLength = input.getText().length();
        Selection.setSelection(input.getText(),0,dataLength);
        alert.setView(view);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // REACTION A L'APPUIE SUR LE BOUTON : OK
                try{
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)2, Float.parseFloat(input.getText().toString()));
                    AVal_A.setText(input.getText().toString());
                    ParametresActivity.ChampModifie = true;  // Signale qu'un champ a été modifié.
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            } });
        AlertDialog dialog = alert.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void BtnB(){ //******************************************************************* Question saisie de B
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle("VALEUR DE B");
        LayoutInflater li = LayoutInflater.from(this.context);
        View view = li.inflate(R.layout.fragment_float, null);
        final EditText input = view.findViewById(R.id.inputNumber); // Lien au text à éditer
        final TextView AVal_B=findViewById(R.id.ValB); //Lien au valeur affichée dans la page.
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)3).floatValue()));
        int dataLength = input.getText().length();
        Selection.setSelection(input.getText(),0,dataLength);
        alert.setView(view);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // REACTION A L'APPUIE SUR LE BOUTON : OK
                try{
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)3, Float.parseFloat(input.getText().toString()));
                    AVal_B.setText(input.getText().toString());
                    ParametresActivity.ChampModifie = true;  // Signale qu'un champ a été modifié.
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            } });
        AlertDialog dialog = alert.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void BtnN(){ //******************************************************************* Question saisie de N
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle("VALEUR DE N");
        LayoutInflater li = LayoutInflater.from(this.context);
        View view = li.inflate(R.layout.fragment_float, null);
        final EditText input = view.findViewById(R.id.inputNumber); // Lien au text à éditer
        final TextView AVal_N=findViewById(R.id.ValN); //Lien au valeur affichée dans la page.
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)4).floatValue()));
        int dataLength = input.getText().length();
        Selection.setSelection(input.getText(),0,dataLength);
        alert.setView(view);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // REACTION A L'APPUIE SUR LE BOUTON : OK
                try{
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)4, Float.parseFloat(input.getText().toString()));
                    AVal_N.setText(input.getText().toString());
                    ParametresActivity.ChampModifie = true;  // Signale qu'un champ a été modifié.
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            } });
        AlertDialog dialog = alert.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_param_calcul_f1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_help) { //******************************************************************* Display Help message
            Dialogue.ShowSimpleDialog(
                    "Aide Formule 1",
                       "La formule 1 permet de calculer un débit à partir d'une mesure de hauteur d'eau.\n" +
                       "Cette formule est utilisées pour les canaux de mesure et les lames déversantes.\n" +
                       "Appuyer sur les boutons pour entrer/modifier les coefficents de la formule.\n",
                    R.drawable.sign_info_icon,
                    this.context, this.handler, null, null);
            return true;
        }


        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}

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

/**
 * Screen for editing the eight coefficients of formula 2 on VariableGeneral.SiteEnCours. C1 to C4
 * are coefficient indices 0 to 3 and N1 to N4 are indices 4 to 7. Each button opens its own
 * dialog, and any change is written straight into SiteEnCours.
 */
public class ParamCalculF2Activity extends AppCompatActivity {


    /**
     * Built with no Looper argument, so it binds to the thread that creates the activity, which is
     * the main thread. It is only handed on to Dialogue.ShowSimpleDialog.
     */
    private Handler handler = new Handler();
    /**
     * Holds the activity itself rather than the application context. The AlertDialog builders and
     * the help dialog need it to attach their windows to this screen.
     */
    private Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_calcul_f2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The subtitle is the shared application name, not anything tied to formula 2.
        toolbar.setSubtitle(VariableGeneral.AppName);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Rafraichir la fenêtre ...", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                Toast.makeText(ParamCalculF2Activity.this, "Rafraichir la fenêtre ...", Toast.LENGTH_SHORT).show();

            }
        });
        //Permet de mettre une fleche de retour en arriere "arrow_back" dans la barre
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //CE CHARGE D ECRIRE LES DONNÉES LIS DANS LA STRUCTURE


        TextView tvValC1 = findViewById(R.id.ValC1);
        TextView tvValC2 = findViewById(R.id.ValC2);
        TextView tvValC3 = findViewById(R.id.ValC3);
        TextView tvValC4 = findViewById(R.id.ValC4);
        TextView tvValN1 = findViewById(R.id.ValN1);
        TextView tvValN2 = findViewById(R.id.ValN2);
        TextView tvValN3 = findViewById(R.id.ValN3);
        TextView tvValN4 = findViewById(R.id.ValN4);


        // The labels are filled once here. The index-to-label mapping (0 to C1 … 7 to N4) must
        // match the indices used by BtnC1 to BtnN4, or the screen and the dialogs will show
        // different coefficients.
        tvValC1.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)0).floatValue()));
        tvValC2.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)1).floatValue()));
        tvValC3.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)2).floatValue()));
        tvValC4.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)3).floatValue()));
        // Index 4 starts the N group. The N labels are not a separate store but the upper half of
        // the same coefficient table.
        tvValN1.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)4).floatValue()));
        tvValN2.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)5).floatValue()));
        tvValN3.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)6).floatValue()));
        tvValN4.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)7).floatValue()));


        //CODE D APPEL BOUTON
        final Button btnC1 = findViewById(R.id.BtnC1);
        final Button btnC2 = findViewById(R.id.BtnC2);
        final Button btnC3 = findViewById(R.id.BtnC3);
        final Button btnC4 = findViewById(R.id.BtnC4);
        final Button btnN1 = findViewById(R.id.BtnN1);
        final Button btnN2 = findViewById(R.id.BtnN2);
        final Button btnN3 = findViewById(R.id.BtnN3);
        final Button btnN4 = findViewById(R.id.BtnN4);
        // Closing does not roll anything back. Each confirmed dialog has already written into
        // SiteEnCours and raised ParametresActivity.ChampModifie.
        final Button btnFermeF2 = findViewById(R.id.BtnFermeF2);


        btnC1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BtnC1();
            }
        });

        btnC2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BtnC2();
            }
        });

        btnC3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BtnC3();
            }
        });

        btnC4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BtnC4();
            }
        });

        btnN1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BtnN1();
            }
        });

        btnN2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BtnN2();
            }
        });

        btnN3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BtnN3();
            }
        });

        btnN4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BtnN4();
            }
        });

        btnFermeF2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //DEMANDE DE FERMER LE MENU
                ParamCalculF2Activity.this.finish();
            }
        });



    }

    /**
     * Dialog for C1, coefficient index 0. BtnC2 to BtnN4 repeat this body with only the title,
     * label id and index changed, so a fix here must be copied to all eight.
     */
    private void BtnC1(){
        // create a dialog and inflate its layout
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("VALEUR DE C1");
        // Inflated with a null parent because the AlertDialog provides the container once setView
        // is called.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_float, null);
        final EditText input = dialogView.findViewById(R.id.inputNumber);
        // Looked up on the activity, not on dialogView. ValC1 belongs to the activity layout, and
        // the dialog layout only holds inputNumber.
        final TextView AVal_C1 = findViewById(R.id.ValC1);

        // pre-fill edittext with the current value
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)0).floatValue()));
        // The length is taken after setText, so the selection covers the whole pre-filled value
        // and the first keystroke replaces it.
        int pos = input.getText().length();
        // select the whole text
        Selection.setSelection(input.getText(), 0, pos);

        // add our custom view to our dialog
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Float.parseFloat throws NumberFormatException on empty or non-numeric text,
                    // which the catch below turns into a toast. In that case neither the
                    // coefficient, the label nor ChampModifie is touched.
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)0, Float.parseFloat(input.getText().toString()));
                    AVal_C1.setText(input.getText().toString());
                    //activer le boolb pour enregistre les paramétres dans la base
                    ParametresActivity.ChampModifie=true;

                } catch (Exception e) {
                    // The trace goes only to the log. The user sees just the toast.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                // Runs after both success and failure, so a rejected entry still closes the
                // dialog. The user has to press the button again to retry.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves the label, the stored coefficient and ChampModifie as they were.
                dialog.cancel();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.show();

        // always show the soft keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Same as BtnC1 for C2, coefficient index 1.
     */
    private void BtnC2(){
        // create a dialog and inflate its layout
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("VALEUR DE C2");
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_float, null);
        final EditText input = dialogView.findViewById(R.id.inputNumber);
        final TextView AVal_C2 = findViewById(R.id.ValC2);

        // pre-fill edittext with the current value
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)1).floatValue()));
        int pos = input.getText().length();
        // select the whole text
        Selection.setSelection(input.getText(), 0, pos);

        // add our custom view to our dialog
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Index 1 here must stay in step with the index used for ValC2 in onCreate.
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)1, Float.parseFloat(input.getText().toString()));
                    AVal_C2.setText(input.getText().toString());
                    //activer le boolb pour enregistre les paramétres dans la base
                    ParametresActivity.ChampModifie=true;

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.show();

        // always show the soft keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Same as BtnC1 for C3, coefficient index 2.
     */
    private void BtnC3(){
        // create a dialog and inflate its layout
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("VALEUR DE C3");
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_float, null);
        final EditText input = dialogView.findViewById(R.id.inputNumber);
        final TextView AVal_C3 = findViewById(R.id.ValC3);

        // pre-fill edittext with the current value
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)2).floatValue()));
        int pos = input.getText().length();
        // select the whole text
        Selection.setSelection(input.getText(), 0, pos);

        // add our custom view to our dialog
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Index 2 here must stay in step with the index used for ValC3 in onCreate.
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)2, Float.parseFloat(input.getText().toString()));
                    AVal_C3.setText(input.getText().toString());
                    //activer le boolb pour enregistre les paramétres dans la base
                    ParametresActivity.ChampModifie=true;

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.show();

        // always show the soft keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Same as BtnC1 for C4, coefficient index 3.
     */
    private void BtnC4(){
        // create a dialog and inflate its layout
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("VALEUR DE C4");
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_float, null);
        final EditText input = dialogView.findViewById(R.id.inputNumber);
        final TextView AVal_C4 = findViewById(R.id.ValC4);

        // pre-fill edittext with the current value
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)3).floatValue()));
        int pos = input.getText().length();
        // select the whole text
        Selection.setSelection(input.getText(), 0, pos);

        // add our custom view to our dialog
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Index 3 here must stay in step with the index used for ValC4 in onCreate.
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)3, Float.parseFloat(input.getText().toString()));
                    AVal_C4.setText(input.getText().toString());
                    //activer le boolb pour enregistre les paramétres dans la base
                    ParametresActivity.ChampModifie=true;

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.show();

        // always show the soft keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Same as BtnC1 for N1, coefficient index 4, the first of the N group.
     */
    private void BtnN1(){
        // create a dialog and inflate its layout
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("VALEUR DE N1");
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_float, null);
        final EditText input = dialogView.findViewById(R.id.inputNumber);
        final TextView AVal_N1 = findViewById(R.id.ValN1);

        // pre-fill edittext with the current value
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)4).floatValue()));
        int pos = input.getText().length();
        // select the whole text
        Selection.setSelection(input.getText(), 0, pos);

        // add our custom view to our dialog
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Index 4 here must stay in step with the index used for ValN1 in onCreate.
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)4, Float.parseFloat(input.getText().toString()));
                    AVal_N1.setText(input.getText().toString());
                    //activer le boolb pour enregistre les paramétres dans la base
                    ParametresActivity.ChampModifie=true;

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.show();

        // always show the soft keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Same as BtnC1 for N2, coefficient index 5.
     */
    private void BtnN2(){
        // create a dialog and inflate its layout
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("VALEUR DE N2");
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_float, null);
        final EditText input = dialogView.findViewById(R.id.inputNumber);
        final TextView AVal_N2 = findViewById(R.id.ValN2);

        // pre-fill edittext with the current value
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)5).floatValue()));
        int pos = input.getText().length();
        // select the whole text
        Selection.setSelection(input.getText(), 0, pos);

        // add our custom view to our dialog
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Index 5 here must stay in step with the index used for ValN2 in onCreate.
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)5, Float.parseFloat(input.getText().toString()));
                    AVal_N2.setText(input.getText().toString());
                    //activer le boolb pour enregistre les paramétres dans la base
                    ParametresActivity.ChampModifie=true;

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.show();

        // always show the soft keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Same as BtnC1 for N3, coefficient index 6.
     */
    private void BtnN3(){
        // create a dialog and inflate its layout
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("VALEUR DE N3");
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_float, null);
        final EditText input = dialogView.findViewById(R.id.inputNumber);
        final TextView AVal_N3 = findViewById(R.id.ValN3);

        // pre-fill edittext with the current value
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)6).floatValue()));
        int pos = input.getText().length();
        // select the whole text
        Selection.setSelection(input.getText(), 0, pos);

        // add our custom view to our dialog
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Index 6 here must stay in step with the index used for ValN3 in onCreate.
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)6, Float.parseFloat(input.getText().toString()));
                    AVal_N3.setText(input.getText().toString());
                    //activer le boolb pour enregistre les paramétres dans la base
                    ParametresActivity.ChampModifie=true;

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.show();

        // always show the soft keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Same as BtnC1 for N4, coefficient index 7, the last slot read or written by this screen.
     */
    private void BtnN4(){
        // create a dialog and inflate its layout
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("VALEUR DE N4");
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_float, null);
        final EditText input = dialogView.findViewById(R.id.inputNumber);
        final TextView AVal_N4 = findViewById(R.id.ValN4);

        // pre-fill edittext with the current value
        input.setText(ParametresActivity.convertFloat(VariableGeneral.SiteEnCours.getCoefficentFormule((char)7).floatValue()));
        int pos = input.getText().length();
        // select the whole text
        Selection.setSelection(input.getText(), 0, pos);

        // add our custom view to our dialog
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Index 7 here must stay in step with the index used for ValN4 in onCreate.
                    VariableGeneral.SiteEnCours.setCoefficientFormule((char)7, Float.parseFloat(input.getText().toString()));
                    AVal_N4.setText(input.getText().toString());
                    //activer le boolb pour enregistre les paramétres dans la base
                    ParametresActivity.ChampModifie=true;

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.show();

        // always show the soft keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_param_calcul_f2, menu);
        // Returning true is what makes the inflated menu, and so the help item, appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement

        if (id == R.id.action_help) {
            // The text is fixed French help for formula 2. The activity's handler and context are
            // passed through, and no callbacks are given, which is what the two trailing nulls
            // are.
            Dialogue.ShowSimpleDialog("Aide Formule 2", "La formule 2 permet de calculer un débit à partir d'une mesure de hauteur d'eau.\n"+
                    "Cette formule est utilisées pour les canaux de mesure et les lames déversantes.\n" +
                    "Appuyer sur les boutons pour entrer/modifier les coefficents de la formule.\n" ,  R.drawable.sign_info_icon, context, handler, null, null );
            return true;
        }

        // The up arrow enabled in onCreate arrives here as android.R.id.home. It is routed to
        // onBackPressed, so it returns to the previous screen exactly like the back key.
        if (id == android.R.id.home) {
        onBackPressed();
        return true;
        }

        // Anything not handled above goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}

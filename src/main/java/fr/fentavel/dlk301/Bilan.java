/*
 * Collects the parameters of a 24-hour or one-month report (site, start date and hour, the columns
 * wanted, three named coefficients and a bache coefficient) and stores them in static fields. Once
 * the coefficients parse, it empties the static row and total lists and starts
 * CSVConverterActivity for a result. When that activity returns RESULT_OK, generationDuBilan turns
 * the lists into semicolon-separated text: a header, one line per row and a TOTAUX line. It writes
 * that text under the current report folder and offers to open it in another app. The lists and
 * settings are shared with other classes through public static accessors. The OK handler must run
 * before generation, because generation unboxes the flags that handler sets.
 */
package fr.fentavel.dlk301;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Most of the state is static, so the parameters and the row lists outlive any single instance of
 * the activity and are reachable from other classes through the public accessors. A new run
 * overwrites or clears whatever the previous run left behind.
 */
public class Bilan extends AppCompatActivity {

	// Déclaration des variables ancre "LECTURE + LE CALCUL" DU BILAN
	public static final int REQUEST_CODE_BILAN = 1; // permet de lire le BILAN
	// demandé
	private static ArrayList<String> DonneeDate = new ArrayList<String>();
	private static ArrayList<String> DonneeHeure = new ArrayList<String>();
	private static ArrayList<String> DonneeCumul = new ArrayList<String>();
	private static ArrayList<String> DonneeM3h = new ArrayList<String>();
	private static ArrayList<String> DonneeMini = new ArrayList<String>();
	private static ArrayList<String> DonneeMaxi = new ArrayList<String>();
	private static ArrayList<String> DonneeBilan = new ArrayList<String>();
	private static ArrayList<String> DonneeCoef1 = new ArrayList<String>();
	private static ArrayList<String> DonneeCoef2 = new ArrayList<String>();
	private static ArrayList<String> DonneeCoef3 = new ArrayList<String>();
	private static ArrayList<String> DonneeCoefBache = new ArrayList<String>();
	private static ArrayList<String> DonneeCoefBacheVolume = new ArrayList<String>();

	/**
	 * The total lists are read only at index 0, one total per column, when the TOTAUX line is
	 * written.
	 */
	private static ArrayList<String> DonneeTotalM3h = new ArrayList<String>();
    private static ArrayList<String> DonneeTotalCumul = new ArrayList<String>();
    private static ArrayList<String> DonneeTotalMini = new ArrayList<String>();
    private static ArrayList<String> DonneeTotalMaxi = new ArrayList<String>();
    private static ArrayList<String> DonneeTotalCoef1 = new ArrayList<String>();
    private static ArrayList<String> DonneeTotalCoef2 = new ArrayList<String>();
    private static ArrayList<String> DonneeTotalCoef3 = new ArrayList<String>();
    private static ArrayList<String> DonneeTotalCoefBache = new ArrayList<String>();
    private static ArrayList<String> DonneeTotalCoefBacheVolume = new ArrayList<String>();

    /**
     * The row count of the report comes from this list alone, so every column enabled for the
     * report needs at least as many entries as DonneeDate.
     */
    public static int sizeDonneeDate() {
        return DonneeDate.size();
    }

    /**
     * Puts a newline after every date, so an empty list gives an empty string and three dates give
     * three lines, each ending in a newline.
     */
    public static String texteDonneeDate() {
        String texteDonnee = "";
        for (String Ligne : DonneeDate) {
            texteDonnee += Ligne + "\n";
        }
        return texteDonnee;
    }

    /**
     * The index is not checked here. An index at or past the size throws
     * IndexOutOfBoundsException, as with every list getter below.
     */
    public static String getDonneeDate(int _index) {
        return DonneeDate.get(_index);
    }

    /**
     * Despite the set prefix, this appends a new row value instead of replacing one. The same
     * holds for every list setter in this class.
     */
    public static void setDonneeDate(String _DonneeDate) {
        DonneeDate.add(_DonneeDate);
    }

    public static String getDonneeHeure(int _index) {
        return DonneeHeure.get(_index);
    }

    public static void setDonneeHeure(String _DonneeHeure) {
        DonneeHeure.add(_DonneeHeure);
    }

    public static String getDonneeCumul(int _index) {
        return DonneeCumul.get(_index);
    }

    public static void setDonneeCumul(String _DonneeCumul) {
        DonneeCumul.add(_DonneeCumul);
    }

    public static String getDonneeM3h(int _index) {
        return DonneeM3h.get(_index);
    }

    public static void setDonneeM3h(String _DonneeM3h) {
        DonneeM3h.add(_DonneeM3h);
    }

    public static String getDonneeMini(int _index) {
        return DonneeMini.get(_index);
    }

    public static void setDonneeMini(String _DonneeMini) {
        DonneeMini.add(_DonneeMini);
    }

    public static String getDonneeMaxi(int _index) {
        return DonneeMaxi.get(_index);
    }

    public static void setDonneeMaxi(String _DonneeMaxi) {
        DonneeMaxi.add(_DonneeMaxi);
    }

    public static String getDonneeBilan(int _index) {
        return DonneeBilan.get(_index);
    }

    public static void setDonneeBilan(String _DonneeBilan) {
        DonneeBilan.add(_DonneeBilan);
    }
    public static String getDonneeCoef1(int _index) {
        return DonneeCoef1.get(_index);
    }

    public static void setDonneeCoef1(String _DonneeCoef1) {
        DonneeCoef1.add(_DonneeCoef1);
    }

    public static String getDonneeCoef2(int _index) {
        return DonneeCoef2.get(_index);
    }

    public static void setDonneeCoef2(String _DonneeCoef2) {
        DonneeCoef2.add(_DonneeCoef2);
    }

    public static String getDonneeCoef3(int _index) {
        return DonneeCoef3.get(_index);
    }

    public static void setDonneeCoef3(String _DonneeCoef3) {
        DonneeCoef3.add(_DonneeCoef3);
    }

    public static String getDonneeCoefBache(int _index) {
        return DonneeCoefBache.get(_index);
    }

    public static void setDonneeCoefBache(String _DonneeCoefBache) {
        DonneeCoefBache.add(_DonneeCoefBache);
    }

    public static String getDonneeCoefBacheVolume(int _index) {
        return DonneeCoefBacheVolume.get(_index);
    }

    public static void setDonneeCoefBacheVolume(String _DonneeCoefBacheVolume) {
        DonneeCoefBacheVolume.add(_DonneeCoefBacheVolume);
    }

    public static String getTotalM3h(int _index) {
        return DonneeTotalM3h.get(_index);
    }

    public static void setTotalM3h(String _DonneeTotalM3h) {
        DonneeTotalM3h.add(_DonneeTotalM3h);
    }

    public static String getTotalCumul(int _index) {
        return DonneeTotalCumul.get(_index);
    }

    public static void setTotalCumul(String _DonneeTotalCumul) {
        DonneeTotalCumul.add(_DonneeTotalCumul);
    }
    public static String getTotalCoef1(int _index) {
        return DonneeTotalCoef1.get(_index);
    }

    public static void setTotalCoef1(String _DonneeTotalCoef1) {
        DonneeTotalCoef1.add(_DonneeTotalCoef1);
    }

    public static String getTotalCoef2(int _index) {
        return DonneeTotalCoef2.get(_index);
    }

    public static void setTotalCoef2(String _DonneeTotalCoef2) {
        DonneeTotalCoef2.add(_DonneeTotalCoef2);
    }

    public static String getTotalCoef3(int _index) {
        return DonneeTotalCoef3.get(_index);
    }

    public static void setTotalCoef3(String _DonneeTotalCoef3) {
        DonneeTotalCoef3.add(_DonneeTotalCoef3);
    }

    public static String getTotalMini(int _index) {
        return DonneeTotalMini.get(_index);
    }

    public static void setTotalMini(String _DonneeTotalMini) {
        DonneeTotalMini.add(_DonneeTotalMini);
    }

    public static String getTotalMaxi(int _index) {
        return DonneeTotalMaxi.get(_index);
    }

    public static void setTotalMaxi(String _DonneeTotalMaxi) {
        DonneeTotalMaxi.add(_DonneeTotalMaxi);
    }

    public static String getTotalCoefBache(int _index) {
        return DonneeTotalCoefBache.get(_index);
    }

    public static void setDonneeTotalCoefBache(String _DonneeTotalCoefBache) {
        DonneeTotalCoefBache.add(_DonneeTotalCoefBache);
    }

    public static String getTotalCoefBacheVolume(int _index) {
            return DonneeTotalCoefBacheVolume.get(_index);
        }

    public static void setDonneeTotalCoefBacheVolume(String _DonneeTotalCoefBacheVolume) {
            DonneeTotalCoefBacheVolume.add(_DonneeTotalCoefBacheVolume);
        }

    /**
     * Start of the report, set from the date and hour fields when OK is pressed. The date and hour
     * pickers also overwrite it while they seed themselves.
     */
    private static Date BilanDebut;
    public static Date getBilanDebut() {
        return BilanDebut;
    }
    public static void setBilanDebut(Date value) {
        BilanDebut = value;
    }

    /**
     * End of the report, derived from BilanDebut plus either 24 hours or one calendar month
     * depending on the duration toggle.
     */
    private static Date BilanFin;
    public static Date getBilanFin() {
        return BilanFin;
    }
    public static void setBilanFin(Date value) {
        BilanFin = value;
    }

    private static String BilanLieu;
    public static String getBilanLieu() {
        return BilanLieu;
    }
    public static void setBilanLieu(String value) {
        BilanLieu = value;
    }

    /**
     * Holds 0 for a 24-hour report and 1 for a one-month report, matching the duration toggle.
     */
    private static Byte BilanDuree;
    public static Byte getBilanDuree() {
        return BilanDuree;
    }
    public static void setBilanDuree(Byte value) {
        BilanDuree = value;
    }

    /**
     * These flags are boxed Booleans that stay null until the OK handler stores them.
     * generationDuBilan unboxes them in its if tests, so it depends on that handler having run
     * first.
     */
    private static Boolean BilanCumulActiver;
    public static Boolean getBilanCumulActiver() {
        return BilanCumulActiver;
    }
    public static void setBilanCumulActiver(Boolean value) {
        BilanCumulActiver = value;
    }

    private static Boolean BilanM3hActiver;
    public static Boolean getBilanM3hActiver() {
        return BilanM3hActiver;
    }
    public static void setBilanM3hActiver(Boolean value) {
        BilanM3hActiver = value;
    }
    private static Boolean BilanMiniMaxiActiver;
    public static Boolean getBilanMiniMaxiActiver() {
        return BilanMiniMaxiActiver;
    }
    public static void setBilanMiniMaxiActiver(Boolean value) {
        BilanMiniMaxiActiver = value;
    }

    private static Boolean BilanFlaconsActiver;
    public static Boolean getBilanFlaconsActiver() {
        return BilanFlaconsActiver;
    }
    public static void setBilanFlaconsActiver(Boolean value) {
        BilanFlaconsActiver = value;
    }

    private static Boolean BilanCalculActiver1;
    public static Boolean getBilanCalculActiver1() {
        return BilanCalculActiver1;
    }
    public static void setBilanCalculActiver1(Boolean value) {
        BilanCalculActiver1 = value;
    }

    private static Boolean BilanCalculActiver2;
    public static Boolean getBilanCalculActiver2() {
        return BilanCalculActiver2;
    }
    public static void setBilanCalculActiver2(Boolean value) {
        BilanCalculActiver2 = value;
    }
    private static Boolean BilanCalculActiver3;
    public static Boolean getBilanCalculActiver3() {
        return BilanCalculActiver3;
    }
    public static void setBilanCalculActiver3(Boolean value) {
        BilanCalculActiver3 = value;
    }

    private static Boolean BilanCalculActiverBache;
    public static Boolean getBilanCalculActiverBache() {
        return BilanCalculActiverBache;
    }
    public static void setBilanCalculActiverBache(Boolean value) {
        BilanCalculActiverBache = value;
    }

    /**
     * Titles of the three coefficient columns, taken as typed from the editable name fields.
     */
    private static String BilanCalculTexte1;
    public static String getBilanCalculTexte1(){
        return BilanCalculTexte1;
    }
    public static void setBilanCalculTexte1(String value){BilanCalculTexte1 = value; }

    private static String BilanCalculTexte2;
    public static String getBilanCalculTexte2(){
        return BilanCalculTexte2;
    }
    public static void setBilanCalculTexte2(String value){BilanCalculTexte2 = value; }

    private static String BilanCalculTexte3;
    public static String getBilanCalculTexte3(){
        return BilanCalculTexte3;
    }
    public static void setBilanCalculTexte3(String value){BilanCalculTexte3 = value; }

    /**
     * Coefficients parsed from the coefficient fields. They also appear in the column titles as
     * (xvalue), so 1.5 gives (x1.5).
     */
    private static float BilanCalculCoef1;
    public static float getBilanCalculCoef1() { return BilanCalculCoef1; }
    public static void setBilanCalculCoef1(float value) {BilanCalculCoef1 = value; }

    private static float BilanCalculCoef2;
    public static float getBilanCalculCoef2() { return BilanCalculCoef2; }
    public static void setBilanCalculCoef2(float value) {BilanCalculCoef2 = value; }

    private static float BilanCalculCoef3;
    public static float getBilanCalculCoef3() { return BilanCalculCoef3; }
    public static void setBilanCalculCoef3(float value) {BilanCalculCoef3 = value; }

    private static float BilanCalculCoefBache;
    public static float getBilanCalculCoefBache() { return BilanCalculCoefBache; }
    public static void setBilanCalculCoefBache(float value) {BilanCalculCoefBache = value; }

    /**
     * Whole CSV text, rebuilt from scratch by each generation before it is written to disk.
     */
    String resultCSV ;
    Button getResult;
    /**
     * Handler and context are handed to the confirmation dialog. Context is this activity, so the
     * dialog callbacks and the FileProvider lookup run against it.
     */
    private Handler handler = new Handler();
    private Context context = this;

    /**
     * Used only to separate the entries appended to the shared error text in VariableGeneral.
     */
    private String Newligne = System.getProperty("line.separator");              // Code de saut de ligne en Windows ou UNIX



    public static v_CalcBilan[] calcBilanCsvLue = null;  // permet de transférer des données calculées du bilan
    /**
     * Full path of the last written report, kept so the open-file dialog points at the same file
     * that was written.
     */
    private String nouveauNomFichier = "";

    /**
     * Wires the form: fills defaults, attaches pickers to the date and hour fields, and makes OK
     * store the parameters and start the CSV reader. No file is written until that reader comes
     * back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bilan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The help page text is stored in AideActivity.htmlAsString before the help activity is
        // started.
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Créer un bilan 24 heures au format CSV", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                Intent intent = new Intent(Bilan.this, AideActivity.class);
                AideActivity.htmlAsString = getString(R.string.html_bilan);
                startActivity(intent);

            }
        });
        // Lancement et bouton de la flèche de retour à l'activité précédente
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);       // Verouillage d'orientation de l'écran



        // Récupérer le nom du site de la page rapport

        final TextView tTextLieu = findViewById(R.id.editTextLieu);
        final TextView tTextDateDebut = findViewById(R.id.editTextDateDebut);
        final TextView tTextHeureDebut = findViewById(R.id.editTextHeureDebut);
        final TextView tTextCalculName1 = findViewById(R.id.editTextCalculName1);
        final TextView tTextCalculName2 = findViewById(R.id.editTextCalculName2);
        final TextView tTextCalculName3 = findViewById(R.id.editTextCalculName3);

        // The toggle chooses the duration: checked means one month, unchecked means 24 hours.
        final ToggleButton tToggleButtonDuree = findViewById(R.id.toggleButtonDuree);
        final CheckBox cCheckBoxCumul = findViewById(R.id.checkBoxCumul);
        final CheckBox cCheckBoxM3h = findViewById(R.id.checkBoxM3h);
        final CheckBox cCheckBoxMiniMaxi = findViewById(R.id.checkBoxMiniMaxi);
        final CheckBox cCheckBoxFlacons = findViewById(R.id.checkBoxFlacons);
        final CheckBox cCheckBoxCalculBache = findViewById(R.id.checkBoxCalculBache);
        final CheckBox cCheckBoxCalcul1 = findViewById(R.id.checkBoxCalcul1);
        final CheckBox cCheckBoxCalcul2 = findViewById(R.id.checkBoxCalcul2);
        final CheckBox cCheckBoxCalcul3 = findViewById(R.id.checkBoxCalcul3);

        final TextView tTextCalculCoef1 = findViewById(R.id.editTextCalculCoef1);
        final TextView tTextCalculCoef2 = findViewById(R.id.editTextCalculCoef2);
        final TextView tTextCalculCoef3 = findViewById(R.id.editTextCalculCoef3);
        final TextView tTextCalculCoefBache = findViewById(R.id.editTextCalculCoefBache);

        // Cocher le calcul Bache décoche le cumul et le M3/H
        final CheckBox calcBache = findViewById(R.id.checkBoxCalculBache);
        // Fires on every click, whether the box becomes checked or unchecked, so cumul and M3/H
        // are cleared both times. The user can tick them again afterwards.
        calcBache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 cCheckBoxCumul.setChecked(false);
                cCheckBoxM3h.setChecked(false);
            }
        });

        final Button BtnBilanOK = findViewById(R.id.BtnBilanOK);
        final Button BtnBilanRetenir = findViewById(R.id.BtnBilanRetenir);
        final Button BtnBilanFermer = findViewById(R.id.BtnBilanFermer);

        // Initialiser l'affichage de la page bilan
        tTextLieu.setText(RapportActivity.mCurrentFile.getName().toUpperCase().replaceAll("_", "-"));
        // The site name comes from the current report file name, in upper case with underscores
        // turned into hyphens, so site_nord shows as SITE-NORD.
        toolbar.setSubtitle("site : " + RapportActivity.mCurrentFile.getName().toUpperCase().replaceAll("_", "-"));
        // The same dd/MM/yyyy pattern is used by setDate to read this field back.
        final SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");

        Date dateCourante = new Date(); // Init avec date du jour
        // 86400000 ms is 24 hours, so the default start is the current hour on the previous day.
        Date dateCouranteMoins1jour = new Date(dateCourante.getTime() - 86400000L); // mais le Bilan porte sur la veille
        tTextDateDebut.setText(formatDate.format(dateCouranteMoins1jour)); // Init avec date de la veille
        // Lancer la saisie de la date si nécessaire
        tTextDateDebut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calls the Method
                setDate();
            }
        });

        final SimpleDateFormat formatHeure = new SimpleDateFormat("HH");
        // Only the hour is formatted, in two-digit 24-hour form, so at 09:40 the field shows 09
        // and the default start becomes 09:00 of the previous day.
        tTextHeureDebut.setText(formatHeure.format(dateCouranteMoins1jour));
        // Lancer la saisie de l'heure si nécessaire
        tTextHeureDebut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calls the Method
                setTime();
            }
        });

        // Titrer les options par calculs possibles par défaut
        tTextCalculName1.setText("Coef 1 Diurne");
        tTextCalculName2.setText("Coef 2 Nocturne");
        tTextCalculName3.setText("Coef 3 Pluie");

        // Stores every field into the static settings, checks the coefficients, clears the lists
        // and launches the converter. The order matters because a refused coefficient returns
        // halfway through.
        BtnBilanOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Enregistrer tous les paramètres dans le bilan

                SimpleDateFormat MaDateFichier = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                try {
                    // Date and hour are joined into one timestamp with minutes and seconds fixed
                    // at zero, so hour 7 gives the date followed by 7:00:00. SimpleDateFormat
                    // ignores the pattern width when parsing, so the unpadded day, month and hour
                    // written by the pickers still parse. Unreadable text falls back to the
                    // current time.
                    BilanDebut = MaDateFichier.parse(tTextDateDebut.getText().toString() + " " + tTextHeureDebut.getText().toString() + ":00:00");
                } catch (ParseException e) {
                    BilanDebut = Calendar.getInstance().getTime();
                    e.printStackTrace();
                }
                BilanLieu = tTextLieu.getText().toString();
                // Checked toggle: the end is one calendar month after the start. Unchecked: the
                // end is 24 hours after it, so a start at 06 h ends at 06 h the next day.
                if (tToggleButtonDuree.isChecked()) {
                    BilanDuree = (byte) 1;
                    Calendar c = Calendar.getInstance();
                    c.setTime(BilanDebut);
                    c.add(Calendar.MONTH, 1);
                    BilanFin = c.getTime();
                } else {
                    BilanDuree = (byte) 0;
                    Calendar c = Calendar.getInstance();
                    c.setTime(BilanDebut);
                    c.add(Calendar.HOUR, 24);
                    BilanFin = c.getTime();
                }
                // These flags and titles are stored before the coefficients are checked, so a
                // refused coefficient still leaves them updated in the static fields.
                BilanCumulActiver = cCheckBoxCumul.isChecked();
                BilanM3hActiver = cCheckBoxM3h.isChecked();
                BilanMiniMaxiActiver = cCheckBoxMiniMaxi.isChecked();
                BilanFlaconsActiver = cCheckBoxFlacons.isChecked();
                BilanCalculActiver1 = cCheckBoxCalcul1.isChecked();
                BilanCalculActiver2 = cCheckBoxCalcul2.isChecked();
                BilanCalculActiver3 = cCheckBoxCalcul3.isChecked();
                BilanCalculTexte1 = tTextCalculName1.getText().toString();
                BilanCalculTexte2 = tTextCalculName2.getText().toString();
                BilanCalculTexte3 = tTextCalculName3.getText().toString();
                // An empty or non-numeric coefficient field is refused with a message: the lists
                // are not cleared and the converter is not started.
                try {
                    BilanCalculCoef1 = Float.parseFloat(tTextCalculCoef1.getText().toString());
                    BilanCalculCoef2 = Float.parseFloat(tTextCalculCoef2.getText().toString());
                    BilanCalculCoef3 = Float.parseFloat(tTextCalculCoef3.getText().toString());
                    // The bache flag is stored only after the three coefficients have parsed. If
                    // any of them is refused, the flag keeps its previous value.
                    BilanCalculActiverBache = cCheckBoxCalculBache.isChecked();
                    BilanCalculCoefBache = Float.parseFloat(tTextCalculCoefBache.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Erreur de saisie du coefficient !", Toast.LENGTH_SHORT).show();
                    return;
                }
                // RAZ des données avant le calcul
                DonneeDate.clear();
                DonneeBilan.clear();
                DonneeCumul.clear();
                DonneeHeure.clear();
                DonneeM3h.clear();
                DonneeMaxi.clear();
                DonneeMini.clear();
                DonneeCoef1.clear();
                DonneeCoef2.clear();
                DonneeCoef3.clear();
                DonneeTotalCumul.clear();
                DonneeTotalM3h.clear();
                DonneeTotalMini.clear();
                DonneeTotalMaxi.clear();
                DonneeTotalCoef1.clear();
                DonneeTotalCoef2.clear();
                DonneeTotalCoef3.clear();
                DonneeCoefBache.clear();
                DonneeCoefBacheVolume.clear();
                DonneeTotalCoefBache.clear();
                DonneeTotalCoefBacheVolume.clear();
                // Appel lecture du CVS
                Intent bilanCSVConverter = new Intent(Bilan.this, CSVConverterActivity.class);
                // Juste pour valider le type
                bilanCSVConverter.putExtra("FORMAT", 2);
                // The result comes back through onActivityResult with this request code.
                // Generation starts only there, after the converter activity returns.
                startActivityForResult(bilanCSVConverter, REQUEST_CODE_BILAN);
            }
        });

        BtnBilanRetenir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Mémorisation des préférences ...", Toast.LENGTH_SHORT).show();
            }
        });

        BtnBilanFermer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Fermeture du bilan ...", Toast.LENGTH_SHORT).show();
                // Retour à la page précédente
                finish();
            }
        });


    }

    /**
     * Demande d'enregistrement fichier CSV du Bilan 24H
     */

    private void generationDuBilan() {
        // Enregistrer le fichier Bilan au format CSV


        SimpleDateFormat MaDateFichier = new SimpleDateFormat("dd/MM/yyyy HH");


        // Plain assignment rather than append restarts the text, so a second generation does not
        // repeat the first one.
        resultCSV = "LIEU:;" + getBilanLieu() + "\n";
        // The start is written down to the hour, followed by h, so a start at 6 h ends with 06h.
        resultCSV += "DATE ET HEURE DE DEBUT:;" + MaDateFichier.format(getBilanDebut()) + "h" + "\n";
        resultCSV += "\n"; // ajouter une ligne vide
        //  Add Column Header
        resultCSV += "DATE;HEURE";
        // Header columns are added in a fixed order: flacon, cumul, M3/H, mini and maxi, bache
        // height and volume, then the three coefficients. Rows and the totals line add theirs in
        // the same order, so all three blocks must change together.
        if (getBilanFlaconsActiver()) resultCSV += ";FLACON";
        if (getBilanCumulActiver()) resultCSV += ";CUMUL";
        if (getBilanM3hActiver()) resultCSV += ";M3/H";
        if (getBilanMiniMaxiActiver()) resultCSV += ";MINI;MAXI";
        if (getBilanCalculActiverBache()) resultCSV += ";BACHE_H(m);BACHE_V(m3)";

        // Each coefficient title carries its factor, so Coef 1 Diurne with 1.5 becomes Coef 1
        // Diurne(x1.5).
        if (getBilanCalculActiver1()) resultCSV += ";" + getBilanCalculTexte1() + "(x" + String.valueOf(getBilanCalculCoef1()) + ")";
        if (getBilanCalculActiver2()) resultCSV += ";" + getBilanCalculTexte2() + "(x" + String.valueOf(getBilanCalculCoef2()) + ")";
        if (getBilanCalculActiver3()) resultCSV += ";" + getBilanCalculTexte3() + "(x" + String.valueOf(getBilanCalculCoef3()) + ")";
        resultCSV += "\n"; // fin de la ligne d'en-tête
        // Rows run from index 1 up to the size of DonneeDate minus one. With 25 dates, 24 rows are
        // written and the entry at index 0 of each list is not output.
        for (int i = 1; i < sizeDonneeDate(); i++) {
            resultCSV += getDonneeDate(i) + ";" + getDonneeHeure(i) ;
            // The flacon column numbers each row by its list index, so the first row written gets
            // 1.
            if (getBilanFlaconsActiver()) resultCSV += ";" + String.valueOf(i);
            if (getBilanCumulActiver()) resultCSV += ";" + getDonneeCumul(i);
            if (getBilanM3hActiver()) resultCSV += ";" + getDonneeM3h(i);
            if (getBilanMiniMaxiActiver()) resultCSV += ";" + getDonneeMini(i) + ";" + getDonneeMaxi(i);
            if (getBilanCalculActiverBache()) resultCSV += ";" + getDonneeCoefBache(i) + ";" + getDonneeCoefBacheVolume(i);
            if (getBilanCalculActiver1()) resultCSV += ";" + getDonneeCoef1(i) ;
            if (getBilanCalculActiver2()) resultCSV += ";" + getDonneeCoef2(i);
            if (getBilanCalculActiver3()) resultCSV += ";" + getDonneeCoef3(i);
            resultCSV += "\n"; // ajouter une ligne
        }//next i
        // TOTAUX fills the DATE column and its trailing semicolon leaves HEURE empty. The extra
        // semicolon for flacons leaves that column empty too, so each total sits under its header,
        // as in TOTAUX;;;total with flacons and cumul on.
        resultCSV += "TOTAUX;" ;
        if (getBilanFlaconsActiver()) resultCSV += ";";
        if (getBilanCumulActiver()) resultCSV += ";" + getTotalCumul(0);
        if (getBilanM3hActiver()) resultCSV += ";" + getTotalM3h(0);
        if (getBilanMiniMaxiActiver()) resultCSV += ";" + getTotalMini(0) + ";" + getTotalMaxi(0);
        if (getBilanCalculActiverBache()) resultCSV += ";" + getTotalCoefBache(0) + ";" + getTotalCoefBacheVolume(0);
        if (getBilanCalculActiver1()) resultCSV += ";" + getTotalCoef1(0) ;
        if (getBilanCalculActiver2()) resultCSV += ";" + getTotalCoef2(0);
        if (getBilanCalculActiver3()) resultCSV += ";" + getTotalCoef3(0);
        resultCSV += "\n"; // fin de la ligne des totaux

        // Modifier le nom du fichier des rapports.xxxx pour le bilan
        System.out.println("-->NomDuDossierActuel :" + RapportActivity.nomDuDossierActuel);


        // The file goes into the current report folder as BILAN_, then the site with underscores
        // and spaces turned into hyphens, then the start as dd-MM-yyyy HH, then h.csv. FileWriter
        // truncates, so generating again for the same site and hour replaces the file.
        nouveauNomFichier = RapportActivity.nomDuDossierActuel + "/BILAN_" + getBilanLieu().replaceAll("_", "-").replaceAll(" ", "-") + "_" + MaDateFichier.format(getBilanDebut()).replaceAll("/", "-") + "h.csv";


        FileWriter fw = null;
        File f = new File(nouveauNomFichier);
        BufferedWriter bw = null;

        // A failed open is appended to VariableGeneral.messageErreur and leaves fw null.
        try {
            fw = new FileWriter(f);
        } catch (Exception e) {
            e.printStackTrace();
            VariableGeneral.messageErreur += Newligne + "Catch.FileWriter !=" + e.getMessage();
        }
        // With fw null, the BufferedWriter constructor throws NullPointerException, which is
        // caught here, so bw stays null as well.
        try {
            bw = new BufferedWriter(fw);
        } catch (Exception e1) {
            e1.printStackTrace();
            VariableGeneral.messageErreur += Newligne + "Catch.BufferedWriter !=" + e1.getMessage();
        }
        // The file could not be opened: nothing is written, and the user is told.
        if (bw == null) {
            // The success message and the open dialog are skipped, so the user stays on the form.
            Toast.makeText(this, "Erreur d'enregistrement du fichier CSV BILAN !", Toast.LENGTH_LONG).show();
            return;
        }

        // Séparateur décimal : virgule si la préférence est active, sinon point
        if (bw != null) try {
            // With the comma preference, every dot in the text is replaced, not only decimal
            // points. So 12.5 becomes 12,5, and a dot in the site name or in a coefficient title
            // changes too.
            if (VariableGeneral.pref_SeparateurCSV) // vrai pour la virgule
            {
                bw.write(resultCSV.replace('.', ','));
            } else // sinon point de base
            {
                bw.write(resultCSV);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            VariableGeneral.messageErreur += Newligne + "Catch.WriterSeparator !=" + e1.getMessage();
        }


        // Closing flushes the buffered text to the file. A failure here is noted in
        // VariableGeneral.messageinfo, not in messageErreur.
        if (bw != null) try {
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            VariableGeneral.messageinfo += "\n"+"BT '=' : Close CSV.";
        }
        // Shown, and the open dialog offered, even when writing the opened file failed. In that
        // case the failure is only recorded in VariableGeneral.
        Toast.makeText(this, "Enregistrement CSV BILAN terminé !", Toast.LENGTH_LONG).show();
        proposerAfficherCSV();
    } // end fonction enregistrement

    /*
     * Propose à l'utilisateur d'ouvrir le fichier CSV généré
     */
    private void proposerAfficherCSV() {
        // Yes opens the report in an external viewer, and No only dismisses the dialog. Both
        // branches then finish this activity, so the form closes either way.
        Dialogue.ShowConfirmationDialog("Ouvrir le nouveau fichier", "Voulez vous ouvrir le nouveau fichier\nConfirmer ?", R.drawable.sign_question_icon, context, handler, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Accéder aux fichiers

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // This file URI only serves to read the extension, csv here, from which the MIME
                // type is looked up. The URI actually sent is chosen below.
                Uri mUri = Uri.fromFile(new File(new File(nouveauNomFichier).getAbsolutePath()));
                String extension = MimeTypeMap.getFileExtensionFromUrl(mUri.toString());
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Uri uri;
                // À partir de l'API 24, un URI file:// lève une
                // FileUriExposedException : passer par le FileProvider

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 the file is shared through a FileProvider as a content URI. The
                    // path must lie under a location that provider is configured for, or
                    // getUriForFile throws IllegalArgumentException.
                    uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.isma.dlk301.fileprovider", new File(nouveauNomFichier));
                } else {
                    uri = Uri.fromFile(new File(nouveauNomFichier));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setFlags replaces any flags on the intent with the read grant, which lets
                    // the viewer open the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.setDataAndType(uri, type);

                try {
                    // If no app can show the type, ActivityNotFoundException is reported in a
                    // toast, and the activity still finishes right after.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Erreur de lecture du fichier !\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                finish();


            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Ne rien faire
                dialog.dismiss();
                // Retour à la page précédente
                finish();
            }
        });
    } // end proposerAfficherCSV

    // Picker pour changer la date de début du Bilan
    private void setDate() {
        // Seeds the picker from the date field, using today when the field does not parse. The
        // parsed value is written to the shared BilanDebut, which the OK handler overwrites from
        // the fields anyway.
        final TextView tTextDateDebut = findViewById(R.id.editTextDateDebut);
        final SimpleDateFormat MaDateFichier = new SimpleDateFormat("dd/MM/yyyy");
        try {
            BilanDebut = MaDateFichier.parse(tTextDateDebut.getText().toString());
        } catch (ParseException e) {
            BilanDebut = Calendar.getInstance().getTime();
            e.printStackTrace();
        }
        // Use the date of the field as the default date in the picker

        final Calendar c = Calendar.getInstance();
        c.setTime(BilanDebut);
        int year = c.get(Calendar.YEAR);
        // Calendar months count from 0, which is also what DatePickerDialog expects, so no offset
        // is needed here.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog
        DatePickerDialog popDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Also add 1 to the month as January = 0, February = 1, etc
                final TextView tTextDateDebut = findViewById(R.id.editTextDateDebut);
                // Writes day/month/year without zero padding, so the fifth of March gives 5/3/
                // followed by the year. The parser in the OK handler accepts this form.
                tTextDateDebut.setText(day + "/" + (month + 1) + "/" + year);
            }
        }, year, month, day);
        popDatePicker.setTitle("Définir la date de début du bilan");

        popDatePicker.show();

    }

    // Picker pour changer l'heure de début du Bilan
    private void setTime() {
        // Only the hour pattern is parsed, so the date part of the result is the default one and
        // only HOUR_OF_DAY is read back. An empty or unreadable field falls back to the current
        // hour.
        final TextView tTextHeureDebut = findViewById(R.id.editTextHeureDebut);
        final SimpleDateFormat MaDateFichier = new SimpleDateFormat("HH");
        try {
            BilanDebut = MaDateFichier.parse(tTextHeureDebut.getText().toString());
        } catch (ParseException e) {
            BilanDebut = Calendar.getInstance().getTime();
            e.printStackTrace();
        }
        // Use the hour of the field as the default time in the picker

        final Calendar c = Calendar.getInstance();
        c.setTime(BilanDebut);
        int heure = c.get(Calendar.HOUR_OF_DAY);
        // Minutes start at zero, and the chosen minutes are ignored on return, because the field
        // holds only the hour.
        int min = 0;    // on commence à l'heure entière

        // Create a new instance of TimePickerDialog
        TimePickerDialog popTimePicker = new android.app.TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int heure, int min) {
                final TextView tTextHeureDebut = findViewById(R.id.editTextHeureDebut);
                // Writes the hour unpadded, so 7 h shows as 7, which the OK handler still parses.
                tTextHeureDebut.setText(String.valueOf(heure));
            }
        }, heure, min, true);
        popTimePicker.setTitle("Définir l'heure de début du bilan");
        popTimePicker.show();

    }


    /**
     * Called when the converter activity returns. The report is built only for this request code
     * and RESULT_OK; any other result leaves the form as it is and writes no file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Générer le bilan une fois les données du CSV lues
        if (requestCode == REQUEST_CODE_BILAN && requestCode == REQUEST_CODE_BILAN) {
            if (resultCode == RESULT_OK) {
                generationDuBilan();
            }
        }

    }
}

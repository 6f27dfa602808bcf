/*
 * Reads a semicolon-separated data file whose path comes from RapportActivity, plots its values
 * against date and time on a GraphView, and lets the user email the file or read the collected
 * error text from the menu. onCreate shows a progress dialog and starts demarreGraphic, whose
 * thread runs startGraphic to parse the header lines and rows into the static VariableGeneral
 * arrays, then displayGraphe to turn them into data points and set up the graph. Progress flows
 * through static VariableGeneral fields (CntProgress, MessProgress, StopProgress), which a polling
 * thread in viewProgress copies into the dialog until CntProgress reaches 100. Errors are appended
 * as text to VariableGeneral.messageErreur rather than thrown. Files whose name contains "BILAN"
 * have a different header layout and a chosen value column.
 */
package fr.fentavel.dlk301;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import au.com.bytecode.opencsv.CSVReader;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class GraphicActivity extends AppCompatActivity {

    /**
     * Static and reassigned by every viewProgress call; the polling thread started there updates
     * and dismisses whichever dialog this field holds.
     */
    private static ProgressDialog progress;


    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, which
     * is the main thread; it is passed to every Dialogue.ShowSimpleDialog call.
     */
    private Handler handler = new Handler();
    private LineGraphSeries<DataPoint> mSeries1;

    private CSVReaderJC csvReaderJC = new CSVReaderJC();

    /**
     * Feeds only the two demo generators, generateData and generateDateTimeDataDEMO, which add
     * random noise to a sine wave.
     */
    Random mRand = new Random();

    // conteneur de contexte
    private Context context = this;

    /**
     * Platform line separator, used in error texts, in the save toast and in the x-axis label
     * pattern so each label shows the date above the time.
     */
    private String Newligne = System.getProperty("line.separator");


    /**
     * Default screenshot location; saveBitmap replaces it and shareIt sends whatever file it
     * points to at that moment.
     */
    File imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");

    /**
     * Holds the most recent Date parsed by displayGraphe or generateDateTimeData; each parse
     * overwrites it.
     */
    private Date parsed = null;
    /**
     * Every valuesDATE entry must match dd/MM/yy HH:mm:ss, for example "05/03/21 14:30:00"; a row
     * that does not match raises ParseException wherever it is parsed.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");


    /**
     * Sets the layout, shows RapportActivity.mCurrentFichier as the toolbar subtitle, locks
     * landscape, and starts the graph build only once, guarded by the static
     * VariableGeneral.alreadyStart flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graphic);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Montrer le nom du fichier en cours de lecture
        toolbar.setSubtitle(RapportActivity.mCurrentFichier);


        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here only because setSupportActionBar was called with
        // the toolbar just above.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // fixer l'orientation en mode paysage pour avoir plus de points
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // ---------------------------------------------------------------------------------------
        // Création du GRAPHIQUE
        if (!VariableGeneral.alreadyStart) {
            // Set before the build thread starts, so a second onCreate (for example when the
            // landscape request recreates the activity) does not launch another build; this class
            // only ever sets it to true.
            VariableGeneral.alreadyStart=true;
            VariableGeneral.MessProgress = "Lecture des données";
            // ShowStop is false, so no ANNULER button is added, and viewProgress resets
            // StopProgress to false.
            viewProgress(null, "GRAPHIQUE", false);
            // The polling thread keeps the dialog open while this counter is below 100;
            // demarreGraphic.run sets it to 100 when the build ends.
            VariableGeneral.CntProgress = 0;

            // Création du Graphique ....
            new demarreGraphic();
        }
    }

    // AFFICHER LE GRAPHIQUE -----------------------------------------------------------------------
    private void startGraphic() {

        // Re création de l'objet LireCSV
        VariableGeneral.CntProgress = 1;
        // Runs on the build thread. A missing file only appends to messageErreur; reading still
        // goes on, and an empty list makes the header lookups below throw, which the catch in
        // demarreGraphic.run handles.
        File file = new File(RapportActivity.nomDuFichierActuel);
        if (!file.exists()) {
            System.out.println("Not find file ");
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "Le fichier n'existe pas !" + file.getName();
        }

        //liste de toutes les lignes du fichier CSV
        List<String> mListeLigneFichier = new CSVReaderJC().readFile(RapportActivity.nomDuFichierActuel);


        int colonneValeur = 2;

        // si ce n'est pas le BILAN ---------------------------------------------------------------
        if (!RapportActivity.nomDuFichierActuel.toLowerCase().contains("bilan")) {

            // LIGNE 0
            VariableGeneral.LireCSV.setNomAppareil(mListeLigneFichier.get(0));
            // LIGNE 1
            VariableGeneral.LireCSV.setNomDuSite(mListeLigneFichier.get(1));
            // LIGNE 2
            VariableGeneral.LireCSV.setLegende(mListeLigneFichier.get(2));
            // LIGNE 3
            VariableGeneral.LireCSV.setNumTable((byte) Integer.parseInt(mListeLigneFichier.get(3)));

        } else {

            // LIGNE 0
            VariableGeneral.LireCSV.setNomAppareil(mListeLigneFichier.get(0));
            // LIGNE 0
            VariableGeneral.LireCSV.setNomDuSite(mListeLigneFichier.get(0));
            // LIGNE 3
            VariableGeneral.LireCSV.setLegende(mListeLigneFichier.get(3));
            // pas de numéro de table pour le BILAN
            VariableGeneral.LireCSV.setNumTable((byte) 0);

            // découper la ligne légende en colonnes
            String[] tabCol = mListeLigneFichier.get(3).split(";");


            // Trouver la position de "M3/H"
            for (int i = 0; i < tabCol.length; i++) {
                // The loop does not stop at the first match, so the last legend cell containing
                // "M3/H" wins. The row switch only reads positions 2, 3 and 4 back, and it counts
                // only non-empty cells, while this index counts every split cell.
                if (tabCol[i].contains("M3/H")) {
                    colonneValeur = i;
                }
            }
        }

        //lecture de l'entete et test
        VariableGeneral.CntProgress = 2;
        // MessProgress is polled by the thread in viewProgress and shown as the dialog's number
        // text.
        VariableGeneral.MessProgress = String.format("Lecture des données (%d)", mListeLigneFichier.size());
        try {
            String ligne;
            int col, cntDATA;
            // Declared outside the row loop, so a row that lacks a field keeps the previous row's
            // value for it, and strValue stays "" until a value is first read.
            String strDATE = "", strHEURE = "", strCAPT = "", strRELA = "", strValue = "";

            // limite à 8196 lignes
            VariableGeneral.NombreDATA = 0;
            // Rows are read from index 4 up to limite - 1, so at most 8192 rows are kept, stored
            // from index 0 of valuesDATE and valuesDATA.
            int limite = mListeLigneFichier.size() > 8196 ? 8196 : mListeLigneFichier.size();
            // BILAN files drop their final line. This test is case-sensitive, while the header
            // choice above lowercases the name first.
            if (RapportActivity.nomDuFichierActuel.contains("BILAN")) limite--;

            // TEST
            System.out.println("phase1-LIST.SIZE=" + String.valueOf(mListeLigneFichier.size()) + "  fichier : " + RapportActivity.nomDuFichierActuel);

            // Boucler entre les lignes
            for (cntDATA = 4; cntDATA < limite; cntDATA++) {
                // The progress value computed next is cntDATA / 182 + 2, which tops out at 8195 /
                // 182 + 2 = 47, just below the 48 set after the loop.
                ligne = mListeLigneFichier.get(cntDATA);
                // Barre de progression
                VariableGeneral.CntProgress = cntDATA / 182 + 2;
                try {
                    // The total shown is the line count minus 5, which leaves out the four header
                    // lines and one more.
                    VariableGeneral.MessProgress = String.format("Lecture des données (%d/%d)", VariableGeneral.NombreDATA, mListeLigneFichier.size() - 5);
                } catch (Exception e) {
                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nERREUR.Lecture des données..." + e.getMessage();
                    e.printStackTrace();
                }

                // finish() only asks the activity to close; this loop and the rest of the build
                // keep running.
                if (VariableGeneral.StopProgress == true) {
                    finish();
                }

                System.out.println(cntDATA + ">>>>" + ligne);

                // String.split drops trailing empty cells, and the length check below skips inner
                // ones. With "01/02/21;10:00:00;;5;12,5" only four fields count, so "12,5" lands
                // in field 3 (strRELA) and strValue keeps its earlier value.
                String[] ligneLUE = ligne.split(";");
                int numChamp = 0;
                for (col = 0; col < ligneLUE.length; col++) {
                    // vérifier que l'objet n'est pas vide
                    if (ligneLUE[col].length() > 0) {
                        // Post-increment: the first non-empty cell is field 0 (date), then hour,
                        // sensor, relay and value; fields past 4 match no case and are ignored.
                        switch (numChamp++) {
                            case 0:
                                try {
                                    // A TOTAUX row gets the date 01/01/01 so that it still parses
                                    // with dateFormat.
                                    if (ligneLUE[col].contains("TOTAUX")) strDATE = "01/01/01";
                                    else strDATE = ligneLUE[col].replaceAll(";", "");
                                } catch (Exception ex) {
                                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nLireDiagnotic.DATE.catch:" + ligneLUE[col] + Newligne + ex.getMessage();
                                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nERREUR.LireDiagnostic.DATE..." + ex.getMessage();
                                }
                                break;
                            case 1:
                                try {
                                    // For BILAN files ":00" is appended when storing, so the
                                    // TOTAUX row becomes "01/01/01 00:00:00".
                                    if (ligneLUE[col].contains("TOTAUX")) strHEURE = "00:00";
                                    else strHEURE = ligneLUE[col].replaceAll(";", "");
                                } catch (Exception ex) {
                                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nLireDiagnotic.HEURE.catch:" + ligneLUE[col] + Newligne + ex.getMessage();
                                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nERREUR.LireDiagnostic.HEURE..." + ex.getMessage();
                                }
                                break;
                            case 2:
                                try {
                                    // In BILAN files a field becomes the value only if its
                                    // position equals colonneValeur found in the legend.
                                    if (RapportActivity.nomDuFichierActuel.contains("BILAN")) {
                                        if (colonneValeur == 2) {
                                            strValue = ligneLUE[col].replaceAll(";", "");
                                        }
                                    } else {
                                        strCAPT = ligneLUE[col].replaceAll(";", "");
                                    }
                                } catch (Exception ex) {
                                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nLireDiagnotic.CAPTEUR.catch:" + ligneLUE[col] + Newligne + ex.getMessage();
                                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nERREUR.LireDiagnostic.CAPTEUR..." + ex.getMessage();
                                }
                                break;
                            case 3:
                                try {
                                    if (RapportActivity.nomDuFichierActuel.contains("BILAN")) {
                                        if (colonneValeur == 3) {
                                            strValue = ligneLUE[col].replaceAll(";", "");
                                        }
                                    } else {
                                        strRELA = ligneLUE[col].replaceAll(";", "");
                                    }
                                } catch (Exception ex) {
                                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nLireDiagnotic.RELAIS.catch:" + ligneLUE[col] + Newligne + ex.getMessage();
                                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nERREUR.LireDiagnostic.RELAIS..." + ex.getMessage();
                                }
                                break;
                            case 4:
                                try {
                                    // A TOTAUX row always stores the value 0, whatever the file
                                    // type.
                                    if (ligneLUE[col].contains("TOTAUX")) {
                                        strValue = "0";
                                    } else if (RapportActivity.nomDuFichierActuel.contains("BILAN")) {
                                        if (colonneValeur == 4) {
                                            strValue = ligneLUE[col].replaceAll(";", "");
                                        }
                                    } else {
                                        strValue = ligneLUE[col].replaceAll(";", "");
                                    }
                                } catch (Exception ex) {
                                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nLireDiagnotic.VALEUR.catch:" + ligneLUE[col] + Newligne + ex.getMessage();
                                    VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nERREUR.LireDiagnostic.VALEUR..." + ex.getMessage();
                                }
                                break;
                        }
                    }
                }

                // Garder les données
                if (RapportActivity.nomDuFichierActuel.contains("BILAN"))
                    VariableGeneral.valuesDATE[cntDATA - 4] = (strDATE + " " + strHEURE + ":00");
                else
                    VariableGeneral.valuesDATE[cntDATA - 4] = (strDATE + " " + strHEURE);
                // Reading "nan" ends the loop: cntDATA is set to the list size, which is at least
                // limite. The date at this index is still stored, but NombreDATA is not
                // incremented, so that row is left out of the graph.
                if (strValue.contains("nan")) {
                    System.out.println("FIN DE BOUCLE (lecture de 'nan'): -->" + (cntDATA - 4) + " " + strValue);
                    cntDATA = mListeLigneFichier.size();
                } else {
                    // The comma decimal mark is turned into a dot, so "12,5" becomes 12.5. An
                    // empty or non-numeric value throws, which ends the whole loop in the outer
                    // catch. Because no row is skipped without ending the loop, NombreDATA always
                    // equals the next free index.
                    VariableGeneral.valuesDATA[cntDATA - 4] = Float.parseFloat(strValue.replaceAll(",", "."));
                    System.out.println("-->" + (cntDATA - 4) + " " + VariableGeneral.valuesDATE[cntDATA - 4] + "  " + VariableGeneral.valuesDATA[cntDATA - 4]);
                    VariableGeneral.NombreDATA++;
                }
            }
        } catch (Exception e) {
            // Any exception stops reading at the current row; the rows already stored and counted
            // in NombreDATA are still plotted.
            System.out.println("--------------erreur 2-------------" + e.getMessage());
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nERREUR.LireDiagnostic..." + e.getMessage();
            e.printStackTrace();
        }
        VariableGeneral.CntProgress = 48;
        VariableGeneral.MessProgress = "Extraction de l'entête";


        // Vérification de tous les champs ----------------------------------------------------------
        ArrayList<String> mListOK = new ArrayList<String>();
        String texteNumTable;

        // 1 - APPAREIL ----
        String appareil = VariableGeneral.LireCSV.getNomAppareil();
        mListOK.add(RemovePartStr(appareil));
        // Header checks do not stop the build: a mismatch only shows a dialog through the
        // main-thread handler and logs, then the next check runs.
        if (!appareil.contains("Appareil :") && !appareil.contains("LIEU")) {
            Dialogue.ShowSimpleDialog("Erreur de lecture de l'entête","Entete attendu = 'Appareil :', entete reçu = " + appareil, R.drawable.sign_info_icon, context, handler, null, null);
            System.out.println("--> STOP : APPAREIL : " + appareil);
        }
        System.out.println("--> Appareil : " + RemovePartStr(appareil));

        // 2 - NOMSITE ----
        String nomSite = VariableGeneral.LireCSV.getNomDuSite();
        mListOK.add(RemovePartStr(nomSite));
        if (!nomSite.contains("Nom du site") && !nomSite.contains("LIEU")) {
            Dialogue.ShowSimpleDialog("Erreur de lecture de l'entête","Entete attendu = 'Nom du site :', entete reçu = " + nomSite, R.drawable.sign_info_icon, context, handler, null, null);
            System.out.println("--> STOP : NOMSITE : " + nomSite);
        }
        System.out.println("--> Nom Du Site : " + RemovePartStr(nomSite));

        // 3 - LEGENDE ----
        String legende = VariableGeneral.LireCSV.getLegende();
        mListOK.add(RemovePartStr(legende));
        if (!legende.contains("DATE;HEURE")) {
            Dialogue.ShowSimpleDialog("Erreur de lecture de l'entête","Entete attendu = 'DATE;HEURE', entete reçu = " + legende, R.drawable.sign_info_icon, context, handler, null, null);
            System.out.println("--> STOP : DATE-HEURE : " + legende);
        }
        System.out.println("--> Légende : " + RemovePartStr(legende));

        // 4 - NUMTABLE
        int numTable = VariableGeneral.LireCSV.getNumTable();
        texteNumTable = String.valueOf(numTable);
        mListOK.add(RemovePartStr(texteNumTable));
        if (texteNumTable.length() < 1 && !RapportActivity.nomDuFichierActuel.contains("BILAN")) {
            Dialogue.ShowSimpleDialog("Erreur de lecture de l'entête","Entete attendu = ''nombre'', entete reçu = " + texteNumTable, R.drawable.sign_info_icon, context, handler, null, null);
            System.out.println("--> STOP : NUMTABLE : " + texteNumTable);
        }
        System.out.println("--> NumTable : " + RemovePartStr(texteNumTable));

        // Last step of parsing; displayGraphe then takes the bar from here.
        VariableGeneral.CntProgress = 49;


    }
    // FIN DE startGraphic()

    private void displayGraphe() {

        // Runs on the build thread right after startGraphic and relies on the legend and on
        // NombreDATA, valuesDATE and valuesDATA that startGraphic filled.
        System.out.println("DEBUT-GRAPHE");

        // activer le calcul de débit si la légende contient le mot DEBIT
        if (VariableGeneral.LireCSV.getLegende().contains("DEBIT")) {
            // This flag makes generateDateTimeData divide each value by the time since the
            // previous row, and it sets the Y-axis title below.
            VariableGeneral.faireCalculDebit = true;
        } else {
            VariableGeneral.faireCalculDebit = false;
        }
        // Initialisation des données ---------------------------------------------------------------

        // créer la série de données pour les tableaux
        mSeries1 = new LineGraphSeries<DataPoint>(generateDateTimeData());
        System.out.println("01-GRAPHE");


        VariableGeneral.MessProgress = "Création du graphique";
        GraphView graph = findViewById(R.id.graph);

        // Data points use Date x values, stored as millisecond timestamps, so this formatter turns
        // x values back into two-line date and time labels.
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getApplicationContext(), new SimpleDateFormat("dd/MM/yy" + Newligne + "HH:mm:ss")));
        // ajouter le titre de la légende sur l'axe Y

        if (VariableGeneral.faireCalculDebit) {
            graph.getGridLabelRenderer().setVerticalAxisTitle("DEBIT (m3/h)");
        } else {
            // Uses the part after the legend's last ';', so "DATE;HEURE;CAPTEUR;RELAIS;TEMP" gives
            // "TEMP".
            graph.getGridLabelRenderer().setVerticalAxisTitle(RemovePartStr(VariableGeneral.LireCSV.getLegende()));
        }

        // renommer la légende si c'est le BILAN
        if (RapportActivity.nomDuFichierActuel.contains("BILAN")) {
            // Checked after the two cases above, so for BILAN files this title replaces either of
            // them.
            graph.getGridLabelRenderer().setVerticalAxisTitle("Moyenne M3/H");
        }
        System.out.println("02-GRAPHE");

        // lire les dates de la première et de la dernière entrée
        Date deb = null;
        Date fin = null;
        try {


            // If this parse fails, deb stays null and dateFormat.format(deb) below throws, which
            // ends the build in demarreGraphic.run.
            deb = dateFormat.parse(VariableGeneral.valuesDATE[0]);
            parsed = deb;


        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("formattedDateFromString", "Exception in formateDateFromstring(): " + e.getMessage());
            System.out.println("\nERREUR.DateFormat[0]..."+e.getMessage());
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nERREUR.DateFormat[0]..."+e.getMessage();
        }

        try {
            // NombreDATA - 1 is the last stored row. With no rows the index is -1, which throws
            // ArrayIndexOutOfBoundsException; that is not a ParseException, so it goes up to
            // demarreGraphic.run.
            fin = dateFormat.parse(VariableGeneral.valuesDATE[VariableGeneral.NombreDATA - 1]);
            parsed = fin;


        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("formattedDateFromString", "Exception in formateDateFromstring(): " + e.getMessage());
            System.out.println("\nERREUR.DateFormat[-1]..."+e.getMessage());
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nERREUR.DateFormat[-1]..."+e.getMessage();
        }

        // Throws NullPointerException when either parse above failed, so nothing after this line
        // runs in that case.
        String strDEB = dateFormat.format(deb);
        String strFIN = dateFormat.format(fin);


        VariableGeneral.CntProgress = 50;
        // Rinitialiser les axes -----------------------------------------------------------------------
        graph.getViewport().setMinX(deb.getTime());
        // With manual X bounds set next, the visible range starts as exactly first to last
        // timestamp; the Y range stays automatic.
        graph.getViewport().setMaxX(fin.getTime());

        // activer le scroll en x
        graph.getViewport().setXAxisBoundsManual(true);
        // activer le scroll en y
        graph.getViewport().setYAxisBoundsManual(false);
        // activate horizontal zooming and scrolling
        graph.getViewport().setScalable(true);
        // activate horizontal and vertical zooming and scrolling
        graph.getViewport().setScalableY(true);

        System.out.println("03-GRAPHE");

        //tableaux de points pour représenter les courbes *
        graph.addSeries(mSeries1);

        // PLAGE D'INFORMATION A AFFICHER EN HAUT ET EN HAUT
        graph.getGridLabelRenderer().setNumHorizontalLabels(4);
        // Four date labels across and six value labels up; the 50-pixel label height leaves room
        // for the two-line date and time labels.
        graph.getGridLabelRenderer().setNumVerticalLabels(6);
        graph.getGridLabelRenderer().setLabelHorizontalHeight(50);

        System.out.println("04-GRAPHE");

        // ajouter un point affichable lorsque l'on appui dessus
        mSeries1.setOnDataPointTapListener(new OnDataPointTapListener() {
            // A tap appends the point's value with French formatting (12.5 becomes "12,500") to
            // messageErreur, so it can be read through the error menu item.
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {

                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nDonnée = " + String.format(Locale.FRANCE, "%.3f", Float.parseFloat(String.valueOf(dataPoint.getY())));
                System.out.println("\nDonnée = " + String.format(Locale.FRANCE, "%.3f", Float.parseFloat(String.valueOf(dataPoint.getY()))));
            }
        });
    }
    // FIN METHODE "DisplayGraphe"





    // ENLEVER LA PARTIE AVANT LE DERNIER ';' ------------------------------------------------------
    private String RemovePartStr(String strData) {

        // removes everything up to the last semicolon
        return strData.substring(strData.lastIndexOf(';') + 1);
    }



    // AFFICHAGE DU CONTENU D'UN FICHIER INTERNE ---------------------------------------------------
    private void getinternalTextFileString() {
        // openFileInput reads from the app's private files directory, and it rejects names that
        // contain a path separator with IllegalArgumentException, which the IOException catch does
        // not handle.
        try {
            final FileInputStream targetStream = openFileInput(RapportActivity.nomDuFichierActuel);
            final InputStreamReader isr = new InputStreamReader(targetStream);
            final BufferedReader bufferedReader = new BufferedReader(isr);
            final StringBuilder stringBuilder = new StringBuilder();

            String line;
            // readLine strips line endings and nothing is added between lines, so the toast shows
            // all lines run together.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            bufferedReader.close();
            targetStream.close();
            isr.close();
            System.out.println(stringBuilder.toString());
            Toast.makeText(this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the current file name as an asset path, drops the first CSV row as a header, and
     * returns the remaining rows; on IOException it shows a toast and returns the rows read so
     * far, possibly none.
     */
    public final List<String[]> readCsv(Context context) {
        List<String[]> questionList = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        InputStream csvStream;

        try {
            csvStream = assetManager.open(RapportActivity.nomDuFichierActuel);
            InputStreamReader csvStreamReader;

            csvStreamReader = new InputStreamReader(csvStream);
            CSVReader csvReader;
            csvReader = new CSVReader(csvStreamReader);
            String[] line;
            // throw away the header
            csvReader.readNext();
            while ((line = csvReader.readNext()) != null) {
                questionList.add(line);

            }

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "-----ERREUR DU CSV----- ", Toast.LENGTH_SHORT).show();
        }

        return questionList;
    }

    /**
     * Opens a fixed asset path and shows a toast before and after; failures show a toast naming
     * the kind of error.
     */
    public void CSV_Reader() {
        Toast.makeText(this, "-----LECTURE DU CSV----- \n" + RapportActivity.nomDuFichierActuel.trim(), Toast.LENGTH_SHORT).show();
        AssetManager am = context.getAssets();
        InputStream is;

        try {

            is = am.open("/storage/sdcard0/Documents/LOGISMA_VP/DLK103-PROTO-2_site-index---1_3.csv");
            InputStreamReader isr = new InputStreamReader(is);
            CSVReader reader = new CSVReader(isr);


            Toast.makeText(this, "-----DEBUT DU CSV----- ", Toast.LENGTH_SHORT).show();


            Toast.makeText(this, "-----FIN DU CSV----- ", Toast.LENGTH_SHORT).show();


        } catch (FileNotFoundException e) {
            Toast.makeText(this, "-----FAIL TO READ----- ", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(this, "-----EXCEPTION CSV----- ", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    // FIN DU CSV ----------------------------------------------------------------------------------


    // BARRE DE PROGRESSION ------------------------------------------------------------------------
    public void viewProgress(View v, String titre, Boolean ShowStop) {
        // A title containing "Envoi" gets a default-style dialog with the upload icon; any other
        // title gets MyAlertDialogStyle with the download icon.
        if (!titre.contains("Envoi")) {
            progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progress.setIcon(R.drawable.download_48);
        } else {
            progress = new ProgressDialog(this);
            progress.setIcon(R.drawable.upload_48);
        }

        progress.setTitle(titre);
        progress.setMessage("Création du graphique en cours ...");
        // This text is soon replaced by MessProgress, which the polling thread writes into the
        // number-format slot.
        progress.setProgressNumberFormat("sec");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        // The dialog cannot be dismissed by back or outside taps; it closes only when the polling
        // thread sees CntProgress reach 100.
        progress.setCancelable(false);
        progress.setProgress(0);
        // Reset on each call so a stop requested during an earlier run does not end the new one.
        VariableGeneral.StopProgress = false;

        if (ShowStop) {
            // The button only sets StopProgress; the loops in startGraphic and
            // generateDateTimeData check it and call finish().
            progress.setButton(ProgressDialog.BUTTON_NEGATIVE, "ANNULER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VariableGeneral.StopProgress = true;
                }
            });
        }

        progress.show();

        // Loops without pausing, copying CntProgress and MessProgress into the dialog, until the
        // build thread sets CntProgress to 100.
        final Thread mProgress_Thread = new Thread() {

            @Override
            public void run() {
                while (VariableGeneral.CntProgress < 100) {
                    try {

                        progress.setProgress(VariableGeneral.CntProgress);
                        progress.setProgressNumberFormat(VariableGeneral.MessProgress);

                    } catch (Exception ed) {
                        ed.printStackTrace();
                    }
                }
                progress.dismiss();
                // Leaves the counter at 0 after the dialog closes, ready for the next build.
                VariableGeneral.CntProgress = 0;
            }
        };
        mProgress_Thread.start();
    }
    // FIN DE LA BARRE DE PROGRESSION --------------------------------------------------------------


    private DataPoint[] generateData() {
        // Demo data: x is the index and y is (sin(i*f + 2) + 1 + noise) * 15 with f in [0.3, 0.45)
        // and noise in [0, 0.3), so y stays within [0, 34.5).
        int count = 1500;
        DataPoint[] values = new DataPoint[count];
        for (int i = 0; i < count; i++) {
            double x = i;
            double f = mRand.nextDouble() * 0.15 + 0.3;
            double y = Math.sin(i * f + 2) + 1 + mRand.nextDouble() * 0.3;
            DataPoint v = new DataPoint(x, y * 15);
            values[i] = v;
        }
        return values;
    }

    /**
     * Same wave shape with 100 points, placed one hour apart and starting one hour after the
     * current time.
     */
    private DataPoint[] generateDateTimeDataDEMO() {
        Calendar d = Calendar.getInstance();
        Date dateee = d.getTime();
        int count = 100;
        DataPoint[] values = new DataPoint[count];
        for (int i = 0; i < count; i++) {
            double f = mRand.nextDouble() * 0.15 + 0.3;
            double y = Math.sin(i * f + 2) + 1 + mRand.nextDouble() * 0.3;


            d.add(Calendar.HOUR, 1);
            Date d2 = d.getTime();
            DataPoint v2 = new DataPoint(d2, y * 15);
            values[i] = v2;
        }
        return values;
    }

    /**
     * Builds one data point per stored row, with NombreDATA points. When faireCalculDebit is set,
     * each value is divided by the seconds since the previous row and multiplied by 3.6.
     */
    private DataPoint[] generateDateTimeData() {

        Float valeur = 0f;
        DataPoint[] values = new DataPoint[VariableGeneral.NombreDATA];

        VariableGeneral.MessProgress = String.format("Conversion des données (%d)", VariableGeneral.NombreDATA);
        try {

            // A failure to parse the first two dates here is only logged; the loop below parses
            // every date again.
            parsed = dateFormat.parse(VariableGeneral.valuesDATE[0]);
            Date d1 = parsed;
            Date d2 = dateFormat.parse(VariableGeneral.valuesDATE[1]);


        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("formattedDateFromString", "Exception in formateDateFromstring(): " + e.getMessage());
            System.out.println("ERREUR.GenerateDateFormat..."+e.getMessage());
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "ERREUR.GenerateDateFormat..."+e.getMessage();
        }

        // This maps the conversion onto the progress bar from 50. With 900 rows, lignesParPas is 20
        // and the last row gives 899 / 20 + 50 = 94. With 45 rows or fewer the bar stays at 50.
        int lignesParPas = VariableGeneral.NombreDATA > 45 ? VariableGeneral.NombreDATA/45 : VariableGeneral.NombreDATA;

        for (int i = 0; i < VariableGeneral.NombreDATA; i++) {

            if (VariableGeneral.StopProgress == true) {
                finish();
            }
            // The formula and its worked numbers are in the comment above lignesParPas.
            VariableGeneral.CntProgress = i/lignesParPas +50;

            // la valeur lue sur le CSV peut être positif ou négatif
            valeur = 0f;

            try {
                // Reset to 0 just above, so if this read throws, the point is plotted at 0.
                valeur = VariableGeneral.valuesDATA[i];
            } catch (Exception exFLO) {
                // afficher un message d'erreur
                System.err.format("Exception occurred trying to read FLOAT : " + i);
                System.out.println("ERREUR.GenerateValue..."+exFLO.getMessage());
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "ERREUR.GenerateValue..."+exFLO.getMessage();
                exFLO.printStackTrace();
            }

            Date d2;
            Date d1 = null;
            // date associée au point du graphique
            Date datePoint = null;


            // calculer le débit entre deux valeurs
            try {
                // Row 0 has no previous row, so its rate uses the gap between rows 0 and 1 and is
                // drawn at row 0's date; every other row uses the gap back to row i - 1 and is
                // drawn at its own date.
                if (i == 0) {
                    parsed = dateFormat.parse(VariableGeneral.valuesDATE[1]);
                    d2 = parsed;
                    d1 = dateFormat.parse(VariableGeneral.valuesDATE[0]);
                    datePoint = d1;

                } else {
                    parsed = dateFormat.parse(VariableGeneral.valuesDATE[i]);
                    d2 = parsed;
                    d1 = dateFormat.parse(VariableGeneral.valuesDATE[i - 1]);
                    datePoint = parsed;
                }

                if (VariableGeneral.faireCalculDebit) {
                    // Example: a value of 10 over 600 seconds becomes 10 * 3.6 / 600 = 0.06, shown
                    // under the title DEBIT (m3/h). Two rows with the same time give 0 seconds,
                    // and the float division then yields infinity or NaN instead of throwing.
                    long secondsDIFF = Math.abs(d2.getTime() - d1.getTime()) / 1000;
                    valeur = valeur * (3.6f / secondsDIFF);
                }

            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("formattedDateFromString", "Exception in formateDateFromstring(): " + e.getMessage());
                System.out.println("ERREUR.GenerateDate..."+e.getMessage());
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "ERREUR.GenerateDate..."+e.getMessage();
            }

            try {
                // If a date failed to parse, datePoint is still null here; any exception from
                // building the point is logged and that slot is left null.
                values[i] = new DataPoint(datePoint, valeur);
                System.out.println(".GenerateDate=" + datePoint +" "+ valeur);
            } catch (Exception ex) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "ERREUR.DataPoint..."+ex.getMessage();
                System.out.println("ERREUR.GenerateDate..."+ex.getMessage());
                values[i] = null;
            }

        }
        return values;
    }

    /**
     * Captures the whole window through the root view's drawing cache and writes it as a JPEG at
     * quality 90 to ScreenShot.jpg in external storage; every exception is swallowed.
     */
    public void copieEcran() {
        File file;
        Bitmap bitmap;
        OutputStream outStream = null;
        View v1 = getWindow().getDecorView().getRootView();
        // Nom du fichier enregistré au format JPEG et placé sur la racine SDCARD
        String filePath = Environment.getExternalStorageDirectory().toString() + "/ScreenShot.jpg";

        try {
            v1.setDrawingCacheEnabled(true);
            // If the cache bitmap is generated again after the cache bitmap has been
            // released and used by other resources, it is possible that the new bitmap will be the same object as the old one.
            bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            // Disabled only after createBitmap has copied the cache, so the saved image does not
            // depend on the cache being kept.
            v1.setDrawingCacheEnabled(false);
            file = new File(filePath);
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);


            outStream.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Closes the stream even when writing failed; errors while closing are ignored.
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_graphic, menu);
        // Returning true makes the inflated menu_graphic items appear in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            // The Up arrow acts like the back key instead of going to a fixed parent screen.
            onBackPressed();
            return true;
        } else if (id == R.id.action_renvoiFichier)  {
            sendEmail();
            return true;
        }  else if (id == R.id.action_ErreurMessage)  {

            // Shows everything appended to messageErreur so far, including parse errors and tapped
            // point values.
            AfficheErreur();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void AfficheErreur() {
        // Shows the accumulated messageErreur text in a simple dialog through the main-thread
        // handler.
        Dialogue.ShowSimpleDialog("Message d'erreur",VariableGeneral.messageErreur, R.drawable.sign_info_icon, context, handler, null, null);
    }

    private void AfficheInfo() {
        Dialogue.ShowSimpleDialog("Message d'information",VariableGeneral.messageinfo, R.drawable.sign_info_icon, context, handler, null, null);
    }

    private void shareIt() {
        // Sends imagePath as a plain file Uri, with the current data-file path as the message
        // text.
        Uri uri = Uri.fromFile(imagePath);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        String shareBody = RapportActivity.nomDuFichierActuel;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Ma copie d'écran");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Partager avec"));

    }

    //create bitmap from view and returns it
    private Bitmap getscreenshot(View v) {

        // Copies the decor view's drawing cache into a new bitmap, so the result does not change
        // when the cache is rebuilt.
        View v1 = getWindow().getDecorView();
        v1.setDrawingCacheEnabled(true);
         return Bitmap.createBitmap(v1.getDrawingCache());
    }

    // FIN DE CREATE BITMAP ------------------------------------------------------------------------

    //Prendre la copie d'écran -------------------------------------------------------------------
    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        // Returns the view's cache bitmap itself, not a copy, so it can change or be recycled when
        // the view redraws its cache.
        return rootView.getDrawingCache();
    }

    // COPIER LA COPIER D'ECRAN SUR LA CIBLE ------------------------------------------------------
    public void saveBitmap(Bitmap bitmap) {
        try {
            // Replaces imagePath, so a later shareIt sends the file written here instead of the
            // default.
            imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/LOGISMA_VP/") + "LOGISMA_screenshot.png");
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Erreur C bitmap : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "Erreur C bitmap : " + e.getMessage();
        }

        try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Erreur 3 save bitmap : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "Erreur 3 save bitmap : " + e.getMessage();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Erreur 4 save bitmap : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            VariableGeneral.messageErreur = VariableGeneral.messageErreur + "Erreur 4 save bitmap : " + e.getMessage();
        }

        // This toast is shown whether or not the write above succeeded.
        Toast.makeText(getApplicationContext(), "ScreenShot copié dans le dossier : " + Newligne + imagePath.getPath(), Toast.LENGTH_SHORT).show();

    }

    // ENVOIE PAR EMAIL DU FICHIER SÉLECTIONNÉ ----------------------------------------------------
    public void sendEmail() {
        // Attaches the current data file to an ACTION_SEND chooser, addressed to the saved
        // pref_Courriel address, with the send time and pref_RaisonSocial in the body.
        File pj = new File(RapportActivity.nomDuFichierActuel);
        // L'objet Intent pour l'émail (avec méthode SEND)
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{VariableGeneral.pref_Courriel});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fichier CSV de votre DLK");

        // Date/Heure --------------------------------------------------------------------------
        String DateHeure = "";
        // Builds dd/MM/yyyy HH:mm:ss by hand, adding 1 to the zero-based Calendar.MONTH and
        // zero-padding each field; 5 March at 9:07:03 gives "05/03/<year> 09:07:03".
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.DATE) < 10)
            DateHeure += "Date/heure de l'envoi : " + "0" + String.valueOf(c.get(Calendar.DATE));
        else
            DateHeure += "Date/heure de l'envoi : " + String.valueOf(c.get(Calendar.DATE));
        if (c.get(Calendar.MONTH) + 1 < 10)
            DateHeure += "/0" + String.valueOf(c.get(Calendar.MONTH) + 1);
        else
            DateHeure += "/" + String.valueOf(c.get(Calendar.MONTH) + 1);
        if (c.get(Calendar.YEAR) < 9)
            DateHeure += "/200" + String.valueOf(c.get(Calendar.YEAR));
        else
            DateHeure += "/" + String.valueOf(c.get(Calendar.YEAR));
        if (c.get(Calendar.HOUR_OF_DAY) < 10)
            DateHeure += " 0" + String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        else
            DateHeure += " " + String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        if (c.get(Calendar.MINUTE) < 10)
            DateHeure += ":0" + String.valueOf(c.get(Calendar.MINUTE));
        else
            DateHeure += ":" + String.valueOf(c.get(Calendar.MINUTE));
        if (c.get(Calendar.SECOND) < 10)
            DateHeure += ":0" + String.valueOf(c.get(Calendar.SECOND));
        else
            DateHeure += ":" + String.valueOf(c.get(Calendar.SECOND));

        // FIN DE LA DATE/HEURE ---------------------------------------------------------------

        emailIntent.putExtra(Intent.EXTRA_TEXT, DateHeure + "\n\nIdentifiant : " + VariableGeneral.pref_RaisonSocial
                + "\n\nEmplacement du fichier :\n" + pj.toString());

        Uri uri;
        // From API 24 a content Uri from the FileProvider is required, and its authority string
        // must match a provider declared in the manifest; older versions use a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.isma.dlk301.fileprovider", pj);
        } else {
            uri = Uri.fromFile(pj);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the receiving app read the content Uri, which it could not open otherwise.
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(emailIntent, "Partage du fichier CSV..."));

    }
    // FIN ENVOIE PAR EMAIL DU FICHIER SÉLECTIONNÉ -------------------------------------------------

    public Bitmap getBitmapOFRootView(View v) {
        // Like takeScreenshot, this returns the live cache bitmap of the view's root rather than a
        // copy.
        View rootview = v.getRootView();
        rootview.setDrawingCacheEnabled(true);
        return rootview.getDrawingCache();
    }

    public void createImage(Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compresses at JPEG quality 40 in memory, then writes the bytes to
        // capturedscreenandroid.jpg in external storage, replacing any earlier file; errors are
        // only printed.
        bmp.compress(Bitmap.CompressFormat.JPEG, 40, bos);
        File file = new File(Environment.getExternalStorageDirectory() + "/capturedscreenandroid.jpg");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bos.toByteArray());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Hides the progress dialog managed by Dialogue, which is separate from the static
        // progress field of this class.
        Dialogue.HideProgressDialog();
        super.onDestroy();
    }

    // PROCESSUS DE CRÉATION DU GRAPHIQUE ----------------------------------------------------------
    private class demarreGraphic implements Runnable {
        /**
         * Creating an instance starts its thread right away, so new demarreGraphic() on its own
         * begins the build.
         */
        private Thread demarreGraphic_Thread = null;

        private demarreGraphic() {
            demarreGraphic_Thread = new Thread(this);
            demarreGraphic_Thread.start();
        }

        @Override
        public void run() {
            try {
                // Order matters: displayGraphe reads the legend, NombreDATA and the arrays that
                // startGraphic fills.
                startGraphic();
                displayGraphe();

            } catch (Exception Err) {
                VariableGeneral.messageErreur = VariableGeneral.messageErreur + "\nErreur Graphic." + Err.getMessage();
                System.out.println("Erreur Graphic." + Err.getMessage());
                // Toast must be shown from a thread with a Looper, so the message is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "ERREUR.Graphic..." + Err.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                Err.printStackTrace();
            }
            // Reached after success or after any caught Exception, so the polling thread always
            // stops and the dialog closes.
            VariableGeneral.CntProgress = 100;
        }
    }
    // FIN DE PROCESSUS DE CRÉATION DU GRAPHIQUE ---------------------------------------------------
}

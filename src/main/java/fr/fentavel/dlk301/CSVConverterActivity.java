/*
 * Converts logged CSV measurement files into either an hourly CSV or a period summary, chosen by
 * the FORMAT extra of the starting intent. With FORMAT below 2, a one-shot timer reads the current
 * file through lectureDuCSV into the shared VariableGeneral arrays, then conversionDuCSV groups
 * the rows into hourly lines kept in resultCSV; the button writes them to a sibling file and
 * offers to open it. Otherwise the timer marks the files of RapportActivity.ListeCSv that cover
 * the Bilan period, generateGlobalData loads each one into Bilan.calcBilanCsvLue, and
 * generateExtractData fills Bilan's hourly rows and totals before the button returns RESULT_OK.
 * Progress goes through VariableGeneral.CntProgress and MessProgress, which a polling thread
 * started by viewProgress copies into a spinner dialog until the count reaches 100. The reading
 * step fills static state that the conversion and the summary then consume, so it must run first.
 */
package fr.fentavel.dlk301;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CSVConverterActivity extends AppCompatActivity
{
    /**
     * One-shot timer that delays the reading or summary job by one second; the job cancels it so
     * the timer thread does not outlive the work.
     */
    private Timer mytimer;
    private TimerTask mytimertask;
    /**
     * Handed to the Dialogue helpers along with the context when they show dialogs.
     */
    private Handler handler = new Handler();

    private CSVReaderJC csvReaderJC = new CSVReaderJC();
    private Context context = this;
    /**
     * Text of the hourly CSV built by conversionDuCSV, with ';' separators and Newligne line ends;
     * CreerFichierCsvHoraire writes it as is, so it stays empty until a conversion has run.
     */
    private String resultCSV = "";

    /**
     * Copied from the intent in onCreate: below 2 gives the hourly CSV (litres for 0, m3
     * otherwise), 2 or more gives the summary path.
     */
    private int format = 0;

    /**
     * Platform line separator, used both in the on-screen text and inside the CSV content that is
     * written to disk.
     */
    private String Newligne = System.getProperty("line.separator");
    /**
     * Static, so it is shared by every instance of the screen; each viewProgress call replaces it
     * and the polling thread dismisses whichever dialog it then holds.
     */
    private static ProgressDialog progress;

    private int CntProgress = 60;

    /**
     * Path of the hourly CSV, set by CreerFichierCsvHoraire and read again when the user asks to
     * open the file.
     */
    private String nouveauNomFichier ="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csvconverter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar.setSubtitle("Génération du bilan");

        // The starting intent must carry extras holding FORMAT; the value decides both the branch
        // below and what the button does.
        format = getIntent().getExtras().getInt("FORMAT");

        // Seeded before viewProgress starts its polling thread, which reads these two shared
        // values every 200 ms.
        VariableGeneral.MessProgress="Analyse des fichiers en cours...";
        VariableGeneral.CntProgress=1;

        Button BtnCSV = findViewById(R.id.BtnCSV) ;
        BtnCSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In summary mode the button only returns to the caller once Bilan holds more than
                // one date row; in any other mode it writes resultCSV to disk.
                if (format==2)
                {
                    if (Bilan.sizeDonneeDate()>1)
                        returnToBilan();
                    else Dialogue.ShowSimpleDialog("Impossible de créer un bilan !", "Aucunes données !", R.drawable.sign_warning_icon, context, handler, null, null);
                }
                else CreerFichierCsvHoraire();
            }
        });

        TextView textViewCSV = findViewById(R.id.textViewCSV) ;
        textViewCSV.setText("Analyse des fichiers CSV ...");

        // Hourly conversion for formats 0 and 1, summary for every other value; both run the same
        // way, on the UI thread one second after onCreate.
        if (format < 2)
        {
            viewProgress(null, "CSV horaire", false);

            // démarrer la tâche après le délai.
            mytimer = new Timer();
            // Runs on the Timer's own thread, so the work is posted to the UI thread because it
            // touches views and shows toasts.
            mytimertask = new TimerTask() // tache
            {
                public void run()
                {
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            // Cancelled before the work so the timer thread ends even when reading
                            // throws.
                            mytimer.cancel();

                            // A failed read skips the conversion, shows the error, closes the
                            // progress and the screen.
                            try {
                                // nomDuFichierActuel is used as a full path here, whereas the
                                // summary path joins mCurrentFile with each list entry's file
                                // name.
                                lectureDuCSV(RapportActivity.nomDuFichierActuel);
                                conversionDuCSV(format);
                            } catch (Exception e) {
                                Toast.makeText(CSVConverterActivity.this, "Erreur de lecture du fichier CSV : "+e.getMessage(), Toast.LENGTH_LONG).show();
                                VariableGeneral.CntProgress = 100;//stop dialog
                                finish();
                            }
                        }
                    });
                }
            };
        }
        else
        {
            viewProgress(null, "CSV bilan", false);
            mytimer = new Timer();
            mytimertask = new TimerTask() // tache
            {
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                // The file list stores dates as year/month/day with 24-hour times,
                                // while the summary text shows day/month/year; the two formats are
                                // not interchangeable.
                                SimpleDateFormat fmt_Inv_La_France = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                SimpleDateFormat fmt_La_France = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                Boolean DateDebutOK =false;
                                Boolean DateFinOK =false;
                                Boolean DateFinDepass = false;

                                String Resultat = "Nb fichier="+String.valueOf(RapportActivity.ListeCSv.length)+".\n\n";
                                Resultat+="BILAN.DU="+fmt_La_France.format(Bilan.getBilanDebut())+"\n";
                                Resultat+="BILAN.AU="+fmt_La_France.format(Bilan.getBilanFin())+"\n\n";

                                //Mettre a jours les boolean des ListeCSV avant.
                                for (v_ListCSV itemLister : RapportActivity.ListeCSv)
                                {
                                    // Selection rule, walking ListeCSv in order: files whose start
                                    // is after BilanFin are skipped; the first file that is not is
                                    // selected; each later file is selected up to and including
                                    // the first whose start is before BilanDebut, after which none
                                    // are. Example with files A, B, C where A starts after
                                    // BilanFin, B spans BilanFin and C starts before BilanDebut: A
                                    // no, B yes, C yes, any D no.
                                    Date dateDebutFichier = fmt_Inv_La_France.parse(itemLister.getDateDebut()+" "+ itemLister.getHeureDebut());
                                    Date dateFinFichier = fmt_Inv_La_France.parse(itemLister.getDateFin()+" "+ itemLister.getHeureFin());
                                    itemLister.setBilanSelect(false);//Définition a false avant l'analyse.

                                    VariableGeneral.MessProgress="Analyse du fichier "+itemLister.getFileName();

                                    // Still looking for the first file to select; the two flags
                                    // carry the walk's state from one file to the next.
                                    if (DateDebutOK ==false)
                                    {
                                        //Si dateFinFichier > BilanFin ----->> F ou V
                                        if (dateFinFichier.after(Bilan.getBilanFin()))
                                        {
                                            //Ok, le filtre est ,'LA', mais est-ce que cela dépasse l'intervalle (du fichier en question) ?
                                            if (dateDebutFichier.after(Bilan.getBilanFin()))
                                            {
                                                //...alors rien, passe au suivant
                                                itemLister.setBilanSelect(false);
                                            }
                                            else
                                            {
                                                //...par contre, c'est le premier qui commence dans l'intervalle !
                                                itemLister.setBilanSelect(true);
                                                DateDebutOK =true;//Pour prévenir le prochain.
                                            }
                                        }
                                        else//Par contre si la fin ne dépasse pas le filtre (donc il est dans le filtre)
                                        {
                                            itemLister.setBilanSelect(true);
                                            DateDebutOK =true;//Pour informer le suivant.
                                        }

                                        //Si dateDebutFichier < BilanDebut --->> F ou V
                                        if (dateDebutFichier.before(Bilan.getBilanDebut()))
                                        {
                                            DateFinDepass = true;//Pour finir la lecture au prochaine.
                                        }
                                    }
                                    else
                                    {
                                        // After the first selection every file is taken, until one
                                        // reaching before BilanDebut has been taken and closes the
                                        // range.
                                        if (DateFinDepass == false)
                                        {
                                            //Si dateDebutFichier < BilanDebut --->> F ou V
                                            if (dateDebutFichier.before(Bilan.getBilanDebut()))
                                            {
                                                DateFinDepass = true;//Pour finir la lecture au prochaine.
                                            }
                                            itemLister.setBilanSelect(true);
                                        }
                                        else
                                        {
                                            //...alors rien. La fin est dépassée, set toujours à False.
                                        }
                                    }

                                    System.out.println(">>>>DATE_BILAN_SELECT>>>> "+ itemLister.getBilanSelect()+"   -->>  "+ itemLister.getFileName());

                                    //Construction du résultat
                                    if (itemLister.getBilanSelect())
                                    {
                                        Resultat += "du="+fmt_La_France.format(dateDebutFichier)+".\n";
                                        Resultat += "au="+ fmt_La_France.format(dateFinFichier)+"\n\n";
                                    }
                                }


                                //CHARGEMENT DES DONNÉES DES CSV SÉLECTIONNÉS
                                generateGlobalData();
                                //CALCUL DU BILAN À PARTIR DES DONNÉES CHARGÉES
                                generateExtractData();


                                // Reaching 100 ends the polling loop in viewProgress, which then
                                // dismisses the dialog and sets the count back to 0.
                                VariableGeneral.CntProgress = 100;//stop dialog
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(CSVConverterActivity.this, "Erreur de lecture du fichier CSV : "+e.getMessage(), Toast.LENGTH_LONG).show();
                                VariableGeneral.CntProgress = 100;//stop dialog
                            }

                            // Cancelled after the work here, so a failing summary still stops the
                            // timer thread.
                            mytimer.cancel();
                        }
                    });
                }
            };
        }

        // Scheduled once: the job starts only after onCreate has returned and the dialog has been
        // shown.
        mytimer.schedule(mytimertask, 1000);  // 1 second
    }

    /**
     * Loads every selected file of ListeCSv into its own v_CalcBilan slot of
     * Bilan.calcBilanCsvLue, reusing lectureDuCSV and the VariableGeneral arrays as a per-file
     * buffer, and converting each stored date text to a Date.
     */
    private void generateGlobalData()
    {
        int CntDateSelected=0;

        // First pass only counts, so the array can be sized before any file is read.
        for (int CntSelect = RapportActivity.ListeCSv.length -1; CntSelect >= 0; CntSelect--)
        {
            //Seul les fichiers sélectionnés.
            if (RapportActivity.ListeCSv[CntSelect].getBilanSelect())
            {
                CntDateSelected++;
            }
        }

        // One slot per selected file; a selection of zero files leaves an empty array and
        // generateExtractData then finds no data.
        Bilan.calcBilanCsvLue = new v_CalcBilan[CntDateSelected];//places comme compteur...

        // ---- POUR CHAQUE FICHIER -----------------------------------------------------------------------------------------------------
        int CntFichierCourant = 0;
        // Walked from the end of ListeCSv, so slot 0 receives the selected file nearest the end of
        // the list. With entries 1 and 2 selected out of 0..3, entry 2 fills slot 0 and entry 1
        // fills slot 1.
        for (int CntSelect = RapportActivity.ListeCSv.length -1; CntSelect >= 0; CntSelect--)
        {
            //Seul les fichiers sélectionnés.
            if (RapportActivity.ListeCSv[CntSelect].getBilanSelect())
            {
                //tableau commun pour recevoir le résultat du fichier lue
                VariableGeneral.valuesDATE =new String[8192];
                // New arrays for every file, so slots a shorter file leaves unfilled never hold
                // rows of the previous file; lectureDuCSV itself renews only the two flag arrays.
                VariableGeneral.valuesCAPTEUR =new Boolean[8192];
                VariableGeneral.valuesRELAIS =new Boolean[8192];
                VariableGeneral.valuesDATA =new Float[8192];

                System.out.println("-----------NF.select = "+CntSelect);
                System.out.println("-----------Fichier selectionné:"+RapportActivity.ListeCSv[CntSelect].getFileName());

                // CHARGEMENT DES DONNÉES DU CSV
                try
                {
                    // A failure is only shown as a toast; the copy below then runs on whatever the
                    // arrays hold.
                    lectureDuCSV(RapportActivity.mCurrentFile+"/"+ RapportActivity.ListeCSv[CntSelect].getFileName());
                } catch (Exception e)
                {
                    Toast.makeText(CSVConverterActivity.this, "Erreur de lecture du fichier CSV : "+e.getMessage(), Toast.LENGTH_LONG).show();
                }


                System.out.println("+++++++++ Fichier : "+RapportActivity.ListeCSv[CntSelect].getFileName() +" : lue.");

                String folder_main = String.valueOf(RapportActivity.mCurrentFile);
                String filename = RapportActivity.ListeCSv[CntSelect].getFileName();

                String filePath = folder_main + "/" + filename;

                //La lecture du fichier CSV
                new CSVReaderJC().readFile(filePath);



                // CntFichierCourant advances only for selected files, so it never passes the count
                // taken in the first pass.
                Bilan.calcBilanCsvLue[CntFichierCourant] = new v_CalcBilan();

                //Création d'un tableau des Bilans
                for (int k=0; k<8192;k++)
                {
                    try
                    {
                        //Si la date est renseigné, toute les autres valeurs ont à l'être aussi.
                        if  (VariableGeneral.valuesDATE[k]!=null)
                        {
                            // Only slots with a date are copied. The row that ended a file on
                            // "nan" also has a date, with its value slot left null. An unparsable
                            // date becomes the current time, as dateConverterOfCsv returns.
                            Bilan.calcBilanCsvLue[CntFichierCourant].setValuesDATE(k,dateConverterOfCsv(VariableGeneral.valuesDATE[k]));
                            Bilan.calcBilanCsvLue[CntFichierCourant].setValuesCAPTEUR(k,VariableGeneral.valuesCAPTEUR[k]);
                            Bilan.calcBilanCsvLue[CntFichierCourant].setValuesRELAIS(k,VariableGeneral.valuesRELAIS[k]);
                            Bilan.calcBilanCsvLue[CntFichierCourant].setValuesDATA(k,VariableGeneral.valuesDATA[k] );
                        }
                        else
                        {
                            System.out.println("phase2-LIST.SIZE="+VariableGeneral.valuesDATE[k]);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(this, "Erreur de copie du bilan : "+e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                // Kept in step with the selection test so each selected file gets exactly one
                // slot.
                CntFichierCourant++;
            }
        }
    }

    /**
     * Walks every in-period measurement of every loaded file and builds one Bilan row per full
     * hour (minutes and seconds both zero). The first in-period measurement is stored as a
     * baseline row with zero sums. Later measurements add to the hour's sum, rate extremes and
     * rises in level until a full-hour measurement stores them and resets them. Totals and
     * averages over the stored hours follow.
     */
    private void generateExtractData()
    {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Calendar rightNow = Calendar.getInstance();

        Boolean bacheJustDo = false;

        // Reference for the rate interval; it is set to the first slot of a file only while no row
        // has been stored, so the first measurement of a later file is timed against the last
        // measurement of the previous file.
        Date OLD_DATEMESURE = Calendar.getInstance().getTime();

        TextView textViewCSV = findViewById(R.id.textViewCSV);
        textViewCSV.setText(textViewCSV.getText()+Newligne+Newligne+"BILAN : Aperçu des données...");

        //Lire le bilan
        v_CalcBilan[] calcBilanCsvLue = Bilan.calcBilanCsvLue;
        // Number of rows stored so far; 0 means the baseline has not been taken and nothing is
        // accumulated yet.
        int Boucle = 0;
        float HauteurBache = 0;
        float cumulHeure = 0;
        // Only the baseline row ever stores 999999; each later hour starts from 1000000000 set at
        // the partial reset.
        float DonneesMini = 999999;
        float DonneesMaxi = 0;
        float TotalCumul = 0;
        float TotalM3H = 0;
        // Starts above 999999, so the baseline's DonneesMini is taken first and the final minimum
        // is never higher than 999999.
        float TotalMini = 1000000000;
        float TotalMaxi = 0;
        float CoefBache = 0;
        float TotalBacheHauteur = 0;
        float TotalBacheVolume = 0;
        float TotalCoef1 = 0;
        float TotalCoef2 = 0;
        float TotalCoef3 = 0;

        //POUR CHAQUES FICHIERS...
        for (v_CalcBilan v_calcBilan : calcBilanCsvLue)
        {
            //Tant qu'aucune heure n'est comptée, la référence est la première mesure du fichier.
            if (Boucle==0) { OLD_DATEMESURE = v_calcBilan.getValuesDATE(0); }
            // Every one of the 8192 slots is visited; the period test below skips measurements
            // outside BilanDebut..BilanFin, both ends included.
            for (int r = 0; r < 8192; r++)//valuesDATE
            {
                if (v_calcBilan.getExistDATA(r)) //soit valuesDATE[r] != null....
                {
                    Date DateMesure;
                    int JOURS, MOIS, ANNEE, HEURES, MINUTES, SECONDES;
                    try
                    {
                        DateMesure = v_calcBilan.getValuesDATE(r);

                        Boolean ValeurCourbant= false;

                        //Test sur la DATE.
                        if (((DateMesure.after(Bilan.getBilanDebut()) == true) && (DateMesure.before(Bilan.getBilanFin()) == true)) ||
                                (DateMesure.equals(Bilan.getBilanDebut()) == true) ||
                                (DateMesure.equals(Bilan.getBilanFin()) == true))
                            ValeurCourbant= true;
                        else
                            continue;

                        // Fields come from the default time zone of the device, as
                        // Calendar.getInstance does.
                        rightNow.setTime(DateMesure);
                        JOURS = rightNow.get(Calendar.DATE);
                        MOIS = rightNow.get(Calendar.MONTH)+1;
                        ANNEE = rightNow.get(Calendar.YEAR);
                        HEURES = rightNow.get(Calendar.HOUR_OF_DAY);
                        MINUTES = rightNow.get(Calendar.MINUTE);
                        SECONDES = rightNow.get(Calendar.SECOND);

                        //Quand le premier est initialisé
                        if (Boucle > 0)
                        {
                            System.out.println("----FIRST.légende=" + VariableGeneral.LireCSV.getLegende());

                            /*
                             * DATA...
                             * */
                            float valuesData;
                            // The legend tested is the header of the last file lectureDuCSV read,
                            // and it applies to the values of all files.
                            if (VariableGeneral.LireCSV.getLegende().contains("VOLUME"))
                                valuesData = v_calcBilan.getValuesDATA(r) / 1000;
                            else
                                valuesData = v_calcBilan.getValuesDATA(r);

                            // Example for the rate below: a value of 2 measured 600 s after the
                            // previous measurement gives 2 * (3600 / 600) = 12 per hour. The
                            // interval is in whole seconds of long arithmetic, the ratio in float.
                            TotalCumul += valuesData;
                            //Toujours la somme de l'heure
                            cumulHeure += valuesData;

                            //Débit ramené à l'heure selon l'intervalle avec la mesure précédente
                            float m3h = valuesData * (3600f / ((DateMesure.getTime() - OLD_DATEMESURE.getTime()) / 1000));
                            //Mini ?
                            if (DonneesMini > m3h)
                                DonneesMini = m3h;
                            //Maxi ?
                            // Two measurements at the same time give no rate (infinite).
                            if (DonneesMaxi < m3h && !Float.isInfinite(m3h))
                                DonneesMaxi = m3h;

                            /*
                             * BACHE *
                             */
                            System.out.println("----  SUITE.HauteurBache="+v_calcBilan.getValuesDATA(r)+"  LAST="+ HauteurBache + "  valCoefBache="+ CoefBache);

                            //Si c'est > que la précedante, c'est un depassement.
                            if (v_calcBilan.getValuesDATA(r) > HauteurBache)
                            {
                                // Only rises count. Levels 10, 12, 11, 15 give 2 (10 to 12) plus 4
                                // (11 to 15) = 6; the fall to 11 adds nothing. Raw values are
                                // used, never the /1000 value.
                                float Amplitude = v_calcBilan.getValuesDATA(r) - HauteurBache;
                                CoefBache += Amplitude;
                            }

                            //précédante Hauteur = maintenant
                            HauteurBache = v_calcBilan.getValuesDATA(r);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        continue;
                    }

                    //Seules les heures pleines sont enregistrées (sauf la toute première mesure).
                    if ((SECONDES != 0 || MINUTES != 0) && Boucle != 0)
                    {
                        // A measurement that is not on a full hour is only accumulated; it still
                        // becomes the reference so the next rate uses its own interval. The
                        // baseline (Boucle 0) is stored whatever its minutes.
                        OLD_DATEMESURE = DateMesure;
                        continue;
                    }

                    try
                    {
                        // The screen shows one line per stored row, either the hour's rise in
                        // level or the hour's sum, depending on the Bilan setting.
                        Boolean ActiverBache = Bilan.getBilanCalculActiverBache();
                        if (ActiverBache == true)
                        {
                            textViewCSV.setText(textViewCSV.getText()+Newligne+JOURS+"/"+MOIS+"/"+ANNEE+" n°"+(Boucle+1)+" "+HEURES+":"+MINUTES+ "H  Bache=" + String.format("%.1f", CoefBache)+"mm");
                        }
                        else
                        {
                            textViewCSV.setText(textViewCSV.getText()+Newligne+JOURS+"/"+MOIS+"/"+ANNEE+" n°"+(Boucle+1)+" "+HEURES+":"+MINUTES+"H  Moy=" + String.format("%.2f",cumulHeure));
                        }

                        //SAUVEGARDER L'HEURE !
                        System.out.println(DateMesure + " -> " +  JOURS + "/" +MOIS + "/" + ANNEE + " " + Boucle  + "H" + " " + HEURES + ":" + MINUTES + ":" +  SECONDES);
                        // One row per stored hour. The format-2 button requires at least two such
                        // date rows (the baseline and one hour) before returning to the caller.
                        Bilan.setDonneeDate(dateAjustFormat(JOURS,2)+"/" +dateAjustFormat(MOIS,2)+"/" + dateAjustFormat(ANNEE,4));
                        // Example: baseline at 10:00, then 2 at 10:30 and 3 at 11:00 give rates 2
                        // * 3600 / 1800 = 4 and 3 * 3600 / 1800 = 6, so the 11:00 row stores a sum
                        // of 5, minimum 4 and maximum 6. TotalCumul keeps running across all rows.
                        Bilan.setDonneeHeure(dateAjustFormat(HEURES,2)+":" + dateAjustFormat(MINUTES,2));
                        Bilan.setDonneeCumul(convertFloat(TotalCumul));
                        Bilan.setDonneeM3h(convertFloat(cumulHeure));
                        Bilan.setDonneeMini(convertFloat(DonneesMini));
                        Bilan.setDonneeMaxi(convertFloat(DonneesMaxi));
                        // The rise is divided by 1000 for the height and, multiplied by the Bilan
                        // coefficient, for the volume.
                        Bilan.setDonneeCoefBache(convertFloat(CoefBache / 1000));
                        Bilan.setDonneeCoefBacheVolume(convertFloat((Bilan.getBilanCalculCoefBache() * CoefBache) / 1000));
                        //coef1
                        Boolean ActiverCoef1 = Bilan.getBilanCalculActiver1();
                        if (ActiverCoef1 == true)
                        {
                            // Each enabled coefficient multiplies the hour's sum; the products are
                            // added up and later averaged over the stored hours.
                            Bilan.setDonneeCoef1(convertFloat(Bilan.getBilanCalculCoef1() * cumulHeure));
                            TotalCoef1 += Bilan.getBilanCalculCoef1() * cumulHeure;
                        }
                        //coef2
                        Boolean ActiverCoef2 = Bilan.getBilanCalculActiver2();
                        if (ActiverCoef2 == true)
                        {
                            Bilan.setDonneeCoef2(convertFloat(Bilan.getBilanCalculCoef2() * cumulHeure));
                            TotalCoef2 += Bilan.getBilanCalculCoef2() * cumulHeure;
                        }
                        //coef3
                        Boolean ActiverCoef3 = Bilan.getBilanCalculActiver3();
                        if (ActiverCoef3 == true)
                        {
                            Bilan.setDonneeCoef3(convertFloat(Bilan.getBilanCalculCoef3() * cumulHeure));
                            TotalCoef3 += Bilan.getBilanCalculCoef3() * cumulHeure;
                        }

                        //Totalise
                        if (TotalMini > DonneesMini)
                            TotalMini = DonneesMini;
                        //MAXI
                        if (TotalMaxi < DonneesMaxi)
                            TotalMaxi = DonneesMaxi;
                        // Totals take the hour's values before the partial reset below clears
                        // them.
                        TotalM3H += cumulHeure;
                        TotalBacheHauteur += CoefBache;//Hauteur
                        TotalBacheVolume += CoefBache;

                        //REMISE A ZERO PARTIELLE
                        DonneesMini = 1000000000;
                        // Mini restarts high and Maxi at 0 so the first rate of the next hour
                        // replaces both.
                        cumulHeure = 0;
                        DonneesMaxi = 0;
                        CoefBache = 0;

                        //Hauteur de référence pour l'heure suivante
                        HauteurBache = v_calcBilan.getValuesDATA(r);
                        System.out.println("----FIRST.HauteurBache=" + HauteurBache);
                        // Counted for the baseline too, so after the baseline and N hours Boucle
                        // equals N + 1.
                        Boucle++;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Full-hour and baseline measurements also become the reference for the next
                    // rate.
                    OLD_DATEMESURE = DateMesure;
                } //Fin si : valuesDATE[r] != null.
            }// fin du for (valuesDATE)
        }


        // At least one hour after the baseline is needed. With the baseline plus 3 hours, Boucle
        // is 4 and each average divides by 3.
        if (Boucle>1)
        {
            // Afficher les totaux
            Bilan.setTotalCumul(convertFloat(TotalCumul));
            Bilan.setTotalM3h(convertFloat(TotalM3H / (Boucle - 1)));
            Bilan.setTotalCoef1(convertFloat(TotalCoef1 / (Boucle - 1)));
            Bilan.setTotalCoef2(convertFloat(TotalCoef2 / (Boucle - 1)));
            Bilan.setTotalCoef3(convertFloat(TotalCoef3 / (Boucle - 1)));
            Bilan.setTotalMini(convertFloat(TotalMini));
            Bilan.setTotalMaxi(convertFloat(TotalMaxi));
            Bilan.setDonneeTotalCoefBache(convertFloat(TotalBacheHauteur / 1000));
            Bilan.setDonneeTotalCoefBacheVolume(convertFloat((TotalBacheVolume * Bilan.getBilanCalculCoefBache()) / 1000));
            // Index 0 reads back the total just stored with the setter above.
            textViewCSV.setText(textViewCSV.getText()+Newligne+"Totalisateur="+Bilan.getTotalCumul(0));
            textViewCSV.setText(textViewCSV.getText()+ Newligne+ "Moyenne.m3/h=" + Bilan.getTotalM3h(0));
            textViewCSV.setText(textViewCSV.getText()+ Newligne+ "Mini=" + Bilan.getTotalMini(0));
            textViewCSV.setText(textViewCSV.getText()+ Newligne+ "Maxi=" + Bilan.getTotalMaxi(0));

            Boolean ActiverBache = Bilan.getBilanCalculActiverBache();
            if (ActiverBache == true)
            {
                textViewCSV.setText(textViewCSV.getText() + Newligne + "Bache.Total.Hauteur=" + Bilan.getTotalCoefBache(0)+"m");
                textViewCSV.setText(textViewCSV.getText() + Newligne + "Bache.Total.Volume=" + Bilan.getTotalCoefBacheVolume(0)+"m3");
            }
            textViewCSV.setText(textViewCSV.getText()+Newligne+ "Moyenne.Coef1=" +Bilan.getTotalCoef1(0));
            textViewCSV.setText(textViewCSV.getText()+ Newligne+ "Moyenne.Coef2=" +Bilan.getTotalCoef2(0));
            textViewCSV.setText(textViewCSV.getText()+ Newligne+ "Moyenne.Coef3=" +Bilan.getTotalCoef3(0));

            textViewCSV.setText(textViewCSV.getText()+Newligne);
        }
        else
            textViewCSV.setText(textViewCSV.getText()+Newligne+Newligne+"AUCUNES DONNEES TROUVEES DANS L'INTERVALLE !");
    }

    /**
     * Formats with at most three decimals, a dot as decimal mark and no grouping; trailing zeros
     * are dropped, so 12.5 gives "12.5", and values below 1 have no leading zero, so 0.5 gives
     * ".5".
     */
    private String convertFloat(float valeur)
    {
        DecimalFormat dfDouble = new DecimalFormat("#######.###", DecimalFormatSymbols.getInstance(Locale.US));
        return dfDouble.format(valeur);
    }

    /**
     * Pads a day, month, hour or minute below 10 with a leading zero when Format is 2. With Format
     * 4, values below 2000 get the prefix 20; years of 2000 and more are kept as they are. Other
     * Format values return the plain number.
     */
    private String dateAjustFormat(int Valeur,int Format)
    {
        String SVal= String.valueOf(Valeur);

        if (Format==2)
        {
            if (Valeur<10) SVal="0"+Valeur;
        }

        if (Format==4)
        {
            if (Valeur<10) SVal="0"+Valeur;
            if (Valeur<2000) SVal="20"+Valeur;
        }

        return SVal;
    }

    /**
     * Parses the "date time" text stored by lectureDuCSV. The short pattern still accepts
     * zero-padded fields and four-digit years, since a year of more than two digits is read
     * literally. A failed parse shows a toast and returns the current time.
     */
    private Date dateConverterOfCsv(String dateInString)
    {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("d/M/yy H:m:s");

        try
        {
            date = formatter.parse(dateInString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            Toast.makeText(this, "Erreur de conversion de la date : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return date;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /*Lecture du documment CSV*/
    private void lectureDuCSV(String FileName)
    {
        //Définition du canvas
        TextView textViewCSV = findViewById(R.id.textViewCSV);
        VariableGeneral.CntProgress = 2;
        textViewCSV.setText(textViewCSV.getText()+Newligne+Newligne+"Ouverture du fichier : "+FileName);
        // Chaque lecture repart de drapeaux vides
        VariableGeneral.valuesCAPTEUR = new Boolean[8192];
        VariableGeneral.valuesRELAIS = new Boolean[8192];

        // A missing file is reported and the count set to 100, but execution still goes on to
        // readFile below.
        File file = new File(FileName);

        //Controler si le fichier existe.
        if(!file.exists())
        {
            System.out.println("Not find file ");
            Toast.makeText(this, "File not exist", Toast.LENGTH_SHORT).show();
            VariableGeneral.messageErreur+="Le fichier n'existe pas !"+file.getName();
            textViewCSV.setText(textViewCSV.getText()+Newligne+"-Le fichier n'existe pas !");
            VariableGeneral.CntProgress = 100;
        }

        VariableGeneral.CntProgress = 3;
        try {
            // Pauses the calling thread for 50 ms; here that is the UI thread.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The first four lines must be the device name, site name, legend and table number, in
        // that order.
        List <String> lecture = new CSVReaderJC().readFile(FileName);
        VariableGeneral.LireCSV.setNomAppareil(lecture.get(0));
        VariableGeneral.LireCSV.setNomDuSite(lecture.get(1));
        VariableGeneral.LireCSV.setLegende(lecture.get(2));
        // The table number is parsed outside the try below, so a non-numeric line makes this
        // method throw to its caller; the value is narrowed to a byte.
        VariableGeneral.LireCSV.setNumTable((byte) Integer.parseInt(lecture.get(3)));
        VariableGeneral.MessProgress= String.format("Lecture des données (%d)",lecture.size());

        try
        {
            VariableGeneral.NombreDATA = 0;
            int MaxValues = lecture.size();
            // Cap of 8196 lines = 4 header lines + 8192 data rows, matching the 8192-slot arrays
            // indexed by r - 4.
            if (MaxValues > 8196) MaxValues = 8196;
            System.out.println("phase1-LIST.SIZE="+String.valueOf(lecture.size()));

            String _DATE="", _HEURE="", _DATA="", _CAPTEUR="", _RELAIS="";

            //Récupérer les valeurs du CSV (les 4 premières lignes sont l'entête).
            int r=4;
            // Starts at index 4, the first data row.
            while (r<MaxValues)
            {
                String valeurDuFichier = lecture.get(r);

                try
                {
                    // Denominator counts lines after the 4 header lines, minus one more.
                    VariableGeneral.MessProgress= String.format("Lecture des données (%d/%d)",VariableGeneral.NombreDATA, (lecture.size()-5));
                }
                catch (Exception e)
                {
                    VariableGeneral.messageErreur+="\nERREUR.Lecture des données..."+e.getMessage();
                    e.printStackTrace();
                    VariableGeneral.CntProgress = 100;
                }

                // StopProgress is set by the dialog's cancel button, only offered when
                // viewProgress is called with enableCancel.
                if (VariableGeneral.StopProgress)
                    finish();

                //lister le contenue de chaque ligne point par point-virgule
                //DATE;HEURE;CAPTEUR;RELAIS;VALEUR
                String[] ValDuPointVirgul = valeurDuFichier.split(";");
                // Only non-empty fields count, so an empty column shifts later values down: "a;;b"
                // makes b the HEURE field. Fields past the fifth are ignored, and a field missing
                // from a row keeps the previous row's value.
                int numChamp=0;
                int z=0;
                while (z < ValDuPointVirgul.length)
                {
                    if (ValDuPointVirgul[z].length() > 0)
                    {
                        //DATE
                        if (numChamp==0)
                        {
                            try
                            {
                                _DATE = ValDuPointVirgul[z].replaceAll(";", "");
                            }
                            catch (Exception e)
                            {
                                VariableGeneral.messageErreur += "\nLireDiagnotic.DATE.catch:" + ValDuPointVirgul[z] + Newligne + e.getMessage();
                                VariableGeneral.messageErreur += "\nERREUR.LireDiagnostic.DATE..." + e.getMessage();
                                VariableGeneral.CntProgress = 100;
                            }
                        }
                        //HEURE
                        else if (numChamp==1)
                        {
                            try
                            {
                                _HEURE = ValDuPointVirgul[z].replaceAll(";", "");
                            }
                            catch (Exception e)
                            {
                                VariableGeneral.messageErreur += "\nLireDiagnotic.HEURE.catch:" + ValDuPointVirgul[z] + Newligne + e.getMessage();
                                VariableGeneral.messageErreur += "\nERREUR.LireDiagnostic.HEURE..." + e.getMessage();
                                VariableGeneral.CntProgress = 100;
                            }
                        }
                        //CAPTEUR
                        else if (numChamp==2)
                        {
                            try
                            {
                                _CAPTEUR = ValDuPointVirgul[z].replaceAll(";", "");
                            }
                            catch (Exception e)
                            {
                                VariableGeneral.messageErreur += "\nLireDiagnotic.CAPTEUR.catch:" + ValDuPointVirgul[z] + Newligne + e.getMessage();
                                VariableGeneral.messageErreur += "\nERREUR.LireDiagnostic.CAPTEUR..." + e.getMessage();
                                VariableGeneral.CntProgress = 100;
                            }
                        }
                        //RELAIS
                        else if (numChamp==3)
                        {
                            try
                            {
                                _RELAIS = ValDuPointVirgul[z].replaceAll(";", "");
                            }
                            catch(Exception e)
                            {
                                VariableGeneral.messageErreur += "\nLireDiagnotic.RELAIS.catch:" + ValDuPointVirgul[z] + Newligne + e.getMessage();
                                VariableGeneral.messageErreur += "\nERREUR.LireDiagnostic.RELAIS..." + e.getMessage();
                                VariableGeneral.CntProgress = 100;
                            }
                        }
                        //VALEUR
                        else if (numChamp==4)
                        {
                            try
                            {
                                _DATA = ValDuPointVirgul[z].replaceAll(";", "");
                            }
                            catch (Exception e)
                            {
                                VariableGeneral.messageErreur += "\nLireDiagnotic.VALEUR.catch:" + ValDuPointVirgul[z] + Newligne + e.getMessage();
                                VariableGeneral.messageErreur += "\nERREUR.LireDiagnostic.VALEUR..." + e.getMessage();
                                VariableGeneral.CntProgress = 100;
                            }
                        }

                        numChamp++;
                    }
                    z++;
                }//Fin du parcour sur la ligne.

                int NumValeur = r - 4;
                // Stored before the "nan" test, so the ending row has a date but no value and is
                // not counted.
                VariableGeneral.valuesDATE[NumValeur] = _DATE + " " + _HEURE;

                //Une valeur à "nan" marque la fin du tableau.
                if (_DATA.contains("nan"))
                {
                    //Terminer la boucle.
                    r=lecture.size();
                    System.out.println("FIN DE BOUCLE (lecture de 'nan'): -->" +NumValeur +" "+  _DATA);
                }
                else
                {
                    //Convertir dès la lecture. Pour le 1er calcul.
                    VariableGeneral.valuesDATA[NumValeur] = Float.parseFloat(_DATA.replaceAll(",","."));

                    // Only "1" is recorded, as true. Otherwise the slot stays null (cleared above).
                    if (_CAPTEUR.contains("1"))
                        VariableGeneral.valuesCAPTEUR[NumValeur] = true;
                    if (_RELAIS.contains("1"))
                        VariableGeneral.valuesRELAIS[NumValeur] = true;
                    // Since a "nan" ends the loop and every other row is counted, NombreDATA is
                    // also the first unfilled slot: rows 0 to 99 read and "nan" on the next one
                    // give 100. Values may use a comma, "12,5" reading as 12.5; a non-numeric
                    // value jumps to the catch below and ends reading.
                    VariableGeneral.NombreDATA++;
                }

                r++;
            }
        }
        catch(Exception e)
        {
            // Rows read before the failure remain in the arrays and NombreDATA.
            System.out.println("--------------erreur 2-------------"+e.getMessage());
            VariableGeneral.messageErreur+="\nERREUR.LireDiagnostic..."+e.getMessage();
            e.printStackTrace();
            VariableGeneral.CntProgress = 100;
        }

        //EXTRACTION DE L'ENTETE.
        VariableGeneral.CntProgress = 25;
        // Each header line is checked for its expected label; a mismatch shows a dialog and calls
        // finish, but the method still runs to its end.
        VariableGeneral.MessProgress= "Extraction de l'entête";
        List<String> EnteteValue = new ArrayList<String>();

        String NomDupareil = VariableGeneral.LireCSV.getNomAppareil();
        EnteteValue.add(RemovePartStr(NomDupareil));

        if (!NomDupareil.contains("Appareil :"))
        {
            Dialogue.ShowSimpleDialog("Erreur de lecture de l'entête", "Entete attendu = 'Appareil :', entete reçu = "+NomDupareil, R.drawable.sign_info_icon, context, handler, null, null);
            VariableGeneral.CntProgress = 100;
            finish();
        }
        System.out.println("--> Appareil : "+ RemovePartStr(NomDupareil));

        String Nom_du_site = VariableGeneral.LireCSV.getNomDuSite();
        EnteteValue.add(RemovePartStr(Nom_du_site));
        if (!Nom_du_site.contains("Nom du site"))
        {
            Dialogue.ShowSimpleDialog("Erreur de lecture de l'entête", "Entete attendu = 'Nom du site :', entete reçu = "+Nom_du_site, R.drawable.sign_info_icon, context, handler, null, null);
            VariableGeneral.CntProgress = 100;
            finish();
        }
        System.out.println("--> Nom Du Site : "+ RemovePartStr(Nom_du_site));

        String Legende = VariableGeneral.LireCSV.getLegende();
        EnteteValue.add(RemovePartStr(Legende));
        if (!Legende.contains("DATE;HEURE"))
        {
            Dialogue.ShowSimpleDialog("Erreur de lecture de l'entête", "Entete attendu = 'DATE;HEURE', entete reçu = "+Legende, R.drawable.sign_info_icon, context, handler, null, null);
            VariableGeneral.CntProgress = 100;
            finish();
        }
        System.out.println("--> Légende : "+ RemovePartStr(Legende));

        // Built from the byte read earlier, so it holds the decimal text of that number.
        String NumTable = String.valueOf( VariableGeneral.LireCSV.getNumTable());
        EnteteValue.add(RemovePartStr(NumTable));
        if (NumTable.length()<1)
        {
            Dialogue.ShowSimpleDialog("Erreur de lecture de l'entête", "Entete attendu = ''nombre'', entete reçu = "+NumTable, R.drawable.sign_info_icon, context, handler, null, null);
            VariableGeneral.CntProgress = 100;
            finish();
        }
        System.out.println("--> NumTable : "+ RemovePartStr(NumTable));


        //Resultat sur l'activité
        textViewCSV.setText(textViewCSV.getText()+Newligne+"-Nombre de données : " + VariableGeneral.NombreDATA);
        // 50 marks the end of reading; conversionDuCSV moves it on to 75 and 100.
        VariableGeneral.CntProgress = 50;
    }

    /*Conversion du format : regroupement des données par heure.*/
    private void conversionDuCSV(int format)
    {
        // Groups the rows read by lectureDuCSV into one line per hour, appended to resultCSV after
        // the four header lines. The values of a line are summed and its sensor and relay flags
        // combined with OR.
        resultCSV = VariableGeneral.LireCSV.getNomAppareil();

        resultCSV = resultCSV+Newligne+VariableGeneral.LireCSV.getNomDuSite();

        //Format 0 : en litres, sinon en m3.
        if (format==0)
            resultCSV = resultCSV+Newligne+VariableGeneral.LireCSV.getLegende();
        else
            resultCSV = resultCSV+Newligne+VariableGeneral.LireCSV.getLegende().replace("Litres","m3");

        resultCSV = resultCSV+Newligne+VariableGeneral.LireCSV.getNumTable();

        System.out.println("--> Conversion.Entete : "+resultCSV);

        // The first row (slot 0) sets the starting day and hour; at least one row must have been
        // read.
        int x=0;
        int JOURS=0;
        int MOIS=0;
        int ANNEE=0;

        // valuesDATE entries are "date time", split on the space; the date on '/', the time on
        // ':'.
        String[] DATEStr = VariableGeneral.valuesDATE[x].split(" ");
        String[] DateJOUR_M = DATEStr[0].split("/");
        int z=0;
        while (z < DateJOUR_M.length)
        {
            if (DateJOUR_M[z].length() > 0)
            {
                if (z==0)
                    JOURS = Integer.parseInt(DateJOUR_M[z]);
                if (z==1)
                    MOIS = Integer.parseInt(DateJOUR_M[z]);
                if (z==2)
                    ANNEE = Integer.parseInt(DateJOUR_M[z]);
            }
            z++;
        }

        String[] HeuresStr = DATEStr[1].split(":");
        int HEURES=0;
        int MINUTES=0;
        int SECONDES=0;
        int z2=0;
        while (z2 < HeuresStr.length)
        {
            if (HeuresStr[z2].length() > 0)
            {
                if (z2==0)
                    HEURES = Integer.parseInt(HeuresStr[z2]);
                if (z2==1)
                    MINUTES = Integer.parseInt(HeuresStr[z2]);
                if (z2==2)
                    SECONDES = Integer.parseInt(HeuresStr[z2]);
            }
            z2++;
        }

        String valuesDATE_Conv = "champ : "+VariableGeneral.valuesDATE[0];
        valuesDATE_Conv += Newligne+"jour    : "+JOURS;
        valuesDATE_Conv += Newligne+"mois    : "+MOIS;
        valuesDATE_Conv += Newligne+"année   : "+ANNEE;
        valuesDATE_Conv += Newligne+"heure   : "+HEURES;
        valuesDATE_Conv += Newligne+"minute  : "+MINUTES;

        // Signals that the header and the starting date are ready; the grouping loop follows.
        VariableGeneral.CntProgress = 75;

        float totalCumul=0;
        float cumulHeure=0;
        Boolean CaptInd = false;
        Boolean Relai = false;

        System.out.println("--> Conversion.DébutBoucle...");
        // Counts the hourly lines written.
        int NbJour=0;
        Boolean DateIncremmente = false;

        // The bound NombreDATA leaves out the "nan" ending row, whose date is stored but whose
        // value is not.
        for (int k=0; k<VariableGeneral.NombreDATA;k++)
        {
            String[] DateMesureStr = VariableGeneral.valuesDATE[k].split(" ");
            String[] DateSuite = DateMesureStr[0].split("/");
            for (int z3=0; z3 < DateSuite.length; z3++)
            {
                if (DateSuite[z3].length() > 0)
                {
                    // Any change of day, month, year or hour flags a new hour and updates the
                    // current value.
                    if (z3==0 && JOURS != Integer.parseInt(DateSuite[z3]))
                    {
                        JOURS = Integer.parseInt(DateSuite[z3]);
                        DateIncremmente = true;
                    }
                    if (z3==1 && MOIS != Integer.parseInt(DateSuite[z3]))
                    {
                        MOIS = Integer.parseInt(DateSuite[z3]);
                        DateIncremmente = true;
                    }
                    if (z3==2 && ANNEE != Integer.parseInt(DateSuite[z3]))
                    {
                        ANNEE = Integer.parseInt(DateSuite[z3]);
                        DateIncremmente = true;
                    }
                }
            }

            String[] HeuresSuite = DateMesureStr[1].split(":");
            for (int z4=0; z4 < HeuresSuite.length; z4++)
            {
                // Only the hour field is compared, so minutes and seconds never start a new line.
                if (HeuresSuite[z4].length() > 0 && z4==0 && HEURES != Integer.parseInt(HeuresSuite[z4]))
                {
                    HEURES = Integer.parseInt(HeuresSuite[z4]);
                    DateIncremmente = true;
                }
            }

            // The value is added before the line is written. Rows 10:00 (a), 10:30 (b), 11:00 (c),
            // 11:30 (d), 12:00 (e) give "11:0:0" with a+b+c, then "12:0:0" with d+e. Rows after
            // the last hour change are not written but stay in totalCumul.
            cumulHeure += VariableGeneral.valuesDATA[k];
            totalCumul += VariableGeneral.valuesDATA[k];

            if (VariableGeneral.valuesCAPTEUR[k] != null && VariableGeneral.valuesCAPTEUR[k])
                CaptInd = true;
            if (VariableGeneral.valuesRELAIS[k] != null && VariableGeneral.valuesRELAIS[k])
                Relai = true;

            //Au changement d'heure, écrire la ligne cumulée.
            if (DateIncremmente && k > 0)
            {
                NbJour++;
                // The line holds day/month/year, the hour with ":0:0", sensor flag, relay flag,
                // value; numbers are not zero-padded.
                resultCSV = resultCSV+Newligne+JOURS+"/"+MOIS+"/"+ANNEE+";"+HEURES+":0:0;";
                if (CaptInd)
                    resultCSV = resultCSV+"1;";
                else
                    resultCSV = resultCSV+"0;";
                if (Relai)
                    resultCSV = resultCSV+"1;";
                else
                    resultCSV = resultCSV+"0;";
                // Format 0 keeps litres, any other value divides by 1000 for m3, matching the
                // legend change above.
                if (format==0)
                    resultCSV = resultCSV+cumulHeure;
                else
                    resultCSV = resultCSV+(cumulHeure/1000);

                // The next hour's sum and flags start afresh.
                cumulHeure=0;
                DateIncremmente = false;
                CaptInd = false;
                Relai = false;
            }
        }

        TextView textViewCSV = findViewById(R.id.textViewCSV);

        // Locale.US formats with no decimals; the m3 figure is the plain float text.
        String Synthese = textViewCSV.getText() + Newligne + "Nombre de jours : " + NbJour + Newligne + "Cumul total (l) : " + String.format(Locale.US, "%.00f",totalCumul)+" litres";
        Synthese+= Newligne+"Cumul total (m3) : "+(totalCumul/1000)+" m3";
        textViewCSV.setText(Synthese);

        /*
         * MAITENANT LE RÉSULTAT.*
         */
        String Mess2 = Synthese+Newligne+Newligne+resultCSV;

        VariableGeneral.CntProgress = 100;

        // Separators become spaces only on screen; resultCSV keeps its ';' for the file.
        textViewCSV.setText(Mess2.replace(";"," "));
    }

    /**
     * Writes resultCSV next to the current file, then offers to open it.
     */
    private void CreerFichierCsvHoraire()
    {
        TextView textViewCSV = findViewById(R.id.textViewCSV);

        // The current file name must contain "DLK"; "ValH--" is inserted just before it, so
        // "x_DLK1.csv" becomes "x_ValH--DLK1.csv". Without "DLK", indexOf gives -1 and substring
        // throws.
        int positionDlk = RapportActivity.nomDuFichierActuel.indexOf("DLK");
        String debutDuNom =  RapportActivity.nomDuFichierActuel.substring(0,positionDlk);

        nouveauNomFichier = debutDuNom+"ValH--"+RapportActivity.nomDuFichierActuel.substring(positionDlk);

    /*--------------------------------------------------
    -  CRÉER MON FICHIER CSV
    -------------------------------------------------- */
        //créer un fichier CSV.
        File file = new File(nouveauNomFichier);
        BufferedWriter writer = null;
        FileWriter fileWriter = null;

        try
        {
            // FileWriter replaces any file already at that path.
            fileWriter = new FileWriter(file);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            VariableGeneral.messageErreur += Newligne + "Catch.FileWriter !="+e.getMessage();
        }


        try
        {
            //BORDEREAU D'ÉCRITURE, PLUS PERFORMANT QUE FILEWRITER
            writer = new BufferedWriter(fileWriter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            VariableGeneral.messageErreur += Newligne + "Catch.BufferedWriter !="+e.getMessage();
        }

        // The file could not be opened: nothing is written, and the user is told.
        if (writer == null)
        {
            Toast.makeText(this, "Erreur d'enregistrement du fichier CSV !", Toast.LENGTH_LONG).show();
            return;
        }

        try
        {
            // With the separator setting on, every '.' in the text becomes ',', so "12.5" is
            // written as "12,5".
            if (VariableGeneral.pref_SeparateurCSV)
                writer.write(resultCSV.replace('.',','));
            else
                writer.write(resultCSV);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            VariableGeneral.messageErreur += Newligne + "Catch.WriterSeparator !="+e.getMessage();
        }

        if(writer != null)
        {
            // le BufferedWriter est ouvert, alors fermons la
            try
            {
                // Closing flushes the buffered text to the file.
                writer.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                VariableGeneral.messageinfo += "\nBT '=' : Close CSV.";
            }
        }

        Toast.makeText(this, "Enregistrement CSV terminé !", Toast.LENGTH_LONG).show();
        textViewCSV.setText(textViewCSV.getText()+Newligne+Newligne+"<< Fichier CSV enregistré. >>");
        proposerAfficherCSV();
    }

    /**
     * Asks whether to open the written file; both answers close this screen.
     */
    private void proposerAfficherCSV()
    {
        //Proposer d'ouvrir le fichier créé.
        Dialogue.ShowConfirmationDialog("Ouvrir le nouveau fichier", "Voulez vous ouvrir le nouveau fichier\nConfirmer ?", R.drawable.sign_question_icon, context, handler,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Intent intent_open = new Intent(Intent.ACTION_VIEW);

                        // The extension comes from the file URI, and the MIME type from that
                        // extension.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File((new File(nouveauNomFichier)).getAbsolutePath())).toString());
                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        Uri uri;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.isma.dlk301.fileprovider", new File(nouveauNomFichier));
                        else
                            uri = Uri.fromFile(new File(nouveauNomFichier));

                        // The viewer receives read access to the content URI only through this
                        // flag.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            intent_open.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );//IMPORTANTES

                        intent_open.setDataAndType(uri, mimetype);//Important
                        try {
                            // No app able to show the file raises ActivityNotFoundException, which
                            // is shown as a toast.
                            startActivity(intent_open);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "Erreur de lecture du fichier !\n"+e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        // The screen closes whether or not a viewer was found.
                        finish();
                    }
                },new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Keeps the text after the last ';', or the whole text if there is none: "Appareil :;ABC"
     * gives "ABC".
     */
    private String RemovePartStr(String Libelle)
    {
        return Libelle.substring( Libelle.lastIndexOf( ';' ) + 1 );
    }

    /**
     * Shows a non-cancelable spinner dialog and starts a thread that mirrors
     * VariableGeneral.CntProgress and MessProgress into it every 200 ms until the count reaches
     * 100. v is not used.
     */
    public void viewProgress(View v, String title, Boolean enableCancel)
    {
        // Titles containing "Envoi" get the default style and upload icon; every other title gets
        // the custom style and download icon.
        if(!title.contains("Envoi"))
        {
            progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progress.setIcon(R.drawable.download_48);
        }
        else
        {
            progress = new ProgressDialog(this);
            progress.setIcon(R.drawable.upload_48);
        }

        progress.setTitle(title);
        progress.setMessage("Conversion du fichier CSV HORAIRE...");
        progress.setProgressNumberFormat("sec");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setProgress(0);
        // Cleared here so a cancel from an earlier dialog does not stop the next read.
        VariableGeneral.StopProgress =false;

        if(enableCancel)
        {
            progress.setButton(DialogInterface.BUTTON_NEGATIVE, "ANNULER", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    VariableGeneral.StopProgress= true;
                }
            });
        }
        progress.show();

        // The background thread only watches the shared count, so the work must raise it to 100 on
        // every path or the dialog stays open.
        new Thread() {

            public void run() {
                while(VariableGeneral.CntProgress <100) {

                    try {

                        Thread.sleep(200);// 0.2 seconde

                        progress.setProgress(VariableGeneral.CntProgress);
                        progress.setProgressNumberFormat(VariableGeneral.MessProgress);
                        progress.setMessage(VariableGeneral.MessProgress);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Dismiss the Dialog
                progress.dismiss();
                // Reset to 0 after dismissal, ready for the next use.
                VariableGeneral.CntProgress=0;
            }
        }.start();
    }

    /**
     * Returns RESULT_OK with an empty intent; the summary itself stays in the static Bilan fields.
     */
    private void returnToBilan()
    {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

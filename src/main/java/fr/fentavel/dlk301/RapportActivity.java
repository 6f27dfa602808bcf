/*
 * Lists the CSV files of the current site folder, lets the user filter them by kind, and offers
 * actions on the file the user taps. chargeListeFichier reads the folder held in
 * nomDuDossierActuel and splits each file name on "_" into a v_ListCSV entry. It binds a two-line
 * list, and a tap on a row stores the file's full path in nomDuFichierActuel before
 * ChoixActionCSVHoraire opens. That dialog runs the branch of each checked radio button: share,
 * convert, view, delete, chart or upload. Upload runs through exporter, which starts the polling
 * dialog of viewProgress and the CallAPI task; the two communicate only through the static
 * counter, message and reply fields.
 */
package fr.fentavel.dlk301;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RapportActivity extends AppCompatActivity {

    /**
     * Written by viewProgress and then read by its polling thread. Each call replaces it, so a
     * second upload started before the first finishes would take over the dialog the older thread
     * updates.
     */
    private static ProgressDialog progress;
    /**
     * Filter codes for chargeListeFichier, one per case of its switch: every CSV name, detail
     * files only, hourly files only, or start-dated files for the bilan.
     */
    private static final byte CHOIX_TOUS=0;
    private static final byte CHOIX_DETAILS=1;
    private static final byte CHOIX_HORAIRE=2;
    private static final byte CHOIX_BILAN=3;

    /**
     * Handed to every Dialogue call, including the calls made from the polling thread and from
     * CallAPI's background work.
     */
    private Handler handler = new Handler();
    /**
     * Holds the activity so that listeners and inner classes can build dialogs, where this would
     * refer to the listener instead.
     */
    private Context context=this;

    /**
     * Kept for other classes to read. The list that is actually displayed is rebuilt locally on
     * each chargeListeFichier call.
     */
    public static ArrayList<String> FichierListe = new ArrayList<>();
    public static ListView myListView;

    /**
     * Bare name, without the folder, of the last row tapped; it is set together with
     * nomDuFichierActuel.
     */
    public static String mCurrentFichier=null;

    private static String nomFichierLue="";
    private String Newligne=System.getProperty("line.separator");

    /**
     * Rebuilt on each chargeListeFichier call, with one entry per listed name in the adapter's
     * order, so one list position indexes both this array and the displayed row.
     */
    public static v_ListCSV[] ListeCSv=null;

    /**
     * Folder of the current site. The row click listener uses its path as the prefix of
     * nomDuFichierActuel.
     */
    public static File mCurrentFile=null;
    public static String nomDuDossierActuel ="";
    /**
     * Full path of the selected file. Every action in the choice dialog reads it, and so does
     * CallAPI on its background thread.
     */
    public static String nomDuFichierActuel ="";
    /**
     * Site token taken from the file name by ExtractSerialDlk, or "0" when the name has fewer than
     * two "_" tokens; CallAPI sends it as the "site" form field.
     */
    public static String nomDuSitePostHttp="0";
    Button getResult;
    /**
     * Last server reply. CallAPI writes it and the polling thread shows it once the counter
     * reaches 100; exporter clears it first, so a failed call shows an empty reply.
     */
    private static String reponseHttp="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapport);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The subtitle shows the full folder path, while chargeListeFichier titles the list with
        // only the last path segment.
        toolbar.setSubtitle(DLK301.mCurrentDossier);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Rechargement de la liste ...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                chargeListeFichier(CHOIX_TOUS);
            }
        });

        // Must be set before the first chargeListeFichier call below, because that call opens this
        // path as the folder to list.
        nomDuDossierActuel =DLK301.mCurrentDossier;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        chargeListeFichier(CHOIX_TOUS);
        final Button bBtnDetails = findViewById(R.id.BtnRapportDetails);
        final Button bBtnTous = findViewById(R.id.BtnRapportTous);
        final Button bBtnHoraire= findViewById(R.id.BtnRapportHoraire);
        // The "Tous" button starts highlighted because the initial load above uses CHOIX_TOUS.
        bBtnTous.setTextColor(getResources().getColor(R.color.colorVert));

        // Each filter button paints itself green and the other two white, then reloads with its
        // own filter. CHOIX_BILAN has no button and is reached only through btnBilan.
        bBtnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bBtnDetails.setTextColor(getResources().getColor(R.color.colorVert));
                bBtnHoraire.setTextColor(Color.WHITE);
                bBtnTous.setTextColor(Color.WHITE);
                chargeListeFichier(CHOIX_DETAILS);
            }
        });

        bBtnHoraire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bBtnDetails.setTextColor(Color.WHITE);
                bBtnHoraire.setTextColor(getResources().getColor(R.color.colorVert));
                bBtnTous.setTextColor(Color.WHITE);
                chargeListeFichier(CHOIX_HORAIRE);
            }
        });

        bBtnTous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bBtnDetails.setTextColor(Color.WHITE);
                bBtnHoraire.setTextColor(Color.WHITE);
                bBtnTous.setTextColor(getResources().getColor(R.color.colorVert));
                chargeListeFichier(CHOIX_TOUS);
            }
        });
    }

    /**
     * Builds and shows a horizontal progress dialog, then starts a thread that advances it. The
     * style and icon are chosen by whether msg contains "Envoi"; exporter passes a title without
     * it, so uploads get the download style. The dialog cannot be dismissed by touch, so it closes
     * only when the thread's counter reaches 100.
     */
    public void viewProgress(View v, String msg, Boolean enableCancel ) {
        if(!msg.contains("Envoi")){
            progress = new ProgressDialog(this,R.style.MyAlertDialogStyle);
            progress.setIcon(R.drawable.download_48);
        }
        else {
            progress = new ProgressDialog(this,R.style.MyAlertDialogStyleWrite);
            progress.setIcon(R.drawable.upload_48);
        }
        progress.setTitle(msg);
        progress.setMessage("Connexion web");
        // This format text is overwritten with MessProgress on every tick, so the bar shows a
        // status message instead of a count.
        progress.setProgressNumberFormat("sec");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setProgress(0);
        VariableGeneral.StopProgress=false;

        // The cancel button only raises StopProgress; the dialog itself stays until the loop below
        // ends.
        if(enableCancel)
            progress.setButton(DialogInterface.BUTTON_NEGATIVE, "ANNULER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VariableGeneral.StopProgress = true;
                }
            });
        progress.show();
        // Ticks once per second: it sleeps, copies CntProgress to the bar, then adds 1. CallAPI
        // jumps the shared counter to 2, 5, 10, and then 95 on success or 90 on failure. From 95
        // the loop needs five more ticks to reach 100 and from 90 it needs ten. If CallAPI never
        // moves the counter, the loop ends after about 100 seconds.
        final Thread t = new Thread() {
            public void run() {
                while (VariableGeneral.CntProgress < 100) {
                    try {
                        // From 95 upward the status line is forced to this text on every tick,
                        // replacing whatever CallAPI last wrote.
                        if(VariableGeneral.CntProgress>=95)
                            VariableGeneral.MessProgress="Communication en cours...";

                        sleep(1000);
                        progress.setProgress(VariableGeneral.CntProgress);
                        progress.setProgressNumberFormat(VariableGeneral.MessProgress);
                        VariableGeneral.CntProgress++;
                        System.out.println("Http.Cnt = "+VariableGeneral.CntProgress +" -> message : "+VariableGeneral.MessProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                progress.dismiss();
                // The reply text has "Array" replaced by "REPONSE :". An empty reponseHttp means
                // the request failed or the body was empty.
                Dialogue.ShowSimpleDialog("Message du serveur",reponseHttp.replace("Array","REPONSE :"),R.drawable.sign_info_icon,context,handler,null,null);
                // Reset here as well as in exporter, so a later upload starts the bar from zero.
                VariableGeneral.CntProgress=0;

            }
        };
        t.start();
    }

    /**
     * Reloads the list with CHOIX_BILAN, which rebuilds ListeCSv with only "DEB" names that lack
     * "VALH", before Bilan opens. The visible list keeps that filter until onRestart reloads it
     * with CHOIX_TOUS.
     */
    private void btnBilan()
    {
        chargeListeFichier(CHOIX_BILAN);
        startActivity(new Intent(this,Bilan.class));
    }


    /**
     * Builds the action dialog for the file in nomDuFichierActuel. On OK each radio button is
     * tested in its own if, in a fixed order, and runs its branch. One try block covers all of
     * them, so an exception in any branch shows a toast and the dialog is still dismissed.
     */
    private void ChoixActionCSVHoraire(){
        AlertDialog.Builder ChxFormat=new AlertDialog.Builder(context);
        ChxFormat.setTitle("ACTION SUR LE FICHIER CSV");
        View Choix = LayoutInflater.from(context).inflate(R.layout.fragment_csv_horaire, null);
        final RadioButton ChoixPartager = Choix.findViewById(R.id.radio_partager);
        final RadioButton ChoixCreerCSVLitres = Choix.findViewById(R.id.radio_creerCSVLitres);
        final RadioButton ChoixCreerCSVm3 = Choix.findViewById(R.id.radio_creerCSVm3);
        final RadioButton ChoixEditerCSV = Choix.findViewById(R.id.radio_editerCSV);
        final RadioButton ChoixcreerCSVBilan = Choix.findViewById(R.id.radio_creerCSVBilan);
        final RadioButton ChoixGraphique = Choix.findViewById(R.id.radio_graphique);
        final RadioButton ChoixDeleteCSV = Choix.findViewById(R.id.radio_deleteCSV);
        final RadioButton ChoixExporter = Choix.findViewById(R.id.radio_exporter_web);

        String ssTitre=nomDuFichierActuel;
        TextView ssTitreView =Choix.findViewById(R.id.sousTitreFragmentCsvHoraire);

        // Keeps the last "/" segment as the subtitle. For example "/x/y/A_B.csv" splits into "",
        // "x", "y", "A_B.csv", and the loop ends on "A_B.csv".
        try {
            String[] monTitre = ssTitre.split("/");
            for(int i=0;i<monTitre.length;i++)
                ssTitre=monTitre[i];
        }
        catch (Exception ex){ System.out.println("Erreur de lecture du nom du fichier pour le sous titre !");}

        ssTitreView.setText(ssTitre);
        // The chart is the preselected action, so pressing OK straight away opens GraphicActivity.
        ChoixGraphique.setChecked(true);

        ChxFormat.setView(Choix);
        ChxFormat.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                try {
                    if (ChoixPartager.isChecked()) {
                        partager();
                    }
                    if (ChoixCreerCSVLitres.isChecked()) {
                        // Conversion is refused when the name, in lower case, contains "valh" or
                        // "bilan". Those files are already hourly, and the user gets a warning
                        // instead.
                        if(!nomDuFichierActuel.toLowerCase().contains("valh") && !nomDuFichierActuel.toLowerCase().contains("bilan")) {
                            Intent createCSVLitre = new Intent(RapportActivity.this, CSVConverterActivity.class);
                            // The FORMAT extra tells CSVConverterActivity which output to build: 0
                            // from the litres button here, 1 from the m3 button below.
                            createCSVLitre.putExtra("FORMAT", 0);
                            startActivity(createCSVLitre);
                        }
                        else {Dialogue.ShowSimpleDialog("Erreur de fichier", "Le fichier CSV sélectionné est déjà au format horaire :"+Newligne+nomDuFichierActuel, R.drawable.sign_warning_icon,context, handler,null,null );}
                    }
                    if (ChoixCreerCSVm3.isChecked()){
                        if(!nomDuFichierActuel.toLowerCase().contains("valh") && !nomDuFichierActuel.toLowerCase().contains("bilan")) {
                            Intent createCSVm3 = new Intent(RapportActivity.this, CSVConverterActivity.class);
                            createCSVm3.putExtra("FORMAT", 1);
                            startActivity(createCSVm3);
                        }
                        else {Dialogue.ShowSimpleDialog("Erreur de fichier", "Le fichier CSV sélectionné est déjà au format horaire :"+Newligne+nomDuFichierActuel, R.drawable.sign_warning_icon,context, handler,null,null );}
                    }
                    if (ChoixcreerCSVBilan.isChecked()) {
                        btnBilan();
                    }
                    if (ChoixEditerCSV.isChecked()) {
                        afficheCSV();
                    }
                    if (ChoixGraphique.isChecked()) {
                        // Both flags are cleared before GraphicActivity starts, so it begins in
                        // its default state without a flow calculation.
                        VariableGeneral.alreadyStart=false;
                        VariableGeneral.faireCalculDebit=false;
                        Intent openGraphic = new Intent(RapportActivity.this, GraphicActivity.class);
                        startActivity(openGraphic);
                    }
                    if (ChoixDeleteCSV.isChecked()) {
                        effaceCSV();
                    }
                    if (ChoixExporter.isChecked()) {
                        // Upload needs any connected network; otherwise only an error dialog is
                        // shown.
                        if (isConnectingToInternet(RapportActivity.this)) {
                            Toast.makeText(getApplicationContext(), "Accès internet validé", Toast.LENGTH_LONG).show();
                            exporter();
                        }
                        else {
                            System.out.print("internet is not available");
                            Dialogue.ShowSimpleDialog("Connexion internet", "Aucune connexion internet, veuillez connecter votre appareil pour utiliser cette fonction", R.drawable.sign_error_icon, context, handler, null, null);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                dialog.dismiss();
            }
        });
        ChxFormat.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        ChxFormat.show();
    }

    /**
     * Returns true as soon as any network listed by getAllNetworkInfo is in state CONNECTED. It
     * returns false when the service or the list is null or no entry is connected. A connected
     * network does not prove that the server can be reached.
     */
    public static boolean isConnectingToInternet(Context context){
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }


    /**
     * exporter les données
     */
    private void exporter(){
        // This test is case-sensitive, unlike the lower-case tests in the list filters, so a name
        // with "bilan" in lower case passes through to the upload.
        if (nomDuFichierActuel.contains("BILAN")){
            Dialogue.ShowSimpleDialog("Fichier incompatible",
                    "Le fichier BILAN :\n\n"+new File(new File(nomDuFichierActuel).getAbsolutePath()).getName()+"\n\nN'est pas compatible pour l'exportation vers le serveur.",
                    R.drawable.sign_error_icon,
                    context,
                    handler,
                    null,null);
        }
        else {
            // ExtractSerialDlk must run here before CallAPI starts, because it also sets
            // nomDuSitePostHttp, which the background task reads. The counter and reply are reset
            // before viewProgress starts its thread, so that thread cannot act on values left by
            // an earlier upload.
            String httpClient = VariableGeneral.pref_Client;
            String httpId = ExtractSerialDlk();
            VariableGeneral.MessProgress = "Intialisation de connexion...";
            VariableGeneral.CntProgress = 0;
            reponseHttp="";
            viewProgress(null, "Communication avec le serveur", false);
            try {
                // execute only queues the task, so this catch covers errors at start-up and not
                // failures inside doInBackground. Setting the counter to 90 makes the progress
                // thread close within about ten seconds.
                new CallAPI(httpId, httpClient).execute();
            } catch (Exception e) {
                e.printStackTrace();
                VariableGeneral.CntProgress=90;
                Dialogue.ShowSimpleDialog("Connexion au serveur","Connexion impossible au serveur "+VariableGeneral.pref_Serveur+" : "+e.getMessage(),R.drawable.sign_error_icon,context,handler,null,null);
            }
        }
    }

    /**
     * Extraction du numéro de série à partir du nom de fichier
     * @return numéro de série
     */
    private String ExtractSerialDlk (){
        String Result="0";
        String [] monNom=nomDuFichierActuel.split("/");
        for(String item:monNom){
            if(item.contains(".csv")) {
                String[] monTitre = item.split("_");
                for (String it : monTitre) {
                    System.out.println("item = "+it);
                    if (it.contains("DLK"))
                        Result = it.replace("DLK", "");
                }
                // récuperer le nom du site
                try{
                    // A segment with no "_" has only one token, so index 1 throws and the site
                    // falls back to "0".
                    nomDuSitePostHttp=monTitre[1];
                }
                catch (Exception exception){
                    System.out.println("nomDuSiteHttp Catch : "+exception.getMessage());
                    nomDuSitePostHttp="0";
                }
            }
        }
        Result = Result.replace("ValH--","");
        System.out.println("Serial = "+Result);
        System.out.println("Site = "+nomDuSitePostHttp);
        return Result;
    }

    /**
     * Opens the selected file in an external viewer. The MIME type is looked up from the file's
     * extension and may be null for unknown extensions. From Android N a FileProvider content URI
     * with a read grant is used, and older versions get a plain file URI. Any exception, for
     * example when no app can handle the intent, becomes a toast.
     */
    private void afficheCSV(){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(new File(nomDuFichierActuel).getAbsolutePath())).toString());
            String mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                    FileProvider.getUriForFile(context.getApplicationContext(), "com.isma.dlk301.fileprovider", new File(nomDuFichierActuel))
                    :
                    Uri.fromFile(new File(nomDuFichierActuel));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, mimeType);
            startActivity(intent);
        }
        catch (Exception exception){
            Toast.makeText(this, "Erreur de lecture du fichier !\n"+exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void effaceCSV(){

        // The delete runs only after confirmation. When the file no longer exists nothing happens,
        // no message appears and the list is not reloaded.
        Dialogue.ShowConfirmationDialog("Effacer un fichier CSV","Voulez vous effacer le fichier CSV :\n"+nomDuFichierActuel+"\n\nConfirmer ?",R.drawable.sign_question_icon,
                context,
                handler,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final File monFichierAEffacer = new File(nomDuFichierActuel);
                        if(monFichierAEffacer.exists()){
                            if(monFichierAEffacer.delete()){
                                Toast.makeText(RapportActivity.this,"Fichier supprimé : "+monFichierAEffacer.getPath(),Toast.LENGTH_SHORT).show();
                                System.out.println("file Deleted :" + monFichierAEffacer.getPath());
                            }
                            else {
                                Toast.makeText(RapportActivity.this,"Impossible de supprimer le fichier : "+monFichierAEffacer.getPath(),Toast.LENGTH_SHORT).show();
                                System.out.println("file not Deleted :" + monFichierAEffacer.getPath());
                            }
                            // After a delete attempt, successful or not, the list is reloaded with
                            // the unfiltered CHOIX_TOUS.
                            chargeListeFichier(CHOIX_TOUS);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Lists the plain files of nomDuDossierActuel that pass the chosen filter and sorts them in
     * reverse. For each name it fills a v_ListCSV in ListeCSv, then binds the adapter and click
     * listener. The adapter and listener both index by position into lists built in this same
     * call, which keeps rows, metadata and click targets aligned.
     */
    private void chargeListeFichier(byte ChoixFichier){


        ArrayList<String> listeFichiers=new ArrayList<>();
        ListView menuListe = findViewById(R.id.listFichier);

        // Each load appends a trace line to the shared messageinfo text.
        VariableGeneral.messageinfo+=Newligne+"ReadRapportFolder:"+nomDuDossierActuel;
        System.out.println(">>>> ReadRapportFolder:"+nomDuDossierActuel);
        mCurrentFile = new File(nomDuDossierActuel);
        String nomDossierActuel=mCurrentFile.getName();
        System.out.println(">>>> ReadRapportFolder:"+nomDossierActuel);
        TextView titreListe=findViewById(R.id.TextTitreListe);
        titreListe.setText("SITE : "+nomDossierActuel);
        File[] files = mCurrentFile.listFiles();
        for (File file : files) {
                if(file.isFile()){
                    switch (ChoixFichier) {
                        // Tous: any name containing "csv" anywhere, in any case, not only as the
                        // extension.
                        case CHOIX_TOUS:
                            if (file.getName().toLowerCase().contains("csv")) {
                                listeFichiers.add(file.getName());
                                System.out.println(" -------- FileChoix.TOUS "+file.getName()+"  ");
                            }
                            break;
                        // Détails: CSV names that contain neither "valh" nor "bilan".
                        case CHOIX_DETAILS:
                            if (file.getName().toLowerCase().contains("csv") && !file.getName().toLowerCase().contains("valh") && !file.getName().toLowerCase().contains("bilan")) {
                                listeFichiers.add(file.getName());
                                System.out.println(" -------- FileChoix.DETAIL "+file.getName()+"  ");
                            }
                            break;
                        // Horaire: CSV names that contain "VALH" or "BILAN", in any case.
                        case CHOIX_HORAIRE:
                            if (file.getName().toLowerCase().contains("csv") && (file.getName().toUpperCase().contains("VALH")||file.getName().toUpperCase().contains("BILAN")) ) {
                                listeFichiers.add(file.getName());
                                System.out.println(" -------- FileChoix.HORAIRE "+file.getName()+"  ");
                            }
                            break;
                        // Bilan: CSV names that contain "DEB" but not "VALH".
                        case CHOIX_BILAN:
                            if (file.getName().toLowerCase().contains("csv") && !file.getName().toUpperCase().contains("VALH") && file.getName().toUpperCase().contains("DEB")) {
                                listeFichiers.add(file.getName());
                                System.out.println(" -------- FileChoix.BILAN "+file.getName()+"  ");
                            }
                            break;

                    }
                }
        }

        // tri des noms de fichiers en ordre inverse
        Collections.sort(listeFichiers, Collections.reverseOrder());

        int iL=0;
        // Sized from the filtered list on every call, so ListeCSv never keeps entries from an
        // earlier filter.
        ListeCSv = new v_ListCSV[listeFichiers.size()];
        System.out.println(" -------- NOMBRE TOTAL DE FICHIERS "+listeFichiers.size());
        // Décomposition du nom en ses éléments
        for(String item:listeFichiers){
            ListeCSv[iL] = new v_ListCSV();
            ListeCSv[iL].setFileName(item);
            // "vide" until token 2 gives a start date, so a name without one is still drawn.
            ListeCSv[iL].setDateDebut("vide");
            // Type 1 marks names containing "VALH". The adapter then labels the row "CSV HORAIRE"
            // instead of "CSV ORIGINAL".
            if (item.toUpperCase().contains("VALH")) ListeCSv[iL].setTypeFile((byte)1);
            else ListeCSv[iL].setTypeFile((byte)0);
            // Token 0 is read as the device name, token 1 as the site, token 2 as the start and
            // token 3 as the end. Names with fewer tokens leave the later fields at their
            // defaults.
            String[] detail=item.split("_");
            for(int i=0;i<detail.length;i++){
                switch (i){
                    case 0:
                        // For BILAN names the dates are marked "vide" here, but tokens 2 and 3
                        // still overwrite them when the name also contains "DEB".
                        if (item.toUpperCase().contains("BILAN")) {
                            ListeCSv[iL].setDateDebut("vide");
                            ListeCSv[iL].setDateFin("vide");
                        }
                        ListeCSv[iL].setNomAppareil(detail[i].replaceAll("_", ""));
                        break;
                    case 1:
                        if (item.toUpperCase().contains("BILAN")) {
                            ListeCSv[iL].setDateDebut("vide");
                            ListeCSv[iL].setDateFin("vide");
                        }
                        ListeCSv[iL].setNomDuSite(detail[i].replaceAll("_", ""));
                        break;
                    case 2:
                        // Only names containing "DEB" carry dates. The first four characters of
                        // the token are dropped, and the rest must be "date time" separated by a
                        // space. For example, "YYYY-MM-DD hh,mm,ss" gives the date "YYYY/MM/DD"
                        // and the time "hh:mm:ss". A token with no space makes champs[1] throw.
                        if (item.toUpperCase().contains("DEB")) {
                            String dateHeure = detail[i].substring(4).replaceAll("_", "");
                            String[] champs = dateHeure.split(" ");
                            ListeCSv[iL].setDateDebut(champs[0].replaceAll("-", "/"));
                            ListeCSv[iL].setHeureDebut(champs[1].replaceAll(",", ":"));
                        }
                        else ListeCSv[iL].setDateDebut("vide");
                        break;
                    // The end token is parsed like the start token, with spaces also stripped from
                    // each half. Without "DEB" only the end date is marked "vide" and the end time
                    // is not set.
                    case 3:
                        if (item.toUpperCase().contains("DEB")) {
                            String dateHeure = detail[i].substring(4).replaceAll("_", "");
                            String[] champs = dateHeure.split(" ");
                            ListeCSv[iL].setDateFin(champs[0].replaceAll(" ", "").replaceAll("-", "/"));
                            ListeCSv[iL].setHeureFin(champs[1].replaceAll(" ", "").replaceAll(",", ":"));
                        }
                        else ListeCSv[iL].setDateFin("vide");
                        break;
                }
            }
                System.out.println(">>>>LISTE>>>> " + iL + " ----Create.File.ListCSV---- " + ListeCSv[iL].getFileName() + "  " + ListeCSv[iL].getTypeFile() + "  " + ListeCSv[iL].getDateDebut() + "  " + ListeCSv[iL].getHeureDebut() + "  " + ListeCSv[iL].getDateFin() + "  " + ListeCSv[iL].getHeureFin() + "  ");
            iL++;
        }
        for(String item:listeFichiers){
           System.out.println("------->ORDER>" + item);
        }

        // The array keeps the sorted order of listeFichiers, so an adapter position equals an
        // index into ListeCSv.
        String[] il=new String[listeFichiers.size()];
        il=listeFichiers.toArray(il);

        // Each row is drawn from ListeCSv[position]. A "vide" start date gives a device-name title
        // with a subtitle cut from token 2. Any other start date gives an ORIGINAL or HORAIRE
        // title with a start and end range.
        menuListe.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_2, android.R.id.text1, il){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView text1 = view.findViewById(android.R.id.text1);
                TextView text2 = view.findViewById(android.R.id.text2);

                text1.setGravity(Gravity.CENTER);
                text1.setTextSize(20);
                text2.setGravity(Gravity.CENTER);
                text2.setTextSize(15);

                // The subtitle takes the first 14 characters of token 2, turns "-" into "/" and
                // each space into " début à ". With fewer than three tokens, ssTitre stays "- -
                // -", and substring(0, 14) on that throws; the error is ignored, so ". . ." is
                // shown.
                if(ListeCSv[position].getDateDebut().contains("vide")){
                    text1.setText("CSV "+ListeCSv[position].getNomAppareil());
                    text1.setTextColor(getResources().getColor(R.color.colorPrimaryClair));
                    String sssTitre=". . .";
                    try {
                        String MonFichier = listeFichiers.get(position);
                        String[] monTitre = (MonFichier.split("_"));
                        String ssTitre="- - -";
                        for (int i = 0; i < monTitre.length; i++)
                            if(i==2)ssTitre = (monTitre[i]);
                        sssTitre = ssTitre.substring(0, 14).replace("-", "/").replace(" ", " début à ");
                    }
                    catch (Exception ignored){}
                    text2.setText(sssTitre);

                }
                else{
                    if (ListeCSv[position].getTypeFile()==0) {
                        text1.setText("CSV ORIGINAL");
                        text1.setTextColor(Color.BLACK);
                    }
                    else {
                        text1.setText("CSV HORAIRE");
                        text1.setTextColor(getResources().getColor(R.color.colorPrimaryClair));
                    }
                    String dateDebut=ListeCSv[position].getDateDebut();
                    String dateFin=ListeCSv[position].getDateFin();
                    try {
                        // Reorders "YYYY/MM/DD" into "DD/MM/YYYY" using character positions 8, 5
                        // to 7 and 0 to 4. A shorter string throws and keeps its original text; if
                        // only the end date fails, the start date is already converted.
                        dateDebut = dateDebut.substring(8) + "/" + dateDebut.substring(5, 7) + "/" + dateDebut.substring(0, 4);
                        dateFin = dateFin.substring(8) + "/" + dateFin.substring(5, 7) + "/" + dateFin.substring(0, 4);
                    }
                    catch (Exception ignored){ System.out.println("Erreur de conversion de date du fichier CSV"); }
                    text2.setText("du  "+dateDebut+"  à  "+ListeCSv[position].getHeureDebut()+"\nau  "+dateFin+"  à  "+ListeCSv[position].getHeureFin());
                }
                return view;
            }

        });

        menuListe = findViewById(R.id.listFichier);
        menuListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The listener is replaced on every load and reads the listeFichiers of that same
                // call, so a position always maps to the name shown in that row.
                mCurrentFichier=listeFichiers.get(position);
                // fichier complet dans nomDuFichierActuel
                nomDuFichierActuel =mCurrentFile+"/"+listeFichiers.get(position);
                ChoixActionCSVHoraire();
            }
        });

    }
    /**
     * Builds a send intent addressed to the configured e-mail, with a text body and the CSV
     * attached. The URI choice matches afficheCSV: a FileProvider URI with a read grant from
     * Android N onward.
     */
    public void partager() {
        File fileWithinMyDir = new File(nomDuFichierActuel);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{VariableGeneral.pref_Courriel});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Fichier CSV de votre DLK");
        Calendar rightNow = Calendar.getInstance();
        String texteEnvoi = "Date/heure de l'envoi : ";

        // Each date and time field is padded by hand to two digits, so day 5 becomes "05". MONTH
        // is zero-based in Calendar, hence the +1.
        if(rightNow.get(Calendar.DAY_OF_MONTH)<10)
            texteEnvoi = texteEnvoi+ "0"+String.valueOf(rightNow.get(Calendar.DAY_OF_MONTH));
        else
            texteEnvoi = texteEnvoi+ String.valueOf(rightNow.get(Calendar.DAY_OF_MONTH));
        if((rightNow.get(Calendar.MONTH)+1)<10)
            texteEnvoi = texteEnvoi+ "/0"+String.valueOf((rightNow.get(Calendar.MONTH)+1));
        else
            texteEnvoi = texteEnvoi+ "/"+String.valueOf((rightNow.get(Calendar.MONTH)+1));
        if(rightNow.get(Calendar.YEAR)<9)
            texteEnvoi =texteEnvoi+ "/200"+String.valueOf(rightNow.get(Calendar.YEAR));
        else
            texteEnvoi =texteEnvoi+ "/"+String.valueOf(rightNow.get(Calendar.YEAR));
        if(rightNow.get(Calendar.HOUR_OF_DAY)<10)
            texteEnvoi =texteEnvoi+ " 0"+String.valueOf(rightNow.get(Calendar.HOUR_OF_DAY));
        else
            texteEnvoi =texteEnvoi+ " "+String.valueOf(rightNow.get(Calendar.HOUR_OF_DAY));
        if(rightNow.get(Calendar.MINUTE)<10)
            texteEnvoi =texteEnvoi+ ":0"+String.valueOf(rightNow.get(Calendar.MINUTE));
        else
            texteEnvoi =texteEnvoi+ ":"+String.valueOf(rightNow.get(Calendar.MINUTE));
        if(rightNow.get(Calendar.SECOND)<10)
            texteEnvoi =texteEnvoi+ ":0"+String.valueOf(rightNow.get(Calendar.SECOND));
        else
            texteEnvoi =texteEnvoi+ ":"+String.valueOf(rightNow.get(Calendar.SECOND));

        texteEnvoi =texteEnvoi+ "\n\nIdentifiant : "+VariableGeneral.pref_RaisonSocial;

        // The site name in the message is the last "/" segment of the current folder path.
        texteEnvoi =texteEnvoi+ "\n\nNom du site : "+DLK301.mCurrentDossier.substring(DLK301.mCurrentDossier.lastIndexOf("/")+1);
        texteEnvoi = texteEnvoi + "\n\nEmplacement du fichier :\n"+fileWithinMyDir.toString();
        sendIntent.putExtra(Intent.EXTRA_TEXT, texteEnvoi+"\n\n");
        Uri uri=(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                FileProvider.getUriForFile(context.getApplicationContext(),"com.isma.dlk301.fileprovider",fileWithinMyDir)
                :
                Uri.fromFile(fileWithinMyDir);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sendIntent, "Partage du fichier CSV..."));
    }

    /**
     * Uploads the selected CSV as a multipart POST on a background thread. Its only outputs are
     * the static CntProgress, MessProgress and reponseHttp fields, which the viewProgress thread
     * polls. The varargs and the returned string are not used.
     */
    public class CallAPI extends AsyncTask<String, String, String> {
        String serialString;
        String clientString;

        public CallAPI(String serial, String client) {
            this.serialString=serial;
            this.clientString=client;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            MediaType MEDIA_TYPE_CSV = MediaType.parse("text/csv");
            OkHttpClient client = new OkHttpClient();
            String urlString;
            // A server preference that contains the default host maps to that host's fixed upload
            // endpoint; any other value is used as the full URL.
            if(VariableGeneral.pref_Serveur.equals("serveur-csv.example")||VariableGeneral.pref_Serveur.contains("serveur-csv.example"))
                urlString="https://serveur-csv.example/post_csv/index.php";
            else
                urlString=VariableGeneral.pref_Serveur;

            System.out.println("http "+urlString);
            System.out.println("serial "+serialString);
            System.out.println("client "+clientString);
            System.out.println("site "+nomDuSitePostHttp);
            VariableGeneral.CntProgress=2;

            File csv = new File(new File(nomDuFichierActuel).getAbsolutePath());

            Log.e("File Name",csv.getName()+"===========");
            System.out.println("File Name "+csv.getName()+"==========="+csv.getAbsolutePath());

            // A missing file is only logged. The request is still built, and the send below then
            // fails and is handled by one of its catch blocks.
            if(!csv.exists())
                System.out.println("FICHIER :"+csv.getName()+" INTROUVABLE !");

            // Form fields are the serial, client, site and a fixed origin label, plus the file
            // sent as text/csv under its bare name.
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("serial",serialString)
                    .addFormDataPart("client", clientString)
                    .addFormDataPart("site", nomDuSitePostHttp)
                    .addFormDataPart("provenance", "EXEMPLE VP ANDROID")
                    .addFormDataPart("fichier", csv.getName(), RequestBody.create(MEDIA_TYPE_CSV,csv))
                    .build();
            VariableGeneral.CntProgress=5;
            VariableGeneral.MessProgress="Connexion...";
            Request request = null;
            // If the request cannot be built, for example from a malformed URL, it stays null and
            // the counter is set to 90. The send below then fails and reaches a catch.
            try {
                request = new Request.Builder()
                        .url(urlString)
                        .post(formBody)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
                VariableGeneral.CntProgress=90;
            }

            try {
                VariableGeneral.CntProgress=10;
                try {
                    // Waits three seconds before sending, so the bar climbs from 10 through the
                    // polling ticks first.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Response response = client.newCall(request).execute();

                System.out.println("-----------RESPONSE--POST-------------");
                System.out.println(response);
                // The whole body is read into reponseHttp before the counter is set to 95. The
                // progress thread shows it about five seconds later, whatever the HTTP status was.
                reponseHttp = response.body().string();
                System.out.println(reponseHttp);
                System.out.println("FIN.http");
                VariableGeneral.CntProgress = 95;
            } catch (IOException e) {
                e.printStackTrace();
                // On failure the counter moves to 90, so the progress dialog closes about ten
                // ticks later and then shows the empty reply.
                VariableGeneral.CntProgress=90;
                Dialogue.ShowSimpleDialog("Connexion au serveur","Connexion impossible au serveur "+urlString,R.drawable.sign_error_icon,context,handler,null,null);
            }
            catch (Exception ex){
                VariableGeneral.CntProgress=90;
                Dialogue.ShowSimpleDialog("Connexion au serveur","Connexion impossible au serveur "+urlString,R.drawable.sign_error_icon,context,handler,null,null);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, and it acts like the back button.
        if(item.getItemId()!= android.R.id.home)
            return super.onOptionsItemSelected(item);
        onBackPressed();
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another activity, such as a converter or Bilan, reloads the unfiltered
        // list so that new or deleted files show and ListeCSv matches the rows again.
        chargeListeFichier(CHOIX_TOUS);
    }
}

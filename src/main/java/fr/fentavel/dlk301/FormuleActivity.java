/*
 * Shows the height-to-flow formulas from a master XML list and from user XML files in
 * Documents/LOGISMA_VP/UTILISATEUR_XML as a searchable grid, then imports the coefficients of a
 * chosen formula into the current site. onCreate loads the master list, and chargeGridViewFormule
 * builds the grid with user formulas first, from getDataFormule or, while the user types, from
 * getDataFormuleFiltrer. A tap finds the entry again by name and calcul text and opens a details
 * dialog. Its Importer button calls importerFormule or importerUserFormule, which parse the rows
 * into the coefficient fields and ask for confirmation. Only on confirm does copieDesCoefs write
 * to VariableGeneral.SiteEnCours; the editor for the calcul type then opens and this screen
 * finishes. The static positionFormule and modifUserXML.xmlValues are shared state, and the latter
 * holds one user file at a time, so readUserXmlFile(2, rank) must run before index 0 is read.
 */
package fr.fentavel.dlk301;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormuleActivity extends AppCompatActivity {
    private GridView gridViewFormule;
    private GridViewFormuleAdapter gridAdapterFormule;
    /**
     * Kind of formula being imported: 1 for K(L+Ah)(B+h)^N, 2 for the four power terms, 3 for the
     * 25-point table. importerFormule and importerUserFormule set it, and copieDesCoefs and the
     * confirmation handlers both branch on it, so it must be set before either of them runs.
     */
    public byte TypeCalcul;
    /**
     * Static, so the five type 1 coefficients outlive this screen; an import that reads fewer than
     * five rows leaves the slots it does not reach at their earlier values.
     */
    public static float coefK,coefL,coefA,coefB,coefN;
    /**
     * Type 2 coefficients, read in the order C1, N1, C2, N2 and so on, and copied to the site
     * grouped as C1 to C4, then N1 to N4.
     */
    public float coefC1,coefN1,coefC2,coefN2,coefC3,coefN3,coefC4,coefN4;
    /**
     * Holds either an index into the master list or the rank of a user XML file. Each details
     * dialog sets it back to its own formula when Importer is pressed, and importerFormule and
     * importerUserFormule read it under those two meanings.
     */
    public static int positionFormule=1;
    /**
     * Heights and flows of a point table, indexed by row. copieDesCoefs copies all 25 slots, so
     * rows the table lacks keep 0 or whatever an earlier import in this instance wrote. A table
     * longer than 25 rows throws an index error, which the Importer handler catches and reports
     * with a toast.
     */
    public float[] PPPh = new float[25];
    public float[] PPPq = new float[25];

    /**
     * Adapter of the last user details dialog; the master dialog uses a local adapter of the same
     * name instead.
     */
    private ArrayAdapter<String> myadapter;
    /**
     * Created on the main thread during construction and handed to Dialogue for both confirmation
     * dialogs.
     */
    private android.os.Handler handler = new android.os.Handler();

    /**
     * This activity, used to build every dialog, inflater and list adapter below.
     */
    private Context context = this;
    List<XmlValuesModel> myData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formule);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(VariableGeneral.AppName);

        // The button changes nothing; it only tells the user that this list is edited elsewhere.
        FloatingActionButton fab = findViewById(R.id.fabFormule);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Pour modifier cette liste de formule utiliser l'application ISMA logTools.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        toolbar.setTitle("Mes formules");

        // The toolbar is set as the action bar again after the title change, and the up arrow
        // enabled next comes back as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Gestion du contenu XML
        try {
            // main runs before readerXML, and each call is tried on its own, so a failure is only
            // printed and the screen still opens. The grid, the tap search and the dialogs all
            // read the master list from modifXML.xmlValues.
            new modifXML().main(null);

        } catch (Exception e){e.printStackTrace();}
        try {
            new modifXML().readerXML();

        } catch (Exception e){e.printStackTrace();}

        // GESTION GRIDVIEW
        chargeGridViewFormule(false, "","","");

    }

    /**
     * Rebuilds the grid adapter on every call and registers the tap and search listeners again.
     * With filtrer true the name search feeds getDataFormuleFiltrer; otherwise the search field is
     * cleared without submitting, kept expanded, and getDataFormule is used.
     */
    private void chargeGridViewFormule(Boolean filtrer,String contenuFiltre, String Famille, String Type) {
        SearchView filtreSearchView=findViewById(R.id.inputSearch);

        // intialisation de la gridview
        gridViewFormule = findViewById(R.id.gridViewFormule);
        // On rempli la grille avec les formules de la liste XML
        if(filtrer){
            // Each keystroke lands here, so the whole list is rebuilt from the XML data every
            // time, including a fresh parse of each user file.
            gridAdapterFormule = new GridViewFormuleAdapter(this, R.layout.formule_item_layout, getDataFormuleFiltrer(contenuFiltre));
        } else {
            filtreSearchView.setQuery("", false);
            filtreSearchView.setIconified(false);
            gridAdapterFormule = new GridViewFormuleAdapter(this, R.layout.formule_item_layout, getDataFormule(contenuFiltre,Famille,Type));
        }
        gridViewFormule.setAdapter(gridAdapterFormule);

        // Gestion des évènements click
        gridViewFormule.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            // The grid item holds no index, so the entry is matched back to its source by name and
            // calcul text. Names containing '*' skip the user-file search and go straight to the
            // master search below.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // On recherche si la formule venant d'être sélectionner est une formule User si elle n'est pas une formule Master
                if (gridAdapterFormule.getItem(position).getNom().contains("*")) {
                } else {
                    // Mode 0 returns the file count as text; each pass then reloads one file with
                    // mode 2, so index 0 of modifUserXML.xmlValues is that file during the test.
                    int sizeFormUser=Integer.valueOf(readUserXmlFile(0,0));
                    // There is no early exit. Every user file with the same name and a matching
                    // calcul opens its own dialog, which keeps its own file rank for Importer.
                    for (int j = 0; j < sizeFormUser; j++) {
                        // On lis une à une les formules user grâce à modifUserXML.xmlvalues
                        readUserXmlFile(2,j);
                        // Si on a trouvé la formule (recherche sur le nom) !
                        if (modifUserXML.xmlValues.getFORM_NAME().get(0).contains(gridAdapterFormule.getItem(position).getNom())
                         && modifUserXML.xmlValues.getFORM_CALCUL().get(0).contains(gridAdapterFormule.getItem(position).getCalcul())
                         &&gridAdapterFormule.getItem(position).getNom().equals(modifUserXML.xmlValues.getFORM_NAME().get(0))) {
                            // User dialogs always use index 0 because modifUserXML.xmlValues only
                            // holds the file loaded by readUserXmlFile(2,j). The dialog keeps the
                            // file rank j, set just before, which importerUserFormule reloads.
                            // On redéfini la position de la formule dans le global
                            positionFormule=j;
                            fragmentInfosFormuleUser(0);

                        }

                    }
                }
                // On cherche ensuite la formule dans la liste des formules Master
                Integer sizeFormMaster = modifXML.xmlValues.sizeFORM_ID();
                // This search runs even after a user formula matched. A master match then opens a
                // second dialog and sets positionFormule to the master index; the user dialog sets
                // its own rank back on Importer. A name that contains the grid name and has the
                // same length is the same name.
                for (int j=0;j<sizeFormMaster;j++) {
                    // Si on a trouvé la formule Master (recherche sur le nom) !
                    if (modifXML.xmlValues.getFORM_NAME().get(j).contains(gridAdapterFormule.getItem(position).getNom())
                            && modifXML.xmlValues.getFORM_CALCUL().get(j).contains(gridAdapterFormule.getItem(position).getCalcul())
                            && gridAdapterFormule.getItem(position).getNom().length() == modifXML.xmlValues.getFORM_NAME().get(j).length()) {
                        // alors on affiche la formule en formatage "fragmentInfosFormule"
                        fragmentInfosFormule(j);
                        // On redéfini la position de la formule dans le global
                        positionFormule=j;
                        // Setting j to the size ends the loop, so only the first matching master
                        // entry opens a dialog.
                        j = sizeFormMaster;

                    }
                }
            }


        });
        // Définition de la clause de recherche dans la grille
        if(filtreSearchView != null){
            // Registered again on each rebuild; nothing is registered when the view is missing.
            filtreSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit handling to the SearchView; filtering already
                    // happens on each change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Uppercased with the French locale, the same locale getDataFormuleFiltrer
                    // applies to names, so case is ignored: typing 'dbk' matches a formula named
                    // 'Dbk 3'.
                    chargeGridViewFormule(true, newText.toUpperCase(Locale.FRANCE), "", "");
                    return false;
                }
            });
        }
    }

    /**
     * Ranks count only names containing .xml in any case ('A.XML' counts; 'notes.txt' and
     * subfolders do not), in the order listFiles returns them. Mode 2 therefore relies on that
     * order staying the same between calls. Modes 0 and 1 parse every XML file, so
     * modifUserXML.xmlValues ends on the last one parsed, while mode 2 parses only the file at
     * rang.
     */
    public static String readUserXmlFile(int modeSelection,int rang){
        //--------------------------------------------
        // Gestion du contenu XML !
        // On charge dans la mémoire les valeurs des fichiers XML du dossier Documents/LOGISMA_VP/UTILISATEUR_XML
        // Ensuite il y a plusieurs modes de travail :
        // modeSelection=0 --> Retourne le nombre de fichiers XML existants
        // modeSelection=1 --> Charge un à un tous les fichiers XML et retourne le NOM de la formule du fichier en position RANG
        // modeSelection=2 --> Charge uniquement le fichier XML en position RANG et retourne le NOM de sa formule (0 est le premier rang)
        String filePath1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString()+"/LOGISMA_VP/UTILISATEUR_XML";
        File pathdir1=new File(filePath1);
        // Created when absent. A folder that still does not exist makes listFiles return null,
        // which is handled just below.
        if (!pathdir1.exists()){
            System.out.println("CreateDir:pathExist:"+pathdir1.toString());
            pathdir1.mkdirs();
        }
        File MonDossier1 = new File(filePath1);
        File[] ListeFichier = MonDossier1.listFiles();
        // A folder that cannot be listed (no storage permission) counts as holding no file.
        if (ListeFichier == null) ListeFichier = new File[0];
        String NomXMLfichierACHARGER="";
        int nbXML = 0;
        // On parcours la liste des fichiers du dossier
        for (File fichier : ListeFichier) {
            // Si c'est un fichier
            if (fichier.isFile()) {
                if (fichier.getName().toLowerCase().contains(".xml")) {
                    System.out.println("--->Fichier liste XML : " + fichier);
                    // Set for every XML file met, before the load test, so after the loop it
                    // refers to the last XML file listed, even in mode 2.
                    VariableGeneral.fileXML = fichier;
                    // On lis une à une les formules user grâce à modifUserXML.xmlvalues
                    if (modeSelection != 2 || (modeSelection == 2 && rang == nbXML)) {
                        try {
                            // main and readerXML are tried separately, as for the master list, so
                            // a file that fails to parse is only printed and the loop goes on.
                            new modifUserXML().main(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            new modifUserXML().readerXML();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // On lis le nom du XML en position rang
                        if (rang == nbXML){
                            // As in every user lookup in this class, the name is read at index 0
                            // of the file just parsed.
                            NomXMLfichierACHARGER=modifUserXML.xmlValues.getFORM_NAME().get(0);
                        }
                    }
                    // nbXML counts XML files only, so other files and folders take no rank.
                    nbXML++;
                }

            } else {
                // Les sous-répertoires sont ignorés
                if (fichier.isDirectory()) {
                }
            }
        }

        // With no XML file, mode 0 returns "0" and modes 1 and 2 return an empty name; any other
        // mode also returns empty.
        if (modeSelection == 0){return String.valueOf(nbXML);}
        if (modeSelection == 1 || modeSelection == 2){return NomXMLfichierACHARGER;}

        return "";
    }

    /**
     * Builds the grid list with user formulas first and master formulas after, keeping those whose
     * family, type and calcul contain every non-empty filter. The if/else chain picks the branch
     * for the exact set of non-empty filters, widest first: famille "A", type "" and calcul "1"
     * fall to the famille-and-calcul branch. When all three filters are empty, no branch of the
     * chain applies and only the final test adds the entry, so nothing is added twice.
     */
    public ArrayList<FormuleItem> getDataFormule(String filtreFamille,String filtreType,String filtreCalcul) {
        // Liste des formules
        final ArrayList<FormuleItem> items = new ArrayList<>();

        // On ajoute toutes les formules de l'utilisateur en tête de liste
        int sizeFormUser=Integer.valueOf(readUserXmlFile(0,0));
        for (int i = 0; i < sizeFormUser; i++){
            // On lis une à une les formules user grâce à modifUserXML.xmlvalues
            readUserXmlFile(2,i);
                    if(filtreFamille.length() >0 && filtreType.length()>0 && filtreCalcul.length()>0) {
                        if (modifUserXML.xmlValues.getFORM_FAMILLE().get(0).contains(filtreFamille) && modifUserXML.xmlValues.getFORM_TYPE().get(0).contains(filtreType) && modifUserXML.xmlValues.getFORM_CALCUL().get(0).contains(filtreCalcul)) {
                            items.add(new FormuleItem((modifUserXML.xmlValues.getFORM_FAMILLE().get(0)),(modifUserXML.xmlValues.getFORM_TYPE().get(0)),(modifUserXML.xmlValues.getFORM_CALCUL().get(0)), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                        }
                    }else{
                        if(filtreFamille.length() >0 && filtreType.length()>0) {
                            if (modifUserXML.xmlValues.getFORM_FAMILLE().get(0).contains(filtreFamille) && modifUserXML.xmlValues.getFORM_TYPE().get(0).contains(filtreType)) {
                                items.add(new FormuleItem((modifUserXML.xmlValues.getFORM_FAMILLE().get(0)),(modifUserXML.xmlValues.getFORM_TYPE().get(0)),(modifUserXML.xmlValues.getFORM_CALCUL().get(0)), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                            }
                        }else{
                            if(filtreFamille.length() >0 && filtreCalcul.length()>0) {
                                if (modifUserXML.xmlValues.getFORM_FAMILLE().get(0).contains(filtreFamille) && modifUserXML.xmlValues.getFORM_CALCUL().get(0).contains(filtreCalcul)) {
                                    items.add(new FormuleItem((modifUserXML.xmlValues.getFORM_FAMILLE().get(0)),(modifUserXML.xmlValues.getFORM_TYPE().get(0)),(modifUserXML.xmlValues.getFORM_CALCUL().get(0)), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                                }
                            }else{
                                if(filtreType.length() >0 && filtreCalcul.length()>0) {
                                    if (modifUserXML.xmlValues.getFORM_TYPE().get(0).contains(filtreType) && modifUserXML.xmlValues.getFORM_CALCUL().get(0).contains(filtreCalcul)) {
                                        items.add(new FormuleItem((modifUserXML.xmlValues.getFORM_FAMILLE().get(0)),(modifUserXML.xmlValues.getFORM_TYPE().get(0)),(modifUserXML.xmlValues.getFORM_CALCUL().get(0)), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                                    }
                                }else{
                                    if(filtreFamille.length() >0) {
                                        if (modifUserXML.xmlValues.getFORM_FAMILLE().get(0).contains(filtreFamille)) {
                                            items.add(new FormuleItem((modifUserXML.xmlValues.getFORM_FAMILLE().get(0)),(modifUserXML.xmlValues.getFORM_TYPE().get(0)),(modifUserXML.xmlValues.getFORM_CALCUL().get(0)), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                                        }
                                    }else{
                                        if(filtreType.length() >0) {
                                            if (modifUserXML.xmlValues.getFORM_TYPE().get(0).contains(filtreType)) {
                                                items.add(new FormuleItem((modifUserXML.xmlValues.getFORM_FAMILLE().get(0)),(modifUserXML.xmlValues.getFORM_TYPE().get(0)),(modifUserXML.xmlValues.getFORM_CALCUL().get(0)), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                                            }
                                        }else{
                                            if(filtreCalcul.length() >0) {
                                                if (modifUserXML.xmlValues.getFORM_CALCUL().get(0).contains(filtreCalcul)) {
                                                    items.add(new FormuleItem((modifUserXML.xmlValues.getFORM_FAMILLE().get(0)),(modifUserXML.xmlValues.getFORM_TYPE().get(0)),(modifUserXML.xmlValues.getFORM_CALCUL().get(0)), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs after the chain, not inside it, so with no filter every user formula is
                    // listed.
                    if(filtreFamille.length()==0 && filtreType.length()==0 && filtreCalcul.length()==0) {
                        items.add(new FormuleItem((modifUserXML.xmlValues.getFORM_FAMILLE().get(0)),(modifUserXML.xmlValues.getFORM_TYPE().get(0)),(modifUserXML.xmlValues.getFORM_CALCUL().get(0)), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                    }

        }

        // On ajoute ensuite toutes les formules de base
        Integer sizeFormMaster = modifXML.xmlValues.sizeCOEFFICIENT();
        // Bounded by sizeCOEFFICIENT() and reading index i from each list of modifXML.xmlValues,
        // so each of those lists must hold at least that many entries.
        for (int i=0;i<sizeFormMaster;i++){
                if(filtreFamille.length() >0 && filtreType.length()>0 && filtreCalcul.length()>0) {
                    if (modifXML.xmlValues.getFORM_FAMILLE().get(i).contains(filtreFamille) && modifXML.xmlValues.getFORM_TYPE().get(i).contains(filtreType) && modifXML.xmlValues.getFORM_CALCUL().get(i).contains(filtreCalcul)) {
                        items.add(new FormuleItem((modifXML.xmlValues.getFORM_FAMILLE().get(i)),(modifXML.xmlValues.getFORM_TYPE().get(i)),(modifXML.xmlValues.getFORM_CALCUL().get(i)), modifXML.xmlValues.getFORM_NAME().get(i)));
                    }
                }else{
                    if(filtreFamille.length() >0 && filtreType.length()>0) {
                        if (modifXML.xmlValues.getFORM_FAMILLE().get(i).contains(filtreFamille) && modifXML.xmlValues.getFORM_TYPE().get(i).contains(filtreType)) {
                            items.add(new FormuleItem((modifXML.xmlValues.getFORM_FAMILLE().get(i)),(modifXML.xmlValues.getFORM_TYPE().get(i)),(modifXML.xmlValues.getFORM_CALCUL().get(i)), modifXML.xmlValues.getFORM_NAME().get(i)));
                        }
                    }else{
                        if(filtreFamille.length() >0 && filtreCalcul.length()>0) {
                            if (modifXML.xmlValues.getFORM_FAMILLE().get(i).contains(filtreFamille) && modifXML.xmlValues.getFORM_CALCUL().get(i).contains(filtreCalcul)) {
                                items.add(new FormuleItem((modifXML.xmlValues.getFORM_FAMILLE().get(i)),(modifXML.xmlValues.getFORM_TYPE().get(i)),(modifXML.xmlValues.getFORM_CALCUL().get(i)), modifXML.xmlValues.getFORM_NAME().get(i)));
                            }
                        }else{
                            if(filtreType.length() >0 && filtreCalcul.length()>0) {
                                if (modifXML.xmlValues.getFORM_TYPE().get(i).contains(filtreType) && modifXML.xmlValues.getFORM_CALCUL().get(i).contains(filtreCalcul)) {
                                    items.add(new FormuleItem((modifXML.xmlValues.getFORM_FAMILLE().get(i)),(modifXML.xmlValues.getFORM_TYPE().get(i)),(modifXML.xmlValues.getFORM_CALCUL().get(i)), modifXML.xmlValues.getFORM_NAME().get(i)));
                                }
                            }else{
                                if(filtreFamille.length() >0) {
                                    if (modifXML.xmlValues.getFORM_FAMILLE().get(i).contains(filtreFamille)) {
                                        items.add(new FormuleItem((modifXML.xmlValues.getFORM_FAMILLE().get(i)),(modifXML.xmlValues.getFORM_TYPE().get(i)),(modifXML.xmlValues.getFORM_CALCUL().get(i)), modifXML.xmlValues.getFORM_NAME().get(i)));
                                    }
                                }else{
                                    if(filtreType.length() >0) {
                                        if (modifXML.xmlValues.getFORM_TYPE().get(i).contains(filtreType)) {
                                            items.add(new FormuleItem((modifXML.xmlValues.getFORM_FAMILLE().get(i)),(modifXML.xmlValues.getFORM_TYPE().get(i)),(modifXML.xmlValues.getFORM_CALCUL().get(i)), modifXML.xmlValues.getFORM_NAME().get(i)));
                                        }
                                    }else{
                                        if(filtreCalcul.length() >0) {
                                            if (modifXML.xmlValues.getFORM_CALCUL().get(i).contains(filtreCalcul)) {
                                                items.add(new FormuleItem((modifXML.xmlValues.getFORM_FAMILLE().get(i)),(modifXML.xmlValues.getFORM_TYPE().get(i)),(modifXML.xmlValues.getFORM_CALCUL().get(i)), modifXML.xmlValues.getFORM_NAME().get(i)));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Same unfiltered case as for user formulas: every master entry is added.
                if(filtreFamille.length()==0 && filtreType.length()==0 && filtreCalcul.length()==0) {
                    items.add(new FormuleItem((modifXML.xmlValues.getFORM_FAMILLE().get(i)),(modifXML.xmlValues.getFORM_TYPE().get(i)),(modifXML.xmlValues.getFORM_CALCUL().get(i)), modifXML.xmlValues.getFORM_NAME().get(i)));
                }
        }

        // An empty list is returned when nothing matches, and the grid then shows nothing.
        return items;
    }

    /**
     * Name-only search used while typing. A formula is kept when its name, uppercased with the
     * French locale, contains the filter, which the caller has already uppercased. An empty filter
     * keeps everything, user formulas first and then master, as in getDataFormule.
     */
    public ArrayList<FormuleItem> getDataFormuleFiltrer(String FiltreNomFormule) {
        // Liste des formules
        final ArrayList<FormuleItem> items = new ArrayList<>();

        // On ajoute toutes les formules de l'utilisateur en tête de liste
        int sizeFormUser=Integer.valueOf(readUserXmlFile(0,0));
        for (int i = 0; i < sizeFormUser; i++){

            // On lis une à une les formules user grâce à modifUserXML.xmlvalues
            readUserXmlFile(2,i);
            if(FiltreNomFormule.length()>0) {
                if (modifUserXML.xmlValues.getFORM_NAME().get(0).toUpperCase(Locale.FRANCE).contains(FiltreNomFormule)) {
                    items.add(new FormuleItem((modifUserXML.xmlValues.getFORM_FAMILLE().get(0)),(modifUserXML.xmlValues.getFORM_TYPE().get(0)),(modifUserXML.xmlValues.getFORM_CALCUL().get(0)), modifUserXML.xmlValues.getFORM_NAME().get(0)));
                }
            }else {
                items.add(new FormuleItem((modifUserXML.xmlValues.getFORM_FAMILLE().get(0)),(modifUserXML.xmlValues.getFORM_TYPE().get(0)),(modifUserXML.xmlValues.getFORM_CALCUL().get(0)), modifUserXML.xmlValues.getFORM_NAME().get(0)));
            }
        }

        // On ajoute ensuite toutes les formules de base
        Integer sizeFormMaster = modifXML.xmlValues.sizeCOEFFICIENT();
        for (int i=0;i<sizeFormMaster;i++){
            if(FiltreNomFormule.length()>0) {
                if (modifXML.xmlValues.getFORM_NAME().get(i).toUpperCase(Locale.FRANCE).contains(FiltreNomFormule)) {
                    items.add(new FormuleItem((modifXML.xmlValues.getFORM_FAMILLE().get(i)),(modifXML.xmlValues.getFORM_TYPE().get(i)),(modifXML.xmlValues.getFORM_CALCUL().get(i)), modifXML.xmlValues.getFORM_NAME().get(i)));
                }
            }else {
                items.add(new FormuleItem((modifXML.xmlValues.getFORM_FAMILLE().get(i)),(modifXML.xmlValues.getFORM_TYPE().get(i)),(modifXML.xmlValues.getFORM_CALCUL().get(i)), modifXML.xmlValues.getFORM_NAME().get(i)));
            }
        }

        return items;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the help item handled below.
        getMenuInflater().inflate(R.menu.menu_formule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives with this id and acts as Back.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        // Aide
        if (id == R.id.action_aide) {
            // Help shows the same hint as the floating button.
            Toast.makeText(getApplicationContext(), "Pour modifier cette liste de formule utiliser l'application ISMA logTools.", Toast.LENGTH_LONG).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a master formula from modifXML.xmlValues at index position, listing its coefficients
     * or points. The Importer button captures position so the import uses this entry even after
     * later taps.
     */
    private void fragmentInfosFormule(int position) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("FORMULE n°" + modifXML.xmlValues.getFORM_ID().get(position)+" - "+modifXML.xmlValues.getFORM_NAME().get(position));

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the dialog takes the view through setView; the lint
        // warning for that is suppressed.
        @SuppressLint("InflateParams") View myLayout = inflater.inflate(R.layout.infoformule_fragment, null);
        TextView ValInfosHMAX = myLayout.findViewById(R.id.ValInfosHMAX);
        TextView ValInfosHPLEIN = myLayout.findViewById(R.id.ValInfosHPLEIN);
        TextView ValInfosQMAX = myLayout.findViewById(R.id.ValInfosQMAX);
        TextView ValInfosFAMILLE = myLayout.findViewById(R.id.ValInfosFAMILLE);
        TextView ValInfosTYPE = myLayout.findViewById(R.id.ValInfosTYPE);
        TextView ValInfosCALCUL = myLayout.findViewById(R.id.ValInfosCALCUL);
        ListView infosList = myLayout.findViewById(R.id.infosList);
        TextView infosSousTitre=myLayout.findViewById(R.id.infosSousTitre);
        infosSousTitre.setText("");

        // Heights are shown in mm and the maximum flow in m3/h, with the stored text printed as is
        // and the unit appended.
        ValInfosHMAX.setText(modifXML.xmlValues.getFORM_HMAX().get(position)+" mm");
        ValInfosHPLEIN.setText(modifXML.xmlValues.getFORM_HPLEIN().get(position)+" mm");
        ValInfosQMAX.setText(modifXML.xmlValues.getFORM_QMAX().get(position)+" m3/h");
        ValInfosFAMILLE.setText(modifXML.xmlValues.getFORM_FAMILLE().get(position));
        ValInfosTYPE.setText(modifXML.xmlValues.getFORM_TYPE().get(position));
        // The raw calcul text is replaced by a readable formula. Each test runs on the result of
        // the one before, and no replacement contains a later test's marker, so the first match
        // stays. Raw '2' becomes the four-term formula, raw 'p' the point table, and any other
        // text is shown unchanged.
        String ModifCALCUL=modifXML.xmlValues.getFORM_CALCUL().get(position);
        if(ModifCALCUL.contains("1")){ModifCALCUL="Q = K.(L+a.h).(h+b)^n";}
        if(ModifCALCUL.contains("2")){ModifCALCUL="Q = C1.h^N1 + C2.h^N2 + C3.h^N3 + C4.h^N4";}
        if(ModifCALCUL.contains("p")){ModifCALCUL="Q = [tableau de 25 points Hauteur/Débit]";}
        ValInfosCALCUL.setText(ModifCALCUL);
        // Dans la liste on affiche les coefficients ou le tableau de points de la formule
        String[] listItems = modifXML.xmlValues.listCOEFFICIENT(position,true);

        // Each row uses the infoslistviewer layout, with its text in android.R.id.text1.
        ArrayAdapter<String> myadapter = new ArrayAdapter<String>(context, R.layout.infoslistviewer, android.R.id.text1, listItems);
        infosList.setAdapter(myadapter);

        adb.setView(myLayout);
        // Importation de la formule
        adb.setPositiveButton("Importer", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // importerFormule works from positionFormule, set back here to this dialog's
                    // formula, since a later tap or dialog may have changed it.
                    positionFormule = position;
                    importerFormule();
                    // Any error importerFormule throws, such as a value Float.valueOf cannot read,
                    // ends in the catch below and shows a toast instead of the confirmation.
                    dialog.dismiss();
                } catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
            }});
        // Cancel only closes; positionFormule keeps whatever value the last tap set.
        adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        adb.show();

    }

    /**
     * Same layout as fragmentInfosFormule, but reads modifUserXML.xmlValues, which holds only the
     * user file loaded by the click handler; the only call in this class passes 0.
     */
    private void fragmentInfosFormuleUser(int position) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("FORMULE = "+modifUserXML.xmlValues.getFORM_NAME().get(position));
        System.out.println("InfoFormuleA = "+modifUserXML.xmlValues.getFORM_NAME().get(position)+ "  position="+position);

        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View myLayout = inflater.inflate(R.layout.infoformule_fragment, null);
        TextView ValInfosHMAX = myLayout.findViewById(R.id.ValInfosHMAX);
        TextView ValInfosHPLEIN = myLayout.findViewById(R.id.ValInfosHPLEIN);
        TextView ValInfosQMAX = myLayout.findViewById(R.id.ValInfosQMAX);
        TextView ValInfosFAMILLE = myLayout.findViewById(R.id.ValInfosFAMILLE);
        TextView ValInfosTYPE = myLayout.findViewById(R.id.ValInfosTYPE);
        TextView ValInfosCALCUL = myLayout.findViewById(R.id.ValInfosCALCUL);
        ListView infosList = myLayout.findViewById(R.id.infosList);
        TextView infosSousTitre=myLayout.findViewById(R.id.infosSousTitre);
        infosSousTitre.setText("");

        ValInfosHMAX.setText(modifUserXML.xmlValues.getFORM_HMAX().get(position)+" mm");
        ValInfosHPLEIN.setText(modifUserXML.xmlValues.getFORM_HPLEIN().get(position)+" mm");
        ValInfosQMAX.setText(modifUserXML.xmlValues.getFORM_QMAX().get(position)+" m3/h");
        ValInfosFAMILLE.setText(modifUserXML.xmlValues.getFORM_FAMILLE().get(position));
        ValInfosTYPE.setText(modifUserXML.xmlValues.getFORM_TYPE().get(position));
        String ModifCALCUL=modifUserXML.xmlValues.getFORM_CALCUL().get(position);
        // Same replacement as for master formulas, with shorter texts: raw '1' becomes 'Q =
        // K(L+ah)(h+b)^n'.
        if(ModifCALCUL.contains("1")){ModifCALCUL="Q = K(L+ah)(h+b)^n";}
        if(ModifCALCUL.contains("2")){ModifCALCUL="Q = C1h^N1+C2h^N2+C3h^N3+C4h^N4";}
        if(ModifCALCUL.contains("p")){ModifCALCUL="Q = [tableau de 25 points Hauteur/Débit]";}
        ValInfosCALCUL.setText(ModifCALCUL);
        String[] listItems = modifUserXML.xmlValues.listCOEFFICIENT(position,true);

        myadapter = new ArrayAdapter<String>(context, R.layout.infoslistviewer, android.R.id.text1, listItems);
        infosList.setAdapter(myadapter);
        // Rank of this dialog's user file, set by the click handler before the dialog opens.
        final int rang = positionFormule;

        adb.setView(myLayout);
        // Importation de la formule
        adb.setPositiveButton("Importer", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // This is only a log. importerUserFormule reloads the file from rang, so the
                    // import does not depend on what xmlValues holds by now.
                    System.out.println("InfoFormuleB = "+modifUserXML.xmlValues.getFORM_NAME().get(position)+ "  position="+position);
                    positionFormule = rang;
                    importerUserFormule();
                    dialog.dismiss();
                } catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erreur de saisie !", Toast.LENGTH_LONG).show();
                }
            }});
        adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        adb.show();

    }

    /**
     * Parses the coefficient rows of the master formula at positionFormule into the fields for its
     * calcul type, then asks for confirmation; only the confirm button writes to the site. Before
     * Float.valueOf, each value is stripped to digits, '.', ',', '-', '^' and '_', so ' 0.35 m'
     * gives 0.35. A comma decimal such as '0,35' makes Float.valueOf throw NumberFormatException,
     * which the Importer handler catches.
     */
    private void importerFormule(){
        //Stockage du contenu de la liste
        String[] TableauValue= modifXML.xmlValues.listCOEFFICIENT(positionFormule,false);
        //---------------
        //Stockage dans l'appli des coefficients en fonction du type de calcul
        //---------------
        TypeCalcul = modifXML.xmlValues.getFORM_CALCUL(positionFormule);
        // lelog gathers a printed trace of the values read, and titre heads the confirmation
        // message.
        String lelog="";
        String titre="";
        switch(TypeCalcul){
            //---------------
            case (1) :
                lelog = "Formule Q=K(L+Ah)(B+h)^N :";
                titre = "Formule Q=K(L+Ah)(B+h)^N";
                // Rows are assigned by index: rows 0 to 4 give K, L, A, B and N. Later rows are
                // parsed but stored nowhere, and a missing row leaves that static coefficient at
                // its earlier value.
                for(int m=0; m<TableauValue.length;m++){

                    float ValCoefEnEnCours = Float.valueOf(TableauValue[m].replaceAll("[^0-9_^,_^._^-]",""));
                    System.out.println("Coef:"+String.valueOf(ValCoefEnEnCours));
                    switch(m){
                        case(0):coefK=ValCoefEnEnCours;break;
                        case(1):coefL=ValCoefEnEnCours;break;
                        case(2):coefA=ValCoefEnEnCours;break;
                        case(3):coefB=ValCoefEnEnCours;break;
                        case(4):coefN=ValCoefEnEnCours;break;
                    }
                }
                lelog=lelog + "\nK=" + String.valueOf(coefK)+"\nL=" + String.valueOf(coefL)+"\nA=" + String.valueOf(coefA)+"\nB=" + String.valueOf(coefB)+"\nN=" + String.valueOf(coefN);
                break;

            //---------------
            case (2) :
                lelog = "Formule Q=C1h^N1+C2h^N2+C3h^N3+C4h^N4 :";
                titre = "Formule Q=C1h^N1+C2h^N2+C3h^N3+C4h^N4";
                // Rows alternate C and N: row 0 is C1, row 1 N1, row 2 C2, and so on up to row 7
                // for N4.
                for(int m=0; m<TableauValue.length;m++){
                    float ValCoefEnEnCours = Float.valueOf(TableauValue[m].replaceAll("[^0-9_^,_^._^-]",""));
                    System.out.println("Coef:"+String.valueOf(ValCoefEnEnCours));
                    switch(m){
                        case(0):coefC1=ValCoefEnEnCours;break;
                        case(1):coefN1=ValCoefEnEnCours;break;
                        case(2):coefC2=ValCoefEnEnCours;break;
                        case(3):coefN2=ValCoefEnEnCours;break;
                        case(4):coefC3=ValCoefEnEnCours;break;
                        case(5):coefN3=ValCoefEnEnCours;break;
                        case(6):coefC4=ValCoefEnEnCours;break;
                        case(7):coefN4=ValCoefEnEnCours;break;
                    }
                }
                lelog=lelog + "\nC1=" + String.valueOf(coefC1)+"\nN1=" + String.valueOf(coefN1)+"\nC2=" + String.valueOf(coefC2)+"\nN2=" + String.valueOf(coefN2)+"\nC3=" + String.valueOf(coefC3)+"\nN3=" + String.valueOf(coefN3)+"\nC4=" + String.valueOf(coefC4)+"\nN4=" + String.valueOf(coefN4);
                break;
            //---------------
            case (3) :
                lelog = "Tableau de points :";
                titre = "Tableau de points";
                // Each row gives one point, stored at the same index m in PPPh and PPPq.
                for (int m=0; m<TableauValue.length; m++) {
                    // Chaque ligne contient la hauteur puis le débit séparés par un espace
                    String[] GetHQUnPoint = TableauValue[m].split(" ");
                    // A single space separates the fields, so '120 3.5' gives H=120 and Q=3.5.
                    // '120  3.5' splits into '120', '' and '3.5': the empty token shows the
                    // read-error toast, and the third token, at index 2, is ignored, leaving
                    // PPPq[m] unchanged.
                    for (int n = 0; n < GetHQUnPoint.length; n++) {
                        if (GetHQUnPoint[n].length() > 0) {
                            switch (n) {
                                case 0:
                                    PPPh[m] = Float.valueOf(GetHQUnPoint[n].replaceAll("[^0-9_^,_^._^-]",""));
                                    lelog = lelog + "\nH=" + String.valueOf(PPPh[m]);
                                    break;
                                case 1:
                                    PPPq[m] = Float.valueOf(GetHQUnPoint[n].replaceAll("[^0-9_^,_^._^-]",""));
                                    lelog = lelog + "  Q=" + String.valueOf(PPPq[m]);
                                    break;
                            }
                        }else{
                            //Si pas données ou pas une colonne de données alors...
                            Toast.makeText(getApplicationContext(), "ERREUR DE LECTURE DE LA TABLE DE POINTS\nLigne : "+String.valueOf(m)+" = "+TableauValue[m], Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Any other type leaves titre empty. The confirmation still opens, and on confirm
            // copieDesCoefs writes no coefficient and no editor is started, although the
            // parameters are still marked as changed.
            default:
                lelog = "Erreur de lecture de la formule !";
                break;
            }
        System.out.println(lelog);
        // Coefficients are copied only inside the confirm handler. Declining leaves the site
        // untouched, though the fields above already hold the parsed values.
        Dialogue.ShowConfirmationDialog("CONFIRMER L'IMPORTATION DES DONNEES ?",titre+"\n"+modifXML.xmlValues.getFORM_NAME().get(positionFormule), R.drawable.sign_question_icon,context,handler,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Appel de la procédure de copie des coefficients dans les données de la station
                copieDesCoefs();
                ParametresActivity.action = 2;
                // One editor per type: F1 for type 1, F2 for type 2, and the table editor for 3.
                // finish then removes this screen, so Back does not return to it.
                if(TypeCalcul==1){Intent saisi = new Intent(FormuleActivity.this, ParamCalculF1Activity.class);startActivity(saisi);}
                if(TypeCalcul==2){Intent saisi = new Intent(FormuleActivity.this, ParamCalculF2Activity.class);startActivity(saisi);}
                if(TypeCalcul==3){Intent saisi = new Intent(FormuleActivity.this, ParamCalculTableauActivity.class);startActivity(saisi);}
                dialog.dismiss();
                finish();
                //Fin de la procédure de validation de la formule pour les coefficients du site
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            }
        });

    }

    /**
     * Same parsing and confirmation as importerFormule, for a user file. The formula is always
     * read at index 0 of modifUserXML.xmlValues after its file is reloaded by rank.
     */
    private void importerUserFormule(){
        //Stockage du contenu de la liste
        int position = 0;
        // Must run first: grid rebuilds and other taps load other files into the same static
        // holder, so only this reload makes index 0 the file at rank positionFormule.
        readUserXmlFile(2,positionFormule);
        System.out.println("ImporterFormuleA = "+modifUserXML.xmlValues.getFORM_NAME().get(position)+ "  position="+position);
        String[] TableauValue= modifUserXML.xmlValues.listCOEFFICIENT(position,false);

        //---------------
        //Stockage dans l'appli des coefficients en fonction du type de calcul
        //---------------
        System.out.println("ImporterFormuleB = "+modifUserXML.xmlValues.getFORM_NAME().get(position)+"  Calc="+modifUserXML.xmlValues.getFORM_CALCUL(position)+ "  position="+position);
        // The indexed getFORM_CALCUL gives the numeric type, while getFORM_CALCUL() returns the
        // text list used for display and matching.
        TypeCalcul = modifUserXML.xmlValues.getFORM_CALCUL(position);
        String lelog="";
        String titre="";
        switch(TypeCalcul){
            //---------------
            case (1) :
                lelog = "Formule Q=K(L+Ah)(B+h)^N :";
                titre = "Formule Q=K(L+Ah)(B+h)^N";
                // Same row mapping as importerFormule: rows 0 to 4 give K, L, A, B and N.
                for(int m=0; m<TableauValue.length;m++){

                    float ValCoefEnEnCours = Float.valueOf(TableauValue[m].replaceAll("[^0-9_^,_^._^-]",""));
                    System.out.println("Coef:"+String.valueOf(ValCoefEnEnCours));
                    switch(m){
                        case(0):coefK=ValCoefEnEnCours;break;
                        case(1):coefL=ValCoefEnEnCours;break;
                        case(2):coefA=ValCoefEnEnCours;break;
                        case(3):coefB=ValCoefEnEnCours;break;
                        case(4):coefN=ValCoefEnEnCours;break;
                    }
                }
                lelog=lelog + "\nK=" + String.valueOf(coefK)+"\nL=" + String.valueOf(coefL)+"\nA=" + String.valueOf(coefA)+"\nB=" + String.valueOf(coefB)+"\nN=" + String.valueOf(coefN);
                break;

            //---------------
            case (2) :
                lelog = "Formule Q=C1h^N1+C2h^N2+C3h^N3+C4h^N4 :";
                titre = "Formule Q=C1h^N1+C2h^N2+C3h^N3+C4h^N4";
                // Same alternating C/N rows as for master formulas.
                for(int m=0; m<TableauValue.length;m++){
                    float ValCoefEnEnCours = Float.valueOf(TableauValue[m].replaceAll("[^0-9_^,_^._^-]",""));
                    System.out.println("Coef:"+String.valueOf(ValCoefEnEnCours));
                    switch(m){
                        case(0):coefC1=ValCoefEnEnCours;break;
                        case(1):coefN1=ValCoefEnEnCours;break;
                        case(2):coefC2=ValCoefEnEnCours;break;
                        case(3):coefN2=ValCoefEnEnCours;break;
                        case(4):coefC3=ValCoefEnEnCours;break;
                        case(5):coefN3=ValCoefEnEnCours;break;
                        case(6):coefC4=ValCoefEnEnCours;break;
                        case(7):coefN4=ValCoefEnEnCours;break;
                    }
                }
                lelog=lelog + "\nC1=" + String.valueOf(coefC1)+"\nN1=" + String.valueOf(coefN1)+"\nC2=" + String.valueOf(coefC2)+"\nN2=" + String.valueOf(coefN2)+"\nC3=" + String.valueOf(coefC3)+"\nN3=" + String.valueOf(coefN3)+"\nC4=" + String.valueOf(coefC4)+"\nN4=" + String.valueOf(coefN4);
                break;
            //---------------
            case (3) :
                lelog = "Tableau de points :";
                titre = "Tableau de points";
                // Same point parsing as importerFormule, with the same 25-row limit of PPPh and
                // PPPq.
                for (int m=0; m<TableauValue.length; m++) {
                    // Chaque ligne contient la hauteur puis le débit séparés par un espace
                    String[] GetHQUnPoint = TableauValue[m].split(" ");
                    for (int n = 0; n < GetHQUnPoint.length; n++) {
                        if (GetHQUnPoint[n].length() > 0) {
                            switch (n) {
                                case 0:
                                    PPPh[m] = Float.valueOf(GetHQUnPoint[n].replaceAll("[^0-9_^,_^._^-]",""));
                                    lelog = lelog + "\nH=" + String.valueOf(PPPh[m]);
                                    break;
                                case 1:
                                    PPPq[m] = Float.valueOf(GetHQUnPoint[n].replaceAll("[^0-9_^,_^._^-]",""));
                                    lelog = lelog + "  Q=" + String.valueOf(PPPq[m]);
                                    break;
                            }
                        }else{
                            //Si pas données ou pas une colonne de données alors...
                            Toast.makeText(getApplicationContext(), "ERREUR DE LECTURE DE LA TABLE DE POINTS\nLigne : "+String.valueOf(m)+" = "+TableauValue[m], Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            default:
                lelog = "Erreur de lecture de la formule !";
                break;
        }
        System.out.println("ImporterFormule = "+lelog);
        // As for master formulas, nothing reaches the site until the confirm button is pressed.
        Dialogue.ShowConfirmationDialog("CONFIRMER L'IMPORTATION DES DONNEES ?",titre+"\n"+modifUserXML.xmlValues.getFORM_NAME().get(position), R.drawable.sign_question_icon,context,handler,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Appel de la procédure de copie des coefficients dans les données de la station
                copieDesCoefs();
                ParametresActivity.action = 2;
                // Same choice of editor as for master formulas; the screen then finishes.
                if(TypeCalcul==1){Intent saisi = new Intent(FormuleActivity.this, ParamCalculF1Activity.class);startActivity(saisi);}
                if(TypeCalcul==2){Intent saisi = new Intent(FormuleActivity.this, ParamCalculF2Activity.class);startActivity(saisi);}
                if(TypeCalcul==3){Intent saisi = new Intent(FormuleActivity.this, ParamCalculTableauActivity.class);startActivity(saisi);}
                dialog.dismiss();
                finish();
                //Fin de la procédure de validation de la formule pour les coefficients du site
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            }
        });

    }

    /**
     * Writes the parsed values into VariableGeneral.SiteEnCours according to TypeCalcul. Only the
     * confirm handlers call it, after an import has set TypeCalcul and the matching fields.
     */
    private void copieDesCoefs(){

        //Stockage des coefficients en variable global
        switch (TypeCalcul){
            //---------------
            case (1) :
                // Type 1 fills coefficient slots 0 to 4 with K, L, A, B and N, in that order.
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 0, coefK);
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 1, coefL);
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 2, coefA);
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 3, coefB);
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 4, coefN);
                VariableGeneral.SiteEnCours.setTypeCalcul(1);
                break;
            //---------------
            case (2) :
                // Type 2 stores the four C values in slots 0 to 3 and the four exponents in slots
                // 4 to 7, unlike the alternating order they were read in: C2, read from row 2,
                // lands in slot 1.
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 0, coefC1);
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 1, coefC2);
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 2, coefC3);
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 3, coefC4);
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 4, coefN1);
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 5, coefN2);
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 6, coefN3);
                VariableGeneral.SiteEnCours.setCoefficientFormule((char) 7, coefN4);
                VariableGeneral.SiteEnCours.setTypeCalcul(2);
                break;
            //---------------
            case (3) :
                // All 25 points are copied, including rows the table did not fill, which hold 0 or
                // the values of an earlier import.
                for (int b = 0; b < 25; b++) {
                    VariableGeneral.SiteEnCours.setHauteurPPP((char) b, PPPh[b]);
                    System.out.println("H="+String.valueOf(PPPh[b]));
                    VariableGeneral.SiteEnCours.setDebitPPP((char) b, PPPq[b]);
                    System.out.println("H="+String.valueOf(PPPq[b]));

                }
                VariableGeneral.SiteEnCours.setTypeCalcul(3);
                break;
        }
        // Set for every type, including an unknown one that wrote nothing.
        ParametresActivity.ChampModifie = true; //On active l'enregistrement
    }

    /**
     * Moves focus onto the grid each time the screen comes back to the front, away from the search
     * field that chargeGridViewFormule expands.
     */
    @Override
    protected void onResume() {
        super.onResume();
        gridViewFormule = findViewById(R.id.gridViewFormule);
        gridViewFormule.setFocusableInTouchMode(true);
        gridViewFormule.requestFocus();
    }
}

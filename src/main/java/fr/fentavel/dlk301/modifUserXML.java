/*
 * Edits and reads an XML data file kept in the device's shared Documents storage. The public edit
 * methods follow one path: check that the file at VariableGeneral.fileXML exists and is readable,
 * parse it with JDOM2 into the shared static document and racine through lireFichier, change one
 * list under the root (listfamille, listtype or form), then write the whole tree back to the same
 * path through enregistreFichier. lireFichier must run before anything touches racine or document,
 * since those fields hold only the last parsed tree. readerXML walks the same file separately with
 * the standard DOM parser and copies infos, list names and formule fields into the shared
 * xmlValues model.
 */
package fr.fentavel.dlk301;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class modifUserXML {

    /**
     * Single model instance shared by every caller; readerXML overwrites its fields on each run
     * rather than creating a new one.
     */
    public static XmlValuesModel xmlValues = new XmlValuesModel();
    public static List<XmlValuesModel> list;
    //variables globales
    static Document document;
    /**
     * Root of the tree last parsed by lireFichier; the add and remove methods edit it in place,
     * and enregistreFichier serializes document, which owns it.
     */
    static Element racine;
    /**
     * Resolved once when the class loads, so loading the class needs the Android Environment API
     * to be available.
     */
    private static String fichierDemo = android.os.Environment.getExternalStoragePublicDirectory(
            android.os.Environment.DIRECTORY_DOCUMENTS).toString() + "/LOGISMA_VP/exercice2.xml";

    /**
     * Instance method, not a static entry point: it reads the demo file, appends one placeholder
     * formule and saves the result under a second file name in the same folder, leaving the demo
     * file itself unchanged.
     */
    public void main(String[] args) {
        try {
            //On crée l'objet cible
            File fichierXML2 = new File(fichierDemo);

            //On vérifie que c'est bien un fichier
            if (fichierXML2.exists() && fichierXML2.canRead()) {
                //lecture fichier
                lireFichier(fichierDemo);
                //ajout d'un nouvel élément formule :
                ajouteElement("new");
                //enregistrement du fichier
                //(dans un autre fichier pour exemple)
                enregistreFichier(android.os.Environment.getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_DOCUMENTS).toString() + "/LOGISMA_VP/" + "Exercice 2.xml");
            } else {
                // Reached when the demo file is missing or unreadable; nothing is parsed or
                // written.
                System.out.println("--->Fichier DEMO XML introuvable");
            }
        } catch (Exception e) {
            // Parse and write failures end here and are only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------------------------------------------
    public static void ajouteMarque(String newMarque) {
        // Appends a name element holding newMarque under listfamille and saves the file.
        // Duplicates are not checked, so the same value can be added twice.
        try {
            //On crée l'objet cible
            File fichierXML2 = new File(VariableGeneral.fileXML.getPath());

            //On vérifie que c'est bien un fichier
            if (fichierXML2.exists() && fichierXML2.canRead()) {
                //lecture fichier
                lireFichier(VariableGeneral.fileXML.getPath());
                //ajout d'un nouvel élément 'marque' :
                racine.getChild("listfamille").addContent(new Element("name").setText(newMarque));

                // racine was edited in place; this sets the same root back as the document content
                // before writing.
                document.setContent(racine);

                //enregistrement du fichier
                enregistreFichier(VariableGeneral.fileXML.getPath());
            } else {
                System.out.println("--->Fichier XML introuvable");
            }


        } catch (Exception e) {
            // A root without listfamille makes getChild return null and the addContent call throw;
            // the exception lands here and the file is not rewritten.
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------------------------------------------
    public static void ajouteType(String newType) {
        // Same steps as ajouteMarque, but the new name element goes under listtype.
        try {
            //On crée l'objet cible
            File fichierXML2 = new File(VariableGeneral.fileXML.getPath());

            //On vérifie que c'est bien un fichier
            if (fichierXML2.exists() && fichierXML2.canRead()) {
                //lecture fichier
                lireFichier(VariableGeneral.fileXML.getPath());
                //ajout d'un nouvel élément 'type' :
                racine.getChild("listtype").addContent(new Element("name").setText(newType));

                document.setContent(racine);

                //enregistrement du fichier
                enregistreFichier(VariableGeneral.fileXML.getPath());
            } else {
                System.out.println("--->Fichier XML introuvable");
            }


        } catch (Exception e) {
            // A missing listtype child raises the exception caught here, so no write happens.
            e.printStackTrace();
        }
    }


    //------------------------------------------------------------------------------------------------------
    public static void supprMarque(String selMarque) {
        // Removes the first child of listfamille whose text equals selMarque, then saves. The file
        // is rewritten even when nothing matched.
        try {
            //On crée l'objet cible
            File fichierXML2 = new File(VariableGeneral.fileXML.getPath());

            //On vérifie que c'est bien un fichier
            if (fichierXML2.exists() && fichierXML2.canRead()) {
                //lecture fichier
                lireFichier(VariableGeneral.fileXML.getPath());
                Element myFamille = racine.getChild("listfamille");
                // The content size counts text nodes such as indentation as well as elements;
                // whitespace nodes never equal a non-blank name, so they are simply passed over.
                // Example: content [ws, name A, ws, name B, ws] with selMarque B removes index 3.
                int tailleElement = myFamille.getContentSize();

                //Suppression de la marque par trouver la position;
                for (int i = 0; i < tailleElement; i++) {
                    System.out.println(myFamille.getContent(i).getValue());
                    if (myFamille.getContent(i).getValue().equals(selMarque)) {
                        // Position de l'élément à détruire par sa valeur
                        System.out.println("A EFFACER : " + myFamille.getContent(i).getValue());
                        // Removal shifts later indices down; the break right after it keeps the
                        // now stale tailleElement bound from being used, and means only the first
                        // match is removed.
                        myFamille.removeContent(i);
                        break;
                    }

                }


                document.setContent(racine);

                //enregistrement du fichier
                enregistreFichier(VariableGeneral.fileXML.getPath());

            } else {
                System.out.println("--->Fichier XML introuvable");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //------------------------------------------------------------------------------------------------------
    public static void supprType(String selType) {
        // Mirror of supprMarque for listtype: the first exact text match is removed and the file
        // is rewritten whether or not a match was found.
        try {
            //On crée l'objet cible
            File fichierXML2 = new File(VariableGeneral.fileXML.getPath());

            //On vérifie que c'est bien un fichier
            if (fichierXML2.exists() && fichierXML2.canRead()) {
                //lecture fichier
                lireFichier(VariableGeneral.fileXML.getPath());
                Element myType = racine.getChild("listtype");
                int tailleElement = myType.getContentSize();

                //Suppression du type par trouver la position;
                for (int i = 0; i < tailleElement; i++) {
                    System.out.println(myType.getContent(i).getValue());
                    if (myType.getContent(i).getValue().equals(selType)) {
                        // Position de l'élément à détruire par sa valeur
                        System.out.println("A EFFACER : " + myType.getContent(i).getValue());
                        myType.removeContent(i);
                        break;
                    }

                }


                document.setContent(racine);

                //enregistrement du fichier
                enregistreFichier(VariableGeneral.fileXML.getPath());

            } else {
                System.out.println("--->Fichier XML introuvable");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //------------------------------------------------------------------------------------------------------
    //Suppression formule (le fichier n'est enregistré que si la formule est trouvée)
    static void supprFormule(String selID, String selType) {
        // Unlike supprMarque, the file is written only inside the match branch, so an unknown
        // selID leaves the file unchanged.
        try {
            //On crée l'objet cible
            File fichierXML2 = new File(VariableGeneral.fileXML.getPath());

            //On vérifie que c'est bien un fichier
            if (fichierXML2.exists() && fichierXML2.canRead()) {
                //lecture fichier
                lireFichier(VariableGeneral.fileXML.getPath());
                // Each formule is expected to have id and name children; a missing one makes
                // getChild return null and the log or comparison throw, which is caught below.
                Element myFormules = racine.getChild("form");

                for (Element f : myFormules.getChildren("formule")) {
                    System.out.println("----->----- : " + f + "   " + f.getChild("id").getValue() + "   " + f.getChild("name").getText());
                    if (f.getChild("id").getValue().equals(selID)) {
                        System.out.println("A EFFACER : " + f.getValue());
                        // getChildren returns JDOM's live list, so removing from it while
                        // iterating would disturb the loop; saving and breaking at once keeps the
                        // iterator from being advanced again.
                        myFormules.removeContent(f);

                        document.setContent(racine);

                        //enregistrement du fichier
                        enregistreFichier(VariableGeneral.fileXML.getPath());
                        break;
                    }
                }

            } else {
                System.out.println("--->Fichier XML introuvable");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //lecture fichier
    static void lireFichier(String monFichier) throws Exception {
        // Each call builds a fresh tree and replaces document and racine, discarding any unsaved
        // edits from a previous parse.
        SAXBuilder sxb = new SAXBuilder();
        //A partir du builder, on fait un Document
        document = sxb.build(new File(monFichier));
        //On initialise la variable racine
        racine = document.getRootElement();
    }

    //ajout d'un nouvel élément dans le fichier
    static void ajouteElement(String nouveauId) {

        //0. Orientation de la position à modifier
        Element myFormule = racine.getChild("form");

        //1. Création du nouvel élément
        Element nouvFormule = new Element("formule");

        //2. Ajout des sous-éléments
        nouvFormule.addContent(new Element("id").setText("numID"));
        // Children follow id in the order famille, type, calcul, name, hmax, qmax, hplein;
        // readerXML matches them by name, except for the log id, which it takes from the second
        // child node.
        nouvFormule.addContent(new Element("famille").setText("numFAMILLE"));
        nouvFormule.addContent(new Element("type").setText("numTYPE"));
        nouvFormule.addContent(new Element("calcul").setText("numCALCUL"));
        nouvFormule.addContent(new Element("name").setText("numNAME"));
        nouvFormule.addContent(new Element("hmax").setText("numHMAX"));
        nouvFormule.addContent(new Element("qmax").setText("numQMAX"));
        nouvFormule.addContent(new Element("hplein").setText("numHPLEIN"));

        //3. Création de l'élément coef
        Element coeff = new Element("coef");
        // open set to 0 makes readerXML wrap this formule's name in asterisks when it lists it.
        coeff.setAttribute("open", "0");

        // Coefficients k, l, a, b, n are stored in this order, and readerXML keeps the same order
        // in the formule's coefficient row.
        coeff.addContent(new Element("k").setText("valK"));
        coeff.addContent(new Element("l").setText("valL"));
        coeff.addContent(new Element("a").setText("valA"));
        coeff.addContent(new Element("b").setText("valB"));
        coeff.addContent(new Element("n").setText("valN"));
        nouvFormule.addContent(coeff);

        // Appended last under form, so readerXML gives it the highest index in every FORM list.
        myFormule.addContent(nouvFormule);

        // Only the in-memory tree changes here; the caller must call enregistreFichier to persist
        // it.
        document.setContent(racine);
    }

    //suppression d'une sous-balise dans chaque élément etudiant
    static void supprElement(String nomEtudiant) {
        //Création d'une liste contenant tous les noeuds etudiant
        List listEtudiants = racine.getChildren("etudiant");

        // For each etudiant child that has a sub-element named nomEtudiant, the first such
        // sub-element is removed and the parent renamed; children without it keep their name.
        for (Iterator iterator = listEtudiants.iterator(); iterator.hasNext(); ) {
            Element courant = (Element) iterator.next();
            //suppression de la sous-balise si elle existe
            if(courant.getChild(nomEtudiant) != null){
                courant.removeChild(nomEtudiant);

                //On renomme l'élément "etudiant" en "etudiant_modifie"
                courant.setName("etudiant_modifie");
            }
        }
    }

    //Sauvegarde de notre modification dans le fichier
    static void enregistreFichier(String nomfichier)
            throws Exception {
        // Pretty format re-indents the output, so the whitespace layout of the saved file is
        // regenerated rather than kept from the source.
        XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
        // The stream truncates and overwrites nomfichier and is closed by try-with-resources even
        // when output fails; the exception then propagates to the caller's catch.
        try (FileOutputStream fichier = new FileOutputStream(nomfichier)) {
            sortie.output(document, fichier);
        }
        // The whole document is also echoed to the console after the file write, so large files
        // produce large logs.
        sortie.output(document, System.out);
        System.out.println("--->ENREGISTREMENT:" + nomfichier);
    }




    /********************************************************************************/
    //Lecture fichier XML
    public void readerXML() {
        System.out.println("readerXML(SAXBuilder) avec JDOM2 :");
        // A new list on each call, while the shared xmlValues keeps values from earlier runs for
        // any section absent this time, because setters run only for sections that are found.
        list = new ArrayList<>();
        //Get Document Builder
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The loops below still guard against whitespace text nodes by checking getFirstChild and
        // node names, so they do not depend on this flag removing them.
        factory.setIgnoringElementContentWhitespace(true);

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            System.out.println(VariableGeneral.fileXML);
            // Parses VariableGeneral.fileXML directly; a missing or unreadable file surfaces as an
            // IOException caught at the end.
            org.w3c.dom.Document document = builder.parse(VariableGeneral.fileXML);
            //Normalize the XML Structure; It's just too important !!
            document.getDocumentElement().normalize();
            //Here comes the root node
            System.out.println("LOGIN=" + document.getDocumentElement().getNodeName());
            // Direct children of the root only; each is tested against the section names below,
            // and unknown names are ignored.
            NodeList nList0 = document.getDocumentElement().getChildNodes();

            for (int j = 0; j < nList0.getLength(); j++) {
                //Status
                if (nList0.item(j).getFirstChild() != null && nList0.item(j).getNodeName().equals("status")) {
                    System.out.println(nList0.item(j).getNodeName() + "=" + nList0.item(j).getTextContent());
                }

                //INFOS
                if (nList0.item(j).getFirstChild() != null && nList0.item(j).getNodeName().equals("infos")) {
                    // For each child element with content, every child node is logged; a child
                    // whose name contains version or date sets that field, so with several matches
                    // the last text seen wins.
                    NodeList nList1 = nList0.item(j).getChildNodes();
                    for (int k = 0; k < nList1.getLength(); k++) {
                        if (nList1.item(k).getFirstChild() != null) {
                            NodeList nList2 = nList1.item(k).getChildNodes();
                            for (int m = 0; m < nList2.getLength(); m++) {
                                System.out.println("----> " + nList0.item(j).getNodeName() + "/" + nList1.item(k).getNodeName() + "=" + nList2.item(m).getTextContent());
                                if (nList1.item(k).getNodeName().contains("version"))
                                    xmlValues.setINFOS_version(nList2.item(m).getTextContent());
                                if (nList1.item(k).getNodeName().contains("date"))
                                    xmlValues.setINFOS_date(nList2.item(m).getTextContent());
                            }
                        }
                    }
                }

                //FAMILLE
                if (nList0.item(j).getFirstChild() != null && nList0.item(j).getNodeName().equals("listfamille")) {
                    NodeList nList1 = nList0.item(j).getChildNodes();
                    // One entry is added per text child of each name element, so a name element
                    // holding X adds X once; a listfamille with only whitespace inside sets an
                    // empty list.
                    ArrayList<String> myfamille = new ArrayList<>();
                    for (int k = 0; k < nList1.getLength(); k++) {
                        if (nList1.item(k).getFirstChild() != null) {
                            NodeList nList2 = nList1.item(k).getChildNodes();
                            for (int m = 0; m < nList2.getLength(); m++) {
                                System.out.println("----> " + nList0.item(j).getNodeName() + "/" + nList1.item(k).getNodeName() + "=" + nList2.item(m).getTextContent());
                                if (nList1.item(k).getNodeName().contains("name"))
                                    myfamille.add(nList2.item(m).getTextContent());
                            }
                        }
                    }
                    xmlValues.setLISTE_FAMILLE(myfamille);
                }

                //TYPE
                if (nList0.item(j).getFirstChild() != null && nList0.item(j).getNodeName().equals("listtype")) {
                    // Same collection as for listfamille, stored as the type list.
                    ArrayList<String> mytype = new ArrayList<>();
                    NodeList nList1 = nList0.item(j).getChildNodes();
                    for (int k = 0; k < nList1.getLength(); k++) {
                        if (nList1.item(k).getFirstChild() != null) {
                            NodeList nList2 = nList1.item(k).getChildNodes();
                            for (int m = 0; m < nList2.getLength(); m++) {
                                System.out.println("----> " + nList0.item(j).getNodeName() + "/" + nList1.item(k).getNodeName() + "=" + nList2.item(m).getTextContent());
                                if (nList1.item(k).getNodeName().contains("name"))
                                    mytype.add(nList2.item(m).getTextContent());
                            }
                        }
                    }
                    xmlValues.setLISTE_TYPE(mytype);
                }

                //CALCUL
                if (nList0.item(j).getFirstChild() != null && nList0.item(j).getNodeName().equals("listcalcul")) {
                    // Same collection again, for the names under listcalcul.
                    ArrayList<String> mycalcul = new ArrayList<>();
                    NodeList nList1 = nList0.item(j).getChildNodes();
                    for (int k = 0; k < nList1.getLength(); k++) {
                        if (nList1.item(k).getFirstChild() != null) {
                            NodeList nList2 = nList1.item(k).getChildNodes();
                            for (int m = 0; m < nList2.getLength(); m++) {
                                System.out.println("----> " + nList0.item(j).getNodeName() + "/" + nList1.item(k).getNodeName() + "=" + nList2.item(m).getTextContent());
                                if (nList1.item(k).getNodeName().contains("name"))
                                    mycalcul.add(nList2.item(m).getTextContent());
                            }
                        }
                    }
                    xmlValues.setLISTE_CALCUL(mycalcul);
                }

                //FORM
                if (nList0.item(j).getFirstChild() != null && nList0.item(j).getNodeName().equals("form")) {

                    NodeList nList1 = nList0.item(j).getChildNodes();

                    // Parallel lists: index i in each holds one field of the i-th formule in
                    // document order, so all of them end with the same length.
                    ArrayList<String> valFORM_ID = new ArrayList<String>();
                    ArrayList<String> valFORM_FAMILLE = new ArrayList<String>();
                    ArrayList<String> valFORM_TYPE = new ArrayList<String>();
                    ArrayList<String> valFORM_CALCUL = new ArrayList<String>();
                    ArrayList<String> valFORM_NAME = new ArrayList<String>();
                    ArrayList<String> valFORM_HMAX = new ArrayList<String>();
                    ArrayList<String> valFORM_QMAX = new ArrayList<String>();
                    ArrayList<String> valFORM_HPLEIN = new ArrayList<String>();
                    ArrayList<String> valFORM_COEF = new ArrayList<String>();

                    // id counts the formules handled so far and therefore equals the index of the
                    // coefficient row added for the current formule.
                    Integer id = 0;
                    // These holders live outside the formule loop and are not cleared, so a
                    // formule lacking a field reuses the previous formule's value.
                    String vFORM_ID = "";
                    String vFORM_FAMILLE = "";
                    String vFORM_TYPE = "";
                    String vFORM_CALCUL = "";
                    String vFORM_NAME = "";
                    String vFORM_HMAX = "";
                    String vFORM_QMAX = "";
                    String vFORM_HPLEIN = "";
                    String vFORM_COEF = "";


                    List<List<String>> coefficients = new ArrayList<List<String>>();

                    for (int k = 0; k < nList1.getLength(); k++) {
                        System.out.println("-------------------------------");
                        if (nList1.item(k).getFirstChild() != null && nList1.item(k).getNodeName().equals("formule")) {
                            NodeList nList2 = nList1.item(k).getChildNodes();
                            coefficients.add(new ArrayList<String>());

                            String nodeValueid = "";

                            for (int mm = 0; mm < nList2.getLength(); mm++) {
                                // nodeValueid is the text of the second child node, which with an
                                // indentation node at index 0 is the first element, normally id;
                                // it is used only in log lines.
                                if (mm == 1) nodeValueid = nList2.item(mm).getTextContent();
                                // Names containing # are text or comment nodes, and coef is
                                // handled separately below. Matching uses contains, so an element
                                // named typeX would also set the type holder.
                                if (!nList2.item(mm).getNodeName().contains("#") && !nList2.item(mm).getNodeName().contains("coef")) {
                                    System.out.println("--> " + nList0.item(j).getNodeName() + "(" + nodeValueid + ")/" + nList2.item(mm).getNodeName() + "=" + nList2.item(mm).getTextContent());
                                    if (nList2.item(mm).getNodeName().contains("id")) vFORM_ID = nList2.item(mm).getTextContent();
                                    if (nList2.item(mm).getNodeName().contains("famille"))
                                        vFORM_FAMILLE = nList2.item(mm).getTextContent();
                                    if (nList2.item(mm).getNodeName().contains("type"))
                                        vFORM_TYPE = nList2.item(mm).getTextContent();
                                    if (nList2.item(mm).getNodeName().contains("calcul"))
                                        vFORM_CALCUL = nList2.item(mm).getTextContent();
                                    if (nList2.item(mm).getNodeName().contains("name"))
                                        vFORM_NAME = nList2.item(mm).getTextContent();
                                    if (nList2.item(mm).getNodeName().contains("hmax"))
                                        vFORM_HMAX = nList2.item(mm).getTextContent();
                                    if (nList2.item(mm).getNodeName().contains("qmax"))
                                        vFORM_QMAX = nList2.item(mm).getTextContent();
                                    if (nList2.item(mm).getNodeName().contains("hplein"))
                                        vFORM_HPLEIN = nList2.item(mm).getTextContent();
                                }


                                //coef
                                if (nList2.item(mm).getFirstChild() != null && nList2.item(mm).getNodeName().equals("coef")) {
                                    // coef must carry an open attribute: otherwise getNamedItem
                                    // returns null and getNodeValue throws a NullPointerException,
                                    // which none of the catch blocks below handle.
                                    System.out.println("----> " + nList0.item(j).getNodeName() + "(" + nodeValueid + ")/" + nList2.item(mm).getNodeName() + "/" + nList2.item(mm).getAttributes().getNamedItem("open").getNodeValue());
                                    if (nList2.item(mm).getNodeName().contains("coef"))
                                        vFORM_COEF = nList2.item(mm).getAttributes().getNamedItem("open").getNodeValue();
                                    NodeList nList3 = nList2.item(mm).getChildNodes();
                                    for (int mmm = 0; mmm < nList3.getLength(); mmm++) {
                                        if (nList3.item(mmm).getFirstChild() != null) {
                                            // Each coef child element with content appends its
                                            // text to this formule's row; whitespace nodes have no
                                            // first child and are skipped.
                                            coefficients.get(id).add(nList3.item(mmm).getTextContent());
                                            System.out.println("------>(" + id + ") " + nList0.item(j).getNodeName() + "(" + nodeValueid + ")/" + nList2.item(mm).getNodeName() + "/" + nList3.item(mmm).getNodeName() + "=" + nList3.item(mmm).getTextContent());
                                        }
                                    }
                                }
                            }



                            //marque les formules dont l'attribut open contient "0"
                            if (vFORM_COEF.contains("0")) {
                                // open is tested with contains, so 0 or any value containing a 0
                                // marks the formule. Example: name Pompe with open 0 is stored as
                                // * Pompe *.
                                vFORM_NAME = "* " + vFORM_NAME + " *";
                            }
                            valFORM_ID.add(vFORM_ID);
                            valFORM_FAMILLE.add(vFORM_FAMILLE);
                            valFORM_TYPE.add(vFORM_TYPE);
                            valFORM_CALCUL.add(vFORM_CALCUL);
                            valFORM_NAME.add(vFORM_NAME);
                            valFORM_HMAX.add(vFORM_HMAX);
                            valFORM_QMAX.add(vFORM_QMAX);
                            valFORM_HPLEIN.add(vFORM_HPLEIN);
                            valFORM_COEF.add(vFORM_COEF);

                            // Incremented only for formule nodes, keeping id equal to the number
                            // of rows in coefficients minus the one just added, plus one.
                            id++;
                        }
                    }
                    // The FORM setters run only when a form section exists; otherwise earlier
                    // values stay in xmlValues.
                    xmlValues.setFORM_ID(valFORM_ID);
                    xmlValues.setFORM_FAMILLE(valFORM_FAMILLE);
                    xmlValues.setFORM_TYPE(valFORM_TYPE);
                    xmlValues.setFORM_CALCUL(valFORM_CALCUL);
                    xmlValues.setFORM_NAME(valFORM_NAME);
                    xmlValues.setFORM_HMAX(valFORM_HMAX);
                    xmlValues.setFORM_QMAX(valFORM_QMAX);
                    xmlValues.setFORM_HPLEIN(valFORM_HPLEIN);
                    xmlValues.setFORM_COEF(valFORM_COEF);
                    xmlValues.setCOEFICIENT(coefficients);

                }
            }

            // The same shared object is added each time, so lists from every call point to one
            // model.
            list.add(xmlValues);

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Errors are printed and the method returns; list may then be empty and xmlValues only
            // partly updated.
            e.printStackTrace();
        }

    }


}

/*
 * Loads XML files from the LOGISMA_VP folder of the public Documents directory and either edits
 * them with JDOM or reads them into the shared XmlValuesModel. In the editing path, main calls
 * lireFichier to parse a file into the static document and racine. supprElement then changes
 * racine in place, and enregistreFichier writes document back out, so both must run after
 * lireFichier. readerXML is separate: it parses ISMA_Formule.xml with the DOM parser, walks the
 * root's sections, fills the static xmlValues, then adds that object to a freshly built list. All
 * state between calls lives in static fields, so every instance shares it.
 */
package fr.fentavel.dlk301;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class modifXML2 {

    /**
     * Shared across instances; readerXML calls setters on this object rather than creating a new
     * model, so a section absent from the file keeps whatever an earlier call stored.
     */
    public static XmlValuesModel xmlValues = new XmlValuesModel();
    /**
     * Replaced by a new empty list at the start of each readerXML call, and given xmlValues only
     * if parsing finishes without a caught exception.
     */
    public static List<XmlValuesModel> list;

    /**
     * Both paths are built once, when the class is initialised, from the public Documents
     * directory.
     */
    private static String fichierDemo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/exercice2.xml";
    private static String myFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/ISMA_Formule.xml";


    /**
     * Set by lireFichier and read by supprElement and enregistreFichier; it is null until
     * lireFichier has run, so calling those two first throws NullPointerException.
     */
    static Element racine;
    static org.jdom2.Document document;

    /**
     * Runs the edit on exercice2.xml: if the file exists and is readable it is parsed, each
     * etudiant with a prenoms child loses that child, and the tree is written under another name.
     * A missing or unreadable file only prints a message, and any exception from the three steps
     * is printed and swallowed.
     */
    public void main(String[] args) {
        try {
            File fichier = new File(fichierDemo);
            if (!fichier.exists() || !fichier.canRead()) {
                System.out.println("--->Fichier DEMO XML introuvable");
            }else {
                lireFichier(fichierDemo);
                supprElement("prenoms");

                // The result goes to a different file name, so exercice2.xml itself is left
                // unchanged; an existing file at this path is overwritten.
                String outputFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/Exercice 2.xml";
                enregistreFichier(outputFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
    * Méthode qui crée un document JDomet qui lit dans le fichier XML
    */
    void lireFichier(String filename) throws Exception
    {
        // On crée un objet SAXBuilder
        SAXBuilder sxb = new SAXBuilder();
        // Les entités externes ne sont pas chargées
        sxb.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        // On crée un nouveau document JDOM avec en argument le fichier XML
        // Le parsing est terminé
        document = sxb.build(new File(filename));
        // On initialise un nouvel Element avec l'élément racine
        racine = document.getRootElement();
    }

    /*
     * Supprime tous les éléments dont le nom vaut leElementSup
    */
    static void supprElement(String leElementSup)
    {
        // On récupère la liste des éléments etudiant
        List Personnes = racine.getChildren("etudiant");
        // On crée un iterateur sur notre liste
        Iterator i = Personnes.iterator();
        // Tant qu'il reste des éléments
        while (i.hasNext()) {
                // On utilise un objet Element courant
                Element courant = (Element) i.next();
                // Si l'élément existe on le supprime
                if (courant.getChild(leElementSup) != null) {
                        // JDOM's removeChild(String) removes only the first child with that name,
                        // so an etudiant holding two prenoms keeps the second one. After the
                        // rename, the element no longer matches getChildren("etudiant") in later
                        // lookups.
                        courant.removeChild(leElementSup);
                        // On change son nom pour voir qu'il a été modifié
                        courant.setName("etudiant_modifie");
                }
        }
    }

        /*
        * Methode qui permet l'enregistrement d'un objet Document JDom
        * dans un fichier - nomFichier passé en argument
        */
        static void enregistreFichier (String nomFichier)throws Exception{
            // On utilise ici un affichage classique avec getPrettyFormat()
            XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
            // try-with-resources closes the stream even when output throws. FileOutputStream
            // truncates any existing file at nomFichier, and a write failure propagates to the
            // caller.
            try (FileOutputStream fichier = new FileOutputStream(nomFichier)) {
                sortie.output(document, fichier);
            }
            // Printed only after a successful write, since any failure above leaves the method by
            // exception.
            System.out.println("--->ENREGISTREMENT:" + nomFichier);
        }


    /**
     * Fills xmlValues section by section from ISMA_Formule.xml. status is only printed, and infos
     * sets version and date. listfamille, listtype and listcalcul each become a list of names, and
     * form becomes a set of parallel per-formule lists. SAX, parser-configuration and I/O errors
     * are printed and swallowed; other runtime exceptions leave the method.
     */
    public void readerXML()  {
        System.out.println("Lecture du XML(SAXBuilder):");

        list = new ArrayList<XmlValuesModel>();

        System.out.println("AppName=" + VariableGeneral.AppName);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/ISMA_Formule.xml");
        CSVReaderJC csvReader = new CSVReaderJC();
        // Only the record count is used here, for the log line below.
        List records = csvReader.readFile(String.valueOf(file));
        System.out.println("FORMULE-LIST.SIZE=" + String.valueOf(records.size()));

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setIgnoringElementContentWhitespace(true);
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            // Les entités externes ne sont pas chargées
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX"+file);
            System.out.println(file.getName());
            // Echoes the raw file to standard output through a separate reader; the DOM parse
            // below reopens the file, so this loop does not affect the values read.
            BufferedReader br = new BufferedReader(new FileReader(file));
            String st;
            st= br.readLine();
            while (st != null){
                st = br.readLine();
                System.out.println(st);
            }
            br.close();


            // A malformed file throws SAXException here and jumps to the catch block, so list
            // stays empty.
            org.w3c.dom.Document document = builder.parse(file);
            // normalize merges adjacent text nodes, so a value split across several text nodes is
            // read as one node below.
            document.getDocumentElement().normalize();
            System.out.println("LOGIN=" + document.getDocumentElement().getNodeName());

            // The root's direct children are the sections; each is matched by its exact name, and
            // a section with any other name is ignored.
            NodeList nList = document.getDocumentElement().getChildNodes();
            for (int i = 0; i < nList.getLength(); i++) {
                // Text and comment nodes have no children, so this guard, repeated before every
                // section test, skips them along with empty elements and lets only elements with
                // content through.
                if (nList.item(i).getFirstChild() != null) {
                    // STATUS
                    if (nList.item(i).getNodeName().equals("status")) {
                        System.out.println(nList.item(i).getNodeName() + "=" + nList.item(i).getTextContent());
                    }
                }
                if (nList.item(i).getFirstChild() != null) {
                    // INFOS
                    if (nList.item(i).getNodeName().equals("infos")) {
                        // Each child of infos holds its value as text, and the innermost loop
                        // visits those text nodes. Names are matched with contains, so a tag such
                        // as "versionsoft" also sets the version; if several match, the last one
                        // read wins.
                        NodeList childList = nList.item(i).getChildNodes();
                        for (int i2 = 0; i2 < childList.getLength(); i2++) {
                            if (childList.item(i2).getFirstChild() != null) {
                                NodeList subChildList = childList.item(i2).getChildNodes();
                                for (int i3 = 0; i3 < subChildList.getLength(); i3++) {
                                    System.out.println("----> " + nList.item(i).getNodeName() + "/" + childList.item(i2).getNodeName() + "=" + subChildList.item(i3).getTextContent());
                                    if ((childList.item(i2).getNodeName().contains("version"))) {
                                        xmlValues.setINFOS_version(subChildList.item(i3).getTextContent());
                                    }
                                    if ((childList.item(i2).getNodeName().contains("date"))) {
                                        xmlValues.setINFOS_date(subChildList.item(i3).getTextContent());
                                    }
                                }
                            }
                        }
                    }
                }
                if (nList.item(i).getFirstChild() != null) {
                    // LISTE_FAMILLE
                    if (nList.item(i).getNodeName().equals("listfamille")) {
                        NodeList childList = nList.item(i).getChildNodes();
                        // Collects, in document order, the text of every listfamille child whose
                        // name contains "name". Example: two name children A and B give [A, B].
                        // The list is stored even when no child matches, replacing any earlier
                        // one.
                        List<String> valueList = new ArrayList<String>();
                        for (int i2 = 0; i2 < childList.getLength(); i2++) {
                            if (childList.item(i2).getFirstChild() != null) {
                                NodeList subChildList = childList.item(i2).getChildNodes();
                                for (int i3 = 0; i3 < subChildList.getLength(); i3++) {
                                    System.out.println("----> " + nList.item(i).getNodeName() + "/" + childList.item(i2).getNodeName() + "=" + subChildList.item(i3).getTextContent());
                                    if ((childList.item(i2).getNodeName().contains("name"))) {
                                        valueList.add(subChildList.item(i3).getTextContent());
                                    }
                                }
                            }
                        }
                        xmlValues.setLISTE_FAMILLE(valueList);
                    }
                }
                if (nList.item(i).getFirstChild() != null) {
                    // LISTE_TYPE
                    if (nList.item(i).getNodeName().equals("listtype")) {
                        // Same collection rule as listfamille, stored with setLISTE_TYPE.
                        List<String> valueList = new ArrayList<String>();
                        NodeList childList = nList.item(i).getChildNodes();
                        for (int i2 = 0; i2 < childList.getLength(); i2++) {
                            if (childList.item(i2).getFirstChild() != null) {
                                NodeList subChildList = childList.item(i2).getChildNodes();
                                for (int i3 = 0; i3 < subChildList.getLength(); i3++) {
                                    System.out.println("----> " + nList.item(i).getNodeName() + "/" + childList.item(i2).getNodeName() + "=" + subChildList.item(i3).getTextContent());
                                    if ((childList.item(i2).getNodeName().contains("name"))) {
                                        valueList.add(subChildList.item(i3).getTextContent());
                                    }
                                }
                            }
                        }
                        xmlValues.setLISTE_TYPE(valueList);
                    }
                }
                if (nList.item(i).getFirstChild() != null) {
                    // LISTE_CALCUL
                    if (nList.item(i).getNodeName().equals("listcalcul")) {
                        // Same collection rule again, stored with setLISTE_CALCUL.
                        List<String> valueList = new ArrayList<String>();
                        NodeList childList = nList.item(i).getChildNodes();
                        for (int i2 = 0; i2 < childList.getLength(); i2++) {
                            if (childList.item(i2).getFirstChild() != null) {
                                NodeList subChildList = childList.item(i2).getChildNodes();
                                for (int i3 = 0; i3 < subChildList.getLength(); i3++) {
                                    System.out.println("----> " + nList.item(i).getNodeName() + "/" + childList.item(i2).getNodeName() + "=" + subChildList.item(i3).getTextContent());
                                    if ((childList.item(i2).getNodeName().contains("name"))) {
                                        valueList.add(subChildList.item(i3).getTextContent());
                                    }
                                }
                            }
                        }
                        xmlValues.setLISTE_CALCUL(valueList);
                    }
                }
                if (nList.item(i).getFirstChild() != null) {
                    // FORMULE
                    if (nList.item(i).getNodeName().equals("form")) {
                        // Each formule child appends exactly one entry to each of the nine string
                        // lists and one inner list to COEFICIENT. Index k in all ten lists
                        // therefore refers to the k-th formule, and form children with another
                        // name are skipped.
                        NodeList childList = nList.item(i).getChildNodes();
                        List<String> ID = new ArrayList<String>();
                        List<String> FAMILLE = new ArrayList<String>();
                        List<String> TYPE = new ArrayList<String>();
                        List<String> CALCUL = new ArrayList<String>();
                        List<String> NAME = new ArrayList<String>();
                        List<String> HMAX = new ArrayList<String>();
                        List<String> QMAX = new ArrayList<String>();
                        List<String> HPLEIN = new ArrayList<String>();
                        List<String> COEF = new ArrayList<String>();
                        List<List<String>> COEFICIENT = new ArrayList<List<String>>();
                        Integer rangFormule = 0;
                        // These are declared outside the loop over formule elements and emptied
                        // at the start of each formule, so a formule lacking a tag gets an empty
                        // string, not the value from the previous formule.
                        String xxID = "";
                        String xxFAMILLE = "";
                        String xxTYPE = "";
                        String xxCALCUL = "";
                        String xxNAME = "";
                        String xxHMAX = "";
                        String xxQMAX = "";
                        String xxHPLEIN = "";
                        String xxCOEF = "";

                        for (int i2 = 0; i2 < childList.getLength(); i2++) {
                            System.out.println("-------------------------------");
                            if (childList.item(i2).getFirstChild() != null) {
                                if (childList.item(i2).getNodeName().equals("formule")) {
                                    NodeList subChildList = childList.item(i2).getChildNodes();
                                    String NomFormule = "";
                                    xxID = xxFAMILLE = xxTYPE = xxCALCUL = xxNAME = xxHMAX = xxQMAX = xxHPLEIN = xxCOEF = "";
                                    // One inner list per formule, added before its coef values are
                                    // read. rangFormule is raised once per formule at the end, so
                                    // COEFICIENT.get(rangFormule) is always the list just added.
                                    // Index k of COEFICIENT therefore matches index k of ID, NAME
                                    // and the other lists. Example: for the third formule
                                    // rangFormule is 2 and COEFICIENT holds 3 lists.
                                    COEFICIENT.add(new ArrayList<String>());
                                    for (int i3 = 0; i3 < subChildList.getLength(); i3++) {
                                        // Index 1 of the formule's child nodes gives NomFormule,
                                        // which is used only in log lines. In indented XML, index
                                        // 0 is the whitespace before the first child element, so
                                        // index 1 is that element.
                                        if (i3 == 1) {
                                            NomFormule = subChildList.item(i3).getTextContent();
                                        }
                                        // Names starting with "#" are the DOM names of text,
                                        // comment and CDATA nodes, so this branch handles only
                                        // elements other than coef. Because matching uses
                                        // contains, one tag name can hit several fields: a tag
                                        // named "typecalcul" would set both xxTYPE and xxCALCUL. A
                                        // repeated tag keeps its last value.
                                        if (!subChildList.item(i3).getNodeName().contains("#") && !subChildList.item(i3).getNodeName().contains("coef")) {
                                            System.out.println("--> " + nList.item(i).getNodeName() + "(" + NomFormule + ")/" + subChildList.item(i3).getNodeName() + "=" + subChildList.item(i3).getTextContent());
                                            if ((subChildList.item(i3).getNodeName().contains("id"))) {
                                                xxID = subChildList.item(i3).getTextContent();
                                            }
                                            if ((subChildList.item(i3).getNodeName().contains("famille"))) {
                                                xxFAMILLE = subChildList.item(i3).getTextContent();
                                            }
                                            if ((subChildList.item(i3).getNodeName().contains("type"))) {
                                                xxTYPE = subChildList.item(i3).getTextContent();
                                            }
                                            if ((subChildList.item(i3).getNodeName().contains("calcul"))) {
                                                xxCALCUL = subChildList.item(i3).getTextContent();
                                            }
                                            if ((subChildList.item(i3).getNodeName().contains("name"))) {
                                                xxNAME = subChildList.item(i3).getTextContent();
                                            }
                                            if ((subChildList.item(i3).getNodeName().contains("hmax"))) {
                                                xxHMAX = subChildList.item(i3).getTextContent();
                                            }
                                            if ((subChildList.item(i3).getNodeName().contains("qmax"))) {
                                                xxQMAX = subChildList.item(i3).getTextContent();
                                            }
                                            if ((subChildList.item(i3).getNodeName().contains("hplein"))) {
                                                xxHPLEIN = subChildList.item(i3).getTextContent();
                                            }
                                        }
                                        if (subChildList.item(i3).getFirstChild() != null) {

                                            if (subChildList.item(i3).getNodeName().equals("coef")) {
                                                // A coef element with content must carry an open
                                                // attribute. Without it, getNamedItem returns null
                                                // and getNodeValue throws NullPointerException,
                                                // which none of the catch blocks handle. An empty
                                                // coef is skipped entirely, leaving xxCOEF empty.
                                                System.out.println("----> " + nList.item(i).getNodeName() + "(" + NomFormule + ")/" + subChildList.item(i3).getNodeName() + "/" + subChildList.item(i3).getAttributes().getNamedItem("open").getNodeValue());
                                                if ((subChildList.item(i3).getNodeName().contains("coef"))) {
                                                    xxCOEF = subChildList.item(i3).getAttributes().getNamedItem("open").getNodeValue();
                                                }
                                                NodeList subSubChildList = subChildList.item(i3).getChildNodes();
                                                for (int i4 = 0; i4 < subSubChildList.getLength(); i4++) {
                                                    // Each element child of coef with content adds its
                                                    // text to this formule's inner list in document
                                                    // order; whitespace text nodes have no first child
                                                    // and are left out.
                                                    if (subSubChildList.item(i4).getFirstChild() != null) {
                                                        COEFICIENT.get(rangFormule).add(subSubChildList.item(i4).getTextContent());
                                                        System.out.println("------>(" + rangFormule + ") " + nList.item(i).getNodeName() + "(" + NomFormule + ")/" + subChildList.item(i3).getNodeName() + "/" + subSubChildList.item(i4).getNodeName() + "=" + subSubChildList.item(i4).getTextContent());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Marks the name when the open attribute contains the digit 0
                                    // anywhere: open "0" turns name A into "* A *", and so does
                                    // "10". An empty or absent coef leaves the name unchanged.
                                    if (xxCOEF.contains("0")) {
                                        xxNAME = "* " + xxNAME + " *";
                                    }
                                    ID.add(xxID);
                                    FAMILLE.add(xxFAMILLE);
                                    TYPE.add(xxTYPE);
                                    CALCUL.add(xxCALCUL);
                                    NAME.add(xxNAME);
                                    HMAX.add(xxHMAX);
                                    QMAX.add(xxQMAX);
                                    HPLEIN.add(xxHPLEIN);
                                    COEF.add(xxCOEF);
                                    rangFormule++;
                                }
                            }
                        }

                        // These setters run only when form has content; otherwise xmlValues keeps
                        // the form lists from any earlier call.
                        xmlValues.setFORM_ID(ID);
                        xmlValues.setFORM_FAMILLE(FAMILLE);
                        xmlValues.setFORM_TYPE(TYPE);
                        xmlValues.setFORM_CALCUL(CALCUL);
                        xmlValues.setFORM_NAME(NAME);
                        xmlValues.setFORM_HMAX(HMAX);
                        xmlValues.setFORM_QMAX(QMAX);
                        xmlValues.setFORM_HPLEIN(HPLEIN);
                        xmlValues.setFORM_COEF(COEF);
                        xmlValues.setCOEFICIENT(COEFICIENT);
                    }
                }
            }
            // on place dans une liste
            list.add(xmlValues);
        } catch (SAXException e) {
            // The caller gets no signal of the failure beyond the printed trace, and list stays
            // empty.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

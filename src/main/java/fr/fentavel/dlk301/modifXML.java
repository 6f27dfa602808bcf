/*
 * Reads and rewrites XML files kept in the LOGISMA_VP folder of the public Documents directory. On
 * one path, main loads a demo file into the static JDOM document and its root, strips a named
 * child from each "etudiant" element and saves the result under another name. lireFichier must run
 * before supprElement and enregistreFichier, because both read that shared state. On the other
 * path, readerXML parses the formula file with the W3C DOM parser, fills the shared xmlValues with
 * the infos, the three name lists and the per-formule data, and adds it to list.
 */
package fr.fentavel.dlk301;

import android.os.Environment;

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

public class modifXML {
    /**
     * Set by lireFichier and read by enregistreFichier; it stays null until lireFichier succeeds,
     * so saving before loading throws NullPointerException.
     */
    static Document document;
    /**
     * Root element of the loaded document, which supprElement searches; like document it is null
     * until lireFichier has run.
     */
    static Element racine;
    private static String fichierDemo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/exercice2.xml";
    private static String myFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/ISMA_Formule.xml";
    /**
     * A single instance created once and reused by every readerXML call, which writes each parsed
     * section into it through its setters.
     */
    public static XmlValuesModel xmlValues = new XmlValuesModel();
    /**
     * Rebuilt empty on each readerXML call; it ends up holding the shared xmlValues once, or stays
     * empty if parsing throws one of the caught exceptions.
     */
    public static List<XmlValuesModel> list;


    /**
     * Despite its name this is an instance method; it works only on fichierDemo and reports every
     * exception by printing its stack trace.
     */
    public void main(String argv[]) {
        try {
            File fichier = new File(fichierDemo);
            // Vérification d'existence du fichier.
            if ((fichier.exists()) && (fichier.canRead())) {
                // The order load, edit, save is required, since the two later calls use the static
                // document and root set here.
                lireFichier(fichierDemo);
                supprElement("prenoms");
                // The result goes to a different file name in the same folder, so the demo file
                // itself is left as read.
                enregistreFichier(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/Exercice 2.xml");
            } else {
                System.out.println("--->Fichier DEMO XML introuvable");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Parses the whole file with JDOM into the static fields; a missing or malformed file raises
     * an exception that the caller must handle.
     */
    void lireFichier(String zXmlFile) throws Exception {
       //  Construction.
        SAXBuilder sxb = new SAXBuilder();
        document = sxb.build(new File(zXmlFile));
        // Traitement.
        racine = document.getRootElement();
    }

    /**
     * Looks only at direct "etudiant" children of the root. JDOM's removeChild drops the first
     * child with the given name, and the element is then renamed "etudiant_modifie", so a second
     * call no longer finds it. Example: with two students where only one has "prenoms", only that
     * one is changed.
     */
    static void supprElement(String zNomBaliseASuppr) {

        List listE = racine.getChildren("etudiant");

        for (Iterator iter = listE.iterator();  iter.hasNext();) {
            Element courant = (Element) iter.next();
            if (courant.getChild(zNomBaliseASuppr) != null) {
                courant.removeChild(zNomBaliseASuppr);
                courant.setName("etudiant_modifie");
            }
        }
    }

    /**
     * Serialises the current static document with indenting; FileOutputStream replaces any
     * existing file of that name.
     */
    static void enregistreFichier(String zNomDuFichier)throws Exception {

        XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
        // try-with-resources closes the stream even when output fails, and the exception then
        // reaches the caller before the confirmation message.
        try (FileOutputStream fichier = new FileOutputStream(zNomDuFichier)) {
            sortie.output(document, fichier);
        }
        System.out.println("--->ENREGISTREMENT:" + zNomDuFichier);
    }


    public void readerXML() {

        System.out.println("Lecture du XML(SAXBuilder):");
        // A new list on every call, so earlier results are not kept here.
        list = new ArrayList<>();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // This setting only takes effect when the parser can tell element content apart from text,
        // as with a DTD, so whitespace text nodes may still appear; the getFirstChild and "#"
        // checks below step over them.
        dbFactory.setIgnoringElementContentWhitespace(true);
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            File fXmlFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/LOGISMA_VP/ISMA_Formule.xml");
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            System.out.println(fXmlFile.getName());
            org.w3c.dom.Document doc = dBuilder.parse(fXmlFile);
            // Merges adjacent text nodes so each getTextContent below reads one joined value.
            doc.getDocumentElement().normalize();
            System.out.println("LOGIN=" + doc.getDocumentElement().getNodeName());
            // Each direct child of the root is matched by name against the known sections;
            // children with no child nodes, such as whitespace text, fail every getFirstChild
            // check and are ignored.
            org.w3c.dom.NodeList nList = doc.getDocumentElement().getChildNodes();
            for (int i1 = 0; i1 < nList.getLength(); i1++) {
                // The status value is only printed, never stored.
                if (nList.item(i1).getFirstChild() != null && nList.item(i1).getNodeName().equals("status")) {
                    System.out.println(nList.item(i1).getNodeName() + "=" + nList.item(i1).getTextContent());
                }
                if (nList.item(i1).getFirstChild() != null && nList.item(i1).getNodeName().equals("infos")) {
                    org.w3c.dom.NodeList nODE = nList.item(i1).getChildNodes();
                    for (int i12 = 0; i12 < nODE.getLength(); i12++) {
                        if (nODE.item(i12).getFirstChild() != null) {
                            org.w3c.dom.NodeList nCFG = nODE.item(i12).getChildNodes();
                            for (int i = 0; i < nCFG.getLength(); i++) {
                                System.out.println("----> " + nList.item(i1).getNodeName() + "/" + nODE.item(i12).getNodeName() + "=" + nCFG.item(i).getTextContent());
                                // Matching uses contains, so any tag whose name holds "version"
                                // qualifies; the setter runs once per child node, so the last
                                // node's text is what it receives last.
                                if (nODE.item(i12).getNodeName().contains("version") ) {
                                    xmlValues.setINFOS_version(nCFG.item(i).getTextContent());
                                }
                                if (nODE.item(i12).getNodeName().contains("date") ) {
                                    xmlValues.setINFOS_date(nCFG.item(i).getTextContent());
                                }
                            }
                        }
                    }
                }
                // For each child whose name contains "name", the text of every one of its child
                // nodes is collected; for example, listfamille holding name A and name B yields
                // [A, B].
                if (nList.item(i1).getFirstChild() != null && nList.item(i1).getNodeName().equals("listfamille")) {
                    org.w3c.dom.NodeList nODE = nList.item(i1).getChildNodes();
                    List listFAMILLE = new ArrayList();
                    for (int i12 = 0; i12 < nODE.getLength(); i12++) {
                        if (nODE.item(i12).getFirstChild() != null) {
                            org.w3c.dom.NodeList nCFG = nODE.item(i12).getChildNodes();
                            for (int i = 0; i < nCFG.getLength(); i++) {
                                System.out.println("----> " + nList.item(i1).getNodeName() + "/" + nODE.item(i12).getNodeName() + "=" + nCFG.item(i).getTextContent());
                                if (nODE.item(i12).getNodeName().contains("name") ) {
                                    listFAMILLE.add(nCFG.item(i).getTextContent());
                                }
                            }
                        }
                    }
                    // Each section builds a fresh list and hands it to the setter, so these lists
                    // are not merged across sections.
                    xmlValues.setLISTE_FAMILLE(listFAMILLE);
                }

                // Same collection pattern as listfamille, applied to the listtype section.
                if (nList.item(i1).getFirstChild() != null && nList.item(i1).getNodeName().equals("listtype")) {
                    List listTYPE = new ArrayList();
                    org.w3c.dom.NodeList nODE = nList.item(i1).getChildNodes();
                    for (int i12 = 0; i12 < nODE.getLength(); i12++) {
                        if (nODE.item(i12).getFirstChild() != null) {
                            org.w3c.dom.NodeList nCFG = nODE.item(i12).getChildNodes();
                            for (int i = 0; i < nCFG.getLength(); i++) {
                                System.out.println("----> " + nList.item(i1).getNodeName() + "/" + nODE.item(i12).getNodeName() + "=" + nCFG.item(i).getTextContent());
                                if (nODE.item(i12).getNodeName().contains("name") ) {
                                    listTYPE.add(nCFG.item(i).getTextContent());
                                }
                            }
                        }
                    }
                    xmlValues.setLISTE_TYPE(listTYPE);
                }

                // Same collection pattern again, for the listcalcul section.
                if (nList.item(i1).getFirstChild() != null && nList.item(i1).getNodeName().equals("listcalcul")) {
                    List listCALCUL = new ArrayList();
                    org.w3c.dom.NodeList nODE = nList.item(i1).getChildNodes();
                    for (int i12 = 0; i12 < nODE.getLength(); i12++) {
                        if (nODE.item(i12).getFirstChild() != null) {
                            org.w3c.dom.NodeList nCFG = nODE.item(i12).getChildNodes();
                            for (int i = 0; i < nCFG.getLength(); i++) {
                                System.out.println("----> " + nList.item(i1).getNodeName() + "/" + nODE.item(i12).getNodeName() + "=" + nCFG.item(i).getTextContent());
                                if (nODE.item(i12).getNodeName().contains("name") ) {
                                    listCALCUL.add(nCFG.item(i).getTextContent());
                                }
                            }
                        }
                    }
                    xmlValues.setLISTE_CALCUL(listCALCUL);
                }

                // Every "formule" child adds one entry to each of the nine FORM lists and one
                // sublist to coefficients, so index k in all of them describes the k-th formule.
                if (nList.item(i1).getFirstChild() != null && nList.item(i1).getNodeName().equals("form")) {
                    org.w3c.dom.NodeList nODE = nList.item(i1).getChildNodes();
                    List FORM_ID = new ArrayList();
                    List FORM_FAMILLE = new ArrayList();
                    List FORM_TYPE = new ArrayList();
                    List FORM_CALCUL = new ArrayList();
                    List FORM_NAME = new ArrayList();
                    List FORM_HMAX = new ArrayList();
                    List FORM_QMAX = new ArrayList();
                    List FORM_HPLEIN = new ArrayList();
                    List FORM_COEF = new ArrayList();
                    // Counts the formules handled so far, which is always the index of the current
                    // formule's sublist in coefficients.
                    int step =0;

                    String id = "";
                    String famille = "";
                    String type = "";
                    String calcul = "";
                    String name = "";
                    String hmax = "";
                    String qmax = "";
                    String hplein = "";
                    String open = "";
                    List coefficients= new ArrayList();
                    for (int i1FORM = 0; i1FORM < nODE.getLength(); i1FORM++) {
                        System.out.println(("-------------------------------"));
                        if (nODE.item(i1FORM).getFirstChild() != null && nODE.item(i1FORM).getNodeName().equals("formule")) {
                            org.w3c.dom.NodeList nCFG = nODE.item(i1FORM).getChildNodes();
                            // The empty sublist is added before the coef loop, so
                            // coefficients.get(step) below reaches it; step only advances once the
                            // formule is finished.
                            coefficients.add(new ArrayList());
                            String formule_name ="";
                            // Each formule starts empty, so a missing tag does not keep the previous formule's value.
                            id = famille = type = calcul = name = hmax = qmax = hplein = open = "";
                            for (int i = 0; i < nCFG.getLength(); i++) {
                                // Index 1 is the second child node; when whitespace text nodes are
                                // present that is the first element, and the value is used only as
                                // a label in log lines.
                                if (i == 1){
                                    formule_name = nCFG.item(i).getTextContent();
                                }

                                // Node names starting with "#" (text, comments) and coef elements
                                // are skipped here; the fields match by substring, so a later
                                // matching tag overwrites an earlier one.
                                if (!nCFG.item(i).getNodeName().contains("#")&&!nCFG.item(i).getNodeName().contains("coef")) {
                                    System.out.println("--> " + nList.item(i1).getNodeName()+"("+formule_name+")" + "/" + nCFG.item(i).getNodeName() + "=" + nCFG.item(i).getTextContent());
                                    if (nCFG.item(i).getNodeName().contains("id")) {
                                        id = nCFG.item(i).getTextContent();
                                    }

                                    famille = nCFG.item(i).getNodeName().contains("famille")?nCFG.item(i).getTextContent(): famille ;

                                    type = nCFG.item(i).getNodeName().contains("type")? nCFG.item(i).getTextContent(): type;

                                    if (nCFG.item(i).getNodeName().contains("calcul")){
                                        calcul = nCFG.item(i).getTextContent();
                                    }

                                    name = nCFG.item(i).getNodeName().contains("name")? nCFG.item(i).getTextContent(): name;

                                    if (nCFG.item(i).getNodeName().contains("hmax")) {
                                        hmax = nCFG.item(i).getTextContent();
                                    }

                                    if (nCFG.item(i).getNodeName().contains("qmax")) {
                                        qmax = nCFG.item(i).getTextContent();
                                    }

                                    if (nCFG.item(i).getNodeName().contains("hplein")) {
                                        hplein = nCFG.item(i).getTextContent();
                                    }
                                }

                                // A coef element must carry an "open" attribute; without one,
                                // getNamedItem returns null and the resulting NullPointerException
                                // escapes readerXML, since only SAX, parser-configuration and IO
                                // exceptions are caught.
                                if (nCFG.item(i).getFirstChild() != null && nCFG.item(i).getNodeName().equals("coef")) {
                                    System.out.println("----> " + nList.item(i1).getNodeName()+"("+formule_name+")" + "/" + nCFG.item(i).getNodeName() + "/" + nCFG.item(i).getAttributes().getNamedItem("open").getNodeValue());
                                    if (nCFG.item(i).getNodeName().contains("coef")) {
                                        open = nCFG.item(i).getAttributes().getNamedItem("open").getNodeValue();
                                    }
                                    org.w3c.dom.NodeList COEF_nCFG = nCFG.item(i).getChildNodes();
                                    // Each non-empty child of coef appends its text to the current
                                    // formule's sublist; several coef elements add to the same
                                    // sublist, and open keeps the last one's attribute.
                                    for (int i2 = 0; i2 < COEF_nCFG.getLength(); i2++) {
                                        if (COEF_nCFG.item(i2).getFirstChild() != null ) {
                                            ((List) coefficients.get(step)).add(COEF_nCFG.item(i2).getTextContent());
                                            System.out.println("------>("+step+") " + nList.item(i1).getNodeName()+"("+formule_name+")" + "/" + nCFG.item(i).getNodeName() + "/" + COEF_nCFG.item(i2).getNodeName() + "=" + COEF_nCFG.item(i2).getTextContent());
                                        }
                                    }

                                }
                            }
                            // Any open value containing "0" marks the name: open="0" or "10" with
                            // name Q1 gives "* Q1 *".
                            if (open.contains("0")){
                                name = "* "+name+" *";
                            }
                            FORM_ID.add(id);
                            FORM_FAMILLE.add(famille);
                            FORM_TYPE.add(type);
                            FORM_CALCUL.add(calcul);
                            FORM_NAME.add(name);
                            FORM_HMAX.add(hmax);
                            FORM_QMAX.add(qmax);
                            FORM_HPLEIN.add(hplein);
                            // The list named FORM_COEF stores the open attribute, while the
                            // coefficient values themselves live in coefficients.
                            FORM_COEF.add(open);
                            step++;
                        }

                    }

                    // These setters run only when a form section with content was found; otherwise
                    // xmlValues keeps whatever these fields already held.
                    xmlValues.setFORM_ID(FORM_ID);
                    xmlValues.setFORM_FAMILLE(FORM_FAMILLE);
                    xmlValues.setFORM_TYPE(FORM_TYPE);
                    xmlValues.setFORM_CALCUL(FORM_CALCUL);
                    xmlValues.setFORM_NAME(FORM_NAME);
                    xmlValues.setFORM_HMAX(FORM_HMAX);
                    xmlValues.setFORM_QMAX(FORM_QMAX);
                    xmlValues.setFORM_HPLEIN(FORM_HPLEIN);
                    xmlValues.setFORM_COEF(FORM_COEF);
                    xmlValues.setCOEFICIENT(coefficients);
                }

            }
            // Reached only when parsing and traversal finished without one of the caught
            // exceptions.
            list.add(xmlValues);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


}

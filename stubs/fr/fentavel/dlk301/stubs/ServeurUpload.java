/*
 * STAND-IN FOR TESTS ONLY - not part of the app, and not the real upload web server.
 * A small HTTP server on 127.0.0.1 that replaces the CSV upload server of RapportActivity.CallAPI
 * (notes E Extra (b)). It takes the multipart POST to /post_csv/index.php (fields serial, client,
 * site, provenance and the file part fichier), stores the file in the folder given to it, and
 * answers with what it received, in the form of PHP's print_r, which the screen shows with "Array"
 * turned into "REPONSE :":
 *   Array
 *   (
 *       [serial] => ...
 *       [client] => ...
 *       [site] => ...
 *       [provenance] => ...
 *       [fichier] => <file name>
 *       [taille] => <size in bytes>
 *   )
 * The settings' server address points at it: VariableGeneral.pref_Serveur = url().
 */
package fr.fentavel.dlk301.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServeurUpload {

    public static final String CHEMIN = "/post_csv/index.php";

    private final HttpServer serveur;
    /** Folder where the received files are stored, under their own names. */
    public final File dossier;

    /** Starts the server on a free port of 127.0.0.1. */
    public ServeurUpload(File dossier) throws IOException {
        this.dossier = dossier;
        dossier.mkdirs();
        serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serveur.createContext(CHEMIN, this::recevoir);
        serveur.start();
    }

    public String url() {
        return "http://127.0.0.1:" + serveur.getAddress().getPort() + CHEMIN;
    }

    public void arreter() {
        serveur.stop(0);
    }

    private void recevoir(HttpExchange echange) throws IOException {
        String type = echange.getRequestHeaders().getFirst("Content-Type");
        byte[] corps = echange.getRequestBody().readAllBytes();
        String reponse;
        int code = 200;
        if (!"POST".equals(echange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
            code = 400;
            reponse = "POST multipart/form-data attendu";
        } else {
            Map<String, String> recu = new LinkedHashMap<>();
            // Latin-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
            String texte = new String(corps, StandardCharsets.ISO_8859_1);
            String limite = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            int debut = texte.indexOf(limite);
            while (debut >= 0) {
                int entete = debut + limite.length() + 2;            // after "--boundary\r\n"
                int fin = texte.indexOf(limite, entete);
                int donnees = texte.indexOf("\r\n\r\n", entete);
                if (fin < 0 || donnees < 0 || donnees > fin) break;
                String tetes = texte.substring(entete, donnees);
                byte[] valeur = Arrays.copyOfRange(corps, donnees + 4, fin - 2);   // less "\r\n"
                String nom = attribut(tetes, "name");
                String fichier = attribut(tetes, "filename");
                if (fichier != null) {
                    String nomFichier = new File(new String(fichier.getBytes(StandardCharsets.ISO_8859_1),
                            StandardCharsets.UTF_8)).getName();
                    Files.write(new File(dossier, nomFichier).toPath(), valeur);
                    recu.put(nom, nomFichier);
                    recu.put("taille", String.valueOf(valeur.length));
                } else if (nom != null) {
                    recu.put(nom, new String(valeur, StandardCharsets.UTF_8));
                }
                debut = fin;
            }
            StringBuilder sb = new StringBuilder("Array\n(\n");
            for (Map.Entry<String, String> e : recu.entrySet())
                sb.append("    [").append(e.getKey()).append("] => ").append(e.getValue()).append('\n');
            reponse = sb.append(")\n").toString();
        }
        byte[] octets = reponse.getBytes(StandardCharsets.UTF_8);
        echange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        echange.sendResponseHeaders(code, octets.length);
        try (OutputStream sortie = echange.getResponseBody()) {
            sortie.write(octets);
        }
    }

    /** Value of name="..." in a part's Content-Disposition line, or null. */
    private static String attribut(String tetes, String cle) {
        String motif = " " + cle + "=\"";
        int i = tetes.indexOf(motif);
        if (i < 0) i = tetes.indexOf(";" + cle + "=\"");
        if (i < 0) return null;
        int d = i + motif.length();
        return tetes.substring(d, tetes.indexOf('"', d));
    }
}

/*
 * Remplaçant du serveur de saves : ce n'est pas le vrai serveur, seulement un stand-in
 * écrit à partir de ses clients (FinalApp et SocketClient.main) pour que l'option 1 fonctionne.
 * Une ligne de texte par échange, les fichiers en longueur sur 8 octets (big-endian) puis les octets.
 * Lancement : java stubs/ServeurSaves.java [port] [dossier de données]
 * Données (dossier stubs/donnees par défaut) :
 *  - utilisateurs.txt : nom|clef
 *  - jeux.txt : nom|émulateur|chemin de la save dans le gamePath|format (nozip ou zip)
 *  - saves/<nom du jeu>/ : un fichier par save (un zip pour le format zip)
 *  - emulateurs/<émulateur>.zip : le contenu du dossier de l'émulateur
 */

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class ServeurSaves {

    //Dossier des données et état des emprunts, partagés entre les connexions
    static Path donnees;
    static final Map<String, String> consultations = new HashMap<>(); //save -> utilisateur qui la consulte
    static final Map<String, String> emprunts = new HashMap<>(); //save -> utilisateur qui l'emprunte

    public static void main(String[] args) throws IOException {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 14041;
        donnees = Paths.get((args.length > 1) ? args[1] : "stubs/donnees");
        try (ServerSocket serveur = new ServerSocket(port)) {
            System.out.println("Serveur de saves (remplaçant) en écoute sur le port " + port);
            for (;;) {
                Socket s = serveur.accept();
                new Thread(() -> servir(s)).start();
            }
        }
    }

    //Une connexion : lit les commandes jusqu'à [STOP] ou la fermeture
    static void servir(Socket s) {
        String utilisateur = null;
        String jeu = null;
        String save = null;
        try (s) {
            InputStream flux = s.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(flux));
            DataInputStream dis = new DataInputStream(flux);
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            DataOutputStream dos = new DataOutputStream(s.getOutputStream());
            String ligne;
            while ((ligne = in.readLine()) != null && !ligne.equals("[STOP]")) {
                switch (ligne) {
                    case "[LOGIN]":
                        String nom = in.readLine();
                        String clef = in.readLine();
                        in.readLine(); //version
                        String attendue = lireUtilisateurs().get(nom);
                        if (attendue == null) {
                            out.println("false");
                            out.println("Utilisateur inconnu : " + nom);
                        }
                        else if (!attendue.equals(clef)) {
                            out.println("false");
                            out.println("Clef incorrecte pour l'utilisateur " + nom);
                        }
                        else {
                            utilisateur = nom;
                            out.println("true");
                        }
                        break;
                    case "[GAMES]":
                        List<String> noms = new ArrayList<>();
                        for (String[] j : lireJeux()) {
                            noms.add(j[0]);
                        }
                        out.println(noms.size());
                        out.println(String.join("|", noms));
                        break;
                    case "[SAVES]":
                        jeu = in.readLine();
                        List<String> saves = listerSaves(jeu);
                        out.println(saves.size());
                        if (!saves.isEmpty()) {
                            out.println(String.join("|", saves));
                        }
                        break;
                    case "[SAVESELECTED]":
                        save = dossierSaves(jeu).resolve(listerSaves(jeu).get(Integer.parseInt(in.readLine()) - 1)).toString();
                        String[] reponse = selection(save, utilisateur);
                        envoyerLignes(out, reponse);
                        //Le client répond [CONTINUE] pour réessayer ou [NO] pour abandonner
                        while (reponse[0].equals("[WAIT]") && "[CONTINUE]".equals(in.readLine())) {
                            reponse = selection(save, utilisateur);
                            envoyerLignes(out, reponse);
                        }
                        break;
                    case "[GAME]":
                        String[] infos = lireJeux().get(Integer.parseInt(jeu) - 1);
                        out.println(jeu);
                        out.println(infos[1]);
                        out.println(infos[2]);
                        break;
                    case "[EMU]":
                        envoyerFichier(dos, donnees.resolve("emulateurs").resolve(lireJeux().get(Integer.parseInt(jeu) - 1)[1] + ".zip"));
                        break;
                    case "[DOWNLOAD]":
                        if (!emprunter(save, utilisateur)) {
                            out.println("[STOP]");
                            break;
                        }
                        out.println(lireJeux().get(Integer.parseInt(jeu) - 1)[3]);
                        //Le client lit le format par un lecteur bufferisé : on attend avant d'envoyer le fichier
                        Thread.sleep(500);
                        envoyerFichier(dos, Paths.get(save));
                        break;
                    case "[UPLOAD]":
                        out.println(lireJeux().get(Integer.parseInt(jeu) - 1)[3]);
                        byte[] contenu = new byte[(int) dis.readLong()];
                        dis.readFully(contenu);
                        Files.write(Paths.get(save), contenu);
                        rendre(save);
                        break;
                    case "[FREECITY]":
                        liberer(save, utilisateur);
                        break;
                    default:
                        //Ligne inconnue (par exemple l'OS envoyé après le login) : ignorée
                }
            }
        } catch (IOException | InterruptedException ex) {
            System.err.println("Connexion terminée : " + ex.getMessage());
        } finally {
            liberer(save, utilisateur);
        }
    }

    //Décide de la réponse à la sélection d'une save ; en cas d'accord l'utilisateur la consulte
    static synchronized String[] selection(String save, String utilisateur) {
        String consultant = consultations.get(save);
        if (consultant != null && !consultant.equals(utilisateur)) {
            return new String[] {"[WAIT]", consultant};
        }
        String emprunteur = emprunts.get(save);
        if (emprunteur != null && !emprunteur.equals(utilisateur)) {
            return new String[] {"[NO]", "La sauvegarde est actuellement empruntée par " + emprunteur};
        }
        consultations.put(save, utilisateur);
        return new String[] {(emprunteur != null) ? "[NOYOU]" : "[OK]"};
    }

    //L'utilisateur emprunte la save et ne la consulte plus ; false si un autre l'emprunte
    static synchronized boolean emprunter(String save, String utilisateur) {
        String emprunteur = emprunts.get(save);
        if (emprunteur != null && !emprunteur.equals(utilisateur)) {
            return false;
        }
        emprunts.put(save, utilisateur);
        consultations.remove(save);
        return true;
    }

    //Après l'upload personne n'emprunte ni ne consulte la save
    static synchronized void rendre(String save) {
        emprunts.remove(save);
        consultations.remove(save);
    }

    static synchronized void liberer(String save, String utilisateur) {
        if (save != null && utilisateur != null && utilisateur.equals(consultations.get(save))) {
            consultations.remove(save);
        }
    }

    static void envoyerLignes(PrintWriter out, String[] lignes) {
        for (String ligne : lignes) {
            out.println(ligne);
        }
    }

    static void envoyerFichier(DataOutputStream dos, Path fichier) throws IOException {
        dos.writeLong(Files.size(fichier));
        Files.copy(fichier, dos);
        dos.flush();
    }

    static Map<String, String> lireUtilisateurs() throws IOException {
        Map<String, String> utilisateurs = new HashMap<>();
        for (String[] u : lireTable("utilisateurs.txt")) {
            utilisateurs.put(u[0], u[1]);
        }
        return utilisateurs;
    }

    static List<String[]> lireJeux() throws IOException {
        return lireTable("jeux.txt");
    }

    static List<String[]> lireTable(String fichier) throws IOException {
        List<String[]> lignes = new ArrayList<>();
        for (String ligne : Files.readAllLines(donnees.resolve(fichier))) {
            if (!ligne.isBlank()) {
                lignes.add(ligne.split("\\|"));
            }
        }
        return lignes;
    }

    static Path dossierSaves(String jeu) throws IOException {
        return donnees.resolve("saves").resolve(lireJeux().get(Integer.parseInt(jeu) - 1)[0]);
    }

    //Les saves d'un jeu, par ordre de nom
    static List<String> listerSaves(String jeu) throws IOException {
        List<String> saves = new ArrayList<>();
        Path dossier = dossierSaves(jeu);
        if (Files.isDirectory(dossier)) {
            try (Stream<Path> fichiers = Files.list(dossier)) {
                fichiers.map(f -> f.getFileName().toString()).sorted().forEach(saves::add);
            }
        }
        return saves;
    }
}

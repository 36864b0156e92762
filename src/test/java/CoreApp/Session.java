/*
 * Runs FinalApp.main in-process as if from a terminal: typed lines are queued in a custom
 * InputStream, System.out is captured into a buffer, and user.home points at /home/acsst-essai, so
 * settings.conf lands there. ecrireConf and lireConf use the same XML layout to prepare or check
 * that file, and supprimer removes the whole home. portLibre and demarrerServeur provide the
 * server for the network tests. System streams and user.home are global, so runs must not overlap.
 */
package CoreApp;

import PrivoMex.GestionFile;
import PrivoMex.XML;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;

//Lance FinalApp.main comme au terminal, avec settings.conf sous <user.home>/.config/ACSST
class Session {

    static final String COMPTE = "acsst-essai";

    static Path conf() {
        // Built from the fixed home rather than from user.home, so it must match the value set in
        // lancer.
        return Paths.get("/home", COMPTE, ".config", "ACSST", "settings.conf");
    }

    //Écrit settings.conf comme le fait FinalApp
    static void ecrireConf(String username, String key, String ip, int port, String gamePath) {
        // Creates the folders on the way to settings.conf before the XML is saved there.
        conf().getParent().toFile().mkdirs();
        XML settings = new XML(conf().toString(), "Settings");
        settings.ajoutElement("UserInfo");
        settings.ajoutContenu("Username", username);
        settings.ajoutContenu("Key", key);
        settings.ajoutElement("SrvInfo");
        settings.ajoutContenu("Ip", ip);
        settings.ajoutContenu("Port", Integer.toString(port));
        settings.ajoutElement("Path");
        settings.ajoutContenu("gamePath", gamePath);
        settings.sauvegardeFichier();
    }

    static String lireConf(String groupe, String donnee) {
        return new XML(conf().toString()).parserFichier(groupe, donnee);
    }

    static void supprimer() {
        new GestionFile().deleteFileRecursively("/home/" + COMPTE);
    }

    //Tape les lignes une à une ; le programme s'arrête quand il demande une ligne de plus
    static String lancer(String... lignes) throws Exception {
        Deque<byte[]> file = new ArrayDeque<>();
        for (String ligne : lignes) {
            file.add((ligne + "\n").getBytes(StandardCharsets.UTF_8));
        }
        InputStream clavier = new InputStream() {
            byte[] courante = new byte[0];
            int pos;

            // Moves to the next queued line only once the current one is used up; false once every
            // line has been read.
            boolean suivante() {
                if (pos == courante.length && !file.isEmpty()) {
                    courante = file.poll();
                    pos = 0;
                }
                return pos < courante.length;
            }

            public int read() {
                // & 0xff turns a negative byte into 0..255, so (byte) 0xC3 gives 195 rather than
                // -61, and only the true end of input returns -1.
                return suivante() ? courante[pos++] & 0xff : -1;
            }

            //Comme un terminal : une lecture rend au plus la ligne en cours
            public int read(byte[] b, int off, int len) {
                if (!suivante()) {
                    return -1;
                }
                // Never crosses into the next line: with len 8192 and "1\n" left, n is 2, so a
                // buffered reader cannot swallow later lines in one read.
                int n = Math.min(len, courante.length - pos);
                System.arraycopy(courante, pos, b, off, n);
                pos += n;
                return n;
            }
        };
        ByteArrayOutputStream ecran = new ByteArrayOutputStream();
        InputStream in = System.in;
        PrintStream out = System.out;
        // The real home is saved here and restored in finally.
        String dossierPerso = System.getProperty("user.home");
        System.setProperty("user.home", "/home/" + COMPTE);
        System.setIn(clavier);
        // UTF-8 with autoflush, matching the UTF-8 decode of ecran on return, so accented output
        // reads back intact.
        System.setOut(new PrintStream(ecran, true, StandardCharsets.UTF_8));
        try {
            // Once the typed lines run out, the program's next line request throws
            // NoSuchElementException, which ends the run normally.
            FinalApp.main(new String[0]);
        } catch (NoSuchElementException finDeSaisie) {
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setProperty("user.home", dossierPerso);
        }
        return ecran.toString(StandardCharsets.UTF_8);
    }

    static int portLibre() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed on return, so the port is
        // free but not reserved.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    //Démarre le serveur de remplacement comme le README, et attend qu'il écoute
    static Process demarrerServeur(int port, Path donnees) throws Exception {
        // Launches the source file with the same Java installation; the paths are relative to the
        // working directory.
        Process serveur = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ServeurSaves.java", Integer.toString(port), donnees.toString()).redirectErrorStream(true).start();
        // Blocks until the server's first output line, its listening message, so later connections
        // succeed; errors share the stream, so a failed start also unblocks it.
        new BufferedReader(new InputStreamReader(serveur.getInputStream())).readLine();
        return serveur;
    }
}

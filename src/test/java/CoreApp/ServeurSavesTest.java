/*
 * Runs FinalApp against the server in stubs/ServeurSaves.java, started in its own process on a
 * free port over a fresh copy of stubs/donnees. Each test writes a settings.conf whose gamePath is
 * a temporary "jeux" folder, types menu choices through Session.lancer, then inspects the output
 * and the files on both sides. A second client logged in as lucas talks to the server through
 * SocketClient to hold a save, so the refusals can be triggered. After each test the server
 * process is destroyed and the config home deleted.
 */
package CoreApp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import FenroRel.SocketClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

//FinalApp contre le serveur de remplacement de stubs/, démarré sur une copie de ses données
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ServeurSavesTest {

    @TempDir
    Path dossier;
    /**
     * Per-test copy of the server data, so uploads in one test never reach stubs/donnees or
     * another test.
     */
    Path donnees;
    /**
     * Not created here; cheminHorsDuGamePathRefuse relies on it staying absent.
     */
    Path jeux;
    int port;
    Process serveur;

    @BeforeEach
    void demarrer() throws Exception {
        donnees = dossier.resolve("donnees");
        try (Stream<Path> fichiers = Files.walk(Paths.get("stubs/donnees"))) {
            for (Path f : (Iterable<Path>) fichiers::iterator) {
                // Files.walk yields the root and each folder before its contents, so parents exist
                // before children are copied; the root relativizes to "" and resolves to donnees
                // itself, and copying a folder creates an empty one.
                Files.copy(f, donnees.resolve(Paths.get("stubs/donnees").relativize(f).toString()));
            }
        }
        jeux = dossier.resolve("jeux");
        port = Session.portLibre();
        serveur = Session.demarrerServeur(port, donnees);
        // The gamePath ends with a separator here; gamePathSansSeparateurFinal covers the form
        // without one.
        Session.ecrireConf("marie", "cle-marie-7f3a", "localhost", port, jeux + "/");
    }

    @AfterEach
    void arreter() {
        serveur.destroy();
        Session.supprimer();
    }

    //Un autre programme, connecté comme lucas, sélectionne une save du premier jeu
    SocketClient lucasSelectionne(String save) throws Exception {
        SocketClient lucas = new SocketClient("localhost", port);
        assertTrue(lucas.connexion());
        lucas.ecrire("[LOGIN]");
        lucas.ecrire("lucas");
        lucas.ecrire("cle-lucas-2b9e");
        // Version line, read by the server and ignored.
        lucas.ecrire("0.4");
        // The server answers "true" only when the key matches the one listed for lucas in
        // utilisateurs.txt.
        assertEquals("true", lucas.lire());
        lucas.ecrire("[SAVES]");
        lucas.ecrire("1");
        // [SAVES] is answered with the count, then the names joined by "|"; both lines are
        // dropped.
        lucas.lire();
        lucas.lire();
        lucas.ecrire("[SAVESELECTED]");
        lucas.ecrire(save);
        // [OK] means the server now records lucas as consulting this save, which the refusal tests
        // rely on.
        assertEquals("[OK]", lucas.lire());
        return lucas;
    }

    /**
     * Server-side file of a save under the copied data.
     */
    Path stockee(String jeu, String save) {
        return donnees.resolve("saves").resolve(jeu).resolve(save);
    }

    @Test
    void connexionRefuseeAvecLaRaison() throws Exception {
        // A wrong key makes the server send "false" and the reason, which FinalApp must show with
        // error 2.
        Session.ecrireConf("marie", "mauvaise-clef", "localhost", port, jeux + "/");
        String sortie = Session.lancer("1", "");
        assertTrue(sortie.contains("(Erreur 2)"), sortie);
        assertTrue(sortie.contains("Clef incorrecte pour l'utilisateur marie"), sortie);
    }

    @Test
    void listeDesJeuxJeuSansSaveEtDeconnexion() throws Exception {
        String sortie = Session.lancer("1", "3", "", "4");
        assertTrue(sortie.contains("1- Village Paisible\n2- Foret Tranquille\n3- Ville Nouvelle\n4- Deconnexion"), sortie);
        assertTrue(sortie.contains("Aucune save n'est disponible pour ce jeu"), sortie);
        // Game selection shows once before game 3, which has no saves, and once after returning
        // from it.
        assertEquals(2, FinalAppTest.compter(sortie, "Sélectionner le jeu"), sortie);
        assertEquals(2, FinalAppTest.compter(sortie, "Bienvenue"), sortie);
    }

    @Test
    void saveNozipEmprunteeRetelechargeeEtRendue() throws Exception {
        Path locale = jeux.resolve("EmuPoche/saves/village.sav");
        String stockeeAvant = Files.readString(stockee("Village Paisible", "partie-printemps.sav"));

        // Connects, picks game 1 and save 2; saves are listed in name order, so this is
        // partie-printemps.sav.
        String sortie = Session.lancer("1", "1", "2", "", "", "y", "");
        assertTrue(sortie.contains("La sauvegarde a correctement été téléchargé."), sortie);
        // The first download also installs the game's emulator folder into the gamePath.
        assertTrue(Files.exists(jeux.resolve("EmuPoche/LISEZMOI.txt")));
        assertEquals(stockeeAvant, Files.readString(locale));

        Files.writeString(locale, "écrasée");
        // The save is still borrowed by marie, so the download stays blocked and the local file is
        // left as it was.
        sortie = Session.lancer("1", "1", "2", "dl", "y", "");
        assertTrue(sortie.contains("son téléchargement reste bloqué"), sortie);
        assertEquals(stockeeAvant, Files.readString(locale));

        Files.writeString(locale, "Partie jouée par marie");
        // Confirming with "y" uploads the local file; the server writes it over the stored save
        // and clears both borrow and consultation.
        sortie = Session.lancer("1", "1", "2", "y", "");
        assertTrue(sortie.contains("de nouveau empruntable"), sortie);
        assertEquals("Partie jouée par marie", Files.readString(stockee("Village Paisible", "partie-printemps.sav")));
        assertFalse(Files.exists(locale));
    }

    @Test
    void saveZipEmprunteePuisRendue() throws Exception {
        Path foret = jeux.resolve("EmuSalon/saves/foret");
        String sortie = Session.lancer("1", "2", "1", "", "", "y", "");
        assertTrue(sortie.contains("La sauvegarde a correctement été téléchargé."), sortie);
        assertEquals("Carte du village\n", Files.readString(foret.resolve("village/carte.dat")));

        Files.writeString(foret.resolve("joueur.dat"), "Joueur : marie, niveau 12", StandardOpenOption.TRUNCATE_EXISTING);
        sortie = Session.lancer("1", "2", "1", "y", "");
        assertTrue(sortie.contains("de nouveau empruntable"), sortie);
        assertFalse(Files.exists(foret));
        // The upload re-zips the folder with entries under "foret/", the same layout the stored
        // archive had.
        try (ZipFile zip = new ZipFile(stockee("Foret Tranquille", "partie-foret.zip").toFile())) {
            assertEquals("Joueur : marie, niveau 12", new String(zip.getInputStream(zip.getEntry("foret/joueur.dat")).readAllBytes()));
            assertEquals("Carte du village\n", new String(zip.getInputStream(zip.getEntry("foret/village/carte.dat")).readAllBytes()));
        }
    }

    //gamePath tapé sans "/" final : saves et émulateurs restent dans le gamePath, et l'émulateur installé sert encore
    @Test
    void gamePathSansSeparateurFinal() throws Exception {
        Session.ecrireConf("marie", "cle-marie-7f3a", "localhost", port, jeux.toString());
        String sortie = Session.lancer("1", "1", "2", "", "", "y", "");
        // Without the trailing separator the save must still land inside the gamePath.
        assertTrue(Files.exists(jeux.resolve("EmuPoche/saves/village.sav")), sortie);

        sortie = Session.lancer("1", "1", "1", "y", "");
        assertTrue(sortie.contains("ATTENTION"), sortie);
        // The emulator installed by the first run must still be found.
        assertFalse(sortie.contains("pas téléchargé l'émulateur"), sortie);

        sortie = Session.lancer("1", "2", "1", "", "", "y", "");
        assertTrue(Files.exists(jeux.resolve("EmuSalon/saves/foret/joueur.dat")), sortie);
        sortie = Session.lancer("1", "2", "1", "y", "");
        assertTrue(sortie.contains("de nouveau empruntable"), sortie);
        assertFalse(Files.exists(jeux.resolve("EmuSalon/saves/foret")));
    }

    @Test
    void saveEmprunteeParUnAutreRefusee() throws Exception {
        SocketClient lucas = lucasSelectionne("1");
        lucas.ecrire("[DOWNLOAD]");
        // Downloading makes lucas the borrower; the server sends the format, then the file.
        assertEquals("nozip", lucas.lire());
        assertTrue(lucas.receptionFichier(dossier.resolve("lucas.sav").toString()));

        String sortie = Session.lancer("1", "1", "1", "");
        // marie's selection now gets [NO] together with the borrower's name.
        assertTrue(sortie.contains("Vous ne pouvez pas emprunter cette sauvegarde"), sortie);
        assertTrue(sortie.contains("par lucas"), sortie);
        lucas.deconnexion();
    }

    @Test
    void saveConsulteeParUnAutrePuisAbandon() throws Exception {
        SocketClient lucas = lucasSelectionne("1");
        // lucas only consults, so marie gets [WAIT]; answering "n" abandons and returns to game
        // selection.
        String sortie = Session.lancer("1", "1", "1", "n");
        assertTrue(sortie.contains("Il semblerait que \033[33mlucas\033[0m est entrain de consulter la save."), sortie);
        assertEquals(2, FinalAppTest.compter(sortie, "Sélectionner le jeu"), sortie);
        lucas.deconnexion();
    }

    @Test
    void cheminHorsDuGamePathRefuse() throws Exception {
        // Adds a fourth game whose save path climbs out of the gamePath through "..".
        Files.writeString(donnees.resolve("jeux.txt"), "Evasion|EmuPoche|../evasion.sav|nozip\n", StandardOpenOption.APPEND);
        Files.createDirectories(donnees.resolve("saves/Evasion"));
        Files.writeString(donnees.resolve("saves/Evasion/partie.sav"), "partie");

        String sortie = Session.lancer("1", "4", "1", "");
        assertTrue(sortie.contains("hors du gamePath, l'opération est annulée"), sortie);
        assertEquals(2, FinalAppTest.compter(sortie, "Sélectionner le jeu"), sortie);
        // Neither the gamePath nor a file outside it may be created when the path is refused.
        assertFalse(Files.exists(jeux));
        assertFalse(Files.exists(dossier.resolve("evasion.sav")));
    }
}

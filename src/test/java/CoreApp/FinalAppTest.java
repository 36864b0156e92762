/*
 * Runs FinalApp end to end through Session without any server. Each test types keyboard lines,
 * then checks the captured terminal text and the values written to settings.conf. The cleanup
 * after each test deletes the test home folder, so every test starts with no configuration.
 */
package CoreApp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FinalAppTest {

    @AfterEach
    void nettoyer() {
        Session.supprimer();
    }

    /**
     * Splits on the quoted motif, so regex characters count literally, and limit -1 keeps trailing
     * empty pieces: "ab ab" with motif "ab" splits into "", " ", "" and returns 2.
     */
    static int compter(String texte, String motif) {
        return texte.split(java.util.regex.Pattern.quote(motif), -1).length - 1;
    }

    @Test
    void premierLancementEcritLaConfEtAfficheLeMenu() throws Exception {
        // Three empty lines are read first; "mari" answered "n" makes the wizard ask again, and
        // each later value is confirmed with "y".
        String sortie = Session.lancer("", "", "",
                "mari", "n", "marie", "y",
                "cle-marie", "y",
                "localhost", "y",
                "14041", "y",
                "default", "y");
        assertTrue(sortie.contains("premier lancement"), sortie);
        assertTrue(sortie.contains("Veuillez entrez de nouveau votre identifiant"), sortie);
        assertTrue(sortie.contains("Bienvenue dans l'Animal Crossing Save Sharing Tool \033[33mmarie"), sortie);
        assertEquals("marie", Session.lireConf("UserInfo", "Username"));
        assertEquals("cle-marie", Session.lireConf("UserInfo", "Key"));
        assertEquals("localhost", Session.lireConf("SrvInfo", "Ip"));
        assertEquals("14041", Session.lireConf("SrvInfo", "Port"));
        // Answering "default" to the game path prompt stores "Emulateurs/".
        assertEquals("Emulateurs/", Session.lireConf("Path", "gamePath"));

        //Au lancement suivant, le fichier est relu et l'assistant ne revient pas
        sortie = Session.lancer();
        assertFalse(sortie.contains("premier lancement"), sortie);
        assertTrue(sortie.contains("Tool \033[33mmarie"), sortie);
    }

    @Test
    void parametresChangentLePortEtLeSauvegardent() throws Exception {
        Session.ecrireConf("marie", "cle-marie", "localhost", 14041, "Emulateurs/");
        String sortie = Session.lancer("3", "2", "2", "15000", "y", "3", "4");
        assertTrue(sortie.contains("Port serveur : \033[32m15000"), sortie);
        assertEquals("15000", Session.lireConf("SrvInfo", "Port"));
        assertEquals("marie", Session.lireConf("UserInfo", "Username"));
        // One banner at start and one after coming back from the settings screen.
        assertEquals(2, compter(sortie, "Bienvenue"), sortie);
    }

    @Test
    void modeEmploiPuisServeurAbsentReviennentAuMenu() throws Exception {
        // portLibre hands back a port that was just closed, so nothing listens there and option 1
        // must fail with error 1.
        Session.ecrireConf("marie", "cle-marie", "localhost", Session.portLibre(), "Emulateurs/");
        String sortie = Session.lancer("2", "", "1", "");
        assertTrue(sortie.contains("Soon.."), sortie);
        assertTrue(sortie.contains("(Erreur 1)"), sortie);
        // Banners at start, after the manual and after the failed connection.
        assertEquals(3, compter(sortie, "Bienvenue"), sortie);
    }
}

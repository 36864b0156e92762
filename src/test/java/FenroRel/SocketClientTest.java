/*
 * Checks that SocketClient.receptionFichier reports failure when the connection closes before the
 * announced length arrives. A local server thread announces 10 bytes, sends 3 and closes.
 */
package FenroRel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SocketClientTest {

    //Le serveur annonce 10 octets, n'en envoie que 3 puis ferme la connexion
    @Test
    void fichierTronqueEstUnEchec(@TempDir Path dossier) throws Exception {
        try (ServerSocket serveur = new ServerSocket(0)) {
            new Thread(() -> {
                // Closing the socket at the end of this block ends the client's stream after the 3
                // bytes.
                try (Socket s = serveur.accept(); DataOutputStream dos = new DataOutputStream(s.getOutputStream())) {
                    dos.writeLong(10);
                    dos.write(new byte[] {1, 2, 3});
                } catch (IOException ex) {
                }
            }).start();
            SocketClient client = new SocketClient("localhost", serveur.getLocalPort());
            assertTrue(client.connexion());
            // Only 3 of the 10 announced bytes ever arrive, so false is expected.
            assertFalse(client.receptionFichier(dossier.resolve("save.sav").toString()));
        }
    }
}

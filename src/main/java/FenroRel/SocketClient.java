/*
 * Connects to a TCP server and exchanges newline-terminated text lines and length-prefixed binary
 * files over that one socket. connexion opens the socket and wraps its streams in four fields: a
 * reader and writer for text, and a data input and data output for files. ecrire and lire use the
 * text pair. envoiFichier and receptionFichier first rebuild the data pair through
 * reinitialiserFlux, then move an 8-byte length followed by raw bytes while drawing a console
 * progress bar. deconnexion closes everything, so it expects connexion to have succeeded first.
 */
package FenroRel;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketClient {
    //Détail de la class :
    /*
     * Client qui se connecte sur un socket serveur 
     * en TCP/IP 
     * Avec des communications principales basées sur des lignes de texte (println / readLine)
     * Cette fonction se charge de la gestion de la connexion complète au serveur,
     * permet de lire ou d'écrire sur le serveur, et permet de gérer les fichiers
     * */

    //Variables principales

    //Socket
    protected Socket s;
    /**
     * Only connexion reads these two values; setting them opens nothing.
     */
    protected String ip;
    protected int port;

    //Flux (input/output) principaux
    protected BufferedReader in;
    protected PrintWriter out;
    /**
     * dis and dos wrap the same socket streams as in and out, so bytes that in has already
     * buffered while reading a line cannot be read through dis.
     */
    protected DataInputStream dis;
    protected DataOutputStream dos;

    //Setter & Getter


    protected void setSocket(Socket s){
        this.s = s;
    }

    protected void setInput(BufferedReader input){
        this.in = input;
    }

    protected void setOutput(PrintWriter output){
        this.out = output;
    }

    protected void setDataInput(DataInputStream input){
        this.dis = input;
    }

    protected void setDataOutput(DataOutputStream output){
        this.dos = output;
    }

    protected void setIp(String ip){
        this.ip = ip;
    }

    protected void setPort(int port){
        this.port = port;
    }

    public String getIp(){
        return this.ip;
    }

    public int getPort(){
        return this.port;
    }

    public BufferedReader getInput(){
        return this.in;
    }

    public PrintWriter getOutput(){
        return this.out;
    }

    public DataInputStream getDataInput(){
        return this.dis;
    }

    public DataOutputStream getDataOutput(){
        return this.dos;
    }

    //-------------------------------------------------------
    //Debut des fonctions principales

    //Constructor
    public SocketClient(String ip, int port) throws InterruptedException {
        // Performs no I/O; until connexion succeeds, ecrire returns false and lire returns null
        // because their streams are still null.
        this.setIp(ip);
        this.setPort(port);
    }

    //permet d'envoyer une ligne au serveur
    //@return true si pas d'erreur, false si erreur
    public boolean ecrire(String chaine) {
        // A null writer means connexion never ran or failed before the streams were built.
        if (this.getOutput() != null) {
            try {
                // PrintWriter never throws IOException, so a write failure shows only through
                // checkError; the catch handles runtime exceptions only.
                this.getOutput().println(chaine); // Envoyer le message au serveur
                this.getOutput().flush();
                return !this.getOutput().checkError();
            } catch (Exception ex) {
                System.err.println("Erreur lors de l'écriture : " + ex.getMessage());
                return false;
            }
        }
        System.out.println("Erreur : Flux de sortie null");
        return false;
    }
    
    // Permet de lire ce qui a été envoyé par le serveur
    // @retour : La chaîne lue ou null en cas d'erreur
    public String lire() {
        if (this.getInput() != null) {
            String reponse = null;
            try {
                // readLine also returns null when the server has closed the stream.
                reponse = this.getInput().readLine(); // Lecture en une seule fois
            } catch (IOException ex) {
                System.err.println("Erreur lors de la lecture : " + ex.getMessage());
                return null;
            }
    
            // Vérifie si la réponse est un "null" littéral et retourne un vrai null
            if ("null".equals(reponse)) {
                reponse = null;
            }
            return reponse;
        }
        System.out.println("Erreur : Flux d'entrée null");
        return null;
    }
    

    public boolean connexion(){
        Socket localS = null;
        //Etablissement de la connexion
        try{
            // Returns false on any failure to connect, leaving s and all four stream fields
            // unchanged.
            localS = new Socket(this.getIp(),this.getPort());
        }catch(Exception e){
            return false;
        } 
        // s is stored before the streams are built, so if building them throws, s stays set even
        // though false is returned.
        this.setSocket(localS);
        try
        {
            //Création des flux pour input et output
            this.setInput(new BufferedReader(new InputStreamReader(s.getInputStream())));
            // With autoflush on, each println in ecrire already flushes the line.
            this.setOutput(new PrintWriter(s.getOutputStream(), true));
            this.setDataInput(new DataInputStream(s.getInputStream()));
            this.setDataOutput(new DataOutputStream(s.getOutputStream()));
            return true;
        }catch (IOException ex)
         {
            return false;
        }
    }

    /**
     * Precondition: connexion returned true; otherwise getInput() is null and the first close
     * throws NullPointerException.
     */
    public void deconnexion(){
        try {
            // Closing any stream taken from a socket closes the socket itself, so later closes act
            // on an already closed socket; each close has its own try so one failure does not skip
            // the rest.
            this.getInput().close();
        } catch (IOException ex) {
            System.getLogger(SocketClient.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
        // PrintWriter.close reports no IOException, so it needs no try.
        this.getOutput().close();
        try {
            this.getDataInput().close();
        } catch (IOException ex) {
            System.getLogger(SocketClient.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
        try {
            this.getDataOutput().close();
        } catch (IOException ex) {
            System.getLogger(SocketClient.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
        try {
            this.s.close();
        } catch (IOException ex) {
            System.getLogger(SocketClient.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }

    public boolean envoiFichier(String path) {

        long totalSent = 0;

        long bytesSent = 0;

        String loadingBar = "[....................]";

        // Needs a connected socket, since reinitialiserFlux reads from s.
        this.reinitialiserFlux();

        File fichier = new File(path);
        // A missing file returns before anything is written, so the server gets no length header.
        if (!fichier.exists()) {
            System.err.println("Erreur : Le fichier à envoyer n'existe pas");
            return false;
        }
        
        try (FileInputStream fis = new FileInputStream(fichier)) {
            // Wire format: writeLong sends 8 bytes, big-endian, then exactly that many raw bytes
            // follow with no terminator, which receptionFichier reads back.
            this.getDataOutput().writeLong(fichier.length()); // Envoyer la taille du fichier
            byte[] buffer = new byte[1024];
            int count;
            while ((count = fis.read(buffer)) > 0) {
                totalSent += count;

                // A slot fills once at least a twentieth of the file has gone since the last fill;
                // for a 20480-byte file the step is 1024, so each full 1024-byte chunk fills one
                // slot.
                if(totalSent>=((fichier.length())/20)+bytesSent){
                    for(int i = 0;i<21;i++){
                        if(loadingBar.charAt(i)=='.'){
                            loadingBar = loadingBar.substring(0, i) + '|' + loadingBar.substring(i + 1);
                            bytesSent= totalSent;
                            break;
                            
                        }
                        // With i limited to 0..20, index 0 is '[' and 1..20 are slots; once all 20
                        // are filled the loop finds no '.' and the bar stays unchanged.
                        if(loadingBar.charAt(i)==']'){
                            break;
                        }
                    }
                    
                }else{
                // Forces a full bar when the last chunk reaches the end of the file but falls
                // short of the step.
                if(totalSent==fichier.length()){
                    loadingBar = "[||||||||||||||||||||]";
                }
                }

                // fis.read returns -1 on an empty file, so the loop body never runs and the
                // division by a zero length never happens.
                double pourcentageDl = (((double)totalSent) / fichier.length()) * 100;
                String strPourcentage = String.format("%.2f", pourcentageDl); // Arrondi à 2 chiffres
        
                // ANSI escape codes move the cursor home and clear the terminal before each
                // redraw.
                System.out.print("\033[H\033[2J");
                System.out.flush();
                System.out.println("==============Animal Crossing Save Sharing Tool==============\r\n");
                System.out.println("Upload...");
                System.out.println(loadingBar + " " + strPourcentage + "%"+"\r\n");

                // The chunk is counted and shown before it is sent, so the display can run one
                // chunk ahead of the network.
                this.getDataOutput().write(buffer, 0, count);
                
            }
            // The socket stays open so further lines or files can follow on the same connection.
            this.getDataOutput().flush();
            buffer = null;
            
            
            return true;
        } catch (IOException ex) {
            System.err.println("Erreur lors de l'envoi d'un fichier: " + path + " | " + ex.getMessage());
            return false;
        }
    }
    
    public boolean receptionFichier(String path) {
        File file = new File(path);
        File parentDir = file.getParentFile();
    
        this.reinitialiserFlux();
        // Création du dossier parent si nécessaire
        if (parentDir != null && !parentDir.exists()) {
            // Returns before reading the length header, which leaves that header unread on the
            // stream.
            if (!parentDir.mkdirs()) {
                System.err.println("Erreur : Impossible de créer le dossier parent pour le fichier '" + path + "'.");
                return false;
            }
        }
    
        try {
            // Blocks until 8 bytes arrive; if the stream ends first, EOFException is thrown and
            // handled below as a failure.
            long taille = this.getDataInput().readLong();
            System.out.println(taille);
            long totalBytesRead = 0;
            int bytesRead;

            String loadingBar = "[....................]";

            long bytesLu = 0;
    
            try (FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                // Math.min caps each read at the bytes still expected, so data sent after this
                // file stays on the stream for the next read; the int cast is safe because the
                // value never exceeds 1024.
                while (totalBytesRead < taille && (bytesRead =this.getDataInput().read(buffer, 0, (int) Math.min(buffer.length, taille - totalBytesRead))) != -1) {
                    fos.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                    // Same slot rule as envoiFichier, using the announced size instead of the
                    // local file length.
                    if(totalBytesRead>=((taille)/20)+bytesLu){
                        for(int i = 0;i<21;i++){
                            if(loadingBar.charAt(i)=='.'){
                                loadingBar = loadingBar.substring(0, i) + '|' + loadingBar.substring(i + 1);
                                bytesLu= totalBytesRead;
                                break;
                                
                            }
                            if(loadingBar.charAt(i)==']'){
                                break;
                            }
                        }
                        
                    }else{
                    if(totalBytesRead==(taille)){
                        loadingBar = "[||||||||||||||||||||]";
                    }
                    }
                    // When taille is 0 the loop is skipped, so this division only runs with a
                    // positive size.
                    double pourcentageDl = (((double)totalBytesRead) / taille) * 100;
                    String strPourcentage = String.format("%.2f", pourcentageDl); // Arrondi à 2 chiffres
            
                    System.out.print("\033[H\033[2J");
                    System.out.flush();
                    System.out.println("==============Animal Crossing Save Sharing Tool==============\r\n");
                    System.out.println("Téléchargement...");
                    System.out.println(loadingBar + " " + strPourcentage + "%"+"\r\n");
                    System.out.println();
                }
                //Le serveur a fermé la connexion avant la fin du fichier
                if (totalBytesRead < taille) {
                    // Thrown inside the try-with-resources, so fos is closed and the catch returns
                    // false; the partial file stays on disk.
                    throw new EOFException("fichier tronqué (" + totalBytesRead + "/" + taille + " octets)");
                }
                buffer = null;
                fos.flush();
                return true;
            }
        } catch (IOException ex) {
            System.err.println("Erreur lors de la réception du fichier : " + path + " | " + ex.getMessage());
            return false;
        }
    }
    
    public void reinitialiserFlux(){
        try {
            // New wrappers over the same socket streams; the old ones are dropped without closing,
            // because closing them would close the socket.
            this.setDataInput(new DataInputStream(this.s.getInputStream()));
            this.setDataOutput(new DataOutputStream(this.s.getOutputStream()));
        } catch (IOException ex) {
            System.err.println("Erreur lors de la réinitialisation des flux : " + ex.getMessage());
        }
        System.gc();
    }


    public static void main(String arg[]) throws Exception {
        SocketClient client = new SocketClient("serveur.example", 14041);
        if (client.connexion() == false) {
            return;
        }
        // Sends four lines in a fixed order, then expects a one-line reply.
        client.ecrire("[LOGIN]");
        client.ecrire("utilisateur");
        client.ecrire("<MOT_DE_PASSE>");
        client.ecrire("0.1");

        // A reply of false is followed by a second line, which is printed; any other reply, null
        // included, goes on to send [STOP].
        if("false".equals(client.lire())){
            System.out.println(client.lire());
            client.deconnexion();
            return;
        }
        client.ecrire("[STOP]");
        client.deconnexion();
    }
}

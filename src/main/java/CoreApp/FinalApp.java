/*
 * Runs a terminal client that shares game saves with a server over a line-based socket protocol.
 * On the first start a wizard collects the account, server and gamePath values and writes them to
 * settings.conf. Every start then reloads those values from the file into a UserSettings object.
 * Each pass of the main menu builds a fresh SocketClient, and the transfer branch walks through
 * login, the game list, the save list and save selection before downloading, uploading or
 * releasing a save. Every path sent by the server goes through cheminsValides before any file is
 * read, written, unzipped or deleted.
 */
package CoreApp;

import PrivoMex.GestionFile;
import PrivoMex.TerminalDisplay;
import PrivoMex.XML;
import PrivoMex.ZipManager;

import FenroRel.SocketClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.zip.ZipOutputStream;

/**
 * Holds only static members, and all state lives in locals of main, so the two path checks depend
 * only on their arguments.
 */
public class FinalApp {

    //Vérifie que le chemin reçu reste dans le dossier de base une fois résolu
    private static boolean resteDans(String base, String chemin) {
        // A missing value cannot be placed, so it fails the check. Because cheminsValides chains
        // its checks with &&, a null emulator or save path is rejected by its first check before
        // "null.zip" or "null/.." is ever built.
        if (base == null || chemin == null) {
            return false;
        }
        try {
            // Both sides are made absolute against the working directory and normalized, so "."
            // and ".." segments collapse before the comparison. A base of "" therefore stands for
            // the working directory itself.
            Path dossier = Paths.get(base).toAbsolutePath().normalize();
            // The received path is resolved under base, the way the transfer code later joins it.
            // Example: base "Emulateurs/" with chemin "../x" normalizes to <cwd>/x, which is
            // outside <cwd>/Emulateurs.
            Path cible = Paths.get(base, chemin).toAbsolutePath().normalize();
            // Path.startsWith compares whole name elements, not characters. So <cwd>/Emulateurs2
            // is not inside <cwd>/Emulateurs, while the base itself counts as inside.
            return cible.startsWith(dossier);
        } catch (InvalidPathException ex) {
            return false;
        }
    }

    //Vérifie les emplacements de l'émulateur et de la save envoyés par le serveur
    private static boolean cheminsValides(String gamePath, String emulateurRequis, String pathSave) {
        // The four checks match the four uses of these values. The emulator is unzipped to
        // gamePath + "/" + emulateurRequis. Its archive is received as emulateurRequis + ".zip" in
        // the working directory (base ""). A "nozip" save uses gamePath + "/" + pathSave. A "zip"
        // save is unpacked into pathSave + "/../". Example: gamePath "Emulateurs/" and pathSave
        // "ac/save" give <cwd>/Emulateurs/ac for the last check, which passes.
        return resteDans(gamePath, emulateurRequis)
                && resteDans("", emulateurRequis + ".zip")
                && resteDans(gamePath, pathSave)
                && resteDans(gamePath, pathSave + "/..");
    }
    
    /**
     * Checked failures leave main: an IOException from the socket, a file or a console read ends
     * the program. So does a NumberFormatException raised outside the two catch blocks around the
     * game and save choices.
     */
    public static void main(String[] args) throws InterruptedException, IOException, Exception {
        //Déclaration des variables
        String appVersion = "0.4";
        TerminalDisplay Terminal = new TerminalDisplay(); //Je réalise une variable pour ma classe affichage terminal ou je stock mes fonctions d'affichage
        // One Scanner serves every prompt. next() returns a single whitespace-separated token, so
        // an entry containing a space arrives as two tokens, and the second one is read by the
        // following prompt.
        Scanner scanner = new Scanner(System.in);
        GestionFile gf = new GestionFile();
        // valLueA and valLueB are scratch buffers reused by every prompt. valLueA also carries the
        // chosen game number into saveLoop and the chosen save number into lastStepLoop, which is
        // why idGame and idSave keep copies of them.
        String valLueA = "";
        String valLueB = "";
        //Class mélanger avec struct ou je stock mes infos générales (user, key, serveur, port, gamepath et virutalpath)
        UserSettings player = new UserSettings();
        // The raw os.name value is kept because it is also sent to the server at login.
        String OS;
        String confDir = ""; //On génére une varible qui contiendra le chemin pour le dossier de conf par la suite

        Terminal.clearTerm();
        
        //On détecte le système d'exploitation
        OS = System.getProperty("os.name");
        //On assigne ainsi un chemin selon l'OS
        if (OS.contains("Windows")) {
            // The path is built from the home folder. Example: home "C:\Users\<name>" gives
            // C:\Users\<name>/AppData/Roaming/ACSST.
            confDir = System.getProperty("user.home") + "/AppData/Roaming/ACSST";
        }
        else if (OS.contains("Linux")) {
            // Example: the home folder /home/<name> gives /home/<name>/.config/ACSST.
            confDir = System.getProperty("user.home") + "/.config/ACSST";
        } 
        else {
            // An os.name containing neither "Windows" nor "Linux" stops the program here with
            // status 0, so confDir is never used while still empty.
            System.out.println("Votre système d'exploitation n'est pas détecté et ne semble pas pris en charge.");
            System.out.println("L'application va désormais se clore");
            System.exit(0);
        }

        //On vérifie la présence du fichier de configuration
        File f = new File(confDir + "/settings.conf"); //On créé une variable qui va recevoir le chemin du fichier
        // The wizard runs only when settings.conf is absent, so deleting that file runs it again.
        // An existing file is left as it is by this branch.
        if (f.exists() == false ) {
            // Values are added to this writer only after every prompt has been confirmed.
            // sauvegardeFichier at the end of the branch is the step that stores them.
            XML settingsEdit = new XML(confDir + "/settings.conf", "Settings");

        /////////////INITIALISATION D'UNE CONNEXION///////////////////////
            System.out.println("Nous constatons qu'il s'agit de votre premier lancement de l'application, nous allons donc procéder aux paramétrages initiaux");
            System.out.println("Pressez \"Entrée\" ou fermez votre terminal pour annuler");
            // System.in.read() blocks until one byte arrives and discards it, so these pauses
            // simply wait for Enter.
            System.in.read();
            Terminal.clearTerm();
            // The wizard screens are redrawn from scratch after each step, and the values already
            // confirmed are shown again from player.
            System.out.println("==============SST-Initialisations==============");
            System.out.println("Avant de commencer assurez vous que l'administrateur du serveur vous a remis ces éléments :");
            System.out.println("- Votre identifiant ou username (Nom d'utilisateur)");
            System.out.println("- Votre clef unique d'authentification");
            System.out.println("- L'adresse ip ou le nom de domaine du serveur");
            System.out.println("- Le port sur lequel se connecter");
            System.out.println("");
            System.out.println("Pressez \"Entrée\" lorsque vous aurez tous ces éléments");
            System.in.read();
            Terminal.clearTerm();
            System.out.println("==============SST-Initialisations==============");
            System.out.println("Un nouveau fichier de configuration va être généré a l'emplacement suivant :");
            System.out.println(confDir);
            System.out.println("");
            System.out.println("Pressez \"Entrée\" ou fermez votre terminal pour annuler");
            System.in.read();
            // The configuration folder is created after the last chance to cancel and before
            // settings.conf is written into it. mkdirs also creates any missing parent folders.
            new File(confDir).mkdirs();
            //On a top le USERNAME
            Terminal.clearTerm();
            System.out.println("==============SST-Initialisations==============");
            System.out.println("Commençons par le commencement.");
            System.out.println("Veuillez entrer l'identifiant ou le nom de compte qui vous a été attribué :");
            System.out.println("");
            // Every confirmation loop in this file works the same way: only the exact lowercase
            // tokens "y" or "yes" accept the value. Any other answer, including "Y", asks for the
            // value again.
            valLueA = scanner.next();
            for (;;) {
                Terminal.write("Confirmez vous que votre identifiant est ");
                Terminal.writeC("Yellow", valLueA);
                Terminal.write(" ? (y/n) \r\n");
                valLueB = scanner.next();
                if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                    break;
                }
                else {
                    System.out.println("Veuillez entrez de nouveau votre identifiant en ce cas :");
                    System.out.println("");
                    valLueA = scanner.next();
                }
            }
            // The username is stored in player right away so that each later recap screen can show
            // it.
            player.setUsername(valLueA);
            /////////SECOND DECLARATION///////////
            Terminal.clearTerm();
            System.out.println("==============SST-Initialisations==============");
            Terminal.write("User : ");
            Terminal.writeC("Yellow", player.getUsername());
            Terminal.write("\r\n");
            System.out.println("");
            System.out.println("Excellent, passons maintenant à la clef.");
            System.out.println("La clef est une suite aléatoire de caractère qui a du vous être remis par l'administrateur du serveur.\r\nVeuillez la saisir ci-dessous :");
            System.out.println("");
            // The key is echoed in clear text, in red, both in the confirmation and on every recap
            // screen.
            valLueA = scanner.next();
            for (;;) {
                Terminal.write("Confirmez vous que votre clef est ");
                Terminal.writeC("Red", valLueA);
                Terminal.write(" ? (y/n) \r\n");
                valLueB = scanner.next();
                if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                    break;
                }
                else {
                    System.out.println("Veuillez entrez de nouveau votre clef en ce cas :");
                    System.out.println("");
                    valLueA = scanner.next();
                }
            }
            player.setKey(valLueA);
            Terminal.clearTerm();
            System.out.println("==============SST-Initialisations==============");
            Terminal.write("User : ");
            Terminal.writeC("Yellow", player.getUsername());
            Terminal.write("\r\n");
            Terminal.write("Clef : ");
            Terminal.writeC("Red", player.getKey());
            Terminal.write("\r\n");
            System.out.println("");
            System.out.println("Bien nous sommes à mi-chemin. Passons à l'adresse du serveur");
            System.out.println("L'adresse du serveur peut-être saisie sous la forme d'une ip (8.8.8.8) ou d'une adresse normale (google.fr).\r\nVeuillez la saisir ci-dessous.");
            System.out.println("");
            // No format check is made on the address; any single token is accepted and later
            // handed to SocketClient.
            valLueA = scanner.next();
            for (;;) {
                Terminal.write("Confirmez vous que l'adresse serveur est ");
                Terminal.writeC("Blue", valLueA);
                Terminal.write(" ? (y/n) \r\n");
                valLueB = scanner.next();
                if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                    break;
                }
                else {
                    System.out.println("Veuillez entrez de nouveau l'adresse en ce cas :");
                    System.out.println("");
                    valLueA = scanner.next();
                }
            }
            player.setIpSrv(valLueA);
            Terminal.clearTerm();
            System.out.println("==============SST-Initialisations==============");
            Terminal.write("User : ");
            Terminal.writeC("Yellow", player.getUsername());
            Terminal.write("\r\n");
            Terminal.write("Clef : ");
            Terminal.writeC("Red", player.getKey());
            Terminal.write("\r\n");
            Terminal.write("Serveur : ");
            Terminal.writeC("Blue", player.getIpSrv());
            Terminal.write("\r\n");
            System.out.println("");
            System.out.println("Dernière étape. Le port.");
            System.out.println("Le port TCP sur lequel se connecter à du vous être communiqué par l'administrateur.\r\nMerci de l'entre ci dessous.");
            System.out.println("");
            // The port is confirmed as raw text and only turned into a number after the loop ends.
            valLueA = scanner.next();
            for (;;) {
                Terminal.write("Confirmez vous que le port TCP est ");
                Terminal.writeC("Green", valLueA);
                Terminal.write(" ? (y/n) \r\n");
                valLueB = scanner.next();
                if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                    break;
                }
                else {
                    System.out.println("Veuillez entrez de nouveau le port en ce cas :");
                    System.out.println("");
                    valLueA = scanner.next();
                }
            }
            // A non-numeric entry such as "80a" throws NumberFormatException here. No handler in
            // main catches it, so the wizard ends without writing settings.conf.
            player.setPortSrv(Integer.parseInt(valLueA));
            Terminal.clearTerm();
            System.out.println("==============SST-Initialisations==============");
            Terminal.write("User : ");
            Terminal.writeC("Yellow", player.getUsername() + "\r\n");
            Terminal.write("Clef : ");
            Terminal.writeC("Red", player.getKey() + "\r\n");
            Terminal.write("Serveur : ");
            Terminal.writeC("Blue", player.getIpSrv() + "\r\n");
            Terminal.write("Port : ");
            Terminal.writeC("Green", Integer.toString(player.getPortSrv()) + "\r\n");
            System.out.println("Dernière étape. Le gamePath.");
            System.out.println("Ce que nous appelons le gamePath est le chemin absolu ou vont être téléchargés les émulateurs portable que vous utiliserez ainsi que les sauvegarde");
            System.out.println("Ce système existe afin d'éviter des conflits avec des intégrations comme RetroAchievement ou Archipelago et permet d'éviter d'écraser des sauvegardes");
            System.out.println("");
            System.out.println("Il est recommandé de conserver les émulateurs a proximité du logiciel, si vous préférez cet option, tapez \"default\".");
            System.out.println("Choisir cet option vous permettras également de déplacer le répertoire contenant le logiciel ainsi que les émulateurs sans devoir ré-assigner de gamepath.");
            System.out.println("");
            
            // "default" gets its own confirmation. A refused confirmation on either branch falls
            // through to the shared re-prompt below, so the next token is checked for "default"
            // again.
            valLueA = scanner.next();
            for (;;) {
                if (("default".equals(valLueA))) {
                    Terminal.write("Vous avez choisit les settings par défaut. Les émulateurs seront donc sauvegardé dans le répertoire ");
                    // The path shown joins the working directory with "Emulateurs", which is where
                    // the relative value stored below resolves.
                    Terminal.writeC("Green", System.getProperty("user.dir") + "/Emulateurs\r\n");
                    Terminal.write("Confirmez vous ce choix ? (y/n) \r\n");
                    valLueB = scanner.next();
                    if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                        // The default is stored as the relative "Emulateurs/", so it follows the
                        // working directory. File paths insert a "/" between gamePath and
                        // pathSave, as the check does, and the doubled "/" is read as one:
                        // "Emulateurs/" + "/" + "ac/save" opens "Emulateurs/ac/save".
                        player.setGamePath("Emulateurs/");
                        break;
                    }
                }
                else {
                    Terminal.write("Confirmez vous que le gamePath est ");
                    Terminal.writeC("Green", valLueA);
                    Terminal.write(" ? (y/n) \r\n");
                    valLueB = scanner.next();
                    if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                        // A typed gamePath is stored exactly as entered, with or without a trailing
                        // separator, and joined with "/" to server paths later.
                        player.setGamePath(valLueA);
                        break;
                    }
                }
                // Reached only after a refused confirmation, because both accepting branches break
                // out of the loop first.
                System.out.println("Veuillez entrez de nouveau le gamePath en ce cas :");
                System.out.println("");
                valLueA = scanner.next();
            }
            //On enregistre les information de l'utilisateur dans le XML
            settingsEdit.ajoutElement("UserInfo");
            settingsEdit.ajoutContenu("Username", player.getUsername());
            settingsEdit.ajoutContenu("Key", player.getKey());
            settingsEdit.ajoutElement("SrvInfo");
            settingsEdit.ajoutContenu("Ip", player.getIpSrv());
            // The port is written as text and parsed again when the file is read back.
            settingsEdit.ajoutContenu("Port", Integer.toString(player.getPortSrv()));
            settingsEdit.ajoutElement("Path");
            settingsEdit.ajoutContenu("gamePath", player.getGamePath());
            // After saving, control falls through to the loading code below, so the values just
            // typed are read back from the file rather than taken from player.
            settingsEdit.sauvegardeFichier();
        }

        //On ouvre le ficier XML afin de récuperer les infos
        XML confXML = new XML(confDir + "/settings.conf");
        // The file is reopened with the one-argument constructor, and every field of player is
        // overwritten from it, whether the wizard just wrote the file or an earlier run did.
        player.setUsername(confXML.parserFichier("UserInfo", "Username"));
        player.setKey(confXML.parserFichier("UserInfo", "Key"));
        player.setIpSrv(confXML.parserFichier("SrvInfo", "Ip"));
        // If the file holds a non-numeric Port, parseInt throws here and the program stops before
        // the menu appears.
        player.setPortSrv(Integer.parseInt(confXML.parserFichier("SrvInfo", "Port")));
        player.setvPath(confXML.parsageAmelioree("Path"));
        player.setGamePath(confXML.parserFichier("Path", "gamePath"));

        //Commencement de la boucle
        mainLoop:
        for (;;) {
            // A new SocketClient is built on every pass, so an IP or port changed in the settings
            // menu takes effect on the next pass. connexion() is only called when option 1 is
            // chosen.
            SocketClient client = new SocketClient(player.getIpSrv(), player.getPortSrv());

            Terminal.clearTerm();
            System.out.println("==============Save Sharing Tool==============");
            Terminal.write("Bienvenue dans l'Animal Crossing Save Sharing Tool ");
            Terminal.writeC("Yellow", player.getUsername() + "\r\n");
            System.out.println("1- Téléchargement ou upload de saves");
            System.out.println("2- Mode d'emploi");
            System.out.println("3- Paramètres");
            System.out.println("4- Quitter l'application");
            // Choices are compared as strings. A token that matches no case leaves the switch, and
            // the menu is drawn again with a new client.
            valLueA = scanner.next();


            // Option 1 never falls into option 2, because gameLoop is left only through continue
            // mainLoop or an exception. Likewise option 3 only leaves through continue mainLoop.
            switch(valLueA) {
                case "1":
                    //Essaie de connexion au serveur
                    
                    Terminal.clearTerm();
                    System.out.println("==============Animal Crossing Save Sharing Tool==============");
                    Terminal.write("La connexion avec le serveur situé à l'adresse ");
                    Terminal.writeC("Blue", player.getIpSrv() + ":" + player.getPortSrv());
                    Terminal.write(" avec le compte ");
                    Terminal.writeC("Yellow", player.getUsername());
                    Terminal.write(" va être établie.\r\n");
                    System.out.println("Merci de ne pas fermer l'application");
                    // When the connection fails, continue mainLoop discards this client after a
                    // pause, and the next pass of the menu builds another one.
                    if (client.connexion() == false) {
                        System.out.println("La connexion avec le serveur n'a pas pu s'effectuer (Erreur 1)");
                        System.out.println("Contrôlez vos paramètres de connexions au serveur.");
                        System.in.read();
                        // Waits for Enter so the error stays on screen before the menu clears it.
                        continue mainLoop;
                    }
                    else {
                        //Phase d'authentification
                        client.ecrire("[LOGIN]");
                        // The login request is five lines in this order: [LOGIN], username, key,
                        // app version, OS name.
                        client.ecrire(player.getUsername());
                        client.ecrire(player.getKey());
                        client.ecrire(appVersion);
                        client.ecrire(OS);
                        // Only the exact reply "false" counts as a refusal; any other first line
                        // is taken as success. After a refusal the server sends one more line with
                        // the error text, which is printed before disconnecting.
                        if (("false").equals(client.lire())) {
                            System.out.println("La connexion avec le serveur n'a pas pu s'effectuer (Erreur 2)");
                            System.out.println("Contrôlez vos paramètres d'authentification");
                            System.out.println("Erreur renvoyé par le serveur :");
                            System.out.println("");
                            System.out.println(client.lire());
                            System.out.println("");
                            System.in.read();
                            // The socket is closed before returning to the menu, which will build
                            // a fresh client.
                            client.deconnexion();
                            continue mainLoop;
                        }
                    }
                    
                    //Après l'authentification, on attend les info de jeu

                    gameLoop:
                    for(;;) {
                        //Commande pour demander la liste des jeux
                        client.ecrire("[GAMES]");    
                        //Variable qui va recevoir le nombre de jeux
                        int nbrJeux = Integer.parseInt(client.lire()); 
                        //Variable qui va recevoir la liste des jeux en une seul string
                        String lstJeux = client.lire();

                        // The game list is requested again at the start of every gameLoop pass, so
                        // returning from any save operation shows a fresh list.
                        Terminal.clearTerm();
                        System.out.println("==============Animal Crossing Save Sharing Tool==============");
                        Terminal.write("Online");
                        Terminal.writeC("Green", " •\r\n");
                        //Affichage de la liste des jeux, séparés par des '|'
                        System.out.println("Sélectionner le jeu avec lequel vous souhaitez download/upload des saves :");
                        // lstJeux is split by hand. Each pass of k copies characters from
                        // indexDepart up to the next '|' and moves indexDepart just past it.
                        // Example: "ACWW|ACNL" with nbrJeux 2 prints "1- ACWW" (indexDepart
                        // becomes 5), then "2- ACNL", which stops at the end of the string without
                        // needing a '|'.
                        int indexDepart = 0;
                        for (int k = 0; k < nbrJeux; k++) {
                            String game = "";
                            for (int i = indexDepart; i < lstJeux.length(); i++) {
                                if (lstJeux.charAt(i) == '|') {
                                    indexDepart = i + 1;
                                    break;
                                }
                                game = game + lstJeux.charAt(i);
                            }
                            // Positions shown start at 1, so the number typed for a game is k + 1.
                            System.out.println((k + 1) + "- " + game);
                        }
                        
                        // The extra option is numbered one past the last game. Example: "4-
                        // Deconnexion" when nbrJeux is 3.
                        System.out.println((nbrJeux + 1) + "- Deconnexion");
                        System.out.println("");
                        
                        valLueA = scanner.next();
                        // The try covers the whole selection, including saveLoop. A non-numeric
                        // game choice, or a non-numeric save count sent by the server, is
                        // therefore caught below, and gameLoop asks for the list again.
                        try {
                            // The disconnect choice is matched as text against nbrJeux + 1 before
                            // any parseInt, because it lies outside the 1..nbrJeux range tested
                            // next. A numeric choice outside both, such as 0, matches neither
                            // branch, and gameLoop simply requests the list again.
                            if ((valLueA == null) ? (Integer.toString(nbrJeux + 1) == null) : valLueA.equals(Integer.toString(nbrJeux + 1))) {
                                // [STOP] is written before the socket is closed, and continue
                                // mainLoop returns to the main menu.
                                client.ecrire("[STOP]");
                                client.deconnexion();
                                continue mainLoop;
                            }
                            else if ((Integer.parseInt(valLueA) <= nbrJeux) && (Integer.parseInt(valLueA) > 0)) {
                                //On rejoint la saveLoop
                                saveLoop:
                                for(;;) {
                                    //On envoie l'id du jeux
                                    client.ecrire("[SAVES]");
                                    // The number echoed and then sent as the game id is the
                                    // 1-based position the user typed, not a name taken from
                                    // lstJeux.
                                    System.out.println(valLueA);
                                    client.ecrire(valLueA);

                                    // idGame keeps this number because valLueA is overwritten by
                                    // the save prompt. The NumberFormatException handler below
                                    // puts it back so that the next saveLoop pass asks again for
                                    // the same game's saves.
                                    String idGame = valLueA;

                                    //On statue sur le nombre de sauvegarde qui va nous être envoyé
                                    int nbrSaves = Integer.parseInt(client.lire());
                                    // A count of zero means no list line follows, which is why
                                    // lstSaves is only read after this check.
                                    if (nbrSaves == 0) {
                                        //On affiche que aucune save n'a été trouvé et on renvoi à l'utilisateur vers la liste des jeux
                                        Terminal.clearTerm();
                                        System.out.println("==============Animal Crossing Save Sharing Tool==============");
                                        Terminal.write("Online");
                                        Terminal.writeC("Green", " •\r\n");
                                        System.out.println("Aucune save n'est disponible pour ce jeu");
                                        System.out.println("Retour au choix du jeu..");
                                        System.out.println("");
                                        System.in.read();
                                        // Leaving saveLoop returns to gameLoop, which sends
                                        // [GAMES] again.
                                        break saveLoop;
                                    }
                                    String lstSaves = client.lire();
                                    Terminal.clearTerm();
                                    System.out.println("==============Animal Crossing Save Sharing Tool==============");
                                    Terminal.write("Online");
                                    Terminal.writeC("Green", " •\r\n");
                                    //Affichage de la liste des saves, séparées par des '|'
                                    System.out.println("Sélectionner la save que vous souhaitez mettre à jour ou télécharger :");
                                    // The save list uses the same '|' splitting as the game list.
                                    // indexDepart is reset to 0 because it still holds the
                                    // position reached in lstJeux.
                                    indexDepart = 0;
                                    for (int k = 0; k < nbrSaves; k++) {
                                        String save = "";
                                        for (int i = indexDepart; i < lstSaves.length(); i++) {
                                            if ((lstSaves.charAt(i) == '|')) {
                                                indexDepart = i + 1;
                                                break;
                                            }
                                            save = save + lstSaves.charAt(i);
                                        }
                                        System.out.println((k + 1) + "- " + save);
                                    }
                                    // The return option is numbered nbrSaves + 1. Example: with 2
                                    // saves, "3" goes back.
                                    System.out.println((nbrSaves + 1) + "- Retour");
                                    System.out.println("");
                                    
                                    valLueA = scanner.next();
                                    try {
                                        // Matching nbrSaves + 1 returns to the game list without
                                        // writing anything to the server, since no save has been
                                        // selected yet.
                                        if ((valLueA == null) ? (Integer.toString(nbrSaves + 1) == null) : valLueA.equals(Integer.toString(nbrSaves + 1))) {
                                            break saveLoop;
                                        }
                                        else if ((Integer.parseInt(valLueA) <= nbrSaves) && (Integer.parseInt(valLueA) > 0)) {
                                            // idSave, like idGame, survives the prompts that
                                            // overwrite valLueA inside lastStepLoop.
                                            String idSave;
                                            lastStepLoop:
                                            for (;;) {
                                                    // Each pass of lastStepLoop selects the save again:
                                                    // the first time with the user's choice, and on
                                                    // later passes with idSave restored after an
                                                    // unrecognised answer.
                                                    client.ecrire("[SAVESELECTED]");
                                                    client.ecrire(valLueA);

                                                    idSave = valLueA;
                                                    //On se met en attente de la prochaine commande du serveur
                                                    String reponse = client.lire();
                                                    // While the server answers [WAIT], the next line
                                                    // names the user holding the save. Answering "n" or
                                                    // "no" sends [NO] and goes back to the game list.
                                                    // Any other token sends [CONTINUE] and reads a new
                                                    // answer, so the loop ends on the first reply that
                                                    // is not [WAIT].
                                                    while (("[WAIT]").equals(reponse)) {
                                                        Terminal.clearTerm();
                                                        System.out.println("==============Animal Crossing Save Sharing Tool==============");
                                                        Terminal.write("Online");
                                                        Terminal.writeC("Green", " •\r\n");
                                                        Terminal.write("Il semblerait que ");
                                                        // This read consumes the line sent after [WAIT], so
                                                        // it must happen before anything else is read from
                                                        // the connection.
                                                        Terminal.writeC("Yellow", client.lire());
                                                        Terminal.write(" est entrain de consulter la save.\r\n");
                                                        Terminal.write("Souhaitez vous retenter de consulter la save ? (y/n)");
                                                        System.out.println("");
                                                        valLueA = scanner.next();
                                                        if (("n".equals(valLueA)) || ("no".equals(valLueA))) {
                                                            //On indique qu'on souhaite pas continuer
                                                            client.ecrire("[NO]");
                                                            // Leaves both saveLoop and lastStepLoop and requests
                                                            // the game list again.
                                                            continue gameLoop;
                                                        }
                                                        client.ecrire("[CONTINUE]");
                                                        // The answer to [CONTINUE] is tested by the same
                                                        // while condition, so a second [WAIT] shows the
                                                        // holder again.
                                                        reponse = client.lire();       
                                                    }
                                                    // [NO] is followed by one line giving the reason the
                                                    // save cannot be borrowed. It is printed, and
                                                    // gameLoop then starts over.
                                                    if (("[NO]").equals(reponse)) {
                                                        Terminal.clearTerm();
                                                        System.out.println("==============Save Sharing Tool==============");
                                                        Terminal.write("Online");
                                                        Terminal.writeC("Green", " •\r\n");
                                                        Terminal.write("Vous ne pouvez pas emprunter cette sauvegarde pour la raison suivante :\r\n");
                                                        Terminal.write(client.lire());
                                                        System.out.println("");
                                                        System.in.read();
                                                        continue gameLoop;
                                                    }
                                                    else if (("[NOYOU]").equals(reponse)) {
                                                        // [NOYOU] means this user is the last borrower of
                                                        // the save. Each pass of this loop asks for the game
                                                        // details again with [GAME]. An answer other than n,
                                                        // no, dl, y or yes, or an unclear answer in the dl
                                                        // branch, leads to another pass and another [GAME]
                                                        // request.
                                                        for (;;) {
                                                            client.ecrire("[GAME]");
                                                            // The first reply line is the game id, which is read
                                                            // and dropped. The emulator name and the save path
                                                            // follow, in that order.
                                                            client.lire();
                                                            String emulateurRequis = client.lire();
                                                            String pathSave = client.lire();
                                                            // Server paths are checked before anything is shown
                                                            // or touched. If the check fails, the save is
                                                            // released with [FREECITY] and the game list is
                                                            // shown again.
                                                            if (!cheminsValides(player.getGamePath(), emulateurRequis, pathSave)) {
                                                                System.out.println("Le serveur a indiqué un emplacement situé hors du gamePath, l'opération est annulée.");
                                                                System.in.read();
                                                                client.ecrire("[FREECITY]");
                                                                continue gameLoop;
                                                            }

                                                            Terminal.clearTerm();
                                                            System.out.println("==============Save Sharing Tool==============");
                                                            Terminal.write("Online");
                                                            Terminal.writeC("Green", " •\r\n");
                                                            System.out.println("Visisblement, vous êtes le dernier loueur de cette sauvegarde.");
                                                            System.out.println("Votre sauvegarde ce situe dans ce fichier/dossier :");
                                                            // The shown location joins gamePath and pathSave
                                                            // with no separator. Example: gamePath "Emulateurs/"
                                                            // and pathSave "ac/save" print
                                                            // <cwd>/Emulateurs/ac/save.
                                                            Terminal.writeC("Yellow", System.getProperty("user.dir") + "/" + player.getGamePath() + pathSave + "\r\n\r\n");

                                                            System.out.println("Souhaitez vous l'envoyer au serveur (y/n) ?");
                                                            System.out.println("Vous pouvez également retélécharger la save si vous le souhaitez (dl)");
                                                            System.out.println("");

                                                            valLueA = scanner.next();
                                                            // Declining breaks out of this loop. The code after
                                                            // it releases the save with [FREECITY] and returns
                                                            // to the game list.
                                                            if (("n".equals(valLueA)) || ("no".equals(valLueA))) {
                                                                break;
                                                            }
                                                            else if (("dl".equals(valLueA))) {
                                                                // The emulator folder is tested at the same path as
                                                                // the unzip target, gamePath + "/" + name, so a
                                                                // gamePath with or without a trailing "/" finds an
                                                                // emulator already installed.
                                                                if (gf.doIexist(player.getGamePath() + "/" + emulateurRequis) == false){
                                                                    Terminal.clearTerm();
                                                                    System.out.println("==============Save Sharing Tool==============");
                                                                    Terminal.write("Online");
                                                                    Terminal.writeC("Green", " •\r\n");
                                                                    Terminal.write("La sauvegarde est disponible cependant il semblerait que vous n'avez pas téléchargé l'émulateur ");
                                                                    Terminal.writeC("blue", emulateurRequis + "\r\n");
                                                                    System.out.println("Nous allons donc procéder au téléchargement de l'émulateur portable");
                                                                    System.in.read();
                                                                    //On command l'envoi
                                                                    client.ecrire("[EMU]");
                                                                    //On réceptionne les données
                                                                    client.receptionFichier(emulateurRequis + ".zip");
                                                                    // reinitialiserFlux follows every receptionFichier
                                                                    // and envoiFichier call in main, before the next
                                                                    // text command is written to the connection.
                                                                    client.reinitialiserFlux();

                                                                    //On dézip le zip
                                                                    ZipManager.unzip(emulateurRequis + ".zip", player.getGamePath() + "/" + emulateurRequis);

                                                                    //Finalement on supprime le fichier temporaire
                                                                    File myObj = new File(emulateurRequis + ".zip");
                                                                    // The archive lands in the working directory under
                                                                    // the emulator's name, the location cheminsValides
                                                                    // checked with base "". It is deleted once unpacked,
                                                                    // and a failed delete is only reported.
                                                                    if (myObj.delete() == true) { 
                                                                        System.out.println("Deleted the file: " + myObj.getName());
                                                                    }
                                                                    else {
                                                                        System.out.println("Failed to delete the file.");
                                                                    } 

                                                                    Terminal.clearTerm();
                                                                    System.out.println("==============Save Sharing Tool==============");
                                                                    Terminal.write("Online");
                                                                    Terminal.writeC("Green", " •\r\n");
                                                                    System.out.println("L'émulateur à correctement été téléchargé et déployé.");
                                                                    System.out.println("Il est a important de noter qu'aucune rom ou bios n'est fournis avec l'émulateur et que vous devrez sûrement le configurer");
                                                                    System.in.read();
                                                                }
                                                                // Whether or not the emulator had to be installed,
                                                                // the user must confirm before the local save is
                                                                // replaced.
                                                                Terminal.clearTerm();
                                                                System.out.println("==============Save Sharing Tool==============");
                                                                Terminal.write("Online");
                                                                Terminal.writeC("Green", " •\r\n");
                                                                System.out.println("Attention, ceci effaceras (Si elle est présente) votre sauvegarde situé à :");
                                                                Terminal.writeC("Yellow", System.getProperty("user.dir") + "/" + player.getGamePath() + pathSave + "\r\n");
                                                                System.out.println("Êtes vous sûr de vouloir retélécharger la sauvegarde ? (y/n)");
                                                                System.out.println("");

                                                                valLueA = scanner.next();
                                                                // Refusing here releases the save with [FREECITY]
                                                                // before returning to the game list. A token other
                                                                // than y, yes, n or no falls through, and the
                                                                // [NOYOU] loop asks for the game details again.
                                                                if (("n".equals(valLueA)) || ("no".equals(valLueA))) {
                                                                    client.ecrire("[FREECITY]");
                                                                    continue gameLoop;
                                                                }
                                                                else if (("y".equals(valLueA)) || ("yes".equals(valLueA))) {
                                                                    //On indique que l'on souhaite télécharger une sauvegarde
                                                                    client.ecrire("[DOWNLOAD]");
                                                                    //On procède à la reception des données
                                                                    String format = client.lire();

                                                                    // The format line decides how the next transfer is
                                                                    // stored. "nozip" writes straight to gamePath + "/" +
                                                                    // pathSave. "zip" goes through save.zip in the
                                                                    // working directory. "[STOP]" means no file follows.
                                                                    if (format.equals("nozip")) {
                                                                        //Cas ou on souhaite pas récuperer les données en format zip
                                                                        System.out.println(player.getGamePath() + pathSave);
                                                                        // The file is written to gamePath + "/" + pathSave,
                                                                        // the same string the third check in cheminsValides
                                                                        // tested.
                                                                        String path = player.getGamePath() + "/" + pathSave;
                                                                        client.receptionFichier(path);
                                                                        client.reinitialiserFlux();
                                                                    } 
                                                                    else if (format.equals("zip")) {
                                                                        //Cas ou on souhaite récuperer les données en .zip afin de les dé-zippé
                                                                        client.receptionFichier("save.zip");
                                                                        client.reinitialiserFlux();
                                                                        // The archive is unpacked into the parent of
                                                                        // pathSave, not into pathSave itself, and the fourth
                                                                        // check in cheminsValides covers this target.
                                                                        // Example: pathSave "ac/save" unpacks into
                                                                        // gamePath/ac.
                                                                        ZipManager.unzip("save.zip", player.getGamePath() + "/" + pathSave + "/../");                                                                       
                                                                        gf.deleteFile("save.zip");
                                                                    }
                                                                    else if (format.equals("[STOP]")) {
                                                                        //Cas ou un autre utilisateur a la priorité sur la save
                                                                        Terminal.clearTerm();
                                                                        System.out.println("==============Save Sharing Tool==============");
                                                                        Terminal.write("Online");
                                                                        Terminal.writeC("Green", " •\r\n");
                                                                        System.out.println("Le download a été annulé, un autre utilisateur avait la priorité dessus.");
                                                                        System.out.println("Ré-essayez plus tard");
                                                                        System.out.println("");
                                                                        // The [STOP] case receives no file, so nothing on
                                                                        // disk has changed when the user goes back to the
                                                                        // game list.
                                                                        System.in.read();
                                                                        continue gameLoop;
                                                                    }
                                                                    // Reached after a nozip or zip transfer, or after a
                                                                    // format line matching none of the three cases. No
                                                                    // [FREECITY] is written on this path before
                                                                    // returning to the game list.
                                                                    System.out.println("La sauvegarde a correctement été téléchargé et son téléchargement reste bloqué.");
                                                                    System.out.println("");
                                                                    System.in.read();
                                                                    continue gameLoop;   
                                                                }                                                         
                                                            }
                                                            else if (("y".equals(valLueA)) || ("yes".equals(valLueA))) {
                                                                //Upload de la save au serveur
                                                                client.ecrire("[UPLOAD]");
                                                                // The server's reply picks the upload form, as it
                                                                // does for downloads: "nozip" sends the file or
                                                                // folder at gamePath + "/" + pathSave as it is,
                                                                // while "zip" packs it into save.zip first.
                                                                String format = client.lire();
                                                                if (format.equals("nozip")) {
                                                                    //Cas ou on souhaite pas envoyer les données en format zip
                                                                    client.envoiFichier(player.getGamePath() + "/" + pathSave);
                                                                    client.reinitialiserFlux();
                                                                    //On supprime le dossier ou fichier
                                                                    gf.deleteFile(player.getGamePath() + "/" + pathSave);
                                                                } 
                                                                else if (format.equals("zip")) {
                                                                    //Cas ou on souhaite envoyer les données en .zip
                                                                    String sourceFile = player.getGamePath() + "/" + pathSave;
                                                                    // zipFile receives the File for gamePath + "/" +
                                                                    // pathSave and its last name component, for example
                                                                    // "save" when pathSave is "ac/save". This matches
                                                                    // the download side, which unpacks into the parent
                                                                    // of pathSave.
                                                                    FileOutputStream fos = new FileOutputStream("save.zip");
                                                                    ZipOutputStream zipOut = new ZipOutputStream(fos);
                                                                    File fileToZip = new File(sourceFile);
                                                                    ZipManager.zipFile(fileToZip, fileToZip.getName(), zipOut);
                                                                    // The ZipOutputStream must be closed before
                                                                    // envoiFichier reads save.zip, because closing it
                                                                    // writes the archive's closing entries.
                                                                    zipOut.close();
                                                                    fos.close();
                                                                                                                                
                                                                    client.envoiFichier("save.zip");
                                                                    client.reinitialiserFlux();
                                                                    //On supprime le dossier ou fichier .zip
                                                                    gf.deleteFile("save.zip");
                                                                    // After the upload, both the temporary archive and
                                                                    // the local save at gamePath + "/" + pathSave are
                                                                    // handed to the delete calls, as the nozip case does
                                                                    // with deleteFile.
                                                                    gf.deleteFileRecursively(player.getGamePath() + "/" + pathSave);

                                                                    fos = null;
                                                                    zipOut = null;
                                                                }

                                                                System.out.println("La sauvegarde a bien été envoyé et elle est de nouveau empruntable");
                                                                System.out.println("");
                                                                System.in.read();
                                                                // An upload ends at the game list without a separate
                                                                // [FREECITY] from this branch.
                                                                continue gameLoop;
                                                            }
                                                        }
                                                        //On libere la save
                                                        client.ecrire("[FREECITY]");
                                                        continue gameLoop;
                                                    }
                                                    //Sinon, on demande les informations du jeu
                                                    client.ecrire("[GAME]");
                                                    //On lis l'id du jeu
                                                    client.lire();
                                                    //On lis le nom de l'émulateur
                                                    String emulateurRequis = client.lire();
                                                    //finalement, on lit le chemin de la save
                                                    String pathSave =  client.lire();
                                                    // Replies other than [WAIT], [NO] and [NOYOU] reach
                                                    // this point. This is the same guard as in the
                                                    // [NOYOU] branch: the save is released and nothing
                                                    // under gamePath is touched when a server path
                                                    // resolves outside it.
                                                    if (!cheminsValides(player.getGamePath(), emulateurRequis, pathSave)) {
                                                        System.out.println("Le serveur a indiqué un emplacement situé hors du gamePath, l'opération est annulée.");
                                                        System.in.read();
                                                        client.ecrire("[FREECITY]");
                                                        continue gameLoop;
                                                    }
                                                    
                                                    // The emulator is tested at the same gamePath + "/"
                                                    // + emulateurRequis path it is unpacked to, so later
                                                    // selections of a save that needs the same emulator
                                                    // skip this download.
                                                    if (gf.doIexist(player.getGamePath() + "/" + emulateurRequis) == false){
                                                        Terminal.clearTerm();
                                                        System.out.println("==============Save Sharing Tool==============");
                                                        Terminal.write("Online");
                                                        Terminal.writeC("Green", " •\r\n");
                                                        Terminal.write("La sauvegarde est disponible cependant il semblerait que vous n'avez pas téléchargé l'émulateur ");
                                                        Terminal.writeC("blue", emulateurRequis + "\r\n");
                                                        System.out.println("Nous allons donc procéder au téléchargement de l'émulateur portable");
                                                        // The pause lets the user read the notice before the
                                                        // transfer blocks the terminal.
                                                        System.in.read();
                                                        //Phase d'envoi au server de la commande
                                                        client.ecrire("[EMU]");
                                                        //On réceptionne les données
                                                        client.receptionFichier(emulateurRequis + ".zip");
                                                        client.reinitialiserFlux();

                                                        //On dézip le zip
                                                        ZipManager.unzip(emulateurRequis + ".zip", player.getGamePath() + "/" + emulateurRequis);

                                                        //Finalement on supprime le fichier temporaire
                                                        File myObj = new File(emulateurRequis + ".zip");
                                                        // Same cleanup as the [NOYOU] branch: the temporary
                                                        // emulator archive in the working directory is
                                                        // removed, and a failed delete only prints a
                                                        // message.
                                                        if (myObj.delete() == true) { 
                                                            System.out.println("Deleted the file: " + myObj.getName());
                                                        }
                                                        else {
                                                            System.out.println("Failed to delete the file.");
                                                        } 

                                                        Terminal.clearTerm();
                                                        System.out.println("==============Save Sharing Tool==============");
                                                        Terminal.write("Online");
                                                        Terminal.writeC("Green", " •\r\n");
                                                        System.out.println("L'émulateur à correctement été téléchargé et déployé.");
                                                        System.out.println("Il est important de noter qu'aucun rom ou bios n'est fournis avec l'émulateur et que vous devrez sûrement le configurer");
                                                        System.in.read();
                                                    }

                                                    Terminal.clearTerm();
                                                    System.out.println("==============Animal Crossing Save Sharing Tool==============");
                                                    Terminal.write("Online");
                                                    Terminal.writeC("Green", " •\r\n");
                                                    System.out.println("La sauvegarde est disponible et va pouvoir être téléchargé à l'emplacement suivant :");
                                                    Terminal.writeC("Yellow", System.getProperty("user.dir") + "/" + player.getGamePath() + pathSave + "\r\n\r\n");
                                                                    
                                                    // The warning only informs the user. It does not
                                                    // stop the download, and the nozip case then writes
                                                    // over the existing path.
                                                    if (gf.doIexist(player.getGamePath() + "/" + pathSave)) {
                                                        Terminal.writeC("Red", "ATTENTION\r\n");
                                                        System.out.println("Vous vous apprêtez a possiblement écraser une sauvegarde sur votre ordinateur.");
                                                        System.out.println("Assurez vous que vous n'avez pas téléchargé d'autre sauvegarde du même jeu avant de lancer le téléchargement");
                                                    }

                                                    System.out.println("Tapez y pour lancer le téléchargement ou n pour annuler");
                                                    System.out.println("");

                                                    // Only n, no, y and yes are acted on; any other
                                                    // token reaches the re-ask code at the bottom of
                                                    // lastStepLoop.
                                                    valLueA = scanner.next();
                                                    //Cas ou l'utilisateur ne souhaite pas télécharger la sauvegarde
                                                    if (("n".equals(valLueA)) || ("no".equals(valLueA))) {
                                                        // break lastStepLoop leads to a [FREECITY] and an
                                                        // unlabelled break that leaves saveLoop, so
                                                        // declining here returns to the game list with the
                                                        // save released.
                                                        break lastStepLoop;
                                                    }
                                                    //cas ou l'utilisateur souhaite télécharger la sauvegarde
                                                    else if (("y".equals(valLueA)) || ("yes".equals(valLueA))) {
                                                        client.ecrire("[DOWNLOAD]");
                                                        // The format line decides where the transfer lands,
                                                        // with the same three cases as the [NOYOU] download.
                                                        String format = client.lire();
                                                        
                                                        // A "nozip" save is written directly at gamePath + "/" +
                                                        // pathSave, replacing whatever the overwrite warning
                                                        // above pointed at.
                                                        if (format.equals("nozip")) {
                                                            // Written straight to gamePath + "/" + pathSave, the
                                                            // path checked by cheminsValides above.
                                                            client.receptionFichier(player.getGamePath() + "/" + pathSave);
                                                            client.reinitialiserFlux();
                                                        } 
                                                        else if (format.equals("zip")) {
                                                            client.receptionFichier("save.zip");
                                                            client.reinitialiserFlux();
                                                            // As in the [NOYOU] download, unpacking targets the
                                                            // parent of pathSave, which the fourth check in
                                                            // cheminsValides covers.
                                                            ZipManager.unzip("save.zip", player.getGamePath() + "/" + pathSave + "/../");

                                                            // Here save.zip is removed with File.delete directly
                                                            // and the result is printed, whereas the [NOYOU]
                                                            // download uses deleteFile.
                                                            File myObj = new File("save.zip");
                                                            if (myObj.delete() == true) { 
                                                                System.out.println("Deleted the file: " + myObj.getName());
                                                            }
                                                            else {
                                                                System.out.println("Failed to delete the file.");
                                                            } 
                                                        }
                                                        else if (format.equals("[STOP]")) {
                                                            Terminal.clearTerm();
                                                            System.out.println("==============Animal Crossing Save Sharing Tool==============");
                                                            Terminal.write("Online");
                                                            Terminal.writeC("Green", " •\r\n");
                                                            System.out.println("Le download a été annulé, un autre utilisateur avait la priorité dessus.");
                                                            System.out.println("Ré-essayez plus tard");
                                                            System.out.println("");
                                                            System.in.read();
                                                            continue gameLoop;
                                                        }

                                                        System.out.println("La sauvegarde a correctement été téléchargé.");
                                                        System.out.println("");
                                                        System.in.read();
                                                        // A finished download returns to the game list,
                                                        // which sends [GAMES] again.
                                                        continue gameLoop;     
                                                    }
                                                    //Réponse invalide : on redemande la même save
                                                    valLueA = idSave;
                                                    // The save is released before lastStepLoop sends
                                                    // [SAVESELECTED] again with the restored idSave, so
                                                    // each re-ask is a fresh release followed by a fresh
                                                    // selection.
                                                    client.ecrire("[FREECITY]");  
                                                }
                                            //On libere la connexion  
                                            client.ecrire("[FREECITY]");
                                            // This unlabelled break leaves saveLoop, not
                                            // lastStepLoop, which has already ended, so control
                                            // returns to gameLoop and the list of games.
                                            break; 
                                        }
                                    } catch(NumberFormatException ex){
                                        // A non-numeric save choice lands here. Restoring valLueA
                                        // from idGame makes the next saveLoop pass send the same
                                        // game id with [SAVES].
                                        System.err.println("Merci de rentrer une des valeurs numériques prévus");
                                        valLueA = idGame;
                                        System.in.read();
                                    }
                                }
                            }
                        } catch(NumberFormatException ex){
                            // Catches a non-numeric game choice or a non-numeric save count, after
                            // which gameLoop requests the list again with [GAMES].
                            System.err.println("Merci de rentrer une des valeurs numériques prévus");
                            System.in.read();
                        }
                    }
                case "2":
                    System.out.println("==============Animal Crossing Save Sharing Tool==============");
                    System.out.println("Soon..");
                    // Waits for Enter; the break that follows returns to mainLoop, which redraws
                    // the menu.
                    System.in.read();
                break;                       
                case "3":
                    // The settings writer is opened with the root name "Settings", as in the
                    // wizard. Changes made below live only in player until option 4 writes every
                    // field through this writer.
                    XML confXMLModif = new XML(confDir + "/settings.conf", "Settings");
                    settingsLoop:
                    for(;;) {
                        Terminal.clearTerm();
                        System.out.println("==============Save Sharing Tool==============");
                        System.out.println("1- Modifier mes informations de connexions (Compte)");
                        System.out.println("2- Modifier les informations de connexion serveur (IP/Port)");
                        System.out.println("3- Modifier le gamepath (Emplacement des émulateurs portable)");
                        System.out.println("4- Quitter le menu (Sauvegarderas automatiquement les paramètres modifiés)");
                        valLueA = scanner.next();
                        // Tokens other than 1 to 4 match no case, and the settings menu is shown
                        // again.
                        switch(valLueA) {
                            case "1":
                                //Gestion username et key
                                for (;;) {
                                    Terminal.clearTerm();
                                    System.out.println("==============Save Sharing Tool==============");
                                    Terminal.write("User : ");
                                    Terminal.writeC("Yellow", player.getUsername());
                                    Terminal.write("\r\n");
                                    Terminal.write("Clef : ");
                                    Terminal.writeC("Red", player.getKey() + "\r\n");
                                    System.out.println("1- Modifier username");
                                    System.out.println("2- Modifier clef");
                                    System.out.println("3- Retour aux paramètres globaux");

                                    valLueA = scanner.next();
                                    switch(valLueA) {
                                        //Gestion du username
                                        case "1":
                                        Terminal.clearTerm();
                                        System.out.println("==============Save Sharing Tool==============");
                                        System.out.println("Veuillez entrer l'identifiant ou le nom de compte qui vous a été attribué :");
                                        System.out.println("");
                                        // Uses the same y/yes confirmation loop as the wizard.
                                        valLueA = scanner.next();
                                        for (;;) {
                                            Terminal.write("Confirmez vous que votre identifiant est ");
                                            Terminal.writeC("Yellow", valLueA);
                                            Terminal.write(" ? (y/n) \r\n");
                                            valLueB = scanner.next();
                                            if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                                                break;
                                            }
                                            else {
                                                System.out.println("Veuillez entrez de nouveau votre identifiant en ce cas :");
                                                System.out.println("");
                                                valLueA = scanner.next();
                                            }
                                        }
                                        // Only player changes here; the file is written when
                                        // option 4 is chosen in the settings menu.
                                        player.setUsername(valLueA);
                                        break;
                                        //Gestion de la clef
                                        case "2":
                                        Terminal.clearTerm();
                                        System.out.println("==============Save Sharing Tool==============");
                                        System.out.println("La clef est une suite aléatoire de caractère qui a du vous être remis par l'administrateur du serveur.\r\nVeuillez la saisir ci-dessous :");
                                        System.out.println("");
                                        valLueA = scanner.next();
                                        for (;;) {
                                            Terminal.write("Confirmez vous que votre clef est ");
                                            Terminal.writeC("Red", valLueA);
                                            Terminal.write(" ? (y/n) \r\n");
                                            valLueB = scanner.next();
                                            if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                                                break;
                                            }
                                            else {
                                                System.out.println("Veuillez entrez de nouveau votre clef en ce cas :");
                                                System.out.println("");
                                                valLueA = scanner.next();
                                            }
                                        }
                                        // The new key is kept in player only, so it is used on the
                                        // next connection only after option 4 has saved it and
                                        // mainLoop has rebuilt the client.
                                        player.setKey(valLueA);
                                        break;
                                        case "3":
                                        continue settingsLoop;
                                    }
                                }
                            case "2":
                                // Same structure as the account sub-menu: the break statements
                                // leave only the inner switch, and option 3 returns to the
                                // settings menu.
                                for (;;) {
                                    Terminal.clearTerm();
                                    System.out.println("==============Save Sharing Tool==============");
                                    Terminal.write("Ip serveur : ");
                                    Terminal.writeC("Blue", player.getIpSrv());
                                    Terminal.write("\r\n");
                                    Terminal.write("Port serveur : ");
                                    Terminal.writeC("Green", player.getPortSrv() + "\r\n");
                                    System.out.println("1- Modifier ip serveur");
                                    System.out.println("2- Modifier port serveur");
                                    System.out.println("3- Retour aux paramètres globaux");

                                    valLueA = scanner.next();
                                    switch(valLueA) {
                                        //Gestion de l'ip
                                        case "1":
                                        Terminal.clearTerm();
                                        System.out.println("==============Save Sharing Tool==============");
                                        System.out.println("L'adresse du serveur peut-être saisie sous la forme d'une ip (8.8.8.8) ou d'une adresse normale (google.fr).\r\nVeuillez la saisir ci-dessous.");
                                        System.out.println("");
                                        valLueA = scanner.next();
                                        for (;;) {
                                            Terminal.write("Confirmez vous que l'adresse serveur est ");
                                            Terminal.writeC("Yellow", valLueA);
                                            Terminal.write(" ? (y/n) \r\n");
                                            valLueB = scanner.next();
                                            if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                                                break;
                                            }
                                            else {
                                                System.out.println("Veuillez entrez de nouveau l'adresse en ce cas :");
                                                System.out.println("");
                                                valLueA = scanner.next();
                                            }
                                        }
                                        // The address is kept in player until option 4 writes it
                                        // out.
                                        player.setIpSrv(valLueA);
                                        break;
                                        case "2":
                                        Terminal.clearTerm();
                                        System.out.println("==============Save Sharing Tool==============");
                                        System.out.println("Le port TCP sur lequel se connecter à du vous être communiqué par l'administrateur.\r\nMerci de l'entre ci dessous.");
                                        System.out.println("");
                                        valLueA = scanner.next();
                                        for (;;) {
                                            Terminal.write("Confirmez vous que le port TCP est ");
                                            Terminal.writeC("Green", valLueA);
                                            Terminal.write(" ? (y/n) \r\n");
                                            valLueB = scanner.next();
                                            if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                                                break;
                                            }
                                            else {
                                                System.out.println("Veuillez entrez de nouveau le port en ce cas :");
                                                System.out.println("");
                                                valLueA = scanner.next();
                                            }
                                        }
                                        // As in the wizard, a non-numeric port throws
                                        // NumberFormatException here, and no handler in main
                                        // catches it.
                                        player.setPortSrv(Integer.parseInt(valLueA));
                                        break;
                                        case "3":
                                        continue settingsLoop;
                                    }
                                }
                            // The gamePath choice is a single prompt. The break after its loop
                            // leaves the settings switch, and the settings menu is redrawn.
                            case "3":
                            System.out.println("==============Save Sharing Tool==============");
                            System.out.println("Configuration du gamePath");
                            System.out.println("Ce que nous appelons le gamePath est le chemin absolu ou vont être téléchargés les émulateurs portable que vous utiliserez ainsi que les sauvegarde");
                            System.out.println("Ce système existe afin d'éviter des conflits avec des intégrations comme RetroAchievement ou Archipelago et permet d'éviter d'écraser des sauvegardes");
                            System.out.println("");
                            System.out.println("Il est recommandé de conserver les émulateurs a proximité du logiciel, si vous préférez cet option, tapez \"default\".");
                            System.out.println("Choisir cet option vous permettras également de déplacer le répertoire contenant le logiciel ainsi que les émulateurs sans devoir ré-assigner de gamepath.");
                            System.out.println("");
                            Terminal.write("Votre gamepath actuel est : ");
                            // Shows the stored gamePath prefixed with the working directory, which
                            // is where the default "Emulateurs/" resolves.
                            Terminal.writeC("Yellow", System.getProperty("user.dir") + "/" + player.getGamePath() + "\r\n");
                            
                            valLueA = scanner.next();
                            for (;;) {
                                if (("default".equals(valLueA))) {
                                    Terminal.write("Vous avez choisit les settings par défaut. Les émulateurs seront donc sauvegardé dans le répertoire ");
                                    Terminal.writeC("Green", System.getProperty("user.dir") + "/Emulateurs\r\n");
                                    Terminal.write("Confirmez vous ce choix (y/n)?\r\n");
                                    valLueB = scanner.next();
                                    if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                                        // Same relative default as the wizard, so the emulators
                                        // stay next to the working directory.
                                        player.setGamePath("Emulateurs/");
                                        break;
                                    }
                                }
                                else {
                                    Terminal.write("Confirmez vous que le gamePath est ");
                                    Terminal.writeC("Green", valLueA);
                                    Terminal.write(" ? (y/n) \r\n");
                                    valLueB = scanner.next();
                                    if (("yes".equals(valLueB)) || ("y".equals(valLueB))) {
                                        // A typed gamePath is stored exactly as entered, just as
                                        // in the wizard.
                                        player.setGamePath(valLueA);
                                        break;
                                    }
                                }
                                System.out.println("Veuillez entrez de nouveau le gamePath en ce cas :");
                                System.out.println("");
                                valLueA = scanner.next();
                            }
                            break;
                        case "4":
                            // Writes every field, changed or not, in the same section layout the
                            // wizard used.
                            confXMLModif.ajoutElement("UserInfo");
                            confXMLModif.ajoutContenu("Username", player.getUsername());
                            confXMLModif.ajoutContenu("Key", player.getKey());
                            confXMLModif.ajoutElement("SrvInfo");
                            confXMLModif.ajoutContenu("Ip", player.getIpSrv());
                            confXMLModif.ajoutContenu("Port", Integer.toString(player.getPortSrv()));
                            confXMLModif.ajoutElement("Path");
                            confXMLModif.ajoutContenu("gamePath", player.getGamePath());
                            confXMLModif.sauvegardeFichier();
                            // After saving, continue mainLoop builds a new SocketClient from the
                            // updated IP and port.
                            continue mainLoop;                            
                        }
                    }       
                case "4":
                    // Ends the program with status 0. Apart from exceptions and the early exit for
                    // an unknown OS, this is the only way out of mainLoop.
                    System.exit(0);
            }
        }
    }
}

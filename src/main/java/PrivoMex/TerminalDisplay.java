package PrivoMex;

/**
 * Terminal output with ANSI codes. write adds no newline: callers add "\r\n" themselves.
 */
public class TerminalDisplay {
    //Détail de la class :
    /*
     * Cette classe regroupe les fonctions d'affichage dans le terminal
     * (effacement, écriture simple et écriture en couleur)
     * */

    //Efface le terminal et replace le curseur en haut
    public void clearTerm(){
        System.out.print("\033[H\033[2J");
        System.out.flush();
    }

    //Écrit le texte tel quel, sans retour à la ligne
    public void write(String texte){
        System.out.print(texte);
        System.out.flush();
    }

    //Écrit le texte dans la couleur nommée (sans tenir compte de la casse), puis revient à la couleur normale
    public void writeC(String couleur, String texte){
        String code;
        switch(couleur.toLowerCase()) {
            case "red":
                code = "\033[31m";
                break;
            case "green":
                code = "\033[32m";
                break;
            case "yellow":
                code = "\033[33m";
                break;
            case "blue":
                code = "\033[34m";
                break;
            default:
                code = "";
        }
        System.out.print(code + texte + "\033[0m");
        System.out.flush();
    }
}

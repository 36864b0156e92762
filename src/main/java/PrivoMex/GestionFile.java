package PrivoMex;

import java.io.File;

/**
 * File helpers whose methods return the result of java.io.File operations instead of throwing.
 */
public class GestionFile {

    public boolean deleteFile(String path) {
        File myObj = new File(path); 
            if (myObj.delete()) { 
                return true; 
            }
        return false;
    }

    /**
     * File.delete removes a directory only when it is empty; use deleteFileRecursively for a tree.
     */
    public boolean deleteDirectory(String path) {
        File myObj = new File(path);
        if (myObj.delete()) { 
            return true; 
        } 
        return false;
    }

    public boolean deleteDirectory(File myObj) {
        if (myObj.delete()) { 
            return true; 
        } 
        return false;
    }

    /**
     * Children go first because File.delete cannot remove a non-empty directory. listFiles gives
     * null for a plain file, so a file path is just deleted.
     */
    public boolean deleteFileRecursively(String path) {
        File myObj = new File(path);
        File[] files = myObj.listFiles();
    
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    this.deleteFileRecursively(file.getPath()); // Récursion pour les sous-dossiers
                } else {
                    file.delete(); // Supprimer le fichier immédiatement
                }
            }
        }
    
        // Supprimer le dossier actuel après avoir supprimé tous les fichiers/sous-dossiers
        // false si un fichier ou dossier de l'arbre n'a pas pu être supprimé
        return myObj.delete();
    }
    

    public boolean doIexist(String path) {
        File file = new File(path); 
        return file.exists();
    }
}

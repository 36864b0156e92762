package PrivoMex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zipFile names a folder "nom/" and its children "nom/child", so that unzip into the parent
 * recreates it in place.
 */
public class ZipManager {
    //Détail de la class :
    /*
     * Cette classe permet de compresser un fichier ou un dossier dans un zip
     * et d'extraire un zip dans un dossier
     * */

    //Extrait toutes les entrées de l'archive sous le dossier, en créant les dossiers nécessaires
    public static void unzip(String archive, String dossier) throws IOException {
        // Le dossier est résolu avant usage : "save/../" fonctionne même si "save" n'existe pas encore
        Path destination = Paths.get(dossier).toAbsolutePath().normalize();
        Files.createDirectories(destination);
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entree;
            while ((entree = zipIn.getNextEntry()) != null) {
                Path cible = destination.resolve(entree.getName());
                if (entree.isDirectory()) {
                    Files.createDirectories(cible);
                }
                else {
                    Files.createDirectories(cible.getParent());
                    Files.copy(zipIn, cible, StandardCopyOption.REPLACE_EXISTING);
                }
                zipIn.closeEntry();
            }
        }
    }

    //Écrit le fichier, ou le dossier et tout son contenu, sous le nom d'entrée donné
    public static void zipFile(File fichier, String nom, ZipOutputStream zipOut) throws IOException {
        if (fichier.isDirectory()) {
            zipOut.putNextEntry(new ZipEntry(nom + "/"));
            zipOut.closeEntry();
            for (File enfant : fichier.listFiles()) {
                zipFile(enfant, nom + "/" + enfant.getName(), zipOut);
            }
            return;
        }
        zipOut.putNextEntry(new ZipEntry(nom));
        Files.copy(fichier.toPath(), zipOut);
        zipOut.closeEntry();
    }
}

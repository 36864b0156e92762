/*
 * Checks that a save zipped with ZipManager.zipFile and extracted with ZipManager.unzip comes back
 * whole, for both a folder save and a single-file save. Extraction goes into a gamePath folder
 * that does not exist yet.
 */
package PrivoMex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipManagerTest {

    //Zippe comme l'upload, puis dézippe comme le download dans gamePath + pathSave + "/../"
    static void allerRetour(Path save, String gamePath, String pathSave) throws Exception {
        // The archive is written next to the save, e.g. foret.zip beside foret.
        File archive = new File(save + ".zip");
        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(archive))) {
            // Entry names start with the save's own name, such as "foret/joueur.dat", so
            // extracting into the parent of pathSave recreates the save under that name.
            ZipManager.zipFile(save.toFile(), save.toFile().getName(), zipOut);
        }
        // gamePath + "EmuSalon/saves/foret" + "/../" normalizes to jeux/EmuSalon/saves; unzip
        // creates it, and the "foret/" entries land in jeux/EmuSalon/saves/foret.
        ZipManager.unzip(archive.getPath(), gamePath + pathSave + "/../");
    }

    //Une save dossier ou fichier revient entière, même quand pathSave n'existe pas encore
    @Test
    void saveZippeePuisDezippeeDansLeParentRevientEntiere(@TempDir Path dossier) throws Exception {
        String gamePath = dossier.resolve("jeux") + "/";
        Path foret = dossier.resolve("foret");
        Files.createDirectories(foret.resolve("village"));
        Files.writeString(foret.resolve("joueur.dat"), "Joueur : marie");
        Files.writeString(foret.resolve("village/carte.dat"), "Carte");
        allerRetour(foret, gamePath, "EmuSalon/saves/foret");
        assertEquals("Joueur : marie", Files.readString(dossier.resolve("jeux/EmuSalon/saves/foret/joueur.dat")));
        assertEquals("Carte", Files.readString(dossier.resolve("jeux/EmuSalon/saves/foret/village/carte.dat")));

        Path village = Files.writeString(dossier.resolve("village.sav"), "Partie");
        // A file save gives the single entry "village.sav", which lands at
        // jeux/EmuPoche/saves/village.sav.
        allerRetour(village, gamePath, "EmuPoche/saves/village.sav");
        assertEquals("Partie", Files.readString(dossier.resolve("jeux/EmuPoche/saves/village.sav")));
    }
}

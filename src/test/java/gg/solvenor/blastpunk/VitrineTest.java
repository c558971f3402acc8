package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** C10 : la vitrine, série des écrans (-Dblastpunk.vitrine -Dblastpunk.ecrans), photographiée en partie solo. */
class VitrineTest {

    @Test
    void lesEcransSontPhotographiesEtNotes() throws Exception {
        System.setProperty("blastpunk.vitrine", "");
        System.setProperty("blastpunk.ecrans", "");
        // Comme le démarrage client sans script : la série part de l'écran titre et n'entre pas en partie.
        Path dossier = Client.titre().field_1697.toPath().resolve("screenshots");
        assertTrue(Client.attends(() -> Files.exists(dossier.resolve("14_fin.png")), 60), "la série n'arrive pas au bout");
        String journal = Files.readString(dossier.resolve("_vitrine.txt"));
        assertTrue(journal.contains("pris     01_titre") && journal.endsWith("5 prises, 0 manquantes\n"), journal);
        assertEquals(1600, ImageIO.read(dossier.resolve("12_carte.png").toFile()).getWidth());
    }
}

package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import gg.solvenor.blastpunk.data.Guns;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** C10 : la vitrine, banc des armes (-Dblastpunk.vitrine -Dblastpunk.armes), chaque coup par la gâchette du joueur. */
class VitrineArmesTest {

    @Test
    void chaqueArmeDuCatalogueTireUnCoupQueLeServeurSert() throws Exception {
        System.setProperty("blastpunk.vitrine", "");
        System.setProperty("blastpunk.armes", "");
        // Comme le démarrage client sans script : la vitrine lance elle-même la partie solo depuis l'écran titre.
        class_310 mc = Client.titre();
        // Le banc ferme le jeu à la fin.
        assertTrue(Serveur.sonde(() -> !mc.standinRunning(), 900), "le banc n'arrive pas au bout");
        Path dossier = mc.field_1697.toPath().resolve("armes");
        assertTrue(Files.exists(dossier.resolve("_temps.txt")));
        String journal = Files.readString(dossier.resolve("_armes.txt"));
        assertTrue(journal.endsWith(" prises, 0 manquantes\n"), journal);
        // id;famille;rarete;distance;chargeur;auto;traceur;degaine;recharge;cadence;sync;servi;refus
        List<String> releve = Files.readAllLines(dossier.resolve("_armes.csv"));
        assertEquals(Guns.bases().size() + 1, releve.size());
        for (String ligne : releve.subList(1, releve.size())) {
            String[] c = ligne.split(";", -1);
            assertTrue(Integer.parseInt(c[10]) >= 0 && c[12].isEmpty(), ligne);
            if (!c[1].equals("melee")) assertTrue(Integer.parseInt(c[11]) >= 0, ligne);
        }
    }
}

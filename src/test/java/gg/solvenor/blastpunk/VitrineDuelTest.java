package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gg.solvenor.blastpunk.client.BlastClientState;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** C10 : la vitrine, banc de duel (-Dblastpunk.vitrine -Dblastpunk.duel), tiré par la gâchette du joueur. */
class VitrineDuelTest {

    @Test
    void leBancDeDuelCompteUnCoupParTir() throws Exception {
        System.setProperty("blastpunk.vitrine", "");
        System.setProperty("blastpunk.duel", "true");
        // Comme le démarrage client sans script : la vitrine photographie le titre, puis lance elle-même la partie solo.
        class_310 mc = Client.titre();
        // Le banc ferme le jeu à la fin.
        assertTrue(Serveur.sonde(() -> !mc.standinRunning(), 240), "le banc n'arrive pas au bout");
        Path dossier = mc.field_1697.toPath().resolve("duel");
        String journal = Files.readString(dossier.resolve("_duel.txt"));
        assertTrue(journal.contains("pris     01_titre") && journal.endsWith("12 prises, 0 manquantes\n"), journal);

        // Un coup compté par tir, pas par reprise (cinq reprises par tir) : la dispersion du tir à la hanche
        // peut laisser un coup sans marqueur, jamais doubler le compte des marqueurs reçus.
        String mesures = Files.readString(dossier.resolve("_mesures.txt"));
        Matcher m = Pattern.compile("coquille=(\\d+) marqueur=5 .* paquets recus=(\\d+) marqueurs").matcher(mesures);
        assertTrue(m.find(), mesures);
        int coups = Integer.parseInt(m.group(1)), marqueurs = Integer.parseInt(m.group(2));
        assertTrue(marqueurs <= coups && coups < 2 * marqueurs, mesures);
        // De même jusqu'à l'élimination, dont les marqueurs sont les derniers comptés.
        m = Pattern.compile("coups depuis la cassure=(\\d+) marqueur=4").matcher(mesures);
        assertTrue(m.find(), mesures);
        assertTrue(Integer.parseInt(m.group(1)) < 2 * BlastClientState.recuTac, mesures + BlastClientState.recuTac);
    }
}

package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import gg.solvenor.blastpunk.client.mobilite.Gestes;
import gg.solvenor.blastpunk.game.Mobilite;

import org.junit.jupiter.api.Test;

/** C11 : le banc des gestes (-Dblastpunk.mobilite) sur le Parcours de l'île d'attente, sans robots. */
class BancGestesTest {

    @Test
    void leServeurAdmetLesGlissadesLaPriseEtLaRoulade() {
        System.setProperty("blastpunk.mobilite", "");
        System.setProperty("blastpunk.bots", "0");
        // Comme le démarrage client sans script : le banc lance lui-même la partie solo depuis l'écran titre.
        Path dossier = Client.titre().field_1697.toPath().resolve("mobilite");
        assertTrue(Client.attends(() -> Files.exists(dossier.resolve("4_roulade.png")), 90), "le banc n'arrive pas à la roulade");
        int[] admis = Mobilite.compteurs(); // sauts, glissades, prises, roulades, refus
        assertTrue(admis[1] >= 2 && admis[2] >= 1, Arrays.toString(admis));
        assertTrue(Files.exists(dossier.resolve("1_glissade_plat.png")) && Files.exists(dossier.resolve("3_agrippement.png")));
        // La roulade veut un sol sous le plongeoir : celui de schemas/ile_attente.schem, au niveau 208.
        assertTrue(Client.attends(() -> Mobilite.compteurs()[3] >= 1 && Gestes.comptes()[2] >= 1, 20),
                "pas de roulade : serveur " + Arrays.toString(Mobilite.compteurs()) + ", client " + Arrays.toString(Gestes.comptes()));
    }
}

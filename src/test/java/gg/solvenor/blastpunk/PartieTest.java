/*
 * Runs a full match on the shared test server. It waits for the map, connects a human player and
 * adds five bots, then starts the match by command. It samples the phase until the end phase and
 * finally checks the log file written in the server directory.
 */
package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import gg.solvenor.blastpunk.game.Match;
import gg.solvenor.blastpunk.world.MapBuilder;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Une partie entière avec des robots, lancée par /frag start, jusqu'au carnet. */
class PartieTest {

    @Test
    void unePartieVaDeLAttenteALaFinEtTientLeCarnet() throws Exception {
        MinecraftServer s = Serveur.get();
        assertTrue(Serveur.attends(MapBuilder::pret, 120));
        Serveur.joueur("Testeur");
        Serveur.commande("frag bots 5");
        Serveur.sur(() -> { s.method_54833().method_54671(800f); return null; });
        Serveur.commande("frag start");
        // Each phase is recorded only when a poll sees it, so the failure message lists the phases
        // actually seen.
        Set<Byte> vues = new HashSet<>();
        assertTrue(Serveur.attends(() -> { vues.add(Match.phase()); return Match.phase() == Match.FIN; }, 600),
                "phases vues : " + vues);
        assertTrue(vues.containsAll(Set.of(Match.EMBARQUEMENT, Match.AVION, Match.CHUTE, Match.PARTIE)), vues.toString());
        Path carnet = s.method_3831().resolve("blastpunk-carnet.txt");
        // The log must hold the field sequence ;Testeur;1; for the connected player, and the file
        // is read again to show its content on failure.
        assertTrue(Files.readString(carnet).contains(";Testeur;1;"), Files.readString(carnet));
    }
}

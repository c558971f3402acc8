package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** -Dblastpunk.banc=N : N parties avec des robots, puis leurs rapports. */
class BancTest {

    @Test
    void leBancJoueSesPartiesAvecDesRobotsEtEcritSesRapports() throws Exception {
        System.setProperty("blastpunk.banc", "1");
        System.setProperty("blastpunk.vite", "40");
        MinecraftServer s = Serveur.get();
        s.standinAwaitStopped();
        Path banc = s.method_3831().resolve("banc");
        assertTrue(Files.readString(banc.resolve("partie-1.txt")).contains("PHASES"));
        // Chaque joueur a sa place, le dernier tombé compris (« ? » : jamais placé).
        assertTrue(!Files.readString(banc.resolve("partie-1.txt")).contains("\n  ?  "));
        assertTrue(Files.readString(banc.resolve("resume.md")).contains("1 partie(s) mesuree(s)"));
        assertTrue(Files.readAllLines(banc.resolve("armes.csv")).size() > 1);
    }
}

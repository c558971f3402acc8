/*
 * Checks startup and the /frag operator commands on the shared test server. The setup captures
 * standard error while the server is first created, keeps that text for the startup test, prints
 * it back, then connects Alice and waits until the match counts her alive. Tests send commands as
 * the console or as Alice at a chosen operator level, compare the reply texts, and read game state
 * through server-thread calls.
 */
package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import gg.solvenor.blastpunk.game.Bots;
import gg.solvenor.blastpunk.game.Match;
import gg.solvenor.blastpunk.game.Zone;
import gg.solvenor.blastpunk.item.GunItem;
import gg.solvenor.blastpunk.world.BlastWorlds;
import gg.solvenor.blastpunk.world.MapBuilder;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le démarrage serveur et les commandes opérateur, par la console ou un joueur opérateur, comme un utilisateur. */
class ServeurTest {

    /**
     * Holds only what was written while the server was created and started, since the stream is
     * restored right after.
     */
    static String journal;
    static class_3222 alice;

    @BeforeAll
    static void demarre() {
        // Le journal du démarrage (slf4j-simple écrit sur la sortie d'erreur), lu tel que le mod l'écrit.
        PrintStream err = System.err;
        ByteArrayOutputStream lu = new ByteArrayOutputStream();
        // Capture only works if this class is the first to create the server in the JVM; otherwise
        // get returns the existing server and nothing is written here.
        System.setErr(new PrintStream(lu, true, StandardCharsets.UTF_8));
        try {
            Serveur.get();
        } finally {
            // Restored in finally, so a failed start does not leave standard error redirected for
            // other tests.
            System.setErr(err);
        }
        journal = lu.toString(StandardCharsets.UTF_8);
        // Printed back so the startup log still shows in the run's output.
        err.print(journal);
        alice = Serveur.joueur("Alice");
        assertTrue(Serveur.attends(() -> Match.estVivant(alice.method_5667()), 10), "Alice posée en salle");
    }

    static class_3218 arene() {
        return Serveur.sur(() -> BlastWorlds.arene(Serveur.get()));
    }

    @Test
    void leModDemarreAvecSesArmesEtSonArene() {
        // Any millisecond count is accepted, but the weapon and rarity counts and the trailing
        // newline must match; (?s) lets .* cross lines.
        assertTrue(journal.matches("(?s).*BlastPunk prêt en \\d+ ms — 97 armes, 6 raretés\n.*"), journal);
        assertNotNull(arene());
        assertTrue(Serveur.attends(MapBuilder::pret, 120), "la carte se bâtit");
    }

    @Test
    void lesCommandesRepondentTraduitesEtBornees() {
        List<String> bots = Serveur.commande("frag bots 2");
        assertEquals(List.of("Bots posés."), bots);
        assertEquals(2, (int) Serveur.sur(Bots::combien));
        assertEquals(List.of("Bots retirés."), Serveur.commande("frag bots 0"));

        // Phase 9 must be refused: the success text must not be among the replies.
        assertFalse(Serveur.commande("frag phase 9").contains("Phase forcée."));
        // Sans niveau d'opérateur, /frag n'existe pas pour la source.
        assertFalse(Serveur.commande("frag start", 0).isEmpty());
        // The phase still being waiting shows the level-0 start did nothing.
        assertEquals(Match.ATTENTE, (byte) Serveur.sur(Match::phase));
    }

    @Test
    void giveDonneLArmeALaRareteDemandeeEtRefuseLInconnue() {
        // Given at level 2 with Alice as the source; the stack must carry the id with the _rare
        // suffix and the RARE rarity.
        assertEquals(List.of("Arme donnée."), Serveur.commande("frag give guimauve rare", 2, alice));
        assertTrue(Serveur.sur(() -> alice.method_31548().field_7547.stream().anyMatch(
                pile -> "guimauve_rare".equals(GunItem.gunId(pile)) && GunItem.rarete(pile) == BlastRarity.RARE)));
        assertEquals(List.of("Arme inconnue : bazooka"), Serveur.commande("frag give bazooka", 2, alice));
    }

    @Test
    void skipFermeLaZonePalierParPalierStopEtMapRamenentEnSalle() {
        // The next radius is read before skipping, as the value the zone must end on.
        Serveur.commande("frag phase 4");
        double cible = Serveur.sur(Zone::rayonSuiv);
        assertEquals(List.of("Zone : palier suivant."), Serveur.commande("frag skip")); // fin de l'attente : elle se ferme
        assertEquals(1, (byte) Serveur.sur(Zone::etape));
        Serveur.commande("frag skip"); // fin de la fermeture : sur sa cible, au palier suivant
        assertEquals(1, (int) Serveur.sur(Zone::palier));
        // Exact equality: the second skip puts the radius right on its target.
        assertEquals(cible, Serveur.sur(Zone::rayon));

        class_3218 avant = arene();
        assertEquals(List.of("Partie arrêtée."), Serveur.commande("frag stop"));
        assertEquals(Match.ATTENTE, (byte) Serveur.sur(Match::phase));
        assertFalse(Serveur.sur(Zone::active));
        // Stop must build a new arena world, so identity is compared, not content.
        assertNotSame(avant, arene());

        Serveur.commande("frag phase 5"); // de la fin de partie, map ramène aussi en salle sur une arène neuve
        avant = arene();
        assertEquals(List.of("Retour à l'attente."), Serveur.commande("frag map"));
        assertEquals(Match.ATTENTE, (byte) Serveur.sur(Match::phase));
        assertNotSame(avant, arene());
    }
}

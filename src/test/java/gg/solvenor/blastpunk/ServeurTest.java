package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.game.Bots;
import gg.solvenor.blastpunk.world.BlastWorlds;
import gg.solvenor.blastpunk.world.MapBuilder;

import org.junit.jupiter.api.Test;

/** Le démarrage serveur et les commandes opérateur, par la console comme un utilisateur. */
class ServeurTest {

    @Test
    void leModDemarreAvecSesArmesEtSonArene() {
        Serveur.get();
        assertEquals(97, Guns.combien());
        assertEquals(6, BlastRarity.TOUTES.length);
        assertNotNull(Serveur.sur(() -> BlastWorlds.arene(Serveur.get())));
        assertTrue(Serveur.attends(MapBuilder::pret, 120), "la carte se bâtit");
    }

    @Test
    void lesCommandesRepondentTraduitesEtBornees() {
        List<String> bots = Serveur.commande("frag bots 2");
        assertEquals(List.of("Bots posés."), bots);
        assertEquals(2, (int) Serveur.sur(Bots::combien));
        assertEquals(List.of("Bots retirés."), Serveur.commande("frag bots 0"));

        List<String> hors = Serveur.commande("frag phase 9");
        assertTrue(hors.get(0).contains("must not be more than 5"), hors.toString());
        // Sans niveau d'opérateur, /frag n'existe pas pour la source.
        assertFalse(Serveur.commande("frag start", 0).isEmpty());
        assertEquals(gg.solvenor.blastpunk.game.Match.ATTENTE, (byte) Serveur.sur(gg.solvenor.blastpunk.game.Match::phase));
    }
}

/*
 * Drives the duel bench through commands. The duel property is set, one bot is added, and "frag
 * duel 12 0 guimauve" asks for it at 12 blocks with that weapon. The test then polls the partner's
 * distance to the shooter and reads the gun base the partner holds.
 */
package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.game.Duel;
import gg.solvenor.blastpunk.item.GunItem;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Le banc de duel (-Pduel) : /frag duel poste le premier bot face au tireur, arme en main. */
class DuelTest {

    @Test
    void leDuelPosteLeBotALaDistanceVoulue() {
        System.setProperty("blastpunk.duel", "true");
        MinecraftServer s = Serveur.get();
        class_3222 moi = Serveur.joueur("Tireur");
        Serveur.commande("frag bots 1");
        Serveur.commande("frag duel 12 0 guimauve");
        // The window from 11.5 to 12.5 leaves half a block either way around the requested 12.
        assertTrue(Serveur.attends(() -> Duel.partenaire(s).method_5739(moi) > 11.5f
                && Duel.partenaire(s).method_5739(moi) < 12.5f, 30));
        assertEquals("guimauve", Serveur.sur(() -> Guns.base(GunItem.gunId(Duel.partenaire(s).method_6047()))));
    }
}

/*
 * Checks loot tables and chest behaviour against the shared server from Serveur.get(). Loot tables
 * are sampled across many seeds, and one item's use action is read. Chests are placed and used
 * inside a single Serveur.sur block, so the block state read at its end reflects every step. The
 * last test polls afterwards with Serveur.attends, because the ground loot it waits for is not
 * expected within that same block.
 */
package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.game.GroundLoot;
import gg.solvenor.blastpunk.game.Loot;
import gg.solvenor.blastpunk.item.BlastItems;
import gg.solvenor.blastpunk.item.PlastronItem;
import gg.solvenor.blastpunk.item.ThrowableItem;
import gg.solvenor.blastpunk.world.BlastWorlds;

import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Le butin des tables, les consommables qu'il donne et l'ouverture des coffres. */
class ButinTest {

    @Test
    void chaqueTableDonneDesJetablesEtDesPlastronsUtilisables() {
        // Called only to start or reuse the shared server before any stack is built; the returned
        // value is not needed.
        Serveur.get();
        // Each table is checked on its own, and its name is the assertion message so a failure
        // says which one.
        for (String table : new String[] {"sol", "coffre", "largage"}) {
            boolean jetable = false;
            // A throwable only has to appear once in any of the 300 seeded draws, whereas every
            // plastron drawn in any of them must pass the ceiling check.
            for (long graine = 0; graine < 300; graine++) {
                for (Loot.Lot l : Loot.tireLots(table, class_5819.method_43049(graine), 0)) {
                    // The OR keeps the flag true once any drawn stack holds a ThrowableItem.
                    jetable |= l.pile().method_7909() instanceof ThrowableItem;
                    if (l.pile().method_7909() == BlastItems.PLASTRON) {
                        // The ceiling derived from the plastron's rarity must exceed 50, whatever
                        // rarity the draw gave it.
                        assertTrue(PlastronItem.plafond(PlastronItem.rarete(l.pile())) > 50f, table);
                    }
                }
            }
            assertTrue(jetable, table);
        }
    }

    @Test
    void laPotionRoseSeBoit() {
        Serveur.get();
        class_1799 potion = new class_1799(BlastItems.soin("potion_rose"));
        // The item is asked about the very stack built from it, and the answer must equal
        // class_1839.field_8946.
        assertEquals(class_1839.field_8946, potion.method_7909().method_7853(potion));
    }

    @Test
    void unSpectateurNOuvrePasUnCoffre() {
        // The player is fetched first; every world change then runs in one server task, so no tick
        // falls between the mode change and the use.
        class_3222 p = Serveur.joueur("Fantome");
        class_2338 pos = new class_2338(3, 120, 3);
        boolean ouvert = Serveur.sur(() -> {
            class_3218 w = p.method_51469();
            p.method_7336(class_1934.field_9219);
            // The player stands at (3.5, 121, 1.5), close to the chest at (3, 120, 3), so the
            // outcome does not hinge on being far away.
            p.method_5814(3.5, 121, 1.5);
            BlastBlocks.poseCoffre(w, pos, "coffre", 0, 0f);
            // The use goes straight to the chest's block state with a hit at its centre on one
            // face; its return value is ignored and only OUVERT is read back.
            w.method_8320(pos).standinOnUse(w, p, new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
            return w.method_8320(pos).method_11654(BlastBlocks.OUVERT);
        });
        assertFalse(ouvert);
    }

    @Test
    void unCoffreOuvertCreveQuandUnAutreMondeAEuLeDernierCoffre() {
        class_3222 p = Serveur.joueur("Pilleur");
        class_2338 pos = new class_2338(9, 120, 9);
        MinecraftServer s = Serveur.get();
        class_3218 w = Serveur.sur(() -> {
            class_3218 ici = p.method_51469();
            // Whichever of the two worlds the player is in, the second chest goes into the other
            // one.
            class_3218 ailleurs = ici == s.method_30002() ? BlastWorlds.arene(s) : s.method_30002();
            // If both lookups gave the same world, the cross-world case would not be exercised.
            assertNotSame(ici, ailleurs);
            p.method_5814(9.5, 121, 7.5);
            BlastBlocks.poseCoffre(ici, pos, "coffre", 0, 0f);
            // The chest is opened with the player first, and only then is a chest placed in the
            // other world; that later placement is what the test expects to make the open chest
            // burst.
            BlastBlocks.ouvre(ici, pos, p);
            BlastBlocks.poseCoffre(ailleurs, new class_2338(0, 120, 0), "coffre", 0, 0f);
            return ici;
        });
        // The block's box grown by 6 in every direction; any entity of GroundLoot.TYPE() inside it
        // counts.
        class_238 autour = new class_238(pos).method_1014(6);
        // w is the world returned from the server block, so the poll reads the world holding the
        // opened chest.
        assertTrue(Serveur.attends(() -> !w.method_8333(null, autour, e -> e.method_5864() == GroundLoot.TYPE()).isEmpty(), 10));
    }
}

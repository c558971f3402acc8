/*
 * Checks boarding with the plateau property at 4. Two players each send a Queue packet for size 2,
 * then one withdrawing it, through the same wire encoding a client uses, before the match starts
 * by command. The withdrawn votes must not pair them, and four must be alive a second later.
 */
package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.blastpunk.game.Match;
import gg.solvenor.blastpunk.game.Squads;
import gg.solvenor.blastpunk.net.BlastNet;
import gg.solvenor.blastpunk.world.MapBuilder;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

import standin.Wire;

/** L'embarquement : les robots d'appoint partent vivants, un vote retiré de la file ne compte plus. */
class EmbarquementTest {

    @Test
    void lesRobotsDAppointEmbarquentVivantsEtLaFileQuitteeNeVotePlus() throws Exception {
        System.setProperty("blastpunk.plateau", "4");
        Serveur.get();
        assertTrue(Serveur.attends(MapBuilder::pret, 120));
        class_3222 a = Serveur.joueur("Ana"), b = Serveur.joueur("Bao");
        Thread.sleep(1000);
        for (class_3222 p : new class_3222[] {a, b}) {
            // Byte 2 with true joins the queue for that size, and the packet right after with
            // false withdraws it.
            Wire.receiveC2S(p, Wire.encodeC2S(new BlastNet.Queue((byte) 2, true)));
            Wire.receiveC2S(p, Wire.encodeC2S(new BlastNet.Queue((byte) 2, false)));
        }
        Serveur.commande("frag start");
        assertFalse(Serveur.sur(() -> Squads.memeEquipe(a.method_5667(), b.method_5667())), "carrés votés puis retirés");
        // One second for the start to place everyone before the living are counted.
        Thread.sleep(1000);
        assertEquals(4, (int) Serveur.sur(Match::vivants));
    }
}

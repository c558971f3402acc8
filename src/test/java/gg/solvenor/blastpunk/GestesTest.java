/*
 * Builds a 5 × 5 floor at y 199 and a four-block column at x 1, and places the player facing it. A
 * client tick listener then drives the jump key through a small state machine that the test sets
 * going. The test moves the machine to 1 and waits for 6 with the server reporting AGRIPPE. It
 * then moves it to 7 and waits for 9 with SAUT. Across the rebound, the counter at
 * Mobilite.compteurs()[4] must stay the same.
 */
package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.blastpunk.game.Mobilite;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** Les gestes de mobilité, du clavier de l'hôte jusqu'à l'arbitre du serveur intégré. */
class GestesTest {

    @Test
    void leRebondDuMurEstUnSautAdmis() {
        System.setProperty("blastpunk.bots", "0");
        System.setProperty("blastpunk.demarrage", "600");
        class_310 mc = Client.get();
        class_3222 p = Client.joueur();
        Client.serveur(() -> {
            class_3218 w = p.method_51469();
            for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) w.method_8652(new class_2338(x, 199, z), class_2246.field_10340.method_9564(), 3);
            for (int y = 200; y <= 203; y++) w.method_8652(new class_2338(1, y, 0), class_2246.field_10340.method_9564(), 3);
            p.method_14251(w, 0.5, 200, 0.5, -90f, 0f); // face au mur de quatre blocs, hors de portée du saut seul
            return null;
        });
        // Waits until the client player has settled at floor height, so the first jump starts from
        // the ground.
        assertTrue(Client.attends(() -> mc.field_1724.method_24828() && mc.field_1724.method_23318() < 200.1, 10));
        // Espace tapé au tick voulu : le saut, puis la prise au-dessus de 201,6, puis le rebond.
        int[] etape = {0};
        ClientTickEvents.START_CLIENT_TICK.register(c -> {
            var saut = c.field_1690.field_1903.standinBoundKey();
            switch (etape[0]) {
                // States 1, 4 and 7 press jump and advance. State 2 releases and moves to 4 only
                // once the player is above 201.6, so state 3 is never reached and the grab press
                // waits for that height. States 5 and 8 release and advance to 6 and 9, where the
                // machine idles.
                case 1, 4, 7 -> { c.standinKey(saut, true); etape[0]++; }
                case 2 -> { c.standinKey(saut, false); if (c.field_1724.method_23318() > 201.6) etape[0] = 4; }
                case 5, 8 -> { c.standinKey(saut, false); etape[0]++; }
                default -> { }
            }
        });
        // Set only after registration, so the sequence begins on the next client tick.
        etape[0] = 1;
        assertTrue(Client.attends(() -> etape[0] == 6 && Client.serveur(() -> Mobilite.etat(p)) == Mobilite.Etat.AGRIPPE, 5), "agrippé");
        // Read before the rebound, so any refusal it causes shows as a difference.
        int refus = Mobilite.compteurs()[4];
        etape[0] = 7;
        assertTrue(Client.attends(() -> etape[0] == 9 && Client.serveur(() -> Mobilite.etat(p)) == Mobilite.Etat.SAUT, 5), "le rebond saute");
        assertEquals(refus, Mobilite.compteurs()[4]);
    }
}

/*
 * Fires one projectile from the "arc_de_ronce" gun in two setups and watches a target entity's
 * health: once with a spectator-mode player on its path, once with a column of blocks in the way.
 * Each setup places entities and launches inside one server-thread call, so no tick runs in
 * between. The two setups use rows at z=0.5 and z=10.5, so the wall of the second stays off the
 * path of the first.
 */
package gg.solvenor.blastpunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.game.Projectiles;

import net.minecraft.class_1531;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** Les projectiles en vol : ils traversent les spectateurs, comme les tirs à balle, mais pas les murs. */
class ProjectilesTest {

    @Test
    void uneFlecheTraverseUnSpectateurEtToucheLaCible() {
        class_3222 archer = Serveur.joueur("Archer");
        class_3222 spectre = Serveur.joueur("Spectre");
        class_1531 cible = Serveur.sur(() -> {
            class_3218 w = archer.method_51469();
            spectre.method_7336(class_1934.field_9219);
            archer.method_5814(0.5, 100, 0.5);
            spectre.method_5814(4.5, 99.5, 0.5);
            class_1531 c = new class_1531(w, 8.5, 99.5, 0.5);
            c.method_5875(true);
            w.method_8649(c);
            // Launched from x=1 along +x at 10f, with the spectator at x=4.5 and the target at
            // x=8.5 on the same line, a hit on the target means the projectile went through the
            // spectator.
            Projectiles.lance(w, archer, Guns.get("arc_de_ronce"), new class_243(1, 100.4, 0.5), new class_243(1, 0, 0), 10f);
            return c;
        });
        // Health below its maximum within five seconds counts as the hit.
        assertTrue(Serveur.attends(() -> cible.method_6032() < cible.method_6063(), 5));
    }

    @Test
    void uneFlecheNeTouchePasLaCibleDerriereUnMur() {
        class_3222 archer = Serveur.joueur("Archer2");
        class_1531 cible = Serveur.sur(() -> {
            class_3218 w = archer.method_51469();
            archer.method_5814(0.5, 100, 10.5);
            // Blocks at x=5 from y=99 to y=102 cover the launch height of 100.4 between archer and
            // target.
            for (int y = 99; y <= 102; y++) w.method_8652(new class_2338(5, y, 10), class_2246.field_10340.method_9564(), 3);
            class_1531 c = new class_1531(w, 8.5, 99.5, 10.5);
            c.method_5875(true);
            w.method_8649(c);
            Projectiles.lance(w, archer, Guns.get("arc_de_ronce"), new class_243(1, 100.4, 10.5), new class_243(1, 0, 0), 10f);
            return c;
        });
        // A condition that is never true just waits one second, enough for an unblocked projectile
        // to reach x=8.5.
        Serveur.attends(() -> false, 1);
        // Health is read on the server thread and must still equal the maximum.
        assertEquals(cible.method_6063(), (float) Serveur.sur(cible::method_6032));
    }
}

/*
 * Throws the projectile named by id on a single right click, with no held use. Only a server
 * player in a server world throws, and only if their Vitals state is 0 and method_7325 is false.
 * The projectile starts in front of the eyes and is aimed slightly upward. One sound plays, then
 * every item listed by BlastItems.touslesJetables goes on the same cooldown. One item is taken
 * from the stack unless the abilities flag field_7477 is set.
 */
package gg.solvenor.blastpunk.item;

import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.game.Projectiles;
import gg.solvenor.blastpunk.game.Vitals;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Jetable : lancé d'un clic droit, sans utilisation prolongée. Chaque lancer
 * met tous les jetables en recharge.
 */
public class ThrowableItem extends class_1792 {

    public final String id;
    /**
     * Fixed at 20 ticks by the constructor for every instance.
     */
    private final int reculTicks; // recharge partagée par tous les jetables

    public ThrowableItem(class_1792.class_1793 settings, String id, int parPile) {
        super(settings.method_7889(parPile));
        this.id = id;
        this.reculTicks = 20;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 monde, class_1657 joueur, class_1268 main) {
        class_1799 pile = joueur.method_5998(main);
        if (joueur instanceof class_3222 sp && monde instanceof class_3218 serveur) {
            if (Vitals.etat(sp) != 0 || sp.method_7325()) {
                return class_1271.method_22431(pile);
            }
            class_243 direction = sp.method_5828(1f);
            // Starts 0.6 blocks along the look vector from the eye position. The direction is
            // lifted by 0.12 and renormalised: looking level along (1,0,0) becomes (1,0.12,0),
            // about (0.993,0.119,0).
            class_243 depart = sp.method_33571().method_1019(direction.method_1021(0.6));
            Projectiles.jette(serveur, sp, id, depart, direction.method_1031(0, 0.12, 0).method_1029());
            BlastSounds.joue(serveur, sp.method_24515(), BlastSounds.POP, 0.7f, 1.1f);
            // Each throwable is put on cooldown, this one included, so switching to another kind
            // does not skip the wait.
            for (class_1792 autre : BlastItems.touslesJetables()) {
                sp.method_7357().method_7906(autre, reculTicks);
            }
            if (!sp.method_31549().field_7477) {
                pile.method_7934(1);
            }
            return class_1271.method_22427(pile);
        }
        return class_1271.method_29237(pile, monde.field_9236);
    }

    @Override
    public void method_7851(class_1799 pile, class_1792.class_9635 ctx, List<class_2561> lignes, class_1836 type) {
        lignes.add(class_2561.method_43471("blastpunk.jetable." + id).method_27692(class_124.field_1080));
    }
}

/*
 * Tracks nearby players from tick to tick and turns their movement into short-lived effects: a
 * dust puff or splash each time a player covers a stride on the ground, and a ring plus a burst of
 * dust or drops when a landing follows a drop of more than 2.5 blocks. tick reads player state
 * into the per-player records, spawns particles into the two shared lists, then calls avance to
 * move and age them. dessine runs separately, copies both lists under their locks and draws them,
 * interpolating each grain between its previous and current position with the frame's delta.
 * oublie clears all three collections.
 */
package gg.solvenor.blastpunk.client.fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4588;
import net.minecraft.class_742;

import org.joml.Matrix4f;

/**
 * Les pas au sol et les impacts de chute : poussière, gouttes et ondes,
 * déduites de la position et de l'état au sol des joueurs proches.
 */
@Environment(EnvType.CLIENT)
final class Pas {

    private Pas() {
    }

    /** Ce qu'on sait d'un joueur entre deux ticks. */
    @Environment(EnvType.CLIENT)
    private static final class Suivi {
        /**
         * Starts as the shared constant instance; regarde compares by reference to detect a record
         * that has never been filled.
         */
        class_243 dernier = class_243.field_1353;
        double parcouru;
        /**
         * Highest height reached since the player last left the ground; a landing measures its
         * fall from it.
         */
        double hautMax;
        boolean auSol = true;
        /**
         * Time of the last sighting in milliseconds; tick drops records not seen for more than 10
         * 000 ms.
         */
        long vu;
    }

    /**
     * Not locked, so it must only be touched from tick and oublie.
     */
    private static final Map<UUID, Suivi> SUIVIS = new HashMap<>();

    @Environment(EnvType.CLIENT)
    private static final class Grain {
        class_243 pos;
        class_243 precedent;
        class_243 vitesse;
        int age;
        /**
         * Lifetime in ticks; avance removes the entry once age exceeds it, so it lasts vie + 1
         * ticks.
         */
        int vie;
        int couleur;
        double taille;
        boolean goutte; // les gouttes d'eau tombent au lieu de s'étaler
    }

    @Environment(EnvType.CLIENT)
    private static final class Onde {
        class_243 pos;
        int age;
        int vie;
        int couleur;
        double rayon;
        boolean eau;
    }

    /**
     * GRAINS is capped at 260 by the spawning methods and ONDES at MAX_ONDES; each list is locked
     * on itself because dessine copies them.
     */
    private static final List<Grain> GRAINS = new ArrayList<>();
    private static final List<Onde> ONDES = new ArrayList<>();
    private static final int MAX_ONDES = 24; // plafond d'ondes en vol
    /** Distance de suivi des autres joueurs autour des yeux. */
    private static final double PORTEE = 30.0;
    /** Plafond de joueurs suivis par tick. */
    private static final int MAX_SUIVIS = 8;

    /** Compte des grains et des ondes en vol. */
    static int combien() {
        // The two locks are taken one after the other, never nested, so the total can mix states
        // from slightly different moments.
        int n;
        synchronized (GRAINS) {
            n = GRAINS.size();
        }
        synchronized (ONDES) {
            n += ONDES.size();
        }
        return n;
    }

    static void oublie() {
        SUIVIS.clear();
        synchronized (GRAINS) {
            GRAINS.clear();
        }
        synchronized (ONDES) {
            ONDES.clear();
        }
    }

    static void tick() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            // Existing particles keep ageing and expire even when there is no world or player to
            // read.
            avance();
            return;
        }
        class_243 oeil = mc.field_1724.method_33571();
        long maintenant = System.currentTimeMillis();
        // Au plus MAX_SUIVIS joueurs sont relus par tick, le sien compris quelle
        // que soit la distance.
        for (int n = 0, suivis = 0; n < mc.field_1687.method_18456().size() && suivis < MAX_SUIVIS; n++) {
            class_742 j = mc.field_1687.method_18456().get(n);
            if (j != mc.field_1724 && j.method_19538().method_1025(oeil) > PORTEE * PORTEE) {
                continue;
            }
            suivis++;
            regarde(mc, j, maintenant);
        }
        // On n'oublie que les joueurs absents depuis plus de dix secondes.
        SUIVIS.entrySet().removeIf(e -> maintenant - e.getValue().vu > 10000);
        avance();
    }

    private static void regarde(class_310 mc, class_742 j, long maintenant) {
        // Each player gets one record per UUID, created on first sight.
        Suivi e = SUIVIS.computeIfAbsent(j.method_5667(), u -> new Suivi());
        e.vu = maintenant;
        class_243 p = j.method_19538();
        // The first observation only stores the position, so no stride or fall is measured from
        // the placeholder.
        if (e.dernier == class_243.field_1353) {
            e.dernier = p;
            e.hautMax = p.field_1351;
            return;
        }
        double dx = p.field_1352 - e.dernier.field_1352, dz = p.field_1350 - e.dernier.field_1350;
        e.dernier = p;
        boolean auSol = j.method_24828();
        if (!auSol) {
            // At takeoff the peak restarts at the current height; in the air it only rises.
            // Example: leaving the ground at 64, peaking at 70 and landing at 64 gives a fall of
            // 6, above 2.5, so atterrit runs.
            e.hautMax = e.auSol ? p.field_1351 : Math.max(e.hautMax, p.field_1351);
        } else if (!e.auSol) {
            // L'impact : la hauteur perdue depuis le point le plus haut en l'air.
            double chute = e.hautMax - p.field_1351;
            if (chute > 2.5) {
                atterrit(mc, j, p, (float) chute);
            }
        }
        e.auSol = auSol;
        if (!auSol) {
            e.parcouru = 0;
            return;
        }
        // Only horizontal distance counts toward a stride; height changes are ignored.
        e.parcouru += Math.sqrt(dx * dx + dz * dz);
        // Example: moving 0.3 blocks per tick with the 2.5 stride gives a step on the ninth tick,
        // after which the counter restarts at zero.
        double foulee = j.method_5624() ? 1.9 : 2.5;
        if (e.parcouru < foulee) {
            return;
        }
        e.parcouru = 0;
        pose(mc, j, p);
    }

    /** Un pas posé : poussière selon ce qu'on foule, ou gouttes dans l'eau. */
    private static void pose(class_310 mc, class_742 j, class_243 p) {
        if (j.method_5799()) {
            eclabousse(p, 5, 0.10);
            return;
        }
        // Samples the block a quarter block below the feet, so standing on a block's top surface
        // reads that block.
        class_2338 sous = class_2338.method_49637(
                p.field_1352, p.field_1351 - 0.25, p.field_1350);
        class_2680 st = mc.field_1687.method_8320(sous);
        int matiere = matiere(st);
        if (matiere == 0) {
            return;
        }
        // The block's color is brightened before use; the alpha byte is not carried over.
        int couleur = eclaircit(st.method_26205(mc.field_1687, sous).field_16011);
        // Kind 2 gives a lighter puff: 3 grains at force 0.035 instead of 5 at 0.055.
        bouffee(p, couleur, matiere == 2 ? 3 : 5, matiere == 2 ? 0.035 : 0.055);
    }

    /**
     * Genre de sol d'après son groupe de sons : 0 sans poussière, 1 ou 2 selon
     * la bouffée à lancer (2 est plus légère).
     */
    private static int matiere(class_2680 st) {
        if (st.method_26215()) {
            return 0;
        }
        class_2498 g = st.method_26231();
        if (g == class_2498.field_11526 || g == class_2498.field_11529) {
            return 1;
        }
        if (g == class_2498.field_11535
                || g == class_2498.field_11534
                || g == class_2498.field_11548) {
            return 2;
        }
        return 0;
    }

    /** La couleur de la matière, un peu éclaircie. */
    private static int eclaircit(int couleur) {
        // Each channel is scaled by 1.25 and raised by 30, capped at 255: 100 becomes 155, 200
        // would be 280 and is capped.
        int r = Math.min(255, (int) (((couleur >> 16) & 0xff) * 1.25f + 30));
        int v = Math.min(255, (int) (((couleur >> 8) & 0xff) * 1.25f + 30));
        int b = Math.min(255, (int) ((couleur & 0xff) * 1.25f + 30));
        return (r << 16) | (v << 8) | b;
    }

    private static void bouffee(class_243 pos, int couleur, int combien, double force) {
        // One seed per puff; the offsets added to i (20, 40, 60…) give each grain separate noise
        // draws for position, angle, speed, life and size.
        long graine = System.nanoTime();
        synchronized (GRAINS) {
            for (int i = 0; i < combien; i++) {
                // Reaching the cap ends the puff early; the remaining grains are simply not
                // created.
                if (GRAINS.size() >= 260) {
                    return;
                }
                Grain g = new Grain();
                g.pos = pos.method_1031((BlastFx.bruit(graine, i) - 0.5) * 0.3, 0.03,
                        (BlastFx.bruit(graine, i + 20) - 0.5) * 0.3);
                g.precedent = g.pos;
                double a = BlastFx.bruit(graine, i + 40) * Math.PI * 2;
                double lat = force * (0.4 + BlastFx.bruit(graine, i + 60));
                g.vitesse = new class_243(Math.cos(a) * lat,
                        force * (0.5 + BlastFx.bruit(graine, i + 80) * 0.8), Math.sin(a) * lat);
                g.vie = 14 + (int) (BlastFx.bruit(graine, i + 100) * 12);
                g.couleur = couleur;
                g.taille = 0.05 + BlastFx.bruit(graine, i + 120) * 0.07;
                GRAINS.add(g);
            }
        }
    }

    /** Une giclée d'eau : des gouttes qui sautent puis retombent, et un petit cercle. */
    private static void eclabousse(class_243 pos, int combien, double force) {
        long graine = System.nanoTime();
        synchronized (GRAINS) {
            for (int i = 0; i < combien && GRAINS.size() < 260; i++) {
                Grain g = new Grain();
                g.pos = pos.method_1031((BlastFx.bruit(graine, i) - 0.5) * 0.35, 0.05,
                        (BlastFx.bruit(graine, i + 20) - 0.5) * 0.35);
                g.precedent = g.pos;
                double a = BlastFx.bruit(graine, i + 40) * Math.PI * 2;
                double lat = force * (0.8 + BlastFx.bruit(graine, i + 60) * 1.4);
                g.vitesse = new class_243(Math.cos(a) * lat,
                        force * (1.8 + BlastFx.bruit(graine, i + 80) * 1.6), Math.sin(a) * lat);
                g.vie = 10 + (int) (BlastFx.bruit(graine, i + 100) * 8);
                g.couleur = 0xFF5AC8FF;
                g.taille = 0.035 + BlastFx.bruit(graine, i + 120) * 0.035;
                g.goutte = true;
                GRAINS.add(g);
            }
        }
        onde(pos.method_1031(0.0, 0.04, 0.0), 0xFF5AC8FF, 0.45, 12, true);
    }

    /** Chute : éclaboussure dans l'eau, sinon onde au sol et poussière radiale. */
    private static void atterrit(class_310 mc, class_742 j, class_243 pos, float chute) {
        // f scales the landing from 0 to 1 over an 18-block fall. Example: a 9-block fall gives f
        // 0.5, hence 16 drops in the splash branch, or on land a ring of radius 2.0 and 11 grains
        // at force 0.105.
        float f = Math.min(1f, chute / 18f);
        if (j.method_5799()) {
            eclabousse(pos, 10 + (int) (f * 12), 0.14);
            onde(pos.method_1031(0.0, 0.05, 0.0), 0xFF5AC8FF, 0.8 + f * 2.2, 16, true);
            return;
        }
        class_2338 sous = class_2338.method_49637(
                pos.field_1352, pos.field_1351 - 0.25, pos.field_1350);
        class_2680 st = mc.field_1687.method_8320(sous);
        // When the sampled block gives no dust (the air case), a fixed pale color stands in.
        int couleur = st.method_26215() ? 0xFFBDB29C : eclaircit(st.method_26205(mc.field_1687, sous).field_16011);
        onde(pos.method_1031(0.0, 0.05, 0.0), 0xFFFFF2D8, 0.7 + f * 2.6, 14, false);
        // A fall above 6 blocks raises dust even from ground whose kind gives none.
        if (matiere(st) != 0 || chute > 6) {
            bouffee(pos, couleur, 6 + (int) (f * 10), 0.06 + f * 0.09);
        }
    }

    private static void onde(class_243 pos, int couleur, double rayon, int vie, boolean eau) {
        synchronized (ONDES) {
            // When full, the oldest ring is dropped so the newest landing is always shown.
            if (ONDES.size() >= MAX_ONDES) {
                ONDES.remove(0);
            }
            Onde o = new Onde();
            o.pos = pos;
            o.couleur = couleur;
            o.rayon = rayon;
            o.vie = vie;
            o.eau = eau;
            ONDES.add(o);
        }
    }

    private static void avance() {
        synchronized (GRAINS) {
            for (Grain g : GRAINS) {
                // The old position is kept so dessine can interpolate between the last two ticks.
                g.precedent = g.pos;
                g.pos = g.pos.method_1019(g.vitesse);
                // Drops keep most of their horizontal speed and lose 0.035 of vertical speed per
                // tick, so they arc and fall; dust is braked hard sideways and vertically and
                // sinks only by 0.004 per tick.
                g.vitesse = g.goutte
                        ? new class_243(g.vitesse.field_1352 * 0.97, g.vitesse.field_1351 - 0.035, g.vitesse.field_1350 * 0.97)
                        : new class_243(g.vitesse.field_1352 * 0.86, g.vitesse.field_1351 * 0.9 - 0.004, g.vitesse.field_1350 * 0.86);
                g.age++;
            }
            GRAINS.removeIf(g -> g.age > g.vie);
        }
        synchronized (ONDES) {
            for (Onde o : ONDES) {
                o.age++;
            }
            ONDES.removeIf(o -> o.age > o.vie);
        }
    }

    static void dessine(WorldRenderContext ctx, Matrix4f mat, class_243 oeil, float delta, class_243[] repere) {
        List<Grain> grains;
        synchronized (GRAINS) {
            // Drawing works on a copy so the lock is held only for the copy, not while vertices
            // are emitted.
            grains = GRAINS.isEmpty() ? List.of() : new ArrayList<>(GRAINS);
        }
        List<Onde> ondes;
        synchronized (ONDES) {
            ondes = ONDES.isEmpty() ? List.of() : new ArrayList<>(ONDES);
        }
        if (grains.isEmpty() && ondes.isEmpty()) {
            return;
        }
        class_4588 lumiere = BlastFx.additif(ctx);
        class_4588 matiere = BlastFx.couvrant(ctx);

        for (Grain g : grains) {
            // Effects more than 64 blocks from the eye are skipped.
            if (g.pos.method_1025(oeil) > 64.0 * 64.0) {
                continue;
            }
            // Fade factor from 1 to 0 over the lifetime, including the fraction of the current
            // tick, so fading stays smooth between ticks.
            float k = 1f - ((g.age + delta) / g.vie);
            if (k <= 0) {
                continue;
            }
            // Interpolated position: precedent plus delta times the last tick's movement.
            class_243 p = g.precedent.method_1019(g.pos.method_1020(g.precedent).method_1021(delta));
            if (g.goutte) {
                // Une goutte d'eau est allongée dans son mouvement, pas en carré.
                BlastFx.ruban(lumiere, mat, oeil, g.precedent, p, g.taille * 0.3, g.taille,
                        g.couleur, 0f, 0.8f * k);
                BlastFx.rond(lumiere, mat, repere, p, g.taille, 0xFFFFFF, 0.7f * k, 0f, 5);
            } else {
                // La poussière grossit en s'effaçant.
                double taille = g.taille * (1.0 + (1f - k) * 1.8);
                // A flat square centred on p, with its corners offset along the two axes in repere
                // by plus or minus taille.
                BlastFx.quadPlat(matiere, mat,
                        p.method_1020(repere[0].method_1021(taille)).method_1020(repere[1].method_1021(taille)),
                        p.method_1019(repere[0].method_1021(taille)).method_1020(repere[1].method_1021(taille)),
                        p.method_1019(repere[0].method_1021(taille)).method_1019(repere[1].method_1021(taille)),
                        p.method_1020(repere[0].method_1021(taille)).method_1019(repere[1].method_1021(taille)),
                        g.couleur, 0.4f * k * k);
            }
        }

        for (Onde o : ondes) {
            if (o.pos.method_1025(oeil) > 64.0 * 64.0) {
                continue;
            }
            float t = (o.age + delta) / o.vie;
            float k = Math.max(0f, 1f - t);
            // The radius grows with the square root of elapsed fraction, fast at first then
            // slowing: at t 0.25 it is 0.575 of rayon, at t 1 it reaches 1.15 of rayon.
            double rayon = o.rayon * Math.sqrt(t) * 1.15;
            BlastFx.anneau(lumiere, mat, o.pos, Math.max(0.05, rayon), rayon * 0.35 + 0.05,
                    o.couleur, 0.75f * k * k, 20);
            if (o.eau) {
                BlastFx.anneau(lumiere, mat, o.pos, Math.max(0.05, rayon * 0.6), rayon * 0.22 + 0.04,
                        0xFFFFFF, 0.5f * k * k, 16);
            } else {
                // Land rings also get a filled disc at half the radius, fading faster (k cubed)
                // than the ring.
                BlastFx.disque(lumiere, mat, o.pos, rayon * 0.5, o.couleur, 0.22f * k * k * k,
                        14);
            }
        }
    }
}

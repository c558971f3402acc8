/*
 * Simulates and draws two kinds of confetti: pieces that burst from a point in the world and
 * tumble as they fall, and a shower of paper slips across the HUD. Spawning methods fill two
 * shared lists, each guarded by synchronizing on itself. tick advances both lists and also checks
 * the client state for new elimination events that spawn bursts. The draw methods copy a list
 * under its lock and render the copy outside it. Pieces expire by age in ticks, the paper shower
 * by a wall-clock deadline 12 seconds after victoire, and oublie empties both lists.
 */
package gg.solvenor.blastpunk.client.fx;

import gg.solvenor.blastpunk.client.BlastClientState;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Les confettis : des bouts qui giclent dans le monde et retombent en
 * tournant, plus une pluie de papiers sur l'écran de victoire.
 */
@Environment(EnvType.CLIENT)
final class Confettis {

    private Confettis() {
    }

    /** Un bout en vol : sa position, sa vitesse, ses angles de roulis et de culbute. */
    @Environment(EnvType.CLIENT)
    private static final class Bout {
        /**
         * precedent holds the position from the previous tick and is where the trail starts;
         * rendering extrapolates forward from pos by vitesse times the partial tick.
         */
        class_243 pos, precedent, vitesse;
        /**
         * Angles are in radians, and each tick adds its matching speed to it.
         */
        double roulis, culbute, vitesseRoulis, vitesseCulbute;
        /**
         * age rises by one per tick, and tick drops the piece once age exceeds vie.
         */
        int age, vie;
        int couleurBout;
        double taille;
        boolean etoile;
    }

    /** Un papier de l'écran de victoire, en pixels. */
    @Environment(EnvType.CLIENT)
    private static final class Papier {
        /**
         * Units are screen pixels and pixels per tick; angle is in degrees.
         */
        float x, y, vx, vy, angle, vitesseAngle, largeur, hauteur;
        int couleurBout;
    }

    /**
     * Capped at 3000 entries by gerbe, which drops the oldest pieces first.
     */
    private static final List<Bout> BOUTS = new ArrayList<>();
    private static final List<Papier> PAPIERS = new ArrayList<>();
    /**
     * Opaque ARGB colours; papers strip the alpha byte and dessineEcran applies its own.
     */
    private static final int[] FETE = {0xFF5CE06B, 0xFFFF5AC8, 0xFFFFC93C, 0xFFFFF2D8, 0xFFA8F79B, 0xFFFFB3E6};
    /**
     * The dernierTacMs value already handled, so each elimination event fires at most once.
     */
    private static long tacVu = 0;
    /**
     * Wall-clock millisecond deadline for the paper shower; it stays 0 until the first victory.
     */
    private static long finDeLaPluie = 0;

    static void gerbe(class_243 pos, int couleurBout, int combien, float force) {
        gerbe(pos, couleurBout, combien, force, false);
    }

    static void etoiles(class_243 pos, int couleurBout, int combien, float force) {
        gerbe(pos, couleurBout, combien, force, true);
    }

    static int combien() {
        synchronized (BOUTS) {
            return BOUTS.size();
        }
    }

    /**
     * Every random value comes from BlastFx.bruit with one seed per burst, and each field uses its
     * own index offset, in steps of 300. If bruit returns values in [0, 1), as the lifespan
     * comment assumes, a force of 0.45 and a bruit of 0.5 give a horizontal speed of
     * 0.45*(0.35+0.375) = 0.326 and an upward speed of 0.45*(0.25+0.375) = 0.281.
     */
    private static void gerbe(class_243 pos, int couleurBout, int combien, float force, boolean etoile) {
        long graine = System.nanoTime();
        synchronized (BOUTS) {
            for (int i = 0; i < combien; i++) {
                // Once the list is full, each new piece first evicts the oldest one at index 0.
                if (BOUTS.size() >= 3000) {
                    BOUTS.remove(0);
                }
                Bout b = new Bout();
                b.pos = pos;
                b.precedent = pos;
                // a is a random horizontal heading; lat and e scale the horizontal and upward
                // speeds by force.
                double a = BlastFx.bruit(graine, i) * Math.PI * 2;
                double e = 0.25 + BlastFx.bruit(graine, i + 300) * 0.75;
                double lat = force * (0.35 + BlastFx.bruit(graine, i + 600) * 0.75);
                b.vitesse = new class_243(Math.cos(a) * lat, force * e, Math.sin(a) * lat);
                b.roulis = BlastFx.bruit(graine, i + 900) * Math.PI;
                b.culbute = BlastFx.bruit(graine, i + 1200) * Math.PI;
                b.vitesseRoulis = (BlastFx.bruit(graine, i + 1500) - 0.5) * 0.55;
                b.vitesseCulbute = 0.18 + BlastFx.bruit(graine, i + 1800) * 0.42;
                b.vie = 45 + (int) (BlastFx.bruit(graine, i + 2100) * 45); // 45 à 90 ticks
                // Un bout sur trois garde la couleur donnée, le reste prend une couleur de fête
                b.couleurBout = (i % 3 == 0) ? couleurBout
                        : FETE[(int) (BlastFx.bruit(graine, i + 2400) * FETE.length) % FETE.length];
                b.taille = 0.035 + BlastFx.bruit(graine, i + 2700) * 0.035;
                // Star pieces override the colour chosen above: indices 0, 4, 8 and so on turn
                // white (RGB with no alpha), and the rest take the given colour.
                if (etoile) {
                    b.etoile = true;
                    b.couleurBout = (i % 4 == 0) ? 0xFFFFFF : couleurBout;
                }
                BOUTS.add(b);
            }
        }
    }

    /** Le grand final : une pluie de papiers qui tombe sur tout l'écran. */
    static void victoire() {
        class_310 mc = class_310.method_1551();
        // Uses the window width, or 640 when there is no window.
        int l = mc.method_22683() == null ? 640 : mc.method_22683().method_4486();
        long graine = System.nanoTime();
        finDeLaPluie = System.currentTimeMillis() + 12_000;
        synchronized (PAPIERS) {
            // A new victory replaces any shower already running.
            PAPIERS.clear();
            for (int i = 0; i < 220; i++) {
                Papier p = new Papier();
                p.x = (float) (BlastFx.bruit(graine, i) * l);
                // Slips start up to 400 px above the top edge, so they enter the screen at
                // staggered times.
                p.y = (float) (-BlastFx.bruit(graine, i + 400) * 400);
                p.vx = (float) (BlastFx.bruit(graine, i + 800) - 0.5) * 1.4f;
                p.vy = 1.2f + (float) BlastFx.bruit(graine, i + 1200) * 2.6f;
                p.angle = (float) (BlastFx.bruit(graine, i + 1600) * 360);
                p.vitesseAngle = (float) (BlastFx.bruit(graine, i + 2000) - 0.5) * 22f;
                p.largeur = 2.5f + (float) BlastFx.bruit(graine, i + 2400) * 3.5f;
                p.hauteur = p.largeur * (1.4f + (float) BlastFx.bruit(graine, i + 2800));
                // Colours cycle through FETE by index, with the alpha removed.
                p.couleurBout = FETE[i % FETE.length] & 0xFFFFFF;
                PAPIERS.add(p);
            }
        }
    }

    static void tick() {
        synchronized (BOUTS) {
            for (Bout b : BOUTS) {
                // The old position is saved before moving, so the trail covers the last step.
                b.precedent = b.pos;
                b.pos = b.pos.method_1019(b.vitesse);
                // freinage de l'air et petite gravité, chute bornée
                b.vitesse = new class_243(b.vitesse.field_1352 * 0.9,
                        Math.max(-0.22, b.vitesse.field_1351 * 0.93 - 0.010), b.vitesse.field_1350 * 0.9);
                b.roulis += b.vitesseRoulis;
                b.culbute += b.vitesseCulbute;
                b.age++;
            }
            BOUTS.removeIf(b -> b.age > b.vie);
        }
        synchronized (PAPIERS) {
            if (!PAPIERS.isEmpty()) {
                // Past the deadline, every slip is cleared at once.
                if (System.currentTimeMillis() > finDeLaPluie) {
                    PAPIERS.clear();
                } else {
                    class_310 mc = class_310.method_1551();
                    float h = mc.method_22683() == null ? 480 : mc.method_22683().method_4502();
                    // During the first 8 of the 12 seconds, slips that pass 20 px below the bottom
                    // wrap back to -20; after that they fall off the screen.
                    boolean rejoue = System.currentTimeMillis() < finDeLaPluie - 4000;
                    for (Papier p : PAPIERS) {
                        p.x += p.vx;
                        p.y += p.vy;
                        p.angle += p.vitesseAngle;
                        // Only horizontal drift is damped; each slip keeps its fall speed.
                        p.vx *= 0.99f;
                        if (p.y > h + 20 && rejoue) {
                            p.y = -20;
                        }
                    }
                }
            }
        }
        // Called outside both locks, because gerbe takes the BOUTS lock itself.
        regardeLesEliminations();
    }

    /**
     * À chaque nouveau tac d'élimination (3 ou 4), lance une gerbe devant le
     * joueur, plus grosse pour le tac 4.
     */
    private static void regardeLesEliminations() {
        // tacVu is updated before the type filter, so events of other types are also marked as
        // seen.
        if (BlastClientState.dernierTacMs == tacVu) {
            return;
        }
        tacVu = BlastClientState.dernierTacMs;
        byte tac = BlastClientState.dernierTac;
        if (tac != 3 && tac != 4) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        // The burst appears 4.5 blocks along the look vector from the player's eye.
        class_243 ou = mc.field_1724.method_33571()
                .method_1019(mc.field_1724.method_5720().method_1021(4.5));
        // Event 4 gives 110 pink pieces and event 3 gives 40 green ones, at the same force.
        gerbe(ou, tac == 4 ? 0xFFFF5AC8 : 0xFF5CE06B, tac == 4 ? 110 : 40, 0.45f);
    }

    static void oublie() {
        synchronized (BOUTS) {
            BOUTS.clear();
        }
        synchronized (PAPIERS) {
            PAPIERS.clear();
        }
    }

    /**
     * Les bouts en vol, en additif : une traîne derrière chacun, puis soit une
     * étoile, soit un rectangle qui culbute.
     */
    static void dessine(WorldRenderContext ctx, Matrix4f mat,
            class_243 oeil, float delta, class_243[] repere) {
        List<Bout> bouts;
        synchronized (BOUTS) {
            if (BOUTS.isEmpty()) {
                return;
            }
            // The list is copied under the lock, but the Bout objects are the ones tick keeps
            // updating.
            bouts = new ArrayList<>(BOUTS);
        }
        class_4588 vc = BlastFx.additif(ctx);
        for (Bout b : bouts) {
            // 16384 is 128 squared, compared against the squared distance.
            if (b.pos.method_1025(oeil) > 16384) {
                continue; // plus de 128 blocs : on ne dessine pas
            }
            // Fades over the last 12 ticks of life; for example, age = vie - 6 gives k = 0.5.
            float k = b.age > b.vie - 12 ? (b.vie - b.age) / 12f : 1f; // s'éteint à la fin
            class_243 p = b.pos.method_1019(b.vitesse.method_1021(delta));
            double roulis = b.roulis + b.vitesseRoulis * delta;
            double culbute = b.culbute + b.vitesseCulbute * delta;
            // la traîne : un ruban fin derrière chaque bout
            BlastFx.ruban(vc, mat, oeil, b.precedent, p, b.taille * 0.15, b.taille * 0.5, b.couleurBout, 0, 0.35f * k);
            // A star gets a five-pointed shape plus a small white core and skips the rectangle.
            if (b.etoile) {
                BlastFx.etoile(vc, mat, repere, p, b.taille * 1.8, 5, roulis, b.couleurBout, 0.95f * k);
                BlastFx.rond(vc, mat, repere, p, b.taille * 0.6, 0xFFFFFF, 0.9f * k, 0, 6);
                continue;
            }
            rectangle(vc, mat, repere, p, b.taille, roulis, culbute, b.couleurBout, 0.95f * k);
        }
    }

    /** Un quad face caméra, tourné du roulis et aminci par la culbute. */
    private static void rectangle(class_4588 vc, Matrix4f mat, class_243[] repere,
            class_243 centre, double taille, double roulis, double culbute, int couleurBout, float alpha) {
        double c = Math.cos(roulis), s = Math.sin(roulis);
        double large = taille * Math.abs(Math.cos(culbute)); // la bascule : le bout se met de profil puis retourne
        // d is the half-width along the axis rotated by roulis, and h is a fixed half-height of
        // 1.6 times taille; the corners are centre ± d ± h.
        class_243 d = repere[0].method_1021(c).method_1019(repere[1].method_1021(s)).method_1021(large);
        class_243 h = repere[0].method_1021(-s).method_1019(repere[1].method_1021(c)).method_1021(taille * 1.6);
        // Alpha ranges from 0.45 of its value when edge-on up to full when face-on.
        float a = alpha * (float) (0.45 + 0.55 * Math.abs(Math.cos(culbute))); // de profil, le bout s'efface
        BlastFx.quad(vc, mat, centre.method_1020(d).method_1020(h), centre.method_1019(d).method_1020(h),
                centre.method_1019(d).method_1019(h), centre.method_1020(d).method_1019(h), couleurBout, a, a, a, a);
    }

    /** Les papiers de la victoire, dans le HUD : tournent sur eux-mêmes en tombant. */
    static void dessineEcran(class_332 ctx) {
        List<Papier> papiers;
        synchronized (PAPIERS) {
            if (PAPIERS.isEmpty()) {
                return;
            }
            papiers = new ArrayList<>(PAPIERS);
        }
        for (Papier p : papiers) {
            // Each slip is wrapped in its own push/pop, so translations and rotations do not build
            // up from one slip to the next.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(p.x, p.y, 0);
            // rotation dans le plan, et une largeur qui oscille pour faire
            // croire que le papier bascule dans l'air
            ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(p.angle));
            // The width follows the cosine of 1.7 times the angle and has a lower bound of 0.6
            // before the integer cast.
            float large = Math.max(0.6f, p.largeur * Math.abs((float) Math.cos(Math.toRadians(p.angle * 1.7))));
            // Alpha 0xE6 is ORed onto the RGB colour stored in the slip.
            ctx.method_25294((int) -large, (int) -p.hauteur, (int) large, (int) p.hauteur,
                    0xE6000000 | p.couleurBout);
            ctx.method_51448().method_22909();
        }
    }
}

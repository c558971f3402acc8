/*
 * Draws emote bubbles above players' heads. tick() watches for a fresh press of the emote key and
 * plays the next of the four kinds in turn; joue() adds the bubble with pose() and plays that
 * kind's sound. tick() also ages every bubble and drops those that are too old or whose player is
 * gone. dessine() draws a copy of the list. BULLES is locked on itself because tick() and pose()
 * change it while dessine() reads it, and each kind's symbol is drawn from outlines computed once
 * at class load.
 */
package gg.solvenor.blastpunk.client.fx;

import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.client.BlastPalette;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_310;

import org.joml.Matrix4f;

/**
 * ÉMOTES: quatre symboles (cœur, point d'interrogation, étoiles, colère) qui surgissent
 * au-dessus de la tête du joueur, choisis à tour de rôle par la touche d'émote.
 * Une seule bulle par joueur: la nouvelle remplace l'ancienne.
 */
@Environment(EnvType.CLIENT)
final class Emotes {
    /**
     * These are the genre values; any other value falls through to the default branches, which
     * give the anger symbol and KLAXON.
     */
    static final int COEUR = 0, QUESTION = 1, ETOILES = 2, COLERE = 3;

    @Environment(EnvType.CLIENT)
    private record Bulle(net.minecraft.class_1657 qui, int genre, int age) {
        Bulle vieillis() { return new Bulle(qui, genre, age + 1); }
    }
    private static final List<Bulle> BULLES = new ArrayList<>();
    /**
     * Key state from the last tick, so an emote fires only on the press itself and not on every
     * tick the key is held.
     */
    private static boolean touchePrec = false;
    private static int prochaine = 0;
    /**
     * A bubble lives through ages 0 to 44 and is removed at 45; with t = age / 44 it starts fading
     * once age passes about 35.2.
     */
    private static final int DUREE = 44; // ticks (~2,2 s)

    static int combien() { synchronized (BULLES) { return BULLES.size(); } }
    /**
     * Resetting touchePrec means a key still held at the next tick counts as a new press.
     */
    static void oublie() { synchronized (BULLES) { BULLES.clear(); } touchePrec = false; }

    /** Front montant de la touche → émote suivante du cycle; puis vie des bulles. */
    static void tick() {
        class_310 mc = class_310.method_1551();
        boolean appuyee = mc.field_1755 == null && BlastKeys.EMOTE != null && BlastKeys.EMOTE.method_1434();
        // A new press with no local player is consumed without playing anything, and the cycle
        // does not advance.
        if (appuyee && !touchePrec && mc.field_1724 != null) {
            joue(prochaine);
            // The cycle wraps around, so after 3 (COLERE) it goes back to 0 (COEUR).
            prochaine = (prochaine + 1) % 4;
        }
        touchePrec = appuyee;
        synchronized (BULLES) {
            // Bubbles are aged before the sweep, so a bubble at 44 becomes 45 and is removed in
            // the same tick.
            BULLES.replaceAll(b -> b.vieillis());
            BULLES.removeIf(b -> b.age > DUREE || b.qui == null || b.qui.method_31481());
        }
    }

    /** Joue une émote pour le joueur local: bulle + son. */
    static void joue(int genre) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        pose(mc.field_1724, genre);
        // Volume is 0.6 and the pitch comes from piste(); for example, a heart plays POP at 1.5.
        mc.field_1724.method_5783(son(genre), 0.6f, piste(genre));
    }

    /** Pose (ou remplace) la bulle d'une émote au-dessus d'un joueur. */
    static void pose(net.minecraft.class_1657 qui, int genre) {
        synchronized (BULLES) {
            // Matches by reference, so a player's earlier bubble is replaced rather than stacked.
            BULLES.removeIf(b -> b.qui == qui); // une seule bulle par tête
            // The list is capped at six: the oldest bubble, at index 0, is evicted before the new
            // one is added.
            if (BULLES.size() >= 6) BULLES.remove(0);
            BULLES.add(new Bulle(qui, genre, 0));
        }
    }

    private static net.minecraft.class_3414 son(int genre) {
        return switch (genre) {
            case COEUR -> BlastSounds.POP;
            case QUESTION -> BlastSounds.BOING;
            case ETOILES -> BlastSounds.CONFETTI;
            default -> BlastSounds.KLAXON;
        };
    }

    private static float piste(int genre) {
        return switch (genre) { case COEUR -> 1.5f; case QUESTION -> 1.2f; case ETOILES -> 1.0f; default -> 0.8f; };
    }

    /** Trace les bulles au-dessus des têtes. */
    static void dessine(WorldRenderContext ctx, Matrix4f mat, net.minecraft.class_243 oeil, float delta,
                        net.minecraft.class_243[] repere) {
        List<Bulle> bulles;
        synchronized (BULLES) {
            if (BULLES.isEmpty()) return;
            // The copy lets all drawing happen outside the lock.
            bulles = new ArrayList<>(BULLES);
        }
        net.minecraft.class_4588 vc = BlastFx.couvrant(ctx);
        double penche = Math.toRadians(BlastPalette.penche("emote"));
        for (Bulle b : bulles) {
            if (b.qui == null) continue;
            // delta adds the partial tick so growth and rise stay smooth between ticks.
            float age = b.age + delta;
            float t = age / DUREE;
            // position interpolée, ~80 cm au-dessus de la tête, qui monte doucement
            net.minecraft.class_243 tete = b.qui.method_30950(delta)
                    .method_1031(0, b.qui.method_17682() + 0.8 + t * 0.35, 0);
            // Compares squared distances to skip bubbles more than 64 blocks away without a square
            // root.
            if (tete.method_1025(oeil) > 64 * 64) continue;
            // Base size 0.42 times the pop curve, with a 5 % wobble; at age 0 pop() is 0, so the
            // bubble starts invisible.
            double echelle = 0.42 * pop(age) * (1.0 + 0.05 * Math.sin(age * 0.45));
            // Alpha is full until t = 0.8, then falls off linearly; at t = 0.9 it is 0.5 and at t
            // = 1 it is 0.
            float alpha = t > 0.80f ? Math.max(0f, (1f - t) / 0.20f) : 1f;
            if (alpha <= 0.01f || echelle <= 0.01) continue;
            // c0 and c1 sit 6 mm and 12 mm off the head along repere[2], so the cream disc covers
            // the dark border and the symbol covers the disc.
            net.minecraft.class_243 c0 = couche(tete, repere, 0), c1 = couche(tete, repere, 1);

            // bulle crème + liseré sombre
            BlastFx.rond(vc, mat, repere, tete, echelle * 1.18, 0xFF17141F, 0.85f * alpha, 0.85f * alpha, 14, true);
            BlastFx.rond(vc, mat, repere, c0, echelle, 0xFFFFF2D8, 0.95f * alpha, 0.95f * alpha, 14, true);

            // default handles COLERE and any other genre.
            switch (b.genre) {
                case COEUR -> coeur(vc, mat, repere, c1, echelle, penche, age, alpha);
                case QUESTION -> question(vc, mat, repere, c1, echelle, penche, alpha);
                case ETOILES -> etoiles(vc, mat, repere, c1, echelle, age, alpha);
                default -> colere(vc, mat, repere, c1, echelle, penche, age, alpha);
            }
        }
    }

    /** Pop à la pose: 0 → ~1,13 → 1. */
    private static double pop(float age) {
        // u ramps from 0 to 1 over the first six ticks and then holds at 1.
        double u = Math.min(1.0, age / 6.0);
        double p = u - 1;
        // With p = u − 1: p = −1 gives 0, p = −0.5 gives 1.125, the peak near p = −4/9 is about
        // 1.13, and p = 0 gives 1.
        return 1 + 3 * p * p * p + 2 * p * p;
    }

    /** Centre décalé de {@code n} couches vers la caméra (~6 mm par couche). */
    private static net.minecraft.class_243 couche(net.minecraft.class_243 centre, net.minecraft.class_243[] repere, int n) {
        // n = 0 moves 6 mm and n = 1 moves 12 mm.
        return centre.method_1020(repere[2].method_1021(0.006 * (n + 1)));
    }

    /* ---------------- variantes ---------------- */

    /** Cœur battant: forme rose + couche plus claire. */
    private static void coeur(net.minecraft.class_4588 vc, Matrix4f mat, net.minecraft.class_243[] repere, net.minecraft.class_243 tete,
                              double e, double penche, float age, float a) {
        // The heart beats by ±10 %; the lighter inner shape is drawn smaller, one layer further
        // forward.
        double battement = 1.0 + 0.10 * Math.sin(age * 0.62);
        BlastFx.polygone(vc, mat, repere, tete, COEUR_PTS, e * 0.62 * battement, penche, 0xFFFF5AC8, a, true);
        BlastFx.polygone(vc, mat, repere, couche(tete, repere, 0), COEUR_PTS, e * 0.42 * battement,
                penche, 0xFFFFB3E6, a, true);
    }

    /** Point d'interrogation: arc, tige, point. */
    private static void question(net.minecraft.class_4588 vc, Matrix4f mat, net.minecraft.class_243[] repere, net.minecraft.class_243 tete,
                                 double e, double penche, float a) {
        // Radius and centre height of the hook's arc, and the stroke thickness.
        double r = 0.30, cy = 0.26, ep = 0.20;
        int n = 5;
        for (int i = 0; i < n; i++) {
            // Five 52° steps from 200° down to −60° sweep a 260° arc clockwise.
            double a0 = Math.toRadians(200 - i * 52.0), a1 = Math.toRadians(200 - (i + 1) * 52.0);
            BlastFx.segment(vc, mat, repere, tete, Math.cos(a0) * r, cy + Math.sin(a0) * r,
                    Math.cos(a1) * r, cy + Math.sin(a1) * r, e, ep, penche, 0xFF17141F, a, true);
        }
        // The stem runs from the bottom of the arc's circle (y = −0.04) down to −0.16; the dot
        // below is a very short, thicker segment.
        BlastFx.segment(vc, mat, repere, tete, 0, cy - r, 0, -0.16, e, ep, penche, 0xFF17141F, a, true);
        BlastFx.segment(vc, mat, repere, tete, 0, -0.38, 0, -0.36, e, 0.22, penche, 0xFF17141F, a, true);
    }

    /** Trois étoiles qui tournent; chacune doublée d'un cœur crème. */
    private static void etoiles(net.minecraft.class_4588 vc, Matrix4f mat, net.minecraft.class_243[] repere, net.minecraft.class_243 tete,
                                double e, float age, float a) {
        for (int i = 0; i < 3; i++) {
            // Three stars 120° apart circle at radius 0.42·e and turn 0.10 rad per tick.
            double ang = age * 0.10 + i * Math.PI * 2.0 / 3.0;
            net.minecraft.class_243 p = tete.method_1019(repere[0].method_1021(Math.cos(ang) * e * 0.42))
                    .method_1019(repere[1].method_1021(Math.sin(ang) * e * 0.42));
            // Each star also spins the other way, at 0.16 rad per tick.
            BlastFx.polygone(vc, mat, repere, p, ETOILE_PTS, e * 0.30, -age * 0.16, 0xFFFFC93C, a, true);
            BlastFx.polygone(vc, mat, repere, couche(p, repere, 0), ETOILE_PTS, e * 0.15,
                    -age * 0.16, 0xFFFFF2D8, a, true);
        }
    }

    /** Veine de colère battante, reflet blanc par-dessus. */
    private static void colere(net.minecraft.class_4588 vc, Matrix4f mat, net.minecraft.class_243[] repere, net.minecraft.class_243 tete,
                               double e, double penche, float age, float a) {
        // This beat is stronger (±14 %) and faster than the heart's.
        double bat = 1.0 + 0.14 * Math.sin(age * 1.4);
        // The vein outline is turned an extra 0.25 rad; the white highlight above it uses 55 %
        // alpha.
        BlastFx.polygone(vc, mat, repere, tete, VEINE_PTS, e * 0.66 * bat, penche + 0.25, 0xFFFF4D4D, a, true);
        BlastFx.polygone(vc, mat, repere, couche(tete, repere, 0), VEINE_PTS, e * 0.40 * bat,
                penche + 0.25, 0xFFFFFF, a * 0.55f, true);
    }

    /*
     * Contours par paires {x, y}, calculés une fois.
     */
    private static final double[] COEUR_PTS = new double[44];  // 22 points
    /**
     * Ten points for a five-pointed star.
     */
    private static final double[] ETOILE_PTS = new double[20];
    private static final double[] VEINE_PTS = new double[32];  // 16 points

    static {
        // The classic parametric heart curve; dividing by 17 keeps x within about ±0.94 and y
        // within −1 to about 0.29.
        for (int i = 0; i < 22; i++) {
            double t = Math.PI * 2 * i / 22;
            double s = Math.sin(t);
            COEUR_PTS[i * 2] = 16 * s * s * s / 17.0;
            COEUR_PTS[i * 2 + 1] = (13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t)) / 17.0;
        }
        for (int i = 0; i < 10; i++) {
            // Starts at the top (π/2) and alternates outer radius 1.0 with inner radius 0.44.
            double t = Math.PI * 2 * i / 10 + Math.PI / 2, r = (i % 2 == 0) ? 1.0 : 0.44;
            ETOILE_PTS[i * 2] = Math.cos(t) * r;
            ETOILE_PTS[i * 2 + 1] = Math.sin(t) * r;
        }
        // Radii repeat every four points at 22.5° steps, which gives four long spikes, four medium
        // ones and short notches between them.
        double[] rayons = {1.0, 0.30, 0.62, 0.30};
        for (int i = 0; i < 16; i++) {
            double t = Math.toRadians(i * 22.5), r = rayons[i % 4];
            VEINE_PTS[i * 2] = Math.cos(t) * r;
            VEINE_PTS[i * 2 + 1] = Math.sin(t) * r;
        }
    }
}

package gg.solvenor.blastpunk.client.fx;

import gg.solvenor.blastpunk.client.BlastClientState;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Le mur de zone : une paroi verticale d'énergie sur tout le tour du cercle,
 * qui ondule. En avance (phase 1), un liseré blanc pulse au pied du mur et des
 * éclairs tombent sur le relief, du côté où se tient le joueur.
 *
 * Le pied du mur, ses vagues et le cercle suivant sont posés sur la carte de
 * hauteur, lue seulement dans un rayon court autour du joueur.
 */
@Environment(EnvType.CLIENT)
final class MurDeZone {

    private MurDeZone() {
    }

    // ── Paroi du mur ──
    private static final double PORTEE = 220.0; // distance d'affichage des facettes, en blocs
    private static final double DEMI_HAUTEUR = 34.0; // la paroi s'étend d'autant au-dessus et au-dessous des yeux
    private static final int TRANCHES = 7; // bandes horizontales
    private static final int SEGMENTS = 180; // facettes du tour
    private static final double PRES = 90.0; // portée de lecture du sol

    // ── Éclairs de foudre (phase avance) ──
    @Environment(EnvType.CLIENT)
    private record Eclair(class_243 base, double hauteur, long naissance, long graine) {

    }

    private static final List<Eclair> ECLAIRS = new ArrayList<>();
    private static final int MAX_ECLAIRS = 10;
    private static final long VIE_ECLAIR = 340; // durée de vie d'un éclair, en ms
    private static int rythme = 0;
    private static long grainePro = 1;

    static void oublie() {
        synchronized (ECLAIRS) {
            ECLAIRS.clear();
        }
    }

    /**
     * Fait passer une foudre de temps en temps quand l'avance est lancée. On vise
     * le mur du côté où se tient le joueur, avec un peu de dispersion.
     */
    static void tick() {
        // Only phase 1 spawns bolts. Bolts already alive keep being drawn after the phase changes,
        // and drawing skips each one once its 340 ms are over.
        if (BlastClientState.zonePhase != 1) { // phase 1 : la zone avance
            return;
        }
        synchronized (ECLAIRS) {
            long maintenant = System.currentTimeMillis();
            // Expired bolts are purged before the cap check, so MAX_ECLAIRS counts only live
            // bolts.
            ECLAIRS.removeIf(e -> maintenant - e.naissance() > VIE_ECLAIR);
            if (ECLAIRS.size() >= MAX_ECLAIRS) {
                return;
            }
        }
        // The counter only advances on ticks that get past the phase and cap checks. One spawn
        // attempt happens on every fourth of those ticks.
        if (++rythme % 4 != 0) {
            return;
        }

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            return;
        }
        double rayon = BlastClientState.zoneR;
        // A radius of 0.5 or less is treated as no zone at all.
        if (rayon <= 0.5) {
            return;
        }
        double cx = BlastClientState.zoneX;
        double cz = BlastClientState.zoneZ;

        class_243 moi = mc.field_1724.method_19538();
        // Direction vers le mur, côté où l'on se tient.
        double vers = Math.atan2(moi.field_1350 - cz, moi.field_1352 - cx);
        // Plusieurs essais avec une dispersion autour de cette direction.
        for (int essai = 0; essai < 3; essai++) {
            // Each attempt takes a fresh seed. The multiplication may overflow and wrap, which is
            // harmless for a seed. The same seed later fixes the bolt's shape.
            long graine = ++grainePro * 6364136223846793005L;
            // The spread is 1.1 × (bruit − 0.5). A bruit of 0 or 1 gives ±0.55 rad, about ±31°.
            double a = vers + (BlastFx.bruit(graine, essai) - 0.5) * 1.1;
            double x = cx + Math.cos(a) * rayon;
            double z = cz + Math.sin(a) * rayon;
            // The player's own height is used for Y, so only horizontal distance counts against
            // PRES.
            if (moi.method_1028(x, moi.field_1351, z) > PRES * PRES) {
                continue; // trop loin du joueur
            }
            // La foudre tombe là où le relief marque une marche : deux mesures
            // voisines du sol, et l'on ne garde le point que si elles diffèrent
            // assez.
            final double EC = 1.5;
            double s0 = solPres(mc, x, z, moi);
            // The second sample lies r × 0.03 blocks along the wall. That is 1.8 at r = 60, but 6
            // blocks at r = 200.
            double a2 = a + 0.03; // ~2 blocs à 60 de rayon
            double s1 = solPres(mc, cx + Math.cos(a2) * rayon, cz + Math.sin(a2) * rayon, moi);
            if (Double.isNaN(s0) || Double.isNaN(s1) || Math.abs(s1 - s0) < EC) {
                continue; // pas de sol lu, ou un sol trop plat
            }
            synchronized (ECLAIRS) {
                // On part du plus bas des deux points, sur toute la hauteur de la marche.
                ECLAIRS.add(new Eclair(new class_243(x, Math.min(s0, s1), z),
                        Math.abs(s1 - s0) + 2.5, System.currentTimeMillis(), graine));
            }
            // At most one bolt is added per tick.
            return;
        }
    }

    static void dessine(WorldRenderContext ctx, Matrix4f mat, class_243 camPos, float tickDelta,
                        class_243[] repere) {
        double rayon = BlastClientState.zoneR;
        if (rayon <= 0.5) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        class_4588 vc = BlastFx.additif(ctx);

        double cx = BlastClientState.zoneX;
        double cz = BlastClientState.zoneZ;
        // The modulo keeps temps under 1000 s, so the sine arguments stay small. Every animation
        // phase jumps once when the clock wraps.
        double temps = (System.currentTimeMillis() % 1_000_000) / 1000.0;
        boolean avance = BlastClientState.zonePhase == 1;
        double vitesse = avance ? 2.4 : 1.1; // l'énergie s'emballe quand ça ferme

        // The wall is centred on the camera height, so it follows the viewer up and down over 68
        // blocks.
        double y0 = camPos.field_1351 - DEMI_HAUTEUR;
        double y1 = camPos.field_1351 + DEMI_HAUTEUR;

        // ── Paroi ──
        for (int i = 0; i < SEGMENTS; i++) {
            // There are 180 facets of 2° each. Since 6 × 2π is a whole number of turns, the last
            // facet meets the first without a seam.
            double a0 = 2 * Math.PI * i / SEGMENTS;
            double a1 = 2 * Math.PI * (i + 1) / SEGMENTS;
            // Un léger gauchissement du rayon : la paroi ondule au lieu d'être un
            // cylindre parfait.
            double r0 = rayon + Math.sin(a0 * 6 + temps * vitesse) * 0.6;
            // The 6 × angle term gives six bulges around the circle, each ±0.6 blocks.
            double r1 = rayon + Math.sin(a1 * 6 + temps * vitesse) * 0.6;
            double x0 = cx + Math.cos(a0) * r0, z0 = cz + Math.sin(a0) * r0;
            double x1 = cx + Math.cos(a1) * r1, z1 = cz + Math.sin(a1) * r1;
            // Facette trop éloignée du joueur : on la saute.
            double mx = (x0 + x1) * 0.5 - camPos.field_1352;
            double mz = (z0 + z1) * 0.5 - camPos.field_1350;
            // Culling uses the horizontal distance from the camera to the facet midpoint.
            if (mx * mx + mz * mz > PORTEE * PORTEE)
                continue;

            for (int t = 0; t < TRANCHES; t++) {
                // Each band is 68 / 7 ≈ 9.7 blocks tall.
                double f0 = t / (double) TRANCHES;
                double f1 = (t + 1) / (double) TRANCHES;
                double ya = y0 + (y1 - y0) * f0;
                double yb = y0 + (y1 - y0) * f1;
                // Intensité en bandes qui défilent vers le haut avec le temps.
                float alphaA = motif(ya, temps, vitesse);
                float alphaB = motif(yb, temps, vitesse);
                BlastFx.quad(vc, mat,
                        new class_243(x0, ya, z0), new class_243(x1, ya, z1),
                        new class_243(x1, yb, z1), new class_243(x0, yb, z0),
                        -42296, alphaA, alphaA, alphaB, alphaB);
            }
            // Un halo un peu au-delà de la paroi, transparent en bas et plus
            // visible en haut.
            double rh = rayon + 1.1;
            double hx0 = cx + Math.cos(a0) * rh, hz0 = cz + Math.sin(a0) * rh;
            double hx1 = cx + Math.cos(a1) * rh, hz1 = cz + Math.sin(a1) * rh;
            // The halo alpha swings between 0.01 and 0.08.
            float halo = (float) (0.045 + 0.035 * Math.sin(temps * vitesse * 1.3));
            BlastFx.quad(vc, mat,
                    new class_243(hx0, y0, hz0), new class_243(hx1, y0, hz1),
                    new class_243(hx1, y1, hz1), new class_243(hx0, y1, hz0),
                    -42296, 0f, 0f, halo, halo);

            // Au sol : le pied du mur épouse le relief lu près du joueur.
            double sol = solPres(mc, x0, z0, camPos);
            if (!Double.isNaN(sol)) {
                // Le pied du mur posé à même le relief, sur 2,2 blocs de haut.
                BlastFx.quad(vc, mat,
                        new class_243(x0, sol, z0), new class_243(x1, sol, z1),
                        new class_243(x1, sol + 2.2, z1), new class_243(x0, sol + 2.2, z0),
                        -19482, 0.45f, 0.45f, 0f, 0f);

                // Vagues d'énergie qui montent du pied de la paroi.
                vagues(vc, mat, x0, z0, x1, z1, sol, temps, vitesse, i, avance);
            }
        }

        // Bolts are drawn in every phase, so any left over from the advance can fade out.
        eclairs(vc, mat, camPos);

        // Le prochain cercle, en tirets posés au sol.
        cercleSuivant(vc, mat, mc, camPos, temps);
    }

    /**
     * Une vague d'énergie sur une travée de la paroi : deux ondes montent le
     * mur en décalage. En avance, on y ajoute un mince liseré blanc pulsé au
     * pied du mur.
     */
    private static void vagues(class_4588 vc, Matrix4f mat,
                               double x0, double z0, double x1, double z1,
                               double sol, double temps, double vitesse, int i, boolean avance) {
        for (int v = 0; v < 2; v++) {
            // With i × 0.013, neighbouring facets are slightly out of step, so the waves travel
            // around the wall. The v × 0.5 term keeps the two waves half a cycle apart.
            double f = (temps * vitesse * 0.45 + v * 0.5 + i * 0.013) % 1.0;
            double ya = sol + f * 15.0;
            // Plus la vague monte, plus elle s'éteint.
            float a = (float) (0.4 * (1.0 - f) * (1.0 - f));
            BlastFx.quad(vc, mat,
                    new class_243(x0, ya, z0), new class_243(x1, ya, z1),
                    new class_243(x1, ya + 1.6, z1), new class_243(x0, ya + 1.6, z0),
                    -19482, a, a, 0f, 0f);
        }
        if (avance) {
            // The pulse runs from 0.3 to 0.8 at about one beat per second.
            float pulse = (float) (0.55 + 0.25 * Math.sin(temps * 6.0));
            BlastFx.quad(vc, mat,
                    new class_243(x0, sol, z0), new class_243(x1, sol, z1),
                    new class_243(x1, sol + 0.75, z1), new class_243(x0, sol + 0.75, z0),
                    16777215, pulse, pulse, 0f, 0f);
        }
    }

    /**
     * Les éclairs : un trait brisé au cœur blanc dans un halo large, qui monte
     * du sol et s'efface en quelques images. La géométrie vient de la graine
     * tirée à la naissance, elle ne tremblote pas en s'éteignant.
     */
    private static void eclairs(class_4588 vc, Matrix4f mat, class_243 camPos) {
        List<Eclair> liste;
        synchronized (ECLAIRS) {
            if (ECLAIRS.isEmpty()) {
                return;
            }
            // The list is copied under the lock and drawn outside it, so tick() is never blocked
            // by rendering.
            liste = new ArrayList<>(ECLAIRS);
        }
        long maintenant = System.currentTimeMillis();
        for (Eclair e : liste) {
            // k falls linearly from 1 at birth to 0 after VIE_ECLAIR ms.
            float k = 1f - (maintenant - e.naissance()) / (float) VIE_ECLAIR;
            if (k <= 0f)
                continue;
            // Scintillement rapide.
            float vif = k * (0.55f + 0.45f * (float) Math.abs(Math.sin(maintenant / 40.0)));

            class_243 precedent = e.base();
            for (int i = 1; i <= 6; i++) {
                double f = i / 6.0;
                // Each of the six vertices is jittered by up to ±0.55 blocks from the same seed.
                // The base point itself is never jittered.
                class_243 p = e.base().method_1031(
                        (BlastFx.bruit(e.graine(), i) - 0.5) * 1.1,
                        f * e.hauteur(),
                        (BlastFx.bruit(e.graine(), i + 30) - 0.5) * 1.1);
                // Halo large + cœur blanc fin.
                BlastFx.ruban(vc, mat, camPos, precedent, p, 0.10, 0.06,
                        -42296, 0.55f * vif, 0.4f * vif);
                BlastFx.ruban(vc, mat, camPos, precedent, p, 0.035, 0.02,
                        16777215, 0.95f * vif, 0.75f * vif);
                precedent = p;
            }
            // Impact au sol : un flash rond qui gonfle et s'éteint.
            BlastFx.disque(vc, mat, e.base().method_1031(0.0, 0.05, 0.0), 0.9 + (1f - k) * 1.6,
                    -42296, 0.35f * k * k, 14);
        }
    }

    /** Intensité de la paroi : des bandes souples qui défilent. */
    private static float motif(double y, double temps, double vitesse) {
        // Une sinusoïde verticale qui défile vers le haut : l'œil voit une
        // énergie qui coule.
        double onde = Math.sin(y * 0.55 - temps * vitesse * 2.0);
        // Alpha stays within 0.10 to 0.20. The sin² bands repeat every π / 0.55 ≈ 5.7 blocks.
        return (float) (0.10 + 0.10 * onde * onde);
    }

    /**
     * La hauteur du sol (MOTION_BLOCKING) en x, z, ou NaN si le point est à
     * plus de PRES du joueur ou si son chunk n'est pas chargé.
     */
    private static double solPres(class_310 mc, double x, double z, class_243 moi) {
        double dx = x - moi.field_1352;
        double dz = z - moi.field_1350;
        if (dx * dx + dz * dz > PRES * PRES) {
            return Double.NaN;
        }
        // floor() rather than a cast, so negative coordinates land in the right block. The >> 4
        // also rounds negatives down to the chunk index.
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        // On ne lit que les chunks déjà chargés.
        if (!mc.field_1687.method_8393(bx >> 4, bz >> 4)) {
            return Double.NaN;
        }
        return mc.field_1687.method_8624(class_2902.class_2903.field_13197, bx, bz);
    }

    /**
     * Le prochain cercle de la zone, en tirets recollés au terrain comme le
     * pied du mur, là où le sol est lu.
     */
    private static void cercleSuivant(class_4588 vc, Matrix4f mat, class_310 mc,
                                      class_243 camPos, double temps) {
        double r = BlastClientState.zoneRSuiv;
        if (r <= 0.5) {
            return;
        }
        final double cx = BlastClientState.zoneXSuiv;
        final double cz = BlastClientState.zoneZSuiv;
        // Only the even slots are drawn, giving 48 dashes. Each covers 0.85 of a slot, with a gap
        // of 1.15 slots.
        final int tirets = 96;
        for (int i = 0; i < tirets; i++) {
            // Un segment sur deux : des tirets.
            if ((i & 1) == 1) {
                continue;
            }
            double a0 = 2 * Math.PI * i / tirets;
            double a1 = 2 * Math.PI * (i + 0.85) / tirets;
            double x0 = cx + Math.cos(a0) * r, z0 = cz + Math.sin(a0) * r;
            double x1 = cx + Math.cos(a1) * r, z1 = cz + Math.sin(a1) * r;
            double sol = solPres(mc, x0, z0, camPos);
            if (Double.isNaN(sol)) {
                continue;
            }
            // The + i term puts each dash's flicker out of step with its neighbours. Alpha runs
            // from 0.2 to 0.5.
            float a = 0.35f + 0.15f * (float) Math.sin(temps * 2.0 + i);
            BlastFx.quad(vc, mat,
                    new class_243(x0, sol + 0.06, z0), new class_243(x1, sol + 0.06, z1),
                    new class_243(x1, sol + 1.1, z1), new class_243(x0, sol + 1.1, z0),
                    -19482, a, a, 0f, 0f);
        }
    }

}

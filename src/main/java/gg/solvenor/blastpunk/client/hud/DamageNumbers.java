package gg.solvenor.blastpunk.client.hud;

import gg.solvenor.blastpunk.client.BlastPalette;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_7833;

/**
 * Chiffres de dégâts qui montent du point d'impact. Trois couleurs selon le genre du coup ; le genre 1
 * est affiché plus grand. Les coups d'un même réservoir sur une même cible, à moins de {@link #CUMUL_MS}
 * d'écart, se CUMULENT en un seul chiffre (au plus 24 chiffres simultanés).
 * Animation : monte + s'estompe sur 0,8 s, puis s'efface.
 */
@Environment(EnvType.CLIENT)
public final class DamageNumbers {

    private static final long VIE = 800; // 0,8 s
    private static final float MONTEE = 24.0f; // pixels d'écran
    private static final float DEPART = 30.0f;
    private static final int ECART = 20;
    private static final int MAX = 24; // borne des chiffres simultanés
    /** Fenêtre de cumul : deux coups frappant la même cible à moins de ce délai s'additionnent en un seul chiffre. */
    private static final long CUMUL_MS = 450;

    private DamageNumbers() {}

    @Environment(EnvType.CLIENT)
    private static final class Chiffre {
        class_243 pos;
        float montant;
        byte genre;
        int cible; // entity id, négatif si pas de cible
        long ne;
        /** Dernier cumul (ou la naissance elle-même) — la fenêtre de cumul est mesurée depuis le DERNIER coup. */
        long relance;
        /** Inclinaison figée pour la durée de vie (lisible sans tourbillonner). */
        float angle;
        /** Décalage horizontal (px d'écran) appliqué quand deux chiffres de la même cible naissent presque ensemble. */
        int decalage;
    }

    private static final List<Chiffre> CHIFFRES = new ArrayList<>();

    /**
     * Ajoute un chiffre de dégâts. {@code montant} est le nombre affiché.
     * Si un chiffre du MÊME réservoir pour la MÊME cible a été relancé il y a moins de {@link #CUMUL_MS},
     * on le cumule dedans (somme, repositionné, repart en montée) au lieu d'empiler un second chiffre.
     * Un nouveau chiffre qui naît à côté d'un autre de la même cible part avec un décalage horizontal opposé.
     */
    public static void ajoute(class_243 pos, float montant, byte genre, int cible) {
        // Null positions and zero or negative amounts are dropped, so a figure never starts from
        // nothing.
        if (pos == null || montant <= 0.0f) return;
        long t = System.currentTimeMillis();
        // cumul : cherche le chiffre le plus récent de la même cible et du même réservoir
        if (cible >= 0) {
            // The scan runs newest first, so the most recent matching figure takes the hit.
            for (int i = CHIFFRES.size() - 1; i >= 0; i--) {
                Chiffre c = CHIFFRES.get(i);
                // The window counts from the last merge, so hits spaced under 450 ms apart keep
                // feeding one figure for as long as they come.
                if (c.cible == cible && t - c.relance <= CUMUL_MS && memeReservoir(c.genre, genre)) {
                    c.montant += montant;
                    // The figure jumps to the latest impact. Resetting relance restarts its rise
                    // and its lifetime, while ne is kept.
                    c.pos = pos;
                    c.relance = t;
                    // Genre 1 sticks. Once a genre-1 hit merges in, the figure keeps the larger
                    // size and its colour.
                    if (genre == 1) c.genre = 1;
                    return;
                }
            }
        }
        Chiffre c = new Chiffre();
        c.pos = pos;
        c.montant = montant;
        c.genre = genre;
        c.cible = cible;
        c.ne = t;
        c.relance = t;
        // t % 7 is 0..6, so the tilt steps by 1.4°. For example, t % 7 = 5 gives +2.8°.
        c.angle = ((t % 7) - 3) * 1.4f; // -4,2° .. +4,2°, déterministe au moment de l'émission
        // quand les deux réservoirs frappent la même cible au même instant, les deux chiffres partent
        // en croix (un à gauche, un à droite)
        Chiffre voisin = voisinDuMemeCoup(cible, t);
        if (voisin != null) {
            // Genre 2 goes left and the others go right. The neighbour is pushed to the opposite
            // side.
            c.decalage = genre == 2 ? -ECART : ECART;
            voisin.decalage = -c.decalage;
        }
        // Past 24 figures, the oldest are evicted from the front.
        CHIFFRES.add(c);
        while (CHIFFRES.size() > MAX) CHIFFRES.remove(0);
    }

    /** Le genre 2 a son propre réservoir, les autres genres partagent l'autre ; seul un même réservoir se cumule. */
    private static boolean memeReservoir(byte g1, byte g2) {
        return (g1 == 2) == (g2 == 2);
    }

    /** Le chiffre le plus récent de la même cible relancé il y a au plus 120 ms, s'il y en a un. */
    private static Chiffre voisinDuMemeCoup(int cible, long t) {
        if (cible < 0) return null;
        for (int i = CHIFFRES.size() - 1; i >= 0; i--) {
            Chiffre c = CHIFFRES.get(i);
            if (c.cible == cible && t - c.relance <= 120) return c;
        }
        return null;
    }

    /** Oublie tout. */
    public static void oublie() {
        CHIFFRES.clear();
    }

    /** Dessine les chiffres vivants ; projette les positions monde sur l'écran (ignorés si hors champ). */
    public static void dessine(class_332 ctx, int l, int h, float delta) {
        if (CHIFFRES.isEmpty()) return;
        long now = System.currentTimeMillis();
        CHIFFRES.removeIf(c -> now - c.relance > VIE);

        float[] ecran = new float[2];
        for (Chiffre c : CHIFFRES) {
            float age = (now - c.relance) / (float) VIE; // 0..1, mesuré depuis le DERNIER cumul
            // A negative age only happens if the clock steps back. Such figures are skipped for
            // that frame.
            if (age < 0.0f || age > 1.0f) continue;
            if (!BlastHud.projette(c.pos, l, h, ecran)) continue;
            int couleur = switch (c.genre) {
                case 1 -> 0xFFFF5AC8;
                case 2 -> 0xFF5AC8FF;
                default -> 0xFFFFC93C;
            };
            // estompage progressif sur le dernier tiers de la vie
            if (age > 0.65f) {
                // Fades linearly from 1 at age 0.65 to 0 at age 1. For example, age 0.825 gives
                // 0.5.
                float fade = 1.0f - (age - 0.65f) / 0.35f;
                couleur = BlastPalette.alpha(couleur, fade);
            }
            // le genre 1 est plus gros
            float ech = c.genre == 1 ? 1.7F : 1.3F;
            // JAILLISSEMENT à la naissance — le chiffre grossit dans les premiers 12 % de sa vie, puis
            // redescend à son échelle normale
            if (age < 0.12f) ech *= 1.0f + (0.12f - age) * 2.4f;
            // un cumul gonfle un poil le chiffre : ce coup-là compte double, l'œil le voit sans relire
            ech *= 1.0f + Math.min(0.45f, c.montant / 240.0f);
            // Scale at this point is base × burst × amount. A genre-0 figure of 60 at age 0 gives
            // 1.3 × 1.288 × 1.25 ≈ 2.09. A sum under 0.5 still reads "1".
            String s = String.valueOf(Math.max(1, Math.round(c.montant)));
            int larg = BlastHud.largeur(s, ech);
            int x = Math.round(ecran[0]) + c.decalage - larg / 2; // les deux réservoirs partent en croix
            // easeOut runs 0..1, so the figure climbs from 30 to 54 px above the impact. At age
            // 0.5 it sits 48 px up.
            int y = Math.round(ecran[1] - DEPART - MONTEE * easeOut(age));
            // petite inclinaison fixe (degrés) autour du centre du chiffre. Pas de tourbillon, juste un coup
            // donné.
            ctx.method_51448().method_22903();
            // Translate, rotate, translate back: the tilt pivots on the text centre. The pop below
            // undoes it for the next figure.
            ctx.method_51448().method_46416(x + larg / 2.0f, y + 4.0f, 0.0f);
            ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(c.angle));
            ctx.method_51448().method_46416(-(x + larg / 2.0f), -(y + 4.0f), 0.0f);
            BlastHud.texte(ctx, s, x, y, couleur, ech);
            ctx.method_51448().method_22909();
        }
    }

    /** Easing out quadratique : monte vite puis ralentit. */
    private static float easeOut(float t) {
        // At t = 0.5 this gives 0.75, so three quarters of the climb is done by mid-life.
        return 1.0f - (1.0f - t) * (1.0f - t);
    }
}

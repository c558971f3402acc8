package gg.solvenor.blastpunk.client.fx;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastReve;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Les effets qui vivent dans l'écran : vignettes aux bords, voiles, cadres.
 * Chaque genre (un octet) a sa force, sa couleur et sa minuterie ; ils
 * s'empilent et le HUD les dessine.
 */
@Environment(EnvType.CLIENT)
final class EffetsEcran {

    private EffetsEcran() {
    }

    private static final int GENRES = 8;
    /**
     * There is one duration in ms per genre, indexed by the byte, so GENRES must match this
     * length.
     */
    private static final int[] DUREE = {700, 1200, 400, 500, 600, 9000, 900, 800};
    /**
     * A NAISSANCE of 0 means the genre is inactive. dessine resets it to 0 once DUREE has passed.
     */
    private static final long[] NAISSANCE = new long[GENRES];
    private static final float[] FORCE = new float[GENRES];
    private static final int[] COULEUR = new int[GENRES];

    /** L'angle du dernier coup reçu, relatif au regard du joueur. */
    private static float angleAttaque = 0;

    static void declenche(byte genre, float force, int couleurRgb) {
        if (genre < 0 || genre >= GENRES) {
            return;
        }
        NAISSANCE[genre] = System.currentTimeMillis();
        // A zero or negative force counts as 1 before the bounds 0.1 and 2.5 are applied.
        FORCE[genre] = class_3532.method_15363(force <= 0 ? 1.0f : force, 0.1f, 2.5f);
        // A colour of 0 means the genre's default, so pure black cannot be asked for. The alpha
        // byte is dropped because every draw ORs in its own.
        COULEUR[genre] = couleurRgb == 0 ? defaut(genre) : couleurRgb & 0xFFFFFF;
        // Genre 2 has no case in dessine. It acts only through the shake, which is only ever
        // raised here, and through BlastReve.coup.
        if (genre == 2) {
            BlastClientState.secousse = Math.max(BlastClientState.secousse, FORCE[genre]);
        }
        if (genre == 0 || genre == 2) {
            BlastReve.coup(FORCE[genre]);
        }
        if (genre == 5) {
            Confettis.victoire();
        }
    }

    private static int defaut(byte genre) {
        return switch (genre) {
            case 0 -> 0xFF4D4D;
            case 1 -> 0xFF5AC8;
            case 3, 5 -> 0xFFFFFF;
            case 4 -> 0xFFF2D8;
            case 6 -> 0x5CE06B;
            case 7 -> 0x5AC8FF;
            default -> 0xFFF2D8;
        };
    }

    /**
     * Retient d'où vient le coup, relativement au regard du joueur. Sans
     * source, ou si elle est presque sur le joueur, l'angle revient à zéro.
     */
    static void venuDe(class_243 source) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || source == null) {
            angleAttaque = 0;
            return;
        }
        double dx = source.field_1352 - mc.field_1724.method_23317();
        double dz = source.field_1350 - mc.field_1724.method_23321();
        // 0.25 is half a block, squared.
        if (dx * dx + dz * dz < 0.25) { // moins d'un demi-bloc
            angleAttaque = 0;
            return;
        }
        float vers = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f; // 0° = face à soi
        angleAttaque = (float) Math.toRadians(class_3532.method_15393(vers - mc.field_1724.method_36454()));
    }

    /** En partie et hors de la zone, le genre 1 reste allumé. */
    static void tick() {
        // Re-arming NAISSANCE every tick keeps genre 1 from ever ageing past its 1200 ms while
        // outside. After coming back in, it fades out over that time.
        if (BlastClientState.enPartie() && dehors()) {
            NAISSANCE[1] = System.currentTimeMillis();
            // FORCE is never reset to 0, so this default applies only if genre 1 was never
            // triggered. Otherwise the last force and colour stay.
            if (FORCE[1] <= 0) {
                FORCE[1] = 1f;
                COULEUR[1] = 0xFF5AC8;
            }
        }
    }

    private static boolean dehors() {
        class_310 mc = class_310.method_1551();
        // A zoneR of 0 or less means there is no zone, so nobody is outside.
        if (mc.field_1724 == null || BlastClientState.zoneR <= 0) {
            return false;
        }
        double dx = mc.field_1724.method_23317() - BlastClientState.zoneX;
        double dz = mc.field_1724.method_23321() - BlastClientState.zoneZ;
        // Both sides are squared, so no root is needed.
        return dx * dx + dz * dz > BlastClientState.zoneR
                * BlastClientState.zoneR;
    }

    static void dessine(class_332 ctx) {
        int l = ctx.method_51421();
        int h = ctx.method_51443();
        long maintenant = System.currentTimeMillis();
        for (int genre = 0; genre < GENRES; genre++) {
            if (NAISSANCE[genre] == 0) {
                continue;
            }
            long age = maintenant - NAISSANCE[genre];
            // A negative age, from the clock moving back, also ends the effect instead of
            // stretching it.
            if (age < 0 || age > DUREE[genre]) {
                NAISSANCE[genre] = 0;
                continue;
            }
            // k runs linearly from 1 to 0 over DUREE. montee reaches 0.5 at 35 ms and 1 at 70 ms.
            float k = 1f - (float) age / DUREE[genre];
            float montee = Math.min(1f, age / 70f); // l'entrée fond, ne claque pas
            float a = k * montee * FORCE[genre];
            int couleur = COULEUR[genre];
            switch (genre) {
                case 0 -> vignetteDirigee(ctx, l, h, couleur, a * 0.85f);
                // The pulse factor swings between 0.5 and 1.0, with a period of about 880 ms (2π ×
                // 140).
                case 1 -> vignette(ctx, l, h, couleur, a * 0.55f * (0.75f + 0.25f * (float) Math.sin(maintenant / 140.0)));
                case 3 -> eclair(ctx, l, h, couleur, a, age);
                case 4 -> parLeBas(ctx, l, h, couleur, a * 0.5f);
                case 5 -> victoire(ctx, l, h, age, k, FORCE[genre]);
                case 6 -> vignette(ctx, l, h, couleur, a * 0.45f);
                // ondeBouclier receives the progress 1 - k, running from 0 to 1.
                case 7 -> ondeBouclier(ctx, l, h, couleur, 1f - k);
                default -> {
                }
            }
        }
    }

    /** Un voile plein écran. */
    private static void voile(class_332 ctx, int l, int h, int couleur, float a) {
        // At a = 1 the veil alpha is 200. The colour must fit in 24 bits, or it spills into the
        // alpha.
        int alpha = (int) (a * 200);
        if (alpha > 1) {
            ctx.method_25294(0, 0, l, h, (alpha << 24) | couleur);
        }
    }

    /** La vignette : le bord de l'écran qui se teinte, l'intérieur reste net. */
    private static void vignette(class_332 ctx, int l, int h, int couleur, float a) {
        bords(ctx, l, h, couleur, a, 1f, 1f, 1f, 1f);
    }

    /** La vignette dirigée : les côtés par où le coup arrive se teintent plus que les autres. */
    private static void vignetteDirigee(class_332 ctx, int l, int h, int couleur, float a) {
        float c = (float) Math.cos(angleAttaque); // 1 = devant, -1 = derrière
        float s = (float) Math.sin(angleAttaque); // 1 = à droite, -1 = à gauche
        // A hit from straight ahead gives top 1.25 and bottom 0.35. From behind, the bottom gets
        // 1.65, the strongest weight.
        float haut = 0.35f + Math.max(0, c) * 0.9f;
        float bas = 0.35f + Math.max(0, -c) * 1.3f;
        float droite = 0.35f + Math.max(0, s) * 1.2f;
        float gauche = 0.35f + Math.max(0, -s) * 1.2f;
        bords(ctx, l, h, couleur, a, haut, bas, gauche, droite);
    }

    /** Les quatre bords en dégradé, chacun pondéré par sa part (pHaut = celui du dessus). */
    private static void bords(class_332 ctx, int l, int h, int couleur, float a,
            float pHaut, float pBas, float pGauche, float pDroite) {
        // The square root lifts weak effects: a = 0.25 still gives a 105-alpha outer band.
        int bord = (int) (Math.sqrt(Math.max(0, a)) * 210);
        if (bord <= 1) {
            return;
        }
        int bandes = 10;
        // Top and bottom bands cover a quarter of the height and the sides a sixth of the width,
        // at least 20 px each.
        int ep = Math.max(20, h / 4), el = Math.max(20, l / 6);
        for (int i = 0; i < bandes; i++) {
            float t = 1f - (float) i / bandes;
            // The falloff is quadratic: band 5 of 10 has t = 0.5, so a quarter of the outer alpha.
            float base = bord * t * t;
            int y0 = ep * i / bandes, y1 = ep * (i + 1) / bandes;
            teinte(ctx, 0, y0, l, y1, couleur, base * pHaut);
            teinte(ctx, 0, h - y1, l, h - y0, couleur, base * pBas);
            int x0 = el * i / bandes, x1 = el * (i + 1) / bandes;
            teinte(ctx, x0, 0, x1, h, couleur, base * pGauche);
            teinte(ctx, l - x1, 0, l - x0, h, couleur, base * pDroite);
        }
    }

    /** Un dégradé qui monte du bas de l'écran, sur un tiers de sa hauteur. */
    private static void parLeBas(class_332 ctx, int l, int h, int couleur, float a) {
        int bandes = 12;
        int ep = h / 3;
        for (int i = 0; i < bandes; i++) {
            float t = 1f - (float) i / bandes;
            int y1 = h - ep * i / bandes, y0 = h - ep * (i + 1) / bandes;
            teinte(ctx, 0, y0, l, y1, couleur, a * 190f * t * t);
        }
    }

    /** Un éclair : des bords vifs et un bref voile sur les premières 110 ms. */
    private static void eclair(class_332 ctx, int l, int h, int couleur, float a, long age) {
        bords(ctx, l, h, couleur, Math.min(1.6f, a * 1.6f), 1f, 1f, 1f, 1f);
        if (age < 110) {
            int alpha = (int) ((1f - age / 110f) * a * 44f);
            if (alpha > 1) {
                // The flash is capped at an alpha of 44 whatever the force.
                ctx.method_25294(0, 0, l, h, (Math.min(44, alpha) << 24) | couleur);
            }
        }
    }

    /** Le bouclier : un cadre qui se resserre en s'estompant. */
    private static void ondeBouclier(class_332 ctx, int l, int h, int couleur, float t) {
        float k = 1f - t;
        // The margin grows from 0 to 34 % of the smaller side, so the frame closes inward while
        // thinning from 10 to 2 px.
        int marge = (int) (t * Math.min(l, h) * 0.34);
        int ep = Math.max(2, (int) (10 * k));
        int alpha = (int) (k * k * 220);
        // k²·220 falls to 2 or below once k is under about 0.1, which ends the draw early.
        if (alpha <= 2) {
            return;
        }
        int c = (alpha << 24) | couleur;
        ctx.method_25294(marge, marge, l - marge, marge + ep, c);
        ctx.method_25294(marge, h - marge - ep, l - marge, h - marge, c);
        ctx.method_25294(marge, marge, marge + ep, h - marge, c);
        ctx.method_25294(l - marge - ep, marge, l - marge, h - marge, c);
        bords(ctx, l, h, couleur, k * 0.5f, 1f, 1f, 1f, 1f);
    }

    /** La victoire à l'écran : un flash blanc, des bords roses et un voile rose qui s'éteint. */
    private static void victoire(class_332 ctx, int l, int h, long age, float k, float force) {
        // la force règle l'intensité, bornée entre 0.2 et 1
        float f = Math.min(1f, Math.max(0.2f, force));
        if (age < 260) {
            voile(ctx, l, h, 0xFFFFFF, (1f - age / 260f) * 0.9f * f);
        }
        bords(ctx, l, h, 0xFF5AC8, k * 0.6f * f, 1f, 1f, 1f, 1f);
        int alpha = (int) (k * k * 60 * f);
        if (alpha > 1) {
            ctx.method_25294(0, 0, l, h, (alpha << 24) | 0xFF5AC8);
        }
    }

    /** Une bande teintée, alpha borné à 255 et ignorée sous 2. */
    private static void teinte(class_332 ctx, int x0, int y0, int x1, int y1,
            int couleur, float alpha) {
        // The cast truncates. Values above 255, reachable with weights above 1, are capped rather
        // than wrapping into the colour bits.
        int a = (int) alpha;
        if (a < 2) {
            return;
        }
        ctx.method_25294(x0, y0, x1, y1, (Math.min(255, a) << 24) | couleur);
    }
}

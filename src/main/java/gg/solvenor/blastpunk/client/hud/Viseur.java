package gg.solvenor.blastpunk.client.hud;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.client.BlastPalette;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Le réticule : quatre branches fines autour d'un point central. Elles
 * s'écartent avec la dispersion, l'effort et le tir, se resserrent à la
 * visée (jusqu'au seul point), et disparaissent derrière la lunette.
 *
 * <p>Les marqueurs de tir sont peints au même endroit, pour que l'œil ne
 * voyage pas.
 */
@Environment(EnvType.CLIENT)
public final class Viseur {
    private Viseur() {}

    /** Longueur de branche minimale, hors bordure sombre. */
    private static final int BRANCHE = 5;
    /** Épaisseur d'une branche. */
    private static final int EPAISSEUR = 2;

    /** Durées des marqueurs de tir au réticule ; le genre 5 dure plus longtemps. */
    private static final long TAC_MS = 200L;
    private static final long TAC_CASSE_MS = 300L;

    /** Ouverture lissée d'une image à l'autre. */
    private static float ouvertureLissee = 3f;

    /**
     * Peint le réticule et le marqueur de tir, en phase 1 ou 4, hors état 2.
     */
    static public void dessine(class_332 ctx, int largeur, int hauteur, float delta) {
        byte phaseVue = BlastClientState.phase;
        // Drawn only in phases 1 and 4, and never while etat is 2.
        if (phaseVue != 1 && phaseVue != 4) return;
        if (BlastClientState.etat == 2) return;

        int cx = largeur / 2;
        int cy = hauteur / 2;

        // Marqueur de tir d'après le dernier TAC reçu.
        byte genreTac = BlastClientState.dernierTac;
        long ageTac = System.currentTimeMillis() - BlastClientState.dernierTacMs;
        long dureeTac = genreTac == 5 ? TAC_CASSE_MS : TAC_MS;
        // A negative kind means no marker. t is age over duration: 100 ms of 200 gives 0.5.
        boolean marqueurActif = genreTac >= 0 && ageTac < dureeTac;
        // Drawn before the scope check, so the marker survives a scope that hides the crosshair.
        if (marqueurActif) marqueur(ctx, cx, cy, genreTac, (float) ageTac / dureeTac);

        // Lunette posée : pas de réticule, elle le remplace. Le marqueur de tir
        // reste peint.
        if (Lunette.posee()) return;

        // Le marqueur en croix (genre 4) remplace le réticule.
        if (marqueurActif && genreTac == 4) return;

        // Priority: the marking key gives pink. Otherwise an active marker gives blue for kinds 2
        // and 5 and pink for the rest. Otherwise cream.
        int couleur = marquage() ? 0xFFFF5AC8 : (marqueurActif
                ? (genreTac != 2 && genreTac != 5 ? 0xFFFF5AC8 : 0xFF5AC8FF) : 0xFFFFF2D8);
        // Sortie de course ou dégainage : réticule grisé et plus ouvert.
        int pasPret = Math.max(BlastClientState.sortieCourse, BlastClientState.degaine);
        // Grey overrides every colour above, the marking pink included.
        if (pasPret > 0) couleur = 0xFFBDB29C;

        float ads = Math.max(0f, Math.min(1f, BlastClientState.adsLisse));
        // Past 0.75 of aim only the dot remains.
        if (ads > 0.75f) { // visée : point central seul
            point(ctx, cx, cy, couleur);
            return;
        }

        // Ouverture = dispersion convertie en pixels + effort + recul bref au
        // tir, puis compressée à la visée et lissée.
        float px = BlastHud.pixelsParDegre(hauteur);
        float ouverture = 3f + BlastClientState.dispersion * px;
        // Not being ready adds at most 12 * 2 = 24 px.
        ouverture += Math.min(12, pasPret) * 2f;
        long depuisTir = (System.nanoTime() - BlastClientState.dernierTir) / 1_000_000L;
        // dernierTir 0 means no shot yet. The 3 px kick decays over 120 ms: at 60 ms it adds 1.5.
        if (BlastClientState.dernierTir > 0L && depuisTir < 120L) {
            ouverture += 3f * (1f - depuisTir / 120f);
        }
        // Full aim keeps 20% of the opening; at 0.75 it keeps 40%.
        ouverture *= 1f - ads * 0.8f;
        // Moves 25% toward the target each frame: from 3 toward 13 the next value is 5.5.
        ouvertureLissee += (ouverture - ouvertureLissee) * 0.25f;

        int o = Math.max(2, Math.min(28, Math.round(ouvertureLissee)));
        // Arms grow 0.35 px per pixel of opening past 3, capped at +4: o 10 gives 7, o 15 or more
        // gives 9.
        int lg = BRANCHE + Math.round(Math.min(4f, (o - 3) * 0.35f));
        // The -1 centres each 2 px arm on the axis. Arms start o px from the centre.
        branche(ctx, cx - 1, cy - o - lg, EPAISSEUR, lg, couleur);
        branche(ctx, cx - 1, cy + o, EPAISSEUR, lg, couleur);
        branche(ctx, cx - o - lg, cy - 1, lg, EPAISSEUR, couleur);
        branche(ctx, cx + o, cy - 1, lg, EPAISSEUR, couleur);
        point(ctx, cx, cy, couleur);
    }

    // --- Marquage ---

    /** La touche de marquage est-elle tenue ? Faux si la lecture échoue. */
    private static boolean marquage() {
        try {
            // The null check covers a key not yet set. A read failure counts as not held.
            return BlastKeys.MARQUER != null && BlastKeys.MARQUER.method_1434();
        } catch (RuntimeException ignore) {
            return false;
        }
    }

    // --- Dessin ---

    private static void branche(class_332 ctx, int x, int y, int w, int h, int couleur) {
        // The border, 1 px wider on each side, is filled first so the colour lands on top.
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF17141F); // bordure sombre : lisible partout
        ctx.method_25294(x, y, x + w, y + h, couleur);
    }

    private static void point(class_332 ctx, int cx, int cy, int couleur) {
        ctx.method_25294(cx - 2, cy - 2, cx + 2, cy + 2, 0xFF17141F);
        ctx.method_25294(cx - 1, cy - 1, cx + 1, cy + 1, couleur);
    }

    /**
     * Le marqueur au réticule d'après {@code dernierTac} : une forme et une
     * couleur par genre. Il s'écarte du centre, se tient, puis se fane.
     */
    private static void marqueur(class_332 ctx, int cx, int cy, byte genre, float t) {
        t = Math.max(0f, Math.min(1f, t));
        // The gap grows from 4 to 9 px: t 0.5 gives 4 + round(2.5) = 7.
        int ecart = 4 + Math.round(t * 5f);
        // Tenu plein, puis fondu.
        float alpha = t < 0.55f ? 1f : 1f - (t - 0.55f) / 0.45f;
        switch (genre) {
            case 1 -> {
                int c = BlastPalette.alpha(0xFFFF5AC8, alpha);
                traits(ctx, cx, cy, ecart, 6, c, true);
            }
            case 2 -> equerres(ctx, cx, cy, ecart,
                    BlastPalette.alpha(0xFF5AC8FF, alpha), false);
            case 3 -> {
                int c = BlastPalette.alpha(0xFF5CE06B, alpha);
                traits(ctx, cx, cy, ecart, 5, c, false);
                chevronBas(ctx, cx, cy + ecart + 8, c);
            }
            case 4 -> croix(ctx, cx, cy, BlastPalette.alpha(0xFFFF5AC8, alpha));
            // Kind 5 corners sit 6 px further out and keep only short horizontal arms.
            case 5 -> equerres(ctx, cx, cy, ecart + 6,
                    BlastPalette.alpha(0xFF5AC8FF, alpha), true);
            default -> traits(ctx, cx, cy, ecart, 5, BlastPalette.alpha(0xFFFFF2D8, alpha), false);
        }
    }

    /** Quatre traits en diagonale (X) ; avec {@code huit}, une croix droite en plus. */
    private static void traits(class_332 ctx, int cx, int cy, int ecart, int longueur, int couleur, boolean huit) {
        for (int i = 0; i < longueur; i++) {
            int d = ecart + i;
            marche(ctx, cx + d, cy + d, couleur); // bas-droite
            marche(ctx, cx - d, cy + d, couleur); // bas-gauche
            marche(ctx, cx + d, cy - d, couleur); // haut-droite
            marche(ctx, cx - d, cy - d, couleur); // haut-gauche
        }
        if (huit) {
            // The straight cross starts 2 px beyond the diagonals.
            int d0 = ecart + 2;
            for (int i = 0; i < longueur; i++) {
                marche(ctx, cx, cy - d0 - i, couleur);
                marche(ctx, cx, cy + d0 + i, couleur);
                marche(ctx, cx - d0 - i, cy, couleur);
                marche(ctx, cx + d0 + i, cy, couleur);
            }
        }
    }

    /** Quatre équerres aux coins. {@code eclate} ne garde que des bras horizontaux courts. */
    private static void equerres(class_332 ctx, int cx, int cy, int r, int couleur, boolean eclate) {
        int br = eclate ? 3 : 5;
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sy = -1; sy <= 1; sy += 2) {
                int x = cx + sx * r;
                int y = cy + sy * r;
                // -sx points each arm back toward the centre.
                for (int i = 0; i < br; i++) marche(ctx, x - sx * i, y, couleur); // bras horizontal, vers le centre
                // Starts at 1 so the corner pixel is not drawn twice.
                if (!eclate) for (int i = 1; i < br; i++) marche(ctx, x, y - sy * i, couleur); // bras vertical
            }
        }
    }

    /** Un V pointé vers le bas, sous la figure. */
    private static void chevronBas(class_332 ctx, int cx, int cy, int couleur) {
        for (int i = 0; i < 4; i++) {
            marche(ctx, cx - 3 + i, cy + i, couleur); // branche gauche, descend vers le centre
            marche(ctx, cx + 3 - i, cy + i, couleur); // branche droite
        }
    }

    /** X de 3 à 9 pixels du centre, sans médiane. */
    private static void croix(class_332 ctx, int cx, int cy, int couleur) {
        for (int i = 3; i <= 9; i++) {
            marche(ctx, cx + i, cy + i, couleur);
            marche(ctx, cx - i, cy + i, couleur);
            marche(ctx, cx + i, cy - i, couleur);
            marche(ctx, cx - i, cy - i, couleur);
        }
    }

    /** Un point cerné d'une bordure sombre de même opacité. */
    private static void marche(class_332 ctx, int x, int y, int couleur) {
        // The dark border keeps the colour's alpha, so it fades with the marker.
        int encre = 0x17141F | (couleur & 0xFF000000);
        ctx.method_25294(x - 2, y - 2, x + 2, y + 2, encre);
        ctx.method_25294(x - 1, y - 1, x + 1, y + 1, couleur);
    }
}

package gg.solvenor.blastpunk.client.ui;

import gg.solvenor.blastpunk.client.BlastPalette;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Le chrome dessiné du mod : catalogue mince au-dessus de {@link BlastKit}. */
@Environment(EnvType.CLIENT)
public final class BlastSobre {

    // Palette du chrome (ARGB).
    public static final int ENCRE = 0xFF17141F;
    public static final int FOND = 0xFF241E33;
    public static final int PANNEAU = 0xFF3A3350;
    /**
     * Alpha 0xB0 makes the veil about 69 % opaque.
     */
    public static final int VOILE = 0xB014111C;
    public static final int TEXTE = 0xFFFFF2D8;
    public static final int TEXTE_TERNE = 0xFFBDB29C;
    public static final int ACCENT = 0xFF5CE06B;
    public static final int ENVIE = 0xFFFF5AC8;

    // Géométrie : trame de 4 px.
    public static final int PAS = 4;
    public static final int MARGE = 8;       // 2 pas
    public static final int GOUTTIERE = 6;
    public static final int H_TEXTE = 9;
    public static final int H_PETIT = 18;
    public static final int H_BOUTON = 22;
    public static final int H_GRAND = 30;
    public static final int H_RANGEE = 24;
    public static final int H_CHAMP = 18;
    public static final int H_JAUGE = 10;
    public static final int H_ENTETE = 22;

    private BlastSobre() {
    }

    // ---- Panneaux --------------------------------------------------------------------------

    /** Carte/panneau à cadre lourd — le chrome d'écran par défaut. */
    public static void panneau(class_332 ctx, int x, int y, int w, int h) {
        BlastKit.panneau(ctx, x, y, w, h);
    }

    /** Plaque : la carte commune des pages. */
    public static void plaque(class_332 ctx, int x, int y, int w, int h) {
        BlastKit.carte(ctx, x, y, w, h);
    }

    /** Plaque penchée de quelques degrés ({@link BlastPalette#penche}). */
    public static void plaquePenchee(class_332 ctx, String nom, int x, int y, int w, int h) {
        BlastKit.penchee(ctx, "carte", x, y, w, h, BlastPalette.penche(nom));
    }

    /** Case à items, carrée sur le plus petit côté, mise en avant au survol. */
    public static void logement(class_332 ctx, int x, int y, int w, int h, boolean survol) {
        // The case is square on the smaller side and anchored at (x, y). A 30×20 area yields a
        // 20-px case at its left.
        BlastKit.case_(ctx, x, y, Math.min(w, h), survol);
    }

    /** Cadre de fenêtre modale. */
    public static void modale(class_332 ctx, int x, int y, int w, int h) {
        BlastKit.modale(ctx, x, y, w, h);
    }

    /**
     * Fond de ligne de liste : choisie = carte de survol + bande d'accent à gauche ;
     * alternée = carte d'encre ; les autres restent sans fond.
     */
    public static void rangee(class_332 ctx, int x, int y, int w, int h, boolean alternee, boolean choisie) {
        // A chosen row takes precedence over alternation.
        if (choisie) {
            // Ligne choisie : carte posée + bande d'accent.
            BlastKit.carte(ctx, "survol", x, y, w, h);
            ctx.method_25294(x, y, x + 3, y + h, ACCENT);
        } else if (alternee) {
            BlastKit.carte(ctx, "encre", x, y, w, h);
        }
    }

    /** Champ de saisie : fond enfoncé ; focus = contour d'accent. */
    public static void champ(class_332 ctx, int x, int y, int w, int h, boolean focus) {
        BlastKit.carte(ctx, "encre", x, y, w, h);
        if (focus) {
            // Four 1-px lines inset by one pixel trace the focus outline inside the field's edge.
            ctx.method_25294(x + 1, y + 1, x + w - 1, y + 2, ACCENT);
            ctx.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, ACCENT);
            ctx.method_25294(x + 1, y + 1, x + 2, y + h - 1, ACCENT);
            ctx.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, ACCENT);
        }
    }

    /** Séparateur : trait d'encre de 2 px suivi d'un liseré d'un pixel. */
    public static void separateur(class_332 ctx, int x, int y, int w) {
        // The separator is 3 px tall in all: 2 px of ink, then the 1-px line at y + 2.
        ctx.method_25294(x, y, x + w, y + 2, ENCRE);
        ctx.method_25294(x, y + 2, x + w, y + 3, 0xFF2E8A3A);
    }

    // ---- Boutons ---------------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    public enum Genre {
        VERT, ROSE, NEUTRE, INACTIF
    }

    @Environment(EnvType.CLIENT)
    public enum Etat {
        REPOS, SURVOL, ENFONCE
    }

    /** Bouton teinté selon le genre et l'état, libellé centré et réduit s'il déborde. */
    public static void bouton(class_332 ctx, class_327 tr, int x, int y, int w, int h,
            class_2561 label, Genre genre, Etat etat) {
        String teinte = switch (genre) {
            case ROSE -> "rose";
            case NEUTRE -> "neutre";
            case INACTIF -> "gris";
            default -> "vert";
        };
        // The inactive genre always uses the disabled sprite, whatever the state.
        String et = genre == Genre.INACTIF ? "disabled"
                : etat == Etat.ENFONCE ? "pressed"
                : etat == Etat.SURVOL ? "hover" : "normal";
        // Le bouton s'enfonce de deux pixels quand on le presse.
        int dy = (etat == Etat.ENFONCE && genre != Genre.INACTIF) ? 2 : 0;
        // When pressed, the sprite moves down 2 px and loses 2 px of height, so its bottom edge
        // stays put.
        BlastKit.bouton(ctx, teinte, et, x, y + dy, w, h - dy);
        int texte = genre == Genre.INACTIF ? TEXTE_TERNE : TEXTE;
        int large = tr.method_27525(label);
        // Example: w = 100 leaves place = 80, and a 120-px label scales by max(0.70, 80 / 120) =
        // 0.70. The scale never drops below 0.70, so labels wider than place / 0.70 still
        // overflow. The large > 0 test keeps a zero-width label from being divided by.
        int place = w - Math.max(12, w / 5); // marge réservée aux bords du bouton
        float ech = (large > place && large > 0)
                ? Math.max(0.70F, (float) place / large) : 1f;
        // The glyph height is taken as 8 scaled by ech and centred in the height left after the
        // press offset.
        int ly = y + dy + (h - dy - (int) (8 * ech)) / 2;
        if (ech == 1f) {
            ctx.method_51439(tr, label, x + (w - large) / 2, ly, texte, false);
        } else {
            ctx.method_51448().method_22903();
            // Centring uses the float width large * ech so the shrunk label stays centred.
            ctx.method_51448().method_46416(x + (w - large * ech) / 2f, ly, 0);
            ctx.method_51448().method_22905(ech, ech, 1);
            ctx.method_51439(tr, label, 0, 0, texte, false);
            ctx.method_51448().method_22909();
        }
    }

    /** L'état d'un bouton selon le curseur. */
    public static Etat etat(int mx, int my, int x, int y, int w, int h, boolean clique) {
        if (!dedans(mx, my, x, y, w, h)) {
            return Etat.REPOS;
        }
        // The clique flag matters only while the cursor is inside.
        return clique ? Etat.ENFONCE : Etat.SURVOL;
    }

    public static boolean dedans(double mx, double my, int x, int y, int w, int h) {
        // The test is half-open: the right and bottom edges are outside, so zones sharing an edge
        // never both match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Bouton carré portant un symbole centré. */
    public static void carre(class_332 ctx, String symbole, int x, int y, int taille, boolean survol) {
        BlastKit.bouton(ctx, "neutre", survol ? "hover" : "normal", x, y, taille, taille);
        // The symbol is the size minus 8, at least 6. An 18-px button gets a 10-px symbol.
        int s = Math.max(6, taille - 8);
        BlastKit.symbole(ctx, symbole, x + (taille - s) / 2, y + (taille - s) / 2, s);
    }

    // ---- Texte & étiquettes ----------------------------------------------------------------

    /** Texte centré dans une zone. */
    public static void label(class_332 ctx, class_327 tr, class_2561 t, int x, int y, int w, int h, int couleur) {
        // Text is taken as 9 px tall, and (h - 9) / 2 + 1 centres it. For h = 22 it lands at y +
        // 7.
        ctx.method_51439(tr, t, x + (w - tr.method_27525(t)) / 2, y + (h - 9) / 2 + 1, couleur, false);
    }

    /** Texte cadré à gauche, centré verticalement. */
    public static void gauche(class_332 ctx, class_327 tr, class_2561 t, int x, int y, int h, int couleur) {
        ctx.method_51439(tr, t, x, y + (h - 9) / 2 + 1, couleur, false);
    }

    /** Texte cadré à droite, centré verticalement. */
    public static void droite(class_332 ctx, class_327 tr, class_2561 t, int bordDroit, int y, int h, int couleur) {
        ctx.method_51439(tr, t, bordDroit - tr.method_27525(t), y + (h - 9) / 2 + 1, couleur, false);
    }

    /**
     * Titre mis à l'échelle, avec ombre portée d'encre décalée d'un pixel.
     */
    public static void titre(class_332 ctx, class_327 tr, class_2561 t, float x, float y,
            float echelle, int couleur) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(echelle, echelle, 1);
        // The shadow is drawn first so the text covers it. Its 1-unit offset is in scaled space,
        // so at scale 2 it sits 2 screen pixels off.
        ctx.method_51439(tr, t, 1, 1, ENCRE, false);
        ctx.method_51439(tr, t, 0, 0, couleur, false);
        ctx.method_51448().method_22909();
    }

    public static int largeurTitre(class_327 tr, class_2561 t, float echelle) {
        // The scaled width is rounded to whole pixels. A 53-px title at scale 2 gives 106.
        return Math.round(tr.method_27525(t) * echelle);
    }

    /** Texte sur fond teinté : encre sur fond clair, texte ombré sur fond foncé. */
    public static void texteSur(class_332 ctx, class_327 tr, class_2561 t, int x, int y, int fond) {
        // Backgrounds with luma above 0.55 get plain ink text. Darker ones get light text over a
        // 1-px ink shadow.
        if (clarte(fond) > 0.55f) {
            ctx.method_51439(tr, t, x, y, ENCRE, false);
        } else {
            ctx.method_51439(tr, t, x + 1, y + 1, ENCRE, false);
            ctx.method_51439(tr, t, x, y, TEXTE, false);
        }
    }

    // ---- Jauges, bascules -------------------------------------------------------------------

    /** Jauge remplie à la part donnée. */
    public static void jauge(class_332 ctx, int x, int y, int w, int h, double part) {
        BlastKit.jauge(ctx, x, y, w, h, part);
    }

    /** Jauge remplie à la part donnée, dans une couleur choisie. */
    public static void jauge(class_332 ctx, int x, int y, int w, int h, double part, int couleur) {
        BlastKit.jauge(ctx, x, y, w, h, part, couleur);
    }

    /** Réglette : bande de jauge + poignée neutre à la position de la part. */
    public static void reglette(class_332 ctx, int x, int y, int w, double part, boolean survol) {
        double p = Math.max(0, Math.min(1, part));
        // The 6-px band at y + 5 is centred on the 16-px handle (5 + 6 + 5).
        BlastKit.jauge(ctx, x, y + 5, w, 6, p);
        // The 10-px handle travels w - 10 pixels, so at p = 1 its right edge meets x + w.
        int poigneeX = x + (int) Math.round((w - 10) * p);
        BlastKit.bouton(ctx, "neutre", survol ? "hover" : "normal", poigneeX, y, 10, 16);
    }

    /** Valeur de la réglette pour une position de souris, dans [0,1]. */
    public static double regletteValeur(double mx, int x, int w) {
        // This inverts the handle placement: the 5-px offset puts the handle centre under the
        // cursor. With w = 110 and mx = x + 55, (55 - 5) / 100 = 0.5. Math.max(1, ...) keeps the
        // divisor positive when w ≤ 10.
        return Math.max(0, Math.min(1, (mx - x - 5d) / Math.max(1, w - 10)));
    }

    /** Bascule (interrupteur) de 24 × 14. */
    public static void bascule(class_332 ctx, int x, int y, boolean on) {
        BlastKit.bascule(ctx, x, y, 24, 14, on);
    }

    /** Badge : plaque teintée avec texte d'encre centré. */
    public static void badge(class_332 ctx, class_327 tr, int x, int y, class_2561 n, int couleur) {
        // The badge is at least 16 px wide, otherwise the text width plus 5 px on each side. The
        // text sits at y + 3 in the 14-px plate.
        int w = Math.max(16, tr.method_27525(n) + 10);
        BlastKit.plaqueTeintee(ctx, x, y, w, 14, couleur, 1f);
        ctx.method_51439(tr, n, x + (w - tr.method_27525(n)) / 2, y + 3, ENCRE, false);
    }

    /** Losange de 5 × 5 pixels (puces des listes). */
    public static void losange(class_332 ctx, int x, int y, int couleur) {
        // The rows are 1, 3, 5, 3 and 1 px wide, centred on column x + 2.
        ctx.method_25294(x + 2, y, x + 3, y + 1, couleur);
        ctx.method_25294(x + 1, y + 1, x + 4, y + 2, couleur);
        ctx.method_25294(x, y + 2, x + 5, y + 3, couleur);
        ctx.method_25294(x + 1, y + 3, x + 4, y + 4, couleur);
        ctx.method_25294(x + 2, y + 4, x + 3, y + 5, couleur);
    }

    /** Losange évidé : le centre repeint de la couleur du fond. */
    public static void losangeCreux(class_332 ctx, int x, int y, int couleur) {
        losange(ctx, x, y, couleur);
        // The centre is painted with FOND, so the hollow shows only over a FOND background.
        ctx.method_25294(x + 2, y + 2, x + 3, y + 3, FOND);
    }

    /** Ligne de stat : nom terne à gauche, valeur à droite dans sa couleur. */
    public static void stat(class_332 ctx, class_327 tr, int x, int y, int w,
            class_2561 nom, class_2561 valeur, int couleurValeur) {
        ctx.method_51439(tr, nom, x, y, TEXTE_TERNE, false);
        ctx.method_51439(tr, valeur, x + w - tr.method_27525(valeur), y, couleurValeur, false);
    }

    // ---- Divers ----------------------------------------------------------------------------

    private static float clarte(int argb) {
        // Alpha is ignored; only the RGB channels count.
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Weighted luma in 0..1: white gives 1.0, ENCRE about 0.087.
        return (0.3f * r + 0.59f * g + 0.11f * b) / 255f;
    }
}

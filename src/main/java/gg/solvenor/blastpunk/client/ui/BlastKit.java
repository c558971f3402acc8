package gg.solvenor.blastpunk.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7833;

/**
 * Composants d'interface bâtis sur les pièces de {@link BlastDui} :
 * panneaux, cartes, modales, boutons, jauges, bascules, onglets, pastilles et symboles.
 * {@link #neuf} est un 9-patch libre sur une texture quelconque.
 */
@Environment(EnvType.CLIENT)
public final class BlastKit {
    private BlastKit() {}

    public static final String VERT = "vert";
    public static final String ROSE = "rose";
    public static final String NEUTRE = "neutre";
    public static final String GRIS = "gris";

    /**
     * 9-patch générique étiré à l'exécution vers (w x h) : les 4 coins (découpe coin x coin)
     * sont gardés intacts, seuls les bords et le centre s'étirent.
     */
    public static void neuf(class_332 ctx, class_2960 tex, int x, int y, int w, int h,
                            int srcL, int srcH, int coin) {
        // A zero or negative size draws nothing.
        if (w <= 0 || h <= 0) return;

        // Trop bas pour un 9-slice : découpe horizontale en trois (deux bouts gardés,
        // centre étiré sur la largeur).
        if (h < 2 * coin + 4) {
            // s is the vertical scale from source to target. With srcH 12, h 8 and coin 3, s ≈
            // 0.667.
            float s = (float) h / srcH;
            // End caps are at least 3 px and at most half the width. In the example, round(3 *
            // 0.667 * 2.2) = 4 px.
            int cap = Math.max(3, Math.min(w / 2, Math.round(coin * s * 2.2f)));
            // This is the cap width in source pixels. 4 / 0.667 rounds to 6.
            int sc = Math.round(cap / s);
            // Évite qu'une frange n'englobe les deux coins sur une source volontairement étroite.
            sc = Math.max(1, Math.min(sc, srcL / 2 - 1));
            ctx.method_25293(tex, x, y, cap, h, 0, 0, sc, srcH, srcL, srcH);
            // The middle is drawn only when the caps leave some width.
            if (w - 2 * cap > 0) {
                ctx.method_25293(tex, x + cap, y, w - 2 * cap, h, sc, 0, srcL - 2 * sc, srcH, srcL, srcH);
            }
            // The right cap samples the last sc source columns.
            ctx.method_25293(tex, x + w - cap, y, cap, h, srcL - sc, 0, sc, srcH, srcL, srcH);
            return;
        }

        int c = Math.min(coin, Math.min(w / 2, h / 2));
        // With coin 0 nothing is drawn here, whereas BlastDui.neufBrut falls back to a single
        // stretched draw.
        if (c <= 0) return;
        int mi = Math.max(1, srcL - 2 * coin); // largeur médiane source
        int mh = Math.max(1, srcH - 2 * coin); // hauteur médiane source
        int iw = Math.max(0, w - 2 * c);       // largeur cible entre les coins
        int ih = Math.max(0, h - 2 * c);       // hauteur cible entre les coins

        // 4 coins
        ctx.method_25293(tex, x, y, c, c, 0, 0, coin, coin, srcL, srcH);
        ctx.method_25293(tex, x + w - c, y, c, c, srcL - coin, 0, coin, coin, srcL, srcH);
        ctx.method_25293(tex, x, y + h - c, c, c, 0, srcH - coin, coin, coin, srcL, srcH);
        ctx.method_25293(tex, x + w - c, y + h - c, c, c, srcL - coin, srcH - coin, coin, coin, srcL, srcH);
        // franges horizontales (s'étirent sur la largeur)
        if (iw > 0) {
            ctx.method_25293(tex, x + c, y, iw, c, coin, 0, mi, coin, srcL, srcH);
            ctx.method_25293(tex, x + c, y + h - c, iw, c, coin, srcH - coin, mi, coin, srcL, srcH);
        }
        // franges verticales (s'étirent sur la hauteur)
        if (ih > 0) {
            ctx.method_25293(tex, x, y + c, c, ih, 0, coin, coin, mh, srcL, srcH);
            ctx.method_25293(tex, x + w - c, y + c, c, ih, srcL - coin, coin, coin, mh, srcL, srcH);
        }
        // centre
        if (iw > 0 && ih > 0) ctx.method_25293(tex, x + c, y + c, iw, ih, coin, coin, mi, mh, srcL, srcH);
    }

    /** Panneau de contenu : fond + bord. */
    public static void panneau(class_332 ctx, int x, int y, int w, int h) {
        // Order matters: the fill goes first and the border is laid over the same rectangle.
        BlastDui.neuf(ctx, BlastDui.FOND, x, y, w, h);
        BlastDui.neuf(ctx, BlastDui.FOND_BORD, x, y, w, h);
    }

    /** Carte par défaut. */
    public static void carte(class_332 ctx, int x, int y, int w, int h) {
        BlastDui.neuf(ctx, BlastDui.CARTE, x, y, w, h);
    }

    /** Carte par teinte : "rose", "encre", "fond", "survol", sinon carte par défaut. */
    public static void carte(class_332 ctx, String teinte, int x, int y, int w, int h) {
        // A switch on a String throws NullPointerException for null, so teinte must not be null.
        BlastDui.Piece p = switch (teinte) {
            case "rose" -> BlastDui.CARTE_ROSE;
            case "encre" -> BlastDui.PROGRES_VIDE;  // encre : réutilise la pièce de jauge vide
            case "fond" -> BlastDui.FOND;
            case "survol" -> BlastDui.CASE_SURVOL;
            default -> BlastDui.CARTE;
        };
        BlastDui.neuf(ctx, p, x, y, w, h);
    }

    /** Modale : fond + cadre. */
    public static void modale(class_332 ctx, int x, int y, int w, int h) {
        // The fill is drawn before the frame, both on the same rectangle.
        BlastDui.neuf(ctx, BlastDui.FOND, x, y, w, h);
        BlastDui.neuf(ctx, BlastDui.CADRE, x, y, w, h);
    }

    /** Bouton : teinte "vert" (défaut), "rose", "neutre", "gris"; état "normal"/"hover"/"pressed"/"disabled". */
    public static void bouton(class_332 ctx, String teinte, String etat, int x, int y, int w, int h) {
        // The comparisons use equals, so a null or unknown etat acts as "normal" and a null or
        // unknown teinte acts as "vert".
        boolean off = "disabled".equals(etat);
        boolean survol = "hover".equals(etat);
        boolean presse = "pressed".equals(etat);
        // "disabled" wins over any tint, and "gris" ignores etat.
        if (off || "gris".equals(teinte)) {
            // désactivé ou gris : pièce grise
            BlastDui.neuf(ctx, BlastDui.GRIS, x, y, w, h);
            return;
        }
        // pressé : pièce normale assombrie
        BlastDui.Piece normale, chaude;
        if ("rose".equals(teinte)) { normale = BlastDui.ROSE_NORMAL; chaude = BlastDui.ROSE_HOVER; }
        else if ("neutre".equals(teinte)) { normale = BlastDui.NEUTRE_NORMAL; chaude = BlastDui.NEUTRE_HOVER; }
        else { normale = BlastDui.VERT_NORMAL; chaude = BlastDui.VERT_HOVER; }
        // 0.80 keeps 80% of each channel of the normal piece.
        if (presse) BlastDui.neufSombre(ctx, normale, x, y, w, h, 0.80f);
        else BlastDui.neuf(ctx, survol ? chaude : normale, x, y, w, h);
    }

    /** Étiquette : pièce grise assombrie de moitié. */
    public static void etiquette(class_332 ctx, int x, int y, int w, int h) {
        // 0.5 halves each channel of the grey piece.
        BlastDui.neufSombre(ctx, BlastDui.GRIS, x, y, w, h, 0.5f);
    }

    /** Plaque grise teintée d'une couleur donnée. */
    public static void plaqueTeintee(class_332 ctx, int x, int y, int w, int h, int rgb, float alpha) {
        BlastDui.neufTeinte(ctx, BlastDui.GRIS, x, y, w, h, rgb, alpha);
    }

    /** Case carrée, survolée ou non. */
    public static void case_(class_332 ctx, int x, int y, int taille, boolean survol) {
        BlastDui.neuf(ctx, survol ? BlastDui.CASE_SURVOL : BlastDui.CARTE, x, y, taille, taille);
    }

    /** Jauge remplie selon part, bornée à [0, 1]. */
    public static void jauge(class_332 ctx, int x, int y, int w, int h, double part) {
        BlastDui.neuf(ctx, BlastDui.JAUGE_VIDE, x, y, w, h);
        // A NaN part stays NaN through max and min. Math.round then returns 0, so only the empty
        // gauge is drawn.
        double p = Math.max(0, Math.min(1, part));
        // The fill spans the inner width, inset 1 px on each side. With w 102 and part 0.25, it is
        // 25 px.
        int rempli = (int) Math.round((w - 2) * p);
        if (rempli <= 0) return;
        // A 1 px fill is widened to 2 px. The height is at least 1 px even when h <= 2.
        BlastDui.neuf(ctx, BlastDui.PROGRES, x + 1, y + 1, Math.max(2, rempli), Math.max(1, h - 2));
    }

    /** Jauge dont le remplissage est teinté à l'exécution. */
    public static void jauge(class_332 ctx, int x, int y, int w, int h, double part, int couleur) {
        BlastDui.neuf(ctx, BlastDui.JAUGE_VIDE, x, y, w, h);
        double p = Math.max(0, Math.min(1, part));
        int rempli = (int) Math.round((w - 2) * p);
        if (rempli <= 0) return;
        // Same geometry as the untinted gauge. The fill is fully opaque, and only the low 24 bits
        // of couleur count.
        BlastDui.neufTeinte(ctx, BlastDui.PROGRES, x + 1, y + 1, Math.max(2, rempli), Math.max(1, h - 2), couleur, 1f);
    }

    /** Bascule. */
    public static void bascule(class_332 ctx, int x, int y, int w, int h, boolean on) {
        BlastDui.neuf(ctx, on ? BlastDui.BASCULE_ON : BlastDui.BASCULE_OFF, x, y, w, h);
    }

    /** Onglet : choisi, survolé ou inactif. */
    public static void onglet(class_332 ctx, int x, int y, int w, int h, boolean choisi, boolean survol) {
        BlastDui.neuf(ctx, choisi ? BlastDui.ONGLET : (survol ? BlastDui.ONGLET_HOVER : BlastDui.ONGLET_OFF), x, y, w, h);
    }

    /** Pastille de rareté. */
    public static void rarete(class_332 ctx, int rang, int x, int y, int taille) {
        // Rank 2 and above is unique and rank 1 is rare. Zero or negative ranks fall back to
        // commun.
        String n = rang >= 2 ? "rarete_unique" : (rang == 1 ? "rarete_rare" : "rarete_commun");
        BlastDui.image(ctx, n, x, y, taille, taille, 32, 32);
    }

    /** Symbole d'interface, posé à la taille voulue depuis la taille source de son png. */
    public static void symbole(class_332 ctx, String nom, int x, int y, int taille) {
        // These sizes must match each sym_<nom> png. Names not listed here are treated as 16x16. A
        // null nom throws.
        int[] d = switch (nom) {
            case "plus", "moins" -> new int[] {15, 15};
            case "croix", "croix_hover", "retour" -> new int[] {26, 26};
            case "info" -> new int[] {14, 15};
            case "bas" -> new int[] {8, 8};
            case "reglages" -> new int[] {11, 11};
            case "sortie" -> new int[] {12, 11};
            default -> new int[] {16, 16};
        };
        BlastDui.image(ctx, "sym_" + nom, x, y, taille, taille, d[0], d[1]);
    }

    /** Bouton (teintes de bouton) ou carte (autres teintes) incliné de {@code degres} autour de son centre. */
    public static void penchee(class_332 ctx, String teinte, int x, int y, int w, int h, float degres) {
        // The push is paired with the pop below, so the rotation touches only this component.
        ctx.method_51448().method_22903();
        // Translating to the center, rotating, then shifting back by half the size makes the
        // center the pivot. The component is then drawn at 0,0.
        ctx.method_51448().method_46416(x + w / 2f, y + h / 2f, 0);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(degres));
        ctx.method_51448().method_46416(-w / 2f, -h / 2f, 0);
        // Only the four button tints go to bouton, drawn in state "normal". Any other tint goes to
        // carte.
        if ("vert".equals(teinte) || "rose".equals(teinte) || "neutre".equals(teinte) || "gris".equals(teinte)) {
            bouton(ctx, teinte, "normal", 0, 0, w, h);
        } else {
            carte(ctx, teinte, 0, 0, w, h);
        }
        ctx.method_51448().method_22909();
    }

}

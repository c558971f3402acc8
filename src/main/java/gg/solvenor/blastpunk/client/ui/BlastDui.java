package gg.solvenor.blastpunk.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Bibliothèque de pièces d'interface Blastpunk.
 * Chaque composant est une « pièce » (fichier png + dimensions source + marge de découpe),
 * posée en 9-patch via {@link #neuf}, ou telle quelle via {@link #image}.
 * Les pngs sont dans l'espace de noms blastpunk, sous textures/gui/dui.
 * Les variantes {@link #neufSombre} et {@link #neufTeinte} modulent la couleur du shader.
 */
@Environment(EnvType.CLIENT)
public final class BlastDui {
    private BlastDui() {}

    /**
     * Builds blastpunk:textures/gui/dui/<nom>.png, so "carte" resolves to
     * textures/gui/dui/carte.png.
     */
    public static class_2960 id(String nom) {
        return class_2960.method_60655("blastpunk", "textures/gui/dui/" + nom + ".png");
    }

    /** Une pièce du kit : fichier, dimensions source, marge de découpe. */
    @Environment(EnvType.CLIENT)
    public record Piece(String nom, int l, int h, int bord) {}

    // === Boutons ===========================================================
    public static final Piece VERT_NORMAL = new Piece("bouton_or_normal", 12, 12, 3);
    public static final Piece VERT_HOVER = new Piece("bouton_or_hover", 12, 12, 3);
    public static final Piece GRIS = new Piece("bouton_or_disabled", 12, 12, 3);
    public static final Piece ROSE_NORMAL = new Piece("bouton_corail_normal", 12, 12, 3);
    public static final Piece ROSE_HOVER = new Piece("bouton_corail_hover", 12, 12, 3);
    public static final Piece NEUTRE_NORMAL = new Piece("bouton_bleu_normal", 6, 6, 2);
    public static final Piece NEUTRE_HOVER = new Piece("bouton_bleu_hover", 6, 6, 2);
    public static final Piece BLANC = new Piece("bouton_blanc", 16, 16, 4);

    // === Panneaux & cartes =================================================
    public static final Piece CARTE = new Piece("carte", 80, 80, 8);
    public static final Piece CARTE_ROSE = new Piece("carte_corail", 80, 80, 8);
    public static final Piece CASE_SURVOL = new Piece("case_survol", 80, 80, 8);
    public static final Piece CASE_CHOISIE = new Piece("case_choisie", 5, 5, 1);
    public static final Piece FOND = new Piece("fond", 3, 3, 1);
    public static final Piece FOND_BORD = new Piece("fond_bord", 9, 9, 3);
    public static final Piece CADRE = new Piece("cadre", 38, 38, 18);
    public static final Piece MODALE = new Piece("modale", 38, 38, 18);

    // === Jauges ============================================================
    public static final Piece JAUGE_VIDE = new Piece("jauge_vide", 250, 6, 0);
    public static final Piece PROGRES = new Piece("progres_plein", 20, 5, 4);
    public static final Piece PROGRES_VIDE = new Piece("progres_vide", 5, 5, 1);

    // === Bascule & onglets =================================================
    public static final Piece BASCULE_OFF = new Piece("bascule_off", 12, 15, 6);
    public static final Piece BASCULE_ON = new Piece("bascule_on", 12, 15, 6);
    public static final Piece ONGLET = new Piece("onglet_normal", 12, 14, 4);
    public static final Piece ONGLET_HOVER = new Piece("onglet_hover", 12, 14, 4);
    public static final Piece ONGLET_OFF = new Piece("onglet_disabled", 12, 14, 4);

    /**
     * 9-patch générique (9 tracés de texture) : coins de taille [bord] gardés intacts,
     * bords et centre étirés vers la cible.
     */
    public static void neuf(class_332 ctx, Piece p, int x, int y, int w, int h) {
        // A zero or negative size draws nothing and never reaches Trame. Trame.fin runs in
        // finally, so it still runs if a draw throws.
        if (w <= 0 || h <= 0) return;
        Trame.debut();
        try {
            neufBrut(ctx, p, x, y, w, h);
        } finally {
            Trame.fin();
        }
    }

    private static void neufBrut(class_332 ctx, Piece p, int x, int y, int w, int h) {
        // ne jamais imposer aux coins plus de la moitié de la cible
        int b = Math.min(p.bord(), Math.min(w / 2, h / 2));
        // With a bord of 0 (JAUGE_VIDE), or a target of 1 px in either direction, the whole png is
        // stretched once with no slicing.
        if (b <= 0) {
            ctx.method_25293(id(p.nom()), x, y, w, h, 0, 0, p.l(), p.h(), p.l(), p.h());
            return;
        }
        class_2960 t = id(p.nom());
        // Source middle strip, kept at least 1 px. For CADRE this is 38 - 2*18 = 2 px, and for
        // CASE_CHOISIE it is 5 - 2 = 3 px.
        int ml = Math.max(1, p.l() - 2 * p.bord());
        int mh = Math.max(1, p.h() - 2 * p.bord());
        // b is at most w/2 and h/2, so iw and ih are never negative.
        int iw = w - 2 * b;
        int ih = h - 2 * b;
        // Corners always sample the full o x o source square, so a small target scales them down
        // rather than cropping them. CADRE at 20x20 gives b = 10, drawing 18x18 source pixels into
        // 10x10.
        int sl = p.l(), sh = p.h(), o = p.bord();
        // 4 coins
        ctx.method_25293(t, x, y, b, b, 0, 0, o, o, sl, sh);
        ctx.method_25293(t, x + w - b, y, b, b, sl - o, 0, o, o, sl, sh);
        ctx.method_25293(t, x, y + h - b, b, b, 0, sh - o, o, o, sl, sh);
        ctx.method_25293(t, x + w - b, y + h - b, b, b, sl - o, sh - o, o, o, sl, sh);
        // bords étirés
        if (iw > 0) {
            ctx.method_25293(t, x + b, y, iw, b, o, 0, ml, o, sl, sh);
            ctx.method_25293(t, x + b, y + h - b, iw, b, o, sh - o, ml, o, sl, sh);
        }
        if (ih > 0) {
            ctx.method_25293(t, x, y + b, b, ih, 0, o, o, mh, sl, sh);
            ctx.method_25293(t, x + w - b, y + b, b, ih, sl - o, o, o, mh, sl, sh);
        }
        if (iw > 0 && ih > 0) {
            ctx.method_25293(t, x + b, y + b, iw, ih, o, o, ml, mh, sl, sh);
        }
    }

    /** Affiche un png sans découpe 9-slice, étiré à la taille voulue. */
    public static void image(class_332 ctx, String nom, int x, int y, int w, int h,
                             int srcL, int srcH) {
        // srcL and srcH serve as both the sampled region and the texture size, so they must be the
        // png's real dimensions.
        ctx.method_25293(id(nom), x, y, w, h, 0, 0, srcL, srcH, srcL, srcH);
    }

    // === Déclinaisons teintées à l'exécution (les assets restent neutres) =================

    /** neuf avec le calque multiplié par une teinte éclaircie de 15 %. */
    public static void neufTeinte(class_332 ctx, Piece p, int x, int y, int w, int h,
                                  int rgb, float alpha) {
        // The top byte of rgb is ignored. Opacity comes only from alpha.
        float r = ((rgb >> 16) & 0xff) / 255f;
        float g = ((rgb >> 8) & 0xff) / 255f;
        float b = (rgb & 0xff) / 255f;
        // Blending is turned on so that an alpha below 1 lets what is underneath show through.
        RenderSystem.enableBlend();
        // Each channel is raised 15% and capped at 1. 0x80 gives 0.502 * 1.15 ≈ 0.577, and 0xe0
        // gives 1.01, which is clamped to 1.
        RenderSystem.setShaderColor(Math.min(1f, r * 1.15f), Math.min(1f, g * 1.15f),
                Math.min(1f, b * 1.15f), alpha);
        neuf(ctx, p, x, y, w, h);
        // Resets to white so draws after this one are not tinted.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /** neuf assombri. */
    public static void neufSombre(class_332 ctx, Piece p, int x, int y, int w, int h, float f) {
        // f multiplies each channel and alpha stays 1. 0.8 keeps 80% of the brightness.
        RenderSystem.setShaderColor(f, f, f, 1f);
        neuf(ctx, p, x, y, w, h);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }
}

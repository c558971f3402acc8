package gg.solvenor.blastpunk.client.ui;

import gg.solvenor.blastpunk.client.BlastPalette;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/** Maths de placement Blastpunk et petits outils de couleur. */
@Environment(EnvType.CLIENT)
public final class BlastLayout {
    // Mesures communes de mise en page.
    public static final int MARGE = 8;
    public static final int PAD = 16;
    public static final int GOUTTIERE = 6;
    public static final int H_TEXTE = 9;
    public static final int H_RANGEE = 24;
    public static final int H_BOUTON = 22;
    public static final int H_ENTETE = 44;
    public static final int H_PIED = 14;

    private BlastLayout() {}

    /** Largeur responsive : 72 % de l'écran, bornée par mini, maxi et l'écran moins PAD. */
    public static int largeur(int ecran, int mini, int maxi) {
        // With a 400-wide screen, mini 200 and maxi 320, the result is 288. With a 150-wide screen
        // it is 134: mini outranks 72% but is itself capped at screen - PAD.
        int v = (int) (ecran * 0.72);
        return Math.max(Math.min(mini, ecran - PAD), Math.min(maxi, Math.min(v, ecran - PAD)));
    }

    public static boolean touche(double mx, double my, int x, int y, int w, int h) {
        // Both edges are inclusive, so the hit area is w+1 by h+1 pixels.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    public static int colL(int total, int gouttiere, int n) {
        // n must be at least 1, because 0 divides by zero. The remainder is dropped: total 100,
        // gutter 6 and n 3 give 29 px columns at 0, 35 and 70.
        return (total - gouttiere * (n - 1)) / n;
    }

    public static int colX(int x, int total, int gouttiere, int n, int i) {
        return x + i * (colL(total, gouttiere, n) + gouttiere);
    }

    /** Curseur vertical relatif. */
    @Environment(EnvType.CLIENT)
    public static final class Pile {
        public int x, y, l;
        private int depart;
        /**
         * depart is reset here so that pris counts from this y.
         */
        public Pile remet(int x, int y, int l) { this.x = x; this.y = y; this.l = l; this.depart = y; return this; }
        /** Réserve une rangée de hauteur h et renvoie son y. */
        public int prend(int h) { int r = y; y += h; return r; }
        /**
         * The gap is added after the row, so the returned y is the row's top.
         */
        public int prend(int h, int ecart) { int r = y; y += h + ecart; return r; }
        public void saute(int ecart) { y += ecart; }
        public int pris() { return y - depart; }
    }

    /** Ascenseur vertical, dessiné seulement si le contenu déborde. La poignée garde au moins 18 px. */
    public static void ascenseur(class_332 ctx, int x, int y, int hauteur, int total, int visible, int debut) {
        // Nothing is drawn when everything fits.
        if (total <= visible) return;
        float part = visible / (float) total;
        // pos runs from 0 to 1 while debut stays within [0, total - visible].
        float pos = debut / (float) Math.max(1, total - visible);
        // hauteur 100, visible 50 and total 500 give 10 px, raised to 18.
        int pouceH = Math.max(18, Math.round(hauteur * part));
        BlastDui.neuf(ctx, BlastDui.PROGRES_VIDE, x, y, 4, hauteur);
        // At pos 1 the thumb's bottom sits flush with the track's bottom. The ff alpha byte of the
        // colour is ignored by neufTeinte.
        BlastDui.neufTeinte(ctx, BlastDui.PROGRES, x, y + Math.round((hauteur - pouceH) * pos), 4, pouceH, 0xff5ce06b, 1f);
    }

    public static int eclaircit(int argb, int delta) {
        int r = Math.min(255, ((argb >> 16) & 255) + delta);
        int g = Math.min(255, ((argb >> 8) & 255) + delta);
        int b = Math.min(255, (argb & 255) + delta);
        // Alpha is kept unchanged, and each channel is capped at 255.
        return (argb & 0xff000000) | (r << 16) | (g << 8) | b;
    }

    /** Délègue au mélange de {@link BlastPalette}. */
    public static int melange(int a, int b, float p) { return BlastPalette.melange(a, b, p); }

    /** Luminance perceptive ARGB dans [0..255]. */
    public static int luminance(int argb) {
        int r = (argb >> 16) & 255, g = (argb >> 8) & 255, b = argb & 255;
        // Integer weights 299/587/114 out of 1000. White gives 255 and pure green gives 149.
        return (r * 299 + g * 587 + b * 114) / 1000;
    }

    /**
     * Forces alpha to 0xff. The low 24 bits are kept as given.
     */
    public static int opaque(int rvb) { return 0xff000000 | rvb; }
}

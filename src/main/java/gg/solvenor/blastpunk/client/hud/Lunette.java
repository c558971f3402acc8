package gg.solvenor.blastpunk.client.hud;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * LUNETTE — overlay pur visuel de viseur longue portée. S'allume quand un
 * canon de la famille <b>sniper</b> est en visée lisse
 * ({@link BlastClientState#adsLisse} ≥ {@link #SEUIL}) : tout l'écran hors
 * de l'ouverture circulaire est masqué par des aplats noirs opaques, le bord
 * de l'ouverture et le réticule sont teintés à la couleur de rareté de
 * l'arme, avec quelques graduations sous le centre. Ce rendu ne fait que
 * masquer.
 */
@Environment(EnvType.CLIENT)
public final class Lunette {

    /** Seuil (92 %) à partir duquel l'overlay remplace le réticule classique. */
    public static final float SEUIL = 0.92F;

    /** Rayon de l'ouverture de la lunette, en fraction de la hauteur. */
    private static final float RAYON = 0.36F;
    /** Épaisseur (px) des bandes qui découpent l'ouverture. */
    private static final int BANDE = 2;

    private Lunette() {
    }

    /** Vrai si le canon ADSé est une lunette (famille {@code sniper}). */
    public static boolean posee() {
        // The threshold is checked first, so no lookup happens unless the player is aiming.
        if (BlastClientState.adsLisse < SEUIL) {
            return false;
        }
        return "sniper".equals(famille());
    }

    private static String famille() {
        try {
            GunDef d = Guns.get(BlastClientState.arme);
            // An unknown weapon or a failed lookup gives "", so posee() is false and nothing is
            // drawn.
            return d == null ? "" : d.famille();
        } catch (RuntimeException ignore) {
            return "";
        }
    }

    /** Dessine l'overlay si {@link #posee()}. */
    public static void dessine(class_332 ctx, int l, int h) {
        if (!posee()) {
            return;
        }
        int cx = l / 2;
        int cy = h / 2;
        // The radius is at least 40 px. At h = 720 it is round(259.2) = 259, and at h = 100 it is
        // 40 instead of 36.
        int r = Math.max(40, Math.round(h * RAYON));

        int noir = 0xFF17141F;
        // couvre tout l'écran hors du carré de l'ouverture par des aplats
        // opaques, puis noircit ligne par ligne les coins du carré hors du
        // cercle
        ctx.method_25294(0, 0, l, cy - r, noir);
        ctx.method_25294(0, cy + r, l, h, noir);
        // The side bands cover only cy - r to cy + r, so they do not overlap the top and bottom
        // bands.
        ctx.method_25294(0, cy - r, cx - r, cy + r, noir);
        ctx.method_25294(cx + r, cy - r, l, cy + r, noir);
        int accent = accent();
        for (int y = -r; y < r; y += 2) {
            // dx pris au bord de la bande le plus éloigné du centre, pour que
            // la bande reste entièrement dans le cercle
            int dy = Math.max(Math.abs(y), Math.abs(y + 2));
            // The last band reaches r + 1 past the centre, so without this guard the square root
            // would get a negative value.
            int dx = dy >= r ? 0 : (int) Math.sqrt((double) r * r - (double) dy * dy);
            int y0 = cy + y;
            // This clips the last band so it stops at cy + r and does not go past the square.
            int y1 = Math.min(cy + r, y0 + 2);
            if (dx < r) {
                ctx.method_25294(cx - r, y0, cx - dx, y1, noir);
                ctx.method_25294(cx + dx, y0, cx + r, y1, noir);
            }
            // The 3 px ring is only drawn where the half-width is at least 3, so it stays inside
            // the opening.
            if (dx >= 3 && dx < r) {
                ctx.method_25294(cx - dx, y0, cx - dx + 3, y1, accent);
                ctx.method_25294(cx + dx - 3, y0, cx + dx, y1, accent);
            }
        }
        // fils du réticule, d'un bord de l'ouverture à l'autre
        ctx.method_25294(cx - r + 8, cy, cx - 10, cy + 1, accent);
        ctx.method_25294(cx + 10, cy, cx + r - 8, cy + 1, accent);
        ctx.method_25294(cx, cy - r + 8, cx + 1, cy - 10, accent);
        ctx.method_25294(cx, cy + 10, cx + 1, cy + r - 8, accent);
        // point central
        ctx.method_25294(cx - 1, cy - 1, cx + 2, cy + 2, 0xFFFFF2D8);
        // graduations sous le centre
        for (int i = 1; i <= 2; i++) {
            int y = cy + 16 * i;
            // Half-widths are 5 px at 16 px below the centre and 3 px at 32 px below.
            int w = 7 - i * 2;
            ctx.method_25294(cx - w, y, cx + w, y + 1, 0xFFBDB29C);
        }
    }

    private static int accent() {
        try {
            // The OR forces full opacity whatever the top byte of the rarity colour is.
            return 0xFF000000 | BlastRarity.parIndice(BlastClientState.armeRarete).couleur;
        } catch (RuntimeException ignore) {
            return 0xFFFFF2D8;
        }
    }
}

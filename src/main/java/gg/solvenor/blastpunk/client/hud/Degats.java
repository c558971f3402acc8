package gg.solvenor.blastpunk.client.hud;

import gg.solvenor.blastpunk.client.BlastPalette;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Indicateurs de dégâts : de quel côté tombe le tir. Un CHEVRON autour du viseur, tourné vers la source ;
 * rouge pour un coup de genre 0, bleu pour les autres genres, et d'autant plus épais que le coup est fort.
 * Zéro texte.
 */
@Environment(EnvType.CLIENT)
public final class Degats {

    private static final long VIE = 2500; // ms d'apparition maximum
    private static final int RAYON = 60;   // pixels — l'anneau autour du viseur
    private static final float MEME_TIREUR = 25.0f;

    private Degats() {}

    @Environment(EnvType.CLIENT)
    private static final class Fleche {
        float angle;   // degrés, relatifs au regard du joueur ; 0 = droit devant
        float force;   // 0..1 → épaisseur du chevron
        long ne;
        boolean bulle; // chevron bleu (genre non nul) ; faux = rouge
    }

    private static final List<Fleche> FLECHES = new ArrayList<>();

    /** Un dégât encaissé venu de {@code source} (position du tireur). Cumule les tirs d'une même rafale. */
    public static void encaisse(class_243 source, float force, byte genre) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || source == null) return;
        double dx = source.field_1352 - mc.field_1724.method_23317(), dz = source.field_1350 - mc.field_1724.method_23321();
        // Closer than 0.5 block horizontally, the angle would be noise, so no chevron is shown.
        if (dx * dx + dz * dz < 0.25) return; // trop près pour avoir une direction
        // Direction monde (degrés sur la surface, convention Minecraft) → écart au regard.
        float vers = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        float angle = class_3532.method_15393(vers - mc.field_1724.method_36454());
        boolean bulle = genre != 0;

        // Anti-flash : un tir de même couleur venu à peu près du même côté MET À JOUR la flèche existante
        // au lieu d'en empiler une (la force gonfle).
        long now = System.currentTimeMillis();
        for (Fleche f : FLECHES) {
            // Expired arrows and arrows of the other colour are never reused. Expired ones are
            // only removed when drawing, so they may still be in the list here.
            if (now - f.ne > VIE || f.bulle != bulle) continue;
            // The first arrow within 25° either way, wrapped across ±180, absorbs the hit.
            if (Math.abs(class_3532.method_15393(f.angle - angle)) > MEME_TIREUR) continue;
            f.angle = angle;
            // A merged hit adds half its force, capped at 1. New arrows are clamped to 0.2..1 so a
            // faint hit still shows.
            f.force = Math.min(1.0f, f.force + force * 0.5f);
            f.ne = now;
            return;
        }
        Fleche f = new Fleche();
        f.angle = angle;
        f.force = class_3532.method_15363(force, 0.2f, 1.0f);
        f.ne = now;
        f.bulle = bulle;
        // At most 6 arrows are kept, and the oldest are dropped first.
        FLECHES.add(f);
        while (FLECHES.size() > 6) FLECHES.remove(0);
    }

    /** Oublie tout. */
    public static void oublie() {
        FLECHES.clear();
    }

    /** Indicateurs encore à l'écran. */
    public static int combien() {
        long now = System.currentTimeMillis();
        int n = 0;
        // Counts by age rather than size, since expired entries linger until the next draw.
        for (Fleche f : FLECHES) if (now - f.ne <= VIE) n++;
        return n;
    }

    /** Dessine les chevrons en orbite autour du viseur. */
    public static void dessine(class_332 ctx, int l, int h) {
        if (FLECHES.isEmpty()) return;
        long now = System.currentTimeMillis();
        FLECHES.removeIf(f -> now - f.ne > VIE);
        if (FLECHES.isEmpty()) return;
        int cx = l / 2, cy = h / 2;
        for (Fleche f : FLECHES) {
            float age = (now - f.ne) / (float) VIE;
            // plein l'instant du coup, puis s'efface sur la seconde moitié
            float a = age < 0.5f ? 1.0f : 1.0f - (age - 0.5f) / 0.5f;
            if (a <= 0.02f) continue;
            int couleur = BlastPalette.alpha(f.bulle ? 0xFF5AC8FF : 0xFFFF4D4D, a);
            // tourne autour du viseur vers la source du coup
            BlastHud.penche(ctx, f.angle, cx, cy);
            chevron(ctx, cx, cy - RAYON, couleur, f.force, a);
            BlastHud.droit(ctx);
        }
    }

    /**
     * Chevron, sommet en haut, fait d'un escalier de rectangles.
     */
    private static void chevron(class_332 ctx, int cx, int cy, int couleur, float force, float alpha) {
        int marches = 16;
        // Force 0.2 rounds to 0 and gives 2 px. Force 1 gives 4 px.
        int ep = 2 + Math.round(force * 2.0f); // épaisseur des bras
        int encre = BlastPalette.alpha(0xFF17141F, alpha);
        // encre d'abord, couleur par-dessus — chevron bordé, lisible sur tout décor
        for (int passe = 0; passe < 2; passe++) {
            int c = passe == 0 ? encre : couleur;
            // The ink pass grows every rectangle by 1 px per side, leaving a 1 px border around
            // the colour pass.
            int m = passe == 0 ? 1 : 0;
            for (int i = 0; i <= marches; i++) {
                // bras droit et gauche, partant du sommet
                ctx.method_25294(cx + i - m, cy + i - m, cx + i + ep + m, cy + i + ep + m, c);
                ctx.method_25294(cx - i - ep - m, cy + i - m, cx - i + m, cy + i + ep + m, c);
            }
        }
    }
}

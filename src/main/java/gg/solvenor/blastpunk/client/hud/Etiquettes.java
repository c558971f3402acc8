package gg.solvenor.blastpunk.client.hud;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.ui.BlastKit;
import gg.solvenor.blastpunk.game.Vitals;
import gg.solvenor.blastpunk.net.BlastNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Surimpressions monde : une plaque teintée au-dessus de chaque camarade, numéro, nom, vie, distance —
 * l'œil retrouve l'escouade d'un coup d'œil. Positions interpolées pour rester lisses entre deux ticks.
 */
@Environment(EnvType.CLIENT)
public final class Etiquettes {

    private static final double PORTEE = 200.0;

    private Etiquettes() {}

    public static void dessine(class_332 ctx, int l, int h, float delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        if (BlastClientState.escouade.isEmpty()) return;

        float[] ecran = new float[2];
        class_243 moi = mc.field_1724.method_19538();
        for (var m : BlastClientState.escouade) {
            if (m.id().equals(mc.field_1724.method_5667())) continue;
            // State 3 is hidden entirely. States 1 and 2 still get a plate, with their own text.
            if (m.etat() == 3) continue;
            // monde → écran, à 0,55 au-dessus de la tête interpolée
            class_1657 e = mc.field_1687.method_18470(m.id());
            class_243 pos;
            if (e != null) {
                pos = new class_243(
                        e.field_6014 + (e.method_23317() - e.field_6014) * delta,
                        e.field_6036 + (e.method_23318() - e.field_6036) * delta + e.method_17682() + 0.55,
                        e.field_5969 + (e.method_23321() - e.field_5969) * delta);
            } else {
                pos = new class_243(m.x(), m.y() + 2.2, m.z());
            }
            // Measured from the player's own position and rounded to whole metres for the label.
            // Beyond 200 the plate is skipped.
            double d = pos.method_1022(moi);
            if (d > PORTEE) continue;
            if (!BlastHud.projette(pos, l, h, ecran)) continue;
            plaque(ctx, Math.round(ecran[0]), Math.round(ecran[1]), m, (int) Math.round(d));
        }
    }

    /** Plaque centrée en {@code cx}, bord inférieur à {@code cy} : fond + bande teintée. */
    private static void plaque(class_332 ctx, int cx, int cy, BlastNet.Mate m, int distance) {
        int couleur = 0xFF000000 | (m.couleur() & 0xFFFFFF);
        String nom = BlastHud.coupe(m.nom(), 12);
        String dist = distance + "m";
        int wn = BlastHud.largeur(nom, 0.8F);
        int wd = BlastHud.largeur(dist, 0.7F);
        // A name narrower than 44 px still reserves 44 so the health rail fits. For example, a 30
        // px name and a 15 px distance give 10 + 9 + 44 + 6 + 15 + 6 = 90.
        int w = 10 + 9 + Math.max(wn, 44) + 6 + wd + 6;
        int h = 22;
        int x = cx - w / 2;
        int y = cy - h;

        // incline la plaque, dessine son fond et sa bande, puis revient droit
        BlastHud.penche(ctx, BlastPalette.penche("etiq" + m.numero()), cx, cy - h / 2);
        BlastKit.etiquette(ctx, x, y, w, h);
        BlastKit.plaqueTeintee(ctx, x + 3, y + 3, 9, h - 6, couleur & 0xFFFFFF, 1.0f);
        BlastHud.droit(ctx);

        // numéro en encre
        BlastHud.texte(ctx, String.valueOf(m.numero()), x + 5, y + (h - 8) / 2, 0xFF17141F, 0.9F);

        // Text starts after the 3 px margin and the 9 px tinted strip, plus padding.
        int tx = x + 16;
        if (m.etat() == 1) {
            BlastHud.texte(ctx, nom, tx, y + 3, couleur, 0.8F);
            BlastHud.texte(ctx, class_2561.method_43471("blastpunk.hud.a_terre").getString(), tx, y + 12, 0xFFFF4D4D, 0.8F);
        } else if (m.etat() == 2) {
            BlastHud.texte(ctx, nom, tx, y + 3, 0xFFBDB29C, 0.8F);
            BlastHud.texte(ctx, class_2561.method_43471("blastpunk.hud.mort").getString(), tx, y + 12, 0xFFBDB29C, 0.8F);
        } else {
            BlastHud.texte(ctx, nom, tx, y + 3, couleur, 0.8F);
            // Health is read against the server's 100: a vie of 50 fills half the rail.
            BlastHud.rail(ctx, tx, y + 12, Math.max(44, wn), 6, m.vie() / Vitals.VIE_MAX, 0xFF5CE06B);
        }
        BlastHud.texte(ctx, dist, x + w - 6 - wd, y + (h - 6) / 2, 0xFFBDB29C, 0.7F);
    }
}

package gg.solvenor.blastpunk.client.hud;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.ui.BlastKit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Boussole en bande, en haut de l'écran : une règle avec ses encoches et ses points cardinaux, et des
 * pointes qui glissent dessous :
 *
 * <ul>
 *   <li>la <b>zone</b> (son centre actuel ou le suivant, selon la phase) ;</li>
 *   <li><b>tes camarades</b> encore debout ou à terre (couleur de leur fiche) ;</li>
 *   <li>les <b>repères</b> posés (couleur du repère).</li>
 * </ul>
 *
 * On lit le cap, la zone, les camarades et les repères sans détourner le regard. Les lettres ne sont
 * posées qu'aux quatre points cardinaux ; les autres pas de 15° sont de simples encoches.
 *
 * <p>Le fond de la bande passe par {@link BlastKit}.
 */
@Environment(EnvType.CLIENT)
public final class Boussole {

    private static final int LARGEUR = 168, HAUTEUR = 13;
    /** Demi-champ de vue de la bande, en degrés : −60° .. +60°. Au-delà du bord, la pointe est tassée. */
    private static final float CHAMP = 60.0F;

    private Boussole() {}

    public static void dessine(class_332 ctx, int l, int h, float delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        int x = (l - LARGEUR) / 2;
        int y = 4;
        // 168 px spread over a 120° field gives 1.4 px per degree, so a point 30° off the heading
        // sits 42 px from the middle.
        float px = LARGEUR / (CHAMP * 2.0F); // pixels par degré

        // Cap du joueur : yaw 0 = sud (+Z) ; ramené dans −180..180 avec 0 = nord (−Z).
        float cap = class_3532.method_15393(mc.field_1724.method_36454() + 180.0F);

        // incline la bande, dessine son fond, puis revient droit
        BlastHud.penche(ctx, BlastPalette.penche("boussole"), x + LARGEUR / 2, y + HAUTEUR / 2);
        BlastKit.etiquette(ctx, x, y, LARGEUR, HAUTEUR);
        BlastHud.droit(ctx);

        // les repères tous les 15° (simples encoches, lettres aux quatre points cardinaux)
        for (int d = 0; d < 360; d += 15) {
            // Wrapping keeps the offset short: a tick at 350° seen with a heading of 10° gives
            // −20°, not 340°.
            float dx = class_3532.method_15393(d - cap);
            // Ticks past ±60° are skipped outright. Markers are clamped to the edge instead.
            if (Math.abs(dx) > CHAMP) continue;
            int px2 = Math.round(x + LARGEUR / 2.0F + dx * px);
            // Only 0, 90, 180 and 270 are multiples of 90 here, so the default branch below only
            // ever serves 270.
            boolean cardinal = d % 90 == 0;
            if (cardinal) {
                String lettre = switch (d) {
                    case 0 -> class_2561.method_43471("blastpunk.hud.nord").getString();
                    case 90 -> class_2561.method_43471("blastpunk.hud.est").getString();
                    case 180 -> class_2561.method_43471("blastpunk.hud.sud").getString();
                    default -> class_2561.method_43471("blastpunk.hud.ouest").getString();
                };
                int wl = BlastHud.largeur(lettre, 0.8F);
                // North gets the brighter colour so it stands out among the four letters.
                BlastHud.texte(ctx, lettre, px2 - wl / 2, y + 3, d == 0 ? 0xFFFFF2D8 : 0xFFBDB29C, 0.8F);
            } else {
                ctx.method_25294(px2, y + HAUTEUR - 4, px2 + 1, y + HAUTEUR - 1, 0xFFBDB29C); // encoche
            }
        }

        // zone : centre actuel en phase 1, sinon le centre suivant
        if (BlastClientState.zoneR > 0.0) {
            // Any phase other than 1 points at the next centre. Nothing is drawn while the radius
            // is zero or negative.
            double zx = BlastClientState.zonePhase == 1 ? BlastClientState.zoneX : BlastClientState.zoneXSuiv;
            double zz = BlastClientState.zonePhase == 1 ? BlastClientState.zoneZ : BlastClientState.zoneZSuiv;
            marque(ctx, x, y, px, cap, capVers(mc, zx, zz), 0xFFFF5AC8);
        }
        // camarades (couleur de leur fiche ; les morts n'ont rien à pointer)
        for (var m : BlastClientState.escouade) {
            if (m.id().equals(mc.field_1724.method_5667())) continue;
            // States 2 and above get no marker. States 0 and 1 still point.
            if (m.etat() >= 2) continue;
            marque(ctx, x, y, px, cap, capVers(mc, m.x(), m.z()), 0xFF000000 | (m.couleur() & 0xFFFFFF));
        }
        // repères posés — là où TU as choisi d'aller
        for (var r : BlastClientState.reperes()) {
            marque(ctx, x, y, px, cap, capVers(mc, r.pos().field_1352, r.pos().field_1350), 0xFF000000 | (r.couleur() & 0xFFFFFF));
        }
    }

    /** Cap vers un point du plan, en degrés dans la convention de cette boussole (0 = nord, 90 = est). */
    private static float capVers(class_310 mc, double cx, double cz) {
        double dx = cx - mc.field_1724.method_23317(), dz = cz - mc.field_1724.method_23321();
        // atan2(dx, −dz) matches the heading convention above. A point straight north (dx 0, dz
        // −10) gives 0°, and one straight east (dx 10, dz 0) gives 90°.
        return (float) Math.toDegrees(Math.atan2(dx, -dz));
    }

    /** Pose une pointe (triangle sous la bande) au bon endroit ; tassée en barrette sur le bord si elle est hors champ. */
    private static void marque(class_332 ctx, int x, int y, float px, float cap, float vers, int couleur) {
        float dx = class_3532.method_15393(vers - cap);
        boolean horsChamp = Math.abs(dx) > CHAMP;
        // Clamping to ±60° puts an out-of-field marker exactly on the band edge, at x or x + 168.
        float d = class_3532.method_15363(dx, -CHAMP, CHAMP);
        int mx = Math.round(x + LARGEUR / 2.0F + d * px);
        int my = y + HAUTEUR + 1;
        if (horsChamp) {
            // tassée sur le bord — on voit QU'il y a quelque chose, et de quel côté
            ctx.method_25294(mx - 1, my, mx + 1, my + 4, couleur);
            return;
        }
        // petite pointe, bordée d'encre pour se lire sur tout décor
        ctx.method_25294(mx - 2, my, mx + 3, my + 2, 0xFF17141F);
        ctx.method_25294(mx - 2, my, mx + 3, my + 1, couleur);
        ctx.method_25294(mx - 1, my + 1, mx + 2, my + 2, couleur);
        ctx.method_25294(mx, my + 2, mx + 1, my + 3, couleur);
    }
}

/*
 * Draws a detail sheet for one gun, looked up by id in the catalogue, and reopens the screen it
 * came from when closed. Each frame, the render method calls nouvelleImage and voile, then asks
 * the base page for where the body starts. An unknown id gets a small card showing the raw id; a
 * known gun gets a panel with a header, five stat rows, ammo and reload lines, and a description.
 * Each stat row's gauge is the gun's value divided by the largest value in the whole catalogue.
 * Those maxima are computed lazily in max and cached in a static array shared by every instance.
 */
package gg.solvenor.blastpunk.client.screen;

import gg.solvenor.blastpunk.client.ui.BlastKit;
import gg.solvenor.blastpunk.client.ui.BlastLayout;
import gg.solvenor.blastpunk.client.ui.BlastScreen;
import gg.solvenor.blastpunk.client.ui.BlastSobre;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.item.BlastItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Fiche détaillée d'une arme : en-tête à la couleur de rareté, jauges de
 * stats rapportées au maximum du catalogue, munition, recharge et
 * description.
 */
@Environment(EnvType.CLIENT)
public final class EcranArme extends BlastScreen {

    private final String gunId;
    /**
     * Screen to return to; ouvreArme passes whatever screen is currently open, so this can be
     * null.
     */
    private final class_437 parent;

    public EcranArme(String gunId, class_437 parent) {
        super(class_2561.method_43471("blastpunk.arme.titre"));
        this.gunId = gunId;
        this.parent = parent;
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        nouvelleImage();
        voile(ctx);

        GunDef def = Guns.get(gunId);
        int corps = page(ctx, mx, my, class_2561.method_43471("blastpunk.arme.titre"),
                def == null ? null : class_2561.method_43470(def.nom()),
                class_2561.method_43471("blastpunk.arme.aide"));

        int l = BlastLayout.largeur(field_22789, 280, 400);
        int x = (field_22789 - l) / 2, y = corps + 4;
        int bas = field_22790 - 40;
        // The panel fills down to 8 px above the back button, with a floor of 80 px; e.g. a height
        // of 240 and y of 60 gives bas 200 and h = max(80, 132) = 132.
        int h = Math.max(80, bas - 8 - y);

        if (def == null) {
            // Arme inconnue du catalogue : on affiche seulement son identifiant.
            carte(ctx, x, y, l, 56, class_2561.method_43471("blastpunk.arme.inconnue"));
            BlastSobre.label(ctx, field_22793, class_2561.method_43470(gunId),
                    x, y + 30, l, 12, 0xFFBDB29C);
            // The unknown-gun path draws the back button and the base render itself, then stops
            // before anything that needs def.
            retour(ctx, mx, my, bas);
            super.method_25394(ctx, mx, my, delta);
            return;
        }

        BlastSobre.panneau(ctx, x, y, l, h);

        // En-tête : logement 32 px qui reçoit l'image réelle, nom et plaque
        // de rareté au bord droit.
        BlastSobre.logement(ctx, x + 10, y + 10, 32, 32, false);
        class_1799 pile = BlastItems.pileArme(def.id(), def.rarete());
        // The item is drawn 8 px inside the 32 px slot, so a 16 px item icon sits centred.
        if (pile != null && !pile.method_7960()) ctx.method_51427(pile, x + 18, y + 18);

        ctx.method_51439(field_22793, class_2561.method_43470(def.nom()), x + 50, y + 13,
                BlastLayout.opaque(def.rarete().couleur), false);
        ctx.method_51439(field_22793, class_2561.method_43471("blastpunk.famille." + def.famille()),
                x + 50, y + 26, 0xFFBDB29C, false);

        class_2561 rar = def.rarete().nom();
        // The plate is the text width plus 12 px of padding, placed 10 px in from the panel's
        // right edge.
        int rw = field_22793.method_27525(rar) + 12;
        BlastKit.plaqueTeintee(ctx, x + l - rw - 10, y + 12, rw, 14,
                BlastLayout.opaque(def.rarete().couleur), 1.0f);
        BlastSobre.label(ctx, field_22793, rar, x + l - rw - 10, y + 12, rw, 14, 0xFF17141F);

        BlastSobre.separateur(ctx, x + 10, y + 46, l - 20);

        int ly = y + 54;
        // Each ligne call returns y + 20, so rows stack 20 px apart starting at y + 54.
        ly = ligne(ctx, x, ly, l, "blastpunk.arme.degats",
                String.valueOf(Math.round(def.degatsReels())), def.degatsReels(), max(0), 0xFF5CE06B);
        // Fire rate is shots per second: 20 ticks divided by the ticks between shots, with the
        // divisor floored at 1. For example, cadenceTicks 4 gives 5.0 /s; max(1) uses the same
        // formula.
        ly = ligne(ctx, x, ly, l, "blastpunk.arme.cadence",
                String.format("%.1f /s", 20f / Math.max(1, def.cadenceTicks())),
                20f / Math.max(1, def.cadenceTicks()), max(1), 0xFF5CE06B);
        ly = ligne(ctx, x, ly, l, "blastpunk.arme.dps",
                String.valueOf(Math.round(def.dps())), def.dps(), max(2), 0xFFFF5AC8);
        ly = ligne(ctx, x, ly, l, "blastpunk.arme.chargeur",
                String.valueOf(def.chargeur()), def.chargeur(), max(3), 0xFF5CE06B);
        ly = ligne(ctx, x, ly, l, "blastpunk.arme.portee",
                Math.round(def.portee()) + " m", def.portee(), max(4), 0xFF5CE06B);

        BlastSobre.stat(ctx, field_22793, x + 14, ly + 2, l - 28,
                class_2561.method_43471("blastpunk.arme.munition"),
                class_2561.method_43471("blastpunk.munition." + def.typeMunition()), 0xFFFFF2D8);
        // Reload ticks are converted to seconds, so 30 ticks shows 1.5 s.
        BlastSobre.stat(ctx, field_22793, x + 14, ly + 14, l - 28,
                class_2561.method_43471("blastpunk.arme.recharge"),
                class_2561.method_43470(String.format("%.1f s", def.rechargeTicks() / 20f)), 0xFFFFF2D8);

        int dy = ly + 30;
        // The description is drawn only if it is non-blank and starts at least 12 px above the
        // panel's bottom. It is trimmed to l - 24 px, so only one line ever shows.
        if (def.description() != null && !def.description().isBlank() && dy < y + h - 12) {
            ctx.method_51439(field_22793, class_2561.method_43470(
                            field_22793.method_27523(def.description(), l - 24)),
                    x + 12, dy, 0xFFBDB29C, false);
        }

        retour(ctx, mx, my, bas);
        super.method_25394(ctx, mx, my, delta);
    }

    private void retour(class_332 ctx, int mx, int my, int bas) {
        bouton(ctx, mx, my, (field_22789 - 160) / 2, bas, 160, 26,
                class_2561.method_43471("blastpunk.arme.retour"), BlastSobre.Genre.NEUTRE, true, this::method_25419);
    }

    private int ligne(class_332 ctx, int x, int y, int l, String cle, String valeur,
                      float brut, float maxi, int couleur) {
        BlastSobre.stat(ctx, field_22793, x + 14, y, l - 28,
                class_2561.method_43471(cle), class_2561.method_43470(valeur), couleur);
        // The gauge fill is the raw value over the catalogue maximum; damage 30 against a maximum
        // of 60 fills half.
        BlastSobre.jauge(ctx, x + 14, y + 11, l - 28, 6, maxi <= 0 ? 0.0 : brut / maxi, couleur);
        return y + 20;
    }

    // ── Maxima du catalogue, calculés une fois ─────────────────────────────

    private static float[] maxima = null;

    /**
     * Columns 0 to 4 are damage, fire rate, dps, magazine and range, in the same order as the
     * ligne calls. Every maximum starts at 1, so the divisor is never below 1.
     */
    private static float max(int colonne) {
        // Once cached, the maxima are never recomputed, so catalogue changes after the first
        // non-empty read do not affect the gauges.
        if (maxima != null) return maxima[colonne];
        float[] m = {1, 1, 1, 1, 1};
        for (GunDef g : Guns.all()) {
            m[0] = Math.max(m[0], g.degatsReels());
            m[1] = Math.max(m[1], 20f / Math.max(1, g.cadenceTicks()));
            m[2] = Math.max(m[2], g.dps());
            m[3] = Math.max(m[3], g.chargeur());
            m[4] = Math.max(m[4], g.portee());
        }
        // On ne fige pas avant que le catalogue soit lu.
        if (!Guns.all().isEmpty()) maxima = m;
        return m[colonne];
    }

    @Override
    public void method_25419() {
        // Closing reopens the parent instead of simply clearing the screen; with no client
        // attached, nothing happens.
        if (field_22787 != null) field_22787.method_1507(parent);
    }
}

/*
 * Draws the match map in one render pass: a square map centred in the space left of a fixed
 * 150-pixel legend, with everything on it read from BlastClientState. Every layer maps world x and
 * z through the same projection, centred on the state's map origin and scaled by its map extent.
 * The layers are drawn in a set order inside a scissor clip so that later ones sit on top: places,
 * plane route, next zone, current zone, markers, squad, then the player. The legend is drawn after
 * the clip is released and lists the zone tier, radius, timer and places.
 */
package gg.solvenor.blastpunk.client.screen;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.ui.BlastKit;
import gg.solvenor.blastpunk.client.ui.BlastLayout;
import gg.solvenor.blastpunk.client.ui.BlastScreen;
import gg.solvenor.blastpunk.client.ui.BlastSobre;
import gg.solvenor.blastpunk.net.BlastNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * La carte : lieux, zone courante et à venir, route de l'avion, repères,
 * escouade et joueur, tous tirés de l'état client déjà reçu. La légende
 * occupe la droite.
 */
@Environment(EnvType.CLIENT)
public final class EcranCarte extends BlastScreen {

    /** Les segments du cercle de zone. */
    private static final int SEGMENTS = 48;

    public EcranCarte() {
        super(class_2561.method_43471("blastpunk.carte.titre"));
    }

    /** La touche de la carte la referme : un écran ouvert reçoit les touches à la place des associations. */
    @Override
    public boolean method_25404(int touche, int scan, int mods) {
        // The null check skips the toggle if the key binding has not been registered; a match
        // consumes the key so the base screen does not also handle it.
        if (BlastKeys.CARTE != null && BlastKeys.CARTE.method_1417(touche, scan)) {
            BlastScreens.ouvreCarte();
            return true;
        }
        return super.method_25404(touche, scan, mods);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        nouvelleImage();
        voile(ctx);

        int corps = page(ctx, mx, my,
                class_2561.method_43471("blastpunk.carte.titre"),
                class_2561.method_43471("blastpunk.carte.sous"),
                class_2561.method_43471("blastpunk.carte.aide"));

        // La carte est carrée et centrée à gauche ; la légende occupe la droite.
        int lLegende = 150;
        // The height left under the page header, less the top offset and a bottom margin; e.g. a
        // 480-high window with corps 60 leaves 390.
        int dispo = this.field_22790 - corps - 14 - 16;
        // The side is the smaller of the free height and the width left of the legend, but never
        // under 160, so on a very small window the map can exceed the space; e.g. width 854 gives
        // 680, so with 390 free the map is 390.
        int taille = Math.max(160, Math.min(dispo, this.field_22789 - lLegende - 24));
        // Centres the map horizontally in the width left of the legend; with the numbers above, 8
        // + (680 - 390) / 2 = 153.
        int cx = 8 + (this.field_22789 - lLegende - 24 - taille) / 2;
        int cy = corps + 6;

        // Le cadre, puis tout le contenu découpé à la carte.
        BlastSobre.panneau(ctx, cx - 4, cy - 4, taille + 8, taille + 8);
        // Clamped to 16 world units so a zero or missing map size cannot divide by zero in the
        // projection.
        double etendue = Math.max(16.0, BlastClientState.carteTaille);
        double ox = BlastClientState.carteX;
        double oz = BlastClientState.carteZ;

        // Starts a scissor clip on the map square so icons, circles and dots near the edge are cut
        // at the frame instead of spilling over the legend.
        ctx.method_44379(cx, cy, cx + taille, cy + taille);

        lieux(ctx, cx, cy, taille, etendue, ox, oz);
        trajectoire(ctx, cx, cy, taille, etendue, ox, oz, delta);
        // D'abord le cercle à venir, en pointillé, puis le cercle courant par-dessus.
        cercle(ctx, cx, cy, taille, etendue, ox, oz,
                BlastClientState.zoneXSuiv, BlastClientState.zoneZSuiv, BlastClientState.zoneRSuiv,
                0xFFFFB3E6, true);
        cercle(ctx, cx, cy, taille, etendue, ox, oz,
                BlastClientState.zoneX, BlastClientState.zoneZ, BlastClientState.zoneR,
                0xFFFF5AC8, false);
        reperes(ctx, cx, cy, taille, etendue, ox, oz);
        coequipiers(ctx, cx, cy, taille, etendue, ox, oz);
        moi(ctx, cx, cy, taille, etendue, ox, oz);

        // The clip must be released here, before the legend, or the legend would be cut away.
        ctx.method_44380();

        legende(ctx, this.field_22789 - 8 - lLegende, cy, lLegende, taille);

        super.method_25394(ctx, mx, my, delta);
    }

    /**
     * Projects a world x onto the screen: ox lands at the map centre and a span of etendue fills
     * taille pixels; e.g. with taille 300, etendue 1000, ox 0, wx 250 gives cx + (0.25 + 0.5) *
     * 300 = cx + 225.
     */
    private static float px(double wx, int cx, int taille, double etendue, double ox) {
        return (float) (cx + ((wx - ox) / etendue + 0.5) * taille);
    }

    /**
     * Same projection as px, for world z onto the vertical axis, so north-south follows screen y.
     */
    private static float py(double wz, int cy, int taille, double etendue, double oz) {
        return (float) (cy + ((wz - oz) / etendue + 0.5) * taille);
    }

    private void lieux(class_332 ctx, int cx, int cy, int taille, double etendue, double ox, double oz) {
        for (BlastNet.Poi p : BlastClientState.poi) {
            int c = couleurGenre(p.genre());
            // E.g. richesse 2 gives a 34-pixel icon; richesse 0 gives the base 18.
            int t = 18 + p.richesse() * 8;   // la richesse grossit l'icône
            float x = px(p.x(), cx, taille, etendue, ox);
            float y = py(p.z(), cy, taille, etendue, oz);
            BlastKit.penchee(ctx, "carte", (int) x - t / 2, (int) y - t / 2, t, t, BlastPalette.penche(p.nom()));
            // The tinted plate is inset 3 pixels on each side so the tilted card shows as a border
            // around it.
            BlastKit.plaqueTeintee(ctx, (int) x - t / 2 + 3, (int) y - t / 2 + 3, t - 6, t - 6, c, 0.85f);
            // The name is translated from a key built from the place's own name.
            class_2561 nom = class_2561.method_43471("blastpunk.poi." + p.nom());
            int lw = this.field_22793.method_27525(nom);
            // Drawn first in the dark colour one pixel lower and to the right, then again in
            // light, to give the centred label a drop shadow.
            ctx.method_51439(this.field_22793, nom, (int) x - lw / 2 + 1, (int) y + t / 2 + 2, 0xFF17141F, false);
            ctx.method_51439(this.field_22793, nom, (int) x - lw / 2, (int) y + t / 2 + 1, 0xFFFFF2D8, false);
        }
    }

    /** La couleur d'un lieu selon son genre. */
    private static int couleurGenre(byte genre) {
        // Genres 1 to 4 have their own colour; 0 and any other value fall back to green.
        return switch (genre) {
            case 1 -> 0xFFBDB29C;
            case 2 -> 0xFF5AC8FF;
            case 3 -> 0xFFA45BFF;
            case 4 -> 0xFFFFC93C;
            default -> 0xFF5CE06B;
        };
    }

    /** Un cercle de zone en pastilles : plein pour la zone courante, pointillé pour la suivante. */
    private void cercle(class_332 ctx, int cx, int cy, int taille, double etendue, double ox, double oz,
                        double zx, double zz, double rayon, int couleur, boolean pointille) {
        // A radius of zero or less means no zone to show, so nothing is drawn.
        if (rayon <= 0) return;
        int t = pointille ? 3 : 4;
        for (int i = 0; i < SEGMENTS; i++) {
            if (pointille && i % 2 == 1) continue;   // le trait à venir : un segment sur deux
            // Points are 360 / 48 = 7.5 degrees apart; the dotted circle keeps only even indices,
            // so it shows 24 dots.
            double a = i * (2 * Math.PI / SEGMENTS);
            float x = px(zx + Math.cos(a) * rayon, cx, taille, etendue, ox);
            float y = py(zz + Math.sin(a) * rayon, cy, taille, etendue, oz);
            pastille(ctx, (int) x, (int) y, t, couleur);
        }
    }

    /** La route de l'avion, en pointillé, et l'avion à sa position courante. */
    private void trajectoire(class_332 ctx, int cx, int cy, int taille, double etendue, double ox, double oz,
                             float delta) {
        // A non-positive flight duration means no flight is active, so neither the route nor the
        // plane is drawn.
        if (BlastClientState.avionDuree <= 0) return;
        class_243 de = BlastClientState.avionDe;
        class_243 vers = BlastClientState.avionVers;
        // Twenty-one evenly spaced dots, i from 0 to 20 inclusive, so both the start and the end
        // of the route are marked.
        for (int i = 0; i <= 20; i++) {
            double t = i / 20.0;
            float x = px(de.field_1352 + (vers.field_1352 - de.field_1352) * t, cx, taille, etendue, ox);
            float y = py(de.field_1350 + (vers.field_1350 - de.field_1350) * t, cy, taille, etendue, oz);
            pastille(ctx, (int) x, (int) y, 2, 0xFFBDB29C);
        }
        // The plane's current point comes from the client state for this frame's partial tick.
        class_243 pos = BlastClientState.avionPos(delta);
        pastille(ctx, (int) px(pos.field_1352, cx, taille, etendue, ox),
                (int) py(pos.field_1350, cy, taille, etendue, oz), 8, 0xFFFFF2D8);
    }

    private void reperes(class_332 ctx, int cx, int cy, int taille, double etendue, double ox, double oz) {
        for (BlastClientState.Repere r : BlastClientState.reperes()) {
            int x = (int) px(r.pos().field_1352, cx, taille, etendue, ox);
            int y = (int) py(r.pos().field_1350, cy, taille, etendue, oz);
            BlastSobre.losange(ctx, x - 2, y - 2, BlastLayout.opaque(r.couleur()));
        }
    }

    private void coequipiers(class_332 ctx, int cx, int cy, int taille, double etendue, double ox, double oz) {
        for (BlastNet.Mate m : BlastClientState.escouade) {
            int x = (int) px(m.x(), cx, taille, etendue, ox);
            int y = (int) py(m.z(), cy, taille, etendue, oz);
            // State 0 uses the mate's own colour made opaque, state 1 is red, and any other state
            // is grey.
            int c = m.etat() == 0 ? BlastLayout.opaque(m.couleur()) : m.etat() == 1 ? 0xFFFF4D4D : 0xFFBDB29C;
            pastille(ctx, x, y, 12, c);
            // The mate's number is centred in the 12-pixel box around the dot.
            BlastSobre.label(ctx, this.field_22793, class_2561.method_43470(String.valueOf(m.numero())),
                    x - 6, y - 6, 12, 12, 0xFF17141F);
        }
    }

    private void moi(class_332 ctx, int cx, int cy, int taille, double etendue, double ox, double oz) {
        // There is no local player to place before the world is loaded, so the arrow is skipped.
        if (field_22787 == null || field_22787.field_1724 == null) return;
        float x = px(field_22787.field_1724.method_23317(), cx, taille, etendue, ox);
        float y = py(field_22787.field_1724.method_23321(), cy, taille, etendue, oz);
        // Une flèche orientée : on voit où l'on regarde.
        fleche(ctx, x, y, field_22787.field_1724.method_36454(), 0xFFFFF2D8);
    }

    /**
     * hCarte is the map side, so the legend card (8 pixels taller to match the frame) lines up
     * with the framed map.
     */
    private void legende(class_332 ctx, int x, int y, int l, int hCarte) {
        // carte draws the titled card and returns the y where its content starts.
        int dedans = carte(ctx, x, y, l, hCarte + 8, class_2561.method_43471("blastpunk.carte.zone"));
        int ly = dedans + 4;
        BlastSobre.stat(ctx, this.field_22793, x + 10, ly, l - 20,
                class_2561.method_43471("blastpunk.carte.palier"),
                class_2561.method_43470(String.valueOf(BlastClientState.zonePalier)), 0xFFFFF2D8);
        ly += 14;
        BlastSobre.stat(ctx, this.field_22793, x + 10, ly, l - 20,
                class_2561.method_43471("blastpunk.carte.rayon"),
                class_2561.method_43470(Math.round(BlastClientState.zoneR) + " m"), 0xFFFF5AC8);
        ly += 14;
        BlastSobre.stat(ctx, this.field_22793, x + 10, ly, l - 20,
                class_2561.method_43471(BlastClientState.zonePhase == 0 ? "blastpunk.carte.ferme_dans" : "blastpunk.carte.avance"),
                class_2561.method_43470(chrono(BlastClientState.zoneSecondes)), 0xFFFF5AC8);
        ly += 22;

        BlastSobre.separateur(ctx, x + 8, ly, l - 16);
        ly += 10;
        ctx.method_51439(this.field_22793, class_2561.method_43471("blastpunk.carte.lieux"), x + 10, ly, 0xFFBDB29C, false);
        ly += 14;
        if (BlastClientState.poi.isEmpty()) {
            ctx.method_51439(this.field_22793, class_2561.method_43471("blastpunk.carte.vide"), x + 10, ly, 0xFFBDB29C, false);
        } else {
            for (BlastNet.Poi p : BlastClientState.poi) {
                // Stops listing places once the next row would pass the bottom of the card, so a
                // long list is cut instead of overflowing.
                if (ly > y + hCarte - 6) break;
                BlastSobre.losange(ctx, x + 10, ly + 2, couleurGenre(p.genre()));
                ctx.method_51439(this.field_22793, class_2561.method_43471("blastpunk.poi." + p.nom()), x + 20, ly, 0xFFFFF2D8, false);
                ly += 12;
            }
        }
    }

    private static String chrono(int secondes) {
        // Negative times show as 0:00; e.g. 125 seconds formats as 2:05.
        int s = Math.max(0, secondes);
        return "%d:%02d".formatted(s / 60, s % 60);
    }
}

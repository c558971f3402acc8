package gg.solvenor.blastpunk.world;

import gg.solvenor.blastpunk.block.BlastSols;

import net.minecraft.class_124;
import net.minecraft.class_1531;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Training course built next to a given column.
 *
 * <p>Obstacles, each with a floating label :
 *   muret bas / moyen / haut
 *   paroi à grimper
 *   glissade sous tunnel
 *   ligne droite à plat
 *   plongeoir
 *
 * <p>The post positions are exposed so that callers can read them without
 * duplicating the geometry.
 */
public final class Parcours {

    private Parcours() {}

    // ── Piste principale ─────────────────────────────────────────────

    /** Début de la piste, en x relatif. */
    private static final int X0 = -31;
    /** Axe de la piste, en z relatif. */
    private static final int Z_AXE = -20;
    /** Half-width of the walking surface. */
    private static final int DEMI_PISTE = 2;

    /** Longueur du palier de départ de la glissade. */
    private static final int PENTE_DX = 5;
    /** Décalage en x du couloir renvoyé par {@link #xCouloir}. */
    private static final int COULOIR_DX = 9;

    // ── Tour du plongeoir ──────────────

    private static final int TOUR_X = -17;
    private static final int TOUR_Z = -26;
    private static final int TOUR_H = 14;

    /**
     * Same value, 18, as the flags in MapBuilder.
     */
    private static final int FLAGS = 2 | 16; // clients notifiés, sans mise à jour de forme des voisins

    /**
     * Set by batit and cleared at its end, so pose and panneau work only during a batit call, one
     * build at a time.
     */
    private static class_3218 monde;
    private static int cx, cz, sol;

    /**
     * Bâtit le parcours autour de la colonne {@code icx/icz}, au niveau de
     * sol {@code isol}.
     */
    public static void batit(class_3218 w, int icx, int icz, int isol) {
        monde = w;
        cx = icx;
        cz = icz;
        sol = isol;
        // Clearing comes first because it empties y ≥ 1 over the whole course: anything built
        // before it would be wiped. The floor at y = sol is left for piste.
        degage();
        piste();
        muret(-26, 1, class_2246.field_10421, "blastpunk.parcours.muret1");
        muret(-23, 2, class_2246.field_10421, "blastpunk.parcours.muret2");
        muret(-20, 3, class_2246.field_10434, "blastpunk.parcours.muret3");
        paroi(-16);
        glissade();
        ligneDroite();
        plongeoir();
        // Panneaux de départ.
        panneau(X0 + 1.0, sol + 3.6, Z_AXE, class_2561.method_43471("blastpunk.parcours.titre")
                .method_27695(new class_124[]{class_124.field_1060, class_124.field_1067}));
        panneau(X0 + 1.0, sol + 3.0, Z_AXE, class_2561.method_43471("blastpunk.parcours.mode")
                .method_27692(class_124.field_1080));
        monde = null;
    }

    // ── Positions exposées (calcul pur, sans écriture dans le monde) ──────────

    /** Centre de la ligne des murets. */
    public static class_243 posteMurets(int icx, int icz, int isol) {
        // These positions repeat the geometry built below by hand, so any change to an obstacle's
        // offsets must be made here too.
        return new class_243(icx + X0 + 8.5, isol + 1, icz + Z_AXE + 0.5);
    }

    /** Quai d'où l'on saute vers la paroi. */
    public static class_243 posteParoi(int icx, int icz, int isol) {
        // X0 + 12 = −19, three blocks before the climbing wall at −16.
        return new class_243(icx + X0 + 12.5, isol + 1, icz + Z_AXE + 0.5);
    }

    /** Abscisse du couloir. */
    public static double xCouloir(int icx) {
        // With PENTE_DX = 5, X0 + 9 = −22 is also the x where the tunnel starts (X0 + PENTE_DX +
        // 4).
        return icx + X0 + COULOIR_DX;
    }

    /** Point de départ de la glissade (haut de la rampe). */
    public static class_243 posteGlissade(int icx, int icz, int isol) {
        // Pied repose directement sur le sommet de la rampe (sol+5),
        // centré sur la piste du couloir (z=-14).
        return new class_243(icx + X0 + 0.5, isol + 5, icz + Z_AXE + 6.5);
    }

    /** Point de départ du plongeoir (sur la plateforme). */
    public static class_243 postePlongeoir(int icx, int icz, int isol) {
        // Feet rest on top of the platform, which is laid at sol + TOUR_H.
        return new class_243(icx + TOUR_X + 0.5, isol + TOUR_H + 1, icz + TOUR_Z + 0.5);
    }

    /** Départ de la ligne droite. */
    public static class_243 postePlat(int icx, int icz, int isol) {
        // Centre lane of the straight, z = Z_AXE + 10.
        return new class_243(icx + X0 + 0.5, isol + 1, icz + Z_AXE + 10.5);
    }

    /** Hauteur de la plateforme du plongeoir au-dessus du sol. */
    public static int hauteurPlongeoir() {
        return TOUR_H;
    }

    // ───────────────────────────────────────────────────────────────────

    /** Vide l'air au-dessus des pistes et autour de la tour. */
    private static void degage() {
        // The track area spans x X0..X0+19 with one block to spare on each side, and z from the
        // wall lane to the straight's outer border plus one. Around the tower, a 7 × 7 column is
        // cleared up to three blocks above the platform.
        class_2680 air = class_2246.field_10124.method_9564();
        // Neuf blocs de haut au-dessus des pistes.
        for (int x = X0 - 1; x <= X0 + 20; x++)
            for (int z = Z_AXE - 3; z <= Z_AXE + 12; z++)
                for (int y = 1; y <= 9; y++) pose(x, sol + y, z, air);
        // Colonne d'air autour de la tour du plongeoir.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                for (int y = 1; y <= TOUR_H + 3; y++)
                    pose(TOUR_X + dx, sol + y, TOUR_Z + dz, air);
    }

    /** Surface balisée du couloir : trois dalles de large, bordées de chaque côté. */
    private static void piste() {
        for (int x = X0; x <= X0 + 19; x++) {
            for (int dz = -DEMI_PISTE; dz <= DEMI_PISTE; dz++) {
                // The outer rows at ±2 are border and the inner three are slabs, five blocks wide
                // in all.
                class_2680 b = Math.abs(dz) == DEMI_PISTE
                        ? BlastSols.BORDURE().method_9564()
                        : BlastSols.DALLE().method_9564();
                pose(x, sol, Z_AXE + dz, b);
            }
        }
    }

    /** Muret en travers de la piste, avec son libellé au-dessus. */
    private static void muret(int x, int hauteur, class_2248 matiere, String cle) {
        for (int dz = -DEMI_PISTE; dz <= DEMI_PISTE; dz++)
            for (int y = 1; y <= hauteur; y++)
                pose(x, sol + y, Z_AXE + dz, matiere.method_9564());
        // Walls of 3 or more get a different label colour.
        panneau(x, sol + hauteur + 1.4, Z_AXE,
                class_2561.method_43471(cle).method_27692(hauteur >= 3 ? class_124.field_1076 : class_124.field_1068));
    }

    /** Mur de grimpe — deux blocs d'épaisseur, trois de haut plus un rebord. */
    private static void paroi(int x) {
        for (int dx = 0; dx <= 1; dx++)
            for (int dz = -DEMI_PISTE; dz <= DEMI_PISTE; dz++) {
                for (int y = 1; y <= 3; y++) pose(x + dx, sol + y, Z_AXE + dz, BlastSols.MUR_BONBON());
                // The ledge at sol + 4 caps the three blocks of wall.
                pose(x + dx, sol + 4, Z_AXE + dz, BlastSols.BORDURE().method_9564());
            }
        panneau(x, sol + 7, Z_AXE, class_2561.method_43471("blastpunk.parcours.paroi")
                .method_27692(class_124.field_1076));
    }

    /** Rampe de glisse : un palier haut, une descente en marches, puis un tunnel bonbon. */
    private static void glissade() {
        int z = Z_AXE + 6;
        // Palier de départ, puis descente en marches.
        for (int x = X0; x < X0 + PENTE_DX; x++) surface(x, z, PENTE_DX);
        // After the start landing, the steps drop one block per x, from X0 + 5 to X0 + 8.
        int[] paliers = {5, 4, 3, 2};
        for (int i = 0; i < paliers.length; i++) surface(X0 + PENTE_DX + i, z, paliers[i]);
        // Tunnel : chemin au sol, parois et toit en bonbon.
        for (int x = X0 + PENTE_DX + 4; x <= X0 + 19; x++) {
            // The middle lane has its path at sol + 1 and its roof at sol + 3, which leaves one
            // block of headroom.
            for (int dz = -1; dz <= 1; dz++) {
                pose(x, sol + 1, z + dz, BlastSols.CHEMIN());
                pose(x, sol + 3, z + dz, BlastSols.MUR_BONBON());
                if (Math.abs(dz) == 1) pose(x, sol + 2, z + dz, BlastSols.MUR_BONBON());
            }
        }
        panneau(X0 + 2, sol + 7, z, class_2561.method_43471("blastpunk.parcours.glissade")
                .method_27692(class_124.field_1076));
    }

    /** Bande de roche de trois de large, haute de {@code h - 1}, coiffée d'une dalle. */
    private static void surface(int x, int z, int h) {
        for (int dz = -1; dz <= 1; dz++) {
            for (int y = 1; y < h; y++) pose(x, sol + y, z + dz, BlastSols.ROCHE());
            // The slab replaces the top rock at sol + h − 1, so feet rest at sol + h. With h = 5
            // the slab is at sol + 4 and the feet at sol + 5, as posteGlissade expects.
            pose(x, sol + h - 1, z + dz, BlastSols.DALLE().method_9564());
        }
    }

    /** Ligne droite à plat. */
    private static void ligneDroite() {
        int z = Z_AXE + 10;
        for (int x = X0; x <= X0 + 19; x++)
            for (int dz = -1; dz <= 1; dz++) pose(x, sol, z + dz,
                    Math.abs(dz) == 1 ? BlastSols.BORDURE().method_9564() : BlastSols.DALLE().method_9564());
        panneau(X0 + 2, sol + 2.2, z, class_2561.method_43471("blastpunk.parcours.plat")
                .method_27692(class_124.field_1068));
    }

    /** Tour de plongeoir : pilier, plateforme et échelle. */
    private static void plongeoir() {
        // Pilier plein jusqu'à la plateforme.
        for (int y = 1; y <= TOUR_H - 1; y++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    // The pillar stops one block short so the platform caps it at sol + TOUR_H.
                    pose(TOUR_X + dx, sol + y, TOUR_Z + dz, BlastSols.BORDURE().method_9564());
                }
        // Plateforme au sommet.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                pose(TOUR_X + dx, sol + TOUR_H, TOUR_Z + dz, class_2246.field_10434.method_9564());
        // Échelle contre la face sud du pilier, jusqu'au-dessus de la plateforme.
        class_2680 echelle = class_2246.field_9983.method_9564()
                .method_11657(class_2399.field_11253, class_2350.field_11035);
        // The ladder stands at TOUR_Z + 2, just past the pillar's edge at TOUR_Z + 1. It runs one
        // block above the platform so it can be stepped off.
        for (int y = 1; y <= TOUR_H + 1; y++) {
            pose(TOUR_X, sol + y, TOUR_Z + 2, echelle);
        }
        // Anneau de blocs au sol autour du pied de la tour.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                if (Math.abs(dx) > 1 || Math.abs(dz) > 1)
                    pose(TOUR_X + dx, sol, TOUR_Z + dz, class_2246.field_10028.method_9564());
        panneau(TOUR_X, sol + TOUR_H + 2, TOUR_Z, class_2561.method_43471("blastpunk.parcours.roulade")
                .method_27692(class_124.field_1076));
    }

    private static void pose(int lx, int y, int lz, class_2680 etat) {
        monde.method_8652(new class_2338(cx + lx, y, cz + lz), etat, FLAGS);
    }

    private static void pose(int lx, int y, int lz, class_2248 bloc) {
        pose(lx, y, lz, bloc.method_9564());
    }

    /** Libellé flottant : armor stand marqueur, invisible et sans gravité. */
    private static void panneau(double lx, double y, double lz, class_2561 texte) {
        // The +0.5 centres the stand on the block.
        class_1531 marqueur = new class_1531(monde, cx + lx + 0.5, y, cz + lz + 0.5);
        class_2487 nbt = new class_2487();
        // Saves the stand's state, sets the three flags, then loads it back, so every other saved
        // field keeps its value.
        marqueur.method_5647(nbt);
        nbt.method_10556("Marker", true);
        nbt.method_10556("Invisible", true);
        nbt.method_10556("NoBasePlate", true);
        marqueur.method_5651(nbt);
        marqueur.method_5648(true);
        marqueur.method_5875(true);
        marqueur.method_5684(true);
        marqueur.method_5803(true);
        marqueur.method_5665(texte);
        // The name shows only when a text is given.
        marqueur.method_5880(texte != null);
        monde.method_8649(marqueur);
    }
}

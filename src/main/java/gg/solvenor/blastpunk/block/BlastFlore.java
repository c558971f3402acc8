/*
 * Registers the Blastpunk plant blocks once: init builds nine cross-shaped plants and two flat
 * ground carpets through croix or tapis. Both helpers take their settings from one builder,
 * reglages, and end in pose, which registers the block under the blastpunk namespace and appends
 * it to PERCES. Each block is a Plante whose outline is a fixed box chosen when it is created. The
 * static fields stay null until init has run, and perces stays empty until then.
 */
package gg.solvenor.blastpunk.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * La flore de Blastpunk: des plantes en croix et des tapis posés au sol, sans
 * collision ni opacité, incassables et sans butin.
 */
public final class BlastFlore {
    private BlastFlore() {}

    /**
     * Guards init so that a second call returns at once instead of registering the same ids again.
     */
    private static boolean fait = false;

    /** Tous les blocs de flore perçables. */
    private static final List<class_2248> PERCES = new ArrayList<>();

    private static class_2248 HERBE_COURTE;
    private static class_2248 HERBE_HAUTE_BAS;
    private static class_2248 HERBE_HAUTE_HAUT;
    private static class_2248 FOUGERE;
    private static class_2248 FOUGERE_HAUTE_BAS;
    private static class_2248 FOUGERE_HAUTE_HAUT;
    private static class_2248 BROUSSAILLE;
    private static class_2248 FLEURS;
    private static class_2248 CHAMPIGNONS;
    private static class_2248 PETALES;
    private static class_2248 TAPIS_MOUSSE;

    /**
     * Creation order fixes the order of PERCES: the nine cross plants first, then petales and
     * tapis_mousse. Each height is the top of the outline box in block units, so the lower halves
     * of the tall grass and tall fern reach the full 1.0 while their tops stop lower.
     */
    public static void init() {
        if (fait) return;
        fait = true;

        HERBE_COURTE = croix("herbe_courte", class_3620.field_15999, 0.8);
        HERBE_HAUTE_BAS = croix("herbe_haute_bas", class_3620.field_15999, 1.0);
        HERBE_HAUTE_HAUT = croix("herbe_haute_haut", class_3620.field_15999, 0.8);
        FOUGERE = croix("fougere", class_3620.field_15995, 0.8);
        FOUGERE_HAUTE_BAS = croix("fougere_haute_bas", class_3620.field_15995, 1.0);
        FOUGERE_HAUTE_HAUT = croix("fougere_haute_haut", class_3620.field_15995, 0.9);
        BROUSSAILLE = croix("broussaille", class_3620.field_15996, 0.75);
        FLEURS = croix("fleurs", class_3620.field_16030, 0.75);
        CHAMPIGNONS = croix("champignons", class_3620.field_16020, 0.45);
        PETALES = tapis("petales", class_3620.field_16030);
        TAPIS_MOUSSE = tapis("tapis_mousse", class_3620.field_16004);
    }

    /**
     * Returns the live list rather than a copy, so callers see every block that pose has added so
     * far.
     */
    public static List<class_2248> perces() { return PERCES; }

    /** Une plante en croix: physiquement traversable, la lumière passe. */
    private static class_2248 croix(String nom, class_3620 couleur, double hauteur) {
        // The outline spans 0.1 to 0.9 on both horizontal axes and 0 to hauteur upward. For
        // champignons, hauteur 0.45 gives a box 0.8 wide and 0.45 tall. Only cross plants get the
        // extra method_49229 setting.
        return pose(nom, new Plante(
                reglages(couleur, class_2498.field_11535).method_49229(class_4970.class_2250.field_10657),
                class_259.method_1081(0.1, 0.0, 0.1, 0.9, hauteur, 0.9)));
    }

    /** Un tapis bas au sol: les pétales, la mousse épaisse. */
    private static class_2248 tapis(String nom, class_3620 couleur) {
        // The box covers the whole block footprint and rises 0.0625, a sixteenth of a block,
        // whatever the colour.
        return pose(nom, new Plante(
                reglages(couleur, class_2498.field_28696),
                class_259.method_1081(0.0, 0.0, 0.0, 1.0, 0.0625, 1.0)));
    }

    private static class_2248 pose(String nom, class_2248 bloc) {
        // The instance returned by registration is the one stored in PERCES and handed back to the
        // caller.
        class_2248 b = class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("blastpunk", nom), bloc);
        PERCES.add(b);
        return b;
    }

    private static class_4970.class_2251 reglages(class_3620 couleur, class_2498 son) {
        // Shared by both shapes: only colour and sound vary. The four trailing predicates answer
        // false for every state, world, position and spawn type.
        return class_4970.class_2251.method_9637()
                .method_31710(couleur).method_9626(son)
                .method_9634().method_22488()
                .method_9629(-1.0F, 3.6E06F).method_42327().method_45477()
                .method_50012(class_3619.field_15972)
                .method_26236((s, w, p) -> false)
                .method_26243((s, w, p) -> false)
                .method_26245((s, w, p) -> false)
                .method_26235((s, w, p, type) -> false);
    }

    /** Une plante dont le contour est la forme donnée. */
    public static final class Plante extends class_2248 {
        /**
         * One shape object per block, built once and returned on every outline query.
         */
        private final class_265 forme;

        public Plante(class_4970.class_2251 reglages, class_265 forme) {
            super(reglages);
            this.forme = forme;
        }

        @Override
        protected class_265 method_9530(class_2680 etat, class_1922 vue, class_2338 pos, class_3726 ctx) {
            // Ignores state, view, position and context, so every placed copy of a given plant has
            // the same outline.
            return forme;
        }
    }

    /**
     * Each of these accessors returns null until init has run.
     */
    public static class_2248 HERBE_COURTE() { return HERBE_COURTE; }
    public static class_2248 HERBE_HAUTE_BAS() { return HERBE_HAUTE_BAS; }
    public static class_2248 HERBE_HAUTE_HAUT() { return HERBE_HAUTE_HAUT; }
    public static class_2248 FOUGERE() { return FOUGERE; }
    public static class_2248 FOUGERE_HAUTE_BAS() { return FOUGERE_HAUTE_BAS; }
    public static class_2248 FOUGERE_HAUTE_HAUT() { return FOUGERE_HAUTE_HAUT; }
    public static class_2248 BROUSSAILLE() { return BROUSSAILLE; }
    public static class_2248 FLEURS() { return FLEURS; }
    public static class_2248 CHAMPIGNONS() { return CHAMPIGNONS; }
    public static class_2248 PETALES() { return PETALES; }
    public static class_2248 TAPIS_MOUSSE() { return TAPIS_MOUSSE; }
}

/*
 * Registers the solid ground blocks under the blastpunk namespace, once per run thanks to the fait
 * flag. init creates twenty-two plain blocks through sol, then triggers BlastFlore.init, and only
 * then registers tronc. The flora therefore lands in the registry between the ground blocks and
 * the trunk. Every block here takes its settings from reglages and differs only in map colour and
 * sound set. The accessors read static fields that stay null before init.
 */
package gg.solvenor.blastpunk.block;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2465;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Les sols de Blastpunk: des blocs pleins et incassables, sans butin, chacun
 * avec sa couleur de carte et son jeu de sons.
 */
public final class BlastSols {
    private BlastSols() {}

    /**
     * Set before any registration, so a repeated call to init returns early.
     */
    private static boolean fait = false;

    /**
     * Filled by init, with one registry id each. Most ids carry the sol_ prefix, but feuillage,
     * mur_bonbon, feuillage_rose and tronc do not.
     */
    private static class_2248 HERBE, HERBE_VIVE, TERRE, PIERRE, ROCHE, SABLE, DALLE, CHEMIN;
    private static class_2248 BORDURE, PLANCHER, TRONC, FEUILLAGE, MUR_BONBON, FEUILLAGE_ROSE;
    private static class_2248 GRAVIER, MOUSSE, ROCHE_MOUILLEE, NEIGE;
    private static class_2248 SABLE_ROUGE, ARGILE, ARGILE_ORANGE, PODZOL, TERRE_SECHE;

    public static void init() {
        if (fait) return;
        fait = true;

        // Colour and sound pairs repeat across blocks. ROCHE and DALLE, for example, share both,
        // so only their ids tell them apart in the registry.
        HERBE = sol("sol_herbe", class_3620.field_15997, class_2498.field_11535);
        HERBE_VIVE = sol("sol_herbe_vive", class_3620.field_16001, class_2498.field_28697);
        TERRE = sol("sol_terre", class_3620.field_16000, class_2498.field_11529);
        PIERRE = sol("sol_pierre", class_3620.field_15976, class_2498.field_11544);
        ROCHE = sol("sol_roche", class_3620.field_16025, class_2498.field_11544);
        SABLE = sol("sol_sable", class_3620.field_15986, class_2498.field_11526);
        DALLE = sol("sol_dalle", class_3620.field_16025, class_2498.field_11544);
        CHEMIN = sol("sol_chemin", class_3620.field_15986, class_2498.field_11529);
        BORDURE = sol("sol_bordure", class_3620.field_15986, class_2498.field_11544);
        PLANCHER = sol("sol_planche", class_3620.field_15996, class_2498.field_11547);
        FEUILLAGE = sol("feuillage", class_3620.field_15995, class_2498.field_11535);
        MUR_BONBON = sol("mur_bonbon", class_3620.field_16030, class_2498.field_11544);
        FEUILLAGE_ROSE = sol("feuillage_rose", class_3620.field_16030, class_2498.field_11535);
        GRAVIER = sol("sol_gravier", class_3620.field_16023, class_2498.field_11544);
        MOUSSE = sol("sol_mousse", class_3620.field_16004, class_2498.field_28697);
        ROCHE_MOUILLEE = sol("sol_roche_mouillee", class_3620.field_33532, class_2498.field_11544);
        NEIGE = sol("sol_neige", class_3620.field_16022, class_2498.field_11548);
        SABLE_ROUGE = sol("sol_sable_rouge", class_3620.field_15987, class_2498.field_11526);
        ARGILE = sol("sol_argile", class_3620.field_15987, class_2498.field_11544);
        ARGILE_ORANGE = sol("sol_argile_orange", class_3620.field_15981, class_2498.field_11544);
        PODZOL = sol("sol_podzol", class_3620.field_16017, class_2498.field_11529);
        TERRE_SECHE = sol("sol_terre_seche", class_3620.field_16000, class_2498.field_11529);

        // Keeps flora registration inside the same one-time sequence. BlastFlore guards itself, so
        // a direct call made earlier or later just returns.
        BlastFlore.init();

        // Unlike the others, tronc is built as a class_2465 rather than a plain class_2248. It
        // uses the same colour and sound as PLANCHER.
        TRONC = class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("blastpunk", "tronc"),
                new class_2465(reglages(class_3620.field_15996, class_2498.field_11547)));
    }

    /**
     * Builds a plain block from reglages and returns the instance that the registry stored.
     */
    private static class_2248 sol(String nom, class_3620 couleur, class_2498 son) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("blastpunk", nom),
                new class_2248(reglages(couleur, son)));
    }

    /**
     * Uses the same strength, method_42327 and piston settings as the flora builder, but without
     * the extra calls and predicates that builder adds.
     */
    private static class_4970.class_2251 reglages(class_3620 couleur, class_2498 son) {
        return class_4970.class_2251.method_9637().method_31710(couleur).method_9626(son)
                .method_9629(-1.0F, 3.6E06F)
                .method_42327()
                .method_50012(class_3619.field_15972);
    }

    /**
     * These return null before init.
     */
    public static class_2248 HERBE() { return HERBE; }
    public static class_2248 HERBE_VIVE() { return HERBE_VIVE; }
    public static class_2248 TERRE() { return TERRE; }
    public static class_2248 PIERRE() { return PIERRE; }
    public static class_2248 ROCHE() { return ROCHE; }
    public static class_2248 SABLE() { return SABLE; }
    public static class_2248 DALLE() { return DALLE; }
    public static class_2248 CHEMIN() { return CHEMIN; }
    public static class_2248 BORDURE() { return BORDURE; }
    public static class_2248 PLANCHER() { return PLANCHER; }
    public static class_2248 TRONC() { return TRONC; }
    public static class_2248 FEUILLAGE() { return FEUILLAGE; }
    public static class_2248 MUR_BONBON() { return MUR_BONBON; }
    public static class_2248 FEUILLAGE_ROSE() { return FEUILLAGE_ROSE; }
    public static class_2248 GRAVIER() { return GRAVIER; }
    public static class_2248 MOUSSE() { return MOUSSE; }
    public static class_2248 ROCHE_MOUILLEE() { return ROCHE_MOUILLEE; }
}

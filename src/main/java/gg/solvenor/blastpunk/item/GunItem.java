package gg.solvenor.blastpunk.item;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Une arme. L'arme possédée du joueur vit dans sa pile (composant de données
 * {@code frag_*}) ; à défaut, l'item peut porter une arme par défaut.
 */
public class GunItem extends class_1792 {

    // Clés du composant de données des armes possédées.
    public static final String CLE_ARME      = "frag_arme";
    /**
     * These keys are read and written only through the helpers below. PlastronItem uses the same
     * literal "frag_rarete" for its own rarity.
     */
    public static final String CLE_RARETE    = "frag_rarete";
    public static final String CLE_MUN       = "frag_mun";
    public static final String CLE_TIR       = "frag_tir";
    public static final String CLE_RECHARGE  = "frag_recharge";
    public static final String CLE_RECHARGE_TOTAL = "frag_recharge_total";

    private final String armeParDefaut; // arme portée par l'item lui-même, sinon null

    public GunItem(class_1792.class_1793 settings, String armeParDefaut) {
        super(settings);
        this.armeParDefaut = armeParDefaut;
    }

    public GunItem(class_1792.class_1793 settings) {
        this(settings, null);
    }

    /** Identifiant d'arme par défaut de l'item (null si aucun). */
    public String armeParDefaut() { return armeParDefaut; }

    // ---- Données de la pile ----

    /** Le compound de la pile (neuf si absent : jamais de NPE). */
    public static class_2487 tag(class_1799 pile) {
        // If the stack has no component, this returns a new empty compound, so readers fall back
        // to their defaults instead of failing on null. Setters always write the compound back
        // with poseTag rather than relying on edits to the returned compound.
        class_9279 composant = pile.method_57824(class_9334.field_49628);
        return composant == null ? new class_2487() : composant.method_57461();
    }

    /** Réécrit le compound de la pile. */
    public static void poseTag(class_1799 pile, class_2487 tag) {
        pile.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
    }

    /**
     * A weapon id stored on the stack takes precedence over the item's default. The default counts
     * only if Guns knows it, and the id returned is the definition's. Returns null for a null or
     * empty stack.
     */
    public static String gunId(class_1799 pile) {
        if (pile == null || pile.method_7960()) return null;
        class_2487 tag = tag(pile);
        if (tag.method_10545(CLE_ARME)) return tag.method_10558(CLE_ARME);
        if (pile.method_7909() instanceof GunItem g && g.armeParDefaut != null) {
            GunDef arme = Guns.get(g.armeParDefaut);
            return arme == null ? null : arme.id();
        }
        return null;
    }

    /** La rareté de l'arme : celle de la pile, sinon celle de sa définition. */
    public static BlastRarity rarete(class_1799 pile) {
        // Order of precedence: the stack's stored rarity, then the definition's rarity, then
        // COMMUN for an empty stack or an unknown weapon.
        if (pile == null || pile.method_7960()) return BlastRarity.COMMUN;
        class_2487 tag = tag(pile);
        if (tag.method_10545(CLE_RARETE)) return BlastRarity.parId(tag.method_10558(CLE_RARETE));
        GunDef arme = Guns.get(gunId(pile));
        return arme == null ? BlastRarity.COMMUN : arme.rarete();
    }

    /**
     * With no stored count, a full magazine from the definition is reported. An unknown weapon or
     * empty stack gives 0.
     */
    public static int munitions(class_1799 pile) {
        if (pile == null || pile.method_7960()) return 0;
        class_2487 tag = tag(pile);
        if (tag.method_10545(CLE_MUN)) return tag.method_10550(CLE_MUN);
        GunDef arme = Guns.get(gunId(pile));
        return arme == null ? 0 : arme.chargeur();
    }

    /**
     * An absent key reads as 0, so an unfired stack reports tick 0.
     */
    public static long dernierTir(class_1799 pile) { return tag(pile).method_10537(CLE_TIR); }

    public static long finRechargement(class_1799 pile) { return tag(pile).method_10537(CLE_RECHARGE); }

    public static int rechargementTotal(class_1799 pile) { return tag(pile).method_10550(CLE_RECHARGE_TOTAL); }

    public static GunDef def(class_1799 pile) { return Guns.get(gunId(pile)); }

    /**
     * LE SENS DU RECUL d'une arme (+1 droite, -1 gauche), dérivé d'un hachage
     * de son identité de BASE ({@link Guns#base}) : deux exemplaires du même
     * type penchent pareil.
     */
    public static int sensDuRecul(String armeDeBase) {
        // Null or empty falls back to right (+1). The int overflow in the loop wraps
        // deterministically, and only bit 7 of the result matters. Example: "a" gives h = 97, and
        // 97 >>> 7 is 0, so +1.
        if (armeDeBase == null || armeDeBase.isEmpty()) return 1;
        int h = 0;
        for (int i = 0; i < armeDeBase.length(); i++) h = h * 131 + armeDeBase.charAt(i);
        return (h >>> 7 & 1) == 0 ? 1 : -1;
    }

    /**
     * Le motif de recul d'une arme d'après sa famille : assaut, smg,
     * mitrailleuse et magie ont le leur, la mêlée n'en a pas (null), les
     * autres un motif simple.
     */
    private static String formeDuRecul(GunDef d) {
        // A null result makes the tooltip skip the recoil line entirely.
        return switch (d.famille()) {
            case "assaut", "smg", "mitrailleuse", "magie" -> d.famille();
            case "melee" -> null;
            default -> "simple";
        };
    }

    // Setters : réécrivent le compound de la pile.
    public static void setMunitions(class_1799 pile, int n) {
        class_2487 tag = tag(pile);
        // Negative counts are stored as 0.
        tag.method_10569(CLE_MUN, Math.max(0, n));
        poseTag(pile, tag);
    }

    public static void setDernierTir(class_1799 pile, long tick) {
        class_2487 tag = tag(pile);
        tag.method_10544(CLE_TIR, tick);
        poseTag(pile, tag);
    }

    /**
     * End tick and total duration are always written in the same compound, so both values change
     * together.
     */
    public static void setRechargement(class_1799 pile, long finTick, int total) {
        class_2487 tag = tag(pile);
        tag.method_10544(CLE_RECHARGE, finTick);
        tag.method_10569(CLE_RECHARGE_TOTAL, total);
        poseTag(pile, tag);
    }

    /** Fabrique une pile d'arme possédée (composant pré-rempli de la définition). */
    public static class_1799 pile(class_1792 objet, GunDef def) {
        // Every key is pre-filled, so readers never use the fallbacks for this stack. The magazine
        // starts full, and both ticks start at 0.
        class_1799 pile = new class_1799(objet);
        class_2487 tag = new class_2487();
        tag.method_10582(CLE_ARME, def.id());
        tag.method_10582(CLE_RARETE, def.rarete().id);
        tag.method_10569(CLE_MUN, def.chargeur());
        tag.method_10544(CLE_TIR, 0L);
        tag.method_10544(CLE_RECHARGE, 0L);
        tag.method_10569(CLE_RECHARGE_TOTAL, 0);
        poseTag(pile, tag);
        return pile;
    }

    // ---- Apparence de la pile ----

    @Override
    public class_2561 method_7864(class_1799 pile) {
        GunDef d = def(pile);
        if (d == null) return super.method_7864(pile);
        // The translation key uses the base id, so variants sharing a base share a name. Only the
        // colour follows the rarity.
        return class_2561.method_43471("blastpunk.arme." + Guns.base(d.id())).method_27692(d.rarete().format);
    }

    @Override
    public void method_7851(class_1799 pile, class_1792.class_9635 ctx, List<class_2561> lignes, class_1836 type) {
        GunDef d = def(pile);
        if (d == null) {
            lignes.add(class_2561.method_43471("blastpunk.arme.inconnue").method_27692(class_124.field_1079));
            return;
        }
        // En-tête : famille · rareté.
        lignes.add(class_2561.method_43471("blastpunk.arme.famille." + d.famille())
                .method_10852(class_2561.method_43470(" · "))
                .method_10852(d.rarete().nom())
                .method_27692(class_124.field_1080));
        lignes.add(chiffre("blastpunk.arme.degats", arrondi(d.degatsReels()), class_124.field_1068));
        if (d.plombs() > 1) lignes.add(chiffre("blastpunk.arme.plombs", String.valueOf(d.plombs()), class_124.field_1068));
        // 20 ticks per second divided by ticks per shot; the max(1) avoids division by zero.
        // Example: 4 ticks gives "5/s", 3 ticks gives "6.7/s".
        lignes.add(chiffre("blastpunk.arme.cadence", arrondi(20f / Math.max(1, d.cadenceTicks())) + "/s", class_124.field_1068));
        // DPS et multiplicateur de tête : lignes mises en avant.
        lignes.add(chiffre("blastpunk.arme.dps", arrondi(d.dps()), class_124.field_1054));
        lignes.add(chiffre("blastpunk.arme.tete", "x" + arrondi(d.multTete()), class_124.field_1054));
        lignes.add(chiffre("blastpunk.arme.portee", arrondi(d.portee()) + " m", class_124.field_1080));
        // Le motif de recul et son sens (droite ou gauche).
        String forme = formeDuRecul(d);
        if (forme != null) {
            class_2561 sens = class_2561.method_43471(sensDuRecul(Guns.base(d.id())) > 0
                    ? "blastpunk.arme.motif.droite" : "blastpunk.arme.motif.gauche");
            lignes.add(class_2561.method_43471("blastpunk.arme.recul").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(" ")
                            .method_10852(class_2561.method_43469("blastpunk.arme.motif." + forme, sens))
                            .method_27692(class_124.field_1075)));
        }
        // A magazine size of 0 means the weapon uses no ammo, so it shows a single line instead.
        if (d.chargeur() > 0) {
            lignes.add(chiffre("blastpunk.arme.chargeur", munitions(pile) + " / " + d.chargeur(), class_124.field_1080));
            lignes.add(class_2561.method_43471("blastpunk.munition." + d.typeMunition())
                    .method_27692(class_124.field_1063));
        } else {
            lignes.add(class_2561.method_43471("blastpunk.arme.sans_munition").method_27692(class_124.field_1063));
        }
        lignes.add(class_2561.method_43471(d.description())
                .method_27695(class_124.field_1063, class_124.field_1056));
    }

    private static class_2561 chiffre(String cle, String valeur, class_124 couleur) {
        return class_2561.method_43471(cle).method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(" " + valeur).method_27692(couleur));
    }

    private static String arrondi(float v) {
        // Values within 0.05 of an integer print as that integer, others with one decimal.
        // Example: 2.96 gives "3", 2.94 gives "2.9".
        if (Math.abs(v - Math.round(v)) < 0.05f) return String.valueOf(Math.round(v));
        return String.valueOf(Math.round(v * 10f) / 10f);
    }

    // ---- Usage : pas d'utilisation vanilla ----

    /** Le clic droit ne lance pas d'utilisation vanilla. */
    @Override
    public class_1271<class_1799> method_7836(class_1937 monde, class_1657 joueur, class_1268 main) {
        // Passing with the held stack starts no use animation or hold.
        return class_1271.method_22430(joueur.method_5998(main));
    }

    /** Une arme ne casse pas de blocs. */
    @Override
    public boolean method_7885(class_2680 etat, class_1937 monde, class_2338 pos, class_1657 joueur) {
        // Returning false stops the holder from breaking blocks.
        return false;
    }
}

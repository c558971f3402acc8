package gg.solvenor.blastpunk.item;

import gg.solvenor.blastpunk.BlastPunk;
import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** Les objets du mode : une arme par famille, des munitions par calibre, des soins, le plastron et les jetables. */
public final class BlastItems {
    private BlastItems() {}

    /**
     * Insertion order is kept, so toutesLesArmes lists the weapons in the order they were
     * registered.
     */
    private static final Map<String, class_1792> ARMES  = new LinkedHashMap<>();
    /** Indexe par type de munition (voir {@link AmmoItem}). */
    private static final class_1792[] MUNITIONS    = new class_1792[6];
    /** Indexes par nom de soin (voir {@link HealItem}). */
    private static final Map<String, class_1792> SOINS     = new LinkedHashMap<>();
    /** Indexes par nom de jetable (voir {@link ThrowableItem}). */
    private static final Map<String, class_1792> JETABLES  = new LinkedHashMap<>();
    /** Le plastron — un seul objet, decline par rarete. */
    public static class_1792 PLASTRON;

    private static final class_5321<class_1761> GROUPE = class_5321.method_29179(
            class_7924.field_44688, BlastPunk.id("blastpunk"));

    public static void init() {
        // Items are only registered once. A second call returns here as long as at least one
        // weapon was registered.
        if (!ARMES.isEmpty()) return; // deja enregistre
        Guns.init();

        // Une arme par famille : on n'enregistre que les bases. Toutes les variantes d'une
        // famille s'appuient dessus.
        for (GunDef base : Guns.bases()) {
            // One item per base, with a stack size of 1. Every variant of the family is carried by
            // this single item.
            class_1792 objet = class_2378.method_10230(class_7923.field_41178, BlastPunk.id("arme_" + base.id()),
                    new GunItem(new class_1792.class_1793().method_7889(1), base.id()));
            ARMES.put(base.id(), objet);
        }

        // The array slot and the type byte must match, following the order of AmmoItem.PLAFONDS.
        MUNITIONS[0] = munition("mun_legere",    (byte) 0, 99);
        MUNITIONS[1] = munition("mun_lourde",    (byte) 1, 99);
        MUNITIONS[2] = munition("mun_obus",      (byte) 2, 40);
        MUNITIONS[3] = munition("mun_energie",   (byte) 3, 99);
        MUNITIONS[4] = munition("mun_roquette",  (byte) 4, 12);
        MUNITIONS[5] = munition("mun_magie",     (byte) 5, 60);

        soin("bandage",      15f,  0f,  60, 5);
        soin("trousse",      -1f,  0f, 120, 2);
        soin("fiole_verte",   0f, 25f,  60, 4);
        soin("potion_rose",   0f, -1f, 100, 2);
        soin("sucette",      10f, 10f,  30, 3);

        PLASTRON = class_2378.method_10230(class_7923.field_41178, BlastPunk.id("plastron_bulle"),
                new PlastronItem(new class_1792.class_1793()));

        jetable("grenade_confetti", 3);
        jetable("grenade_fumee",    2);
        jetable("pot_de_miel",      2);

        class_2378.method_39197(class_7923.field_44687, GROUPE, FabricItemGroup.builder()
                .method_47320(() -> pileArme("tourniquet", BlastRarity.RARE))
                .method_47321(class_2561.method_43471("itemGroup.blastpunk.blastpunk"))
                .method_47317((ctx, entrees) -> {
                    // Le catalogue regroupe tout ce qu'un joueur peut avoir entre les mains :
                    // armes, munitions, soins, plastrons et jetables.
                    for (GunDef d : Guns.all()) {
                        // The catalogue lists every variant. Variants that do not resolve to an
                        // item give an empty stack and are skipped.
                        class_1799 pile = pileArme(d.id(), d.rarete());
                        if (!pile.method_7960()) entrees.method_45420(pile);
                    }
                    // Calibre slots that are not filled stay null and are skipped.
                    for (class_1792 m : MUNITIONS) if (m != null) entrees.method_45421(m);
                    for (class_1792 s : SOINS.values()) entrees.method_45421(s);
                    for (BlastRarity r : new BlastRarity[] {
                            BlastRarity.COMMUN, BlastRarity.RARE, BlastRarity.LEGENDAIRE }) {
                        entrees.method_45420(PlastronItem.pile(PLASTRON, r));
                    }
                    for (class_1792 j : JETABLES.values()) entrees.method_45421(j);
                })
                .method_47324());
    }

    private static class_1792 munition(String nom, byte type, int parPile) {
        return class_2378.method_10230(class_7923.field_41178, BlastPunk.id(nom),
                new AmmoItem(new class_1792.class_1793(), type, parPile));
    }

    private static void soin(String nom, float vie, float bouclier, int ticks, int parPile) {
        SOINS.put(nom, class_2378.method_10230(class_7923.field_41178, BlastPunk.id(nom),
                new HealItem(new class_1792.class_1793(), vie, bouclier, ticks, parPile)));
    }

    private static void jetable(String nom, int parPile) {
        JETABLES.put(nom, class_2378.method_10230(class_7923.field_41178, BlastPunk.id(nom),
                new ThrowableItem(new class_1792.class_1793(), nom, parPile)));
    }

    public static class_1792 arme(String gunId) {
        if (gunId == null) return null;
        // gunId peut etre n'importe quelle variante ; on remonte a la base qui porte l'item.
        return ARMES.get(Guns.base(gunId));
    }

    public static class_1792 munition(byte type) {
        return type >= 0 && type < MUNITIONS.length ? MUNITIONS[type] : null;
    }

    public static class_1792 soin(String soinId) {
        return soinId == null ? null : SOINS.get(soinId);
    }

    public static class_1792 jetable(String jetableId) {
        return jetableId == null ? null : JETABLES.get(jetableId);
    }

    /** Une arme precise a rendre au joueur, a la rarete demandee (commune par defaut). */
    public static class_1799 pileArme(String gunId, BlastRarity r) {
        // On prend la variante a la rarete demandee et l'item de sa famille.
        GunDef d = Guns.variante(gunId, r == null ? BlastRarity.COMMUN : r);
        // Returns an empty stack rather than null, so callers only test for emptiness.
        if (d == null) return class_1799.field_8037;
        class_1792 objet = ARMES.get(Guns.base(d.id()));
        return objet == null ? class_1799.field_8037 : GunItem.pile(objet, d);
    }

    public static class_1799 pileMunition(byte type, int n) {
        return pleine(munition(type), n);
    }

    public static class_1799 pileSoin(String soinId) {
        // Le plastron passe par sa propre pile (variante a rarete), pas par la table des soins.
        if ("plastron_bulle".equals(soinId)) return pilePlastron(BlastRarity.COMMUN);
        // MAX_VALUE asks for a full stack. pleine caps it at the item's maximum stack size.
        return pleine(SOINS.get(soinId), Integer.MAX_VALUE);
    }

    /** Le plastron a la rarete voulue (commune par defaut). */
    public static class_1799 pilePlastron(BlastRarity r) {
        return PLASTRON == null ? class_1799.field_8037
                : PlastronItem.pile(PLASTRON, r == null ? BlastRarity.COMMUN : r);
    }

    public static class_1799 pileJetable(String jetableId, int n) {
        return pleine(JETABLES.get(jetableId), n);
    }

    private static class_1799 pleine(class_1792 objet, int voulu) {
        if (objet == null || voulu <= 0) return class_1799.field_8037;
        class_1799 pile = new class_1799(objet);
        // Capped at the item's stack size. For example, asking for 150 light ammo gives 99.
        pile.method_7939(Math.min(voulu, pile.method_7914()));
        return pile;
    }

    public static List<class_1792> tousLesSoins() {
        // Returns a copy, so callers cannot change the registered table.
        return new ArrayList<>(SOINS.values());
    }

    public static List<class_1792> touslesJetables() {
        return new ArrayList<>(JETABLES.values());
    }

    /** Toutes les armes enregistrees, dans l'ordre d'enregistrement. */
    public static List<class_1792> toutesLesArmes() {
        return new ArrayList<>(ARMES.values());
    }
}

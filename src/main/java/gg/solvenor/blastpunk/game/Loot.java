package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.item.BlastItems;
import gg.solvenor.blastpunk.item.GunItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_5819;

/**
 * Le butin tire par table : depart, sol, coffre, coffre rare et largage.
 *
 *  - la RARETE est tiree au comptoir partage, penche par la chance de la table et la
 *    richesse ;
 *  - l'IDENTITE de l'arme est choisie parmi les bases qui existent a ce rang, au poids
 *    fixe selon l'ecart au rang de depart de la base ;
 *  - chaque coffre est GARANTI : au moins une arme a feu, le plancher d'armes de la
 *    table, et des munitions pour chaque arme tiree.
 */
public final class Loot {

    private Loot() {}

    /** Un lot de butin : la pile et la rarete tiree pour elle. */
    public record Lot(class_1799 pile, BlastRarity rarete) {}

    /** Poids de la tirade de rarete au repos, commun -> mythique : 40/27/18/9/3/0,45. */
    private static final float[] POIDS_REPOS = {40f, 27f, 18f, 9f, 3f, 0.45f};
    /**
     * Poids FIXES pour choisir la base a un rang donne, selon l'ecart entre ce rang et le
     * rang de depart de la base.
     */
    private static final float[] POIDS_IDENTITE = {6f, 2.6f, 1.2f, 0.6f, 0.35f, 0.2f};
    /** Taille d'une pile de munitions, par type. */
    private static final int[] TAILLE_PILE = {20, 15, 6, 20, 2, 10};

    // ---- Kits de consommables ----
    private static final String[] SOINS_LEGERS = {"bandage", "bandage", "sucette"};
    private static final String[] SOINS_LOURDS = {"trousse", "sucette"};
    /**
     * Repeated entries double their odds, giving a two-in-three pick here.
     */
    private static final String[] BOUCLIERS_LEGERS = {"fiole_verte", "fiole_verte", "sucette"};
    private static final String[] BOUCLIERS_LOURDS = {"potion_rose", "plastron_bulle"};
    private static final String[] JETABLES = {"grenade_confetti", "grenade_fumee", "pot_de_miel"};

    /** Construit le catalogue des bases d'armes. */
    public static void init() {
        indexe();
    }

    /**
     * Tire une rarete du comptoir partage penche par la chance : chaque cran au-dessus
     * du commun voit son poids multiplie par (1 + chance) par rapport au precedent.
     */
    public static BlastRarity tireRarete(class_5819 r, float chance) {
        // Negative chance is clamped, so it never lowers odds below rest. With the chest's 0.4 the
        // tilt is 1.4, and the weights become 40, 37.8, 35.3, 24.7, 11.5, 2.42 (total about
        // 151.7). COMMUN then drops from about 40% to about 26%.
        float penche = 1f + Math.max(0f, chance);
        float[] poids = new float[POIDS_REPOS.length];
        float total = 0f, mult = 1f;
        for (int i = 0; i < poids.length; i++) {
            poids[i] = POIDS_REPOS[i] * mult;
            total += poids[i];
            mult *= penche;
        }
        float t = r.method_43057() * total;
        for (int i = 0; i < poids.length; i++) {
            t -= poids[i];
            if (t <= 0f) return BlastRarity.parIndice(i);
        }
        // Reached only if float rounding leaves t slightly above zero after the last weight.
        return BlastRarity.COMMUN;
    }

    /**
     * Tire `table` sans richesse. Table inconnue -> coffre ; table vide -> rien.
     */
    public static List<class_1799> tire(String table, class_5819 r) {
        return piles(tireLots(table, r, 0));
    }

    /** Comme {@link #tire(String, class_5819)} mais avec la richesse (0 a 3), qui penche la rarete. */
    public static List<class_1799> tire(String table, class_5819 r, int richesse) {
        return piles(tireLots(table, r, richesse));
    }

    /** Comme {@link #tire(String, class_5819, int)} mais rend les lots tagues de leur
     *  rarete tiree. */
    public static List<Lot> tireLots(String table, class_5819 r, int richesse) {
        indexe();
        List<Lot> out = new ArrayList<>();
        // Wealth is clamped to 0..3, adding at most 0.3 to the chance.
        int rich = Math.max(0, Math.min(3, richesse));
        float chance = chanceDe(table) + 0.1f * rich;
        // Null is mapped to "" because switching on a null String throws.
        switch (table == null ? "" : table) {
            // The start table has no ammo and no guarantee, since it is not a chest.
            case "depart" -> ajoute(out, pileArme("poele", BlastRarity.COMMUN), BlastRarity.COMMUN);
            case "sol" -> {
                // On the ground, one time in three the draw gives a weapon capped at RARE.
                // Otherwise it gives a consumable, plus loose ammo one time in three.
                if (r.method_43048(3) == 0) {
                    arme(out, r, borne(tireRarete(r, chance), BlastRarity.COMMUN,
                            BlastRarity.RARE), 1);
                } else {
                    soinOuBouclier(out, r, chance);
                    if (r.method_43048(3) == 0) munitionLibre(out, r);
                }
            }
            case "coffre" -> {
                BlastRarity veut = borne(tireRarete(r, chance), BlastRarity.COMMUN,
                        BlastRarity.LEGENDAIRE);
                // The first weapon gets two ammo stacks. Its family is passed on so later weapons
                // avoid repeating it when they can.
                String famille = arme(out, r, veut, 2, null, null);
                arme(out, r, descend(veut), 1, null, famille);
                // Extra weapon 11 times in 20, or 55%.
                if (r.method_43048(20) < 11) arme(out, r, veut, 1, null, famille);
                for (int i = 0; i < 1 + r.method_43048(2); i++) consommable(out, r, chance);
            }
            case "coffre_rare" -> {
                BlastRarity veut = borne(tireRarete(r, chance), BlastRarity.RARE,
                        BlastRarity.LEGENDAIRE);
                String famille = arme(out, r, veut, 2, BlastRarity.PEU_COMMUN, null);
                // Stepping down is clamped so the second weapon stays at or above PEU_COMMUN.
                arme(out, r, borne(descend(veut), BlastRarity.PEU_COMMUN, BlastRarity.LEGENDAIRE),
                        1, BlastRarity.PEU_COMMUN, famille);
                ajoute(out, BlastItems.pileSoin(pioche(r, BOUCLIERS_LOURDS)), BlastRarity.RARE);
                arme(out, r, veut, 1, BlastRarity.PEU_COMMUN, famille);
                for (int i = 0; i < 1 + r.method_43048(2); i++) consommable(out, r, chance + 0.4f);
            }
            case "largage" -> {
                BlastRarity veut = borne(tireRarete(r, chance), BlastRarity.LEGENDAIRE,
                        BlastRarity.MYTHIQUE);
                String famille = arme(out, r, veut, 3, BlastRarity.RARE, null);
                // The second weapon is always LEGENDAIRE, whatever was drawn for the first.
                arme(out, r, BlastRarity.LEGENDAIRE, 2, BlastRarity.RARE, famille);
                ajoute(out, BlastItems.pileSoin("plastron_bulle"), BlastRarity.LEGENDAIRE);
                ajoute(out, BlastItems.pileSoin("potion_rose"), BlastRarity.RARE);
                ajoute(out, BlastItems.pileSoin("trousse"), BlastRarity.PEU_COMMUN);
                if (r.method_43056()) ajoute(out, BlastItems.pileJetable(pioche(r, JETABLES), Integer.MAX_VALUE), BlastRarity.PEU_COMMUN);
            }
            default -> {
                // A null or empty table yields an empty list but is still recorded below.
                if (table == null || table.isEmpty()) break;
                // An unknown table is drawn as a chest with its chest chance. The recursive call
                // records itself, so the return here avoids a double record.
                return tireLots("coffre", r, richesse);
            }
        }
        // Les coffres garantissent des armes et leurs munitions.
        if (estCoffre(table)) garantit(out, r, chance, table);
        Banc.noteButin(table == null ? "" : table, rich, combienDArmes(out), out.size());
        return out;
    }

    /** Le filet de secours : une arme COMMUN (PEU_COMMUN une fois sur quatre au premier
     *  essai) avec ses munitions. Jamais de consommable. */
    public static List<Lot> secours(class_5819 r) {
        indexe();
        List<Lot> out = new ArrayList<>(2);
        // The one-in-four upgrade is decided once and applies only to the first try. Retries are
        // COMMUN, and the list stays empty if no base exists.
        boolean unCranPlusHaut = r.method_43048(4) == 0;
        for (int essai = 0; essai < 3 && out.isEmpty(); essai++) {
            arme(out, r, unCranPlusHaut && essai == 0 ? BlastRarity.PEU_COMMUN
                    : BlastRarity.COMMUN, 2);
        }
        return out;
    }

    /** Vrai si la pile est une arme Blastpunk qui n'est pas de melee. */
    public static boolean estUneArmeAFeu(class_1799 pile) {
        if (pile == null || pile.method_7960()) return false;
        // Either the item type or an attached gun id marks a weapon. A weapon with no known
        // definition counts as a firearm.
        if (!(pile.method_7909() instanceof GunItem) && GunItem.gunId(pile) == null) return false;
        GunDef d = defDe(pile);
        return d == null || !"melee".equals(d.famille());
    }

    /** Combien d'armes a feu (hors melee) dans une liste de lots. */
    private static int combienDArmes(List<Lot> lots) {
        int n = 0;
        for (Lot l : lots) if (estUneArmeAFeu(l.pile())) n++;
        return n;
    }

    /** Au moins une arme (sinon la poele et un consommable), pas la melee seule, le
     *  plancher d'armes de la table, et une pile de munitions pour chaque arme a feu
     *  dont le type manque. */
    private static void garantit(List<Lot> out, class_5819 r, float chance, String table) {
        // Here melee counts as a weapon. The melee-only case is handled separately so it still
        // gets a firearm.
        if (aucuneArme(out)) {
            arme(out, r, BlastRarity.COMMUN, 2);
            if (aucuneArme(out)) { // aucune base disponible : la poele
                ajoute(out, pileArme("poele", BlastRarity.COMMUN), BlastRarity.COMMUN);
                consommable(out, r, chance);
            }
        } else if (seulementMelee(out)) {
            arme(out, r, BlastRarity.COMMUN, 2);
        }
        int plancher = plancherDArmes(table);
        // At most three tries. Each success adds one firearm, and only non-melee guns count toward
        // the floor.
        for (int essai = 0; essai < 3 && combienDArmes(out) < plancher; essai++) {
            BlastRarity veut = borne(tireRarete(r, chance), BlastRarity.COMMUN,
                    BlastRarity.LEGENDAIRE);
            if (arme(out, r, veut, 1) == null) break; // aucune base disponible
        }
        // The end is fixed before the loop, so ammo stacks appended here are not rescanned. The
        // type bounds check keeps TAILLE_PILE in range.
        int avant = out.size();
        for (int i = 0; i < avant; i++) {
            GunDef d = defDe(out.get(i).pile());
            if (d == null || "melee".equals(d.famille())) continue;
            byte type = d.typeMunition();
            if (type >= 0 && type < TAILLE_PILE.length && !aDejaLaMunition(out, type))
                ajoute(out, BlastItems.pileMunition(type, TAILLE_PILE[type]), BlastRarity.COMMUN);
        }
    }

    /** La fiche de la pile, par l'id exact ou a defaut par sa base. */
    private static GunDef defDe(class_1799 pile) {
        if (pile == null || pile.method_7960()) return null;
        String id = GunItem.gunId(pile);
        if (id == null) return null;
        GunDef d = Guns.get(id);
        // A variant id with no definition of its own falls back to its base id.
        return d != null ? d : Guns.get(idDeBase(id));
    }

    /** Vrai si le lot porte au moins une arme et que toutes ses armes sont de melee. */
    private static boolean seulementMelee(List<Lot> lots) {
        boolean vu = false;
        for (Lot l : lots) {
            // Non-weapon stacks are ignored. Any weapon that is not known melee ends the check
            // with false.
            if (!(l.pile().method_7909() instanceof GunItem) && GunItem.gunId(l.pile()) == null) continue;
            GunDef d = defDe(l.pile());
            if (d != null && "melee".equals(d.famille())) vu = true;
            else return false;
        }
        return vu;
    }

    /** Vrai si une pile de munitions de ce type est deja dans le lot. */
    private static boolean aDejaLaMunition(List<Lot> lots, byte type) {
        class_1792 cherche = BlastItems.munition(type);
        // An unknown ammo item counts as already present, so nothing is added for it.
        if (cherche == null) return true; // type absent de BlastItems : rien a ajouter
        for (Lot l : lots) if (l.pile().method_7909() == cherche) return true;
        return false;
    }

    /** Une arme au rang demande + ses munitions (`pilesDeMunitions` piles du type). Rend
     *  la famille de la base tiree, null si rien. */
    private static String arme(List<Lot> out, class_5819 r, BlastRarity veut, int pilesDeMunitions) {
        return arme(out, r, veut, pilesDeMunitions, null, null);
    }

    /**
     * Une arme : on choisit une base qui existe a un rang proche de `veut` (au-dessus de
     * `plancherMini`, hors `familleEvitee` si possible), puis on borne `veut` a la gamme
     * de la base. Ajoute l'arme et ses munitions ; rend la famille, null sinon.
     */
    private static String arme(List<Lot> out, class_5819 r, BlastRarity veut, int pilesDeMunitions,
                               BlastRarity plancherMini, String familleEvitee) {
        Base b = choisit(r, veut, plancherMini, familleEvitee);
        if (b == null) return null;
        // The chosen base may not cover veut, because choisit can widen the search. The rank is
        // therefore clamped into the base's own range before building the stack.
        BlastRarity rang = borne(veut, b.mini(), b.maxi());
        class_1799 pile = pileArme(b.id(), rang);
        // No stack means no lot and no ammo, and null tells callers nothing was added.
        if (pile.method_7960()) return null;
        out.add(new Lot(pile, rang));
        // The type is clamped only to size the stack. pileMunition still receives the raw type.
        // Example: type 2 with 2 stacks gives 6 * 2 = 12 rounds. Zero or negative counts give one
        // stack.
        int n = TAILLE_PILE[Math.max(0, Math.min(TAILLE_PILE.length - 1, b.munition()))] * Math.max(1, pilesDeMunitions);
        ajoute(out, BlastItems.pileMunition(b.munition(), n), BlastRarity.COMMUN);
        return b.famille();
    }

    /** Une pile de munitions seule, du type d'une base au hasard. */
    private static void munitionLibre(List<Lot> out, class_5819 r) {
        // With no bases, the type is 0 or 1.
        byte type = BASES.isEmpty() ? (byte) r.method_43048(2) : BASES.get(r.method_43048(BASES.size())).munition();
        int n = TAILLE_PILE[Math.max(0, Math.min(TAILLE_PILE.length - 1, type))];
        ajoute(out, BlastItems.pileMunition(type, n), BlastRarity.COMMUN);
    }

    /** Soin, bouclier ou jetable pour le sol ; la version lourde devient plus probable avec la chance. */
    private static void soinOuBouclier(List<Lot> out, class_5819 r, float chance) {
        // The heavy odds are 0.12 + 0.35 * chance, capped at 0.55. Ground draws (0.05) give about
        // 0.14. Rare-chest consumables (0.9 + 0.4) hit the cap.
        boolean lourd = r.method_43057() < Math.min(0.55f, 0.12f + chance * 0.35f);
        // Ground split: 5 in 10 heal, 4 in 10 shield, 1 in 10 throwable.
        int quoi = r.method_43048(10);
        if (quoi < 5) {
            ajoute(out, BlastItems.pileSoin(pioche(r, lourd ? SOINS_LOURDS : SOINS_LEGERS)),
                    lourd ? BlastRarity.PEU_COMMUN : BlastRarity.COMMUN);
        } else if (quoi < 9) {
            ajoute(out, BlastItems.pileSoin(pioche(r, lourd ? BOUCLIERS_LOURDS : BOUCLIERS_LEGERS)),
                    lourd ? BlastRarity.RARE : BlastRarity.PEU_COMMUN);
        } else {
            ajoute(out, BlastItems.pileJetable(pioche(r, JETABLES), Integer.MAX_VALUE), BlastRarity.PEU_COMMUN);
        }
    }

    /** Un consommable : soin, bouclier, jetable ou munitions, jamais une arme. La version
     *  lourde devient plus probable avec la chance. */
    private static void consommable(List<Lot> out, class_5819 r, float chance) {
        boolean lourd = r.method_43057() < Math.min(0.55f, 0.12f + chance * 0.35f);
        // Split: 4 heal, 4 shield, 1 throwable and 1 loose ammo, out of 10.
        int quoi = r.method_43048(10);
        if (quoi < 4) {
            ajoute(out, BlastItems.pileSoin(pioche(r, lourd ? SOINS_LOURDS : SOINS_LEGERS)),
                    lourd ? BlastRarity.PEU_COMMUN : BlastRarity.COMMUN);
        } else if (quoi < 8) {
            ajoute(out, BlastItems.pileSoin(pioche(r, lourd ? BOUCLIERS_LOURDS : BOUCLIERS_LEGERS)),
                    lourd ? BlastRarity.RARE : BlastRarity.PEU_COMMUN);
        } else if (quoi < 9) {
            ajoute(out, BlastItems.pileJetable(pioche(r, JETABLES), Integer.MAX_VALUE), BlastRarity.PEU_COMMUN);
        } else {
            munitionLibre(out, r);
        }
    }

    /** Ajoute une pile NON VIDE, tagee de sa rarete. */
    private static void ajoute(List<Lot> out, class_1799 pile, BlastRarity rarete) {
        // Le plastron prend la rarete du lot : un plastron commun ne releve aucun plafond.
        if (pile != null && pile.method_7909() == BlastItems.PLASTRON) pile = BlastItems.pilePlastron(rarete);
        if (pile != null && !pile.method_7960()) out.add(new Lot(pile, rarete));
    }

    private static String pioche(class_5819 r, String[] parmi) {
        return parmi[r.method_43048(parmi.length)];
    }

    private static List<class_1799> piles(List<Lot> lots) {
        List<class_1799> out = new ArrayList<>(lots.size());
        for (Lot l : lots) out.add(l.pile());
        return out;
    }

    private static boolean estCoffre(String table) {
        return "coffre".equals(table) || "coffre_rare".equals(table) || "largage".equals(table);
    }

    private static boolean aucuneArme(List<Lot> lots) {
        for (Lot l : lots) {
            if (l.pile().method_7909() instanceof GunItem) return false;
            if (GunItem.gunId(l.pile()) != null) return false;
        }
        return true;
    }

    /** Combien d'armes a feu la table doit au moins donner. */
    private static int plancherDArmes(String table) {
        return switch (table == null ? "" : table) {
            case "coffre_rare" -> 3;
            case "largage" -> 2;
            // Chests already draw two or three weapons, so this floor usually adds nothing.
            case "coffre" -> 2;
            default -> 1;
        };
    }

    /** La chance de base par table : plus la table est precieuse, plus la rarete penche. */
    private static float chanceDe(String table) {
        return switch (table == null ? "" : table) {
            case "sol" -> 0.05f;
            case "coffre" -> 0.4f;
            case "coffre_rare" -> 0.9f;
            case "largage" -> 1.7f;
            // Depart, unknown and empty tables use 0.2.
            default -> 0.2f;
        };
    }

    private static BlastRarity borne(BlastRarity v, BlastRarity bas, BlastRarity haut) {
        int i = Math.max(bas.ordinal(), Math.min(haut.ordinal(), v.ordinal()));
        return BlastRarity.parIndice(i);
    }

    /** Un cran en dessous, sans passer sous le premier rang. */
    private static BlastRarity descend(BlastRarity v) {
        // COMMUN stays COMMUN.
        return BlastRarity.parIndice(Math.max(0, v.ordinal() - 1));
    }

    // ------------------------------------------------------------------ catalogue des armes

    /** Une base d'arme : son id, son rang le plus bas et son rang max, son type de
     *  munitions et sa famille. */
    private record Base(String id, BlastRarity mini, BlastRarity maxi, byte munition, String famille) {}

    private static final List<Base> BASES = new ArrayList<>();
    private static int vuesAuDernierBuild = -1;

    /**
     * (Re)construit le catalogue de bases depuis Guns quand le nombre d'armes change :
     * hors melee, `mini` = le rang le plus bas vu pour la base, `maxi` = son plafond.
     */
    private static void indexe() {
        int combien = Guns.combien();
        // Only a change in the count of Guns triggers a rebuild. The -1 start makes the first call
        // always build.
        if (combien == vuesAuDernierBuild) return;
        vuesAuDernierBuild = combien;
        BASES.clear();
        Map<String, BlastRarity> planchers = new LinkedHashMap<>();
        Map<String, Byte> munitions = new LinkedHashMap<>();
        Map<String, String> familles = new LinkedHashMap<>();
        for (GunDef d : Guns.all()) {
            if ("melee".equals(d.famille())) continue;
            String id = idDeBase(d.id());
            BlastRarity dejaVu = planchers.get(id);
            // The base keeps the lowest rarity seen across its variants. Ammo type and family come
            // from the first variant listed.
            if (dejaVu == null || d.rarete().ordinal() < dejaVu.ordinal()) planchers.put(id, d.rarete());
            munitions.putIfAbsent(id, d.typeMunition());
            familles.putIfAbsent(id, d.famille());
        }
        for (var e : planchers.entrySet()) {
            BASES.add(new Base(e.getKey(), e.getValue(), plafond(e.getKey()),
                    munitions.getOrDefault(e.getKey(), (byte) 0), familles.get(e.getKey())));
        }
    }

    /** Le rang max d'une base : mythique si sa variante mythique existe (ou pour le nain
     *  de jardin), legendaire sinon. */
    private static BlastRarity plafond(String base) {
        if (Guns.get(base + "_" + BlastRarity.MYTHIQUE.id) != null) return BlastRarity.MYTHIQUE;
        return "nain_de_jardin".equals(base) ? BlastRarity.MYTHIQUE : BlastRarity.LEGENDAIRE;
    }

    private static String idDeBase(String id) {
        if (id == null) return "";
        for (BlastRarity r : BlastRarity.TOUTES) {
            String suffixe = "_" + r.id;
            // Only the first matching suffix, in TOUTES order, is stripped. Ids without a rarity
            // suffix are their own base.
            if (id.endsWith(suffixe)) return id.substring(0, id.length() - suffixe.length());
        }
        return id;
    }

    /** Tire une base au rang le plus proche de `veut`, en s'ecartant d'un cran en dessous
     *  puis au-dessus a chaque tour. Rien trouve -> on relache d'abord `familleEvitee`,
     *  puis `plancherMini`, puis on prend une base au hasard.
     */
    private static Base choisit(class_5819 r, BlastRarity veut, BlastRarity plancherMini, String familleEvitee) {
        if (BASES.isEmpty()) return null;
        // Search order alternates around the wanted rank, below before above: for veut = RARE
        // (index 2) the ranks tried are 2, 1, 3, 0, 4, 5. Out-of-range ranks return null from
        // tenteRang and are skipped.
        for (int ecart = 0; ecart < BlastRarity.TOUTES.length; ecart++) {
            Base b = tenteRang(r, veut.ordinal() - ecart, plancherMini, familleEvitee);
            if (b != null) return b;
            if (ecart > 0) {
                b = tenteRang(r, veut.ordinal() + ecart, plancherMini, familleEvitee);
                if (b != null) return b;
            }
        }
        // Mieux vaut une arme de la meme famille qu'aucune ; le plancher ne se relache
        // qu'ensuite.
        if (familleEvitee != null) return choisit(r, veut, plancherMini, null);
        if (plancherMini != null) return choisit(r, veut, null, null);
        return BASES.get(r.method_43048(BASES.size()));
    }

    /** Tire au poids une base dont la gamme couvre le rang (mini <= rang <= maxi), au
     *  moins au plancher et hors famille evitee ; null si le rang est hors bornes ou
     *  qu'aucune base ne convient. */
    private static Base tenteRang(class_5819 r, int rang, BlastRarity plancherMini, String familleEvitee) {
        if (rang < 0 || rang >= BlastRarity.TOUTES.length) return null;
        int planche = plancherMini == null ? 0 : plancherMini.ordinal();
        float total = 0f;
        for (Base b : BASES) total += poidsDe(b, rang, planche, familleEvitee);
        // Zero total means no base fits this rank.
        if (total <= 0f) return null;
        float t = r.method_43057() * total;
        Base dernier = null;
        for (Base b : BASES) {
            float p = poidsDe(b, rang, planche, familleEvitee);
            if (p <= 0f) continue;
            dernier = b;
            t -= p;
            if (t <= 0f) return b;
        }
        // Same rounding guard as the rarity draw: the last eligible base is returned instead of
        // null.
        return dernier;
    }

    private static float poidsDe(Base b, int rang, int planche, String familleEvitee) {
        int mini = b.mini().ordinal();
        // A base only qualifies when its range covers the rank and its lowest rank is not under
        // the floor. The weight then falls with the distance from that lowest rank. For example,
        // at LEGENDAIRE a base starting at LEGENDAIRE weighs 6 and one starting at COMMUN weighs
        // 0.35. Distances of 5 or more all weigh 0.2.
        if (mini < planche || mini > rang || rang > b.maxi().ordinal()) return 0f;
        if (familleEvitee != null && familleEvitee.equals(b.famille())) return 0f;
        return POIDS_IDENTITE[Math.min(rang - mini, POIDS_IDENTITE.length - 1)];
    }

    /** La pile de l'arme par sa base, sinon par l'id suffixe du rang ; vide si rien. */
    private static class_1799 pileArme(String base, BlastRarity rang) {
        // The bare base id is tried first, then the rarity-suffixed id. An empty stack replaces
        // null.
        class_1799 s = BlastItems.pileArme(base, rang);
        if (s != null && !s.method_7960()) return s;
        s = BlastItems.pileArme(base + "_" + rang.id, rang);
        return s == null ? class_1799.field_8037 : s;
    }
}

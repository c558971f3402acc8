/*
 * Builds a catalogue of weapon definitions in memory and answers lookups by exact id, by base id,
 * by rarity and by family. init() registers each base through arme(), which records the base in
 * BASES and, through ajoute(), stores in PAR_ID one variant per rarity from the base's own rarity
 * up to a ceiling. PAR_ID holds only suffixed ids, so get(), base() and variante() convert between
 * a base id and its variants. Both maps are LinkedHashMaps, so all(), bases() and parRarete()
 * return entries in registration order, and nothing can be found until init() has run.
 */
package gg.solvenor.blastpunk.data;

import gg.solvenor.blastpunk.BlastRarity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Le catalogue des armes : chaque base et ses variantes par rareté.
 */
public final class Guns {
    private Guns() {}

    /**
     * Every registered variant, keyed by base id + "_" + rarity id. A base id on its own is never
     * a key here.
     */
    private static final Map<String, GunDef> PAR_ID = new LinkedHashMap<>();
    /**
     * Each base definition, keyed by its plain id and kept at its declared rarity. get(), base()
     * and variante() read it to find the stem for a suffixed id.
     */
    private static final Map<String, GunDef> BASES = new LinkedHashMap<>();

    /**
     * Tracer colours in 0xRRGGBB form, shared by several entries below.
     */
    private static final int OR = 0xFFC93C, VERT = 0x8CF06A, VERT_F = 0x5CE06B, ORANGE = 0xFF8A3C;
    private static final int ROSE = 0xFF5AC8, FEU = 0xFF6B4A, VIOLET = 0xA45BFF, PLASMA = 0x5BE8FF, CRAIE = 0xB7C4B2;

    public static void init() {
        // Repeated calls do nothing once any variant exists, so a second init() cannot register
        // entries twice.
        if (!PAR_ID.isEmpty()) return;

        // ── PISTOLETS ───────────────────────────────────────────────
        arme(new GunDef("pois_chiche",       "Pois-Chiche",            BlastRarity.COMMUN,       "pistolet", 19f, 1.8f,  4, 15,  30,  32f, 1, 2.2f, 0.7f, 1.1f, 1f,   (byte)0, (byte)0, OR,    "arme_pois_chiche",      false, 6,  "blastpunk.arme.pois_chiche.desc"));
        arme(new GunDef("bouchon",           "Bouchon",                BlastRarity.COMMUN,       "pistolet", 15f, 1.5f,  3, 12,  28,  22f, 1, 3.0f, 1.2f, 0.8f, 1f,   (byte)0, (byte)6, VERT,  "arme_bouchon",           true,  6,  "blastpunk.arme.bouchon.desc"));
        arme(new GunDef("crachoir",          "Crachoir",               BlastRarity.PEU_COMMUN,   "pistolet", 42f, 2.0f,  9,  6,  42,  45f, 1, 1.6f, 0.35f,3.2f, 0.85f,(byte)1, (byte)0, OR,    "arme_crachoir",         false, 8,  "blastpunk.arme.crachoir.desc"));

        // ── PM ──────────────────────────────────────────────────────
        arme(new GunDef("guimauve",          "Guimauve",               BlastRarity.COMMUN,       "smg",      19f, 1.4f,  3, 25,  34,  26f, 1, 3.4f, 1.6f, 0.9f, 1f,   (byte)0, (byte)0, VERT,  "arme_uzi",              true,  5,  "blastpunk.arme.guimauve.desc"));
        // Three SMG bases share the "arme_uzi" model and differ only in stats and colour.
        arme(new GunDef("crepitant",         "Crépitant",              BlastRarity.PEU_COMMUN,   "smg",      14f, 1.4f,  2, 30,  38,  22f, 1, 4.2f, 2.1f, 0.8f, 1f,   (byte)0, (byte)0, VERT,  "arme_uzi",              true,  5,  "blastpunk.arme.crepitant.desc"));
        arme(new GunDef("abeille",           "Abeille",                BlastRarity.RARE,         "smg",      13f, 1.5f,  2, 35,  40,  30f, 1, 3.0f, 1.1f, 0.7f, 0.95f,(byte)0, (byte)5, ROSE,  "arme_uzi",              true,  5,  "blastpunk.arme.abeille.desc"));

        // ── FUSILS D'ASSAUT ─────────────────────────────────────────
        arme(new GunDef("tourniquet",        "Tourniquet",             BlastRarity.COMMUN,       "assaut",   22f, 1.7f,  4, 30,  44,  55f, 1, 2.6f, 0.55f,1.6f, 0.9f, (byte)1, (byte)0, VERT_F,"arme_tourniquet",       true,  7,  "blastpunk.arme.tourniquet.desc"));
        arme(new GunDef("tricoteuse",        "Tricoteuse",             BlastRarity.PEU_COMMUN,   "assaut",   18f, 1.6f,  3, 35,  48,  50f, 1, 3.0f, 0.8f, 1.3f, 0.9f, (byte)1, (byte)0, VERT_F,"arme_tricoteuse",       true,  7,  "blastpunk.arme.tricoteuse.desc"));
        arme(new GunDef("rossignol",         "Rossignol",              BlastRarity.RARE,         "assaut",   38f, 1.9f,  8, 20,  46,  75f, 1, 1.8f, 0.25f,2.4f, 0.6f, (byte)1, (byte)0, VERT_F,"arme_rossignol",         false, 8,  "blastpunk.arme.rossignol.desc"));

        // ── POMPES ──────────────────────────────────────────────────
        arme(new GunDef("cracra",            "Cracra",                 BlastRarity.COMMUN,       "pompe",    11f, 1.5f, 15,  5,  60,  11f, 8, 7.5f, 5.5f, 5.0f, 1f,   (byte)2, (byte)1, ORANGE,"arme_cracra",            false, 7,  "blastpunk.arme.cracra.desc"));
        arme(new GunDef("entonnoir",         "Entonnoir",              BlastRarity.PEU_COMMUN,   "pompe",     9f, 1.4f, 15,  4,  66,   9f,10, 9.0f, 7.0f, 5.6f, 1f,   (byte)2, (byte)1, ORANGE,"arme_entonnoir",         false, 6,  "blastpunk.arme.entonnoir.desc"));
        arme(new GunDef("barbecue",          "Barbecue",               BlastRarity.RARE,         "pompe",    16f, 1.6f, 14,  6,  56,  16f, 6, 5.5f, 3.5f, 4.4f, 0.95f,(byte)2, (byte)1, FEU,   "arme_barbecue",          false, 9,  "blastpunk.arme.barbecue.desc"));

        // ── VISÉES LOINTAINES ───────────────────────────────────────
        arme(new GunDef("longue_vue",        "Longue-Vue",             BlastRarity.PEU_COMMUN,   "sniper",   68f, 2.2f, 28,  6,  54, 140f, 1, 0.9f, 0.00f,6.0f, 0.35f,(byte)1, (byte)2, ROSE,  "arme_crescendo",          false, 14, "blastpunk.arme.longue_vue.desc"));
        arme(new GunDef("cure_dent",         "Cure-Dent",              BlastRarity.RARE,         "sniper",   68f, 2.2f, 30,  5,  58, 160f, 1, 0.8f, 0.00f,7.5f, 0.30f,(byte)1, (byte)2, ROSE,  "arme_crescendo",          false, 15, "blastpunk.arme.cure_dent.desc"));
        arme(new GunDef("perce_nuage",       "Perce-Nuage",            BlastRarity.EPIQUE,       "sniper",   72f, 2.2f, 32,  2,  50, 190f, 1, 0.6f, 0.00f,9.0f, 0.22f,(byte)1, (byte)2, ROSE,  "arme_crescendo",          false, 18, "blastpunk.arme.perce_nuage.desc"));

        // ── MITRAILLEUSES ───────────────────────────────────────────
        arme(new GunDef("moulinette",        "Moulinette",             BlastRarity.RARE,         "mitrailleuse",17f,1.5f,  3, 60,  84,  48f, 1, 4.5f, 2.6f, 1.5f, 0.95f,(byte)1, (byte)0, OR,    "arme_moulinette",       true,  12, "blastpunk.arme.moulinette.desc"));
        arme(new GunDef("ronfleuse",         "Ronfleuse",              BlastRarity.EPIQUE,       "mitrailleuse",23.5f,1.5f,4, 80,  96,  55f, 1, 4.0f, 2.2f, 1.8f, 0.95f,(byte)1, (byte)0, OR,    "arme_ronfleuse",        true,  14, "blastpunk.arme.ronfleuse.desc"));
        // A cadence of 1 tick fires at the full 20 shots per second, so dps() gives 5.5 × m × 20 =
        // 110m.
        arme(new GunDef("aspirateur",        "Aspirateur",             BlastRarity.EPIQUE,       "mitrailleuse",5.5f, 1.2f,  1,100,  90,  18f, 1, 6.0f, 4.0f, 0.5f, 1f,   (byte)3, (byte)3, PLASMA,"arme_aspirateur",        true,  10, "blastpunk.arme.aspirateur.desc"));

        // ── LANCE-PROJECTILES ───────────────────────────────────────
        arme(new GunDef("lance_oeuf",        "Lance-Œuf",              BlastRarity.RARE,         "lance",    61f, 1.0f, 28,  2,  52,  60f, 1, 1.2f, 0.40f,6.0f, 0.80f,(byte)4, (byte)4, FEU,   "arme_lance_oeuf",         false, 12, "blastpunk.arme.lance_oeuf.desc"));
        arme(new GunDef("theiere",           "Théière",                BlastRarity.EPIQUE,       "lance",    70f, 1.0f, 30,  2,  62,  70f, 1, 1.0f, 0.30f,7.0f, 0.80f,(byte)4, (byte)4, FEU,   "arme_theiere",            false, 13, "blastpunk.arme.theiere.desc"));
        arme(new GunDef("boite_a_gateaux",   "Boîte à Gâteaux",        BlastRarity.LEGENDAIRE,   "lance",    85f, 1.0f, 32,  3,  70,  80f, 1, 0.90f, 0.25f,7.5f, 0.75f,(byte)4, (byte)4, ROSE,  "arme_boite_a_gateaux",    false, 14, "blastpunk.arme.boite_a_gateaux.desc"));
        // A MYTHIQUE base, so arme() uses MYTHIQUE as its ceiling instead of LEGENDAIRE.
        arme(new GunDef("nain_de_jardin",    "Nain de Jardin",         BlastRarity.MYTHIQUE,     "lance",   110f, 1.0f, 50,  1,  80,  90f, 1, 0.80f, 0.20f,10.0f, 0.75f,(byte)4, (byte)4, ROSE,  "arme_nain_de_jardin",     false, 20, "blastpunk.arme.nain_de_jardin.desc"));
        arme(new GunDef("arc_de_ronce",      "Arc de Ronce",           BlastRarity.PEU_COMMUN,   "arc",      75f, 2.0f, 24,  2,  24,  70f, 1, 0.8f, 0.00f,3.0f, 0.55f,(byte)5, (byte)5, VIOLET,"arme_arc_de_ronce",       false, 10, "blastpunk.arme.arc_de_ronce.desc"));
        arme(new GunDef("arbalete_cuillere", "Arbalète à Cuillère",    BlastRarity.RARE,         "arc",      68f, 2.0f, 26,  3,  46,  85f, 1, 0.6f, 0.00f,3.6f, 0.50f,(byte)5, (byte)5, VIOLET,"arme_arbalete_cuillere", false, 11, "blastpunk.arme.arbalete_cuillere.desc"));

        // ── ARMES MAGIQUES ──────────────────────────────────────────
        arme(new GunDef("baguette_sureau",   "Baguette de Sureau",     BlastRarity.RARE,         "magie",    26f, 1.6f,  6, 12,  44,  60f, 1, 1.4f, 0.30f,1.4f, 0.75f,(byte)5, (byte)3, VIOLET,"arme_baguette_sureau",   false, 8,  "blastpunk.arme.baguette_sureau.desc"));
        arme(new GunDef("chandelier",        "Chandelier",             BlastRarity.EPIQUE,       "magie",    34f, 1.6f,  8, 10,  48,  70f, 1, 1.2f, 0.25f,1.8f, 0.70f,(byte)3, (byte)3, OR,    "arme_chandelier",        false, 9,  "blastpunk.arme.chandelier.desc"));
        arme(new GunDef("grille_pain",       "Grille-Pain",            BlastRarity.EPIQUE,       "magie",    14f, 1.3f, 12,  8,  50,  24f, 4, 6.0f, 4.0f, 3.5f, 1f,   (byte)3, (byte)3, ORANGE,"arme_grille_pain",       false, 7,  "blastpunk.arme.grille_pain.desc"));
        arme(new GunDef("seche_cheveux",     "Sèche-Cheveux",          BlastRarity.LEGENDAIRE,   "magie",     4.5f,1.2f, 1,120,  70,  16f, 1, 5.5f, 3.5f, 0.4f, 1f,   (byte)3, (byte)3, PLASMA,"arme_seche_cheveux",      true,  6,  "blastpunk.arme.seche_cheveux.desc"));
        // Although listed with the magic weapons, braise and frimas use family "lance".
        // estProjectile() and estLourd() therefore return true for them, and Manip gives them the
        // lance timings.
        arme(new GunDef("braise",            "Braise",                 BlastRarity.EPIQUE,       "lance",     3.4f,1.0f, 3, 40,  70,   8f, 4,13.0f,11.0f, 0.8f, 1f,   (byte)2, (byte)4, FEU,   "arme_braise",             true,  14, "blastpunk.arme.braise.desc"));
        arme(new GunDef("frimas",            "Frimas",                 BlastRarity.EPIQUE,       "lance",     2.8f,1.0f, 3, 40,  70,  10f, 4,10.0f, 8.5f, 0.7f, 1f,   (byte)2, (byte)6, PLASMA,"arme_frimas",             true,  14, "blastpunk.arme.frimas.desc"));

        // ── MÊLÉE ───────────────────────────────────────────────────
        arme(new GunDef("poele",             "Poêle",                  BlastRarity.COMMUN,       "melee",    45f, 1.3f, 12,  0,  0,    4.5f, 1, 0.0f, 0.00f,2.0f, 1f,   (byte)-1,(byte)0, CRAIE, "arme_poele",              false, 6,  "blastpunk.arme.poele.desc"));
    }

    /** Inscrit une base + toutes ses variantes, de sa rareté jusqu'au plafond. */
    private static void arme(GunDef base) {
        // The base is kept at its own rarity. A later base with the same id replaces the earlier
        // one.
        BASES.put(base.id(), base);
        // Seules les bases mythiques montent jusqu'à mythique ; les autres s'arrêtent à légendaire.
        int plafond = (base.rarete().ordinal() >= BlastRarity.MYTHIQUE.ordinal())
                ? BlastRarity.MYTHIQUE.ordinal() : BlastRarity.LEGENDAIRE.ordinal();
        // Ordinals from the base rarity up to the ceiling inclusive. A RARE base gets one variant
        // for each rarity between RARE and LEGENDAIRE, including its own RARE variant, which get()
        // returns for the plain base id.
        for (int i = base.rarete().ordinal(); i <= plafond; i++) {
            BlastRarity r = BlastRarity.parIndice(i);
            ajoute(base.monte(r));
        }
    }

    /**
     * A later definition with an id already present replaces the earlier one.
     */
    protected static void ajoute(GunDef d) { PAR_ID.put(d.id(), d); }

    /**
     * Returns null for a null id or an unknown id.
     */
    public static GunDef get(String id) {
        if (id == null) return null;
        GunDef d = PAR_ID.get(id);
        if (d != null) return d;
        GunDef base = BASES.get(id);
        // A plain base id such as "pois_chiche" is not a PAR_ID key. It resolves to the variant at
        // the base's own rarity, pois_chiche + "_" + COMMUN's id.
        return base == null ? null : PAR_ID.get(base.id() + "_" + base.rarete().id);
    }

    /**
     * A live view of the map values, in registration order.
     */
    public static Collection<GunDef> all() { return PAR_ID.values(); }
    public static int combien() { return PAR_ID.size(); }

    /**
     * Scans every variant, so one base can contribute to the results for several rarities.
     */
    public static List<GunDef> parRarete(BlastRarity r) {
        List<GunDef> out = new ArrayList<>();
        for (GunDef d : PAR_ID.values()) if (d.rarete() == r) out.add(d);
        return out;
    }

    /** Les bases seules. */
    public static Collection<GunDef> bases() { return BASES.values(); }

    /** Retrouve la BASE d'un id d'arme même VARIANTE ("rossignol_legendaire" → "rossignol"). */
    public static String base(String id) {
        if (id == null) return null;
        // A plain base id is returned as is, with no suffix check.
        if (BASES.containsKey(id)) return id;
        // Retire un suffixe de rareté connu si ce qui reste est une base.
        for (BlastRarity r : BlastRarity.TOUTES) {
            // The first rarity in TOUTES whose suffix ends the id and leaves a registered base
            // wins.
            String suffixe = "_" + r.id;
            if (id.endsWith(suffixe)) {
                String racine = id.substring(0, id.length() - suffixe.length());
                if (BASES.containsKey(racine)) return racine;
            }
        }
        // An id that matches no base comes back unchanged, not null. For example, "inconnu_x"
        // returns "inconnu_x", and callers must check it against BASES themselves.
        return id;
    }

    /** La variante d'une arme à la rareté demandée, ou la plus proche en dessous. */
    public static GunDef variante(String idOuBase, BlastRarity r) {
        // Accepts a base id or any variant id, because base() strips a known suffix first.
        String racine = base(idOuBase);
        GunDef base = BASES.get(racine);
        if (base == null) return null;
        // A request below the base rarity is raised to it. Asking for COMMUN on a RARE base yields
        // its RARE variant.
        int voulu = Math.max(r.ordinal(), base.rarete().ordinal());
        // Walks downward, so a rarity above the base's ceiling falls back to the highest variant
        // arme() registered. A non-mythic base asked at MYTHIQUE has no such key and returns its
        // LEGENDAIRE variant.
        for (int i = voulu; i >= base.rarete().ordinal(); i--) {
            GunDef d = PAR_ID.get(racine + "_" + BlastRarity.parIndice(i).id);
            if (d != null) return d;
        }
        return null;
    }

    /** Les armes qui tirent des projectiles (familles lance et arc). */
    public static boolean estProjectile(GunDef d) {
        // A null definition counts as non-projectile.
        return d != null && (d.famille().equals("lance") || d.famille().equals("arc"));
    }
}

/*
 * Builds large static structures in the world out of blocks rather than entities. init registers a
 * hull block with one state per shape profile, a step block, a free-box hull block with its block
 * entity, and an invisible anchor block whose block entity records model name, yaw and scale.
 * coque reads a binary voxel file from /assets/blastpunk/geants into a Coque record and caches the
 * result, failures included. pose resolves old names, places the anchor and fills every full voxel
 * of the rotated footprint with the matching state; retire clears body blocks around an anchor,
 * and ancreProche finds the nearest anchor. init must run before anything else, since the block
 * and type fields start null.
 */
package gg.solvenor.blastpunk.world;

import com.mojang.serialization.MapCodec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1922;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Geants : de gros corps en briques, posés dans le monde comme des
 * morceaux de cité.
 *
 * <p>Un géant n'est <b>pas</b> une entité : une ancre invisible retient
 * le modèle, son lacet et son échelle, et le corps est fait de blocs de
 * coque, de marches et de coques libres.
 *
 * <h2>Format {@code .coque}</h2>
 * <pre>
 * magie   "PEONC1"                 — corps du géant seul
 *         "FRAGC2"                 — + les marches
 *         "FRAGC3"                 — + les profils, pour cases non-pleines
 *         "FRAGC4"                 — + les boîtes libres
 * sx,sy,sz        uint16
 * bits            (sx*sy*sz + 7) / 8 octets, x plus vite puis z puis y
 * [FRAGC3+]
 *   profils       uint16 (n), puis n × (x, y, z uint16, bas uint8,
 *                 haut uint8, empx uint8, empz uint8)
 * [FRAGC2+]
 *   marches       uint16 (n), puis n × (x uint16, y uint16, z uint16,
 *                 sens uint8 — un indice dans COTES)
 * [FRAGC4]
 *   libres        uint16 (n), puis n × (x, y, z uint16, nb uint8,
 *                 nb × 6 octets x0 y0 z0 x1 y1 z1)
 * </pre>
 *
 * <p>Les profils ne fournissent que les cases non pleines : ce qui
 * manque est plein par définition.
 */
public final class Geants {

	private Geants() {}

    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-geants");

    /**
     * Set once by init and null before it; ANCRE doubles as init's already-run flag and is the
     * last block registered.
     */
    private static class_2248 ANCRE;
    private static class_2248 COQUE;
    private static class_2248 MARCHE;
    private static class_2591<AncreEntity> TYPE;

    /** Les états de la coque, indexés par {@link CoqueBlock#cle}. */
    private static class_2680[] ETATS;

    private static class_2248 COQUE_LIBRE;

    /** Drapeaux de pose : prévenir les clients et forcer l'état, sans réveiller les voisins. */
    private static final int FLAGS = 18;

    /** Les coques déjà lues, absentes comprises. */
    private static final Map<String, Coque> CACHE = new HashMap<>();

    public static void init() {
        // A second call does nothing once ANCRE is set.
        if (ANCRE != null) return;
        COQUE = class_2378.method_10230(class_7923.field_41175,
                class_2960.method_60655("blastpunk", "coque"), new CoqueBlock(reglages()));
        // Every combination is built, including haut ≤ bas ones whose shape is empty, so pose can
        // index ETATS by CoqueBlock.cle with no null check; cle(0, 8, 0, 0) = 1792 holds the plain
        // full state.
        ETATS = new class_2680[CoqueBlock.ETATS_N];
        for (int bas = 0; bas < 8; bas++) {
            for (int haut = 1; haut <= 8; haut++) {
                for (int ex = 0; ex < 16; ex++) {
                    for (int ez = 0; ez < 16; ez++) {
                        ETATS[CoqueBlock.cle(bas, haut, ex, ez)] = COQUE.method_9564()
                                .method_11657(CoqueBlock.BAS, bas).method_11657(CoqueBlock.HAUT, haut)
                                .method_11657(CoqueBlock.EMPX, ex).method_11657(CoqueBlock.EMPZ, ez);
                    }
                }
            }
        }
        MARCHE = class_2378.method_10230(class_7923.field_41175,
                class_2960.method_60655("blastpunk", "marche"), new MarcheBlock(reglages()));
        COQUE_LIBRE = class_2378.method_10230(class_7923.field_41175,
                class_2960.method_60655("blastpunk", "coque_libre"), new CoqueLibreBlock(reglages()));
        ANCRE = class_2378.method_10230(class_7923.field_41175,
                class_2960.method_60655("blastpunk", "geant"),
                new AncreBlock(class_4970.class_2251.method_9637()
                        .method_31710(class_3620.field_16008).method_9629(-1f, 3_600_000f).method_42327()
                        .method_22488().method_9634().method_45477()
                        .method_50012(class_3619.field_15972)));
        // The entity constructors read TYPE and TYPE_LIBRE, so anchor and free-box entities can
        // only be created after these assignments.
        TYPE = class_2378.method_10230(class_7923.field_41181,
                class_2960.method_60655("blastpunk", "geant"),
                class_2591.class_2592
                        .<AncreEntity>method_20528(AncreEntity::new, ANCRE).method_11034(null));
        TYPE_LIBRE = class_2378.method_10230(class_7923.field_41181,
                class_2960.method_60655("blastpunk", "coque_libre"),
                class_2591.class_2592
                        .<CoqueLibreEntity>method_20528(CoqueLibreEntity::new, COQUE_LIBRE).method_11034(null));
    }

    /**
     * Settings shared by the three body blocks: the same hardness -1 and resistance 3,600,000 as
     * the anchor, plus four predicates that return false for every state and position.
     */
    private static class_4970.class_2251 reglages() {
        return class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16008).method_9629(-1f, 3_600_000f).method_42327()
                .method_22488().method_45477()
                .method_50012(class_3619.field_15972)
                .method_26235((s, world, pos, type) -> false)
                .method_26236((a, b, c) -> false).method_26243((a, b, c) -> false).method_26245((a, b, c) -> false);
    }

    /** La marche : un demi-bloc bas, et une moitié pleine du côté de {@link #SENS}. */
    public static class MarcheBlock extends class_2248 {
        public static final class_2753 SENS = class_2741.field_12481;

        /**
         * Shapes are in sixteenths: BASSE is the lower half, y 0–8, and each facing adds an upper
         * half on its side, e.g. z 0–8 for field_11043 and x 8–16 for field_11034.
         */
        private static final class_265 BASSE =
                method_9541(0, 0, 0, 16, 8, 16);
        private static final Map<class_2350, class_265>
                FORMES = new EnumMap<>(class_2350.class);
        static {
            FORMES.put(class_2350.field_11043,
                    class_259.method_1084(BASSE, method_9541(0, 0, 0, 16, 16, 8)));
            FORMES.put(class_2350.field_11035,
                    class_259.method_1084(BASSE, method_9541(0, 0, 8, 16, 16, 16)));
            FORMES.put(class_2350.field_11039,
                    class_259.method_1084(BASSE, method_9541(0, 0, 0, 8, 16, 16)));
            FORMES.put(class_2350.field_11034,
                    class_259.method_1084(BASSE, method_9541(8, 0, 0, 16, 16, 16)));
        }

        public MarcheBlock(class_4970.class_2251 reglages) {
            super(reglages);
            // The default facing, field_11043, is also COTES[0], the step index 0 in the file.
            method_9590(method_9564().method_11657(SENS, class_2350.field_11043));
        }

        @Override
        protected void method_9515(
                class_2689.class_2690<class_2248, class_2680> b) {
            b.method_11667(SENS);
        }

        /**
         * Both shape queries read the same FORMES entry, so collision and outline match for each
         * facing.
         */
        @Override
        protected class_265 method_9530(class_2680 state,
                class_1922 world, class_2338 pos,
                class_3726 ctx) {
            return FORMES.get(state.method_11654(SENS));
        }

        @Override
        protected class_265 method_9549(class_2680 state,
                class_1922 world, class_2338 pos,
                class_3726 ctx) {
            return FORMES.get(state.method_11654(SENS));
        }

        /**
         * Rendered with field_11455 like every other block here; the light-level override returns
         * 1 for every state.
         */
        @Override public class_2464 method_9604(class_2680 e) { return class_2464.field_11455; }
        @Override public float method_9575(class_2680 s, class_1922 w, class_2338 p) { return 1f; }
    }

    /** Le bloc d'une pièce coincée : la brique invisible, qu'on dessine soi-même. */
    public static class CoqueLibreBlock extends class_2237 {
        public static final MapCodec<CoqueLibreBlock> CODEC =
                method_54094(CoqueLibreBlock::new);

        public CoqueLibreBlock(class_4970.class_2251 reglages) {
            super(reglages);
        }

        @Override protected MapCodec<? extends class_2237> method_53969() { return CODEC; }

        @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new CoqueLibreEntity(pos, state);
        }

        private static class_265 formeDe(class_1922 w, class_2338 p) {
            // À la pose, l'entité n'a pas encore ses boîtes : la forme
            // reste pleine jusqu'à ce qu'on les lui règle.
            if (w != null && w.method_8321(p) instanceof CoqueLibreEntity l) return l.forme();
            // With no world or no CoqueLibreEntity at p the answer is also a full cube, so a
            // missing entity never leaves a hole in collision.
            return class_259.method_1077();
        }

        /**
         * All three shape queries share formeDe, so they always agree with the entity's current
         * boxes.
         */
        @Override protected class_265 method_9549(class_2680 s, class_1922 w, class_2338 p, class_3726 c) { return formeDe(w, p); }
        @Override protected class_265 method_9530(class_2680 s, class_1922 w, class_2338 p, class_3726 c) { return formeDe(w, p); }
        @Override protected class_265 method_26159(class_2680 s, class_1922 w, class_2338 p, class_3726 c) { return formeDe(w, p); }
        @Override public class_2464 method_9604(class_2680 e) { return class_2464.field_11455; }
        @Override public float method_9575(class_2680 s, class_1922 w, class_2338 p) { return 1f; }
    }

    /** Le contenu d'une pièce : sa forme, et de quoi la redire au réseau. */
    public static class CoqueLibreEntity extends class_2586 {
        /**
         * Raw boxes as saved and sent; forme is only ever rebuilt from them, by regle and by NBT
         * reading, and starts as a full cube.
         */
        private byte[] boites = new byte[0];
        private class_265 forme = class_259.method_1077();

        public CoqueLibreEntity(class_2338 pos, class_2680 state) {
            super(Geants.TYPE_LIBRE, pos, state);
        }

        public class_265 forme() { return forme; }

        /**
         * Keeps b as given, not a copy: when pose turns by zero quarters, tourne returns the
         * cached model's own array and this entity then shares it.
         */
        public void regle(byte[] b) {
            boites = b;
            forme = calcule(b);
            method_5431();
            // On the server the position is flagged to listeners so the new boxes reach clients
            // through the update packet; on a client only the local shape changes.
            if (field_11863 != null && !field_11863.field_9236)
                field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }

        /**
         * Unites the boxes, doubling eighths into the sixteenths method_9541 takes: {0,0,0,8,4,8}
         * becomes x 0–16, y 0–8, z 0–16, the lower half. A box with any extent zero or negative is
         * skipped, as are trailing bytes short of six.
         */
        static class_265 calcule(byte[] b) {
            class_265 f =
                    class_259.method_1073();
            for (int i = 0; i + 5 < b.length; i += 6) {
                if (b[i + 3] <= b[i] || b[i + 4] <= b[i + 1] || b[i + 5] <= b[i + 2]) continue;
                f = class_259.method_1084(f, class_2248.method_9541(
                        b[i] * 2.0, b[i + 1] * 2.0, b[i + 2] * 2.0,
                        b[i + 3] * 2.0, b[i + 4] * 2.0, b[i + 5] * 2.0));
            }
            // Sans boîte valable, le bloc reste plein.
            return f.method_1110() ? class_259.method_1077() : f;
        }

        @Override protected void method_11007(class_2487 nbt, class_7225.class_7874 r) { super.method_11007(nbt, r); nbt.method_10570("boites", boites); }
        /**
         * Reading recomputes forme; a missing boites tag gives no boxes and so a full cube.
         */
        @Override protected void method_11014(class_2487 nbt, class_7225.class_7874 r) { super.method_11014(nbt, r); boites = nbt.method_10545("boites") ? nbt.method_10547("boites") : new byte[0]; forme = calcule(boites); }
        /**
         * Clients get the same tag as saved, so they read boites and rebuild the same shape in
         * method_11014.
         */
        @Override public class_2487 method_16887(class_7225.class_7874 r) { return method_38244(r); }
        @Override public class_2596<class_2602> method_38235() { return class_2622.method_38585(this); }
    }

    /**
     * Assigned only by init, like TYPE; CoqueLibreEntity reads it in its constructor.
     */
    private static class_2591<CoqueLibreEntity> TYPE_LIBRE;

    // --- accès -------------------------------------------------------------

    /** Le bloc des pièces coincées — {@code null} tant que {@link #init()} n'a pas couru. */
    public static class_2248 COQUE_LIBRE() { return COQUE_LIBRE; }

    /**
     * True for the three body blocks only; the anchor is not included here, though retire's scan
     * clears it too.
     */
    public static boolean estCoque(class_2680 e) {
        return e.method_27852(COQUE) || e.method_27852(MARCHE) || e.method_27852(COQUE_LIBRE);
    }

    public static class_2248 ANCRE() { return ANCRE; }

    /** Le corps — {@code null} avant {@link #init()}. */
    public static class_2248 COQUE() { return COQUE; }

    public static class_2248 MARCHE() { return MARCHE; }

    /**
     * ANCRE_BE and TYPE return the same field, one with a wildcard type.
     */
    public static class_2591<?> ANCRE_BE() { return TYPE; }
    public static class_2591<AncreEntity> TYPE() { return TYPE; }

    // --- la façon -----------------------------------------------------------

    /**
     * Tourne les boîtes libres (x0 y0 z0 x1 y1 z1, en huitièmes de bloc)
     * de {@code quarts} quarts de tour.
     */
    static byte[] tourne(byte[] b, int quarts) {
        // Zero quarters returns b itself. One quarter puts z on x and 8 − x on z, swapping ends so
        // each min stays below its max: x 0–2, z 0–8 becomes x 0–8, z 6–8. Any quarts other than 1
        // or 2 is handled as 3; y never changes, and bytes past the last full six come out zero.
        if (quarts == 0) return b;
        byte[] r = new byte[b.length];
        for (int i = 0; i + 5 < b.length; i += 6) {
            int x0 = b[i], y0 = b[i + 1], z0 = b[i + 2];
            int x1 = b[i + 3], y1 = b[i + 4], z1 = b[i + 5];
            int nx0, nx1, nz0, nz1;
            switch (quarts) {
                case 1 -> { nx0 = z0; nx1 = z1; nz0 = 8 - x1; nz1 = 8 - x0; }
                case 2 -> { nx0 = 8 - x1; nx1 = 8 - x0; nz0 = 8 - z1; nz1 = 8 - z0; }
                default -> { nx0 = 8 - z1; nx1 = 8 - z0; nz0 = x0; nz1 = x1; }
            }
            r[i] = (byte) nx0; r[i + 1] = (byte) y0; r[i + 2] = (byte) nz0;
            r[i + 3] = (byte) nx1; r[i + 4] = (byte) y1; r[i + 5] = (byte) nz1;
        }
        return r;
    }

    // --- la main d'oeuvre --------------------------------------------------

    /**
     * {@code EMPRISES[quarts][t]} : les emprises {@code t = empx << 4 | empz}
     * après {@code quarts} quarts de tour.
     */
    private static final int[][] EMPRISES = new int[4][256];
    static {
        // Turns span indexes the way tourne turns boxes: one quarter moves the old z span onto x
        // and the mirrored old x span onto z. Example: empx 3 (0–4) and empz 0 (0–8) at one
        // quarter give empx 0 and empz MIROIR[3] = 10 (4–8), t = 0x0A.
        for (int empx = 0; empx < 16; empx++) {
            for (int empz = 0; empz < 16; empz++) {
                int t = (empx << 4) | empz;
                int mx = CoqueBlock.MIROIR[empx], mz = CoqueBlock.MIROIR[empz];
                EMPRISES[0][t] = t;
                EMPRISES[1][t] = (empz << 4) | mx;
                EMPRISES[2][t] = (mx << 4) | mz;
                EMPRISES[3][t] = (mz << 4) | empx;
            }
        }
    }

    /** Les quatre sens d'une marche, indexés comme dans le fichier.
     * Le lacet les fait tourner ensemble. */
    private static final class_2350[] COTES = {
            class_2350.field_11043, class_2350.field_11034,
            class_2350.field_11035, class_2350.field_11039,
    };

    /**
     * Order is what modeles() returns. vieux_sapin and manoir_decale are also SUBSTITUTS keys, so
     * choosing them loads pin_vert_v2 and maison_manoir.
     */
    private static final String[] NOMS = {
            "maison_bleue", "maison_verte", "maison_vendeur",
            "residence_corail", "immeuble_ocre", "atelier_rouge",
            "tour_sauge",
            "panneau_hub", "cuve_eau", "entrepot", "hangar",
            "podium", "ascenseur", "cabine", "grille_g", "grille_d",
            "wagon_pousse", "poutres_mine",
            // Les arbres.
            "arbre_chene", "arbre_chene_rose", "arbre_pin",
            "arbre_pin_rose", "arbre_saule", "arbre_penche", "arbre_dore",
            "arbre_buisson", "arbre_buisson_rose", "arbre_souche",
            "sapin_lance", "sapin_parasol", "sapin_jeune", "sapin_givre",
            "sapin_ancien", "pin_bleu_v2", "pin_vert_v2",
            "bouleau_clair", "chene_automne", "chene_forestier",
            "saule_pleureur", "vieux_sapin",
            // Les détails de rue.
            "boite_aux_lettres", "cloture_ondulee", "panneau_tordu",
            "lampadaire_courbe",
            "manoir_decale",
            // Les bâtiments, aux emprises plus complexes que la boîte.
            "maison_manoir", "maison_l", "maison_u", "maison_t",
            "maison_croix", "maison_escalier", "maison_ailes",
            "maison_patios", "maison_chateau",
    };

    /** Les anciens noms, et le modèle qui les remplace. */
    private static final Map<String, String> SUBSTITUTS = Map.of(
            "vieux_sapin", "pin_vert_v2",
            "manoir_decale", "maison_manoir",
            "maison_en_l", "maison_l",
            "maison_en_u", "maison_u",
            "maison_en_t", "maison_t",
            "maison_en_croix", "maison_croix",
            "maison_double_aile", "maison_ailes",
            "maison_en_z", "maison_croix");

    /**
     * Every name here is also in NOMS; arbre_chene is listed twice.
     */
    public static final String[] ARBRES = {
            "arbre_chene", "arbre_chene", "arbre_chene_rose", "arbre_saule",
            "arbre_penche", "sapin_lance", "sapin_parasol", "sapin_ancien",
    };

    /** Lit la coque d'un modèle, ou {@code null} si elle manque ou ne se lit pas. */
    public static Coque coque(String modele) {
        // The cache is keyed by the name asked for and nomReel runs only on a miss, so an old name
        // and its replacement get separate entries read from the same file. A cached null is
        // returned too, so each failure is logged once per name.
        if (CACHE.containsKey(modele)) return CACHE.get(modele);
        String nom = nomReel(modele);
        Coque c = null;
        try (InputStream in = Geants.class.getResourceAsStream("/assets/blastpunk/geants/" + nom + ".coque")) {
            if (in == null) {
                LOG.warn("coque absente : {}", nom);
            } else {
                DataInputStream d = new DataInputStream(in);
                byte[] magie = new byte[6];
                d.readFully(magie);
                // The six magic bytes decide which optional sections follow; an unknown signature
                // is logged and leaves c null, which is then cached.
                String signature = new String(magie);
                boolean marchesEcrites = signature.equals("FRAGC2") || signature.equals("FRAGC3")
                        || signature.equals("FRAGC4");
                boolean profilsEcrits = signature.equals("FRAGC3") || signature.equals("FRAGC4");
                if (!signature.equals("PEONC1") && !marchesEcrites) {
                    LOG.warn("coque au mauvais format : {} ({})", nom, signature);
                } else {
                    int sx = d.readUnsignedShort();
                    int sy = d.readUnsignedShort();
                    int sz = d.readUnsignedShort();
                    // One bit per cell, rounded up to whole bytes: a 10 × 6 × 4 model has 240
                    // cells and needs 30 bytes.
                    byte[] bits = new byte[(sx * sy * sz + 7) / 8];
                    d.readFully(bits);
                    // Sections are read in file order profiles, steps, free boxes; an absent one
                    // stays an empty Map.of(), which the Coque lookups test first.
                    Map<Integer, Integer> profils = Map.of();
                    if (profilsEcrits) {
                        int n = d.readUnsignedShort();
                        // A capacity of n × 2 keeps n entries under the default load factor, so
                        // filling never rehashes.
                        Map<Integer, Integer> p = new HashMap<>(Math.max(4, n * 2));
                        for (int k = 0; k < n; k++) {
                            int x = d.readUnsignedShort();
                            int y = d.readUnsignedShort();
                            int z = d.readUnsignedShort();
                            // Values are forced into the property ranges: bas masked to 0–7, haut
                            // clamped to 1–8, spans masked to 0–15, then packed as bas<<12 |
                            // haut<<8 | empx<<4 | empz; bas 0, haut 4, empx 3, empz 0 gives 0x430.
                            int bas = d.readUnsignedByte() & 7;
                            int haut = Math.max(1, Math.min(8, d.readUnsignedByte()));
                            int ex = d.readUnsignedByte() & 0xf;
                            int ez = d.readUnsignedByte() & 0xf;
                            // Keys use the same cell index as bits: in a model 10 wide and 4 deep,
                            // cell (3, 2, 1) is (2 × 4 + 1) × 10 + 3 = 93.
                            p.put((y * sz + z) * sx + x, (bas << 4 | haut) << 8 | ex << 4 | ez);
                        }
                        profils = p;
                    }
                    Map<Integer, Byte> marches = Map.of();
                    if (marchesEcrites) {
                        int n = d.readUnsignedShort();
                        Map<Integer, Byte> m = new HashMap<>(Math.max(4, n * 2));
                        for (int k = 0; k < n; k++) {
                            int x = d.readUnsignedShort();
                            int y = d.readUnsignedShort();
                            int z = d.readUnsignedShort();
                            // Only the low two bits are kept, an index into COTES.
                            m.put((y * sz + z) * sx + x, (byte) (d.readUnsignedByte() & 3));
                        }
                        marches = m;
                    }
                    Map<Integer, byte[]> libres = Map.of();
                    if (signature.equals("FRAGC4")) {
                        int n = d.readUnsignedShort();
                        Map<Integer, byte[]> l = new HashMap<>(Math.max(4, n * 2));
                        for (int k = 0; k < n; k++) {
                            int x = d.readUnsignedShort();
                            int y = d.readUnsignedShort();
                            int z = d.readUnsignedShort();
                            // nb counts boxes, so a cell holds at most 255 boxes, 1530 bytes,
                            // stored as read and unrotated.
                            int nb = d.readUnsignedByte();
                            byte[] b = new byte[nb * 6];
                            d.readFully(b);
                            l.put((y * sz + z) * sx + x, b);
                        }
                        libres = l;
                    }
                    c = new Coque(sx, sy, sz, bits, marches, profils, libres);
                }
            }
        } catch (IOException e) {
            // A truncated file ends in an EOFException, which is an IOException, so it lands here
            // and null is cached as for a missing file.
            LOG.warn("coque illisible : {} ({})", nom, e.toString());
        }
        CACHE.put(modele, c);
        return c;
    }

    public static void pose(class_3218 w, class_2338 pos, String modele, float lacetDegres) {
        pose(w, pos, modele, lacetDegres, 1f);
    }

    /** Pose un géant autour de {@code pos} ; rend le nombre de cases posées, ou -1 sans coque. */
    public static int pose(class_3218 w, class_2338 pos, String modele, float lacetDegres, float echelle) {
        // Old names are resolved first so the anchor records the replacement name, which retire
        // later reads back.
        String nom = nomReel(modele);
        Coque c = coque(nom);
        if (c == null) return -1;
        // Any scale more than 0.001 away from 1 is logged and replaced by 1, so every anchor
        // placed here stores 1.
        if (Math.abs(echelle - 1f) > 0.001f) {
            LOG.warn("\u00e9chelle {} refus\u00e9e pour {} : la coque ne sait pas se mettre \u00e0 l'\u00e9chelle, le dessin et la collision se s\u00e9pareraient. Pos\u00e9 \u00e0 1.",
                    echelle, nom);
            echelle = 1f;
        }
        w.method_8652(pos, ANCRE.method_9564(), FLAGS);
        if (w.method_8321(pos) instanceof AncreEntity a) a.regle(nom, lacetDegres, echelle);

        // Cells are mapped backward: each world cell's centre is rotated into model space and the
        // model cell under it decides, so a turned footprint has no gaps. The pivot is the
        // footprint centre, sx/2 and sz/2 from pos; at yaw 0 model cell (x, y, z) lands at pos +
        // (x, y, z).
        double rad = Math.toRadians(lacetDegres);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double cx = c.sx() / 2.0;
        double cz = c.sz() / 2.0;
        // Half the rotated bounding box plus one cell. A 10 × 4 model at 90° gives ex = ceil(4/2)
        // + 1 = 3 and ez = ceil(10/2) + 1 = 6, so wx runs 2..8 and wz −4..8.
        int ex = (int) Math.ceil((c.sx() * Math.abs(cos) + c.sz() * Math.abs(sin)) / 2.0) + 1;
        int ez = (int) Math.ceil((c.sx() * Math.abs(sin) + c.sz() * Math.abs(cos)) / 2.0) + 1;
        class_2680 coqueEtat = COQUE.method_9564();
        // Facings, spans and free boxes can only turn by quarters, so they follow the nearest
        // quarter while the cell grid uses the exact angle: 100° gives 1, −90° gives floorMod(−1,
        // 4) = 3.
        int quarts = Math.floorMod(Math.round(lacetDegres / 90f), 4);
        class_2680[] marcheEtats = new class_2680[4];
        // marcheEtats[s] is COTES[s] turned quarts times, so a file step index picks a ready state
        // with no per-cell work.
        for (int s = 0; s < 4; s++) {
            class_2350 d = COTES[s];
            for (int k = 0; k < quarts; k++) d = d.method_10160();
            marcheEtats[s] = MARCHE.method_9564().method_11657(MarcheBlock.SENS, d);
        }
        class_2338.class_2339 q = new class_2338.class_2339();
        int n = 0;
        for (int wx = (int) Math.floor(cx) - ex; wx <= (int) Math.ceil(cx) + ex; wx++) {
            for (int wz = (int) Math.floor(cz) - ez; wz <= (int) Math.ceil(cz) + ez; wz++) {
                // La case du monde, ramenée dans le repère du modèle.
                double dx = wx + 0.5 - cx;
                double dz = wz + 0.5 - cz;
                double mx = dx * cos - dz * sin + cx;
                double mz = dx * sin + dz * cos + cz;
                int ix = (int) Math.floor(mx);
                int iz = (int) Math.floor(mz);
                // Centres that rotate outside the model's footprint are skipped.
                if (ix < 0 || iz < 0 || ix >= c.sx() || iz >= c.sz()) continue;
                for (int y = 0; y < c.sy(); y++) {
                    // Only full cells are placed, so step, profile or box entries on empty cells
                    // have no effect; blocks already in placed cells are replaced.
                    if (!c.plein(ix, y, iz)) continue;
                    q.method_10103(pos.method_10263() + wx, pos.method_10264() + y, pos.method_10260() + wz);
                    // The anchor's own cell is left alone so its block and its recorded model stay
                    // in place.
                    if (q.method_10263() == pos.method_10263() && q.method_10264() == pos.method_10264()
                            && q.method_10260() == pos.method_10260()) continue;
                    // A step wins over free boxes, which win over a profile; with none of these
                    // the cell gets the plain full hull state.
                    int sens = c.marche(ix, y, iz);
                    byte[] libre = null;
                    class_2680 etat;
                    if (sens >= 0) {
                        etat = marcheEtats[sens];
                    } else if ((libre = c.libre(ix, y, iz)) != null) {
                        etat = COQUE_LIBRE.method_9564();
                    } else {
                        // The profile's height bits are kept as stored while its packed spans are
                        // turned through EMPRISES before indexing ETATS.
                        int f = c.profil(ix, y, iz);
                        etat = f < 0 ? coqueEtat
                                : ETATS[CoqueBlock.cle(f >> 12 & 7, f >> 8 & 0xf,
                                EMPRISES[quarts][f & 0xff] >> 4, EMPRISES[quarts][f & 0xff] & 0xf)];
                    }
                    w.method_8652(q, etat, FLAGS);
                    // Boxes are set after the block so the entity exists, turned by the same
                    // quarter as steps and spans.
                    if (libre != null && w.method_8321(q) instanceof CoqueLibreEntity le)
                        le.regle(tourne(libre, quarts));
                    // n counts body cells only; the anchor is not included, unlike in retire's
                    // count.
                    n++;
                }
            }
        }
        return n;
    }

    /** Retire le géant de l'ancre ; rend le nombre de cases ôtées. */
    public static int retire(class_3218 w, class_2338 ancre) {
        // Without an anchor entity here nothing is removed and 0 is returned; with an unreadable
        // model only the anchor is cleared, counted as 1.
        if (!(w.method_8321(ancre) instanceof AncreEntity a)) return 0;
        Coque c = coque(a.modele());
        if (c == null) {
            w.method_8652(ancre, class_2246.field_10124.method_9564(), FLAGS);
            return 1;
        }
        // Scans a square reaching at least max(sx, sz) + 2 from the anchor on each side, and far
        // enough to hold the footprint turned at any yaw, over the model's full height. Example:
        // a 10 × 4 model gives r 12, a 25 × 25 area. Every hull, step, free
        // hull or anchor block inside goes, whichever giant placed it, and the anchor itself is
        // counted.
        int r = Math.max(Math.max(c.sx(), c.sz()) + 2,
                (int) Math.ceil(Math.max(c.sx(), c.sz()) / 2.0)
                        + (int) Math.ceil(Math.hypot(c.sx(), c.sz()) / 2.0) + 1);
        int n = 0;
        class_2338.class_2339 q = new class_2338.class_2339();
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // Heights run from the anchor's level up to sy − 1, the same range pose fills.
                for (int y = 0; y < c.sy(); y++) {
                    q.method_10103(ancre.method_10263() + x, ancre.method_10264() + y, ancre.method_10260() + z);
                    class_2680 e = w.method_8320(q);
                    if (e.method_27852(COQUE) || e.method_27852(MARCHE) || e.method_27852(COQUE_LIBRE)
                            || e.method_27852(ANCRE)) {
                        w.method_8652(q, class_2246.field_10124.method_9564(), FLAGS);
                        n++;
                    }
                }
            }
        }
        return n;
    }

    public static boolean zoneEveillee(class_3218 w, int x, int z) {
        // Shifting by 4 turns block coordinates into chunk coordinates, rounding down for
        // negatives: x = −1 falls in chunk −1.
        return w.method_8393(x >> 4, z >> 4);
    }

    /** L'ancre la plus proche dans le rayon (4 cases en hauteur), ou {@code null}. */
    public static class_2338 ancreProche(class_3218 w, class_2338 autour, int rayon) {
        // Only the chunk under the centre is checked; if it is not loaded the scan is skipped and
        // null returned.
        if (!zoneEveillee(w, autour.method_10263(), autour.method_10260())) return null;
        class_2338 meilleure = null;
        double mieux = Double.MAX_VALUE;
        // Scans (2 × rayon + 1)² × 9 positions: rayon 16 means 9,801 state reads.
        for (class_2338 p : class_2338.method_10097(autour.method_10069(-rayon, -4, -rayon),
                autour.method_10069(rayon, 4, rayon))) {
            if (!w.method_8320(p).method_27852(ANCRE)) continue;
            // Squared distance is enough to compare; with a strict < the first anchor met wins a
            // tie. The iterator reuses its position, so the winner is copied.
            double d = p.method_10262(autour);
            if (d < mieux) {
                mieux = d;
                meilleure = p.method_10062();
            }
        }
        return meilleure;
    }

    public static String nomReel(String modele) {
        // One lookup only: a replacement is not looked up again, and unknown names pass through
        // unchanged.
        String r = SUBSTITUTS.get(modele);
        return r == null ? modele : r;
    }

    /**
     * Returns a fresh mutable list, so callers may change it without touching NOMS.
     */
    public static List<String> modeles() { return new ArrayList<>(List.of(NOMS)); }

    /** Les modèles d'arbres, reconnus à leur nom. */
    public static boolean estArbre(String nom) {
        // Prefix tests plus three exact names; vieux_sapin counts even though nomReel maps it to
        // pin_vert_v2.
        return nom.startsWith("arbre_") || nom.startsWith("sapin_")
                || nom.startsWith("pin_") || nom.startsWith("chene_")
                || nom.equals("bouleau_clair")
                || nom.equals("saule_pleureur") || nom.equals("vieux_sapin");
    }

    /**
     * Holds a model as read; the arrays and maps are the cached ones, so libre hands out the
     * stored box array itself.
     */
    public record Coque(
            int sx, int sy, int sz,
            byte[] bits,                // plein/vide, x puis z puis y
            Map<Integer, Byte> marches, // clé (y*sz+z)*sx+x → sens 0..3
            // Le profil d'une case non-pleine : bas 3 bits, haut 4 bits,
            // empx 4 bits, empz 4 bits. Absent = plein.
            Map<Integer, Integer> profils,
            // FRAGC4 — les boîtes libres d'une case : des sextuplets
            // d'octets (x0 y0 z0 x1 y1 z1), en huitièmes de bloc.
            Map<Integer, byte[]> libres
    ) {

        /** Les boîtes libres de la case, ou {@code null}. */
        public byte[] libre(int x, int y, int z) {
            // Only plein checks bounds; libre, marche and profil index their maps directly and
            // rely on callers having passed plein first, as pose does.
            return libres.isEmpty() ? null : libres.get((y * sz + z) * sx + x);
        }

        public boolean plein(int x, int y, int z) {
            // Out-of-range coordinates count as empty. Cell i is bit i & 7 of byte i >> 3, low bit
            // first: cell 93 is bit 5 of byte 11.
            if (x < 0 || y < 0 || z < 0 || x >= sx || y >= sy || z >= sz) return false;
            int i = (y * sz + z) * sx + x;
            return (bits[i >> 3] & (1 << (i & 7))) != 0;
        }

        public int marche(int x, int y, int z) {
            // The isEmpty shortcuts skip hashing and boxing for files without these sections.
            if (marches.isEmpty()) return -1;
            Byte s = marches.get((y * sz + z) * sx + x);
            return s == null ? -1 : s;
        }

        /**
         * Le profil encodé ({@code bas<<12 | haut<<8 | empx<<4 | empz}),
         * ou -1 : la case est pleine.
         */
        public int profil(int x, int y, int z) {
            if (profils.isEmpty()) return -1;
            Integer p = profils.get((y * sz + z) * sx + x);
            return p == null ? -1 : p;
        }
    }

    /** Le modèle attaché à une ancre posée dans le monde. */
    public static class AncreEntity extends class_2586 {
        private String modele = "";
        private float lacet = 0;
        private float echelle = 1;

        public AncreEntity(class_2338 pos, class_2680 state) {
            super(Geants.TYPE, pos, state);
        }

        public String modele() { return modele; }
        /** Degrés. */
        public float lacet() { return lacet; }
        public float echelle() { return echelle; }

        /**
         * Stores the values, marks the entity changed and, on the server, notifies listeners so
         * clients get the update packet with the new tag.
         */
        public void regle(String m, float lacetDegres, float e) {
            modele = m;
            lacet = lacetDegres;
            echelle = e;
            method_5431();
            if (field_11863 != null && !field_11863.field_9236)
                field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }

        @Override
        protected void method_11007(class_2487 nbt, class_7225.class_7874 r) {
            super.method_11007(nbt, r);
            nbt.method_10582("modele", modele);
            nbt.method_10548("lacet", lacet);
            nbt.method_10548("echelle", echelle);
        }

        @Override
        protected void method_11014(class_2487 nbt, class_7225.class_7874 r) {
            super.method_11014(nbt, r);
            modele = nbt.method_10558("modele");
            lacet = nbt.method_10583("lacet");
            // A missing scale reads as 1, and one at or below 0.01 is replaced by 1, so zero or
            // negative scales never survive loading.
            echelle = nbt.method_10545("echelle") ? nbt.method_10583("echelle") : 1f;
            if (echelle <= 0.01f) echelle = 1f;
        }

        /**
         * The chunk-data tag is the full saved tag, so clients know modele, lacet and echelle too.
         */
        @Override public class_2487 method_16887(class_7225.class_7874 r) {
            return method_38244(r);
        }
        @Override public class_2596<class_2602> method_38235() { return class_2622.method_38585(this); }
    }

    /**
     * Le corps : un bloc dont la forme se tire de son profil — bas, haut,
     * et une emprise sur chacun des axes x et z.
     */
    public static class CoqueBlock extends class_2248 {
        public static final class_2758 BAS =
                class_2758.method_11867("bas", 0, 7);
        public static final class_2758 HAUT =
                class_2758.method_11867("haut", 1, 8);
        public static final class_2758 EMPX =
                class_2758.method_11867("empx", 0, 15);
        public static final class_2758 EMPZ =
                class_2758.method_11867("empz", 0, 15);

        /** Les seize emprises possibles sur un axe, en huitièmes de bloc. */
        private static final int[][] SPANS = {
                { 0, 8 }, { 0, 2 }, { 0, 3 }, { 0, 4 }, { 0, 5 }, { 0, 6 }, { 0, 7 },
                { 1, 8 }, { 2, 8 }, { 3, 8 }, { 4, 8 }, { 5, 8 }, { 6, 8 },
                { 1, 7 }, { 2, 6 }, { 3, 5 },
        };

        /** {@code MIROIR[e]} : l'indice de l'emprise {@code e} retournée sur son axe. */
        static final int[] MIROIR = new int[16];

        /**
         * One state per combination of the four properties: 8 bas values, 8 haut values, 16 and 16
         * spans, 16,384 in all.
         */
        public static final int ETATS_N = 8 * 8 * 16 * 16;

        /** Les formes, calculées à la demande et gardées. */
        private static final class_265[] FORMES;

        static {
            // Pairs each span with its reflection across the block, e.g. 0–4 with 4–8 (index 3
            // with 10); a span lacking a mirror throws while the class loads, so a new span needs
            // its mirror in the table as well.
            for (int i = 0; i < 16; i++) {
                MIROIR[i] = -1;
                for (int j = 0; j < 16; j++) {
                    if (SPANS[j][0] == 8 - SPANS[i][1] && SPANS[j][1] == 8 - SPANS[i][0]) {
                        MIROIR[i] = j; break;
                    }
                }
                if (MIROIR[i] < 0) throw new IllegalStateException("emprise sans miroir dans la table : " + i);
            }
            // Starts empty; forme fills entries as states are asked for.
            FORMES = new class_265[ETATS_N];
        }

        public CoqueBlock(class_4970.class_2251 reglages) {
            super(reglages);
            method_9590(method_9564()
                    .method_11657(BAS, 0).method_11657(HAUT, 8).method_11657(EMPX, 0).method_11657(EMPZ, 0));
        }

        @Override
        protected void method_9515(
                class_2689.class_2690<class_2248, class_2680> b) {
            b.method_11667(BAS, HAUT, EMPX, EMPZ);
        }

        /** Indice à plat d'un état. */
        public static int cle(int bas, int haut, int empx, int empz) {
            // haut is shifted down by one since it starts at 1; the largest key, cle(7, 8, 15,
            // 15), is 16383, one below ETATS_N.
            return ((bas * 8 + (haut - 1)) * 16 + empx) * 16 + empz;
        }

        public static class_265 forme(int bas, int haut, int empx, int empz) {
            int cle = cle(bas, haut, empx, empz);
            class_265 f = FORMES[cle];
            if (f != null) return f;
            // haut not above bas gives an empty shape and the default profile the full cube;
            // anything else is one box in sixteenths: bas 0, haut 4, empx 3, empz 0 gives x 0–8, y
            // 0–8, z 0–16.
            if (haut <= bas) {
                f = class_259.method_1073();
            } else if (bas == 0 && haut == 8 && empx == 0 && empz == 0) {
                f = class_259.method_1077();
            } else {
                int[] sx = SPANS[empx];
                int[] sz = SPANS[empz];
                f = method_9541(sx[0] * 2.0, bas * 2.0, sz[0] * 2.0, sx[1] * 2.0, haut * 2.0, sz[1] * 2.0);
            }
            // Stored so later calls for the same key return the same instance.
            FORMES[cle] = f;
            return f;
        }

        private static class_265 formeDe(
                class_2680 e) {
            return forme(e.method_11654(BAS), e.method_11654(HAUT), e.method_11654(EMPX), e.method_11654(EMPZ));
        }

        /**
         * All three shape queries depend on the state alone; unlike CoqueLibreBlock, no block
         * entity is consulted.
         */
        @Override protected class_265 method_9549(class_2680 e, class_1922 w, class_2338 p, class_3726 c) { return formeDe(e); }
        @Override protected class_265 method_9530(class_2680 e, class_1922 w, class_2338 p, class_3726 c) { return formeDe(e); }
        @Override protected class_265 method_26159(class_2680 e, class_1922 w, class_2338 p, class_3726 c) { return formeDe(e); }

        @Override public class_2464 method_9604(class_2680 e) { return class_2464.field_11455; }

        @Override public float method_9575(class_2680 s, class_1922 w, class_2338 p) { return 1f; }
    }

    /** L'ancre : invisible, sans forme, porteuse du modèle. */
    public static class AncreBlock extends class_2237 {
        public AncreBlock(class_4970.class_2251 reglages) {
            super(reglages);
        }

        @Override
        protected MapCodec<? extends class_2237> method_53969() {
            return method_54094(AncreBlock::new);
        }

        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new AncreEntity(pos, state);
        }

        @Override public class_2464 method_9604(class_2680 e) { return class_2464.field_11455; }
        @Override public class_265 method_9530(class_2680 e, class_1922 w, class_2338 p, class_3726 c) { return class_259.method_1073(); }
    }
}

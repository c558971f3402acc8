/*
 * Reads a gzipped column map from the mod's resources and answers, for each (x, z) column, which
 * block fills a given height, where the dry surface stands and which biome code applies. `charge`
 * is the entry point: it calls `lis`, which checks the "BLASTC2" header and reads the dimensions,
 * a block palette and an optional biome table, then the packed slices. Block names pass through
 * `traduit`, which rewrites vanilla ids into blastpunk ids from the `TRADUCTION` table. Results
 * are kept by name in a shared cache, so every later query for a map works on the same `Colonnes`
 * object.
 */
package gg.solvenor.blastpunk.world;

import java.io.DataInputStream;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * La CARTE GRAVÉE : un relief relu colonne par colonne depuis une ressource
 * « BLASTC2 » — par colonne, jusqu'à 6 tranches [bloc, Y du haut].
 */
public final class Carte {

    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-carte");

    private Carte() {}

    // Les blocs vanilla de la carte et leur équivalent blastpunk. Ce qui n'est
    // pas dans la table garde son id d'origine.
    private static final java.util.Map<String, String> TRADUCTION = java.util.Map.ofEntries(
            java.util.Map.entry("minecraft:grass_block", "blastpunk:sol_herbe"),
            java.util.Map.entry("minecraft:dirt", "blastpunk:sol_terre"),
            java.util.Map.entry("minecraft:coarse_dirt", "blastpunk:sol_terre_seche"),
            java.util.Map.entry("minecraft:podzol", "blastpunk:sol_podzol"),
            java.util.Map.entry("minecraft:sand", "blastpunk:sol_sable"),
            java.util.Map.entry("minecraft:red_sand", "blastpunk:sol_sable_rouge"),
            java.util.Map.entry("minecraft:sandstone", "blastpunk:sol_bordure"),
            java.util.Map.entry("minecraft:smooth_sandstone", "blastpunk:sol_sable"),
            java.util.Map.entry("minecraft:stone", "blastpunk:sol_pierre"),
            java.util.Map.entry("minecraft:andesite", "blastpunk:sol_roche"),
            java.util.Map.entry("minecraft:calcite", "blastpunk:sol_roche"),
            java.util.Map.entry("minecraft:terracotta", "blastpunk:sol_argile"),
            java.util.Map.entry("minecraft:orange_terracotta", "blastpunk:sol_argile_orange"),
            java.util.Map.entry("minecraft:snow_block", "blastpunk:sol_neige"),
            java.util.Map.entry("minecraft:snow", "blastpunk:sol_neige"),
            java.util.Map.entry("minecraft:gravel", "blastpunk:sol_gravier"),
            java.util.Map.entry("minecraft:moss_block", "blastpunk:sol_mousse")
    );

    /** Codes biome de la carte. */
    public static final int OCEAN = 0, PLAINE = 1, FORET = 2, BADLANDS = 3,
            SAVANE = 4, PRAIRIE = 5, NEIGE = 6, PLAGE = 7, RIVIERE = 8, INCONNU = 9;

    /**
     * Groups the map's biome names into the ten codes above; any name not listed, including other
     * namespaces, becomes INCONNU.
     */
    private static int codeBiome(String nom) {
        return switch (nom) {
            case "minecraft:ocean", "minecraft:deep_ocean", "minecraft:warm_ocean",
                 "minecraft:lukewarm_ocean", "minecraft:cold_ocean" -> OCEAN;
            case "minecraft:plains", "minecraft:sunflower_plains" -> PLAINE;
            case "minecraft:forest", "minecraft:flower_forest", "minecraft:taiga",
                 "minecraft:dark_forest", "minecraft:birch_forest" -> FORET;
            case "minecraft:badlands", "minecraft:eroded_badlands",
                 "minecraft:wooded_badlands" -> BADLANDS;
            case "minecraft:savanna", "minecraft:savanna_plateau" -> SAVANE;
            case "minecraft:meadow", "minecraft:cherry_grove" -> PRAIRIE;
            case "minecraft:snowy_slopes", "minecraft:frozen_peaks",
                 "minecraft:jagged_peaks", "minecraft:grove", "minecraft:snowy_taiga",
                 "minecraft:snowy_plains" -> NEIGE;
            case "minecraft:beach", "minecraft:snowy_beach", "minecraft:stony_shore" -> PLAGE;
            case "minecraft:river", "minecraft:frozen_river" -> RIVIERE;
            default -> INCONNU;
        };
    }

    /**
     * Per column, 12 bytes hold up to 6 slices of (palette index, top Y), both unsigned. Slices
     * must run upward by top Y, since lookups return the first slice whose top reaches y.
     */
    public static final class Colonnes {
        public final int larg, prof, haut;
        /** Le niveau de la mer de la carte. */
        public final int mer;
        private final class_2680[] palette;
        private final boolean[] eau;
        private final byte[] biomes;
        private final byte[] tranches;

        /**
         * The `eau` flags are computed once per palette entry, so column scans test a boolean
         * instead of comparing blocks each time.
         */
        Colonnes(int larg, int prof, int haut, int mer,
                class_2680[] palette, byte[] biomes, byte[] tranches) {
            this.larg = larg;
            this.prof = prof;
            this.haut = haut;
            this.mer = mer;
            this.palette = palette;
            this.biomes = biomes;
            this.tranches = tranches;
            eau = new boolean[palette.length];
            for (int i = 0; i < palette.length; i++) eau[i] = palette[i].method_26204() == class_2246.field_10382;
        }

        public boolean dedans(int x, int z) {
            return x >= 0 && z >= 0 && x < larg && z < prof;
        }

        /** Le haut de la dernière tranche non aquatique de la colonne — l'eau
         *  ne compte pas comme surface. -1 hors carte. */
        public int surface(int x, int z) {
            if (!dedans(x, z)) return -1;
            // For example, with `larg` = 100, column x=3, z=2 starts at byte (2*100+3)*12 = 2436.
            int o = (z * larg + x) * 12;
            int s = -1;
            for (int t = 0; t < 6; t++) {
                int e = tranches[o + t * 2] & 0xFF;
                // Palette index 255 marks the end of a column's slices, so a palette can use at
                // most indices 0 to 254.
                if (e == 255) break;
                // Water slices are skipped without resetting `s`. With slices stone to 40, dirt to
                // 62 and water to 64, the result is 62.
                if (!eau[e]) s = tranches[o + t * 2 + 1] & 0xFF;
            }
            return s;
        }

        /** Le bloc de la tranche qui couvre y, ou null pour l'air. */
        public class_2680 etat(int x, int y, int z) {
            if (!dedans(x, z) || y < 0) return null;
            int o = (z * larg + x) * 12;
            for (int t = 0; t < 6; t++) {
                int e = tranches[o + t * 2] & 0xFF;
                if (e == 255) break;
                // With the same column, y=63 gives water, y=10 gives stone and y=70 falls past
                // every slice and returns null.
                if (y <= (tranches[o + t * 2 + 1] & 0xFF)) return palette[e];
            }
            return null;
        }

        public boolean eau(int x, int y, int z) {
            class_2680 b = etat(x, y, z);
            return b != null && b.method_26204() == class_2246.field_10382;
        }

        /** Le code biome de la colonne, ou {@link #INCONNU} hors carte ou sans biomes. */
        public int biome(int x, int z) {
            // The stored byte is already a translated code, because `lis` maps the file's indices
            // before building the object.
            return biomes == null || !dedans(x, z) ? INCONNU : biomes[z * larg + x];
        }
    }

    /**
     * Guarded by the synchronized `charge`; entries are never removed, so each map stays in memory
     * once read.
     */
    private static final java.util.Map<String, Colonnes> CACHE = new java.util.HashMap<>();

    /** La carte, prête à rejouer — mise en cache par nom, même absente. */
    public static synchronized Colonnes charge(String nom) {
        // `containsKey` is used because null is a cached value too: a map that is missing or
        // failed to read is not retried.
        if (CACHE.containsKey(nom)) return CACHE.get(nom);
        Colonnes c = null;
        long t0 = System.nanoTime();
        try {
            c = lis(nom);
        } catch (Exception e) {
            LOG.warn("carte illisible : {} ({})", nom, e.toString());
        }
        // The null result is also stored, so the warning above is logged only once per name.
        CACHE.put(nom, c);
        if (c != null) {
            // The size in Mo is the integer division of the slice bytes by 1048576, so maps under
            // 1 Mo show 0.
            LOG.info("carte {} : {}x{} colonnes, {} tranches de haut, mer à {}, {} Mo, lue en {} ms",
                    nom, c.larg, c.prof, c.haut, c.mer, c.tranches.length / 1048576,
                    (System.nanoTime() - t0) / 1_000_000);
        }
        return c;
    }

    private static Colonnes lis(String nom) throws Exception {
        // A missing resource yields a null stream and thus a null map, without throwing.
        try (var brut = Carte.class.getResourceAsStream("/assets/blastpunk/schemas/" + nom + ".col")) {
            if (brut == null) return null;
            try (var in = new DataInputStream(new java.util.zip.GZIPInputStream(brut, 1 << 16))) {
            byte[] magie = new byte[7];
            in.readFully(magie);
            // The first 7 bytes must read "BLASTC2" in ASCII; anything else throws, and `charge`
            // caches a null.
            if (!new String(magie, "US-ASCII").equals("BLASTC2")) {
                throw new IllegalStateException("magie " + new String(magie, "US-ASCII"));
            }
            int larg = in.readInt();
            int prof = in.readInt();
            int haut = in.readInt();
            int mer = in.readInt();
            // Lengths are read as signed shorts, so counts above 32767 come back negative.
            int nPal = in.readShort();
            class_2680[] palette = new class_2680[nPal];
            for (int i = 0; i < nPal; i++) palette[i] = traduit(in.readUTF());
            // Après la palette, la table des noms de biomes, puis un octet
            // par colonne qui y renvoie.
            int nBio = in.readShort();
            // `Math.max` keeps a negative count from failing the allocation; the loop below then
            // reads no names.
            byte[] codes = new byte[Math.max(0, nBio)];
            for (int i = 0; i < nBio; i++) codes[i] = (byte) codeBiome(in.readUTF());
            byte[] biomes = null;
            // With no biome names, no per-column bytes follow, and `biome` answers INCONNU
            // everywhere.
            if (nBio > 0) {
                biomes = new byte[larg * prof];
                in.readFully(biomes);
                for (int i = 0; i < biomes.length; i++) {
                    int k = biomes[i] & 0xFF;
                    // Indices at or past the table's end become INCONNU instead of reading outside
                    // `codes`.
                    biomes[i] = k < nBio ? codes[k] : (byte) INCONNU;
                }
            }
            // The slice block is read in full; a shorter stream makes `readFully` throw, which
            // `charge` turns into a cached null.
            byte[] tranches = new byte[larg * prof * 12];
            in.readFully(tranches);
            return new Colonnes(larg, prof, haut, mer, palette, biomes, tranches);
            }
        }
    }

    /**
     * Turns one palette entry, possibly carrying properties in brackets, into a block state,
     * falling back to the untranslated id when the translated one is not registered.
     */
    private static class_2680 traduit(String declaration) {
        int crochet = declaration.indexOf('[');
        // Properties in brackets are cut off, so both the lookup and the returned state depend on
        // the block id alone.
        String base = crochet < 0 ? declaration : declaration.substring(0, crochet);
        String cible = TRADUCTION.getOrDefault(base, base);
        class_2960 id = class_2960.method_12829(cible);
        // An id that does not parse gives the state of field_10124 directly.
        if (id == null) return class_2246.field_10124.method_9564();
        class_2248 b = class_7923.field_41175.method_10223(id);
        // Id absent du registre : on retombe sur le bloc vanilla d'origine, et
        // on le signale.
        if (b == class_2246.field_10124 && !base.equals("minecraft:air")) {
            class_2960 origine = class_2960.method_12829(base);
            if (origine != null) b = class_7923.field_41175.method_10223(origine);
            // The warning is logged even when the vanilla id also fails to parse and `b` stays on
            // field_10124.
            LOG.warn("carte : {} n'est pas au registre, {} reste en vanilla", cible, base);
        }
        return b.method_9564();
    }
}

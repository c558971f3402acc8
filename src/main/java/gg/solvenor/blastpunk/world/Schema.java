package gg.solvenor.blastpunk.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lecteur minimal de fichiers Sponge Schematic (.schem, NBT compressé).
 *
 * Les identifiants de bloc vanilla listés dans la table de traduction sont
 * remplacés à la volée par les blocs du mod.
 */
public final class Schema {

    private Schema() {}

    /** Un schéma chargé : dimensions, décalage, palette et index de blocs. */
    public record Ile(int larg, int haut, int prof,
                      int[] decalage, class_2680[] palette, byte[] blocs) {

        /** État du bloc aux coordonnées locales du schéma, ou null dehors. */
        public class_2680 etat(int x, int y, int z) {
            if (x < 0 || y < 0 || z < 0 || x >= larg || y >= haut || z >= prof) return null;
            // Layout is x fastest, then z, then y: with larg=4 and prof=3, (1,1,2) gives
            // (1*3+2)*4+1 = 21.
            int index = (y * prof + z) * larg + x;
            // Palettes above 256 states store two bytes per block, low byte first.
            if (palette.length > 256) return palette[(blocs[2 * index] & 0xFF) | (blocs[2 * index + 1] & 0xFF) << 8];
            // The mask reads the stored byte as 0..255, matching the clamp applied when decoding.
            return palette[blocs[index] & 0xFF];
        }

        /** Vrai si la colonne tombe dans l'empreinte du schéma. */
        public boolean dedans(int x, int z) {
            return x >= 0 && z >= 0 && x < larg && z < prof;
        }
    }

    /**
     * Accessed only from the synchronized charge method.
     */
    private static final Map<String, Ile> CACHE = new HashMap<>();

    /** Charge une île par nom de fichier (sans extension), ou null si absente ou illisible. */
    public static synchronized Ile charge(String nom) {
        // Checked with containsKey because null results are cached too, so a missing or unreadable
        // file is never retried.
        if (CACHE.containsKey(nom)) return CACHE.get(nom);
        Ile ile = null;
        try {
            ile = lis(nom);
        } catch (Exception e) {
            LOG.warn("schéma illisible : {} ({})", nom, e.toString());
        }
        CACHE.put(nom, ile);
        if (ile != null) LOG.info("schéma {} : {}x{}x{}, {} états, {} Mo en mémoire",
                nom, ile.larg(), ile.haut(), ile.prof(),
                ile.palette().length, ile.blocs().length / (1024 * 1024));
        return ile;
    }

    private static Ile lis(String nom) throws Exception {
        class_2487 racine;
        try (var in = Schema.class.getResourceAsStream("/assets/blastpunk/schemas/" + nom + ".schem")) {
            if (in == null) return null;
            racine = class_2507.method_10629(in, class_2505.method_53898());
        }
        int larg = racine.method_10550("Width"), haut = racine.method_10550("Height"),
            prof = racine.method_10550("Length");
        // A zero or negative dimension makes the file unusable, reported as null.
        if (larg <= 0 || haut <= 0 || prof <= 0) return null;

        // An absent Offset means no shift.
        int[] dec = racine.method_10545("Offset") ? racine.method_10561("Offset") : new int[] {0, 0, 0};

        class_2487 pal = racine.method_10562("Palette");
        int max = 0;
        // Palette indices may have gaps, so the array is sized to the highest index plus one.
        for (String cle : pal.method_10541()) max = Math.max(max, pal.method_10550(cle));
        class_2680[] etats = new class_2680[max + 1];
        for (String cle : pal.method_10541()) etats[pal.method_10550(cle)] = traduit(cle);
        // Indices with no palette entry fall back to air.
        for (int i = 0; i < etats.length; i++) if (etats[i] == null) etats[i] = class_2246.field_10124.method_9564();

        // BlockData : un index de palette par bloc, encodage varint 7 bits.
        byte[] brut = racine.method_10547("BlockData");
        int pas = etats.length > 256 ? 2 : 1;
        byte[] blocs = new byte[larg * haut * prof * pas];
        int p = 0;
        // Stops once every block has a value; any extra bytes are ignored.
        for (int i = 0; i < brut.length && p < blocs.length;) {
            int valeur = 0, shift = 0, octet;
            do {
                // Low 7 bits first, high bit means more bytes follow: 0x81 0x01 gives 1 + (1 << 7)
                // = 129.
                octet = brut[i++] & 0xFF;
                valeur |= (octet & 0x7F) << shift;
                shift += 7;
            } while ((octet & 0x80) != 0);
            // With 256 states or fewer, values above 255 are stored as 255; larger palettes use two
            // bytes per block, low byte first.
            if (pas == 2) {
                blocs[p++] = (byte) valeur;
                blocs[p++] = (byte) (valeur >> 8);
            } else {
                blocs[p++] = (byte) Math.min(255, valeur);
            }
        }
        // Blocks not reached keep byte 0, which is palette index 0.
        if (p != blocs.length) {
            LOG.warn("schéma {} : {} blocs lus pour {} attendus", nom, p / pas, blocs.length / pas);
        }
        return new Ile(larg, haut, prof, dec, etats, blocs);
    }

    /** Identifiants vanilla traduits vers les blocs du mod ; les autres gardent leur identifiant. */
    private static final Map<String, String> TRADUCTION = Map.ofEntries(
            Map.entry("minecraft:grass_block", "blastpunk:sol_herbe"),
            Map.entry("minecraft:dirt", "blastpunk:sol_terre"),
            Map.entry("minecraft:sand", "blastpunk:sol_sable"),
            Map.entry("minecraft:smooth_sandstone", "blastpunk:sol_sable"),
            Map.entry("minecraft:sandstone", "blastpunk:sol_bordure"),
            Map.entry("minecraft:stone", "blastpunk:sol_pierre"),
            Map.entry("minecraft:andesite", "blastpunk:sol_roche"),
            Map.entry("minecraft:polished_andesite", "blastpunk:sol_dalle"),
            Map.entry("minecraft:smooth_stone", "blastpunk:sol_dalle"),
            Map.entry("minecraft:calcite", "blastpunk:sol_roche"),
            Map.entry("minecraft:polished_deepslate", "blastpunk:sol_pierre"),
            Map.entry("minecraft:smooth_quartz", "blastpunk:sol_dalle"),
            Map.entry("minecraft:cyan_terracotta", "blastpunk:sol_gravier"),
            Map.entry("minecraft:spruce_planks", "blastpunk:sol_planche"),
            Map.entry("minecraft:stripped_spruce_log", "blastpunk:tronc")
    );

    private static class_2680 traduit(String declaration) {
        int crochet = declaration.indexOf('[');
        // Block properties in brackets are dropped; the block's default state is returned.
        String base = crochet < 0 ? declaration : declaration.substring(0, crochet);
        String cible = TRADUCTION.getOrDefault(base, base);
        class_2960 id = class_2960.method_12829(cible);
        // An unparseable identifier becomes air.
        if (id == null) return class_2246.field_10124.method_9564();
        class_2248 bloc = (class_2248) class_7923.field_41175.method_10223(id);
        if (bloc == class_2246.field_10124 && !base.equals("minecraft:air")) {
            // Cible absente du registre : on retombe sur le bloc d'origine.
            class_2960 original = class_2960.method_12829(base);
            if (original != null) bloc = (class_2248) class_7923.field_41175.method_10223(original);
        }
        return bloc.method_9564();
    }

    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-schema");
}

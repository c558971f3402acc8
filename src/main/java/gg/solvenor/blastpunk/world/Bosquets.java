package gg.solvenor.blastpunk.world;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Les bosquets : des arbres tirés au fil du semis du terrain, leur famille
 * suivant l'essence du lieu.
 */
public final class Bosquets {

    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-bois");
    public static final int TUILE = 48;
    private static final int PAS = 2;

    private Bosquets() {}

    /** Les modèles par essence, avec des poids inégaux : un modèle répété
     *  sort plus souvent. */
    private static final String[] FEUILLUS = {
            "arbre_chene", "arbre_chene", "arbre_chene",
            "arbre_penche", "arbre_saule", "sapin_parasol", "sapin_jeune"};
    private static final String[] CONIFERES = {
            "sapin_lance", "sapin_lance", "sapin_lance",
            "sapin_parasol", "sapin_parasol", "sapin_ancien", "sapin_ancien",
            "sapin_jeune", "sapin_givre"};
    private static final String[] ROSES = {
            "arbre_chene_rose", "arbre_chene_rose", "arbre_penche", "sapin_givre"};

    /** Les compteurs — posés et refusés, pour le bilan. */
    private static int poses;
    /**
     * The counters are static. They add up across tiles and arenas until remetACompter.
     */
    private static int refuses;

    /** Remet les compteurs à zéro. */
    public static void remetACompter() {
        poses = 0;
        refuses = 0;
    }

    public static int poses() {
        return poses;
    }

    public static int refuses() {
        return refuses;
    }

    /** Tout ce qu'il y a à planter dans une tuile, un point sur deux ; rend le
     *  nombre d'arbres posés. La copie part du bloc au-dessus du sol. */
    public static int tuile(class_3218 monde, int tx, int tz, long graine) {
        int n = 0;
        // With PAS 2, every other point is tested on both axes: 24 x 24 = 576 candidates per
        // 48-block tile.
        for (int z = tz; z < tz + TUILE; z += PAS) {
            for (int x = tx; x < tx + TUILE; x += PAS) {
                int quoi = Terrain.semis(x, z);
                if (quoi == 0) continue;
                String modele = choisit(x, z, quoi);
                Geants.Coque c = Geants.coque(modele);
                // A model with no hull counts as refused.
                if (c == null) { refuses++; continue; }
                // Integer halves centre the model on (x, z). A hull 5 wide gives 2, so the pose
                // starts at x - 2.
                int demiX = c.sx() / 2, demiZ = c.sz() / 2;
                float lacet = lacet(x, z, graine);
                // Les empreintes sont réservées — sinon deux arbres voisins
                // se chevaucheraient.
                if (!Emprises.libre(x, z, demiX, demiZ, lacet, 1.0)) {
                    refuses++;
                    continue;
                }
                int sol = Terrain.hauteurSol(x, z);
                // Ground at or below 61 is skipped without counting as a refusal.
                if (sol <= 61) continue;
                if (Geants.pose(monde, new class_2338(x - demiX, sol + 1, z - demiZ),
                        modele, lacet, 1.0f) < 0) {
                    refuses++;
                    continue;
                }
                // The footprint is reserved only after a successful pose, so a failed pose leaves
                // the room for later points.
                Emprises.reserve(x, z, demiX, demiZ, lacet, 1);
                poses++;
                n++;
            }
        }
        return n;
    }

    /** Le modèle pour un point du semis : 3 donne une souche, 2 un buisson,
     *  le reste un arbre de la famille de l'essence (1 conifères, 2 roses). */
    private static String choisit(int x, int z, int quoi) {
        // Salt 91 here and 92 in lacet give two independent hashes of one point. The model depends
        // only on (x, z), never on the seed.
        int h = melange(x, z, 91);
        if (quoi == 3) return "arbre_souche";
        int essence = Terrain.essence(x, z);
        if (quoi == 2) {
            // A rose essence always gives a rose bush. Elsewhere, one point in eight does ((h & 7)
            // == 0).
            return essence == 2 ? "arbre_buisson_rose"
                    : (h & 7) == 0 ? "arbre_buisson_rose" : "arbre_buisson";
        }
        String[] famille = switch (essence) {
            case 2 -> ROSES;
            case 1 -> CONIFERES;
            default -> FEUILLUS;
        };
        // Shifting by 4 skips the low bits that drive the bush test. h is never negative, so the
        // index stays in range.
        return famille[(h >>> 4) % famille.length];
    }

    private static float lacet(int x, int z, long graine) {
        // The seed is added to z, then cut to int. The yaw changes with the seed while the model
        // does not.
        int h = melange(x, (int) (z + graine), 92);
        // Un quart de tour tiré au hasard, à quelques degrés près, pour
        // casser la grille.
        return (h % 4) * 90f + ((h >>> 8) % 15) - 7f;
    }

    private static int melange(int x, int z, int sel) {
        long h = x * 374761393L + z * 668265263L + sel * 2246822519L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        // The result is masked to 31 bits, so callers can use % without getting negative results.
        return (int) ((h ^ (h >>> 16)) & 0x7FFFFFFFL);
    }

    /** La ligne de bilan des bois. */
    public static void bilan() {
        LOG.info("bois : {} arbres posés, {} refusés", poses, refuses);
    }
}

/*
 * Builds the island's terrain one column at a time. Height comes from a loaded map (Carte) when
 * there is one; otherwise it comes from layered value noise, shaped by an ocean falloff, four
 * hand-placed cliffs and height caps. The one height function, hauteur, feeds the heightmap
 * queries, the base-column sampler and chunk filling. Chunk filling picks a top block and a
 * sub-surface block from map data or noise, then adds water, plants, a waiting island high above
 * the world, a barrier ring and fallen logs or stumps. Static helpers read the last generator
 * built through COURANT and return defaults until one exists; the palette, map and schematic are
 * each resolved once and cached.
 */
package gg.solvenor.blastpunk.world;

import com.mojang.serialization.MapCodec;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1923;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2465;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_4966;
import net.minecraft.class_5138;
import net.minecraft.class_5539;
import net.minecraft.class_6748;
import net.minecraft.class_7138;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import xyz.nucleoid.fantasy.util.VoidChunkGenerator;

/**
 * Générateur de l'île : le relief vient de la carte quand elle est chargée,
 * sinon du bruit.
 */
public final class Terrain extends VoidChunkGenerator {

    /**
     * Sea level: chunk filling puts water in every column from just above the ground up to this y.
     */
    public static final int MER = 60;
    /**
     * Evaluates to 36. It is the lowest y written by the base-column sampler and the floor of
     * chunk filling.
     */
    public static final int FOND = MER - 24;
    public static final int COTE = 1000;
    public static final int DEMI = COTE / 2;
    /**
     * Only columns where max(|x|, |z|) is exactly 520 get the barrier, from MER - 6 (54) up to
     * MUR_HAUT or the chunk top.
     */
    public static final int MUR = 520;
    public static final int MUR_HAUT = 184;
    /**
     * Written by each constructor and read by the static helpers; it is volatile so generation
     * threads see the reference without a lock.
     */
    private static volatile Terrain COURANT;
    /**
     * Goes into every hash, so each seed yields its own noise, cliff edges, plants and logs.
     */
    private final long graine;

    public Terrain(MinecraftServer serveur, long graine) {
        super(serveur, class_1972.field_34470);
        this.graine = graine;
        // A second generator built later replaces this one for semis, essence, hauteurSol and
        // courant.
        COURANT = this;
    }

    /** Bloc propre s'il est enregistré, sinon l'analogue. */
    private static class_2248 bloc(String chemin, class_2248 supplement) {
        class_2960 id = class_2960.method_60655("blastpunk", chemin);
        return class_7923.field_41175.method_10250(id) ? class_7923.field_41175.method_10223(id) : supplement;
    }

    // --- La carte, si elle est là ---

    private static Carte.Colonnes CARTE;
    private static volatile boolean CARTE_LUE;

    static Carte.Colonnes carte() {
        // Carte.charge loads once under its own lock and caches the result, a null one too. The
        // volatile flag, set after the map, lets every generation thread that sees it see the map.
        if (!CARTE_LUE) {
            CARTE = Carte.charge("ile_40j");
            CARTE_LUE = true;
        }
        return CARTE;
    }

    /**
     * Besides reporting the map, a non-null map also switches off cliffs, the noise-world caps and
     * the noise surface picker.
     */
    public static boolean carteChargee() {
        return carte() != null;
    }

    /** Y du bas de la carte : son niveau de mer tombe sur MER. */
    private static int carteY0(Carte.Colonnes c) {
        // Lifts map layer 0 so that the map's own sea layer lands on MER; for example c.mer = 20
        // puts layer 0 at y 40 and layer 20 at y 60.
        return MER - c.mer;
    }

    // --- Le biome selon la carte ---
    //
    // La grille est centrée sur l'origine ; hors de la grille, biome 0.

    public static int biome(int x, int z) {
        // Shifts world coordinates by half the grid size, so with larg 400, x = -200 maps to
        // column 0 and x = 199 to column 399.
        Carte.Colonnes c = carte();
        if (c == null) {
            // With no map, every point counts as biome 9, which is the case semis and essence use
            // for the noise world.
            return 9;
        }
        int lx = x + c.larg / 2;
        int lz = z + c.prof / 2;
        return c.dedans(lx, lz) ? c.biome(lx, lz) : 0;
    }

    // --- Palette : des blocs propres quand ils existent, sinon l'analogue ---

    private static class_2680 HERBE, HERBE_VIVE, TERRE, PIERRE, ROCHE_CLAIRE, SABLE, DALLE, CHEMIN, BORDURE,
            BOIS, FEUILLES, FEUILLES_ROSE, EBOULIS, MOUSSE, EAU, BARRIERE, SOCLE, NEIGE, SABLE_ROUGE,
            ARGILE, ARGILE_ORANGE, PODZOL, TERRE_SECHE;
    private static class_2680 HAUTE_BAS, HAUTE_HAUT, FOUGERE_BAS, FOUGERE_HAUT, HERBE_COURTE,
            FOUGERE_SIMPLE, BROUSSAILLE, FLEUR, CHAMPIGNON, PETALES, TAPIS_MOUSSE;

    /**
     * Called at the start of each base-column query and chunk fill. Being synchronized, the first
     * caller fills every field before another thread can pass the HERBE check, and later calls
     * return at once. Because it runs only once, a block registered afterwards is never picked up.
     */
    private static synchronized void palette() {
        if (HERBE != null) return;
        HERBE = bloc("sol_herbe", class_2246.field_10219).method_9564();
        HERBE_VIVE = bloc("sol_herbe_vive", class_2246.field_28681).method_9564();
        TERRE = bloc("sol_terre", class_2246.field_10566).method_9564();
        PIERRE = bloc("sol_pierre", class_2246.field_10340).method_9564();
        ROCHE_CLAIRE = bloc("sol_roche", class_2246.field_27114).method_9564();
        SABLE = bloc("sol_sable", class_2246.field_10102).method_9564();
        DALLE = bloc("sol_dalle", class_2246.field_10093).method_9564();
        CHEMIN = bloc("sol_chemin", class_2246.field_10467).method_9564();
        BORDURE = bloc("sol_bordure", class_2246.field_9979).method_9564();
        BOIS = bloc("tronc", class_2246.field_10431).method_9564();
        FEUILLES = bloc("feuillage", class_2246.field_28674).method_9564();
        FEUILLES_ROSE = bloc("feuillage_rose", class_2246.field_42731).method_9564();
        EBOULIS = bloc("sol_gravier", class_2246.field_27165).method_9564();
        MOUSSE = bloc("sol_mousse", class_2246.field_28681).method_9564();
        EAU = class_2246.field_10382.method_9564();
        BARRIERE = class_2246.field_10499.method_9564();
        SOCLE = class_2246.field_9987.method_9564();
        NEIGE = bloc("sol_neige", class_2246.field_10491).method_9564();
        SABLE_ROUGE = bloc("sol_sable_rouge", class_2246.field_10534).method_9564();
        ARGILE = bloc("sol_argile", class_2246.field_10415).method_9564();
        ARGILE_ORANGE = bloc("sol_argile_orange", class_2246.field_10184).method_9564();
        PODZOL = bloc("sol_podzol", class_2246.field_10520).method_9564();
        TERRE_SECHE = bloc("sol_terre_seche", class_2246.field_10253).method_9564();

        // États des plantes, figés ici une fois.
        HAUTE_BAS = bloc("herbe_haute_bas", class_2246.field_10214).method_9564();
        // Gives the upper half state that herbe writes one block above HAUTE_BAS; a fallback
        // without the half property is stored as its plain default state.
        HAUTE_HAUT = haut(bloc("herbe_haute_haut", class_2246.field_10214));
        FOUGERE_BAS = bloc("fougere_haute_bas", class_2246.field_10313).method_9564();
        FOUGERE_HAUT = haut(bloc("fougere_haute_haut", class_2246.field_10313));
        HERBE_COURTE = bloc("herbe_courte", class_2246.field_10479).method_9564();
        FOUGERE_SIMPLE = bloc("fougere", class_2246.field_10112).method_9564();
        BROUSSAILLE = bloc("broussaille", class_2246.field_10428).method_9564();
        FLEUR = bloc("fleurs", class_2246.field_10315).method_9564();
        CHAMPIGNON = bloc("champignons", class_2246.field_10559).method_9564();
        PETALES = bloc("petales", class_2246.field_42750).method_9564();
        TAPIS_MOUSSE = bloc("tapis_mousse", class_2246.field_28680).method_9564();
    }

    /** Moitié haute d'une plante double, si le bloc a cette propriété. */
    private static class_2680 haut(class_2248 b) {
        class_2680 e = b.method_9564();
        return e.method_28498(class_2320.field_10929)
                ? e.method_11657(class_2320.field_10929, class_2756.field_12609)
                : e;
    }

    /** Hachage entier. */
    private int melange(int x, int z, int sel) {
        // Multiplies each input by a large constant in long arithmetic, so the products wrap in 64
        // bits rather than in 32. The same x, z, salt and seed always give the same value, which
        // lets neighbouring chunks re-derive identical features.
        long h = x * 374761393L + z * 668265263L + graine * 1442695040888963L + sel * 2246822519L;
        // The xor-shift and multiply spread the high bits into the low ones that noeud and the &
        // masks read.
        h = (h ^ (h >>> 13)) * 1274126177L;
        return (int) (h ^ (h >>> 16));
    }

    /** Valeur du nœud à la cellule (x, z), dans [-1, 1]. */
    private float noeud(int x, int z, int sel) {
        // Takes the low 16 bits (0 to 65535) and maps them to [-1, 1): 0 gives -1, 32768 gives 0,
        // 65535 gives about 0.99997.
        return (melange(x, z, sel) & 0xFFFF) / 32768f - 1f;
    }

    private static float lisse(float t) {
        // Smoothstep 3t² - 2t³: 0 stays 0, 0.5 stays 0.5 and 1 stays 1, with zero slope at both
        // ends so neighbouring cells meet without creases.
        return t * t * (3f - 2f * t);
    }

    /** Bruit de valeur interpolé, glissant dans [-1, 1]. sel choisit le champ. */
    private float bruit(float x, float z, int sel) {
        // floor rather than a cast, so negative inputs fall into the cell below: x = -0.3 gives x0
        // = -1 and a fraction of 0.7, where a cast would give 0.
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        float fx = lisse(x - x0), fz = lisse(z - z0);
        float a = noeud(x0, z0, sel), b = noeud(x0 + 1, z0, sel);
        float c = noeud(x0, z0 + 1, sel), d = noeud(x0 + 1, z0 + 1, sel);
        // Bilinear blend of the four corner nodes; each step is a weighted average, so the result
        // stays inside the nodes' [-1, 1] range.
        float haut = a + (b - a) * fx;
        float bas = c + (d - c) * fx;
        return haut + (bas - haut) * fz;
    }

    /** Tirage dans [0, 1). */
    private float tirage(int x, int z, int sel) {
        // The unsigned shift keeps the top 24 bits (0 to 16777215), and dividing by 2^24 yields
        // [0, 1) with no negative values.
        return (melange(x, z, sel) >>> 8) / 16777216f;
    }

    // --- Les falaises ---
    //
    // Quatre buttes, choisies à la main. La torsion casse leur contour.
    // Zone 0 aucune, 1 paroi, 2 talus, 3 sommet.

    static final int[][] FALAISES = {
            // x, z, rayon du pied, monte au-dessus du terrain nu
            {258, 56, 27, 25},
            {-200, 170, 25, 24},
            {40, -190, 23, 23},
            {-300, -180, 31, 26},
    };

    // --- L'île d'attente, posée au-dessus du monde ---
    private static final int ILE_Y0 = 192;
    /**
     * Top of the water in the waiting-island basin; sand fills y 193 to ILE_FOND, and water fills
     * the layers from 195 up to here.
     */
    public static final int ILE_MER = 200;
    private static final int ILE_FOND = 194;
    /**
     * Only columns within 330 blocks of (0, -1100) are touched by attente; everything else returns
     * at once.
     */
    private static final int ILE_MER_RAYON = 330;
    private static Schema.Ile ILE;
    private static volatile boolean ILE_LUE;

    /** Déformation du bord des falaises. */
    private float torsion(int x, int z) {
        // Two octaves: ±4.5 at a 26-block scale plus ±1.7 at 5.5. Because this is subtracted from
        // the distance, a cliff edge can wander up to about 6.2 blocks either way.
        return 4.5f * bruit(x / 26f, z / 26f, 14) + 1.7f * bruit(x / 5.5f, z / 5.5f, 15);
    }

    private static float distanceFalaise(int x, int z, int[] f, float torsion) {
        float dx = x - f[0], dz = z - f[1];
        // Positive torsion shortens the distance, which pushes the cliff outline outward at that
        // point.
        return (float) Math.sqrt(dx * dx + dz * dz) - torsion;
    }

    /** Montée posée par les falaises, au-dessus du terrain nu. 0 en dehors. */
    private float falaise(int x, int z) {
        // Rises from overlapping cliffs add together; beyond r + 11 a cliff contributes nothing.
        float ajout = 0f;
        float t0 = torsion(x, z);
        for (int[] f : FALAISES) {
            float r = f[2], monte = f[3];
            float d = distanceFalaise(x, z, f, t0);
            if (d >= r + 11) {
                continue;
            }
            // Profile of one cliff: full rise inside r, a steep drop over 1.8 blocks to 22% of the
            // rise, then a quadratic fade to zero at r + 11. For the first cliff (r 27, rise 25)
            // the talus is 5.5, so d = 33.4 gives t = 0.5 and adds 1.375.
            float talus = monte * 0.22f;
            if (d <= r) {
                ajout += monte;
            } else if (d <= r + 1.8f) {
                ajout += monte + (talus - monte) * ((d - r) / 1.8f);
            } else {
                // t runs from 1 at r + 1.8 down to 0 at r + 11, because 9.2 is the remaining
                // width.
                float t = 1f - (d - r - 1.8f) / 9.2f;
                ajout += talus * t * t;
            }
        }
        return ajout;
    }

    /** Zone de falaise d'un point : 0 aucune, 1 paroi, 2 talus, 3 sommet. */
    private int zoneFalaise(int x, int z) {
        // Mirrors the height rule, since falaise is only added when there is no map.
        if (carte() != null) {
            // Avec la carte, pas de falaises.
            return 0;
        }
        int zone = 0;
        float t0 = torsion(x, z);
        for (int[] f : FALAISES) {
            float r = f[2];
            float d = distanceFalaise(x, z, f, t0);
            if (d >= r + 11) {
                continue;
            }
            // The zone bands do not match falaise exactly: the wall spans r - 1.2 < d ≤ r + 2.2,
            // so it covers the start of the slope, and only farther out does the talus zone begin.
            if (d > r + 2.2f) {
                zone = Math.max(zone, 2);
            } else if (d > r - 1.2f) {
                return 1;              // la paroi ne se cumule pas
            } else {
                zone = Math.max(zone, 3);
            }
        }
        return zone;
    }

    /**
     * L'océan : selon la distance au centre, la hauteur se fond vers la plage,
     * puis descend vers le large.
     */
    private float cote(int x, int z, float h) {
        float ax = Math.abs(x), az = Math.abs(z);
        // Blends the square distance with the round one, giving a rounded-square coast. At (300,
        // 0) d = 300, while at (300, 300) d ≈ 198 + 0.34 × 424.3 ≈ 342, so corners fall farther
        // out.
        float d = 0.66f * Math.max(ax, az) + 0.34f * (float) Math.sqrt(ax * ax + az * az);
        d += 11f * bruit(x / 27f, z / 27f, 13);   // rivage rompu
        // Bands by d: up to 286 the height is untouched; up to 334 it blends toward the beach at
        // 62.2; up to 350 it drops 1.7 blocks linearly; then it eases over 30 blocks to MER - 9 =
        // 51 and stays flat beyond 380.
        if (d <= 286f) {
            return h;
        }
        final float plage = MER + 2.2f;
        float val;
        if (d < 334f) {
            val = h + (plage - h) * lisse((d - 286f) / 48f);
        } else if (d < 350f) {
            val = plage - ((d - 334f) / 16f) * 1.7f;
        } else {
            float haut = plage - 1.7f;
            float bas = MER - 9f;
            val = haut + (bas - haut) * lisse(Math.min(1f, (d - 350f) / 30f));
        }
        return val;
    }

    /** Hauteur brute : la carte si elle est là, sinon le bruit. */
    public float brute(int x, int z) {
        Carte.Colonnes c = carte();
        if (c == null) {
            return bruteBruit(x, z);
        }
        // Hors des colonnes de la carte : le fond de la mer.
        int s = c.surface(x + c.larg / 2, z + c.prof / 2);
        // Columns outside the map sit at 38. Otherwise the map's surface index is added to its
        // base; with c.mer = 20 and s = 25 that gives 65.
        return s < 0 ? MER - 22f : carteY0(c) + s;
    }

    /** Le relief tiré du bruit seul. */
    private float bruteBruit(int x, int z) {
        // Champ de décalage : le relief se déforme sous lui.
        float wx = x + 23f * bruit(x / 57f, z / 57f, 11);
        float wz = z + 23f * bruit(x / 57f, z / 57f, 12);
        // Rugosité à grande échelle : module les couches moyennes.
        float ru = 0.5f + 0.5f * bruit(x / 180f, z / 180f, 4);
        // Two smoothsteps push roughness toward 0 or 1, and the next line maps it to [0.32, 1], so
        // even smooth areas keep a third of the mid-scale relief.
        ru = lisse(lisse(ru));
        ru = 0.32f + 0.68f * ru;
        float h = MER + 16f;
        // Masse de l'île : une grande échine douce.
        h += 19f * bruit(wx / 210f, wz / 210f, 1);
        h += 9f * bruit(wx / 96f, wz / 96f, 2) * (0.45f + 0.55f * ru);
        h += 4.2f * bruit(wx / 43f, wz / 43f, 3) * ru;
        h += 2.1f * bruit(wx / 19f, wz / 19f, 6) * ru;
        // Relief fin.
        h += 2.1f * bruit(x / 6.5f, z / 6.5f, 8);
        h += 1.15f * bruit(x / 3.2f, z / 3.2f, 9);
        h += 0.6f * bruit(x / 1.7f, z / 1.7f, 10);
        // Vallons.
        float creux = 1f - Math.abs(bruit(x / 74f, z / 74f, 5));
        if (creux > 0.58f) {
            float t = (creux - 0.58f) / 0.42f;
            h -= 6.5f * t * (0.4f + 0.6f * ru);
        }
        // Crêtes de massif.
        float bosse = 1f - Math.abs(bruit(x / 88f, z / 88f, 21));
        if (bosse > 0.52f) {
            float t = (bosse - 0.52f) / 0.48f;
            h += 17f * t * t;
        }
        // Dos de crête, modulé par la rugosité.
        float dos = 1f - Math.abs(bruit(x / 39f, z / 39f, 22));
        if (dos > 0.66f) {
            h += 6f * ((dos - 0.66f) / 0.34f) * ru;
        }
        // Sous ce seuil, la profondeur s'amortit au lieu de plonger.
        float sous = (MER + 11f) - h;
        if (sous > 0f) {
            // Soft floor: below 71 the depth is compressed and can only approach 62. For example h
            // = 62 gives sous = 9 and a result of 71 - 9(1 - e^-1) ≈ 65.3.
            h = (MER + 11f) - 9f * (1f - (float) Math.exp(-sous / 9f));
        }
        return cote(x, z, h);
    }

    // --- Hauteurs : une seule fonction, lue partout. ---

    public int hauteur(int x, int z) {
        // Every consumer reads heights through here, so places, cliffs and caps apply equally to
        // surface blocks, heightmaps and plant checks.
        float h = Lieux.aplanit(x, z, brute(x, z));
        if (carte() == null) {
            // Les falaises ne hissent le relief que sur le monde-bruit ;
            // au-dessus de 116 la montée s'écrase, plafond à 132, plancher à 40.
            h += falaise(x, z);
            // Above 116 only 45% of the excess is kept: a raw 140 becomes 126.8, and the cap of
            // 132 is reached only from about 151.6.
            if (h > 116f) {
                h = 116f + (h - 116f) * 0.45f;
            }
            if (h > 132f) {
                h = 132f;
            }
            if (h < 40f) {
                h = 40f;
            }
        }
        // A floor for both worlds. It keeps h at least FOND + 1, so the base-column array always
        // has room for the top block.
        if (h < 37f) {
            h = 37f;
        }
        // Rounds to the nearest block; 70.5 becomes 71.
        return Math.round(h);
    }

    // --- Lieux posés ---

    private static final int RAYON_DES_SEMIS = 7;

    private static boolean prochedUnLieu(int x, int z, float marge) {
        for (Lieux.Lieu l : Lieux.TOUS) {
            float dx = x - l.x, dz = z - l.z;
            float p = l.rayon + marge;
            // Compares squared distances to avoid a square root; a point exactly on the widened
            // radius counts as outside.
            if (dx * dx + dz * dz < p * p) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ce qui pousse au point : 0 rien, sinon 1, 2 ou 3 selon la part tirée,
     * avec des quotas propres à chaque biome.
     */
    public static int semis(int x, int z) {
        Terrain t = COURANT;
        if (t == null) {
            return 0;
        }
        // The unsigned shift keeps g non-negative, so r is a per-thousand draw from 0 to 999.
        int g = t.melange(x, z, 77) >>> 8;
        int r = g % 1000;
        int b = biome(x, z);
        int qa, qb, qs;
        // Quotas are per thousand and stack. In biome 9, r below 28 is kind 1, 28 to 34 kind 2 and
        // 35 to 38 kind 3, which is 3.9% of columns before the filters below.
        switch (b) {
            case 1 -> { qa = 5; qb = 4; qs = 1; }
            case 2 -> { qa = 60; qb = 8; qs = 5; }
            case 3 -> { qa = 0; qb = 4; qs = 0; }
            case 4 -> { qa = 4; qb = 5; qs = 1; }
            case 5 -> { qa = 6; qb = 5; qs = 2; }
            case 6 -> { qa = 14; qb = 3; qs = 2; }
            case 9 -> { qa = 28; qb = 7; qs = 4; }
            default -> { qa = 0; qb = 0; qs = 0; }
        }
        // Cheap rejection comes first, so the costly height and flatness lookups only run for the
        // few columns that drew a plant.
        if (r >= qa + qb + qs) {
            return 0;
        }
        if (Lieux.surface(x, z) != 0) {
            return 0;
        }
        if (prochedUnLieu(x, z, RAYON_DES_SEMIS)) {
            return 0;
        }
        int h = t.hauteur(x, z);
        // Requires ground at 64 or higher, which keeps plants off beaches and shallows.
        if (h <= MER + 3) {
            return 0;
        }
        int zone = t.zoneFalaise(x, z);
        // Cliff walls and talus never get plants; summits (zone 3) still can.
        if (zone == 1 || zone == 2) {
            return 0;
        }
        if (r < qa) {
            if (b == 9) {
                // Densité par grandes plaques : des creux nus.
                float d = t.bruit(x / 95f, z / 95f, 51);
                // The cutoff rises with r, so in weak patches only low draws survive. At d = 0.2,
                // r up to 17 is kept (cutoff 0.189 or less) and r = 18 is dropped (cutoff 0.206).
                if (d < -0.1f + r * 0.017f) {
                    return 0;
                }
            }
            // Larger kinds need flatter, wider ground: kind 1 checks points 3 blocks away within
            // ±3, kind 2 2 blocks within ±2, and kind 3 2 blocks within ±1.
            return t.platAutour(x, z, h, 3, 3) ? 1 : 0;
        }
        if (r < qa + qb) {
            return t.platAutour(x, z, h, 2, 2) ? 2 : 0;
        }
        return t.platAutour(x, z, h, 2, 1) ? 3 : 0;
    }

    /** Essence d'un semis selon le biome et deux bruits larges : 0, 1 ou 2. */
    public static int essence(int x, int z) {
        Terrain t = COURANT;
        if (t == null) {
            return 0;
        }
        // Two broad fields combine as n + 0.35m. In most biomes a value above 0.34 gives kind 1,
        // one below -0.46 gives kind 2, and anything between gives 0.
        float n = t.bruit(x / 140f, z / 140f, 63);
        float m = t.bruit(x / 61f, z / 61f, 64);
        return switch (biome(x, z)) {
            case 2 -> n + 0.35f * m > 0.12f ? 1 : 0;
            case 6 -> 1;
            case 3, 4, 7 -> 0;
            default -> {
                if (n + 0.35f * m > 0.34f) {
                    yield 1;
                }
                if (n + 0.35f * m < -0.46f) {
                    yield 2;
                }
                yield 0;
            }
        };
    }

    /** Hauteur du sol au point, ou MER + 12 sans générateur courant. */
    public static int hauteurSol(int x, int z) {
        Terrain t = COURANT;
        // Falls back to 72 before any generator exists.
        return t == null ? MER + 12 : t.hauteur(x, z);
    }

    /** Dernier générateur créé (null tant qu'aucun ne l'a été). */
    public static Terrain courant() {
        return COURANT;
    }

    private static boolean prochedLaMer(int x, int z) {
        float ax = Math.abs(x), az = Math.abs(z);
        // The same distance blend as cote but without the shore noise; past 300 a column counts as
        // seaside for sand.
        return 0.66f * Math.max(ax, az) + 0.34f * (float) Math.sqrt(ax * ax + az * az) > 300f;
    }

    @Override
    protected MapCodec<? extends class_2794> method_28506() {
        // The unit codec writes nothing and decodes to this same instance.
        return MapCodec.unit(this);
    }

    // --- Génération des chunks ---

    @Override
    public int method_16398() {
        return MER;
    }

    @Override
    public int method_33730() {
        return -64;
    }

    @Override
    public int method_12104() {
        return 384;
    }

    @Override
    public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 vue,
                            class_7138 config) {
        int h = hauteur(x, z);
        // Les cartes du fond ignorent l'eau ; les autres comptent la mer.
        if (type == class_2902.class_2903.field_13200 || type == class_2902.class_2903.field_13195) {
            // One above the top block. For the two height types listed, water is ignored; the
            // others count water, so any column reports at least MER + 1 = 61.
            return h + 1;
        }
        return Math.max(h, MER) + 1;
    }

    @Override
    public class_4966 method_26261(int x, int z, class_5539 vue, class_7138 config) {
        palette();
        // Only a plain profile: stone below h, HERBE at h and water up to MER. For h = 58 the
        // array spans y 36 to 60, with 57 and below stone, 58 grass and 59–60 water.
        int h = hauteur(x, z);
        int haut = Math.max(h, MER);
        class_2680[] colonne = new class_2680[haut - FOND + 1];
        for (int y = FOND; y <= haut; y++) {
            colonne[y - FOND] = y <= h ? (y == h ? HERBE : PIERRE) : EAU;
        }
        return new class_4966(FOND, colonne);
    }

    @Override
    public CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 config,
                                                      class_5138 structures, class_2791 chunk) {
        palette();
        class_1923 cp = chunk.method_12004();
        // x0 and z0 are the chunk's first block coordinates; every write below uses absolute
        // coordinates.
        int x0 = cp.method_8326(), z0 = cp.method_8328();
        // Never goes below FOND, so the column loops stay above y 35 even when the chunk reaches
        // lower.
        int bas = Math.max(chunk.method_31607(), FOND);
        int plafond = chunk.method_31600() - 1;

        // Hauteurs du chunk et d'une bordure d'une colonne autour, pour la pente.
        int[] hs = new int[18 * 18];
        // Heights for the chunk plus a one-column border, stored at (dz + 1) × 18 + (dx + 1). The
        // border gives edge columns their true neighbours for slope, and bosquets reuses the grid.
        for (int dz = -1; dz <= 16; dz++) {
            for (int dx = -1; dx <= 16; dx++) {
                hs[(dz + 1) * 18 + (dx + 1)] = hauteur(x0 + dx, z0 + dz);
            }
        }

        class_2902 hSol = chunk.method_12032(class_2902.class_2903.field_13195);
        class_2902 hSurface = chunk.method_12032(class_2902.class_2903.field_13194);
        class_2338.class_2339 p = new class_2338.class_2339();

        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                int x = x0 + dx, z = z0 + dz;
                int i = (dz + 1) * 18 + (dx + 1);
                // Clipping keeps writes inside the chunk; the neighbour heights in hs stay
                // unclipped.
                int h = Math.min(hs[i], plafond);
                // Slope is the largest step to the four direct neighbours; h 70 with neighbours
                // 68, 71, 75 and 70 gives 5, which turns the top to rock.
                int pente = Math.max(Math.max(Math.abs(h - hs[i - 1]), Math.abs(h - hs[i + 1])),
                        Math.max(Math.abs(h - hs[i - 18]), Math.abs(h - hs[i + 18])));

                byte sol = Lieux.surface(x, z);
                int zone = zoneFalaise(x, z);

                // La carte nomme le sol là où elle a une colonne.
                Carte.Colonnes carte = carte();
                // hFichier stays -1 without a map column, so the map branch below never runs and
                // lx, lz and ly0 are left unused.
                int lx = 0, lz = 0, ly0 = 0, hFichier = -1;
                class_2680 nature = null;
                if (carte != null) {
                    lx = x + carte.larg / 2;
                    lz = z + carte.prof / 2;
                    ly0 = carteY0(carte);
                    int s = carte.surface(lx, lz);
                    if (s >= 0) {
                        hFichier = ly0 + s;
                        nature = carte.etat(lx, s, lz);
                    }
                }

                class_2680 dessus = blocDessus(x, z, h, pente, sol, zone, nature);
                class_2680 dessous = blocDessous(dessus, pente);
                // Fills from bas up to the top: the top block at h, map states below the map's own
                // surface, and otherwise three layers of dessous over stone. With no map and h =
                // 70, y 67–69 get dessous.
                for (int y = bas; y <= h; y++) {
                    class_2680 b;
                    if (y == h) {
                        b = dessus;
                    } else if (y <= hFichier) {
                        b = carte.etat(lx, y - ly0, lz);
                        // Vide ou eau dans la carte : bouché par le dessous.
                        if (b == null || b == EAU) {
                            b = dessous;
                        }
                    } else {
                        b = y >= h - 3 ? dessous : PIERRE;
                    }
                    chunk.method_12010(p.method_10103(x, y, z), b, false);
                }
                // Both heightmaps first record the ground; the water loop then lifts only the
                // surface map.
                hSol.method_12597(dx, h, dz, dessus);
                hSurface.method_12597(dx, h, dz, dessus);

                // Runs no times when the ground is at or above MER.
                for (int y = h + 1; y <= MER && y <= plafond; y++) {
                    chunk.method_12010(p.method_10103(x, y, z), EAU, false);
                    hSurface.method_12597(dx, y, dz, EAU);
                }

                // Socle.
                chunk.method_12010(p.method_10103(x, bas, z), SOCLE, false);

                herbe(chunk, p, x, z, h, pente, sol, dessus, plafond);
                attente(chunk, p, x, z, plafond, hSurface, dx, dz);

                // Mur de barrière au bord du monde.
                if (Math.max(Math.abs(x), Math.abs(z)) == MUR) {
                    for (int y = MER - 6; y <= Math.min(MUR_HAUT, plafond); y++) {
                        chunk.method_12010(p.method_10103(x, y, z), BARRIERE, false);
                    }
                }
            }
        }
        // Runs after every column is filled, so logs reaching in from neighbouring origins are
        // laid over finished ground and plants.
        bosquets(chunk, x0, z0, hs, plafond, p);
        return CompletableFuture.completedFuture(chunk);
    }

    // --- Surface ---

    private class_2680 blocDessus(int x, int z, int h, int pente, byte sol, int zone, class_2680 nature) {
        if (carte() != null) {
            return blocDessusCarte(x, z, h, pente, sol, nature);
        }
        return blocDessusBruit(x, z, h, pente, sol, zone);
    }

    private class_2680 blocDessusCarte(int x, int z, int h, int pente, byte sol, class_2680 nature) {
        // Place surfaces from Lieux override the map's soil: 1 paves, 2 makes a path, and 3 edges
        // with BORDURE within 4 blocks of a place, or otherwise 1 column in 4 turns to TERRE.
        if (sol == 1) {
            return DALLE;
        }
        if (sol == 2) {
            return CHEMIN;
        }
        if (sol == 3) {
            if (prochedUnLieu(x, z, 4f)) {
                return BORDURE;
            }
            return (melange(x, z, 39) & 3) == 0 ? TERRE : CHEMIN;
        }
        // No map state at this column (nothing in the map or no column at all) gives sand.
        if (nature == null) {
            return SABLE;
        }
        if (nature == HERBE) {
            if (pente >= 5) {
                // Steep grass becomes rock banded by height: h / 3 even gives ROCHE_CLAIRE, so y
                // 60–62 are light and y 63–65 are plain stone.
                return ((h / 3) & 1) == 0 ? ROCHE_CLAIRE : PIERRE;
            }
            if (pente == 4) {
                return (melange(x, z, 34) & 1) == 0 ? PIERRE : TERRE;
            }
            if (pente == 3 && (melange(x, z, 34) & 3) == 0) {
                return TERRE;
            }
            if (h < 72 && bruit(x / 48f, z / 48f, 46) > 0.3f) {
                return MOUSSE;
            }
            return bruit(x / 14f, z / 14f, 38) > 0.22f ? HERBE_VIVE : HERBE;
        }
        // Les terres trop pentues deviennent pierre.
        if ((nature != TERRE && nature != PODZOL && nature != TERRE_SECHE) || pente < 5) {
            return nature;
        }
        return PIERRE;
    }

    private class_2680 blocDessusBruit(int x, int z, int h, int pente, byte sol, int zone) {
        // Checked before the place surfaces, so beach sand near the sea wins over paving and
        // paths. The sand line wobbles between about 60.6 and 64.2.
        if (h <= 65 && prochedLaMer(x, z) && h <= 62.4f + bruit(x / 11f, z / 11f, 31) * 1.8f) {
            return SABLE;
        }
        if (sol == 1) {
            return DALLE;
        }
        if (sol == 2) {
            return CHEMIN;
        }
        if (sol == 3) {
            if (prochedUnLieu(x, z, 4f)) {
                return BORDURE;
            }
            return (melange(x, z, 39) & 3) == 0 ? TERRE : CHEMIN;
        }
        // Cliff walls and any slope of 5 or more take the same height-banded rock as in the map
        // branch.
        if (zone == 1 || pente >= 5) {
            return ((h / 3) & 1) == 0 ? ROCHE_CLAIRE : PIERRE;
        }
        if (zone == 2) {
            return (melange(x, z, 33) & 3) == 0 ? PIERRE : EBOULIS;
        }
        if (pente == 4) {
            return (melange(x, z, 34) & 1) == 0 ? PIERRE : TERRE;
        }
        if (pente == 3) {
            return TERRE;
        }
        // Au-dessus de cette ligne, la roche prend le dessus.
        float ligne = 94f + bruit(x / 37f, z / 37f, 35) * 9f;
        if (h > ligne) {
            return h - ligne <= 4f && (melange(x, z, 36) & 1) != 0 ? HERBE : ROCHE_CLAIRE;
        }
        // Slope helps bare dirt: at slope 2 the term adds 0.36, so noise above 0.32 is enough.
        if (bruit(x / 27f, z / 27f, 37) + pente * 0.18f > 0.68f) {
            return TERRE;
        }
        float lande = bruit(x / 66f, z / 66f, 43);
        // In heath patches 1 column in 8 (hash & 7 == 0) is stone and the rest is scree.
        if (lande > 0.44f) {
            return (melange(x, z, 44) & 7) == 0 ? PIERRE : EBOULIS;
        }
        if (h < 72 && bruit(x / 48f, z / 48f, 46) > 0.3f) {
            return MOUSSE;
        }
        return bruit(x / 14f, z / 14f, 38) > 0.22f ? HERBE_VIVE : HERBE;
    }

    /** Bloc posé sous le dessus, sur quelques couches. */
    private class_2680 blocDessous(class_2680 dessus, int pente) {
        if (dessus == SABLE) {
            return SABLE;
        }
        if (dessus == SABLE_ROUGE) {
            return SABLE_ROUGE;
        }
        if (dessus == ARGILE || dessus == ARGILE_ORANGE) {
            return ARGILE;
        }
        if (dessus == NEIGE || dessus == PODZOL || dessus == TERRE_SECHE) {
            return TERRE;
        }
        if (dessus == PIERRE || dessus == ROCHE_CLAIRE || dessus == EBOULIS
                || dessus == DALLE || dessus == CHEMIN || dessus == BORDURE) {
            return PIERRE;
        }
        // Reached by grass, moss and dirt tops: slope 3 or more gives stone under them, otherwise
        // dirt; HERBE at slope 1 gets TERRE.
        return pente >= 3 ? PIERRE : TERRE;
    }

    /** Plantes posées sur le dessus, selon le sol et deux bruits (ombre, touffe). */
    private void herbe(class_2791 chunk, class_2338.class_2339 p, int x, int z, int h, int pente, byte sol,
                       class_2680 dessus, int plafond) {
        // Plants need no place surface, a slope of at most 2, ground above 62, and room for a
        // two-block plant under plafond.
        if (sol != 0 || pente > 2 || h <= 62 || h + 2 > plafond) {
            return;
        }
        if (dessus == NEIGE) {
            return;
        }
        // These remaps only choose which plant table applies; the top block already written keeps
        // its own state.
        if (dessus == TERRE_SECHE) {
            dessus = TERRE;
        } else if (dessus == PODZOL) {
            dessus = MOUSSE;
        } else if (dessus == SABLE_ROUGE || dessus == ARGILE || dessus == ARGILE_ORANGE) {
            dessus = SABLE;
        }
        // One draw per column, compared against cumulative thresholds, so a column gets at most
        // one plant.
        float t = tirage(x, z, 41);
        boolean pelouse = dessus == HERBE || dessus == HERBE_VIVE;
        float ombre = bruit(x / 95f, z / 95f, 51);
        // Clamped to [0, 1]. Noise of -0.176 or less gives 0 and bare lawns; 0.624 or more gives
        // full density.
        float touffe = Math.max(0f, Math.min(1f, 0.22f + bruit(x / 17f, z / 17f, 53) * 1.25f));
        if (dessus == SABLE || dessus == EBOULIS) {
            if (t < 0.01f) {
                pose1(chunk, p, x, h + 1, z, BROUSSAILLE);
            }
            return;
        }
        if (dessus == TERRE) {
            if (t < 0.02f) {
                pose1(chunk, p, x, h + 1, z, HERBE_COURTE);
            } else if (t < 0.026f) {
                pose1(chunk, p, x, h + 1, z, BROUSSAILLE);
            }
            return;
        }
        if (dessus == MOUSSE) {
            // Moss density never drops below 45%, even where touffe is 0.
            float k = 0.45f + 0.55f * touffe;
            if (t < 0.12f * k) {
                pose1(chunk, p, x, h + 1, z, FOUGERE_SIMPLE);
            } else if (t < 0.15f * k) {
                pose1(chunk, p, x, h + 1, z, FOUGERE_BAS);
                pose1(chunk, p, x, h + 2, z, FOUGERE_HAUT);
            } else if (t < 0.175f * k) {
                pose1(chunk, p, x, h + 1, z, CHAMPIGNON);
            } else if (t < 0.23f * k) {
                pose1(chunk, p, x, h + 1, z, TAPIS_MOUSSE);
            }
            return;
        }
        if (!pelouse) {
            return;
        }
        // With touffe 1: short grass below 0.19, tall grass to 0.23, then shade-gated ferns,
        // flowers and so on. When a shade test fails the draw falls through; t = 0.24 with ombre 0
        // skips both fern rows and places a flower.
        if (t < 0.19f * touffe) {
            pose1(chunk, p, x, h + 1, z, HERBE_COURTE);
        } else if (t < 0.23f * touffe) {
            pose1(chunk, p, x, h + 1, z, HAUTE_BAS);
            pose1(chunk, p, x, h + 2, z, HAUTE_HAUT);
        } else if (t < 0.25f * touffe && ombre > 0.1f) {
            pose1(chunk, p, x, h + 1, z, FOUGERE_SIMPLE);
        } else if (t < 0.262f * touffe && ombre > 0.28f) {
            pose1(chunk, p, x, h + 1, z, FOUGERE_BAS);
            pose1(chunk, p, x, h + 2, z, FOUGERE_HAUT);
        } else if (t < 0.3f * touffe) {
            pose1(chunk, p, x, h + 1, z, FLEUR);
        } else if (t < 0.315f * touffe) {
            pose1(chunk, p, x, h + 1, z, PETALES);
        } else if (t < 0.323f * touffe && ombre > 0.3f) {
            pose1(chunk, p, x, h + 1, z, CHAMPIGNON);
        } else if (t < 0.335f * touffe && dessus == HERBE_VIVE) {
            pose1(chunk, p, x, h + 1, z, TAPIS_MOUSSE);
        }
    }

    private static Schema.Ile ile() {
        // Schema.charge loads once under its own lock and caches; the flag comes after, as in carte().
        if (!ILE_LUE) {
            ILE = Schema.charge("ile_attente");
            ILE_LUE = true;
        }
        return ILE;
    }

    /**
     * L'île d'attente, centrée en (0, -1100) : le schéma s'il est chargé,
     * sinon un bassin de sable et d'eau dans son rayon.
     */
    private void attente(class_2791 chunk, class_2338.class_2339 p, int x, int z, int plafond,
                         class_2902 hSurface, int dx, int dz) {
        int ex = x;
        // Shifts the centre to z = -1100: z = -800 at x = 0 gives ez = 300, which lies inside the
        // 330 radius.
        int ez = z + 1100;
        if (ex * ex + ez * ez > ILE_MER_RAYON * ILE_MER_RAYON) {
            return;
        }
        Schema.Ile ile = ile();
        int lx = -1, lz = -1;
        if (ile != null) {
            // Centres the schematic grid on the island centre, the same way biome centres the map.
            lx = ex + ile.larg() / 2;
            lz = ez + ile.prof() / 2;
        }
        if (ile != null && ile.dedans(lx, lz)) {
            int sommet = -1;
            class_2680 dessus = null;
            // Copies schematic layer ly to y 192 + ly, skipping null and air states. sommet tracks
            // the last layer written, so the surface heightmap is set once to the highest block.
            for (int ly = 0; ly < ile.haut(); ly++) {
                int y = ILE_Y0 + ly;
                if (y > plafond) {
                    break;
                }
                class_2680 b = ile.etat(lx, ly, lz);
                if (b != null && !b.method_26215()) {
                    chunk.method_12010(p.method_10103(x, y, z), b, false);
                    sommet = y;
                    dessus = b;
                }
            }
            if (sommet >= 0) {
                hSurface.method_12597(dx, sommet, dz, dessus);
            }
            return;
        }
        // Columns in the disc but outside the schematic's footprint get the basin: sand at 193–194
        // and water from 195 to 200.
        for (int y = ILE_Y0 + 1; y <= ILE_FOND && y <= plafond; y++) {
            chunk.method_12010(p.method_10103(x, y, z), SABLE, false);
        }
        for (int y = ILE_FOND + 1; y <= ILE_MER && y <= plafond; y++) {
            chunk.method_12010(p.method_10103(x, y, z), EAU, false);
            hSurface.method_12597(dx, y, dz, EAU);
        }
    }

    private static void pose1(class_2791 chunk, class_2338.class_2339 p, int x, int y, int z, class_2680 b) {
        // Does no bounds check; herbe only passes the column's own x and z.
        chunk.method_12010(p.method_10103(x, y, z), b, false);
    }

    /** Troncs posés autour du chunk ; seuls les blocs dans le chunk sont écrits. */
    private void bosquets(class_2791 chunk, int x0, int z0, int[] hs, int plafond, class_2338.class_2339 p) {
        // Scans origins from 6 blocks before the chunk to 6 after it, so a log starting in a
        // neighbouring chunk still lays its part here.
        for (int cz = -6; cz < 22; cz++) {
            for (int cx = -6; cx < 22; cx++) {
                int x = x0 + cx, z = z0 + cz;
                int g = melange(x, z, 77) >>> 8;
                int r = g % 1000;
                // Shares the salt-77 hash with semis. Together with r > 38 below, only r 39 to 46
                // yields logs, which is 8 in 1000 origins.
                if (r > 46 || Lieux.surface(x, z) != 0 || prochedUnLieu(x, z, RAYON_DES_SEMIS)) {
                    continue;
                }
                int biome = biome(x, z);
                if (biome == 7 || biome == 0 || biome == 8 || biome == 6 || biome == 3) {
                    continue;
                }
                // Reuses the precomputed grid inside the one-column border and computes the height
                // afresh for origins farther out.
                int h = cx >= -1 && cx <= 16 && cz >= -1 && cz <= 16 ? hs[(cz + 1) * 18 + (cx + 1)]
                        : hauteur(x, z);
                // Requires ground at 64 or higher and 16 free blocks under plafond.
                if (h <= 63 || h + 16 > plafond) {
                    continue;
                }
                int zone = zoneFalaise(x, z);
                if (zone != 1 && zone != 2 && r > 38 && platAutour(x, z, h, 3, 1)) {
                    bois(chunk, p, x0, z0, x, h, z, g);
                }
            }
        }
    }

    private boolean platAutour(int x, int z, int h, int rayon, int tolerance) {
        // Tests only the four axis points at distance rayon, not the whole square around the
        // point.
        return Math.abs(hauteur(x - rayon, z) - h) <= tolerance
                && Math.abs(hauteur(x + rayon, z) - h) <= tolerance
                && Math.abs(hauteur(x, z - rayon) - h) <= tolerance
                && Math.abs(hauteur(x, z + rayon) - h) <= tolerance;
    }

    private static void pose(class_2791 chunk, class_2338.class_2339 p,
                             int x0, int z0, int x, int y, int z, class_2680 b) {
        // Each chunk writes only its own 16×16 part; neighbours rebuild the same feature from the
        // same hash and fill in theirs.
        if (x < x0 || x > x0 + 15 || z < z0 || z > z0 + 15) {
            return;   // hors du chunk : rien
        }
        chunk.method_12010(p.method_10103(x, y, z), b, false);
    }

    /** Arbre complet, forme choisie par l'espèce tirée de g. */
    private void arbre(class_2791 chunk, class_2338.class_2339 p, int x0, int z0, int x, int sol, int z, int g) {
        // Takes the thousands digit of g: 9 brings rose leaves, 0–2 a tall layered tree, 3 a low
        // flat crown, 7–8 a stacked column and 4–6 or 9 a round crown.
        int espece = g / 1000 % 10;
        class_2680 feuille = espece == 9 ? FEUILLES_ROSE : FEUILLES;
        int pied = sol + 1;
        // Vigour runs from 0.66 to 1.86, following a slow 120-block field, and scales every trunk
        // height.
        float vig = 0.66f + 0.6f * (0.5f + 0.5f * bruit(x / 120f, z / 120f, 52));
        // g >> 21 lies from 0 to 7 because g has 24 bits, so this gives -2 to 2; the clamps below
        // cap the lean at 1, leaving -2 to 1.
        int devx = (g >> 21) % 5 - 2;
        int devz = (g >> 24) % 5 - 2;
        if (devx > 1) {
            devx = 1;
        }
        if (devz > 1) {
            devz = 1;
        }
        if (espece <= 2) {
            int ht = Math.max(6, Math.round((9 + (g >> 4) % 5) * vig));
            for (int y = 0; y < ht; y++) {
                pose(chunk, p, x0, z0, x + dev(devx, y, ht), pied + y, z + dev(devz, y, ht), BOIS);
            }
            for (int y = 3; y < ht; y++) {
                int k = ht - 1 - y;
                // k counts down from the top: 0 leaves a single block, multiples of 3 get radius 2
                // and the rest radius 1. For ht 11, rows y 3–10 get radii 1, 2, 1, 1, 2, 1, 1, 0.
                int r = k == 0 ? 0 : k % 3 == 0 ? 2 : 1;
                couronne(chunk, p, x0, z0, x + dev(devx, y, ht), pied + y, z + dev(devz, y, ht), r, feuille, g + y);
            }
            pose(chunk, p, x0, z0, x + devx, pied + ht, z + devz, feuille);
            return;
        }
        if (espece == 3) {
            int ht = Math.max(5, Math.round((6 + (g >> 4) % 3) * vig));
            for (int y = 0; y < ht; y++) {
                pose(chunk, p, x0, z0, x + dev(devx, y, ht), pied + y, z + dev(devz, y, ht), BOIS);
            }
            int cx = x + devx, cz = z + devz;
            couronne(chunk, p, x0, z0, cx, pied + ht, cz, 4, feuille, g);
            couronne(chunk, p, x0, z0, cx, pied + ht + 1, cz, 3, feuille, g + 5);
            couronne(chunk, p, x0, z0, cx, pied + ht - 1, cz, 2, feuille, g + 9);
            return;
        }
        if (espece > 6 && espece != 9) {
            int ht = Math.max(5, Math.round((7 + (g >> 4) % 3) * vig));
            for (int y = 0; y < ht; y++) {
                pose(chunk, p, x0, z0, x + dev(devx, y, ht), pied + y, z + dev(devz, y, ht), BOIS);
            }
            for (int dy = 0; dy <= 3; dy++) {
                int r = dy == 3 ? 1 : 2;
                couronne(chunk, p, x0, z0, x + devx, pied + ht - 3 + dy, z + devz, r, feuille, g + dy * 13);
            }
            pose(chunk, p, x0, z0, x + devx, pied + ht + 1, z + devz, feuille);
            return;
        }
        int ht = Math.max(3, Math.round((4 + (g >> 4) % 3) * vig));
        for (int y = 0; y < ht; y++) {
            pose(chunk, p, x0, z0, x + dev(devx, y, ht), pied + y, z + dev(devz, y, ht), BOIS);
        }
        int coeur = pied + ht;
        int cx = x + devx, cz = z + devz;
        // Vigorous trees (above 1.05) widen the three lower rings by one.
        int gros = vig > 1.05f ? 1 : 0;
        int[] rayons = {2 + gros, 3 + gros, 3 + gros, 2, 1};
        for (int dy = 0; dy < rayons.length; dy++) {
            couronne(chunk, p, x0, z0, cx, coeur - 2 + dy, cz, rayons[dy], feuille, g + dy * 7);
        }
    }

    private static int dev(int total, int y, int ht) {
        // Integer division truncates toward zero, so the lean builds with height: for total -2 and
        // ht 8, y 3 gives 0 and y 4 gives -1, while total 1 stays 0 for every y below ht.
        return ht <= 1 ? 0 : total * y / ht;
    }

    /** Disque de feuilles, au bord grignoté au hasard. */
    private void couronne(class_2791 chunk, class_2338.class_2339 p, int x0, int z0, int x, int y, int z,
                          int r, class_2680 feuille, int sel) {
        if (r <= 0) {
            pose(chunk, p, x0, z0, x, y, z, feuille);
            return;
        }
        int plein = r * r;
        for (int dz = -r; dz <= r; dz++) {
            for (int dx = -r; dx <= r; dx++) {
                int d2 = dx * dx + dz * dz;
                // Points within r² are always filled and points at r² + 1 only on an even hash.
                // With r 2, (2, 0) is always kept and (1, 2) only on even hashes.
                if (d2 > plein + 1) {
                    continue;
                }
                if (d2 > plein && (melange(x + dx, z + dz, sel) & 1) == 0) {
                    continue;   // bord grignoté, non régulier
                }
                pose(chunk, p, x0, z0, x + dx, y, z + dz, feuille);
            }
        }
    }

    private void buisson(class_2791 chunk, class_2338.class_2339 p, int x0, int z0, int x, int sol, int z, int g) {
        // One bush in five, on average, gets rose leaves.
        class_2680 feuille = (g >> 7) % 5 == 0 ? FEUILLES_ROSE : FEUILLES;
        pose(chunk, p, x0, z0, x, sol + 1, z, BOIS);
        pose(chunk, p, x0, z0, x, sol + 2, z, BOIS);
        for (int fz = -1; fz <= 1; fz++) {
            for (int fx = -1; fx <= 1; fx++) {
                // Only the centre row and column are kept, which forms a plus sign of five leaves.
                if (fx == 0 || fz == 0) {
                    // Croix de feuilles.
                    pose(chunk, p, x0, z0, x + fx, sol + 3, z + fz, feuille);
                }
            }
        }
        pose(chunk, p, x0, z0, x, sol + 4, z, feuille);
    }

    /** Le tronc couché selon l'axe, si le bloc a un axe. */
    private static class_2680 couche(class_2350.class_2351 axe) {
        // Falls back to the plain state when the wood block has no axis property.
        return BOIS.method_28498(class_2465.field_11459)
                ? BOIS.method_11657(class_2465.field_11459, axe)
                : BOIS;
    }

    /** Souche moussue ou tronc couché. */
    private void bois(class_2791 chunk, class_2338.class_2339 p, int x0, int z0, int x, int sol, int z, int g) {
        // About a third of the draws become a stump, one or two blocks tall with a moss block set
        // straight on top.
        if ((g >> 11) % 3 == 0) {
            pose(chunk, p, x0, z0, x, sol + 1, z, BOIS);
            if ((g >> 13) % 2 == 0) {
                pose(chunk, p, x0, z0, x, sol + 2, z, BOIS);
            }
            pose(chunk, p, x0, z0, x, sol + (((g >> 13) % 2 == 0) ? 3 : 2), z, MOUSSE);
            return;
        }
        // The rest lie flat along x or z over 2 × demi + 1 blocks (3, 5 or 7), with a moss carpet
        // one block past the positive end.
        boolean versX = (g >> 13) % 2 == 0;
        class_2680 fut = couche(versX ? class_2350.class_2351.field_11048 : class_2350.class_2351.field_11051);
        int demi = 1 + (g >> 15) % 3;
        for (int k = -demi; k <= demi; k++) {
            int cx = versX ? x + k : x;
            int cz = versX ? z : z + k;
            pose(chunk, p, x0, z0, cx, sol + 1, cz, fut);
        }
        // Tapis de mousse au bout du tronc.
        pose(chunk, p, x0, z0, versX ? x + demi + 1 : x, sol + 1,
                versX ? z : z + demi + 1, TAPIS_MOUSSE);
    }
}

package gg.solvenor.blastpunk.world;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.block.BlastSols;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2310;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_3218;

/**
 * Petites poses decoratives reparties sur une grille de 9 x 9 cellules de 84 blocs ; dans chacune, un site
 * derive de la graine, libre de tout lieu et de toute grande chute. Huit sortes de poses : rochers, bornes,
 * bosquets, ruines, enclos, carcasses, postes, epaves. Deterministes (graine + coordonnees).
 */
public final class Jalons {
    private Jalons() {}

    private static final int GRILLE = 9;
    private static final int PAS = 84;
    private static final int FLAGS = 18;
    private static final int SECOUSSE = 30;

    public static final int ROCHER = 0;
    public static final int BORNE = 1;
    public static final int BOSQUET = 2;
    public static final int RUINE = 3;
    public static final int ENCLOS = 4;
    public static final int CARCASSE = 5;
    public static final int POSTE = 6;
    public static final int EPAVE = 7;

    /** Une pose = un site deja valide. */
    public static final class Jalon {
        public final int x, z;          // centre de la pose
        public final int sorte;         // 0 rocher, 1 borne, 2 bosquet, 3 ruine, 4 enclos, 5 carcasse, 6 poste, 7 epave
        public final long graine;       // graine des variantes de la pose
        public final float[] sente;     // {x1,z1,x2,z2} : chemin depuis la pose jusqu'au ruban (bornes,
                                        //   carcasses, postes ; null ailleurs)

        Jalon(int x, int z, int sorte, long graine, float[] sente) {
            this.x = x; this.z = z; this.sorte = sorte; this.graine = graine; this.sente = sente;
        }
    }

    private static final int BORD = 470;

    private static volatile Jalon[] TOUS = new Jalon[0];

    public static Jalon[] tous() {
        // Returns the live array, not a copy.
        return TOUS;
    }

    /** Hachage deterministe de la graine et de deux cles. */
    private static long tirage(long graine, int cleA, int cleB) {
        long h = graine * 1442695040888963L + cleA * 374761393L + cleB * 668265263L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        // The mask keeps 31 bits, so the result is never negative and the modulo in dispose and
        // choisit stays in range.
        return ((h ^ (h >>> 16))) & 0x7FFFFFFFL;
    }

    /** Choisit les sites a partir de la graine : au plus un par cellule, six essais chacune. */
    static void dispose(long graine) {
        List<Jalon> out = new ArrayList<>();
        int demi = GRILLE * PAS / 2;
        for (int j = 0; j < GRILLE; j++) {
            for (int i = 0; i < GRILLE; i++) {
                // demi is 378, so cell centres run from -336 to 336 in steps of 84. With the
                // jitter, every candidate stays within 366.
                int cx = -demi + PAS / 2 + i * PAS, cz = -demi + PAS / 2 + j * PAS;
                for (int essai = 0; essai < 6; essai++) {
                    // i * 31 + j is distinct for i and j under 9, and each try has its own second
                    // key, so a result depends only on the seed, the cell and the try.
                    long t = tirage(graine, i * 31 + j, 700 + essai);
                    // t % 61 lies in 0..60, so the jitter is -30..30 around the cell centre. z
                    // takes the bits shifted by 12 so it differs from x.
                    int x = cx + (int) (t % (SECOUSSE * 2 + 1)) - SECOUSSE;
                    int z = cz + (int) ((t >> 12) % (SECOUSSE * 2 + 1)) - SECOUSSE;
                    // The first try that passes wins. If all six fail, the cell gets no jalon.
                    if (bon(x, z)) {
                        int sorte = choisit(x, z, i, j, graine);
                        out.add(new Jalon(x, z, sorte, tirage(graine, i * 97 + j, 9), sente(x, z, sorte)));
                        break;
                    }
                }
            }
        }
        // The finished array replaces TOUS in one volatile write, so readers of tous() see either
        // the old set or the new one, never a half-filled one.
        TOUS = out.toArray(new Jalon[0]);
    }

    private static boolean bon(int x, int z) {
        if (Math.max(Math.abs(x), Math.abs(z)) > BORD) return false;   // pas au-dela du bord
        int h = Terrain.hauteurSol(x, z);
        if (h <= 61) return false;                                     // jamais au niveau de l'eau
        for (Lieux.Lieu l : Lieux.TOUS) {                              // jamais sur un lieu
            // Keeps a 20-block margin beyond each place's radius.
            float dx = x - l.x, dz = z - l.z, p = l.rayon + 20;
            if (dx * dx + dz * dz < p * p) return false;
        }
        for (Cascades.Chute c : Cascades.TOUTES) {                     // ni pres du bassin d'une grande chute
            // Only falls of 8 or more keep jalons 18 blocks away from their basin.
            if (c.chute < 8) continue;
            double dx = x - c.bassin.field_1352, dz = z - c.bassin.field_1350;
            if (dx * dx + dz * dz < 18 * 18) return false;
        }
        if (Lieux.surface(x, z) != 0) return false;                    // seulement hors des surfaces de Lieux
        // d takes -6, -2, 2 and 6, giving eight samples on a cross, each within 3 blocks of the
        // centre height.
        for (int d = -6; d <= 6; d += 4) {                             // terrain a peu pres plat
            if (Math.abs(Terrain.hauteurSol(x + d, z) - h) > 3) return false;
            if (Math.abs(Terrain.hauteurSol(x, z + d) - h) > 3) return false;
        }
        return true;
    }

    private static int choisit(int x, int z, int i, int j, long graine) {
        // Only this line returns 7, so wrecks sit at ground height 62 to 64, because bon already
        // rejected 61 and below.
        if (Terrain.hauteurSol(x, z) <= 64) return 7;  // pres de l'eau : epave
        // rotation par position, decalee par un tirage
        int t = (int) (tirage(graine, i * 13 + j * 5, 71) % 7);
        // Both terms are non-negative, so the result is 0..6 and EPAVE never comes from the
        // rotation.
        return (i * 3 + j * 5 + t) % 7;
    }

    /** Sente depuis la pose jusqu'au point le plus proche du ruban, pour les bornes, carcasses et postes ;
     *  null si le ruban manque, est trop loin ou trop pres. */
    private static float[] sente(int x, int z, int sorte) {
        if (sorte != 1 && sorte != 6 && sorte != 5) return null;
        float[] p = Lieux.pointProcheRuban(x, z);
        if (p == null) return null;
        if (p[2] > 90) return null;                       // trop loin : pas de sente
        // A sente is kept only when p[2] is between 12 and 90 inclusive.
        if (p[2] < 12) return null;                       // trop pres : rien a garnir
        return new float[]{x, z, p[0], p[1]};
    }

    /** Sentes de tous les jalons qui en ont une. */
    static List<float[]> sentes() {
        List<float[]> out = new ArrayList<>();
        // The sente arrays are the ones held by the jalons, not copies.
        for (Jalon j : TOUS) if (j.sente != null) out.add(j.sente);
        return out;
    }

    // ============================== Pose ============================== //

    /** Blocs et coffres poses depuis le dernier appel a nouvelleCarte(). */
    private static int poses;

    public static int blocs() {
        return poses;
    }

    public static void nouvelleCarte() {
        poses = 0;
    }

    /** Pose la sorte au sol, puis reserve son emprise aupres d'Emprises. */
    public static void pose(class_3218 w, Jalon j) {
        // The palette must be resolved before any shape reads ROCHE and the others, which are null
        // until then.
        palette();
        // Seeding with the jalon's graine makes each pose repeat exactly. Adding or reordering a
        // draw in a shape changes everything drawn after it.
        Random r = new Random(j.graine);
        int sol = Terrain.hauteurSol(j.x, j.z);
        int y = sol + 1;
        switch (j.sorte) {
            case 0 -> rocher(w, j.x, y, j.z, r);
            case 1 -> borne(w, j.x, y, j.z, r);
            case 2 -> bosquet(w, j.x, y, j.z, r);
            case 3 -> ruine(w, j.x, y, j.z, r);
            case 4 -> enclos(w, j.x, y, j.z, r);
            case 5 -> carcasse(w, j.x, y, j.z, r);
            case 6 -> poste(w, j.x, y, j.z, r);
            default -> epave(w, j.x, y, j.z, r);
        }
        // Reserved after the shape is posed, with half-sizes 7 and 7 and yaw 0, whatever the sort.
        Emprises.reserve(j.x, j.z, 7, 7, 0, 3);
    }

    /** Tas de roches, un peu de mousse, un feu de camp, une bille et un coffre. */
    private static void rocher(class_3218 w, int x, int y, int z, Random r) {
        int R = 5 + r.nextInt(4);
        int H = 8 + r.nextInt(6);
        for (int dz = -R - 2; dz <= R + 2; dz++) {
            for (int dx = -R - 2; dx <= R + 2; dx++) {
                int px = x + dx, pz = z + dz;
                // The offset is -0.6, -0.2, 0.2 or 0.6 depending on world position, so the outline
                // is rough but the same each time.
                double d = Math.sqrt(dx * dx + dz * dz) + ((px * 7 + pz * 3) & 3) * 0.4 - 0.6;
                if (d > R + 2) continue;
                int base = Terrain.hauteurSol(px, pz);
                if (base <= 60) continue;
                if (d > R) bloc(w, px, base, pz, EBOULIS);   // eboulis a ras du sol
                else {
                    double t = d / R;
                    // Parabolic profile: with H = 10 and d = R / 2, t = 0.5 gives round(7.5) = 8
                    // blocks. At the rim it falls to 0 and is raised to 1.
                    int ht = (int) Math.round(H * (1 - t * t));
                    if (ht < 1) ht = 1;
                    for (int k = 1; k <= ht; k++)
                        bloc(w, px, base + k, pz, (k == ht && r.nextInt(5) == 0) ? MOUSSE : ROCHE);
                }
            }
        }
        tapis(w, x + R + 2, z, 3, CHEMIN, EBOULIS);
        bloc(w, x + R + 3, Terrain.hauteurSol(x + R + 3, z) + 1, z, feu());
        bille(w, x + R + 2, z + 2, class_2350.class_2351.field_11048);
        bloc(w, x + R + 4, Terrain.hauteurSol(x + R + 4, z + 1) + 1, z + 1, class_2246.field_16328.method_9564());
        coffre(w, x + R + 2, z - 1, class_2350.field_11039, 0);
    }

    /** Colonne de pierre coudee sur un tapis de dalles, deux falots au sommet, un banc de marches, un poteau
     *  et un coffre. */
    private static void borne(class_3218 w, int x, int y, int z, Random r) {
        tapis(w, x, z, 4, DALLE, BORDURE);                   // le tapis de base avant les ornements
        int H = 10 + r.nextInt(5);
        int vx = r.nextBoolean() ? 1 : -1, vz = r.nextBoolean() ? 1 : -1;
        for (int k = 0; k < H; k++) {
            // The upper half shifts by vx and the top quarter also by vz. With H = 12, layers 7 to
            // 11 shift on x and layers 10 and 11 on z. The chapiteau at x + vx, z + vz sits on the
            // last layer, since k = H - 1 always falls in both ranges.
            int dx = k > H / 2 ? vx : 0, dz = k > H * 3 / 4 ? vz : 0;
            // Every fourth layer (k = 3, 7, 11) uses ROCHE.
            class_2680 forme = k % 4 == 3 ? ROCHE : PIERRE;
            bloc(w, x + dx, y + k, z + dz, forme);
            bloc(w, x + dx + 1, y + k, z + dz, forme);       // colonne de 2 x 2
            bloc(w, x + dx, y + k, z + dz + 1, forme);
            bloc(w, x + dx + 1, y + k, z + dz + 1, forme);
        }
        int sx = x + vx, sz = z + vz;                        // chapiteau
        bloc(w, sx, y + H, sz, ROCHE);
        bloc(w, sx + 1, y + H, sz, ROCHE);
        bloc(w, sx, y + H, sz + 1, ROCHE);
        bloc(w, sx + 1, y + H, sz + 1, ROCHE);
        bloc(w, sx, y + H + 1, sz, falot(false));            // falots sur le chapiteau
        bloc(w, sx + 1, y + H + 1, sz + 1, falot(false));
        // au pied : un banc de marches et un poteau
        bloc(w, x - 3, y, z, marche(class_2246.field_10392, class_2350.field_11034, false));
        bloc(w, x - 3, y, z + 1, marche(class_2246.field_10392, class_2350.field_11034, false));
        bloc(w, x + 3, y, z + 2, poteau(class_2246.field_10620));
        bloc(w, x + 3, y + 1, z + 2, (class_2680) class_2246.field_10137.method_9564()
                .method_11657(class_2741.field_12481, class_2350.field_11043));
        coffre(w, x - 3, z + 2, class_2350.field_11034, 0);
    }

    /** Tapis d'herbe, jusqu'a trois arbres geants autour du centre, un feu de camp, des billes et un
     *  coffre. */
    private static void bosquet(class_3218 w, int x, int y, int z, Random r) {
        tapis(w, x, z, 5, HERBE_VIVE, TAPIS_MOUSSE);         // le tapis d'abord ; les arbres au-dessus
        for (int i = 0; i < 3; i++) {
            // Three slots 120 degrees apart on a circle of radius 5, each turned by up to one
            // radian.
            double a = 2 * Math.PI * i / 3 + r.nextDouble();
            int ax = x + (int) Math.round(Math.cos(a) * 5), az = z + (int) Math.round(Math.sin(a) * 5);
            String modele = Geants.ARBRES[r.nextInt(Geants.ARBRES.length)];
            Geants.Coque c = Geants.coque(modele);
            int hx = c == null ? 4 : c.sx() / 2, hz = c == null ? 4 : c.sz() / 2;
            float lacet = r.nextInt(4) * 90 + (r.nextBoolean() ? 3 : -3);
            // All draws for this tree happen before the checks, so a skipped tree does not shift
            // later draws.
            if (!Emprises.libre(ax, az, hx, hz, lacet, 1)) continue;
            int sol = Terrain.hauteurSol(ax, az);
            if (sol <= 61) continue;
            // The footprint is reserved only when Geants.pose returns 0 or more.
            if (Geants.pose(w, new class_2338(ax - hx, sol + 1, az - hz), modele, lacet, 1) >= 0)
                Emprises.reserve(ax, az, hx, hz, lacet, 1);
        }
        bloc(w, x, y, z, feu());
        bille(w, x - 2, z, class_2350.class_2351.field_11051);
        bille(w, x + 2, z + 1, class_2350.class_2351.field_11051);
        bloc(w, x + 1, y, z - 2, class_2246.field_16328.method_9564());
        coffre(w, x - 1, z + 2, class_2350.field_11034, 0);
    }

    /** Murs casses a des hauteurs inegales sur un tapis de dalles, un seuil, des demi-dalles et deux
     *  coffres. */
    private static void ruine(class_3218 w, int x, int y, int z, Random r) {
        tapis(w, x, z, 5, DALLE, BORDURE);
        int lx = 3 + r.nextInt(2), lz = 2 + r.nextInt(2);
        for (int dx = -lx; dx <= lx; dx++)
            mur(w, x + dx, y, z - lz, r, dx == 0 ? 0 : 2 + r.nextInt(3));   // breche au milieu du mur
        for (int dz = -lz; dz <= lz; dz++)
            mur(w, x - lx, y, z + dz, r, dz == lz ? 0 : 1 + r.nextInt(4));  // mur de cote, ouvert au bout
        for (int dz = -lz; dz <= 0; dz++)
            mur(w, x + lx, y, z + dz, r, 2 + r.nextInt(2));                 // l'autre cote, a moitie
        for (int k = 0; k < 4; k++) bloc(w, x + k - 1, y, z + lz, class_2246.field_10065.method_9564()); // seuil
        bloc(w, x + 3, y, z + lz, demi(class_2246.field_10131, false));
        bloc(w, x - 2, y, z + lz, demi(class_2246.field_10131, false));
        bloc(w, x - 1, y, z + 1, class_2246.field_16328.method_9564());
        coffre(w, x - lx + 1, z - lz + 1, class_2350.field_11035, 1);
        coffre(w, x + lx - 1, z + lz - 1, class_2350.field_11043, 1);
    }

    private static void mur(class_3218 w, int x, int y, int z, Random r, int haut) {
        for (int k = 0; k < haut; k++)
            bloc(w, x, y + k, z, (r.nextInt(3) == 0) ? class_2246.field_10416.method_9564()
                    : (r.nextInt(5) == 0) ? class_2246.field_10065.method_9564()
                    : class_2246.field_10056.method_9564());
        if (haut > 0 && r.nextInt(3) == 0)
            bloc(w, x, y + haut, z, demi(class_2246.field_10131, false));
    }

    /** Tapis de terre, cloture de poteaux a trous, mobilier au centre et un coffre. */
    private static void enclos(class_3218 w, int x, int y, int z, Random r) {
        tapis(w, x, z, 6, TERRE, HERBE);
        int R = 5;
        // Corners are visited by two sides, so a corner post gets two chances to appear.
        for (int d = -R; d <= R; d++) for (int cote = 0; cote < 4; cote++) {
            if (r.nextInt(7) == 0) continue;                 // un poteau manque par endroits
            int px = cote < 2 ? x + d : x + (cote == 2 ? -R : R);
            int pz = cote < 2 ? z + (cote == 0 ? -R : R) : z + d;
            // Each post uses its own ground height, so the fence follows the slope.
            int sol = Terrain.hauteurSol(px, pz);
            bloc(w, px, sol + 1, pz, poteau(class_2246.field_10620));
        }
        // tas au centre
        bloc(w, x - 1, y, z, class_2246.field_10359.method_9564());
        bloc(w, x, y, z, class_2246.field_10359.method_9564());
        bloc(w, x, y + 1, z, class_2246.field_10359.method_9564());
        // le reste du mobilier
        bloc(w, x + 2, y, z + 2, class_2246.field_10593.method_9564());
        bloc(w, x + 3, y, z - 2, poteau(class_2246.field_10620));
        bloc(w, x + 3, y + 1, z - 2, poteau(class_2246.field_10620));
        bloc(w, x + 3, y + 2, z - 2, class_2246.field_10359.method_9564());
        bloc(w, x + 2, y + 1, z - 2, bille(class_2246.field_10519, class_2350.class_2351.field_11048));
        bloc(w, x + 4, y + 1, z - 2, bille(class_2246.field_10519, class_2350.class_2351.field_11048));
        coffre(w, x - 3, z + 3, class_2350.field_11043, 0);
    }

    /** Carcasse : plancher sur un tapis de chemin, billes, un banc, un feu, une rangee de blocs et un
     *  coffre. */
    private static void carcasse(class_3218 w, int x, int y, int z, Random r) {
        tapis(w, x, z, 4, CHEMIN, EBOULIS);
        class_2680 planche = etat(BlastSols.PLANCHER(), class_2246.field_10161);
        for (int dx = -2; dx <= 2; dx++) {
            bloc(w, x + dx, y, z, planche);
            if (dx > -2 && dx < 2) bloc(w, x + dx, y + 1, z - 1, planche);
        }
        bloc(w, x - 2, y, z + 1, bille(class_2246.field_10519, class_2350.class_2351.field_11051));
        bloc(w, x + 2, y, z + 1, bille(class_2246.field_10519, class_2350.class_2351.field_11051));
        bloc(w, x - 3, y, z - 1, marche(class_2246.field_10563, class_2350.field_11034, false)); // banc
        bloc(w, x, y, z + 2, class_2246.field_16328.method_9564());
        bloc(w, x + 1, y, z + 3, class_2246.field_10359.method_9564());
        for (int dz = -3; dz <= 3; dz++) if (r.nextInt(4) != 0)
            bloc(w, x + 4, Terrain.hauteurSol(x + 4, z + dz) + 1, z + dz, class_2246.field_10167.method_9564());
        coffre(w, x - 1, z + 2, class_2350.field_11039, 1);
    }

    /** Poste : cabine geante sur un tapis de dalles, barriere de poteaux, mat avec falot pendu, feu de camp
     *  et deux coffres. */
    private static void poste(class_3218 w, int x, int y, int z, Random r) {
        tapis(w, x, z, 5, DALLE, BORDURE);
        // la cabine, seulement si son emprise est libre
        Geants.Coque c = Geants.coque("cabine");
        int hx = c == null ? 3 : c.sx() / 2, hz = c == null ? 3 : c.sz() / 2;
        float lacet = r.nextInt(4) * 90 + (r.nextBoolean() ? 4 : -4);
        if (Emprises.libre(x, z, hx, hz, lacet, 0.5))
            if (Geants.pose(w, new class_2338(x - hx, y, z - hz), "cabine", lacet, 1) >= 0)
                Emprises.reserve(x, z, hx, hz, lacet, 2);
        // barriere de poteaux au nord
        for (int d = -5; d <= 5; d++) if (r.nextInt(3) != 0)
            bloc(w, x + d, Terrain.hauteurSol(x + d, z - 5) + 1, z - 5, poteau(class_2246.field_10020));
        // mat de deux poteaux et falot pendu
        bloc(w, x + 5, y, z, poteau(class_2246.field_10620));
        bloc(w, x + 5, y + 1, z, poteau(class_2246.field_10620));
        bloc(w, x + 5, y + 2, z, falot(true));
        bloc(w, x - 4, y, z + 3, feu());
        bloc(w, x - 3, y, z + 4, class_2246.field_16328.method_9564());
        coffre(w, x + 3, z + 3, class_2350.field_11043, 1);
        coffre(w, x - 3, z - 3, class_2350.field_11035, 1);
    }

    /** Epave : coque de planches sur un tapis de sable, mat, feu, un bloc a cote, une passerelle au
     *  niveau de l'eau et un coffre. */
    private static void epave(class_3218 w, int x, int y, int z, Random r) {
        tapis(w, x, z, 5, SABLE, EBOULIS);
        class_2680 planche = etat(BlastSols.PLANCHER(), class_2246.field_10161);
        int lg = 4;
        for (int dx = -lg; dx <= lg; dx++) {
            // The ends are lower. With lg = 4, dx = ±3 and ±4 get side planks at y + 1 only, and
            // the middle five get them at y + 1 and y + 2.
            int creux = Math.abs(dx) >= lg - 1 ? 1 : 2;
            for (int dz = -1; dz <= 1; dz++) bloc(w, x + dx, y, z + dz, planche);     // fond plat
            bloc(w, x + dx, y + creux, z - 2, planche);                               // bordages
            bloc(w, x + dx, y + creux, z + 2, planche);
            if (creux == 2) {
                bloc(w, x + dx, y + 1, z - 2, planche);
                bloc(w, x + dx, y + 1, z + 2, planche);
            }
        }
        // mat
        for (int k = 1; k <= 3; k++) bloc(w, x, y + k, z, poteau(class_2246.field_10620));
        bloc(w, x, y + 4, z, bille(class_2246.field_10436, class_2350.class_2351.field_11048));
        bloc(w, x + 1, y + 3, z, class_2246.field_10446.method_9564());
        bloc(w, x - 1, y + 3, z, class_2246.field_10459.method_9564());
        // feu et bloc de part et d'autre de la coque
        bloc(w, x + lg + 2, y, z + 1, class_2246.field_16328.method_9564());
        bloc(w, x - lg - 2, y, z - 1, class_2246.field_10359.method_9564());
        // passerelle de planches au niveau de l'eau, la ou le sol est bas
        for (int k = 1; k <= 9; k++) {
            int px = x, pz = z + 5 + k;
            int sol = Terrain.hauteurSol(px, pz);
            if (sol <= 61) {
                bloc(w, px, 61, pz, planche);
                bloc(w, px + 1, 61, pz, planche);
                if (k >= 8) break;
            }
        }
        coffre(w, x, z - 3, class_2350.field_11035, 1);
    }

    // ============================== Briques ============================== //

    /** Tapis de sol arrondi au contour irregulier : le coeur au centre, le bord sur la couronne et par
     *  endroits au centre. */
    private static void tapis(class_3218 w, int cx, int cz, int rayon, class_2680 coeur, class_2680 bord) {
        for (int dz = -rayon - 1; dz <= rayon + 1; dz++) for (int dx = -rayon - 1; dx <= rayon + 1; dx++) {
            int x = cx + dx, z = cz + dz;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Integer overflow mixes the coordinates, and >>> 8 drops the low bits and keeps g
            // non-negative.
            int g = (x * 374761393 + z * 668265263) >>> 8;
            // The threshold runs from rayon - 0.5 to rayon + 1, which is why the loop goes one
            // past rayon.
            if (d > rayon + (g & 3) * 0.5 - 0.5) continue;   // contour irregulier
            int sol = Terrain.hauteurSol(x, z);
            if (sol <= 60) continue;
            if (Lieux.surface(x, z) == 2) continue;
            // The border goes on the outer ring past rayon - 1.5 and on about one in eight inner
            // cells.
            class_2680 e = (d > rayon - 1.5 || (g & 7) == 0) ? bord : coeur;
            // Written at sol, so it replaces the surface block rather than sitting above it.
            bloc(w, x, sol, z, e);
        }
    }

    /** Coffre de loot au sol : seulement dans une zone eveillee, sur une place libre et un socle plein sans
     *  fluide. */
    private static void coffre(class_3218 w, int x, int z, class_2350 face, int richesse) {
        // When this check fails, no chest is placed and the counter is left unchanged.
        if (!Geants.zoneEveillee(w, x, z)) return;
        class_2338 p = new class_2338(x, Terrain.hauteurSol(x, z) + 1, z);
        // The chest cell and the cell above it must both pass the same test.
        if (!w.method_8320(p).method_45474()) return;
        if (!w.method_8320(p.method_10084()).method_45474()) return;
        class_2680 dessous = w.method_8320(p.method_10074());
        // Skipped over air or over a block holding any fluid.
        if (dessous.method_26215() || !dessous.method_26227().method_15769()) return; // pas de coffre en l'air
        BlastBlocks.poseCoffre(w, p, richesse, face.method_10144());
        poses++;
    }

    /** Pose un bloc sans ecraser les coques geantes, ancres, coffres et caisses deja en place. */
    private static void bloc(class_3218 w, int x, int y, int z, class_2680 forme) {
        class_2338 p = new class_2338(x, y, z);
        // x >> 4 floors toward negative, so x = -1 lands in chunk -1. Protected blocks are checked
        // only in a loaded chunk; otherwise the write goes ahead.
        if (w.method_8393(x >> 4, z >> 4)) {
            class_2680 la = w.method_8320(p);
            if (Geants.estCoque(la) || la.method_27852(Geants.ANCRE())
                    || la.method_27852(BlastBlocks.COFFRE()) || la.method_27852(BlastBlocks.CAISSE()))
                return;
        }
        // Flag 2 sends the change to clients and 16 skips neighbour shape updates, so posts and
        // similar blocks keep the state set here.
        w.method_8652(p, forme, 2 | 16);
        // Counts every write that gets past the guard, even when the block already had that state.
        poses++;
    }

    /** Bille couchee au sol selon l'axe. */
    private static void bille(class_3218 w, int x, int z, class_2350.class_2351 axe) {
        bloc(w, x, Terrain.hauteurSol(x, z) + 1, z, bille(class_2246.field_10431, axe));
    }

    // ============================== Palette (resolution paresseuse, repli vanilla) ==

    private static class_2680 ROCHE, PIERRE, EBOULIS, MOUSSE, DALLE, BORDURE, CHEMIN, TERRE, HERBE, HERBE_VIVE, SABLE;
    private static class_2680 TAPIS_MOUSSE;

    private static void palette() {
        // ROCHE acts as the marker. All fields are set in one pass, so a non-null ROCHE means the
        // rest are set.
        if (ROCHE != null) return;
        ROCHE = etat(BlastSols.ROCHE(), class_2246.field_27114);
        PIERRE = etat(BlastSols.PIERRE(), class_2246.field_10340);
        EBOULIS = etat(BlastSols.GRAVIER(), class_2246.field_27165);
        MOUSSE = etat(BlastSols.MOUSSE(), class_2246.field_28681);
        DALLE = etat(BlastSols.DALLE(), class_2246.field_10093);
        BORDURE = etat(BlastSols.BORDURE(), class_2246.field_9979);
        CHEMIN = etat(BlastSols.CHEMIN(), class_2246.field_10467);
        TERRE = etat(BlastSols.TERRE(), class_2246.field_10566);
        HERBE = etat(BlastSols.HERBE(), class_2246.field_10219);
        HERBE_VIVE = etat(BlastSols.HERBE_VIVE(), class_2246.field_28681);
        SABLE = etat(BlastSols.SABLE(), class_2246.field_10102);
        TAPIS_MOUSSE = class_2246.field_28680.method_9564();
    }

    private static class_2680 etat(class_2248 bloc, class_2248 defaut) {
        // Falls back to the vanilla block when the mod block is null.
        return (bloc != null ? bloc : defaut).method_9564();
    }

    private static class_2680 poteau(class_2248 bloc) {
        // All four side properties start false, so the post is placed on its own.
        return bloc.method_9564().method_11657(class_2310.field_10905, false)
                .method_11657(class_2310.field_10904, false).method_11657(class_2310.field_10907, false)
                .method_11657(class_2310.field_10903, false);
    }

    private static class_2680 bille(class_2248 bloc, class_2350.class_2351 axe) {
        return bloc.method_9564().method_11657(class_2741.field_12496, axe);
    }

    private static class_2680 demi(class_2248 bloc, boolean haut) {
        return bloc.method_9564().method_11657(class_2482.field_11501,
                haut ? class_2771.field_12679 : class_2771.field_12681);
    }

    private static class_2680 marche(class_2248 bloc, class_2350 vers, boolean haut) {
        return bloc.method_9564().method_11657(class_2510.field_11571, vers)
                .method_11657(class_2510.field_11572, haut ? class_2760.field_12619 : class_2760.field_12617);
    }

    private static class_2680 falot(boolean pendu) {
        return class_2246.field_16541.method_9564().method_11657(class_2741.field_16561, pendu);
    }

    private static class_2680 feu() {
        return class_2246.field_17350.method_9564().method_11657(class_2741.field_12548, true);
    }
}

package gg.solvenor.blastpunk.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Les terrasses des maisons posées par les lieux : dalle à plat, parvis devant la porte,
 * raccord au terrain autour.
 */
public final class Maisons {

    private Maisons() {}

    public record Modele(String nom, int emprise, int hauteur, int niveaux) {
        public int demiEmprise() {
            // With emprise 30: 30 * 113 / 200 = 16 in integer division, + 1 = 17, so the slab is
            // 35 blocks wide.
            return emprise * 113 / 200 + 1;
        }
    }

    /** Le catalogue des maisons. */
    public static final Modele[] CATALOGUE = {
            new Modele("maison_manoir",   30, 22, 3),
            new Modele("maison_l",        30, 19, 3),
            new Modele("maison_u",        30, 14, 2),
            new Modele("maison_t",        30, 19, 3),
            new Modele("maison_croix",    30, 20, 3),
            new Modele("maison_escalier", 30, 18, 3),
            new Modele("maison_ailes",    30, 15, 2),
            new Modele("maison_patios",   30, 14, 2),
            new Modele("maison_chateau",  30, 22, 4),
    };

    public static Modele modele(String nom) {
        // The lookup uses the name returned by Geants.nomReel, not the raw name. Names not in
        // CATALOGUE give null.
        nom = Geants.nomReel(nom);
        for (Modele m : CATALOGUE) if (m.nom().equals(nom)) return m;
        return null;
    }
    public static boolean estMaison(String nom) { return modele(nom) != null; }

    /** 0 nord, 1 ouest, 2 sud, 3 est, selon la position (px, pz) de la maison par rapport au centre du lieu. */
    public static int quart(int px, int pz) {
        // Ties |px| == |pz| go to west or east, and (0, 0) gives 3. Negative pz gives 2, which is
        // the south door.
        return (Math.abs(px) >= Math.abs(pz)) ? (px < 0 ? 1 : 3) : (pz < 0 ? 2 : 0);
    }

    private static final int PORTE_NORD = 0, PORTE_OUEST = 1, PORTE_SUD = 2, PORTE_EST = 3;
    private static final int LARGEUR_MARCHE = 2;
    private static final int MARCHES_MAXI = 3;
    private static final int RAMPE_MINI = 5;
    private static final int RAMPE_MAXI = 14;
    private static final int PARVIS_PROFONDEUR = 6;
    private static final int PARVIS_DEMI = 6;

    private static final class Terrasse {
        final int x0, x1, z0, z1;  // l'empreinte de la dalle, demiEmprise autour du centre
        final int sol;   // la hauteur de la dalle
        final int px0, px1, pz0, pz1;              // le parvis devant la porte
        final int bx0, bx1, bz0, bz1;             // la zone de raccord autour de la dalle
        Terrasse(int cx, int cz, int demi, int sol, int cote) {
            this.x0 = cx - demi; this.x1 = cx + demi;
            this.z0 = cz - demi; this.z1 = cz + demi;
            this.sol = sol;
            // The reach is 20 = MARCHES_MAXI * LARGEUR_MARCHE (6) + RAMPE_MAXI (14), the farthest
            // a step or ramp can extend.
            final int portee = 20;
            this.bx0 = x0 - portee; this.bx1 = x1 + portee;
            this.bz0 = z0 - portee; this.bz1 = z1 + portee;
            // le parvis, contre la façade du côté de la porte
            int ax0 = cx - PARVIS_DEMI, ax1 = cx + PARVIS_DEMI, az0 = z0 - PARVIS_PROFONDEUR, az1 = z0 - 1;
            if (cote == PORTE_OUEST)     { ax0 = x0 - PARVIS_PROFONDEUR; ax1 = x0 - 1; az0 = cz - PARVIS_DEMI; az1 = cz + PARVIS_DEMI; }
            else if (cote == PORTE_EST)  { ax0 = x1 + 1; ax1 = x1 + PARVIS_PROFONDEUR; az0 = cz - PARVIS_DEMI; az1 = cz + PARVIS_DEMI; }
            else if (cote == PORTE_SUD)  { az0 = z1 + 1; az1 = z1 + PARVIS_PROFONDEUR; }
            else if (cote != PORTE_NORD) { az0 = z0 - PARVIS_PROFONDEUR; az1 = z0 - 1; } // défaut : nord
            this.px0 = ax0; this.px1 = ax1; this.pz0 = az0; this.pz1 = az1;
        }
        boolean dansLaDalle(int x, int z) { return x >= x0 && x <= x1 && z >= z0 && z <= z1; }
        boolean dansLeParvis(int x, int z) { return x >= px0 && x <= px1 && z >= pz0 && z <= pz1; }
    }

    private static final Terrasse[] AUCUNE = new Terrasse[0];

    private static volatile Terrasse[] TERRASSES = AUCUNE;

    /** Calcule les terrasses des maisons de chaque lieu ; terrain peut être null. */
    public static void dispose(Lieux.Lieu[] lieux, Terrain terrain) {
        // vidées pendant le calcul : mediane() passe par Lieux.aplanit, qui lit TERRASSES
        TERRASSES = AUCUNE;
        List<Terrasse> out = new ArrayList<>();
        for (Lieux.Lieu l : lieux) {
            String[] noms = l.geants;
            int[] plan = l.plan;
            if (noms == null || plan == null) continue;
            // A name with no (x, z) pair left in plan is skipped, and so is every name after it.
            for (int i = 0; i < noms.length && i * 2 + 1 < plan.length; i++) {
                Modele m = modele(noms[i]);
                if (m == null) continue; // seuls les modèles du catalogue ont une terrasse
                int px = plan[i * 2], pz = plan[i * 2 + 1];
                int cx = l.x + px, cz = l.z + pz;
                int demi = m.demiEmprise();
                // Without terrain every slab takes the place's own sol.
                int sol = mediane(terrain, cx, cz, demi, l.sol);
                out.add(new Terrasse(cx, cz, demi, sol, quart(px, pz)));
            }
        }
        TERRASSES = out.toArray(new Terrasse[0]);
    }

    /** Médiane des hauteurs aplanies sur une grille de pas 4 couvrant l'emprise ; secours sans terrain. */
    private static int mediane(Terrain terrain, int cx, int cz, int demi, int secours) {
        if (terrain == null) return secours;
        final int cote = demi * 2 + 1;
        final int pas = 4;
        int n = cote / pas + 1;
        // For demi 17: cote 35, n = 35 / 4 + 1 = 9, marge = (34 - 32) / 2 = 1, so 81 samples at
        // offsets 1..33.
        int marge = (cote - 1 - (n - 1) * pas) / 2; // la grille est centrée sur l'emprise
        float[] hauteurs = new float[n * n];
        int k = 0;
        for (int a = 0; a < n; a++) {
            for (int b = 0; b < n; b++) {
                int x = cx - demi + marge + a * pas, z = cz - demi + marge + b * pas;
                hauteurs[k++] = Lieux.aplanit(x, z, terrain.brute(x, z));
            }
        }
        Arrays.sort(hauteurs, 0, k);
        // k = n * n. When k is even this takes the upper of the two middle values.
        return Math.round(hauteurs[k / 2]);
    }

    private static float lisse(float t) { return t * t * (3 - 2 * t); }

    /** Hauteur près des maisons : la dalle à plat, puis des marches d'un bloc, puis une rampe vers le naturel. */
    public static float terrasse(int x, int z, float naturelle) {
        Terrasse[] toutes = TERRASSES;
        if (toutes.length == 0) return naturelle;
        // A slab beats every neighbouring step or ramp. Where slabs overlap, the first one wins.
        for (Terrasse t : toutes) if (t.dansLaDalle(x, z)) return t.sol;

        // Only the first terrace whose box contains the point shapes it, so an earlier terrace
        // wins where boxes overlap.
        for (Terrasse t : toutes) {
            if (x < t.bx0 || x > t.bx1 || z < t.bz0 || z > t.bz1) continue;
            // d is the Chebyshev distance outside the slab, and always at least 1 here.
            int d = Math.max(Math.max(t.x0 - x, x - t.x1), Math.max(t.z0 - z, z - t.z1));
            int ecart = Math.round(naturelle) - t.sol;     // signé : terrain au-dessus (+) ou au-dessous (−) de la dalle
            if (ecart == 0) return naturelle;
            int marches = Math.min(MARCHES_MAXI, Math.abs(ecart));
            int signe = (ecart > 0) ? 1 : -1;
            // k = ceil(d / 2): d of 1 or 2 gives step 1, d of 3 or 4 gives step 2.
            int k = (d + LARGEUR_MARCHE - 1) / LARGEUR_MARCHE;
            if (k <= marches) return t.sol + signe * k;
            int reste = Math.abs(ecart) - marches;
            // With ecart = +10: 3 steps up to d = 6, reste 7, rampe = min(14, max(5, 14)) = 14. At
            // d = 13, f = 0.5, halfway between sol + 3 and the natural height. From d = 20 on, the
            // natural height is returned.
            int rampe = Math.min(RAMPE_MAXI, Math.max(RAMPE_MINI, reste * LARGEUR_MARCHE));
            float depart = t.sol + signe * marches;
            float f = (float) (d - marches * LARGEUR_MARCHE) / rampe;
            if (f >= 1f) return naturelle; // assez loin pour que la nature reprenne seule
            return depart + (naturelle - depart) * lisse(f);
        }
        return naturelle;
    }

    /** 1 sur un parvis, 3 sur une dalle, 0 ailleurs. */
    public static byte surface(int x, int z) {
        Terrasse[] toutes = TERRASSES;
        // Forecourts are tested before slabs, so one that reaches onto a neighbouring slab shows
        // as code 1.
        for (Terrasse t : toutes) if (t.dansLeParvis(x, z)) return 1;
        for (Terrasse t : toutes) if (t.dansLaDalle(x, z)) return 3;
        return 0;
    }

    /** Vrai si (x, z) est sur la dalle d'une maison. */
    public static boolean dansUneMaison(int x, int z) {
        for (Terrasse t : TERRASSES) if (t.dansLaDalle(x, z)) return true;
        return false;
    }
}

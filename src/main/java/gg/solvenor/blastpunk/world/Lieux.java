package gg.solvenor.blastpunk.world;

import java.util.ArrayList;
import java.util.List;

public final class Lieux {
    /** Largeur du fondu entre le sol d'un lieu et le terrain autour. */
    private static final int FONDU = 14;

    private Lieux() {}

    public static final class Lieu {
        public final String id;
        public final int baseX, baseZ;
        public int x, z;
        public final int rayon;
        public final byte genre;
        public final byte richesse;
        /** quel motif de sol est posé dans le rayon (voir motif()) */
        public final byte motif;
        /** le plan : les noms posés, et leurs décalages (x, z) par paires dans plan */
        public final String[] geants;
        public final int[] plan;

        /** sol fini du lieu : max(63, arrondi(brute)) au centre du lieu, après décalage. */
        public int sol = 76;

        Lieu(String id, int x, int z, int rayon, int genre, int richesse, int motif,
             String[] geants, int[] plan) {
            this.id = id; this.baseX = x; this.baseZ = z; this.x = x; this.z = z;
            this.rayon = rayon;
            this.genre = (byte) genre; this.richesse = (byte) richesse; this.motif = (byte) motif;
            this.geants = geants; this.plan = plan;
        }
    }

    public static final Lieu[] TOUS = {
        new Lieu("place_du_podium", -20, -5, 40, 0, 2, 0, new String[]{
                "podium", "panneau_hub",
                "maison_escalier", "maison_en_u", "maison_bleue", "maison_verte",
                "immeuble_ocre", "residence_corail", "cabine"}, new int[]{
                0, 0,
                -11, 3,  0, -25,
                 0, 25, -23, -13,
                 23, -12, -23,  12,
                 22,  13, -21,  -3}),
        new Lieu("bourg_bancal",  -200, -75, 42, 0, 3, 0, new String[]{
                "manoir_decale", "maison_en_l", "maison_en_z", "maison_vendeur", "maison_bleue", "maison_verte",
                "immeuble_ocre", "residence_corail", "cabine"}, new int[]{
               -19, -24,
               17, -22,   0,  25,
               -29,  14, -30,  0,
                28,   4,  29, 15,
                27,  31,  -3, -3}),
        new Lieu("grandes_cuves", 162, -170, 34, 1, 3, 1, new String[]{
                "entrepot", "hangar", "hangar", "cuve_eau", "cuve_eau", "atelier_rouge", "cabine"}, new int[]{
               -9,  9, 13, 11, 13,  -1,
              -13, -13, -2, -15, 12, -13,
                3, -6}),
        new Lieu("tour_sauge",    209,  30, 42, 3, 3, 3, new String[]{
                "maison_chateau", "maison_en_t", "maison_en_croix", "tour_sauge", "tour_sauge", "tour_sauge",
                "grille_g", "grille_d", "cabine", "maison_verte"}, new int[]{
                0, -26,
              -25,  18,  25, 18,  0, 6,
              -22,  -8,  22, -8, -5, 21,  5, 21,
              -24, -20,  24, -20}),
        new Lieu("cascade_rose", -108, 84, 30, 2, 2, 2, new String[]{
                "podium", "cabine", "maison_verte", "maison_vendeur", "saule_pleureur", "bouleau_clair", "bouleau_clair"}, new int[]{
                -4, 20,
              -18, 12,  16, 12, -20, -6,
                20, -2,  10, 26, -16, 24}),
        new Lieu("camp_copeau",   -238, 146, 22, 4, 1, 4, new String[]{
                "cabine", "cabine", "cabine", "poutres_mine", "wagon_pousse", "cabine"}, new int[]{
                0, -6, -8,  4,  8, 5,  -3, 10,  6, -7,  -9, -8}),
        new Lieu("verger_penche", -135, 213, 32, 0, 1, 2, new String[]{
                "maison_double_aile", "maison_patios", "maison_verte", "chene_automne", "chene_forestier",
                "chene_automne", "chene_forestier", "chene_automne"}, new int[]{
                0, -19,  0, 19,
              -24,   0,  22, -14,  24, 2,  21, 16,  -23, -15,  -22, 15}),
        new Lieu("grand_hangar",  203, 223, 28, 1, 2, 1, new String[]{
                "hangar", "hangar", "hangar", "wagon_pousse", "grille_d", "cabine"}, new int[]{
               -8, -8,  8, 6,
               -9, 10,  2, -4,
                0, -18, 14, -8}),
        new Lieu("mine_ouverte",  236, -96, 30, 4, 2, 4, new String[]{
                "ascenseur", "poutres_mine", "poutres_mine", "cabine", "cabine", "wagon_pousse", "cabine"}, new int[]{
                0, 0,  -11, -6,  11, 6,  -13, 9,  13, -10,  -5, 13,  6, -14}),
        new Lieu("pins_tordus",  -248, -194, 24, 4, 1, 2, new String[]{
                "pin_bleu_v2", "pin_vert_v2", "vieux_sapin", "pin_bleu_v2",
                "pin_vert_v2", "vieux_sapin", "pin_bleu_v2", "cabine"}, new int[]{
                -8, -8,  7, -10,
                -10, 6,  9, 7,
                0, 13,  -14, -2,  14, 0,  0, -3}),
    };

    /** Paires de lieux reliées par un ruban de terre sur la carte. */
    private static final int[][] LIAISONS = {
            {0, 1}, {0, 2}, {0, 4}, {0, 6}, {0, 7},
            {1, 3}, {1, 9}, {2, 3}, {2, 8}, {4, 8}, {3, 7},
            {5, 9}, {5, 6}, {4, 6},
    };

    /** Un segment de ruban, avec sa boîte dilatée de 6 blocs pour le test rapide. */
    private static final class Ruban {
        final float x1, z1, x2, z2;
        final float minX, maxX, minZ, maxZ;
        Ruban(float x1, float z1, float x2, float z2) {
            this.x1 = x1; this.z1 = z1; this.x2 = x2; this.z2 = z2;
            final float r = 6f;
            this.minX = Math.min(x1, x2) - r; this.maxX = Math.max(x1, x2) + r;
            this.minZ = Math.min(z1, z2) - r; this.maxZ = Math.max(z1, z2) + r;
        }
    }

    /** Vide tant que dispose() n'a pas été appelé. */
    private static volatile Ruban[] RUBANS = new Ruban[0];

    private static long graineFaite = Long.MIN_VALUE;

    /** Idempotent pour une même graine : chaque lieu glisse de +/- 12 en x et en z, puis on recale son sol. */
    public static void dispose(long graine) {
        // d'abord : tout ce qui s'appuie sur ces sols doit se remesurer (la même graine revient parfois)
        Decors.nouvelleCarte();
        Emprises.nouvelleCarte();
        Jalons.nouvelleCarte();
        if (graine == graineFaite) return;
        graineFaite = graine;

        Terrain t = Terrain.courant();
        for (int i = 0; i < TOUS.length; i++) {
            Lieu l = TOUS[i];
            // tirage() masks its result to 31 bits, so it is never negative: % 25 gives 0..24 and
            // the shift lands in -12..12.
            l.x = l.baseX + (int) (tirage(graine, i, 1) % 25) - 12;
            l.z = l.baseZ + (int) (tirage(graine, i, 2) % 25) - 12;
            // le sol fini ne descend jamais sous 63
            float brute = (t == null) ? 76f : t.brute(l.x, l.z);
            l.sol = Math.max(63, Math.round(brute));
        }
        // This must come after the loop: the house slabs read each place's final x, z and sol,
        // both directly and through aplanit().
        Maisons.dispose(TOUS, t);

        List<Ruban> rubans = new ArrayList<>();
        for (int i = 0; i < LIAISONS.length; i++) {
            Lieu a = TOUS[LIAISONS[i][0]];
            Lieu b = TOUS[LIAISONS[i][1]];
            float dx = b.x - a.x, dz = b.z - a.z;
            float lg = (float) Math.sqrt(dx * dx + dz * dz);
            // Two places less than a block apart give no ribbon; this also keeps the division by
            // lg away from zero.
            if (lg < 1f) continue;
            float px = -dz / lg, pz = dx / lg; // perpendiculaire unitaire au segment
            // écarts déterministes aux tiers : le ruban serpente
            float e1 = ((float) (tirage(graine, i, 3) % 37) - 18f);
            float e2 = ((float) (tirage(graine, i, 4) % 37) - 18f);
            float ax = a.x + dx / 3f + px * e1, az = a.z + dz / 3f + pz * e1;
            float bx = a.x + 2f * dx / 3f + px * e2, bz = a.z + 2f * dz / 3f + pz * e2;
            rubans.add(new Ruban(a.x, a.z, ax, az));
            rubans.add(new Ruban(ax, az, bx, bz));
            rubans.add(new Ruban(bx, bz, b.x, b.z));
        }
        // The ribbons between places are published before Jalons.dispose runs. Anything it reads
        // through rubans() or pointProcheRuban() sees them, but not the sentes.
        RUBANS = rubans.toArray(new Ruban[0]);
        for (Cascades.Chute c : Cascades.actives()) Cascades.calcule(c); //les bassins, que Jalons évite
        Jalons.dispose(graine);
        for (float[] s : Jalons.sentes()) rubans.add(new Ruban(s[0], s[1], s[2], s[3]));
        // The sentes are appended to the same list and the array is published again. RUBANS is
        // only ever replaced, never changed in place.
        RUBANS = rubans.toArray(new Ruban[0]);
    }

    private static long tirage(long graine, int a, int b) {
        // Long overflow wraps on purpose. Only the mixing matters, and the same (graine, a, b)
        // always gives the same value.
        long h = graine * 1442695040888963L + a * 374761393L + b * 668265263L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        return (h ^ (h >>> 16)) & 0x7FFFFFFFL;
    }

    /**
     * Smoothstep: 0 -> 0, 0.5 -> 0.5, 1 -> 1, with flat ends so the blend has no visible edge.
     */
    private static float lisse(float t) { return t * t * (3 - 2 * t); }

    /** Ramène la hauteur brute vers le sol des lieux proches, puis vers les terrasses des maisons. */
    public static float aplanit(int x, int z, float brute) {
        float h = brute;
        for (Lieu l : TOUS) {
            float dx = x - l.x, dz = z - l.z;
            float d2 = dx * dx + dz * dz;
            float porte = l.rayon + FONDU;
            // Comparing squared distances skips the sqrt for the many points outside the reach.
            if (d2 >= porte * porte) continue;

            float d = (float) Math.sqrt(d2);
            // Inside the radius the height is forced to sol. In the fade it eases out: with rayon
            // 40 and d = 47, (47 - 40) / 14 = 0.5 and lisse gives 0.5, so h moves halfway to sol.
            // Where fades overlap, the places are applied in TOUS order, so later ones win.
            float t = (d <= l.rayon) ? 1f : lisse(1f - (d - l.rayon) / FONDU);
            h += (l.sol - h) * t;
        }
        // les terrasses des maisons passent en dernier
        return Maisons.terrasse(x, z, h);
    }

    /** 0 intact, sinon le code de surface 1, 2 ou 3. */
    public static byte surface(int x, int z) {
        // la parcelle passe avant tout : elle peut chevaucher le rayon du lieu qui l'a fait pousser
        byte parcelle = Maisons.surface(x, z);
        if (parcelle != 0) return accident(x, z, parcelle);
        for (Lieu l : TOUS) {
            float dx = x - l.x, dz = z - l.z;
            float r = l.rayon;
            // The first place whose radius contains the point decides, even when it returns 0.
            // Later places are not consulted.
            if (dx * dx + dz * dz >= r * r) continue;
            byte s = motif(l, dx, dz);
            if (s != 0) return accident(x, z, s);
            float m = distanceRuban(x, z);
            if (m < 2.6f) return accident(x, z, (byte) 2);
            // Inside a place the ribbon border stops at 4.0, outside it at 4.4, and only points
            // inside a place go through accident().
            if (m < 4.0f) return accident(x, z, (byte) 3);
            return 0;
        }
        float m = distanceRuban(x, z); // hors des lieux : seul le ruban compte
        if (m < 2.6f) return 2;
        if (m < 4.4f) return 3;
        return 0;
    }

    /**
     * dx and dz are relative to the place centre. Codes: 0 untouched, 1, 2 and 3 as in surface().
     * Any motif value not listed uses the default pattern.
     */
    private static byte motif(Lieu l, float dx, float dz) {
        float r = l.rayon;
        float ax = Math.abs(dx), az = Math.abs(dz);
        switch (l.motif) {
            case 1: { // rectangle avec liseré et bande centrale
                // For rayon 34: bx = 26.52, bz = 21.08, so the rectangle fits inside the disc of
                // radius 34.
                float bx = r * 0.78f, bz = r * 0.62f;
                if (ax > bx || az > bz) return 0;
                if (ax > bx - 2 || az > bz - 2) return 3;  // liseré
                if (Math.abs(az - bz * 0.5f) < 2.2f) return 2; // bande à mi-hauteur
                return 1;
            }
            case 2: { // allée centrale le long de z, avec bordure et disque au centre
                if (ax < 2.2f) return 2;
                if (ax < 3.6f) return 3;
                // The central disc has radius sqrt(40), about 6.3 blocks.
                if (dx * dx + dz * dz < 40f) return 1;
                return 0;
            }
            case 3: { // cour ronde entourée d'un anneau
                float d2 = dx * dx + dz * dz;
                // For rayon 42: the courtyard has radius 21.84 and the ring runs to 26.88.
                float cour = r * 0.52f, mur = r * 0.64f;
                if (d2 < cour * cour) return 1;           // la cour
                if (d2 < mur * mur) return 3;             // l'anneau
                return 0;
            }
            case 4: { // disque central et anneau à 0,62 du rayon
                float d = (float) Math.sqrt(dx * dx + dz * dz);
                if (d < 7f) return 2;
                // For rayon 30 the ring is centred at 18.6 blocks and is 4.8 wide.
                if (Math.abs(d - r * 0.62f) < 2.4f) return 2;
                return 0;
            }
            default: {
                // disque central, croix de joints, bandes à |x| ≈ 13,5
                if (dx * dx + dz * dz < 64f) return 1;
                if (ax < 2.6f || az < 2.6f) return 1;
                if (ax < 4.2f || az < 4.2f) return 3;
                if (Math.abs(ax - 13.5f) < 2f) return 2;
                if (Math.abs(ax - 13.5f) < 3.2f) return 3;
                return 0;
            }
        }
    }

    /** Variations déterministes de la surface, selon la graine et la position. */
    private static byte accident(int x, int z, byte s) {
        // This uses the last seed given to dispose() (Long.MIN_VALUE before any call). g is in
        // 0..99, so the branches below are percentages: code 1 turns to 3 for 6% and to 0 for 3%.
        int g = (int) (tirage(graineFaite, x, z) % 100);
        if (s == 1) {
            if (g < 6)  return 3;
            if (g < 9)  return 0;
            // floorMod keeps the joint grid regular across negative coordinates.
            if (Math.floorMod(x, 7) == 0 || Math.floorMod(z, 9) == 0) return 3; // joints réguliers
        } else if (s == 2) {
            if (g < 9)  return 3;
            if (g < 13) return 0;
        } else if (s == 3 && g < 10) return 1;
        return s;
    }

    private static float distanceRuban(int x, int z) {
        float mieux = Float.MAX_VALUE;
        for (Ruban r : RUBANS) {
            // Boxes are dilated by only 6 blocks, so any point farther than 6 from every ribbon
            // gets Float.MAX_VALUE. That is enough for thresholds under 4.4.
            if (x < r.minX || x > r.maxX || z < r.minZ || z > r.maxZ) continue;
            float dx = r.x2 - r.x1, dz = r.z2 - r.z1;
            float len2 = dx * dx + dz * dz;
            // A degenerate segment is measured from its first end.
            float t = len2 <= 1e-4f ? 0f
                    : (((x - r.x1) * dx + (z - r.z1) * dz) / len2);
            t = t < 0 ? 0 : (t > 1 ? 1 : t);
            float qx = r.x1 + dx * t - x, qz = r.z1 + dz * t - z;
            float d = (float) Math.sqrt(qx * qx + qz * qz);
            if (d < mieux) mieux = d;
        }
        return mieux;
    }

    /** Le point de ruban le plus proche de (x,z) et sa distance, ou null s'il n'y a aucun ruban. */
    static float[] pointProcheRuban(int x, int z) {
        // A single read of the volatile array gives a consistent set even if dispose() replaces it
        // meanwhile.
        Ruban[] rs = RUBANS;
        float mieux = Float.MAX_VALUE, bx = 0, bz = 0;
        for (Ruban r : rs) {
            float dx = r.x2 - r.x1, dz = r.z2 - r.z1;
            float len2 = dx * dx + dz * dz;
            float t = len2 <= 1e-4f ? 0f : (((x - r.x1) * dx + (z - r.z1) * dz) / len2);
            t = t < 0 ? 0 : (t > 1 ? 1 : t);
            float qx = r.x1 + dx * t, qz = r.z1 + dz * t;
            float d = (float) Math.sqrt((qx - x) * (qx - x) + (qz - z) * (qz - z));
            if (d < mieux) { mieux = d; bx = qx; bz = qz; }
        }
        // Before dispose() there are no ribbons, so this is null.
        return mieux == Float.MAX_VALUE ? null : new float[]{bx, bz, mieux};
    }

    /** Les rubans posés : {x1,z1,x2,z2} × N. */
    public static float[][] rubans() {
        Ruban[] r = RUBANS;
        float[][] out = new float[r.length][];
        for (int i = 0; i < r.length; i++)
            out[i] = new float[]{r[i].x1, r[i].z1, r[i].x2, r[i].z2};
        return out;
    }

    /** Le lieu le plus proche du point, s'il est à moins de rayonMax blocs. */
    public static Lieu proche(double x, double z, double rayonMax) {
        Lieu mieux = null;
        // The comparison is strict, so a place exactly rayonMax away is not returned. On equal
        // distance the earlier place in TOUS is kept.
        double d2Mieux = rayonMax * rayonMax;
        for (Lieu l : TOUS) {
            double dx = x - l.x, dz = z - l.z;
            double d2 = dx * dx + dz * dz;
            if (d2 < d2Mieux) { d2Mieux = d2; mieux = l; }
        }
        return mieux;
    }
}

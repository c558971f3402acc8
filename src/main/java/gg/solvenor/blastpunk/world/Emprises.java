package gg.solvenor.blastpunk.world;

import java.util.ArrayList;
import java.util.List;

/**
 * Où chaque chose peut vraiment tenir. Ce petit registre note l'emprise au sol de tout ce qui
 * prend de la place, pour que deux constructions ne se chevauchent pas.
 */
public final class Emprises {
    private Emprises() {}

    /** Ce que la case occupe — pour décider qui peut coller à qui. */
    public static final int BATIMENT = 0;
    /** Un arbre. */
    public static final int ARBRE = 1;
    /** Un décor posé (puit, chariot, monolithe…). */
    public static final int SCENETTE = 2;
    /** Un jalon de route/voie/pont. */
    public static final int JALON = 3;

    /** La ruelle à respecter entre deux emprises, en blocs. */
    public static final double RUELLE = 3;

    /** Une emprise : centre + demi-largeurs (déjà tournées) + ce qu'elle occupe. */
    private static final class Boite {
        final double cx, cz, hx, hz;
        final int sorte;
        Boite(double cx, double cz, double hx, double hz, int sorte) {
            this.cx = cx; this.cz = cz; this.hx = hx; this.hz = hz; this.sorte = sorte;
        }
    }

    /**
     * Shared by every caller and emptied only by nouvelleCarte, so reservations pile up across all
     * places on the same map.
     */
    private static final List<Boite> TOUTES = new ArrayList<>();

    /** Tout recommence — à chaque nouvelle carte. */
    public static void nouvelleCarte() { TOUTES.clear(); }

    /** Demi-largeurs alignées sur les axes de la boîte vue à travers son lacet. */
    public static double[] tournee(double hx, double hz, float lacetDegres) {
        double rad = Math.toRadians(lacetDegres);
        // Absolute cos and sin give the axis-aligned box around the turned one: hx=4, hz=2 at 90°
        // gives 2 and 4, and at 45° both are about 4.24.
        double cosA = Math.abs(Math.cos(rad)), sinA = Math.abs(Math.sin(rad));
        return new double[] { hx * cosA + hz * sinA, hx * sinA + hz * cosA };
    }

    /** Est-ce que la boîte (centre cx,cz · demi-largeurs tournées par le lacet) entre sans toucher, marge comprise ? */
    public static boolean libre(double cx, double cz, double hx, double hz,
                                float lacetDegres, double marge) {
        double[] d = tournee(hx, hz, lacetDegres);
        for (Boite boite : TOUTES) {
            // Boxes overlap only when both axes overlap, with a strict less-than, so boxes exactly
            // the margin apart still count as free.
            if (Math.abs(cx - boite.cx) < d[0] + boite.hx + marge
                    && Math.abs(cz - boite.cz) < d[1] + boite.hz + marge) return false;
        }
        return true;
    }

    /** Réserve l'emprise, tournée par son lacet. */
    public static void reserve(double cx, double cz, double hx, double hz,
                               float lacetDegres, int sorte) {
        double[] d = tournee(hx, hz, lacetDegres);
        TOUTES.add(new Boite(cx, cz, d[0], d[1], sorte));
    }

    /**
     * La plus grande distance du point au coin le plus éloigné d'un bâtiment noté à portée.
     */
    public static double rayonBati(double cx, double cz, double porte) {
        double mieux = 0;
        for (Boite boite : TOUTES) {
            if (boite.sorte != BATIMENT) continue;
            double dx = Math.abs(boite.cx - cx), dz = Math.abs(boite.cz - cz);
            // The square filter tests the centre, so a building whose centre lies beyond porte is
            // ignored even if its corner reaches closer. The result is 0 when no building
            // qualifies.
            if (dx > porte || dz > porte) continue; // hors du carré de portée
            double coin = Math.hypot(dx + boite.hx, dz + boite.hz);
            if (coin > mieux) mieux = coin;
        }
        return mieux;
    }

    /** Combien d'emprises sont notées pour ce genre. */
    public static int compte(int sorte) {
        int n = 0;
        for (Boite boite : TOUTES) if (boite.sorte == sorte) n++;
        return n;
    }
}

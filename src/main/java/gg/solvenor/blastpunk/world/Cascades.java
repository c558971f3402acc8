package gg.solvenor.blastpunk.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

/**
 * Les chutes d'eau taillées dans les falaises : une entaille remplie d'eau au
 * rebord, un ruisseau qui l'alimente, une vasque au pied et son pourtour.
 */
public final class Cascades {
  /** Flags de pose (pas de mises à jour de voisins). */
  private static final int FLAGS = 18;

  /**
   * Holds only static members and is never instantiated.
   */
  private Cascades() {}

  /** Une chute : tout ce qui se déduit du terrain est calculé par {@link #calcule}. */
  public static final class Chute {
    /** Indice du cylindre dans {@link Terrain#FALAISES}. */
    public final int falaise;
    /** Azimut horizontal du chant, en degrés. */
    public final double azimut;
    /** Largeur du filet d'eau. */
    public final int largeur;
    /** Variante rose : même géométrie, eau et fond de bassin roses. */
    public final boolean rose;

    /**
     * Stays at the origin until calcule runs. Steps 3 and 4 and the mist read it.
     */
    public class_243 bassin = class_243.field_1353;
    /** Hauteur de la chute (rebord − fond), 26 m au plus. */
    public int chute = 0;
    /** Y du fond du bassin. */
    public int fond = 0;
    /** Distance du chant du plateau à l'axe du cylindre. */
    public int rebord = 0;
    /**
     * Les sources des nuages de vapeur, le long de la gerbe puis au flanc de la
     * vasque. Calculées par {@link #calcule}.
     */
    public class_243[] vapeurs = new class_243[0];

    Chute(int falaise, double azimut, int largeur, boolean rose) {
      this.falaise = falaise;
      this.azimut = azimut;
      this.largeur = largeur;
      this.rose = rose;
    }
  }

  /** Les chutes qui coulent dans ce monde : aucune si une carte est chargée. */
  public static Chute[] actives() {
    // Returns the shared TOUTES array itself, so calcule writes its results into these same Chute
    // objects.
    return Terrain.carteChargee() ? new Chute[0] : TOUTES;
  }

  /** Trois chutes sur la carte. */
  public static final Chute[] TOUTES = {
    new Chute(0, 180, 13, true),
    new Chute(1, 26.5, 6, false),
    new Chute(2, 90, 5, false)
  };

  // --- Matériaux : les blocs du mod, repliés en vanilla s'ils manquent ---
  private static class_2680 ROCHE, ROCHE_MOUILLEE, MOUSSE, TAPIS, GALET, AIR, PETALES;

  private static void palette() {
    // Lazy and done once. All blocks are assigned together, so a non-null ROCHE means the whole
    // palette is set.
    if (ROCHE != null) return;
    ROCHE = bloc("sol_pierre", class_2246.field_10340);
    ROCHE_MOUILLEE = bloc("sol_roche_mouillee", class_2246.field_9989);
    MOUSSE = bloc("sol_mousse", class_2246.field_28681);
    TAPIS = bloc("tapis_mousse", class_2246.field_28680);
    GALET = bloc("sol_gravier", class_2246.field_27165);
    AIR = class_2246.field_10124.method_9564();
    PETALES = bloc("petales", class_2246.field_42750);
  }

  private static class_2680 bloc(String chemin, class_2248 defaut) {
    class_2960 id = class_2960.method_60655("blastpunk", chemin);
    // A mod id that isn't registered falls back to the given vanilla block, so carving still works
    // without the mod's blocks.
    class_2248 b =
        class_7923.field_41175.method_10250(id)
            ? class_7923.field_41175.method_10223(id)
            : defaut;
    return b.method_9564();
  }

  /** Fond de bassin de la variante rose, selon le tirage. */
  private static class_2680 fondRose(int tirage) {
    // tirage is 0..9 here: half the floor gets the first block, 3 in 10 the second and 2 in 10 the
    // third.
    if (tirage < 5) return class_2246.field_10434.method_9564();
    if (tirage < 8) return class_2246.field_10444.method_9564();
    return class_2246.field_10015.method_9564();
  }

  private static class_2680 eau(boolean rose) {
    if (rose) {
      class_2960 id = class_2960.method_60655("blastpunk", "eau_rose");
      if (class_7923.field_41175.method_10250(id)) {
        return class_7923.field_41175.method_10223(id).method_9564();
      }
    }
    // Plain water always covers the non-pink variant, and the pink one too when its mod block is
    // missing.
    return class_2246.field_10382.method_9564();
  }

  /** Entier pseudo-aléatoire déterministe, tiré des seules coordonnées. */
  private static int mele(int x, int z, int sel) {
    // The ints are widened to long before multiplying, so the products don't wrap at 32 bits. The
    // same inputs always give the same value, so carving the same fall twice gives the same
    // result.
    long h = x * 0x165667B1L + z * 0x27D4EB2FL + sel * 0x85EBCA77L;
    h = (h ^ (h >>> 13)) * 0x4BF19F61L;
    // The result is kept to 0..0x7FFFFF, never negative, so every "% n" draw lands in 0..n-1.
    return (int) ((h ^ (h >>> 16)) >>> 8) & 0x7FFFFF;
  }

  /*
   * === Calcul de la géométrie : pur, sans monde ===========================
   *
   * Le rebord est le dernier pas du couloir avant la chute ; le bassin
   * s'assied 11 blocs plus loin, et au moins 16 blocs sous le haut de la chute.
   */

  /** Calcule {@code bassin}, {@code chute}, {@code fond}, {@code rebord} et {@code vapeurs}. */
  public static void calcule(Chute c) {
    // Here f[0] and f[1] serve as the centre x and z, and f[2] as the radius.
    int[] f = Terrain.FALAISES[c.falaise];
    double rad = Math.toRadians(c.azimut);
    double dx = Math.cos(rad);
    double dz = Math.sin(rad);

    int rayon = f[2];
    // The plateau reference is taken 10 blocks inland from the radius.
    int hPlateau = solSur(f, dx, dz, rayon - 10);

    // Le couloir s'étend côté vide tant que le sol ne tombe pas à plus de
    // 5 blocs sous le plateau.
    int rebord = rayon;
    // The scan covers radius-9 to radius+10 and stops at the first drop. Later high ground is
    // ignored. If the very first sample already drops, rebord stays at the radius.
    for (int s = -9; s <= 10; s++) {
      if (solSur(f, dx, dz, rayon + s) < hPlateau - 5) break;
      rebord = rayon + s;
    }
    c.rebord = rebord;

    int hHaut = solSur(f, dx, dz, rebord - 2);
    int piedX = (int) Math.round(f[0] + dx * (rebord + 11));
    int piedZ = (int) Math.round(f[1] + dz * (rebord + 11));
    int solPied = Terrain.hauteurSol(piedX, piedZ);
    // Example: with hHaut 100 and ground 70 at the foot, fond = min(69, 84) = 69. The 31-block
    // drop is then capped, giving fond 74 and chute 26.
    c.fond = Math.min(solPied - 1, hHaut - 16);
    if (hHaut - c.fond > 26) c.fond = hHaut - 26; // chute de 26 blocs au plus
    // This floor can cut the drop under 16, or even below 12. With hHaut 70, fond becomes 62 and
    // chute 8, and assezHaute then skips the carving.
    if (c.fond < 62) c.fond = 62; // plancher du fond
    c.chute = hHaut - c.fond;

    // Vapeur : sources le long de la gerbe et au flanc de la vasque.
    c.bassin = new class_243(piedX + 0.5, c.fond + 1, piedZ + 0.5);
    // The fall's sources sit 2 blocks past the edge, at the centre of the block.
    double rx = f[0] + dx * (rebord + 2);
    double rz = f[1] + dz * (rebord + 2);
    double px = -dz, pz = dx; // perpendiculaire horizontale au chant
    // Example: largeur 13 puts the two side sources 5.85 blocks on each side of the basin.
    double aile = c.largeur * 0.45;
    c.vapeurs = new class_243[] {
      c.bassin,
      new class_243(rx + 0.5, c.fond + c.chute * 0.30, rz + 0.5),
      new class_243(rx + 0.5, c.fond + c.chute * 0.66, rz + 0.5),
      new class_243(rx + 0.5, hHaut - 1.0, rz + 0.5), // au ras du chant
      new class_243(c.bassin.field_1352 + px * aile, c.fond + 1.5, c.bassin.field_1350 + pz * aile),
      new class_243(c.bassin.field_1352 - px * aile, c.fond + 1.5, c.bassin.field_1350 - pz * aile)
    };
  }

  private static int solSur(int[] f, double dx, double dz, int distance) {
    return Terrain.hauteurSol(
        (int) Math.round(f[0] + dx * distance), (int) Math.round(f[1] + dz * distance));
  }

  // --- Creusement ------------------------------------------------------------

  /** Exécution directe : chaque étape d'affilée, sans report. */
  public static void creuse(class_3218 level, Chute c) {
    // etapes returns the same steps, so a caller can spread them over several ticks.
    for (Runnable e : etapes(level, c)) e.run();
  }

  /** Les cinq gestes du creusement, dans l'ordre, exécutables séparément. */
  public static List<Runnable> etapes(class_3218 level, Chute c) {
    List<Runnable> out = new ArrayList<>(5);
    // Must run before the other steps. They read the palette and the fields that calcule fills,
    // and check assezHaute again each time.
    out.add(() -> { palette(); calcule(c); });
    // Une chute trop basse ne se creuse pas du tout.
    out.add(() -> {
      if (assezHaute(c)) saignee(level, c);
    });
    out.add(() -> {
      if (assezHaute(c)) ruisseau(level, c);
    });
    out.add(() -> {
      if (assezHaute(c)) vasque(level, c);
    });
    out.add(() -> {
      if (assezHaute(c)) pourtour(level, c);
    });
    return out;
  }

  /** Assez haute pour être creusée : 12 blocs de chute et un haut au-dessus de 68. */
  private static boolean assezHaute(Chute c) {
    // c.fond + c.chute is the top of the fall (hHaut).
    return c.chute >= 12 && c.fond + c.chute > 68;
  }

  /**
   * Repère de la chute : centre du cylindre, chant (axe d), perpendiculaire
   * horizontale (p).
   */
  private static double[] repere(Chute c) {
    int[] f = Terrain.FALAISES[c.falaise];
    double rad = Math.toRadians(c.azimut);
    double dx = Math.cos(rad), dz = Math.sin(rad);
    // Layout: [centre x, centre z, dx, dz, px, pz], where (px, pz) is d turned a quarter turn.
    return new double[] {f[0], f[1], dx, dz, -dz, dx};
  }

  /** Le point du repère à {@code s} blocs au large du chant et {@code t} à la droite. */
  private static int cx(double[] r, int s, int t, int rebord) {
    // s is measured from rebord, negative inland. Rounding snaps the point to the nearest block.
    return (int) Math.round(r[0] + r[2] * (rebord + s) + r[4] * t);
  }

  private static int cz(double[] r, int s, int t, int rebord) {
    return (int) Math.round(r[1] + r[3] * (rebord + s) + r[5] * t);
  }

  /**
   * Geste 1 — la saignée : l'entaille au rebord, vidée, bordée de joues de
   * roche, puis remplie d'eau.
   */
  private static void saignee(class_3218 level, Chute c) {
    double[] r = repere(c);
    int hBas = c.fond, hHaut = c.fond + c.chute;
    // Example: largeur 13 gives t -6..6. largeur 6 gives -3..2, so even widths lean to the
    // negative side.
    int t0 = -(c.largeur / 2), t1 = t0 + c.largeur - 1;

    class_2680 liquide = eau(c.rose);
    class_2338.class_2339 q = new class_2338.class_2339();

    // L'entaille : vidée du fond jusqu'à deux blocs au-dessus du haut.
    for (int s = -5; s <= 2; s++) {
      for (int t = t0; t <= t1; t++) {
        int x = cx(r, s, t, c.rebord), z = cz(r, s, t, c.rebord);
        // Clearing comes first so that the water placed later isn't wiped. The two layers above
        // hHaut stay air.
        for (int y = hBas + 1; y <= hHaut + 2; y++) {
          level.method_8652(q.method_10103(x, y, z), AIR, FLAGS);
        }
      }
    }
    // Les joues de roche, coiffées de mousse côté large.
    for (int joue = 0; joue < 2; joue++) {
      int t = joue == 0 ? t0 - 1 : t1 + 1;
      for (int s = -5; s <= 2; s++) {
        int x = cx(r, s, t, c.rebord), z = cz(r, s, t, c.rebord);
        for (int y = hBas; y <= hHaut; y++) {
          level.method_8652(
              q.method_10103(x, y, z), mele(x, y * 31 + z, 7) % 5 == 0 ? ROCHE_MOUILLEE : ROCHE, FLAGS);
        }
        if (s >= 0) {
          level.method_8652(q.method_10103(x, hHaut + 1, z), MOUSSE, FLAGS);
        }
      }
    }
    // Le rideau d'eau, du fond jusqu'au haut.
    for (int s = -5; s <= 1; s++) {
      for (int t = t0; t <= t1; t++) {
        int x = cx(r, s, t, c.rebord), z = cz(r, s, t, c.rebord);
        for (int y = hBas + 1; y <= hHaut; y++) {
          level.method_8652(q.method_10103(x, y, z), liquide, FLAGS);
        }
      }
    }
  }

  /**
   * Geste 2 — le ruisseau : le lit d'eau en amont de la chute et ses deux rives.
   */
  private static void ruisseau(class_3218 level, Chute c) {
    double[] r = repere(c);
    class_2680 liquide = eau(c.rose);
    // Narrower than the fall and with at least two columns. Example: largeur 13 gives t -5..5,
    // largeur 5 gives -1..1.
    int t0 = -(c.largeur / 2) + 1;
    int t1 = t0 + Math.max(1, c.largeur - 3);

    class_2338.class_2339 q = new class_2338.class_2339();
    // Le lit : l'eau au niveau du sol, dégagée sur trois blocs.
    for (int s = -19; s <= -5; s++) {
      for (int t = t0; t <= t1; t++) {
        int x = cx(r, s, t, c.rebord), z = cz(r, s, t, c.rebord);
        int sol = Terrain.hauteurSol(x, z);
        // The water replaces the surface block of each column, so the bed follows the terrain.
        level.method_8652(q.method_10103(x, sol, z), liquide, FLAGS);
        for (int y = sol + 1; y <= sol + 3; y++) {
          level.method_8652(q.method_10103(x, y, z), AIR, FLAGS);
        }
      }
      // Les deux rives : gravier ou mousse.
      for (int cote = 0; cote < 2; cote++) {
        int t = cote == 0 ? t0 - 1 : t1 + 1;
        int x = cx(r, s, t, c.rebord), z = cz(r, s, t, c.rebord);
        int sol = Terrain.hauteurSol(x, z);
        // Each bank is gravel about one time in three, otherwise moss.
        level.method_8652(q.method_10103(x, sol, z), mele(x, z, 3) % 3 == 0 ? GALET : MOUSSE, FLAGS);
      }
    }
  }

  /**
   * Geste 3 — la vasque : le bassin au pied de la chute (lit de roche, eau
   * jusqu'au fond, dégagement à l'air libre, bordure pleine).
   */
  private static void vasque(class_3218 level, Chute c) {
    // bassin was set at piedX + 0.5, so floor gives piedX back.
    int piedX = (int) Math.floor(c.bassin.field_1352);
    int piedZ = (int) Math.floor(c.bassin.field_1350);
    int hBas = c.fond;
    class_2680 liquide = eau(c.rose);

    class_2338.class_2339 q = new class_2338.class_2339();
    // Example: largeur 13 gives a radius of 15.
    int rayon = 9 + c.largeur / 2;
    for (int bx = -rayon; bx <= rayon; bx++) {
      for (int bz = -rayon; bz <= rayon; bz++) {
        int d2 = bx * bx + bz * bz;
        if (d2 > rayon * rayon) continue;
        int x = piedX + bx, z = piedZ + bz;
        int sol = Terrain.hauteurSol(x, z);
        // The noise ruffles the edge of the hollow. With radius 15 the threshold is 144..173, so
        // the inner edge falls about 12 to 13 blocks out.
        int creux = (rayon - 3) * (rayon - 3) + (mele(x, z, 11) % (rayon * 2));
        if (d2 <= creux) {
          // Cœur de la vasque : plus profond au centre.
          int profond = d2 < creux / 3 ? 4 : 3;
          int assise = hBas - profond;
          // Rock is placed only where the ground lies below the seat. Higher ground is handled by
          // the water and the air above it.
          for (int y = sol; y < assise; y++) {
            level.method_8652(q.method_10103(x, y, z), ROCHE, FLAGS);
          }
          for (int y = assise + 1; y <= hBas; y++) {
            level.method_8652(q.method_10103(x, y, z), liquide, FLAGS);
          }
          // Keeps at least 4 air blocks above the water and cuts terrain away up to two blocks
          // above the ground.
          int haut = Math.max(hBas + 4, sol + 2);
          for (int y = hBas + 1; y <= haut; y++) {
            level.method_8652(q.method_10103(x, y, z), AIR, FLAGS);
          }
          int tirage = mele(x, z, 13) % 10;
          level.method_8652(
              q.method_10103(x, assise, z),
              c.rose
                  ? fondRose(tirage)
                  : tirage < 5 ? GALET : tirage < 8 ? MOUSSE : ROCHE_MOUILLEE,
              FLAGS);
        } else {
          // Bordure : roche pleine jusqu'au niveau de l'eau.
          for (int y = sol; y <= hBas; y++) {
            level.method_8652(q.method_10103(x, y, z), ROCHE, FLAGS);
          }
        }
      }
    }
  }

  /**
   * Geste 4 — le pourtour : mousse, roche mouillée, gravier, blocs de rocher
   * et tapis (ou pétales) en anneau autour de la vasque.
   */
  private static void pourtour(class_3218 level, Chute c) {
    int piedX = (int) Math.floor(c.bassin.field_1352);
    int piedZ = (int) Math.floor(c.bassin.field_1350);
    int hBas = c.fond;

    class_2338.class_2339 q = new class_2338.class_2339();
    for (int bx = -14; bx <= 14; bx++) {
      for (int bz = -14; bz <= 14; bz++) {
        int d2 = bx * bx + bz * bz;
        // The ring runs from about 7.7 to 14 blocks out and overlaps the outer part of the basin.
        // It runs after the basin, so it overwrites there.
        if (d2 < 60 || d2 > 196) continue;
        int x = piedX + bx, z = piedZ + bz;
        int sol = Math.max(Terrain.hauteurSol(x, z), hBas);
        if (sol > hBas + 4) continue; // trop haut : on n'y touche pas
        // Shares: 26% moss, 12% wet rock, 8% gravel, 8% boulders (3% with moss caps), 8% carpet,
        // and 38% left alone.
        int tirage = mele(x, z, 17) % 100;
        if (tirage < 26) {
          level.method_8652(q.method_10103(x, sol, z), MOUSSE, FLAGS);
        } else if (tirage < 38) {
          level.method_8652(q.method_10103(x, sol, z), ROCHE_MOUILLEE, FLAGS);
        } else if (tirage < 46) {
          level.method_8652(q.method_10103(x, sol, z), GALET, FLAGS);
        } else if (tirage < 54) {
          // Bloc de rocher, parfois coiffé de mousse.
          level.method_8652(q.method_10103(x, sol, z), ROCHE, FLAGS);
          level.method_8652(q.method_10103(x, sol + 1, z), ROCHE_MOUILLEE, FLAGS);
          if (tirage < 49) level.method_8652(q.method_10103(x, sol + 2, z), MOUSSE, FLAGS);
        } else if (tirage < 62) {
          // The carpet sits on top of the ground and doesn't replace it.
          level.method_8652(q.method_10103(x, sol + 1, z), c.rose ? PETALES : TAPIS, FLAGS);
        }
      }
    }
  }

  // --- Brumes ----------------------------------------------------------------

  /**
   * Point d'émission de la brume : tourne sur {@link Chute#vapeurs}, ou le
   * bassin s'il n'y en a pas.
   */
  private static int tour;

  /**
   * tour is shared by every fall, so each fall's cycle is interleaved with the others'.
   */
  public static class_243 brume(Chute c) {
    class_243[] v = c.vapeurs;
    if (v == null || v.length == 0) return c.bassin;
    // floorMod keeps the index valid even after tour wraps past the int limit.
    int i = Math.floorMod(tour++, v.length);
    return v[i];
  }
}

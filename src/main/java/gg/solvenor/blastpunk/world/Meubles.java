package gg.solvenor.blastpunk.world;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.block.BlastSols;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2310;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Le monde se meuble.
 *
 * <p>Chaque bâtiment d'un lieu est relevé étage par étage, découpé en pièces, et chaque
 * pièce reçoit des meubles selon le genre du lieu et le rang de l'étage. Un meuble haut
 * qui couperait une partie de l'étage du reste n'est pas posé.
 *
 * <p>Le travail passe par une file, vidée quelques millisecondes à chaque tick.
 */
public final class Meubles {
  private Meubles() {}

  private static final Logger LOG = LoggerFactory.getLogger("blastpunk-meubles");

  private static final int FLAGS = 18;
  private static final long BUDGET_MS = 6;
  private static final int LUMIERE_MINI = 8;
  private static final int CASES_MINI_PAR_PIECE = 14;
  private static final int CASES_MINI_PAR_ETAGE = 30;
  private static final int COTE_PIECE = 9;

  // ---- la file : les pièces du monde, gardées pour plus tard -----------------

  private static final java.util.ArrayDeque<Runnable> FILE = new java.util.ArrayDeque<>();

  private static class_3218 monde;
  private static boolean tickCable;
  private static int lieuxServis, pieces, blocs, meublesRefuses, sourcesPosees;
  private static int[] piecesParSorte = new int[10];
  private static final java.util.List<Long> ECHANTILLONS = new java.util.ArrayList<>();
  private static int repos;

  private static void memeCarte(class_3218 w) {
    // Switching worlds drops every queued job and resets all counters. Jobs already queued capture
    // their own world, so this keeps them from running against the new one.
    if (w == monde) return;
    monde = w;
    FILE.clear();
    ECHANTILLONS.clear();
    pieces = blocs = meublesRefuses = sourcesPosees = lieuxServis = 0;
    piecesParSorte = new int[10];
  }

  /**
   * La main qui vide la file, à chaque tick. Six millisecondes au plus, et on rend la
   * main au serveur.
   */
  public static void tick(class_3218 w) {
    // The flag is set before the world check and never cleared. After any world has ticked once,
    // garnit leaves the queue to the ticks instead of draining it at once.
    tickCable = true;
    // monde stays null until garnit has run, so ticks arriving before then do nothing.
    if (w != monde) return;
    if (!FILE.isEmpty()) {
      avance(BUDGET_MS);
      // The light reread waits for 40 consecutive ticks with an empty queue. Any tick with queued
      // work starts that count over.
      repos = 0;
      return;
    }
    // Rien à faire : une fois la carte prête et après 40 ticks de file vide, on relit la
    // lumière.
    if (!MapBuilder.pret()) return;
    // verifieLumiere empties ECHANTILLONS, and it returns at once while they are empty. Idle ticks
    // after the first report therefore write nothing until a new storey is sampled.
    if (++repos < 40) return;
    verifieLumiere(w, true);
  }

  private static void avance(long budgetMs) {
    // The deadline is only checked before each job. A job that starts just before it runs to its
    // end, so one slice can take longer than BUDGET_MS (6 ms is 6 000 000 ns).
    long fin = System.nanoTime() + budgetMs * 1_000_000L;
    while (!FILE.isEmpty() && System.nanoTime() < fin) tire();
  }

  private static void videTout() {
    while (!FILE.isEmpty()) tire();
  }

  private static void tire() {
    // Jobs may add further jobs while they run: a building job queues one job per room. The
    // callers check isEmpty first, so poll never returns null here. Only RuntimeException is
    // caught; an Error still ends the drain.
    try {
      FILE.poll().run();
    } catch (RuntimeException e) {
      // Une pièce qui se plante ne doit pas bloquer le monde !
      LOG.warn("pièce perdue", e);
    }
  }

  /**
   * Met les bâtiments du lieu dans la file. On saute les arbres : pas d'intérieur. Sans
   * tick branché, la file est vidée sur-le-champ.
   */
  public static void garnit(class_3218 w, Lieux.Lieu l, List<Interieurs.Batiment> tous, Random r) {
    // With a null world, place or list, nothing is queued and lieuxServis does not move. r must
    // not be null.
    if (w == null || l == null || tous == null) return;
    memeCarte(w);
    for (Interieurs.Batiment b : tous) {
      if (Geants.estArbre(b.modele())) continue;
      // Seeds are drawn here, in list order. Each building's Random therefore depends only on r,
      // not on when its job happens to run.
      long graine = r.nextLong();
      FILE.add(() -> decoupe(w, l, b, new Random(graine)));
    }
    // One slice runs at once even when ticks are wired; what is left waits for tick.
    avance(BUDGET_MS);
    lieuxServis++;
    if (tickCable) return;
    videTout();
    // lieuxServis counts calls, not distinct places. The report is written once the count reaches
    // Lieux.TOUS.length, and again on any later call that finds samples.
    if (lieuxServis >= Lieux.TOUS.length) verifieLumiere(w, false);
  }

  // ---- la coque et sa carte --------------------------------------------------

  /**
   * Ce qu'il y a d'occupé à chaque hauteur, pour chaque couple x,z — mesuré depuis la
   * coque réelle, pas deviné.
   */
  private static final class Grille {
    final Geants.Coque coque;
    final class_2338 ancre;
    /** Bornes de la grille, en coordonnées-maison. */
    final int minX, minZ, nx, nz;
    /** Pour chaque case de la grille, la colonne de la coque, −1 hors de la coque. */
    final int[] mx, mz;

    Grille(Interieurs.Batiment b) {
      coque = b.coque();
      ancre = b.ancre();
      double rad = Math.toRadians(b.lacet());
      double cos = Math.cos(rad);
      double sin = Math.sin(rad);
      double cx = coque.sx() / 2.0;
      double cz = coque.sz() / 2.0;
      // L'empreinte après rotation : la coque tourne sur son centre.
      int ex = (int) Math.ceil((coque.sx() * Math.abs(cos) + coque.sz() * Math.abs(sin)) / 2.0) + 1;
      int ez = (int) Math.ceil((coque.sx() * Math.abs(sin) + coque.sz() * Math.abs(cos)) / 2.0) + 1;
      minX = (int) Math.floor(cx) - ex;
      minZ = (int) Math.floor(cz) - ez;
      nx = (int) Math.ceil(cx) + ex - minX + 1;
      nz = (int) Math.ceil(cz) + ez - minZ + 1;
      mx = new int[nx * nz];
      mz = new int[nx * nz];
      for (int a = 0; a < nx; a++) {
        for (int bz = 0; bz < nz; bz++) {
          // a rebours : la pose tourne le monde, on regarde la coque sans tourner.
          double dx = (minX + a + 0.5) - cx;
          double dz = (minZ + bz + 0.5) - cz;
          // The grid stays axis-aligned in the world. Each cell centre (offset 0.5) is turned by
          // lacet about the hull centre, and the floor of the result picks the hull column.
          // Columns outside sx × sz get −1.
          double px = dx * cos - dz * sin + cx;
          double pz = dx * sin + dz * cos + cz;
          int ix = (int) Math.floor(px);
          int iz = (int) Math.floor(pz);
          // Index layout a * nz + b. Etage.i and zones use the same layout and read mx/mz with it.
          int i = a * nz + bz;
          boolean dedans = ix >= 0 && iz >= 0 && ix < coque.sx() && iz < coque.sz();
          mx[i] = dedans ? ix : -1;
          mz[i] = dedans ? iz : -1;
        }
      }
    }

    boolean plein(int a, int b, int y) {
      // Cells outside the grid, or mapped outside the hull, count as empty.
      if (a < 0 || b < 0 || a >= nx || b >= nz) return false;
      int i = a * nz + b;
      return mx[i] >= 0 && coque.plein(mx[i], y, mz[i]);
    }

    boolean passe(int a, int b, int y) {
      // Standing needs two empty cells: the feet at y and the head at y+1.
      return !plein(a, b, y) && !plein(a, b, y + 1);
    }

    boolean couvert(int a, int b, int y) {
      // A roof must be found between y+2 and y+LUMIERE_MINI, capped at the hull top. Example: y=1
      // and sy=12 scan q=3..9.
      int haut = Math.min(coque.sy() - 1, y + LUMIERE_MINI);
      for (int q = y + 2; q <= haut; q++) if (plein(a, b, q)) return true;
      return false;
    }

    /** La position monde d'une case-maison à la hauteur y. */
    class_2338 monde(int a, int b, int y) {
      // Only a translation from the anchor; the rotation is already folded into mx/mz.
      return new class_2338(
          ancre.method_10263() + minX + a, ancre.method_10264() + y, ancre.method_10260() + minZ + b);
    }
  }

  /** Un étage mesuré : où l'on passe, où l'on pose, ce qu'il y a déjà au sol. */
  private static final class Etage {
    final class_3218 w;
    final Grille g;
    final int y;
    /** Cases où l'on tient debout, sous un toit. */
    final boolean[] dedans;
    /** Cases qui ont un appui sous les pieds. */
    final boolean[] sol;
    /**
     * Cells already taken, by a block found there or by a piece placed here.
     */
    final boolean[] pris;
    /** Cases bouchées pour la marche. */
    final boolean[] bloque;
    /** Cases où l'on ne pose rien. */
    final boolean[] interdit;
    /** La pièce à laquelle chaque case appartient, −1 si aucune. */
    final int[] zone;
    /** Marques du dernier parcours de {@link #diffuse}. */
    final int[] visite;
    /**
     * Raised on each diffuse call so visite never needs clearing; a cell counts as seen only when
     * it holds the current mark.
     */
    int marque;
    int depart = -1;
    /**
     * Cells reachable from depart. meuble keeps this equal to a fresh diffuse after every tall
     * piece.
     */
    int atteintes;

    Etage(class_3218 w, Grille g, int y) {
      this.w = w;
      this.g = g;
      this.y = y;
      int n = g.nx * g.nz;
      dedans = new boolean[n];
      sol = new boolean[n];
      pris = new boolean[n];
      bloque = new boolean[n];
      interdit = new boolean[n];
      zone = new int[n];
      visite = new int[n];
      java.util.Arrays.fill(zone, -1);
    }

    int i(int a, int b) {
      return a * g.nz + b;
    }

    boolean dans(int a, int b) {
      return a >= 0 && b >= 0 && a < g.nx && b < g.nz;
    }

    boolean libre(int a, int b) {
      // Unlike posable, this ignores sol and interdit. milieu uses it for the clear margin around
      // a spot.
      return dans(a, b) && dedans[i(a, b)] && !pris[i(a, b)];
    }

    boolean posable(int a, int b) {
      if (!dans(a, b)) return false;
      int k = i(a, b);
      return dedans[k] && sol[k] && !pris[k] && !interdit[k];
    }

    class_2338 pos(int a, int b, int dy) {
      return g.monde(a, b, y + dy);
    }
  }

  private static final class_2350[] HORIZ =
      {class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039};

  /** On remplit les pièces étage par étage, de bas en haut. */
  private static void decoupe(class_3218 w, Lieux.Lieu l, Interieurs.Batiment b, Random r) {
    Geants.Coque c = b.coque();
    // Storeys need y ≥ 1 and y+2 < sy, so a hull of height 4 has only y=1 to offer.
    if (c == null || c.sy() < 4) return;
    if (!Geants.zoneEveillee(w, b.ancre().method_10263(), b.ancre().method_10260())) return;
    Grille g = new Grille(b);
    java.util.List<Etage> niveaux = new java.util.ArrayList<>();
    // Starting at 1 keeps y-1, the floor, inside the hull.
    for (int y = 1; y + 2 < c.sy(); y++) {
      Etage e = releve(w, g, y);
      if (e != null) niveaux.add(e);
    }
    for (int n = 0; n < niveaux.size(); n++) {
      Etage e = niveaux.get(n);
      // Rang : 0 pour le bas, 2 pour le haut, 1 entre les deux.
      int rang = n == 0 ? 0 : n == niveaux.size() - 1 ? 2 : 1;
      // zones must run before decoupeZones, which reads e.zone. Samples are taken here, before any
      // room is furnished.
      zones(e);
      echantillonne(e);
      // One seed per storey. Each room uses seed ^ z.cle, so rooms on the same storey get
      // different draws.
      long graine = r.nextLong();
      for (Zone z : decoupeZones(e)) {
        int rangDeLaPiece = rang;
        // All rooms of a storey share one Etage, and each room's pieces change pris, bloque and
        // atteintes for the rooms that run after it. The area is checked again because it may no
        // longer be awake when the job runs.
        FILE.add(() -> {
          if (Geants.zoneEveillee(w, b.ancre().method_10263(), b.ancre().method_10260())) {
            garnitPiece(e, z, l, rangDeLaPiece, new Random(graine ^ z.cle));
          }
        });
      }
    }
  }

  /**
   * L'étage se relève : passages faisables aux pieds, dégagés par la tête, et un
   * appui — le plancher. Puis les cases où l'on ne pose rien.
   */
  private static Etage releve(class_3218 w, Grille g, int y) {
    Etage e = new Etage(w, g, y);
    int debout = 0;
    for (int a = 0; a < g.nx; a++) for (int b = 0; b < g.nz; b++) {
      // dedans means standable and roofed. sol is added only when y-1 is solid.
      if (g.passe(a, b, y) && g.couvert(a, b, y)) {
        int k = e.i(a, b);
        e.dedans[k] = true;
        if (g.plein(a, b, y - 1)) {
          e.sol[k] = true;
          debout++;
        }
      }
    }
    // This cheap count comes first so that sparse storeys skip the component search.
    if (debout < CASES_MINI_PAR_ETAGE) return null;
    // On ne garde que le plus grand morceau d'un seul tenant.
    debout = gardeLeCorps(e);
    if (debout < CASES_MINI_PAR_ETAGE) return null;
    // Interdit : les cases sans sol, les goulets, et les bords d'un vide.
    for (int a = 0; a < g.nx; a++) for (int b = 0; b < g.nz; b++) {
      int k = e.i(a, b);
      if (e.dedans[k]) {
        if (!e.sol[k]) {
          e.interdit[k] = true;
        } else {
          // Le goulet : des murs devant et derrière, ou à droite et à gauche.
          boolean goulet = (mur(e, a - 1, b) && mur(e, a + 1, b))
              || (mur(e, a, b - 1) && mur(e, a, b + 1));
          if (goulet) e.interdit[k] = true;
          else for (class_2350 d : HORIZ) {
            int qa = a + d.method_10148();
            int qb = b + d.method_10165();
            if (e.dans(qa, qb) && e.dedans[e.i(qa, qb)] && !e.sol[e.i(qa, qb)]) {
              e.interdit[k] = true;
              break;
            }
          }
        }
      }
    }
    // Les voisines d'une case interdite le deviennent aussi.
    boolean[] abords = new boolean[g.nx * g.nz];
    for (int a = 0; a < g.nx; a++) for (int b = 0; b < g.nz; b++) {
      if (e.interdit[e.i(a, b)]) for (class_2350 d : HORIZ) {
        int qa = a + d.method_10148();
        int qb = b + d.method_10165();
        if (e.dans(qa, qb)) abords[e.i(qa, qb)] = true;
      }
    }
    // Ce qui est déjà là reste. On s'écarte aussi de deux cases autour des coffres et
    // des caisses.
    for (int a = 0; a < g.nx; a++) for (int b = 0; b < g.nz; b++) {
      int k = e.i(a, b);
      if (!e.dedans[k]) continue;
      class_2338 p = g.monde(a, b, y);
      // Unawake cells are also made bloque, so diffuse never counts them and a piece can never be
      // judged to cut them off.
      if (!Geants.zoneEveillee(w, p.method_10263(), p.method_10260())) {
        // Une zone pas encore éveillée : on n'y pose rien et on n'y passe pas.
        e.interdit[k] = true;
        e.pris[k] = true;
        e.bloque[k] = true;
        continue;
      }
      class_2680 etat = w.method_8320(p);
      boolean coffre = etat.method_27852(BlastBlocks.COFFRE()) || etat.method_27852(BlastBlocks.CAISSE());
      if (coffre) for (int da = -2; da <= 2; da++) for (int db = -2; db <= 2; db++) {
        if (e.dans(a + da, b + db)) abords[e.i(a + da, b + db)] = true;
      }
      // Un bloc déjà posé aux pieds ou à la tête : la case est prise et bouchée.
      if (!etat.method_45474() || !w.method_8320(p.method_10084()).method_45474()) {
        e.pris[k] = true;
        e.interdit[k] = true;
        e.bloque[k] = true;
      }
    }
    for (int k = 0; k < abords.length; k++) if (abords[k]) e.interdit[k] = true;
    // Pas de meuble sous une entité présente.
    class_2338 coin0 = g.monde(0, 0, y);
    // The box spans the whole grid, from the floor layer up to y+3. Each entity marks the cell
    // under the floor of its x and z.
    class_238 boite = new class_238(
        coin0.method_10263(), coin0.method_10264() - 1, coin0.method_10260(),
        coin0.method_10263() + g.nx, coin0.method_10264() + 3, coin0.method_10260() + g.nz);
    for (class_1297 ent : w.method_8335(null, boite)) {
      int a = (int) Math.floor(ent.method_23317()) - coin0.method_10263();
      int b = (int) Math.floor(ent.method_23321()) - coin0.method_10260();
      if (e.dans(a, b)) e.interdit[e.i(a, b)] = true;
    }
    // Le départ des parcours : une case interdite et non bouchée d'abord, sinon
    // n'importe quelle case non bouchée.
    for (int k = 0; k < e.dedans.length && e.depart < 0; k++) {
      if (e.dedans[k] && !e.bloque[k] && e.interdit[k]) e.depart = k;
    }
    for (int k = 0; k < e.dedans.length && e.depart < 0; k++) {
      if (e.dedans[k] && !e.bloque[k]) e.depart = k;
    }
    // Every inside cell is blocked, so the storey is dropped.
    if (e.depart < 0) return null;
    e.atteintes = diffuse(e);
    return e;
  }

  private static boolean mur(Etage e, int a, int b) {
    return e.g.plein(a, b, e.y) || e.g.plein(a, b, e.y + 1);
  }

  /**
   * Ne garde que le morceau connexe qui a le plus de cases de sol, et rend ce nombre.
   */
  private static int gardeLeCorps(Etage e) {
    int n = e.dedans.length;
    int[] etiquette = new int[n];
    java.util.Arrays.fill(etiquette, -1);
    java.util.ArrayDeque<Integer> file = new java.util.ArrayDeque<>();
    int courante = 0, meilleure = -1, mieux = 0;
    for (int depart = 0; depart < n; depart++) {
      // Components are built from 4-neighbour links between dedans cells, with a breadth-first
      // fill. The winner is the one with the most sol cells; on a tie the first one found stays.
      if (!e.dedans[depart] || etiquette[depart] >= 0) continue;
      file.add(depart);
      etiquette[depart] = courante;
      int sols = 0;
      while (!file.isEmpty()) {
        int k = file.poll();
        if (e.sol[k]) sols++;
        int a = k / e.g.nz;
        int b = k % e.g.nz;
        for (class_2350 d : HORIZ) {
          int qa = a + d.method_10148();
          int qb = b + d.method_10165();
          if (!e.dans(qa, qb)) continue;
          int q = e.i(qa, qb);
          if (e.dedans[q] && etiquette[q] < 0) {
            etiquette[q] = courante;
            file.add(q);
          }
        }
      }
      if (sols > mieux) {
        mieux = sols;
        meilleure = courante;
      }
      courante++;
    }
    // If no component has any sol cell, meilleure stays −1 and every dedans cell is cleared.
    for (int k = 0; k < n; k++) {
      if (etiquette[k] != meilleure) {
        e.dedans[k] = false;
        e.sol[k] = false;
      }
    }
    return mieux;
  }

  // ---- les pièces dans l'étage -----------------------------------------------

  /** Une pièce : des cases de sol vouées ensemble, et la boîte qui les contient. */
  private static final class Zone {
    final int cle;
    final java.util.List<int[]> cases = new java.util.ArrayList<>();
    int a0 = Integer.MAX_VALUE, a1 = Integer.MIN_VALUE, b0 = Integer.MAX_VALUE, b1 = Integer.MIN_VALUE;

    Zone(int cle) {
      this.cle = cle;
    }

    void ajoute(int a, int b) {
      cases.add(new int[] {a, b});
      a0 = Math.min(a0, a);
      a1 = Math.max(a1, a);
      b0 = Math.min(b0, b);
      b1 = Math.max(b1, b);
    }
  }

  /**
   * Découpe l'étage en pièces d'environ {@code COTE_PIECE} cases de côté (quatre au plus
   * par axe), dans le repère de la coque.
   */
  private static void zones(Etage e) {
    Grille g = e.g;
    int mx0 = Integer.MAX_VALUE, mx1 = Integer.MIN_VALUE, mz0 = Integer.MAX_VALUE, mz1 = Integer.MIN_VALUE;
    for (int a = 0; a < g.nx; a++) for (int c = 0; c < g.nz; c++) {
      if (!e.sol[e.i(a, c)]) continue;
      int i = a * g.nz + c;
      mx0 = Math.min(mx0, g.mx[i]);
      mx1 = Math.max(mx1, g.mx[i]);
      mz0 = Math.min(mz0, g.mz[i]);
      mz1 = Math.max(mz1, g.mz[i]);
    }
    if (mx0 > mx1) return;
    int largeur = mx1 - mx0 + 1;
    int profondeur = mz1 - mz0 + 1;
    // Cuts = round(extent / 9), clamped to 1..4. Example: width 20 gives round(2.22)=2. A cell 12
    // columns from the edge then falls in slice 12*2/20 = 1.
    int coupesX = Math.max(1, Math.min(4, Math.round(largeur / (float) COTE_PIECE)));
    int coupesZ = Math.max(1, Math.min(4, Math.round(profondeur / (float) COTE_PIECE)));
    for (int a = 0; a < g.nx; a++) for (int c = 0; c < g.nz; c++) {
      int k = e.i(a, c);
      if (!e.dedans[k]) continue;
      int i = a * g.nz + c;
      if (g.mx[i] < 0) continue;
      int zx = pince((g.mx[i] - mx0) * coupesX / largeur, coupesX);
      int zz = pince((g.mz[i] - mz0) * coupesZ / profondeur, coupesZ);
      // The zone id zx * coupesZ + zz is unique within the storey, from 0 to 15. Cells without sol
      // get one too, so longeMur can tell a neighbouring room behind a cell.
      e.zone[k] = zx * coupesZ + zz;
    }
  }

  private static int pince(int v, int n) {
    return Math.max(0, Math.min(n - 1, v));
  }

  private static java.util.List<Zone> decoupeZones(Etage e) {
    // LinkedHashMap keeps rooms in scan order, which fixes the order their jobs are queued in.
    java.util.Map<Integer, Zone> par = new java.util.LinkedHashMap<>();
    for (int a = 0; a < e.g.nx; a++) for (int b = 0; b < e.g.nz; b++) {
      int k = e.i(a, b);
      if (e.sol[k] && e.zone[k] >= 0) par.computeIfAbsent(e.zone[k], Zone::new).ajoute(a, b);
    }
    java.util.List<Zone> out = new java.util.ArrayList<>();
    for (Zone z : par.values()) {
      // Rooms under 14 floor cells are dropped, but their cells keep their zone id and still count
      // as another room's wall for longeMur.
      if (z.cases.size() >= CASES_MINI_PAR_PIECE) out.add(z);
    }
    return out;
  }

  /** Combien de cases sont atteignables depuis le départ, sans passer par une case bouchée ? */
  private static int diffuse(Etage e) {
    e.marque++;
    java.util.ArrayDeque<Integer> file = new java.util.ArrayDeque<>();
    // marque was already raised, so a blocked start leaves visite stale but harmless.
    if (e.bloque[e.depart]) return 0;
    file.add(e.depart);
    e.visite[e.depart] = e.marque;
    int n = 0;
    while (!file.isEmpty()) {
      int k = file.poll();
      n++;
      int a = k / e.g.nz;
      int b = k % e.g.nz;
      for (class_2350 d : HORIZ) {
        int qa = a + d.method_10148();
        int qb = b + d.method_10165();
        if (!e.dans(qa, qb)) continue;
        int q = e.i(qa, qb);
        if (e.visite[q] == e.marque || !e.dedans[q] || e.bloque[q]) continue;
        e.visite[q] = e.marque;
        file.add(q);
      }
    }
    return n;
  }

  /** Pose un bloc, si la place est remplaçable et que la coque n'y est pas. */
  private static void bloc(Etage e, int a, int b, int dy, class_2680 etat) {
    // A refused block still leaves the cell marked pris by meuble, so nothing else goes there.
    if (e.g.plein(a, b, e.y + dy)) return;
    class_2338 p = e.pos(a, b, dy);
    if (!Geants.zoneEveillee(e.w, p.method_10263(), p.method_10260())) return;
    class_2680 la = e.w.method_8320(p);
    if (!la.method_45474()) return;
    // On ne remplace ni la coque, ni l'ancre, ni un coffre, ni une caisse.
    if (Geants.estCoque(la)
        || la.method_27852(Geants.ANCRE())
        || la.method_27852(BlastBlocks.COFFRE())
        || la.method_27852(BlastBlocks.CAISSE())) {
        return;
      }
    e.w.method_8652(p, etat, FLAGS);
    blocs++;
  }

  /**
   * Pose un meuble si toutes ses cases sont posables. Un meuble haut (deux blocs ou plus)
   * n'est posé que s'il ne coupe aucune case du reste de l'étage.
   */
  private static boolean meuble(Etage e, java.util.List<int[]> emprise, int hauteur, class_2680 bas, class_2680 dessus) {
    if (emprise.isEmpty()) return false;
    for (int[] c : emprise) if (!e.posable(c[0], c[1])) return false;
    // On bouche l'emprise et on recompte : seules les cases du meuble doivent manquer.
    if (hauteur >= 2) {
      for (int[] c : emprise) e.bloque[e.i(c[0], c[1])] = true;
      int reste = diffuse(e);
      if (reste != e.atteintes - emprise.size()) {
        for (int[] c : emprise) e.bloque[e.i(c[0], c[1])] = false;
        meublesRefuses++;
        return false;
      }
      e.atteintes = reste;
    }
    for (int[] c : emprise) e.pris[e.i(c[0], c[1])] = true;
    // Only two layers are ever written. Height 3 or more puts bas on the floor and dessus above
    // it, or bas again when dessus is null.
    for (int[] c : emprise) {
      bloc(e, c[0], c[1], 0, bas);
      if (hauteur == 2 && dessus != null) bloc(e, c[0], c[1], 1, dessus);
      if (hauteur >= 3) bloc(e, c[0], c[1], 1, dessus == null ? bas : dessus);
    }
    return true;
  }

  // ---- où poser, dans une pièce ----------------------------------------------

  /**
   * Les rangées de cases posables d'une pièce qui ont le dos au mur, en
   * {@code {a, b, pa, pb, longueur}} : le début, le pas le long du mur, et la longueur.
   */
  private static java.util.List<int[]> longeMur(Etage e, Zone z, class_2350 versLaPiece) {
    java.util.List<int[]> out = new java.util.ArrayList<>();
    // da, db point from the room back towards the wall. suitX means versLaPiece is along Z, so the
    // wall runs along X with step (1, 0).
    int da = -versLaPiece.method_10148();
    int db = -versLaPiece.method_10165();
    boolean suitX = versLaPiece.method_10165() != 0; // le mur court le long de X
    int pa = suitX ? 1 : 0;
    int pb = suitX ? 0 : 1;
    int externe0 = suitX ? z.b0 : z.a0;
    int externe1 = suitX ? z.b1 : z.a1;
    int interne0 = suitX ? z.a0 : z.b0;
    int interne1 = suitX ? z.a1 : z.b1;
    for (int f = externe0; f <= externe1; f++) {
      int debut = -1;
      int n = 0;
      // The loop goes one past interne1 so that a run reaching the box edge is still closed and
      // stored.
      for (int v = interne0; v <= interne1 + 1; v++) {
        int a = suitX ? v : f;
        int b = suitX ? f : v;
        // Dos au mur : derrière, une case pas libre ou d'une autre pièce.
        boolean dosAuMur = !e.libre(a + da, b + db) || zoneDe(e, a + da, b + db) != z.cle;
        boolean ok = v <= interne1 && e.posable(a, b) && zoneDe(e, a, b) == z.cle && dosAuMur;
        if (ok) {
          if (debut < 0) {
            debut = v;
            n = 0;
          }
          n++;
        } else if (debut >= 0) {
          int sa = suitX ? debut : f;
          int sb = suitX ? f : debut;
          out.add(new int[] {sa, sb, pa, pb, n});
          debut = -1;
        }
      }
    }
    // Les plus longues rangées d'abord.
    out.sort((x, y) -> y[4] - x[4]);
    return out;
  }

  private static int zoneDe(Etage e, int a, int b) {
    return e.dans(a, b) ? e.zone[e.i(a, b)] : -1;
  }

  /** Les cases d'un meuble, {@code n} cases le long du mur sur {@code profondeur} rangs vers la pièce. */
  private static java.util.List<int[]> taille(
      Etage e, int[] run, class_2350 versLaPiece, int longueur, int profondeur, Random r) {
    java.util.List<int[]> out = new java.util.ArrayList<>();
    int n = Math.min(longueur, run[4]);
    if (n <= 0) return out;
    // Glissé au hasard le long du mur, pour ne pas les coller tous dans la même encoche.
    int glisse = run[4] > n ? r.nextInt(run[4] - n + 1) : 0;
    for (int i = 0; i < n; i++) {
      int a = run[0] + run[2] * (glisse + i);
      int b = run[1] + run[3] * (glisse + i);
      for (int p = 0; p < profondeur; p++) {
        out.add(new int[] {a + versLaPiece.method_10148() * p, b + versLaPiece.method_10165() * p});
      }
    }
    return out;
  }

  /** Une case posable au hasard, entourée de cases libres sur {@code marge} cases. */
  private static int[] milieu(Etage e, Zone z, Random r, int marge) {
    java.util.List<int[]> bons = new java.util.ArrayList<>();
    for (int[] c : z.cases) {
      if (!e.posable(c[0], c[1])) continue;
      boolean loin = true;
      // The whole (2·marge+1)² square, centre included, must be inside and untaken. Neighbours may
      // still be interdit.
      for (int da = -marge; da <= marge && loin; da++) {
        for (int db = -marge; db <= marge; db++) {
          if (!e.libre(c[0] + da, c[1] + db)) {
            loin = false;
            break;
          }
        }
      }
      if (loin) bons.add(c);
    }
    return bons.isEmpty() ? null : bons.get(r.nextInt(bons.size()));
  }

  // ---- ce qu'elles ont de commun ---------------------------------------------

  private static class_2680 etat(class_2248 b, class_2248 defaut) {
    // The default block is used when BlastSols has none.
    return (b == null ? defaut : b).method_9564();
  }

  private static class_2680 planche() {
    return etat(BlastSols.PLANCHER(), class_2246.field_9975);
  }

  private static class_2680 pierre() {
    return etat(BlastSols.PIERRE(), class_2246.field_10056);
  }

  private static class_2680 roche() {
    return etat(BlastSols.ROCHE(), class_2246.field_27114);
  }

  private static class_2680 dalle() {
    return etat(BlastSols.DALLE(), class_2246.field_10093);
  }

  private static class_2680 demi(class_2248 b, boolean haut) {
    return b.method_9564()
        .method_11657(class_2482.field_11501, haut ? class_2771.field_12679 : class_2771.field_12681);
  }

  private static class_2680 marche(class_2248 b, class_2350 vers, boolean haut) {
    return b.method_9564()
        .method_11657(class_2510.field_11571, vers)
        .method_11657(class_2510.field_11572, haut ? class_2760.field_12619 : class_2760.field_12617);
  }

  /** Un poteau seul, sans aucune liaison. */
  private static class_2680 poteau(class_2248 b) {
    return b.method_9564()
        .method_11657(class_2310.field_10905, false)
        .method_11657(class_2310.field_10904, false)
        .method_11657(class_2310.field_10907, false)
        .method_11657(class_2310.field_10903, false);
  }

  /** Une bille debout. */
  private static class_2680 bille(class_2248 b) {
    return b.method_9564()
        .method_11657(class_2741.field_12496, class_2350.class_2351.field_11052);
  }

  private static final class_2248[] TISSUS = {
    class_2246.field_10459,
    class_2246.field_10028,
    class_2246.field_10215,
    class_2246.field_10446,
  };

  private static class_2680 tissu(Random r) {
    return TISSUS[r.nextInt(TISSUS.length)].method_9564();
  }

  private static final class_2248[] TAPIS = {
    class_2246.field_10393,
    class_2246.field_10040,
    class_2246.field_10482,
  };

  private static class_2680 lanterne() {
    return class_2246.field_16541.method_9564()
        .method_11657(class_2741.field_16561, false);
  }

  private static final class_2248[] GLOBES = {
    class_2246.field_37572,
    class_2246.field_22122,
    class_2246.field_37574,
  };

  // ---- un repertoire par genre de lieu ---------------------------------------

  private static final int CUISINE = 0;
  private static final int SALLE_COMMUNE = 1;
  private static final int SALON = 2;
  private static final int CHAMBRE = 3;
  private static final int ATELIER = 4;
  private static final int BOUTIQUE = 5;
  private static final int BUREAU = 6;
  private static final int RESERVE = 7;
  private static final int GRENIER = 8;
  private static final int ARMURERIE = 9;

  private static final String[] NOMS_SORTES = {
    "cuisine", "salle commune", "salon", "chambre", "atelier",
    "boutique", "bureau", "réserve", "grenier", "armurerie",
  };

  // [genre][rang] → les sortes possibles
  private static final int[][][] REPERTOIRE = {
    {{BOUTIQUE, CUISINE, SALLE_COMMUNE, BOUTIQUE}, {SALON, CHAMBRE, BUREAU, SALON}, {CHAMBRE, GRENIER, RESERVE, CHAMBRE}},
    {{ATELIER, RESERVE, ATELIER}, {ATELIER, BUREAU, RESERVE}, {RESERVE, GRENIER, ATELIER}},
    {{CUISINE, SALON, SALLE_COMMUNE}, {CHAMBRE, SALON, BUREAU}, {GRENIER, CHAMBRE, RESERVE}},
    {{SALLE_COMMUNE, ARMURERIE, CUISINE}, {ARMURERIE, BUREAU, CHAMBRE}, {CHAMBRE, RESERVE, GRENIER}},
    {{RESERVE, CUISINE, ATELIER}, {CHAMBRE, RESERVE, ATELIER}, {GRENIER, RESERVE, CHAMBRE}},
  };

  /** Garnit une pièce selon le genre du lieu et le rang de l'étage, puis l'éclaire. */
  private static void garnitPiece(Etage e, Zone z, Lieux.Lieu l, int rang, Random r) {
    int genre = Math.max(0, Math.min(4, l.genre));
    int[] table = REPERTOIRE[genre][rang];
    // The room kind is fixed by its key, not by r. Example: cle 5, rang 1, genre 2 gives (35+3+2)
    // mod 3 = 1, so SALON.
    int sorte = table[java.lang.Math.floorMod(z.cle * 7 + rang * 3 + genre, table.length)];
    switch (sorte) {
      case CUISINE -> cuisine(e, z, r);
      case SALLE_COMMUNE -> salleCommune(e, z, r);
      case SALON -> salon(e, z, r);
      case CHAMBRE -> chambre(e, z, r);
      case ATELIER -> atelier(e, z, r);
      case BOUTIQUE -> boutique(e, z, r);
      case BUREAU -> bureau(e, z, r);
      case RESERVE -> reserve(e, z, r);
      case GRENIER -> grenier(e, z, r);
      default -> armurerie(e, z, r);
    }
    // Lamps come after the furniture, so they only take wall cells the pieces left free.
    eclaire(e, z, r);
    pieces++;
    piecesParSorte[sorte]++;
  }

  private static void cuisine(Etage e, Zone z, Random r) {
    // Each call takes its cells for good, so earlier pieces in these lists get the longest free
    // walls.
    adosseLong(e, z, r, 5, 2, planche(), demi(class_2246.field_10071, false));
    if (adosseLong(e, z, r, 2, 3, pierre(), GLOBES[r.nextInt(GLOBES.length)].method_9564())) {
      sourcesPosees++;
    }
    adosseLong(e, z, r, 3, 3, roche(), planche());
    adosseLong(e, z, r, 2, 1, bille(class_2246.field_10558), null);
    table(e, z, r, 3, 2);
    tapis(e, z, r);
  }

  private static void salleCommune(Etage e, Zone z, Random r) {
    table(e, z, r, 5, 2);
    bancs(e, z, r);
    adosseLong(e, z, r, 4, 3, planche(), dalle());
    adosseLong(e, z, r, 3, 2, planche(), demi(class_2246.field_10071, false));
    adosseLong(e, z, r, 2, 1, bille(class_2246.field_10037), null);
    tapis(e, z, r);
  }

  private static void salon(Etage e, Zone z, Random r) {
    canape(e, z, r);
    adosseLong(e, z, r, 4, 3, planche(), class_2246.field_10504.method_9564());
    adosseLong(e, z, r, 2, 1, tissu(r), null);
    table(e, z, r, 2, 2);
    tapis(e, z, r);
    tapis(e, z, r);
  }

  private static void chambre(Etage e, Zone z, Random r) {
    lit(e, z, r);
    adosseLong(e, z, r, 2, 3, planche(), tissu(r));
    adosseLong(e, z, r, 1, 1, bille(class_2246.field_10558), null);
    adosseLong(e, z, r, 3, 3, planche(), planche());
    tapis(e, z, r);
  }

  private static void atelier(Etage e, Zone z, Random r) {
    adosseLong(e, z, r, 4, 2, planche(), demi(class_2246.field_10071, false));
    adosseLong(e, z, r, 3, 3,
        class_2246.field_10558.method_9564().method_11657(class_2741.field_12496, class_2350.class_2351.field_11048),
        class_2246.field_10576.method_9564());
    adosseLong(e, z, r, 2, 1, bille(class_2246.field_10037), null);
    adosseLong(e, z, r, 3, 1, demi(class_2246.field_10071, true), null);
    billot(e, z, r);
    tapis(e, z, r);
  }

  private static void boutique(Etage e, Zone z, Random r) {
    comptoirEnTravers(e, z, r);
    adosseLong(e, z, r, 5, 3, planche(), class_2246.field_10504.method_9564());
    adosseLong(e, z, r, 3, 1, bille(class_2246.field_10558), null);
    adosseLong(e, z, r, 2, 1, tissu(r), null);
    tapis(e, z, r);
  }

  private static void bureau(Etage e, Zone z, Random r) {
    adosseLong(e, z, r, 5, 3, class_2246.field_10504.method_9564(), class_2246.field_10504.method_9564());
    adosseLong(e, z, r, 4, 3, class_2246.field_10504.method_9564(), class_2246.field_10504.method_9564());
    table(e, z, r, 3, 1);
    adosseLong(e, z, r, 2, 1, planche(), null);
    tapis(e, z, r);
  }

  private static void reserve(Etage e, Zone z, Random r) {
    adosseLong(e, z, r, 4, 1, planche(), null);
    adosseLong(e, z, r, 3, 3, planche(), planche());
    adosseLong(e, z, r, 3, 1, bille(class_2246.field_10558), null);
    adosseLong(e, z, r, 2, 3, class_2246.field_10359.method_9564(), class_2246.field_10359.method_9564());
    ilot(e, z, r, 2, 1, planche(), null);
    ilot(e, z, r, 1, 1, bille(class_2246.field_10558), null);
  }

  private static void grenier(Etage e, Zone z, Random r) {
    adosseLong(e, z, r, 4, 1, class_2246.field_10359.method_9564(), null);
    adosseLong(e, z, r, 3, 1, tissu(r), null);
    adosseLong(e, z, r, 2, 3, planche(), tissu(r));
    ilot(e, z, r, 2, 1, class_2246.field_10359.method_9564(), null);
    poutres(e, z, r);
    tapis(e, z, r);
  }

  private static void armurerie(Etage e, Zone z, Random r) {
    adosseLong(e, z, r, 5, 3, pierre(), class_2246.field_10576.method_9564());
    adosseLong(e, z, r, 3, 3, pierre(), class_2246.field_10576.method_9564());
    adosseLong(e, z, r, 4, 2, dalle(), demi(class_2246.field_10071, false));
    billot(e, z, r);
    ilot(e, z, r, 3, 2, dalle(), demi(class_2246.field_10071, false));
    tapis(e, z, r);
  }

  /** Un meuble d'une case de profondeur, dos à un mur. */
  private static boolean adosseLong(Etage e, Zone z, Random r,
      int longueur, int hauteur, class_2680 bas, class_2680 dessus) {
    int depart = r.nextInt(4); // pas toujours le même mur
    for (int i = 0; i < 4; i++) {
      class_2350 vers = HORIZ[(depart + i) % 4];
      for (int[] run : longeMur(e, z, vers)) {
        // Runs are sorted longest first, so once one is too short the rest of this wall are too,
        // and the next wall is tried. A piece 1 long accepts any run.
        if (run[4] < Math.min(2, longueur)) break; // le mur trop court pour ça
        java.util.List<int[]> emprise = taille(e, run, vers, longueur, 1, r);
        if (meuble(e, emprise, hauteur, bas, dessus)) return true;
      }
    }
    return false;
  }

  /** Une rangée au milieu de la pièce. */
  private static boolean ilot(Etage e, Zone z, Random r,
      int longueur, int hauteur, class_2680 bas, class_2680 dessus) {
    int[] c = milieu(e, z, r, 2);
    if (c == null) return false;
    boolean selonX = r.nextBoolean();
    java.util.List<int[]> emprise = new java.util.ArrayList<>();
    for (int i = 0; i < longueur; i++) {
      emprise.add(new int[] {c[0] + (selonX ? i : 0), c[1] + (selonX ? 0 : i)});
    }
    return meuble(e, emprise, hauteur, bas, dessus);
  }

  /** La table du milieu : des poteaux, un plateau en demi-dalle. */
  private static void table(Etage e, Zone z, Random r, int longueur, int largeur) {
    int[] c = milieu(e, z, r, 2);
    if (c == null) return;
    java.util.List<int[]> emprise = new java.util.ArrayList<>();
    boolean selonX = r.nextBoolean();
    for (int i = 0; i < longueur; i++) {
      for (int j = 0; j < largeur; j++) {
        emprise.add(new int[] {c[0] + (selonX ? i : j), c[1] + (selonX ? j : i)});
      }
    }
    for (int[] q : emprise) if (!e.posable(q[0], q[1])) return;
    meuble(e, emprise, 2, poteau(class_2246.field_10020), demi(class_2246.field_10071, false));
  }

  /** Deux bancs de marches, chacun le long d'un mur. */
  private static void bancs(Etage e, Zone z, Random r) {
    // Two benches at most. Setting k = 4 ends the wall search once a bench is placed.
    for (int i = 0; i < 2; i++) {
      int depart = r.nextInt(4);
      for (int k = 0; k < 4; k++) {
        class_2350 vers = HORIZ[(depart + k) % 4];
        for (int[] run : longeMur(e, z, vers)) {
          if (run[4] < 2) break;
          java.util.List<int[]> emprise = taille(e, run, vers, 3, 1, r);
          if (meuble(e, emprise, 1,
              marche(class_2246.field_10569, vers, false), null)) {
            k = 4;
            break;
          }
        }
      }
    }
  }

  // Des marches le long d'un mur, un rang de laine par-dessus.
  private static void canape(Etage e, Zone z, Random r) {
    int depart = r.nextInt(4);
    class_2680 laine = tissu(r);
    for (int i = 0; i < 4; i++) {
      class_2350 vers = HORIZ[(depart + i) % 4];
      for (int[] run : longeMur(e, z, vers)) {
        if (run[4] < 2) break;
        java.util.List<int[]> emprise = taille(e, run, vers, 4, 1, r);
        if (meuble(e, emprise, 1,
            marche(class_2246.field_10569, vers, false), null)) {
          // The wool goes on through bloc, so the two-block seat passes as height 1 and skips the
          // connectivity recount.
          for (int[] c : emprise) bloc(e, c[0], c[1], 1, laine);
          return;
        }
      }
    }
  }

  /** Un lit de deux sur deux le long d'un mur, deux planches posées dessus. */
  private static void lit(Etage e, Zone z, Random r) {
    class_2680 basLit = tissu(r);
    int depart = r.nextInt(4);
    for (int i = 0; i < 4; i++) {
      class_2350 vers = HORIZ[(depart + i) % 4];
      for (int[] run : longeMur(e, z, vers)) {
        if (run[4] < 2) break;
        java.util.List<int[]> emprise = taille(e, run, vers, 2, 2, r);
        if (emprise.size() >= 4 && meuble(e, emprise, 1, basLit, null)) {
          // taille lists depth first, so entries 0 and 2 are the two cells against the wall.
          bloc(e, emprise.get(0)[0], emprise.get(0)[1], 1, planche());
          bloc(e, emprise.get(2)[0], emprise.get(2)[1], 1, planche());
          return;
        }
      }
    }
  }

  /** Un billot au milieu, et une chance sur trois qu'une lanterne y soit posée. */
  private static void billot(Etage e, Zone z, Random r) {
    int[] c = milieu(e, z, r, 1);
    if (c == null) return;
    java.util.List<int[]> un = new java.util.ArrayList<>();
    un.add(c);
    if (!meuble(e, un, 1, bille(class_2246.field_10037), null)) return;
    // nextInt(3) is 0 one time in three; only then is the lantern placed.
    if (r.nextInt(3) > 0) return;
    bloc(e, c[0], c[1], 1, lanterne());
    sourcesPosees++;
  }

  /** La boîte en deux, le comptoir au travers, un passage laissé près d'un bout. */
  private static void comptoirEnTravers(Etage e, Zone z, Random r) {
    boolean selonX = (z.a1 - z.a0) >= (z.b1 - z.b0);
    int fixe = selonX ? (z.b0 + z.b1) / 2 : (z.a0 + z.a1) / 2;
    int d0 = selonX ? z.a0 : z.b0;
    int d1 = selonX ? z.a1 : z.b1;
    // Example: a box from 2 to 12 with passage at 3 leaves cells 2 to 4 open. The counter then
    // covers 5 to 12 wherever posable, with gaps where it is not.
    int passage = r.nextBoolean() ? d0 + 1 : d1 - 1;
    java.util.List<int[]> emprise = new java.util.ArrayList<>();
    for (int v = d0; v <= d1; v++) {
      if (Math.abs(v - passage) <= 1) continue;
      int a = selonX ? v : fixe;
      int b = selonX ? fixe : v;
      if (e.posable(a, b)) emprise.add(new int[] {a, b});
    }
    if (emprise.size() < 3) return;
    meuble(e, emprise, 2, planche(), demi(class_2246.field_10071, false));
  }

  /** Des poutres couchées, deux blocs au-dessus du sol, une rangée sur trois. */
  private static void poutres(Etage e, Zone z, Random r) {
    boolean selonX = r.nextBoolean();
    int pas = 3;
    int d0 = selonX ? z.b0 : z.a0;
    int d1 = selonX ? z.b1 : z.a1;
    // Rows d0+1, d0+4, … at head height plus one. They bypass meuble, so nothing is marked pris or
    // checked for connectivity.
    for (int f = d0 + 1; f <= d1; f += pas) {
      for (int v = selonX ? z.a0 : z.b0; v <= (selonX ? z.a1 : z.b1); v++) {
        int a = selonX ? v : f;
        int b = selonX ? f : v;
        if (!e.dans(a, b)) continue;
        int k = e.i(a, b);
        if (e.dedans[k] && e.sol[k]) {
          bloc(e, a, b, 2,
              class_2246.field_10558.method_9564().method_11657(
                  class_2741.field_12496,
                  selonX ? class_2350.class_2351.field_11048 : class_2350.class_2351.field_11051));
        }
      }
    }
  }

  private static void tapis(Etage e, Zone z, Random r) {
    int[] c = milieu(e, z, r, 1);
    if (c == null) return;
    class_2680 t =
        TAPIS[r.nextInt(TAPIS.length)].method_9564();
    // cote 1 or 2 with inclusive bounds gives a 2×2 or 3×3 square, spreading towards +a and +b.
    // Carpet cells are not marked pris.
    int cote = 1 + r.nextInt(2);
    for (int da = 0; da <= cote; da++) {
      for (int db = 0; db <= cote; db++) {
        int a = c[0] + da;
        int b = c[1] + db;
        if (e.posable(a, b)) bloc(e, a, b, 0, t);
      }
    }
  }

  // ---- une lampe ou deux, au hasard des lieux sombres -------------------------

  /**
   * Lit la lumière sur une case sur trois de la pièce, et pose une lampe, plus jusqu'à
   * trois autres selon la part de cases sombres.
   */
  private static void eclaire(Etage e, Zone z, Random r) {
    int sombres = 0;
    int vues = 0;
    for (int i = 0; i < z.cases.size(); i += 3) {
      int[] c = z.cases.get(i);
      class_2338 p = e.pos(c[0], c[1], 0);
      if (!Geants.zoneEveillee(e.w, p.method_10263(), p.method_10260())) continue;
      vues++;
      if (e.w.method_22339(p) < LUMIERE_MINI) sombres++;
    }
    // From 1 to 4 lamps. Example: 10 cells seen, 7 dark gives 1 + 21/10 = 3. The loop stops at the
    // first lamp that finds no place.
    int veut = vues == 0 ? 1 : 1 + (sombres * 3 / Math.max(1, vues));
    for (int i = 0; i < veut; i++) if (!lampeDeCoin(e, z, r)) break;
  }

  /** Un poteau contre un mur, un globe posé dessus. */
  private static boolean lampeDeCoin(Etage e, Zone z, Random r) {
    class_2680 globe = GLOBES[r.nextInt(GLOBES.length)].method_9564();
    int depart = r.nextInt(4);
    for (int i = 0; i < 4; i++) {
      class_2350 vers = HORIZ[(depart + i) % 4];
      for (int[] run : longeMur(e, z, vers)) {
        java.util.List<int[]> un = new java.util.ArrayList<>();
        // Only the first cell of each run is tried. Height 3 sends the pole through the
        // connectivity recount.
        un.add(new int[] {run[0], run[1]});
        if (meuble(e, un, 3, poteau(class_2246.field_10020), globe)) {
          sourcesPosees++;
          return true;
        }
      }
    }
    return false;
  }

  // ---- le bilan de la lumière ------------------------------------------------

  /**
   * On relève quelques cases de sol, au plus douze par étage, qu'on relira plus tard.
   */
  private static void echantillonne(Etage e) {
    int pris = 0;
    // Every third grid cell on each axis, only those with sol, twelve at most per storey.
    for (int a = 0; a < e.g.nx && pris < 12; a += 3) {
      for (int b = 0; b < e.g.nz && pris < 12; b += 3) {
        if (e.sol[e.i(a, b)]) {
          ECHANTILLONS.add(e.pos(a, b, 0).method_10063());
          pris++;
        }
      }
    }
  }

  /** Relit la lumière des cases relevées et écrit le bilan dans le journal. */
  private static void verifieLumiere(class_3218 w, boolean relecture) {
    if (ECHANTILLONS.isEmpty()) return;
    int sombres = 0;
    int lues = 0;
    for (long q : ECHANTILLONS) {
      class_2338 p = class_2338.method_10092(q);
      if (!Geants.zoneEveillee(w, p.method_10263(), p.method_10260())) continue;
      lues++;
      if (w.method_22339(p) < LUMIERE_MINI) sombres++;
    }
    // Each sample is read only once. The counters are not reset here; they total everything since
    // the last change of world.
    ECHANTILLONS.clear();
    StringBuilder sortes = new StringBuilder();
    for (int i = 0; i < piecesParSorte.length; i++) {
      if (piecesParSorte[i] == 0) continue;
      if (sortes.length() > 0) sortes.append(", ");
      sortes.append(NOMS_SORTES[i]).append(' ').append(piecesParSorte[i]);
    }
    LOG.info("meubles : {} pièces, {} blocs, {} lampes, {} meubles refusés (ils enfermaient)"
        + " — [{}]",
        pieces, blocs, sourcesPosees, meublesRefuses, sortes);
    LOG.info("lumière {} : {} cases relues, {} sous {}",
        relecture ? "vérifiée" : "lue au moment de la pose",
        lues, sombres, LUMIERE_MINI);
  }

}

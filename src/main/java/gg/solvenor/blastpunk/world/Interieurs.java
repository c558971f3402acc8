package gg.solvenor.blastpunk.world;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.game.GroundLoot;
import gg.solvenor.blastpunk.game.Loot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

/**
 * Garnir les bâtiments habités. On redécouvre chaque coque posée (un scan des ancres devenues
 * blocs), on lit le plan — les étages où une tête tient, les murs, les recoins d'air clos — puis
 * on garnit chaque étage de caisses et on sème du butin au sol.
 */
public final class Interieurs {
    private Interieurs() {}

    /** Une coque dressée dans le monde : où elle pose, de quoi elle est faite, de quel côté. */
    public record Batiment(class_2338 ancre, String modele, float lacet, Geants.Coque coque) {
        public class_243 milieu() {
            return new class_243(ancre.method_10263() + coque.sx() / 2.0, ancre.method_10264() + coque.sy() / 2.0,
                    ancre.method_10260() + coque.sz() / 2.0);
        }
    }

    /** Un coin d'intérieur où une caisse peut poser : la position, l'étage, le côté du dos, et s'il touche un mur. */
    public record Case(class_2338 pos, int etage, class_2350 dos, boolean contreMur) {}

    /**
     * Les bâtiments dont le milieu tombe dans le disque donné — on relit les ancres des chunks chargés.
     */
    public static List<Batiment> batiments(class_3218 w, int cx, int cz, int rayon) {
        List<Batiment> out = new ArrayList<>();
        if (w == null) return out;
        int r2 = rayon * rayon;
        // Shifting by 4 turns block coordinates into chunk coordinates. Being arithmetic, the
        // shift floors negatives too, so -1 falls in chunk -1.
        int mcx = (cx - rayon) >> 4, mcX = (cx + rayon) >> 4;
        int mcz = (cz - rayon) >> 4, mcZ = (cz + rayon) >> 4;
        for (int chx = mcx; chx <= mcX; chx++) {
            for (int chz = mcz; chz <= mcZ; chz++) {
                // Unloaded chunks are skipped, so their buildings are simply not returned.
                if (!w.method_8393(chx, chz)) continue;
                class_2818 morceau = w.method_14178().method_21730(chx, chz);
                if (morceau == null) continue;
                for (class_2586 be : morceau.method_12214().values()) {
                    if (!(be instanceof Geants.AncreEntity ancre)) continue;
                    class_2338 p = be.method_11016();
                    Geants.Coque coque = Geants.coque(ancre.modele());
                    if (coque == null) continue; // modèle sans coque
                    double dx = p.method_10263() + coque.sx() / 2.0 - cx;
                    double dz = p.method_10260() + coque.sz() / 2.0 - cz;
                    // The middle comes from the unturned template, ancre plus half the size,
                    // whatever the lacet, and is compared squared against rayon².
                    if (dx * dx + dz * dz > r2) continue; // le milieu du gabarit dehors : on saute
                    out.add(new Batiment(p.method_10062(), ancre.modele(), ancre.lacet(), coque));
                }
            }
        }
        return out;
    }

    /** Le plan d'une coque tournée par son lacet : pour chaque colonne du monde, la colonne
     *  source dans le gabarit. */
    private static final class Grille {
        final Geants.Coque coque;
        /** Origine du plan (relative à l'ancre) et sa taille, marge d'un bloc comprise. */
        final int minX, minZ, nx, nz;
        /** Pour chaque cellule du plan : la colonne source (x, z) dans le gabarit — ou -1. */
        final int[] mx, mz;
        Grille(Geants.Coque c, float lacetDegres) {
            coque = c;
            double rad = Math.toRadians(lacetDegres);
            double cos = Math.cos(rad), sin = Math.sin(rad);
            double cx = c.sx() / 2.0, cz = c.sz() / 2.0;
            // This is the half-extent of the turned footprint plus one block of margin. For sx=10,
            // sz=6 at 90°: ex=4 and ez=6, giving minX=1 and nx=9.
            int ex = (int) Math.ceil((c.sx() * Math.abs(cos) + c.sz() * Math.abs(sin)) / 2.0) + 1;
            int ez = (int) Math.ceil((c.sx() * Math.abs(sin) + c.sz() * Math.abs(cos)) / 2.0) + 1;
            minX = (int) Math.floor(cx) - ex;
            minZ = (int) Math.floor(cz) - ez;
            nx = (int) Math.ceil(cx) + ex - minX + 1;
            nz = (int) Math.ceil(cz) + ez - minZ + 1;
            mx = new int[nx * nz];
            mz = new int[nx * nz];
            for (int ia = 0; ia < nx; ia++) {
                for (int ib = 0; ib < nz; ib++) {
                    // L'inverse de la pose : pour chaque case du monde, d'où elle vient.
                    double dx = minX + ia + 0.5 - cx, dz = minZ + ib + 0.5 - cz;
                    // Cell centres (+0.5) are turned back around the template middle. Cells
                    // landing outside the template keep -1 and read as empty.
                    double px = dx * cos - dz * sin + cx;
                    double pz = dx * sin + dz * cos + cz;
                    int ix = (int) Math.floor(px), iz = (int) Math.floor(pz);
                    // Cells are stored row by row, at index ia*nz+ib.
                    int idx = ia * nz + ib;
                    boolean dedans = ix >= 0 && iz >= 0 && ix < c.sx() && iz < c.sz();
                    mx[idx] = dedans ? ix : -1;
                    mz[idx] = dedans ? iz : -1;
                }
            }
        }
        boolean plein(int a, int b, int y) {
            if (a < 0 || b < 0 || a >= nx || b >= nz) return false; // hors de la grille = vide
            int idx = a * nz + b;
            return mx[idx] >= 0 && coque.plein(mx[idx], y, mz[idx]);
        }
        /**
         * A wall is anything solid at foot or head height.
         */
        boolean mur(int a, int b, int y) { return plein(a, b, y) || plein(a, b, y + 1); }
        /** Distance au mur dans une direction, ou -1 si ça ouvre sur l'extérieur ou si c'est trop loin. */
        int versLeMur(int a, int b, int y, class_2350 d) {
            for (int pas = 1; pas <= PORTEE_MUR; pas++) {
                int qa = a + d.method_10148() * pas, qb = b + d.method_10165() * pas;
                // Running off the grid means the way is open to the outside.
                if (qa < 0 || qb < 0 || qa >= nx || qb >= nz) return -1;
                if (mur(qa, qb, y)) return pas;
            }
            return -1; // trop loin pour valoir comme mur
        }
    }

    private static final int PORTEE_MUR = 18;
    /** Cases minimales pour qu'un niveau compte comme étage, et caisses par étage. */
    private static final int CASES_MINI_PAR_ETAGE = 2;
    private static final int COFFRES_MAXI = 8;

    /** Tous les recoins habitables de la coque : un sol, deux blocs d'air, un mur à portée
     *  dans chaque direction, et pas un passage. Les étages sont numérotés du plus bas au plus haut. */
    public static List<Case> cases(Batiment b) {
        List<Case> brutes = new ArrayList<>();
        Geants.Coque c = b.coque();
        // A floor below plus feet and head above need at least three levels, so shorter hulls give
        // no cells.
        if (c.sy() < 3) return brutes;
        Grille g = new Grille(c, b.lacet());
        int[] parNiveau = new int[c.sy()];
        for (int ia = 0; ia < g.nx; ia++) {
            for (int ib = 0; ib < g.nz; ib++) {
                for (int y = 1; y + 1 < c.sy(); y++) {
                    if (!g.plein(ia, ib, y - 1)) continue; // pas de sol : c'est du vide
                    if (g.plein(ia, ib, y)) continue; // les pieds dans le plein
                    if (g.plein(ia, ib, y + 1)) continue; // la tête dans le plein
                    if (goulet(g, ia, ib, y)) continue; // un passage : on ne le barre pas
                    // Un mur à portée dans les quatre directions ; le plus proche donne le dos.
                    class_2350 dos = null;
                    int plusProche = Integer.MAX_VALUE;
                    boolean enclos = true;
                    // On a tie the first direction in HORIZONS order is kept, since only a
                    // strictly closer wall replaces dos.
                    for (class_2350 d : HORIZONS) {
                        int pas = g.versLeMur(ia, ib, y, d);
                        if (pas < 0) { enclos = false; break; }
                        if (pas < plusProche) { plusProche = pas; dos = d; }
                    }
                    if (!enclos || dos == null) continue;
                    class_2350 face = dos.method_10153();
                    int fa = ia + face.method_10148(), fb = ib + face.method_10165();
                    // Le devant doit être libre sur deux blocs de haut.
                    if (g.plein(fa, fb, y) || g.plein(fa, fb, y + 1)) continue;
                    brutes.add(new Case(b.ancre().method_10069(g.minX + ia, y, g.minZ + ib),
                            y, dos, plusProche == 1));
                    parNiveau[y]++;
                }
            }
        }
        // Seuls comptent les niveaux avec assez de cases ; ils sont renumérotés en étages.
        int[] etageDe = new int[c.sy()];
        int etage = 0;
        for (int y = 0; y < c.sy(); y++) {
            // Levels with fewer than CASES_MINI_PAR_ETAGE cells are dropped and the rest are
            // renumbered from 0 upward. Counts 5, 1, 3 at y=1, 4, 7 give floor 0, dropped, floor
            // 1.
            etageDe[y] = parNiveau[y] >= CASES_MINI_PAR_ETAGE ? etage++ : -1;
        }
        List<Case> out = new ArrayList<>(brutes.size());
        for (Case k : brutes) {
            int e = etageDe[k.etage()];
            if (e < 0) continue;
            out.add(new Case(k.pos(), e, k.dos(), k.contreMur()));
        }
        return out;
    }

    private static final class_2350[] HORIZONS = {
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034 };

    /** Un passage : mur des deux côtés dans le même axe. On n'y met jamais une caisse. */
    private static boolean goulet(Grille g, int a, int b, int y) {
        if (g.mur(a - 1, b, y) && g.mur(a + 1, b, y)) return true;
        return g.mur(a, b - 1, y) && g.mur(a, b + 1, y);
    }

    /**
     * Redécouvre les bâtiments du lieu et les remplit : des caisses de butin aux étages, du butin
     * semé au sol, des caisses dehors, puis les meubles. Les arbres sont écartés de l'intérieur.
     * Renvoie le nombre de caisses posées.
     */
    public static int garnit(class_3218 w, Lieux.Lieu l, Random r) {
        if (w == null || l == null) return 0;
        int poses = 0;
        // Keyed by packed position and shared by every building and the outdoor pass, so one foot
        // never gets two crates.
        Set<Long> prises = new HashSet<>(); // pas deux caisses au même pied
        // The search reaches wider than the place itself, and the radius is truncated to an int.
        List<Batiment> tous = batiments(w, l.x, l.z, (int) (l.rayon * 1.5));
        for (Batiment b : tous) {
            // Trees get no interior but stay in tous for dehors and Meubles.
            if (Geants.estArbre(b.modele())) continue;
            poses += garnitBatiment(w, l, b, r, prises);
        }
        // Et dehors, tout autour.
        poses += dehors(w, l, tous, r, prises);
        // Les meubles des intérieurs.
        Meubles.garnit(w, l, tous, r);
        return poses;
    }

    private static int garnitBatiment(class_3218 w, Lieux.Lieu l, Batiment b, Random r, Set<Long> prises) {
        List<Case> pieces = cases(b);
        if (pieces.isEmpty()) {
            // Pas de recoin habitable : coffre contre la façade.
            return contreLaFacade(w, l, b, r, prises);
        }
        int hautEtage = 0;
        for (Case k : pieces) hautEtage = Math.max(hautEtage, k.etage());
        // Two crates per floor, at most COFFRES_MAXI, so three floors ask for 6. A rich place with
        // several floors and enough cells asks for one more.
        int veut = Math.min(COFFRES_MAXI, CASES_MINI_PAR_ETAGE * (hautEtage + 1));
        if (l.richesse >= 3 && hautEtage >= 1 && pieces.size() >= COFFRES_MAXI && veut < COFFRES_MAXI) veut++;
        // L'ordre des étages : le rez d'abord.
        List<Integer> ordre = new ArrayList<>();
        // The order is ground floor, then top floor, then the middle floors downward: with
        // hautEtage=3 that is 0, 3, 2, 1.
        ordre.add(0);
        // Puis l'étage du haut, s'il y en a un.
        if (hautEtage > 0) ordre.add(hautEtage);
        for (int etage = hautEtage - 1; etage > 0; etage--) ordre.add(etage); // les autres intermédiaires
        int poses = 0;
        List<class_2338> dedans = new ArrayList<>();
        // Each pass puts at most one crate per floor, so the two passes cap any floor at two
        // crates.
        for (int passe = 0; passe < 2 && poses < veut; passe++) {
            for (int etage : ordre) {
                if (poses >= veut) break;
                // choisit may return a cell that is already taken. pose then refuses it through
                // prises, and that floor gets nothing this pass.
                Case k = choisit(pieces, etage, r, dedans);
                if (k == null) continue;
                // Au-dessus du rez, la richesse monte d'un cran.
                int richesse = Math.min(3, l.richesse + (etage > 0 ? 1 : 0));
                // The crate faces away from its back wall.
                if (pose(w, k.pos(), k.dos().method_10153(), /*table*/null, richesse, prises)) {
                    dedans.add(k.pos());
                    poses++;
                }
            }
        }
        seme(w, l, pieces, r, dedans);
        return poses;
    }

    /** Dans l'étage voulu, de préférence contre un mur, la case la plus éloignée des caisses
     *  déjà posées parmi trois tirages. */
    private static Case choisit(List<Case> cases, int etage, Random r, List<class_2338> deja) {
        List<Case> candidates = new ArrayList<>();
        for (Case k : cases) if (k.etage() == etage && k.contreMur()) candidates.add(k);
        if (candidates.isEmpty()) {
            // Pas de case contre un mur à cet étage : n'importe quel recoin.
            for (Case k : cases) if (k.etage() == etage) candidates.add(k);
        }
        if (candidates.isEmpty()) return null;
        Case meilleure = null;
        double mieux = -1;
        // Three draws are made with replacement, and the winner is the cell whose nearest placed
        // crate is farthest. When no crate is placed yet, the first draw wins.
        for (int essai = 0; essai < 3; essai++) {
            Case k = candidates.get(r.nextInt(candidates.size()));
            double loin = Double.MAX_VALUE;
            for (class_2338 p : deja) loin = Math.min(loin, p.method_10262(k.pos()));
            if (loin > mieux) { mieux = loin; meilleure = k; }
        }
        return meilleure;
    }

    /**
     * Sème deux ou trois tas de butin au sol dans les cases, jamais collés à une caisse.
     */
    private static void seme(class_3218 w, Lieux.Lieu l, List<Case> cases, Random r, List<class_2338> coffres) {
        // Two or three attempts are made. A rejected attempt is not retried, so fewer heaps may
        // appear.
        int combien = 2 + r.nextInt(2);
        for (int i = 0; i < combien && !cases.isEmpty(); i++) {
            Case k = cases.get(r.nextInt(cases.size()));
            class_2338 p = k.pos();
            boolean colle = false;
            // This compares a squared distance against 2.2², which keeps heaps about two blocks
            // clear of any crate.
            for (class_2338 q : coffres) if (q.method_10262(p) < 2.2 * 2.2) colle = true;
            if (colle || !Geants.zoneEveillee(w, p.method_10263(), p.method_10260())) continue;
            if (!w.method_8320(p).method_45474()) continue; // le pied est déjà occupé
            // Lots are drawn from the world's random, not from r.
            List<Loot.Lot> lots = Loot.tireLots("sol", w.method_8409(), l.richesse);
            if (lots.isEmpty()) continue;
            for (int rang = 0; rang < lots.size(); rang++) {
                Loot.Lot lot = lots.get(rang);
                // The first lot sits on the point and the others on a 0.45 circle at equal angles:
                // with three lots, at 120° and 240°.
                double angle = Math.PI * 2 * rang / Math.max(1, lots.size());
                double decal = rang == 0 ? 0 : 0.45;
                GroundLoot.pose(w,
                        class_243.method_26410(p, 0.12).method_1031(Math.cos(angle) * decal, 0, Math.sin(angle) * decal),
                        lot.pile(), lot.rarete());
            }
        }
    }

    /** Le repli des coques sans cellule habitable : un coffre dehors, dos contre la façade,
     *  sinon un lot au sol. */
    private static int contreLaFacade(class_3218 w, Lieux.Lieu l, Batiment b, Random r, Set<Long> prises) {
        // A place with richesse 2 or more gets two crates, otherwise one.
        int veut = l.richesse >= 2 ? 2 : 1;
        int poses = 0;
        class_243 milieu = b.milieu();
        double rayon = Math.max(b.coque().sx(), b.coque().sz()) / 2.0 + 2.5;
        double depart = r.nextDouble() * Math.PI * 2;
        // Tries 24 directions 15° apart from a random start. Along each, distances run from rayon
        // down to rayon-3, stopping at the first placed crate or at a sleeping column.
        for (int i = 0; i < 24 && poses < veut; i++) {
            double angle = depart + Math.PI * 2 * i / 24;
            double dx = Math.cos(angle), dz = Math.sin(angle);
            for (double d = rayon; d >= rayon - 3; d -= 1) {
                int x = (int) Math.round(milieu.field_1352 + dx * d), z = (int) Math.round(milieu.field_1350 + dz * d);
                if (!Geants.zoneEveillee(w, x, z)) break;
                class_2338 sol = solLibre(w, x, z, b.ancre().method_10264());
                if (sol == null) continue;
                class_2350 versDehors = null;
                for (class_2350 dir : HORIZONS) {
                    class_2338 voisin = sol.method_10093(dir);
                    if (Geants.zoneEveillee(w, voisin.method_10263(), voisin.method_10260())
                            && Geants.estCoque(w.method_8320(voisin))) { versDehors = dir.method_10153(); break; }
                }
                if (versDehors == null) continue; // pas de façade à côté
                if (pose(w, sol, versDehors, "coffre", l.richesse, prises)) { poses++; break; }
            }
        }
        if (poses == 0) {
            // Pas même la place pour un coffre : un lot au sol.
            class_2338 sol = solLibre(w, (int) Math.round(milieu.field_1352 + rayon), (int) Math.round(milieu.field_1350), b.ancre().method_10264());
            if (sol != null) {
                List<Loot.Lot> lots = Loot.tireLots("sol", w.method_8409(), l.richesse);
                if (!lots.isEmpty()) GroundLoot.pose(w, class_243.method_26410(sol, 0.12), lots.get(0).pile(), lots.get(0).rarete());
            }
        }
        return poses;
    }

    /** Les caisses dehors : d'abord au pied des arbres, puis dans le disque du lieu. */
    private static int dehors(class_3218 w, Lieux.Lieu l, List<Batiment> tous, Random r, Set<Long> prises) {
        // A place with richesse 2 asks for 9 outdoor crates.
        int veut = 5 + 2 * l.richesse;
        int poses = 0;
        // Outdoor crates are one step poorer, never below 0.
        int richesse = Math.max(0, l.richesse - 1);
        // D'abord au pied d'un arbre.
        List<Batiment> arbres = new ArrayList<>();
        for (Batiment b : tous) if (Geants.estArbre(b.modele())) arbres.add(b);
        // Trees are drawn with replacement, with as many draws as there are trees, and at least
        // one crate is left for the disk.
        for (int i = 0; i < arbres.size() && poses < veut - 1; i++) {
            Batiment arbre = arbres.get(r.nextInt(arbres.size()));
            class_243 milieu = arbre.milieu();
            double angle = r.nextDouble() * Math.PI * 2;
            double d = Math.max(arbre.coque().sx(), arbre.coque().sz()) / 2.0 + 1.5;
            int x = (int) Math.round(milieu.field_1352 + Math.cos(angle) * d);
            int z = (int) Math.round(milieu.field_1350 + Math.sin(angle) * d);
            if (!Geants.zoneEveillee(w, x, z)) continue;
            class_2338 sol = solLibre(w, x, z, arbre.ancre().method_10264());
            if (sol != null && pose(w, sol, class_2350.method_10150(r.nextInt(4) * 90.0F), "coffre", richesse, prises)) poses++;
        }
        // Puis au hasard dans le disque, sur les surfaces qui s'y prêtent.
        for (int essai = 0; essai < veut * 8 && poses < veut; essai++) {
            double angle = r.nextDouble() * Math.PI * 2;
            // Distances fall between 0.55 and 1.15 times the radius, so crates land mostly in the
            // outer ring and partly beyond it.
            double d = l.rayon * (0.55 + r.nextDouble() * 0.6);
            int x = l.x + (int) Math.round(Math.cos(angle) * d);
            int z = l.z + (int) Math.round(Math.sin(angle) * d);
            byte surface = Lieux.surface(x, z);
            // Only surface kinds 1 and 3 take crates.
            if (surface != 3 && surface != 1) continue;
            if (!Geants.zoneEveillee(w, x, z)) continue;
            class_2338 sol = solLibre(w, x, z, l.sol);
            if (sol != null && pose(w, sol, class_2350.method_10150(r.nextInt(4) * 90.0F), "coffre", richesse, prises)) poses++;
        }
        return poses;
    }

    /** La première case libre sur deux de haut, posée sur un sol sans fluide, près de la hauteur de référence. */
    private static class_2338 solLibre(class_3218 w, int x, int z, int reference) {
        if (!Geants.zoneEveillee(w, x, z)) return null;
        int base = Terrain.hauteurSol(x, z) + 1;
        // A column is refused when its first free level is 61 or lower, or when it sits more than
        // 4 from the reference height.
        if (base <= 61) return null;
        if (Math.abs(base - reference) > 4) return null;
        // On cherche jusqu'à trois blocs au-dessus du sol.
        for (int y = base; y <= base + 3; y++) {
            class_2338 p = new class_2338(x, y, z);
            if (!w.method_8320(p).method_45474() || !w.method_8320(p.method_10084()).method_45474()) continue;
            class_2680 dessous = w.method_8320(p.method_10074());
            // The block below must not be air and must hold no fluid.
            if (!dessous.method_26215() && dessous.method_26227().method_15769()) return p;
        }
        return null;
    }

    /** Pose une caisse si la place tient — pieds sur un sol sans fluide, devant libre sur deux de haut. */
    private static boolean pose(class_3218 w, class_2338 p, class_2350 face, String table, int richesse,
                                Set<Long> prises) {
        if (p == null || face == null) return false;
        // The position is reserved before the other checks, so one that fails later stays taken
        // and is never tried again.
        if (!prises.add(p.method_10063())) return false;
        if (!Geants.zoneEveillee(w, p.method_10263(), p.method_10260())) return false;
        if (!w.method_8320(p).method_45474()) return false;
        class_2680 dessous = w.method_8320(p.method_10074());
        if (dessous.method_26215() || !dessous.method_26227().method_15769()) return false;
        class_2338 devant = p.method_10093(face);
        if (!Geants.zoneEveillee(w, devant.method_10263(), devant.method_10260())) return false;
        if (!w.method_8320(devant).method_45474()) return false;
        if (!w.method_8320(devant.method_10084()).method_45474()) return false;
        BlastBlocks.poseCoffre(w, p, table, richesse, face.method_10144());
        return true;
    }
}

package gg.solvenor.blastpunk.world;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.block.BlastSols;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2310;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Meuble les lieux de scénettes : modèles {@link Geants} ou petits assemblages
 * de blocs.
 *
 * <p>Tout passe par la file différée du générateur : chaque scénette est une
 * tâche <b>enfilée dans l'ordre</b>, posée au-dessus du sol réel avec son
 * propre générateur.
 */
public final class Decors {

    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-decors");

    /** Flags Minecraft : mise à jour du client + pas de cascade d'update. */
    private static final int FLAGS = 18;

    private Decors() {}

    /** Curseur réutilisé — pas d'allocation par bloc. */
    private static final class_2338.class_2339 curseur = new class_2338.class_2339();
    /** Blocs posés depuis le dernier {@link #nouvelleCarte()} — journal de décor. */
    private static int poses;
    /** Rapport de coût par lieu : blocs posés, compté quand la tâche appelle. */
    private static final Map<String, Integer> BLOCS = new HashMap<>();
    /** Tâches de décor enfilées par lieu (diagnostic). */
    private static final Map<String, Integer> COMBIEN = new HashMap<>();

    /**
     * Call before enqueueing a new map so the per-place counts and the block total start from
     * zero.
     */
    public static void nouvelleCarte() {
        BLOCS.clear();
        COMBIEN.clear();
        poses = 0;
    }

    /** L'emplacement prévu de la n-ième maison d'un lieu (x,z), ou {@code null}
        si la carte n'en a pas. */
    public static int[] emplacement(Lieux.Lieu l, int i) {
        // The plan is flat pairs: house i is at plan[2i], plan[2i + 1]. With length 6, i from 0 to
        // 2 returns a pair and i = 3 returns null.
        int[] plan = l.plan;
        if (plan == null || i < 0 || i * 2 + 1 >= plan.length) return null;
        // A fresh array is built on every call.
        return new int[] {plan[i * 2], plan[i * 2 + 1] };
    }

    /** Nombre de blocs posés par les scénettes. */
    public static int blocs() {
        return poses;
    }

    /**
     * Enfile le décor d'un lieu selon son motif, puis une ligne de journal
     * avec son bilan.
     */
    public static void enfile(class_3218 w, Lieux.Lieu l, Random r, Consumer<Runnable> file) {
        // Any motif other than 1 to 4, including 0 and negatives, falls back to the village.
        switch (l.motif) {
            case 1 -> usine(w, l, r, file);
            case 2 -> sentier(w, l, r, file);
            case 3 -> chateau(w, l, r, file);
            case 4 -> campement(w, l, r, file);
            default -> village(w, l, r, file);
        }
        // Captured in a local so the logging lambda keeps this place's id.
        String id = l.id;
        // This is enqueued after every scenette of the place, so in queue order it runs last and
        // sees the full block total. COMBIEN is already complete because tasks are counted at
        // enqueue.
        file.accept(() -> LOG.info("{} : {} scénettes, {} blocs",
                id, COMBIEN.getOrDefault(id, 0), BLOCS.getOrDefault(id, 0)));
    }

    /** Une scénette posée en un point de la carte, au-dessus du sol réel. */
    @FunctionalInterface
    private interface Scenette {
        /**
         * y is the first cell above the ground at (x, z), as tache computes it.
         */
        void pose(class_3218 w, int x, int y, int z, Random r);
    }

    /** Enfile une scénette à (centre + dx, dz) avec son propre générateur.
        Les tâches du lieu sont comptées à l'enfilage, les blocs à la pose. */
    private static void tache(class_3218 w, Lieux.Lieu l, Consumer<Runnable> file,
                              Scenette s, int dx, int dz, long graine) {
        int x = l.x + dx, z = l.z + dz;
        String id = l.id;
        COMBIEN.merge(id, 1, Integer::sum);
        // This body runs later, when the queue reaches it. The ground height and the block count
        // are read at placement time, not at enqueue time.
        file.accept(() -> {
            int y = Terrain.hauteurSol(x, z) + 1;
            int avant = poses;
            // A fresh Random per scenette makes its layout depend only on the seed drawn at
            // enqueue. It does not depend on how many values other scenettes consumed.
            s.pose(w, x, y, z, new Random(graine));
            // The delta includes blocks from poseBloc and from geant. It is exact only while no
            // other task changes poses in between, so tasks must run one after another.
            BLOCS.merge(id, poses - avant, Integer::sum);
        });
    }

    /** Choisit une scénette dans une table. */
    private static Scenette pioche(Scenette[] table, Random r) {
        // The table must not be empty: nextInt(0) throws IllegalArgumentException.
        return table[r.nextInt(table.length)];
    }

    // =========================================================================
    //  LE VILLAGE
    // =========================================================================

    /** Scénettes de rue (librement placées). */
    private static final Scenette[] RUE = {
            Decors::bancSeul, Decors::borne, Decors::caisseCassee, Decors::etalDeMarche,
            Decors::tasDeCaisses, Decors::barriques, Decors::bancEtTable,
            Decors::lampadaire, Decors::brasero, Decors::cordeALinge,
            Decors::brouetteRenversee, Decors::tasDeGravats, Decors::arceauFleuri,
            Decors::flaque, Decors::boiteAuxLettres, Decors::reverbereTordu,
            Decors::panneauDeDirection, Decors::pileDeTonneaux, Decors::muretEcroule,
            Decors::traceDePassage,
    };
    /** Scénettes posées <b>face à une façade</b> : métier, vie de rue. */
    private static final Scenette[] FACADE = {
            Decors::bancSeul, Decors::caisseCassee, Decors::sacsDeGrain,
            Decors::pileDeBuches, Decors::echelleAppuyee, Decors::barriques,
            Decors::botteDeFoin, Decors::tasDeCaisses, Decors::escalierDeCaisses,
            Decors::boiteAuxLettres, Decors::clotureCassee, Decors::potager,
            Decors::abreuvoir, Decors::marches, Decors::flaque,
    };
    /** Abords du village et du château (plus de nature). */
    private static final Scenette[] ABORDS = {
            Decors::ruche, Decors::portail, Decors::borne, Decors::potager,
            Decors::epouvantail, Decors::botteDeFoin, Decors::clotureCassee,
            Decors::pileDeBuches, Decors::muretEcroule, Decors::abreuvoir,
            Decors::flaque, Decors::tasDeGravats, Decors::traceDePassage,
    };
    /** Ateliers de l'usine. */
    private static final Scenette[] ATELIER = {
            Decors::caisseCassee, Decors::sacsDeGrain, Decors::borne,
            Decors::tuyauterie, Decors::cuveRouillee, Decors::tasDeCaisses,
            Decors::pileDeTonneaux, Decors::brasero, Decors::tasDeGravats,
            Decors::escalierDeCaisses, Decors::echelleAppuyee, Decors::flaque,
            Decors::barriques, Decors::lampadaire, Decors::muretEcroule,
    };
    /** Bivouac (campements). */
    private static final Scenette[] BIVOUAC = {
            Decors::sacsDeGrain, Decors::caisseCassee, Decors::bancSeul,
            Decors::tente, Decors::pileDeBuches, Decors::ratelier,
            Decors::brasero, Decors::botteDeFoin, Decors::tasDeMinerai,
            Decors::barriques, Decors::clotureCassee, Decors::tasDeGravats,
            Decors::echelleAppuyee, Decors::flaque,
    };
    /** Nature (sentier). */
    private static final Scenette[] NATURE = {
            Decors::ruche, Decors::portail, Decors::bancSeul, Decors::bancEtTable,
            Decors::arceauFleuri, Decors::pileDeBuches, Decors::clotureCassee,
            Decors::potager, Decors::epouvantail, Decors::abreuvoir,
            Decors::brasero, Decors::botteDeFoin, Decors::echelleAppuyee,
            Decors::flaque,
    };

    private static void village(class_3218 w, Lieux.Lieu l, Random r, Consumer<Runnable> file) {
        int R = l.rayon;
        // Cœur : fontaine, statue, étal.
        tache(w, l, file, Decors::fontaine, 0, -5, r.nextLong());
        tache(w, l, file, Decors::statueDeTravers, 5, 4, r.nextLong());
        tache(w, l, file, Decors::etalDeMarche, -5, 4, r.nextLong());

        // La rue principale : un côté/l'autre, devant les maisons qui bordent.
        boolean gauche = true;
        // With R = 30, dz runs from -22 to 20 in steps of 4, giving 11 scenettes on alternating
        // sides, with dx at ±3 or ±4. With R below 9 the loop is empty.
        for (int dz = -R + 8; dz <= R - 10; dz += 4) {
            int dx = (gauche ? -1 : 1) * (3 + r.nextInt(2));
            // Arguments run left to right, so pioche draws from r before r.nextLong(). Adding,
            // removing or reordering any tache call shifts every later pick and seed.
            tache(w, l, file, pioche(RUE, r), dx, dz, r.nextLong());
            gauche = !gauche;
        }
        // Traverses plus minces (axe est-ouest).
        for (int dx = -R + 10; dx <= R - 12; dx += 7) {
            // Skips |dx| < 7 to leave the core clear. With R = 30, dx goes -20, -13, -6, 1, 8, 15,
            // and -6 and 1 are skipped.
            if (Math.abs(dx) < 7) continue;
            tache(w, l, file, pioche(RUE, r), dx, r.nextBoolean() ? 3 : -3, r.nextLong());
        }
        // FACE aux façades : pour chaque emplacement du plan, l'objet posé
        // <b>devant</b>, à 5 blocs du côté de la rue.
        if (l.plan != null) {
            // The plan holds x, z pairs; an odd trailing value is ignored.
            for (int i = 0; i + 1 < l.plan.length; i += 2) {
                int bx = l.plan[i], bz = l.plan[i + 1];
                // The object faces toward x = 0, 5 cells from the house point. A house on the axis
                // (bx = 0) picks a side at random, drawing one extra value from r only in that
                // case.
                boolean est = bx == 0 ? !r.nextBoolean() : (bx > 0);
                // dz jitters from -2 to 2 around the house.
                tache(w, l, file, pioche(FACADE, r), bx + (est ? -5 : 5), bz + r.nextInt(5) - 2, r.nextLong());
            }
        }
        // Deux passerelles sur l'axe.
        tache(w, l, file, Decors::passerelle, 0, -12, r.nextLong());
        tache(w, l, file, Decors::passerelle, 0, 6, r.nextLong());
        // Le mirador, les cageots, la terrasse du café.
        tache(w, l, file, Decors::tourDeGuet, -13, -6, r.nextLong());
        tache(w, l, file, Decors::escalierDeCaisses, 13, 7, r.nextLong());
        tache(w, l, file, Decors::terrasseDeCafe, -13, 9, r.nextLong());
        // Le puits communal et le four à pain.
        tache(w, l, file, Decors::puits, 13, -14, r.nextLong());
        tache(w, l, file, Decors::fourAPain, -13, -16, r.nextLong());
        couronne(w, l, r, file, ABORDS, R - 6, 6);
    }

    // =========================================================================
    //  LA VILLE : l'usine (quartiers ouvriers + machinerie)
    // =========================================================================

    private static void usine(class_3218 w, Lieux.Lieu l, Random r, Consumer<Runnable> file) {
        int R = l.rayon;
        // Les rangées d'ateliers de part et d'autre de l'axe d'entrée.
        boolean haut = true;
        // With R = 30, dx runs from -22 to 18 in steps of 5: 9 workshops.
        for (int dx = -R + 8; dx <= R - 8; dx += 5) {
            // The cast truncates: R = 30 gives 9, so rows sit at z = -9 or 9, jittered by -1 to 1.
            int dz = (haut ? -1 : 1) * (int) (R * 0.31f) + r.nextInt(3) - 1;
            tache(w, l, file, pioche(ATELIER, r), dx, dz, r.nextLong());
            haut = !haut;
        }
        // Le réseau de tuyauterie, en quinconce.
        for (int i = 0; i < 6; i++) {
            // x = -R + 6 + 6i: with R = 30 that is -24 to 6; z alternates between -4 and 5.
            tache(w, l, file, Decors::tuyauterie, -R + 6 + i * 6,
                    i % 2 == 0 ? -4 : 5, r.nextLong());
        }
        // Les cuves de la machinerie centrale + leurs passerelles.
        tache(w, l, file, Decors::cuveRouillee, 0, 0, r.nextLong());
        tache(w, l, file, Decors::cuveRouillee, -7, -8, r.nextLong());
        tache(w, l, file, Decors::passerelle, 0, -3, r.nextLong());
        tache(w, l, file, Decors::passerelle, -9, 6, r.nextLong());
        // Mirador de surveillance, cageots aux ateliers, marches à l'entrée.
        tache(w, l, file, Decors::tourDeGuet, R - 12, -R + 12, r.nextLong());
        tache(w, l, file, Decors::escalierDeCaisses, -R + 10, 10, r.nextLong());
        tache(w, l, file, Decors::escalierDeCaisses, R - 11, 4, r.nextLong());
        tache(w, l, file, Decors::marches, 6, -R + 9, r.nextLong());
        couronne(w, l, r, file, ATELIER, R - 5, 8);
    }

    // =========================================================================
    //  LE SENTIER
    // =========================================================================

    private static void sentier(class_3218 w, Lieux.Lieu l, Random r, Consumer<Runnable> file) {
        int R = l.rayon;
        // La table centrale.
        tache(w, l, file, Decors::bancEtTable, 0, 0, r.nextLong());
        // Les arceaux fleuris aux deux bouts du sentier (nord/sud).
        tache(w, l, file, Decors::arceauFleuri, 0, -7, r.nextLong());
        tache(w, l, file, Decors::arceauFleuri, 0, 8, r.nextLong());
        // Le sentier serpente au centre avec quelques objets.
        boolean gauche = true;
        for (int dz = -R + 6; dz <= R - 7; dz += 6) {
            int dx = (gauche ? -1 : 1) * (4 + r.nextInt(3));
            tache(w, l, file, pioche(NATURE, r), dx, dz, r.nextLong());
            gauche = !gauche;
        }
        // Un mirador, une échelle, une passerelle.
        tache(w, l, file, Decors::tourDeGuet, -9, -9, r.nextLong());
        tache(w, l, file, Decors::echelleAppuyee, 9, 10, r.nextLong());
        tache(w, l, file, Decors::passerelle, 0, -R + 10, r.nextLong());
        couronne(w, l, r, file, NATURE, R - 5, 7);
    }

    // =========================================================================
    //  LE CHÂTEAU
    // =========================================================================

    private static void chateau(class_3218 w, Lieux.Lieu l, Random r, Consumer<Runnable> file) {
        int R = l.rayon;
        // Six segments de rempart en cercle, deux brèches pour les portes.
        int assise = (int) (R * 0.58f);
        // assise = (int) (R * 0.58f), so R = 30 gives 17. Eight slots sit 45 degrees apart; i = 2
        // and 6 are (0, 17) and (0, -17), the gaps on the z axis.
        for (int i = 0; i < 8; i++) {
            if (i == 2 || i == 6) continue;  // portes nord & sud
            double a = 2 * Math.PI * i / 8.0;
            int dx = (int) Math.round(Math.cos(a) * assise);
            int dz = (int) Math.round(Math.sin(a) * assise);
            // Every segment is built along x, whatever its angle.
            tache(w, l, file, Decors::rempart, dx, dz, r.nextLong());
        }
        // La cour intérieure : fontaine, statue, braseros, étal, râtelier, puits.
        tache(w, l, file, Decors::fontaine, -6, 5, r.nextLong());
        tache(w, l, file, Decors::statueDeTravers, 0, -7, r.nextLong());
        tache(w, l, file, Decors::brasero, 6, 6, r.nextLong());
        tache(w, l, file, Decors::brasero, -7, -6, r.nextLong());
        tache(w, l, file, Decors::etalDeMarche, 7, -2, r.nextLong());
        tache(w, l, file, Decors::ratelier, -3, 9, r.nextLong());
        tache(w, l, file, Decors::puits, 9, 1, r.nextLong());
        // Les marches nord et sud.
        tache(w, l, file, Decors::marches, 0, assise - 3, r.nextLong());
        // With the line above, the steps sit at z = ±(assise - 3), just inside the two gaps.
        tache(w, l, file, Decors::marches, 0, -assise + 3, r.nextLong());
        // Le guet d'angle (sud-est) et la passerelle de garde (ouest).
        tache(w, l, file, Decors::tourDeGuet, assise - 4, assise - 4, r.nextLong());
        tache(w, l, file, Decors::passerelle, -assise + 5, 0, r.nextLong());
        couronne(w, l, r, file, ABORDS, R - 4, 7);
    }

    // =========================================================================
    //  LE CAMPEMENT : bivouac ou carrière
    // =========================================================================

    private static void campement(class_3218 w, Lieux.Lieu l, Random r, Consumer<Runnable> file) {
        int R = l.rayon;
        // Calling equals on the literal is null-safe; only this id gets the quarry variant.
        boolean mine = "mine_ouverte".equals(l.id);
        Scenette propre = mine ? Decors::tasDeMinerai : Decors::tente;
        // Le bivouac central : foyer au milieu du cercle.
        tache(w, l, file, Decors::brasero, 0, 0, r.nextLong());
        tache(w, l, file, propre, -6, -5, r.nextLong());
        tache(w, l, file, propre, 6, 5, r.nextLong());
        tache(w, l, file, Decors::ratelier, -6, 6, r.nextLong());
        tache(w, l, file, Decors::pileDeBuches, 7, -6, r.nextLong());
        // Un anneau de scénettes de bivouac autour du foyer.
        int piste = (int) (R * 0.62f);
        // piste = (int) (R * 0.62f), so R = 30 gives 18. Even slots sit at 22 and odd ones at 14,
        // so the ring zigzags; angles jitter by up to 0.2 rad.
        for (int i = 0; i < 9; i++) {
            double a = 2 * Math.PI * i / 9.0 + r.nextDouble() * 0.2;
            int d = piste + (i % 2 == 0 ? 4 : -4);
            // Draw order per slot is nextDouble, then pioche, then nextLong.
            tache(w, l, file, pioche(BIVOUAC, r),
                    (int) Math.round(Math.cos(a) * d), (int) Math.round(Math.sin(a) * d),
                    r.nextLong());
        }
        // Paliers de carrière pour la mine, tentes sinon.
        if (mine) {
            tache(w, l, file, Decors::palierDeCarriere, -10, 0, r.nextLong());
            tache(w, l, file, Decors::palierDeCarriere, 10, -3, r.nextLong());
            tache(w, l, file, Decors::palierDeCarriere, 2, 11, r.nextLong());
            tache(w, l, file, Decors::tasDeMinerai, 0, -10, r.nextLong());
        } else {
            tache(w, l, file, Decors::tente, 0, -9, r.nextLong());
            tache(w, l, file, Decors::tente, -10, 2, r.nextLong());
        }
        tache(w, l, file, Decors::tourDeGuet, -R + 9, R - 10, r.nextLong());
        tache(w, l, file, Decors::escalierDeCaisses, R - 10, -R + 10, r.nextLong());
        tache(w, l, file, Decors::passerelle, 0, 7, r.nextLong());
        couronne(w, l, r, file, BIVOUAC, R - 4, 6);
    }

    // =========================================================================
    //  Couronne — la lisière de chaque lieu
    // =========================================================================

    private static void couronne(class_3218 w, Lieux.Lieu l, Random r,
                                 Consumer<Runnable> file, Scenette[] table,
                                 int rayon, int combien) {
        for (int i = 0; i < combien; i++) {
            // Slots are evenly spaced, each pushed forward by up to 0.5 rad, at distance rayon - 4
            // to rayon. combien = 0 places nothing.
            double a = 2 * Math.PI * i / combien + r.nextDouble() * 0.5;
            int d = rayon - r.nextInt(5);
            int dx = (int) Math.round(Math.cos(a) * d);
            int dz = (int) Math.round(Math.sin(a) * d);
            tache(w, l, file, pioche(table, r), dx, dz, r.nextLong());
        }
    }

    // =========================================================================
    //  Outils : poser un bloc / une forme, empilement déterministe et droit
    // =========================================================================

    /** Pose un bloc, sauf par-dessus un bloc intouchable d'un chunk chargé. */
    private static void poseBloc(class_3218 w, int x, int y, int z, class_2680 etat) {
        // The shared mutable cursor is rewritten on every call, so two placements must never run
        // at the same time.
        curseur.method_10103(x, y, z);
        // x >> 4 floors toward negative infinity, so x = -1 maps to chunk -1 and x = 16 to chunk
        // 1. The protected-block check only runs when this chunk test passes.
        if (w.method_8393(x >> 4, z >> 4) && intouchable(w.method_8320(curseur))) return;
        w.method_8652(curseur, etat, FLAGS);
        // Only blocks that got past the check are counted; skipped cells add nothing to poses.
        poses++;
    }

    /** Intouchable au décor : coques des géants déjà posées et équipements
        qui valent plus que le décor. */
    private static boolean intouchable(class_2680 etat) {
        return Geants.estCoque(etat)
                || etat.method_27852(Geants.ANCRE())
                || etat.method_27852(BlastBlocks.COFFRE())
                || etat.method_27852(BlastBlocks.CAISSE());
    }

    /** Colonne de y0 à y1 incluses — UNE itération par case, dans l'ordre. */
    private static void colonne(class_3218 w, int x, int y0, int y1, int z, class_2680 etat) {
        // y1 < y0 places nothing; y0 == y1 places one block, as the tower mast uses.
        for (int y = y0; y <= y1; y++) poseBloc(w, x, y, z, etat);
    }

    private static void ligneX(class_3218 w, int x0, int x1, int y, int z, class_2680 etat) {
        for (int x = x0; x <= x1; x++) poseBloc(w, x, y, z, etat);
    }

    private static void plaque(class_3218 w, int x0, int z0, int x1, int z1, int y, class_2680 etat) {
        // Corners are sorted so either order works; both bounds are inclusive.
        int ax = Math.min(x0, x1), bx = Math.max(x0, x1);
        int az = Math.min(z0, z1), bz = Math.max(z0, z1);
        for (int x = ax; x <= bx; x++)
            for (int z = az; z <= bz; z++) poseBloc(w, x, y, z, etat);
    }

    // =========================================================================
    //  Géants — l'appel unique
    // =========================================================================

    /**
     * Pose le géant {@code id} centré en (x, z), base au sol. Si le point
     * n'est pas <b>libre</b>, on <b>cherche une place libre</b> alentour ;
     * si rien ne convient, le géant se <b>tait</b> plutôt que s'enfoncer dans
     * un mur. Posé : son emprise est réservée pour les suivants.
     */
    private static void geant(class_3218 w, int x, int y, int z, String id, Random r) {
        // A null coque falls back to a half size of 1, a 3 by 3 footprint. Otherwise integer
        // division applies: sx = 7 gives demiX = 3.
        Geants.Coque c = Geants.coque(id);
        // Demi-emprise en X/Z pour le test de place libre.
        int demiX = c == null ? 1 : c.sx() / 2;
        int demiZ = c == null ? 1 : c.sz() / 2;
        // The yaw is drawn once, so the free test, the pose and the reservation all use the same
        // rotated footprint. It always consumes three values of r, before any search.
        float lacet = lacet(r);
        int gx = x, gz = z;
        if (!Emprises.libre(gx, gz, demiX, demiZ, lacet, 0.5)) {
            // Cherche une place libre dans un rayon croissant.
            boolean trouve = false;
            // Candidates are tried at radius 3, then 6, with eight directions each, starting at +x
            // and turning by 45 degrees. The first free one wins, so the nearer ring is preferred.
            // For d = 3 and k = 1 the offset is (2, 2).
            search:
            for (int d = 3; d <= 6 && !trouve; d += 3)
                for (int k = 0; k < 8 && !trouve; k++) {
                    double a = 2 * Math.PI * k / 8.0;
                    int px = x + (int) Math.round(Math.cos(a) * d);
                    int pz = z + (int) Math.round(Math.sin(a) * d);
                    if (Emprises.libre(px, pz, demiX, demiZ, lacet, 0.5)) {
                        gx = px; gz = pz; trouve = true; break search;
                    }
                }
            // When all 16 candidates are taken, nothing is placed, poses is unchanged and no
            // footprint is reserved.
            if (!trouve) return;  // pas de place : se taire
        }
        // Déplacé, le géant reprend la hauteur du sol à sa nouvelle place.
        int sol = (gx == x && gz == z) ? y : (Terrain.hauteurSol(gx, gz) + 1);
        // The base corner is offset by the half sizes so the model is centred on (gx, gz).
        int n = Geants.pose(w, new class_2338(gx - demiX, sol, gz - demiZ), id, lacet, 1f);
        // A pose of zero blocks reserves nothing, so a later giant may still take this spot.
        if (n > 0) {
            poses += n;
            Emprises.reserve(gx, gz, demiX, demiZ, lacet, 2);  // marge de 2
        }
    }

    /** Lacet « main levée » : quart de tour + légère déviation. */
    private static float lacet(Random r) {
        // petit is 1 to 7, never 0, and then gets a random sign, so the yaw is never an exact
        // multiple of 90. The range is -7 to 277 degrees; for example nextInt(4) = 2 with petit =
        // -3 gives 177.
        float petit = 1 + r.nextInt(7);
        if (r.nextBoolean()) petit = -petit;
        return r.nextInt(4) * 90f + petit;
    }

    // =========================================================================
    //  Les matières — faces BlastSols si inscrites, sinon la table MC nue
    // =========================================================================

    private static class_2680 etat(class_2248 bloc, class_2248 defaut) {
        // When the BlastSols entry is null, the given fallback block is used.
        return (bloc == null ? defaut : bloc).method_9564();
    }

    private static class_2680 planche() {
        return etat(BlastSols.PLANCHER(), class_2246.field_10161);
    }

    private static class_2680 pave() {
        return etat(BlastSols.DALLE(), class_2246.field_10093);
    }

    private static class_2680 bordure() {
        return etat(BlastSols.BORDURE(), class_2246.field_9979);
    }

    private static class_2680 roche() {
        return etat(BlastSols.ROCHE(), class_2246.field_27114);
    }

    private static class_2680 terre() {
        return etat(BlastSols.TERRE(), class_2246.field_10566);
    }

    private static class_2680 feuillage() {
        // Le feuillage du mod, sinon un feuillage vanilla rendu persistant.
        class_2248 b = BlastSols.FEUILLAGE();
        return b != null ? b.method_9564()
                : class_2246.field_28674.method_9564().method_11657(class_2741.field_12514, true);
    }

    private static final class_2248[] POTS = {class_2246.field_10061, class_2246.field_10162, class_2246.field_10495};

    private static class_2680 pot(Random r) {
        return POTS[r.nextInt(POTS.length)].method_9564();
    }

    /** Toiles variées pour auvents et bâches. */
    private static final class_2248[] TOILES = {class_2246.field_10459, class_2246.field_10028,
            class_2246.field_10446, class_2246.field_10215};

    private static class_2680 toile(Random r) {
        return TOILES[r.nextInt(TOILES.length)].method_9564();
    }

    /** Barrière reliée dans les axes donnés (nord-sud, est-ouest). */
    private static class_2680 barriere(class_2248 b, boolean nord, boolean est) {
        // Each flag sets two opposite connection properties together, so the fence joins along a
        // whole axis; both false gives a lone post.
        return b.method_9564()
                .method_11657(class_2310.field_10905, nord).method_11657(class_2310.field_10904, nord)
                .method_11657(class_2310.field_10907, est).method_11657(class_2310.field_10903, est);
    }

    /** Poteau (barrière isolée). */
    private static class_2680 poteau(class_2248 b) {
        return barriere(b, false, false);
    }

    private static class_2680 marche(class_2248 b, class_2350 vers, boolean haut) {
        return b.method_9564()
                .method_11657(class_2510.field_11571, vers)
                .method_11657(class_2510.field_11572, haut ? class_2760.field_12619 : class_2760.field_12617);
    }

    private static class_2680 demi(class_2248 b, boolean haut) {
        return b.method_9564()
                .method_11657(class_2482.field_11501, haut ? class_2771.field_12679 : class_2771.field_12681);
    }

    /** Tronc couché/debout selon l'axe. */
    private static class_2680 bille(class_2248 b, class_2350.class_2351 a) {
        return b.method_9564().method_11657(class_2741.field_12496, a);
    }

    private static class_2680 feu() {
        return class_2246.field_17350.method_9564().method_11657(class_2741.field_12548, true);
    }

    /** Lanterne, posée ou pendue. */
    private static class_2680 falot(boolean pendu) {
        return class_2246.field_16541.method_9564().method_11657(class_2741.field_16561, pendu);
    }

    private static class_2680 echelon(class_2350 vers) {
        return class_2246.field_9983.method_9564().method_11657(class_2741.field_12481, vers);
    }

    /** Trappe ouverte, moitié basse, tournée vers {@code vers}. */
    private static class_2680 panneauPenche(class_2350 vers) {
        return class_2246.field_10137.method_9564()
                .method_11657(class_2741.field_12481, vers)
                .method_11657(class_2533.field_11631, true)
                .method_11657(class_2533.field_11625, class_2760.field_12617);
    }

    private static final class_2350[] HORIZ = {
            class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039};

    private static class_2350 sens(Random r) {
        return HORIZ[r.nextInt(HORIZ.length)];
    }

    // =========================================================================
    //  LES GÉANTS D'ARCHITECTURE — une scénette, un modèle
    // =========================================================================

    /** Étal de marché. */
    private static void etalDeMarche(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "etal_marche", r);
    }
    /** Le puits communal. */
    private static void puits(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "puits", r);
    }

    /** Tas de caisses en pile. */
    private static void tasDeCaisses(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "caisses_pile", r);
    }

    private static void barriques(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "tonneaux_pile", r);
    }

    /** Botte de foin. */
    private static void botteDeFoin(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "botte_foin", r);
    }

    /** Corde à linge. */
    private static void cordeALinge(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "corde_linge", r);
    }

    /** Charrette. */
    private static void brouetteRenversee(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "charrette", r);
    }

    /** Table et tabourets. */
    private static void bancEtTable(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "table_tabourets", r);
    }

    /** Four à pain. */
    private static void fourAPain(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "four_pain", r);
    }

    /** Fontaine. */
    private static void fontaine(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "fontaine", r);
    }

    /** Statue. */
    private static void statueDeTravers(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "statue", r);
    }

    // --- Le petit habillé entre les géants --------------------------------

    /** Pan de mur écroulé : tronçons irréguliers, brèches, gravats. */
    private static void muretEcroule(class_3218 w, int x, int y, int z, Random r) {
        class_2680 pierre = class_2246.field_9989.method_9564();
        class_2680 fissuree = class_2246.field_10416.method_9564();
        int lg = 5 + r.nextInt(3);  // 5..7, itération par case, dans l'ordre
        for (int i = 0; i < lg; i++) {
            // Breaches fall at i = 2 and i = lg - 2: for lg = 5 that is 2 and 3, for lg = 7 it is
            // 2 and 5.
            if (i == 2 || i == lg - 2) continue;   // brèches
            // One section in three keeps a single block; the others are two high and may take a
            // slab at y + 2.
            int haut = r.nextInt(3) == 0 ? 0 : 1;  // certains tronçons à terre
            colonne(w, x + i, y, y + haut, z, r.nextBoolean() ? pierre : fissuree);
            if (haut == 1 && r.nextBoolean())
                poseBloc(w, x + i, y + 2, z, demi(class_2246.field_10351, false));
        }
        // Tombés au pied du pan, sur le passage.
        for (int i = 0; i < 3; i++)
            poseBloc(w, x + r.nextInt(lg), y, z + (r.nextBoolean() ? 1 : -1),
                    demi(class_2246.field_10351, false));
    }

    /** Pile de tonneaux. */
    private static void pileDeTonneaux(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "tonneaux_pile", r);
    }

    /** Abreuvoir. */
    private static void abreuvoir(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "abreuvoir", r);
    }

    /** Barrière de chantier. */
    private static void clotureCassee(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "barriere_chantier", r);
    }

    /** Pots de fleurs. */
    private static void potager(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "pot_fleurs", r);
    }

    /** Épouvantail. */
    private static void epouvantail(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "epouvantail", r);
    }

    /** Poteau de direction à flèches. */
    private static void panneauDeDirection(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "panneau_fleches", r);
    }

    private static void lampadaire(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "lampadaire_courbe", r);
    }

    /** Réverbère courbé, son falot tombé à côté. */
    private static void reverbereTordu(class_3218 w, int x, int y, int z, Random r) {
        // The fallen lantern and slab are placed even when the model finds no spot.
        geant(w, x, y, z, "lampadaire_courbe", r);
        // Gisant à côté : le falot au sol et une dalle tombée.
        poseBloc(w, x + 1, y, z + 1, falot(false));
        poseBloc(w, x - 1, y, z - 1, demi(class_2246.field_10351, false));
    }

    /** Brasero. */
    private static void brasero(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "brasero", r);
    }

    /** Pile de planches. */
    private static void pileDeBuches(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "pile_planches", r);
    }

    /** Échelle appuyée. */
    private static void echelleAppuyee(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "echelle", r);
    }

    /** Tas de gravats : blocs épars + un bloc en équilibre au sommet. */
    private static void tasDeGravats(class_3218 w, int x, int y, int z, Random r) {
        // Blocs variés épars sur la zone.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (r.nextInt(5) != 0)
                    poseBloc(w, x + dx, y, z + dz,
                            r.nextBoolean() ? class_2246.field_10255.method_9564()
                                    : class_2246.field_10445.method_9564());
        // Un bloc empilé au centre, un autre en équilibre au-dessus.
        poseBloc(w, x, y + 1, z, class_2246.field_10255.method_9564());
        // The top block shifts by -1 to 1 in x, so it can sit over an empty cell beside the centre
        // stack.
        poseBloc(w, x + r.nextInt(3) - 1, y + 2, z, class_2246.field_10416.method_9564());
        // Quelques morceaux au sol (demi-blocs) pour l'illusion de chute.
        for (int i = 0; i < 3; i++)
            poseBloc(w, x + r.nextInt(7) - 3, y, z + r.nextInt(7) - 3,
                    demi(class_2246.field_10351, false));
    }

    /** Arceau d'entrée fleuri. */
    private static void arceauFleuri(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "arche_fleurie", r);
    }

    /**
     * Escalier extérieur : <b>4 marches</b> sur <b>contre-marches</b> en bloc
     * plein, et un <b>palier</b> final avec poteaux et falot.
     */
    private static void marches(class_3218 w, int x, int y, int z, Random r) {
        class_2350 montee = r.nextBoolean() ? class_2350.field_11043 : class_2350.field_11035;
        // Rising north goes toward negative z, hence pas = -1; each step i sits one cell further
        // along the climb.
        int pas = montee == class_2350.field_11043 ? -1 : 1;  // le long de l'axe de montée
        class_2680 pierre = class_2246.field_10056.method_9564();
        for (int i = 0; i < 4; i++) {
            int zz = z + pas * i;
            // Step i stands on i full blocks, so step 0 rests on the ground and step 3 on three
            // risers.
            for (int yy = y; yy < y + i; yy++) ligneX(w, x - 1, x + 1, yy, zz, pierre);  // contre-marche pleine
            ligneX(w, x - 1, x + 1, y + i, zz,
                    marche(class_2246.field_10392, montee, false));
        }
        // Le palier en haut, pierre pleine sous les pieds, avec ses poteaux.
        int zp = z + pas * 4;
        // The landing is 3 wide and 2 deep (zp and zp + pas), solid up to y + 3, level with the
        // last step. plaque sorts its corners, so a negative pas works too.
        for (int yy = y; yy <= y + 3; yy++) plaque(w, x - 1, zp, x + 1, zp + pas, yy, pierre);
        // Posts stand at y + 4 on top of the landing, one cell outside its width at x ± 2.
        poseBloc(w, x - 2, y + 4, zp, poteau(class_2246.field_10620));
        poseBloc(w, x + 2, y + 4, zp, poteau(class_2246.field_10620));
        poseBloc(w, x, y + 4, zp + pas, falot(false));
    }

    /** Terrasse de café : platelage, trois tables à parasol avec tabouret,
        un pot et un falot. */
    private static void terrasseDeCafe(class_3218 w, int x, int y, int z, Random r) {
        // The deck is 5 by 4, from x - 2 to x + 2 and z - 2 to z + 1, one layer at y: 20 blocks.
        plaque(w, x - 2, z - 2, x + 2, z + 1, y, planche());
        // Trois tables à parasol, chacune avec son tabouret-marche.
        for (int i = 0; i < 3; i++) {
            // Tables stand at x - 2, x and x + 2, each set at z - 1 or z.
            int tx = x - 2 + i * 2, tz = z - 1 + r.nextInt(2);
            poseBloc(w, tx, y + 1, tz, poteau(class_2246.field_10620));   // mât, terrasse dessous
            poseBloc(w, tx, y + 2, tz, class_2246.field_10484.method_9564()); // table
            poseBloc(w, tx, y + 3, tz, poteau(class_2246.field_10620));
            poseBloc(w, tx, y + 4, tz, toile(r));  // toile du parasol
            poseBloc(w, tx + 1, y + 4, tz, toile(r));
            poseBloc(w, tx, y + 4, tz + 1, toile(r));
            // The stool goes at tz + 1, which stays within the deck rows; its x can reach x - 3 or
            // x + 3, one past the deck edge.
            int ax = tx + (r.nextBoolean() ? 1 : -1);
            poseBloc(w, ax, y + 1, tz + 1, marche(class_2246.field_10563, sens(r), false)); // tabouret
        }
        // Un pot, un falot au coin de la terrasse.
        poseBloc(w, x + 2, y + 1, z - 2, pot(r));
        poseBloc(w, x - 2, y + 1, z + 1, falot(false));
    }

    /** Passerelle. */
    private static void passerelle(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "passerelle", r);
    }

    /**
     * Mirador : trois pieds de bois et un pilier de planches, plancher à +6
     * percé au-dessus de l'échelle, garde-corps nord et ouest, toit de toile.
     */
    private static void tourDeGuet(class_3218 w, int x, int y, int z, Random r) {
        class_2680 fut = bille(class_2246.field_10436, class_2350.class_2351.field_11052);
        // Trois pieds-droits de 6.
        colonne(w, x - 1, y, y + 5, z - 1, fut);
        colonne(w, x + 1, y, y + 5, z - 1, fut);
        colonne(w, x - 1, y, y + 5, z + 1, fut);
        // The planks pillar is two higher than the legs and reaches the railing level y + 7.
        colonne(w, x + 1, y, y + 7, z + 1, planche()); // le pilier de l'échelle (sud-est)
        // Plancher d'observation à y+6, percé au-dessus de l'échelle.
        plaque(w, x - 1, z - 1, x + 1, z + 1, y + 6, planche());
        poseBloc(w, x + 1, y + 6, z, class_2246.field_10124.method_9564());
        // Garde-corps au nord et à l'ouest.
        for (int dx = -1; dx <= 1; dx++)
            poseBloc(w, x + dx, y + 7, z - 1, barriere(class_2246.field_10020, false, true));
        // The first loop already covered the corner (x - 1, z - 1), so the west side only needs z
        // and z + 1.
        poseBloc(w, x - 1, y + 7, z, barriere(class_2246.field_10020, true, false));
        poseBloc(w, x - 1, y + 7, z + 1, barriere(class_2246.field_10020, true, false));
        // Toit de toile à y+9, un mât au coin nord-ouest.
        ligneX(w, x - 1, x + 1, y + 9, z - 1, toile(r));
        ligneX(w, x - 1, x + 1, y + 9, z, toile(r));
        colonne(w, x - 1, y + 8, y + 8, z - 1, poteau(class_2246.field_10020));
        // Échelle contre le pilier de planches, jusqu'au plancher.
        for (int yy = y; yy <= y + 7; yy++)
            poseBloc(w, x + 1, yy, z, echelon(class_2350.field_11043));
        poseBloc(w, x, y + 7, z + 1, falot(false)); // le guetteur voit clair
    }

    /** Tas de cageots. */
    private static void escalierDeCaisses(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "cageots", r);
    }

    /** Flaque : quelques cases d'eau dans le sol, aux bords boueux. */
    private static void flaque(class_3218 w, int x, int y, int z, Random r) {
        // There are 2 to 4 water cells, each within one cell of the centre and sunk to y - 1, one
        // below the base.
        int n = 2 + r.nextInt(3);
        for (int i = 0; i < n; i++) {
            int fx = x + r.nextInt(3) - 1, fz = z + r.nextInt(3) - 1;
            // Cells are written in order, so a later cell's edge may replace an earlier water
            // cell; a repeated position is simply written twice.
            poseBloc(w, fx, y - 1, fz, class_2246.field_10382.method_9564());
            // Bords autour de la case d'eau.
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    // Each of the eight neighbours turns to edge material with a chance of one in
                    // three.
                    if (r.nextInt(3) == 0)
                        poseBloc(w, fx + dx, y - 1, fz + dz,
                                r.nextBoolean() ? class_2246.field_10253.method_9564() : terre());
                }
        }
    }

    /** Ruche. */
    private static void ruche(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "ruche", r);
    }

    /** Portail de cour. */
    private static void portail(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "portail", r);
    }

    private static void bancSeul(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "banc", r);
    }

    /** Borne de rue. */
    private static void borne(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "borne", r);
    }

    private static void sacsDeGrain(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "sacs_grains", r);
    }

    private static void caisseCassee(class_3218 w, int x, int y, int z, Random r) {
        // One nextBoolean is drawn before the model's own draws.
        geant(w, x, y, z, r.nextBoolean() ? "caisse_cassee" : "tonneau", r);
    }

    /** Boîte aux lettres + pot + un bloc au pied. */
    private static void boiteAuxLettres(class_3218 w, int x, int y, int z, Random r) {
        // The pot and the block are placed even when the model finds no spot.
        geant(w, x, y, z, "boite_aux_lettres", r);
        poseBloc(w, x + 1, y, z, pot(r));
        poseBloc(w, x - 1, y, z + 1, class_2246.field_10393.method_9564());
    }

    /** Trace de passage : bande de dalles et de bordures, méandrée. */
    private static void traceDePassage(class_3218 w, int x, int y, int z, Random r) {
        boolean selonX = r.nextBoolean();
        // The path is 6 to 10 cells long. The drift moves sideways by one with a chance of one in
        // three per cell and is never reset.
        int lg = 6 + r.nextInt(5);
        int derive = 0;
        for (int i = 0; i < lg; i++) {
            if (r.nextInt(3) == 0) derive += r.nextBoolean() ? 1 : -1; // le chemin dévie
            int px = selonX ? x + i : x + derive;
            int pz = selonX ? z + derive : z + i;
            // Empreinte : une bande qui change de matière (dalle/bordure).
            class_2680 sol = r.nextInt(4) == 0 ? bordure() : pave();
            // Sunk to y - 1, one below the base, like the puddle.
            poseBloc(w, px, y - 1, pz, sol);
            if (r.nextInt(3) == 0) poseBloc(w, px + (selonX ? 0 : 1), y - 1, pz + (selonX ? 1 : 0),
                    bordure()); // bord élargi
        }
    }

    /** Petite conduite extérieure aérienne sur supports. */
    private static void tuyauterie(class_3218 w, int x, int y, int z, Random r) {
        // Supports stand at i = 0, 3 and 6, under the pipe at y + 1.
        int lg = 5 + r.nextInt(3);          // 5..7 blocs de conduite
        class_2680 tube = class_2246.field_27118.method_9564();
        for (int i = 0; i < lg; i++) {
            poseBloc(w, x + i, y + 1, z, tube);                 // conduite à hauteur de passage
            if (i % 3 == 0) poseBloc(w, x + i, y, z, poteau(class_2246.field_10576)); // supports
        }
        // Un coude ascendant + une tête au bout.
        colonne(w, x + lg - 1, y + 2, y + 4, z, class_2246.field_27116.method_9564());
        poseBloc(w, x + lg - 1, y + 5, z, class_2246.field_27171.method_9564());
        // One past the riser at x + lg, so the end sticks out beyond the pipe run.
        poseBloc(w, x + lg, y + 4, z, tube);                   // bout de la conduite
        // Un bloc au départ de la conduite, un autre au pied.
        poseBloc(w, x, y + 2, z, class_2246.field_10593.method_9564());
        poseBloc(w, x + 1, y, z + 1, class_2246.field_27119.method_9564());
    }

    /** Fûts et trémie, une clôture trouée devant. */
    private static void cuveRouillee(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "car_futs", r);
        geant(w, x + 3, y, z + 2, "car_futs", r);
        geant(w, x - 2, y, z + 3, "car_tremie", r);
        // Fence cells from dx -1 to 4 are each kept with a chance of three in four, on z - 2, in
        // front of three models that may each shift or be skipped on its own.
        for (int dx = -1; dx <= 4; dx++) if (r.nextInt(4) != 0)
            poseBloc(w, x + dx, y, z - 2, barriere(class_2246.field_10576, false, true));
        poseBloc(w, x + 1, y, z + 4, class_2246.field_10593.method_9564());
        poseBloc(w, x - 1, y, z - 1, demi(class_2246.field_10351, false));
    }

    /** Tente. */
    private static void tente(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "tente", r);
    }

    /** Râtelier (billot). */
    private static void ratelier(class_3218 w, int x, int y, int z, Random r) {
        geant(w, x, y, z, "billot", r);
    }

    /** Tas de minerai : gravier, rochers et terre, reliés par une voie. */
    private static void tasDeMinerai(class_3218 w, int x, int y, int z, Random r) {
        // Each model call searches and reserves on its own, so the heap can lose any of its parts.
        geant(w, x, y, z, "car_tas_gravier", r);       // le tas de graviers
        geant(w, x + 4, y, z + 1, "car_rochers", r);   // les rochers
        geant(w, x - 3, y, z + 3, "car_tas_terre", r);
        // Voie de chantier entre les tas.
        for (int dz = -3; dz <= 3; dz++) if (r.nextInt(6) != 0)
            poseBloc(w, x + 2, y, z + dz, class_2246.field_10167.method_9564());
        poseBloc(w, x + 2, y, z + 4, demi(class_2246.field_10351, false));
        poseBloc(w, x - 1, y, z - 2, class_2246.field_10255.method_9564());
    }

    /** Carrière en paliers : gradins de tailles décroissantes. */
    private static void palierDeCarriere(class_3218 w, int x, int y, int z, Random r) {
        // Gradins successifs, chacun rétréci de 1.
        for (int etage = 0; etage < 3; etage++) {
            // Half widths 5, 4 and 3 give tiers of 11 by 11, 9 by 9 and 7 by 7, 251 blocks before
            // gravel. Gravel replaces rock only on the north edge (z - lg) of each tier.
            int lg = 5 - etage;
            plaque(w, x - lg, z - lg, x + lg, z + lg, y + etage, roche());
            // Gravier épars sur le bord du gradin.
            for (int i = 0; i < 4; i++)
                poseBloc(w, x - lg + r.nextInt(lg * 2 + 1), y + etage, z - lg,
                        class_2246.field_10255.method_9564());
        }
        // La rampe d'accès + du gravier au sommet.
        geant(w, x + 6, y, z, "car_rampe", r);
        // The top tier is at y + 2, so these cells at y + 3 sit on it.
        poseBloc(w, x, y + 3, z, class_2246.field_10255.method_9564());
        poseBloc(w, x + 1, y + 3, z + 1, class_2246.field_10255.method_9564());
    }

    /**
     * UN segment de rempart (7 de large) : mur double de 3 de haut, créneaux
     * épars, chemin de ronde en dalles, contrefort en gradins à l'ouest et un
     * falot au milieu.
     */
    private static void rempart(class_3218 w, int x, int y, int z, Random r) {
        class_2680 mur = class_2246.field_10056.method_9564();
        class_2680 use = class_2246.field_10416.method_9564();
        int demiLg = 3;
        // Seven columns, dx from -3 to 3; crenels can only fall on dx = -2, 0 and 2.
        for (int dx = -demiLg; dx <= demiLg; dx++) {
            // Only the outer row z draws the alternative block, one time in five. The inner row z
            // + 1 is always plain and carries the slab walkway at y + 3.
            colonne(w, x + dx, y, y + 2, z, r.nextInt(5) == 0 ? use : mur);
            colonne(w, x + dx, y, y + 2, z + 1, mur);
            // Créneaux, une case sur deux, parfois tombés.
            if (Math.abs(dx) % 2 == 0 && r.nextInt(6) != 0)
                poseBloc(w, x + dx, y + 3, z, mur);
            poseBloc(w, x + dx, y + 3, z + 1, demi(class_2246.field_10131, false));
        }
        // Contrefort en gradins à l'ouest.
        for (int i = 0; i < 3; i++)
            colonne(w, x - demiLg - 1, y, y + 2 - i, z + 1 + i, mur);
        // This is placed whatever the crenel roll gave at dx = 0, so the lantern above always has
        // a block under it.
        poseBloc(w, x, y + 3, z, mur);
        poseBloc(w, x, y + 4, z, falot(false));
        // One block past the wall's east end at x + 3.
        poseBloc(w, x + demiLg + 1, y, z, use);
    }

    // =========================================================================
    //  Rapport
    // =========================================================================

    /**
     * Le budget, par lieu : {@code id=tâches/blocs} — tâches enfilées et
     * blocs posés.
     */
    public static String rapport() {
        // Places follow Lieux.TOUS order, and an id with no entry shows 0/0. A place with 3 tasks
        // and 120 blocks appends id=3/120 followed by a space, so the string ends with a space.
        StringBuilder s = new StringBuilder();
        for (Lieux.Lieu l : Lieux.TOUS)
            s.append(l.id).append('=')
                    .append(COMBIEN.getOrDefault(l.id, 0)).append('/')
                    .append(BLOCS.getOrDefault(l.id, 0)).append(' ');
        return s.toString();
    }
}

package gg.solvenor.blastpunk.world;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The standing layout of the isle. Orchestration lives here; the geometry of
 * each kind of place lives where it belongs —
 * <ul>
 *   <li>{@link Terrain} — the ground height;</li>
 *   <li>{@link Lieux} — the places and their surfaces;</li>
 *   <li>{@link Cascades} — the waterfalls and their basins.</li>
 * </ul>
 * What remains here is the build order : the basins are carved first, each
 * place then receives its buildings, its edge trees and its chests, then the
 * markers and finally the groves, tile by tile.
 *
 * <p>Everything is seeded : the same seed gives the same isle.
 *
 * <p>The work is queued and cut in slices of a few milliseconds per tick. A
 * task that throws is retried once at the end of the queue; a second failure
 * counts it as lost.
 */
public final class MapBuilder {

    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-carte");

    /** Block-update flags for mass placement : clients notified, no neighbour shape updates. */
    private static final int FLAGS = 18;
    /** Building time allowed per tick, in milliseconds. */
    private static final long BUDGET_MS = 20L;

    private MapBuilder() {}

    /** A unit of building work. {@code reprise} means it already failed once. */
    private record Tache(String nom, Runnable travail, boolean reprise) {}

    /**
     * Shared by every build: batis clears it, so a new build drops whatever the previous one had
     * not yet cut.
     */
    private static final ArrayDeque<Tache> FILE = new ArrayDeque<>();
    private static class_3218 monde;
    private static int batiments, coffres, perdues, serres, jalons;
    private static long depart;
    private static boolean annonce;

    private static int horloge;

    private static void enfile(String nom, Runnable travail) {
        FILE.add(new Tache(nom, travail, false));
    }

    /** Plans the isle of the given seed and starts the cutting. */
    public static void batis(class_3218 w, long graine) {
        // Places are laid out again for the seed in progress.
        gg.solvenor.blastpunk.world.Lieux.dispose(graine);

        monde = w;
        FILE.clear();
        batiments = coffres = perdues = serres = jalons = 0;
        depart = System.currentTimeMillis();
        annonce = false;
        // Every draw from r happens here, at planning time, in a fixed order. Tasks therefore get
        // the same numbers whatever tick they run on, and adding or moving a draw changes the isle
        // for every seed.
        Random r = new Random(graine ^ 0x5CA5CADEL);

        // Waterfall basins first.
        for (Cascades.Chute c : Cascades.actives()) {
            Cascades.calcule(c);
            enfile("cascade " + (int) c.bassin.field_1352 + "/" + (int) c.bassin.field_1350,
                    () -> Cascades.creuse(monde, c));
        }

        for (Lieux.Lieu l : Lieux.TOUS) {
            // Buildings of the place, biggest footprint first.
            String[] g = l.geants;
            // The indexes are sorted, not the models, so i still names the model's slot and its
            // share of the circle. Only the queue order and the order of the draws follow the
            // footprint.
            Integer[] ordre = new Integer[g.length];
            for (int i = 0; i < g.length; i++) ordre[i] = i;
            Arrays.sort(ordre, (ia, ib) ->
                    Integer.compare(emprise(g[ib]), emprise(g[ia])));

            for (int k = 0; k < g.length; k++) {
                int i = ordre[k];
                String modele = g[i];
                int[] place = Decors.emplacement(l, i);
                // Spreads the buildings evenly around the circle, with up to 0.6 rad of jitter.
                // The distance is 34 to 62 % of the radius, e.g. 17 to 31 blocks for a radius of
                // 50.
                double angle = Math.PI * 2 * i / g.length + r.nextDouble() * 0.6;
                double distance = l.rayon * (0.34 + r.nextDouble() * 0.28);
                float lacet = lacet(r);
                enfile(l.id + " · bâtiment " + modele,
                        () -> batiment(l, modele, place, angle, distance, lacet));
            }

            // Seeds are drawn now and each task builds its own Random, so a retried task replays
            // the same trees and chests.
            long grainLieu = r.nextLong();
            enfile(l.id + " · lisière", () -> lisiere(l, new Random(grainLieu)));
            long grainCoffres = r.nextLong();
            enfile(l.id + " · coffres", () -> poseCoffres(l, new Random(grainCoffres)));
        }

        // Themed markers.
        for (Jalons.Jalon j : Jalons.tous())
            enfile("jalon " + j.sorte + " · " + j.x + "/" + j.z, () -> Jalons.pose(monde, j));
        // Counts the markers queued, not the ones that landed.
        jalons = Jalons.tous().length;

        // Groves last, one task per 48-block tile.
        Bosquets.remetACompter();
        // Half the side, rounded up to whole tiles: 1000 / 2 / 48 = 10.4 gives 11 tiles, so bord
        // is 528 and there are 22 × 22 = 484 grove tasks.
        int bord = (int) Math.ceil(taille() / 2.0 / 48.0) * 48;
        long grainBois = r.nextLong();
        for (int tz = -bord; tz < bord; tz += 48) {
            for (int tx = -bord; tx < bord; tx += 48) {
                // Copies for the lambda, which needs effectively final values.
                int fx = tx, fz = tz;
                enfile("bois " + fx + "/" + fz, () -> Bosquets.tuile(monde, fx, fz, grainBois));
            }
        }

        LOG.info("carte {} : {} tâches en file", Long.toHexString(graine), FILE.size());
        // A first, larger slice right away.
        vide(60L);
    }

    /** Empties a slice of the file, and says once there is nothing left to cut. */
    public static void tick(MinecraftServer serveur) {
        // Nothing to do before the first batis.
        if (monde == null) return;

        if (!FILE.isEmpty()) {
            vide(BUDGET_MS);
            // The summary goes out once, on the tick that empties the file. Mist starts only on
            // the following ticks.
            if (FILE.isEmpty() && !annonce) {
                annonce = true;
                LOG.info("carte bâtie en {} ms — {} bâtiments, {} coffres, {} jalons ({} blocs), {} bâtiment(s) sans place, {} tâche(s) perdue(s)",
                        System.currentTimeMillis() - depart, batiments, coffres,
                            jalons, gg.solvenor.blastpunk.world.Jalons.blocs(), serres, perdues);
                Bosquets.bilan();
            }
            return;
        }

        brume();
    }

    /** Keeps cutting for at most {@code budgetMs} of the tick. */
    private static void vide(long budgetMs) {
        // The deadline is checked only between tasks, so one long task can overrun the slice.
        long fin = System.nanoTime() + budgetMs * 1_000_000L;
        while (!FILE.isEmpty() && System.nanoTime() < fin) {
            Tache t = FILE.poll();
            try {
                t.travail().run();
            } catch (RuntimeException e) {
                if (t.reprise()) {
                    perdues++;
                    LOG.warn("tâche de carte perdue — {}", t.nom(), e);
                } else {
                    FILE.addLast(new Tache(t.nom(), t.travail(), true));
                }
            }
        }
    }

    /** Tasks that failed twice during this build. */
    public static int perdues() { return perdues; }

    /** {@code true} once the file is empty. */
    public static boolean pret() { return FILE.isEmpty(); }

    /**
     * A quarter turn plus a tilt of 1 to 7 degrees either way, never zero: nextInt(4) = 2 with
     * petit = -3 gives 177.
     */
    private static float lacet(Random r) {
        float petit = 1 + r.nextInt(7);
        if (r.nextBoolean()) petit = -petit;
        return r.nextInt(4) * 90f + petit;
    }

    private static boolean loinDesCascades(int x, int z, double rayon) {
        for (Cascades.Chute c : Cascades.actives()) {
            // Only falls of height 8 or more keep things away.
            if (c.chute < 8) continue;
            double dx = x - c.bassin.field_1352;
            double dz = z - c.bassin.field_1350;
            if (dx * dx + dz * dz < rayon * rayon) return false;
        }
        return true;
    }

    // ── Landed structures ───────────────────────────────────────────────

    /** Footprint area of the model — biggest first. */
    private static int emprise(String modele) {
        Geants.Coque c = Geants.coque(modele);
        // An unknown model counts as area 0 and is built last.
        return c == null ? 0 : c.sx() * c.sz();
    }

    /**
     * Places a building of the place. With a {@code place} slot, it stands
     * on that slot, turned to the quarter given by the slot's dominant axis.
     * Without a slot, it goes at the given angle and distance from the centre.
     */
    private static void batiment(Lieux.Lieu l, String modele, int[] place,
                                 double angle, double distance, float lacet) {
        int gx, gz;
        if (place != null) {
            gx = l.x + place[0];
            gz = l.z + place[1];
            // Quarter turn from the slot, the small random tilt is kept.
            float travers = lacet - Math.round(lacet / 90f) * 90f;
            // The slot's dominant axis picks the quarter, and a tie counts as the x axis. E.g.
            // slot (−10, 4) gives quarter 1, which is 90° plus the tilt.
            int quart = Math.abs(place[0]) >= Math.abs(place[1])
                    ? (place[0] < 0 ? 1 : 3)
                    : (place[1] < 0 ? 2 : 0);
            lacet = quart * 90f + travers;
        } else {
            gx = l.x + (int) Math.round(Math.cos(angle) * distance);
            gz = l.z + (int) Math.round(Math.sin(angle) * distance);
        }
        if (!loinDesCascades(gx, gz, 18)) {
            // Too close to a waterfall : the mirrored position is tried
            // before giving up.
            if (place != null) { gx = l.x - place[0]; gz = l.z - place[1]; }
            else { gx = l.x - (int) Math.round(Math.cos(angle) * distance);
                   gz = l.z - (int) Math.round(Math.sin(angle) * distance); }
            // The mirror goes through the place's centre. If it is too close as well, the building
            // is dropped and serres does not count it.
            if (!loinDesCascades(gx, gz, 18)) return;
        }

        Geants.Coque c = Geants.coque(modele);
        // Without a hull, the building is taken as 16 × 16 around its position.
        int demiX = c == null ? 8 : c.sx() / 2;
        int demiZ = c == null ? 8 : c.sz() / 2;

        int[] libre = pousse(l, gx, gz, demiX, demiZ, lacet);
        if (libre == null) { serres++; return; }
        gx = libre[0]; gz = libre[1];

        int y = Terrain.hauteurSol(gx, gz) + 1;
        // gx/gz is the centre; the corner is half a footprint back on each axis.
        class_2338 coin = new class_2338(gx - demiX, y, gz - demiZ);
        // The footprint is reserved only when pose succeeds, so a failed building leaves its
        // ground to the next ones.
        if (Geants.pose(monde, coin, modele, lacet, 1.0f) >= 0) {
            batiments++;
            Emprises.reserve(gx, gz, demiX, demiZ, lacet, 0);
        }
    }

    /**
     * Shifts a position radially and tangentially, up to 18 blocks, until the
     * rotated model fits on dry land away from the waterfalls, or returns
     * {@code null}.
     */
    private static int[] pousse(Lieux.Lieu l, int gx, int gz,
                                int hx, int hz, float lacet) {
        // The first position is checked for a free footprint only, not for height or waterfalls.
        if (Emprises.libre(gx, gz, hx, hz, lacet, 3.0))
            return new int[]{gx, gz};
        double dx = gx - l.x, dz = gz - l.z;
        double n = Math.sqrt(dx * dx + dz * dz);
        // Unit vector pointing outward from the place's centre. A position within half a block of
        // the centre is pushed along +x.
        double ux = n < 0.5 ? 1 : dx / n, uz = n < 0.5 ? 0 : dz / n;
        // Outward, then the two tangents, then inward, so at each distance the outward shift wins.
        // Up to 18 × 4 = 72 tries.
        double[][] sens = {{ux, uz}, {-uz, ux}, {uz, -ux}, {-ux, -uz}};
        for (int d = 1; d <= 18; d++) {
            for (double[] v : sens) {
                int x = gx + (int) Math.round(v[0] * d);
                int z = gz + (int) Math.round(v[1] * d);
                if (Terrain.hauteurSol(x, z) <= 61) continue;
                if (!loinDesCascades(x, z, 18)) continue;
                if (Emprises.libre(x, z, hx, hz, lacet, 3.0))
                    return new int[]{x, z};
            }
        }
        return null;
    }

    /**
     * Trees around the edge of the place, beyond its buildings, on plain
     * surface only.
     */
    private static void lisiere(Lieux.Lieu l, Random r) {
        // 13 to 19 trees.
        int combien = 13 + r.nextInt(7);
        double porte = l.rayon + 25;
        // Starts three blocks past the furthest building within rayon + 25, and never inside 1.06
        // × the radius. This local hides the build start field, which stays unchanged.
        double depart = Math.max(l.rayon * 1.06,
                Emprises.rayonBati(l.x, l.z, porte) + 3);
        for (int i = 0; i < combien; i++) {
            double angle = Math.PI * 2 * i / combien + r.nextDouble() * 0.5;
            // E.g. radius 50: from at least 53 blocks out, up to 21 blocks further.
            double d = depart + r.nextDouble() * (l.rayon * 0.42);
            int ax = l.x + (int) Math.round(Math.cos(angle) * d);
            int az = l.z + (int) Math.round(Math.sin(angle) * d);
            String modele = Geants.ARBRES[r.nextInt(Geants.ARBRES.length)];
            Geants.Coque c = Geants.coque(modele);
            int demiX = c == null ? 4 : c.sx() / 2;
            int demiZ = c == null ? 4 : c.sz() / 2;
            float lacet = lacet(r);
            // A tree whose footprint is taken is pushed outward along its
            // ray, by up to 8 blocks.
            int recul = 0;
            // Tries the drawn spot and eight further ones outward. If none is free, recul ends at
            // 9 and the tree is skipped.
            while (recul <= 8 && !Emprises.libre(ax, az, demiX, demiZ, lacet, 1.0)) {
                recul++;
                ax = l.x + (int) Math.round(Math.cos(angle) * (d + recul));
                az = l.z + (int) Math.round(Math.sin(angle) * (d + recul));
            }
            if (recul > 8) continue;
            int sol = Terrain.hauteurSol(ax, az);
            if (sol <= 61) continue;
            if (Lieux.surface(ax, az) != 0) continue;
            if (!loinDesCascades(ax, az, 14)) continue;
            if (Geants.pose(monde, new class_2338(ax - demiX, sol + 1, az - demiZ),
                            modele, lacet, 1.0f) >= 0) {
                batiments++;
                Emprises.reserve(ax, az, demiX, demiZ, lacet, 1);
            }
        }

        // Small scenes, queued as further tasks.
        Decors.enfile(monde, l, r, travail -> enfile(l.id + " · scénette", travail));
    }

    /** Fills the place's interiors with chests. */
    private static void poseCoffres(Lieux.Lieu l, Random r) {
        coffres += Interieurs.garnit(monde, l, r);
    }

    /** Mist at the foot of the big waterfalls. */
    private static void brume() {
        // horloge counts only ticks after the build; 40 ticks is two seconds at 20 ticks per
        // second.
        if (++horloge % 40 != 0) return; // every two seconds
        for (Cascades.Chute c : Cascades.actives()) {
            if (c.chute < 8) continue;
            class_243 p = Cascades.brume(c);
            BlastNet.autour(monde, class_2338.method_49638(p),
                    new BlastNet.WorldFx(p,
                            c.rose ? "aura_chaleur_sang" : "aura_chaleur_glace", 3.5f,
                            c.rose ? BlastRarity.RARE.couleur : 0xC9F2FF, 45));
        }
    }

    /** Points of interest broadcast to the client. */
    public static List<BlastNet.Poi> poi() {
        List<BlastNet.Poi> out = new ArrayList<>(Lieux.TOUS.length);
        for (Lieux.Lieu l : Lieux.TOUS)
            out.add(new BlastNet.Poi(l.id, l.x, l.z, l.genre, l.richesse));
        return out;
    }

    /** Side of the isle, in blocks. */
    public static double taille() {
        return 1000.0;
    }

    /** Centre of the isle. */
    public static class_243 centre() {
        return class_243.field_1353;
    }
}

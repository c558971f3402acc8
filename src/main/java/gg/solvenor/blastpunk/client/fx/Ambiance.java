/*
 * Keeps a client-side pool of ambient particles around the player and draws them. tick() ages and
 * moves every grain through bouge() and drops the expired or landed ones. Unless
 * BlastClientState.enVol() is true, it then picks a kind from the nearest point of interest via
 * genreIci() and sows new grains with seme(). dessine() copies the pool and draws it in two
 * passes, additive kinds first and covering kinds second, blending precedent and pos with the
 * frame delta. The GRAINS list is the only shared state, and every access to it is synchronized on
 * the list itself.
 */
package gg.solvenor.blastpunk.client.fx;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Atmosphère vivante du monde : pétales qui dérivent, papillons, vapeur
 * qui monte, embruns de cascade, lucioles, poussière, braises, pollen.
 *
 * Ces grains sont purement client, semés autour du joueur. Le genre vient
 * du lieu le plus proche (dans un rayon de {@link #RAYON_LIEU}) ; hors de
 * tout lieu, c'est le pollen.
 */
@Environment(EnvType.CLIENT)
final class Ambiance {

    private Ambiance() {}

    // ---- Genres de grains ----
    static final int PETALE = 0;       // tombe en tournant, ancré au sol
    static final int PAPILLON = 1;     // slalom horizontal en battement
    static final int VAPEUR = 2;       // gerbe opaque qui monte et s'étale
    static final int EMBRUN = 3;       // gouttelette + trainée pâle, gravité
    static final int LUCIOLE = 4;      // erre doucement, halo pulsé
    static final int POUSSIERE = 5;    // dérive lente, plus claire au soleil
    static final int BRAISE = 6;       // monte en crépitant, éclat d'étoile
    static final int POLLEN = 7;       // dérive diffuse

    // ---- Réglages ----
    private static final int[] CIBLE = {140, 26, 60, 120, 90, 110, 70, 55};
    /**
     * Base lifetime per kind. seme draws the actual life as VIE/2 plus noise times VIE, so a petal
     * whose noise is 0.5 lives 115 + 115 = 230 ticks.
     */
    private static final int[] VIE = {230, 400, 90, 60, 320, 260, 90, 300}; // ticks
    /**
     * genreIci compares this squared against horizontal distance only, so a place's height
     * difference never matters.
     */
    private static final double RAYON_LIEU = 52.0;   // portée d'un lieu
    /**
     * seme places each grain at a horizontal distance of 4 plus noise times 17 from the eye, which
     * puts it in a ring starting 4 blocks out.
     */
    private static final double SEMIS = 17.0;        // éclosion autour du joueur
    /**
     * Grains sown per tick while the pool is below target. Each seme call may still bail out and
     * sow nothing.
     */
    private static final int PAR_TICK = 3;           // grains semés par tick

    @Environment(EnvType.CLIENT)
    private static final class Grain {
        int genre;
        class_243 pos;
        /**
         * Position before the last bouge call. interpole blends it with pos for smooth motion
         * between ticks, and the trails of embrun and braise start from it.
         */
        class_243 precedent;
        class_243 vitesse;
        double phase;     // pour l'erre des battements / pulsations
        double taille;
        int couleur;      // argb
        int age;
        int vie;
        /**
         * Ground height read once at sowing and never updated, so a grain that drifts over a slope
         * is still judged landed against its original column.
         */
        double sol;       // cote du sol tenu au semis
        double derive;    // amplitude latérale (pétales)
        /**
         * Read by poussiere to choose a brighter alpha. It is computed once, at the sowing point.
         */
        boolean auSoleil; // tenu au semis -> plus clair
    }

    /**
     * Shared pool. Every read and write locks on this list.
     */
    private static final List<Grain> GRAINS = new ArrayList<>();
    /**
     * Incremented on each seme call and never reset, not even by oublie, so every grain gets a
     * fresh noise seed.
     */
    private static long compteur = 0;

    static int combien() {
        synchronized (GRAINS) {
            return GRAINS.size();
        }
    }

    /** Vide tous les grains. */
    static void oublie() {
        synchronized (GRAINS) {
            GRAINS.clear();
        }
    }

    /**
     * Genre d'ambiance d'un lieu, d'après son nom.
     */
    private static int genreDuLieu(String id) {
        // Any name not listed falls back to POLLEN, the same kind used outside every place.
        return switch (id) {
            case "bourg_bancal", "place_du_podium" -> PETALE;
            case "verger_penche" -> PAPILLON;
            case "grandes_cuves" -> VAPEUR;
            case "cascade_rose" -> EMBRUN;
            case "camp_copeau" -> LUCIOLE;
            case "mine_ouverte", "grand_hangar" -> POUSSIERE;
            case "tour_sauge" -> BRAISE;
            default -> POLLEN;
        };
    }

    /**
     * Two-colour kinds choose with noise channel 7 of the grain's seed. For example, a petal takes
     * the deeper pink when that noise is below 0.35. Every colour carries full alpha in the top
     * byte.
     */
    private static int couleurDuGenre(int genre, long graine) {
        return switch (genre) {
            case PETALE -> BlastFx.bruit(graine, 7) < 0.35 ? 0xFFFF5AC8 : 0xFFFFB3E6;
            case PAPILLON -> BlastFx.bruit(graine, 7) < 0.5 ? 0xFFFF5AC8 : 0xFFA45BFF;
            case VAPEUR -> 0xFFFFF2D8;
            case EMBRUN -> BlastFx.bruit(graine, 7) < 0.6 ? 0xFFFFB3E6 : 0xFFFFF2D8;
            case LUCIOLE -> BlastFx.bruit(graine, 7) < 0.7 ? 0xFFA8F79B : 0xFFFFC93C;
            case POUSSIERE -> 0xFFBDB29C;
            case BRAISE -> BlastFx.bruit(graine, 7) < 0.7 ? 0xFF5CE06B : 0xFFA8F79B;
            default -> 0xFFFFC93C;
        };
    }

    /**
     * The nearest point within RAYON_LIEU wins. Squared distances avoid a square root, and on a
     * tie the earlier entry in BlastClientState.poi is kept.
     */
    private static int genreIci(class_243 ou) {
        int genre = POLLEN;
        double meilleur = RAYON_LIEU * RAYON_LIEU;
        for (BlastNet.Poi p : BlastClientState.poi) {
            double dx = p.x() - ou.field_1352;
            double dz = p.z() - ou.field_1350;
            double d2 = dx * dx + dz * dz;
            if (d2 < meilleur) {
                meilleur = d2;
                genre = genreDuLieu(p.nom());
            }
        }
        return genre;
    }

    // ================= Tic client =================

    static void tick() {
        class_310 mc = class_310.method_1551();
        // Without a world and a player there is nothing to sow against, so even existing grains
        // stay frozen.
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        synchronized (GRAINS) {
            for (Grain g : GRAINS) {
                // precedent must be saved before bouge, or interpolation would have no previous
                // position.
                g.precedent = g.pos;
                bouge(g);
                g.age++;
            }
            // Removal happens after the loop so the list is not modified while it is being
            // iterated. A grain dies when it outlives vie, or when it is moving down and has
            // reached ground level. Fireflies have zero velocity, so only their age removes them.
            GRAINS.removeIf(g -> g.age > g.vie
                    || (g.vitesse.field_1351 < 0 && g.pos.field_1351 <= g.sol + 0.05));
        }
        // Returning here only skips sowing: existing grains keep aging and eventually vanish.
        if (BlastClientState.enVol()) return;

        class_243 oeil = mc.field_1724.method_33571();
        int genre = genreIci(oeil);
        int cible = CIBLE[genre];
        synchronized (GRAINS) {
            // The lock is released before sowing, so the cap can be overshot by up to PAR_TICK -
            // 1. With 139 petals all three are sown, giving 142, but seme still enforces the hard
            // limit of 220.
            if (GRAINS.size() >= Math.min(cible, 220)) return;
        }
        for (int i = 0; i < PAR_TICK; i++) {
            seme(mc, oeil, genre);
        }
    }

    private static void bouge(Grain g) {
        // Phase-shifted time that advances 0.1 per tick, so grains of the same kind do not sway in
        // step.
        double t = g.age * 0.1 + g.phase;
        switch (g.genre) {
            case PETALE -> {
                double glisse = Math.sin(t) * g.derive;
                // Petals sway sideways by sine and cosine offsets scaled by derive and fall at the
                // constant vertical speed set in seme.
                g.pos = g.pos.method_1031(glisse, g.vitesse.field_1351, Math.cos(t * 0.7) * g.derive);
            }
            case PAPILLON -> {
                // slalom horizontal : le cap tourne, le vol ondule
                double monte = Math.sin(t * 2.2) * 0.035;
                g.pos = g.pos.method_1031(g.vitesse.field_1352, monte, g.vitesse.field_1350);
                // The heading turns by 0.035 rad each tick, so a butterfly circles in about 180
                // ticks. The rebuilt velocity keeps a zero vertical part, and the bob comes only
                // from monte.
                double c = Math.cos(0.035), s = Math.sin(0.035);
                g.vitesse = new class_243(g.vitesse.field_1352 * c - g.vitesse.field_1350 * s, 0,
                        g.vitesse.field_1352 * s + g.vitesse.field_1350 * c);
            }
            case VAPEUR -> {
                // monte, s'étale (taille croît côté rendu), ralentit
                g.pos = g.pos.method_1019(g.vitesse);
                // Each tick the velocity is scaled by 0.985 and gains 0.0012 upward. Horizontal
                // drift therefore dies out, while the vertical speed tends to 0.0012 / 0.015 =
                // 0.08.
                g.vitesse = g.vitesse.method_1021(0.985).method_1031(0, 0.0012, 0);
            }
            case EMBRUN -> {
                g.pos = g.pos.method_1019(g.vitesse);
                // Horizontal drag is 0.97 per tick and gravity is 0.018. With an initial rise of
                // 0.16 to 0.32, a droplet climbs for about 9 to 18 ticks before falling back to
                // the ground check in tick.
                g.vitesse = new class_243(g.vitesse.field_1352 * 0.97, g.vitesse.field_1351 - 0.018,
                        g.vitesse.field_1350 * 0.97);
            }
            case LUCIOLE -> {
                // erre lentement autour de son point de semis
                g.pos = g.pos.method_1031(
                        Math.sin(t * 0.8) * 0.02,
                        Math.sin(t * 0.53) * 0.014,
                        Math.cos(t * 0.67) * 0.02);
            }
            case BRAISE -> {
                // monte en crépitant et ralentit
                g.pos = g.pos.method_1031(Math.sin(t) * 0.012, g.vitesse.field_1351, Math.cos(t * 1.3) * 0.012);
                g.vitesse = g.vitesse.method_1021(0.99);
            }
            default -> { // POUSSIERE / POLLEN : dérive lente
                // The slow constant velocity set in seme is perturbed by two small sine terms of
                // different periods.
                g.pos = g.pos.method_1031(g.vitesse.field_1352 + Math.sin(t * 0.4) * 0.006,
                        g.vitesse.field_1351,
                        g.vitesse.field_1350 + Math.cos(t * 0.31) * 0.006);
            }
        }
    }

    private static void seme(class_310 mc, class_243 oeil, int genre) {
        // Seed for this grain. Each channel number passed to BlastFx.bruit gives another value
        // from the same seed.
        long graine = ++compteur * 0x9E3779B1L;
        double a = BlastFx.bruit(graine, 1) * Math.PI * 2;
        // The angle and radius place the grain on a horizontal ring around the eye, between 4 and
        // 21 blocks out.
        double r = 4 + BlastFx.bruit(graine, 2) * SEMIS;
        double x = oeil.field_1352 + Math.cos(a) * r;
        double z = oeil.field_1350 + Math.sin(a) * r;
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        // éclosion sur un chunk chargé seulement
        if (!mc.field_1687.method_8393(bx >> 4, bz >> 4)) return;
        double sol = mc.field_1687.method_8624(class_2902.class_2903.field_13197, bx, bz);
        // Columns whose ground is more than 24 blocks above or below the eye are skipped, for
        // example below a cliff or over a cave.
        if (Math.abs(sol - oeil.field_1351) > 24) return;

        Grain g = new Grain();
        g.genre = genre;
        g.sol = sol;
        g.couleur = couleurDuGenre(genre, graine);
        g.phase = BlastFx.bruit(graine, 3) * Math.PI * 2;
        // The life formula draws around VIE[genre]. With noise 0 a grain gets half of it.
        g.vie = VIE[genre] / 2 + (int) (BlastFx.bruit(graine, 4) * VIE[genre]);
        double h;
        // Each kind sets its starting height h above the ground, its velocity and its size. Petals
        // start highest, 6 to 15 blocks up, because they only fall.
        switch (genre) {
            case PETALE -> {
                h = 6 + BlastFx.bruit(graine, 5) * 9; // part de haut
                g.vitesse = new class_243(0, -0.03 - BlastFx.bruit(graine, 6) * 0.02, 0);
                g.derive = 0.018 + BlastFx.bruit(graine, 8) * 0.022;
                g.taille = 0.055 + BlastFx.bruit(graine, 9) * 0.045;
            }
            case PAPILLON -> {
                h = 1 + BlastFx.bruit(graine, 5) * 2.6;
                double v = 0.03 + BlastFx.bruit(graine, 6) * 0.025;
                double cap = BlastFx.bruit(graine, 8) * Math.PI * 2;
                g.vitesse = new class_243(Math.cos(cap) * v, 0, Math.sin(cap) * v);
                g.taille = 0.085 + BlastFx.bruit(graine, 9) * 0.045;
            }
            case VAPEUR -> {
                h = 0.2 + BlastFx.bruit(graine, 5) * 1.4;
                g.vitesse = new class_243((BlastFx.bruit(graine, 6) - 0.5) * 0.012,
                        0.045 + BlastFx.bruit(graine, 8) * 0.03,
                        (BlastFx.bruit(graine, 10) - 0.5) * 0.012);
                g.taille = 0.28 + BlastFx.bruit(graine, 9) * 0.35;
            }
            case EMBRUN -> {
                h = 0.1 + BlastFx.bruit(graine, 5) * 1.2;
                double lat = 0.05 + BlastFx.bruit(graine, 6) * 0.07;
                double cap = BlastFx.bruit(graine, 8) * Math.PI * 2;
                g.vitesse = new class_243(Math.cos(cap) * lat,
                        0.16 + BlastFx.bruit(graine, 10) * 0.16,
                        Math.sin(cap) * lat);
                g.taille = 0.03 + BlastFx.bruit(graine, 9) * 0.03;
            }
            case LUCIOLE -> {
                h = 0.6 + BlastFx.bruit(graine, 5) * 3.2;
                g.vitesse = class_243.field_1353;
                g.taille = 0.045 + BlastFx.bruit(graine, 9) * 0.03;
            }
            case BRAISE -> {
                h = 0.3 + BlastFx.bruit(graine, 5) * 2.0; // monte depuis le sol
                g.vitesse = new class_243(0, 0.055 + BlastFx.bruit(graine, 6) * 0.045, 0);
                g.taille = 0.04 + BlastFx.bruit(graine, 9) * 0.03;
            }
            default -> { // POUSSIERE / POLLEN
                h = 0.5 + BlastFx.bruit(graine, 5) * 5.0;
                g.vitesse = new class_243((BlastFx.bruit(graine, 6) - 0.5) * 0.014,
                        0.006 + BlastFx.bruit(graine, 8) * 0.01,
                        (BlastFx.bruit(graine, 10) - 0.5) * 0.014);
                g.taille = 0.018 + BlastFx.bruit(graine, 9) * 0.018;
            }
        }
        g.pos = new class_243(x, sol + h, z);
        // Setting precedent equal to pos means the first frame draws no streak from the origin.
        g.precedent = g.pos;
        class_2338 dessus = class_2338.method_49637(x, sol + h, z);
        g.auSoleil = mc.field_1687.method_22348(dessus);

        synchronized (GRAINS) {
            // Hard global cap, checked under the lock again because sowing runs after tick has
            // released it.
            if (GRAINS.size() >= 220) return; // plafond global
            GRAINS.add(g);
        }
    }

    // ================= Rendu =================

    /**
     * Dessin de tous les grains, deux passes : les additifs d'abord
     * (embruns, lucioles, braises, poussière, pollen), puis les couvrants
     * (pétales, papillons, vapeur).
     */
    static void dessine(WorldRenderContext ctx, Matrix4f mat, class_243 oeil,
            float delta, class_243[] repere) {
        List<Grain> grains;
        synchronized (GRAINS) {
            if (GRAINS.isEmpty()) return;
            // A snapshot is drawn so the lock is not held while emitting vertices.
            grains = new ArrayList<>(GRAINS);
        }
        class_4588 lumiere = BlastFx.additif(ctx);
        for (Grain g : grains) {
            // Grains beyond 64 blocks are skipped by comparing the squared distance with 4096.
            if (couvre(g.genre) || g.pos.method_1025(oeil) > 64 * 64) continue;
            // Fraction of life elapsed at this frame. It can pass 1 just before removal, and fondu
            // clamps the result to 0.
            float t = (g.age + delta) / g.vie;
            float k = fondu(t);
            class_243 p = interpole(g, delta);
            switch (g.genre) {
                case EMBRUN -> embrun(lumiere, mat, repere, oeil, g, p, k);
                case LUCIOLE -> luciole(lumiere, mat, repere, g, p, delta, k);
                case BRAISE -> braise(lumiere, mat, repere, oeil, g, p, k);
                default -> poussiere(lumiere, mat, repere, g, p, k);
            }
        }
        // Second pass for covering kinds, drawn after every additive grain.
        class_4588 matiere = BlastFx.couvrant(ctx);
        for (Grain g : grains) {
            if (!couvre(g.genre) || g.pos.method_1025(oeil) > 64 * 64) continue;
            float t = (g.age + delta) / g.vie;
            float k = fondu(t);
            class_243 p = interpole(g, delta);
            switch (g.genre) {
                case PETALE -> petale(matiere, mat, repere, g, p, delta, k);
                case PAPILLON -> papillon(matiere, mat, repere, g, p, delta, k);
                default -> vapeur(matiere, mat, repere, g, p, t, k);
            }
        }
    }

    /** Genres dessinés dans la passe couvrante. */
    private static boolean couvre(int genre) {
        return genre == PETALE || genre == PAPILLON || genre == VAPEUR;
    }

    /**
     * Fades in over the first 12% of life and out over the last 22%. For example, t = 0.06 gives
     * 0.5 and t = 0.89 gives (1 - 0.89) / 0.22 = 0.5.
     */
    private static float fondu(float t) {
        if (t < 0.12f) return t / 0.12f;
        if (t > 0.78f) return Math.max(0, (1 - t) / 0.22f);
        return 1f;
    }

    private static class_243 interpole(Grain g, float delta) {
        // Linear blend: precedent plus delta times the step since precedent.
        return g.precedent.method_1019(g.pos.method_1020(g.precedent).method_1021(delta));
    }

    private static void petale(class_4588 vc, Matrix4f mat, class_243[] repere,
            Grain g, class_243 p, float delta, float k) {
        // quad plat qui tourne sur lui-même en tombant ; sa largeur
        // s'amincit et s'élargit au fil du roulis
        double t = (g.age + delta) * 0.1 + g.phase;
        double roulis = t * 0.6;
        // The width swings between 35% and 100% of taille as the petal rolls, which mimics it
        // turning edge-on.
        double large = g.taille * (0.35 + 0.65 * Math.abs(Math.cos(t * 1.4)));
        double c = Math.cos(roulis), s = Math.sin(roulis);
        // axes du quad tournés par le roulis
        class_243 d = repere[0].method_1021(c).method_1019(repere[1].method_1021(s)).method_1021(large);
        class_243 h = repere[0].method_1021(-s).method_1019(repere[1].method_1021(c)).method_1021(g.taille * 1.25);
        class_243 a = p.method_1020(d).method_1020(h), b = p.method_1019(d).method_1020(h),
                cc = p.method_1019(d).method_1019(h), dd = p.method_1020(d).method_1019(h);
        BlastFx.quadPlat(vc, mat, a, b, cc, dd, g.couleur, 0.92f * k);
    }

    private static void papillon(class_4588 vc, Matrix4f mat, class_243[] repere,
            Grain g, class_243 p, float delta, float k) {
        // deux ailes plates agitées (largeur = sin du battement)
        double t = (g.age + delta) * 0.1 + g.phase;
        double battement = Math.abs(Math.sin(t * 2.2));
        // The wing width never falls below 15% of taille, so a closed butterfly stays visible.
        double large = g.taille * (0.15 + 0.85 * battement);
        class_243 haut = repere[1].method_1021(g.taille * 0.85);
        // aile droite puis gauche
        class_243 cote = repere[0].method_1021(large);
        BlastFx.quadPlat(vc, mat, p, p.method_1019(cote), p.method_1019(cote).method_1019(haut), p.method_1019(haut),
                g.couleur, 0.95f * k);
        BlastFx.quadPlat(vc, mat, p, p.method_1020(cote), p.method_1020(cote).method_1019(haut), p.method_1019(haut),
                g.couleur, 0.95f * k);
        // liseré clair au bout des ailes, légèrement décalé
        class_243 q = p.method_1020(repere[2].method_1021(0.004));
        class_243 bout = repere[1].method_1021(g.taille * 0.22);
        BlastFx.quadPlat(vc, mat, q.method_1019(cote), q.method_1019(cote).method_1019(bout),
                q.method_1019(cote.method_1021(0.6)).method_1019(bout), q.method_1019(cote.method_1021(0.6)),
                0xFFFFF2D8, 0.8f * k);
        BlastFx.quadPlat(vc, mat, q.method_1020(cote), q.method_1020(cote).method_1019(bout),
                q.method_1020(cote.method_1021(0.6)).method_1019(bout), q.method_1020(cote.method_1021(0.6)),
                0xFFFFF2D8, 0.8f * k);
    }

    private static void vapeur(class_4588 vc, Matrix4f mat, class_243[] repere,
            Grain g, class_243 p, float t, float k) {
        // gerbe qui s'étale : un quad plat qui grandit et s'efface en montant
        double taille = g.taille * (0.5 + t * 2.4);
        BlastFx.quadPlat(vc, mat,
                p.method_1020(repere[0].method_1021(taille)).method_1020(repere[1].method_1021(taille)),
                p.method_1019(repere[0].method_1021(taille)).method_1020(repere[1].method_1021(taille)),
                p.method_1019(repere[0].method_1021(taille)).method_1019(repere[1].method_1021(taille)),
                p.method_1020(repere[0].method_1021(taille)).method_1019(repere[1].method_1021(taille)),
                g.couleur, 0.16f * k * (1f - t * 0.6f));
    }

    private static void embrun(class_4588 vc, Matrix4f mat, class_243[] repere,
            class_243 oeil, Grain g, class_243 p, float k) {
        // gouttelette + trainée pâle le long de la trajectoire (ruban additif)
        BlastFx.ruban(vc, mat, oeil, g.precedent, p, g.taille * 0.35,
                g.taille * 0.9, g.couleur, 0f, 0.55f * k);
        BlastFx.rond(vc, mat, repere, p, g.taille, g.couleur, 0.9f * k, 0.35f * k, 6);
    }

    private static void luciole(class_4588 vc, Matrix4f mat, class_243[] repere,
            Grain g, class_243 p, float delta, float k) {
        double t = (g.age + delta) * 0.1 + g.phase;
        // pulse : la lueur s'éteint presque entièrement entre deux éclats
        float clin = (float) Math.pow(Math.max(0, Math.sin(t * 0.9)), 2.0);
        float a = k * (0.2f + 0.8f * clin);
        BlastFx.rond(vc, mat, repere, p, g.taille * 2.6, g.couleur, 0.3f * a, 0f, 6);
        BlastFx.rond(vc, mat, repere, p, g.taille * 0.55, 0xFFFFFF, a, 0.3f * a, 5);
    }

    private static void braise(class_4588 vc, Matrix4f mat, class_243[] repere,
            class_243 oeil, Grain g, class_243 p, float k) {
        // The trail runs from precedent to the interpolated position, then a rotating four-point
        // star and a white core are drawn over it.
        BlastFx.ruban(vc, mat, oeil, g.precedent, p, g.taille * 0.2,
                g.taille * 0.7, g.couleur, 0f, 0.45f * k);
        BlastFx.etoile(vc, mat, repere, p, g.taille, 4,
                g.phase + g.age * 0.08, g.couleur, 0.85f * k);
        BlastFx.rond(vc, mat, repere, p, g.taille * 0.35, 0xFFFFFF, 0.9f * k, 0f, 6);
    }

    private static void poussiere(class_4588 vc, Matrix4f mat, class_243[] repere,
            Grain g, class_243 p, float k) {
        // rond lumineux, plus clair au soleil
        float a = (g.auSoleil ? 0.55f : 0.22f) * k;
        BlastFx.rond(vc, mat, repere, p, g.taille, g.couleur, a, 0f, 5);
    }
}

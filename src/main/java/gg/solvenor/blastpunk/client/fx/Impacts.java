package gg.solvenor.blastpunk.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Retombées des projectiles là où ils percutent.
 *
 * <p>Gerbes de grains sur tout bloc, marque qui s'estompe sur la surface, bouffée de fumée et
 * onde d'impact ; une fleur et ses pétales quand un vivant est touché. {@link #dessine} dessine
 * tout.</p>
 */
@Environment(EnvType.CLIENT)
final class Impacts {

    private Impacts() {
    }

    private static final List<Grain> GRAINS = new ArrayList<>();
    private static final List<Marque> MARQUES = new ArrayList<>();
    private static final List<Bouffee> FUMEES = new ArrayList<>();
    private static final List<Eclat> ECLATS = new ArrayList<>();
    /** Pétales des fleurs : ils tombent, tournent sur eux-mêmes, s'effacent à la fin. */
    private static final List<Petale> PETALES = new ArrayList<>();

    private static final int MAX_GRAINS = 900;
    private static final int MAX_MARQUES = 150;
    private static final int MAX_PETALES = 300;
    /** Une marque d'impact s'estompe sur quelques secondes. */
    private static final long VIE_MARQUE = 10000L;

    /** Horloge des sons de matière : un seul son toutes les 120 ms. */
    private static long dernierSonMs = 0L;

    /** Un grain : ligne qui s'étire le long de sa course. */
    @Environment(EnvType.CLIENT)
    private static final class Grain {
        class_243 pos;
        class_243 precedent;
        class_243 vitesse;
        int age;
        int vie;
        int couleur;
        double taille;
    }

    /** Une trace sur la surface touchée. */
    @Environment(EnvType.CLIENT)
    private record Marque(class_243 pos, class_2350 face, double taille, int couleur, long naissance) {
    }

    /** Une bouffée de fumée qui gonfle et monte. */
    @Environment(EnvType.CLIENT)
    private static final class Bouffee {
        class_243 pos;
        class_243 vitesse;
        int age;
        int vie;
        int couleur;
        double taille;
    }

    /** Une onde d'impact, ou une fleur sur un vivant touché. */
    @Environment(EnvType.CLIENT)
    private static final class Eclat {
        class_243 pos;
        int age;
        int vie;
        int couleur;
        double taille;
        boolean fleur;
        boolean tete;
    }

    /** Un pétale lâché par une fleur : il tombe en virevoltant, tourne sur lui-même, et fane. */
    @Environment(EnvType.CLIENT)
    private static final class Petale {
        class_243 pos;
        class_243 precedent;
        class_243 vitesse;
        double roulis;  // rotation dans le plan de la vue
        double culbute; // rotation qui le fait plat puis de profil, dans sa chute
        double vRoulis;
        double vCulbute;
        double taille;
        int age;
        int vie;
        int couleur;
    }

    /** Nombre d'éclats et de pétales vivants. */
    static int combien() {
        int n;
        // Each list is read under its own lock and no two locks are held together, so the sum is
        // not a single snapshot.
        synchronized (ECLATS) {
            n = ECLATS.size();
        }
        synchronized (PETALES) {
            n += PETALES.size();
        }
        return n;
    }

    // ---- Au tir ---------------------------------------------------------------------------

    /**
     * Un projectile arrive : ses retombées tombent sur le bloc touché, ou au point d'arrivée si
     * aucun bloc n'est touché. Un vivant touché : une fleur, plus grande à la tête, sans son.
     *
     * @param couleur la couleur de l'arme, reprise par l'onde d'impact.
     * @param style   le style du projectile : le style 2 grossit gerbe, marque et onde, le style 4
     *                épaissit la fumée.
     */
    static void au(class_243 de, class_243 fin, int couleur, byte style) {
        class_310 mc = class_310.method_1551();
        // Beyond 128 blocks from the player's eye nothing is spawned, not even the sound.
        if (mc.field_1687 == null || mc.field_1724 == null
                || fin.method_1025(mc.field_1724.method_33571()) > 128 * 128) {
            return;
        }
        // Un vivant touché : une fleur, ni gerbe ni marque.
        class_1309 touche = quiEstLa(mc, fin);
        // A point higher than touche.method_23320() minus 0.28 counts as a head hit.
        if (touche != null) {
            boolean tete = fin.field_1351 > touche.method_23320() - 0.28;
            fleur(fin, tete);
            return;
        }
        // Rayon du départ à l'arrivée pour trouver la face touchée.
        class_3965 tir = mc.field_1687.method_17742(new class_3959(de, fin, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, mc.field_1724));
        class_2350 face = class_2350.field_11036;
        int couleurBloc = 0xA0A0A8;
        class_243 point = fin;
        // On a miss the effects sit at fin, with face field_11036 and the default grey, and no
        // sound plays.
        if (tir.method_17783() == class_239.class_240.field_1332) {
            face = tir.method_17780();
            point = tir.method_17784();
            class_2338 pos = tir.method_17777();
            // La couleur de carte du bloc colore les grains et la marque.
            couleurBloc = mc.field_1687.method_8320(pos)
                    .method_26205(mc.field_1687, pos).field_16011;
            // A zero map colour would give black grains and a black mark, so the default grey is
            // used instead.
            if (couleurBloc == 0) {
                couleurBloc = 0xA0A0A8;
            }
            matiere(mc, pos, point);
        }
        class_243 normale = class_243.method_24954(face.method_10163());
        // Le style 2 tape fort : gerbe plus fournie, marque plus large.
        gerbe(point.method_1019(normale.method_1021(0.02)), normale, couleurBloc, style == 2 ? 16 : 9);
        marque(point.method_1019(normale.method_1021(0.015)), face, style == 2 ? 0.30 : 0.16, couleurBloc);
        fumee(point.method_1019(normale.method_1021(0.12)), normale, style == 4 ? 6 : 3);
        // L'onde prend la couleur de l'arme.
        onde(point.method_1019(normale.method_1021(0.03)), couleur, style == 2 ? 0.9f : 0.45f);
    }

    /** Le son de la matière touchée, au plus une fois toutes les 120 ms. */
    private static void matiere(class_310 mc, class_2338 pos, class_243 point) {
        if (mc.method_1483() == null || mc.field_1687 == null) {
            return;
        }
        long maintenant = System.currentTimeMillis();
        if (maintenant - dernierSonMs < 120) {
            return;
        }
        // The stamp is set before the sound is known, so a block whose sound turns out null still
        // uses up the 120 ms window.
        dernierSonMs = maintenant;
        class_2680 etat = mc.field_1687.method_8320(pos);
        class_3414 son;
        float hauteur;
        if (!etat.method_26227().method_15769()) {
            // Un liquide : un son fixe, plus aigu.
            son = class_3417.field_14737;
            hauteur = 1.5f;
        } else {
            // Le son du bloc lui-même, monté plus aigu.
            class_2498 type = etat.method_26231();
            son = type.method_10595();
            hauteur = type.method_10599() * (1.44f + mc.field_1687.method_8409().method_43057() * 0.12f);
        }
        if (son == null) {
            return;
        }
        mc.method_1483().method_4873(new class_1109(son, class_3419.field_15245, 0.50f, hauteur,
                mc.field_1687.method_8409(), point.field_1352, point.field_1351, point.field_1350));
    }

    /** Une onde d'impact : un anneau et un éclat blanc. */
    static void onde(class_243 pos, int couleur, float taille) {
        Eclat e = new Eclat();
        e.pos = pos;
        e.vie = 7;
        e.couleur = couleur;
        e.taille = taille;
        ajoute(e);
    }

    /**
     * Une fleur ouverte sur un vivant touché. Plus grande et plus longue à la tête, avec trois
     * petites étoiles qui tournent autour.
     */
    private static void fleur(class_243 pos, boolean tete) {
        Eclat e = new Eclat();
        e.pos = pos;
        e.vie = tete ? 16 : 11;
        e.couleur = 0xFFFF5AC8;
        e.taille = tete ? 0.55 : 0.38;
        e.fleur = true;
        e.tete = tete;
        ajoute(e);
        // La fleur se défait aussi : ses pétales tombent et fanent.
        petales(pos, tete ? 14 : 9);
    }

    /**
     * Des pétales, éclos d'un coup sur place. Une graine par fleur, tirée de l'horloge, et un
     * bruit différent pour chaque pétale.
     */
    private static void petales(class_243 pos, int combien) {
        long graine = System.nanoTime();
        synchronized (PETALES) {
            // Noise indices step by 30 per attribute, so combien must stay at 30 or below; callers
            // pass 9 or 14.
            for (int i = 0; i < combien; i++) {
                // When full, new petals are dropped and the old ones stay, unlike grains, marks,
                // smoke and flashes, which evict their oldest entry.
                if (PETALES.size() >= MAX_PETALES) {
                    return;
                }
                Petale p = new Petale();
                p.pos = pos;
                p.precedent = pos;
                // Un jet vif vers le haut, dans une direction au hasard.
                double a = BlastFx.bruit(graine, i) * Math.PI * 2.0;
                double lat = 0.06 + BlastFx.bruit(graine, i + 30) * 0.13;
                p.vitesse = new class_243(Math.cos(a) * lat,
                        0.05 + BlastFx.bruit(graine, i + 60) * 0.13,
                        Math.sin(a) * lat);
                p.roulis = BlastFx.bruit(graine, i + 90) * Math.PI;
                p.culbute = BlastFx.bruit(graine, i + 120) * Math.PI;
                p.vRoulis = (BlastFx.bruit(graine, i + 150) - 0.5) * 0.5;
                p.vCulbute = 0.22 + BlastFx.bruit(graine, i + 180) * 0.4;
                // A petal lives 26 to 49 ticks, since the noise term adds up to 24.
                p.vie = 26 + (int) (BlastFx.bruit(graine, i + 210) * 24.0);
                // Une fleur : beaucoup de rose, quelques pétales plus pâles.
                p.couleur = i % 3 == 0 ? 0xFFFFB3E6 : 0xFFFF5AC8;
                p.taille = 0.045 + BlastFx.bruit(graine, i + 240) * 0.035;
                PETALES.add(p);
            }
        }
    }

    private static void ajoute(Eclat e) {
        synchronized (ECLATS) {
            // Flashes and flowers are capped at 200; the oldest one goes first.
            if (ECLATS.size() >= 200) {
                ECLATS.remove(0);
            }
            ECLATS.add(e);
        }
    }

    /** Gerbe de grains partant du point d'impact, dispersée en cône autour de la normale. */
    private static void gerbe(class_243 pos, class_243 normale, int couleur, int combien) {
        // Une graine par impact, tirée de l'horloge.
        long graine = System.nanoTime();
        synchronized (GRAINS) {
            // Noise indices step by 50 per attribute, so combien must stay at 50 or below to keep
            // them apart; callers pass 9 or 16.
            for (int i = 0; i < combien; i++) {
                if (GRAINS.size() >= MAX_GRAINS) {
                    // Les plus vieux grains partent les premiers.
                    GRAINS.remove(0);
                }
                Grain g = new Grain();
                g.pos = pos;
                g.precedent = pos;

                double a = BlastFx.bruit(graine, i) * Math.PI * 2.0;
                double e = BlastFx.bruit(graine, i + 50) * 0.9;
                // Base orthonormée autour de la normale, le cône dévie plus ou moins.
                class_243 cote = normale.method_1036(new class_243(0.0, 1.0, 0.0));
                if (cote.method_1027() < 1.0e-6) {
                    cote = normale.method_1036(new class_243(1.0, 0.0, 0.0));
                }
                cote = cote.method_1029();
                class_243 autre = normale.method_1036(cote);
                double force = 0.09 + BlastFx.bruit(graine, i + 100) * 0.16;
                // The normal weighs 0.5 + e and the side axes weigh e, so the cone widens with e:
                // at e = 0 the grain leaves straight along the normal, and at e = 0.9 it leans
                // atan(0.9 / 1.4), about 33 degrees. Normalising before scaling by force keeps the
                // speed equal to force whatever the angle.
                g.vitesse = normale.method_1021(0.5 + e).method_1019(cote.method_1021(Math.cos(a) * e))
                        .method_1019(autre.method_1021(Math.sin(a) * e)).method_1029().method_1021(force);

                // A grain lives 8 to 17 ticks.
                g.vie = 8 + (int) (BlastFx.bruit(graine, i + 150) * 10.0);
                g.couleur = couleur;
                g.taille = 0.022 + BlastFx.bruit(graine, i + 200) * 0.03;
                GRAINS.add(g);
            }
        }
    }

    /** Marque sur la face touchée (elle s'estompe avec le temps). */
    private static void marque(class_243 pos, class_2350 face, double taille, int couleur) {
        synchronized (MARQUES) {
            if (MARQUES.size() >= MAX_MARQUES) {
                MARQUES.remove(0);
            }
            // La marque prend la couleur du bloc, trois fois plus sombre.
            int sombre = ((((couleur >> 16) & 0xFF) / 3) << 16)
                    | ((((couleur >> 8) & 0xFF) / 3) << 8) | ((couleur & 0xFF) / 3);
            MARQUES.add(new Marque(pos, face, taille, sombre, System.currentTimeMillis()));
        }
    }

    /** Bouffée de fumée qui naît là où le projectile touche. */
    private static void fumee(class_243 pos, class_243 normale, int combien) {
        long graine = System.nanoTime();
        synchronized (FUMEES) {
            // Noise indices here are i, i + 9, i + 18, i + 27 and i + 36, so combien must stay at
            // 9 or below or one index would feed two attributes; callers pass 3 or 6.
            for (int i = 0; i < combien; i++) {
                if (FUMEES.size() >= 200) {
                    FUMEES.remove(0);
                }
                Bouffee f = new Bouffee();
                f.pos = pos;
                // Elle sort du mur un peu et monte.
                f.vitesse = normale.method_1021(0.02).method_1031(
                        (BlastFx.bruit(graine, i) - 0.5) * 0.02,
                        0.012 + BlastFx.bruit(graine, i + 9) * 0.02,
                        (BlastFx.bruit(graine, i + 18) - 0.5) * 0.02);
                f.vie = 22 + (int) (BlastFx.bruit(graine, i + 27) * 14.0);
                f.couleur = 0xD8D2DE;   // fumée claire
                f.taille = 0.09 + BlastFx.bruit(graine, i + 36) * 0.07;
                FUMEES.add(f);
            }
        }
    }

    /** Le vivant dont la boîte, un peu élargie, contient le point. */
    private static class_1309 quiEstLa(class_310 mc, class_243 p) {
        class_238 zone = new class_238(p.field_1352 - 1.2, p.field_1351 - 1.2, p.field_1350 - 1.2,
                p.field_1352 + 1.2, p.field_1351 + 1.2, p.field_1350 + 1.2);
        // The first living entity in list order whose widened box holds the point is returned, not
        // the nearest.
        for (class_1297 e : mc.field_1687.method_8335(null, zone)) {
            if (e instanceof class_1309 vivant && e.method_5829().method_1014(0.35).method_1006(p)) {
                return vivant;
            }
        }
        return null;
    }

    // ---- Mise à jour, à chaque tick -------------------------------------------------------

    static void tick() {
        synchronized (GRAINS) {
            for (Grain g : GRAINS) {
                g.precedent = g.pos;
                g.pos = g.pos.method_1019(g.vitesse);
                // Drag slows only the horizontal speed; the vertical speed loses 0.022 per tick
                // with no damping.
                g.vitesse = new class_243(g.vitesse.field_1352 * 0.88, g.vitesse.field_1351 - 0.022,
                        g.vitesse.field_1350 * 0.88);
                g.age++;
            }
            // A grain stays while age equals vie, so its last drawn frame has k = 0.
            GRAINS.removeIf(g -> g.age > g.vie);
        }
        synchronized (FUMEES) {
            for (Bouffee f : FUMEES) {
                f.pos = f.pos.method_1019(f.vitesse);
                f.vitesse = f.vitesse.method_1021(0.94).method_1031(0.0, 0.0015, 0.0);   // lente ascension
                f.age++;
            }
            FUMEES.removeIf(f -> f.age > f.vie);
        }
        synchronized (ECLATS) {
            for (Eclat e : ECLATS) {
                e.age++;
            }
            ECLATS.removeIf(e -> e.age > e.vie);
        }
        synchronized (PETALES) {
            for (Petale p : PETALES) {
                p.precedent = p.pos;
                p.pos = p.pos.method_1019(p.vitesse);
                // Tombe en flottant, avec une vitesse de chute bornée.
                p.vitesse = new class_243(p.vitesse.field_1352 * 0.90,
                        Math.max(-0.16, p.vitesse.field_1351 * 0.92 - 0.011),
                        p.vitesse.field_1350 * 0.90);
                p.roulis += p.vRoulis;
                p.culbute += p.vCulbute;
                p.age++;
            }
            PETALES.removeIf(p -> p.age > p.vie);
        }
        long maintenant = System.currentTimeMillis();
        synchronized (MARQUES) {
            // Marks age on the wall clock, not on ticks, so they keep fading even while tick is
            // not called.
            MARQUES.removeIf(m -> maintenant - m.naissance() > VIE_MARQUE);
        }
    }

    /**
     * Each list is cleared under its own lock; another thread may see some lists already empty and
     * others not yet.
     */
    static void oublie() {
        synchronized (GRAINS) {
            GRAINS.clear();
        }
        synchronized (FUMEES) {
            FUMEES.clear();
        }
        synchronized (ECLATS) {
            ECLATS.clear();
        }
        synchronized (MARQUES) {
            MARQUES.clear();
        }
        synchronized (PETALES) {
            PETALES.clear();
        }
    }

    // ---- Rendu ----------------------------------------------------------------------------

    static void dessine(WorldRenderContext ctx, Matrix4f mat, class_243 oeil, float delta, class_243[] repere) {
        class_4588 vc = BlastFx.additif(ctx);
        List<Grain> grains;
        // Draw from a copy so au and tick only wait for the copy, not for the whole render.
        synchronized (GRAINS) {
            grains = new ArrayList<>(GRAINS);
        }
        for (Grain g : grains) {
            if (g.pos.method_1025(oeil) > 128 * 128) {
                continue;
            }
            float k = 1f - (float) g.age / g.vie;
            // The speed has already been updated for the next step, so pos + vitesse * delta
            // places the grain between this tick and the next.
            class_243 p = g.pos.method_1019(g.vitesse.method_1021(delta));
            // Le grain s'étire de sa position précédente à la courante, et pâlit avec l'âge.
            BlastFx.ruban(vc, mat, oeil, g.precedent, p, g.taille * 0.5, g.taille,
                    g.couleur, 0f, 0.9f * k);
            // Une plaque au bout du grain.
            BlastFx.plaque(vc, mat, repere, p, g.taille, 0.4 * g.age, g.couleur, 0.85f * k);
        }
        List<Bouffee> fumees;
        synchronized (FUMEES) {
            fumees = new ArrayList<>(FUMEES);
        }
        for (Bouffee f : fumees) {
            if (f.pos.method_1025(oeil) > 128 * 128) {
                continue;
            }
            // Smoke grows from its base size to 3.2 times it as t goes from 0 to 1, and its
            // opacity falls with k squared.
            float t = (f.age + delta) / f.vie;
            float k = 1f - t;
            class_243 p = f.pos.method_1019(f.vitesse.method_1021(delta));
            BlastFx.plaque(vc, mat, repere, p, f.taille * (1.0 + t * 2.2), t * 1.4,
                    f.couleur, 0.20f * k * k);
        }
        List<Eclat> eclats;
        synchronized (ECLATS) {
            eclats = new ArrayList<>(ECLATS);
        }
        for (Eclat e : eclats) {
            if (e.pos.method_1025(oeil) > 128 * 128) {
                continue;
            }
            float t = (e.age + delta) / e.vie;
            float k = Math.max(0f, 1f - t);
            if (e.fleur) {
                // Une fleur ouverte : vite large, qui tourne doucement et fane. Deux étoiles à
                // cinq branches, puis le petit cœur blanc ; à la tête, trois étoiles de plus.
                double taille = e.taille * (0.4 + Math.sqrt(t) * 1.3);
                BlastFx.etoile(vc, mat, repere, e.pos, taille, 5, t * 1.2, e.couleur, 0.95f * k);
                BlastFx.etoile(vc, mat, repere, e.pos, taille * 0.62, 5, t * 1.2 + 0.6,
                        0xFFFFB3E6, 0.9f * k);
                BlastFx.plaque(vc, mat, repere, e.pos, taille * 0.18, 0.0, 0xFFFFFF, k);
                if (e.tete) {
                    etoilesDeTete(vc, mat, repere, e.pos, t, k);
                }
                continue;
            }
            // L'anneau : s'ouvre vite, pâlit en s'ouvrant.
            double rayon = e.taille * (0.2 + t * 1.8);
            BlastFx.anneau(vc, mat, e.pos, rayon, rayon * 0.35, e.couleur, 0.7f * k * k, 14);
            // Le flash central, blanc, qui s'étoile un peu.
            BlastFx.etoile(vc, mat, repere, e.pos, e.taille * (0.8 - t * 0.3), 6, t, 0xFFFFFF, 0.8f * k);
        }
        List<Petale> petales;
        synchronized (PETALES) {
            // Ne rien recopier quand la liste est vide.
            petales = PETALES.isEmpty() ? List.of() : new ArrayList<>(PETALES);
        }
        if (!petales.isEmpty()) {
            // Rendu couvrant. Chaque pétale est un quadrilatère qui tourne dans le plan de la vue
            // (roulis) et s'amincit de profil (culbute), projeté sur le repère de la vue.
            class_4588 plat = BlastFx.couvrant(ctx);
            for (Petale p : petales) {
                // Petals are culled at 64 blocks and marks at 60, closer than the 128 used for
                // grains, smoke and flashes.
                if (p.pos.method_1025(oeil) > 64 * 64) {
                    continue;
                }
                // Les dix derniers ticks, le pétale s'estompe.
                float k = p.age > p.vie - 10 ? (p.vie - p.age) / 10.0f : 1.0f;
                class_243 ou = p.pos.method_1019(p.vitesse.method_1021(delta));
                double roulis = p.roulis + p.vRoulis * delta;
                double culbute = p.culbute + p.vCulbute * delta;
                // Largeur apparente : plein quand il est à plat, mince de profil.
                double large = p.taille * (0.3 + 0.7 * Math.abs(Math.cos(culbute)));
                double c = Math.cos(roulis);
                double s = Math.sin(roulis);
                class_243 d = repere[0].method_1021(c).method_1019(repere[1].method_1021(s)).method_1021(large);
                class_243 h = repere[0].method_1021(-s).method_1019(repere[1].method_1021(c))
                        .method_1021(p.taille * 1.3);
                BlastFx.quadPlat(plat, mat,
                        ou.method_1020(d).method_1020(h), ou.method_1019(d).method_1020(h),
                        ou.method_1019(d).method_1019(h), ou.method_1020(d).method_1019(h),
                        p.couleur, 0.92f * k);
            }
        }
        List<Marque> marques;
        synchronized (MARQUES) {
            marques = new ArrayList<>(MARQUES);
        }
        if (!marques.isEmpty()) {
            class_4588 plat = BlastFx.couvrant(ctx);
            long maintenant = System.currentTimeMillis();
            for (Marque m : marques) {
                if (m.pos().method_1025(oeil) > 60 * 60) {
                    continue;
                }
                // S'estompe sur les deux dernières secondes.
                long age = maintenant - m.naissance();
                // With VIE_MARQUE at 10000 ms, fading starts at 8000 ms; at 9000 ms k is 0.5.
                float k = age > VIE_MARQUE - 2000 ? (VIE_MARQUE - age) / 2000.0f : 1.0f;
                // Elle s'ouvre en 60 ms.
                float ouvre = (float) Math.min(1.0, age / 60.0);
                plaqueSurFace(plat, mat, m.pos(), m.face(), m.taille() * ouvre, m.couleur(), 0.55f * k);
            }
        }
    }

    /** Trois petites étoiles qui tournent au-dessus du cœur de la fleur. */
    private static void etoilesDeTete(class_4588 vc, Matrix4f mat, class_243[] repere,
                                      class_243 centre, float t, float k) {
        for (int i = 0; i < 3; i++) {
            // The three stars sit 120 degrees apart and turn 6 radians over the flower's life, on
            // an ellipse 0.45 wide that is lifted 0.35 above the centre.
            double a = t * 6.0f + i * Math.PI * 2.0 / 3.0;
            class_243 p = centre.method_1019(repere[0].method_1021(Math.cos(a) * 0.45))
                    .method_1019(repere[1].method_1021(0.35 + Math.sin(a) * 0.12));
            BlastFx.etoile(vc, mat, repere, p, 0.11, 5, a, 0xFFFFC93C, k);
        }
    }

    /** Un carré de surface, orienté comme la face touchée. */
    private static void plaqueSurFace(class_4588 vc, Matrix4f mat, class_243 centre, class_2350 face,
                                      double taille, int couleur, float alpha) {
        class_243 n = class_243.method_24954(face.method_10163());
        // Un axe hors de la normale : avec elle, il donne deux axes dans le plan de la face.
        class_243 u = Math.abs(n.field_1351) > 0.5 ? new class_243(1.0, 0.0, 0.0) : new class_243(0.0, 1.0, 0.0);
        class_243 d = n.method_1036(u).method_1029().method_1021(taille);
        // d and h are both perpendicular to the normal and to each other, so the square has side 2
        // * taille in the plane of the face.
        class_243 h = n.method_1036(d).method_1029().method_1021(taille);
        BlastFx.quadPlat(vc, mat,
                centre.method_1020(d).method_1020(h), centre.method_1019(d).method_1020(h),
                centre.method_1019(d).method_1019(h), centre.method_1020(d).method_1019(h),
                couleur, alpha);
    }

}

package gg.solvenor.blastpunk.client.fx;

import gg.solvenor.blastpunk.BlastSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Les tirs visibles côté client : un trait de la bouche vers l'impact, dessiné
 * selon le style de l'arme, avec son flash de bouche, sa lueur, le sifflet
 * d'un tir qui frôle le joueur et les douilles éjectées qui rebondissent.
 */
@Environment(EnvType.CLIENT)
final class Traceurs {
    private Traceurs() {}

    /** Un tir: de la bouche vers l'impact, au style de son arme. */
    @Environment(EnvType.CLIENT)
    private record Tir(class_243 de, class_243 vers, int couleur, byte style,
            boolean impact, long naissance, double longueur, double duree) {}

    /** Une douille en vol (position + vitesse + roulis). */
    @Environment(EnvType.CLIENT)
    private static final class Douille {
        class_243 pos;
        class_243 vitesse;
        double roulis;
        double tournoie;
        int age;
        int rebonds;
        boolean pose;

        Douille(class_243 pos, class_243 vitesse, double tournoie) {
            this.pos = pos;
            this.vitesse = vitesse;
            this.tournoie = tournoie;
        }
    }

    /** Une lueur à la bouche, avec ses taches au sol et au mur (null si aucune). */
    @Environment(EnvType.CLIENT)
    private record Lueur(class_243 pos, int couleur, double force, long naissance,
            class_243 sol, class_243 mur) {}

    /** Un frôlement: le point du trajet le plus proche de l'œil du joueur. */
    @Environment(EnvType.CLIENT)
    private record Sifflet(class_243 pres, class_243 axe, int couleur, long naissance) {}

    private static final Random ALEA = new Random();
    private static final List<Tir> TIRS = new ArrayList<>();
    private static final List<Douille> DOUILLES = new ArrayList<>();
    private static final List<Lueur> LUEURS = new ArrayList<>();
    private static final List<Sifflet> SIFFLETS = new ArrayList<>();

    private static final double VOL = 0.1;

    /** Durée (s) du fondu du trait une fois la tête arrivée. */
    private static final double EFFACEMENT = 0.16;

    private static final int MAX_DOUILLES = 120;

    /** Durées de vie (ms) des lueurs et des sifflets. */
    private static final long VIE_LUEUR = 100;
    private static final long VIE_SIFFLET = 150;

    /** Anti-saturation: derniers sifflets posés / entendus, dernier tintement. */
    private static long dernierSifflet = 0;
    private static long dernierSonSifflet = 0;
    private static long dernierTintement = 0;

    /** Nombre de traits et de douilles encore vivants. */
    static int combien() {
        // Each list is locked separately, so the total is not one consistent snapshot.
        int n;
        synchronized (TIRS) { n = TIRS.size(); }
        synchronized (DOUILLES) { n += DOUILLES.size(); }
        return n;
    }

    // ── Ajout d'un tir ────────────────────────────────────────────────────────

    /** Ajoute un tir: de la bouche de l'arme jusqu'au point d'impact, à son style. */
    static void ajoute(class_243 de, class_243 vers, int couleur, byte style, boolean impact) {
        double dist = de.method_1022(vers);
        // Nothing at all is produced: no flash, no glow, no whoosh, no casing. The helpers below
        // rely on the direction having a length.
        if (dist < 0.01) return;     // balle collée au canon: rien à tracer
        double duree = switch (style) {
            case 2 -> 0.4;     // rémanence longue: le pilier reste
            case 3 -> 0.22;    // sec et court: ça coupe
            case 4 -> 0.7;     // la traîne s'attarde
            default -> 0.26;
        };
        synchronized (TIRS) {
            // At 400 shots the oldest one is dropped.
            if (TIRS.size() >= 400) TIRS.remove(0);
            TIRS.add(new Tir(de, vers, couleur, style, impact, System.currentTimeMillis(), dist, duree));
        }
        flashDeBouche(de, vers, couleur, style);
        allume(de, vers, couleur, style);
        frole(de, vers, couleur);
        ejecte(de, vers, style);
    }

    /** Lueur à la bouche, avec ses taches au sol et sur le premier mur devant. */
    private static void allume(class_243 bouche, class_243 vers, int couleur, byte style) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        // This squared threshold is 40 blocks, using the same convention as the 256-block check in
        // dessine.
        if (bouche.method_1025(mc.field_1724.method_33571()) > 1600) return;
        synchronized (LUEURS) { if (LUEURS.size() >= 24) return; }   // anti-saturation

        // Direction du tir (de la bouche vers l'impact) pour la tache au mur.
        // Intensité selon le style.
        class_243 axe = vers.method_1020(bouche);
        if (axe.method_1027() < 1.0e-6) return;     // balle collée au canon
        axe = axe.method_1029();
        double force = switch (style) {
            case 1 -> 1.35;
            case 2 -> 1.8;
            case 4 -> 1.6;
            default -> 1.0;
        };

        // Taches au sol sous la bouche et sur le premier mur dans l'axe du tir.
        class_243 sol = tache(mc, bouche, new class_243(0, -1, 0), 4.5);
        class_243 mur = tache(mc, bouche, axe, 5.0);

        synchronized (LUEURS) {
            LUEURS.add(new Lueur(bouche, couleur, force, System.currentTimeMillis(), sol, mur));
        }
    }

    /** Raycast blocs : le point d'impact du jet, ou null si rien dans la portée. */
    private static class_243 tache(class_310 mc, class_243 de, class_243 direction, double portee) {
        class_243 fin = de.method_1019(direction.method_1021(portee));
        class_3965 r = mc.field_1687.method_17742(new class_3959(de, fin,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724));
        // Only a block hit counts. A miss leaves the stain null, and the draw pass then skips it.
        if (r.method_17783() != class_239.class_240.field_1332) return null;
        // The point is pulled back 0.02 along the ray so the stain sits just in front of the hit
        // face.
        return r.method_17784().method_1020(direction.method_1021(0.02));
    }

    /**
     * Frôlement d'un tir qui passe près de l'œil du joueur : on projette l'œil
     * sur le trajet (projection bornée) et, si le point le plus proche est entre
     * 0,35 et 3,2 blocs, on pose un sifflet visible et on joue un son.
     */
    private static void frole(class_243 de, class_243 vers, int couleur) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_243 oeil = mc.field_1724.method_33571();
        // Trop près de la bouche: c'est son propre tir, pas un frôlement.
        if (de.method_1025(oeil) < 4.0) return;
        long maintenant = System.currentTimeMillis();
        // The pause is recorded only when a whoosh is actually placed below, so missed shots do
        // not start it.
        if (maintenant - dernierSifflet < 70) return;   // salves: un sifflet toutes les 70 ms au plus
        class_243 axe = vers.method_1020(de);
        double longAxe = axe.method_1027();
        if (longAxe < 1.0e-6) return;
        // Clamping t to [0, 1] keeps the closest point on the segment itself. An eye behind the
        // muzzle or past the impact is measured to an end point, not to the infinite line.
        double t = Math.max(0, Math.min(1, oeil.method_1020(de).method_1026(axe) / longAxe));
        class_243 pres = de.method_1019(axe.method_1021(t));
        double d = pres.method_1022(oeil);
        if (d < 0.35 || d > 3.2) return;    // percussion quasi directe ou trop loin
        dernierSifflet = maintenant;
        synchronized (SIFFLETS) {
            if (SIFFLETS.size() >= 24) SIFFLETS.remove(0);
            SIFFLETS.add(new Sifflet(pres, axe.method_1029(), couleur, maintenant));
        }
        // Le son: plus fort et plus aigu à mesure que le tir passe près.
        if (maintenant - dernierSonSifflet > 180) {
            dernierSonSifflet = maintenant;
            // The volume and pitch come from how close the shot passes. At d = 0.8 the force is
            // 0.75, giving volume 0.225 and pitch 1.925. At the 3.2 limit both fall to their
            // floor.
            float force = (float) (1.0 - d / 3.2);
            mc.field_1724.method_5783(BlastSounds.RICOCHET, 0.3F * force, 1.7F + 0.3F * force);
        }
    }

    /** Flash de bouche au style: anneau pour les styles 3 et 5, étoile sinon. */
    private static void flashDeBouche(class_243 de, class_243 vers, int couleur, byte style) {
        String recette = style != 3 && style != 5 ? "flash_etoile" : "flash_anneau";
        // Un peu devant la bouche, pour que ce ne soit pas enterré dans le joueur.
        class_243 bouche = de.method_1019(vers.method_1020(de).method_1029().method_1021(0.18));
        if (BlastFx.aRecette(recette, couleur)) {
            BlastFx.monde(bouche, recette, style == 2 ? 1.5F : 0.9F, couleur, 3);
            return;
        }
        // Pas de recette: le flash de secours, dessiné par le rendu.
        synchronized (FLASHS) {
            // Above 80 flashes the oldest one is dropped.
            if (FLASHS.size() > 80) FLASHS.remove(0);
            FLASHS.add(new Flash(bouche, couleur,
                    style == 2 ? 0.55 : 0.3, System.currentTimeMillis()));
        }
    }

    /** Flash de secours (armes sans recette de monde). */
    @Environment(EnvType.CLIENT)
    private record Flash(class_243 pos, int couleur, double taille, long naissance) {}

    private static final List<Flash> FLASHS = new ArrayList<>();

    /** Éjecte une douille sur le côté droit du tir. Armes à étui seulement. */
    private static void ejecte(class_243 de, class_243 vers, byte style) {
        if (style == 3 || style == 4 || style == 6) return;    // pas d'étui
        class_243 axe = vers.method_1020(de).method_1029();
        class_243 droite = axe.method_1036(new class_243(0, 1, 0));
        // A shot fired straight up or down has no sideways direction, so no casing is ejected.
        if (droite.method_1027() < 1.0e-6) return;
        droite = droite.method_1029();
        class_243 v = droite.method_1021(0.14 + ALEA.nextDouble() * 0.06)
                .method_1031(0, 0.1 + ALEA.nextDouble() * 0.05, 0)
                .method_1019(axe.method_1021(0.02));  // léger élan vers l'avant
        synchronized (DOUILLES) {
            // At MAX_DOUILLES casings the oldest one is dropped.
            if (DOUILLES.size() >= MAX_DOUILLES) DOUILLES.remove(0);
            DOUILLES.add(new Douille(de.method_1019(droite.method_1021(0.12)), v,
                    0.5 + ALEA.nextDouble() * 0.7));
        }
    }

    // ── Vie des traits ────────────────────────────────────────────────────────

    /** À chaque tic client: fin de vie des traits + vol des douilles. */
    static void tick() {
        long maintenant = System.currentTimeMillis();
        class_310 mc = class_310.method_1551();
        synchronized (TIRS) {
            // A shot lives for its style's duree in seconds. The draw pass applies the same limit,
            // so a shot that has not been pruned yet is still skipped.
            TIRS.removeIf(t -> (maintenant - t.naissance()) / 1000.0 > t.duree());
        }
        synchronized (FLASHS) {
            FLASHS.removeIf(f -> maintenant - f.naissance() > 150);
        }
        synchronized (LUEURS) {
            LUEURS.removeIf(l -> maintenant - l.naissance() > VIE_LUEUR);
        }
        synchronized (SIFFLETS) {
            SIFFLETS.removeIf(s -> maintenant - s.naissance() > VIE_SIFFLET);
        }
        synchronized (DOUILLES) {
            for (Douille d : DOUILLES) {
                // Once a casing has landed it is neither moved nor slowed, but its age still
                // advances, so it fades and expires in place.
                if (!d.pose) {
                    class_243 suivant = d.pos.method_1019(d.vitesse);
                    // On a hit the position is not advanced, so the casing never enters the block.
                    // rebondit may set pose, and the check just below then skips gravity.
                    if (tape(mc, suivant)) rebondit(mc, d);
                    else d.pos = suivant;
                    if (!d.pose) {
                        // Each tick keeps 94% of the horizontal speed and subtracts 0.028 from the
                        // vertical speed.
                        d.vitesse = new class_243(d.vitesse.field_1352 * 0.94,
                                d.vitesse.field_1351 - 0.028, d.vitesse.field_1350 * 0.94);
                        d.roulis += d.tournoie;
                    }
                }
                d.age++;
            }
            // Forty client ticks, with the draw pass fading the casing from age 30 onward.
            DOUILLES.removeIf(d -> d.age > 40);   // ~2s: on pose, on éteint
        }
    }

    /** Le point frappe-t-il un bloc solide chargé ? */
    private static boolean tape(class_310 mc, class_243 ou) {
        if (mc.field_1687 == null) return false;
        class_2338 p = class_2338.method_49638(ou);
        // A block in an unloaded chunk (block coordinate >> 4) counts as empty, so a casing there
        // keeps falling until it expires.
        if (!mc.field_1687.method_8393(p.method_10263() >> 4, p.method_10260() >> 4)) return false;
        class_2680 st = mc.field_1687.method_8320(p);
        return !st.method_26215() && st.method_26212(mc.field_1687, p);
    }

    /** Rebond amorti avec un tintement, puis la douille se pose. */
    private static void rebondit(class_310 mc, Douille d) {
        d.rebonds++;
        // The first bounce keeps 45% of the horizontal speed and sends the casing up at 42% of its
        // vertical speed. The second bounce stops it for good.
        if (d.rebonds >= 2) {                 // au second rebond la douille se pose
            d.vitesse = class_243.field_1353;
            d.tournoie = 0;
            d.pose = true;
            return;
        }
        d.vitesse = new class_243(d.vitesse.field_1352 * 0.45,
                Math.abs(d.vitesse.field_1351) * 0.42, d.vitesse.field_1350 * 0.45);
        d.tournoie *= 0.5;
        long maintenant = System.currentTimeMillis();
        if (mc.field_1724 != null && maintenant - dernierTintement >= 90) {
            // This squared threshold is 12 blocks. A muted bounce still leaves dernierTintement
            // untouched, so a nearby casing can chime right after.
            if (d.pos.method_1025(mc.field_1724.method_33571()) > 144.0) return;   // trop loin pour l'entendre
            dernierTintement = maintenant;
            mc.field_1724.method_5783(BlastSounds.POP, 0.18F, 1.9F + (float) ALEA.nextDouble() * 0.4F);
        }
    }

    /**
     * Clears every effect list. The throttle timestamps are kept.
     */
    static void oublie() {
        synchronized (TIRS) { TIRS.clear(); }
        synchronized (FLASHS) { FLASHS.clear(); }
        synchronized (DOUILLES) { DOUILLES.clear(); }
        synchronized (LUEURS) { LUEURS.clear(); }
        synchronized (SIFFLETS) { SIFFLETS.clear(); }
    }

    // ── Rendu ─────────────────────────────────────────────────────────────────

    /** Rendu des traits, flashs, lueurs, sifflets et douilles. */
    static void dessine(WorldRenderContext ctx, Matrix4f mat, class_243 oeil, float delta,
            class_243[] repere) {
        class_4588 vc = BlastFx.additif(ctx);
        long maintenant = System.currentTimeMillis();

        List<Tir> tirs;
        // The list is copied under the lock so that drawing does not hold it while tick prunes and
        // moves entries.
        synchronized (TIRS) { tirs = new ArrayList<>(TIRS); }
        for (Tir t : tirs) {
            // Trop loin (plus de 256 blocs): rien à dessiner.
            class_243 milieu = t.de().method_1019(t.vers()).method_1021(0.5);
            if (milieu.method_1025(oeil) > 65536.0) continue;
            double age = (maintenant - t.naissance()) / 1000.0;
            // A negative age, which happens if the wall clock steps back, is skipped as well.
            if (age < 0.0 || age > t.duree()) continue;

            switch (t.style()) {
                case 1 -> plombs(vc, mat, oeil, t, age);
                case 2 -> rail(vc, mat, oeil, repere, t, age);
                case 3 -> laser(vc, mat, oeil, t, age);
                case 4 -> roquette(vc, mat, oeil, repere, t, age);
                case 5 -> arcEnCiel(vc, mat, oeil, t, age);
                case 6 -> bulle(vc, mat, repere, t, age);
                default -> balle(vc, mat, oeil, t, age);
            }
        }

        // Flash de secours des armes sans recette (pulse bref à la bouche).
        List<Flash> flashs;
        synchronized (FLASHS) { flashs = new ArrayList<>(FLASHS); }
        for (Flash f : flashs) {
            double age = (maintenant - f.naissance()) / 1000.0;
            if (age > 0.15) continue;
            // k falls from 1 to 0 over 150 ms while the white core grows from 0.6 to 1.2 times the
            // size.
            float k = (float) (1.0 - age / 0.15);
            double d = 0.6 + 0.6 * (1 - k);
            BlastFx.etoile(vc, mat, repere, f.pos(), f.taille() * d, 4,
                    0.4, 0xFFFFFF, 0.95F * k);
            BlastFx.etoile(vc, mat, repere, f.pos(), f.taille() * (1.0 + 0.9 * (1 - k)), 8,
                    0.0, f.couleur(), 0.65F * k * k);
        }

        // Lueurs de bouche, avec leurs taches au sol et au mur.
        List<Lueur> lueurs;
        synchronized (LUEURS) { lueurs = new ArrayList<>(LUEURS); }
        for (Lueur l : lueurs) {
            // k falls linearly over VIE_LUEUR, and gonfle grows to 1.7 by the end.
            float k = 1.0F - (maintenant - l.naissance()) / (float) VIE_LUEUR;
            if (k <= 0) continue;
            float gonfle = 1.0F + (1.0F - k) * 0.7F;       // se dilate en s'éteignant
            // This squared threshold is 1.5 blocks. The glow balls are skipped when the muzzle is
            // at the eye, but the floor and wall stains still show.
            boolean colle = l.pos().method_1025(oeil) < 2.25;
            if (!colle) {
                BlastFx.rond(vc, mat, repere, l.pos(), 2.4 * l.force() * gonfle, l.couleur(),
                        0.16F * k, 0.0F, 10);
                BlastFx.rond(vc, mat, repere, l.pos(), 0.85 * l.force() * gonfle, l.couleur(),
                        0.55F * k, 0.0F, 10);
                BlastFx.rond(vc, mat, repere, l.pos(), 0.3 * l.force(), 0xFFFFFF, 0.9F * k, 0.0F, 8);
            }
            if (l.sol() != null)
                BlastFx.disque(vc, mat, l.sol(), 1.7 * l.force() * gonfle, l.couleur(),
                        0.26F * k * k, 16);
            if (l.mur() != null)
                BlastFx.rond(vc, mat, repere, l.mur(), 1.4 * l.force() * gonfle, l.couleur(),
                        0.22F * k * k, 0.0F, 10);
        }

        // Frôlements: un trait file le long du trajet près de l'œil.
        List<Sifflet> sifflets;
        synchronized (SIFFLETS) { sifflets = new ArrayList<>(SIFFLETS); }
        for (Sifflet s : sifflets) {
            float t = (maintenant - s.naissance()) / (float) VIE_SIFFLET;
            if (t < 0 || t > 1) continue;
            float k = 1.0F - t;
            // The streak sweeps from 9 blocks before the closest point to 9 blocks after it over
            // VIE_SIFFLET, with its tail 3.2 blocks behind the head.
            double avance = (t * 2.0F - 1.0F) * 9.0;       // court filer de part et d'autre
            class_243 tete = s.pres().method_1019(s.axe().method_1021(avance));
            class_243 queue = tete.method_1020(s.axe().method_1021(3.2));
            BlastFx.ruban(vc, mat, oeil, queue, tete, 0.006, 0.03, 0xFFFFFF, 0.0F, 0.85F * k);
            BlastFx.ruban(vc, mat, oeil, queue, tete, 0.02, 0.06, s.couleur(), 0.0F, 0.3F * k);
            BlastFx.rond(vc, mat, repere, s.pres(), 0.1 + t * 0.55, 0xFFFFFF, 0.22F * k * k, 0.0F, 8);
        }

        // Douilles: petites bandes minces qui tournoient en vol.
        List<Douille> douilles;
        synchronized (DOUILLES) { douilles = new ArrayList<>(DOUILLES); }
        for (Douille d : douilles) {
            // Drawing is interpolated by the partial tick, so a landed casing with zero speed
            // stays still.
            class_243 p = d.pos.method_1019(d.vitesse.method_1021(delta));
            if (p.method_1025(oeil) > 1024.0) continue;
            // The fade runs from age 30 to 40. At age 35 the casing is drawn at half strength.
            float k = d.age > 30 ? (40 - d.age) / 10.0F : 1.0F;
            double roulis = d.roulis + d.tournoie * delta;
            BlastFx.plaque(vc, mat, repere, p, 0.035, roulis, 0xFFD08A, 0.9F * k);
            BlastFx.plaque(vc, mat, repere, p, 0.016, roulis + 1.57, 0xFFFFFF, 0.8F * k);
        }
    }

    /** Distance du tir déjà parcourue par la tête (vol visible). */
    private static double tete(Tir t, double age) {
        // The head reaches the impact 0.1 s after the shot, whatever the length. For a 30-block
        // shot at age 0.05 s it is 15 blocks out.
        return Math.min(t.longueur(), t.longueur() * Math.min(1.0, age / 0.1));
    }

    /** Intensité restante: pleine jusqu'à l'impact, fondu ensuite. */
    private static float reste(Tir t, double age) {
        // Full strength until the head lands at 0.1 s, then a linear fade over EFFACEMENT. At 0.18
        // s this gives 0.5, and it reaches 0 at 0.26 s, the default lifetime.
        double fin = Math.max(0, age - 0.1);
        return (float) Math.max(0, 1.0 - fin / EFFACEMENT);
    }

    /** Balle: un trait effilé qui vole, pointe colorée, cœur blanc. */
    private static void balle(class_4588 vc, Matrix4f mat, class_243 oeil, Tir t, double age) {
        class_243 axe = t.vers().method_1020(t.de()).method_1021(1.0 / t.longueur());
        double tMax = tete(t, age);
        // The visible trail is at least 2.5 blocks, or 35% of the length for long shots. A
        // 20-block shot shows 7 blocks behind the tip.
        double tMin = Math.max(0, tMax - Math.max(2.5, t.longueur() * 0.35));
        class_243 queue = t.de().method_1019(axe.method_1021(tMin));
        class_243 pointe = t.de().method_1019(axe.method_1021(tMax));
        float k = reste(t, age);
        BlastFx.ruban(vc, mat, oeil, queue, pointe, 0.055 * k, 0.012, t.couleur(), 0.55F * k, 0.9F * k);
        BlastFx.ruban(vc, mat, oeil, queue, pointe, 0.020 * k, 0.005, 0xFFFFFF, 0.5F * k, 0.95F * k);
    }

    /** Plombs: six éclats fins qui s'écartent, la tête en avant. */
    private static void plombs(class_4588 vc, Matrix4f mat, class_243 oeil, Tir t, double age) {
        class_243 axe = t.vers().method_1020(t.de()).method_1021(1.0 / t.longueur());
        class_243 u = axe.method_1036(new class_243(0, 1, 0));
        // A vertical shot has no cross product with the up vector, so the x axis is used to build
        // the spread plane instead.
        if (u.method_1027() < 1.0e-6) u = axe.method_1036(new class_243(1, 0, 0));
        u = u.method_1029();
        class_243 w = axe.method_1036(u).method_1029();
        float k = reste(t, age);
        double tMax = tete(t, age);
        for (int i = 0; i < 6; i++) {
            // The noise is seeded with the shot's birth time, so each pellet keeps the same
            // deviation from frame to frame.
            double ecart = (BlastFx.bruit(t.naissance(), i * 2) - 0.5) * 0.1 * t.longueur();
            double ecart2 = (BlastFx.bruit(t.naissance(), i * 2 + 1) - 0.5) * 0.1 * t.longueur();
            class_243 devie = u.method_1021(ecart).method_1019(w.method_1021(ecart2));
            class_243 pointe = t.de().method_1019(axe.method_1021(tMax))
                    .method_1019(devie.method_1021(tMax / t.longueur()));   // la gerbe s'élargit
            class_243 queue = t.de().method_1019(axe.method_1021(Math.max(0, tMax - 1.4)));
            BlastFx.ruban(vc, mat, oeil, queue, pointe, 0.035 * k, 0.008, t.couleur(), 0.4F * k, 0.85F * k);
        }
    }

    /** Rail: le pilier reste en place sur tout le trajet et s'amincit en
     *  s'effaçant; des étoiles à intervalles réguliers le jalonnent. */
    private static void rail(class_4588 vc, Matrix4f mat, class_243 oeil, class_243[] repere,
            Tir t, double age) {
        // The rail ignores the head and fades cubically over its full lifetime, so the pillar
        // stays visible from the first frame.
        float k = (float) Math.max(0, 1.0 - age / t.duree());
        float fondu = k * k * k;
        BlastFx.ruban(vc, mat, oeil, t.de(), t.vers(), 0.42 * fondu + 0.03, 0.3 * fondu + 0.02,
                t.couleur(), 0.18F * fondu, 0.14F * fondu);            // halo
        BlastFx.ruban(vc, mat, oeil, t.de(), t.vers(), 0.14 * fondu + 0.015, 0.1 * fondu + 0.01,
                t.couleur(), 0.55F * fondu, 0.45F * fondu);            // colonne
        BlastFx.ruban(vc, mat, oeil, t.de(), t.vers(), 0.05 * fondu + 0.006, 0.035 * fondu + 0.004,
                0xFFFFFF, 0.95F * fondu, 0.8F * fondu);                // âme blanche
        // Une étoile tous les 4 blocs environ, au plus 12 par tir.
        int n = (int) Math.min(12, t.longueur() / 4);
        class_243 axe = t.vers().method_1020(t.de()).method_1021(1.0 / t.longueur());
        for (int i = 0; i < n; i++) {
            double d = t.longueur() * (i + 0.5) / n;
            class_243 c = t.de().method_1019(axe.method_1021(d));
            BlastFx.etoile(vc, mat, repere, c, 0.22 + age * 1.6, 4, age * 3.0, t.couleur(), 0.35F * fondu);
        }
    }

    /** Laser étendu: un ruban fin sans tête qui pulse le long du tir. */
    private static void laser(class_4588 vc, Matrix4f mat, class_243 oeil, Tir t, double age) {
        float k = (float) Math.max(0, 1.0 - age / t.duree());
        // The width oscillates within ±15%, at a period of about 0.1 s.
        double pulse = 0.85 + 0.15 * Math.sin(age * 60.0);
        BlastFx.ruban(vc, mat, oeil, t.de(), t.vers(), 0.30 * pulse, 0.26 * pulse, t.couleur(), 0.16F * k, 0.16F * k);
        BlastFx.ruban(vc, mat, oeil, t.de(), t.vers(), 0.13 * pulse, 0.11 * pulse, t.couleur(), 0.55F * k, 0.5F * k);
        BlastFx.ruban(vc, mat, oeil, t.de(), t.vers(), 0.045, 0.04, 0xFFFFFF, 0.95F * k, 0.9F * k);
    }

    /** Roquette: une tête étoilée qui avance plus lentement, une traînée de
     *  fumée qui s'évase depuis la bouche et une flamme colorée derrière la tête. */
    private static void roquette(class_4588 vc, Matrix4f mat, class_243 oeil, class_243[] repere,
            Tir t, double age) {
        float k = (float) Math.max(0, 1.0 - age / t.duree());
        class_243 axe = t.vers().method_1020(t.de()).method_1021(1.0 / t.longueur());
        // The rocket head takes 0.35 s to reach the impact, slower than the 0.1 s of the other
        // styles.
        double tMax = Math.min(t.longueur(), t.longueur() * Math.min(1.0, age / 0.35));
        class_243 tete = t.de().method_1019(axe.method_1021(tMax));
        // Traînée de fumée grise qui s'évase depuis l'origine → suit la tête.
        BlastFx.ruban(vc, mat, oeil, t.de(), tete, 0.12 + age * 0.9, 0.10 + age * 0.35,
                0xC8C0CC, 0.05F + 0.22F * k, 0.3F * k);
        BlastFx.ruban(vc, mat, oeil, t.de().method_1019(axe.method_1021(Math.max(0, tMax - 2.2))),
                tete, 0.1, 0.05, t.couleur(), 0.7F * k, 0.95F * k);
        BlastFx.etoile(vc, mat, repere, tete, 0.34, 6, age * 8.0, t.couleur(), 0.8F * k);
    }

    /** Arc-en-ciel: la trajectoire en segments continus dont la couleur
     *  défile le long du vol, jusqu'à la tête. */
    private static void arcEnCiel(class_4588 vc, Matrix4f mat, class_243 oeil, Tir t, double age) {
        float k = reste(t, age);
        double tMax = tete(t, age);
        class_243 axe = t.vers().method_1020(t.de()).method_1021(1.0 / t.longueur());
        // Between 4 and 24 segments about 1.5 blocks long. A head 12 blocks out gives 8 segments.
        int n = (int) Math.max(4, Math.min(24, tMax / 1.5));
        for (int i = 0; i < n; i++) {
            class_243 debut = t.de().method_1019(axe.method_1021(tMax * i / n));
            class_243 fin = t.de().method_1019(axe.method_1021(tMax * (i + 1.0) / n));
            // The hue is offset by position along the shot and by age, and % 1.0 keeps it in [0,
            // 1) for teinte. That is how the colours scroll along the trail.
            int c = teinte((float) (((double) i / n + age * 0.9) % 1.0));
            BlastFx.ruban(vc, mat, oeil, debut, fin, 0.075 * k, 0.075 * k, c, 0.85F * k, 0.85F * k);
        }
    }

    /** Bulles: une chaîne d'étoiles qui tournent et grossissent vers la tête. */
    private static void bulle(class_4588 vc, Matrix4f mat, class_243[] repere, Tir t, double age) {
        float k = reste(t, age);
        double tMax = tete(t, age);
        class_243 axe = t.vers().method_1020(t.de()).method_1021(1.0 / t.longueur());
        // Between 3 and 14 bubbles, spaced about 2.2 blocks apart. The last one sits on the head
        // and is the largest.
        int n = (int) Math.max(3, Math.min(14, tMax / 2.2));
        for (int i = 0; i < n; i++) {
            double f = (i + 1.0) / n;
            class_243 c = t.de().method_1019(axe.method_1021(tMax * f));
            double taille = 0.06 + 0.16 * f;
            BlastFx.etoile(vc, mat, repere, c, taille, 10, age * 2.0 + i, t.couleur(), 0.3F * k);
            BlastFx.etoile(vc, mat, repere, c, taille * 0.45, 10, -age * 2.0, 0xFFFFFF, 0.55F * k);
        }
    }

    /** Teinte pleine (saturation et luminosité maximales) en RGB, h dans [0, 1). */
    private static int teinte(float h) {
        // Standard hue-to-RGB with full saturation and value. For h = 0.25, x = 0.5, so the sector
        // is 1 and the result is (127, 255, 0). h must be in [0, 1) for the sector switch to land
        // on 0 to 5.
        float x = 1.0F - Math.abs(h * 6.0F % 2.0F - 1.0F);
        int r, g, b;
        int c = 255, m = (int) (x * 255);
        switch ((int) (h * 6.0F) % 6) {
            case 0 -> { r = c; g = m; b = 0; }
            case 1 -> { r = m; g = c; b = 0; }
            case 2 -> { r = 0; g = c; b = m; }
            case 3 -> { r = 0; g = m; b = c; }
            case 4 -> { r = m; g = 0; b = c; }
            default -> { r = c; g = 0; b = m; }
        }
        return (r << 16) | (g << 8) | b;
    }
}

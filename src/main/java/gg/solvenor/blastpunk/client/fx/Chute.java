/*
 * Draws client-side skydive effects: the dark plane hold with glowing strips, screen-space speed
 * lines, the vapour trails and canopies of falling players, the target marker on the ground, and
 * landing puffs. init registers tick, which runs once per client tick, detects falling players and
 * keeps their trails and last descent in the shared static maps, and rendMonde, which reads those
 * maps each frame to draw. atterrit, voileLocale and cible feed state in from outside, and the
 * puff list is locked because both callbacks and atterrit touch it. Every world effect is drawn
 * only while BlastClientState.phase is between 2 and 4.
 */
package gg.solvenor.blastpunk.client.fx;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.render.Squelette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_742;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Effets de chute côté client : la soute de l'avion, les lignes de vitesse, les traînées des
 * joueurs en chute, leurs parachutes, la cible au sol et les poufs d'atterrissage.
 *
 * Rendu seul : les traînées viennent du suivi des chutes côté client, le voile est animé par le
 * Squelette et son ouverture chronométrée localement.
 */
@Environment(EnvType.CLIENT)
public final class Chute {

    private Chute() {}

    /**
     * Cap on tracked fallers per tick; beyond it, players later in the world's list get no trail
     * that tick.
     */
    private static final int MAX_TOMBEURS = 24;
    private static final int MEMOIRE = 14; // points de traînée gardés par tombeur
    /**
     * Once this many puffs are live, atterrit drops the oldest before adding a new one.
     */
    private static final int MAX_POUFS = 12;

    /**
     * Both are written by voileLocale and cible and read by the tick and render callbacks, hence
     * volatile; cibleAuSol copies cible into a local before its null check.
     */
    private static volatile boolean voileDuJoueur;
    private static volatile class_243 cible;

    /**
     * Trail points per player UUID, newest first at index 0, trimmed to MEMOIRE by tick.
     */
    private static final Map<UUID, List<class_243>> TRAINEES = new HashMap<>();
    /**
     * Last per-tick drop (field_6036 minus method_23318) per falling player; traineesEtVoiles and
     * voileDe use it to size trails and guess canopies.
     */
    private static final Map<UUID, Double> DESCENTES = new HashMap<>();

    @Environment(EnvType.CLIENT)
    private static final class Pouf {
        /**
         * Impact point and age in ticks; tick ages it and removes it after 26, the same span poufs
         * uses to scale its animation.
         */
        class_243 pos;
        int age;
    }

    private static final List<Pouf> POUFS = new ArrayList<>();
    /**
     * Counts every client tick, even with no world loaded, and serves as the animation clock added
     * to the partial tick in rendMonde.
     */
    private static long ticks;

    public static void init() {
        // Guards against registering the two callbacks twice when init is called again.
        if (monte) {
            return;
        }
        monte = true;
        WorldRenderEvents.AFTER_TRANSLUCENT.register(Chute::rendMonde);
        ClientTickEvents.END_CLIENT_TICK.register(Chute::tick);
    }

    private static boolean monte;

    // ── portes d'entrée ───────────────────────────────────────────────────────────────────

    /** Le voile du joueur local. */
    public static void voileLocale(boolean ouverte) {
        voileDuJoueur = ouverte;
    }

    /** Le centre-cible au sol. */
    public static void cible(class_243 pos) {
        cible = pos;
    }

    /** Pouf d'impact, secousse et flash d'écran. */
    public static void atterrit(class_243 pos) {
        // A null position is ignored, so no puff, shake or flash is produced.
        if (pos == null) {
            return;
        }
        synchronized (POUFS) {
            // Keeps the list at MAX_POUFS by evicting the oldest entry, index 0, since new puffs
            // are appended.
            if (POUFS.size() >= MAX_POUFS) {
                POUFS.remove(0);
            }
            Pouf p = new Pouf();
            p.pos = pos;
            p.age = 0;
            POUFS.add(p);
        }
        // secousse locale
        BlastClientState.secousse = Math.max(BlastClientState.secousse, 0.55f);
        BlastFx.ecran((byte) 4, 0.6f, 0xFFF2D8);
    }

    // ── lignes de vitesse (HUD) ───────────────────────────────────────────────────────────

    public static void lignesDeVitesse(class_332 ctx, int l, int h, float part, float temps) {
        // Below 0.12 nothing is drawn; force maps 0.12..1 onto 0..1, so part 0.56 gives force 0.5
        // and 6 + round(13) = 19 lines.
        if (part <= 0.12f) {
            return;
        }
        float force = Math.min(1f, (part - 0.12f) / 0.88f);
        int combien = 6 + Math.round(force * 26f);
        float cx = l / 2f, cy = h / 2f;
        float rayonMax = (float) Math.sqrt(cx * cx + cy * cy);
        for (int i = 0; i < combien; i++) {
            // Noise with a fixed seed and index gives each line a stable angle and speed across
            // frames, so lines keep their place and only slide outward.
            double a = BlastFx.bruit(0x5A17L, i) * 360.0;
            double vitesse = 0.8 + BlastFx.bruit(0x5A17L, i + 500) * 0.9;
            // course loops from 0 to 1 as temps grows; r0 then moves from 0.18 to 1.13 of the
            // half-diagonal, so late in the cycle a line starts past the corner and is skipped.
            double course = ((temps * vitesse * (0.4 + force)) % 100.0) / 100.0;
            float r0 = (float) (0.18 + course * 0.95) * rayonMax;
            float longueur = (18f + force * 90f) * (0.5f + (float) BlastFx.bruit(0x5A17L, i + 900));
            float r1 = r0 + longueur;
            if (r0 > rayonMax) {
                continue; // sorti du cadre
            }
            // Full alpha until course 0.6, then linear fade: at course 0.8 the factor is min(1,
            // 0.5) = 0.5, so alpha is force * 0.25.
            float alpha = force * 0.5f * (float) Math.min(1.0, (1.0 - course) * 2.5);
            if (alpha <= 0.02f) {
                continue;
            }
            int couleur = BlastPalette.alpha(0xFFFFF2D8, alpha);
            // Each line is a 2-pixel-high rectangle along the local x axis, drawn after moving to
            // the screen centre and rotating by its angle, so r0 and r1 become distances from the
            // centre.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(cx, cy, 0);
            ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees((float) a));
            ctx.method_25294((int) r0, -1, (int) r1, 1, couleur);
            ctx.method_51448().method_22909();
        }
    }

    // ── le monde ──────────────────────────────────────────────────────────────────────────

    private static void tick(class_310 mc) {
        ticks++;
        // With no world loaded, all tracked state is dropped so nothing carries into the next
        // world.
        if (mc.field_1687 == null) {
            oublie();
            return;
        }
        synchronized (POUFS) {
            for (Pouf p : POUFS) {
                p.age++;
            }
            // Puffs die after 26 ticks, matching the 26-tick scale in poufs where their fade
            // reaches zero.
            POUFS.removeIf(p -> p.age > 26);
        }
        byte phase = BlastClientState.phase;
        // Trails only exist in phases 2 to 4. Outside them the maps are emptied so nothing stale
        // is drawn later.
        if (phase < 2 || phase > 4) {
            // Opening times are cleared here too, so a canopy seen in a later phase plays its
            // deployment again.
            TRAINEES.clear();
            DESCENTES.clear();
            OUVERTURES.clear();
            return;
        }
        boolean exigeant = phase == 4;
        List<class_742> tombeurs = new ArrayList<>();
        for (class_742 joueur : mc.field_1687.method_18456()) {
            double descente = joueur.field_6036 - joueur.method_23318();
            // A player counts as falling when method_24828 is false and the last tick's drop
            // exceeds 0.04; in phase 4 the player must also be more than 8 above the height
            // method_8624 gives for that column.
            boolean tombe = !joueur.method_24828() && descente > 0.04;
            if (tombe && exigeant) {
                // seuls ceux encore bien au-dessus du relief comptent
                int sol = mc.field_1687.method_8624(class_2902.class_2903.field_13197, joueur.method_31477(),
                        joueur.method_31479());
                tombe = joueur.method_23318() - sol > 8.0;
            }
            if (tombe) {
                tombeurs.add(joueur);
            } else {
                // Players that stop falling lose their trail, descent and opening time at once,
                // not just on the next retain pass.
                TRAINEES.remove(joueur.method_5667());
                DESCENTES.remove(joueur.method_5667());
                OUVERTURES.remove(joueur.method_5667());
            }
        }
        if (tombeurs.size() > MAX_TOMBEURS) {
            tombeurs = tombeurs.subList(0, MAX_TOMBEURS);
        }
        Set<UUID> vus = new HashSet<>();
        for (class_742 joueur : tombeurs) {
            List<class_243> trainee = TRAINEES.computeIfAbsent(joueur.method_5667(), k -> new ArrayList<>());
            // New point 0.9 above the player's position inserted at the head; the tail beyond
            // MEMOIRE is cut, so with 14 points the oldest is about 13 ticks old.
            trainee.add(0, joueur.method_19538().method_1031(0, 0.9, 0));
            while (trainee.size() > MEMOIRE) {
                trainee.remove(trainee.size() - 1);
            }
            DESCENTES.put(joueur.method_5667(), joueur.field_6036 - joueur.method_23318());
            vus.add(joueur.method_5667());
        }
        // Also drops entries of players no longer in the world's list or cut off by the
        // MAX_TOMBEURS cap.
        TRAINEES.keySet().retainAll(vus);
        DESCENTES.keySet().retainAll(vus);
        OUVERTURES.keySet().retainAll(vus);
    }

    private static void oublie() {
        // Runs before TRAINEES is cleared, keeping opening times only for players that still had a
        // trail; after the clear, this line would empty OUVERTURES entirely.
        OUVERTURES.keySet().retainAll(TRAINEES.keySet());
        TRAINEES.clear();
        DESCENTES.clear();
        synchronized (POUFS) {
            POUFS.clear();
        }
        cible = null;
        voileDuJoueur = false;
    }

    private static void rendMonde(WorldRenderContext ctx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            return;
        }
        byte phase = BlastClientState.phase;
        if (phase < 2 || phase > 4) {
            return;
        }
        class_4587 piles = ctx.matrixStack();
        class_4184 cam = ctx.camera();
        if (piles == null || cam == null) {
            return;
        }
        class_243 oeil = cam.method_19326();
        // temps blends the tick counter with the partial tick so pulsing and sway stay smooth
        // between ticks.
        float delta = mc.method_60646().method_60637(true);
        float temps = ticks + delta;
        piles.method_22903();
        // Translating by minus the camera position lets every helper below pass world coordinates
        // straight through mat; the push here is paired with the pop at the end.
        piles.method_22904(-oeil.field_1352, -oeil.field_1351, -oeil.field_1350);
        Matrix4f mat = piles.method_23760().method_23761();
        class_243[] repere = BlastFx.repereCamera(cam);

        // While aboard in phase 2 only the hold is drawn; otherwise trails, canopies and the
        // ground target, with puffs drawn in both cases.
        if (phase == 2 && BlastClientState.aBord) {
            soute(ctx, mat, mc, temps);
        } else {
            traineesEtVoiles(ctx, piles, mat, mc, oeil, repere, temps);
            cibleAuSol(ctx, mat, mc, temps);
        }
        poufs(ctx, mat, repere, delta);
        piles.method_22909();
    }

    // ── la soute de l'avion ───────────────────────────────────────────────────────────────

    private static void soute(WorldRenderContext ctx, Matrix4f mat, class_310 mc, float temps) {
        class_243 cap = BlastClientState.avionVers.method_1020(BlastClientState.avionDe);
        // Only the horizontal heading of the plane is used; under 1 block of horizontal span there
        // is no usable direction and the hold is not drawn.
        double lg = Math.sqrt(cap.field_1352 * cap.field_1352 + cap.field_1350 * cap.field_1350);
        if (lg < 1) {
            return;
        }
        class_243 d = new class_243(cap.field_1352 / lg, 0, cap.field_1350 / lg);     // avant
        // n is d turned a quarter turn about the vertical, giving the sideways axis for coin.
        class_243 n = new class_243(-d.field_1350, 0, d.field_1352);                  // latéral
        class_243 pieds = mc.field_1724.method_19538();
        // plancher et plafond sombres de la soute
        double avant = 13, arriere = 13, flanc = 4.2, toit = 3.4;
        class_4588 plein = BlastFx.couvrant(ctx);
        BlastFx.quadPlat(plein, mat, coin(pieds, d, n, -arriere, -flanc, -0.06),
                coin(pieds, d, n, avant, -flanc, -0.06), coin(pieds, d, n, avant, flanc, -0.06),
                coin(pieds, d, n, -arriere, flanc, -0.06), 0xFF3A3350, 1f);
        BlastFx.quadPlat(plein, mat, coin(pieds, d, n, -arriere, -flanc * 0.8, toit),
                coin(pieds, d, n, avant, -flanc * 0.8, toit), coin(pieds, d, n, avant, flanc * 0.8, toit),
                coin(pieds, d, n, -arriere, flanc * 0.8, toit), 0xFF17141F, 1f);
        // bandes lumineuses pulsées le long des flancs
        class_4588 lumiere = BlastFx.additif(ctx);
        // Pulses between 0.1 and 1.0; the strips use 0.7 of that as alpha.
        float battement = 0.55f + 0.45f * (float) Math.sin(temps * 0.12);
        for (int cote = -1; cote <= 1; cote += 2) {
            // One strip per side, cote -1 and +1, running from the wall at flanc to 0.86 of it,
            // about 0.59 wide, just above the floor.
            BlastFx.quad(lumiere, mat, coin(pieds, d, n, -arriere, flanc * cote, 0.02),
                    coin(pieds, d, n, avant, flanc * cote, 0.02),
                    coin(pieds, d, n, avant, flanc * cote * 0.86, 0.02),
                    coin(pieds, d, n, -arriere, flanc * cote * 0.86, 0.02),
                    0xFF5CE06B, battement * 0.7f, battement * 0.7f, 0f, 0f);
        }
        // bandeaux lumineux à l'arrière, au sol et au plafond
        double recul = -arriere;
        BlastFx.quad(lumiere, mat, coin(pieds, d, n, recul, -flanc, -0.04),
                coin(pieds, d, n, recul, flanc, -0.04),
                coin(pieds, d, n, recul, flanc, 0.35), coin(pieds, d, n, recul, -flanc, 0.35),
                0xFFFF5AC8, 0.9f, 0.9f, 0f, 0f);
        BlastFx.quad(lumiere, mat, coin(pieds, d, n, recul, -flanc, toit),
                coin(pieds, d, n, recul, flanc, toit),
                coin(pieds, d, n, recul, flanc, toit - 0.35), coin(pieds, d, n, recul, -flanc, toit - 0.35),
                0xFFFF5AC8, 0.9f, 0.9f, 0f, 0f);
    }

    /** Un coin de la soute depuis les pieds : z le long de l'axe, c sur le côté, y en hauteur. */
    private static class_243 coin(class_243 pieds, class_243 d, class_243 n, double z, double c, double y) {
        // Only d and n carry the horizontal offsets; y is added straight to the height, so the
        // hold never tilts.
        return new class_243(pieds.field_1352 + d.field_1352 * z + n.field_1352 * c, pieds.field_1351 + y,
                pieds.field_1350 + d.field_1350 * z + n.field_1350 * c);
    }

    // ── traînées, voiles, cible au sol ────────────────────────────────────────────────────

    private static void traineesEtVoiles(WorldRenderContext ctx, class_4587 piles, Matrix4f mat,
            class_310 mc, class_243 oeil, class_243[] repere, float temps) {
        class_4588 vapeur = BlastFx.couvrant(ctx);
        class_4588 lumiere = BlastFx.additif(ctx);
        for (class_742 joueur : mc.field_1687.method_18456()) {
            List<class_243> trainee = TRAINEES.get(joueur.method_5667());
            // Fewer than three points cannot taper into a visible ribbon; trails of players out of
            // range are skipped by comparing against 128 squared.
            if (trainee == null || trainee.size() < 3) {
                continue;
            }
            if (joueur.method_5707(oeil) > 128 * 128) {
                continue;
            }
            // 0.3 is used when no descent is stored; thickness grows 0.42 per unit of descent up
            // to 0.54 total, so descent 0.5 gives 0.33 thick and alpha 0.275, capped at 0.45.
            double descente = DESCENTES.getOrDefault(joueur.method_5667(), 0.3);
            boolean sousVoile = voileDe(joueur, mc);
            double epaisseur = sousVoile ? 0.10 : 0.12 + Math.min(0.42, descente * 0.42);
            float alpha = sousVoile ? 0.16f : (float) Math.min(0.45, 0.10 + descente * 0.35);
            for (int i = 0; i + 1 < trainee.size(); i++) {
                // le ruban s'amincit et pâlit vers la queue de la traînée
                float k0 = 1f - i / (float) trainee.size();
                float k1 = 1f - (i + 1) / (float) trainee.size();
                BlastFx.ruban(vapeur, mat, oeil, trainee.get(i), trainee.get(i + 1),
                        epaisseur * k0, epaisseur * k1, 0xFFBDB29C, alpha * k0, alpha * k1);
            }
            if (sousVoile) {
                voile(ctx, piles, lumiere, vapeur, mat, oeil, joueur, temps);
            } else if (descente > 0.55) {
                // chute libre rapide : halo autour du corps
                BlastFx.plaque(lumiere, mat, repere,
                        joueur.method_19538().method_1031(0, 1.2, 0), 0.35 + descente * 0.2, temps * 0.4,
                        0xFFFFF2D8, 0.18f);
            }
        }
    }

    /** Le voile d'un joueur : connu pour le joueur local, deviné pour les autres quand ils descendent lentement près du sol. */
    private static boolean voileDe(class_742 joueur, class_310 mc) {
        // Only the local player's canopy is known exactly; others are inferred from the stored
        // descent and height.
        if (joueur == mc.field_1724) {
            return voileDuJoueur;
        }
        // A missing descent defaults to 1.0, so a player with no stored descent is never given a
        // canopy.
        if (DESCENTES.getOrDefault(joueur.method_5667(), 1.0) > 0.4) {
            return false; // chute trop rapide pour qu'un voile soit ouvert
        }
        int sol = mc.field_1687.method_8624(class_2902.class_2903.field_13202, joueur.method_31477(),
                joueur.method_31479());
        // Within 27 of the height method_8624 returns for that column, a slow descent counts as
        // under canopy.
        return joueur.method_23318() - sol <= 27;
    }

    /**
     * Per-player time in milliseconds of the first frame a canopy was drawn by the skeleton; tick
     * clears entries when the player stops falling or the phase ends.
     */
    private static final Map<UUID, Long> OUVERTURES = new HashMap<>();

    /** Le voile animé par le squelette « parachute » : le déploiement se joue depuis la première
     *  ouverture vue de chacun, puis la descente ; la géométrie procédurale sert de secours si le
     *  squelette manque. */
    private static void voile(WorldRenderContext ctx, class_4587 piles, class_4588 lumiere,
            class_4588 plein, Matrix4f mat, class_243 oeil,
            class_742 joueur, float temps) {
        class_243 pos = joueur.method_19538();
        Squelette squelette = Squelette.de("parachute");
        if (squelette != null && ctx.consumers() != null) {
            long now = System.currentTimeMillis();
            // computeIfAbsent keeps the first time seen, so later frames measure age from the
            // start of deployment.
            long depuis = OUVERTURES.computeIfAbsent(joueur.method_5667(), u -> now);
            float age = (now - depuis) / 1000f;
            Squelette.Clip deploiement = squelette.clip("deploiement");
            boolean enOuverture = deploiement != null && age < deploiement.duree();
            Squelette.Clip clip = enOuverture ? deploiement : squelette.clip("descente");
            // After deployment the descent clip starts at zero: with a 1.5 s deployment and age
            // 2.0, it plays at 0.5 s.
            float tempsClip = enOuverture ? age : age - (deploiement == null ? 0f : deploiement.duree());
            piles.method_22903();
            piles.method_22904(pos.field_1352, pos.field_1351 + 0.35, pos.field_1350);
            // The canopy is raised 0.35 and turned by the negated method_36454 of the player so it
            // follows the player's facing.
            piles.method_22907(class_7833.field_40716.rotationDegrees(-joueur.method_36454()));
            squelette.rendreMonde(piles, ctx.consumers(), 0xF000F0, clip, tempsClip);
            piles.method_22909();
            return;
        }
        // Fallback when there is no skeleton or no consumers; the UUID hash offsets its sway so
        // nearby canopies don't move in step.
        voileDeSecours(lumiere, plein, mat, oeil, pos, temps, joueur.method_5667().hashCode());
    }

    /** Doublure procédurale (panneaux ondulants + suspentes) si le squelette manque. */
    private static void voileDeSecours(class_4588 lumiere,
            class_4588 plein, Matrix4f mat, class_243 oeil,
            class_243 pos, float temps, int graine) {
        double rayon = 2.5; // rayon du voile
        double haut = 3.6;  // hauteur du sommet du voile
        double bas = 2.5;
        class_243 centre = pos;
        // Three panels at 0, 60 and 120 degrees, each spanning the full diameter through the
        // centre, with the top edge narrowed to 0.34 of the radius.
        for (int i = 0; i < 3; i++) {
            double a = Math.PI * i / 3.0;
            class_243 u = new class_243(Math.cos(a), 0, Math.sin(a));
            // The two lower corners sway ±0.28 with phases 2.1 apart, so each panel twists instead
            // of bobbing flat.
            double o1 = Math.sin(temps * 0.14 + graine + i) * 0.28;
            double o2 = Math.sin(temps * 0.14 + graine + i + 2.1) * 0.28;
            class_243 gauche = centre.method_1019(u.method_1021(-rayon)).method_1031(0, bas + o1, 0);
            class_243 hautGauche = centre.method_1019(u.method_1021(-rayon * 0.34)).method_1031(0, haut, 0);
            class_243 hautDroite = centre.method_1019(u.method_1021(rayon * 0.34)).method_1031(0, haut, 0);
            class_243 droite = centre.method_1019(u.method_1021(rayon)).method_1031(0, bas + o2, 0);
            BlastFx.quad(plein, mat, gauche, hautGauche, hautDroite, droite, 0xFF5CE06B, 0.88f, 0.95f, 0.95f, 0.88f);
            BlastFx.ruban(lumiere, mat, oeil, gauche, droite, 0.10, 0.10, 0xFFFF5AC8, 0.7f, 0.7f);
        }
        class_243 harnais = pos.method_1031(0, 1.3, 0);
        for (int i = 0; i < 4; i++) {
            // Four lines at 45, 135, 225 and 315 degrees from the harness point 1.3 up to 0.82 of
            // the radius, just below the lower edge of the canopy.
            double a = Math.PI / 4 + Math.PI * i / 2.0;
            class_243 point = centre.method_1031(Math.cos(a) * rayon * 0.82, bas + 0.1, Math.sin(a) * rayon * 0.82);
            BlastFx.ruban(lumiere, mat, oeil, harnais, point, 0.035, 0.035, 0xFFFFF2D8, 0.55f, 0.35f);
        }
    }

    /** La cible au sol : anneaux concentriques et disque central. */
    private static void cibleAuSol(WorldRenderContext ctx, Matrix4f mat, class_310 mc,
            float temps) {
        class_243 c = cible;
        if (c == null) {
            return;
        }
        // The marker sits on the height method_8624 returns for the floored column, lifted 0.08
        // above it.
        int sol = mc.field_1687.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(c.field_1352),
                (int) Math.floor(c.field_1350));
        class_243 au = new class_243(c.field_1352, sol + 0.08, c.field_1350);
        double d = mc.field_1724.method_19538().method_1022(au);
        if (d > 128) {
            return;
        }
        // grossit avec la distance pour rester lisible
        double rayon = 1.6 + Math.min(7.0, d * 0.045);
        float alpha = (float) Math.max(0.18, Math.min(0.7, 1.0 - d / 220.0));
        class_4588 vc = BlastFx.additif(ctx);
        BlastFx.anneau(vc, mat, au, rayon, 0.45, 0xFFFF5AC8, alpha, 28);
        // The inner ring breathes ±0.2 with time around 0.45 of the outer radius.
        BlastFx.anneau(vc, mat, au, rayon * 0.45 + Math.sin(temps * 0.1) * 0.2, 0.25,
                0xFFFFB3E6, alpha * 0.8f, 20);
        BlastFx.disque(vc, mat, au, rayon * 0.2, 0xFFFFB3E6, alpha * 0.5f, 14);
    }

    // ── poufs d'atterrissage ──────────────────────────────────────────────────────────────

    private static void poufs(WorldRenderContext ctx, Matrix4f mat, class_243[] repere, float delta) {
        List<Pouf> copie;
        // Copying under the lock lets tick and atterrit change the list while the copy is drawn
        // outside it.
        synchronized (POUFS) {
            if (POUFS.isEmpty()) {
                return;
            }
            copie = new ArrayList<>(POUFS);
        }
        class_4588 vc = BlastFx.additif(ctx);
        class_4588 fumee = BlastFx.couvrant(ctx);
        for (Pouf p : copie) {
            // Adding the partial tick smooths growth; k runs 0 to 1 over 26 ticks and reste fades
            // the puff to nothing.
            float age = p.age + delta;
            float k = Math.min(1f, age / 26f);
            float reste = 1f - k;
            class_243 au = p.pos.method_1031(0, 0.06, 0);
            BlastFx.anneau(vc, mat, au, 0.6 + k * 4.2, 0.5 * reste + 0.1, 0xFFFFF2D8, reste * 0.55f, 24);
            // The star burst shows only for the first 45% of the puff, about 11.7 ticks, its alpha
            // falling to zero there.
            if (k < 0.45f) {
                BlastFx.etoile(vc, mat, repere, p.pos.method_1031(0, 0.7, 0), 0.8 + k * 2.6, 6, k * 2.0,
                        0xFFA8F79B, (0.45f - k) * 1.6f);
            }
            // gerbes de poussière : quelques lobes de fumée qui roulent
            for (int i = 0; i < 5; i++) {
                // Noise seeded by the impact point's hash keeps each lobe's angle and spread
                // stable from frame to frame.
                double a = Math.PI * 2 * i / 5.0 + BlastFx.bruit(p.pos.hashCode(), i) * 2.0;
                double r = (0.8 + k * 3.4) * (0.7 + BlastFx.bruit(p.pos.hashCode(), i + 9) * 0.6);
                class_243 ou = p.pos.method_1031(Math.cos(a) * r, 0.25 + k * 0.7, Math.sin(a) * r);
                BlastFx.plaque(fumee, mat, repere, ou, 0.5 + k * 0.9, a, 0xFFBDB29C, reste * 0.3f);
            }
        }
    }
}

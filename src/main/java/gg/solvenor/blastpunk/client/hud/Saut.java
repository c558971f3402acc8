package gg.solvenor.blastpunk.client.hud;

import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastKeys;
import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.fx.Chute;
import gg.solvenor.blastpunk.client.ui.BlastKit;
import gg.solvenor.blastpunk.net.BlastNet;
import gg.solvenor.blastpunk.world.Dropship;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_742;

/**
 * Le HUD de saut.
 *
 * <h2>Ce que je dessine</h2>
 * <ul>
 *   <li>phase 2, dans l'avion : l'ordre de sauter, le compte avant le saut
 *       forcé, et le ruban de la route ;</li>
 *   <li>en chute : un altimètre, un compteur de vitesse, un arc de
 *       parachute qui se remplit, les coéquipiers à l'écran et le lieu visé.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class Saut {

    /** Hauteur pleine de l'altimètre, et conversion des blocs/tick en km/h. */
    private static final double ECHELLE = 220.0;   // mètres
    /**
     * 20 m/s * 3.6 = 72 km/h, so 0.5 blocks/tick shows as 36 km/h.
     */
    private static final double KMH = 72.0;        // 1 bloc/tick = 20 m/s

    private static boolean monte;

    /** Horodatage du dernier appel à {@link #dessine} venu d'ailleurs. */
    private static long dernierAppelExterne;
    private static long ticks;
    private static double altitude;        // mètres au-dessus du sol
    private static double altitudeLisse;
    private static double vitesseLisse;    // blocs/tick, lissée
    /** Altitude au début de la chute. */
    private static double altitudeDepart = ECHELLE;
    private static boolean voile;
    /**
     * Used only to time the opening banner.
     */
    private static long voileMs;
    private static boolean tombait;
    private static boolean etaitABord;
    /**
     * Measured in ticks, not milliseconds.
     */
    private static long debutChute;

    private Saut() {
    }

    /* --------------------------------------------------------------------- *
     * Initialisation.
     * --------------------------------------------------------------------- */

    public static void init() {
        if (monte) return;
        monte = true;

        Chute.init();

        ClientTickEvents.END_CLIENT_TICK.register(Saut::tick);

        // This callback draws only when no outside dessine call came in the last 250 ms. Because
        // dessine stamps the time itself, the callback resets the stamp to 0 afterwards, or it
        // would silence its own next frame.
        HudRenderCallback.EVENT.register((ctx, compteur) -> {
            // Si quelqu'un d'autre appelle dessine(), je me tais pour ne pas
            // dessiner deux fois.
            if (System.currentTimeMillis() - dernierAppelExterne < 250L) return;

            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1690.field_1842) return;

            float delta = compteur.method_60637(false);
            dessine(ctx, ctx.method_51421(), ctx.method_51443(), delta);

            // Mon propre appel ne compte pas comme un appel externe.
            dernierAppelExterne = 0L;
        });
    }

    /* --------------------------------------------------------------------- *
     * Capteurs, à chaque tick.
     * --------------------------------------------------------------------- */

    private static void tick(class_310 mc) {
        ticks++;
        if (mc.field_1724 == null || mc.field_1687 == null) {
            oublie();
            return;
        }
        // Phase 4 only continues a fall that is already running. A fall can start in phase 3, or
        // on leaving the plane in phase 2 or 3.
        byte phase = BlastClientState.phase;

        // Hors des phases de vol, j'oublie tout.
        if (phase < 2 || phase > 4
                || (phase == 4 && !tombait)) {
            oublie();
            return;
        }

        altitude = mesureLaHauteur(mc);
        // Exponential smoothing. If altitude jumps from 0 to 100, the smoothed value reads 35
        // after one tick and 57.75 after two.
        altitudeLisse += (altitude - altitudeLisse) * 0.35;
        // Speed is the length of the whole velocity vector in blocks/tick, horizontal drift
        // included.
        vitesseLisse += (mc.field_1724.method_18798().method_1033() - vitesseLisse) * 0.30;

        // Je détecte le début de la chute : à la sortie de l'avion, ou en
        // phase 3 hors de l'avion et en l'air.
        boolean vientDeSauter = etaitABord && !BlastClientState.aBord;
        boolean tombe = tombait;
        if (vientDeSauter || (phase == 3 && !BlastClientState.aBord && enChute(mc))) {
            tombe = true;
        }
        if (tombe && !tombait) {
            // The start altitude is floored at 60, so the arc's course is at least 35. For
            // example, a jump from 40 m is treated as 60.
            altitudeDepart = Math.max(60, altitude);
            debutChute = ticks;
            voile = false;
            Chute.voileLocale(false);
        }

        // L'atterrissage : plus de cinq ticks après le début de la chute, pour
        // ne pas prendre le sol du départ.
        if (tombe && ticks - debutChute > 5 && (mc.field_1724.method_24828() || altitude <= 1.2)) {
            // The landing test uses raw altitude, not smoothed. Clearing voile here keeps a later
            // fall from starting with the canopy open.
            Chute.atterrit(mc.field_1724.method_19538());
            tombe = false;
            voile = false;
            Chute.voileLocale(false);
        }

        // This must be stored after vientDeSauter is computed. Updating it earlier would erase the
        // aboard-to-outside edge, and the jump would never be detected.
        etaitABord = BlastClientState.aBord;
        tombait = tombe;
        // When not falling, the target is cleared on every tick.
        if (!tombe) {
            Chute.cible(null);
            return;
        }

        // J'ouvre la voile sous vingt-cinq blocs, ou à la demande (touche saut).
        if (!voile) {
            // && binds tighter than ||, so holding either the mod's jump key (when bound) or the
            // vanilla jump key counts as a request.
            boolean demande = BlastKeys.SAUTER != null && BlastKeys.SAUTER.method_1434()
                    || mc.field_1690.field_1903.method_1434();
            // The canopy opens on raw altitude at or below 25, the same 25 as the altimeter marker
            // and the arc.
            if (altitude <= 25 || demande) {
                voile = true;
                voileMs = System.currentTimeMillis();
                Chute.voileLocale(true);
            }
        }

        // Le point d'impact, pour l'indicateur de lieu.
        Chute.cible(pointDeChute(mc));
    }

    private static void oublie() {
        vitesseLisse = 0;
        altitudeLisse = 0;
        altitude = 0;
        voile = false;
        tombait = false;
        etaitABord = false;
        Chute.voileLocale(false);
        Chute.cible(null);
    }

    /** En l'air, et assez haut pour ne pas être une simple marche. */
    private static boolean enChute(class_310 mc) {
        // 1.5 blocks keeps steps and small drops from counting as a fall.
        return !mc.field_1724.method_24828() && altitude > 1.5;
    }

    /**
     * La distance au sol de ma position.
     *
     * <p>Je lance un rayon depuis mes pieds jusqu'au fond du monde ; sans
     * impact, je rends la hauteur au-dessus du fond.</p>
     */
    private static double mesureLaHauteur(class_310 mc) {
        class_243 de = mc.field_1724.method_19538();
        // The ray stops one block above the world's bottom, and a miss measures height against
        // that floor.
        double bas = mc.field_1687.method_31607() + 1;
        class_243 fond = new class_243(de.field_1352, bas, de.field_1350);
        class_3965 coup = mc.field_1687.method_17742(new class_3959(de, fond,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1347, mc.field_1724));
        if (coup == null || coup.method_17783() == class_239.class_240.field_1333) {
            // Clamped at 0, so the result is never negative.
            return Math.max(0, de.field_1351 - bas);
        }
        return Math.max(0, de.field_1351 - coup.method_17784().field_1351);
    }

    /** Là où je vais toucher le sol si je ne tire rien. */
    private static class_243 pointDeChute(class_310 mc) {
        class_243 v = mc.field_1724.method_18798();
        // Descent is floored at 0.05 blocks/tick, so a climbing or level player gives no division
        // by zero or negative time. Flight time is capped at 900 ticks. Example: altitude 100 and
        // vy -2 give 50 ticks, so a horizontal speed of 0.5 moves the point 25 blocks. The path is
        // a straight line and ignores drag.
        double descente = Math.max(0.05, -v.field_1351);
        double ticksRestants = Math.min(900, altitude / descente);
        // Y drops by the measured height, which puts the point at ground level.
        return mc.field_1724.method_19538().method_1031(v.field_1352 * ticksRestants, -altitude, v.field_1350 * ticksRestants);
    }

    /* --------------------------------------------------------------------- *
     * Rendu, à chaque image.
     * --------------------------------------------------------------------- */

    /**
     * Point d'entrée public du rendu ; chaque appel fait taire mon propre
     * rappel HUD pendant 250 ms.
     */
    public static void dessine(class_332 ctx, int l, int h, float delta) {
        // The stamp is taken before the null checks, so even a call that draws nothing keeps the
        // HUD callback silent for the next 250 ms.
        dernierAppelExterne = System.currentTimeMillis();
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // Drawing can begin before init has run; init is queued on the client thread rather than
        // called here, and the monte guard keeps its registrations to one.
        if (!monte) mc.execute(Saut::init);

        if (tombait) {
            chute(ctx, mc, l, h, delta);
        } else if (BlastClientState.phase == 2) {
            embarquement(ctx, mc, l, h, delta);
        }
    }

    /* ---- phase 2 : dans l'avion ------------------------------------------- */

    private static void embarquement(class_332 ctx, class_310 mc, int l, int h, float delta) {
        double part = part(delta);

        if (BlastClientState.aBord) {
            // L'ordre de sauter.
            invitationAuSaut(ctx, l, h, delta, part);

            // Le compte à rebours avant le saut forcé.
            int reste = (int) Math.ceil(Math.max(0, (Dropship.SAUT_FORCE - part) * BlastClientState.avionDuree) / 20.0);
            String s = tr("blastpunk.saut.force", String.valueOf(reste));
            int couleur = reste <= 5 ? 0xFFFF4D4D : 0xFFBDB29C;
            plaque(ctx, (l - largeurPlaque(s)) / 2, 84, largeurPlaque(s), 15, "compte", couleur, s);
        }
        ruban(ctx, mc, l, h, delta, part);
    }

    /** « SAUTEZ » en grandes lettres, avec la touche à presser. */
    private static void invitationAuSaut(class_332 ctx, int l, int h, float delta, double part) {
        String mot = tr("blastpunk.saut.sautez");
        String touche = (BlastKeys.SAUTER != null ? BlastKeys.SAUTER : class_310.method_1551().field_1690.field_1903)
                .method_16007().getString().toUpperCase();

        // The panel is at least 170 px wide.
        int w = Math.max(170, BlastHud.largeur(mot, 2f) + 60);
        int hh = 38;
        int x = (l - w) / 2;
        int y = 44;

        // Le liseré bat, de plus en plus vite à mesure que l'avion avance.
        float cadence = 0.14f + (float) (part / Dropship.SAUT_FORCE) * 0.22f;
        float pouls = 0.5f + 0.5f * (float) Math.sin((ticks + delta) * cadence);

        BlastKit.penchee(ctx, "rose", x, y, w, hh, BlastPalette.penche("sautez"));

        // The border alpha swings between 0.35 and 1.
        int lisere = BlastPalette.alpha(0xFFFFB3E6, 0.35f + pouls * 0.65f);
        BlastHud.penche(ctx, BlastPalette.penche("sautez"), x + w / 2, y + hh / 2);
        ctx.method_25294(x + 6, y + 3, x + w - 6, y + 6, lisere);
        ctx.method_25294(x + 6, y + hh - 6, x + w - 6, y + hh - 3, lisere);
        BlastHud.droit(ctx);

        BlastHud.texte(ctx, mot, (int) (l / 2.0f - BlastHud.largeur(mot, 2f) / 2.0f), y + 8, 0xFF17141F, 2f);

        String sous = tr("blastpunk.saut.touche", touche);
        BlastHud.texte(ctx, sous, (int) (l / 2.0f - BlastHud.largeur(sous, 0.9f) / 2.0f),
                y + hh - 11, 0xFF17141F, 0.9f);
    }

    /** Le ruban : la route avec ses repères, et le curseur de mon avion. */
    private static void ruban(class_332 ctx, class_310 mc, int l, int h, float delta, double part) {
        int w = Math.min(320, l - 96);
        int hh = 34;
        int x = (l - w) / 2;
        int y = h - 78;
        int milieu = y + hh / 2;

        // La route, des deux extrémités du vol.
        class_243 de = BlastClientState.avionDe, vers = BlastClientState.avionVers;
        double ax = vers.field_1352 - de.field_1352, az = vers.field_1350 - de.field_1350;
        double lg = Math.sqrt(ax * ax + az * az);
        // A route shorter than one block draws nothing, which avoids dividing by lg.
        if (lg < 1) return;
        double dx = ax / lg, dz = az / lg;
        double nx = -dz, nz = dx;

        BlastHud.penche(ctx, BlastPalette.penche("ruban"), x + w / 2, milieu);
        BlastKit.carte(ctx, "encre", x, y, w, hh);
        BlastHud.droit(ctx);

        // Un filet pour la route.
        ctx.method_25294(x + 3, milieu - 1, x + w - 3, milieu + 1,
                BlastPalette.alpha(0xFFBDB29C, 0.55f));

        // Le repère du saut forcé, à 62 % de la route.
        int xf = x + (int) (w * Dropship.SAUT_FORCE);
        ctx.method_25294(xf - 1, y + 3, xf + 1, y + hh - 3, BlastPalette.alpha(0xFFFF4D4D, 0.7f));

        // Je place les points d'intérêt proches de la route selon leur côté, et
        // je retiens le plus proche de l'avion.
        double ecartMax = BlastClientState.carteTaille * 0.28; // distance max affichée
        BlastNet.Poi proche = null;
        double meilleure = Double.MAX_VALUE;
        class_243 avion = BlastClientState.avionPos(delta);

        for (BlastNet.Poi p : BlastClientState.poi) {
            double rx = p.x() - de.field_1352, rz = p.z() - de.field_1350;
            // t is the projection onto the route divided by its length: 0 at the start, 1 at the
            // end. ecart is the signed sideways distance in blocks.
            double t = (rx * dx + rz * dz) / lg;           // position sur la route
            double ecart = rx * nx + rz * nz;               // côté de la route
            // Points are kept up to 2 % beyond either end and within ecartMax to either side. Only
            // kept points can become the nearest one.
            if (t < -0.02 || t > 1.02 || Math.abs(ecart) > ecartMax) continue;

            int px = x + (int) Math.round(t * w);
            // ecart is mapped to ±(17 - 5) = ±12 px. Points on the left of the route (the n side)
            // are drawn above the line.
            int py = milieu - (int) Math.round(ecart / ecartMax * (hh / 2.0 - 5));
            int taille = 4 + p.richesse();
            int couleur = p.richesse() >= 3 ? 0xFFFF5AC8 : 0xFF5CE06B;

            BlastKit.plaqueTeintee(ctx, px - taille / 2, py - taille / 2, taille, taille, couleur & 0xFFFFFF, 0.95f);

            // Squared horizontal distance is enough for comparing.
            double d = (p.x() - avion.field_1352) * (p.x() - avion.field_1352)
                    + (p.z() - avion.field_1350) * (p.z() - avion.field_1350);
            if (d < meilleure) {
                meilleure = d;
                proche = p;
            }
        }

        // L'avion.
        int xc = x + (int) Math.round(Math.max(0, Math.min(1, part)) * w);
        BlastKit.plaqueTeintee(ctx, xc - 2, y + 1, 4, hh - 2, 0xFFF2D8, 1f);
        BlastKit.plaqueTeintee(ctx, xc - 5, milieu - 4, 10, 8, 0xFF5AC8, 1f);

        BlastHud.texte(ctx, tr("blastpunk.saut.trajectoire"), x + 2, y - 10, 0xFFBDB29C, 0.8f);

        // Le nom du point le plus proche de l'avion, s'il y en a un.
        if (proche != null) {
            String nom = class_2561.method_43471("blastpunk.poi." + proche.nom()).getString();
            int wn = BlastHud.largeur(nom, 1.4f);
            BlastHud.texte(ctx, nom, (l - wn) / 2, y - 26, 0xFFFFF2D8, 1.4f);
            String sous = tr("blastpunk.saut.sous");
            BlastHud.texte(ctx, sous, (l - BlastHud.largeur(sous, 0.8f)) / 2, y - 10, 0xFFBDB29C, 0.8f);
        }

        comptage(ctx, mc, x + w, y - 10, avion);
    }

    /** Combien dans l'avion, combien déjà sautés. */
    private static void comptage(class_332 ctx, class_310 mc, int droite, int y, class_243 avion) {
        int aBord = 0;
        for (class_742 joueur : mc.field_1687.method_18456()) {
            // Squared distance against 30 * 30: players within 30 blocks of the plane count as
            // aboard.
            if (joueur.method_5707(avion) < 30 * 30) aBord++;
        }
        // total is at least aBord, and the jumped count is clamped at 0.
        int total = Math.max(aBord, BlastClientState.total);
        String s = tr("blastpunk.saut.deja",
                String.valueOf(Math.max(0, total - aBord)), String.valueOf(aBord));
        BlastHud.texte(ctx, s, droite - BlastHud.largeur(s, 0.8f), y, 0xFFBDB29C, 0.8f);
    }

    /* ---- le plongeon ------------------------------------------------------ */

    private static void chute(class_332 ctx, class_310 mc, int l, int h, float delta) {
        double alt = altitudeLisse;
        double vitesse = vitesseLisse * KMH;

        // Les lignes sur les bords, avant tout le reste : elles doivent passer
        // dessous les panneaux. Leur intensité suit la vitesse.
        Chute.lignesDeVitesse(ctx, l, h, (float) Math.min(1.0, vitesseLisse / 1.1), ticks + delta);

        altimetre(ctx, l, h, alt);
        compteur(ctx, l, h, vitesse);
        arcDuParachute(ctx, l, h, alt);
        coequipiers(ctx, mc, l, h, delta);
        lieuVise(ctx, mc, l, h);
        banderoleDeVoile(ctx, l, h);
    }

    /** L'altimètre, qui est le repère principal de la chute. */
    private static void altimetre(class_332 ctx, int l, int h, double alt) {
        int w = 12;
        int x = l - 8 - w;
        int y = 52;
        // The bar is never shorter than 70 px.
        int hh = Math.max(70, h - y - 86);

        BlastHud.penche(ctx, BlastPalette.penche("altimetre"), x + w / 2, y + hh / 2);
        BlastKit.carte(ctx, "encre", x, y, w, hh);
        BlastHud.droit(ctx);

        // Un repère tous les 25 m, plus marqué aux multiples de 100.
        for (int m = 0; m <= ECHELLE; m += 25) {
            // Marks at 0, 25, … 200 (220 is not a multiple of 25). The heavy marks are at 0, 100
            // and 200.
            int gy = y + hh - (int) Math.round(m / ECHELLE * hh);
            boolean grosse = m % 100 == 0;
            ctx.method_25294(x + 2, gy, x + w - (grosse ? 2 : 5), gy + 1,
                    BlastPalette.alpha(0xFFBDB29C, grosse ? 0.85f : 0.4f));
        }

        // Le repère d'ouverture : mon parachute s'ouvre sous vingt-cinq blocs.
        int yo = y + hh - (int) Math.round(25 / ECHELLE * hh);
        ctx.method_25294(x - 4, yo, x + w, yo + 1, 0xFFFF5AC8);

        // Ma position courante.
        double part = Math.max(0, Math.min(1, alt / ECHELLE));
        // part is clamped, so above 220 m the cursor stays at the top.
        int yc = y + hh - (int) Math.round(part * hh);
        BlastKit.plaqueTeintee(ctx, x - 3, yc - 4, w + 6, 8, (voile ? 0xFFFF5AC8 : 0xFF5CE06B) & 0xFFFFFF, 1f);

        // Le chiffre en mètres, à gauche du curseur.
        String m = String.valueOf((int) Math.round(alt));
        int wm = BlastHud.largeur(m, 1.6f);
        BlastHud.texte(ctx, m, x - 8 - wm, yc - 6, 0xFFFFF2D8, 1.6f);
        String unite = tr("blastpunk.saut.metres");
        BlastHud.texte(ctx, unite, x - 8 - BlastHud.largeur(unite, 0.8f), yc + 5, 0xFFBDB29C, 0.8f);
    }

    /** Le compteur de vitesse : un chiffre en km/h et une jauge. */
    private static void compteur(class_332 ctx, int l, int h, double kmh) {
        int w = 62;
        int hh = 32;
        int x = 8;
        int y = h / 2 - hh / 2;

        BlastHud.penche(ctx, BlastPalette.penche("vitesse"), x + w / 2, y + hh / 2);
        BlastKit.carte(ctx, x, y, w, hh);
        BlastHud.droit(ctx);

        String n = String.valueOf((int) Math.round(kmh));
        // Une autre teinte une fois la voile ouverte.
        BlastHud.texte(ctx, n, x + 7, y + 5, voile ? 0xFF5AC8FF : 0xFFFFF2D8, 1.8f);
        String u = tr("blastpunk.saut.kmh");
        BlastHud.texte(ctx, u, x + w - 6 - BlastHud.largeur(u, 0.8f), y + hh - 11, 0xFFBDB29C, 0.8f);

        // The gauge is full at 1.05 blocks/tick, which is 75.6 km/h.
        float r = (float) Math.min(1, kmh / (KMH * 1.05));
        BlastHud.rail(ctx, x + 5, y + hh - 8, w - 10, 4, r, voile ? 0xFF5AC8FF : 0xFF5CE06B);
    }

    /**
     * L'arc de parachute, qui se remplit à mesure que j'approche de
     * l'ouverture automatique.
     */
    private static void arcDuParachute(class_332 ctx, int l, int h, double alt) {
        int perles = 22;
        double cx = l / 2.0;
        double cy = h - 8 - BarreObjets.hauteurTotale() - 6; // au-dessus de la barre d'objets
        double rayon = 56;

        // Je remplis l'arc du départ de la chute jusqu'à l'altitude d'ouverture
        // (25 m) : vide au départ, plein à l'ouverture.
        double reste = Math.max(0, alt - 25);
        // Example: start at 160 and alt 92.5 give reste 67.5 and course 135, so part 0.5. Beads
        // with i / 21 <= 0.5 are filled, which is 11 of 22.
        double course = Math.max(1, altitudeDepart - 25);
        float part = (float) Math.max(0, Math.min(1, 1.0 - (reste / course)));

        for (int i = 0; i < perles; i++) {
            // k runs from 0 to 1 inclusive, so 22 beads span 136°, about 6.5° apart.
            double k = i / (double) (perles - 1);
            // De -68° à 68° autour du zénith.
            double angle = Math.toRadians(-68 + k * 136);
            double px = cx + Math.sin(angle) * rayon;
            double py = cy - Math.cos(angle) * rayon;

            boolean pleine = k <= part;
            int couleur = pleine ? (voile ? 0xFFFFB3E6 : 0xFFFF5AC8) : 0xFF3A3350;
            float opacite = pleine ? 1f : 0.55f;

            // Chaque perle suit l'angle de l'arc.
            BlastHud.penche(ctx, (float) Math.toDegrees(angle), (int) px, (int) py);
            BlastKit.plaqueTeintee(ctx, (int) px - 3, (int) py - 5, 6, 10, couleur & 0xFFFFFF, opacite);
            BlastHud.droit(ctx);
        }

        // L'état de la voile.
        String s = voile ? tr("blastpunk.saut.voile_ouverte")
                : tr("blastpunk.saut.parachute_auto", String.valueOf(25));
        BlastHud.texte(ctx, s, (int) (cx - BlastHud.largeur(s, 0.9f) / 2.0f), (int) (cy - rayon + 4),
                voile ? 0xFFFFB3E6 : 0xFFFFF2D8, 0.9f);

        if (!voile) {
            String m = String.valueOf((int) Math.round(reste));
            BlastHud.texte(ctx, m, (int) (cx - BlastHud.largeur(m, 1.4f) / 2.0f), (int) (cy - rayon + 18),
                    0xFFBDB29C, 1.4f);
        }
    }

    /** Mes coéquipiers à l'écran : un repère et sa distance en mètres. */
    private static void coequipiers(class_332 ctx, class_310 mc, int l, int h, float delta) {
        if (BlastClientState.escouade.isEmpty()) return;
        float[] out = new float[2];
        for (BlastNet.Mate m : BlastClientState.escouade) {
            if (m.id().equals(mc.field_1724.method_5667())) continue;
            // Mates in state 2 or 3 are not shown.
            if (m.etat() == 2 || m.etat() == 3) continue;

            class_243 pos = new class_243(m.x(), m.y(), m.z());
            // When the mate is behind the camera, its screen x is mirrored and it is pinned 70 px
            // above the bottom edge.
            boolean devant = BlastHud.projette(pos, l, h, out);
            float px, py;
            if (devant) {
                px = Math.max(20, Math.min(l - 20, out[0]));
                py = Math.max(30, Math.min(h - 60, out[1]));
            } else {
                // Derrière : je le reflète horizontalement et le pose en bas de l'écran.
                px = Math.max(20, Math.min(l - 20, l - out[0]));
                py = h - 70;
            }

            int couleur = m.couleur() & 0xFFFFFF;
            BlastHud.penche(ctx, 45f, (int) px, (int) py);
            BlastKit.plaqueTeintee(ctx, (int) px - 5, (int) py - 5, 10, 10, couleur, 0.95f);
            BlastHud.droit(ctx);

            // 3D distance from me, not horizontal.
            int d = (int) Math.round(mc.field_1724.method_19538().method_1022(pos));
            String s = d + tr("blastpunk.saut.m");
            BlastHud.texte(ctx, s, (int) (px - BlastHud.largeur(s, 0.8f) / 2.0f), (int) py + 8, 0xFF000000 | couleur, 0.8f);
        }
    }

    /** Le nom du point d'intérêt le plus proche de mon point de chute. */
    private static void lieuVise(class_332 ctx, class_310 mc, int l, int h) {
        // Every POI is considered, with no distance limit. Distance is horizontal only.
        class_243 but = pointDeChute(mc);
        BlastNet.Poi choisi = null;
        double meilleure = Double.MAX_VALUE;
        for (BlastNet.Poi p : BlastClientState.poi) {
            double d = (p.x() - but.field_1352) * (p.x() - but.field_1352)
                    + (p.z() - but.field_1350) * (p.z() - but.field_1350);
            if (d < meilleure) {
                meilleure = d;
                choisi = p;
            }
        }
        if (choisi == null) return;

        String nom = class_2561.method_43471("blastpunk.poi." + choisi.nom()).getString();
        int wn = BlastHud.largeur(nom, 1.4f);
        BlastHud.texte(ctx, nom, (l - wn) / 2, 46, 0xFFFFF2D8, 1.4f);

        int d = (int) Math.round(Math.sqrt(meilleure));
        String sous = tr("blastpunk.saut.vise", String.valueOf(d));
        // Green when the predicted point is within 40 blocks of the place.
        BlastHud.texte(ctx, sous, (l - BlastHud.largeur(sous, 0.8f)) / 2, 62, d <= 40 ? 0xFF5CE06B : 0xFFBDB29C, 0.8f);
    }

    /** L'ouverture : une banderole rose qui fauche l'écran, et le mot. */
    private static void banderoleDeVoile(class_332 ctx, int l, int h) {
        if (!voile) return;
        // The banner lasts 800 ms after the canopy opens.
        long age = System.currentTimeMillis() - voileMs;
        if (age > 800) return;
        float t = age / 800f;

        String mot = tr("blastpunk.saut.parachute");
        int hh = 26;
        int y = h / 2 - 60;
        // Ease-out: at t = 0.5 the slide is already 0.75 of the way.
        float glisse = 1f - (1f - t) * (1f - t); // ease-out
        // x goes from -0.6 * l to l. The banner is l/2 wide, so it starts and ends fully off
        // screen.
        int x = (int) (-l * 0.6f + glisse * l * 1.6f);
        // Opacity fades over the last 30 %. For example, t = 0.85 gives 0.5.
        float opacite = t < 0.7f ? 1f : (1f - t) / 0.3f;

        BlastHud.penche(ctx, BlastPalette.penche("banderole"), x + l / 4, y + hh / 2);
        BlastKit.plaqueTeintee(ctx, x, y, l / 2, hh, 0xFF5AC8, opacite * 0.92f);
        BlastHud.droit(ctx);
        BlastHud.texte(ctx, mot, x + l / 4 - BlastHud.largeur(mot, 1.8f) / 2, y + 5,
                BlastPalette.alpha(0xFF17141F, opacite), 1.8f);
    }

    /* --------------------------------------------------------------------- *
     * Utilitaires.
     * --------------------------------------------------------------------- */

    /** Où j'en suis dans la traversée de l'avion, entre 0 et 1, interpolé avec l'image. */
    private static double part(float delta) {
        // A duration of zero or less gives 0 instead of dividing. The result is capped at 1.
        if (BlastClientState.avionDuree <= 0) return 0;
        return Math.min(1, (double) (BlastClientState.avionTick + delta) / BlastClientState.avionDuree);
    }

    private static int largeurPlaque(String s) {
        // 18 px is 9 px of padding on each side, matching the text drawn at x + 9 in plaque.
        return BlastHud.largeur(s, 1.0f) + 18;
    }

    private static void plaque(class_332 ctx, int x, int y, int w, int hh, String nom, int accent, String texte) {
        BlastHud.penche(ctx, BlastPalette.penche(nom), x + w / 2, y + hh / 2);
        BlastKit.etiquette(ctx, x, y, w, hh);
        ctx.method_25294(x + 3, y + 1, x + w - 3, y + 3, accent);
        BlastHud.droit(ctx);
        BlastHud.texte(ctx, texte, x + 9, y + 4, accent, 1.0f);
    }

    private static String tr(String cle, Object... arguments) {
        return class_2561.method_43469(cle, arguments).getString();
    }
}

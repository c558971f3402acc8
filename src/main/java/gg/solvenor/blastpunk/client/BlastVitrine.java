/*
 * Runs a scripted client-side session that takes screenshots and records measurements: init reads
 * JVM properties, appends a list of Plan records (a named action plus ticks to wait after it) for
 * one of four series, then registers tick on the end-of-client-tick event. tick runs at most one
 * plan action per client tick, after counting down the previous plan's wait; an action that sets
 * rejoue is run again on the next tick, and reports counts those replays so a waiting plan can
 * give up after a set number of ticks and log a MANQUE line. All state is static and shared
 * between plans: teleport targets, chosen places, counters and measurement arrays are written by
 * one plan and read by later ones, so the order in which plans are added is the order in which
 * they run. Results go to files under mc.field_1697: images, a journal rewritten at each entry,
 * and CSV or text measurement files.
 */
package gg.solvenor.blastpunk.client;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.client.hud.Degats;
import gg.solvenor.blastpunk.client.screen.BlastScreens;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.data.Manip;
import gg.solvenor.blastpunk.game.GroundLoot;
import gg.solvenor.blastpunk.item.BlastItems;
import gg.solvenor.blastpunk.item.GunItem;
import gg.solvenor.blastpunk.net.BlastNet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_7923;

/**
 * Vitrine : enchaine des plans (une action par tick, puis une attente) pour
 * prendre les photos et les mesures du jeu.
 *
 * <p>Activation : propriete JVM {@code -Dblastpunk.vitrine}. Sans elle la classe
 * ne fait rien. {@code -Dblastpunk.ecrans}, {@code -Dblastpunk.armes} et
 * {@code -Dblastpunk.duel} choisissent une serie plus courte.
 *
 * <p>Un plan qui attend un etat (le monde apres un {@code /tp}, une phase de
 * partie) se rejoue tick apres tick jusqu'a ce qu'il soit vrai, ou qu'un delai
 * le note manquant.
 */
@Environment(EnvType.CLIENT)
public final class BlastVitrine {

    /** L'arme des plans de tir de la serie complete et des mesures de temps. */
    private static final String ARME_VITRINE = "tourniquet";
    private static final int CALME_EXIGE = 50;
    private static final int COURONNE = 3;
    /**
     * Ticks ecran() waits after running a screen's open action before its photo check, so the
     * newly set screen has time to show.
     */
    private static final int FONDU = 24;
    private static final int SOL_ILE = 208;
    private static final int PISTE_X = -31;
    private static final int PISTE_Z = -1120;
    private static final int MURET2_X = -23;

    /**
     * Only static members are used; nothing creates an instance.
     */
    private BlastVitrine() {}

    /**
     * One step of a series: tick runs action, and once it finishes without asking for a replay,
     * waits apres ticks before the next plan; nom is the label logged if the action throws.
     */
    @net.fabricmc.api.Environment(net.fabricmc.api.EnvType.CLIENT)
    private record Plan(String nom, Runnable action, int apres) {}

    /**
     * The whole series, filled by init before tick is registered and then read in order through
     * index; plans are never removed, so PLANS.size() is both the count printed at start-up and
     * the end test in tick.
     */
    private static final List<Plan> PLANS = new ArrayList<>();
    /**
     * Lines beginning with "pris" or "MANQUE", appended by pris and manque; ecrisLeJournal
     * rewrites the whole file from this list after every addition and counts the MANQUE lines for
     * its summary.
     */
    private static final List<String> JOURNAL = new ArrayList<>();

    /**
     * Set by -Dblastpunk.ecrans; besides choosing the screen series, it is the only mode in which
     * tick keeps running plans without a world (once auTitre has counted 80 ticks), and it stops
     * auTitre from connecting.
     */
    private static boolean ecransSeuls;

    /** Banc des armes (-Dblastpunk.armes). */
    private static boolean armesSeules;

    /** Banc de duel (-Dblastpunk.duel). */
    private static boolean duelSeul;

    /**
     * Position of the next plan in PLANS; advanced only when a plan finishes without setting
     * rejoue, and reaching PLANS.size() calls termine.
     */
    private static int index;
    /**
     * Ticks still to skip before the next plan, loaded from the finished plan's apres; while it
     * counts down, tick still enforces ferme.
     */
    private static int attente;
    /**
     * Ticks counted by auTitre while a title screen is shown: options at 20, the title photo at
     * 70, the connection at 85, and in screens-only mode the point (80) after which plans may run
     * without a world.
     */
    private static int auMenu;
    /**
     * How many times the current plan has been replayed, reset to 0 on moving on. A replay happens
     * on the very next tick, so plans use it as a timeout in ticks: reports < 60 allows about
     * three seconds at 50 ms per tick.
     */
    private static int reports;
    /**
     * Cleared by tick just before each action; an action sets it to be run again next tick instead
     * of advancing.
     */
    private static boolean rejoue;
    /**
     * Ticks during which tick closes any open screen (method_1507(null)) on every tick, even
     * during waits; menage only raises it, while other plans assign it directly (20 before a world
     * photo, 1200 or 20_000 in the benches).
     */
    private static int ferme;

    /**
     * Builds the whole plan list and then registers the tick handler, only when
     * -Dblastpunk.vitrine is set: the fixed-options plan first, then one series, then the closing
     * plan.
     */
    public static void init() {
        if (System.getProperty("blastpunk.vitrine") == null) {
            return;
        }
        // If several series properties are set, the if-chain below gives screens priority, then
        // weapons, then duel; the other flags still change option setup, journal folder and
        // whether termine closes the game.
        ecransSeuls = System.getProperty("blastpunk.ecrans") != null;
        armesSeules = System.getProperty("blastpunk.armes") != null;
        duelSeul = System.getProperty("blastpunk.duel") != null;
        class_310 mc = class_310.method_1551();
        // Runs as the first plan on the first tick plans are allowed (a world is present, or in
        // screens mode the title has shown for 80 ticks), then waits 20 ticks.
        p("mise en place", () -> {
            // Taille de fenetre et options fixes : des photos comparables d'un lancement a l'autre.
            mc.method_22683().method_36813(1600, 900);
            mc.field_1690.method_42474().method_41748(3);
            mc.field_1690.method_41808().method_41748(70);
            mc.field_1690.method_42473().method_41748(1.6);
            // Only the two bench series set these two extra options to 6; the full and screens
            // series leave them as they are.
            if (armesSeules || duelSeul) {
                mc.field_1690.method_42503().method_41748(6);
                mc.field_1690.method_42510().method_41748(6);
            }
            // field_1842 is set to false again by several later plans (third-person view, HUD,
            // closing).
            mc.field_1690.field_1842 = false;
            mc.field_1690.field_1837 = false;
        }, 20);

        if (ecransSeuls) {
            // Les ecrans d'interface, un a la suite.
            ecransDInterface();
        } else if (armesSeules) {
            sequenceArmes(mc);
        } else if (duelSeul) {
            sequenceDuel(mc);
        } else {
            sequenceComplete(mc);
        }
        // Added after every series, including a weapons series that stops early on an empty
        // catalogue, so termine runs as the last plan; tick also calls it if index runs past the
        // end.
        p("fin", () -> termine(), 0);

        // Registered only after PLANS is complete, since tick reads PLANS.size() on every call.
        ClientTickEvents.END_CLIENT_TICK.register(BlastVitrine::tick);
        System.out.println("[BlastPunk] vitrine armee : " + PLANS.size() + " plans"
                + (ecransSeuls ? " (ecrans seuls)" : armesSeules ? " (banc des armes)"
                : duelSeul ? " (banc de duel)" : ""));
    }

    /** Les ecrans d'interface, un a la suite. */
    private static void ecransDInterface() {
        // Each ecran call adds three plans (close, open then wait FONDU, checked photo); these
        // names all start with 02, 12 or 14, so photoSi adds no screen-clearing plan before their
        // photos.
        ecran("02_attente", BlastVitrine::ouvreAttente);
        // ongletCasier is called on the same instance after method_1507 has made it the current
        // screen.
        ecran("02b_pause", () -> {
            gg.solvenor.blastpunk.client.screen.EcranPause e =
                    new gg.solvenor.blastpunk.client.screen.EcranPause();
            class_310.method_1551().method_1507(e);
            e.ongletCasier();
        });
        ecran("12_carte", BlastScreens::ouvreCarte);
        ecran("14_fin", () -> BlastScreens.ouvreFin(true));
        // Ends the screens series back on a class_442 screen.
        p("retour au titre", () -> class_310.method_1551()
                .method_1507(new net.minecraft.class_442()), 10);
    }

    /** L'histoire d'un joueur de la premiere seconde a la fin. */
    private static void sequenceComplete(class_310 mc) {
        // The full series: world wait, daylight, two screens, then world shots from set
        // coordinates, the queue and flight, places, zone, chest and loot, weapon shots, HUD and
        // two final screens. Plans that need server data (plane path, places, zone circle) read
        // BlastClientState when they run, not when they are built.
        attendsLeMonde(60);
        // Both commands go in one plan; commande drops them without a word if method_1562 is null.
        p("plein jour", () -> { commande("time set day"); commande("weather clear"); }, 40);

        ecran("02_attente", BlastVitrine::ouvreAttente);
        ecran("02b_pause", () -> {
            gg.solvenor.blastpunk.client.screen.EcranPause e =
                    new gg.solvenor.blastpunk.client.screen.EcranPause();
            mc.method_1507(e);
            e.ongletCasier();
        });
        p("referme", () -> mc.method_1507(null), 10);

        // La manta.
        p("va voir la manta", () -> tp(-36, 230, -1076, 0, 60), 10);
        attendsLeMonde(25);
        // vise teleports to the first point and turns the view toward the target, computing yaw
        // and pitch from the offset.
        p("cadre la manta", () -> vise(-36, 219, -1076, new net.minecraft.class_243(-58, 215, -1092)), 10);
        attendsLeMonde(15);
        // The reason supplier always returns null, so only the phase-fade gate in photoSi can
        // delay this photo.
        photoSi("02c_manta", () -> null, 10);

        // Le saut, vu en troisieme personne, sur la piste.
        p("sur la piste", () -> tp(-25, 209, -1120, -90, 0), 20);
        attendsLeMonde(15);
        // The view mode is set with class_5498.field_26665 here and restored with field_26664 once
        // the jump photo is taken.
        p("troisieme personne", () -> {
            mc.field_1690.method_31043(net.minecraft.class_5498.field_26665);
            mc.field_1690.field_1842 = false;
        }, 10);
        // Presses space through espace and also sets the player's velocity to 0.22 on x while
        // keeping its y component, then waits one tick.
        p("appuie sur espace", () -> {
            espace(true);
            if (mc.field_1724 != null) mc.field_1724
                    .method_18800(0.22, mc.field_1724.method_18798().field_1351, 0.0);
        }, 1);
        // Checked at the earliest eleven client ticks after the key press: the one-tick wait
        // above, then the eight-tick clearing plan photoSi inserts for world shots. The player
        // must not be a spectator (method_7325) and must be within 6 blocks on x and 4 on z of
        // (-25, -1120).
        photoSi("15_saut_haut", () -> {
            if (mc.field_1724 == null) return "pas de joueur";
            if (mc.field_1724.method_7325()) return "spectateur : un spectateur ne saute pas";
            if (Math.abs(mc.field_1724.method_23317() - -25) > 6
                    || Math.abs(mc.field_1724.method_23321() - -1120) > 4)
                return String.format(java.util.Locale.ROOT,
                        "pas sur la piste : %.1f / %.1f / %.1f au lieu de -25 / 209 / -1120",
                        mc.field_1724.method_23317(), mc.field_1724.method_23318(),
                        mc.field_1724.method_23321());
            // Height gained over the start y of 209; below 0.6 the photo is refused, e.g. y 209.42
            // gives h = 0.42 and the reason "n'a decolle que de 0.42 bloc".
            double h = mc.field_1724.method_23318() - 209;
            return h < 0.6
                    ? String.format(java.util.Locale.ROOT,
                            "le joueur n'a decolle que de %.2f bloc : la touche de saut n'a rien declenche", h)
                    : null;
        }, 6);
        // Releases the key, restores the view mode set before the jump and switches to spectator
        // for the rest of the series.
        p("lache espace", () -> {
            espace(false);
            mc.field_1690.method_31043(net.minecraft.class_5498.field_26664);
            commande("gamemode spectator"); // vol libre pour la suite
        }, 20);

        // Le parcours : le muret de deux blocs doit etre bati.
        p("cadre la piste", () -> vise(-9, 213, -1115, new net.minecraft.class_243(-26, 210, -1120)), 15);
        attendsLeMonde(15);
        // Refused when the block state at (-23, 209, -1120) answers true to method_26215, which
        // the message reads as the two-block wall being absent.
        photoSi("16_parcours", () -> {
            if (mc.field_1687 == null) return "pas de monde";
            return mc.field_1687.method_8320(new net.minecraft.class_2338(-23, 209, -1120))
                    .method_26215() ? "le muret de deux blocs n'est pas la : parcours non bati" : null;
        }, 10);

        // Sends the queue packet with byte 2 and true; attendsPhase then waits until
        // BlastClientState.phase reaches 2 or more, for at most 90 seconds (1800 replays).
        p("file d'attente", () -> ClientPlayNetworking.send(new BlastNet.Queue((byte) 2, true)), 20);
        attendsPhase((byte) 2, 90);

        // L'avion, vu de trois quarts avant.
        p("cadre l'avion", () -> {
            if (BlastClientState.avionDuree <= 0) return;
            net.minecraft.class_243 ici = BlastClientState.avionPos(0f);
            net.minecraft.class_243 cap = BlastClientState.avionVers.method_1020(BlastClientState.avionDe);
            double a = Math.atan2(cap.field_1350, cap.field_1352) + Math.toRadians(75);
            // On board, only the view turns, with yaw deg(a) - 90 (the same yaw convention vise
            // uses) and pitch 22; otherwise spectator mode is set before vise sends its /tp.
            if (BlastClientState.aBord) {
                regarde((float) (Math.toDegrees(a) - 90), 22);
            } else {
                commande("gamemode spectator");
                vise(ici.field_1352 + Math.cos(a) * 26, ici.field_1351 + 6,
                        ici.field_1350 + Math.sin(a) * 26, ici);
            }
        }, 25);
        // Refused only when no plane duration arrived; the camera plan above has then done
        // nothing.
        photoSi("03_avion", () -> BlastClientState.avionDuree <= 0
                ? "aucune trajectoire d'avion recue" : null, 10);

        // Interact with byte 4 and class_2338.field_10980, the same packet both benches send
        // before waiting for phase 4.
        p("saute", () -> ClientPlayNetworking.send(new BlastNet.Interact((byte) 4, net.minecraft.class_2338.field_10980, 0)), 30);
        // Keeps the current yaw (0 without a player) and tilts to pitch 48.
        p("regarde la carte", () -> regarde(mc.field_1724 == null ? 0 : mc.field_1724.method_36454(), 48), 15);
        // Valid only if the phase read at photo time is exactly 3; attendsPhase(4) below then
        // waits up to 60 seconds.
        photoSi("04_chute", () -> BlastClientState.phase == 3 ? null
                : "phase " + BlastClientState.phase + " : personne n'est en chute libre", 10);
        attendsPhase((byte) 4, 60);
        p("spectateur", () -> commande("gamemode spectator"), 20);

        // Les lieux : d'abord par nom, sinon le plus riche du genre.
        BlastNet.Poi[] retenu = new BlastNet.Poi[2];
        // Slot 0 takes the place named bourg_bancal, or else the richest of genre 0; slot 1
        // cascade_rose, or else the richest of genre 2. Either stays null if BlastClientState.poi
        // is null or holds no match.
        p("choisit les lieux", () -> {
            retenu[0] = lieu((byte) 0, "bourg_bancal");
            retenu[1] = lieu((byte) 2, "cascade_rose");
        }, 5);
        // troisQuarts adds approach, wait, framing and wait plans: camera 22 blocks off on both x
        // and z, 9 above the ground under it.
        troisQuarts("bourg", retenu, 0, 22, 9);
        photoSi("05_bourg", () -> retenu[0] == null ? "aucun lieu de genre village dans la carte recue" : null, 10);
        // Goes 6 blocks along +z from the place's centre at y 170; the next wait settles arrival
        // and chunks.
        p("va dans la rue", () -> {
            BlastNet.Poi q = retenu[0];
            if (q == null) return;
            tp(q.x(), 170, q.z() + 6, 0, 60);
        }, 10);
        attendsLeMonde(25);
        // Eye level is 2.6 above the ground found under that street point; the target lies 16
        // blocks further along +z (z + 22), 3 above that same ground height.
        p("cadre la fa\u00e7ade", () -> {
            BlastNet.Poi q = retenu[0];
            if (q == null) return;
            int ysol = sol((int) q.x(), (int) q.z() + 6);
            vise(q.x(), ysol + 2.6, q.z() + 6, new class_243(q.x(), ysol + 3, q.z() + 22));
        }, 10);
        attendsLeMonde(15);
        photoSi("05b_facade", () -> retenu[0] == null ? "aucun lieu de genre village dans la carte recue" : null, 10);
        // Direction (-1, 1): the camera is 34 blocks toward -x and +z of the waterfall place, 10
        // above the ground under it.
        troisQuarts("cascade", retenu, 1, 34, 10, -1, 1);
        photoSi("06_cascade", () -> retenu[1] == null ? "aucun lieu de genre cascade dans la carte recue" : null, 10);

        // Le mur de zone, pris de l'exterieur du cercle.
        p("va au mur", () -> {
            if (BlastClientState.zoneR <= 0) return;
            double a = Math.toRadians(35);
            double px = BlastClientState.zoneX + Math.cos(a) * (BlastClientState.zoneR + 30);
            double pz = BlastClientState.zoneZ + Math.sin(a) * (BlastClientState.zoneR + 30);
            tp(px, 150, pz, 0, 60);
        }, 10);
        attendsLeMonde(25);
        // Recomputes the same camera point from the zone values; (mx, mz) is the point on the
        // circle along the same angle, about (81.9, 57.4) in that example. The camera sits 8 above
        // its ground and looks one block lower, toward the wall.
        p("cadre le mur", () -> {
            if (BlastClientState.zoneR <= 0) return;
            double a = Math.toRadians(35);
            double px = BlastClientState.zoneX + Math.cos(a) * (BlastClientState.zoneR + 30);
            double pz = BlastClientState.zoneZ + Math.sin(a) * (BlastClientState.zoneR + 30);
            double mx = BlastClientState.zoneX + Math.cos(a) * BlastClientState.zoneR;
            double mz = BlastClientState.zoneZ + Math.sin(a) * BlastClientState.zoneR;
            int y = sol((int) px, (int) pz) + 8;
            vise(px, y, pz, new class_243(mx, y - 1, mz));
        }, 10);
        attendsLeMonde(15);
        photoSi("13_zone", () -> BlastClientState.zoneR <= 0 ? "aucun cercle de zone recu" : null, 10);
        // A closer view of the village place (offsets 6, height 2), so the chest and loot searches
        // below start from there.
        troisQuarts("retour au bourg", retenu, 0, 6, 2);
        p("survie", () -> commande("gamemode survival"), 30);
        attendsLeMonde(15);

        // Same one-slot-array pattern as retenu: the chest position and whether loot was found are
        // set by one plan and read by the photo checks.
        net.minecraft.class_2338[] coffre = new net.minecraft.class_2338[1];
        boolean[] butin = new boolean[1];
        // Searches 26 blocks horizontally and 8 vertically; when a chest is found, the camera sits
        // 3.5 blocks off on x and z and 1.6 up from its position, facing the point method_24953
        // gives for it.
        p("va au coffre", () -> {
            coffre[0] = chercheCoffre(26);
            if (coffre[0] == null) return;
            vise(coffre[0].method_10263() + 3.5, coffre[0].method_10264() + 1.6,
                    coffre[0].method_10260() + 3.5, net.minecraft.class_243.method_24953(coffre[0]));
        }, 20);
        // Interact with byte 0 on the chest position, sent only when a chest was found.
        p("ouvre le coffre", () -> {
            if (coffre[0] != null) ClientPlayNetworking.send(new BlastNet.Interact((byte) 0, coffre[0], 0));
        }, 4);
        photoSi("08_coffre", () -> coffre[0] == null ? "aucun coffre dans les vingt-six blocs" : null, 12);
        // Picks the nearest ground-loot entity within 22 blocks and records whether one was found;
        // the camera stands 2.2, 1.1 and 1.6 off its position and aims 0.9 above it.
        p("cadre un butin", () -> {
            net.minecraft.class_1297 b = chercheButin(22);
            butin[0] = b != null;
            if (b == null) return;
            net.minecraft.class_243 q = b.method_19538();
            vise(q.field_1352 + 2.2, q.field_1351 + 1.1, q.field_1350 + 1.6,
                    q.method_1031(0, 0.9, 0));
        }, 20);
        photoSi("07_butin", () -> butin[0] ? null
                : "aucun butin pose au sol a portee (le coffre n'a rien lache ?)", 10);

        // Gives the weapon and its ammunition by command, waits 25 ticks for the items to arrive,
        // then selects the first hotbar slot holding it.
        p("arme en main", () -> donneUneArme(ARME_VITRINE), 25);
        p("la prend", () -> prendLArme(ARME_VITRINE), 20);
        // armeAFeu refuses unless that weapon is in hand both locally and in
        // BlastClientState.arme, and its magazine is not empty.
        photoSi("09_arme_hanche", () -> armeAFeu(ARME_VITRINE), 10);

        // L'epaulement.
        p("vise", () -> BlastInput.vitrineEpaule(true), 20);
        photoSi("09_arme_visee", () -> armeAFeu(ARME_VITRINE), 10);
        p("baisse", () -> BlastInput.vitrineEpaule(false), 10);

        // La gachette : on lit le verdict du coup, pas l'absence de panneau d'erreur.
        p("tire", BlastInput::vitrineGachette, 2);
        photoSi("10_tir", () -> armeAFeu(ARME_VITRINE), 6);
        // Runs right after the photo: a non-null refus() adds a second MANQUE line for 10_tir even
        // when the image itself was written.
        p("verdict du tir", () -> {
            String r = BlastInput.refus();
            if (r != null) manque("10_tir", "le coup n'est pas parti : " + r);
        }, 0);

        // Leaves the aim, keeps field_1842 false and sets method_42539 to class_1659.field_7536;
        // the plan after the HUD photo sets it to field_7538.
        p("rallume le HUD", () -> {
            BlastInput.vitrineEpaule(false);
            mc.field_1690.field_1842 = false;
            mc.field_1690.method_42539()
                    .method_41748(net.minecraft.class_1659.field_7536);
        }, 30);
        photoSi("11_hud", () -> BlastClientState.phase == 4 ? null
                : "phase " + BlastClientState.phase + " : le HUD de partie n'est pas a l'ecran", 10);
        p("rend le chat", () -> mc.field_1690.method_42539()
                .method_41748(net.minecraft.class_1659.field_7538), 10);

        ecran("12_carte", BlastScreens::ouvreCarte);
        ecran("14_fin", () -> BlastScreens.ouvreFin(true));

        // Closes whatever screen the last photo left open.
        p("referme tout", () -> { mc.method_1507(null); mc.field_1690.field_1842 = false; }, 10);
    }

    /** Centre du banc, fixe a la premiere pose. */
    private static int bancX;
    private static int bancZ;

    /** Le releve du banc des armes, une ligne CSV par arme. */
    private static final List<String> RELEVE = new ArrayList<>();

    /** Banc des armes : chaque arme du catalogue au /give, un mur a distance de
     *  mesure, et une serie de plans par arme. */
    private static void sequenceArmes(class_310 mc) {
        // Weapons bench: join, drop in, go creative, build a floor and a wall, then run
        // planDUneArme for each base weapon and the timing tests, and finally clear the bench.
        // Each phase wait here allows 120 seconds.
        attendsLeMonde(60);
        p("plein jour", () -> {
            commande("time set day");
            commande("weather clear");
            commande("gamerule doDaylightCycle false"); // le banc dure, le soleil aussi
            commande("gamerule sendCommandFeedback false"); // /give et /fill se taisent
        }, 40);
        // Queue packet with byte 2, as in the full series; the duel bench sends byte 0.
        p("file d'attente", () -> ClientPlayNetworking.send(new BlastNet.Queue((byte) 2, true)), 20);
        attendsPhase((byte) 2, 120);
        // Creative mode is asked for both before the jump and again after landing.
        p("creatif tot", () -> commande("gamemode creative"), 10);
        p("saute", () -> ClientPlayNetworking.send(new BlastNet.Interact((byte) 4, net.minecraft.class_2338.field_10980, 0)), 30);
        attendsPhase((byte) 4, 120); // le vol, la chute, l'atterrissage
        p("creatif", () -> commande("gamemode creative"), 20);

        // Tient les ecrans fermes pendant tout le banc.
        p("ecran ferme", () -> ferme = 20_000, 0);

        // The first poseLeBanc call chooses the centre (rounded zone centre, else the player
        // position); the /tp puts the player one block above the floor, at yaw -90, which vise's
        // convention makes face +x.
        p("monte le banc", () -> {
            poseLeBanc(40);
            tp(bancX, 185, bancZ, -90, 0); // sur la dalle, face a l'allee
        }, 20);
        attendsLeMonde(30);

        // Le banc suit le catalogue : une arme ajoutee est photographiee sans
        // toucher une ligne ici.
        Collection<GunDef> catalogue = Guns.bases();
        // An empty catalogue leaves a single MANQUE plan and skips the timings and the final
        // cleanup; init still appends the closing plan.
        if (catalogue.isEmpty()) {
            p("catalogue vide", () -> manque("catalogue",
                    "Guns.bases() est vide : la table des armes n'est pas montee"), 0);
            return;
        }
        // Each weapon rebuilds the bench at its own distance; lesTroisTemps then rebuilds it at 16
        // for the timing tests.
        for (GunDef g : catalogue) planDUneArme(g);
        lesTroisTemps();

        // Removes floor and wall and turns command feedback back on.
        p("range le banc", () -> { rase(); commande("gamerule sendCommandFeedback true"); }, 5);
    }

    // ---- mesures : des chiffres, pas des impressions ----

    private static final List<String> MESURES = new ArrayList<>();

    /** Coups tires pour casser la bulle (0) et pour l'elimination (1). */
    private static final int[] COUPS = new int[4];

    /** Distance du partenaire devant le tireur. */
    private static final int DUEL_D = 7;

    /** L'angle par lequel le partenaire vient s'installer dans notre dos. */
    private static final int DUEL_DOS = 135;

    /** L'arme du duel. */
    private static final String DUEL_ARME = "tourniquet";

    /** Le fusil a pompe du duel : douze plombs d'un coup. */
    private static final String DUEL_POMPE = "cracra";

    /** Banc de duel : poser le partenaire, viser, tirer, et mesurer ce qui
     *  revient par le reseau. */
    private static void sequenceDuel(class_310 mc) {
        // Duel bench: joins, drops in and goes creative as the weapons bench does, builds an arena
        // with the wall at 15, and posts a partner through "frag duel" commands. Each round resets
        // BlastClientState counters with remetLesCompteurs right before firing, then turns what
        // came back into a mesure line and photos in the duel folder.
        attendsLeMonde(60);
        p("plein jour", () -> {
            commande("time set day");
            commande("weather clear");
            commande("gamerule doDaylightCycle false");
            commande("gamerule sendCommandFeedback false");
        }, 40);
        // Queue packet with byte 0 here.
        p("file d'attente", () -> ClientPlayNetworking.send(new BlastNet.Queue((byte) 0, true)), 20);
        attendsPhase((byte) 2, 120);
        p("creatif tot", () -> commande("gamemode creative"), 10);
        p("saute", () -> ClientPlayNetworking.send(new BlastNet.Interact((byte) 4, net.minecraft.class_2338.field_10980, 0)), 30);
        attendsPhase((byte) 4, 120);
        p("creatif", () -> commande("gamemode creative"), 20);
        p("ecran ferme", () -> ferme = 20_000, 0);

        p("monte l arene", () -> poseLeBanc(15), 20);
        p("va au banc", () -> {
            // Deja sur la dalle : rien a faire.
            class_310 c = class_310.method_1551();
            // Done at once if the player is within 2 blocks horizontally of the bench centre and
            // within 0.6 of y 185. Otherwise it sends /tp again and replays, one attempt per tick,
            // for up to 100 replays; after that it logs where the player is and moves on.
            if (c.field_1724 != null
                    && Math.hypot(c.field_1724.method_23317() - bancX,
                                  c.field_1724.method_23321() - bancZ) < 2.0
                    && Math.abs(c.field_1724.method_23318() - 185) < 0.6) return;
            if (reports < 100) { tp(bancX, 185, bancZ, -90, 0); rejoue = true; }
            else manque("arene", "le tireur n'est jamais arrive sur la dalle en 30 s — "
                    + "il est en " + (c.field_1724 == null ? "?"
                    : Math.round(c.field_1724.method_23317()) + " "
                      + Math.round(c.field_1724.method_23318()) + " "
                      + Math.round(c.field_1724.method_23321()))
                    + " au lieu de " + bancX + " 185 " + bancZ);
        }, 6);
        // Clears the /tp target so the world wait below only checks chunks, not arrival at the
        // last /tp point.
        p("cible tp oubliee", () -> cibleTp = null, 0);
        // Passes only when etat is not 2 and phase is 4; otherwise it logs a MANQUE, but the
        // rounds still run.
        p("vivant ?", () -> {
            if (BlastClientState.etat != 2 && BlastClientState.phase == 4) return;
            manque("banc", "le tireur est mort avant le premier tour (phase "
                    + BlastClientState.phase + ", etat " + BlastClientState.etat
                    + ") : les six tours vont tirer sur rien");
        }, 0);
        attendsLeMonde(30);

        // ---- 1) la bulle prend ----
        armeDuDuel(DUEL_ARME);
        // Posts the partner DUEL_D (7) blocks away with argument 0 and guimauve; round 4 uses the
        // same command with 6 and DUEL_DOS.
        p("poste le partenaire", () -> commande("frag duel " + DUEL_D + " 0 guimauve"), 20);
        // Torso height 1.05 at 7 blocks: dy = 1.05 - 1.62 = -0.57, so the pitch is about +4.7,
        // tilted toward the lower point, with the current yaw kept.
        p("vise le torse", () -> viseLePartenaire(1.05, DUEL_D), 6);
        p("net", BlastVitrine::menage, 4);
        // netAvantLeTour adds another menage plan, so two four-tick clean-ups run before the
        // counters are reset.
        netAvantLeTour();
        // Reset right before the shot, so recuChiffre counts only what this shot brings back.
        p("compteurs 1", BlastClientState::remetLesCompteurs, 0);
        p("tir 1", BlastInput::vitrineGachette, 3);
        // Waits up to 100 replays for a damage figure; the failure text, including
        // pourquoiPasDeCoup, is rebuilt on every replay so it describes the last attempt.
        p("attends le tac 1", () -> attends(() -> BlastClientState.recuChiffre > 0,
                "aucun chiffre de degats recu apres le premier coup — refus du client : "
                + pourquoiPasDeCoup() + " — etat du tireur : "
                + BlastClientState.etat + " phase " + BlastClientState.phase), 0);
        // Two images 3 ticks apart, written without any validity check.
        photoDuel("1_bulle", 0);
        photoDuel("1_bulle_b", 3);
        p("mesure 1", () -> mesure("1 — la bulle prend",
                "genre du chiffre=" + genreLisible(BlastClientState.dernierChiffreGenre)
                + " montant=" + Math.round(BlastClientState.dernierChiffreMontant)
                + " marqueur=" + BlastClientState.dernierTac
                + " paquets recus=" + paquets()), 0);

        // ---- 2) on tire jusqu'a la cassure de la bulle, en comptant les coups ----
        netAvantLeTour();
        p("compteurs 2", BlastClientState::remetLesCompteurs, 0);
        // One replay per tick, firing only when reports is a multiple of 5, so shots are five
        // ticks apart: reports 0 fires the first and sets COUPS[0] to 1, 1 to 4 only replay, 5
        // fires the second. It stops as soon as dernierTac is 5, and after 200 replays logs a
        // MANQUE and moves on.
        p("tire jusqu'a la cassure", () -> {
            if (BlastClientState.dernierTac == 5) return;
            if (reports > 200) { manque("2_bulle_casse",
                    "le marqueur de bulle cassee (genre 5) n'est jamais arrive en 40 coups"); return; }
            if (reports % 5 == 0) COUPS[0]++; // un coup par tir, pas par reprise
            if (reports % 5 == 0) viseLePartenaire(1.05, DUEL_D);
            if (reports % 5 == 0) BlastInput.vitrineGachette();
            rejoue = true;
        }, 2);
        photoDuel("2_bulle_casse", 0);
        photoDuel("2_bulle_casse_b", 3);
        p("mesure 2", () -> mesure("2 — la bulle casse",
                "coups pour casser 100 de coquille=" + COUPS[0]
                + " marqueur=" + BlastClientState.dernierTac
                + " dernier chiffre=" + genreLisible(BlastClientState.dernierChiffreGenre)
                + " paquets recus=" + paquets()), 0);

        // ---- 3) la tete ----
        p("neuf avant la tete", () -> commande("frag duel neuf"), 10);
        netAvantLeTour();
        p("compteurs 3", BlastClientState::remetLesCompteurs, 0);
        balaieLaTete();

        // ---- le cumul : une rafale de quatre ----
        p("neuf avant la rafale", () -> commande("frag duel neuf"), 8);
        netAvantLeTour();
        p("compteurs rafale", BlastClientState::remetLesCompteurs, 0);
        for (int i = 0; i < 4; i++) p("rafale tete", BlastInput::vitrineGachette, 4);
        photoDuel("3_tete_cumul", 1);
        photoDuel("3_tete_cumul_b", 3);
        // The height reported is HAUTEUR_TETE plus 0.15, one sweep step above its current value,
        // followed by what the client sees of the partner's offset.
        p("mesure 3", () -> mesure("3 — la tete et le cumul",
                "balayage + rafale de 4 : chiffres recus=" + BlastClientState.recuChiffre
                + " marqueurs recus=" + BlastClientState.recuTac
                + " genre du dernier=" + genreLisible(BlastClientState.dernierChiffreGenre)
                + " cumul affiche=" + Math.round(BlastClientState.dernierChiffreMontant)
                + " hauteur qui touche=" + String.format(java.util.Locale.ROOT, "%.2f", HAUTEUR_TETE[0] + 0.15)
                + " " + ecartVu()
                + " (le cumul se fait a l'ecran : voir DamageNumbers)"), 0);

        // ---- 4) la direction : le partenaire tire dans mon dos ----
        p("releve le partenaire", () -> commande("frag duel neuf"), 10);
        // Moves the partner to 6 blocks at the DUEL_DOS angle with the Tourniquet; the player goes
        // survival before the partner is told to fire back, and creative returns when the fire
        // stops.
        p("le met dans mon dos", () -> commande("frag duel 6 " + DUEL_DOS + " " + DUEL_ARME), 20);
        p("survie", () -> commande("gamemode survival"), 10);
        p("net 4", BlastVitrine::menage, 4);
        netAvantLeTour();
        p("compteurs 4", BlastClientState::remetLesCompteurs, 0);
        p("riposte", () -> commande("frag duel riposte 4"), 10);
        // Waits for at least one direction marker counted by Degats.combien(), up to 100 replays,
        // then takes photos at 0 and 4 ticks.
        p("attends d'etre touche", () -> attends(() -> Degats.combien() > 0,
                "aucun chevron de direction : le paquet Encaisse n'arrive pas"), 1);
        photoDuel("4_direction", 0);
        photoDuel("4_direction_b", 4);
        p("mesure 5", () -> mesure("4 — d'ou ca vient",
                "secteur demande=" + DUEL_DOS + " deg (derriere-droite)"
                + " chevrons vivants=" + Degats.combien()
                + " paquets Encaisse recus=" + BlastClientState.recuEncaisse), 0);
        p("cesse le feu", () -> { commande("frag duel riposte 0"); commande("gamemode creative"); }, 10);

        // ---- 5) la salve Cracra : douze plombs d'un coup ----
        p("range le partenaire", () -> commande("frag duel 4 0 guimauve"), 10);
        p("neuf", () -> commande("frag duel neuf"), 10);
        armeDuDuel(DUEL_POMPE);
        // Torso at 1.05 over 4 blocks gives a pitch of about +8.1.
        p("vise le torse (pompe)", () -> viseLePartenaire(1.05, 4.0), 6); // a bout portant
        netAvantLeTour();
        p("compteurs 5", BlastClientState::remetLesCompteurs, 0);
        // One trigger press; the counters were reset just before, so the mesure line shows what
        // that single press produced.
        p("un coup de pompe", BlastInput::vitrineGachette, 4);
        photoDuel("5_pompe", 0);
        p("mesure 6", () -> mesure("5 — le cout d'une pression de gachette",
                "Cracra, 12 plombs a bout portant : marqueurs recus=" + BlastClientState.recuTac
                + " chiffres recus=" + BlastClientState.recuChiffre
                + " — avant la salve, c'etait 1 marqueur + 1 chiffre + 1 effet de monde PAR PLOMB TOUCHE"), 0);

        // ---- 6) l'elimination ----
        p("a nu avant de tuer", () -> commande("frag duel nu"), 10);
        p("le remet devant", () -> commande("frag duel " + DUEL_D + " 0 guimauve"), 16);
        armeDuDuel(DUEL_ARME);
        // Aims at 1.05 unless the head sweep ended lower: with HAUTEUR_TETE at 1.02 the aim is
        // 1.02.
        p("revise le torse", () -> viseLePartenaire(Math.min(1.05, HAUTEUR_TETE[0]), DUEL_D), 6);
        netAvantLeTour();
        p("compteurs 6", BlastClientState::remetLesCompteurs, 0);
        // Same five-tick firing pattern as the bubble loop, stopping on dernierTac 4 and counting
        // shots in COUPS[1]; before each shot the aim height is recomputed as min(1.05, sweep
        // height + 0.15).
        p("tire jusqu'a l'elimination", () -> {
            if (BlastClientState.dernierTac == 4) return;
            if (reports > 200) { manque("6_elimination",
                    "le marqueur d'elimination (genre 4) n'est jamais arrive en 40 coups"); return; }
            if (reports % 5 == 0) COUPS[1]++; // un coup par tir, pas par reprise
            if (reports % 5 == 0) viseLePartenaire(Math.min(1.05, HAUTEUR_TETE[0] + 0.15), DUEL_D);
            if (reports % 5 == 0) BlastInput.vitrineGachette();
            rejoue = true;
        }, 2);
        photoDuel("6_elimination", 1);
        photoDuel("6_elimination_b", 6);
        p("mesure 4", () -> mesure("6 — l'elimination",
                "coups depuis la cassure=" + COUPS[1]
                + " marqueur=" + BlastClientState.dernierTac), 0);

        // Ends the partner command, clears the arena, restores feedback and writes the
        // measurements a last time.
        p("lache la laisse", () -> {
            commande("frag duel stop");
            rase();
            commande("gamerule sendCommandFeedback true");
            ecrisLesMesures();
        }, 5);
    }

    /** Une arme de duel en main : confirmee par le serveur, degainage fini. */
    private static void armeDuDuel(String id) {
        // Clears the inventory before giving, so only this weapon and its ammunition are there
        // when prendLArme searches; the selection plan runs once with no wait.
        p("arme " + id, () -> { commande("clear @s"); donneUneArme(id); }, 8);
        p("en main " + id, () -> prendLArme(id), 0);
        // Waits until BlastClientState reports this base weapon with ammunition above zero, up to
        // 60 replays, then logs and continues; it does not repeat the selection.
        p("sync " + id, () -> {
            boolean vu = id.equals(Guns.base(BlastClientState.arme))
                && BlastClientState.munitions > 0;
            if (vu) return;
            if (reports < 60) { rejoue = true; return; }
            manque(id, "le serveur n'a jamais confirme l'arme en main en 3 s");
        }, 2);
        // Waits while degaine is above zero, at most 40 replays; past that it moves on without
        // logging.
        p("sortie " + id, () -> {
            if (BlastClientState.degaine <= 0) return;
            if (reports < 40) rejoue = true;
        }, 2);
    }

    /** Regarde vers une hauteur du partenaire poste a {@code distance} blocs ;
     *  1,62 est la hauteur des yeux du tireur. */
    private static void viseLePartenaire(double hauteur, double distance) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        // Only the pitch changes and the yaw stays. At height 1.62 the pitch is 0; at 1.05 and 7
        // blocks it is about +4.7.
        double dy = hauteur - 1.62;
        float tangage = (float) -Math.toDegrees(Math.atan2(dy, distance));
        regarde(mc.field_1724.method_36454(), tangage);
    }

    /** Hauteur de visee de la tete, descendue de 0,15 apres chaque coup servi
     *  sans touche. */
    private static final double[] HAUTEUR_TETE = {1.62};

    /** Les munitions vues a la balle d'avant : les munitions decomptees disent
     *  que le serveur a servi le coup. */
    private static final int[] MUNITIONS_VUES = {-1};

    private static final String TEMOIN = "tourniquet";
    private static final String DOUBLURE = "pois_chiche";

    /** Cherche la tete de haut en bas : on ne descend qu'apres un coup servi
     *  (munitions decomptees) qui n'a rien touche. */
    private static void balaieLaTete() {
        // Replays every tick and fires each time. Each pass compares the current ammunition with
        // the count read at the start of the previous pass: if it dropped and no damage figure has
        // come back, the aim drops 0.15. Heights go 1.62, 1.47, 1.32, 1.17, 1.02; the next step,
        // 0.87, is below 1.0 and ends the sweep with a MANQUE, as does a 61st replay.
        p("balaie la tete", () -> {
            if (BlastClientState.recuChiffre > 0) return; // touche !
            if (HAUTEUR_TETE[0] < 1.0 || reports > 60) {
                manque("3_tete", "aucune hauteur entre 1,62 et 1,02 ne touche : "
                        + "le partenaire n'est pas dans l'axe");
                return;
            }
            int avant = BlastClientState.munitions;
            viseLePartenaire(HAUTEUR_TETE[0], DUEL_D);
            BlastInput.vitrineGachette();
            if (MUNITIONS_VUES[0] >= 0 && BlastClientState.munitions < MUNITIONS_VUES[0]) {
                HAUTEUR_TETE[0] -= 0.15;
            }
            // Saved after the comparison, so the next pass checks against the count before this
            // pass's shot; the starting -1 skips the comparison on the first pass.
            MUNITIONS_VUES[0] = avant;
            rejoue = true;
        }, 10);
    }

    /** Le premier autre joueur que le client voit. */
    private static net.minecraft.class_1657 partenaireVu(class_310 mc) {
        // Any player other than mc.field_1724 qualifies, so the result depends on the order of the
        // list method_18456 returns.
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        for (net.minecraft.class_1657 p : mc.field_1687.method_18456())
            if (p != mc.field_1724) return p;
        return null;
    }

    /** Ce que le client voit du decalage du partenaire. */
    private static String ecartVu() {
        // dy is the partner's y minus the shooter's and dist the horizontal distance between them.
        class_310 mc = class_310.method_1551();
        net.minecraft.class_1657 lui = partenaireVu(mc);
        if (mc.field_1724 == null) return "vu : pas de joueur";
        if (lui == null) return "vu : aucun partenaire dans le monde du client";
        return String.format(java.util.Locale.ROOT,
                "vu par le client : dy=%.2f dist=%.2f (le serveur, lui, le pose a dy=0)",
                lui.method_23318() - mc.field_1724.method_23318(),
                Math.hypot(lui.method_23317() - mc.field_1724.method_23317(),
                           lui.method_23321() - mc.field_1724.method_23321()));
    }

    /** Photo du banc de duel, dans le dossier {@code duel}. */
    private static void photoDuel(String nom, int apres) {
        // Unlike photoSi, there is no screen-clearing plan, no fade wait and no validity check:
        // the image is written as soon as the plan runs.
        p(nom, () -> ecrisLImage(class_310.method_1551(), "duel", nom + ".png", nom), apres);
    }

    private static void netAvantLeTour() {
        // One menage plan with a four-tick wait, used before each round's counter reset.
        p("net", BlastVitrine::menage, 4);
    }

    /** Attend un fait au plus 100 ticks, sinon le note manquant. */
    private static void attends(java.util.function.BooleanSupplier pret, String sinon) {
        // Must run inside a plan action, since it reads reports and sets rejoue: a true fact
        // returns at once, otherwise it replays for up to 100 ticks and then logs under "attente".
        if (pret.getAsBoolean()) return;
        if (reports < 100) { rejoue = true; return; }
        manque("attente", sinon);
    }

    /**
     * Bytes 0, 1 and 2 get names; any other value reads "aucun".
     */
    private static String genreLisible(byte genre) {
        return switch (genre) {
            case 0 -> "corps";
            case 1 -> "tete";
            case 2 -> "bulle";
            default -> "aucun";
        };
    }

    private static String paquets() {
        return BlastClientState.recuTac + " marqueurs + " + BlastClientState.recuChiffre + " chiffres";
    }

    /**
     * Appends to MESURES, prints the line and rewrites the whole file at once, so lines already
     * measured are on disk even if the run stops later.
     */
    private static void mesure(String titre, String ligne) {
        MESURES.add(titre + " : " + ligne);
        System.out.println("[BlastPunk] duel " + titre + " : " + ligne);
        ecrisLesMesures(); // au fil de l'eau
    }

    /**
     * Writes duel/_mesures.txt under mc.field_1697 in UTF-8, replacing the previous content; a
     * folder that cannot be made returns silently, and any other failure is only printed.
     */
    private static void ecrisLesMesures() {
        try {
            class_310 mc = class_310.method_1551();
            File dossier = new File(mc.field_1697, "duel");
            if (!dossier.exists() && !dossier.mkdirs()) return;
            StringBuilder b = new StringBuilder("BANC DE DUEL — le retour de combat\n");
            b.append("----------------------------------------------------------\n");
            for (String l : MESURES) b.append(l).append('\n');
            Files.writeString(new File(dossier, "_mesures.txt").toPath(),
                    b.toString(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("[BlastPunk] duel : mesures non ecrites : " + e);
        }
    }

    // ---- les temps de la manipulation ----

    private static final List<String> TEMPS = new ArrayList<>();

    /** Valeurs gardees d'un plan a l'autre (munitions, drapeaux) et tick de depart. */
    private static final int[] T = new int[4];
    private static final long[] TH = new long[1];

    /** Les temps de la manipulation, mesures sur le chemin du joueur : la
     *  gachette, le BlastNet.Fire, le serveur, le WeaponSync de retour.
     *  Le Tourniquet a la main, 30 balles au chargeur. Un tick = 50 ms. */
    private static void lesTroisTemps() {
        // Sets the screen-closing countdown to 1200 ticks and empties chat.
        p("temps : garde l'ecran", () -> { ferme = 1200; menage(); }, 4);
        // Rebuilds the bench with the wall at 16 and gives two weapons after clearing the
        // inventory, so the timing tests can switch between them.
        p("temps : decor", () -> {
            rase(); // la cible et le banc partent d'une ardoise propre
            poseLeBanc(16);
            commande("clear @s");
            donneUneArme(ARME_VITRINE);
            donneUneArme("pois_chiche"); // la doublure, pour que la main aille voir ailleurs
        }, 10);
        p("temps : poste", () -> tp(bancX, 185, bancZ, -90, 0), 10);
        // The player first holds the second weapon, confirmed by the server, so the timed switch
        // below changes weapons.
        p("temps : doublure", () -> prendLArme(DOUBLURE), 0);
        attendsLArme(DOUBLURE, "temps");

        // --- le DEGAINAGE : du changement d'arme a la premiere balle ---
        p("temps : degaine", () -> {
            class_310 mc = class_310.method_1551();
            prendLArme(ARME_VITRINE);
            T[0] = -1; // munitions pas encore vues
            TH[0] = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
        }, 0);
        // Each replay presses the trigger again. The first time the server reports the Tourniquet,
        // its ammunition becomes the baseline; the first drop below it records the time. Switch at
        // world tick 1000, baseline 30, 29 seen at 1012: noted as 12. A baseline of 0 never
        // records, and after 80 replays (4 s) "--" is noted.
        p("temps : degaine ?", () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            boolean vu = ARME_VITRINE.equals(Guns.base(BlastClientState.arme));
            if (vu && T[0] < 0) T[0] = BlastClientState.munitions;
            if (vu && T[0] > 0 && BlastClientState.munitions < T[0]) {
                noteTemps("degainage", (int) (mc.field_1687.method_8510() - TH[0]),
                        "ticks entre le changement d'arme et la premiere balle qui sort "
                        + "(catalogue : " + degaineDe(ARME_VITRINE) + ")");
                return;
            }
            // Pas encore de balle : on reappuie.
            BlastInput.vitrineGachette();
            if (reports < 80) { rejoue = true; return; }
            noteTemps("degainage", -1, "aucune balle en 4 s de gachette apres un "
                    + "changement d'arme — " + pourquoiPasDeCoup());
        }, 6);

        // --- le RECHARGEMENT : demande -> chargeur plein ---
        p("temps : vide un peu", () -> {
            T[1] = BlastClientState.munitions;
            BlastInput.vitrineGachette(); // on entame le chargeur d'abord
        }, 8);
        // Stores the count at the request and the world time, then asks for a reload.
        p("temps : recharge", () -> {
            class_310 mc = class_310.method_1551();
            T[2] = BlastClientState.munitions;
            TH[0] = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
            ClientPlayNetworking.send(new BlastNet.Reload());
        }, 0);
        // Any count above the one at the request counts as the refill: 28 at the request and a
        // higher count seen 40 world ticks later is noted as 40. Up to 200 replays (10 s).
        p("temps : recharge ?", () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            if (BlastClientState.munitions > T[2]) {
                noteTemps("rechargement", (int) (mc.field_1687.method_8510() - TH[0]),
                        "ticks entre la demande et le chargeur rempli "
                        + "(catalogue : " + rechargeDe(ARME_VITRINE) + ")");
                return;
            }
            if (reports < 200) { rejoue = true; return; }
            noteTemps("rechargement", -1, "chargeur jamais rempli en 10 s — " + pourquoiPasDeCoup());
        }, 6);

        // --- le RECHARGEMENT ANNULABLE : changer d'arme annule-t-il le rechargement ? ---
        p("temps : annule — tire", () -> BlastInput.vitrineGachette(), 8);
        p("temps : annule — recharge", () -> {
            T[3] = BlastClientState.munitions;
            ClientPlayNetworking.send(new BlastNet.Reload());
        }, 6);
        p("temps : annule — change", () -> prendLArme(DOUBLURE), 30);
        p("temps : annule — revient", () -> prendLArme(ARME_VITRINE), 16);
        p("temps : annule ?", () -> {
            boolean plein = BlastClientState.munitions > T[3];
            noteTemps("rechargement annulable", plein ? 0 : 1, plein
                    ? "NON : change d'arme au milieu du geste, le chargeur s'est rempli quand meme"
                    : "oui : le chargeur est reste a " + BlastClientState.munitions
                            + " apres un changement d'arme");
        }, 4);

        // --- le RECHARGEMENT INTERROMPU PAR UN TIR ---
        p("temps : annule par tir — vide", () -> BlastInput.vitrineGachette(), 8);
        p("temps : annule par tir — recharge", () -> {
            T[3] = BlastClientState.munitions;
            ClientPlayNetworking.send(new BlastNet.Reload());
        }, 8);
        p("temps : annule par tir — tire", () -> {
            class_310 mc = class_310.method_1551();
            T[2] = BlastClientState.munitions;
            TH[0] = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
            BlastInput.vitrineGachette();
        }, 0);
        // A drop below that count means a shot went out; otherwise the trigger is pressed again on
        // each replay, for up to 30 replays (1.5 s).
        p("temps : annule par tir ?", () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            if (BlastClientState.munitions < T[2]) {
                noteTemps("tir pendant un rechargement", (int) (mc.field_1687.method_8510() - TH[0]),
                        "ticks entre la gachette et la balle, le rechargement etant en cours "
                        + "— le geste est coupe et l'arme tire");
                return;
            }
            BlastInput.vitrineGachette();
            if (reports < 30) { rejoue = true; return; }
            noteTemps("tir pendant un rechargement", -1, "aucune balle en 1,5 s : "
                    + "le rechargement ne s'annule pas au tir — " + pourquoiPasDeCoup());
        }, 6);

        // --- l'EPAULEMENT : clic droit -> viseur plein ---
        p("temps : recharge avant epaule", () -> ClientPlayNetworking.send(new BlastNet.Reload()), 50);
        p("temps : epaule", () -> {
            class_310 mc = class_310.method_1551();
            BlastInput.vitrineEpaule(true);
            TH[0] = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
        }, 0);
        // Ends once adsLisse reaches 0.999 or more, up to 60 replays; the note cites epauleEntree
        // from the Manip table for the Tourniquet's definition.
        p("temps : epaule ?", () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            if (BlastClientState.adsLisse >= 0.999f) {
                noteTemps("epaulement (montee)", (int) (mc.field_1687.method_8510() - TH[0]),
                        "ticks entre le clic droit et l'arme a l'oeil (table : "
                        + Manip.de(Guns.get(ARME_VITRINE)).epauleEntree() + " t pour la famille assaut)");
                return;
            }
            if (reports < 60) { rejoue = true; return; }
            noteTemps("epaulement (montee)", -1, "adsLisse n'a jamais atteint 1 en 3 s "
                    + "(ads=" + BlastClientState.ads + ", adsLisse=" + BlastClientState.adsLisse + ")");
        }, 0);
        p("temps : desepaule", () -> {
            class_310 mc = class_310.method_1551();
            BlastInput.vitrineEpaule(false);
            TH[0] = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
        }, 0);
        // The reverse test: adsLisse at or below 0.001 ends it, with epauleSortie as the
        // reference.
        p("temps : desepaule ?", () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            if (BlastClientState.adsLisse <= 0.001f) {
                noteTemps("epaulement (descente)", (int) (mc.field_1687.method_8510() - TH[0]),
                        "ticks entre le lacher et l'arme revenue a la hanche (table : "
                        + Manip.de(Guns.get(ARME_VITRINE)).epauleSortie() + " t)");
                return;
            }
            if (reports < 60) { rejoue = true; return; }
            noteTemps("epaulement (descente)", -1, "adsLisse n'est jamais redescendu a 0 en 3 s "
                    + "(adsLisse=" + BlastClientState.adsLisse + ")");
        }, 4);

        // --- la COURSE : avancer et sprint tenus ---
        p("temps : recharge avant course", () -> ClientPlayNetworking.send(new BlastNet.Reload()), 60);
        // touche holds the bindings field_1894 and field_1867 down; the next plan calls
        // method_5728(true) on each of its 14 replays before the shot.
        p("temps : court", () -> {
            class_310 mc = class_310.method_1551();
            touche(mc.field_1690.field_1894, true);
            touche(mc.field_1690.field_1867, true);
        }, 0);
        p("temps : court ?", () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) mc.field_1724.method_5728(true);
            if (reports < 14) rejoue = true;
        }, 0);

        // --- tir en pleine course, epaulement demande ---
        p("temps : tire en courant", () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) mc.field_1724.method_5728(true);
            T[0] = BlastClientState.munitions;
            T[1] = (mc.field_1724 != null && mc.field_1724.method_5624()) ? 1 : 0;
            BlastInput.vitrineEpaule(true);
            TH[0] = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
            BlastInput.vitrineGachette();
        }, 0);
        p("temps : course ?", () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            // Both flag notes are written once, on the first pass; T[2] is reused as the aim flag
            // read there, and the ticks column of these two lines holds the flag.
            if (reports == 0) { // notes prises une seule fois, au premier passage
                noteTemps("le joueur courait-il ?", T[1],
                        (T[1] == 1 ? "oui : isSprinting() vrai a la gachette, "
                                + "touche avancer tenue"
                                : "NON : la mesure de course qui suit ne vaut rien")
                        + " — la regle avait arme " + BlastClientState.sortieCourse + " tick(s) de sortie");
                T[2] = BlastClientState.ads ? 1 : 0;
                noteTemps("visee au tick de la gachette", T[2],
                        T[2] == 1 ? "l'arme s'epaule en pleine course : MOBILITE.md dit le contraire"
                                  : "l'epaulement est bien refuse en course (table §3 : COURSE, visee non)");
            }
            if (mc.field_1724 != null) mc.field_1724.method_5728(true); // le sprint est retenu a chaque tick
            // A drop below T[0] gives the time from the trigger with sprint still held; otherwise
            // the trigger is pressed again each replay, up to 40 (2 s).
            if (BlastClientState.munitions < T[0]) {
                noteTemps("tir, gachette tenue en pleine course", (int) (mc.field_1687.method_8510() - TH[0]),
                        "ticks entre la gachette et la balle SANS lacher la course "
                        + "— table : " + Manip.de(Guns.get(ARME_VITRINE)).sortieCourse()
                        + " t pour la famille assaut, plus le reseau");
                return;
            }
            BlastInput.vitrineGachette();
            if (reports < 40) { rejoue = true; return; }
            noteTemps("tir, gachette tenue en pleine course", -1,
                    "aucune balle en 2 s de course — " + pourquoiPasDeCoup());
        }, 0);

        // --- la SORTIE DE COURSE : clic au tick du lacher, garde ou perdu ? ---
        p("temps : recourt", () -> {
            class_310 mc = class_310.method_1551();
            BlastInput.vitrineEpaule(false);
            touche(mc.field_1690.field_1894, true);
            touche(mc.field_1690.field_1867, true);
        }, 0);
        p("temps : recourt ?", () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) mc.field_1724.method_5728(true);
            if (reports < 12) rejoue = true;
        }, 0);
        // Releases both bindings and sprint, then fires in the same plan, after storing the count
        // and the world time.
        p("temps : lache et tire", () -> {
            class_310 mc = class_310.method_1551();
            touche(mc.field_1690.field_1894, false);
            touche(mc.field_1690.field_1867, false);
            if (mc.field_1724 != null) mc.field_1724.method_5728(false);
            T[0] = BlastClientState.munitions;
            TH[0] = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
            BlastInput.vitrineGachette(); // au tick du lacher, pas un apres
        }, 0);
        // A drop below T[0] within 40 replays is noted with its time; otherwise "--" with the
        // client's refusal reason.
        p("temps : sortie ?", () -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            if (BlastClientState.munitions < T[0]) {
                noteTemps("SORTIE DE COURSE", (int) (mc.field_1687.method_8510() - TH[0]),
                        "ticks entre le lacher de la course et la balle (table : "
                        + Manip.de(Guns.get(ARME_VITRINE)).sortieCourse()
                        + " t, assaut) — le clic est GARDE, pas avale");
                return;
            }
            if (reports < 40) { rejoue = true; return; }
            noteTemps("SORTIE DE COURSE", -1,
                    "le clic du lacher n'a jamais rendu de balle en 2 s : il a ete avale "
                    + "— " + pourquoiPasDeCoup());
        }, 0);

        // Releases keys, sprint and aim before writing the timings file.
        p("temps : stop", () -> {
            class_310 mc = class_310.method_1551();
            touche(mc.field_1690.field_1894, false);
            touche(mc.field_1690.field_1867, false);
            if (mc.field_1724 != null) mc.field_1724.method_5728(false);
            BlastInput.vitrineEpaule(false);
            ecrisLesTemps();
        }, 5);
    }

    /**
     * Up to 60 replays for BlastClientState.arme to match the base id; after that a MANQUE under
     * quoi, and the series continues.
     */
    private static void attendsLArme(String id, String quoi) {
        p(quoi + " : " + id + " en main", () -> {
            if (id.equals(Guns.base(BlastClientState.arme))) return;
            if (reports < 60) { rejoue = true; return; }
            manque(quoi, "le serveur n'a jamais confirme " + id + " en main");
        }, 2);
    }

    /** Pourquoi la gachette ne fait rien : le client se tait, et la vitrine le dit. */
    private static String pourquoiPasDeCoup() {
        // Joins BlastInput.refus() with phase, state, weapon and ammunition, so each timeout
        // message carries them.
        String r = BlastInput.refus();
        return (r == null ? "le client dit que le coup est parti" : "le client refuse : " + r)
                + " (phase " + BlastClientState.phase + ", etat " + BlastClientState.etat
                + ", arme « " + BlastClientState.arme + " » " + BlastClientState.munitions + " balles)";
    }

    /** Les temps de la fiche de l'arme : la mesure se lit contre sa cible. */
    private static int degaineDe(String id) {
        // Both lookups return -1 when the id is not in the catalogue, and the timing notes print
        // that value as is.
        GunDef g = Guns.get(id);
        return g == null ? -1 : g.degaineTicks();
    }

    private static int rechargeDe(String id) {
        GunDef g = Guns.get(id);
        return g == null ? -1 : g.rechargeTicks();
    }

    private static void noteTemps(String geste, int ticks, String quoi) {
        // The gesture name is left-aligned in 26 characters and the value right-aligned in 5, any
        // negative value shown as "--": ("degainage", 12) gives "degainage" padded to 26, then "
        // 12 t" and the text.
        String l = String.format(java.util.Locale.ROOT, "%-26s %5s t  %s",
                geste, ticks < 0 ? "--" : String.valueOf(ticks), quoi);
        TEMPS.add(l);
        System.out.println("[BlastPunk] temps : " + l);
        ecrisLesTemps();
    }

    /**
     * Writes armes/_temps.txt under mc.field_1697 from the header and every TEMPS line, replacing
     * the previous file after each new note.
     */
    private static void ecrisLesTemps() {
        try {
            class_310 mc = class_310.method_1551();
            File dossier = new File(mc.field_1697, "armes");
            if (!dossier.exists() && !dossier.mkdirs()) return;
            StringBuilder b = new StringBuilder("LES TEMPS DE LA MANIPULATION — "
                    + "mesures sur le Tourniquet (assaut, 30 balles)\n");
            b.append("Par le chemin du joueur : BlastInput -> BlastNet.Fire -> serveur -> WeaponSync.\n");
            b.append("Un tick = 50 ms.\n");
            b.append("------------------------------------------------------------\n");
            for (String l : TEMPS) b.append(l).append('\n');
            Files.writeString(new File(dossier, "_temps.txt").toPath(),
                    b.toString(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("[BlastPunk] banc : temps non ecrits : " + e);
        }
    }

    /**
     * Sets the held state of a binding through its bound key code, the same static call espace
     * uses for the space bar.
     */
    private static void touche(net.minecraft.class_304 k, boolean tenu) {
        net.minecraft.class_304.method_1416(net.minecraft.class_3675
                .method_15981(k.method_1428()), tenu);
    }

    // ---- une arme, un plan ----------------------------------------------

    /** Les plans d'une arme : hanche, visee, tir, impact, et la mesure du tir. */
    private static void planDUneArme(GunDef g) {
        // Adds one weapon's plans: bench at that family's distance, give and select, wait for
        // server confirmation and the draw, photos at the hip and aimed, one measured shot with
        // its verdict, a few more shots, then a view of the wall. Melee weapons keep the photos
        // but skip the ammunition and aim checks.
        String id = g.id();
        String fam = g.famille();
        int d = distanceDeMesure(fam);
        // Le corps a corps n'a pas de plan de tir.
        boolean feu = !fam.equals("melee");
        // Melee is only checked for being in hand; other weapons must also be loaded.
        java.util.function.Supplier<String> garde =
                feu ? (() -> armeAFeu(id)) : (() -> armeEnMain(id));

        // mes[0]: replays until the server confirmed the weapon, or -1; mes[1]: world ticks from
        // trigger to ammunition drop, -1 if never, -2 if not measured; mes[2]: ammunition at the
        // trigger. tickTir holds the trigger's world time.
        int[] mes = {-1, -1, -1}; // sync, servi, munitions au tir
        long[] tickTir = {-1L}; // tick de la gachette

        // Leaving phase 4 is logged but does not stop the plans. rase runs before poseLeBanc, so
        // only this weapon's wall stands, at distance d.
        p("banc " + id, () -> {
            if (BlastClientState.phase != 4) manque(id,
                    "la partie n'est plus en phase 4 (phase " + BlastClientState.phase
                            + ") : le banc n'existe plus");
            rase();
            poseLeBanc(d);
            commande("clear @s");
            donneUneArme(id);
        }, 8);
        p("poste " + id, () -> tp(bancX, 185, bancZ, -90, 0), 10);
        p("en main " + id, () -> prendLArme(id), 0);
        // A weapon confirmed on the seventh replay gives mes[0] = 7; after 60 replays it is -1 and
        // the plans go on. Melee needs no ammunition here.
        p("sync " + id, () -> {
            boolean vu = id.equals(Guns.base(BlastClientState.arme))
                    && (!feu || BlastClientState.munitions > 0);
            if (vu) { mes[0] = reports; return; }
            if (reports < 60) { rejoue = true; return; }
            mes[0] = -1;
        }, 2);
        p("net " + id, BlastVitrine::menage, 6);

        // Attend la fin du degainage.
        p("sortie " + id, () -> {
            if (BlastClientState.degaine <= 0) return;
            if (reports < 40) rejoue = true;
        }, 2);

        photoArme(id, "hanche", garde, 4);
        p("epaule " + id, () -> BlastInput.vitrineEpaule(true), 0);
        // For guns, waits up to 40 replays for ads to turn true; melee passes at once. Then 14
        // ticks pass before the photo.
        p("ads " + id, () -> {
            if (!BlastClientState.ads && feu) { if (reports < 40) rejoue = true; return; }
        }, 14);

        // On top of garde, a gun must still be aimed when the photo is taken.
        java.util.function.Supplier<String> gardeVisee = () -> {
            String r = garde.get();
            if (r != null) return r;
            return (feu && !BlastClientState.ads)
                    ? "l'epaulement n'est pas engage (ads faux) : un ecran l'a-t-il relache ?" : null;
        };
        photoArme(id, "visee", gardeVisee, 4);
        p("baisse " + id, () -> BlastInput.vitrineEpaule(false), 10);

        p("net tir " + id, BlastVitrine::menage, 4);

        // Le tir, mesure : est-ce que le serveur l'a servi ?
        p("tire " + id, () -> {
            class_310 mc = class_310.method_1551();
            mes[2] = BlastClientState.munitions;
            tickTir[0] = mc.field_1687 == null ? -1 : mc.field_1687.method_8510();
            BlastInput.vitrineGachette();
        }, 2);
        // After the shot only the weapon in hand is checked: armeAFeu would refuse a weapon whose
        // magazine the shot emptied.
        java.util.function.Supplier<String> gardeApres = () -> armeEnMain(id);
        photoArme(id, "tir", gardeApres, 2);
        photoArme(id, "tir_b", gardeApres, 0);
        // First checked seven client ticks after the trigger plan (its 2-tick wait, a photo, 2
        // more ticks, another photo). Trigger at world tick 500 with 30 rounds, 29 seen at 507:
        // mes[1] = 7. Melee, an empty magazine at the trigger or no world give -2.
        p("servi " + id, () -> {
            class_310 mc = class_310.method_1551();
            if (feu && mes[2] > 0 && tickTir[0] >= 0 && mc.field_1687 != null) {
                if (BlastClientState.munitions < mes[2]) {
                    mes[1] = (int) (mc.field_1687.method_8510() - tickTir[0]);
                    return;
                }
                if (reports < 40) { rejoue = true; return; }
                mes[1] = -1; // le serveur n'a jamais servi la balle
                return;
            }
            mes[1] = -2; // rien a mesurer
        }, 0);
        // The verdict reads mes when it runs, after the measuring plan has filled it.
        p("verdict " + id, () -> noteLeTir(id, g, d, mes[0], mes[1]), 0);

        // Quelques coups de plus : trois pour une automatique, un pour une semi,
        // dans la limite du chargeur, espaces selon la cadence.
        int rafale = g.chargeur() <= 1 ? 0 : Math.min(g.auto() ? 3 : 1, g.chargeur() - 1);
        // At least 3 ticks between shots, else the fire interval plus 2: an interval of 8 gives
        // 10.
        int ecart = Math.max(3, g.cadenceTicks() + 2);
        for (int k = 0; k < rafale; k++) p("gerbe " + id, BlastInput::vitrineGachette, ecart);

        // Laisse voler les projectiles lents (lances, arcs).
        boolean vole = fam.equals("lance") || fam.equals("arc");
        p("vol " + id, () -> {}, fam.equals("lance") ? 30 : vole ? 20 : 3);
        // Camera beside and in front of the wall at distance d, then a clean-up, then an unchecked
        // photo.
        p("va voir " + id, () -> viseLImpact(d), 8);
        p("net impact " + id, BlastVitrine::menage, 4);
        photoArme(id, "impact", () -> null, 4);
    }

    /** Distance du mur selon la famille d'arme. */
    private static int distanceDeMesure(String famille) {
        // Wall distance in blocks per family; unknown families get 16, the same as "assaut".
        return switch (famille) {
            case "melee" -> 2;
            case "pompe" -> 3;
            case "smg" -> 8;
            case "pistolet" -> 10;
            case "magie" -> 12;
            case "assaut", "mitrailleuse" -> 16;
            case "lance" -> 22;
            case "arc" -> 25;
            case "sniper" -> 40;
            default -> 16;
        };
    }

    // ---- le banc : une dalle et un mur poses par /fill ----------------------

    private static final int BANC_Y = 184;
    /**
     * The floor runs PORTEE_BANC + 4 blocks past the centre on +x, so every wall distance in
     * distanceDeMesure stands over it.
     */
    private static final int PORTEE_BANC = 40;

    /** Le lacet du tireur sur le banc : face a l'allee, vers l'est. */
    private static final float BANC_LACET = -90f;

    private static final String BLOC_SOL = "minecraft:gray_concrete";

    /**
     * Floor: x from centre-4 to centre+44, z ±5, at y 184. Wall: two blocks thick at x centre+d
     * and centre+d+1, y 185 to 199, z ±11. With centre (100, 200) and d = 16 the wall fills x 116
     * to 117, z 189 to 211.
     */
    private static void poseLeBanc(int d) {
        // Chooses the centre on the first call that can: the received zone centre rounded, else
        // the player's rounded position; with neither it stays (0, 0) and a later call tries
        // again.
        if (bancX == 0 && bancZ == 0) {
            class_310 mc = class_310.method_1551();
            // Centre de la zone si elle est connue, sinon la position du joueur.
            if (BlastClientState.zoneR > 0) {
                bancX = (int) Math.round(BlastClientState.zoneX);
                bancZ = (int) Math.round(BlastClientState.zoneZ);
            } else if (mc.field_1724 != null) {
                bancX = (int) Math.round(mc.field_1724.method_23317());
                bancZ = (int) Math.round(mc.field_1724.method_23321());
            }
        }
        // Sol gris a y=184 : le joueur se tient a 185.
        fill(bancX - 4, BANC_Y, bancZ - 5, bancX + PORTEE_BANC + 4, BANC_Y, bancZ + 5, BLOC_SOL);
        // Mur a la distance d, quinze blocs de haut, deux d'epaisseur.
        fill(bancX + d, BANC_Y + 1, bancZ - 11, bancX + d + 1, BANC_Y + 15, bancZ + 11, BLOC_MUR);
    }

    private static final String BLOC_MUR = "minecraft:light_gray_concrete";

    /**
     * Fills air over x centre-5 to centre+46, y 183 to 200, z ±12: the floor and any wall with d
     * up to 45. The floor goes too, so callers that carry on call poseLeBanc in the same plan.
     */
    private static void rase() {
        if (bancX == 0 && bancZ == 0) return; // jamais pose
        fill(bancX - 5, BANC_Y - 1, bancZ - 12, bancX + PORTEE_BANC + 6, BANC_Y + 16,
                bancZ + 12, "air");
    }

    /** Vue de biais sur l'impact, un peu devant le mur. */
    private static void viseLImpact(int d) {
        // The target is the wall face at eye height 186.62 on the bench axis; the camera stands
        // 3.2 blocks before it and 2.6 toward +z on the floor top at y 185, and viseDeLOeil turns
        // this into a level view from the eyes.
        double mx = bancX + d;
        double my = BANC_Y + 1 + 1.62; // hauteur des yeux du tireur
        double mz = bancZ;
        viseDeLOeil(mx - 3.2, BANC_Y + 1, mz + 2.6, new net.minecraft.class_243(mx, my, mz));
    }

    /** Une photo d'arme. {@code pourquoiPas} est lu dans le tick : il dit pourquoi
     *  la photo ne vaudrait rien, sinon il est nul et le fichier est ecrit. */
    private static void photoArme(String id, String plan,
                                  java.util.function.Supplier<String> pourquoiPas, int apres) {
        // Writes to armes/<id>/<plan>.png; unlike photoSi there is no screen-clearing plan and no
        // fade wait.
        p(id + "/" + plan, () -> {
            class_310 mc = class_310.method_1551();
            String raison = pourquoiPas.get();
            if (raison != null) { manque(id + "/" + plan, raison); return; }
            ecrisLImage(mc, "armes/" + id, plan + ".png", id + "/" + plan);
        }, apres);
    }

    /** Ecrit l'image du framebuffer dans un sous-dossier du jeu. */
    private static void ecrisLImage(class_310 mc, String sousDossier, String nom, String etiquette) {
        // The framebuffer from method_1522 becomes a class_1011 image through
        // class_318.method_1663, is written with method_4325 and closed by the try block; a
        // failure, or a folder that cannot be made, is logged as MANQUE under the label.
        File dossier = new File(mc.field_1697, sousDossier);
        if (!dossier.exists() && !dossier.mkdirs()) {
            manque(etiquette, "dossier impossible a creer : " + dossier); return;
        }
        try (net.minecraft.class_1011 img = net.minecraft.class_318.method_1663(mc.method_1522())) {
            img.method_4325(new File(dossier, nom));
            pris(etiquette);
        } catch (Exception e) {
            manque(etiquette, "ecriture impossible : " + e);
        }
    }

    /** Ferme les ecrans un moment et vide le chat. */
    private static void menage() {
        // ferme is raised to at least 40 ticks, never lowered, and the chat under field_1705 is
        // cleared with method_1808(false).
        class_310 mc = class_310.method_1551();
        ferme = Math.max(ferme, 40);
        if (mc.field_1705 != null) mc.field_1705.method_1743().method_1808(false);
    }

    // ---- le releve : chaque arme note son verdict, ecrit a mesure ------------

    /** Diagnostic du tir, note pour cette arme. Le refus nomme par le client
     *  suffit : il accuse le point precis de la chaine. */
    private static void noteLeTir(String id, GunDef g, int d, int sync, int servi) {
        // Can log up to three MANQUE lines: a client refusal, a shot sent but never served (servi
        // == -1 with no refusal), and a missing sync. The row goes into RELEVE whatever the
        // outcome.
        String refus = BlastInput.refus();
        if (refus != null) manque(id + "/tir", "le coup n'est pas parti : " + refus);
        if (refus == null && servi == -1) manque(id + "/tir",
                "le client a envoye le coup, le serveur ne l'a jamais servi (aucune munition "
                        + "decomptee en 40 ticks)");
        if (sync == -1) manque(id + "/sync",
                "le serveur n'a jamais confirme l'arme en main en 3 s");
        // le fichier est reecrit a chaque arme (ecrisLeReleve)
        RELEVE.add(String.join(";", id, g.famille(), g.rarete().id, String.valueOf(d),
                String.valueOf(g.chargeur()), String.valueOf(g.auto()),
                String.valueOf(g.styleTraceur()), String.valueOf(g.degaineTicks()),
                String.valueOf(g.rechargeTicks()), String.valueOf(g.cadenceTicks()),
                String.valueOf(sync), String.valueOf(servi), refus == null ? "" : refus.replace(';', ',')));
        ecrisLeReleve();
    }

    /**
     * Rewrites armes/_armes.csv with the header and every row so far; the 13 header columns match
     * the fields noteLeTir joins, where semicolons in the refusal become commas to keep that
     * count.
     */
    private static void ecrisLeReleve() {
        try {
            class_310 mc = class_310.method_1551();
            File dossier = new File(mc.field_1697, "armes");
            if (!dossier.exists() && !dossier.mkdirs()) return;
            StringBuilder b = new StringBuilder(
                    "id;famille;rarete;distance;chargeur;auto;traceur;degaine;recharge;cadence;"
                    + "sync;servi;refus\n");
            for (String l : RELEVE) b.append(l).append('\n');
            Files.writeString(new File(dossier, "_armes.csv").toPath(),
                    b.toString(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("[BlastPunk] banc : releve non ecrit : " + e);
        }
    }

    /**
     * Locale.ROOT keeps the numbers in plain digits whatever the system locale.
     */
    private static void fill(int x1, int y1, int z1, int x2, int y2, int z2, String bloc) {
        commande(String.format(java.util.Locale.ROOT, "fill %d %d %d %d %d %d %s",
                x1, y1, z1, x2, y2, z2, bloc));
    }

    // ---- construction de la sequence -----------------------------------

    private static void p(String nom, Runnable a, int apres) {
        PLANS.add(new Plan(nom, a, apres));
    }

    /** Un ecran d'interface : ferme l'ecran en cours, ouvre celui-ci, puis le
     *  photographie s'il a bien pris la place. */
    private static void ecran(String nom, Runnable ouvre) {
        // avant records the screen current before closing, so the photo is refused if the open
        // action left that very screen; detail is cleared so only this opening's failure text is
        // appended.
        class_437[] avant = new class_437[1];
        p("ferme " + nom, () -> {
            class_310 mc = class_310.method_1551();
            avant[0] = mc.field_1755;
            detail = null;
            mc.method_1507(null);
        }, 8);
        p("ouvre " + nom, ouvre, FONDU);
        // Refused if no screen is open, if it is the one from before, or if a class_442 screen is
        // in front; the detail from ouvreAttente, if any, is appended.
        photoSi(nom, () -> {
            class_437 e = class_310.method_1551().field_1755;
            String pourquoi = null;
            if (e == null) pourquoi = "aucun ecran ne s'est ouvert (pas encore ecrit ?)";
            else if (e == avant[0]) pourquoi = "l'ecran n'a pas change : l'ouverture n'a rien fait";
            else if (e instanceof class_442) pourquoi = "l'ecran-titre est reste devant";
            if (pourquoi != null && detail != null) pourquoi = pourquoi + " — " + detail;
            return pourquoi;
        }, 10);
    }

    /** L'ecran d'attente, sous le premier nom qui existe : une methode de
     *  BlastScreens, sinon une classe d'ecran. {@link #detail} dit ce qui a manque. */
    private static void ouvreAttente() {
        // Tries each method name by reflection: a missing one is noted and the next tried; any
        // other error, including one thrown by the method itself, is noted and stops the search.
        // Then the same for class names, skipping without a note any instance that is not a
        // class_437. If nothing opens, detail is overwritten with one summary.
        for (String m : new String[]{"ouvreAttente", "ouvreSalle", "ouvreLobby", "ouvreAccueil"}) {
            try {
                BlastScreens.class.getMethod(m).invoke(null);
                return;
            } catch (NoSuchMethodException e) {
                detail = "ni BlastScreens." + m + "()";
            } catch (Throwable t) {
                detail = "BlastScreens." + m + "() a casse : " + t;
                return;
            }
        }
        for (String c : new String[]{"gg.solvenor.blastpunk.client.screen.BlastAttenteScreen",
                "gg.solvenor.blastpunk.client.screen.BlastSalleScreen",
                "gg.solvenor.blastpunk.client.screen.BlastLobbyScreen"}) {
            try {
                Object o = Class.forName(c).getDeclaredConstructor().newInstance();
                if (!(o instanceof class_437 s)) continue;
                class_310.method_1551().method_1507(s);
                return;
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                detail = "ni " + c.substring(c.lastIndexOf('.') + 1);
            } catch (Throwable t) {
                detail = c.substring(c.lastIndexOf('.') + 1) + " a casse : " + t;
                return;
            }
        }
        detail = "ni BlastScreens.ouvreAttente(), ni BlastAttenteScreen";
    }

    /** Une photo de plan, si {@code pourquoiPas} ne rend rien. Les plans de monde
     *  ferment d'abord les ecrans ; les plans d'ecran gardent le leur. */
    private static void photoSi(String nom, java.util.function.Supplier<String> pourquoiPas, int apres) {
        // World shots get an extra plan that closes screens for 20 ticks and waits 8; names with a
        // screen prefix skip it so their screen stays open.
        if (!nomDEcran(nom)) p("degage " + nom, () -> ferme = 20, 8);
        p(nom, () -> {
            class_310 mc = class_310.method_1551();
            String raison = pourquoiPas.get();
            if (raison != null) { manque(nom, raison); return; }
            // On laisse passer le fondu d'un changement de phase (au plus 80 ticks) ;
            // au-dela la photo est prise et le journal le signale.
            if (depuisPhase < 30 && reports < 80) { rejoue = true; return; }
            // Written through class_318.method_22690 into mc.field_1697 as nom.png; the " (fondu
            // encore en cours)" suffix marks a photo taken after the 80-replay limit while the
            // phase was under 30 ticks old.
            String trou = depuisPhase < 30 ? " (fondu encore en cours)" : "";
            net.minecraft.class_318.method_22690(mc.field_1697, nom + ".png", mc.method_1522(),
                    t -> {});
            pris(nom + trou);
        }, apres);
    }

    /** Ticks de suite ou le joueur est arrive et le monde autour est charge. */
    private static int calme;

    /** La cible du dernier {@code /tp} : tant que le joueur n'y est pas, le
     *  monde n'est pas juge. */
    private static net.minecraft.class_243 cibleTp;

    /** Depuis combien de ticks la phase courante est en place : sert a laisser
     *  passer le fondu d'un changement de phase. */
    private static byte phaseVue = -1;
    /**
     * Counts up to 999 and stays there; tick sets it to 0 whenever BlastClientState.phase differs
     * from phaseVue.
     */
    private static int depuisPhase = 999;

    /**
     * Set once by termine; tick does nothing afterwards.
     */
    private static boolean fini;

    /** Precision sur l'echec de la derniere ouverture d'ecran. */
    private static String detail;

    /**
     * Prefixes 01, 02, 12 and 14 mark screen photos, so a name such as 02b_pause counts as a
     * screen.
     */
    private static boolean nomDEcran(String nom) {
        return nom.startsWith("01") || nom.startsWith("02") || nom.startsWith("12") || nom.startsWith("14");
    }

    /**
     * Each replay adds one to calme when the player has reached cibleTp and the chunks around are
     * loaded, and resets it otherwise; 50 in a row end the wait. The limit is secondesMax × 20
     * replays: attendsLeMonde(25) allows 500. On success or timeout cibleTp is cleared, so the
     * next wait checks only chunks until a new /tp.
     */
    private static void attendsLeMonde(int secondesMax) {
        p("monde stable", () -> {
            class_310 mc = class_310.method_1551();
            if (arrive(mc) && mondeComplet(mc)) calme++;
            else calme = 0;
            // 50 ticks de suite a destination, morceaux charges
            if (calme >= 50) { calme = 0; cibleTp = null; return; }
            if (reports < secondesMax * 20) { rejoue = true; return; }
            // The message tells apart a player who never arrived from one who arrived while chunks
            // stayed missing.
            manque("monde", arrive(mc)
                    ? "morceaux de monde toujours manquants apres " + secondesMax + " s"
                    : "teleportation sans effet apres " + secondesMax + " s — le compte est-il operateur ?");
            calme = 0; cibleTp = null;
        }, 0);
    }

    /**
     * Passes on any phase at or above the wanted one; on timeout it logs and the series goes on in
     * the lower phase.
     */
    private static void attendsPhase(byte voulue, int secondesMax) {
        p("phase " + voulue, () -> {
            if (BlastClientState.phase >= voulue) return;
            if (reports < secondesMax * 20) { rejoue = true; return; }
            manque("phase " + voulue, "jamais atteinte en " + secondesMax + " s (restee a "
                    + BlastClientState.phase + ")");
        }, 0);
    }

    /**
     * Checks the 7 × 7 chunks around the player's chunk; x >> 4 maps block x -37 to chunk -3. Any
     * null chunk, or one for which method_12223 is true, fails the test.
     */
    private static boolean mondeComplet(class_310 mc) {
        if (mc.field_1687 == null || mc.field_1724 == null) return false;
        net.minecraft.class_2338 moi = mc.field_1724.method_24515();
        int cx = moi.method_10263() >> 4, cz = moi.method_10260() >> 4;
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++) {
                net.minecraft.class_2818 c = mc.field_1687.method_8497(cx + dx, cz + dz);
                if (c == null || c.method_12223()) return false;
            }
        return true;
    }

    /**
     * No pending /tp counts as arrived. Only x and z are compared; a squared distance below 64
     * means within 8 blocks.
     */
    private static boolean arrive(class_310 mc) {
        if (cibleTp == null) return true; // rien attendu
        if (mc.field_1724 == null) return false;
        double dx = mc.field_1724.method_23317() - cibleTp.field_1352;
        double dz = mc.field_1724.method_23321() - cibleTp.field_1350;
        return dx * dx + dz * dz < 64; // a moins de huit blocs
    }

    /**
     * Scans down from y 170 to 46 and returns one above the first block for which method_26215 is
     * false: a first such block at y 120 gives 121. No world, or nothing found, gives 64.
     */
    private static int sol(int x, int z) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return 64;
        net.minecraft.class_2338.class_2339 q = new net.minecraft.class_2338.class_2339();
        for (int y = 170; y > 45; y--) {
            q.method_10103(x, y, z);
            if (!mc.field_1687.method_8320(q).method_26215()) return y + 1;
        }
        return 64;
    }

    /**
     * Defaults to offsets toward +x and +z.
     */
    private static void troisQuarts(String quoi, BlastNet.Poi[] lieux,
                                    int rang, int recul, int hauteur) {
        troisQuarts(quoi, lieux, rang, recul, hauteur, 1, 1);
    }

    /** Se poste a {@code recul} blocs du lieu dans la direction {@code (sx, sz)}. */
    private static void troisQuarts(String quoi, BlastNet.Poi[] lieux,
                                    int rang, int recul, int hauteur, int sx, int sz) {
        // Offsets are fixed when the plans are built; the place is read from lieux[rang] when each
        // plan runs, and a null place makes both plans do nothing. Camera height is the ground
        // under the camera plus hauteur, the target 4 above the ground at the place: for the
        // village, (x+22, ground+9, z+22) looking at (x, ground+4, z).
        int dx = recul * sx, dz = recul * sz;
        p("approche " + quoi, () -> {
            BlastNet.Poi q = lieux[rang];
            if (q == null) return;
            tp(q.x() + dx, 170, q.z() + dz, 0, 60);
        }, 10);
        attendsLeMonde(25);
        p("cadre " + quoi, () -> {
            BlastNet.Poi q = lieux[rang];
            if (q == null) return;
            int y = sol((int) q.x() + dx, (int) q.z() + dz) + hauteur;
            int ysol = sol((int) q.x(), (int) q.z());
            vise(q.x() + dx, y, q.z() + dz, new net.minecraft.class_243(q.x(), ysol + 4, q.z()));
        }, 10);
        attendsLeMonde(20);
    }

    // ---- la boucle -------------------------------------------------------

    private static void tick(class_310 mc) {
        if (fini) return;

        // Phase tracking runs before the end and world tests, so depuisPhase keeps counting while
        // plans wait or the title is shown.
        if (BlastClientState.phase != phaseVue) { phaseVue = BlastClientState.phase; depuisPhase = 0; }
        else if (depuisPhase < 999) depuisPhase++;

        // termine returns at once if already called, so the closing plan and this end test can
        // both reach it.
        if (index >= PLANS.size()) { termine(); return; }

        // Sans monde : l'ecran-titre. Seule la serie des ecrans continue, apres la photo du titre.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            // Without a player or world, auTitre counts title ticks and connects; only the screens
            // series goes on, and only once 80 title ticks have passed.
            auTitre(mc);
            if (!ecransSeuls) return;
            if (auMenu < 80) return;
        }

        // Applied before the wait, so screens keep being closed while a plan's wait counts down.
        if (ferme > 0) { mc.method_1507(null); ferme--; }
        if (attente > 0) { attente--; return; }

        Plan pl = PLANS.get(index);
        // Cleared before the action; an action that throws is logged, and is replayed only if it
        // had set rejoue before throwing.
        rejoue = false;
        try {
            pl.action().run();
        } catch (Throwable t) {
            // Un plan qui casse n'arrete pas la vitrine : le journal le dit, et
            // les suivants tiennent.
            manque(pl.nom(), "erreur : " + t);
        }
        // A replay skips any wait and runs again on the next tick.
        if (rejoue) { reports++; return; } // on laisse le jeu avancer d'un tick

        // Moving on resets the replay count and loads the finished plan's wait.
        index++;
        reports = 0;
        attente = pl.apres();
    }

    /** Le passage de l'ecran-titre : la photo du titre, puis la connexion ---
     *  partie solo sur le serveur integre, ou {@code -Dblastpunk.serveur=adresse}. */
    private static void auTitre(class_310 mc) {
        // Counts only while a class_442 or EcranTitre screen is current.
        if (!(mc.field_1755 instanceof class_442)
                && !(mc.field_1755 instanceof gg.solvenor.blastpunk.client.screen.EcranTitre)) return;
        auMenu++;

        // Same window size and options as the first plan, applied on the title screen before its
        // photo.
        if (auMenu == 20) {
            mc.method_22683().method_36813(1600, 900);
            mc.field_1690.method_42474().method_41748(3);
            mc.field_1690.field_1842 = false;
            mc.field_1690.field_1837 = false;
        }

        if (auMenu == 70) {
            net.minecraft.class_318.method_22690(mc.field_1697, "01_titre.png", mc.method_1522(),
                    t -> {});
            pris("01_titre");
        }

        // Connects at title tick 85, outside the screens series: the integrated server through
        // BlastSolo.lance, or class_412.method_36877 with the address from -Dblastpunk.serveur.
        // auMenu only grows, so this runs once.
        if (auMenu == 85 && !ecransSeuls) {
            String adresse = System.getProperty("blastpunk.serveur");
            if (adresse == null) {
                System.out.println("[BlastPunk] vitrine : partie solo (serveur integre)");
                BlastSolo.lance(mc.field_1755);
            } else {
                System.out.println("[BlastPunk] vitrine : connexion a " + adresse);
                net.minecraft.class_412.method_36877(mc.field_1755, mc,
                net.minecraft.class_639.method_2950(adresse),
                new net.minecraft.class_642("BlastPunk", adresse,
                        net.minecraft.class_642.class_8678.field_45611),
                        false, null);
            }
        }
    }

    /** Le lieu de ce nom s'il existe, sinon le plus riche du genre. */
    private static BlastNet.Poi lieu(byte genre, String prefere) {
        // The named place wins whatever its genre; otherwise the highest richesse of that genre,
        // the first one on a tie. A null list or no match gives null.
        List<BlastNet.Poi> tous = BlastClientState.poi;
        if (tous == null) return null;
        for (BlastNet.Poi q : tous) if (prefere.equals(q.nom())) return q;
        BlastNet.Poi mieux = null;
        for (BlastNet.Poi q : tous)
            if (q.genre() == genre && (mieux == null || q.richesse() > mieux.richesse())) mieux = q;
        return mieux;
    }

    /** Le coffre le plus proche, a {@code rayon} blocs a l'horizontale et huit en hauteur. */
    private static class_2338 chercheCoffre(int rayon) {
        // Searches the box of 2r+1 by 17 by 2r+1 blocks around the player's block (53 × 17 × 53
        // for r = 26) and keeps the nearest chest by squared distance to the player position. A
        // failure or null from BlastBlocks.COFFRE() gives null.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        class_2248 coffre;
        try {
            coffre = BlastBlocks.COFFRE();
        } catch (Throwable t) {
            return null;
        }
        if (coffre == null) return null;
        class_2338 moi = mc.field_1724.method_24515();
        class_2338 mieux = null;
        double courte = Double.MAX_VALUE;
        for (class_2338 q : class_2338.method_10097(moi.method_10069(-rayon, -8, -rayon),
                moi.method_10069(rayon, 8, rayon))) {
            if (mc.field_1687.method_8320(q).method_26204() != coffre) continue;
            double d = q.method_19770(mc.field_1724.method_19538());
            // la position de l'iteration est reutilisee : on en garde une copie
            if (d < courte) { courte = d; mieux = q.method_10062(); }
        }
        return mieux;
    }

    /** Le butin au sol le plus proche, a moins de {@code rayon} blocs. */
    private static class_1297 chercheButin(int rayon) {
        // Compares squared distances with rayon squared (484 for 22); entities are matched against
        // GroundLoot.TYPE(), and a failure to get it gives null.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        class_1299<?> type;
        try {
            type = GroundLoot.TYPE();
        } catch (Throwable t) {
            return null;
        }
        if (type == null) return null;
        class_1297 mieux = null;
        double courte = (double) rayon * rayon;
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (e.method_5864() != type) continue;
            double d = e.method_5858(mc.field_1724);
            if (d < courte) { courte = d; mieux = e; }
        }
        return mieux;
    }

    /** Nul si l'arme voulue est en main, a feu et chargee ; sinon la raison. */
    private static String armeAFeu(String idVoulu) {
        // Weapons with a magazine size of 0 skip the ammunition test.
        String enMain = armeDeLaMain(idVoulu);
        if (enMain.startsWith("!")) return enMain.substring(1);
        GunDef d = Guns.get(enMain);
        if (d == null) return "arme absente du catalogue : " + enMain;
        if (d.famille().equals("melee")) return "corps a corps (" + enMain + ") : ce n'est pas un plan de tir";
        if (d.chargeur() > 0 && BlastClientState.munitions <= 0)
            return "chargeur vide : " + BlastClientState.munitions + "/" + d.chargeur();
        return null;
    }

    /** Nul si l'arme voulue est en main ; sinon la raison. */
    private static String armeEnMain(String idVoulu) {
        String enMain = armeDeLaMain(idVoulu);
        return enMain.startsWith("!") ? enMain.substring(1) : null;
    }

    /** L'arme de base en main, ou une raison precedee de {@code !}. */
    private static String armeDeLaMain(String idVoulu) {
        // Returns the base id, or a reason prefixed with "!". With an id wanted, both the stack in
        // hand and BlastClientState.arme must resolve to it; with null, any weapon in hand passes.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return "!aucun joueur";
        class_1799 pile = mc.field_1724.method_6047();
        if (pile.method_7960()) return "!la main est vide : le /give n'a rien donne";
        String enMain;
        try {
            enMain = GunItem.gunId(pile);
        } catch (Throwable t) {
            return "!impossible de lire l'arme en main : " + t;
        }
        if (enMain == null) return "!l'objet en main n'est pas une arme ("
                + String.valueOf(class_7923.field_41178.method_10221(pile.method_7909())) + ")";
        String base = Guns.base(enMain);
        if (idVoulu != null && !idVoulu.equals(base))
            return "!c'est " + base + " qui est en main, pas " + idVoulu;
        if (idVoulu != null && !idVoulu.equals(Guns.base(BlastClientState.arme)))
            return "!le serveur voit « " + BlastClientState.arme + " » en main, pas " + idVoulu;
        return base;
    }

    private static void commande(String c) {
        class_310 mc = class_310.method_1551();
        // Sent without a leading slash; nothing happens when method_1562 returns null.
        if (mc.method_1562() != null) mc.method_1562().method_45730(c);
    }

    private static void espace(boolean tenu) {
        // 32 : code clavier de la barre d'espace
        class_304.method_1416(class_3675.class_307.field_1668.method_1447(32), tenu);
    }

    /**
     * cibleTp is set before sending, so the next attendsLeMonde waits for this point; coordinates
     * use two decimals and Locale.ROOT.
     */
    private static void tp(double x, double y, double z, float lacet, float tangage) {
        cibleTp = new class_243(x, y, z);
        commande(String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f %.1f %.1f", x, y, z, lacet, tangage));
    }

    /** Se teleporte en {@code (x, y, z)} en regardant {@code cible}. */
    private static void vise(double x, double y, double z, class_243 cible) {
        // Yaw is atan2(dz, dx) in degrees minus 90, pitch the negated elevation angle: a target 10
        // blocks along +x and 5 below gives yaw -90 and pitch about +26.6.
        double dx = cible.field_1352 - x;
        double dy = cible.field_1351 - y;
        double dz = cible.field_1350 - z;
        double plan = Math.sqrt(dx * dx + dz * dz);
        tp(x, y, z, (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90),
                (float) -Math.toDegrees(Math.atan2(dy, plan)));
    }

    /** Comme {@link #vise}, mais la visee part des yeux et non des pieds. */
    private static void viseDeLOeil(double x, double y, double z, class_243 cible) {
        // Lowering the target by 1.62 makes the angle from the feet equal the angle from the eyes
        // toward the original target.
        vise(x, y, z, cible.method_1023(0, 1.62, 0));
    }

    /**
     * Turns the local player at once without a /tp, leaving cibleTp untouched; does nothing
     * without a player.
     */
    private static void regarde(float lacet, float tangage) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        mc.field_1724.method_36456(lacet);
        mc.field_1724.method_36457(tangage);
        mc.field_1724.field_5982 = lacet;
        mc.field_1724.field_6004 = tangage;
        mc.field_1724.field_6241 = lacet;
    }

    /** L'arme et une pile de ses munitions. */
    private static void donneUneArme(String gunId) {
        // Ammunition type 1 is used when the weapon has no definition; a negative type or no
        // ammunition item means no second /give.
        GunDef d = Guns.get(gunId);
        commande("give @s " + idObjet(gunId));
        String mun = idMunition(d == null ? (byte) 1 : d.typeMunition());
        if (mun != null) commande("give @s " + mun + " 64");
    }

    /**
     * The registry id of the weapon item, or "blastpunk:arme_" plus the id when the lookup fails
     * or returns null.
     */
    private static String idObjet(String gunId) {
        try {
            class_1792 it = BlastItems.arme(gunId);
            if (it != null) return class_7923.field_41178.method_10221(it).toString();
        } catch (Throwable e) {
            // repli sur l'identifiant par defaut
        }
        return "blastpunk:arme_" + gunId;
    }

    private static String idMunition(byte type) {
        if (type < 0) return null;
        try {
            class_1792 it = BlastItems.munition(type);
            if (it == null) return null;
            return class_7923.field_41178.method_10221(it).toString();
        } catch (Throwable e) {
            return null;
        }
    }

    /** Met en main la premiere arme de la barre qui correspond ({@code null} : n'importe laquelle). */
    private static void prendLArme(String idVoulu) {
        // Scans hotbar slots 0 to 8 and selects the first weapon whose base id matches; stacks
        // whose id cannot be read are skipped, and with no match the selection stays as it was.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        for (int i = 0; i < 9; i++) {
            class_1799 pile = mc.field_1724.method_31548().method_5438(i);
            if (pile.method_7960()) continue;
            String id;
            try {
                id = GunItem.gunId(pile);
            } catch (Throwable t) {
                continue;
            }
            if (id != null && (idVoulu == null || idVoulu.equals(Guns.base(id)))) {
                mc.field_1724.method_31548().field_7545 = i;
                return;
            }
        }
    }

    // ---- le journal ------------------------------------------------------

    private static void pris(String nom) {
        // Each entry carries the value of method_47599, logged as i/s.
        int fps = class_310.method_1551().method_47599();
        JOURNAL.add("pris     " + nom + "   " + fps + " i/s");
        System.out.println("[BlastPunk] vitrine : " + nom + " (" + fps + " i/s)");
        ecrisLeJournal();
    }

    private static void manque(String nom, String pourquoi) {
        JOURNAL.add("MANQUE   " + nom + " — " + pourquoi);
        System.out.println("[BlastPunk] vitrine MANQUE " + nom + " : " + pourquoi);
        ecrisLeJournal();
    }

    /**
     * Folder and file name follow the mode (armes, duel, or screenshots for the other two series).
     * "plans joues" uses index at the moment of writing, and the count of prises is every line
     * that is not a MANQUE.
     */
    private static void ecrisLeJournal() {
        try {
            File dossier = new File(class_310.method_1551().field_1697,
                    armesSeules ? "armes" : duelSeul ? "duel" : "screenshots");
            if (!dossier.exists() && !dossier.mkdirs()) return;
            StringBuilder b = new StringBuilder();
            b.append("VITRINE BLASTPUNK — ")
                    .append(ecransSeuls ? "serie des ecrans d'interface"
                    : armesSeules ? "banc des armes"
                    : duelSeul ? "banc de duel — le retour de combat" : "serie complete").append('\n');
            b.append("plans joues : ").append(index).append(" / ").append(PLANS.size()).append('\n');
            b.append("------------------------------------------------------------\n");
            for (String l : JOURNAL) b.append(l).append('\n');
            b.append("------------------------------------------------------------\n");
            int manques = 0;
            for (String l : JOURNAL) if (l.startsWith("MANQUE")) manques++;
            b.append(JOURNAL.size() - manques).append(" prises, ").append(manques).append(" manquantes\n");
            Files.writeString(new File(dossier, armesSeules ? "_armes.txt" : duelSeul ? "_duel.txt" : "_vitrine.txt")
                    .toPath(), b.toString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("[BlastPunk] vitrine : journal non ecrit : " + e);
        }
    }

    /**
     * Idempotent through fini, so the closing plan and the end test in tick can both call it.
     */
    private static void termine() {
        if (fini) return;
        fini = true;
        ecrisLeJournal();
        System.out.println("[BlastPunk] VITRINE TERMINEE — voir run/"
                + (armesSeules ? "armes/_armes.txt" : duelSeul ? "duel/_duel.txt" : "screenshots/_vitrine.txt"));
        // les bancs ferment le jeu a la fin
        if (armesSeules || duelSeul) class_310.method_1551().method_1592();
    }
}

package gg.solvenor.blastpunk.client.hud;

import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.client.BlastClientState;
import gg.solvenor.blastpunk.client.BlastPalette;
import gg.solvenor.blastpunk.client.BlastPrefs;
import gg.solvenor.blastpunk.client.screen.EcranPause;
import gg.solvenor.blastpunk.client.ui.BlastKit;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.game.Vitals;
import gg.solvenor.blastpunk.item.AmmoItem;
import gg.solvenor.blastpunk.item.BlastItems;
import gg.solvenor.blastpunk.item.GunItem;
import gg.solvenor.blastpunk.item.HealItem;
import gg.solvenor.blastpunk.item.PlastronItem;
import gg.solvenor.blastpunk.item.ThrowableItem;
import gg.solvenor.blastpunk.net.BlastNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HUD Blast — composé en couches distinctes dessinées par-dessus le rendu
 * (lunette, étiquettes, chiffres de dégâts, vignettes, boussole, entête,
 * escouade, vie/bouclier, arme, saut, kill-feed, toasts, viseur, dégâts).
 * Cette classe n'est que le cadre et le socle de tracé partagé.
 *
 * <p><b>Disjoncteur par panne :</b> tout le rendu est enveloppé. Si une couche
 * lève une exception, l'erreur est journalisée UNE fois puis le disjoncteur
 * coupe le HUD pour le reste de la session.</p>
 */
@Environment(EnvType.CLIENT)
public final class BlastHud {

    private BlastHud() {
    }

    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-hud");

    /** Marge commune à tous les ancrages du HUD. */
    public static final int MARGE = 8;

    /** Disjoncteur : mis à vrai par la première panne de rendu (session). */
    private static volatile boolean disjoncteur = false;

    /**
     * Journalise la panne UNE fois, puis éteint tout le rendu HUD.
     *
     * @param ou     couche fautive (libellé court, pour le log)
     * @param t      l'exception attrapée
     */
    public static void disjoncte(String ou, Throwable t) {
        // Only the first failure is logged. Later calls return at once, so a layer failing every
        // frame cannot flood the log.
        if (disjoncteur) {
            return;
        }
        disjoncteur = true;
        LOG.error("[BlastPunk] HUD coupe pour la session — panne dans « {} ». L'interface de Minecraft reprend la main.",
                ou, t);
    }

    /** Valeurs vues au tick précédent (détection de perte → battement). */
    private static float vieVue = -1f;
    private static float bouclierVu = -1f;
    private static int battementVie = 0;
    private static int battementBouclier = 0;
    private static long tics = 0L;

    /** Vrai si une partie est en cours (phases 1 à 4) et que le HUD doit paraître. */
    public static boolean actif() {
        // Once tripped, this check is false forever, so every layer that consults actif goes quiet
        // too.
        if (disjoncteur) {
            return false;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) {
            return false;
        }
        // F1, ou l'option HUD décochée, masque tout le HUD.
        if (mc.field_1690.field_1842 || !BlastPrefs.hud) {
            return false;
        }
        // Spectateur : pas de HUD de combat.
        if (mc.field_1724.method_7325()) {
            return false;
        }
        byte p = BlastClientState.phase;
        // Only phases 1 to 4 show the HUD. Any other value, including 0, hides it.
        return p >= 1 && p <= 4;
    }

    /** Branche les couches HUD dans le pipeline client. */
    public static void init() {
        // Each call registers the callbacks again, so init must run only once.
        HudRenderCallback.EVENT.register(BlastHud::rend);
        ClientTickEvents.END_CLIENT_TICK.register(BlastHud::tick);
        Saut.init();
    }

    /**
     * This runs even when the HUD is inactive or tripped. Toasts are therefore cleared, and tics
     * and beats keep counting, whenever a player exists.
     */
    private static void tick(class_310 mc) {
        if (mc.field_1724 == null) {
            return;
        }
        // Vide les toasts de Minecraft à chaque tick.
        mc.method_1566().method_2000();
        tics++;

        // Battement sur perte de barre.
        float v = BlastClientState.vie;
        float b = BlastClientState.bouclier;
        // A drop is counted only below a 0.01 tolerance, so float jitter does not trigger a beat.
        // The −1 sentinel skips the first tick, because there is nothing to compare yet.
        if (vieVue >= 0f && v < vieVue - 0.01f) {
            // The beat is set to 9 and decremented in this same tick. Rendering therefore sees
            // values 8 down to 1, which is eight ticks of beat.
            battementVie = 9;
        }
        if (bouclierVu >= 0f && b < bouclierVu - 0.01f) {
            battementBouclier = 9;
        }
        vieVue = v;
        bouclierVu = b;
        if (battementVie > 0) {
            battementVie--;
        }
        if (battementBouclier > 0) {
            battementBouclier--;
        }
    }

    private static void rend(class_332 ctx, class_9779 compteur) {
        if (!actif()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        try {
            float delta = compteur.method_60637(false);
            int l = ctx.method_51421();
            int h = ctx.method_51443();

            // La lunette de visée passe SOUS tous les autres éléments du HUD.
            Lunette.dessine(ctx, l, h);
            Etiquettes.dessine(ctx, l, h, delta);
            DamageNumbers.dessine(ctx, l, h, delta);
            vignettes(ctx, l, h, delta);
            Boussole.dessine(ctx, l, h, delta);
            entete(ctx, l, h, delta);
            escouade(ctx, mc, l, h);
            vitals(ctx, l, h, delta);
            arme(ctx, mc, l, h, delta);
            saut(ctx, l, h, delta);
            KillFeed.dessine(ctx, l, h, delta);
            Toasts.dessine(ctx, l, h, delta);
            Viseur.dessine(ctx, l, h, delta);
            // Dégâts HUD : par-dessus tout, y compris le viseur.
            Degats.dessine(ctx, l, h);
        } catch (Throwable t) {
            // Any throwable from any layer trips the whole HUD for the session, not just that
            // layer.
            disjoncte("rendu du HUD", t);
        }
    }

    /**
     * Sous-disjoncteur du calque de saut : coupe independamment au premier
     * crash (sans eteindre les autres couches du HUD).
     */
    private static boolean sautMuet = false;

    private static void saut(class_332 ctx, int l, int h, float delta) {
        // The jump layer has its own breaker. Its exception is caught here so it never reaches the
        // catch in rend, and the rest of the HUD keeps drawing.
        if (sautMuet) {
            return;
        }
        try {
            Saut.dessine(ctx, l, h, delta);
        } catch (Throwable t) {
            sautMuet = true;
            LOG.error("[BlastPunk] l'ecran de saut est coupe pour la session ; le reste du HUD continue.", t);
        }
    }

    /** Gauche de la barre d'objets centrée. */
    public static int barreGauche(int l) {
        return (l - BarreObjets.largeur()) / 2;
    }

    /**
     * Bord bas d'un bloc ancré en bas d'écran. Au repos, le bas d'écran moins
     * la marge ; remonté au-dessus de la barre d'objets si un bloc de cette
     * largeur empiéterait sur elle.
     *
     * @param l          largeur GUI
     * @param h          hauteur GUI
     * @param largeurBloc largeur du bloc à rendre (px)
     * @return y du bord bas réservé pour ce bloc
     */
    private static int serre(int l, int h, int largeurBloc) {
        int basNormal = h - MARGE;
        // A block counts as touching when its right edge comes within 6 px of the item bar's left
        // edge. The weapon block on the right reuses this test, which only works because the bar
        // is centred and the gaps on both sides are equal. With l=320 and a bar width of 182, the
        // bar starts at 69, and 8+110=118 > 63, so the block is raised.
        boolean colle = MARGE + largeurBloc > barreGauche(l) - 6;
        return colle ? h - MARGE - BarreObjets.hauteurTotale() - 4 : basNormal;
    }

    // ------------------------------------------------------------------
    // Vignettes : santé basse + hors de la zone.
    // ------------------------------------------------------------------

    private static void vignettes(class_332 ctx, int l, int h, float delta) {
        // The maximum is at least 1, so a zero max never divides by zero. The fraction is clamped
        // to 0..1.
        float vMax = Math.max(1f, BlastClientState.vieMax);
        float part = Math.max(0f, Math.min(1f, BlastClientState.vie / vMax));

        // Santé sous 34 % (hors état 2) : voile rouge qui pulse, plus dense et plus vite quand elle baisse.
        if (part < 0.34f && BlastClientState.etat != 2) {
            // At part 0.17, manque is 0.5 and the speed is 0.15. The force then pulses between
            // about 0.17 and 0.31.
            float manque = 1f - (part / 0.34f);             // 0 au seuil → 1 à vie nulle
            float vitesse = 0.10f + manque * 0.10f;
            float pouls = 0.5f + 0.5f * (float) Math.sin((tics + delta) * vitesse);
            float force = (0.16f + manque * 0.30f) * (0.55f + 0.45f * pouls);
            voile(ctx, l, h, -45747, force);
        }

        // Hors du cercle : voile qui pulse.
        if (BlastClientState.zoneR > 0.0 && horsDuCercle()) {
            float pouls = 0.5f + 0.5f * (float) Math.sin((tics + delta) * 0.14f);
            voile(ctx, l, h, -42296, 0.14f + 0.12f * pouls);
        }
    }

    private static boolean horsDuCercle() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return false;
        }
        double dx = mc.field_1724.method_23317() - BlastClientState.zoneX;
        double dz = mc.field_1724.method_23321() - BlastClientState.zoneZ;
        double r = BlastClientState.zoneR;
        // Only the horizontal distance counts, and height is ignored. Comparing squared values
        // avoids a square root.
        return dx * dx + dz * dz > r * r;
    }

    /** Bordure colorée en dégradé (densité par rangées concentriques, sans texture). */
    private static void voile(class_332 ctx, int l, int h, int couleur, float force) {
        // Force is capped at 0.75 and fades with the square of the distance from the edge. With
        // h=270 there are 30 rows, and row 0 gets alpha 255 × force.
        force = Math.max(0f, Math.min(0.75f, force));
        if (force <= 0.01f) {
            return;
        }
        int profondeur = Math.max(10, h / 9);
        int rgb = couleur & 0xFFFFFF;
        for (int i = 0; i < profondeur; i++) {
            float t = 1f - (float) i / profondeur;
            int a = Math.round(255f * force * t * t);
            // Rows with alpha 2 or less add nothing visible and are skipped.
            if (a <= 2) {
                continue;
            }
            int c = (a << 24) | rgb;
            // Each row draws four strips, so the corners are covered twice and appear denser.
            ctx.method_25294(0, i, l, i + 1, c);
            ctx.method_25294(0, h - i - 1, l, h - i, c);
            ctx.method_25294(i, 0, i + 1, h, c);
            ctx.method_25294(l - i - 1, 0, l - i, h, c);
        }
    }

    // ------------------------------------------------------------------
    // Entête : horloge · vivants · zone · elims.
    // ------------------------------------------------------------------

    /**
     * Horloge de manche avec le mot de phase, puis vivants, zone et élims.
     * La zone passe en couleur d'alerte et pulse quand elle est fermée
     * (zonePhase=1) ou quand il reste 10 s ou moins. L'horloge pulse
     * aussi tant que la phase est au plus 1 et qu'il reste 10 s ou moins.
     */
    private static void entete(class_332 ctx, int l, int h, float delta) {
        String vivants = String.valueOf(Math.max(0, BlastClientState.vivants));
        String elims = String.valueOf(Math.max(0, BlastClientState.elims));
        String zone = zoneTexte();

        int wv = 16 + 18 + largeur(vivants, 1f);
        int wz = 16 + largeur(zone, 0.8f);
        int we = 30 + largeur(elims, 1f);
        int total = wv + 4 + wz + 4 + we;
        int x = (l - total) / 2;
        int y = 24;

        // Horloge commune flanquée du mot de phase.
        String horloge = EcranPause.chrono();
        String phase = class_2561.method_43471(
                "blastpunk.pause.phase" + Math.max(0, Math.min(6, BlastClientState.phase))).getString();
        int wh = 16 + largeur(phase, 0.8f) + 6 + largeur(horloge, 1f);
        // Since the HUD only shows in phases 1 to 4, this urgency effectively applies to phase 1
        // alone.
        boolean presse = BlastClientState.phase <= 1
                && BlastClientState.secondes <= 10;
        pastille(ctx, (l - wh) / 2, 8, wh, "horloge",
                presse ? -42296 : -14020, horloge, phase, presse);
        pastille(ctx, x, y, wv, "vivants", -10690453, vivants,
                class_2561.method_43471("blastpunk.hud.vivants").getString(), false);
        boolean ferme = BlastClientState.zonePhase == 1;
        // Closed and urgent states share the alert colour. Urgent is only tested while the zone is
        // open.
        boolean urgent = !ferme && BlastClientState.zoneSecondes <= 10;
        pastille(ctx, x + wv + 4, y, wz, "zone", ferme || urgent ? -42296 : -4345188,
                null, zone, ferme || urgent);
        pastille(ctx, x + wv + 4 + wz + 4, y, we, "elims", -42296, elims,
                class_2561.method_43471("blastpunk.hud.elims").getString(), false);
    }

    /**
     * Texte de zone : mot du palier (ou de zone fermée) suivi du compte à
     * rebours au format m:ss.
     */
    private static String zoneTexte() {
        int s = Math.max(0, BlastClientState.zoneSecondes);
        // This is m:ss with seconds padded to two digits, so 65 becomes "1:05". Negative values
        // display as 0:00.
        String horloge = (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
        String mot = BlastClientState.zonePhase == 1
                ? class_2561.method_43471("blastpunk.hud.zone_ferme").getString()
                : class_2561.method_43469("blastpunk.hud.zone", BlastClientState.zonePalier).getString();
        return mot + "  " + horloge;
    }

    /** Pastille penchée « étiquette + accent + chiffre + mot ». */
    private static void pastille(class_332 ctx, int x, int y, int w, String nom,
                                 int accent, String chiffre, String mot, boolean pulse) {
        int h = 15;
        // Everything up to droit below is tilted, including the accent line. The text after droit
        // is drawn upright.
        penche(ctx, BlastPalette.penche(nom), x + w / 2, y + h / 2);
        BlastKit.etiquette(ctx, x, y, w, h);
        if (pulse) {
            // This pulse reads tics without delta, so it steps once per tick rather than every
            // frame.
            float t = 0.5f + 0.5f * (float) Math.sin(tics * 0.22f);
            BlastKit.plaqueTeintee(ctx, x, y, w, h, accent & 0xFFFFFF, 0.18f + 0.30f * t);
        }
        ctx.method_25294(x + 3, y + 1, x + w - 3, y + 3, accent);   // liseré supérieur d'accent
        droit(ctx);
        int tx = x + 6;
        if (chiffre != null) {
            texte(ctx, chiffre, tx, y + 4, accent, 1f);
            tx += largeur(chiffre, 1f) + 4;
        }
        texte(ctx, mot, tx, y + 5, -4345188, 0.8f);
    }

    // ------------------------------------------------------------------
    // Rangées coéquipiers.
    // ------------------------------------------------------------------

    /**
     * Jusqu'à trois coéquipiers, alimentés par {@link BlastClientState#escouade}.
     * Le joueur local est exclu de ses propres rangées.
     */
    private static void escouade(class_332 ctx, class_310 mc, int l, int h) {
        if (BlastClientState.escouade.isEmpty()) {
            return;
        }
        int x = MARGE;
        int y = MARGE;
        int n = 0;
        for (BlastNet.Mate m : BlastClientState.escouade) {
            // The local player is skipped by UUID before the count. Up to three other teammates
            // are shown, in list order.
            if (m.id().equals(mc.field_1724.method_5667())) {
                continue;
            }
            if (n >= 3) {
                break;
            }
            rangeeCoequipier(ctx, x, y, m);
            // Rows are 23 px high, leaving a 3 px gap between them.
            y += 26;
            n++;
        }
    }

    private static void rangeeCoequipier(class_332 ctx, int x, int y, BlastNet.Mate m) {
        int w = 108;
        int h = 23;
        // The teammate colour is forced to be opaque.
        int couleur = 0xFF000000 | (m.couleur() & 0xFFFFFF);
        boolean parle = BlastClientState.parle(m.id());

        penche(ctx, BlastPalette.penche("mate" + m.numero()), x + w / 2, y + h / 2);
        BlastKit.etiquette(ctx, x, y, w, h);
        if (parle) {
            BlastKit.plaqueTeintee(ctx, x, y, w, h, couleur & 0xFFFFFF, 0.28f);
        }
        // Numéro dans un cartouche à la couleur du coéquipier.
        BlastKit.plaqueTeintee(ctx, x + 3, y + 3, 11, h - 6, couleur & 0xFFFFFF, 1f);
        droit(ctx);
        texte(ctx, String.valueOf(m.numero()), x + 6, y + (h - 8) / 2, -15264737, 1f);

        // Names are cut to 11 characters, ellipsis included.
        String nom = coupe(m.nom(), 11);
        int nx = x + 18;
        if (m.etat() == 2 || m.etat() == 3) {
            texte(ctx, nom, nx, y + 3, -4345188, 0.8f);
            texte(ctx, class_2561.method_43471("blastpunk.hud.mort").getString(), nx, y + 13, -45747, 0.8f);
        } else if (m.etat() == 1) {
            texte(ctx, nom, nx, y + 3, couleur, 0.8f);
            texte(ctx, class_2561.method_43471("blastpunk.hud.a_terre").getString(), nx, y + 13, -45747, 0.8f);
        } else {
            texte(ctx, nom, nx, y + 3, couleur, 0.8f);
            // Rails : bouclier sous le nom, santé dessous.
            rail(ctx, nx, y + 13, 68, 3, m.bouclier() / Math.max(1f, m.bouclierMax()), -10827521);
            rail(ctx, nx, y + 17, 68, 4, m.vie() / Vitals.VIE_MAX, -10690453);
        }

        // Indicateur de voix : petit carré quand il parle.
        if (parle) {
            ctx.method_25294(x + w - 9, y + 7, x + w - 2, y + 14, -15264737);
            ctx.method_25294(x + w - 8, y + 8, x + w - 3, y + 13, -5703781);
        }
    }

    // ------------------------------------------------------------------
    // Vie & bouclier (rails penchés, bas-gauche) + état à terre.
    // ------------------------------------------------------------------

    private static void vitals(class_332 ctx, int l, int h, float delta) {
        int w = 110;
        int x = MARGE;
        int bas = serre(l, h, w);
        // The stack ends exactly at bas. The shield is 11 px at y, and health is 13 px at y+14, so
        // y + 27 = bas.
        int y = bas - 9 - 18;

        float bMax = Math.max(1f, BlastClientState.bouclierMax);
        float vMax = Math.max(1f, BlastClientState.vieMax);
        float aB = BlastPalette.penche("bouclier");
        float aV = BlastPalette.penche("vie");

        // Battement : les rails débordent de 2 px après une perte.
        int gB = battementBouclier > 0 ? 2 : 0;
        int gV = battementVie > 0 ? 2 : 0;

        // Bouclier au-dessus, vie dessous.
        penche(ctx, aB, x + w / 2, y + 6);
        // During a beat the rail grows by 2 px on each side and by 2 px in height. It is shifted
        // up 1 px so it grows around its centre.
        rail(ctx, x - gB, y - gB / 2, w + gB * 2, 11 + gB, BlastClientState.bouclier / bMax,
                -10827521);
        droit(ctx);
        penche(ctx, aV, x + w / 2, y + 20);
        rail(ctx, x - gV, y + 14 - gV / 2, w + gV * 2, 13 + gV, BlastClientState.vie / vMax,
                -10690453);

        if (battementVie > 0) {
            // The health tint is drawn before droit, so it carries the same tilt as the health
            // rail. It fades as the beat counts down, starting at 8/9 × 0.55.
            BlastKit.plaqueTeintee(ctx, x, y + 14, w, 13, 16731469, (battementVie / 9f) * 0.55f);
        }
        droit(ctx);
        texte(ctx, String.valueOf(Math.round(BlastClientState.bouclier)), x + 6, y + 2, -3368, 0.8f);
        texte(ctx, String.valueOf(Math.round(BlastClientState.vie)), x + 6, y + 17, -3368, 1f);

        if (BlastClientState.etat == 1) {
            // The downed banner is 15 px high and sits 3 px above the shield rail.
            aTerre(ctx, x, y - 18, w);
        }
    }

    private static void aTerre(class_332 ctx, int x, int y, int w) {
        int hh = 15;
        float t = 0.5f + 0.5f * (float) Math.sin(tics * 0.31f);
        penche(ctx, BlastPalette.penche("aterre"), x + w / 2, y + hh / 2);
        BlastKit.plaqueTeintee(ctx, x, y, w, hh, 16731469, 0.78f + 0.20f * t);
        droit(ctx);
        texte(ctx, class_2561.method_43471("blastpunk.hud.a_terre").getString(), x + 6, y + 4, -15264737, 0.9f);
        String s = String.valueOf(Math.max(0, BlastClientState.relevageSec));
        texte(ctx, s, x + w - 6 - largeur(s, 1f), y + 3, -15264737, 1f);
    }

    // ------------------------------------------------------------------
    // Arme (ancrée à droite).
    // ------------------------------------------------------------------

    private static void arme(class_332 ctx, class_310 mc, int l, int h, float delta) {
        if (BlastClientState.arme == null || BlastClientState.arme.isEmpty()) {
            return;
        }
        if (BlastClientState.chargeur <= 0) {
            return;
        }
        // Accent d'arme selon la rareté reçue du serveur.
        BlastRarity r = BlastRarity.parIndice(BlastClientState.armeRarete);
        int accent = 0xFF000000 | r.couleur;
        boolean chapon = BlastClientState.rechargeTotal > 0;

        int w = 112;
        int hh = 36;
        int x = l - MARGE - w;
        int bas = serre(l, h, w);
        int y = bas - hh;

        penche(ctx, BlastPalette.penche("munitions"), x + w / 2, y + hh / 2);
        BlastKit.carte(ctx, x, y, w, hh);
        ctx.method_25294(x + 4, y + hh - 3, x + w - 4, y + hh - 1, accent);

        // Recharge en cours : balayage proportionnel à l'avancement.
        if (chapon && BlastClientState.rechargeTicks > 0) {
            // Subtracting delta makes the sweep move smoothly between ticks. With a total of 40,
            // 10 ticks left and delta 0.5, part = 1 − 9.5/40 ≈ 0.76. The chapon guard keeps the
            // total above zero before this division.
            float part = 1f - ((BlastClientState.rechargeTicks - delta) / BlastClientState.rechargeTotal);
            part = Math.max(0f, Math.min(1f, part));
            // The sweep is always at least 1 px wide. The 2 px edge line straddles its right end.
            int balai = Math.max(1, Math.round((w - 6) * part));
            BlastKit.plaqueTeintee(ctx, x + 3, y + 3, balai, hh - 6, 16763196, 0.42f);
            ctx.method_25294(x + 3 + balai - 1, y + 3, x + 3 + balai + 1, y + hh - 3, -14020);
        }

        // Icône de la munition + chargeur / réserve.
        droit(ctx);
        class_1792 mun = null;
        // If the ammo lookup fails, the icon is simply omitted and the rest of the card is still
        // drawn.
        try {
            mun = BlastItems.munition(BlastClientState.typeMunition);
        } catch (RuntimeException ignore) {
            mun = null;
        }
        if (mun != null) {
            ctx.method_51427(new class_1799(mun), x + 6, y + 10);
        }
        String mag = String.valueOf(Math.max(0, BlastClientState.munitions));
        String res = String.valueOf(Math.max(0, BlastClientState.reserve));
        int wMag = largeur(mag, 2.2f);
        int wRes = largeur(res, 1.0f);
        int wSlash = largeur("/", 1.2f);
        // Positions are computed right to left, so the reserve stays right-aligned whatever the
        // digit count.
        int droite = x + w - 8;
        int xRes = droite - wRes;
        int xSlash = xRes - wSlash - 3;
        int xMag = xSlash - wMag - 3;
        int reste = Math.max(0, BlastClientState.munitions);
        // Ammo shows red at 0, and the warning colour at a quarter of capacity or less. With a
        // capacity of 30, 7 left warns (28 ≤ 30) but 8 does not. An unknown capacity of 0 never
        // warns.
        int couleurMag = reste == 0
                ? -45747
                : (reste * 4 <= chargeurMax() ? -14020 : -3368);
        texte(ctx, mag, xMag, y + 6, couleurMag, 2.2f);
        texte(ctx, "/", xSlash, y + 14, -4345188, 1.2f);
        texte(ctx, res, xRes, y + 16, -4345188, 1.0f);
        if (chapon && BlastClientState.rechargeTicks > 0) {
            texte(ctx, class_2561.method_43471("blastpunk.hud.recharge").getString(),
                    x + 6, y + hh - 11, -14020, 0.7f);
        } else if (reste == 0) {
            texte(ctx, class_2561.method_43471("blastpunk.hud.vide").getString(),
                    x + 6, y + hh - 11, -45747, 0.7f);
        }
    }

    /** Capacité max du chargeur, 0 si l'arme n'est pas lue. */
    private static int chargeurMax() {
        try {
            GunDef d = Guns.get(BlastClientState.arme);
            return d == null ? 0 : d.chargeur();
        } catch (RuntimeException ignore) {
            return 0;
        }
    }

    // ==================================================================
    // Socle partagé avec les autres couches du HUD.
    // ==================================================================

    /**
     * Rareté portée par la pile, ou null si la pile n'est pas une arme Blast.
     *
     * @param pile pile lue (jamais modifiée)
     * @return la rareté, ou null
     */
    public static BlastRarity rarete(class_1799 pile) {
        // Empty stacks, non-weapons and any lookup exception all give null.
        if (pile == null || pile.method_7960()) {
            return null;
        }
        try {
            if (GunItem.gunId(pile) == null) {
                return null;
            }
            return GunItem.rarete(pile);
        } catch (RuntimeException ignore) {
            return null;
        }
    }

    /** Couleur d'accent ARGB de la rareté de la pile, ou 0 si pas d'arme Blast. */
    public static int accentRarete(class_1799 pile) {
        BlastRarity r = rarete(pile);
        // The rarity colour is forced opaque, so it can never equal 0, the value meaning "no
        // weapon".
        return r == null ? 0 : (0xFF000000 | r.couleur);
    }

    /**
     * Munitions restantes de la pile, ou -1 si ce n'est pas une arme Blast
     * lisible.
     */
    public static int munitionsDe(class_1799 pile) {
        if (pile == null || pile.method_7960()) {
            return -1;
        }
        try {
            if (GunItem.gunId(pile) == null) {
                return -1;
            }
            return GunItem.munitions(pile);
        } catch (RuntimeException ignore) {
            return -1;
        }
    }

    /**
     * Horloge du HUD, incrémentée à chaque tick client ; les couches qui
     * doivent rythmer sur le même pouls lisent ce compteur.
     *
     * @return tics écoulés
     */
    public static long tics() {
        return tics;
    }

    // ==================================================================
    // Briques de tracé.
    // ==================================================================

    /**
     * Jauge : socle « encre » puis remplissage à {@code part}, ancré à
     * gauche, d'au moins 2 px dès que la part est positive.
     *
     * @param ctx   graphiques GUI
     * @param x     colonne gauche
     * @param y     ligne haute
     * @param w     largeur totale
     * @param h     hauteur totale
     * @param part  fraction remplie, 0..1 (bornée)
     * @param couleur couleur du remplissage (RGB lu, alpha ignoré)
     */
    public static void rail(class_332 ctx, int x, int y, int w, int h, float part, int couleur) {
        // Too small to draw, so nothing is drawn. An empty fraction leaves only the base.
        if (w <= 2 || h <= 0) {
            return;
        }
        BlastKit.carte(ctx, "encre", x, y, w, h);
        float p = Math.max(0f, Math.min(1f, part));
        if (p <= 0f) {
            return;  // barre vide : le socle seul
        }
        int marge = h >= 8 ? 2 : 1;
        // The fill is at least 2 px once the fraction is positive. With w=68, h=3 and p=0.01,
        // round(0.66) is 1, which becomes 2.
        int plein = Math.max(2, Math.round((w - marge * 2) * p));
        BlastKit.plaqueTeintee(ctx, x + marge, y + marge, plein,
                Math.max(1, h - marge * 2), couleur & 0xFFFFFF, 1f);
    }

    /**
     * Empile une rotation autour de ({@code cx}, {@code cy}) ; à refermer
     * par {@link #droit}.
     *
     * @param ctx     graphiques GUI
     * @param degres  inclinaison
     * @param cx      centre X de la rotation
     * @param cy      centre Y de la rotation
     */
    public static void penche(class_332 ctx, float degres, int cx, int cy) {
        // Translate, rotate, then translate back, so the rotation pivots on (cx, cy). Each call
        // pushes the matrix stack, so every penche must be closed by exactly one droit, or all
        // later layers inherit the tilt.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(cx, cy, 0.0f);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(degres));
        ctx.method_51448().method_46416(-cx, -cy, 0.0f);
    }

    /** Referme un {@link #penche} (rendus suivants au droit). */
    public static void droit(class_332 ctx) {
        ctx.method_51448().method_22909();
    }

    /**
     * Texte HUD avec ombre décalée d'un pixel (noire, même alpha que la
     * couleur), mis à l'échelle autour du point d'ancrage.
     *
     * @param ctx     graphiques GUI
     * @param s       texte
     * @param x       abscisse (point d'ancrage écran)
     * @param y       ordonnée
     * @param couleur remplissage ARGB
     * @param echelle facteur d'agrandissement (1 = taille de base)
     */
    public static void texte(class_332 ctx, String s, int x, int y, int couleur, float echelle) {
        if (s == null || s.isEmpty()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // The shadow is drawn at (1, 1) after scaling, so its offset grows with echelle. The
        // built-in shadow is off to avoid drawing it twice.
        int ombre = couleur & 0xFF000000;          // noir, même alpha
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0.0f);
        if (echelle != 1f) {
            ctx.method_51448().method_22905(echelle, echelle, 1.0f);
        }
        ctx.method_51433(mc.field_1772, s, 1, 1, ombre, false);
        ctx.method_51433(mc.field_1772, s, 0, 0, couleur, false);
        ctx.method_51448().method_22909();
    }

    /**
     * Même texte, rendu au premier plan (décalé de 250 en z).
     *
     * @param ctx     graphiques GUI
     * @param s       texte
     * @param x       abscisse
     * @param y       ordonnée
     * @param couleur ARGB
     * @param echelle facteur d'agrandissement (1 = taille de base)
     */
    public static void texteDevant(class_332 ctx, String s, int x, int y, int couleur, float echelle) {
        ctx.method_51448().method_22903();
        // Only depth is shifted. texte does its own push and pop for position and scale.
        ctx.method_51448().method_46416(0, 0, 250f);
        texte(ctx, s, x, y, couleur, echelle);
        ctx.method_51448().method_22909();
    }

    /**
     * Teinte de catégorie d'une pile : soin, munition, plastron, lançable ;
     * pour une arme, l'accent de rareté (ou une teinte neutre à défaut).
     *
     * @param pile pile lue (jamais modifiée)
     * @return couleur ARGB opaque, ou 0 si aucune catégorie
     */
    public static int categorie(class_1799 pile) {
        if (pile == null || pile.method_7960()) {
            return 0;
        }
        class_1792 it = pile.method_7909();
        // Checks run in this order, and the first matching type wins.
        if (it instanceof HealItem) {
            return -10690453;
        }
        if (it instanceof AmmoItem) {
            return -14020;
        }
        if (it instanceof PlastronItem) {
            return -10827521;
        }
        if (it instanceof ThrowableItem) {
            return -42296;
        }
        if (it instanceof GunItem) {
            int a = accentRarete(pile);
            // A weapon whose rarity cannot be read falls back to the neutral tint.
            return a != 0 ? a : -3368;
        }
        return 0;
    }

    /**
     * Largeur d'un texte HUD au même facteur d'échelle que {@link #texte}.
     *
     * @param s       texte
     * @param echelle facteur d'agrandissement
     * @return largeur en pixels GUI
     */
    public static int largeur(String s, float echelle) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        return Math.round(class_310.method_1551().field_1772.method_1727(s) * echelle);
    }

    /**
     * Coupe un texte à {@code max} caractères avec « … ».
     *
     * @param s   texte
     * @param max longueur maximale (ellipse comprise)
     * @return texte, ou texte coupé
     */
    public static String coupe(String s, int max) {
        if (s == null) {
            return "";
        }
        // max counts the ellipsis, so a 15-character name with max 11 keeps 10 characters plus
        // "…". At least one character is kept, so a max of 1 or less still returns two characters.
        return s.length() <= max ? s : s.substring(0, Math.max(1, max - 1)) + "…";
    }

    // ==================================================================
    // Projection monde→écran partagée.
    // ==================================================================

    /**
     * Projette un point du monde sur l'écran à partir de la position et de
     * l'orientation de la caméra, avec le champ de vision réel des options
     * ({@link #demiChamp()}).
     *
     * @param pos    point monde
     * @param l      largeur écran
     * @param h      hauteur écran
     * @param sortie réutilisée pour rendre {@code x, y} (écran)
     * @return vrai si le point est devant la caméra
     */
    public static boolean projette(class_243 pos, int l, int h, float[] sortie) {
        class_310 mc = class_310.method_1551();
        class_4184 cam = mc.field_1773.method_19418();
        if (cam == null) {
            return false;
        }
        // The target is taken relative to the camera, then split along the camera's forward, right
        // and up axes. These axes follow Minecraft's convention: yaw 0 faces +Z, and positive
        // pitch looks down.
        class_243 rel = pos.method_1020(cam.method_19326());
        double lacet = Math.toRadians(cam.method_19330());
        double tangage = Math.toRadians(cam.method_19329());
        double cl = Math.cos(lacet);
        double sl = Math.sin(lacet);
        double ct = Math.cos(tangage);
        double st = Math.sin(tangage);
        double fx = -sl * ct;
        double fy = -st;     // vecteur « devant » de la caméra
        double fz = cl * ct;
        double dx = -cl;
        double dz = -sl;       // « droite » horizontale
        double hx = -sl * st;
        double hy = ct;
        double hz = cl * st;   // « haut » de la caméra
        double z = rel.field_1352 * fx + rel.field_1351 * fy + rel.field_1350 * fz;
        // Points behind the camera, or closer than 0.08 along the view axis, are rejected. This
        // keeps the divisions by z below away from zero and from sign flips.
        if (z < 0.08) {
            return false;
        }
        double dr = rel.field_1352 * dx + rel.field_1350 * dz;
        double ha = rel.field_1352 * hx + rel.field_1351 * hy + rel.field_1350 * hz;
        // The vertical half-angle is used for both axes, so pixels stay square. With h=270 and a
        // FOV of 70, e = 135 / tan 35° ≈ 192.9 px per unit of tangent.
        double e = (h / 2.0) / demiChamp();  // pixels par unité de tangente
        sortie[0] = (float) (l / 2.0 + dr / z * e);
        sortie[1] = (float) (h / 2.0 - ha / z * e);
        return true;
    }

    /**
     * Tangente du demi-champ vertical, d'après le FOV des options borné
     * entre 20° et 140°.
     *
     * @return tan(angle de vue / 2)
     */
    public static double demiChamp() {
        class_310 mc = class_310.method_1551();
        // The option value is read as an Integer and clamped to 20..140 before halving. An
        // out-of-range setting therefore can never make the tangent blow up.
        double fov = (Integer) mc.field_1690.method_41808().method_41753();
        return Math.tan(Math.toRadians(Math.max(20, Math.min(140, fov)) / 2.0));
    }

    /**
     * Pixels GUI par degré de vue au centre de l'écran.
     *
     * @param h hauteur écran
     * @return pixels GUI par degré de vue
     */
    public static float pixelsParDegre(int h) {
        // This ratio only holds near the centre, where the tangent is close to linear. With h=270
        // and a FOV of 70, it gives about 192.9 × 0.01745 ≈ 3.37 px per degree.
        return (float) ((h / 2.0) / demiChamp() * Math.toRadians(1.0));
    }
}

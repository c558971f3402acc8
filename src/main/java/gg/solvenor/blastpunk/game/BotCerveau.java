package gg.solvenor.blastpunk.game;

import com.mojang.datafixers.util.Pair;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.block.CoffreBlockEntity;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.item.BlastItems;
import gg.solvenor.blastpunk.item.GunItem;
import gg.solvenor.blastpunk.item.HealItem;
import gg.solvenor.blastpunk.item.PlastronItem;
import gg.solvenor.blastpunk.net.BlastNet;
import gg.solvenor.blastpunk.world.Dropship;
import gg.solvenor.blastpunk.world.MapBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2744;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

/**
 * Le cerveau des bots : un automate à états qui plane depuis le dropship, pille,
 * suit la zone, combat, se soigne et relève ses équipiers.
 */
public final class BotCerveau {

    public enum Etat { CHUTE, PILLE, ROTATION, COMBAT, SOIN, RELEVE, FUITE_ZONE }

    /** Le niveau d'un bot selon son rang. */
    public static Niveau niveauPour(int rang) {
        // The check modulo 4 must come before the odd check: every rank with remainder 3 is also
        // odd, so swapping the two lines would never yield REDOUTABLE. Ranks 0 to 7 give RECRUE,
        // HABITUE, RECRUE, REDOUTABLE, and the pattern repeats.
        if (rang % 4 == 3) return Niveau.REDOUTABLE;
        if (rang % 2 == 1) return Niveau.HABITUE;
        return Niveau.RECRUE;
    }

    /** Hauteur maximale d'un simple pas. */
    private static final double MARCHE_MAX = 1.25;

    /** Le rebord le plus haut atteignable d'un saut. */
    private static final double SAUT_MAX = 2.232;
    /** Hauteur gagnée par tick quand le bot grimpe un rebord. */
    private static final double MONTEE_PAR_TICK = 0.58;
    /** Descente maximale par tick quand le bot retombe sur le relief. */
    private static final double CHUTE_COURTE = 0.8;

    /**
     * marche and course are step lengths in blocks per tick. seuilCouvert is compared with health
     * plus shield, seuilRupture with health alone. Burst sizes count shots, and pauses count
     * ticks.
     */
    public enum Niveau {
        /** Débutant : vise mal, décide lentement. */
        RECRUE(new BotVisee.Reglage(7, 10, 1.6f, 0.22f, 0.26f, 0.26f, 0.13f, 0.05f,
                10, 11, 2.3f), 0.180, 0.218, 38, 0.58f, 0.32f, 4, 9, 14, 26, 4),
        /** Habitué : vise correctement, rafales moyennes. */
        HABITUE(new BotVisee.Reglage(4, 7, 0.78f, 0.11f, 0.38f, 0.15f, 0.08f, 0.14f,
                16, 8.5f, 2.2f), 0.198, 0.252, 52, 0.50f, 0.29f, 5, 11, 10, 19, 3),
        /** Redoutable : vise juste, rafales longues, pauses courtes. */
        REDOUTABLE(new BotVisee.Reglage(2, 4, 0.34f, 0.055f, 0.50f, 0.10f, 0.05f, 0.28f,
                23, 6.5f, 1.95f), 0.212, 0.278, 64, 0.43f, 0.25f, 6, 13, 7, 14, 2);

        public final BotVisee.Reglage visee;
        public final double marche;
        public final double course;
        public final double porteeVue;
        public final float seuilCouvert;
        public final float seuilRupture;
        public final int rafaleMin;
        public final int rafaleMax;
        public final int pauseMin;
        public final int pauseMax;
        /** Une prise de décision toutes les {@code cadence} ticks. */
        public final int cadence;

        Niveau(BotVisee.Reglage visee, double marche, double course, double porteeVue,
               float seuilCouvert, float seuilRupture, int rafaleMin, int rafaleMax,
               int pauseMin, int pauseMax, int cadence) {
            this.visee = visee; this.marche = marche; this.course = course; this.porteeVue = porteeVue;
            this.seuilCouvert = seuilCouvert; this.seuilRupture = seuilRupture;
            this.rafaleMin = rafaleMin; this.rafaleMax = rafaleMax;
            this.pauseMin = pauseMin; this.pauseMax = pauseMax; this.cadence = cadence;
        }
    }

    /** Lacets essayés dans l'ordre quand le nez du bot heurte quelque chose. */
    private static final float[] ECARTS = {0, 34, -34, 70, -70, 110, -110, 150, -150};
    /** Lacets essayés dans l'ordre quand il faut abriter le corps. */
    private static final float[] CAPS_ABRI = {0, 30, -30};
    /** Décalages latéraux où l'on mesure le relief qui abrite. */
    private static final double[] COTES_ABRI = {-3.0, 0.0, 3.0};
    private static final double PORTEE_RAMASSE = 2.0;
    /** Distance à laquelle un bot ouvre un coffre. */
    private static final double PORTEE_COFFRE = 5.0;
    /** Un coffre est préféré au butin au sol tant qu'il n'est pas plus loin que ce facteur. */
    private static final double VAUT_UN_COFFRE = 1.6;
    /** Un bot sans arme à feu court vers une arme au sol à cette distance. */
    private static final double URGENCE_ARME = 18.0;
    /** Rayon de recherche des coffres. */
    private static final double RECHERCHE_COFFRE = 56.0;
    private static final double RECHERCHE_BUTIN = 26.0;
    private static final double DETOUR = 16.0;
    /** Un coffre n'est visé en passant que s'il reste à peu près dans l'axe de la route. */
    private static final double DETOUR_COS = 0.30;
    private static final int DETOUR_TICKS = 120;
    private static final int PATIENCE_MAX = 400;
    private static final double MARGE_ZONE = 8.0;
    /** Portée utile à mains nues. */
    private static final double CROSSE_UTILE = 3.4;

    // Mémoire partagée par toutes les âmes : évite que quinze bots fassent
    // le siège du même coffre ou se bousculent pour la même arme.
    private static final java.util.Map<Long, java.util.List<class_2338>> COFFRES = new java.util.HashMap<>();
    private static final java.util.Map<Integer, Integer> BUTINS_PRIS = new java.util.HashMap<>();
    private static final java.util.Map<Long, Integer> COFFRES_PRIS = new java.util.HashMap<>();
    /** Combien d'âmes ont choisi d'atterrir sur chaque point d'intérêt. */
    private static final java.util.Map<String, Integer> LIEUX_PRIS = new java.util.HashMap<>();
    private static class_3218 mondeConnu;
    /** Plafond de chunks scannés par tick, pour borner le coût des bots. */
    private static final int CHUNKS_PAR_TICK = 16;
    private static final int CHUNKS_AUTOUR = 3;
    private static int chunksCeTick;

    /** Remet le budget de scan à zéro ; un nouveau monde efface la mémoire des coffres et du butin. */
    public static void debutDeTick(class_3218 monde) {
        // The scan budget resets every tick, while the shared memory is cleared only when the
        // world instance changes.
        chunksCeTick = 0;
        if (monde == mondeConnu) return;
        mondeConnu = monde;
        COFFRES.clear();
        BUTINS_PRIS.clear();
        COFFRES_PRIS.clear();
        LIEUX_PRIS.clear();
    }

    /** Nouvelle manche : plus rien n'est pris ni connu. */
    public static void nouvelleManche() {
        // Forgetting the world makes the next debutDeTick treat any world as new and clear again.
        mondeConnu = null;
        COFFRES.clear();
        BUTINS_PRIS.clear();
        COFFRES_PRIS.clear();
        LIEUX_PRIS.clear();
    }

    private final Niveau niveau;
    private final int rang;
    private final Random alea;
    private final BotVisee.Main main;

    /**
     * A bot starts in ROTATION until its first decision.
     */
    private Etat etat = Etat.ROTATION;
    /** Le point d'intérêt vers lequel le bot plane, s'il descend du dropship. */
    private BlastNet.Poi lieuVise;
    /** Ticks de chute : passé un seuil, le bot descend de force. */
    private int ticksChute;
    /** Angle de piqué, recalculé à chaque décision. */
    private float piqueChute;

    private UUID cibleId;
    private boolean cibleVue;
    private double cibleDistance = Double.MAX_VALUE;
    private UUID amiATerre;

    private int balles;
    private int pauseJusqua;
    private int strafe = 1;
    private int prochainStrafe;
    private int prochainDegainage;
    private boolean rompt;

    private int soinFini;
    private int soinSlot = -1;

    private int butinCible = -1;
    private class_2338 coffreCible;
    private int pillageDepuis;
    /** Coffre pris au passage : le but réel reste le même, on reprend la route après. */
    private class_2338 coffreDetour;
    private int detourJusqua;
    private int prochainDetour;
    /** Butin refusé par le sac : plus proposé tant que la liste n'est pas vidée. */
    private final java.util.Set<Integer> refuses = new java.util.HashSet<>();
    /** Coffres refusés ou abandonnés : plus proposés. */
    private final java.util.Set<Long> coffresRates = new java.util.HashSet<>();
    private class_243 but;
    private int butJusqua;
    private int dernierCx = Integer.MIN_VALUE;
    private int dernierCz = Integer.MIN_VALUE;
    /** Manière de résoudre la dernière impossibilité d'avancer. */
    private float memoireDeCap;
    /** Ticks passés à rester planté au même endroit. */
    private int bloque;

    private class_1799 mainVue = class_1799.field_8037;

    public BotCerveau(Niveau niveau, int rang) {
        this.niveau = niveau;
        this.rang = rang;
        // The seed depends only on the rank, so a given rank replays the same random choices from
        // round to round.
        this.alea = new Random(rang * -7046029254386353131L + 1);
        this.main = new BotVisee.Main(rang + 1);
    }

    public Etat etat() { return etat; }
    public Niveau niveau() { return niveau; }

    /**
     * Appelé chaque tick serveur. Les décisions ne se prennent que toutes les {@code cadence} ticks,
     * comme un humain qui n'a pas de réflexes de 1 ms.
     */
    public void pense(class_3222 bot, class_3218 monde, int horloge) {
        // Every bot with no life left releases its loot, chest and detour reservations and clears
        // its refusal lists, so other bots can take them.
        if (Duel.tientLaLaisse(bot)) return;                   // le duel le tient en laisse
        // Les morts ne pensent pas : reset du butin pris, la prochaine vie repart à zéro.
        if (bot.method_7325() || Vitals.etat(bot) == 2) {
            lacheLeButin();
            lacheLeCoffre();
            lacheLeDetour();
            refuses.clear();
            coffresRates.clear();
            return;
        }
        // À bord du dropship : choisir une fois le lieu où planer.
        if (Dropship.aBord(bot.method_5667())) {
            if (lieuVise == null) choisitSonLieu(bot);
            return;
        }

        byte phase = Match.phase();
        // Before match phase 2, landed bots do nothing.
        if (phase < 2) return;
        // À terre : le bot attend qu'on le relève.
        if (Vitals.etat(bot) == 1) return;

        // Decisions happen only when (horloge + rang*7) is a multiple of cadence, so bots with
        // different ranks decide on different ticks. With cadence 4, rank 0 decides at ticks 0, 4,
        // 8 and rank 1 at ticks 1, 5, 9. Cadence must stay above zero or this divides by zero.
        boolean decide = ((horloge + rang * 7) % niveau.cadence) == 0;

        if (decide) {
            regarde(bot, monde);
            ramasseSousSesPieds(bot, monde);
            etat = transition(bot, monde, horloge);
        }

        switch (etat) {
            case CHUTE -> tickChute(bot, monde, decide);
            case PILLE -> tickPille(bot, monde, horloge);
            case ROTATION -> tickRotation(bot, monde, horloge);
            case COMBAT -> tickCombat(bot, monde, horloge);
            case SOIN -> tickSoin(bot, monde, horloge);
            case RELEVE -> tickReleve(bot, monde);
            case FUITE_ZONE -> tickFuite(bot, monde, horloge);
        }

        if (decide) montreSaMain(bot, monde);
        if (Banc.ACTIF) Banc.noteEtatBot(etat.name());
    }

    /* ------------------------------------------------------------------ yeux */

    /** Ce que le bot voit : cible, cible vue, s'il peut relever quelqu'un. */
    private void regarde(class_3222 bot, class_3218 monde) {
        amiATerre = null;
        cibleVue = false;
        cibleDistance = Double.MAX_VALUE;
        class_3222 garde = null;
        double gardeD2 = Double.MAX_VALUE;
        class_3222 candidat = null;
        double candidatD2 = Double.MAX_VALUE;
        double portee2 = niveau.porteeVue * niveau.porteeVue;

        for (var autre : monde.method_18456()) {
            if (autre == bot || autre.method_31481()) continue;
            double d2 = autre.method_5858(bot);
            if (d2 > portee2) continue;
            if (Squads.memeEquipe(bot.method_5667(), autre.method_5667())) {
                // A downed teammate is noticed only within 14 blocks (196 squared), even though
                // vision reaches further.
                if (Vitals.etat(autre) == 1 && d2 < 196) amiATerre = autre.method_5667();
                continue;
            }
            if (autre.method_7325() || !Match.estVivant(autre.method_5667()) || Vitals.etat(autre) == 2) continue;
            // Son ennemi déclaré est suivi à part : il passe avant les autres.
            if (autre.method_5667().equals(main.cible())) {
                garde = autre; gardeD2 = d2;
                continue;
            }
            if (d2 < candidatD2) {
                candidat = autre; candidatD2 = d2;
            }
        }

        // D'abord l'ennemi qu'on a : les yeux vers lui, jusqu'à la perte de vue.
        if (garde != null && BotVisee.voit(monde, bot, garde)) {
            cibleId = garde.method_5667();
            cibleVue = true;
            cibleDistance = Math.sqrt(gardeD2);
            main.prend(cibleId, niveau.visee);
            return;
        }
        // Sinon le plus proche à l'œil : un inconnu peut devenir l'ennemi.
        if (candidat != null && BotVisee.voit(monde, bot, candidat)) {
            cibleId = candidat.method_5667();
            cibleVue = true;
            cibleDistance = Math.sqrt(candidatD2);
            main.prend(cibleId, niveau.visee);
            return;
        }
        // Plus rien en vue : la cible mémorisée s'efface peu à peu.
        if (garde != null) cibleDistance = Math.sqrt(gardeD2);
        // regarde runs only on decision ticks, so the lost-sight time advances by a whole cadence
        // at each call.
        main.perdDeVue(niveau.cadence);
        if (main.cibleExpiree()) {
            main.oublie();
            cibleId = null;
            rompt = false;
        }
    }

    /* ------------------------------------------------------------------ états */

    private Etat transition(class_3222 bot, class_3218 monde, int horloge) {
        Etat choix = choisit(bot, monde, horloge);
        // Un soin n'aboutit que par la continuité : qui décide autre chose coupe tout net.
        if (choix != Etat.SOIN && soinFini > 0) annuleLeSoin();
        return choix;
    }

    private Etat choisit(class_3222 bot, class_3218 monde, int horloge) {
        // enLAir also snaps a grounded bot to the relief. The glide counter and the chosen landing
        // spot are reset only once the bot has support under it.
        if (enLAir(bot, monde)) return Etat.CHUTE;
        ticksChute = 0;
        lieuVise = null;

        // 1. La zone avant tout, sauf duel en passe d'être gagné à l'intérieur.
        double dehors = Zone.active() ? Zone.depassement(bot.method_19538()) : Double.NEGATIVE_INFINITY;
        // A negative depassement is read as inside the zone. The bot counts as threatened from 8
        // blocks inside the edge outward. With no active zone the value is -infinity, so it is
        // never threatened.
        boolean menace = dehors > -MARGE_ZONE;
        // Staying to fight near the edge requires a target in sight, no retreat in progress, more
        // than 55% of health plus shield, and being strictly inside the zone.
        boolean duelGagnant = cibleVue && !rompt && part(bot) > 0.55f && dehors < 0;
        if (menace && !duelGagnant) return Etat.FUITE_ZONE;

        // 2. Un ennemi en mémoire : combat ; sinon relever un équipier, finir un soin.
        if (cibleId != null && !main.cibleExpiree() && !rompt) return Etat.COMBAT;
        if (amiATerre != null) return Etat.RELEVE;
        if (soinFini > horloge) return Etat.SOIN;

        // 3. Se soigner, si l'on en a.
        if (part(bot) < 0.70f && main.cibleExpiree()) {
            if (aDeQuoiSeSoigner(bot)) return Etat.SOIN;
            if (Banc.ACTIF) Banc.noteGesteBot("soin.sans.trousse");
        }

        // 4. Piller : uniquement si le sac manque de quelque chose.
        if (aBesoinDePiller(bot)) {
            // Entity id 0 or below counts as no target, since -1 marks an empty butinCible.
            if (butinCible > 0 || coffreCible != null || chercheDuButin(bot, monde)) return Etat.PILLE;
        } else if (Banc.ACTIF) Banc.noteGesteBot("pille.sac.suffisant");

        return Etat.ROTATION;
    }

    /** Part de vie et de bouclier, rapportée au maximum du bot. */
    private static float part(class_3222 bot) {
        // The shield cap is floored at 1, so the divisor never drops the shield term and never
        // reaches zero from it. With a cap of 0 and 20 health out of 20, the ratio reads 20/21 ≈
        // 0.95.
        float max = bot.method_6063() + Math.max(1f, Vitals.bouclierMax(bot));
        return (bot.method_6032() + Vitals.bouclier(bot)) / max;
    }

    /**
     * Le lieu vers lequel le bot plane : près de la ligne de vol, riche, et pas déjà trop couru.
     */
    private void choisitSonLieu(class_3222 bot) {
        List<BlastNet.Poi> lieux = MapBuilder.poi();
        if (lieux.isEmpty()) return;
        class_243 depart = Dropship.depart();
        class_243 arrivee = Dropship.arrivee();
        double ax = arrivee.field_1352 - depart.field_1352, az = arrivee.field_1350 - depart.field_1350;
        double norme = Math.sqrt(ax * ax + az * az);
        // When start and arrival coincide, there is no direction. +z is used so the division stays
        // defined.
        if (norme < 1e-6) { ax = 0; az = 1; norme = 1; }
        ax /= norme; az /= norme;
        BlastNet.Poi mieux = null;
        double meilleure = Double.MAX_VALUE;
        for (BlastNet.Poi lieu : lieux) {
            // Écart latéral à la ligne de vol.
            double vx = lieu.x() - depart.field_1352, vz = lieu.z() - depart.field_1350;
            // The cross product with the unit flight direction gives the perpendicular distance to
            // the infinite flight line, not to the segment between start and arrival.
            double lat = Math.abs(vx * az - vz * ax);
            int foule = LIEUX_PRIS.getOrDefault(lieu.nom(), 0);
            // Un lieu choisi par une seule âme attire la suivante ; au-delà, il repousse.
            double note = lat
                    - lieu.richesse() * 45.0
                    + (foule == 1 ? -35 : foule >= 2 ? 55 * (foule - 1) : 0)
                    + alea.nextDouble() * 30;
            if (note < meilleure) { meilleure = note; mieux = lieu; }
        }
        if (mieux == null) return;
        lieuVise = mieux;
        // The count grows with each choice and is only reset by debutDeTick on a new world or by
        // nouvelleManche.
        LIEUX_PRIS.merge(mieux.nom(), 1, Integer::sum);
    }

    /* ------------------------------------------------------------------ chute */

    /**
     * La chute depuis le dropship : glisse vers le lieu visé, sans jamais passer sous le relief.
     */
    private void tickChute(class_3222 bot, class_3218 monde, boolean decide) {
        ticksChute++;
        double cibleX = lieuVise != null ? lieuVise.x() : bot.method_23317();
        double cibleZ = lieuVise != null ? lieuVise.z() : bot.method_23321();
        double dx = cibleX - bot.method_23317(), dz = cibleZ - bot.method_23321();
        double reste = Math.sqrt(dx * dx + dz * dz);
        double sol = solCarte(monde, bot.method_23317(), bot.method_23321());
        // NaN means the column's chunk is not loaded. A ground height of 62 is assumed so the
        // glide can go on.
        if (Double.isNaN(sol)) sol = 62.0;
        double hauteur = bot.method_23318() - sol;

        // À chaque décision, le piqué se règle sur la distance qui reste par bloc de hauteur.
        if (decide) {
            // The height is floored at 1 so the ratio never divides by zero or by a negative
            // height once the bot is at or below the heightmap.
            piqueChute = piqueVoulu(reste, Math.max(1.0, hauteur));
        }
        // Près du sol, au-dessus d'un lieu visé, la voile s'ouvre.
        boolean voile = lieuVise != null && hauteur <= 25;
        double t = class_3532.method_15350(piqueChute / 90.0, 0.0, 1.0);
        double descente;
        double glisse;
        if (voile) {
            descente = 0.25;
            glisse = 0.42;
        } else {
            // Plus on pique, plus on descend vite et moins on glisse.
            descente = 0.2 + 0.8500000000000001 * (t * t * t);
            glisse = 0.06 + 0.46 * (1 - t * t);
        }
        // Chute trop longue : on descend d'un coup.
        if (ticksChute > 700) {
            descente = 3.0;
            glisse = 0.0;
        }

        // Tout près du point, le lacet ne bouge plus.
        float lacet = reste > 1.0 ? BotVisee.lacetVers(dx, dz) : bot.method_36454();
        BotVisee.tourne(bot, lacet, voile ? 12f : piqueChute, 9f);
        double pas = Math.min(glisse, reste);
        double rad = Math.toRadians(bot.method_36454());
        // The step follows the bot's actual yaw after the turn limited to 9° per tick, not the
        // wanted yaw, so the path curves toward the target.
        double nx = bot.method_23317() - Math.sin(rad) * pas;
        double nz = bot.method_23321() + Math.cos(rad) * pas;
        double ny = bot.method_23318() - descente;
        // On ne s'enfonce jamais dans un relief plus haut que prévu.
        double solArrivee = solCarte(monde, nx, nz);
        // The new height never goes below the heightmap at the destination column. If that column
        // is unloaded, no floor applies.
        if (!Double.isNaN(solArrivee) && ny < solArrivee) ny = solArrivee;
        pose(bot, monde, nx, ny, nz);
    }

    /**
     * Angle de piqué (par pas de 5°) dont la glisse par bloc de descente approche le plus
     * la distance voulue par bloc de hauteur.
     */
    private static float piqueVoulu(double distance, double hauteur) {
        // Example: 100 blocks to go from 50 high wants a ratio of 2.0. 25° gives about 2.22, 30°
        // about 2.03 and 35° about 1.80, so 30° is chosen. Ties keep the shallower angle.
        double voulu = distance / hauteur;
        float mieux = 0f;
        double ecart = Double.MAX_VALUE;
        for (int i = 0; i <= 18; i++) {
            float pq = i * 5f;
            double t = pq / 90.0;
            double descente = 0.2 + 0.8500000000000001 * (t * t * t);
            double glisse = 0.06 + 0.46 * (1 - t * t);
            double e = Math.abs(glisse / descente - voulu);
            if (e < ecart) { ecart = e; mieux = pq; }
        }
        return mieux;
    }

    /* ------------------------------------------------------------------ combat */

    private void tickCombat(class_3222 bot, class_3218 monde, int horloge) {
        class_3222 cible = joueur(bot, cibleId);
        if (cible == null || cible.method_31481() || Vitals.etat(cible) == 2) {
            main.oublie();
            cibleId = null;
            rompt = false;
            etat = Etat.ROTATION;
            return;
        }

        bot.method_5728(false);

        // Viser, tirer : le regard bruité par le réglage, et seulement s'il y a quelque chose à voir.
        boolean pret = main.pointe(bot, cible, cibleVue, niveau.visee, horloge);
        var arme = bot.method_6047();
        GunDef def = GunItem.def(arme);

        // Vie sous le seuil de rupture et rien pour se soigner : le bot rompt et fuit.
        if (!rompt && bot.method_6032() / bot.method_6063() < niveau.seuilRupture && !aDeQuoiSeSoigner(bot)) rompt = true;
        double dist = Math.sqrt(bot.method_5858(cible));

        if (rompt) {
            if (niveau != Niveau.RECRUE) rechargeSiCreux(bot, def, arme);
            fuit(bot, monde, cible.method_23317(), cible.method_23321(), niveau.course);
            return;
        }

        // Toutes les dix ticks : si l'arme en main ne porte pas à cette distance, on en prend une autre.
        if (horloge >= prochainDegainage) {
            prochainDegainage = horloge + 10;
            if (degaineCeQuiPorte(bot, def, dist)) {
                arme = bot.method_6047();
                def = GunItem.def(arme);
            }
        }
        double porteeUtile = porteeDeTir(def);

        // Chargeur vide : changer d'arme ou recharger.
        if (def != null && def.chargeur() > 0 && GunItem.munitions(arme) <= 0) {
            // Hors recrue, une autre arme chargée passe avant la recharge.
            if (niveau != Niveau.RECRUE && degaineUneAutreChargee(bot, dist)) {
                arme = bot.method_6047();
                def = GunItem.def(arme);
                porteeUtile = porteeDeTir(def);
                if (Banc.ACTIF) Banc.noteGesteBot("combat.degaine.au.lieu.de.recharger");
            } else {
                Shooting.recharge(bot);
            }
        }
        if (pret && dist <= porteeUtile) {
            if (horloge >= pauseJusqua) {
                if (balles <= 0) {
                    // Burst length is drawn uniformly between rafaleMin and rafaleMax inclusive,
                    // for example 6 to 13 shots for REDOUTABLE. A new burst also resets the aim
                    // through nouvelleRafale.
                    balles = niveau.rafaleMin + alea.nextInt(niveau.rafaleMax - niveau.rafaleMin + 1);
                    main.nouvelleRafale(niveau.visee);
                }
                if (Shooting.tire(bot, def == null)) {
                    // A shot counts against the burst only when Shooting.tire reports it as fired.
                    balles--;
                    if (balles <= 0) {
                        // The pause after a burst is drawn between pauseMin and pauseMax ticks
                        // inclusive.
                        pauseJusqua = horloge + niveau.pauseMin
                                + alea.nextInt(niveau.pauseMax - niveau.pauseMin + 1);
                    }
                }
            }
        }

        // Trop entamé : on recule.
        if (part(bot) < niveau.seuilCouvert) {
            if (niveau != Niveau.RECRUE) rechargeSiCreux(bot, def, arme);
            fuit(bot, monde, cible.method_23317(), cible.method_23321(), niveau.course);
            return;
        }

        // Position : on s'approche si trop loin, on recule si trop près, en pas chassés.
        if (horloge >= prochainStrafe) {
            // The strafe side flips every 22 to 47 ticks.
            prochainStrafe = horloge + 22 + alea.nextInt(26);
            strafe = -strafe;
        }
        double vx = cible.method_23317() - bot.method_23317(), vz = cible.method_23321() - bot.method_23321();
        double n = Math.sqrt(vx * vx + vz * vz);
        // Bot and target on the same column: no direction to normalise, so the bot does not move
        // this tick.
        if (n < 1e-4) return;
        vx /= n; vz /= n;
        double approche = 0;
        // Hysteresis: the bot closes in beyond 90% of useful range, backs off under 45%, and in
        // between only strafes. With a range of 30, it approaches past 27 and backs off under
        // 13.5.
        if (dist > porteeUtile * 0.9) approche = 1.0;
        else if (dist < porteeUtile * 0.45) approche = -1.0;
        // The lateral vector is the direction to the target turned 90°, signed by strafe. The
        // destination lies 3 blocks out along approach plus 0.85 of that sideways.
        double lx = -vz * strafe, lz = vx * strafe;
        double bx = bot.method_23317() + (vx * approche + lx * 0.85) * 3.0;
        double bz = bot.method_23321() + (vz * approche + lz * 0.85) * 3.0;
        avance(bot, monde, bx, bz, niveau.marche);
    }

    /**
     * Portée utile, telle que la dispersion la rend praticable.
     *
     * On tire jusqu'où la gerbe reste assez serrée pour toucher, avec pour borne la portée
     * déclarée de l'arme. La mêlée fait exception : sa portée déclarée est sa distance utile.
     */
    private double porteeDeTir(GunDef def) {
        if (def == null) return CROSSE_UTILE;
        // Melee uses 90% of its declared reach and ignores spread and audace.
        if (def.famille().equals("melee")) return def.portee() * 0.9;
        // The spread is floored at 0.05° so the tangent never reaches zero. With audace 1, a 2°
        // spread gives 0.52 / 0.0349 ≈ 14.9 blocks, capped by the weapon's declared reach. A
        // projectile weapon halves that.
        double gerbe = Math.tan(Math.toRadians(Math.max(0.05f, def.dispersion())));
        double utile = 0.52 / gerbe * niveau.visee.audace();
        if (Guns.estProjectile(def)) utile *= 0.5;  // c'est le projectile qui voyage, lui
        return Math.min(def.portee(), utile);
    }

    /**
     * La distance en deçà de laquelle l'arme est trop lente à viser : non nulle
     * seulement pour l'arc et le sniper.
     */
    private static double porteeMini(GunDef def) {
        if (def == null) return 0;
        return switch (def.famille()) {
            case "arc" -> 8.0;
            case "sniper" -> 14.0;
            default -> 0;
        };
    }

    /**
     * Prend dans la barre l'arme qui porte à cette distance, la plus forte en DPS, s'il y en a une.
     */
    private boolean degaineCeQuiPorte(class_3222 bot, GunDef enMain, double d) {
        // L'arme en main porte déjà : on la garde.
        if (enMain != null && d <= porteeDeTir(enMain) && d >= porteeMini(enMain)) return false;
        var inv = bot.method_31548();
        int mieux = -1;
        float note = -1;
        for (int i = 0; i < 9; i++) {
            var pile = inv.method_5438(i);
            GunDef cand = GunItem.def(pile);
            if (cand == null || d > porteeDeTir(cand) || d < porteeMini(cand)) continue;
            // A weapon with an empty magazine is still drawn if reserve ammo can refill it.
            // degaineUneAutreChargee below is stricter: it wants rounds already loaded and never
            // keeps the current slot.
            if (cand.chargeur() > 0 && GunItem.munitions(pile) <= 0
                    && Shooting.reserve(bot, cand.typeMunition()) <= 0) continue;
            // Parmi celles qui portent, la plus forte en DPS.
            float n = cand.dps();
            if (n > note) { note = n; mieux = i; }
        }
        // Only the nine hotbar slots are candidates. Returning false when the best is already held
        // tells the caller that nothing changed.
        if (mieux < 0 || mieux == inv.field_7545) return false;
        inv.field_7545 = mieux;
        return true;
    }

    /** Vrai si une autre arme chargée qui porte a été prise en main. */
    private boolean degaineUneAutreChargee(class_3222 bot, double d) {
        var inv = bot.method_31548();
        int mieux = -1;
        float note = -1;
        for (int i = 0; i < 9; i++) {
            if (i == inv.field_7545) continue;
            var pile = inv.method_5438(i);
            GunDef cand = GunItem.def(pile);
            if (cand == null || d > porteeDeTir(cand) || d < porteeMini(cand)) continue;
            if (cand.chargeur() > 0 && GunItem.munitions(pile) <= 0) continue;
            float n = cand.dps();
            if (n > note) { note = n; mieux = i; }
        }
        if (mieux < 0) return false;
        inv.field_7545 = mieux;
        return true;
    }

    /** Recharge, si l'on a de quoi et si le chargeur en a besoin. */
    private void rechargeSiCreux(class_3222 bot, GunDef def, class_1799 arme) {
        if (def == null || def.chargeur() <= 0) return;
        if (GunItem.munitions(arme) >= def.chargeur()) return;
        if (Shooting.reserve(bot, def.typeMunition()) <= 0) return;
        Shooting.recharge(bot);
    }

    private void fuit(class_3222 bot, class_3218 monde, double dex, double dez, double vitesse) {
        double vx = bot.method_23317() - dex, vz = bot.method_23321() - dez;
        double n = Math.sqrt(vx * vx + vz * vz);
        if (n < 1e-4) { vx = 1; vz = 0; n = 1; }
        avance(bot, monde, bot.method_23317() + vx / n * 6, bot.method_23321() + vz / n * 6, vitesse);
    }

    /* ------------------------------------------------------------------ zone */

    /**
     * Rejoindre la prochaine zone sûre.
     * Le point visé est réparti autour du centre du cercle, pas au centre exact :
     * quinze bots collés au même pixel se marchent dessus.
     */
    private void tickFuite(class_3222 bot, class_3218 monde, int horloge) {
        if (!Zone.active()) { etat = Etat.ROTATION; return; }
        // 2.399963 rad is the golden angle. Consecutive ranks land far apart on a circle at 55% of
        // the radius: rank 0 at 0 rad, rank 1 at 2.4, rank 2 at 4.8.
        double angle = (rang * 2.399963) % (Math.PI * 2);  // angle d'or : rangs voisins, branches opposées
        // A next radius above 1 is taken as an announced next circle. The bot then aims for it
        // rather than the current one.
        boolean suivant = Zone.rayonSuiv() > 1.0;
        double r = (suivant ? Zone.rayonSuiv() : Zone.rayon()) * 0.55;
        double cx = (suivant ? Zone.cxSuiv() : Zone.cx()) + Math.cos(angle) * r;
        double cz = (suivant ? Zone.czSuiv() : Zone.cz()) + Math.sin(angle) * r;

        // Chest detours are allowed only from inside the zone. Outside, any reserved detour is
        // released.
        if (Zone.depassement(bot.method_19538()) < 0) {
            // Déjà dans la zone : un coffre sur la route peut valoir un détour.
            class_243 etape = etapeDePillage(bot, monde, cx, cz, horloge);
            if (etape != null) { cx = etape.field_1352; cz = etape.field_1350; }
        } else {
            lacheLeDetour();
        }
        regardeLaOuIlVa(bot, cx, cz);

        avance(bot, monde, cx, cz, niveau.course);
        bot.method_5728(true);
    }

    /* ------------------------------------------------------------------ relève */

    private void tickReleve(class_3222 bot, class_3218 monde) {
        class_3222 ami = joueur(bot, amiATerre);
        if (ami == null || Vitals.etat(ami) != 1) {
            amiATerre = null;
            etat = Etat.ROTATION;
            return;
        }
        regardeLaOuIlVa(bot, ami.method_23317(), ami.method_23321());
        // 6.76 is 2.6 squared: the revive happens within 2.6 blocks.
        if (bot.method_5858(ami) > 6.760000000000001) {
            avance(bot, monde, ami.method_23317(), ami.method_23321(), niveau.course);
            return;
        }
        Vitals.releve(bot, ami);
    }

    /* ------------------------------------------------------------------ soin */

    private void tickSoin(class_3222 bot, class_3218 monde, int horloge) {
        // Un ennemi en vue coupe le soin.
        if (cibleVue) {
            annuleLeSoin();
            etat = Etat.COMBAT;
            return;
        }
        // A soinFini of 0 means no heal is running. This call picks the slot and schedules the
        // end. The effects only apply on a later tick, once horloge reaches soinFini.
        if (soinFini <= 0) {
            equipeLePlastron(bot);
            soinSlot = chercheUnSoin(bot);
            if (soinSlot < 0) { etat = Etat.ROTATION; return; }
            var pile = bot.method_31548().method_5438(soinSlot);
            if (pile.method_7909() instanceof HealItem soin) {
                soinFini = horloge + soin.ticks;
                bot.method_5728(false);
                return;
            }
            soinSlot = -1;
            return;
        }
        if (horloge < soinFini) return;

        // The effects come from whatever stands in soinSlot when the heal ends. If that slot no
        // longer holds a heal item, nothing is applied or consumed.
        var pile = bot.method_31548().method_5438(soinSlot);
        if (pile.method_7909() instanceof HealItem soin) {
            if (soin.vie != 0) {
                // A negative vie restores health to full. A negative bouclier fills the shield to
                // its cap.
                float cible = soin.vie < 0 ? bot.method_6063() : Math.min(bot.method_6063(), bot.method_6032() + soin.vie);
                bot.method_6033(cible);
            }
            if (soin.bouclier != 0) {
                Vitals.ajouteBouclier(bot, soin.bouclier < 0 ? Vitals.bouclierMax(bot) : soin.bouclier);
            }
            // Le nom se lit avant de vider la pile.
            String quoi = class_7923.field_41178.method_10221(pile.method_7909()).method_12832();
            pile.method_7934(1);
            Vitals.envoie(bot);
            if (Banc.ACTIF) Banc.noteSoin(bot, quoi);
        }
        annuleLeSoin();
        etat = Etat.ROTATION;
    }

    private void annuleLeSoin() {
        soinFini = 0;
        soinSlot = -1;
    }

    /* ------------------------------------------------------------------ pillage */

    private void tickPille(class_3222 bot, class_3218 monde, int horloge) {
        pillageDepuis++;
        bot.method_5728(false);

        // Butin visé.
        if (butinCible > 0) {
            class_1297 entite = monde.method_8469(butinCible);
            if (entite == null || entite.method_31481()) { lacheLeButin(); return; }
            regardeLaOuIlVa(bot, entite.method_23317(), entite.method_23321());
            if (entite.method_5858(bot) <= PORTEE_RAMASSE * PORTEE_RAMASSE) {
                if (GroundLoot.ramasse(bot, butinCible)) {
                    refuses.clear();
                    rangeSonSac(bot);
                    if (Banc.ACTIF) Banc.noteGesteBot("butin.pris");
                } else {
                    // Refusé par le sac : on ne le reproposera pas.
                    noteUnRefus(butinCible);
                    if (Banc.ACTIF) Banc.noteGesteBot("butin.refuse.sac");
                }
                lacheLeButin();
                return;
            }
            if (pillageDepuis > patienceDe(entite.method_5858(bot))) {
                if (Banc.ACTIF) Banc.noteGesteBot("butin.abandon");
                lacheLeButin();
                return;
            }
            avance(bot, monde, entite.method_23317(), entite.method_23321(), niveau.marche);
            return;
        }

        // Coffre visé.
        if (coffreCible != null) {
            if (!coffreFerme(monde, coffreCible)) {
                if (Banc.ACTIF) Banc.noteGesteBot("coffre.pris.par.un.autre");
                lacheLeCoffre();
                return;
            }
            double cx = coffreCible.method_10263() + 0.5, cz = coffreCible.method_10260() + 0.5;
            regardeLaOuIlVa(bot, cx, cz);
            double d2 = bot.method_5649(cx, coffreCible.method_10264() + 0.5, cz);
            if (d2 <= PORTEE_COFFRE * PORTEE_COFFRE) {
                boolean ouvert = Interactions.ouvreLeCoffre(bot, coffreCible);
                if (ouvert) oublieLeCoffre(coffreCible);
                else coffresRates.add(coffreCible.method_10063()); // refusé : on ne le reprend plus
                if (Banc.ACTIF) Banc.noteGesteBot(ouvert ? "coffre.ouvert" : "coffre.refuse");
                lacheLeCoffre();
                return;
            }
            if (pillageDepuis > patienceDe(d2)) {
                // Abandonné : noté comme raté, pour ne pas y revenir aussitôt.
                if (Banc.ACTIF) Banc.noteGesteBot(d2 < 100 ? "coffre.abandon.au.pied" : "coffre.abandon.en.route");
                coffresRates.add(coffreCible.method_10063());
                // The size cap on coffresRates is checked only on this path. Refusals added
                // elsewhere can grow the set until the next abandonment here.
                if (coffresRates.size() > 24) coffresRates.clear(); // la liste reste courte
                if (Banc.ACTIF) Banc.noteGesteBot("coffre.abandon");
                lacheLeCoffre();
                return;
            }
            // Beyond 6 blocks (36 squared), the bot runs and sprints. Closer, it walks.
            avance(bot, monde, cx, cz, d2 > 36 ? niveau.course : niveau.marche);
            bot.method_5728(d2 > 36);
            return;
        }

        if (!chercheDuButin(bot, monde)) etat = Etat.ROTATION;
    }

    /**
     * Ramasse ce qui traîne à portée de bras et intéresse le bot, une pièce par décision.
     */
    private void ramasseSousSesPieds(class_3222 bot, class_3218 monde) {
        double bras = 2.5;
        class_238 aPortee = class_238.method_30048(bot.method_19538(), bras * 2, bras * 2, bras * 2);
        for (var butin : monde.method_8390(GroundLoot.ButinEntity.class, aPortee, e -> !e.method_31481())) {
            if (refuses.contains(butin.method_5628())) continue;
            if (butin.method_5858(bot) > bras * bras) continue;
            if (!interesse(bot, butin.pile())) continue;
            if (GroundLoot.ramasse(bot, butin.method_5628())) {
                refuses.clear();
                rangeSonSac(bot);
            } else {
                noteUnRefus(butin.method_5628());
            }
            // At most one pickup attempt per decision, whether it succeeds or is refused.
            return;                                              // une prise, une cadence
        }
    }

    /** Retient un butin refusé ; la liste se vide au-delà de 32. */
    private void noteUnRefus(int idEntite) {
        // The clear happens before the add, so the set holds at most 33 ids before starting over.
        if (refuses.size() > 32) refuses.clear();
        refuses.add(idEntite);
    }

    /* ------------------------------------------------------------------ coffre au passage */

    /**
     * L'étape vers un coffre qui vaut un détour sur la route, s'il y en a un à portée ;
     * null si l'on continue tout droit.
     */
    private class_243 etapeDePillage(class_3222 bot, class_3218 monde, double bx, double bz, int horloge) {
        if (coffreDetour != null) {
            double cx = coffreDetour.method_10263() + 0.5, cz = coffreDetour.method_10260() + 0.5;
            // A detour lasts at most DETOUR_TICKS (120) ticks and ends early if the chest is
            // opened or no longer there.
            if (horloge > detourJusqua || !coffreFerme(monde, coffreDetour)) { lacheLeDetour(); return null; }
            if (bot.method_5649(cx, coffreDetour.method_10264() + 0.5, cz) <= PORTEE_COFFRE * PORTEE_COFFRE) {
                boolean ouvert = Interactions.ouvreLeCoffre(bot, coffreDetour);
                if (ouvert) oublieLeCoffre(coffreDetour);
                else coffresRates.add(coffreDetour.method_10063());   // refusé : on ne le reprend plus
                if (Banc.ACTIF) Banc.noteGesteBot(ouvert ? "coffre.ouvert.en.passant" : "coffre.refuse");
                lacheLeDetour();
                return null;
            }
            return new class_243(cx, bot.method_23318(), cz);
        }
        // A new detour is looked for at most once every cadence ticks.
        if (horloge < prochainDetour) return null;
        prochainDetour = horloge + niveau.cadence;

        double rx = bx - bot.method_23317(), rz = bz - bot.method_23321();
        double rn = Math.sqrt(rx * rx + rz * rz);
        if (rn < 1e-4) return null;
        rx /= rn; rz /= rn;

        class_2338 coffre = coffreSurLaRoute(bot, monde, rx, rz);
        if (coffre == null) return null;
        coffreDetour = coffre;
        COFFRES_PRIS.put(coffre.method_10063(), rang);
        detourJusqua = horloge + DETOUR_TICKS;
        if (Banc.ACTIF) Banc.noteGesteBot("coffre.detour");
        return new class_243(coffre.method_10263() + 0.5, bot.method_23318(), coffre.method_10260() + 0.5);
    }

    private void lacheLeDetour() {
        if (coffreDetour != null) COFFRES_PRIS.remove(coffreDetour.method_10063());
        coffreDetour = null;
    }

    private class_2338 coffreSurLaRoute(class_3222 bot, class_3218 monde, double rx, double rz) {
        int cx = bot.method_24515().method_10263() >> 4, cz = bot.method_24515().method_10260() >> 4;
        class_2338 mieux = null;
        double courte = DETOUR * DETOUR;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (var voisin : coffresDe(monde, cx + dx, cz + dz)) {
                    if (coffresRates.contains(voisin.method_10063())) continue;
                    if (prisPar(COFFRES_PRIS.get(voisin.method_10063()))) continue;
                    double vx = voisin.method_10263() + 0.5 - bot.method_23317();
                    double vz = voisin.method_10260() + 0.5 - bot.method_23321();
                    double plan = vx * vx + vz * vz;
                    if (plan >= courte || plan < 1e-8) continue;
                    // The cosine between the route and the chest direction must be at least 0.30,
                    // which keeps the chest within about 72.5° of the heading. The 1e-8 guard
                    // above avoids dividing by zero for a chest directly overhead.
                    if ((vx * rx + vz * rz) / Math.sqrt(plan) < DETOUR_COS) continue;
                    if (!coffreFerme(monde, voisin)) continue;
                    courte = plan;
                    mieux = voisin;
                }
            }
        }
        return mieux;
    }

    /** La patience suit la distance à parcourir, plafonnée. */
    private int patienceDe(double distance2) {
        double d = Math.sqrt(Math.max(0, distance2));
        // Patience is 40 ticks plus 1.6 times the ticks the trip takes at running speed, capped at
        // 400. HABITUE at 20 blocks: 40 + 20 / 0.252 × 1.6 ≈ 167 ticks. RECRUE at 56 blocks would
        // exceed 500 and is capped.
        return (int) Math.min(PATIENCE_MAX, 40 + d / niveau.course * 1.6);
    }

    private void lacheLeButin() {
        if (butinCible > 0) BUTINS_PRIS.remove(butinCible);
        butinCible = -1;
        pillageDepuis = 0;
    }

    private void lacheLeCoffre() {
        if (coffreCible != null) COFFRES_PRIS.remove(coffreCible.method_10063());
        coffreCible = null;
        pillageDepuis = 0;
    }

    /** Choisit le prochain butin au sol ou coffre à piller ; faux s'il n'y a rien. */
    private boolean chercheDuButin(class_3222 bot, class_3218 monde) {
        // The box spans 52 × 12 × 52 around the bot. Distances compared inside it are true 3D
        // squared distances.
        List<GroundLoot.ButinEntity> pieces = monde.method_8390(GroundLoot.ButinEntity.class,
                class_238.method_30048(bot.method_19538(), RECHERCHE_BUTIN * 2, 12, RECHERCHE_BUTIN * 2),
                e -> !e.method_31481());
        // Distance réelle, Y inclus.
        GroundLoot.ButinEntity mieux = null;
        double courte = Double.MAX_VALUE;
        GroundLoot.ButinEntity armeAuSol = null;
        double courteArme = Double.MAX_VALUE;
        for (var butin : pieces) {
            if (refuses.contains(butin.method_5628())) continue;
            if (prisPar(BUTINS_PRIS.get(butin.method_5628()))) continue;
            if (!interesse(bot, butin.pile())) continue;
            double d = butin.method_5858(bot);
            if (d < courte) { courte = d; mieux = butin; }
            GunDef gun = GunItem.def(butin.pile());
            if (gun != null && !gun.famille().equals("melee") && d < courteArme) {
                courteArme = d; armeAuSol = butin;
            }
        }
        // Sans arme à feu en main, une arme au sol proche passe avant tout.
        boolean urgence = armeAuSol != null && courteArme < URGENCE_ARME * URGENCE_ARME && !porteUneArme(bot);
        if (urgence) { mieux = armeAuSol; courte = courteArme; }

        // Un coffre l'emporte s'il n'est pas beaucoup plus loin que le butin au sol.
        class_2338 coffre = urgence ? null : chercheUnCoffre(bot, monde);
        if (coffre != null) {
            double dc = bot.method_5649(coffre.method_10263() + 0.5, coffre.method_10264() + 0.5, coffre.method_10260() + 0.5);
            // Squared distances are compared, hence the squared factor. Loot 10 blocks away still
            // loses to a chest up to 16 blocks away.
            if (mieux == null || dc < courte * VAUT_UN_COFFRE * VAUT_UN_COFFRE) {
                coffreCible = coffre;
                COFFRES_PRIS.put(coffre.method_10063(), rang);
                pillageDepuis = 0;
                if (Banc.ACTIF) Banc.noteGesteBot("coffre.vise");
                return true;
            }
        }

        if (mieux != null) {
            if (Banc.ACTIF && urgence) Banc.noteGesteBot("arme.au.sol.en.urgence");
            butinCible = mieux.method_5628();
            BUTINS_PRIS.put(butinCible, rang);
            pillageDepuis = 0;
            if (Banc.ACTIF) Banc.noteGesteBot("butin.vise");
            return true;
        }
        if (Banc.ACTIF) Banc.noteGesteBot("rien.a.prendre");
        return false;
    }

    /** Le coffre fermé le plus proche, dans les chunks autour du bot. */
    private class_2338 chercheUnCoffre(class_3222 bot, class_3218 monde) {
        int cx = bot.method_24515().method_10263() >> 4, cz = bot.method_24515().method_10260() >> 4;
        class_2338 mieux = null;
        // This covers a 7 × 7 chunk area within 56 blocks in 3D. Because coffresDe shares a budget
        // of 16 chunk scans per tick, an early search may see only part of the area.
        double courte = RECHERCHE_COFFRE * RECHERCHE_COFFRE;
        for (int dx = -CHUNKS_AUTOUR; dx <= CHUNKS_AUTOUR; dx++) {
            for (int dz = -CHUNKS_AUTOUR; dz <= CHUNKS_AUTOUR; dz++) {
                for (var voisin : coffresDe(monde, cx + dx, cz + dz)) {
                    if (coffresRates.contains(voisin.method_10063())) continue;
                    if (prisPar(COFFRES_PRIS.get(voisin.method_10063()))) continue;
                    double d = bot.method_5649(voisin.method_10263() + 0.5, voisin.method_10264() + 0.5, voisin.method_10260() + 0.5);
                    if (d < courte && coffreFerme(monde, voisin)) {
                        courte = d; mieux = voisin;
                    }
                }
            }
        }
        return mieux;
    }

    /** Vrai si un autre bot a déjà réservé la chose. */
    private boolean prisPar(Integer qui) { return qui != null && qui != rang; }

    private boolean interesse(class_3222 bot, class_1799 pile) {
        if (pile == null || pile.method_7960()) return false;
        GunDef propose = GunItem.def(pile);
        if (propose != null) {
            float note = valeur(bot, propose, GunItem.munitions(pile));
            int armes = 0;
            float pire = Float.MAX_VALUE;
            var inv = bot.method_31548();
            for (int i = 0; i < 36; i++) {
                GunDef def = GunItem.def(inv.method_5438(i));
                if (def == null || def.famille().equals("melee")) continue;
                armes++;
                pire = Math.min(pire, valeur(bot, def, GunItem.munitions(inv.method_5438(i))));
            }
            // Moins de deux armes : tout est bon à prendre.
            if (armes < 2) return true;
            // With two or more non-melee weapons, an offered weapon must beat the weakest one
            // carried by more than 5%.
            return note > pire * 1.05f;
        }
        // Heal items are worth taking below 6 in the inventory. Any other item is worth taking
        // below 160.
        if (pile.method_7909() instanceof HealItem) return compte(bot, pile) < 6;
        if (pile.method_7909() == BlastItems.PLASTRON) {
            // Un plastron ne vaut que s'il relève le plafond de bouclier.
            return PlastronItem.plafond(PlastronItem.rarete(pile)) > Vitals.bouclierMax(bot);
        }
        // Le reste : jusqu'à 160 unités.
        return compte(bot, pile) < 160;
    }

    private static int compte(class_3222 bot, class_1799 modele) {
        int n = 0;
        var inv = bot.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            var s = inv.method_5438(i);
            if (!s.method_7960() && s.method_31574(modele.method_7909())) n += s.method_7947();
        }
        return n;
    }

    /**
     * Ce qu'une arme vaut dans les mains du bot : son DPS, sa rareté, et ce qu'il reste
     * concrètement pour la nourrir.
     */
    private static float valeur(class_3222 bot, GunDef def, int chargeur) {
        if (def == null) return -1;
        // Each rarity rank adds 6. With no ammo at all, the note keeps 15%. With less than one
        // magazine, it keeps 65%. Example: dps 40 at rarity rank 2 gives 52, and 36.4 for a
        // sniper.
        float note = def.dps() + def.rarete().ordinal() * 6;
        if (def.chargeur() > 0) {
            int munitions = chargeur + Shooting.reserve(bot, def.typeMunition());
            if (munitions <= 0) note *= 0.15f;                       // décoratif
            else if (munitions < def.chargeur()) note *= 0.65f;      // à sec au premier mauvais coup
        }
        // Le sniper sert moins à un bot.
        if (def.famille().equals("sniper")) note *= 0.7f;
        // La mêlée ne vaut qu'en dernier recours.
        if (def.famille().equals("melee")) note *= 0.25f;
        return note;
    }

    private static boolean porteUneArme(class_3222 bot) {
        var inv = bot.method_31548();
        for (int i = 0; i < 9; i++)
            if (GunItem.def(inv.method_5438(i)) instanceof GunDef d && !d.famille().equals("melee")) return true;
        return false;
    }

    /**
     * Faut-il piller maintenant : moins de deux armes, rien pour se soigner,
     * bouclier à moins de moitié ou réserve trop maigre pour l'arme en main.
     */
    private boolean aBesoinDePiller(class_3222 bot) {
        var inv = bot.method_31548();
        int armes = 0;
        for (int i = 0; i < 36; i++)
            if (GunItem.def(inv.method_5438(i)) instanceof GunDef g && !g.famille().equals("melee")) armes++;
        // The checks run in order: weapon count, heal items, shield below half its cap, then
        // reserve smaller than one magazine of the held weapon.
        if (armes < 2) return true;                   // moins de deux armes
        boolean soins = false;
        for (int i = 0; i < inv.method_5439(); i++)
            if (inv.method_5438(i).method_7909() instanceof HealItem) soins = true;
        if (!soins) return true;      // rien pour se soigner

        if (Vitals.bouclier(bot) < Vitals.bouclierMax(bot) * 0.5f) return true;     // bouclier entamé
        var arme = GunItem.def(bot.method_6047());
        if (arme != null && arme.chargeur() > 0
                && Shooting.reserve(bot, arme.typeMunition()) < arme.chargeur()) return true;
        return false;
    }

    /* ------------------------------------------------------------------ rotation */

    private void tickRotation(class_3222 bot, class_3218 monde, int horloge) {
        if (but == null || horloge >= butJusqua) {
            // A new goal is drawn every 60 to 119 ticks, or at once when there is none.
            butJusqua = horloge + 60 + alea.nextInt(60);
            but = choisitUnBut(bot);
        }
        // Chargeur à moitié vide : on recharge en route.
        var tenue = bot.method_6047();
        GunDef deporte = GunItem.def(tenue);
        // Reloading on the move starts once the magazine is under half full.
        if (deporte != null && deporte.chargeur() > 0
                && GunItem.munitions(tenue) < deporte.chargeur() * 0.5f) Shooting.recharge(bot);

        double bx = but.field_1352, bz = but.field_1350;

        // Un coffre jouxte la route : on s'y arrête (cf. etapeDePillage).
        class_243 etape = etapeDePillage(bot, monde, bx, bz, horloge);
        if (etape != null) {
            regardeLaOuIlVa(bot, etape.field_1352, etape.field_1350);
            avance(bot, monde, etape.field_1352, etape.field_1350, niveau.course);
            bot.method_5728(true);
            return;
        }

        // Sinon, le cap qui longe le plus de relief.
        float cap = capAbrite(bot, monde, bx, bz);
        double rad = Math.toRadians(cap);
        avance(bot, monde, bot.method_23317() - Math.sin(rad) * 8, bot.method_23321() + Math.cos(rad) * 8, niveau.course);
        BotVisee.tourne(bot, cap, 0, 7f);
        bot.method_5728(true);
    }

    /** But de déplacement : un point au hasard dans le prochain cercle, ou autour du centre de la carte sans zone. */
    private class_243 choisitUnBut(class_3222 bot) {
        double cx, cz, r;
        if (Zone.active()) {
            boolean suivant = Zone.rayonSuiv() > 1.0;
            cx = suivant ? Zone.cxSuiv() : Zone.cx();
            cz = suivant ? Zone.czSuiv() : Zone.cz();
            r = Math.max(6, (suivant ? Zone.rayonSuiv() : Zone.rayon()) * 0.5);
        } else {
            class_243 c = MapBuilder.centre();
            cx = c.field_1352; cz = c.field_1350;
            r = Math.max(16, MapBuilder.taille() * 0.2);
        }
        double angle = alea.nextDouble() * Math.PI * 2;
        // The square root spreads goals evenly over the disc's area instead of clustering them
        // near the centre. The radius is at least 6 blocks with a zone and 16 without.
        double dist = Math.sqrt(alea.nextDouble()) * r;
        return new class_243(cx + Math.cos(angle) * dist, bot.method_23318(), cz + Math.sin(angle) * dist);
    }

    /**
     * Parmi quelques caps autour du but, celui qui longe le plus de relief à hauteur de corps,
     * un léger malus pénalisant l'écart au cap direct.
     */
    private float capAbrite(class_3222 bot, class_3218 monde, double bx, double bz) {
        float direct = BotVisee.lacetVers(bx - bot.method_23317(), bz - bot.method_23321());
        float mieux = direct;
        double meilleure = -Double.MAX_VALUE;
        for (float ecart : CAPS_ABRI) {
            float cap = direct + ecart;
            double rad = Math.toRadians(cap);
            double ux = -Math.sin(rad), uz = Math.cos(rad);
            // Each heading is probed 7 blocks ahead, at the centre and 3 blocks to each side. Each
            // height over the bot's feet is clamped to -2..4, so a cliff counts for at most 4.
            // Every degree off the direct heading costs 0.05, so 30° costs 1.5.
            double ax = bot.method_23317() + ux * 7, az = bot.method_23321() + uz * 7;
            double abri = 0;
            for (double cote : COTES_ABRI) {
                double sx = ax - uz * cote, sz = az + ux * cote;
                double h = solCarte(monde, sx, sz);
                if (Double.isNaN(h)) continue;
                abri += class_3532.method_15350(h - bot.method_23318(), -2.0, 4.0);
            }
            double note = abri - Math.abs(ecart) * 0.05;
            // Strict > keeps the direct heading on a tie, since it is tried first.
            if (note > meilleure) { meilleure = note; mieux = cap; }
        }
        return mieux;
    }

    /** Après un ramassage : le plastron s'il protège plus, la meilleure arme en main. */
    private void rangeSonSac(class_3222 bot) {
        equipeLePlastron(bot);
        var inv = bot.method_31548();
        int meilleur = -1;
        float note = -1;
        for (int i = 0; i < 36; i++) {
            GunDef def = GunItem.def(inv.method_5438(i));
            if (def == null) continue;
            // Melee weapons are included here, at a quarter of their value, so a bot with only
            // melee still gets one in hand.
            float n = valeur(bot, def, GunItem.munitions(inv.method_5438(i)));
            if (n > note) { note = n; meilleur = i; }
        }
        if (meilleur < 0) return;
        // A better weapon found outside the hotbar is swapped with hotbar slot 0 before being
        // selected.
        if (meilleur > 8) {
            // La meilleure attend dans le sac : elle passe dans le premier emplacement de la barre.
            var arme = inv.method_5438(meilleur);
            var avant = inv.method_5438(0);
            inv.method_5447(0, arme);
            inv.method_5447(meilleur, avant);
            meilleur = 0;
        }
        inv.field_7545 = meilleur;
    }

    /** Un plastron du sac qui relève le plafond de bouclier est enfilé. */
    private void equipeLePlastron(class_3222 bot) {
        if (BlastItems.PLASTRON == null) return;
        var inv = bot.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            var pile = inv.method_5438(i);
            if (pile.method_7960() || !pile.method_31574(BlastItems.PLASTRON)) continue;
            float plafond = PlastronItem.plafond(PlastronItem.rarete(pile));
            // The first chest plate that raises the shield cap is used and one is consumed, even
            // if a later one would raise it more.
            if (plafond <= Vitals.bouclierMax(bot)) continue;
            Vitals.setBouclierMax(bot, plafond);
            pile.method_7934(1);
            return;
        }
    }

    /** L'emplacement du soin qui rend le plus par tick, ou -1. */
    private int chercheUnSoin(class_3222 bot) {
        // Health or shield counts as wanted only when more than 1 point is missing.
        boolean veutVie = bot.method_6032() < bot.method_6063() - 1;
        boolean veutBulle = Vitals.bouclier(bot) < Vitals.bouclierMax(bot) - 1;
        var inv = bot.method_31548();
        int mieux = -1;
        float note = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            var pile = inv.method_5438(i);
            if (pile.method_7960() || !(pile.method_7909() instanceof HealItem soin)) continue;
            float rend = 0;
            if (veutVie && soin.vie != 0)
                rend += soin.vie < 0 ? bot.method_6063() - bot.method_6032()
                        : Math.min(soin.vie, bot.method_6063() - bot.method_6032());
            if (veutBulle && soin.bouclier != 0)
                rend += soin.bouclier < 0 ? Vitals.bouclierMax(bot) - Vitals.bouclier(bot)
                        : Math.min(soin.bouclier, Vitals.bouclierMax(bot) - Vitals.bouclier(bot));
            if (rend <= 0) continue;
            // Ranked by gain per tick of use. A duration of 0 counts as 1.
            float n = rend / Math.max(1, soin.ticks);   // gain par tick
            if (n > note) { note = n; mieux = i; }
        }
        return mieux;
    }

    private boolean aDeQuoiSeSoigner(class_3222 bot) { return chercheUnSoin(bot) >= 0; }

    /** L'arme tenue, côté mains : le modèle de l'arme part à la ronde quand elle change. */
    private void montreSaMain(class_3222 bot, class_3218 monde) {
        var pile = bot.method_6047();
        // The held item is broadcast again only when the item or its rarity changes. A copy is
        // kept so later changes to the held stack are still detected.
        if (class_1799.method_7984(pile, mainVue)
                && GunItem.rarete(pile) == GunItem.rarete(mainVue)) return;
        mainVue = pile.method_7972();
        monde.method_14178().method_18754(bot,
                new class_2744(bot.method_5628(),
                        List.of(Pair.of(class_1304.field_6173, pile.method_7972()))));
    }

    /* ------------------------------------------------------------------ pas */

    private static class_3222 joueur(class_3222 bot, UUID id) {
        // No id or no server gives null, which the callers treat as a lost target.
        if (id == null || bot.method_5682() == null) return null;
        return bot.method_5682().method_3760().method_14602(id);
    }

    /**
     * Va vers le point ; vrai s'il y est. Essaie d'abord tout droit, puis des lacets de plus en plus
     * ouverts ; si aucun pas ne passe, tente un saut, et change de côté après trop d'échecs.
     */
    private boolean avance(class_3222 bot, class_3218 monde, double cx, double cz, double vitesse) {
        double dx = cx - bot.method_23317(), dz = cz - bot.method_23321();
        double d = Math.sqrt(dx * dx + dz * dz);
        // This is the only path that returns true. Every step, climb or failure returns false,
        // even when the step reaches the point.
        if (d < 0.4) return true;
        float direct = BotVisee.lacetVers(dx, dz);

        // Pas devant le nez : tout droit d'abord, puis les lacets de contournement.
        for (float ecart : ECARTS) {
            // The remembered bias is added to every attempt, including the straight one. A bot
            // that got round an obstacle keeps leaning the same way until straight steps wear the
            // bias down.
            float cap = direct + memoireDeCap + ecart;
            double rad = Math.toRadians(cap);
            double pas = Math.min(vitesse, d);
            double nx = bot.method_23317() - Math.sin(rad) * pas;
            double nz = bot.method_23321() + Math.cos(rad) * pas;
            double ny = appui(monde, nx, bot.method_23318(), nz);
            if (Double.isNaN(ny) || ny - bot.method_23318() > MARCHE_MAX) continue;
            // Un détour réussi est retenu pour les pas suivants.
            memoireDeCap = Math.abs(ecart) <= 70 ? class_3532.method_15363(memoireDeCap * 0.75f + ecart * 0.5f, -95, 95)
                    : memoireDeCap * 0.5f;
            bloque = 0;
            pose(bot, monde, nx, ny, nz);
            if (Banc.ACTIF) Banc.noteGesteBot(ecart == 0 ? "pas.tout.droit" : "pas.contourne");
            return false;
        }
        if (franchit(bot, monde, direct, vitesse, d)) return false;
        if (Banc.ACTIF) Banc.noteGesteBot("pas.bloque");
        // Trop longtemps bloqué : on change de côté et on repart.
        if (++bloque > 20) {
            bloque = 0;
            memoireDeCap = (alea.nextBoolean() ? 1 : -1) * (70 + alea.nextInt(50));
        }
        return false;
    }

    /**
     * Dernier recours quand aucun pas ne passe : sauter sur le rebord devant, par paliers.
     */
    private boolean franchit(class_3222 bot, class_3218 monde, float direct, double vitesse, double d) {
        for (float ecart : CAPS_ABRI) {
            float cap = direct + ecart;
            double rad = Math.toRadians(cap);
            double pas = Math.min(vitesse, d);
            double nx = bot.method_23317() - Math.sin(rad) * pas;
            double nz = bot.method_23321() + Math.cos(rad) * pas;
            double rebord = appuiSaute(monde, nx, bot.method_23318(), nz, SAUT_MAX);
            if (Double.isNaN(rebord)) continue;
            // The bot's box must fit at the target spot at ledge height, or this heading is
            // skipped.
            if (!monde.method_8587(bot, bot.method_18377(bot.method_18376()).method_30231(nx, rebord, nz))) continue;
            // Petite montée : on pose directement sur le rebord.
            if (rebord - bot.method_23318() <= MONTEE_PAR_TICK) {
                pose(bot, monde, nx, rebord, nz);
            } else {
                // Sinon on monte d'un palier, si la tête passe.
                double haut = bot.method_23318() + MONTEE_PAR_TICK;
                if (!monde.method_8587(bot, bot.method_5829().method_989(0, MONTEE_PAR_TICK, 0))) continue;
                pose(bot, monde, bot.method_23317(), haut, bot.method_23321());
            }
            bloque = 0;
            if (Banc.ACTIF) Banc.noteGesteBot("pas.franchi");
            return true;
        }
        return false;
    }

    /** Le dessus du bloc le plus haut à portée de saut au-dessus des pieds, s'il demande vraiment un saut. */
    private static double appuiSaute(class_3218 monde, double x, double y, double z, double max) {
        int bx = class_3532.method_15357(x), bz = class_3532.method_15357(z);
        if (!monde.method_8393(bx >> 4, bz >> 4)) return Double.NaN;
        int base = class_3532.method_15357(y);
        int bas = monde.method_31607(), haut = monde.method_31600();
        var pos = new class_2338.class_2339();
        // The scan runs from ceil(max) blocks above the feet (3 for SAUT_MAX) down to the feet
        // block. Only the first solid shape found from above is judged, so a lower step beneath a
        // high wall is never offered.
        for (int dy = (int) Math.ceil(max); dy >= 0; --dy) {
            int by = base + dy;
            if (by < bas || by >= haut) continue;
            pos.method_10103(bx, by, bz);
            var bloc = monde.method_8320(pos);
            if (bloc.method_26215()) continue;
            var forme = bloc.method_26220(monde, pos);
            if (forme.method_1110()) continue;
            double dessus = by + forme.method_1105(class_2350.class_2351.field_11052);
            // Trop haut pour un saut, ou assez bas pour un simple pas : rien à franchir.
            return dessus - y > max || dessus <= y + MARCHE_MAX ? Double.NaN : dessus;
        }
        return Double.NaN;
    }

    /** Tourne le regard vers le point, à l'horizontale. */
    private void regardeLaOuIlVa(class_3222 bot, double cx, double cz) {
        BotVisee.tourne(bot, BotVisee.lacetVers(cx - bot.method_23317(), cz - bot.method_23321()), 0f, 8f);
    }

    /** Déplace le bot et prévient le suivi des chunks quand il change de chunk. */
    private void pose(class_3222 bot, class_3218 monde, double x, double y, double z) {
        bot.method_5814(x, y, z);
        bot.field_6017 = 0;
        int cx = class_3532.method_15357(x) >> 4, cz = class_3532.method_15357(z) >> 4;
        // The chunk tracker is told only when the chunk changes. The MIN_VALUE start forces the
        // first call.
        if (cx != dernierCx || cz != dernierCz) {
            dernierCx = cx; dernierCz = cz;
            monde.method_14178().method_14096(bot);
        }
    }

    /* ------------------------------------------------------------------ physique */

    /**
     * Colle le bot au relief proche.
     * Renvoie vrai s'il n'a aucun appui sous lui et qu'il faut le laisser tomber.
     */
    private boolean enLAir(class_3222 bot, class_3218 monde) {
        double sol = appui(monde, bot.method_23317(), bot.method_23318(), bot.method_23321());
        if (!Double.isNaN(sol)) {
            // Au-dessus du relief : il redescend, par paliers.
            if (bot.method_23318() - sol > 0.05) {
                pose(bot, monde, bot.method_23317(), Math.max(sol, bot.method_23318() - 0.8), bot.method_23321());
            }
            // Enfoncé dans le relief : il est posé dessus.
            else if (sol - bot.method_23318() > 0.01) pose(bot, monde, bot.method_23317(), sol, bot.method_23321());
            return false;
        }
        return true;
    }

    /**
     * Le dessus du premier bloc solide sous la position, d'un bloc au-dessus jusqu'à cinq en dessous.
     */
    private static double appui(class_3218 monde, double x, double y, double z) {
        int bx = class_3532.method_15357(x), bz = class_3532.method_15357(z);
        if (!monde.method_8393(bx >> 4, bz >> 4)) return Double.NaN;
        int base = class_3532.method_15357(y);
        int bas = monde.method_31607(), haut = monde.method_31600();
        var pos = new class_2338.class_2339();
        // The scan runs from one block above the feet down to five below, and the first non-empty
        // shape wins. A bot sunk into a block is raised onto it, and a drop deeper than five
        // blocks reads as no support (NaN).
        for (int dy = 1; dy >= -5; --dy) {
            int by = base + dy;
            if (by < bas || by >= haut) continue;
            pos.method_10103(bx, by, bz);
            var bloc = monde.method_8320(pos);
            if (bloc.method_26215()) continue;
            var forme = bloc.method_26220(monde, pos);
            if (forme.method_1110()) continue;
            return by + forme.method_1105(class_2350.class_2351.field_11052);
        }
        return Double.NaN;
    }

    private static double solCarte(class_3218 monde, double x, double z) {
        int bx = class_3532.method_15357(x), bz = class_3532.method_15357(z);
        if (!monde.method_8393(bx >> 4, bz >> 4)) return Double.NaN;
        // NaN when the chunk is unloaded. Otherwise this is the heightmap value for the column.
        return monde.method_8624(class_2902.class_2903.field_13197, bx, bz);
    }

    /* ------------------------------------------------------------------ coffres */

    /**
     * Les coffres d'un chunk, scannés une fois puis gardés en mémoire.
     * Au-delà du budget du tick, rien pour l'instant : un prochain appel scannera le chunk.
     */
    private static java.util.List<class_2338> coffresDe(class_3218 monde, int cx, int cz) {
        // Results are cached per chunk and reused until the world changes. An empty answer from an
        // exhausted budget or an unloaded chunk is not cached, so that chunk is scanned on a later
        // call.
        long cle = class_1923.method_8331(cx, cz);
        var connus = COFFRES.get(cle);
        if (connus != null) return connus;
        // The budget is static, so all bots share the 16 chunk scans allowed per tick.
        if (chunksCeTick >= CHUNKS_PAR_TICK) return java.util.List.of();
        if (!monde.method_8393(cx, cz)) return java.util.List.of();
        var chunk = monde.method_14178().method_21730(cx, cz);
        if (chunk == null) return java.util.List.of();  // chunk pas encore disponible
        chunksCeTick++;
        java.util.List<class_2338> trouves = new ArrayList<>(4);
        for (var entree : chunk.method_12214().entrySet()) {
            if (entree.getValue() instanceof CoffreBlockEntity)
                trouves.add(entree.getKey().method_10062());
        }
        COFFRES.put(cle, trouves);
        return trouves;
    }

    /** Vrai si c'est encore un coffre ou une caisse fermés, dans un chunk chargé. */
    private static boolean coffreFerme(class_3218 monde, class_2338 pos) {
        if (!monde.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) return false;
        var bloc = monde.method_8320(pos);
        // Both chest blocks count, and only while their OUVERT property is false. An unloaded
        // chunk reads as not closed.
        if (bloc.method_26204() != BlastBlocks.COFFRE() && bloc.method_26204() != BlastBlocks.CAISSE()) return false;
        return !bloc.method_11654(BlastBlocks.OUVERT);
    }

    private static void oublieLeCoffre(class_2338 pos) {
        var liste = COFFRES.get(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
        // This list is shared by all bots, so an opened chest disappears from every bot's search.
        if (liste != null) liste.remove(pos);
    }

}

package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.BlastPunk;
import gg.solvenor.blastpunk.data.GunDef;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.item.GunItem;
import gg.solvenor.blastpunk.world.MapBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Le BANC D'ESSAI : enchaîne des parties entières et mesure.
 *
 * Ce n'est pas un nouveau système de jeu. Il RÉUTILISE ce qui existe : lancement,
 * faux joueurs, zone, tirage, largage. On ne modélise pas un match dans le vide : on le joue.
 *
 * Ce qu'il mesure :
 *   les phases        -> combien de temps vraiment, par rapport à l'annoncé
 *   la mortalité      -> si la partie traîne au milieu ou s'effondre
 *   les armes         -> taux de touche, dégâts, et TTK par arme
 *   le butin          -> tirages de tables, ramassages, SOINS, RELEVAGES
 *   les joueurs       -> distance, arme, cause de mort, places
 *   la mobilité       -> sauts, glissades, et les reculs du serveur
 *
 * Activation :  -Dblastpunk.banc=N    N parties à mesurer, puis le serveur se coupe.
 *               -Dblastpunk.banc.bots=N      faux joueurs  (défaut : -Dblastpunk.bots, sinon 16)
 *               -Dblastpunk.banc.palier=T    ticks avant le prochain saut de zone
 *                                             (défaut 100 = 5 s)
 *               -Dblastpunk.banc.plafond=T   ticks avant de terminer de force une partie coincée
 *
 * Le rapport est écrit dans <dossier du serveur>/banc/, par partie ET en synthèse.
 * Rien ne s'exécute sans le drapeau.
 */
public final class Banc {

    private Banc() {}

    /**
     * Presence alone turns the bench on. -Dblastpunk.banc with any value, even one that is not a
     * number, activates it, and PARTIES_VOULUES then falls back to 5.
     */
    public static final boolean ACTIF = System.getProperty("blastpunk.banc") != null;

    /** Le banc est-il actif ? */
    public static boolean actif() { return ACTIF; }

    private static final int  PARTIES_VOULUES = lit("blastpunk.banc", 5, 1, 999);
    /**
     * The inner read is the fallback. blastpunk.banc.bots wins, then blastpunk.bots, then 16, and
     * both reads are clamped to 1..99.
     */
    private static final int  BOTS_VOULUS     = lit("blastpunk.banc.bots", lit("blastpunk.bots", 16, 1, 99), 1, 99);
    /** Ticks entre deux sauts de zone (100 = 5 s). */
    private static final int  TICKS_PAR_PALIER  = lit("blastpunk.banc.palier", 100, 20, 12000);
    /** Plafond par partie : au-delà, la partie est tuée. Filet contre un match coincé. */
    private static final int  PLAFOND_PARTIE    = lit("blastpunk.banc.plafond", 9000, 600, 72000);
    /** Plafond d'attente : si la partie n'est jamais ouverte, on s'arrête au lieu de tourner à vide. */
    private static final int  PLAFOND_ATTENTE   = 3600; // 3 minutes

    // ---- cadences de sondage ----
    private static final int CADENCE_MAINS     = 10; // armes en main
    private static final int CADENCE_SACS      = 40; // inventaires, tant que le joueur n'a pas d'arme
    private static final int CADENCE_DISTANCE  = 20;
    /**
     * 60 ticks is 3 s only at 20 ticks per game second, because the window is measured in horloge
     * ticks.
     */
    private static final int ASSAUT_OUBLI      = 60;  // au-delà de 3 s sans coup, l'assaut recommence
    /** Fenêtre (10 s) pendant laquelle la dernière cause marquée sur une victime prime sur celle du journal. */
    private static final int  CAUSE_OUBLI     = 200;
    /** Part des joueurs finis sans arme au-delà de laquelle le butin est jugé trop rare. */
    private static final double SEUIL_SANS_ARME = 10.0;

    // ---------------------------------------------------------------- tables

    /** Lecture d'une arme, dans une partie d'abord, cumulée ensuite. */
    private static final class FicheArme {
        int coups, projectiles, touches, tetes;
        double degats;
        int elims, abattus;
        long ttkTicks;
        int ttkMesures;

        void absorbe(FicheArme autre) {
            coups       += autre.coups;
            projectiles += autre.projectiles;
            touches     += autre.touches;
            tetes       += autre.tetes;
            degats      += autre.degats;
            elims       += autre.elims;
            abattus     += autre.abattus;
            ttkTicks    += autre.ttkTicks;
            ttkMesures  += autre.ttkMesures;
        }
    }

    /** Le portrait d'un joueur sur une partie. */
    private static final class FicheJoueur {
        String  nom   = "?";
        boolean bot;
        boolean vivant = true;
        int     elims, soins, relevages, ramassages;
        double  degats;          // cumulés : un joueur qui frappe plusieurs fois garde tout
        double  distance;
        /** A-t-il tenu ou porté une arme au moins une fois ? */
        boolean aEuUneArme;
        /** Première arme obtenue, en secondes de jeu (-1 = jamais notée). */
        int     secondePremiereArme = -1;
        /** Vrai si cette première arme vient du filet de secours. */
        boolean armeSecourue;
        /** À quelle seconde il a touché le sol (-1 = jamais noté). */
        int     secondeAtterrissage = -1;
        /**
         * This stays empty until a weapon is seen in hand; a winner with none is reported as
         * "mains nues".
         */
        String  armeEnMain = "";
        /** Niveau de l'esprit derrière ce faux joueur (vide pour un vrai). */
        String  niveau = "";
        int     place; // par rang d'élimination ; 1 pour les survivants à la clôture
        /** Cause de mort retenue, étiquette du killfeed ('arme:ak47', 'zone', ...). */
        String  cause = "";
        /** Dernière position vue, pour cumuler la distance. */
        class_243 derniere;
    }

    /** Un assaut en cours sur une cible, pour mesurer un vrai TTK. */
    private static final class Assaut {
        UUID   tireur;
        String arme;
        long   premierCoup;
        long   dernierCoup;
    }

    /** Dernière cause de dégâts marquée sur une victime, et quand. */
    private static final class Cause {
        String etiquette;
        long   quand;
    }

    private static final class Palier {
        /**
         * -1 marks a value never noted, and the reports print "—" for it.
         */
        int    vivants   = -1; // à l'entrée du palier
        int    dehors    = -1; // au moment du resserrement
        double rayon;
        float  dps;
        int    seconde   = -1;
    }

    private static final class Table {
        int tirages, armes, objets;
    }

    /** Tout ce qui se passe sur UNE partie. */
    private static final class Partie {
        int  numero;
        int  inscrits;
        long tickDebut, nanoDebut, nanoFin;
        int  secondesAnnoncees = -1;

        /** Ticks PASSÉS dans chaque phase de Match. */
        final long[]             ticksPhase  = new long[8];
        /**
         * 16 slots: paliers 16 and above are never recorded.
         */
        final Palier[]           paliers     = new Palier[16];
        final Map<String, FicheArme> armes   = new LinkedHashMap<>();
        final Map<UUID, FicheJoueur> joueurs = new LinkedHashMap<>();

        /** Soins utilisés, par identifiant. */
        final Map<String, Integer> soinsParType   = new LinkedHashMap<>();
        /** Tirages par table de butin, avec ce qu'elles ont rendu. */
        final Map<String, Table> butinParTable = new LinkedHashMap<>();
        /** Ticks passés par les faux joueurs dans chaque état. */
        final Map<String, Long>  etatsBot      = new LinkedHashMap<>();
        /** Les tentatives de pillage, avec leur ISSUE. */
        final Map<String, Integer> gestesBot   = new LinkedHashMap<>();
        /** Tirs par niveau d'esprit : [0] = projectiles partis, [1] = coups portés. */
        final Map<String, int[]> tirsParNiveau = new LinkedHashMap<>();

        /** Chaque mort de la partie : seconde de jeu, et combien il restait de vivants. */
        final List<int[]> morts = new ArrayList<>();

        int mortsArme, mortsZone, mortsChute, mortsAutre;
        int ramassages, soins, relevages;
        int largages;
        final List<Integer> largagesParPalier = new ArrayList<>(); // [3,3] = un deuxième largage au palier 3
        final int[] mobilite = new int[5];  // sauts, glissades, agrippements, roulades, gestes refusés
        final int[] mobilite0 = new int[5]; // lecture au lancement
        int  reculs;       // paquets de déplacement refusés par le serveur — DOIT rester à 0
        int  reculs0;
        long paquets;      // paquets de déplacement JUGÉS, pour que « 0 recul » soit lisible
        long paquets0;
        int  mortsCumulees;
        int  sansArme;     // combien ont fini la partie sans jamais avoir eu d'arme
        int  vivantsALaFin;
        UUID vainqueurId;
        String vainqueur    = "—";
        String armeVainqueur = "—";
        int    elimsVainqueur;
        double degatsVainqueur;
        boolean abregee;
    }

    // ---------------------------------------------------------------- état du banc

    private static final List<Partie> FAITES = new ArrayList<>();
    private static final Map<String, FicheArme> CUMUL = new LinkedHashMap<>();

    private static Partie   courante;
    /**
     * Keyed by victim UUID, so a victim has at most one running assault, and a new shooter
     * replaces the previous one.
     */
    private static final Map<UUID, Assaut> ASSAUTS = new LinkedHashMap<>();
    private static final Map<UUID, Cause>  CAUSES  = new LinkedHashMap<>();
    private static MinecraftServer serveur;
    /**
     * Counts only the ticks seen by this class; every time window here is measured in it.
     */
    private static long horloge;

    /**
     * -1 differs from any real phase, so the very first tick always goes through changeDePhase.
     */
    private static byte phaseVue     = -1;
    private static int  palierVu     = -1;
    private static long ticksDeAttente;
    private static long prochainSautDeZone;
    private static boolean cadenceReglee, abonnements, termine;

    // ---------------------------------------------------------------- init

    public static void init() {
        if (!ACTIF) return;

        // Le banc REUTILISE Bots : on lui donne l'effectif voulu s'il n'est pas deja fixe.
        if (System.getProperty("blastpunk.bots") == null) {
            // This is set only when absent, so an explicit -Dblastpunk.bots keeps its value even
            // when -Dblastpunk.banc.bots asks for another. The waiting room still tops up to
            // BOTS_VOULUS.
            System.setProperty("blastpunk.bots", String.valueOf(BOTS_VOULUS));
        }
        // Réglage de démarrage par défaut du banc, s'il n'est pas déjà fixé.
        if (System.getProperty("blastpunk.demarrage") == null) {
            System.setProperty("blastpunk.demarrage", "3");
        }
        abonne();

        BlastPunk.LOG.info("[Banc] {} parties, {} faux joueurs, {} ticks par demi-palier de zone",
                PARTIES_VOULUES, BOTS_VOULUS, TICKS_PAR_PALIER);
    }

    private static void abonne() {
        if (abonnements) return;
        // À L'INTÉRIEUR du drapeau : un serveur ordinaire n'embarque AUCUN branchement de ce banc.
        abonnements = true;
        // init and every hook call abonne, and the flag keeps registration to a single time.
        // Without it, each hook call would add another tick listener.
        ServerLifecycleEvents.SERVER_STARTED.register(s -> serveur = s);
        ServerTickEvents.END_SERVER_TICK.register(Banc::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> rendCompte(s, false));
    }

    // ---------------------------------------------------------------- moteur

    private static void tick(MinecraftServer s) {
        // Once termine is set, nothing more is counted, even if matches keep running.
        if (!ACTIF || termine) return;
        serveur = s;
        horloge++;

        // The clock rate needs the server object, so it is set on the first tick rather than in
        // init.
        if (!cadenceReglee) { cadenceReglee = true; regleLaCadence(s); }

        byte phase = Match.phase();
        // Phase changes are found by polling once per tick, and the change is handled before this
        // tick is counted. The first tick of phase 1 therefore already lands in the new Partie.
        // The tick on which phase 5 appears closes the Partie first, so phase 5 never gets a tick
        // from this loop.
        if (phase != phaseVue) {
            changeDePhase(s, phase);
            phaseVue = phase;
        }
        // The phase is a byte; values outside 0..7, such as -1, are skipped. Counting also needs
        // an open Partie, so ticks before phase 1 go to ticksDeAttente instead.
        if (courante != null && phase >= 0 && phase < courante.ticksPhase.length) {
            courante.ticksPhase[phase]++;
        }

        switch (phase) {
            case 0  -> tickAttente(s); // attente
            case 4  -> tickPartie(s);  // partie
            default -> {}
        }

        // Observation and the cap run only during phases 1 to 4.
        if (courante != null && phase >= 1 && phase < 5) {
            observeLesJoueurs(s);

            // Filet : une partie qui dépasse le plafond est terminée de force.
            if (!courante.abregee && horloge - courante.tickDebut > PLAFOND_PARTIE) {
                // The cap counts from the tick phase 1 opened, so boarding, plane and fall all
                // count toward it. The default 9000 ticks is 7.5 min of game time. abregee is set
                // first so the forced phase is requested only once.
                courante.abregee = true;
                BlastPunk.LOG.warn("[Banc] partie {} coincee apres {} ticks : terminee de force",
                        courante.numero, PLAFOND_PARTIE);
                Match.forcePhase((byte) 5);
            }
        }
    }

    /** Salle d'attente : complète les faux joueurs, et abandonne au-delà du plafond. */
    private static void tickAttente(MinecraftServer s) {
        ticksDeAttente++;

        // Le banc complète lui-même ses faux joueurs tant que la salle n'est pas partie.
        if (ticksDeAttente % 100 == 0 && MapBuilder.pret()) {
            // The top-up runs every 100 ticks and only once the map is ready. It only adds players
            // and never removes surplus.
            int manque = BOTS_VOULUS - Bots.combien();
            if (manque > 0) Bots.pose(s, manque);
        }

        // Filet de sécurité : une attente sans fin se signale au lieu de tourner à vide.
        if (ticksDeAttente > PLAFOND_ATTENTE) {
            // Past 3600 waiting ticks, the summary is written and the stop is requested; termine
            // then halts further ticks.
            BlastPunk.LOG.error("[Banc] la salle d'attente n'est jamais partie ({} joueurs, carte {}) : le banc s'arrete",
                    s.method_3760().method_14571().size(), MapBuilder.pret() ? "prete" : "en cours");
            rendCompte(s, true);
        }
    }

    /** Le banc fait sauter la zone d'un palier tous les TICKS_PAR_PALIER ticks. */
    private static void tickPartie(MinecraftServer s) {
        if (!Zone.active()) return;
        // Each jump schedules the next one TICKS_PAR_PALIER ticks later. If the zone was inactive
        // when a jump fell due, the jump happens on the first active tick.
        if (horloge < prochainSautDeZone) return;
        prochainSautDeZone = horloge + TICKS_PAR_PALIER;
        Zone.sauteLePalier(s);
    }

    private static void changeDePhase(MinecraftServer s, byte phase) {
        // Resetting on each entry to phase 0 makes the wait cap and ticksPhase[0] cover only the
        // latest wait, not the total.
        if (phase == 0) ticksDeAttente = 0;

        if (phase == 1) ouvreUnePartie(s);

        if (phase == 4) prochainSautDeZone = horloge + TICKS_PAR_PALIER;

        // The death that ends the match moves Match to FIN in the same call: it is polled here.
        if (phase == 5) { if (courante != null) observeLesJoueurs(s); fermeLaPartie(s); }
    }

    // ---------------------------------------------------------------- observation

    private static void ouvreUnePartie(MinecraftServer s) {
        Partie p = new Partie();
        p.numero    = FAITES.size() + 1;
        p.tickDebut = horloge;
        p.nanoDebut = System.nanoTime();

        // The roster is fixed here. Anyone who joins after phase 1 has no FicheJoueur, and every
        // hook and the observation loop skip that player.
        for (class_3222 j : s.method_3760().method_14571()) {
            FicheJoueur f = new FicheJoueur();
            f.nom  = j.method_7334().getName();
            // A player counts as a bot when either the UUID or the name is recognised by Bots.
            f.bot  = Bots.estUnBot(j.method_5667()) || Bots.estUnNomDeBot(f.nom);
            BotCerveau.Niveau n = Bots.niveauDe(j.method_5667());
            f.niveau = (n == null) ? "" : n.name();
            f.derniere = j.method_19538();
            p.joueurs.put(j.method_5667(), f);
        }
        p.inscrits = p.joueurs.size();
        // Waiting happens before this Partie exists, so its length is copied in from
        // ticksDeAttente instead of being counted in ticksPhase[0].
        p.ticksPhase[0] = ticksDeAttente;

        // Lecture de BASE : le compteur est global, le cumul se fait par différence.
        System.arraycopy(Mobilite.compteurs(), 0, p.mobilite0, 0, p.mobilite0.length);
        p.reculs0  = Mobilite.reculs();
        p.paquets0 = Mobilite.paquets();

        // Assaults and causes are keyed by victim only. Clearing them stops a hit from the
        // previous match from giving a TTK or a cause in this one.
        ASSAUTS.clear();
        CAUSES.clear();
        palierVu = -1;
        // This is set again on entry to phase 4, so the first zone jump always comes
        // TICKS_PAR_PALIER ticks after the match proper starts, not after boarding.
        prochainSautDeZone = horloge + TICKS_PAR_PALIER;

        courante = p;
        BlastPunk.LOG.info("[Banc] partie {}/{} — {} inscrits",
                p.numero, PARTIES_VOULUES, p.inscrits);
    }

    /** Relevé léger, à cadence basse : distance, surveillance du nombre de vivants, paliers. */
    private static void observeLesJoueurs(MinecraftServer s) {
        Partie p = courante;

        int palier = Zone.active() ? Zone.palier() : -1;
        // A palier is recorded once, on the first tick it is seen. Only paliers 0 to 15 fit in the
        // table; later ones are dropped.
        if (palier >= 0 && palier != palierVu && palier < p.paliers.length) {
            palierVu = palier;
            Palier pa = casePalier(p, palier);
            pa.vivants = Match.vivants();
            pa.rayon   = Zone.rayon();
        }

        boolean lisLesMains     = horloge % CADENCE_MAINS == 0;
        boolean lisLesSacs      = horloge % CADENCE_SACS == 0;
        boolean mesureLaDistance = horloge % CADENCE_DISTANCE == 0;

        for (class_3222 j : s.method_3760().method_14571()) {
            FicheJoueur f = p.joueurs.get(j.method_5667());
            if (f == null) continue;

            // Deaths are detected by polling Match, not by noteElimination, so places follow the
            // order in which deaths are seen. Only players still in the list at this tick are
            // checked; anyone else is settled at close.
            if (f.vivant && !Match.estVivant(j.method_5667())) {
                f.vivant = false;
                p.mortsCumulees++;
                // With 16 inscrits, the first death seen gets place 16 and the fifteenth gets
                // place 2. Math.max keeps the place at 1 or more if more deaths are counted than
                // players were registered.
                f.place = Math.max(1, p.inscrits - p.mortsCumulees + 1);
                // A cause already written by noteElimination is kept; only a death with no
                // reported cause becomes "autre".
                if (f.cause.isEmpty()) f.cause = "autre";
            }
            // Dead players stop being measured, so their distance and held weapon freeze at death.
            if (!f.vivant) continue;

            if (mesureLaDistance) {
                if (f.derniere != null) {
                    double dx = j.method_23317() - f.derniere.field_1352, dz = j.method_23321() - f.derniere.field_1350;
                    // Only horizontal movement counts: 3 blocks on x and 4 on z add 5, whatever
                    // the height change. A step of 30 blocks or more in 20 ticks is dropped, but
                    // the position is still updated below, so the next sample starts from the new
                    // spot.
                    double pas = Math.sqrt(dx * dx + dz * dz);
                    // Un pas de plus de 30 blocs est un téléport : il ne compte pas.
                    if (pas < 30) f.distance += pas;
                }
                f.derniere = j.method_19538();
            }

            if (lisLesMains) {
                String arme = armeDe(j.method_6047());
                if (arme != null) { f.armeEnMain = arme; f.aEuUneArme = true; }
            }
            // The inventory scan every 40 ticks runs only until a weapon has been seen once,
            // because aEuUneArme never goes back to false.
            if (lisLesSacs && !f.aEuUneArme) {
                class_1661 inv = j.method_31548();
                for (int i = 0; i < inv.method_5439(); i++) {
                    if (armeDe(inv.method_5438(i)) != null) { f.aEuUneArme = true; break; }
                }
            }
        }
    }

    /** L'identifiant de base d'une ARME, ou null si la pile n'en est pas une. */
    private static String armeDe(class_1799 pile) {
        if (pile == null || pile.method_7960()) return null;
        String id = GunItem.gunId(pile);
        if (id == null) return null;
        String base = Guns.base(id);
        GunDef d = Guns.get(base);
        if (d != null && "melee".equals(d.famille())) return null; // le couteau ne sauve pas un joueur nu
        return base;
    }

    private static void fermeLaPartie(MinecraftServer s) {
        Partie p = courante;
        if (p == null) return;
        // courante is cleared first. A second phase-5 change, or any hook called after closing,
        // then finds no open Partie and does nothing.
        courante = null;

        p.nanoFin      = System.nanoTime();
        p.vivantsALaFin = Match.vivants();

        int[] fin = Mobilite.compteurs();
        for (int i = 0; i < p.mobilite.length; i++) p.mobilite[i] = fin[i] - p.mobilite0[i];
        p.reculs  = Mobilite.reculs()  - p.reculs0;
        p.paquets = Mobilite.paquets() - p.paquets0;

        FicheJoueur meilleur = null;
        for (Map.Entry<UUID, FicheJoueur> e : p.joueurs.entrySet()) {
            FicheJoueur f = e.getValue();
            // Match has the last word at close. A player it still counts alive is set back to
            // alive with place 1, even if polling had marked a death.
            if (Match.estVivant(e.getKey())) {
                f.vivant = true;
                f.place  = 1;
                // With no announced winner, the survivor with the most elims is chosen. The strict
                // comparison keeps the earliest registered player on a tie.
                if (meilleur == null || f.elims > meilleur.elims) meilleur = f;
            }
            // This is counted at close, so a weapon found late in the match still clears the
            // player.
            if (!f.aEuUneArme) p.sansArme++;
        }

        // A winner given through noteFin replaces that choice, whether or not Match counts that
        // player alive.
        FicheJoueur annonce = (p.vainqueurId == null) ? null : p.joueurs.get(p.vainqueurId);
        if (annonce != null) meilleur = annonce;
        if (meilleur != null) {
            p.vainqueur     = meilleur.nom;
            p.armeVainqueur = meilleur.armeEnMain.isEmpty() ? "mains nues" : meilleur.armeEnMain;
            p.elimsVainqueur = meilleur.elims;
            p.degatsVainqueur = meilleur.degats;
        }

        // On verse les armes dans le cumul global.
        for (Map.Entry<String, FicheArme> e : p.armes.entrySet()) {
            // Weapons merge under their base id, so the cumulative table sums every match.
            CUMUL.computeIfAbsent(e.getKey(), k -> new FicheArme()).absorbe(e.getValue());
        }

        // The per-match file is written right after this, so it exists even if the summary is
        // never reached.
        FAITES.add(p);

        // Le rapport de la partie est écrit dès sa fin, sans attendre la synthèse.
        ecris(dossier(s).resolve("partie-" + p.numero + ".txt"), rapportDePartie(p));

        BlastPunk.LOG.info("[Banc] partie {}/{} finie — vainqueur {} ({}), {} s de jeu, {} s reelles",
                p.numero, PARTIES_VOULUES, p.vainqueur, p.armeVainqueur,
                (horloge - p.tickDebut) / 20, (p.nanoFin - p.nanoDebut) / 1_000_000_000);

        // Reaching the requested count calls rendCompte with coupe set. termine then stops tick
        // from doing anything more.
        if (FAITES.size() >= PARTIES_VOULUES) rendCompte(s, true);
    }

    /** Écrit la synthèse du banc et, si demandé, coupe le serveur. */
    private static void rendCompte(MinecraftServer s, boolean coupe) {
        // This runs once. After a stop the bench triggered itself, or after the waiting cap, the
        // stopping hook finds termine set and writes nothing. A manual stop writes the summary
        // with coupe false, and the match in progress is not in FAITES, so it is left out.
        if (termine) return;
        termine = true;
        Path d = dossier(s);
        ecris(d.resolve("resume.md"), resume());
        ecris(d.resolve("armes.csv"), csvDesArmes());
        BlastPunk.LOG.info("[Banc] {} partie(s) mesuree(s) — voir {}", FAITES.size(), d);
        if (coupe && s != null) s.method_3747(false);
    }

    // ---------------------------------------------------------------- crochets

    /** Durée EXACTE d'une phase, en ticks de jeu. */
    public static void notePhase(byte phase, int ticks) {
        if (!ACTIF) return;
        abonne();
        Partie p = courante;
        if (p != null && phase >= 0 && phase < p.ticksPhase.length) p.ticksPhase[phase] = ticks;
    }

    /** Seconde de jeu où un joueur a touché le sol. */
    public static void noteAtterrissage(java.util.UUID joueur, int seconde) {
        if (!ACTIF) return;
        abonne();
        FicheJoueur f = fiche(joueur);
        if (f != null) f.secondeAtterrissage = seconde;
    }

    /**
     * Première arme d'un joueur, en secondes de jeu ; seule la première est retenue.
     * {@code secouru} vaut vrai quand l'arme vient du filet de secours, et non d'une pile
     * trouvée.
     */
    public static void notePremiereArme(java.util.UUID joueur, int secondes, boolean secouru) {
        if (!ACTIF) return;
        abonne();
        FicheJoueur f = fiche(joueur);
        if (f != null && f.secondePremiereArme < 0) {
            f.secondePremiereArme = secondes;
            f.armeSecourue        = secouru;
            f.aEuUneArme          = true;
        }
    }

    /** Une mort : sa cause, son tueur, et combien il reste de vivants. */
    public static void noteElimination(java.util.UUID mort, java.util.UUID tueur,
                                       String arme, int vivants, int seconde) {
        if (!ACTIF || mort == null) return;
        abonne();
        Partie p = courante;
        if (p == null) return;

        // La cause RETENUE prime sur celle du journal.
        String cause = causeDe(mort, arme);

        // The victim's cause is written here, so the later poll keeps it instead of "autre". The
        // place still comes from polling.
        FicheJoueur victime = p.joueurs.get(mort);
        if (victime != null) victime.cause = cause;

        // Deaths are stored in call order, with the seconde and vivants given by the caller. They
        // feed the chronology and the deaths-per-minute rate.
        p.morts.add(new int[]{ seconde, vivants });

        // "arme:" is five characters, so substring(5) leaves the base id: "arme:ak47" gives
        // "ak47".
        if (cause.startsWith("arme:")) {
            p.mortsArme++;
            String id = cause.substring(5);
            FicheArme a = ficheArme(id);
            if (a != null) {
                a.elims++;
                // Le TTK se lit ici, au coup de grâce, seulement si l'assaut en cours
                // était mené avec cette arme.
                Assaut as = ASSAUTS.get(mort);
                // TTK is counted only when the killing weapon is the assault's weapon. A first hit
                // at tick 1000 and a kill at tick 1030 add 30 ticks, which is read as 1.50 s.
                if (as != null && id.equals(as.arme)) {
                    a.ttkTicks   += Math.max(0, horloge - as.premierCoup);
                    a.ttkMesures++;
                }
            }
        } else if (cause.startsWith("zone") || cause.startsWith("saignement")) {
            p.mortsZone++;
        } else if (cause.startsWith("chute")) {
            p.mortsChute++;
        } else {
            p.mortsAutre++;
        }
        // The killer gets an elim whatever the cause, as long as the tueur UUID is given and
        // registered.
        FicheJoueur t = (tueur == null) ? null : p.joueurs.get(tueur);
        if (t != null) t.elims++;

        // Dropping the victim's assault and cause keeps them from applying to a later call for the
        // same UUID.
        ASSAUTS.remove(mort);
        CAUSES.remove(mort);
    }

    /** Un palier de zone commence : rayon, dégâts et joueurs dehors. */
    public static void notePalier(int palier, double rayon, int dehors, float dps, int seconde) {
        if (!ACTIF) return;
        abonne();
        Partie p = courante;
        if (p == null || palier < 0 || palier >= p.paliers.length) return;
        Palier pa = casePalier(p, palier);
        pa.dehors  = dehors;
        pa.dps     = dps;
        pa.seconde = seconde;
        // observeLesJoueurs may already have filled rayon and vivants for this palier, and those
        // first readings are kept. dehors, dps and seconde are always overwritten.
        if (pa.rayon == 0) pa.rayon = rayon;
        if (pa.vivants < 0) pa.vivants = Match.vivants();
    }

    /** Un largage est tombé, au palier donné. */
    public static void noteLargage(double x, double z, int palier) {
        if (!ACTIF) return;
        abonne();
        Partie p = courante;
        if (p == null) return;
        p.largages++;
        p.largagesParPalier.add(palier);
    }

    /** Un tirage de table de butin.
        {@code armes}/{@code objets} : ce que la table a EFFECTIVEMENT rendu. */
    public static void noteButin(String table, int richesse, int armes, int objets) {
        if (!ACTIF) return;
        abonne();
        Partie p = courante;
        if (p == null) return;
        String t = table == null ? "?" : table;
        Table e = p.butinParTable.computeIfAbsent(t, k -> new Table());
        e.tirages++;
        e.armes  += armes;
        e.objets += objets;
    }

    public static void noteFin(int numero, int secondes, java.util.UUID vainqueur, int joueurs) {
        if (!ACTIF) return;
        abonne();
        Partie p = courante;
        if (p == null) return;
        p.secondesAnnoncees = secondes;
        p.vainqueurId       = vainqueur;
    }

    public static void noteTir(class_3222 tireur, String armeId, int projectiles) {
        if (!ACTIF) return;
        abonne();
        FicheArme a = ficheArme(armeId);
        // With no open Partie, ficheArme returns null, so shots outside a match are not counted.
        if (a == null) return;
        a.coups++;
        // A shot reporting 0 or fewer projectiles still counts as one. Accuracy is hits over
        // projectiles: 8 pellets and 3 hits give 37.5 %.
        a.projectiles += Math.max(1, projectiles);
        compteTir(tireur, 0, Math.max(1, projectiles));
    }

    /** Compte les tirs d'un niveau d'esprit. {@code colonne} : 0 = projectiles partis, 1 = coups portés. */
    private static void compteTir(class_3222 tireur, int colonne, int combien) {
        Partie p = courante;
        if (p == null || tireur == null) return;
        FicheJoueur f = p.joueurs.get(tireur.method_5667());
        if (f == null || f.niveau.isEmpty()) return; // seuls les esprits sont mesurés ici
        // Column 0 is fed by noteTir and column 1 by noteTouche.
        p.tirsParNiveau.computeIfAbsent(f.niveau, k -> new int[2])[colonne] += combien;
    }

    public static void noteTouche(class_3222 tireur, String armeId, class_1309 cible,
                                  float degats, boolean tete) {
        if (!ACTIF) return;
        abonne();
        FicheArme a = ficheArme(armeId);
        if (a != null) {
            a.touches++;
            if (tete) a.tetes++;
            a.degats += degats;
            compteTir(tireur, 1, 1); // les PROJECTILES partis sont déjà noteTir ; ici on compte ce qui a PORTÉ
        }

        // Rattachement de la CAUSE à la victime : c'est elle qui permet d'attribuer la mort.
        Partie p = courante;
        if (p == null) return;
        if (tireur != null) {
            FicheJoueur f = p.joueurs.get(tireur.method_5667());
            if (f != null) f.degats += degats;
        }
        // Only player targets get a cause and an assault. Hits on other entities still count in
        // the weapon's hits and damage.
        if (cible instanceof class_3222 victime) {
            String id = base(armeId);
            marqueLaCause(victime.method_5667(), "arme:" + id);
            // Un nouvel assaut commence si l'arme ou le tireur change, ou après 3 s sans coup.
            Assaut as = ASSAUTS.get(victime.method_5667());
            // A null shooter always starts a fresh assault, since it can never match the stored
            // one. With ASSAUT_OUBLI at 60, a hit 61 ticks after the previous one restarts the TTK
            // clock from this hit.
            if (as == null || !id.equals(as.arme) || tireur == null
                    || !tireur.method_5667().equals(as.tireur)
                    || horloge - as.dernierCoup > ASSAUT_OUBLI) {
                as = new Assaut();
                as.tireur     = (tireur == null) ? null : tireur.method_5667();
                as.arme       = id;
                as.premierCoup = horloge;
                ASSAUTS.put(victime.method_5667(), as);
            }
            // dernierCoup moves on every hit, so the 60-tick window runs from the latest hit, not
            // the first.
            as.dernierCoup = horloge;
        }
    }

    /** Un chemin de mort qui n'est PAS une arme : zone, chute, saignement, abandon. */
    public static void noteCause(class_3222 victime, String cause) {
        if (!ACTIF || victime == null) return;
        abonne();
        marqueLaCause(victime.method_5667(), cause);
    }

    /** Victime mise à terre : compte pour l'arme de l'assaut en cours. */
    public static void noteAbattu(class_3222 victime) {
        if (!ACTIF || victime == null) return;
        abonne();
        // The downing is credited to the weapon of the assault on record for this victim, whatever
        // its age. With no assault, nothing is counted.
        Assaut as = ASSAUTS.get(victime.method_5667());
        if (as == null) return;
        FicheArme a = ficheArme(as.arme);
        if (a != null) a.abattus++;
    }

    public static void noteRamasse(class_3222 par, class_1799 pile) {
        if (!ACTIF) return;
        abonne();
        Partie p = courante;
        if (p == null) return;
        p.ramassages++;
        FicheJoueur f = (par == null) ? null : p.joueurs.get(par.method_5667());
        if (f != null) f.ramassages++;
    }

    public static void noteSoin(class_3222 par, String soinId) {
        if (!ACTIF) return;
        abonne();
        Partie p = courante;
        if (p == null) return;
        p.soins++;
        // Null or empty ids are grouped under "?".
        p.soinsParType.merge(soinId == null || soinId.isEmpty() ? "?" : soinId, 1, Integer::sum);
        FicheJoueur f = (par == null) ? null : p.joueurs.get(par.method_5667());
        if (f != null) f.soins++;
    }

    /** Un tick passé par un faux joueur dans un état. */
    public static void noteEtatBot(String etat) {
        if (!ACTIF) return;
        Partie p = courante;
        if (p == null) return;
        p.etatsBot.merge(etat, 1L, Long::sum);
    }

    /** Un geste de pillage d'un faux joueur, avec son issue. */
    public static void noteGesteBot(String geste) {
        if (!ACTIF) return;
        Partie p = courante;
        if (p == null) return;
        p.gestesBot.merge(geste, 1, Integer::sum);
    }

    public static void noteRelevage(class_3222 sauveur, class_3222 cible) {
        if (!ACTIF) return;
        abonne();
        Partie p = courante;
        if (p == null) return;
        p.relevages++;
        FicheJoueur f = (sauveur == null) ? null : p.joueurs.get(sauveur.method_5667());
        if (f != null) f.relevages++;
    }

    // ---------------------------------------------------------------- helpers de saisie

    private static FicheJoueur fiche(java.util.UUID joueur) {
        Partie p = courante;
        return (p == null || joueur == null) ? null : p.joueurs.get(joueur);
    }

    private static Palier casePalier(Partie p, int n) {
        if (p.paliers[n] == null) p.paliers[n] = new Palier();
        return p.paliers[n];
    }

    private static void marqueLaCause(java.util.UUID victime, String etiquette) {
        Cause c = CAUSES.computeIfAbsent(victime, u -> new Cause());
        c.etiquette = etiquette;
        c.quand     = horloge;
    }

    /** Cause retenue pour une victime : la dernière marquée si elle est récente, sinon celle
        du journal, sinon 'autre'. */
    private static String causeDe(java.util.UUID victime, String armeDuJournal) {
        Cause c = CAUSES.get(victime);
        // A marked cause wins only if it was marked within the last 200 ticks (10 s). A hit 201
        // ticks before death leaves the decision to the journal.
        if (c != null && c.etiquette != null && horloge - c.quand <= CAUSE_OUBLI) return c.etiquette;
        if (armeDuJournal == null || armeDuJournal.isEmpty()) return "autre";
        // These four journal names are kept as causes as they stand. Any other non-empty string is
        // taken as a weapon id and reduced to its base.
        if ("zone".equals(armeDuJournal) || "chute".equals(armeDuJournal)
                || "abandon".equals(armeDuJournal) || "saignement".equals(armeDuJournal)) {
            return armeDuJournal;
        }
        return "arme:" + base(armeDuJournal);
    }

    private static String base(String id) {
        if (id == null || id.isEmpty()) return "?";
        // The raw id is used when Guns gives no base, so an unknown weapon still gets its own row.
        String b = Guns.base(id);
        return (b == null || b.isEmpty()) ? id : b;
    }

    private static FicheArme ficheArme(String armeId) {
        Partie p = courante;
        if (p == null) return null;
        // Variants share one fiche under their base id, created on first use even for an id Guns
        // does not know.
        return p.armes.computeIfAbsent(base(armeId), k -> new FicheArme());
    }

    // ---------------------------------------------------------------- le rapport

    private static String rapportDePartie(Partie p) {
        StringBuilder b = new StringBuilder(8192);
        b.append("PARTIE ").append(p.numero).append(" / ").append(PARTIES_VOULUES);
        if (p.abregee) b.append("   (ABREGEE : plafond de duree atteint)");
        b.append('\n').append("=".repeat(78)).append("\n\n");

        // ---- les phases
        b.append("PHASES\n");
        b.append(gauche("  phase", 18)).append(droite("ticks", 10)).append(droite("jeu", 12)).append('\n');
        long total = 0;
        // Only phases 0 to 5 are listed and totalled here. ticksPhase has eight slots, and the
        // summary's duration column sums all eight.
        for (byte i = 0; i <= 5; i++) {
            long t = p.ticksPhase[i]; total += t;
            // Phase 5 normally stays at 0 because tick closes the Partie on the very tick the
            // phase appears. A 0 here is shown as not counted rather than as zero seconds.
            boolean nonMesurable = i == 5 && t == 0; // la fin sans durée notée n'est pas comptée
            b.append(gauche("  " + nomDePhase(i), 18))
                    .append(droite(nonMesurable ? "—" : String.valueOf(t), 10))
                    .append(droite(nonMesurable ? "non compte" : secondes(t), 12))
                    .append('\n');
        }
        b.append(gauche("  TOTAL", 18)).append(droite(String.valueOf(total), 10))
                .append(droite(secondes(total), 12)).append('\n');
        b.append(gauche("  temps reel", 18)).append(droite("", 10))
                .append(droite(String.format(Locale.FRANCE, "%.0f s", (p.nanoFin - p.nanoDebut) / 1e9), 12)).append('\n');
        b.append(gauche("  annonce par Match", 18)).append(droite("", 10))
                .append(droite(p.secondesAnnoncees < 0 ? "—" : p.secondesAnnoncees + ",0 s", 12)).append("\n\n");

        // ---- la MORTALITÉ
        b.append("COURBE DE MORTALITE — vivants a l'entree de chaque palier de zone\n");
        b.append(gauche("  palier", 10)).append(droite("rayon", 9)).append(droite("dps", 7))
                .append(droite("vivants", 9)).append(droite("dehors", 8)).append("   part\n");
        for (int i = 0; i < p.paliers.length; i++) {
            Palier pa = p.paliers[i];
            if (pa == null) continue;
            // A negative vivants, meaning never noted, draws an empty bar.
            b.append(gauche("  " + i, 10))
                    .append(droite(String.format(Locale.FRANCE, "%.0f", pa.rayon), 9))
                    .append(droite(pa.dps <= 0 ? "—" : String.format(Locale.FRANCE, "%.0f", pa.dps), 7))
                    .append(droite(pa.vivants < 0 ? "—" : String.valueOf(pa.vivants), 9))
                    .append(droite(pa.dehors < 0 ? "—" : String.valueOf(pa.dehors), 8))
                    .append("   ").append(barre(Math.max(pa.vivants, 0), p.inscrits))
                    .append('\n');
        }
        b.append(gauche("  fin", 10)).append(droite("", 9)).append(droite("", 7))
                .append(droite(String.valueOf(p.vivantsALaFin), 9)).append("\n\n");

        // ---- le temporel : QUAND ça tombe, pas seulement combien il en reste
        b.append("CHRONOLOGIE DES MORTS\n");
        b.append(gauche("  seconde", 12)).append(droite("vivants", 9)).append("   part\n");
        for (int[] m : p.morts) {
            b.append(gauche("  " + m[0] + " s", 12)).append(droite(String.valueOf(m[1]), 9))
                    .append("   ").append(barre(m[1], p.inscrits)).append('\n');
        }
        if (p.morts.isEmpty()) b.append("  (aucune mort enregistree)\n");
        b.append(gauche("  ecart", 12)).append(droite(ecartDesMorts(p), 9)).append("\n\n");

        if (!p.largagesParPalier.isEmpty()) {
            b.append("LARGAGES\n");
            for (int palier : p.largagesParPalier) b.append(gauche("  au palier " + palier, 22)).append('\n');
            b.append('\n');
        }

        // ---- par cause
        b.append("MORTS PAR CAUSE\n");
        b.append(gauche("  arme", 18)).append(droite(String.valueOf(p.mortsArme), 8)).append('\n');
        b.append(gauche("  zone", 18)).append(droite(String.valueOf(p.mortsZone), 8)).append('\n');
        b.append(gauche("  chute", 18)).append(droite(String.valueOf(p.mortsChute), 8)).append('\n');
        b.append(gauche("  autre", 18)).append(droite(String.valueOf(p.mortsAutre), 8)).append("\n\n");

        // ---- les armes
        b.append("ARMES\n").append(enteteArmes());
        for (Map.Entry<String, FicheArme> e : trie(p.armes)) b.append(ligneArme(e.getKey(), e.getValue()));
        b.append('\n');

        // ---- le butin : CE QUI TOMBE, puis ce qui se ramasse
        b.append("BUTIN\n");
        // Par table : tirages, armes et objets rendus.
        for (Map.Entry<String, Table> e : p.butinParTable.entrySet()) {
            Table t = e.getValue();
            b.append(gauche("  table " + e.getKey(), 22))
                    .append(droite(String.valueOf(t.tirages), 8)).append(" tirages, ")
                    .append(t.armes).append(" armes, ").append(t.objets).append(" objets\n");
        }
        b.append(gauche("  largages", 22)).append(droite(String.valueOf(p.largages), 8)).append('\n');
        b.append(gauche("  objets ramasses", 22)).append(droite(String.valueOf(p.ramassages), 8)).append('\n');
        double sans = part(p.sansArme, p.inscrits);
        b.append(gauche("  finis sans arme", 22)).append(droite(String.valueOf(p.sansArme), 8))
                .append(" / ").append(p.inscrits).append("   ")
                .append(String.format(Locale.FRANCE, "%.1f %%", sans))
                .append(sans > SEUIL_SANS_ARME ? "   <-- SEUIL DEPASSE (10 %)" : "").append('\n');
        b.append(gauche("  1re arme, moyenne", 22)).append(droite(moyennePremiereArme(p), 8)).append('\n');
        b.append(gauche("  dont filet de secours", 22))
                .append(droite(String.valueOf(compte(p, true)), 8)).append('\n');
        b.append(gauche("  atterrissage moyen", 22))
                .append(droite(moyenneAtterrissage(p), 8)).append("\n\n");

        // ---- les soins et les relevages
        b.append("SOINS ET SECOURS\n");
        b.append(gauche("  soins utilises", 22)).append(droite(String.valueOf(p.soins), 8)).append('\n');
        for (Map.Entry<String, Integer> e : p.soinsParType.entrySet()) {
            b.append(gauche("    " + e.getKey(), 22)).append(droite(String.valueOf(e.getValue()), 8)).append('\n');
        }
        b.append(gauche("  relevages", 22)).append(droite(String.valueOf(p.relevages), 8)).append('\n');
        b.append(gauche("  distance moyenne", 22))
                .append(droite(String.format(Locale.FRANCE, "%.0f", distanceMoyenne(p)), 8))
                .append(" blocs\n\n");

        // ---- ce que font les bots de leur temps
        if (!p.etatsBot.isEmpty() || !p.gestesBot.isEmpty()) {
            b.append("VIE DES BOTS\n");
            long ticksBot = 0;
            for (long t : p.etatsBot.values()) ticksBot += t;
            List<Map.Entry<String, Long>> etats = new ArrayList<>(p.etatsBot.entrySet());
            etats.sort((a, c) -> Long.compare(c.getValue(), a.getValue()));
            for (Map.Entry<String, Long> e : etats) {
                b.append(gauche("  " + e.getKey(), 22)).append(droite(String.valueOf(e.getValue()), 8))
                        .append(droite(String.format(Locale.FRANCE, "%.0f %%",
                                ticksBot == 0 ? 0 : 100.0 * e.getValue() / ticksBot), 7)).append('\n');
            }
            for (Map.Entry<String, Integer> e : p.gestesBot.entrySet()) {
                b.append(gauche("  " + e.getKey(), 22)).append(droite(String.valueOf(e.getValue()), 8)).append('\n');
            }
            b.append('\n');
        }

        // ---- la mobilité, et les reculs du serveur
        b.append("MOBILITE\n");
        String[] noms = { "  sauts", "  glissades", "  agrippements", "  roulades", "  gestes refuses" };
        for (int i = 0; i < noms.length; i++) {
            b.append(gauche(noms[i], 22)).append(droite(String.valueOf(p.mobilite[i]), 8)).append('\n');
        }
        b.append(gauche("  paquets juges", 22)).append(droite(String.valueOf(p.paquets), 8)).append('\n');
        b.append(gauche("  reculs serveur", 22)).append(droite(String.valueOf(p.reculs), 8))
                .append(p.paquets == 0 ? "   (aucun paquet : rien n'a pu etre juge)"
                        : p.reculs == 0 ? "   (attendu : 0)"
                        : "   <<< LE SOCLE NE TIENT PAS").append("\n\n");

        // ---- le vainqueur
        b.append("VAINQUEUR\n")
                .append("  ").append(p.vainqueur).append("  —  ").append(p.armeVainqueur)
                .append("  —  ").append(p.elimsVainqueur).append(" elims  —  ")
                .append(String.format(Locale.FRANCE, "%.0f", p.degatsVainqueur)).append(" degats\n\n");

        // ---- les joueurs
        b.append("JOUEURS\n");
        b.append(gauche("  place", 9)).append(gauche("nom", 14)).append(gauche("genre", 8))
                .append(droite("elims", 7)).append(droite("degats", 9))
                .append(droite("dist", 8)).append(droite("ramas.", 8))
                .append(droite("soins", 7))
                .append("  ").append(gauche("arme", 16)).append("cause\n");
        List<FicheJoueur> classement = new ArrayList<>(p.joueurs.values());
        // Place 0 means the player was neither seen dead nor alive at close. Such players sort
        // last and print "?".
        classement.sort((a, c) -> Integer.compare(a.place == 0 ? 999 : a.place,
                                                  c.place == 0 ? 999 : c.place));
        for (FicheJoueur f : classement) {
            b.append(gauche("  " + (f.place == 0 ? "?" : String.valueOf(f.place)), 9))
                    .append(gauche(f.nom, 14))
                    .append(gauche(f.bot ? "bot" : "joueur", 8))
                    .append(droite(String.valueOf(f.elims), 7))
                    .append(droite(String.format(Locale.FRANCE, "%.0f", f.degats), 9))
                    .append(droite(String.format(Locale.FRANCE, "%.0f", f.distance), 8))
                    .append(droite(String.valueOf(f.ramassages), 8))
                    .append(droite(String.valueOf(f.soins), 7))
                    .append("  ").append(gauche(f.armeEnMain.isEmpty() ? "—" : f.armeEnMain, 16))
                    .append(f.cause.isEmpty() ? (f.place == 1 ? "vainqueur" : "") : f.cause)
                    .append('\n');
        }
        return b.toString();
    }

    private static String resume() {
        StringBuilder b = new StringBuilder(12288);
        b.append("# Banc d'essai BlastPunk\n\n");
        b.append(FAITES.size()).append(" partie(s) mesuree(s) sur ").append(PARTIES_VOULUES).append(" demandee(s)");
        if (FAITES.size() < PARTIES_VOULUES) b.append(" — **banc interrompu**");
        b.append(".\n\n");
        b.append("Reglages : `-Dblastpunk.banc=").append(PARTIES_VOULUES).append("`, ")
                .append(BOTS_VOULUS).append(" faux joueurs, ").append(TICKS_PAR_PALIER)
                .append(" ticks par demi-palier de zone")
                .append(System.getProperty("blastpunk.vite") == null ? "" : ", horloge acceleree")
                .append(".\n\n");

        if (FAITES.isEmpty()) {
            b.append("_Aucune partie n'est allee au bout : rien a resumer._\n");
            return b.toString();
        }

        // ---- les parties
        b.append("## Les parties\n\n");
        b.append("| # | inscrits | duree jeu | duree reelle | morts arme | zone | chute | autre |")
                .append(" sans arme | vainqueur | son arme | ses elims |\n");
        b.append("|---:|---:|---:|---:|---:|---:|---:|---:|---:|---|---|---:|\n");
        for (Partie p : FAITES) {
            long t = 0; for (long v : p.ticksPhase) t += v;
            b.append("| ").append(p.numero)
                    .append(" | ").append(p.inscrits)
                    .append(" | ").append(secondes(t))
                    .append(" | ").append(String.format(Locale.FRANCE, "%.0f s", (p.nanoFin - p.nanoDebut) / 1e9))
                    .append(" | ").append(p.mortsArme)
                    .append(" | ").append(p.mortsZone)
                    .append(" | ").append(p.mortsChute)
                    .append(" | ").append(p.mortsAutre)
                    .append(" | ").append(p.sansArme).append('/').append(p.inscrits)
                    .append(" | ").append(p.vainqueur)
                    .append(" | ").append(p.armeVainqueur)
                    .append(" | ").append(p.elimsVainqueur).append(" |\n");
        }
        b.append('\n');

        // ---- la courbe moyenne
        b.append("## La courbe de mortalite, moyenne\n\n");
        b.append("Vivants a l'entree de chaque palier de zone. C'est elle qui dit si la partie\n")
                .append("traine au milieu (courbe plate) ou si elle s'effondre (marche d'escalier).\n\n");
        b.append("| palier | vivants (moyenne) | part des inscrits | dehors (moyenne) |\n");
        b.append("|---:|---:|---:|---:|\n");
        for (int i = 0; i < 16; i++) {
            int somme = 0, n = 0, inscrits = 0;
            int dehors = 0, nd = 0;
            for (Partie p : FAITES) {
                Palier pa = (i < p.paliers.length) ? p.paliers[i] : null;
                if (pa == null) continue;
                // The share is pooled: 12 alive of 16 and 8 of 16 give 20 of 32, about 63 %, not
                // an average of percentages. Only matches where vivants was noted add to inscrits.
                if (pa.vivants >= 0) { somme += pa.vivants; inscrits += p.inscrits; n++; }
                if (pa.dehors >= 0) { dehors += pa.dehors; nd++; }
            }
            if (n == 0 && nd == 0) continue;
            b.append("| ").append(i)
                    .append(" | ").append(n == 0 ? "—" : String.format(Locale.FRANCE, "%.1f", (double) somme / n))
                    .append(" | ").append(inscrits == 0 ? "—" : String.format(Locale.FRANCE, "%.0f %%", 100.0 * somme / inscrits))
                    .append(" | ").append(nd == 0 ? "—" : String.format(Locale.FRANCE, "%.1f", (double) dehors / nd))
                    .append(" |\n");
        }
        b.append('\n');

        // ---- le TEMPOREL : quand les morts tombent
        b.append("## Quand on meurt\n\n");
        b.append("La courbe par palier dit combien il reste ; celle-ci dit quand. Deux parties\n")
                .append("qui finissent au meme decompte ne se jouent pas pareil selon que les morts\n")
                .append("tiennent dans les trente premieres secondes ou s'etalent sur dix minutes.\n\n");
        b.append("| # | 1re mort | derniere mort | morts | morts / min de partie |\n");
        b.append("|---:|---:|---:|---:|---:|\n");
        for (Partie p : FAITES) {
            // The rate uses phase 4 ticks only, at 1200 ticks per minute, while deaths from any
            // phase count in the numerator.
            double minutes = p.ticksPhase[4] / 1200.0;
            b.append("| ").append(p.numero)
                    .append(" | ").append(p.morts.isEmpty() ? "—" : p.morts.get(0)[0] + " s")
                    .append(" | ").append(p.morts.isEmpty() ? "—" : p.morts.get(p.morts.size() - 1)[0] + " s")
                    .append(" | ").append(p.morts.size())
                    .append(" | ").append(minutes <= 0 ? "—" : String.format(Locale.FRANCE, "%.1f", p.morts.size() / minutes))
                    .append(" |\n");
        }
        b.append('\n');

        // ---- les phases moyennes
        b.append("## Les phases, moyenne\n\n| phase | ticks | duree de jeu |\n|---|---:|---:|\n");
        for (byte i = 0; i <= 5; i++) {
            long somme = 0;
            for (Partie p : FAITES) somme += p.ticksPhase[i];
            // FAITES holds at least one match here, since the empty case returned above. Integer
            // division drops the fraction of a tick.
            long moy = somme / FAITES.size();
            b.append("| ").append(nomDePhase(i))
                    .append(" | ").append(moy)
                    .append(" | ").append(secondes(moy))
                    .append(" |\n");
        }
        b.append('\n');

        // ---- les armes en cumulé
        b.append("## Les armes, cumulees\n\n");
        b.append("`prec.` = impacts / projectiles partis. `TTK` = temps moyen entre le premier\n")
                .append("coup d'un assaut et la mort de la cible, cette arme-la et pas une autre.\n\n");
        b.append("| arme | famille | coups | touches | prec. | tetes | degats | deg./coup |")
                .append(" elims | abattus | TTK |\n");
        b.append("|---|---|---:|---:|---:|---:|---:|---:|---:|---:|---:|\n");
        for (Map.Entry<String, FicheArme> e : trie(CUMUL)) {
            FicheArme a = e.getValue();
            GunDef d = Guns.get(e.getKey());
            b.append("| ").append(e.getKey())
                    .append(" | ").append(d == null ? "?" : d.famille())
                    .append(" | ").append(a.coups)
                    .append(" | ").append(a.touches)
                    .append(" | ").append(String.format(Locale.FRANCE, "%.0f %%", part(a.touches, a.projectiles)))
                    .append(" | ").append(a.tetes)
                    .append(" | ").append(String.format(Locale.FRANCE, "%.0f", a.degats))
                    .append(" | ").append(String.format(Locale.FRANCE, "%.1f", a.coups == 0 ? 0 : a.degats / a.coups))
                    .append(" | ").append(a.elims)
                    .append(" | ").append(a.abattus)
                    .append(" | ").append(ttk(a))
                    .append(" |\n");
        }
        b.append('\n');

        // ---- les armes du catalogue qui n'ont jamais tiré
        b.append("## Les armes jamais vues\n\n");
        b.append("Une arme du catalogue qui ne tire jamais n'est ni trop forte ni trop faible :\n")
                .append("elle est introuvable, ou injouable. C'est le premier defaut a corriger,\n")
                .append("avant tout reglage de chiffre.\n\n");
        List<String> muettes = new ArrayList<>();
        for (GunDef d : Guns.bases()) {
            FicheArme a = CUMUL.get(d.id());
            if (a == null || a.coups == 0) muettes.add(d.id());
        }
        b.append(muettes.isEmpty() ? "_Aucune : toutes les armes du catalogue ont tire._" : String.join(", ", muettes))
                .append("\n\n");

        // ---- ce que les bots font de leur temps
        b.append("## Ce que les bots font de leur temps\n\n");
        b.append("Un etat qui mange la partie explique tout le reste : on ne pille pas en\n")
                .append("courant vers le centre, et on ne se soigne pas sans avoir pille.\n\n");
        // A double count keeps the per-match averages fractional: 7 over 2 matches gives 3.5, not
        // 3.
        double parties = FAITES.size();
        Map<String, Long> etats = new LinkedHashMap<>();
        Map<String, Integer> gestes = new LinkedHashMap<>();
        for (Partie p : FAITES) {
            p.etatsBot.forEach((k, v) -> etats.merge(k, v, Long::sum));
            p.gestesBot.forEach((k, v) -> gestes.merge(k, v, Integer::sum));
        }
        if (etats.isEmpty()) {
            b.append("_Aucun faux joueur n'a pense : rien a dire._\n\n");
        } else {
            long totalEtats = 0;
            for (long t : etats.values()) totalEtats += t;
            b.append("| etat | ticks / partie | part du temps |\n|---|---:|---:|\n");
            List<Map.Entry<String, Long>> lignes = new ArrayList<>(etats.entrySet());
            lignes.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
            for (Map.Entry<String, Long> e : lignes) {
                b.append("| `").append(e.getKey())
                        .append("` | ").append(String.format(Locale.FRANCE, "%.0f", e.getValue() / parties))
                        .append(" | ").append(String.format(Locale.FRANCE, "%.1f %%", 100.0 * e.getValue() / totalEtats))
                        .append(" |\n");
            }
            b.append('\n');
        }
        if (!gestes.isEmpty()) {
            b.append("| geste de pillage | par partie |\n|---|---:|\n");
            for (Map.Entry<String, Integer> e : gestes.entrySet()) {
                b.append("| `").append(e.getKey())
                        .append("` | ").append(String.format(Locale.FRANCE, "%.1f", e.getValue() / parties))
                        .append(" |\n");
            }
            b.append('\n');
        }

        // ---- la mobilité moyenne
        b.append("## La mobilite\n\n");
        b.append("Les gestes sont declenches par le CLIENT d'un vrai joueur : les faux\n")
                .append("joueurs tournent sans `playerTick`, donc sans gravite ni collision, et\n")
                .append("ne recoivent pas le kit (voir MOBILITE.md section 5). Sur un banc sans\n")
                .append("client, les quatre premieres lignes valent donc zero, et c'est normal.\n")
                .append("La cinquieme, non : un recul, c'est le serveur qui repousse un joueur a\n")
                .append("sa derniere position valide. **Elle doit valoir zero.**\n\n")
                .append("Ce que les faux joueurs ont recu, en revanche, c'est la PORTEE\n")
                .append("VERTICALE du saut haut : 2,232 blocs, le chiffre mesure sur un vrai\n")
                .append("joueur. Sans elle, un muret de deux blocs que le joueur saute etait\n")
                .append("pour eux un mur, et la carte se coupait en deux le long de chaque\n")
                .append("marche. Ca se lit dans `pas.franchi` de la section pillage : zero y\n")
                .append("veut dire que contourner a toujours suffi, pas que le code dort.\n\n");
        int[] mob = new int[5];
        int reculsTotal = 0; long paquetsTotal = 0;
        for (Partie p : FAITES) {
            for (int i = 0; i < mob.length; i++) mob[i] += p.mobilite[i];
            reculsTotal  += p.reculs;
            paquetsTotal += p.paquets;
        }
        b.append("| mesure | par partie | total |\n|---|---:|---:|\n");
        String[] cles = { "sauts", "glissades", "agrippements", "roulades", "gestes refuses" };
        for (int i = 0; i < cles.length; i++) {
            b.append("| ").append(cles[i])
                    .append(" | ").append(String.format(Locale.FRANCE, "%.1f", (double) mob[i] / parties))
                    .append(" | ").append(mob[i]).append(" |\n");
        }
        b.append("| paquets de deplacement juges | ")
                .append(String.format(Locale.FRANCE, "%.0f", (double) paquetsTotal / parties))
                .append(" | ").append(paquetsTotal).append(" |\n");
        b.append("| **reculs serveur** | ")
                .append(String.format(Locale.FRANCE, "%.1f", (double) reculsTotal / parties))
                .append(" | **").append(reculsTotal).append("** |\n\n");
        b.append(paquetsTotal == 0
                ? "_Aucun paquet de deplacement n'a ete juge : le banc n'a pas de vrai client,\n"
                  + "donc il ne peut RIEN dire du socle. Ce zero-la ne vaut que comme preuve\n"
                  + "que le mixin est charge et que rien n'a casse._\n\n"
                : reculsTotal == 0
                  ? "_Le serveur n'a repousse personne sur " + paquetsTotal + " paquets : le socle tient._\n\n"
                  : "_**Le serveur a repousse un joueur " + reculsTotal + " fois sur " + paquetsTotal
                          + " paquets.** Le socle ne tient pas : relire\n"
                          + "MOBILITE.md section 1 avant d'ajouter un geste._\n\n");

        // ---- la précision par niveau d'esprit
        Map<String, int[]> niveaux = new LinkedHashMap<>();
        for (Partie p : FAITES) p.tirsParNiveau.forEach((k, v) -> {
            int[] c = niveaux.computeIfAbsent(k, x -> new int[2]);
            c[0] += v[0]; c[1] += v[1];
        });
        if (!niveaux.isEmpty()) {
            b.append("## La precision, par niveau de bot\n\n");
            b.append("Une precision moyenne ne veut rien dire : si la recrue et le redoutable\n")
                    .append("tirent pareil, les trois niveaux n'existent que sur le papier.\n\n");
            b.append("| niveau | projectiles | touches | precision |\n|---|---:|---:|---:|\n");
            // Only these three level names are printed; counts under any other name are gathered
            // but not shown.
            for (String nom : new String[]{ "RECRUE", "HABITUE", "REDOUTABLE" }) {
                int[] c = niveaux.get(nom);
                if (c == null) continue;
                b.append("| ").append(nom)
                        .append(" | ").append(c[0])
                        .append(" | ").append(c[1])
                        .append(" | ").append(String.format(Locale.FRANCE, "%.1f %%", c[0] == 0 ? 0.0 : 100.0 * c[1] / c[0]))
                        .append(" |\n");
            }
            b.append('\n');
        }

        // ---- le butin
        b.append("## Le butin\n\n| mesure | valeur |\n|---|---:|\n");
        int ramassages = 0, soins = 0, relevages = 0, sansArme = 0, inscrits = 0, largages = 0;
        double distance = 0;
        Map<String, Table> tables = new LinkedHashMap<>();
        for (Partie p : FAITES) {
            ramassages += p.ramassages;
            soins      += p.soins;
            relevages  += p.relevages;
            sansArme   += p.sansArme;
            inscrits   += p.inscrits;
            largages   += p.largages;
            // This averages each match's own average, so every match weighs the same whatever its
            // head count.
            distance   += distanceMoyenne(p);
            for (Map.Entry<String, Table> e : p.butinParTable.entrySet()) {
                Table t = tables.computeIfAbsent(e.getKey(), k -> new Table());
                t.tirages += e.getValue().tirages; t.armes += e.getValue().armes; t.objets += e.getValue().objets;
            }
        }
        double n = FAITES.size();
        // Par table : tirages par partie, et armes rendues par tirage.
        for (Map.Entry<String, Table> e : tables.entrySet()) {
            b.append("| table `").append(e.getKey()).append("` ouverte par partie | ")
                    .append(String.format(Locale.FRANCE, "%.1f", e.getValue().tirages / n)).append(" |\n");
            b.append("| … armes par tirage | ")
                    .append(String.format(Locale.FRANCE, "%.2f",
                            e.getValue().tirages == 0 ? 0.0 : (double) e.getValue().armes / e.getValue().tirages))
                    .append(" |\n");
        }
        b.append("| largages par partie | ").append(String.format(Locale.FRANCE, "%.1f", largages / n)).append(" |\n");
        b.append("| objets ramasses par partie | ").append(String.format(Locale.FRANCE, "%.1f", ramassages / n)).append(" |\n");
        b.append("| soins utilises par partie | ").append(String.format(Locale.FRANCE, "%.1f", soins / n)).append(" |\n");
        b.append("| relevages par partie | ").append(String.format(Locale.FRANCE, "%.1f", relevages / n)).append(" |\n");
        b.append("| distance moyenne parcourue | ").append(String.format(Locale.FRANCE, "%.0f blocs", distance / n)).append(" |\n");
        b.append("| **joueurs finis SANS arme** | **")
                .append(String.format(Locale.FRANCE, "%.1f %%", part(sansArme, inscrits))).append("** |\n\n");
        if (part(sansArme, inscrits) > SEUIL_SANS_ARME) {
            b.append("> Au-dessus de 10 %, le butin est trop rare : trop de joueurs traversent la\n")
                    .append("> partie sans avoir jamais eu de quoi se battre.\n\n");
        }
        return b.toString();
    }

    /** Les armes en cumulé, une ligne par arme : pour l'équilibrage, ouvrable dans un tableur. */
    private static String csvDesArmes() {
        StringBuilder b = new StringBuilder(8192);
        b.append("arme,famille,rarete_mini,munition,coups,projectiles,touches,precision,tetes,");
        b.append("degats,degats_par_coup,elims,abattus,ttk_secondes,dps_theorique,parties\n");

        // On parcourt d'abord le CATALOGUE : une arme qui apparaît ici avec des zéros n'a
        // JAMAIS servi, et c'est une donnée aussi importante qu'un écart de taux de touche.
        List<String> vus = new ArrayList<>();
        // The catalogue goes first, so a weapon that never fired still gets a row of zeros.
        for (GunDef d : Guns.bases()) {
            vus.add(d.id());
            b.append(ligneCsv(d.id(), d, CUMUL.get(d.id())));
        }
        // Puis ce qui a tiré sans être au catalogue.
        for (Map.Entry<String, FicheArme> e : CUMUL.entrySet()) {
            // Ids already written from the catalogue are skipped, so no weapon appears twice.
            if (vus.contains(e.getKey())) continue;
            b.append(ligneCsv(e.getKey(), Guns.get(e.getKey()), e.getValue()));
        }
        return b.toString();
    }

    private static String ligneCsv(String id, GunDef d, FicheArme a) {
        FicheArme v = (a == null) ? new FicheArme() : a;
        StringBuilder b = new StringBuilder(160);
        b.append(id).append(',');
        b.append(d == null ? "?" : d.famille()).append(',');
        b.append(d == null ? "?" : d.rarete().id).append(',');
        b.append(d == null ? -1 : (int) d.typeMunition()).append(',');
        b.append(v.coups).append(',');
        b.append(v.projectiles).append(',');
        b.append(v.touches).append(',');
        // The CSV uses Locale.ROOT for a decimal point. Locale.FRANCE would write a decimal comma
        // and split the column.
        b.append(String.format(Locale.ROOT, "%.4f", v.projectiles == 0 ? 0.0 : (double) v.touches / v.projectiles)).append(',');
        b.append(v.tetes).append(',');
        b.append(String.format(Locale.ROOT, "%.2f", v.degats)).append(',');
        b.append(String.format(Locale.ROOT, "%.2f", v.coups == 0 ? 0.0 : v.degats / v.coups)).append(',');
        b.append(v.elims).append(',');
        b.append(v.abattus).append(',');
        // Seconds assume 20 ticks each: 90 ticks over 2 kills gives 2.250. horloge counts server
        // ticks, so under a sped-up clock this stays game time, not real time.
        b.append(String.format(Locale.ROOT, "%.3f", v.ttkMesures == 0 ? 0.0 : v.ttkTicks / (20.0 * v.ttkMesures))).append(',');
        b.append(String.format(Locale.ROOT, "%.2f", d == null ? 0.0 : d.dps())).append(',');
        b.append(FAITES.size()).append('\n');
        return b.toString();
    }

    // ---------------------------------------------------------------- configuration

    private static void regleLaCadence(MinecraftServer s) {
        // `-Dblastpunk.vite=N` accélère l'horloge du serveur : x10 si la valeur n'est pas
        // un nombre supérieur à 1, borné à x40.
        String v = System.getProperty("blastpunk.vite");
        if (v == null || s == null) return;
        // Any value not above 1, or not a number, gives x10, and the result is clamped to 40. "4"
        // gives 80 ticks per second and "100" gives 800.
        float mult = 10f;
        try {
            float lu = Float.parseFloat(v.trim());
            if (lu > 1f) mult = lu;
        } catch (NumberFormatException ignored) {}
        mult = Math.max(1f, Math.min(40f, mult));
        // The value passed is 20 × mult, the same figure the log line reports.
        s.method_54833().method_54671(20f * mult);
        BlastPunk.LOG.info("[Banc] horloge du serveur a x{} ({} ticks par seconde reelle)", mult, 20f * mult);
    }

    private static Path dossier(MinecraftServer s) {
        // Without a server, the files go to a banc folder under the working directory.
        Path racine = (s == null) ? Path.of(".") : s.method_3831();
        return racine.resolve("banc");
    }

    private static void ecris(Path fichier, String texte) {
        try {
            Path parent = fichier.getParent();
            if (parent != null) Files.createDirectories(parent);
            // Files.writeString replaces any file of the same name, so a new run overwrites
            // earlier reports. Failures are only logged, so a write error does not interrupt the
            // tick or the shutdown.
            Files.writeString(fichier, texte);
        } catch (Exception e) {
            BlastPunk.LOG.error("[Banc] impossible d'ecrire {} : {}", fichier, e.toString());
        }
    }

    private static int lit(String propriete, int defaut, int mini, int maxi) {
        String v = System.getProperty(propriete);
        if (v == null) return defaut;
        // An out-of-range number is clamped, and a non-number gives the default. With bounds
        // 1..999, "0" gives 1, "5000" gives 999 and "abc" gives the default.
        try { return Math.max(mini, Math.min(maxi, Integer.parseInt(v.trim()))); }
        catch (NumberFormatException e) { return defaut; }
    }

    // ---------------------------------------------------------------- stats

    private static double distanceMoyenne(Partie p) {
        if (p.joueurs.isEmpty()) return 0;
        double somme = 0;
        for (FicheJoueur f : p.joueurs.values()) somme += f.distance;
        return somme / p.joueurs.size();
    }

    private static String moyennePremiereArme(Partie p) {
        int somme = 0, n = 0;
        for (FicheJoueur f : p.joueurs.values()) {
            if (f.secondePremiereArme < 0) continue;
            somme += f.secondePremiereArme; n++;
        }
        return n == 0 ? "—" : String.format(Locale.FRANCE, "%.0f s", (double) somme / n);
    }

    /** Seconde moyenne d'atterrissage, sur les joueurs dont elle est connue. */
    private static String moyenneAtterrissage(Partie p) {
        int somme = 0, n = 0;
        for (FicheJoueur f : p.joueurs.values()) {
            if (f.secondeAtterrissage < 0) continue;
            somme += f.secondeAtterrissage; n++;
        }
        return n == 0 ? "—" : String.format(Locale.FRANCE, "%.0f s", (double) somme / n);
    }

    /** Combien ont eu une première arme notée, selon qu'elle vient du filet de secours ou non. */
    private static int compte(Partie p, boolean secourus) {
        int n = 0;
        for (FicheJoueur f : p.joueurs.values()) {
            if (f.secondePremiereArme >= 0 && f.armeSecourue == secourus) n++;
        }
        return n;
    }

    private static double part(int n, int total) {
        // A total of 0 or less gives 0 % instead of dividing.
        return total <= 0 ? 0 : 100.0 * n / total;
    }

    /** "première→dernière" : à quelles secondes les morts sont tombées. */
    private static String ecartDesMorts(Partie p) {
        if (p.morts.isEmpty()) return "—";
        int premiere = Integer.MAX_VALUE, derniere = Integer.MIN_VALUE;
        // The minimum and maximum are searched for, since the caller's seconds need not arrive in
        // order. The summary table uses first and last in list order instead.
        for (int[] m : p.morts) { if (m[0] < premiere) premiere = m[0]; if (m[0] > derniere) derniere = m[0]; }
        return premiere + "→" + derniere;
    }

    private static String ttk(FicheArme a) {
        return (a.ttkMesures == 0) ? "—"
                : String.format(Locale.FRANCE, "%.2f s", a.ttkTicks / (20.0 * a.ttkMesures));
    }

    private static List<Map.Entry<String, FicheArme>> trie(Map<String, FicheArme> m) {
        List<Map.Entry<String, FicheArme>> out = new ArrayList<>(m.entrySet());
        // Most elims come first. The sort is stable, so ties keep insertion order.
        out.sort((a, b) -> Integer.compare(b.getValue().elims, a.getValue().elims));
        return out;
    }

    private static String enteteArmes() {
        return gauche("  arme", 18) + droite("coups", 8) + droite("touches", 9)
                + droite("prec.", 8) + droite("tetes", 7) + droite("degats", 9)
                + droite("elims", 7) + droite("TTK", 10) + "\n";
    }

    private static String ligneArme(String id, FicheArme a) {
        return gauche("  " + id, 18) + droite(String.valueOf(a.coups), 8)
                + droite(String.valueOf(a.touches), 9)
                + droite(String.format(Locale.FRANCE, "%.0f %%", part(a.touches, a.projectiles)), 8)
                + droite(String.valueOf(a.tetes), 7)
                + droite(String.format(Locale.FRANCE, "%.0f", a.degats), 9)
                + droite(String.valueOf(a.elims), 7)
                + droite(ttk(a), 10) + "\n";
    }

    private static String nomDePhase(byte p) {
        return switch (p) {
            case 0  -> "attente";
            case 1  -> "embarquement";
            case 2  -> "avion";
            case 3  -> "chute";
            case 4  -> "partie";
            case 5  -> "fin";
            default -> "?";
        };
    }

    private static String secondes(long ticks) {
        return String.format(Locale.FRANCE, "%.1f s", ticks / 20.0);
    }

    private static String barre(int n, int total) {
        if (total <= 0) return "";
        // The bar has 20 cells: 12 of 16 rounds to 15 '#' then 5 '.'. An n above total is capped
        // at 20.
        int pleins = Math.max(0, Math.min(20, Math.round(20f * n / total)));
        return "#".repeat(pleins) + ".".repeat(20 - pleins);
    }

    private static String gauche(String s, int n) {
        String t = (s == null) ? "" : s;
        // Longer strings are cut to the width, so a 20-character name in the 14-wide column loses
        // its last 6 characters.
        return t.length() >= n ? t.substring(0, n) : t + " ".repeat(n - t.length());
    }

    private static String droite(String s, int n) {
        String t = (s == null) ? "" : s;
        return t.length() >= n ? t.substring(0, n) : " ".repeat(n - t.length()) + t;
    }
}

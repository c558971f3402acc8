package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.BlastPunk;
import gg.solvenor.blastpunk.BlastRarity;
import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.item.GunItem;
import gg.solvenor.blastpunk.net.BlastNet;
import gg.solvenor.blastpunk.world.Attente;
import gg.solvenor.blastpunk.world.BlastWorlds;
import gg.solvenor.blastpunk.world.Dropship;
import gg.solvenor.blastpunk.world.MapBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * La temporalité d'un match : une machine d'état.
 *
 *   ATTENTE ──→ EMBARQUEMENT ──→ AVION ──→ CHUTE ──→ PARTIE ──→ FIN ──→ (ATTENTE)
 *                                                                      ↘ SPECTATEUR (éliminé)
 */
public final class Match {

    /**
     * Code tests phase ranges with < and >=, so the numeric order of these values carries meaning.
     * SPECTATEUR only ever reaches clients as a per-player view; passe is never called with it and
     * forcePhase rejects it.
     */
    public static final byte ATTENTE = 0;
    public static final byte EMBARQUEMENT = 1;
    public static final byte AVION = 2;
    public static final byte CHUTE = 3;
    public static final byte PARTIE = 4;
    public static final byte FIN = 5;
    public static final byte SPECTATEUR = 6;

    /** Il faut être au moins deux pour une partie ; en dessous, on attend sans compter. */
    private static final int MINIMUM = 2;

    /**
     * Banc d'armes : « blastpunk.armes » (ou « blastpunk.duel ») coupe la zone et la fin de
     * partie — on tire tant qu'on veut.
     */
    private static final boolean BANC_ARMES = System.getProperty("blastpunk.armes") != null
            || System.getProperty("blastpunk.duel") != null;

    /** Durée de l'embarquement, en secondes. */
    private static final int SEC_EMBARQUEMENT = 5;

    /** Les scores à l'écran après la victoire, avant le retour en salle. */
    private static final int SEC_FIN = 10;

    /** Durée maximale de la chute avant de passer au combat, en secondes. */
    private static final int SEC_CHUTE_MAX = 30;

    /** Secondes au sol sans arme à feu avant qu'on pose un secours. */
    private static final int SEC_SECOURS = 15;

    /** Des largages tombent en cours de route : à ces paliers de la zone. */
    private static final int[] LARGAGES = {2, 4};

    /** Altitude au-dessus du sol à laquelle le parachute s'ouvre tout seul. */
    private static final double OUVERTURE = 25.0;

    private static final double CHUTE_LIBRE = -2.60;
    private static final double SOUS_VOILE = -0.55;
    private static final double GLISSE = 0.42;         //l'avancée sous voile

    /**
     * The rarity colour is forced fully opaque in the alpha byte.
     */
    private static final int VERT = 0xFF000000 | BlastRarity.PEU_COMMUN.couleur;
    private static final int ROSE = 0xFF000000 | BlastRarity.RARE.couleur;
    private static final int OR = 0xFF000000 | BlastRarity.LEGENDAIRE.couleur;

    private static final Map<UUID, Fiche> FICHES = new HashMap<>();

    private static MinecraftServer serveur;

    private static byte phase = ATTENTE;
    private static int ticksPhase;
    private static int horloge;

    private static int ticksPartie;
    private static int numeroPartie;
    private static int prochainLargage;

    private Match() {}

    public static void init() {
        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            serveur = s;
            Bots.faitDeLaPlace(s);
        });

        ServerTickEvents.END_SERVER_TICK.register(Match::tick);

        //celui qui entre n'est placé qu'après quelques ticks, une fois dans le monde (voir accueille)
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            serveur = server;
            // Placement waits 10 ticks; accueille counts them down.
            if (handler.method_32311() != null) ARRIVANTS.put(handler.method_32311().method_5667(), 10);
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> quitte(handler.method_32311()));

        //on ne « meurt » jamais pour de vrai pendant une partie : on passe spectateur
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (entity instanceof class_3222 p) {
                // From boarding until the end, a lethal hit is cancelled and turned into an
                // elimination. In waiting and at the end screen, death proceeds normally.
                if (phase >= EMBARQUEMENT && phase < FIN) {
                    elimine(p, source.method_5529(), source.method_5525());
                    return false;
                }
                return true;
            }
            return true;
        });

        //le canal peut déjà être pris : on prévient plutôt que de planter au démarrage
        boolean pris = ServerPlayNetworking.registerGlobalReceiver(BlastNet.Interact.ID,
                (paquet, ctx) -> recoisInteract(ctx.player(), paquet));
        // Registration returns false when the channel already has a handler. Only a warning is
        // logged, and jumps and parachutes then do nothing.
        if (!pris) BlastPunk.LOG.warn("[Match] canal « interact » deja pris : saut et parachute inertes");

        ServerPlayNetworking.registerGlobalReceiver(BlastNet.Queue.ID, (paquet, ctx) -> {
            // A queue vote creates a record even while waiting. Leaving the queue withdraws the vote.
            Fiche f = fiche(ctx.player().method_5667());
            f.mode = paquet.rejoindre() ? paquet.mode() : -1;
        });
    }

    private static void recoisInteract(class_3222 p, BlastNet.Interact paquet) {
                if (p == null) return;
                switch (paquet.genre()) {
                    //relever un coéquipier
                    case 2 -> {
                        class_1297 cible = p.method_51469().method_8469(paquet.entite());
                        if (cible instanceof class_3222 ami) {
                            Vitals.releve(p, ami);
                        }
                    }
                    //le saut depuis l'avion
                    case 4 -> Dropship.saute(p);
                    //ouvrir le parachute en chute libre
                    case 5 -> {
                        Fiche f = fiche(p.method_5667());
                        if (f.enChute && !f.parachute) ouvreLeParachute(p, f);
                    }
                    //quitter la partie
                    case 6 -> quitteLaPartie(p);
                    default -> {
                    }
                }
            }

    private static void tick(MinecraftServer s) {
                serveur = s;
                horloge++;
                //des robots pour les places vides — puis leur cerveau
                if (!botsPoses) {
                    botsPoses = true;
                    Bots.peuplerSiDemande(s);
                }
                Bots.tick(s);
                //ceux qui venaient d'entrer sont au monde : on les place
                accueille(s);
                // ticksPhase advances before the switch, so a phase of N seconds ends exactly on
                // tick N × 20.
                ticksPhase++;
                // Match time runs only from boarding until the end screen. Kills, streaks and
                // landings are all measured on it.
                if (phase >= EMBARQUEMENT && phase < FIN) ticksPartie++;

                switch (phase) {
                    case ATTENTE -> tickAttente(s);
                    case EMBARQUEMENT -> {
                        if (ticksPhase >= SEC_EMBARQUEMENT * 20) passe(AVION);
                    }
                    case AVION -> {
                        Dropship.tick(s);
                        if (!Dropship.enVol()) passe(CHUTE);
                    }
                    case CHUTE -> {
                        Dropship.tick(s);
                        //tous au sol → le combat, sinon on pousse
                        if (personneNeTombe() || ticksPhase >= SEC_CHUTE_MAX * 20) passe(PARTIE);
                    }
                    case PARTIE -> {
                        if (!BANC_ARMES) {
                            Zone.tick(s);
                        }
                        // horloge moves by one per tick, so these checks run once a second.
                        if (horloge % 20 == 0) {
                            veilleSurLesDebuts(s);
                            veilleSurLesLargages(s);
                        }
                        verifieLaFin();
                    }
                    case FIN -> {
                        if (ticksPhase >= SEC_FIN * 20) recommence(s);
                    }
                    default -> { }
                }

                //la chute se pilote en continu, quelle que soit la phase où elle a commencé
                if (phase >= AVION && phase <= PARTIE) tickLesChutes(s);

                //les équipes se diffusent deux fois par seconde
                if (horloge % 10 == 0) Squads.diffuse(s);
                //l'état part plus souvent pendant l'avion et la chute, sinon une fois par seconde
                int cadenceEtat = (phase == AVION || phase == CHUTE) ? 4 : 20;
                // Every 4 ticks is five updates per second during the plane and fall, otherwise
                // one a second.
                if (horloge % cadenceEtat == 0) diffuseEtat(s);
            }

    private static void tickAttente(MinecraftServer s) {
                // Bots are online players too, so they count towards the minimum.
                int prets = s.method_3760().method_14571().size();
                boolean assez = prets >= MINIMUM;
                boolean carte = MapBuilder.pret();
                // Remaining seconds count down from ticksPhase. 100 ticks into a 45 s wait leaves
                // 40.
                int restant = Math.max(0, secondesDeDemarrage() - ticksPhase / 20);
                Attente.tick(s, restant, assez && carte);

                if (!assez || !carte) {
                    // Any drop below the minimum, or a map not yet ready, restarts the full
                    // countdown.
                    ticksPhase = 0; //pas assez de monde ou carte pas prête : le compte à rebours repart de zéro
                    return;
                }
                // One beep per second on the last five seconds, never at 0. Pitch rises from 1.0
                // at 5 to 1.48 at 1.
                if (restant <= 5 && ticksPhase % 20 == 0 && restant > 0) {
                    for (class_3222 p : s.method_3760().method_14571())
                        BlastSounds.pour(p, BlastSounds.COMPTE, 0.9f, 1.0f + (5 - restant) * 0.12f);
                }
                if (restant <= 0) passe(EMBARQUEMENT);
            }

    /**
     * Combien de secondes attendre en salle avant le décollage : 45 s, deux de moins par joueur
     * au-delà du minimum, jamais moins de 15 s.
     */
    private static int secondesDeDemarrage() {
        //la propriété « blastpunk.demarrage » impose la durée (au moins 3 s)
        String v = System.getProperty("blastpunk.demarrage");
        // An unparsable property falls through to the head-count formula.
        if (v != null) try { return Math.max(3, Integer.parseInt(v)); } catch (NumberFormatException ignore) { }
        MinecraftServer s = serveur;
        int prets = s == null ? MINIMUM : s.method_3760().method_14571().size();
        // With no server, the minimum head count is assumed, giving 45 s. Ten players give 45 - 16
        // = 29 s. From 17 players on, the floor of 15 s applies.
        return Math.max(15, 45 - 2 * Math.max(0, prets - MINIMUM));
    }

    /**
     * The old phase is reported to Banc before it is overwritten, and ticksPhase is reset before
     * entre runs, so entry code sees a fresh phase.
     */
    private static void passe(byte nouvelle) {
                Banc.notePhase(phase, ticksPhase);
                phase = nouvelle;
                ticksPhase = 0;
                entre(nouvelle);
                diffuseEtat(serveur);
            }

    private static void entre(byte p) {
                MinecraftServer s = serveur;
                if (s == null) return;
                switch (p) {
                    case EMBARQUEMENT -> {
                        //les robots remplissent le plateau d'abord : les équipes se forment avec eux
                        remplitLePlateau(s);
                        Attente.decolle(s);
                        embarqueTout(s);
                        ARRIVANTS.clear(); //tous embarqués : aucun ne sera posé en spectateur
                    }
                    case PARTIE -> {
                        class_3218 w = BlastWorlds.arene(s);
                        class_243 c = MapBuilder.centre();
                        // The zone starts at the map centre with a radius of half the map size.
                        Zone.demarre(w, c.field_1352, c.field_1350, MapBuilder.taille() * 0.5);
                    }
                    case FIN -> couronne(s);
                    default -> { }
                }
            }

    /** Taille voulue du plateau (« blastpunk.plateau », 40 par défaut), bornée à [2, 90]. */
    public static int plateauVoulu() {
        try {
            String v = System.getProperty("blastpunk.plateau");
            if (v == null) return 40;
            // Values are trimmed then clamped: "120" gives 90, "1" gives 2. A non-number falls
            // back to 40.
            return Math.max(2, Math.min(90, Integer.parseInt(v.trim())));
        } catch (NumberFormatException e) {
            return 40;
        }
    }

    /** Complète le plateau avec des robots avant l'embarquement. */
    private static void remplitLePlateau(MinecraftServer s) {
                int vrais = 0;
                for (class_3222 p : s.method_3760().method_14571()) if (!Bots.estUnBot(p.method_5667())) vrais++;
                // Both real players and existing bots count towards the target. Target 40 with 3
                // players and 10 bots places 27 more. With no shortfall, nothing is placed.
                int manque = plateauVoulu() - vrais - Bots.combien();
                if (manque > 0) Bots.pose(s, manque);
            }

    /** Remet chaque joueur à neuf, lui donne son sac de départ et l'embarque dans le dropship. */
    private static void embarqueTout(MinecraftServer s) {
                class_3218 w = BlastWorlds.arene(s);
                List<class_3222> joueurs = new ArrayList<>(s.method_3760().method_14571());
                // The match number changes on every boarding. Mixed into the world seed, it gives
                // each match a different flight, repeatable for the same seed and number.
                numeroPartie++;
                ticksPartie = 0;
                prochainLargage = 0;
                //la taille d'équipe se vote
                Squads.forme(joueurs, tailleDemandee(joueurs));
                Dropship.decolle(w, w.method_8412() ^ (numeroPartie * -7046029254386353131L));

                var carte = new BlastNet.MapInfo(MapBuilder.poi(), MapBuilder.taille(),
                        MapBuilder.centre().field_1352, MapBuilder.centre().field_1350);
                for (class_3222 p : joueurs) {
                    Fiche f = fiche(p.method_5667());
                    f.vivant = true;
                    f.enChute = false;
                    f.parachute = false;
                    f.elims = 0;
                    f.place = 0;
                    f.tickAuSol = -1;
                    f.premiereArmeVue = false;
                    f.secoursDonne = false;
                    // Streak and death tracking are reset here, not in poseDansLaSalle, because
                    // they matter only once a match starts.
                    f.serie = 0; f.meilleureSerie = 0; f.tickDerniereElim = -9999; f.derniereVictime = null; f.secondeMort = 0;

                    p.method_7336(class_1934.field_9215);
                    p.method_14224(p);
                    p.method_31548().method_5448();
                    p.method_6033(p.method_6063());
                    p.method_7344().method_7580(20);
                    p.method_6012();
                    Vitals.reinitialise(p);
                    p.method_5684(false);
                    p.method_31549().field_7478 = false;
                    p.method_31549().field_7479 = false;
                    p.method_7355(); //renvoie les capacités au client
                    p.field_6017 = 0.0f;

                    //chaque joueur reçoit son propre tirage de départ
                    for (class_1799 pile : Loot.tire("depart", w.method_8409())) {
                        if (pile != null && !pile.method_7960()) p.method_31548().method_7394(pile);
                    }
                    BlastNet.vers(p, carte);
                    Dropship.embarque(p);
                    BlastSounds.pour(p, BlastSounds.DEPART, 1.0f, 1.0f);
                }
            }

    /**
     * Le vote de taille d'équipe : mode 0 → solo, 1 → duos, 2 → carrés, à la majorité.
     * À égalité, le plus petit mode l'emporte.
     */
    private static int tailleDemandee(List<class_3222> joueurs) {
                int[] voix = new int[3];
                for (class_3222 p : joueurs) {
                    Fiche f = FICHES.get(p.method_5667());
                    if (f != null && f.mode >= 0 && f.mode < 3) voix[f.mode]++;
                }
                int g = 0;
                // Strict > keeps the lower mode on ties: votes {3, 3, 1} give solo. Records with
                // no vote hold mode 0 and count as solo. Out-of-range modes are ignored.
                for (int i = 1; i < voix.length; i++) if (voix[i] > voix[g]) g = i;
                // Mode 1 maps to squads of 2, mode 2 to squads of 4, and anything else to 1.
                return switch (g) { case 1 -> 2; case 2 -> 4; default -> 1; };
            }

    private static void couronne(MinecraftServer s) {
                Zone.arrete();
                Dropship.range();
                UUID vainqueur = null;
                for (class_3222 p : s.method_3760().method_14571()) {
                    Fiche f = FICHES.get(p.method_5667());
                    // Every survivor gets place 1. In squads several players can win, and
                    // vainqueur keeps only the last one listed.
                    boolean gagnant = f != null && f.vivant;
                    if (gagnant) {
                        f.place = 1;
                        vainqueur = p.method_5667();
                        BlastNet.vers(p, new BlastNet.ScreenFx((byte) 5, 1.0f, ROSE));
                        BlastNet.vers(p, new BlastNet.Toast("blastpunk.toast.victoire", (byte) 3, ROSE, "couronne"));
                        BlastSounds.pour(p, BlastSounds.VICTOIRE, 1.0f, 1.0f);
                        BlastSounds.pour(p, BlastSounds.CONFETTI, 0.9f, 1.0f);
                    } else {
                        BlastSounds.pour(p, BlastSounds.DEFAITE, 0.8f, 1.0f);
                    }
                    //le bilan de fin de partie, et le carnet
                    if (f != null) bilan(p, f, gagnant);
                }
                // All bilans update the records in memory first; the file is written once, after
                // the loop.
                Carnet.sauve(s);
                Banc.noteFin(numeroPartie, ticksPartie / 20, vainqueur, FICHES.size());
            }

    /**
     * Le récap en fin de match : trois lignes — le placement, le meilleur moment de la partie
     * (une série, sinon la dernière victime, sinon le temps tenu), et le carnet du joueur.
     */
    private static void bilan(class_3222 p, Fiche f, boolean gagnant) {
                if (Bots.estUnBot(p.method_5667())) return; //un robot ne lit pas son carnet
                boolean fr = enFrancais(p);

                int total = FICHES.size();
                // A place of 0 means never ranked, for example someone who joined mid-match. That
                // player is shown last, at place = total.
                int place = gagnant ? 1 : (f.place <= 0 ? total : f.place);
                dit(p, fr
                        ? "Partie terminée — " + place + "e sur " + total + ", " + f.elims + " élimination" + (f.elims > 1 ? "s" : "") + "."
                        : "Match over — " + place + " of " + total + ", " + f.elims + " kill" + (f.elims > 1 ? "s" : "") + ".", gagnant ? ROSE : VERT);
                dit(p, (fr ? "Ton meilleur moment : " : "Your best moment: ") + meilleurMoment(f, fr), VERT);

                Carnet c = Carnet.compte(p, place, f.elims, gagnant);
                dit(p, fr
                        ? "Carnet — " + c.parties + " partie" + (c.parties > 1 ? "s" : "") + ", meilleure place " + c.meilleure + ", " + c.elims + " éliminations, " + c.victoires + " victoire" + (c.victoires > 1 ? "s" : "") + "."
                        : "Record — " + c.parties + " match" + (c.parties > 1 ? "es" : "") + ", best place " + c.meilleure + ", " + c.elims + " kills, " + c.victoires + " win" + (c.victoires > 1 ? "s" : "") + ".", ROSE);
            }

    private static String meilleurMoment(Fiche f, boolean fr) {
                // A streak counts only from two kills within fifteen seconds; otherwise the last
                // victim is shown, then the time held.
                if (f.meilleureSerie >= 2) return f.meilleureSerie + (fr ? " éliminations en quinze secondes." : " kills within fifteen seconds.");
                if (f.elims >= 1 && f.derniereVictime != null) return (fr ? "l'élimination de " : "taking down ") + f.derniereVictime + ".";
                // A dead player is credited up to his death, a survivor up to the end of the
                // match.
                int secondes = f.secondeMort > 0 ? f.secondeMort : ticksPartie / 20;
                // At least one minute is always shown: 40 s shows 1, 150 s shows 2.
                int minutes = Math.max(1, secondes / 60);
                return fr ? "avoir tenu " + minutes + " minute" + (minutes > 1 ? "s" : "") + "." : "holding on for " + minutes + " minute" + (minutes > 1 ? "s" : "") + ".";
            }

    private static void recommence(MinecraftServer s) {
                Banc.notePhase(phase, ticksPhase); //clôt la phase en cours dans le relevé
                BlastWorlds.neuve(s);
                Squads.dissous();
                Zone.arrete();
                Dropship.range();
                // All records are cleared first. poseDansLaSalle then recreates one for each
                // online player, so only players present carry into the next wait.
                FICHES.clear();

                for (class_3222 p : s.method_3760().method_14571()) poseDansLaSalle(p);

                phase = ATTENTE;
                ticksPhase = 0;
                diffuseEtat(s);
            }

    /** Remet le joueur à neuf dans la salle d'attente. */
    private static void poseDansLaSalle(class_3222 p) {
                Fiche f = fiche(p.method_5667());
                f.vivant = true;
                f.enChute = false;
                f.parachute = false;
                f.place = 0;
                f.elims = 0;

                MinecraftServer s = p.method_5682();
                // The record is reset even when the player has no server; only the in-world reset
                // is skipped.
                if (s == null) return;
                p.method_7336(class_1934.field_9216);
                p.method_14224(p);
                p.method_31548().method_5448();
                p.method_6012();
                p.method_6033(p.method_6063());
                Vitals.reinitialise(p);
                Attente.pose(p);
            }

    /** Marque le joueur en chute libre, parachute fermé. */
    public static void commenceLaChute(class_3222 p) {
                if (p == null) return;
                Fiche f = fiche(p.method_5667());
                f.enChute = true;
                f.parachute = false;
                p.field_6017 = 0.0f;
            }

    private static boolean personneNeTombe() {
                for (Fiche f : FICHES.values()) if (f.enChute) return false;
                // Players still aboard are not falling yet, so the ship must also be down.
                return !Dropship.enVol();
            }

    //════════════════════════════════════════════════════════════════════════════
    //  LA CHUTE.
    //  On annule la chute de chacun à chaque tick et on lui donne une vitesse
    //  à soi, qui suit son regard.
    //════════════════════════════════════════════════════════════════════════════
    private static void tickLesChutes(MinecraftServer s) {
                for (Map.Entry<UUID, Fiche> e : FICHES.entrySet()) {
                    Fiche f = e.getValue();
                    if (!f.enChute) continue;
                    class_3222 p = s.method_3760().method_14602(e.getKey());
                    // A player gone from the server stops counting as falling, so the fall phase
                    // is not held open.
                    if (p == null) {
                        f.enChute = false;
                        continue;
                    }

                    //pas de dégâts de chute pendant la descente
                    p.field_6017 = 0.0f;
                    if (!p.method_6059(class_1294.field_5906)) {
                        // The effect is re-applied whenever it is missing, with infinite duration
                        // (-1) and nothing shown.
                        p.method_6092(new class_1293(class_1294.field_5906, -1, 0, false, false, false));
                    }

                    double sol = solSous(p);
                    double hauteur = p.method_23318() - sol;

                    //près du sol, le parachute s'ouvre tout seul
                    if (!f.parachute && hauteur <= OUVERTURE) ouvreLeParachute(p, f);

                    //plus le regard pique vers le sol, plus on descend vite et moins on avance
                    double pique = Math.max(0.0, Math.min(1.0, p.method_36455() / 90.0));
                    double descente, glisse;
                    if (f.parachute) {
                        descente = 0.25; glisse = GLISSE;
                    } else {
                        double cube = pique * pique * pique;
                        descente = 0.20 + 0.8500000000000001 * cube;
                        glisse = 0.06 + 0.46 * (1.0 - pique * pique);
                    }

                    class_243 v0 = p.method_18798();
                    class_243 regard = p.method_5720();
                    double n = Math.sqrt(regard.field_1352 * regard.field_1352 + regard.field_1350 * regard.field_1350);
                    double capX, capZ;
                    // Below 0.05 the look vector is almost vertical, so dividing by its horizontal
                    // length would give an unstable heading.
                    if (n > 0.05) { //le cap suit le regard à l'horizontale
                        capX = regard.field_1352 / n * glisse;
                        capZ = regard.field_1350 / n * glisse;
                    } else { //regard presque vertical : on garde le sens de la vitesse actuelle
                        double m = Math.sqrt(v0.field_1352 * v0.field_1352 + v0.field_1350 * v0.field_1350);
                        capX = m > 1e-4 ? v0.field_1352 / m * glisse : 0.0;
                        capZ = m > 1e-4 ? v0.field_1350 / m * glisse : 0.0;
                    }
                    //la vitesse rejoint sa cible en douceur
                    double vx = v0.field_1352 + (capX - v0.field_1352) * 0.34;
                    double vz = v0.field_1350 + (capZ - v0.field_1350) * 0.34;
                    double vy = v0.field_1351 + (-descente - v0.field_1351) * 0.3;

                    //on n'écrit et ne signale la vitesse que si elle change vraiment
                    if (Math.abs(vx - v0.field_1352) > 0.01 || Math.abs(vy - v0.field_1351) > 0.01
                            || Math.abs(vz - v0.field_1350) > 0.01) {
                        p.method_18800(vx, vy, vz);
                        p.field_6037 = true;
                    }

                    // Landing is also triggered within 0.6 blocks above the surface, before ground
                    // contact is reported.
                    if (p.method_24828() || hauteur <= 0.6) atterrit(p, f);
                }
            }

    /** Ouvre le parachute : à la demande du joueur ou d'office près du sol. */
    private static void ouvreLeParachute(class_3222 p, Fiche f) {
                f.parachute = true;
                p.method_6092(new class_1293(class_1294.field_5906, -1, 0, false, false, false));
                class_243 v = p.method_18798();
                // Horizontal speed drops to 30% and descent is set to the 0.25 canopy rate at
                // once, so opening feels like a brake.
                p.method_18800(v.field_1352 * 0.3, -0.25, v.field_1350 * 0.3);
                p.field_6037 = true;
                BlastSounds.pour(p, BlastSounds.PARACHUTE, 1.0f, 1.0f);
                BlastNet.vers(p, new BlastNet.ScreenFx((byte) 2, 0.8f, ROSE));
                BlastNet.autour(p.method_51469(), p.method_24515(),
                        new BlastNet.WorldFx(p.method_19538().method_1031(0.0, 2.4, 0.0),
                                "divers_etoiles", 1.6f, ROSE, 12));
            }

    private static void atterrit(class_3222 p, Fiche f) {
                f.enChute = false;
                f.parachute = false;
                //le suivi des premiers pas part à l'atterrissage
                f.tickAuSol = ticksPartie;
                Banc.noteAtterrissage(p.method_5667(), ticksPartie / 20);
                p.method_6016(class_1294.field_5906);
                p.field_6017 = 0.0f;
                BlastSounds.sur(p, BlastSounds.ATTERRISSAGE, 0.9f, 1.0f);
                BlastNet.autour(p.method_51469(), p.method_24515(),
                        new BlastNet.WorldFx(p.method_19538(), "impact_onde", 1.2f, VERT, 16));
            }

    private static double solSous(class_3222 p) {
                class_3218 w = p.method_51469();
                // Coordinates are floored, so -0.5 maps to column -1, not 0.
                return w.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(p.method_23317()),
                        (int) Math.floor(p.method_23321()));
            }

    /**
     * Note la première arme à feu de chacun ; sans arme après {@link #SEC_SECOURS} secondes au
     * sol, un secours est posé à ses pieds.
     */
    private static void veilleSurLesDebuts(MinecraftServer s) {
                for (class_3222 p : s.method_3760().method_14571()) {
                    Fiche f = FICHES.get(p.method_5667());
                    // Only living players who have landed and found no gun yet are checked.
                    if (f == null || !f.vivant || f.premiereArmeVue || f.tickAuSol < 0) continue;

                    int depuis = ticksPartie - f.tickAuSol;
                    if (aUneArmeAFeu(p)) {
                        f.premiereArmeVue = true;
                        // Banc learns whether the help drop came before the first gun.
                        Banc.notePremiereArme(p.method_5667(), depuis / 20, f.secoursDonne);
                        continue;
                    }
                    // 300 ticks on the ground with no firearm; at most one help drop per match.
                    if (!f.secoursDonne && depuis >= SEC_SECOURS * 20) {
                        f.secoursDonne = true;
                        poseLeSecours(p);
                    }
                }
            }

    private static boolean aUneArmeAFeu(class_3222 p) {
                class_1661 inv = p.method_31548();
                for (int i = 0; i < inv.method_5439(); i++) if (Loot.estUneArmeAFeu(inv.method_5438(i))) return true;
                return false;
            }

    private static void poseLeSecours(class_3222 p) {
                class_3218 w = p.method_51469();
                List<Loot.Lot> lots = Loot.secours(w.method_8409());
                if (lots.isEmpty()) return;

                class_243 ou = p.method_19538().method_1031(0.0, 0.4, 0.0);
                for (int i = 0; i < lots.size(); i++) {
                    // The lots sit evenly on a 0.8-block circle: four lots land 90° apart.
                    double a = i * (Math.PI * 2.0 / Math.max(1, lots.size()));
                    GroundLoot.pose(w, ou.method_1031(Math.cos(a) * 0.8, 0.0, Math.sin(a) * 0.8),
                            lots.get(i).pile(), lots.get(i).rarete());
                }
                BlastSounds.pour(p, BlastSounds.FAISCEAU, 0.7f, 1.0f);
            }

    private static boolean botsPoses;

    private static void veilleSurLesLargages(MinecraftServer s) {
                if (prochainLargage >= LARGAGES.length) return;
                // Thresholds are used in order. If the zone skips several, each is dropped one
                // second after the previous one.
                if (!Zone.active() || Zone.palier() < LARGAGES[prochainLargage]) return;
                // The index advances only on a successful drop, so a failed attempt is retried the
                // next second.
                if (largue(s)) prochainLargage++;
            }

    private static boolean largue(MinecraftServer s) {
                class_3218 w = BlastWorlds.arene(s);
                if (w == null) return false;

                //le tirage se fait autour du centre du prochain cercle, à au plus 60 % de son rayon
                double portee = Math.max(8.0, Zone.rayonSuiv() * 0.6);
                for (int essai = 0; essai < 8; essai++) {
                    double a = w.method_8409().method_43058() * Math.PI * 2.0;
                    double d = Math.sqrt(w.method_8409().method_43058()) * portee;
                    int x = (int) Math.round(Zone.cxSuiv() + Math.cos(a) * d);
                    int z = (int) Math.round(Zone.czSuiv() + Math.sin(a) * d);
                    // x >> 4 is the chunk coordinate, and it floors for negatives too. After eight
                    // misses, nothing drops this second.
                    if (!w.method_8393(x >> 4, z >> 4)) continue; //seulement dans un chunk chargé

                    BlastBlocks.largue(w, new class_2338(x, 0, z));
                    annonce(s, x, z);
                    Banc.noteLargage(x, z, Zone.palier());
                    return true;
                }
                return false;
            }

    private static void annonce(MinecraftServer s, int x, int z) {
                for (class_3222 p : s.method_3760().method_14571()) {
                    // Only living players hear about the drop.
                    if (!estVivant(p.method_5667())) continue;
                    boolean fr = enFrancais(p);
                    String ou = direction(x - p.method_23317(), z - p.method_23321(), fr);
                    dit(p, fr ? "Un largage tombe " + ou + "." : "A supply drop is landing " + ou + ".", OR);
                    BlastNet.vers(p, new BlastNet.Toast("blastpunk.toast.largage", (byte) 1, OR, "caisse"));
                    BlastSounds.pour(p, BlastSounds.AVION, 0.6f, 1.1f);
                }
            }

    /**
     * The order must follow atan2 with +z as south: index 0 is east, and each step turns 45°
     * towards south. CAPS_EN uses the same order.
     */
    private static final String[] CAPS_FR = {
            "à l'est", "au sud-est", "au sud", "au sud-ouest",
            "à l'ouest", "au nord-ouest", "au nord", "au nord-est" };
    private static final String[] CAPS_EN = {
            "to the east", "to the south-east", "to the south", "to the south-west",
            "to the west", "to the north-west", "to the north", "to the north-east" };

    private static String direction(double dx, double dz, boolean fr) {
                //dans le repère de Minecraft : est = +x, sud = +z
                double a = Math.toDegrees(Math.atan2(dz, dx));
                // atan2 gives (-180, 180]. Adding 360 and 22.5 before the modulo centres each 45°
                // sector on its heading. dz=10, dx=0 gives 90°, then 112.5 / 45, so index 2,
                // south. dx=-5, dz=0 gives 202.5 / 45, so index 4, west.
                int i = (int) Math.floor(((a + 360.0 + 22.5) % 360.0) / 45.0) % 8;
                return fr ? CAPS_FR[i] : CAPS_EN[i];
            }

    public static byte phase() {
        return phase;
    }

    //════════════════════════════════════════════════════════════════════════════
    //  L'ACCUEIL D'UN ARRIVANT.
    //  Après la connexion, on attend quelques ticks qu'il soit bien dans le monde,
    //  puis on le place : en salle s'il n'y a pas de partie, sinon en spectateur.
    //════════════════════════════════════════════════════════════════════════════
    private static final Map<UUID, Integer> ARRIVANTS = new HashMap<>();

    private static void accueille(MinecraftServer s) {
                if (ARRIVANTS.isEmpty()) return;
                Iterator<Map.Entry<UUID, Integer>> it = ARRIVANTS.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<UUID, Integer> e = it.next();
                    class_3222 p = s.method_3760().method_14602(e.getKey());
                    if (p == null) { it.remove(); continue; } //il est déjà reparti
                    // The countdown decreases by one per tick. The entry is removed before
                    // rejoint, so a player is placed only once.
                    if (e.getValue() > 0) { e.setValue(e.getValue() - 1); continue; } //pas encore tout à fait là
                    it.remove();
                    rejoint(p);
                }
            }

    /** Place un arrivant : en salle d'attente hors partie, sinon spectateur d'un coéquipier. */
    public static void rejoint(class_3222 p) {
                if (p == null) return;
                if (phase == ATTENTE) {
                    poseDansLaSalle(p);
                    return;
                }
                Fiche f = fiche(p.method_5667());
                // A late joiner gets a record marked dead with place 0. This raises the total
                // shown in every bilan.
                f.vivant = false;
                f.place = 0;
                p.method_7336(class_1934.field_9219);
                regardeUnCoequipier(p, null);
            }

    public static void quitte(class_3222 p) {
                if (p == null) return;
                Fiche f = FICHES.get(p.method_5667());
                if (f == null) return;
                // Outside a match the record is dropped. During one it stays, so the leaver still
                // counts in FICHES.size() and in the final totals.
                if (phase == ATTENTE || phase == FIN) {
                    FICHES.remove(p.method_5667());
                    return;
                }
                //en pleine partie, la fiche reste : il compte comme éliminé
                f.vivant = false;
                f.enChute = false;
                verifieLaFin();
            }

    /** Quelqu'un vient de mourir : il passe spectateur et laisse son sac au sol. */
    public static void elimine(class_3222 mort, class_1297 tueur, String arme) {
                if (mort == null) return;
                Fiche f = fiche(mort.method_5667());
                // A second elimination of the same player is ignored, so the feed and the counters
                // are never doubled.
                if (!f.vivant) return;
                f.vivant = false;
                f.enChute = false;
                f.parachute = false;
                // The place is computed after he is marked dead. With 5 alive including him,
                // vivants() returns 4, so he places 5th.
                f.place = vivants() + 1;
                f.secondeMort = ticksPartie / 20;
                //le fil des éliminations, envoyé à tous
                MinecraftServer s = mort.method_5682();
                String nomTueur = (tueur == null) ? "" : tueur.method_5477().getString();
                String nomMort = mort.method_7334().getName();
                int couleur = tueur instanceof class_3222 t ? Squads.couleur(t.method_5667()) : ROSE;
                // Bit 8 marks a death with no killer. Bit 4 is added only on the killer's own copy
                // of the feed.
                byte base = (byte) (tueur == null ? 8 : 0);
                if (s != null) for (class_3222 v : s.method_3760().method_14571()) {
                    byte fanions = (byte) (v == tueur ? base | 4 : base);
                    BlastNet.vers(v, new BlastNet.KillFeed(nomTueur, nomMort, arme == null ? "" : arme, couleur, fanions));
                }

                if (tueur instanceof class_3222 t) {
                    Fiche ft = fiche(t.method_5667());
                    ft.elims++;
                    //la série : éliminations à moins de quinze secondes d'écart
                    ft.serie = (ticksPartie - ft.tickDerniereElim <= 300) ? ft.serie + 1 : 1;
                    ft.tickDerniereElim = ticksPartie;
                    ft.meilleureSerie = Math.max(ft.meilleureSerie, ft.serie);
                    ft.derniereVictime = nomMort;
                    BlastNet.vers(t, new BlastNet.HitMark((byte) 4));
                    BlastNet.vers(t, new BlastNet.Toast("blastpunk.toast.elimination", (byte) 3, VERT, "crane"));
                    BlastSounds.pour(t, BlastSounds.ELIMINATION, 1.0f, 1.0f);
                    BlastSounds.pour(t, BlastSounds.TOP_ELIM, 0.7f, 1.0f);
                    //le mort apprend ce qu'il restait au tireur
                    int reste = Math.round(t.method_6032() + Vitals.bouclier(t));
                    boolean fr = enFrancais(mort);
                    dit(mort, fr
                            ? "Éliminé par " + nomTueur + " — il lui restait " + reste + " PV."
                            : "Eliminated by " + nomTueur + " — " + reste + " HP left.", ROSE);
                }

                //une cause qui n'est pas une arme connue est rangée par le journal des dégâts
                String nomArme = (arme == null) ? "" : arme;
                // An empty cause, or a known gun, skips the damage log.
                if (!nomArme.isEmpty() && Guns.get(Guns.base(nomArme)) == null) {
                    Banc.noteCause(mort, Vitals.causeDuJournal(nomArme));
                }
                // The survivor count is taken after his death.
                Banc.noteElimination(mort.method_5667(), tueur == null ? null : tueur.method_5667(), nomArme, vivants(), ticksPartie / 20);
                // The bag drops before the heal and mode change. laisseSonSac clears the
                // inventory, so it has to run while the items are still there.
                laisseSonSac(mort);
                mort.method_6033(mort.method_6063());
                mort.method_6012();
                mort.method_5684(false);
                mort.method_7336(class_1934.field_9219);
                regardeUnCoequipier(mort, tueur);
                verifieLaFin();
            }

    /**
     * Ce que le mort avait avec lui tombe au sol, avec sa rareté (commune par défaut) ; les
     * objets d'arme qui ne sont pas des armes à feu disparaissent avec le reste du sac.
     */
    private static void laisseSonSac(class_3222 mort) {
                class_3218 w = mort.method_51469();
                class_243 ou = mort.method_19538();
                class_1661 inv = mort.method_31548();
                for (int i = 0; i < inv.method_5439(); i++) {
                    class_1799 p = inv.method_5438(i);
                    if (p.method_7960()) continue;
                    // Gun items that are not firearms are skipped and vanish with the cleared
                    // inventory.
                    if (GunItem.gunId(p) != null && !Loot.estUneArmeAFeu(p)) continue;
                    BlastRarity r = GunItem.rarete(p);
                    // A copy is placed on the ground because the inventory is cleared right after
                    // the loop.
                    GroundLoot.pose(w, ou.method_1031(0.0, 0.4, 0.0), p.method_7972(),
                            r == null ? BlastRarity.COMMUN : r);
                }
                inv.method_5448();
            }

    /** Le perdant regarde un vivant de son équipe, sinon son tueur, sinon lui-même. */
    private static void regardeUnCoequipier(class_3222 mort, class_1297 tueur) {
                for (class_3222 ami : Squads.coequipiers(mort)) {
                    if (estVivant(ami.method_5667())) {
                        mort.method_14224(ami);
                        return;
                    }
                }
                // The killer is watched only if alive, not the dead player himself, and in the
                // same world.
                if (tueur instanceof class_3222 t && t != mort && estVivant(t.method_5667())
                        && t.method_37908() == mort.method_37908()) {
                    mort.method_14224(t);
                    return;
                }
                mort.method_14224(mort);
            }

    /** Quitter la partie : un vivant en cours de partie est éliminé (« abandon »), sinon il passe spectateur. */
    private static void quitteLaPartie(class_3222 p) {
                Fiche f = fiche(p.method_5667());
                // Only a living player between boarding and combat counts as an elimination;
                // anyone else just becomes a spectator.
                if (f.vivant && phase >= EMBARQUEMENT && phase <= PARTIE) {
                    elimine(p, null, "abandon");
                } else {
                    p.method_7336(class_1934.field_9219);
                    p.method_14224(p);
                }
            }

    private static void verifieLaFin() {
                if (phase < EMBARQUEMENT || phase >= FIN) return;
                if (BANC_ARMES) return; //au banc, jamais de victoire : on tire tant qu'on veut
                MinecraftServer s = serveur;
                if (s == null) return;
                // With fewer than two records, a match never ends on its own.
                if (FICHES.size() < 2) return;
                if (Squads.equipesVivantes(s) <= 1) passe(FIN);
            }

    //════════════════════════════════════════════════════════════════════════════
    //  ORDRES VENUS DE LA COMMANDE
    //════════════════════════════════════════════════════════════════════════════

    public static void lance(MinecraftServer s) {
        serveur = s;
        // Starting works only from the waiting room.
        if (phase == ATTENTE) passe(EMBARQUEMENT);
    }

    public static void arrete(MinecraftServer s) {
        serveur = s;
        recommence(s);
    }

    public static void forcePhase(byte n) {
        if (n < ATTENTE || n > FIN) return;
        // Forcing the waiting phase runs a full reset. Without a known server, only the phase
        // value changes.
        if (n == ATTENTE && serveur != null) recommence(serveur);
        else passe(n);
    }

    //════════════════════════════════════════════════════════════════════════════
    //  LECTURE SEULE
    //════════════════════════════════════════════════════════════════════════════

    public static int vivants() {
        MinecraftServer s = serveur;
        if (s == null) return 0;
        int n = 0;
        // Only online players count; a leaver's record stays but does not count.
        for (class_3222 p : s.method_3760().method_14571()) if (estVivant(p.method_5667())) n++;
        return n;
    }

    public static boolean estVivant(UUID j) {
        Fiche f = FICHES.get(j);
        return f != null && f.vivant;
    }

    public static int elims(UUID j) {
        Fiche f = FICHES.get(j);
        return f == null ? 0 : f.elims;
    }

    /** Secondes écoulées dans la partie en cours. */
    public static int secondeDePartie() {
        return ticksPartie / 20;
    }

    private static Fiche fiche(UUID j) {
        return FICHES.computeIfAbsent(j, k -> new Fiche());
    }

    /** Un message de chat coloré pour un seul joueur ; rien si le texte est vide. */
    private static void dit(class_3222 p, String texte, int couleur) {
                if (p == null || texte == null || texte.isEmpty()) return;
                BlastNet.vers(p, new BlastNet.ChatMsg((byte) 2, "", texte, couleur));
            }

    private static boolean enFrancais(class_3222 p) {
                if (p == null) return false;
                var options = p.method_53823();
                String langue = options == null ? null : options.comp_1951();
                // Any locale starting with "fr", such as "fr_ca", gets French.
                return langue != null && langue.toLowerCase(Locale.ROOT).startsWith("fr");
            }

    //════════════════════════════════════════════════════════════════════════════
    //  LE CARNET — l'historique de chaque joueur : un fichier plat
    //  « blastpunk-carnet.txt », une ligne par UUID. Best-effort : un fichier
    //  illisible s'oublie, seul BlastPunk.LOG en parle.
    //════════════════════════════════════════════════════════════════════════════
    private static final class Carnet {
        String nom = "?";
        int parties, victoires, elims, meilleure; //meilleure = meilleure place atteinte

        private static final Map<UUID, Carnet> TOUS = new HashMap<>();
        private static boolean lu;

        static Path fichier(MinecraftServer s) {
            return s.method_3831().resolve("blastpunk-carnet.txt");
        }

        /** Ajoute un match au carnet du joueur (charge d'abord, sauvegarde à la fin — voir Match.couronne). */
        static Carnet compte(class_3222 p, int place, int elims, boolean gagnant) {
            MinecraftServer s = p.method_5682();
            // The file is loaded before the first count, so saving never drops players absent from
            // this session.
            if (s != null) lis(s);
            Carnet c = TOUS.computeIfAbsent(p.method_5667(), k -> new Carnet());
            c.nom = p.method_7334().getName();
            c.parties++;
            c.elims += elims;
            if (gagnant) c.victoires++;
            // A best place of 0 means none yet; a lower number is better.
            if (c.meilleure <= 0 || place < c.meilleure) c.meilleure = place;
            return c;
        }

        static void lis(MinecraftServer s) {
            if (lu) return;
            // The flag is set before reading, so an unreadable file is never retried and the
            // records start empty.
            lu = true;
            Path f = fichier(s);
            if (!Files.exists(f)) return;
            try {
                for (String ligne : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                    String[] champs = ligne.split(";");
                    // The line format is uuid;name;games;wins;kills;best. Shorter lines are
                    // skipped silently.
                    if (champs.length < 6) continue;
                    try {
                        Carnet c = new Carnet();
                        c.nom = champs[1];
                        c.parties = Integer.parseInt(champs[2]);
                        c.victoires = Integer.parseInt(champs[3]);
                        c.elims = Integer.parseInt(champs[4]);
                        c.meilleure = Integer.parseInt(champs[5]);
                        TOUS.put(UUID.fromString(champs[0]), c);
                    } catch (RuntimeException ignore) {
                        BlastPunk.LOG.warn("[Match] ligne de carnet illisible, ignorée : {}", ligne);
                    }
                }
            } catch (IOException e) {
                BlastPunk.LOG.warn("[Match] carnet illisible : {}", e.toString());
            }
        }

        static void sauve(MinecraftServer s) {
            // Nothing is written while no record is loaded.
            if (s == null || TOUS.isEmpty()) return;
            List<String> lignes = new ArrayList<>(TOUS.size());
            for (Map.Entry<UUID, Carnet> e : TOUS.entrySet()) {
                Carnet c = e.getValue();
                lignes.add(e.getKey() + ";" + c.nom + ";" + c.parties + ";" + c.victoires + ";" + c.elims + ";" + c.meilleure);
            }
            try {
                Files.write(fichier(s), lignes, StandardCharsets.UTF_8);
            } catch (IOException e) {
                BlastPunk.LOG.warn("[Match] carnet non enregistré : {}", e.toString());
            }
        }
    }

    private static void diffuseEtat(MinecraftServer s) {
                if (s == null) return;
                int vivants = vivants();
                int equipes = Squads.equipesVivantes(s);
                int total = FICHES.size();
                int secondes = secondesRestantes();
                for (class_3222 p : s.method_3760().method_14571()) {
                    Fiche f = FICHES.get(p.method_5667());
                    byte vue = phase;
                    //chacun voit la phase qui le concerne
                    if (f != null) {
                        // A dead player sees spectator. A jumper sees the fall while the plane
                        // still flies. A landed player sees combat early.
                        if (!f.vivant && phase >= EMBARQUEMENT && phase < FIN) vue = SPECTATEUR;
                        else if (f.enChute && phase == AVION) vue = CHUTE; //déjà sauté de l'avion
                        //déjà au sol alors que l'avion ou la chute continuent : il est en partie
                        else if (f.vivant && f.tickAuSol >= 0 && (phase == AVION || phase == CHUTE)) vue = PARTIE;
                    }
                    BlastNet.vers(p, new BlastNet.MatchState(vue, secondes, vivants, equipes, (f == null ? 0 : f.elims), (f == null ? 0 : f.place), total));
                }
            }

    private static int secondesRestantes() {
                int ecoulees = ticksPhase / 20;
                return switch (phase) {
                    case ATTENTE -> Math.max(0, secondesDeDemarrage() - ecoulees);
                    case EMBARQUEMENT -> Math.max(0, SEC_EMBARQUEMENT - ecoulees);
                    case FIN -> Math.max(0, SEC_FIN - ecoulees);
                    // The plane, fall and combat phases count elapsed seconds upwards instead of a
                    // countdown.
                    default -> ecoulees;
                };
            }

    /** Tout ce qu'on sait d'un joueur pour la partie en cours. */
    private static final class Fiche {
        boolean vivant = true;
        boolean enChute;
        boolean parachute;
        int elims;
        int place;
        byte mode; //le vote de taille d'équipe, gardé pour la prochaine partie
        int tickAuSol = -1; //le tick de partie où il a touché le sol — -1 tant qu'il n'a pas atterri
        boolean premiereArmeVue, secoursDonne; //le suivi des premiers pas
        int serie, meilleureSerie, tickDerniereElim = -9999, secondeMort; //secondeMort : la seconde de partie où il est tombé
        String derniereVictime; //pour le bilan
    }
}

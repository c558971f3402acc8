/*
 * Keeps each player's shield, health, down state and revive progress on the server, and replaces
 * most vanilla damage with its own rules. The ALLOW_DAMAGE hook cancels damage to players and
 * routes it into encaisse, which drains shield first and then health; a lethal hit sends the
 * player to the down state via tombe, or to elimination via acheve. The end-of-tick pass pins
 * hunger, caps health, bleeds downed players and advances revives. Revive requests from releve
 * collect during a tick and move into DEMANDES_AVANT at its end. All state sits in static maps
 * keyed by UUID, and every change is pushed to the client through envoie.
 */
package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.data.Guns;
import gg.solvenor.blastpunk.item.GunItem;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1324;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_5134;
import net.minecraft.class_8103;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

public final class Vitals {

    private Vitals() {}

    /**
     * VIE_MAX becomes the base of the max-health attribute in reinitialise; BOUCLIER_MAX_DEFAUT is
     * both the starting shield cap and the value reinitialise restores.
     */
    public static final float VIE_MAX = 100F;
    public static final float BOUCLIER_MAX_DEFAUT = 50F;

    public static final float VIE_A_TERRE = 60F;
    /**
     * Multiplied by 20 in tombe, so a downed player has 1200 ticks before bleeding out.
     */
    public static final int SECONDES_A_TERRE = 60;

    public static final float VIE_RELEVE = 30F;
    /**
     * Progress must reach 100 ticks in a row; any tick without a reviver resets it to zero in
     * tickATerre.
     */
    public static final int TICKS_RELEVAGE = 100;
    /**
     * Compared squared in valide against squared distance: 2.6 * 2.6 = 6.76.
     */
    public static final double RAYON_RELEVAGE = 2.6;

    /**
     * A fall under 8 blocks costs nothing; each block beyond costs 6, so a 12-block fall deals (12
     * - 8) * 6 = 24.
     */
    public static final float CHUTE_GRATUITE = 8F;
    public static final float DEGATS_PAR_BLOC = 6F;

    public static final String CAUSE_ZONE = "zone";
    public static final String CAUSE_CHUTE = "chute";
    public static final String CAUSE_SAIGNEMENT = "saignement";
    public static final String CAUSE_NOYADE = "noyade";
    public static final String CAUSE_VIDE = "vide";
    public static final String CAUSE_FEU = "feu";
    public static final String CAUSE_EXPLOSION = "explosion";
    public static final String CAUSE_COEQUIPIER = "coequipier";
    public static final String CAUSE_KILL = "kill";
    public static final String CAUSE_ABANDON = "abandon";
    /**
     * Unlike the plain tags above, CAUSE_INCONNUE and CAUSE_ARME are prefixes that get a suffix
     * appended, e.g. "arme:" plus a weapon's base id.
     */
    public static final String CAUSE_INCONNUE = "inconnue-";
    public static final String CAUSE_ARME = "arme:";
    /**
     * Exact-match tags accepted by estUneCauseNommee; the two prefix tags are tested separately
     * there.
     */
    private static final String[] CAUSES_CONNUES = {
            CAUSE_ZONE, CAUSE_CHUTE, CAUSE_SAIGNEMENT, CAUSE_NOYADE, CAUSE_VIDE,
            CAUSE_FEU, CAUSE_EXPLOSION, CAUSE_COEQUIPIER, CAUSE_KILL, CAUSE_ABANDON
    };
    /**
     * Counted in world-time ticks; envoie pushes the next periodic resync this far ahead.
     */
    private static final int PERIODE_SYNC = 10;

    /**
     * Per-player record that ETATS holds; a new one starts with no shield, the default cap and
     * state 0.
     */
    private static final class Etat {
        float bouclier;
        float bouclierMax = BOUCLIER_MAX_DEFAUT;
        // 0 = debout, 1 = a terre, 2 = elimine
        byte etat;
        /**
         * Bleed-out countdown in ticks; envoie reports it to the client as whole seconds.
         */
        int ticksRestants;
        /**
         * Fractional health owed to bleeding, growing by 0.05 per downed tick until a whole point
         * can be taken.
         */
        float saignementMiettes;
        int ticksRelevage;
        /**
         * UUID of the teammate whose revive is counting in ticksRelevage; a different reviver
         * restarts the count.
         */
        UUID sauveur;
        /**
         * World time at or after which tick resends this player's vitals.
         */
        long prochainSync;
    }

    /**
     * Entries are created on first read by etatDe and dropped on disconnect, so a player who
     * reconnects starts from defaults.
     */
    private static final Map<UUID, Etat> ETATS = new HashMap<>();
    // sauveur -> joueur a terre qu'il demande a relever ce tick
    private static final Map<UUID, UUID> DEMANDES = new HashMap<>();
    // les demandes du tick d'avant : celle d'un client tombe parfois juste apres le tick du serveur
    private static final Map<UUID, UUID> DEMANDES_AVANT = new HashMap<>();
    // sauveur -> joueur a terre qu'il est en train de relever
    private static final Map<UUID, UUID> SAUVEURS = new HashMap<>();

    /**
     * Phase seen on the previous tick, so tick can spot the change from a combat phase to a
     * non-combat one.
     */
    private static byte phasePrecedente = 0;

    private static Etat etatDe(class_3222 p) {
        // Even read-only getters such as bouclier create the record, so callers never see a
        // missing state.
        return ETATS.computeIfAbsent(p.method_5667(), u -> new Etat());
    }

    private static boolean phaseDeCombat() {
        byte ph = Match.phase();
        // Phases 2 to 4 inclusive count as combat; outside them encaisse ignores all damage and
        // downed players do not bleed.
        return ph >= 2 && ph <= 4;
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(Vitals::tick);

        // Returning false cancels the vanilla damage. For players, only the void and /kill branch
        // returns true, so every other hit is applied through encaisse instead.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entite, source, montant) -> {
            if (!(entite instanceof class_3222 p)) {
                return true;
            }
            // le vide et /kill passent par les degats vanilla
            if (source.method_49708(class_8111.field_44869) || source.method_49708(class_8111.field_42347)) {
                // The cause must be noted here, because this damage goes the vanilla way and never
                // reaches encaisse, which notes causes otherwise.
                Banc.noteCause(p, source.method_49708(class_8111.field_42347) ? CAUSE_VIDE : CAUSE_KILL);
                return true;
            }
            if (source.method_48789(class_8103.field_42250)) {
                // Fall damage only counts in phase 4; in any other phase the fall distance is
                // zeroed so it cannot build up into a later landing.
                if (Match.phase() != 4) {
                    p.field_6017 = 0F;
                    return false;
                }
                // The distance is first passed through Mobilite.amortiChute, and only the blocks
                // it returns are charged.
                float blocs = Mobilite.amortiChute(p, p.field_6017);
                if (blocs < CHUTE_GRATUITE) {
                    return false;
                }
                // The source is null and the cause is given explicitly, so encaisse does not infer
                // a zone or other cause for a fall.
                encaisse(p, null, (blocs - CHUTE_GRATUITE) * DEGATS_PAR_BLOC, false, CAUSE_CHUTE);
                return false;
            }
            class_1297 auteur = source.method_5529();
            // Hits from a teammate are dropped here outright, with no cause noted.
            if (auteur instanceof class_3222 tireur && Squads.memeEquipe(tireur.method_5667(), p.method_5667())) {
                return false;
            }
            encaisse(p, auteur, montant, false, nomDeLaSource(source, auteur));
            return false;
        });

        // Clears the leaving UUID from each role: its own state, its pending request, its revive
        // in progress, and any revive aimed at it.
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> {
            if (h.method_32311() == null) {
                return;
            }
            UUID parti = h.method_32311().method_5667();
            ETATS.remove(parti);
            DEMANDES.remove(parti);
            SAUVEURS.remove(parti);
            SAUVEURS.values().remove(parti);
        });
    }

    public static float bouclier(class_3222 p) {
        return etatDe(p).bouclier;
    }

    public static float bouclierMax(class_3222 p) {
        return etatDe(p).bouclierMax;
    }

    /**
     * n may be negative; the result is clamped to [0, bouclierMax]. With shield 45, cap 50 and n =
     * 10 it ends at 50. Sound plays only on a gain, and a sync goes out only when the value
     * actually moved.
     */
    public static void ajouteBouclier(class_3222 p, float n) {
        Etat e = etatDe(p);
        float avant = e.bouclier;
        e.bouclier = class_3532.method_15363(e.bouclier + n, 0F, e.bouclierMax);
        if (e.bouclier != avant) {
            if (n > 0F) {
                BlastSounds.pour(p, BlastSounds.SOIN_BOUCLIER, 0.8F, 1.1F);
            }
            envoie(p);
        }
    }

    public static void setBouclierMax(class_3222 p, float n) {
        Etat e = etatDe(p);
        // A negative cap becomes 0, and the current shield is trimmed to the new cap; a sync is
        // always sent.
        e.bouclierMax = Math.max(0F, n);
        e.bouclier = Math.min(e.bouclier, e.bouclierMax);
        envoie(p);
    }

    public static float encaisse(class_3222 cible, class_1297 source, float degats, boolean tete) {
        // A null cause makes encaisse infer one from the source through deduitLaCause.
        return encaisse(cible, source, degats, tete, null);
    }

    /**
     * How the last hit split between shield (bulle) and health (vie); bulleCassee is set when that
     * hit emptied the shield.
     */
    public record Coup(float bulle, float vie, boolean bulleCassee) {
        public float total() { return bulle + vie; }
    }

    /**
     * Shared by every call to encaisse. It is reset once the target and amount pass the first
     * check, so callers must read it right after the call. A null target or non-positive amount
     * leaves the previous value in place.
     */
    private static Coup dernierCoup = new Coup(0F, 0F, false);

    static Coup dernierCoup() {
        return dernierCoup;
    }

    private static float encaisse(class_3222 cible, class_1297 source, float degats, boolean tete, String cause) {
        if (cible == null || degats <= 0F) {
            return 0F;
        }
        // The reset comes before the remaining early exits, so a hit rejected for state, phase or
        // team reads as zero.
        dernierCoup = new Coup(0F, 0F, false);
        Etat e = etatDe(cible);
        if (e.etat == 2) {
            return 0F;
        }
        if (cible.method_7325() || cible.method_7337()) {
            return 0F;
        }
        if (!phaseDeCombat()) {
            return 0F;
        }
        class_3222 tireur = source instanceof class_3222 sp ? sp : null;
        if (tireur != null && tireur != cible && Squads.memeEquipe(tireur.method_5667(), cible.method_5667())) {
            return 0F;
        }
        if (cause == null) {
            cause = deduitLaCause(cible, source);
        }
        // Non-weapon causes are noted on every hit. Weapon causes are passed on to tombe or
        // acheve, which note them only when the hit downs or eliminates.
        if (!cause.startsWith(CAUSE_ARME)) {
            Banc.noteCause(cible, cause);
        }
        // un sauveur touche interrompt le relevage en cours
        UUID quIlRelevait = SAUVEURS.remove(cible.method_5667());
        if (quIlRelevait != null) {
            Etat interrompu = ETATS.get(quIlRelevait);
            if (interrompu != null) {
                interrompu.ticksRelevage = 0;
                interrompu.sauveur = null;
            }
        }
        float reste = degats;
        float partBulle = 0F;
        boolean bulleCassee = false;
        // The shield absorbs only while standing; a downed player takes everything on health.
        // Example: shield 20 and 35 damage gives pris 20, reste 15, and the shield breaks.
        if (e.etat == 0 && e.bouclier > 0F) {
            float pris = Math.min(e.bouclier, reste);
            e.bouclier -= pris;
            reste -= pris;
            partBulle = pris;
            // Remainders at or below 0.01 snap to zero and count as a break, so the break feedback
            // is not lost to float residue.
            if (e.bouclier <= 0.01F) {
                e.bouclier = 0F;
                bulleCassee = true;
                BlastSounds.sur(cible, BlastSounds.BOUCLIER_CASSE, 0.9F, 1.0F);
                BlastNet.vers(cible, new BlastNet.ScreenFx((byte) 7, 1.0F, 6086763));
            } else if (pris > 0F) {
                BlastSounds.sur(cible, BlastSounds.BOUCLIER_TOUCHE, 0.5F, 1.2F);
            }
        }
        float versLaVie = reste;
        if (partBulle > 0F || versLaVie > 0F) {
            // Health damage is divided by 40, or by 28 for a headshot, and clamped to 0.25..1. A
            // 14-point headshot gives 0.5. A shield-only hit uses /40 clamped to 0.2..0.8.
            float force = versLaVie > 0F
                    ? class_3532.method_15363(versLaVie / (tete ? 28F : 40F), 0.25F, 1F)
                    : class_3532.method_15363(partBulle / 40F, 0.2F, 0.8F);
            BlastNet.vers(cible, new BlastNet.Encaisse(
                    source == null ? cible.method_19538() : source.method_19538(), force,
                    (byte) (bulleCassee ? 2 : versLaVie > 0F ? 0 : 1)));
        }
        if (versLaVie > 0F) {
            float apres = cible.method_6032() - versLaVie;
            if (apres <= 0F) {
                // On a lethal hit the reported loss is trimmed to the health left, and health is
                // held at 1 instead of reaching zero; tombe or acheve then decide the outcome.
                versLaVie = cible.method_6032();
                cible.method_6033(1F);
                if (e.etat == 1) {
                    acheve(cible, e, source, nomDeLArme(source), cause);
                } else {
                    tombe(cible, e, source, cause);
                }
            } else {
                cible.method_6033(apres);
            }
        }
        dernierCoup = new Coup(partBulle, versLaVie, bulleCassee);
        envoie(cible);
        // Returns health lost only; the shield share is available from dernierCoup.
        return versLaVie;
    }

    public static boolean aTerre(class_3222 p) {
        return etatDe(p).etat == 1;
    }

    public static byte etat(class_3222 p) {
        return etatDe(p).etat;
    }

    private static void tombe(class_3222 p, Etat e, class_1297 source, String cause) {
        // sans coequipier debout pour relever, le joueur est elimine directement
        boolean secours = false;
        // A teammate counts as help only if it is another player, passes the method_31481 and
        // method_7325 checks, is standing and is alive for Match.
        for (class_3222 c : Squads.coequipiers(p)) {
            if (c != p && !c.method_31481() && !c.method_7325()
                    && etatDe(c).etat == 0 && Match.estVivant(c.method_5667())) {
                secours = true;
                break;
            }
        }
        if (!secours) {
            e.etat = 2;
            e.bouclier = 0F;
            e.ticksRelevage = 0;
            BlastSounds.sur(p, BlastSounds.ELIMINATION, 1.0F, 1.0F);
            Banc.noteCause(p, cause);
            Match.elimine(p, source, nomDeLArme(source));
            envoie(p);
            return;
        }
        // Going down clears the shield and drops any revive already aimed at this player before
        // the 60-second countdown starts.
        Banc.noteAbattu(p);
        e.etat = 1;
        e.bouclier = 0F;
        SAUVEURS.values().remove(p.method_5667());
        e.ticksRestants = SECONDES_A_TERRE * 20;
        e.saignementMiettes = 0F;
        e.ticksRelevage = 0;
        e.sauveur = null;
        p.method_6033(VIE_A_TERRE);
        BlastSounds.sur(p, BlastSounds.ABATTU, 1.0F, 1.0F);
        BlastNet.vers(p, new BlastNet.ScreenFx((byte) 0, 1.0F, 16734920));
        if (source instanceof class_3222 tireur) {
            // The shooter gets hit mark 3 for a down, while acheve sends 4 for a finish.
            BlastNet.vers(tireur, new BlastNet.HitMark((byte) 3));
        }
        envoie(p);
    }

    /**
     * The request is stored only if the target is down and valide passes. It is keyed by the
     * reviver, so a second call in the same tick replaces the first.
     */
    public static void releve(class_3222 sauveur, class_3222 cible) {
        if (sauveur == null || cible == null || sauveur == cible) {
            return;
        }
        if (etatDe(cible).etat != 1) {
            return;
        }
        if (!valide(sauveur, cible)) {
            return;
        }
        // Valid for the current tick, and the next for a revive under way; see the end of tick.
        DEMANDES.put(sauveur.method_5667(), cible.method_5667());
    }

    /**
     * The reviver must be another player, pass the method_31481 and method_7325 checks, be
     * standing, be on the same squad, and be within 2.6 blocks.
     */
    private static boolean valide(class_3222 sauveur, class_3222 cible) {
        return sauveur != null
                && sauveur != cible
                && !sauveur.method_31481()
                && !sauveur.method_7325()
                && etatDe(sauveur).etat == 0
                && Squads.memeEquipe(sauveur.method_5667(), cible.method_5667())
                && sauveur.method_5858(cible) <= RAYON_RELEVAGE * RAYON_RELEVAGE;
    }

    /**
     * Final elimination: every down and revive counter is cleared and health stays at 1. The sound
     * pitch drops to 0.9 when there is no source, as for a bleed-out.
     */
    private static void acheve(class_3222 p, Etat e, class_1297 source, String arme, String cause) {
        e.etat = 2;
        e.bouclier = 0F;
        e.ticksRelevage = 0;
        e.ticksRestants = 0;
        e.sauveur = null;
        e.saignementMiettes = 0F;
        SAUVEURS.values().remove(p.method_5667());
        p.method_6033(1F);
        BlastSounds.sur(p, BlastSounds.ELIMINATION, 1.0F, source == null ? 0.9F : 1.0F);
        if (source instanceof class_3222 tireur) {
            BlastNet.vers(tireur, new BlastNet.HitMark((byte) 4));
        }
        Banc.noteCause(p, cause);
        Match.elimine(p, source, arme);
        envoie(p);
    }

    /**
     * Back to standing with 30 health. The shield is not restored, so it stays at the zero that
     * tombe set.
     */
    public static void reveille(class_3222 p) {
        Etat e = etatDe(p);
        e.etat = 0;
        e.ticksRestants = 0;
        e.ticksRelevage = 0;
        e.sauveur = null;
        e.saignementMiettes = 0F;
        SAUVEURS.values().remove(p.method_5667());
        p.method_6033(VIE_RELEVE);
        p.method_6012();
        BlastSounds.sur(p, BlastSounds.RELEVE, 1.0F, 1.0F);
        BlastNet.autour(p.method_51469(), p.method_24515(),
                new BlastNet.WorldFx(p.method_19538(), "divers_fleur", 1.2F, 6086763, 20));
        envoie(p);
    }

    /**
     * Full reset to standing: shield 0 with the default cap, both revive roles dropped, max health
     * and health at 100, hunger at 17, pose reset and fall distance zeroed.
     */
    public static void reinitialise(class_3222 p) {
        Etat e = etatDe(p);
        e.bouclier = 0F;
        e.bouclierMax = BOUCLIER_MAX_DEFAUT;
        e.etat = 0;
        e.ticksRestants = 0;
        e.ticksRelevage = 0;
        e.sauveur = null;
        e.saignementMiettes = 0F;
        SAUVEURS.remove(p.method_5667());
        SAUVEURS.values().remove(p.method_5667());
        // The attribute may be null; in that case only current health is set.
        class_1324 vie = p.method_5996(class_5134.field_23716);
        if (vie != null) {
            vie.method_6192(VIE_MAX);
        }
        p.method_6033(VIE_MAX);
        p.method_6012();
        p.method_7344().method_7580(17);
        p.method_7344().method_7581(0F);
        p.method_18380(class_4050.field_18076);
        p.field_6017 = 0F;
        envoie(p);
    }

    public static void envoie(class_3222 p) {
        if (p == null) {
            return;
        }
        Etat e = etatDe(p);
        // Every send pushes the periodic resync back, so a player who is synced often by events
        // skips the timer.
        e.prochainSync = p.method_51469().method_8510() + PERIODE_SYNC;
        BlastNet.vers(p, new BlastNet.VitalsSync(
                p.method_6032(), p.method_6063(),
                e.bouclier, e.bouclierMax, e.etat,
                Math.max(0, e.ticksRestants / 20)));
    }

    private static void tick(MinecraftServer serveur) {
        // combat comes from the current phase, and phasePrecedente is overwritten only after being
        // read, so the combat-exit test compares this tick with the last.
        boolean combat = phaseDeCombat();
        boolean etaitEnCombat = phasePrecedente >= 2 && phasePrecedente <= 4;
        phasePrecedente = Match.phase();
        // en sortie de combat, les joueurs a terre sont releves
        if (!combat && etaitEnCombat) {
            for (class_3222 p : serveur.method_3760().method_14571()) {
                if (etatDe(p).etat == 1) {
                    reveille(p);
                }
            }
        }
        for (class_3222 p : serveur.method_3760().method_14571()) {
            Etat e = etatDe(p);
            long t = p.method_51469().method_8510();
            // faim bloquee juste sous le seuil de regeneration naturelle
            if (p.method_7344().method_7586() != 17) {
                p.method_7344().method_7580(17);
                p.method_7344().method_7581(0F);
            }
            // Health above the maximum is lowered to it.
            if (p.method_6032() > p.method_6063()) {
                p.method_6033(p.method_6063());
            }
            // Downed players neither bleed nor get revived outside combat; the exit branch above
            // stands them up.
            if (e.etat == 1 && combat) {
                tickATerre(p, e);
            }
            if (t >= e.prochainSync) {
                envoie(p);
            }
        }
        // Cleared after every player has been processed. A revive under way still counts the request
        // of the tick before: a client sends one a tick, but on its own clock, so one server tick
        // may get two and the next none.
        DEMANDES_AVANT.clear();
        DEMANDES_AVANT.putAll(DEMANDES);
        DEMANDES.clear();
    }

    /**
     * Runs once per combat tick for a downed player: pins pose and movement, picks a reviver,
     * advances the revive or the bleed-out.
     */
    private static void tickATerre(class_3222 p, Etat e) {
        p.method_18380(class_4050.field_18079);
        if (e.ticksRestants % 20 == 0) {
            // The effect lasts 30 ticks and is renewed every 20, so it never lapses between
            // renewals.
            p.method_6092(new class_1293(class_1294.field_5909, 30, 3, false, false, false));
        }
        // empeche de sauter a terre
        if (p.method_18798().field_1351 > 0.08) {
            p.method_18800(p.method_18798().field_1352, 0.0, p.method_18798().field_1350);
            p.field_6037 = true;
        }
        class_3222 sauveur = choisitLeSauveur(p, e);
        if (sauveur != null) {
            // A new reviver restarts progress. The old reviver's SAUVEURS entry is removed only
            // while it still points at this player.
            if (!sauveur.method_5667().equals(e.sauveur)) {
                SAUVEURS.remove(e.sauveur, p.method_5667());
                e.sauveur = sauveur.method_5667();
                e.ticksRelevage = 0;
            }
            SAUVEURS.put(sauveur.method_5667(), p.method_5667());
            e.ticksRelevage++;
            if (e.ticksRelevage % 10 == 0) {
                // Pitch rises from 0.8 to 1.2 with progress; at 50 ticks it is 0.8 + 0.4 * 0.5 =
                // 1.0.
                BlastSounds.sur(p, BlastSounds.RELEVAGE, 0.6F, 0.8F + 0.4F * (e.ticksRelevage / (float) TICKS_RELEVAGE));
            }
            if (e.ticksRelevage >= TICKS_RELEVAGE) {
                Banc.noteRelevage(sauveur, p);
                reveille(p);
                // Returning skips this tick's bleed and countdown for the revived player.
                return;
            }
        } else if (e.ticksRelevage > 0) {
            e.ticksRelevage = 0;
            if (e.sauveur != null) {
                SAUVEURS.remove(e.sauveur);
            }
            e.sauveur = null;
        }
        e.ticksRestants--;
        // At 0.05 per tick about one health point goes each second, so from 60 health the floor of
        // 1 is usually reached shortly before the 1200-tick timer ends.
        e.saignementMiettes += 0.05F;
        if (e.saignementMiettes >= 1F) {
            float perdu = (float) Math.floor(e.saignementMiettes);
            e.saignementMiettes -= perdu;
            p.method_6033(Math.max(1F, p.method_6032() - perdu));
        }
        // Either the timer or health at the floor of 1 ends it, with bleeding as both weapon name
        // and cause and no source.
        if (e.ticksRestants <= 0 || p.method_6032() <= 1F) {
            acheve(p, e, null, CAUSE_SAIGNEMENT, CAUSE_SAIGNEMENT);
            return;
        }
        // A sync every 20 ticks keeps the client's whole-second countdown current.
        if (e.ticksRestants % 20 == 0) {
            envoie(p);
        }
    }

    // priorite : sauveur en cours, puis demandes explicites, puis coequipier accroupi
    private static class_3222 choisitLeSauveur(class_3222 p, Etat e) {
        // The current reviver keeps going while still valid and either asked this tick, asked last
        // tick, or passes the method_5715 check.
        if (e.sauveur != null) {
            class_3222 premier = p.field_13995.method_3760().method_14602(e.sauveur);
            if (premier != null && valide(premier, p)
                    && (p.method_5667().equals(DEMANDES.get(e.sauveur))
                        || p.method_5667().equals(DEMANDES_AVANT.get(e.sauveur)) || premier.method_5715())) {
                return premier;
            }
        }
        // New revivers are taken only from this tick's requests. The one-tick grace of
        // DEMANDES_AVANT applies only to a revive already under way. If several requests match,
        // HashMap order decides.
        for (Map.Entry<UUID, UUID> d : DEMANDES.entrySet()) {
            if (!p.method_5667().equals(d.getValue())) {
                continue;
            }
            class_3222 c = p.field_13995.method_3760().method_14602(d.getKey());
            if (c != null && valide(c, p)) {
                return c;
            }
        }
        for (class_3222 c : Squads.coequipiers(p)) {
            if (c.method_5715() && valide(c, p)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The weapon's base id comes from the held item through GunItem.gunId and Guns.base. An empty
     * string means no player source or no gun, which callers test for.
     */
    private static String nomDeLArme(class_1297 source) {
        if (source instanceof class_3222 tireur) {
            String id = GunItem.gunId(tireur.method_6047());
            if (id != null) {
                return Guns.base(id);
            }
        }
        return "";
    }

    /**
     * Self-damage gives "inconnue-soi-meme" and a player with a gun gives "arme:" plus its id. Any
     * other entity gives "inconnue-" plus its type id. With no source, the cause is zone only when
     * the zone is active and the target is outside it.
     */
    private static String deduitLaCause(class_3222 cible, class_1297 source) {
        if (source instanceof class_3222 tireur) {
            if (tireur == cible) {
                return CAUSE_INCONNUE + "soi-meme";
            }
            String arme = nomDeLArme(tireur);
            return arme.isEmpty() ? CAUSE_INCONNUE + "joueur" : CAUSE_ARME + arme;
        }
        if (source != null) {
            return CAUSE_INCONNUE + source.method_5864().method_35050();
        }
        return Zone.active() && !Zone.dedans(cible.method_19538()) ? CAUSE_ZONE : CAUSE_INCONNUE + "sans-source";
    }

    /**
     * Checks run in order, so any hit credited to a player is named by weapon before tags such as
     * explosion or fire are considered. Unmatched types get "inconnue-" plus the method_55840
     * value.
     */
    private static String nomDeLaSource(class_1282 source, class_1297 auteur) {
        if (auteur instanceof class_3222 tireur) {
            String arme = nomDeLArme(tireur);
            return arme.isEmpty() ? CAUSE_INCONNUE + "joueur" : CAUSE_ARME + arme;
        }
        if (source.method_48789(class_8103.field_42251)) {
            return CAUSE_NOYADE;
        }
        if (source.method_48789(class_8103.field_42249)) {
            return CAUSE_EXPLOSION;
        }
        if (source.method_48789(class_8103.field_42246)) {
            return CAUSE_FEU;
        }
        if (source.method_48789(class_8103.field_42250)) {
            return CAUSE_CHUTE;
        }
        return CAUSE_INCONNUE + source.method_48793().method_55840();
    }

    /**
     * A cause is accepted if it starts with one of the two prefixes or exactly equals a tag in
     * CAUSES_CONNUES.
     */
    private static boolean estUneCauseNommee(String cause) {
        if (cause == null || cause.isEmpty()) {
            return false;
        }
        if (cause.startsWith(CAUSE_ARME) || cause.startsWith(CAUSE_INCONNUE)) {
            return true;
        }
        for (String c : CAUSES_CONNUES) {
            if (c.equals(cause)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strings that are already tags pass through unchanged. Listed vanilla damage names map to
     * tags, e.g. "lava" becomes "feu", and any other name becomes "inconnue-" plus that name.
     */
    public static String causeDuJournal(String nom) {
        if (nom == null || nom.isEmpty()) {
            return CAUSE_INCONNUE + "sans-nom";
        }
        if (estUneCauseNommee(nom)) {
            return nom;
        }
        return switch (nom) {
            case "outOfWorld" -> CAUSE_VIDE;
            case "genericKill" -> CAUSE_KILL;
            case "fall", "flyIntoWall", "stalagmite" -> CAUSE_CHUTE;
            case "drown" -> CAUSE_NOYADE;
            case "inFire", "onFire", "lava", "hotFloor", "campfire" -> CAUSE_FEU;
            case "explosion", "explosion.player" -> CAUSE_EXPLOSION;
            default -> CAUSE_INCONNUE + nom;
        };
    }
}

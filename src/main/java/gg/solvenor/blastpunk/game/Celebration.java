/*
 * Watches the match phase on every server tick and turns game events into toasts, screen effects,
 * sounds and chat lines sent to each player. The tick compares Match.phase() with the last phase
 * seen. Entering phase 1 clears every per-match flag and counter, and entering phase 5 crowns a
 * winner and restarts the fanfare clock. While phase 4 runs, it checks the survivor countdown on
 * every tick, players outside the zone every PERIODE_ZONE ticks, and the zone tier whenever it
 * changes; during phase 5 it plays a timed fanfare. All state is static and only the tick
 * registered by init touches it, so nothing fires until init is called. Each player's text is in
 * French or English, depending on that client's language option.
 */
package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.BlastSounds;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

/**
 * Les temps forts de la partie : les derniers survivants, le dernier cercle,
 * les retours de justesse dans la zone, et la fanfare du vainqueur.
 */
public final class Celebration {

    private Celebration() {
    }

    /** Styles de toast : la bannière du vainqueur, et les annonces en cours de partie. */
    private static final byte BANNIERE = 4;
    private static final byte ANNONCE = 5;

    /** Effets d'écran : éclair, victoire, soin. */
    private static final byte FX_ECLAIR = 3;
    private static final byte FX_VICTOIRE = 5;
    private static final byte FX_SOIN = 6;

    /** Couleurs opaques tirées des raretés. */
    private static final int VERT = 0xFF000000 | gg.solvenor.blastpunk.BlastRarity.PEU_COMMUN.couleur;
    /**
     * OR-ing with 0xFF000000 sets the alpha byte to full, so each rarity colour is sent fully
     * opaque whatever alpha it stored.
     */
    private static final int ROSE = 0xFF000000 | gg.solvenor.blastpunk.BlastRarity.RARE.couleur;
    private static final int OR = 0xFF000000 | gg.solvenor.blastpunk.BlastRarity.LEGENDAIRE.couleur;

    /**
     * Survivor counts to announce once per match, highest first; ANNONCES holds one flag per
     * entry, at the same index.
     */
    private static final int[] DECOMPTE = {3, 2};

    /** Palier de la zone à partir duquel on annonce le dernier cercle. */
    private static final int DERNIER_PALIER = 7;

    /** Part de la vie maximale au-dessus de laquelle une évasion n'est pas fêtée. */
    private static final float VIE_MAX_POUR_FETER = 0.55f;

    /** Temps minimal passé hors de la zone, en ticks, pour qu'un retour soit fêté. */
    private static final int DEHORS_MIN_TICKS = 60;
    /** Période, en ticks, entre deux vérifications des joueurs hors de la zone. */
    private static final int PERIODE_ZONE = 5;

    /**
     * Starts at -1, which matches no phase, so the first tick always runs changeDePhase for
     * whatever phase is current.
     */
    private static byte phaseVue = -1;
    /**
     * Ticks since phase 5 began; it drives the fanfare timeline.
     */
    private static int ticksFin;
    /**
     * -1 so that the first tier read while the zone is active always counts as new.
     */
    private static int palierVu = -1;
    private static final boolean[] ANNONCES = new boolean[DECOMPTE.length];
    /** Ticks passés hors de la zone, par joueur vivant. */
    private static final Map<UUID, Integer> DEHORS = new HashMap<>();
    /**
     * Set by couronne and cleared when a new match starts; stays null if nobody was alive at the
     * end.
     */
    private static UUID vainqueur;
    /**
     * Never reset; only used modulo PERIODE_ZONE to space out the zone checks.
     */
    private static int horloge;

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(Celebration::tick);
    }

    private static void tick(MinecraftServer s) {
        if (s == null) {
            return;
        }
        horloge++;
        byte phase = Match.phase();
        if (phase != phaseVue) {
            changeDePhase(s, phase);
            phaseVue = phase;
        }

        if (phase == 4) { // partie en cours
            regardeLeDecompte(s);
            if ((horloge % PERIODE_ZONE) == 0) {
                regardeLesEvades(s);
            }
            regardeLeDernierCercle(s);
        } else if (phase == 5) { // fin de partie
            tickLaFanfare(s);
        }
    }

    private static void changeDePhase(MinecraftServer s, byte phase) {
        if (phase == 1) {
            // Une partie neuve remet tous les compteurs à zéro.
            Arrays.fill(ANNONCES, false);
            DEHORS.clear();
            palierVu = -1;
            vainqueur = null;
        }
        if (phase == 5) {
            // Zeroed here because tickLaFanfare runs later in this same tick and plays its first
            // note when the counter reaches 1.
            ticksFin = 0;
            couronne(s);
        }
    }

    /** Désigne le vainqueur (le premier joueur encore vivant) et l'annonce à tous. */
    private static void couronne(MinecraftServer s) {
        class_3222 gagnant = null;
        int inscrits = 0;
        // The winner is the first player in list order that Match reports alive, while inscrits
        // counts every connected player, alive or not.
        for (class_3222 p : s.method_3760().method_14571()) {
            inscrits++;
            if (gagnant == null && Match.estVivant(p.method_5667())) {
                gagnant = p;
            }
        }
        if (gagnant == null) {
            return; // Personne n'est vivant : pas de vainqueur.
        }
        vainqueur = gagnant.method_5667();
        String nom = gagnant.method_7334().getName();
        int elims = Match.elims(vainqueur);
        int secondes = Match.secondeDePartie();
        for (class_3222 p : s.method_3760().method_14571()) {
            boolean fr = enFrancais(p);
            boolean lui = p.method_5667().equals(vainqueur);

            String titre = lui
                    ? (fr ? "Dernier debout" : "Last one standing")
                    : (fr ? nom + " gagne" : nom + " wins");
            // The plural s is added only above one, so 0 and 1 stay singular and 2 becomes
            // éliminations or kills.
            String chiffres = (fr ? elims + " \u00e9limination" + (elims > 1 ? "s" : "")
                    : elims + " kill" + (elims > 1 ? "s" : ""))
                    + " \u00b7 " + duree(secondes, fr) + " \u00b7 " + inscrits
                    + (fr ? " joueurs" : " players");
            BlastNet.vers(p, new BlastNet.Toast(titre + "\n" + chiffres,
                    BANNIERE, ROSE, "couronne"));
            if (!lui) {
                BlastNet.vers(p, new BlastNet.ScreenFx(FX_VICTOIRE, 0.5f, ROSE));
            }

            // Unlike the screen flash, this gold chat line also goes to the winner.
            dit(p, fr ? nom + " remporte la partie \u2014 " + chiffres
                    : nom + " takes the match \u2014 " + chiffres, OR);
        }
    }

    private static void tickLaFanfare(MinecraftServer s) {
        // Five pops four ticks apart rise in pitch from 0.75 to 1.7; at tick 22 everyone hears
        // confetti, the winner alone hears the horn and the others hear the victory jingle.
        if (++ticksFin == 1) {
            for (class_3222 p : s.method_3760().method_14571()) {
                BlastSounds.pour(p, BlastSounds.POP, 0.8f, 0.75f);
            }
        } else if (ticksFin == 5) {
            for (class_3222 p : s.method_3760().method_14571()) {
                BlastSounds.pour(p, BlastSounds.POP, 0.8f, 0.95f);
            }
        } else if (ticksFin == 9) {
            for (class_3222 p : s.method_3760().method_14571()) {
                BlastSounds.pour(p, BlastSounds.POP, 0.8f, 1.15f);
            }
        } else if (ticksFin == 13) {
            for (class_3222 p : s.method_3760().method_14571()) {
                BlastSounds.pour(p, BlastSounds.POP, 0.8f, 1.4f);
            }
        } else if (ticksFin == 17) {
            for (class_3222 p : s.method_3760().method_14571()) {
                BlastSounds.pour(p, BlastSounds.POP, 0.8f, 1.7f);
            }
        } else if (ticksFin == 22) {
            for (class_3222 p : s.method_3760().method_14571()) {
                BlastSounds.pour(p, BlastSounds.CONFETTI, 1.0f, 1.0f);
                if (p.method_5667().equals(vainqueur)) {
                    BlastSounds.pour(p, BlastSounds.KLAXON, 0.9f, 1.15f);
                } else {
                    BlastSounds.pour(p, BlastSounds.VICTOIRE, 0.7f, 1.0f);
                }
            }
        }
        // Three salvos, at 24, 80 and 150; ticksFin keeps counting for as long as phase 5 lasts,
        // so nothing repeats after 150.
        if (ticksFin == 24 || ticksFin == 80 || ticksFin == 150) {
            salve(s);
        }
    }

    /** Bouquet légendaire et étoiles au-dessus du vainqueur, s'il est encore là. */
    private static void salve(MinecraftServer s) {
        // Looked up by UUID, so if the winner has left the server the lookup finds no player and
        // nothing is sent.
        class_3222 g = vainqueur == null ? null : s.method_3760().method_14602(vainqueur);
        if (g == null) {
            return;
        }
        // The burst sits 1.2 blocks above the feet and the stars 1.4 higher again, 2.6 in all.
        class_243 ou = g.method_19538().method_1031(0, 1.2, 0);
        BlastNet.tous(s, new BlastNet.ChestBurst(ou, (byte) gg.solvenor.blastpunk.BlastRarity.LEGENDAIRE.ordinal(), OR));
        BlastNet.tous(s, new BlastNet.WorldFx(ou.method_1031(0, 1.4, 0), "divers_etoiles", 2.2f, OR, 20));
    }

    private static void regardeLeDecompte(MinecraftServer s) {
        int vivants = Match.vivants();
        for (int i = 0; i < DECOMPTE.length; i++) {
            // A threshold is used up as soon as the count falls to or below it, but it is
            // announced only on an exact match: going from 4 straight to 2 marks 3 silently and
            // announces only two left.
            if (ANNONCES[i] || vivants > DECOMPTE[i]) {
                continue;
            }
            ANNONCES[i] = true;
            if (vivants == DECOMPTE[i]) {
                annonceLesDerniers(s, DECOMPTE[i]);
            }
        }
    }

    private static void annonceLesDerniers(MinecraftServer s, int combien) {
        // Any count other than 2 gets the three-left wording and the lower pitch.
        String motFr = (combien == 2 ? "Plus que deux" : "Plus que trois");
        String motEn = (combien == 2 ? "Two left" : "Three left");
        for (class_3222 p : s.method_3760().method_14571()) {
            BlastNet.vers(p, new BlastNet.Toast(
                    enFrancais(p) ? motFr : motEn,
                    ANNONCE, ROSE, ""));
            BlastNet.vers(p, new BlastNet.ScreenFx(FX_ECLAIR, 0.55f, ROSE));
            BlastSounds.pour(p, BlastSounds.COMPTE, 1.0f, combien == 2 ? 1.35f : 1.1f);
        }
    }

    /** Annonce chaque nouveau palier de la zone à partir de {@link #DERNIER_PALIER}. */
    private static void regardeLeDernierCercle(MinecraftServer s) {
        if (!Zone.active()) {
            return;
        }
        int palier = Zone.palier();
        if (palier == palierVu) {
            return;
        }
        // palierVu is updated before the threshold test, so each tier fires at most once and tiers
        // below DERNIER_PALIER are recorded with no announcement.
        palierVu = palier;
        if (palier < DERNIER_PALIER) {
            return;
        }
        for (class_3222 p : s.method_3760().method_14571()) {
            BlastSounds.pour(p, BlastSounds.KLAXON, 0.85f, 0.8f);
            BlastNet.vers(p, new BlastNet.Toast(enFrancais(p) ? "Dernier cercle" : "Final circle",
                    ANNONCE, ROSE, ""));
        }
    }

    private static void regardeLesEvades(MinecraftServer s) {
        if (!Zone.active()) {
            return;
        }
        for (class_3222 p : s.method_3760().method_14571()) {
            java.util.UUID id = p.method_5667();
            // Les morts ne comptent pas.
            if (!Match.estVivant(id)) {
                // A player who is later alive again starts with no time counted outside.
                DEHORS.remove(id);
                continue;
            }
            if (Zone.dedans(p.method_19538())) {
                // Coming back inside always clears the count, whether or not the return is
                // celebrated.
                Integer dehors = DEHORS.remove(id);
                // The count grows by PERIODE_ZONE per check, so 60 ticks means twelve checks spent
                // outside without coming back in.
                if (dehors == null || dehors < DEHORS_MIN_TICKS) {
                    continue;
                }
                // Max health is floored at 1 to keep the threshold positive; with 20 max health
                // the limit is 11, so a player back at 12 gets nothing.
                float max = Math.max(1.0f, p.method_6063());
                if (p.method_6032() > max * VIE_MAX_POUR_FETER) {
                    continue;
                }
                // The shown figure is health plus shield, rounded: 8.4 health and 3 shield show
                // 11.
                feteLEvasion(p, Math.round(p.method_6032() + Vitals.bouclier(p)));
            } else {
                DEHORS.merge(id, PERIODE_ZONE, Integer::sum);
            }
        }
    }

    private static void feteLEvasion(class_3222 p, int reste) {
        boolean fr = enFrancais(p);
        BlastNet.vers(p, new BlastNet.Toast(
                fr ? "De justesse \u2014 " + reste + " PV"
                        : "Just made it \u2014 " + reste + " HP",
                ANNONCE, VERT, ""));
        BlastNet.vers(p, new BlastNet.ScreenFx(FX_SOIN, 0.9f, gg.solvenor.blastpunk.BlastRarity.PEU_COMMUN.couleur));
        BlastNet.autour(p.method_51469(), p.method_24515(),
                new BlastNet.WorldFx(p.method_19538(), "impact_onde", 1.1f, VERT, 14));
        BlastSounds.pour(p, BlastSounds.RELEVE, 0.9f, 1.15f);
    }

    private static void dit(class_3222 p, String texte, int couleur) {
        if (p == null || texte == null || texte.isEmpty()) {
            return;
        }
        BlastNet.vers(p, new BlastNet.ChatMsg((byte) 2, "", texte, couleur));
    }

    /** Durée lisible : « 42 s », puis « 3 min 7 » ou « 3m 7s ». */
    private static String duree(int secondes, boolean fr) {
        // Negative input is clamped to zero; 187 splits into m = 3 and sec = 7, and the seconds
        // are never zero-padded.
        int m = Math.max(0, secondes) / 60;
        int sec = Math.max(0, secondes) % 60;
        if (m <= 0) {
            return sec + " s";
        }
        return fr ? m + " min " + sec : m + "m " + sec + "s";
    }

    private static boolean enFrancais(class_3222 p) {
        if (p == null) {
            return false;
        }
        // A missing option or language falls back to English, and any language code starting with
        // fr, in any case, counts as French.
        class_8791 options = p.method_53823();
        String langue = options == null ? null : options.comp_1951();
        return langue != null && langue.toLowerCase(java.util.Locale.ROOT).startsWith("fr");
    }
}

package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.mixin.PlayerManagerAccessor;
import gg.solvenor.blastpunk.world.BlastWorlds;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4050;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

/**
 * Remplit la partie avec des joueurs fictifs.
 *
 * <p>Un faux joueur est un {@link net.minecraft.class_3222} ordinaire, posé dans le
 * monde et inscrit dans la liste de joueurs, sans personne derrière l'écran : ses
 * décisions sont prises côté serveur par {@link BotCerveau}.
 *
 * <p>Ils n'ont pas de vraie connexion : un canal {@link EmbeddedChannel} leur en
 * tient lieu, et ce qui y est envoyé est jeté régulièrement.
 */
public final class Bots {

    /**
     * Static members only; every bot lives in BOTS.
     */
    private Bots() {
    }

    private static final String[] NOMS = {
            "Praline", "Nougat", "Mirabelle", "Croquette", "Sucrine", "Pistou",
            "Groseille", "Berlingot", "Cannelle", "Pastille", "Rocamboul", "Guimauve",
            "Griotte", "Muscade", "Chouquette", "Cassonade", "Bergamote", "Calisson",
            "Speculoos", "Marzipan", "Citronelle", "Roudoudou", "Papillote", "Frangipane"
    };

    /**
     * Hard cap on the size of BOTS: pose stops there whatever count it is asked for.
     */
    private static final int PLAFOND = 88;

    /** Capacité que le serveur s'octroie (hors serveur dédié) pour accueillir les bots. */
    private static final int PLACES = 120;

    /**
     * Distance de vue des bots ; c'est aussi le nombre de places laissées libres
     * pour les humains.
     */
    private static final int VUE = 4;

    /** Parties de skin affichées, variées d'un bot à l'autre. */
    private static final int[] SILHOUETTES = {0x7F, 0x42, 0x7E, 0x4F, 0x72, 0x40, 0x5B};

    /** Un bot, son canal factice et son cerveau. */
    private static final class Bot {
        class_3222 joueur;
        EmbeddedChannel canal;
        BotCerveau cerveau;
    }

    /**
     * Shared by all calls. tick walks a copy of it because it removes dead entries during the
     * loop.
     */
    private static final List<Bot> BOTS = new ArrayList<>();
    private static int horloge;

    private static final boolean PROFIL =
            System.getProperty("blastpunk.bots.profil") != null;
    private static long nanos;

    private static int mesures;

    public static boolean estUnBot(java.util.UUID j) {
        for (Bot b : BOTS) {
            if (b.joueur.method_5667().equals(j)) {
                return true;
            }
        }
        return false;
    }

    /** Reconnaît un nom de bot : un nom de la liste, suivi ou non d'un numéro. */
    public static boolean estUnNomDeBot(String nom) {
        if (nom == null || nom.isEmpty()) {
            return false;
        }
        // Only trailing digits are dropped, so "Praline" and "Praline24" match, but "24Praline"
        // and "Pra1ine" do not.
        String r = nom.replaceAll("\\d+$", "");
        for (String n : NOMS) {
            if (n.equals(r)) {
                return true;
            }
        }
        return false;
    }

    public static int combien() {
        return BOTS.size();
    }

    public static BotCerveau.Niveau niveauDe(java.util.UUID j) {
        for (Bot b : BOTS) {
            if (b.joueur.method_5667().equals(j)) {
                return b.cerveau.niveau();
            }
        }
        return null;
    }

    /** Relève la capacité du serveur à {@link #PLACES}, sauf sur un serveur dédié. */
    public static void faitDeLaPlace(MinecraftServer s) {
        if (s == null || s.method_3816()) {
            return;
        }
        // The capacity is only ever raised here, never lowered.
        if (s.method_3760().method_14592() >= PLACES) {
            return;
        }
        ((PlayerManagerAccessor) s.method_3760()).blastpunk$setMaxPlayers(PLACES);
    }

    /** Lit {@code -Dblastpunk.bots=N} et pose alors N bots. */
    public static void peuplerSiDemande(MinecraftServer s) {
        String demande = System.getProperty("blastpunk.bots");
        if (demande == null) {
            return;
        }
        try {
            // pose already clamps the count to the free slots, and a value of zero or below sets
            // no bots.
            pose(s, Integer.parseInt(demande));
        } catch (NumberFormatException ignoré) {
            // Une valeur idiote ne doit pas empêcher la partie de démarrer.
        }
    }

    public static int pose(MinecraftServer s, int n) {
        if (s == null || n <= 0) {
            return 0;
        }
        // Free slots keep VUE places back, e.g. capacity 120 with 10 players listed leaves 120 -
        // 10 - 4 = 106.
        int libres = s.method_3760().method_14592()
                - s.method_3760().method_14571().size() - VUE;
        if (libres <= 0) {
            return 0;
        }
        n = Math.min(n, libres);
        class_3218 w = BlastWorlds.arene(s);
        int poses = 0;
        int decalage = 0;
        // Every pass spends one of the n attempts, including a pass that ends in continue.
        for (int i = 0; i < n && BOTS.size() < PLAFOND; i++) {
            int rang = BOTS.size() + decalage;
            // Ranks 0 to 23 take a plain name. From rank 24 the rank is appended, so 24 is
            // "Praline24" and 25 is "Nougat25". These names stay distinct and estUnNomDeBot still
            // accepts them.
            String nom = NOMS[rang % NOMS.length]
                    + (rang >= NOMS.length ? String.valueOf(rang) : "");
            // UUID stable : un même nom donne toujours la même identité.
            java.util.UUID id = java.util.UUID.nameUUIDFromBytes(
                    ("BlastBot:" + nom).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // The id comes from the name alone, so a listed player with that id makes this rank
            // skip.
            if (s.method_3760().method_14602(id) != null) {
                decalage++;
                continue; // Déjà en jeu.
            }
            com.mojang.authlib.GameProfile profil =
                    new com.mojang.authlib.GameProfile(id, nom);
            class_8791 options = reglages(rang);
            class_3222 p = new class_3222(s, w, profil, options);
            class_2535 conn = new class_2535(class_2598.field_11941);
            EmbeddedChannel canal = new EmbeddedChannel(conn);
            s.method_3760().method_14570(conn, p,
                    class_8792.method_53824(profil, false));
            p.method_14213(options);
            p.method_6033(p.method_6063());
            p.field_6213 = 0;
            p.method_18380(class_4050.field_18076);
            Bot b = new Bot();
            b.joueur = p;
            b.canal = canal;
            // The rank sets both the skill level and the brain's own rank.
            b.cerveau = new BotCerveau(BotCerveau.niveauPour(rang), rang);
            BOTS.add(b);
            poses++;
        }
        return poses;
    }

    private static class_8791 reglages(int rang) {
        // The skin parts cycle every 7 ranks. Ranks 3, 8, 13, and so on take the other of the two
        // class_1306 values.
        return new class_8791("fr_fr", VUE, net.minecraft.class_1659.field_7536, false,
                SILHOUETTES[rang % SILHOUETTES.length],
                rang % 5 == 3 ? net.minecraft.class_1306.field_6182 : net.minecraft.class_1306.field_6183,
                false, false);
    }

    public static void retireTous(MinecraftServer s) {
        for (Bot b : new ArrayList<>(BOTS)) {
            if (s != null) {
                s.method_3760().method_14611(b.joueur);
            }
            // Drops anything still queued on the fake channel.
            b.canal.outboundMessages().clear();
        }
        BOTS.clear();
        // The shared brain state is reset along with the list.
        BotCerveau.nouvelleManche();
    }

    public static void tick(MinecraftServer s) {
        if (BOTS.isEmpty() || s == null) {
            return;
        }
        // Timing is taken only when -Dblastpunk.bots.profil is set.
        long depart = PROFIL ? System.nanoTime() : 0;
        horloge++;
        class_3218 arene = BlastWorlds.arene(s);
        BotCerveau.debutDeTick(arene);
        for (Bot b : new ArrayList<>(BOTS)) {
            class_3222 p = b.joueur;
            if (p.method_31481() || p.method_5682() == null) {
                // Déconnecté pour une raison quelconque : on ne le garde pas.
                BOTS.remove(b);
                continue;
            }
            // The entity number offsets the purge, so each bot is purged once every 20 ticks and
            // bots are not all purged on the same tick.
            if ((horloge + p.method_5628()) % 20 == 0) {
                // Un bot n'a pas de client : sans purge, son canal grossirait indéfiniment.
                b.canal.outboundMessages().clear();
            }
            b.cerveau.pense(p, p.method_51469(), horloge);
        }
        if (PROFIL) {
            nanos += System.nanoTime() - depart;
            // The average is taken over 200 ticks, then the counters start again.
            if (++mesures >= 200) {
                gg.solvenor.blastpunk.BlastPunk.LOG.info(
                        "[Bots] {} bots : {} us par tick en moyenne sur {} ticks",
                        BOTS.size(), Math.round(nanos / (double) mesures / 10.0) / 100.0, mesures);
                nanos = 0;
                mesures = 0;
            }
        }
    }
}

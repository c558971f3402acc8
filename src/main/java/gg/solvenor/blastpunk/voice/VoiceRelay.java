package gg.solvenor.blastpunk.voice;

import gg.solvenor.blastpunk.game.Squads;
import gg.solvenor.blastpunk.net.BlastNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_239;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.server.MinecraftServer;

/**
 * Le relais voix : les trames reçues d'un joueur sont renvoyées à ses
 * coéquipiers (salon d'escouade) ou aux joueurs proches (proximité).
 *
 * <p>En proximité, le volume baisse avec la distance jusqu'à {@link #PORTEE}
 * blocs, et un mur entre l'orateur et l'auditeur étouffe le son ; le résultat
 * du lancer est gardé en cache ({@link Mur}).</p>
 *
 * <p>Les auditeurs sont prévenus quand un joueur parle, et quand il se tait.</p>
 */
public final class VoiceRelay {
    /** Portée de la voix en proximité, en blocs. */
    public static final double PORTEE = 48.0;
    /** Sans trame depuis ce délai, le joueur se tait. */
    private static final long SILENCE_MS = 400L;
    /** Délai minimal entre deux annonces « parle ». */
    private static final long RAPPEL_MS = 250L;
    /** Durée de validité d'un lancer de ligne de vue. */
    private static final long MUR_MS = 250L;
    /** Taille maximale d'une trame, en octets. */
    private static final int TRAME_MAX = 4096;

    /**
     * Plain HashMaps. The receiver queues each packet onto the server with execute before touching
     * them.
     */
    private static final Map<UUID, Long> DERNIERE_TRAME = new HashMap<>();
    private static final Map<UUID, Long> DERNIER_RAPPEL = new HashMap<>();
    /** Qui a entendu la dernière trame de chaque orateur — prévenu quand il se tait. */
    private static final Map<UUID, Set<UUID>> AUDITOIRE = new HashMap<>();
    private static final Map<Paire, Mur> MURS = new HashMap<>();

    /**
     * Tick count, so tick() works every 5th tick and purges every 100th.
     */
    private static int compteur = 0;

    private VoiceRelay() {
    }

    public static void init() {
        // Handling is queued with execute, so recois runs on the server thread alongside tick().
        ServerPlayNetworking.registerGlobalReceiver(BlastNet.VoiceUp.ID,
                (paquet, ctx) -> ctx.server().execute(() -> recois(ctx.player(), paquet)));

        ServerTickEvents.END_SERVER_TICK.register(VoiceRelay::tick);

        // Oublie tout ce qui concerne un joueur qui se déconnecte.
        ServerPlayConnectionEvents.DISCONNECT.register((gestionnaire, serveur) -> {
            UUID id = gestionnaire.method_32311().method_5667();
            DERNIERE_TRAME.remove(id);
            DERNIER_RAPPEL.remove(id);
            AUDITOIRE.remove(id);
            // Cache entries go whether the player was the speaker or the listener.
            MURS.keySet().removeIf(p -> p.orateur().equals(id) || p.auditeur().equals(id));
        });
    }

    private static void recois(class_3222 de, BlastNet.VoiceUp paquet) {
        if (de == null || paquet.pcm() == null) return;
        // Trame vide ou trop grosse : jetée.
        if (paquet.pcm().length == 0 || paquet.pcm().length > TRAME_MAX) return;

        // Un spectateur ou un joueur mort ne parle pas.
        if (de.method_7325() || !de.method_5805()) return;

        // Salon 1 is the squad channel. Any other value means proximity.
        boolean escouade = paquet.salon() == 1;
        List<class_3222> auditeurs = escouade ? coequipiers(de) : autour(de);
        // Returning here records nothing, so a speaker with nobody around never enters
        // DERNIERE_TRAME and gets no announcement.
        if (auditeurs.isEmpty()) return;

        byte[] pcm = paquet.pcm();
        Set<UUID> touches = new HashSet<>();
        for (class_3222 oreille : auditeurs) {
            // The speaker never receives his own frames, even if listed.
            if (oreille == de) continue;

            float volume = 1f;
            boolean etouffe = false;
            // En proximité : volume selon la distance, et ligne de vue.
            if (!escouade) {
                double d = oreille.method_19538().method_1022(de.method_19538());
                if (d > PORTEE) continue;
                // Décroissance quadratique, coupée sous 2 %.
                float t = (float) (1.0 - d / PORTEE);
                volume = t * t;
                if (volume < 0.02f) continue;
                etouffe = mur(de, oreille);
            }
            BlastNet.vers(oreille, new BlastNet.VoiceDown(de.method_5667(), pcm, volume, etouffe));
            touches.add(oreille.method_5667());
        }

        long maintenant = System.currentTimeMillis();
        DERNIERE_TRAME.put(de.method_5667(), maintenant);
        Set<UUID> avant = AUDITOIRE.put(de.method_5667(), touches);
        // Ceux qui ne l'entendent plus sont prévenus qu'il se tait.
        if (avant != null) avant.removeAll(touches);
        annonce(de.method_5682(), de.method_5667(), avant, false);
        // Annonce « parle », au plus une fois par RAPPEL_MS.
        Long rappel = DERNIER_RAPPEL.get(de.method_5667());
        // The first frame, with no entry yet, announces at once.
        if (rappel == null || maintenant - rappel >= RAPPEL_MS) {
            DERNIER_RAPPEL.put(de.method_5667(), maintenant);
            annonce(de.method_5682(), de.method_5667(), touches, true);
        }
    }

    private static List<class_3222> coequipiers(class_3222 de) {
        List<class_3222> equipe = Squads.coequipiers(de);
        return equipe == null ? List.of() : equipe;
    }

    private static List<class_3222> autour(class_3222 de) {
        class_3218 monde = de.method_51469();
        List<class_3222> out = new ArrayList<>();
        for (class_3222 v : PlayerLookup.around(monde, de.method_19538(), PORTEE)) {
            if (v != de && !v.method_7325()) out.add(v);
        }
        return out;
    }

    /** Vrai si un bloc se trouve entre les yeux de l'orateur et ceux de l'auditeur ; mis en cache MUR_MS. */
    private static boolean mur(class_3222 de, class_3222 oreille) {
        Paire cle = new Paire(de.method_5667(), oreille.method_5667());
        long maintenant = System.currentTimeMillis();
        Mur connu = MURS.get(cle);
        // Résultat encore valide : pas de nouveau lancer.
        if (connu != null && connu.jusqua() > maintenant) return connu.coupe();

        boolean coupe = false;
        try {
            class_3218 monde = de.method_51469();
            // If the two are in different worlds, no ray is cast and the line counts as clear.
            if (oreille.method_51469() == monde) {
                class_239 resultat = monde.method_17742(new class_3959(
                        de.method_33571(), oreille.method_33571(),
                        class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348, de));
                // Any hit other than a miss counts as a wall.
                coupe = resultat.method_17783() != class_239.class_240.field_1333;
            }
        } catch (Exception ignore) {
            // Un lancer qui échoue compte comme une ligne de vue libre.
        }
        // Stored even after an exception, so a failed cast stays clear for MUR_MS.
        MURS.put(cle, new Mur(maintenant + MUR_MS, coupe));
        return coupe;
    }

    private static void annonce(MinecraftServer serveur, UUID orateur, Set<UUID> cibles, boolean parle) {
        if (serveur == null || cibles == null || cibles.isEmpty()) return;
        var qui = new BlastNet.VoiceWho(orateur, parle);
        for (UUID id : cibles) {
            BlastNet.vers(serveur.method_3760().method_14602(id), qui);
        }
    }

    private static void tick(MinecraftServer serveur) {
        // With the 5-tick step, silence is noticed from SILENCE_MS up to one check later.
        if (++compteur % 5 != 0) return; // 4 Hz

        long maintenant = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> it = DERNIERE_TRAME.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            // A frame within the last 400 ms means the player is still talking.
            if (maintenant - e.getValue() <= SILENCE_MS) continue;

            // Tells the last audience he stopped. Clearing the rate limit lets his next frame
            // announce immediately.
            annonce(serveur, e.getKey(), AUDITOIRE.remove(e.getKey()), false);
            DERNIER_RAPPEL.remove(e.getKey());
            it.remove();
        }

        // Purge des lancers périmés, tous les 100 ticks.
        if (compteur % 100 == 0) MURS.values().removeIf(m -> m.jusqua() < maintenant);
    }

    /** Clé du cache de lancers : un orateur et un auditeur. */
    private record Paire(UUID orateur, UUID auditeur) {
    }

    /** Un lancer en cache : {@code jusqua} dit quand il expire, {@code coupe} s'il y a un mur. */
    private record Mur(long jusqua, boolean coupe) {
    }
}

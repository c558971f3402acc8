package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.net.BlastNet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Le canal de chat du match.
 *
 * Global par défaut, escouade sur canal dédié, et les morts et spectateurs parlent
 * dans leur propre canal, que les vivants ne reçoivent pas.
 *
 * Un joueur dont le client ne reçoit pas le paquet de chat reçoit un simple message
 * de chat vanilla.
 */
public final class BlastChat {

    public static final byte TOUS = 0;
    public static final byte ESCOUADE = 1;
    public static final byte SYSTEME = 2;
    /** Les morts et spectateurs : un salon à part. */
    public static final byte MORT = 3;

    /** Couleur par défaut des messages système. */
    private static final int CREME = 0xFFFFF2D8;
    /** Couleur par défaut d'un joueur sans couleur d'escouade. */
    private static final int VERT = 0xFF5CE06B;

    private static final int LONGUEUR_MAX = 256;
    /** Anti-rebond : pas deux messages en moins de 400 ms. */
    private static final long REPOS_MS = 400L;

    /**
     * Last accepted message time for each sender id. An entry stays until that player disconnects.
     */
    private static final Map<UUID, Long> DERNIERE = new HashMap<>();

    private BlastChat() {}

    public static void init() {
        // The packet handler moves to the server thread before calling dit, because dit reads the
        // player list and the cooldown map.
        ServerPlayNetworking.registerGlobalReceiver(BlastNet.ChatSend.ID, (paquet, ctx) ->
                ctx.server().execute(() -> dit(ctx.player(), paquet.canal(), paquet.texte())));

        // Le chat vanilla passe par le canal global ; le message vanilla lui-même est annulé.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, expediteur, params) -> {
            // Chat without a sending player is left on the vanilla path.
            if (expediteur == null) return true;
            dit(expediteur, TOUS, message.method_46291().getString());
            // The vanilla broadcast is cancelled even when dit drops the text (empty, or inside
            // the cooldown), so that message is silently swallowed.
            return false;
        });

        ServerPlayConnectionEvents.DISCONNECT.register((gestionnaire, serveur) ->
                DERNIERE.remove(gestionnaire.method_32311().method_5667()));
    }

    /** Un message du système, envoyé à tous les joueurs. */
    public static void systeme(MinecraftServer s, String texte, int couleur) {
        if (s == null || texte == null) return;
        String propre = nettoie(texte);
        if (propre.isEmpty()) return;
        // An empty sender name is what makes envoie print the bare text without "name > ".
        BlastNet.ChatMsg m = new BlastNet.ChatMsg(SYSTEME, "", propre,
                (couleur >>> 24) == 0 ? CREME : couleur);
        for (class_3222 joueur : s.method_3760().method_14571()) {
            envoie(joueur, m);
        }
    }

    /** @param de joueur serveur : on ne croit jamais l'expéditeur que le client annonce. */
    private static void dit(class_3222 de, byte canal, String texte) {
        if (de == null || texte == null) return;
        String propre = nettoie(texte);
        if (propre.isEmpty()) return;

        long maintenant = System.currentTimeMillis();
        Long avant = DERNIERE.get(de.method_5667());
        // Inside REPOS_MS the message is dropped and the timestamp is not refreshed. Sends at 0,
        // 300 and 450 ms deliver the first and the third.
        if (avant != null && maintenant - avant < REPOS_MS) return;
        DERNIERE.put(de.method_5667(), maintenant);

        MinecraftServer serveur = de.method_5682();
        if (serveur == null) return;

        String nom = de.method_7334().getName();
        int couleur = couleurDe(de);
        // Un spectateur compte comme mort.
        boolean mort = de.method_7325() || !de.method_5805();

        // The client's channel byte is only compared with ESCOUADE. Any other value, SYSTEME or
        // MORT included, falls through to the global or dead routing below.
        if (canal == ESCOUADE) {
            BlastNet.ChatMsg m = new BlastNet.ChatMsg(ESCOUADE, nom, propre, couleur);
            // The sender gets its own copy here and is skipped in the loop, so it receives the
            // message once even if the squad list contains it.
            envoie(de, m);
            List<class_3222> coequipiers = Squads.coequipiers(de);
            if (coequipiers != null) {
                for (class_3222 p : coequipiers) {
                    if (p != de) envoie(p, m);
                }
            }
            return;
        }

        BlastNet.ChatMsg m = new BlastNet.ChatMsg(mort ? MORT : TOUS, nom, propre, couleur);
        for (class_3222 p : serveur.method_3760().method_14571()) {
            // Un mort n'écrit pas aux vivants.
            if (mort && p.method_5805() && !p.method_7325()) continue;
            envoie(p, m);
        }
    }

    private static void envoie(class_3222 p, BlastNet.ChatMsg m) {
        if (p == null) return;
        if (ServerPlayNetworking.canSend(p, BlastNet.ChatMsg.ID)) {
            BlastNet.vers(p, m);
            return;
        }
        // Client sans le paquet de chat : un simple message vanilla.
        String prefixe = switch (m.canal()) {
            case ESCOUADE -> "[ESC] ";
            case MORT -> "[MORT] ";
            default -> "";
        };
        String corps = (m.de() == null || m.de().isEmpty())
                ? m.texte() : m.de() + " > " + m.texte();
        p.method_43496(class_2561.method_43470(prefixe + corps));
    }

    private static int couleurDe(class_3222 p) {
        int c = Squads.couleur(p.method_5667());
        // Same alpha rule as systeme: a zero alpha byte means no squad colour.
        return (c >>> 24) == 0 ? VERT : c;
    }

    /** Enlève les codes §, tronque, et jette les caractères de contrôle. */
    private static String nettoie(String brut) {
        // The length cap counts kept characters, so at most 256 survive before trim. "§aHi"
        // becomes "aHi", and input made only of whitespace comes back empty.
        StringBuilder sb = new StringBuilder(Math.min(brut.length(), LONGUEUR_MAX));
        for (int i = 0; i < brut.length() && sb.length() < LONGUEUR_MAX; i++) {
            char car = brut.charAt(i);
            if (car == '§') continue;
            if (car < 0x20 || car == 0x7F) continue;
            sb.append(car);
        }
        return sb.toString().trim();
    }
}

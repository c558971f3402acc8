package gg.solvenor.blastpunk.game;

import gg.solvenor.blastpunk.block.BlastBlocks;
import gg.solvenor.blastpunk.net.BlastNet;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Les interactions envoyées par le client : ouvrir un coffre, ramasser un butin au sol.
 *
 * <p>{@link #branche} est idempotent : seul le premier appel branche le récepteur.
 */
public final class Interactions {

    private Interactions() {}

    private static boolean demandee;
    private static boolean enchainee;

    /** Portée d'ouverture d'un coffre, en blocs. */
    private static final double PORTEE = 7.0;

    /**
     * Demande le branchement du récepteur d'interaction, fait au démarrage du serveur.
     */
    public static void branche() {
        // This is the only place that sets demandee, so a second call registers nothing.
        if (demandee) return;
        demandee = true;
        // The wrap waits until the server has started, so a receiver registered earlier for
        // Interact is in place to be wrapped.
        ServerLifecycleEvents.SERVER_STARTED.register(s -> enchaine());
    }

    /**
     * Retire le récepteur déjà enregistré pour {@code Interact} et en enregistre un qui l'appelle
     * d'abord, puis traite le paquet ici.
     */
    private static void enchaine() {
        // If SERVER_STARTED fires again, a second wrap would chain the wrapper onto itself and
        // call recois twice per packet.
        if (enchainee) return;
        enchainee = true;
        ServerPlayNetworking.PlayPayloadHandler<BlastNet.Interact> avant =
                (ServerPlayNetworking.PlayPayloadHandler<BlastNet.Interact>) ServerPlayNetworking.unregisterGlobalReceiver(BlastNet.Interact.ID.comp_2242());
        ServerPlayNetworking.registerGlobalReceiver(BlastNet.Interact.ID,
                (paquet, contexte) -> {
                    // The earlier handler always runs first; this class then handles the same
                    // packet.
                    if (avant != null) avant.receive(paquet, contexte);
                    recois(paquet, contexte.player());
                });
    }

    /**
     * Aiguille selon le genre : 0 ouvre un coffre, 1 ramasse un butin au sol.
     */
    private static void recois(BlastNet.Interact m, class_3222 p) {
        if (p == null || m == null) return;
        switch (m.genre()) {
            case 0 -> ouvreLeCoffre(p, m.pos());
            case 1 -> GroundLoot.ramasse(p, m.entite());
            // Unknown genres are ignored.
            default -> {}
        }
    }

    /**
     * Ouvre le coffre en {@code pos} si le joueur peut piller, que le chunk est chargé et que le
     * coffre est à portée.
     *
     * @return vrai si l'ouverture a été demandée.
     */
    public static boolean ouvreLeCoffre(class_3222 p, class_2338 pos) {
        if (p == null || pos == null) return false;
        if (!GroundLoot.peutPiller(p)) return false;

        class_3218 level = p.method_51469();
        // A coffer in an unloaded chunk is refused, so the lookup never loads it.
        if (!level.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) return false;
        // The squared distance is measured to the block centre; 7 × 7 = 49.
        if (p.method_5707(class_243.method_24953(pos)) > 7.0 * 7.0) return false;

        BlastBlocks.ouvre(level, pos, p);
        return true;
    }
}

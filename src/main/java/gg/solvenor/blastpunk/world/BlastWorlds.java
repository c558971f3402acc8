package gg.solvenor.blastpunk.world;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7134;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xyz.nucleoid.fantasy.Fantasy;
import xyz.nucleoid.fantasy.RuntimeWorldConfig;
import xyz.nucleoid.fantasy.RuntimeWorldHandle;

/**
 * Dimension d'ARÈNE temporaire, ouverte par l'API Fantasy avec notre propre
 * générateur de relief. Si Fantasy refuse la dimension, la partie se replie
 * sur l'overworld.
 */
public final class BlastWorlds {

    private static final Logger LOG = LoggerFactory.getLogger("blastpunk-mondes");

    private static RuntimeWorldHandle poignee;
    private static class_3218 courante;
    private static boolean repli;
    private static int compteur;

    private BlastWorlds() {}

    /** À enregistrer au boot. Le monde n'est créé qu'au 1er appel de {@link #arene}. */
    public static void init() {
        // MapBuilder.tick runs at the end of every server tick from boot on, even before any arena
        // exists.
        ServerTickEvents.END_SERVER_TICK.register(MapBuilder::tick);
        ServerTickEvents.END_WORLD_TICK.register(Meubles::tick);
    }

    /** La dimension d'arène — créée au premier appel ; à défaut, l'overworld. */
    public static class_3218 arene(MinecraftServer serveur) {
        if (courante == null) neuve(serveur);
        return courante != null ? courante : serveur.method_30002();
    }

    public static boolean repli() {
        return repli;
    }

    /** Ouvre une arène NEUVE, puis supprime la précédente. */
    public static void neuve(MinecraftServer serveur) {
        // The seed is drawn before compteur++. On the first arena compteur is 0, so the xor term
        // is 0 and the seed is the overworld's raw random long.
        long graine = graine(serveur);
        compteur++;
        // Le relief et les lieux de cette dimension partagent la même graine.
        Terrain terrain = new Terrain(serveur, graine);
        Lieux.dispose(graine);
        // The previous handle is kept so that it is deleted only after the new world has opened or
        // the overworld fallback was chosen.
        RuntimeWorldHandle ancienne = poignee;
        try {
            RuntimeWorldConfig config = new RuntimeWorldConfig()
                    .setDimensionType(class_7134.field_37666)
                    .setGenerator(terrain)
                    .setDifficulty(class_1267.field_5802)
                    .setGameRule(class_1928.field_19396, false)
                    .setGameRule(class_1928.field_19406, false)
                    .setGameRule(class_1928.field_19390, false)
                    .setGameRule(class_1928.field_19388, false)
                    .setGameRule(class_1928.field_19387, false)
                    .setGameRule(class_1928.field_19392, false)
                    .setGameRule(class_1928.field_19409, false)
                    // Heure figée à 9000.
                    .setShouldTickTime(false)
                    .setTimeOfDay(9000L)
                    .setSeed(graine);
            poignee = Fantasy.get(serveur).openTemporaryWorld(
                    class_2960.method_60655("blastpunk", "arene_" + compteur), config);
            courante = poignee.asWorld();
            repli = false;
        } catch (Throwable e) {
            // Fantasy décroche ? On NE TOMBE PAS : la partie se joue sur
            // l'overworld, avec ses défauts assumés.
            LOG.error("Fantasy a refusé la dimension — on se replie sur l'overworld, "
                    + "le relief ne sera pas le nôtre", e);
            // poignee becomes null, so the check below still deletes the previous arena, even on
            // fallback.
            poignee = null;
            courante = serveur.method_30002();
            repli = true;
        }
        // Le monde précédent part une fois le nouveau ouvert.
        if (ancienne != null && ancienne != poignee) {
            try {
                ancienne.delete();
            } catch (RuntimeException e) {
                LOG.warn("l'arène précédente n'a pas voulu partir : {}", e.toString());
            }
        }
        // This runs in both branches, so on fallback the map is built in the overworld.
        MapBuilder.batis(courante, graine);
    }

    /** Même graine = même relief. La propriété blastpunk.graine impose une
     *  graine pour rejouer une partie précise ; sans elle, chaque arène a la sienne. */
    private static long graine(MinecraftServer serveur) {
        String impose = System.getProperty("blastpunk.graine");
        // A blank property counts as absent, and surrounding spaces are trimmed.
        if (impose != null && !impose.isBlank()) {
            try {
                // A value that does not parse as a long uses its String hashCode, widened to long.
                return Long.parseLong(impose.trim());
            } catch (NumberFormatException e) {
                // Une graine non numérique passe par son hashCode.
                return impose.hashCode();
            }
        }
        // This draws one value from the overworld's random. compteur times the constant is
        // computed in long and may wrap.
        return serveur.method_30002().method_8409().method_43055() ^ (compteur * 0x9E3779B97F4A7C15L);
    }
}

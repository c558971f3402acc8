// Stand-in for Minecraft's net.minecraft.server.world.ServerChunkManager (host type): the server world's chunks
// and the players that watch them.
package net.minecraft;

public class class_3215 {
    private static final double TRACKING_DISTANCE = 160;
    private final class_3218 world;

    class_3215(class_3218 world) { this.world = world; }

    /** The chunk if the world holds it, else null (never generates). */
    public class_2818 method_21730(int cx, int cz) { return world.method_8393(cx, cz) ? world.method_8497(cx, cz) : null; }

    /** The player moved: the chunks right around it are made ready. */
    public void method_14096(class_3222 player) { world.standinLoadAround(player.method_23317(), player.method_23321(), 1); }

    /** Sends a packet to the players near an entity, the entity itself left out. */
    public void method_18754(class_1297 entity, class_2596<?> packet) {
        for (class_3222 p : world.standinPlayersNear(entity.method_23317(), entity.method_23321(), TRACKING_DISTANCE))
            if (p != entity) p.field_13987.method_14364(packet);
    }
}

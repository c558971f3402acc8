// Stand-in for Minecraft's net.minecraft.network.packet.c2s.common.SyncedClientOptions (host type):
// the options a client reports to the server.
package net.minecraft;

public record class_8791(String comp_1951, int viewDistance, class_1659 chatVisibility, boolean chatColorsEnabled,
                         int playerModelParts, class_1306 mainArm, boolean filtersText, boolean allowsServerListing) {
    /** Stand-in helper: the options of a fresh client (en_us, view distance 2). */
    public static class_8791 standinDefault() {
        return new class_8791("en_us", 2, class_1659.field_7538, true, 0, class_1306.field_6183, false, false);
    }
}

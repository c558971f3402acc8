// Stand-in for Minecraft's net.minecraft.client.gui.hud.MessageIndicator (host type): the tag a chat line carries
// (its colour bar and the name written to the log).
package net.minecraft;

public record class_7591(int standinColor, String standinLoggedName) {
    /** The tag of messages from the game itself (host MessageIndicator.system()). */
    public static class_7591 standinSystem() {
        return new class_7591(0xFFA0A0A0, "System");
    }

    /** The tag of messages in a local (integrated server) game (host MessageIndicator.singlePlayer()). */
    public static class_7591 standinSinglePlayer() {
        return new class_7591(0xFF8B8B8B, "Single-Player");
    }
}

// Stand-in for Minecraft's net.minecraft.network.message.SignedMessage (host type): a player's chat message
// (no signing in the stand-in: it carries the sender and the text).
package net.minecraft;

import java.util.UUID;

public final class class_7471 {
    private final UUID sender;
    private final class_2561 content;

    /** Stand-in constructor: an unsigned message from {@code sender} with this content. */
    public class_7471(UUID sender, class_2561 content) {
        this.sender = sender;
        this.content = content;
    }

    /** getContent: the text of the message. */
    public class_2561 method_46291() {
        return content;
    }

    /** Stand-in accessor: the sender's UUID. */
    public UUID standinSender() {
        return sender;
    }
}

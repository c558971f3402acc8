// Stand-in for Minecraft's net.minecraft.network.message.MessageType (host type): how a chat line is decorated.
package net.minecraft;

public final class class_2556 {
    private class_2556() {
    }

    /** Stand-in for MessageType.Parameters: the sender's display name (and an optional target name). */
    public record class_7602(class_2561 name, class_2561 targetName) {
        /** Stand-in: the vanilla chat decoration "<name> message" (key chat.type.text). */
        public class_2561 standinDecorate(class_2561 content) {
            return class_2561.method_43469("chat.type.text", new Object[]{name, content});
        }
    }
}

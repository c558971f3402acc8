// Stand-in glue (no host type; plays the part of vanilla's GameMessageS2CPacket): a system/chat line sent to a
// player; overlay = shown above the hotbar instead of in the chat.
package standin;

import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2602;

public record GameMessage(class_2561 text, boolean overlay) implements class_2596<class_2602> {
}

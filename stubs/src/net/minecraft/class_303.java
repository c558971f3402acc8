// Stand-in for Minecraft's net.minecraft.client.gui.hud.ChatHudLine (host type): one chat message as received,
// and (nested Visible) one wrapped display line of it.
package net.minecraft;

public record class_303(int standinCreationTick, class_2561 standinContent, class_7469 standinSignature,
        class_7591 standinIndicator) {

    // Stand-in for ChatHudLine.Visible (host type): a wrapped line; comp_896 its styled content, comp_898
    // true on the last line of its message.
    public record class_7590(int standinAddedTime, class_5481 comp_896, class_7591 standinIndicator, boolean comp_898) {
    }
}

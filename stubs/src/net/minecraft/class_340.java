// Stand-in for Minecraft's net.minecraft.client.gui.hud.DebugHud (host type): the F3 overlay's on/off state
// (F3 toggles it; nothing is drawn).
package net.minecraft;

public class class_340 {
    private boolean shown;

    /** shouldShowDebugHud */
    public boolean method_53536() {
        return shown;
    }

    /** toggleDebugHud */
    public void method_53539() {
        shown = !shown;
    }
}

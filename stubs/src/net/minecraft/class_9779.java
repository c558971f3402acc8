// Stand-in for Minecraft's net.minecraft.client.render.RenderTickCounter (host type): the partial tick of the
// frame. The client's running counter is standin.RenderClock.
package net.minecraft;

public interface class_9779 {
    /** getTickDelta(ignoreFreeze) */
    float method_60637(boolean ignoreFreeze);
}

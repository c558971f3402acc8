// Stand-in for Minecraft's net.minecraft.component.ComponentHolder (host type): reads data components.
package net.minecraft;

public interface class_9322 {
    /** The component's value, or null when absent. */
    <T> T method_57824(class_9331<? extends T> type);
}

// Stand-in for Minecraft's net.minecraft.component.ComponentType (host type): the key of a data component.
package net.minecraft;

public interface class_9331<T> {
    /** Stand-in: a component type known by its registry id (e.g. "minecraft:custom_data"). */
    static <T> class_9331<T> standinOf(String id) {
        return new class_9331<T>() {
            @Override public String toString() { return id; }
        };
    }
}

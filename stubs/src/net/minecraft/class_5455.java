// Stand-in for Minecraft's net.minecraft.registry.DynamicRegistryManager (host type): the registries a world's
// data brings (the stand-in's registries are static, so this carries nothing).
package net.minecraft;

public interface class_5455 {
    /** Stand-in: the (empty) manager handed to dimension suppliers. */
    static class_5455 standinEmpty() {
        return new class_5455() {
        };
    }
}

// Stand-in for Minecraft's net.minecraft.world.gen.WorldPresets (host type): the world presets by name.
package net.minecraft;

public final class class_5317 {
    private class_5317() {
    }

    /** createDemoOptions: the default preset's dimensions (what the demo world uses). */
    public static class_7723 method_41598(class_5455 registries) {
        return new class_7723("minecraft:normal");
    }
}

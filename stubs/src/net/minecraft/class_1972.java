// Stand-in for Minecraft's net.minecraft.world.biome.BiomeKeys (host type): biome registry keys.
package net.minecraft;

public final class class_1972 {
    private class_1972() {}

    private static final class_5321<class_2378<Object>> BIOME = class_5321.method_29180(class_2960.method_60656("worldgen/biome"));

    public static final class_5321<Object> field_34470 = class_5321.method_29179(BIOME, class_2960.method_60656("meadow")); // MEADOW
    public static final class_5321<Object> field_9451 = class_5321.method_29179(BIOME, class_2960.method_60656("plains")); // PLAINS
}

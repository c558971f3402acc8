// Stand-in for Minecraft's net.minecraft.world.dimension.DimensionTypes (host type): dimension type keys.
package net.minecraft;

public final class class_7134 {
    private class_7134() {}

    private static final class_5321<class_2378<Object>> DIMENSION_TYPE = class_5321.method_29180(class_2960.method_60656("dimension_type"));

    public static final class_5321<Object> field_37666 = class_5321.method_29179(DIMENSION_TYPE, class_2960.method_60656("overworld")); // OVERWORLD
}

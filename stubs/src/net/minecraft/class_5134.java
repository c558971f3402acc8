// Stand-in for Minecraft's net.minecraft.entity.attribute.EntityAttributes (host type): the attributes used.
package net.minecraft;

public final class class_5134 {
    private class_5134() {}

    /** GENERIC_MAX_HEALTH */
    public static final class_6880<class_1320> field_23716 = class_6880.method_40223(
            new class_1320("attribute.name.generic.max_health", 20.0, 1.0, 1024.0));
    /** GENERIC_JUMP_STRENGTH */
    public static final class_6880<class_1320> field_23728 = class_6880.method_40223(
            new class_1320("attribute.name.generic.jump_strength", 0.42, 0.0, 32.0));
}

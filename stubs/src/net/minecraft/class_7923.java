// Stand-in for Minecraft's net.minecraft.registry.Registries (host type): the static registries.
// Vanilla contents are registered by their owners' static initialisers (Blocks, Items, SoundEvents ...);
// each registry initialises its owner class on first lookup so those contents are present.
package net.minecraft;

import standin.StandinRegistry;

public final class class_7923 {
    private class_7923() {}
    public static final class_2378<class_3414> field_41172 =
            new StandinRegistry<>(class_7924.field_41225, null, "net.minecraft.class_3417");
    public static final class_2378<class_2248> field_41175 =
            new StandinRegistry<>(class_7924.field_41254, "minecraft:air", "net.minecraft.class_2246");
    public static final class_2378<class_1299<?>> field_41177 =
            new StandinRegistry<>(class_7924.field_41266, "minecraft:pig", "net.minecraft.class_1299");
    public static final class_2378<class_1792> field_41178 =
            new StandinRegistry<>(class_7924.field_41197, "minecraft:air", "net.minecraft.class_1802");
    public static final class_2378<class_2591<?>> field_41181 =
            new StandinRegistry<>(class_7924.field_41255, null, "net.minecraft.class_2591");
    public static final class_2378<class_1761> field_44687 =
            new StandinRegistry<>(class_7924.field_44688, null, null);
    public static final class_2378<class_9331<?>> field_49658 =
            new StandinRegistry<>(class_7924.field_49659, null, "net.minecraft.class_9334");
}

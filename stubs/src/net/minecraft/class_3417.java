// Stand-in for Minecraft's net.minecraft.sound.SoundEvents (host type): the vanilla sounds used, registered
// under minecraft: in Registries.SOUND_EVENT.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    /** ENTITY_GENERIC_EXPLODE */
    public static final class_6880<class_3414> field_15152 = reference("entity.generic.explode");
    /** UI_BUTTON_CLICK */
    public static final class_6880<class_3414> field_15015 = reference("ui.button.click");
    /** A liquid sound (the mod plays it for shots that hit a liquid). */
    public static final class_3414 field_14737 = register("entity.generic.splash");

    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60656(path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private static class_6880<class_3414> reference(String path) {
        class_3414 sound = register(path);
        return class_6880.standinReference(class_5321.method_29179(class_7924.field_41225, sound.method_14833()), sound);
    }
}

// Stand-in for Minecraft's net.minecraft.entity.effect.StatusEffects (host type): the effects used. Their
// workings: SLOW_FALLING caps gravity in LivingEntity's plain physics; SLOWNESS is left to the client's movement.
package net.minecraft;

public final class class_1294 {
    private class_1294() {}

    /** SLOW_FALLING */
    public static final class_6880<class_1291> field_5906 = class_6880.method_40223(new class_1291("effect.minecraft.slow_falling"));
    /** SLOWNESS */
    public static final class_6880<class_1291> field_5909 = class_6880.method_40223(new class_1291("effect.minecraft.slowness"));
}

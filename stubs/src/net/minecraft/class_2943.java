// Stand-in for Minecraft's net.minecraft.entity.data.TrackedDataHandlerRegistry (host type): the handlers used.
package net.minecraft;

public final class class_2943 {
    private class_2943() {}

    /** BYTE */
    public static final class_2941<Byte> field_13319 = new class_2941<>("byte", v -> v);
    /** ITEM_STACK */
    public static final class_2941<class_1799> field_13322 = new class_2941<>("item_stack", class_1799::method_7972);
}

// Stand-in for Minecraft's net.minecraft.block.Block (host type): a block type, its states and default state.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2248 extends class_4970 {
    private final class_2689<class_2248, class_2680> stateManager;
    private class_2680 defaultState;
    /** Stand-in: set for the vanilla leaves (host: the LEAVES block tag). */
    boolean standinLeaves;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        stateManager = builder.standinBuild((m, i) -> new class_2680(this, m, i));
        defaultState = stateManager.method_11664();
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() { return MapCodec.unit(this); }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {}

    public final class_2680 method_9564() { return defaultState; }

    protected final void method_9590(class_2680 state) {
        if (state.method_26204() != this) throw new IllegalArgumentException(state + " is not a state of " + this);
        defaultState = state;
    }

    public class_2689<class_2248, class_2680> method_9595() { return stateManager; }

    /** A box given in sixteenths of a block. */
    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return class_259.method_1081(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    @Override
    public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}

// Stand-in for Minecraft's net.minecraft.block.entity.BlockEntity (host type): data kept at a block position,
// saved to NBT and synced to clients through its update packet.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863; // world
    protected final class_2338 field_11867; // pos
    private class_2680 cachedState;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_1937 method_10997() { return field_11863; }
    public class_2338 method_11016() { return field_11867; }
    public class_2680 method_11010() { return cachedState; }
    public class_2591<?> method_11017() { return type; }

    /** Host setWorld: the world sets itself when the entity is added. */
    public void method_31662(class_1937 world) { this.field_11863 = world; }
    /** Host setCachedState: the world keeps it current when the block's state changes. */
    public void method_31664(class_2680 state) { this.cachedState = state; }
    public boolean method_11015() { return removed; }
    public void method_11012() { removed = true; }
    public void method_10996() { removed = false; }

    /** Marks the chunk as changed (saving chunks is not rebuilt, so only the flag is kept). */
    public void method_5431() {
        if (field_11863 != null) field_11863.standinMarkDirty(field_11867);
    }

    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {}

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {}

    /** The entity's own data (host createNbt). */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        return nbt;
    }

    /** Host read(nbt, registries): loads the data written by writeNbt. */
    public final void standinRead(class_2487 nbt, class_7225.class_7874 registries) { method_11014(nbt, registries); }

    public class_2487 method_16887(class_7225.class_7874 registries) { return new class_2487(); }

    public class_2596<class_2602> method_38235() { return null; }
}

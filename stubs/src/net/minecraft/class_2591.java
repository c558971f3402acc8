// Stand-in for Minecraft's net.minecraft.block.entity.BlockEntityType (host type): a factory bound to the blocks
// that may carry it.
package net.minecraft;

import com.mojang.datafixers.types.Type;
import java.util.Set;

public final class class_2591<T extends class_2586> {
    private final class_5559<? extends T> factory;
    private final Set<class_2248> blocks;

    private class_2591(class_5559<? extends T> factory, Set<class_2248> blocks) {
        this.factory = factory;
        this.blocks = Set.copyOf(blocks);
    }

    /** Host instantiate: a new entity, or null when the state's block is not one of this type's blocks. */
    public T method_11032(class_2338 pos, class_2680 state) {
        return method_20526(state) ? factory.create(pos, state) : null;
    }

    /** Host supports: whether the state's block is one of this type's blocks. */
    public boolean method_20526(class_2680 state) { return blocks.contains(state.method_26204()); }

    @Override public String toString() { return "BlockEntityType{" + class_7923.field_41181.method_10221(this) + "}"; }

    // Stand-in for Minecraft's BlockEntityType.BlockEntityFactory (host type).
    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }

    // Stand-in for Minecraft's BlockEntityType.Builder (host type).
    public static final class class_2592<T extends class_2586> {
        private final class_5559<? extends T> factory;
        private final Set<class_2248> blocks;

        private class_2592(class_5559<? extends T> factory, Set<class_2248> blocks) {
            this.factory = factory;
            this.blocks = blocks;
        }

        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) {
            return new class_2592<>(factory, Set.of(blocks));
        }

        /** Host build(Type): the datafixer type is not used by the stand-in (the mod passes null). */
        public class_2591<T> method_11034(Type<?> type) { return new class_2591<>(factory, blocks); }
    }
}

// Stand-in for Minecraft's net.minecraft.block.AbstractBlock (host type): a block's settings and its overridable
// shape / render / use behaviour, plus the per-state view (AbstractBlockState) that answers through the block.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public abstract class class_4970 {
    protected final class_2251 standinSettings;

    protected class_4970(class_2251 settings) { this.standinSettings = settings; }

    protected abstract MapCodec<? extends class_2248> method_53969();

    /** Host createCodec: a codec that builds the block from its settings; the stand-in never decodes blocks. */
    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return MapCodec.unit(() -> factory.apply(class_2251.method_9637()));
    }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        return class_259.method_1077();
    }

    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        return standinSettings.collidable ? state.method_26172(world, pos, ctx) : class_259.method_1073();
    }

    protected class_265 method_26159(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        return method_9549(state, world, pos, ctx);
    }

    protected class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    protected float method_9575(class_2680 state, class_1922 world, class_2338 pos) {
        return state.method_26220(world, pos).standinIsFullCube() ? 0.2f : 1.0f;
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    // Stand-in for Minecraft's AbstractBlock.OffsetType (host type).
    public enum class_2250 {
        field_10656, // NONE
        field_10657, // XZ
        field_10655  // XYZ
    }

    // Stand-in for Minecraft's AbstractBlock.ContextPredicate (host type).
    @FunctionalInterface
    public interface class_4973 {
        boolean test(class_2680 state, class_1922 world, class_2338 pos);
    }

    // Stand-in for Minecraft's AbstractBlock.TypedContextPredicate (host type).
    @FunctionalInterface
    public interface class_4972<A> {
        boolean test(class_2680 state, class_1922 world, class_2338 pos, A value);
    }

    // Stand-in for Minecraft's AbstractBlock.Settings (host type): what the builder chain set, kept as given.
    public static class class_2251 {
        class_3620 mapColor = class_3620.field_16008;
        float hardness, resistance;
        boolean dropsNothing, opaque = true, collidable = true, noBreakParticles;
        class_3619 pistonBehavior = class_3619.field_15974;
        class_4972<class_1299<?>> allowsSpawning;
        class_4973 solidBlock, suffocates, blockVision, emissive;
        ToIntFunction<class_2680> luminance = s -> 0;
        class_2498 sounds = class_2498.field_11544;
        class_2250 offset = class_2250.field_10656;
        // Stand-in kinds the vanilla blocks set (host: air(), replaceable(), liquid()).
        boolean air, replaceable, water;

        private class_2251() {}

        public static class_2251 method_9637() { return new class_2251(); }

        public class_2251 method_31710(class_3620 color) { mapColor = color; return this; }
        public class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; this.resistance = Math.max(0f, resistance); return this; }
        public class_2251 method_42327() { dropsNothing = true; return this; }
        public class_2251 method_22488() { opaque = false; return this; }
        public class_2251 method_9634() { collidable = false; opaque = false; return this; }
        public class_2251 method_45477() { noBreakParticles = true; return this; }
        public class_2251 method_50012(class_3619 behavior) { pistonBehavior = behavior; return this; }
        public class_2251 method_26235(class_4972<class_1299<?>> p) { allowsSpawning = p; return this; }
        public class_2251 method_26236(class_4973 p) { solidBlock = p; return this; }
        public class_2251 method_26243(class_4973 p) { suffocates = p; return this; }
        public class_2251 method_26245(class_4973 p) { blockVision = p; return this; }
        public class_2251 method_26249(class_4973 p) { emissive = p; return this; }
        public class_2251 method_9631(ToIntFunction<class_2680> f) { luminance = f; return this; }
        public class_2251 method_9626(class_2498 group) { sounds = group; return this; }
        public class_2251 method_49229(class_2250 type) { offset = type; return this; }
    }

    // Stand-in for Minecraft's AbstractBlock.AbstractBlockState (host type): a state answering through its block.
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, class_2689<class_2248, ?> manager, int index) { super(block, manager, index); }

        private class_2680 self() { return (class_2680) this; }
        private class_2251 settings() { return field_24739.standinSettings; }

        public class_2248 method_26204() { return field_24739; }
        public boolean method_27852(class_2248 block) { return field_24739 == block; }
        public boolean method_26215() { return settings().air; }
        public boolean method_45474() { return settings().replaceable; }
        public class_3620 method_26205(class_1922 world, class_2338 pos) { return settings().mapColor; }
        public class_2498 method_26231() { return settings().sounds; }
        public class_3610 method_26227() { return settings().water ? class_3610.standinWater : class_3610.standinEmpty; }
        public int method_26213() { return settings().luminance.applyAsInt(self()); }
        public class_2464 method_26217() { return field_24739.method_9604(self()); }
        public boolean method_31709() { return field_24739 instanceof class_2237; }

        public boolean method_26212(class_1922 world, class_2338 pos) {
            class_4973 p = settings().solidBlock;
            return p != null ? p.test(self(), world, pos) : settings().opaque && method_26220(world, pos).standinIsFullCube();
        }

        public class_265 method_26218(class_1922 world, class_2338 pos) { return method_26172(world, pos, class_3726.method_16194()); }
        public class_265 method_26172(class_1922 world, class_2338 pos, class_3726 ctx) { return field_24739.method_9530(self(), world, pos, ctx); }
        public class_265 method_26220(class_1922 world, class_2338 pos) { return method_26194(world, pos, class_3726.method_16194()); }
        public class_265 method_26194(class_1922 world, class_2338 pos, class_3726 ctx) { return field_24739.method_9549(self(), world, pos, ctx); }
        /** Stand-in: the camera collision shape (host getCameraCollisionShape). */
        public class_265 standinCameraShape(class_1922 world, class_2338 pos, class_3726 ctx) { return field_24739.method_26159(self(), world, pos, ctx); }
        /** Stand-in: the ambient occlusion level (host getAmbientOcclusionLightLevel). */
        public float standinAmbientOcclusion(class_1922 world, class_2338 pos) { return field_24739.method_9575(self(), world, pos); }
        /** Stand-in: a player uses this block (host onUse, called by the interaction manager). */
        public class_1269 standinOnUse(class_1937 world, class_1657 player, class_3965 hit) {
            return field_24739.method_55766(self(), world, hit.method_17777(), player, hit);
        }
        /** Stand-in: whether this state stops movement (host blocksMovement), used by heightmaps. */
        public boolean standinBlocksMovement() { return settings().collidable && !settings().air && !settings().water; }
        /** Stand-in: whether the block has a leaves-like kind (host: in the LEAVES tag), for MOTION_BLOCKING_NO_LEAVES. */
        public boolean standinIsLeaves() { return field_24739.standinLeaves; }
    }
}

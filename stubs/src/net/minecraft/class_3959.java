// Stand-in for Minecraft's net.minecraft.world.RaycastContext (host type): a segment, which block shape to hit
// and which fluids count.
package net.minecraft;

public class class_3959 {
    private final class_243 start, end;
    private final class_3960 shapeType;
    private final class_242 fluidHandling;
    private final class_3726 shapeContext;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.shapeContext = entity == null ? class_3726.method_16194() : class_3726.method_16195(entity);
    }

    public class_243 method_17750() { return start; }
    public class_243 method_17747() { return end; }

    /** The block shape this context hits (host getBlockShape). */
    public class_265 method_17748(class_2680 state, class_1922 world, class_2338 pos) {
        return switch (shapeType) {
            case field_17558 -> state.method_26194(world, pos, shapeContext);
            case field_17559 -> state.method_26172(world, pos, shapeContext);
            case field_17560 -> state.standinCameraShape(world, pos, shapeContext);
        };
    }

    /** The fluid shape this context hits (host getFluidShape): water fills 8/9 of its block. */
    public class_265 method_17749(class_3610 fluid, class_1922 world, class_2338 pos) {
        boolean hits = switch (fluidHandling) {
            case field_1348 -> false;
            case field_1347, field_36338 -> !fluid.method_15769();
            case field_1345 -> fluid.standinIsSource();
        };
        return hits ? class_259.method_1081(0, 0, 0, 1, 8.0 / 9.0, 1) : class_259.method_1073();
    }

    // Stand-in for Minecraft's RaycastContext.ShapeType (host type).
    public enum class_3960 {
        field_17558, // COLLIDER
        field_17559, // OUTLINE
        field_17560  // VISUAL
    }

    // Stand-in for Minecraft's RaycastContext.FluidHandling (host type).
    public enum class_242 {
        field_1348,  // NONE
        field_1345,  // SOURCE_ONLY
        field_1347,  // ANY
        field_36338  // WATER
    }
}

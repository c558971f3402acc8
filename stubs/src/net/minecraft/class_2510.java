// Stand-in for Minecraft's net.minecraft.block.StairsBlock (host type): a half slab plus a quarter block on the
// side the stair faces (straight stairs only; corner shapes are not joined).
package net.minecraft;

public class class_2510 extends class_2248 {
    public static final class_2753 field_11571 = class_2741.field_12481; // FACING
    public static final class_2754<class_2760> field_11572 = class_2741.standinHalf; // HALF

    class_2510(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11571, class_2350.field_11043).method_11657(field_11572, class_2760.field_12617));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11571, field_11572); }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        boolean top = state.method_11654(field_11572) == class_2760.field_12619;
        class_265 slab = top ? method_9541(0, 8, 0, 16, 16, 16) : method_9541(0, 0, 0, 16, 8, 16);
        double y0 = top ? 0 : 8, y1 = top ? 8 : 16;
        class_265 step = switch (state.method_11654(field_11571)) {
            case field_11043 -> method_9541(0, y0, 0, 16, y1, 8);
            case field_11035 -> method_9541(0, y0, 8, 16, y1, 16);
            case field_11039 -> method_9541(0, y0, 0, 8, y1, 16);
            default -> method_9541(8, y0, 0, 16, y1, 16);
        };
        return class_259.method_1084(slab, step);
    }
}

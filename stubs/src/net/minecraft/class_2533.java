// Stand-in for Minecraft's net.minecraft.block.TrapdoorBlock (host type): a 3/16 plate, flat when closed
// (at the bottom or top half), upright against the side opposite its facing when open.
package net.minecraft;

public class class_2533 extends class_2248 {
    public static final class_2746 field_11631 = class_2741.standinOpen; // OPEN
    public static final class_2754<class_2760> field_11625 = class_2741.standinHalf; // HALF

    class_2533(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(class_2741.field_12481, class_2350.field_11043)
                .method_11657(field_11631, false).method_11657(field_11625, class_2760.field_12617));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Only facing, open and half are declared; the host trapdoor also has powered and
        // waterlogged properties.
        builder.method_11667(class_2741.field_12481, field_11631, field_11625);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        if (!state.method_11654(field_11631))
            return state.method_11654(field_11625) == class_2760.field_12619 ? method_9541(0, 13, 0, 16, 16, 16) : method_9541(0, 0, 0, 16, 3, 16);
        return switch (state.method_11654(class_2741.field_12481)) {
            case field_11043 -> method_9541(0, 0, 13, 16, 16, 16);
            case field_11035 -> method_9541(0, 0, 0, 16, 16, 3);
            case field_11039 -> method_9541(13, 0, 0, 16, 16, 16);
            default -> method_9541(0, 0, 0, 3, 16, 16);
        };
    }
}

// Stand-in for Minecraft's net.minecraft.block.LadderBlock (host type): a thin plate against the wall it faces away from.
package net.minecraft;

public class class_2399 extends class_2248 {
    public static final class_2753 field_11253 = class_2741.field_12481; // FACING

    class_2399(class_4970.class_2251 settings) { super(settings); }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11253); }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        return switch (state.method_11654(field_11253)) {
            case field_11043 -> method_9541(0, 0, 13, 16, 16, 16); // facing north: on the south wall
            case field_11035 -> method_9541(0, 0, 0, 16, 16, 3);
            case field_11039 -> method_9541(13, 0, 0, 16, 16, 16);
            default -> method_9541(0, 0, 0, 3, 16, 16);
        };
    }
}

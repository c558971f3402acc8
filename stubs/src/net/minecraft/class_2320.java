// Stand-in for Minecraft's net.minecraft.block.TallPlantBlock (host type): a plant two blocks high, one state a half.
package net.minecraft;

public class class_2320 extends class_2248 {
    public static final class_2754<class_2756> field_10929 = class_2754.standinOf("half", class_2756.class); // HALF
    private final class_265 shape;

    class_2320(class_4970.class_2251 settings, class_265 shape) {
        super(settings);
        this.shape = shape;
        method_9590(method_9564().method_11657(field_10929, class_2756.field_12607));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_10929); }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) { return shape; }
}

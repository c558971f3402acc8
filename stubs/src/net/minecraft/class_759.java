// Stand-in for Minecraft's net.minecraft.client.render.item.HeldItemRenderer (host type): keeps the stacks shown
// in each hand with their equip progress (a changed stack lowers the hand, then swaps), and renders each hand's
// item through the ItemRenderer in first person.
package net.minecraft;

public class class_759 {
    private final class_310 client;
    /** mainHand */
    private class_1799 field_4047 = class_1799.field_8037;
    /** offHand */
    private class_1799 field_4048 = class_1799.field_8037;
    private float equipMain, prevEquipMain, equipOff, prevEquipOff;

    public class_759(class_310 client) {
        this.client = client;
    }

    private static boolean same(class_1799 a, class_1799 b) {
        return a == b || a.method_7947() == b.method_7947() && class_1799.method_31577(a, b);
    }

    /** updateHeldItems: once per tick. */
    public void method_3220() {
        prevEquipMain = equipMain;
        prevEquipOff = equipOff;
        class_746 player = client.field_1724;
        if (player == null) return;
        class_1799 main = player.method_6047(), off = player.method_6079();
        if (same(field_4047, main)) field_4047 = main;
        if (same(field_4048, off)) field_4048 = off;
        equipMain += class_3532.method_15363((field_4047 == main ? 1.0F : 0.0F) - equipMain, -0.4F, 0.4F);
        equipOff += class_3532.method_15363((field_4048 == off ? 1.0F : 0.0F) - equipOff, -0.4F, 0.4F);
        if (equipMain < 0.1F) field_4047 = main;
        if (equipOff < 0.1F) field_4048 = off;
    }

    /** Stand-in for the host's renderItem(tickDelta, matrices, consumers, player, light): both hands, then draw. */
    public void standinRenderItem(float tickDelta, class_4587 matrices, class_4597.class_4598 consumers,
                                  class_742 player, int light) {
        float pitch = class_3532.method_16439(tickDelta, player.field_6004, player.method_36455());
        method_3228(player, tickDelta, pitch, class_1268.field_5808, 0.0F, field_4047,
                1.0F - class_3532.method_16439(tickDelta, prevEquipMain, equipMain), matrices, consumers, light);
        method_3228(player, tickDelta, pitch, class_1268.field_5810, 0.0F, field_4048,
                1.0F - class_3532.method_16439(tickDelta, prevEquipOff, equipOff), matrices, consumers, light);
        consumers.method_22993();
    }

    /** renderFirstPersonItem: the hand's item, lowered by the equip progress (the bare arm is not drawn). */
    private void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
                             class_1799 item, float equipProgress, class_4587 matrices, class_4597 vertexConsumers,
                             int light) {
        if (item.method_7960()) return;
        boolean mainHand = hand == class_1268.field_5808;
        boolean right = mainHand == (player.method_6068() != class_1306.field_6182);
        matrices.method_22903();
        matrices.method_46416(right ? 0.56F : -0.56F, -0.52F - equipProgress * 0.6F, -0.72F);
        client.method_1480().method_23178(item, right ? class_811.field_4322 : class_811.field_4321, light,
                class_4608.field_21444, matrices, vertexConsumers, player.method_37908(), player.method_5628());
        matrices.method_22909();
    }
}

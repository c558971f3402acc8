// Stand-in for Minecraft's net.minecraft.client.gui.screen.ingame.InventoryScreen (host type): the survival
// inventory, a centred 176x166 panel (placeholder texture) showing the 36 main slots' items at vanilla's slot
// positions. No item moving (not stood in). Esc or the inventory key closes it.
package net.minecraft;

/**
 * Unlike vanilla's InventoryScreen, a handled screen with armour, offhand and crafting slots and
 * the player model, this stub extends the plain screen and only draws the 36 main stacks over grey
 * squares.
 */
public class class_490 extends class_437 {
    private static final class_2960 BACKGROUND = class_2960.method_60655("minecraft", "textures/gui/container/inventory.png");
    private static final int PANEL_W = 176;
    private static final int PANEL_H = 166;
    private final class_1657 player;

    public class_490(class_1657 player) {
        super(class_2561.method_43471("container.crafting"));
        this.player = player;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int x0 = (field_22789 - PANEL_W) / 2;
        int y0 = (field_22790 - PANEL_H) / 2;
        context.method_25293(BACKGROUND, x0, y0, PANEL_W, PANEL_H, 0, 0, PANEL_W, PANEL_H, 256, 256);
        class_1661 inv = player.method_31548();
        for (int i = 0; i < 36; i++) {
            int sx = x0 + 8 + (i % 9) * 18;
            int sy = i < 9 ? y0 + 142 : y0 + 84 + ((i - 9) / 9) * 18;
            context.method_25294(sx, sy, sx + 16, sy + 16, 0xFF8B8B8B);
            class_1799 stack = inv.method_5438(i);
            context.method_51427(stack, sx, sy);
            context.method_51431(field_22793, stack, sx, sy);
        }
        context.method_51439(field_22793, class_2561.method_43471("container.inventory"), x0 + 8, y0 + 72, 0xFF404040, false);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (field_22787 != null && field_22787.field_1690.field_1822.standinBoundKey().standinCode() == keyCode) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}

// Stand-in for Minecraft's net.minecraft.client.gui.screen.GameMenuScreen (host type): the Esc menu in a world
// (the mod replaces it at AFTER_INIT). Two text entries: back to game, disconnect.
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) {
        super(class_2561.method_43471(showMenu ? "menu.game" : "menu.paused"));
        this.showMenu = showMenu;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, standinTitle, field_22789 / 2, 40, 0xFFFFFFFF);
        if (!showMenu) return;
        // Only these two entries are drawn, as plain boxes hit-tested by hand, where Minecraft's
        // menu adds buttons such as options, advancements and statistics.
        String[] keys = { "menu.returnToGame", "menu.disconnect" };
        for (int i = 0; i < keys.length; i++) {
            int x = field_22789 / 2 - 102, y = entryY(i);
            boolean over = mouseX >= x && mouseX < x + 204 && mouseY >= y && mouseY < y + 20;
            context.method_25294(x, y, x + 204, y + 20, over ? 0xFF6A6A8A : 0xFF3A3A4A);
            context.method_27534(field_22793, class_2561.method_43471(keys[i]), field_22789 / 2, y + 6, 0xFFFFFFFF);
        }
    }

    private int entryY(int i) {
        return field_22790 / 4 + 8 + i * 120;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (showMenu && button == 0 && Math.abs(mouseX - field_22789 / 2.0) < 102) {
            if (mouseY >= entryY(0) && mouseY < entryY(0) + 20) {
                field_22787.method_1507(null);
                return true;
            }
            if (mouseY >= entryY(1) && mouseY < entryY(1) + 20) {
                field_22787.method_18099();
                field_22787.method_1507(new class_442());
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }
}

// Stand-in for Minecraft's net.minecraft.client.gui.screen.TitleScreen (host type): the main menu, here a
// backdrop with the game's name and three text entries (Singleplayer is not stood in; Multiplayer opens the
// server screen; Quit stops the client). The mod's TitleScreenMixin injects at the TAIL of init().
package net.minecraft;

public class class_442 extends class_437 {
    private static final String[] ENTRIES = { "menu.singleplayer", "menu.multiplayer", "menu.quit" };

    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }

    /** init: lays out the menu entries (positions are computed from the size at draw time). */
    @Override
    protected void method_25426() {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        class_2561 name = class_2561.method_43470("MINECRAFT");
        class_4587 m = context.method_51448();
        m.method_22903();
        m.method_46416(field_22789 / 2f, 30, 0);
        m.method_22905(3, 3, 1);
        context.method_27534(field_22793, name, 0, 0, 0xFFFFFFFF);
        m.method_22909();
        for (int i = 0; i < ENTRIES.length; i++) {
            int x = field_22789 / 2 - 100, y = entryY(i);
            boolean over = mouseX >= x && mouseX < x + 200 && mouseY >= y && mouseY < y + 20;
            context.method_25294(x, y, x + 200, y + 20, over ? 0xFF6A6A8A : 0xFF3A3A4A);
            context.method_27534(field_22793, class_2561.method_43471(ENTRIES[i]), field_22789 / 2, y + 6,
                    i == 0 ? 0xFFA0A0A0 : 0xFFFFFFFF);
        }
        context.method_51433(field_22793, "Minecraft 1.21.1 (stand-in)", 2, field_22790 - 10, 0xFFFFFFFF, true);
    }

    private int entryY(int i) {
        return field_22790 / 4 + 48 + i * 24;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && mouseX >= field_22789 / 2 - 100 && mouseX < field_22789 / 2 + 100) {
            if (mouseY >= entryY(1) && mouseY < entryY(1) + 20) {
                field_22787.method_1507(new class_500(this));
                return true;
            }
            if (mouseY >= entryY(2) && mouseY < entryY(2) + 20) {
                field_22787.method_1592();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}

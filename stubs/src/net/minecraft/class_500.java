// Stand-in for Minecraft's net.minecraft.client.gui.screen.multiplayer.MultiplayerScreen (host type): the server
// list, empty here (no saved servers, no network scan); Esc returns to the parent screen.
package net.minecraft;

public class class_500 extends class_437 {
    private final class_437 parent;

    public class_500(class_437 parent) {
        super(class_2561.method_43471("multiplayer.title"));
        this.parent = parent;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, standinTitle, field_22789 / 2, 20, 0xFFFFFFFF);
        context.method_27534(field_22793, class_2561.method_43470("(no servers)"), field_22789 / 2, field_22790 / 2, 0xFFA0A0A0);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}

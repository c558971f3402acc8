// Stand-in for Minecraft's net.minecraft.client.gui.screen.multiplayer.ConnectScreen (host type): connecting to
// a remote server. Sockets are not stood in, so the screen reports the attempt as failed; Esc goes back.
package net.minecraft;

public class class_412 extends class_437 {
    private final class_437 parent;
    private final String address;

    private class_412(class_437 parent, String address) {
        super(class_2561.method_43471("connect.connecting"));
        this.parent = parent;
        this.address = address;
    }

    /**
     * connect(parent, client, address, info, quickPlay, cookieStorage): shows this screen. The last
     * parameter stands for the host's CookieStorage (a type the mod never names; it passes null).
     */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info,
            boolean quickPlay, Object cookieStorage) {
        String where = info != null ? info.field_3761 : String.valueOf(address);
        System.out.println("[stand-in] connect to " + where + ": no sockets in the stand-in, connection failed");
        client.method_1507(new class_412(parent, where));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, class_2561.method_43471("connect.failed"), field_22789 / 2, field_22790 / 2 - 20, 0xFFFF5555);
        context.method_27534(field_22793, class_2561.method_43470(address), field_22789 / 2, field_22790 / 2, 0xFFA0A0A0);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}

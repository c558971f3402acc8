// Stand-in for Minecraft's net.minecraft.client.gui.hud.InGameHud (host type): the in-game overlay. Of the
// vanilla layers only the hotbar, the action-bar message and the chat are drawn here (hidden with F1); the client fires
// HudRenderCallback after it.
package net.minecraft;

public class class_329 {
    private final class_310 client;
    private final class_338 chatHud;
    private class_2561 overlayMessage;
    private long overlayUntil;

    public class_329(class_310 client) {
        this.client = client;
        this.chatHud = new class_338(client);
    }

    /** getChatHud */
    public class_338 method_1743() {
        return chatHud;
    }

    /** Host setOverlayMessage: an action-bar message shown above the hotbar for 3 s (60 ticks). */
    public void standinSetOverlay(class_2561 message) {
        this.overlayMessage = message;
        this.overlayUntil = client.standinTicks() + 60;
    }

    /** renderHotbar: the nine hotbar slots (their texture as flat fills), the selected one framed, and their items. */
    private void method_1759(class_332 context, class_9779 tickCounter) {
        int x = context.method_51421() / 2 - 91, y = context.method_51443() - 22;
        class_1661 inv = client.field_1724.method_31548();
        context.method_25294(x, y, x + 182, y + 22, 0xC0303030);
        context.method_25294(x - 1 + inv.field_7545 * 20, y - 1, x + 23 + inv.field_7545 * 20, y + 23, 0xE0FFFFFF);
        for (int i = 0; i < 9; i++) {
            context.method_25294(x + 2 + i * 20, y + 2, x + 20 + i * 20, y + 20, 0xFF8B8B8B);
            context.method_51427(inv.method_5438(i), x + 3 + i * 20, y + 3);
            context.method_51431(client.field_1772, inv.method_5438(i), x + 3 + i * 20, y + 3);
        }
    }

    /** Host InGameHud.render: the action-bar message and the chat, unless the HUD is hidden (F1). */
    public void standinRender(class_332 context, class_9779 tickCounter) {
        if (client.field_1690.field_1842) return;
        if (client.field_1724 != null && !client.field_1724.method_7325()) method_1759(context, tickCounter);
        long left = overlayUntil - client.standinTicks();
        if (overlayMessage != null && left > 0) {
            float t = left - tickCounter.method_60637(false);
            int alpha = (int) Math.min(255f, t * 255f / 20f);
            if (alpha > 8) {
                int width = client.field_1772.method_27525(overlayMessage);
                context.method_27535(client.field_1772, overlayMessage, (context.method_51421() - width) / 2,
                        context.method_51443() - 68, (alpha << 24) | 0xFFFFFF);
            }
        }
        int mx = 0, my = 0;
        class_1041 w = client.method_22683();
        if (w.method_4480() > 0 && w.method_4507() > 0) {
            mx = (int) (client.field_1729.method_1603() * w.method_4486() / w.method_4480());
            my = (int) (client.field_1729.method_1604() * w.method_4502() / w.method_4507());
        }
        context.method_51448().method_22903();
        chatHud.method_1805(context, (int) client.standinTicks(), mx, my, chatHud.method_1819());
        context.method_51448().method_22909();
    }
}

// Stand-in for Minecraft's net.minecraft.client.gui.hud.InGameHud (host type): the in-game overlay. Of the
// vanilla layers only the action-bar message and the chat are drawn here (hidden with F1); the client fires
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

    /** Host InGameHud.render: the action-bar message and the chat, unless the HUD is hidden (F1). */
    public void standinRender(class_332 context, class_9779 tickCounter) {
        if (client.field_1690.field_1842) return;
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

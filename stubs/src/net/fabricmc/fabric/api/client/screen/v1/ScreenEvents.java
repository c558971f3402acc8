// Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenEvents (host type): screen init and
// per-screen render events. AFTER_INIT fires from Screen.standinInit; afterRender from Screen.standinRender.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {
    }

    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            listeners -> (client, screen, w, h) -> {
                for (AfterInit l : listeners) l.afterInit(client, screen, w, h);
            });

    /** Listeners for this screen instance only; reset when the screen is initialised again. */
    public static Event<AfterRender> afterRender(class_437 screen) {
        return screen.standinAfterRenderEvent();
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}

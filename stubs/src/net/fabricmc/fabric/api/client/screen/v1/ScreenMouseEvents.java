// Stand-in for Fabric API's net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents (host type): per-screen
// mouse events; afterMouseClick fires from Screen.standinMouseClicked.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    public static Event<AfterMouseClick> afterMouseClick(class_437 screen) {
        return screen.standinAfterMouseClickEvent();
    }

    @FunctionalInterface
    public interface AfterMouseClick {
        void afterMouseClick(class_437 screen, double mouseX, double mouseY, int button);
    }
}

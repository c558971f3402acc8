// Stand-in for Minecraft's net.minecraft.client.gui.screen.Screen (host type): a GUI screen with its
// children, input routing (Esc closes), default background, and the per-screen Fabric events.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 standinTitle;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;

    /** Elements that get input, and what gets painted by the default render (the host's children/drawables). */
    protected final List<class_364> standinChildren = new ArrayList<>();
    protected final List<class_4068> standinDrawables = new ArrayList<>();
    protected class_364 standinFocused;

    // Per-screen Fabric events, made afresh at each init (as Fabric does).
    private Event<ScreenEvents.AfterRender> standinAfterRender;
    private Event<ScreenMouseEvents.AfterMouseClick> standinAfterMouseClick;

    protected class_437(class_2561 title) {
        this.standinTitle = title;
    }

    /** The screen's title (host getTitle). */
    public class_2561 standinGetTitle() {
        return standinTitle;
    }

    // ---- host members the mod calls or overrides ----

    protected void method_25426() {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 d : new ArrayList<>(standinDrawables)) d.method_25394(context, mouseX, mouseY, delta);
    }

    /** In a world: a dark translucent veil over the game; otherwise an opaque backdrop (no panorama here). */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22787 != null && field_22787.field_1687 != null) {
            context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
        } else {
            context.method_25296(0, 0, field_22789, field_22790, 0xFF20202C, 0xFF0C0C12);
        }
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        if (field_22787 != null) field_22787.method_1507(null);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(standinChildren)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                standinFocus(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(standinChildren)) {
            if (child.method_25406(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return standinFocused != null && standinFocused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : new ArrayList<>(standinChildren)) {
            if (child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        }
        return false;
    }

    /** Esc (GLFW 256) closes when shouldCloseOnEsc; other keys go to the focused child. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return standinFocused != null && standinFocused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean standinCharTyped(char chr, int modifiers) {
        return standinFocused != null && standinFocused.standinCharTyped(chr, modifiers);
    }

    // ---- children (host addDrawableChild / addSelectableChild / setFocused) ----

    protected <T extends class_364 & class_4068> T standinAddDrawableChild(T child) {
        standinDrawables.add(child);
        standinChildren.add(child);
        return child;
    }

    protected void standinFocus(class_364 child) {
        if (standinFocused == child) return;
        if (standinFocused != null) standinFocused.standinSetFocused(false);
        standinFocused = child;
        if (child != null) child.standinSetFocused(true);
    }

    // ---- stand-in entry points for the client (group E) ----

    /**
     * Host Screen.init(client, width, height), called by MinecraftClient.setScreen and on resize:
     * keeps client, text renderer and scaled size, clears the children, runs init() and fires
     * ScreenEvents.AFTER_INIT (which may itself set another screen).
     */
    public final void standinInit(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        standinChildren.clear();
        standinDrawables.clear();
        standinFocused = null;
        standinAfterRender = null;
        standinAfterMouseClick = null;
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /** Host Screen.removed(): the screen is being replaced (setScreen); nothing to release here. */
    public void standinRemoved() {
    }

    /** A frame of this screen: render, then the per-screen afterRender listeners. */
    public final void standinRender(class_332 context, int mouseX, int mouseY, float delta) {
        method_25394(context, mouseX, mouseY, delta);
        if (standinAfterRender != null) standinAfterRender.invoker().afterRender(this, context, mouseX, mouseY, delta);
    }

    /** A mouse press (GUI coordinates): mouseClicked, then the per-screen afterMouseClick listeners. */
    public final boolean standinMouseClicked(double mouseX, double mouseY, int button) {
        boolean handled = method_25402(mouseX, mouseY, button);
        if (standinAfterMouseClick != null) {
            standinAfterMouseClick.invoker().afterMouseClick(this, mouseX, mouseY, button);
        }
        return handled;
    }

    public final boolean standinMouseReleased(double mouseX, double mouseY, int button) {
        return method_25406(mouseX, mouseY, button);
    }

    public final boolean standinMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    public final boolean standinMouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        return method_25401(mouseX, mouseY, horizontal, vertical);
    }

    public final boolean standinKeyPressed(int keyCode, int scanCode, int modifiers) {
        return method_25404(keyCode, scanCode, modifiers);
    }

    // ---- per-screen event holders (read by ScreenEvents / ScreenMouseEvents) ----

    public final Event<ScreenEvents.AfterRender> standinAfterRenderEvent() {
        if (standinAfterRender == null) {
            standinAfterRender = EventFactory.createArrayBacked(ScreenEvents.AfterRender.class, listeners ->
                    (screen, ctx, mx, my, delta) -> {
                        for (ScreenEvents.AfterRender l : listeners) l.afterRender(screen, ctx, mx, my, delta);
                    });
        }
        return standinAfterRender;
    }

    public final Event<ScreenMouseEvents.AfterMouseClick> standinAfterMouseClickEvent() {
        if (standinAfterMouseClick == null) {
            standinAfterMouseClick = EventFactory.createArrayBacked(ScreenMouseEvents.AfterMouseClick.class, listeners ->
                    (screen, mx, my, button) -> {
                        for (ScreenMouseEvents.AfterMouseClick l : listeners) l.afterMouseClick(screen, mx, my, button);
                    });
        }
        return standinAfterMouseClick;
    }
}

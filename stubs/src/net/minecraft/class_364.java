// Stand-in for Minecraft's net.minecraft.client.gui.Element (host type): input callbacks of a GUI element.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped (host member the mod never names): a typed character reaches the focused element. */
    default boolean standinCharTyped(char chr, int modifiers) {
        return false;
    }

    /** setFocused (host member the mod never names). */
    default void standinSetFocused(boolean focused) {
    }
}

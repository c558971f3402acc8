// Stand-in for Minecraft's net.minecraft.client.gui.widget.TextFieldWidget (host type): a one-line text field
// with a cursor at the end: typed characters are inserted, Backspace/Delete erase, a click focuses it.
package net.minecraft;

public class class_342 implements class_364, class_4068 {
    private final class_327 textRenderer;
    private int x;
    private int y;
    private int width;
    private final int height;
    private String text = "";
    private int maxLength = 32;
    private boolean focused;
    private boolean drawsBackground = true;

    /**
     * The message argument is ignored here. Minecraft's widget keeps it as its message.
     */
    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    /** setX */
    public void method_46421(int x) {
        this.x = x;
    }

    /** setWidth */
    public void method_25358(int width) {
        this.width = width;
    }

    /** setText (host member): cut to the maximum length. */
    public void standinSetText(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** setMaxLength (host member). */
    public void standinSetMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    /** setDrawsBackground (host member). */
    public void standinSetDrawsBackground(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    @Override
    public void standinSetFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean standinIsFocused() {
        return focused;
    }

    @Override
    public boolean standinCharTyped(char chr, int modifiers) {
        if (!focused || chr < 32 || chr == 127 || chr == '\u00a7') return false;
        if (text.length() < maxLength) text = text + chr;
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!focused) return false;
        // Backspace and Delete both drop the last code point here, because the cursor never leaves
        // the end. Minecraft's field deletes before or after a movable cursor. It also handles the
        // arrow keys, Home/End and clipboard shortcuts, which this stub answers with false.
        if ((keyCode == 259 || keyCode == 261) && !text.isEmpty()) { // Backspace / Delete
            int cut = text.offsetByCodePoints(text.length(), -1);
            text = text.substring(0, cut);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean inside = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        if (inside && button == 0) {
            focused = true;
            return true;
        }
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (drawsBackground) {
            context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x, y, x + width, y + height, 0xFF000000);
        }
        int tx = drawsBackground ? x + 4 : x;
        int ty = drawsBackground ? y + (height - 8) / 2 : y;
        int inner = drawsBackground ? width - 8 : width;
        String shown = text;
        // keep the end (where the cursor is) in view
        while (!shown.isEmpty() && textRenderer.method_1727(shown) > inner) shown = shown.substring(1);
        int end = context.method_51433(textRenderer, shown, tx, ty, 0xFFE0E0E0, true);
        if (focused && (System.currentTimeMillis() / 300) % 2 == 0) {
            context.method_25294(end, ty - 1, end + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}

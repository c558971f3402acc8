// Stand-in for Minecraft's net.minecraft.client.gui.screen.ChatScreen (host type): the chat input line. Enter
// sends the text (commands through sendChatCommand, the rest through sendChatMessage) and closes; Esc closes.
package net.minecraft;

public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String standinOriginalText;

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.standinOriginalText = originalChatText;
    }

    /** init: the input field along the bottom, focused, holding the original text. */
    @Override
    protected void method_25426() {
        String keep = field_2382 == null ? standinOriginalText : field_2382.method_1882();
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12,
                class_2561.method_43471("chat.editBox"));
        field_2382.standinSetMaxLength(256);
        field_2382.standinSetDrawsBackground(false);
        field_2382.standinSetText(keep);
        standinAddDrawableChild(field_2382);
        standinFocus(field_2382);
    }

    /** render: the field's backdrop, the field, then the children. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        field_2382.method_25394(context, mouseX, mouseY, delta);
    }

    /** mouseClicked: the field first, then the other children. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (field_2382.method_25402(mouseX, mouseY, button)) return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    /** keyPressed: Esc closes; Enter (257 / keypad 335) sends and closes; other keys edit the field. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            field_22787.method_1507(null);
            return true;
        }
        if (keyCode == 257 || keyCode == 335) {
            method_44056(field_2382.method_1882(), true);
            field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /** mouseScrolled: scrolls the chat lines, 7 per notch. */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        field_22787.field_1705.method_1743().standinScroll((int) Math.signum(verticalAmount) * 7);
        return true;
    }

    /** removed: the chat view scrolls back to the newest line. */
    @Override
    public void standinRemoved() {
        field_22787.field_1705.method_1743().standinResetScroll();
    }

    /** sendMessage(text, addToHistory): trimmed; empty text sends nothing. */
    public void method_44056(String chatText, boolean addToHistory) {
        String text = chatText.strip().replaceAll("\\s+", " ");
        if (text.isEmpty()) return;
        class_634 handler = field_22787.method_1562();
        if (handler == null) return;
        if (text.startsWith("/")) {
            handler.method_45730(text.substring(1));
        } else {
            handler.method_45729(text);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}

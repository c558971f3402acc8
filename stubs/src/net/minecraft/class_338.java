// Stand-in for Minecraft's net.minecraft.client.gui.hud.ChatHud (host type): keeps the chat messages, wraps each
// into display lines (newest first) and draws them bottom-left, fading after 10 s while the chat is closed.
// Chat width, scale and line spacing are the host options' defaults (those options are not stood in).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private static final int MAX_MESSAGES = 100;
    private static final double WIDTH_OPTION = 1.0;          // options.chatWidth default
    private static final double SCALE_OPTION = 1.0;          // options.chatScale default
    private static final double UNFOCUSED_HEIGHT = 0.44366195797920227; // options.chatHeightUnfocused default
    private static final double LINE_SPACING = 0.0;          // options.chatLineSpacing default

    private final class_310 field_2062;
    private final List<class_303> standinMessages = new ArrayList<>();
    private final List<class_303.class_7590> field_2064 = new ArrayList<>();
    private int field_2066;

    public class_338(class_310 client) {
        this.field_2062 = client;
    }

    /** render(context, currentTick, mouseX, mouseY, focused) */
    public void method_1805(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {
        if (field_2064.isEmpty()) return;
        int visible = method_1813();
        double scale = method_1814();
        int width = (int) Math.ceil(method_1811() / scale);
        int bottom = context.method_51443();
        int lineHeight = method_44752();
        class_4587 m = context.method_51448();
        m.method_22903();
        m.method_22905((float) scale, (float) scale, 1.0F);
        m.method_46416(4.0F, 0.0F, 0.0F);
        int base = (int) Math.floor((bottom - 40) / scale);
        for (int k = 0; k + field_2066 < field_2064.size() && k < visible; k++) {
            class_303.class_7590 line = field_2064.get(k + field_2066);
            int age = currentTick - line.standinAddedTime();
            double opacity = focused ? 1.0 : fade(age);
            if (opacity <= 0.0) continue;
            int textAlpha = (int) (255.0 * opacity);
            int backAlpha = (int) (255.0 * opacity * 0.5);
            int y = base - k * lineHeight;
            context.method_25294(-4, y - lineHeight, width + 4 + 4, y, backAlpha << 24);
            class_7591 tag = line.standinIndicator();
            if (tag != null) context.method_25294(-4, y - lineHeight, -2, y, (textAlpha << 24) | (tag.standinColor() & 0xFFFFFF));
            if (textAlpha > 3) {
                context.method_35720(field_2062.field_1772, line.comp_896(), 0, y - lineHeight + 1, (textAlpha << 24) | 0xFFFFFF);
            }
        }
        m.method_22909();
    }

    private static double fade(int age) {
        double t = 1.0 - age / 200.0;
        t = Math.max(0.0, Math.min(1.0, t * 10.0));
        return t * t;
    }

    /** clear(clearHistory) */
    public void method_1808(boolean clearHistory) {
        standinMessages.clear();
        field_2064.clear();
        field_2066 = 0;
    }

    /** addMessage(Text): tagged single-player on a local server, system otherwise. */
    public void method_1812(class_2561 message) {
        method_44811(message, null, field_2062.method_1576() != null
                ? class_7591.standinSinglePlayer() : class_7591.standinSystem());
    }

    /** addMessage(Text, signature, indicator): logs it, keeps it and adds its wrapped lines (newest first). */
    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        System.out.println("[CHAT] " + message.getString());
        int tick = (int) field_2062.standinTicks();
        standinMessages.add(0, new class_303(tick, message, signature, indicator));
        while (standinMessages.size() > MAX_MESSAGES) standinMessages.remove(standinMessages.size() - 1);
        int width = (int) Math.floor(method_1811() / method_1814());
        List<class_5481> lines = field_2062.field_1772.standinWrap(message, width);
        boolean focused = method_1819();
        for (int j = 0; j < lines.size(); j++) {
            if (focused && field_2066 > 0) field_2066++;
            field_2064.add(0, new class_303.class_7590(tick, lines.get(j), indicator, j == lines.size() - 1));
        }
        while (field_2064.size() > MAX_MESSAGES) field_2064.remove(field_2064.size() - 1);
    }

    /** The kept messages, newest first (stand-in view of the host's history). */
    public List<class_303> standinMessages() {
        return standinMessages;
    }

    /** getWidth(): from the chat width option. */
    public int method_1811() {
        return (int) Math.floor(WIDTH_OPTION * 280.0 + 40.0);
    }

    /** getVisibleLineCount() */
    public int method_1813() {
        double height = method_1819()
                ? ((Number) field_2062.field_1690.method_41803().method_41753()).doubleValue()
                : UNFOCUSED_HEIGHT;
        return method_1818(height) / method_44752();
    }

    /** getHeight(heightOption) */
    public static int method_1818(double heightOption) {
        return (int) Math.floor(heightOption * 160.0 + 20.0);
    }

    /** getChatScale() */
    public double method_1814() {
        return SCALE_OPTION;
    }

    /** isChatFocused(): the chat screen is open. */
    public boolean method_1819() {
        return field_2062.field_1755 instanceof class_408;
    }

    /** toChatLineX(x): a screen x to an x along the chat lines. */
    public double method_44722(double x) {
        return x / method_1814() - 4.0;
    }

    /** getLineHeight() */
    public int method_44752() {
        return (int) (9.0 * (LINE_SPACING + 1.0));
    }

    /** Back to the newest line (the host's resetScroll, when the chat screen goes). */
    public void standinResetScroll() {
        field_2066 = 0;
    }

    /** Scrolls the open chat by this many lines (the host's scroll), kept within the stored lines. */
    public void standinScroll(int lines) {
        field_2066 = Math.max(0, Math.min(field_2066 + lines, field_2064.size() - method_1813()));
    }
}

// Stand-in for Minecraft's net.minecraft.client.font.TextRenderer (host type): measures, trims, wraps and
// paints text with an AWT font (9 GUI px sans-serif, baseline 7, line height 9), honouring each character's Style
// (colour, bold, italic).
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class class_327 {
    /** Line height in GUI pixels (the host's fontHeight). */
    public static final int standinFontHeight = 9;
    private static final float SIZE = 9f; // DejaVu Sans at 9 px: caps ~7 px, widths close to the host font
    private static final float BASELINE = 7f;
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private static final Font[] FONTS = new Font[4];
    private static final ConcurrentHashMap<Integer, Float> ADVANCES = new ConcurrentHashMap<>();

    static {
        Font base = new Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont(SIZE);
        for (int s = 0; s < 4; s++) FONTS[s] = base.deriveFont(s, SIZE); // PLAIN 0, BOLD 1, ITALIC 2, both 3
    }

    /** One character and its style (null = none) as the stand-in walks styled text. */
    public record StyledChar(int codePoint, class_2583 style) {
    }

    // ---- host members the mod calls ----

    /** getWidth(String) */
    public int method_1727(String text) {
        if (text == null) return 0;
        float w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            w += advance(cp, 0);
            i += Character.charCount(cp);
        }
        return (int) Math.ceil(w);
    }

    /** getWidth(StringVisitable): the width of a text with its styles (bold is wider). */
    public int method_27525(class_5348 text) {
        return (int) Math.ceil(widthOf(chars(text)));
    }

    /** trimToWidth(String, int): the longest start of the string no wider than maxWidth. */
    public String method_27523(String text, int maxWidth) {
        float w = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            float a = advance(cp, 0);
            if (w + a > maxWidth) break;
            w += a;
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    // ---- stand-in helpers used by DrawContext and ChatHud ----

    /** Width of an ordered (already styled) text. */
    public int standinWidth(class_5481 text) {
        return (int) Math.ceil(widthOf(chars(text)));
    }

    /**
     * Wraps a styled text into lines no wider than maxWidth (host wrapLines): breaks after the last space
     * that fits, else mid-word; '\n' forces a break. Each line keeps every character's style.
     */
    public List<class_5481> standinWrap(class_5348 text, int maxWidth) {
        List<StyledChar> all = chars(text);
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        while (start < all.size()) {
            float w = 0;
            int end = start;
            int lastSpace = -1;
            boolean newline = false;
            while (end < all.size()) {
                StyledChar c = all.get(end);
                if (c.codePoint() == '\n') {
                    newline = true;
                    break;
                }
                float a = advance(c.codePoint(), styleBits(c.style()));
                if (w + a > maxWidth && end > start) break;
                if (c.codePoint() == ' ') lastSpace = end;
                w += a;
                end++;
            }
            int cut = end;
            int next = end;
            if (newline) {
                next = end + 1;
            } else if (end < all.size() && lastSpace > start) {
                cut = lastSpace;
                next = lastSpace + 1;
            }
            lines.add(ordered(all.subList(start, cut)));
            start = next;
        }
        if (lines.isEmpty()) lines.add(ordered(List.of()));
        return lines;
    }

    /** The characters of a plain string, unstyled. */
    public static List<StyledChar> standinChars(String s) {
        List<StyledChar> out = new ArrayList<>(s.length());
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            out.add(new StyledChar(cp, null));
            i += Character.charCount(cp);
        }
        return out;
    }

    /** The styled characters of a text or ordered text. */
    public static List<StyledChar> chars(Object text) {
        List<StyledChar> out = new ArrayList<>();
        if (text instanceof class_5481 ordered) {
            ordered.accept((index, style, cp) -> {
                out.add(new StyledChar(cp, style));
                return true;
            });
        } else if (text instanceof class_2561 t) {
            t.method_30937().accept((index, style, cp) -> {
                out.add(new StyledChar(cp, style));
                return true;
            });
        } else if (text instanceof class_5348 visitable) {
            out.addAll(standinChars(visitable.getString()));
        } else if (text != null) {
            out.addAll(standinChars(String.valueOf(text)));
        }
        return out;
    }

    /** An ordered text replaying these characters with their styles. */
    public static class_5481 ordered(List<StyledChar> chars) {
        List<StyledChar> copy = List.copyOf(chars);
        return visitor -> {
            for (int i = 0; i < copy.size(); i++) {
                StyledChar c = copy.get(i);
                if (!visitor.accept(i, c.style() == null ? class_2583.field_24360 : c.style(), c.codePoint())) return false;
            }
            return true;
        };
    }

    /**
     * Paints styled characters with the left edge at x and the top at y (GUI units, under g's transform);
     * returns the advance in GUI units. The base colour is ARGB; a style colour replaces its RGB.
     */
    public float standinPaint(Graphics2D g, List<StyledChar> chars, float x, float y, int argb, boolean shadow) {
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000; // the host treats alpha < 4 as opaque
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        float pen = x;
        StringBuilder run = new StringBuilder();
        int runBits = -1;
        int runColour = 0;
        float runStart = x;
        for (StyledChar c : chars) {
            if (c.codePoint() == '\n' || c.codePoint() == '\r') continue;
            int bits = styleBits(c.style());
            int colour = colourOf(c.style(), argb);
            if (run.length() > 0 && (bits != runBits || colour != runColour)) {
                drawRun(g, run.toString(), runBits, runColour, runStart, y, shadow);
                run.setLength(0);
            }
            if (run.length() == 0) {
                runBits = bits;
                runColour = colour;
                runStart = pen;
            }
            run.appendCodePoint(c.codePoint());
            pen += advance(c.codePoint(), bits);
        }
        if (run.length() > 0) drawRun(g, run.toString(), runBits, runColour, runStart, y, shadow);
        return pen - x;
    }

    private static void drawRun(Graphics2D g, String s, int bits, int argb, float x, float y, boolean shadow) {
        g.setFont(FONTS[bits]);
        if (shadow) {
            int r = ((argb >> 16) & 0xFF) / 4, gr = ((argb >> 8) & 0xFF) / 4, b = (argb & 0xFF) / 4;
            g.setColor(new Color(r, gr, b, (argb >>> 24)));
            g.drawString(s, x + 1, y + 1 + BASELINE);
        }
        g.setColor(new Color(argb, true));
        g.drawString(s, x, y + BASELINE);
    }

    private static float widthOf(List<StyledChar> chars) {
        float w = 0;
        for (StyledChar c : chars) {
            if (c.codePoint() == '\n' || c.codePoint() == '\r') continue;
            w += advance(c.codePoint(), styleBits(c.style()));
        }
        return w;
    }

    private static float advance(int cp, int bits) {
        return ADVANCES.computeIfAbsent(cp * 4 + bits,
                k -> (float) FONTS[bits].getStringBounds(new String(Character.toChars(cp)), FRC).getWidth());
    }

    private static int styleBits(class_2583 style) {
        if (style == null) return 0;
        return (style.standinIsBold() ? 1 : 0) | (style.standinIsItalic() ? 2 : 0);
    }

    private static int colourOf(class_2583 style, int base) {
        if (style == null) return base;
        Integer rgb = style.standinRgb();
        return rgb == null ? base : (base & 0xFF000000) | (rgb & 0xFFFFFF);
    }
}

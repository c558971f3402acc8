// Stand-in for Minecraft's net.minecraft.text.OrderedText (host type): styled code points in reading order,
// as text is drawn and split into chat lines.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** Visits every code point with its effective style; false when the visitor stopped early. */
    boolean accept(class_5224 visitor);

    /** Stand-in: one run of text in one style (the host's styledForwardsVisitedString). */
    static class_5481 method_30747(String text, class_2583 style) {
        return v -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!v.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /** Stand-in: the visits of several texts one after the other (the host's concat). */
    static class_5481 method_30742(java.util.List<class_5481> parts) {
        return v -> {
            for (class_5481 p : parts) if (!p.accept(v)) return false;
            return true;
        };
    }

    /** Stand-in: the plain string visited. */
    default String standinString() {
        StringBuilder b = new StringBuilder();
        accept((i, s, cp) -> { b.appendCodePoint(cp); return true; });
        return b.toString();
    }
}

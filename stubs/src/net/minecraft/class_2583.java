// Stand-in for Minecraft's net.minecraft.text.Style (host type): immutable colour, modifiers and insertion.
// Null fields mean "inherit from the parent".
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null);

    private final class_5251 color;
    /**
     * Holds no click event, hover event or font, which the host's Style also carries, so equals,
     * hashCode and the parent merge here compare and fill only these seven fields.
     */
    private final Boolean bold, italic, underlined, strikethrough, obfuscated;
    private final String insertion;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                       Boolean obfuscated, String insertion) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined;
        this.strikethrough = strikethrough; this.obfuscated = obfuscated; this.insertion = insertion;
    }

    public class_5251 method_10973() { return color; }
    public boolean method_10984() { return bold == Boolean.TRUE; }
    public boolean method_10966() { return italic == Boolean.TRUE; }
    public String method_10955() { return insertion; }
    public boolean method_10967() { return equals(field_24360); }
    /** Stand-in aliases for the text renderer (group F): bold, italic, RGB colour or null. */
    public boolean standinIsBold() { return method_10984(); }
    public boolean standinIsItalic() { return method_10966(); }
    public Integer standinRgb() { return color == null ? null : color.method_27716(); }

    public class_2583 method_27703(class_5251 c) { return new class_2583(c, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    public class_2583 method_10977(class_124 f) { return method_27703(f == null ? null : class_5251.method_27718(f)); }
    public class_2583 method_10982(Boolean b) { return new class_2583(color, b, italic, underlined, strikethrough, obfuscated, insertion); }
    public class_2583 method_10978(Boolean b) { return new class_2583(color, bold, b, underlined, strikethrough, obfuscated, insertion); }
    public class_2583 method_30938(Boolean b) { return new class_2583(color, bold, italic, b, strikethrough, obfuscated, insertion); }
    public class_2583 method_10975(String s) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, s); }

    /** Applies a formatting: a colour replaces the colour, a modifier sets its flag, reset clears all. */
    public class_2583 method_27706(class_124 f) {
        return switch (f) {
            case field_1051 -> new class_2583(color, bold, italic, underlined, strikethrough, true, insertion);
            case field_1067 -> method_10982(true);
            case field_1055 -> new class_2583(color, bold, italic, underlined, true, obfuscated, insertion);
            case field_1073 -> method_30938(true);
            case field_1056 -> method_10978(true);
            case field_1070 -> field_24360;
            default -> method_10977(f);
        };
    }
    public class_2583 method_27705(class_124... fs) { class_2583 s = this; for (class_124 f : fs) s = s.method_27706(f); return s; }

    /** Fills this style's unset fields from the parent (the host's withParent). */
    public class_2583 method_27702(class_2583 p) {
        if (this == field_24360) return p;
        if (p == field_24360) return this;
        return new class_2583(color != null ? color : p.color, bold != null ? bold : p.bold, italic != null ? italic : p.italic,
                underlined != null ? underlined : p.underlined, strikethrough != null ? strikethrough : p.strikethrough,
                obfuscated != null ? obfuscated : p.obfuscated, insertion != null ? insertion : p.insertion);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(insertion, s.insertion);
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", insertion=" + insertion + "}";
    }
}

// Stand-in for Minecraft's net.minecraft.text.MutableText (host type): a text whose style and siblings change.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * Unlike vanilla's MutableText, whose getSiblings gives back its live sibling list, this stub
 * returns a read-only view, so siblings can be added only through the append methods here.
 */
public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    /** Stand-in: built by the static factories of class_2561. */
    public class_5250(class_7417 content) { this.content = content; }

    @Override public class_7417 method_10851() { return content; }
    @Override public class_2583 method_10866() { return style; }
    @Override public List<class_2561> method_10855() { return Collections.unmodifiableList(siblings); }

    public class_5250 method_10852(class_2561 t) { siblings.add(t); return this; }
    public class_5250 method_27693(String s) { return method_10852(class_2561.method_43470(s)); }
    public class_5250 method_10862(class_2583 s) { style = s; return this; }
    public class_5250 method_27692(class_124 f) { return method_10862(style.method_27706(f)); }
    public class_5250 method_27695(class_124... fs) { return method_10862(style.method_27705(fs)); }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && t.content.equals(content) && t.style.equals(style) && t.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(content, style, siblings); }
    @Override public String toString() { return content + (siblings.isEmpty() ? "" : "+" + siblings) + (style.method_10967() ? "" : "[" + style + "]"); }
}

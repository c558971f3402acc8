// Stand-in for Minecraft's net.minecraft.text.Text (host type): a content, a style and sibling texts.
// getString() resolves translatable keys from assets/blastpunk/lang/en_us.json (standin.Lang).
package net.minecraft;

import java.util.List;
import java.util.function.BiConsumer;

public interface class_2561 extends com.mojang.brigadier.Message, class_5348 {
    class_7417 method_10851();
    class_2583 method_10866();
    List<class_2561> method_10855();

    static class_5250 method_43470(String s) { return new class_5250(new standin.LiteralContent(s)); }
    static class_5250 method_43471(String key) { return new class_5250(new class_2588(key, new Object[0])); }
    static class_5250 method_43469(String key, Object... args) { return new class_5250(new class_2588(key, args)); }
    static class_5250 method_43473() { return new class_5250(standin.LiteralContent.EMPTY); }

    /** The whole text: this content then every sibling, resolved. */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(method_10851().standinString());
        for (class_2561 t : method_10855()) b.append(t.getString());
        return b.toString();
    }

    /** A copy of this node and its siblings, shallow as in the host. */
    default class_5250 method_27661() {
        class_5250 c = new class_5250(method_10851());
        c.method_10862(method_10866());
        for (class_2561 t : method_10855()) c.method_10852(t);
        return c;
    }

    /** Styled code points for drawing: this content, then each sibling under this style (the host's asOrderedText). */
    default class_5481 method_30937() {
        java.util.List<class_5481> parts = new java.util.ArrayList<>();
        standinRuns(class_2583.field_24360, (style, s) -> parts.add(class_5481.method_30747(s, style)));
        return class_5481.method_30742(parts);
    }

    /** Stand-in: walks content and siblings, each with its style filled from its parent's. */
    default void standinRuns(class_2583 parent, BiConsumer<class_2583, String> sink) {
        class_2583 s = method_10866().method_27702(parent);
        String own = method_10851().standinString();
        if (!own.isEmpty()) sink.accept(s, own);
        for (class_2561 t : method_10855()) t.standinRuns(s, sink);
    }
}

// Stand-in glue (no host type named by the mod): the content of a literal text (the host's PlainTextContent).
package standin;

import net.minecraft.class_7417;

public record LiteralContent(String string) implements class_7417 {
    public static final LiteralContent EMPTY = new LiteralContent("");
    @Override public String standinString() { return string; }
    @Override public String toString() { return "literal{" + string + "}"; }
}

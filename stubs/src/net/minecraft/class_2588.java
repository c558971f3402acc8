// Stand-in for Minecraft's net.minecraft.text.TranslatableTextContent (host type): a lang key with arguments,
// resolved from the lang table (standin.Lang) when the text is read.
package net.minecraft;

import java.util.Arrays;
import java.util.Objects;

public final class class_2588 implements class_7417 {
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) { this.key = key; this.args = args; }

    public String method_11022() { return key; }
    public Object[] method_11023() { return args; }

    /** "%s" and "%n$s" take the arguments (texts give their string), "%%" is a percent sign. */
    @Override public String standinString() {
        String pattern = standin.Lang.get(key);
        if (pattern == null) pattern = key;
        return standin.Lang.format(pattern, args);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2588 t && t.key.equals(key) && Arrays.equals(t.args, args);
    }
    @Override public int hashCode() { return Objects.hash(key, Arrays.hashCode(args)); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}

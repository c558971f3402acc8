// Stand-in for Minecraft's net.minecraft.client.option.SimpleOption (host type): one option value with its
// default and a validator; an invalid value is refused with a log line and the default is kept.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

public final class class_7172<T> {
    private final String key;
    private final T defaultValue;
    private final Predicate<T> valid;
    private T value;
    private Consumer<T> onChange = v -> {
    };

    /** Stand-in constructor: option key, default value and the test a new value must pass. */
    public class_7172(String key, T defaultValue, Predicate<T> valid) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.valid = valid;
        this.value = defaultValue;
    }

    /** getValue */
    public T method_41753() {
        return value;
    }

    /** setValue: an invalid value is logged and the default is used instead. */
    public void method_41748(T v) {
        if (v == null || !valid.test(v)) {
            System.err.println("[standin] Illegal option value " + v + " for " + key);
            v = defaultValue;
        }
        boolean changed = !v.equals(value);
        this.value = v;
        if (changed) onChange.accept(v);
    }

    /** Stand-in: what the host does when the value changes (the option's change callback). */
    public void standinOnChange(Consumer<T> onChange) {
        this.onChange = onChange;
    }

    /** Stand-in: the option's key (for logs). */
    public String standinKey() {
        return key;
    }
}

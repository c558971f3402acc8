// Stand-in for Minecraft's net.minecraft.entity.data.TrackedDataHandler (host type): how a tracked value copies.
package net.minecraft;

import java.util.function.UnaryOperator;

public final class class_2941<T> {
    private final String name;
    private final UnaryOperator<T> copier;

    /** Stand-in: a handler with its copy rule (the host's copy). */
    public class_2941(String name, UnaryOperator<T> copier) {
        this.name = name;
        this.copier = copier;
    }

    /** Stand-in: a copy of a value (the host's copy). */
    public T method_12714(T value) { return copier.apply(value); }

    @Override public String toString() { return name; }
}

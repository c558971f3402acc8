// Stand-in for Minecraft's net.minecraft.state.property.Property (host type): a named, finite set of values.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected class_2769(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    /** Stand-in: the property's name (host getName). */
    public String standinName() { return name; }
    /** Stand-in: the values in their fixed order (host getValues). */
    public Collection<T> standinValues() { return values; }
    /** Stand-in: the value class (host getType). */
    public Class<T> standinType() { return type; }
    /** Stand-in: the index of a value in {@link #standinValues()}, -1 if foreign. */
    public int standinIndex(Object value) { return values.indexOf(value); }
    /** Stand-in: how a value is written in a state's text form. */
    public String standinText(T value) {
        if (value instanceof class_2350 d) return switch (d) {
            case field_11033 -> "down"; case field_11036 -> "up"; case field_11043 -> "north";
            case field_11035 -> "south"; case field_11039 -> "west"; case field_11034 -> "east"; };
        if (value instanceof class_2350.class_2351 a) return switch (a) { case field_11048 -> "x"; case field_11052 -> "y"; case field_11051 -> "z"; };
        if (value instanceof class_2760 h) return h == class_2760.field_12619 ? "top" : "bottom";
        if (value instanceof class_2771 t) return switch (t) { case field_12679 -> "top"; case field_12681 -> "bottom"; case field_12682 -> "double"; };
        return String.valueOf(value);
    }

    @Override public String toString() { return name; }
}

// Stand-in for Minecraft's net.minecraft.state.State (host type): one combination of property values.
package net.minecraft;

import java.util.List;

public abstract class class_2688<O, S> {
    protected final O field_24739; // owner
    private final class_2689<O, ?> manager;
    private final int index;

    protected class_2688(O owner, class_2689<O, ?> manager, int index) {
        this.field_24739 = owner;
        this.manager = manager;
        this.index = index;
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        int p = manager.standinSlot(property);
        if (p < 0) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + field_24739);
        List<?> values = (List<?>) property.standinValues();
        return property.standinType().cast(values.get(manager.standinDigit(index, p)));
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        int p = manager.standinSlot(property);
        if (p < 0) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + field_24739);
        int v = property.standinIndex(value);
        if (v < 0) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + field_24739 + ", it is not an allowed value");
        // Unlike Minecraft, which looks the new state up in a prebuilt table, this stub computes
        // its list index by swapping property p's value slot. For example, index 5, slot 1, stride
        // 2 and v 0 give 5 + (0 - 1) * 2 = 3.
        return (S) manager.standinState(index + (v - manager.standinDigit(index, p)) * manager.standinStride(p));
    }

    public boolean method_28498(class_2769<?> property) { return manager.standinSlot(property) >= 0; }

    /** Stand-in: this state's position in its manager's list. */
    public int standinIndex() { return index; }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        StringBuilder b = new StringBuilder(String.valueOf(field_24739));
        List<class_2769<?>> props = manager.standinProperties();
        if (!props.isEmpty()) {
            b.append('[');
            for (int i = 0; i < props.size(); i++) {
                class_2769 p = props.get(i);
                if (i > 0) b.append(',');
                b.append(p.standinName()).append('=').append(p.standinText(method_11654(p)));
            }
            b.append(']');
        }
        return b.toString();
    }
}

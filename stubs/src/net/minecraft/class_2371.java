// Stand-in for Minecraft's net.minecraft.util.collection.DefaultedList (host type): a fixed-size list whose
// cleared slots go back to a default value.
package net.minecraft;

import java.util.AbstractList;
import java.util.Arrays;

public class class_2371<E> extends AbstractList<E> {
    private final Object[] items;
    private final E initial;

    private class_2371(int size, E initial) {
        this.items = new Object[size];
        this.initial = initial;
        Arrays.fill(items, initial);
    }

    /** ofSize */
    public static <E> class_2371<E> method_10213(int size, E defaultValue) { return new class_2371<>(size, defaultValue); }

    @SuppressWarnings("unchecked")
    @Override public E get(int i) { return (E) items[i]; }
    @Override public E set(int i, E e) {
        E old = get(i);
        items[i] = java.util.Objects.requireNonNull(e);
        return old;
    }
    @Override public int size() { return items.length; }
    @Override public void clear() { Arrays.fill(items, initial); }
}

// Stand-in for Minecraft's net.minecraft.registry.Registry (host type): id <-> value holder.
package net.minecraft;

import java.util.Set;

public interface class_2378<T> extends Iterable<T> {
    class_2960 method_10221(T value);
    T method_10223(class_2960 id);
    boolean method_10250(class_2960 id);
    /** The ids registered, in registration order (the host's getIds). */
    Set<class_2960> method_10235();
    /** The key of this registry (the host's getKey). */
    class_5321<? extends class_2378<T>> method_30517();

    /** Stand-in: adds an entry; a second value under the same id is refused. */
    <V extends T> V standinAdd(class_2960 id, V value);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        return registry.standinAdd(id, entry);
    }
    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
        return registry.standinAdd(key.method_29177(), entry);
    }
}

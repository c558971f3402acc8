// Stand-in for Minecraft's net.minecraft.registry.entry.RegistryEntry (host type): a value, with the key it is
// registered under when it has one. (Written by group C: the mod meets it only through C's effects, attributes,
// sounds and damage types.)
package net.minecraft;

public interface class_6880<T> {
    T comp_349();                           // value
    String method_55840();                  // getIdAsString
    /** Stand-in: whether this entry is registered under that key (the host's matchesKey). */
    boolean method_40225(class_5321<T> key);

    /** A direct entry without a key (the host's RegistryEntry.of). */
    static <T> class_6880<T> method_40223(T value) { return new Standin<>(null, value); }

    /** Stand-in: an entry registered under a key (plays the host's RegistryEntry.Reference). */
    static <T> class_6880<T> standinReference(class_5321<T> key, T value) { return new Standin<>(key, value); }

    /** Stand-in implementation of both kinds of entry. */
    final class Standin<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        private Standin(class_5321<T> key, T value) { this.key = key; this.value = value; }

        @Override public T comp_349() { return value; }
        @Override public String method_55840() { return key == null ? "[unregistered]" : key.method_29177().toString(); }
        @Override public boolean method_40225(class_5321<T> k) { return key != null && key == k; }
        @Override public String toString() { return "Reference{" + (key == null ? "direct" : key.method_29177()) + "=" + value + "}"; }
    }
}

// Stand-in glue (no host type): the one registry implementation behind net.minecraft.class_2378.
package standin;

import java.util.*;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

public final class StandinRegistry<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final class_2960 defaultId;      // defaulted registries answer this entry for unknown ids
    private final String bootstrapClass;     // owner of the vanilla contents, initialised on first lookup
    private volatile boolean bootstrapped;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();

    public StandinRegistry(class_5321<? extends class_2378<T>> key, String defaultId, String bootstrapClass) {
        this.key = key;
        this.defaultId = defaultId == null ? null : class_2960.method_60654(defaultId);
        this.bootstrapClass = bootstrapClass;
    }

    private void boot() {
        if (bootstrapped || bootstrapClass == null) return;
        // Set after loading: other threads wait on the class-init lock; the loading thread's own nested
        // lookups return at once (the JVM does not re-enter a class being initialised by that thread).
        try {
            Class.forName(bootstrapClass, true, StandinRegistry.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // No vanilla contents in this stand-in for that registry.
        }
        bootstrapped = true;
    }

    @Override public synchronized <V extends T> V standinAdd(class_2960 id, V value) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(value, "value");
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration for " + id + " in " + key.method_29177());
        byId.put(id, value);
        idOf.put(value, id);
        return value;
    }

    // Lookups initialise the owner class first, outside the lock (its static initialiser registers).
    @Override public class_2960 method_10221(T value) {
        boot();
        synchronized (this) {
            class_2960 id = idOf.get(value);
            return id != null ? id : defaultId;
        }
    }

    @Override public T method_10223(class_2960 id) {
        boot();
        synchronized (this) {
            T v = id == null ? null : byId.get(id);
            return v != null || defaultId == null ? v : byId.get(defaultId);
        }
    }

    @Override public boolean method_10250(class_2960 id) { boot(); synchronized (this) { return byId.containsKey(id); } }

    @Override public Set<class_2960> method_10235() {
        boot();
        synchronized (this) { return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet())); }
    }

    @Override public class_5321<? extends class_2378<T>> method_30517() { return key; }

    @Override public Iterator<T> iterator() { boot(); synchronized (this) { return new ArrayList<>(byId.values()).iterator(); } }

    @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
}

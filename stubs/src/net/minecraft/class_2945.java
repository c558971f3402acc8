// Stand-in for Minecraft's net.minecraft.entity.data.DataTracker (host type): an entity's tracked values, declared
// once per class with registerData and given their initial values by initDataTracker through a Builder.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final class_1297 owner;
    private final Map<class_2940<?>, Object> values;
    private boolean dirty;

    private class_2945(class_1297 owner, Map<class_2940<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /** registerData: a new id for the class, after the ids its superclasses declared. */
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2941<T> handler) {
        synchronized (NEXT_ID) {
            int id = 0;
            for (Class<?> c = entityClass.getSuperclass(); c != null; c = c.getSuperclass()) {
                Integer n = NEXT_ID.get(c);
                if (n != null) { id = n; break; }
            }
            id = Math.max(id, NEXT_ID.getOrDefault(entityClass, id));
            NEXT_ID.put(entityClass, id + 1);
            return new class_2940<>(id, handler);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data)) throw new IllegalArgumentException("Unknown data " + data + " for " + owner);
        return (T) values.get(data);
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!values.containsKey(data)) throw new IllegalArgumentException("Unknown data " + data + " for " + owner);
        if (!java.util.Objects.equals(values.get(data), value)) {
            values.put(data, value);
            dirty = true;
        }
    }

    /** Stand-in: whether a value changed since the last check (the host's isDirty), clearing the mark. */
    public boolean standinTakeDirty() {
        boolean d = dirty;
        dirty = false;
        return d;
    }

    /** The host's DataTracker.Builder: collects the initial values. */
    public static class class_9222 {
        private final class_1297 owner;
        private final Map<class_2940<?>, Object> values = new LinkedHashMap<>();

        public class_9222(class_1297 owner) { this.owner = owner; }

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            if (values.containsKey(data)) throw new IllegalArgumentException("Duplicate id value for " + data);
            values.put(data, value);
            return this;
        }

        /** Stand-in: the tracker (the host's build). */
        public class_2945 standinBuild() { return new class_2945(owner, values); }
    }
}

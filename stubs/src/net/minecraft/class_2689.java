// Stand-in for Minecraft's net.minecraft.state.StateManager (host type): every combination of an owner's properties.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class class_2689<O, S extends class_2688<O, S>> {
    private final O owner;
    private final List<class_2769<?>> properties;
    private final Map<class_2769<?>, Integer> slots = new IdentityHashMap<>();
    private final int[] strides, sizes;
    private final List<S> states;

    private class_2689(O owner, List<class_2769<?>> properties, BiFunction<class_2689<O, S>, Integer, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        strides = new int[properties.size()];
        sizes = new int[properties.size()];
        int stride = 1;
        for (int i = 0; i < properties.size(); i++) {
            slots.put(properties.get(i), i);
            sizes[i] = properties.get(i).standinValues().size();
            strides[i] = stride;
            stride *= sizes[i];
        }
        List<S> all = new ArrayList<>(stride);
        for (int i = 0; i < stride; i++) all.add(factory.apply(this, i));
        states = Collections.unmodifiableList(all);
    }

    /** The first state: every property at its first value (host getDefaultState). */
    public S method_11664() { return states.get(0); }
    /** All states (host getStates). */
    public List<S> method_11662() { return states; }
    public O method_11660() { return owner; }

    /** Stand-in: the properties in the order they were added. */
    public List<class_2769<?>> standinProperties() { return properties; }
    int standinSlot(class_2769<?> p) { Integer s = slots.get(p); return s == null ? -1 : s; }
    int standinDigit(int index, int slot) { return (index / strides[slot]) % sizes[slot]; }
    int standinStride(int slot) { return strides[slot]; }
    S standinState(int index) { return states.get(index); }

    // Stand-in for Minecraft's StateManager.Builder (host type).
    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();

        public class_2690(O owner) { this.owner = owner; }

        public class_2690<O, S> method_11667(class_2769<?>... props) {
            for (class_2769<?> p : props) {
                // Only a repeated name is rejected here; Minecraft's builder also throws for a
                // property name that fails its name pattern and for a property with fewer than two
                // values.
                if (properties.containsKey(p.standinName())) throw new IllegalArgumentException("Duplicate property " + p + " on " + owner);
                properties.put(p.standinName(), p);
            }
            return this;
        }

        /** Stand-in: builds the manager, making each state with the factory (host build). */
        public class_2689<O, S> standinBuild(BiFunction<class_2689<O, S>, Integer, S> factory) {
            // Properties keep the order they were added, so the state list and toString follow
            // that order; Minecraft's StateManager sorts them by name.
            return new class_2689<>(owner, new ArrayList<>(properties.values()), factory);
        }
    }
}

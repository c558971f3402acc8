// Stand-in for Minecraft's net.minecraft.state.property.IntProperty (host type): an int range min..max.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2758 extends class_2769<Integer> {
    private class_2758(String name, List<Integer> values) { super(name, Integer.class, values); }

    public static class_2758 method_11867(String name, int min, int max) {
        if (min < 0 || max <= min) throw new IllegalArgumentException("Bad range " + min + ".." + max + " for " + name);
        List<Integer> v = new ArrayList<>();
        for (int i = min; i <= max; i++) v.add(i);
        return new class_2758(name, v);
    }
}

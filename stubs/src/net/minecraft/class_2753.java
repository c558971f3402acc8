// Stand-in for Minecraft's net.minecraft.state.property.DirectionProperty (host type): a set of directions.
package net.minecraft;

import java.util.List;

public final class class_2753 extends class_2754<class_2350> {
    private class_2753(String name, List<class_2350> values) { super(name, class_2350.class, values); }

    /** Stand-in: a direction property over the given directions (host DirectionProperty.of). */
    public static class_2753 standinOf(String name, class_2350... values) { return new class_2753(name, List.of(values)); }
}

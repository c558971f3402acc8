// Stand-in for Minecraft's net.minecraft.state.property.EnumProperty (host type): values of an enum.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    protected class_2754(String name, Class<T> type, List<T> values) { super(name, type, values); }

    /** Stand-in: all constants of the enum (host EnumProperty.of(name, type)). */
    public static <T extends Enum<T>> class_2754<T> standinOf(String name, Class<T> type) {
        return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
    }
}

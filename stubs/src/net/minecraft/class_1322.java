// Stand-in for Minecraft's net.minecraft.entity.attribute.EntityAttributeModifier (host type): an id, an amount
// and how it applies.
package net.minecraft;

public record class_1322(class_2960 id, double value, class_1323 operation) {

    /** The host's EntityAttributeModifier.Operation. */
    public enum class_1323 {
        field_6328 // ADD_VALUE
    }
}

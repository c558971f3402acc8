// Stand-in for Minecraft's net.minecraft.entity.attribute.EntityAttribute (host type): a named value with a
// default and a range its values are clamped to.
package net.minecraft;

public class class_1320 {
    private final String translationKey;
    private final double fallback, min, max;

    /** Stand-in: an attribute (the host's ClampedEntityAttribute). */
    public class_1320(String translationKey, double fallback, double min, double max) {
        this.translationKey = translationKey;
        this.fallback = fallback;
        this.min = min;
        this.max = max;
    }

    /** Stand-in: the default value (the host's getDefaultValue). */
    public double standinDefault() { return fallback; }
    /** Stand-in: the value clamped to the range (the host's clamp). */
    public double standinClamp(double v) { return Double.isNaN(v) ? min : Math.max(min, Math.min(max, v)); }

    @Override public String toString() { return translationKey; }
}

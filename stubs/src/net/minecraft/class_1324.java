// Stand-in for Minecraft's net.minecraft.entity.attribute.EntityAttributeInstance (host type): a base value and
// modifiers by id; the value is the base plus the added values, clamped to the attribute's range.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_6880<class_1320> attribute;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private double base;

    public class_1324(class_6880<class_1320> attribute) {
        this.attribute = attribute;
        this.base = attribute.comp_349().standinDefault();
    }

    public void method_6192(double value) { base = value; }
    /** Stand-in: the base value (the host's getBaseValue). */
    public double method_6201() { return base; }

    public void method_26835(class_1322 modifier) {
        if (modifiers.containsKey(modifier.id())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.id(), modifier);
    }

    public boolean method_6200(class_2960 id) { return modifiers.remove(id) != null; }

    /** Stand-in: the value with its modifiers (the host's getValue). */
    public double method_6194() {
        double v = base;
        for (class_1322 m : modifiers.values()) {
            if (m.operation() == class_1322.class_1323.field_6328) v += m.value();
        }
        return attribute.comp_349().standinClamp(v);
    }
}

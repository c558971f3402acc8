// Stand-in for Minecraft's net.minecraft.item.Item (host type): an item kind with its stack size and the
// overridable use cycle (use, usageTick, finishUsing, onStoppedUsing), names and tooltips.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private String translationKey;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    @Override public class_1792 method_8389() { return this; }

    /** Stand-in: the largest stack of this item (the host's max-stack-size component). */
    public int standinMaxCount() { return maxCount; }

    /** Stand-in: "item.namespace.path" from the registry id (the host's getTranslationKey). */
    public String method_7876() {
        if (translationKey == null) {
            class_2960 id = class_7923.field_41178.method_10221(this);
            if (id == null || class_7923.field_41178.method_10223(id) != this) return "item.unregistered";
            translationKey = "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        }
        return translationKey;
    }

    public class_2561 method_7848() { return class_2561.method_43471(method_7876()); }
    public class_2561 method_7864(class_1799 stack) { return method_7848(); }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) { }
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) { return stack; }
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) { }
    public class_1839 method_7853(class_1799 stack) { return class_1839.field_8952; }
    public int method_7881(class_1799 stack, class_1309 user) { return 0; }
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) { }
    public boolean method_7885(class_2680 state, class_1937 world, class_2338 pos, class_1657 miner) { return true; }

    @Override public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** The host's Item.Settings. */
    public static class class_1793 {
        int maxCount = 64;

        public class_1793 method_7889(int maxCount) {
            if (maxCount < 1 || maxCount > 99) throw new IllegalArgumentException("Maximum stack size must be between 1 and 99");
            this.maxCount = maxCount;
            return this;
        }
    }

    /** The host's Item.TooltipContext: what a tooltip may look up. */
    public interface class_9635 {
        /** Stand-in: the context without a world (the host's DEFAULT). */
        class_9635 STANDIN_DEFAULT = new class_9635() { };
    }
}

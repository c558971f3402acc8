// Stand-in for Minecraft's net.minecraft.item.ItemStack (host type): an item, a count and data components
// (custom_data NBT); copies, splits, compares, and encodes to / decodes from NBT.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class class_1799 implements class_9322 {
    /** EMPTY: no item. */
    public static final class_1799 field_8037 = new class_1799((Void) null);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    private class_1799(Void empty) {
        this.item = null;
        this.count = 0;
    }

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public boolean method_7960() { return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0; }
    public boolean method_31574(class_1792 item) { return method_7909() == item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { if (this != field_8037) this.count = count; }
    public void method_7933(int n) { method_7939(count + n); }
    public void method_7934(int n) { method_7933(-n); }
    /**
     * Reads the item's own setting, so a max stack size set as a component on this one stack is
     * not seen here, unlike the game's ItemStack, which reads that component from the stack.
     */
    public int method_7914() { return method_7960() ? 1 : item.standinMaxCount(); }
    /** Stand-in: whether more than one fits (the host's isStackable). */
    public boolean method_7946() { return method_7914() > 1; }
    public String method_7922() { return method_7909().method_7876(); }
    public class_2561 method_7964() { return method_7909().method_7864(this); }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }
    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 c = method_7972();
        c.method_7939(count);
        return c;
    }
    public class_1799 method_7971(int amount) {
        int n = Math.min(amount, method_7947());
        class_1799 c = method_46651(n);
        method_7934(n);
        return c;
    }

    public static boolean method_7984(class_1799 a, class_1799 b) { return a.method_31574(b.method_7909()); }
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (!a.method_31574(b.method_7909())) return false;
        return (a.method_7960() && b.method_7960()) || a.components.equals(b.components);
    }

    // ---- data components ----
    @Override
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    // ---- NBT ----
    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        nbt.method_10569("count", count);
        class_2487 comps = new class_2487();
        for (Map.Entry<class_9331<?>, Object> e : components.entrySet()) {
            // Only components whose value is custom NBT data get written; the game's ItemStack
            // encodes every component that differs from the item's defaults.
            if (e.getValue() instanceof class_9279 data) {
                comps.method_10566(class_7923.field_49658.method_10221(e.getKey()).toString(), data.method_57461());
            }
        }
        if (!comps.method_33133()) nbt.method_10566("components", comps);
        return nbt;
    }

    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 element) {
        if (!(element instanceof class_2487 nbt)) return Optional.empty();
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        if (id == null || !class_7923.field_41178.method_10250(id)) return Optional.empty();
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), nbt.method_10545("count") ? nbt.method_10550("count") : 1);
        class_2487 comps = nbt.method_10562("components");
        for (String key : comps.method_10541()) {
            class_2960 typeId = class_2960.method_12829(key);
            class_9331<?> type = typeId == null ? null : class_7923.field_49658.method_10223(typeId);
            // Every key that names a registered component type is read back as custom NBT data
            // whatever that type is, unlike the game, which decodes each component with its own
            // codec.
            if (type != null) stack.components.put(type, class_9279.method_57456(comps.method_10562(key)));
        }
        return Optional.of(stack);
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}

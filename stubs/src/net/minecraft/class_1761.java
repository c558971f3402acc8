// Stand-in for Minecraft's net.minecraft.item.ItemGroup (host type): a creative tab with its name, icon and
// the entries its collector adds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final class_7914 collector;

    private class_1761(class_2561 displayName, Supplier<class_1799> icon, class_7914 collector) {
        this.displayName = displayName;
        this.icon = icon;
        this.collector = collector;
    }

    /** Stand-in: the tab's name (the host's getDisplayName). */
    public class_2561 method_7737() { return displayName; }
    /** Stand-in: the tab's icon (the host's getIcon). */
    public class_1799 method_7747() { return icon == null ? class_1799.field_8037 : icon.get(); }

    /** Stand-in: the stacks the collector adds, in order (the host's getDisplayStacks after updateEntries). */
    public List<class_1799> standinEntries() {
        List<class_1799> out = new ArrayList<>();
        if (collector != null) {
            collector.accept(new class_8128(), new class_7704() {
                @Override public void method_45420(class_1799 stack) { out.add(stack); }
            });
        }
        return out;
    }

    /** The host's ItemGroup.Builder. */
    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> icon;
        private class_7914 collector;

        /** Stand-in: a new builder (the host's ItemGroup.builder; Fabric's FabricItemGroup.builder() makes one). */
        public class_7913() { }

        public class_7913 method_47320(Supplier<class_1799> icon) { this.icon = icon; return this; }
        public class_7913 method_47321(class_2561 name) { this.displayName = name; return this; }
        public class_7913 method_47317(class_7914 collector) { this.collector = collector; return this; }
        public class_1761 method_47324() { return new class_1761(displayName, icon, collector); }
    }

    /** The host's ItemGroup.Entries. */
    public interface class_7704 {
        void method_45420(class_1799 stack);
        default void method_45421(class_1935 item) { method_45420(new class_1799(item)); }
    }

    /** The host's ItemGroup.EntryCollector. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    /** The host's ItemGroup.DisplayContext (what the collector may look at; nothing here). */
    public static final class class_8128 {
        class_8128() { }
    }
}

// Stand-in for Minecraft's net.minecraft.world.GameRules (host type): named boolean and int rules with defaults.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_1928 {
    private static final Map<class_4313<?>, Supplier<? extends class_4315<?>>> KEYS = new LinkedHashMap<>();
    private static final Map<String, class_4313<class_4310>> BOOLS = new LinkedHashMap<>(); // (added for /gamerule)

    private static class_4313<class_4310> bool(String name, boolean def) {
        class_4313<class_4310> k = new class_4313<>(name);
        KEYS.put(k, () -> new class_4310(def));
        BOOLS.put(name, k);
        return k;
    }

    private static class_4313<class_4312> integer(String name, int def) {
        class_4313<class_4312> k = new class_4313<>(name);
        KEYS.put(k, () -> new class_4312(def));
        return k;
    }

    public static final class_4313<class_4310> field_19387 = bool("doFireTick", true);
    public static final class_4313<class_4310> field_19388 = bool("mobGriefing", true);
    public static final class_4313<class_4310> field_19389 = bool("keepInventory", false);
    public static final class_4313<class_4310> field_19390 = bool("doMobSpawning", true);
    public static final class_4313<class_4310> field_19392 = bool("doTileDrops", true);
    public static final class_4313<class_4310> field_19395 = bool("naturalRegeneration", true);
    public static final class_4313<class_4310> field_19396 = bool("doDaylightCycle", true);
    public static final class_4313<class_4310> field_19398 = bool("showDeathMessages", true);
    public static final class_4313<class_4310> field_19406 = bool("doWeatherCycle", true);
    public static final class_4313<class_4310> field_19407 = bool("doLimitedCrafting", false);
    public static final class_4313<class_4310> field_19409 = bool("announceAdvancements", true);
    public static final class_4313<class_4310> field_20637 = bool("disableRaids", false);
    public static final class_4313<class_4310> field_20638 = bool("doImmediateRespawn", false);
    public static final class_4313<class_4310> field_21831 = bool("doInsomnia", true);
    public static final class_4313<class_4310> field_21832 = bool("drowningDamage", true);
    public static final class_4313<class_4310> field_38975 = bool("doWardenSpawning", true);
    /** Stand-in: sendCommandFeedback (the mod only sets it by name, through /gamerule). */
    public static final class_4313<class_4310> standinSendCommandFeedback = bool("sendCommandFeedback", true);
    public static final class_4313<class_4312> field_19399 = integer("randomTickSpeed", 3);
    public static final class_4313<class_4312> field_19403 = integer("spawnRadius", 10);

    private final Map<class_4313<?>, class_4315<?>> rules = new LinkedHashMap<>();

    public class_1928() {
        for (Map.Entry<class_4313<?>, Supplier<? extends class_4315<?>>> e : KEYS.entrySet()) rules.put(e.getKey(), e.getValue().get());
    }

    @SuppressWarnings("unchecked")
    public <T extends class_4315<T>> T method_20746(class_4313<T> key) { return (T) rules.get(key); }

    public boolean method_8355(class_4313<class_4310> key) { return method_20746(key).method_20753(); }

    public int method_8356(class_4313<class_4312> key) { return method_20746(key).method_20763(); }

    /** Stand-in: the boolean rules by name, for the stand-in's /gamerule. */
    public static Map<String, class_4313<class_4310>> standinBooleanKeys() { return BOOLS; }

    /** Stand-in: copies every rule's value from another set (host setAllValues). */
    public void standinCopyFrom(class_1928 other) {
        for (Map.Entry<class_4313<?>, class_4315<?>> e : other.rules.entrySet()) rules.get(e.getKey()).standinCopy(e.getValue());
    }

    // Stand-in for Minecraft's GameRules.Key (host type).
    public static final class class_4313<T extends class_4315<T>> {
        /**
         * Keys compare by identity in this stub, since equals and hashCode are not overridden,
         * while Minecraft's GameRules.Key compares by name.
         */
        private final String name;

        class_4313(String name) { this.name = name; }

        public String method_20771() { return name; }

        @Override public String toString() { return name; }
    }

    // Stand-in for Minecraft's GameRules.Rule (host type).
    public abstract static class class_4315<T extends class_4315<T>> {
        abstract void standinCopy(class_4315<?> other);
    }

    // Stand-in for Minecraft's GameRules.BooleanRule (host type).
    public static class class_4310 extends class_4315<class_4310> {
        private boolean value;

        class_4310(boolean value) { this.value = value; }

        public boolean method_20753() { return value; }

        /**
         * Stores the value and ignores server, while Minecraft's BooleanRule.set also runs the
         * rule's change callback with that server.
         */
        public void method_20758(boolean value, MinecraftServer server) { this.value = value; }

        @Override void standinCopy(class_4315<?> other) { value = ((class_4310) other).value; }

        @Override public String toString() { return Boolean.toString(value); }
    }

    // Stand-in for Minecraft's GameRules.IntRule (host type).
    public static class class_4312 extends class_4315<class_4312> {
        private int value;

        class_4312(int value) { this.value = value; }

        public int method_20763() { return value; }

        /**
         * Stores the value and ignores server, while Minecraft's IntRule.set also runs the rule's
         * change callback with that server.
         */
        public void method_35236(int value, MinecraftServer server) { this.value = value; }

        @Override void standinCopy(class_4315<?> other) { value = ((class_4312) other).value; }

        @Override public String toString() { return Integer.toString(value); }
    }
}

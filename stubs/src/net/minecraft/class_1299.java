// Stand-in for Minecraft's net.minecraft.entity.EntityType (host type): a factory with its spawn group and
// dimensions, built by EntityType.Builder; the vanilla types this stand-in uses register under minecraft:.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = standinVanilla("player",
            class_1300.<class_1657>method_5902(class_1311.field_17715).method_17687(0.6F, 1.8F));
    public static final class_1299<class_1542> field_6052 = standinVanilla("item",
            class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F));
    public static final class_1299<class_1531> field_6131 = standinVanilla("armor_stand",
            class_1300.<class_1531>method_5903(class_1531::new, class_1311.field_17715).method_17687(0.5F, 1.975F));

    private static <T extends class_1297> class_1299<T> standinVanilla(String id, class_1300<T> builder) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(id), builder.method_5905(id));
    }

    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final class_4048 dimensions;
    private final boolean fireImmune;
    private final int maxTrackingRange, trackingTickInterval;
    private final String buildId;

    private class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions, boolean fireImmune,
                       int maxTrackingRange, int trackingTickInterval, String buildId) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.maxTrackingRange = maxTrackingRange;
        this.trackingTickInterval = trackingTickInterval;
        this.buildId = buildId;
    }

    /** create: a new entity of this type in the world (not yet spawned), or null for types without a factory. */
    public T method_5883(class_1937 world) { return factory == null ? null : factory.create(this, world); }

    /** getUntranslatedName: the last part of the translation key ("butin" for entity.blastpunk.butin). */
    public String method_35050() {
        String key = standinTranslationKey();
        return key.substring(key.lastIndexOf('.') + 1);
    }

    /** Stand-in: the translation key from the registry id, else from the build id (the host's getTranslationKey). */
    public String standinTranslationKey() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        if (id == null || class_7923.field_41177.method_10223(id) != this) return "entity.minecraft." + buildId;
        return "entity." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** Stand-in: the default dimensions of this type (the host's getDimensions). */
    public class_4048 standinDimensions() { return dimensions; }
    /** Stand-in: the spawn group (the host's getSpawnGroup). */
    public class_1311 method_5891() { return spawnGroup; }
    /** Stand-in: fire immunity (the host's isFireImmune). */
    public boolean method_19946() { return fireImmune; }
    /** Stand-in: tracking range in chunks (the host's getMaxTrackDistance). */
    public int method_18387() { return maxTrackingRange; }
    /** Stand-in: ticks between position updates to clients (the host's getTrackTickInterval). */
    public int method_18388() { return trackingTickInterval; }

    @Override public String toString() { return "EntityType[" + standinTranslationKey() + "]"; }

    /** Makes an entity of a type in a world (the host's EntityType.EntityFactory). */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** The host's EntityType.Builder. */
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 spawnGroup;
        private class_4048 dimensions = class_4048.standinOf(0.6F, 1.8F, 1.8F * 0.85F);
        private boolean fireImmune;
        private int maxTrackingRange = 5, trackingTickInterval = 3;

        private class_1300(class_4049<T> factory, class_1311 spawnGroup) {
            this.factory = factory;
            this.spawnGroup = spawnGroup;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory, spawnGroup);
        }
        /** Stand-in: a builder without a factory (the host's create(SpawnGroup)), e.g. for players. */
        public static <T extends class_1297> class_1300<T> method_5902(class_1311 spawnGroup) {
            return new class_1300<>(null, spawnGroup);
        }

        public class_1300<T> method_17687(float width, float height) {
            dimensions = class_4048.standinOf(width, height, height * 0.85F);
            return this;
        }
        public class_1300<T> method_27299(int range) { maxTrackingRange = range; return this; }
        public class_1300<T> method_27300(int interval) { trackingTickInterval = interval; return this; }
        public class_1300<T> method_19947() { fireImmune = true; return this; }

        /** build: the id names the type for the host's data fixers; here it is kept as a fallback name. */
        public class_1299<T> method_5905(String id) {
            return new class_1299<>(factory, spawnGroup, dimensions, fireImmune, maxTrackingRange, trackingTickInterval, id);
        }
    }
}

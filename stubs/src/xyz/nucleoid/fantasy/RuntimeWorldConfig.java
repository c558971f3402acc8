// Stand-in for the Fantasy library's xyz.nucleoid.fantasy.RuntimeWorldConfig (library type): how a runtime world
// is made (dimension type, generator, seed, difficulty, game rules, time).
package xyz.nucleoid.fantasy;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_2794;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Chained setters fill plain fields and two rule maps kept in insertion order;
 * Fantasy.openTemporaryWorld reads the getters and calls standinApplyRules on the new world's rule
 * set.
 */
public final class RuntimeWorldConfig {
    private class_5321<?> dimensionType;
    private class_2794 generator;
    private long seed;
    private class_1267 difficulty = class_1267.field_5802;
    private boolean shouldTickTime;
    private long timeOfDay = 6000;
    private final Map<class_1928.class_4313<class_1928.class_4310>, Boolean> booleanRules = new LinkedHashMap<>();
    private final Map<class_1928.class_4313<class_1928.class_4312>, Integer> intRules = new LinkedHashMap<>();

    public RuntimeWorldConfig setDimensionType(class_5321<?> type) { this.dimensionType = type; return this; }
    public RuntimeWorldConfig setGenerator(class_2794 generator) { this.generator = generator; return this; }
    public RuntimeWorldConfig setSeed(long seed) { this.seed = seed; return this; }
    public RuntimeWorldConfig setDifficulty(class_1267 difficulty) { this.difficulty = difficulty; return this; }
    public RuntimeWorldConfig setShouldTickTime(boolean tick) { this.shouldTickTime = tick; return this; }
    public RuntimeWorldConfig setTimeOfDay(long time) { this.timeOfDay = time; return this; }
    public RuntimeWorldConfig setGameRule(class_1928.class_4313<class_1928.class_4310> key, boolean value) { booleanRules.put(key, value); return this; }
    public RuntimeWorldConfig setGameRule(class_1928.class_4313<class_1928.class_4312> key, int value) { intRules.put(key, value); return this; }

    public class_5321<?> getDimensionType() { return dimensionType; }
    public class_2794 getGenerator() { return generator; }
    public long getSeed() { return seed; }
    public class_1267 getDifficulty() { return difficulty; }
    public boolean shouldTickTime() { return shouldTickTime; }
    public long getTimeOfDay() { return timeOfDay; }

    /** Stand-in: puts the rules set here on a world's rule set. */
    void standinApplyRules(class_1928 rules, MinecraftServer server) {
        booleanRules.forEach((k, v) -> rules.method_20746(k).method_20758(v, server));
        intRules.forEach((k, v) -> rules.method_20746(k).method_35236(v, server));
    }
}

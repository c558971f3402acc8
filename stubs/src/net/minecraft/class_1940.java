// Stand-in for Minecraft's net.minecraft.world.level.LevelInfo (host type): what a new world is created with.
package net.minecraft;

/**
 * Holds the seven creation settings it is given and returns them unchanged; unlike the host's
 * LevelInfo, it has no withGameMode or withDifficulty copies.
 */
public final class class_1940 {
    private final String name;
    private final class_1934 gameMode;
    private final boolean hardcore;
    private final class_1267 difficulty;
    private final boolean allowCommands;
    private final class_1928 gameRules;
    private final class_7712 dataConfiguration;

    public class_1940(String name, class_1934 gameMode, boolean hardcore, class_1267 difficulty, boolean allowCommands,
                      class_1928 gameRules, class_7712 dataConfiguration) {
        this.name = name;
        this.gameMode = gameMode;
        this.hardcore = hardcore;
        this.difficulty = difficulty;
        this.allowCommands = allowCommands;
        this.gameRules = gameRules;
        this.dataConfiguration = dataConfiguration;
    }

    /** Stand-in getters (the host's getLevelName, getGameMode, ... ). */
    public String standinName() {
        return name;
    }

    public class_1934 standinGameMode() {
        return gameMode;
    }

    public boolean standinHardcore() {
        return hardcore;
    }

    public class_1267 standinDifficulty() {
        return difficulty;
    }

    public boolean standinAllowCommands() {
        return allowCommands;
    }

    public class_1928 standinGameRules() {
        return gameRules;
    }

    public class_7712 standinDataConfiguration() {
        return dataConfiguration;
    }
}

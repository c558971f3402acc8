// Stand-in for Minecraft's net.minecraft.server.integrated.IntegratedServer (host type): the single-player server,
// run in the client's process on its own thread, on a world folder under saves/, with the level's seed, rules
// and default game mode.
package net.minecraft;

import java.io.File;
import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    private final class_310 client;
    private final File saveDir;
    private final class_1940 levelInfo;
    private final class_5285 generatorOptions;

    private class_1132(class_310 client, File saveDir, class_1940 levelInfo, class_5285 generatorOptions) {
        super(client.field_1697.toPath(), 8);
        this.client = client;
        this.saveDir = saveDir;
        this.levelInfo = levelInfo;
        this.generatorOptions = generatorOptions;
    }

    /** Stand-in: starts an integrated server on its thread and waits until its worlds exist (SERVER_STARTED). */
    public static class_1132 standinStart(class_310 client, File saveDir, class_1940 levelInfo,
                                          class_5285 generatorOptions, class_7723 dimensions) {
        class_1132 server = new class_1132(client, saveDir, levelInfo, generatorOptions);
        server.standinStartThread();
        try {
            server.standinAwaitStarted();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (server.standinCrash() != null || server.method_30002() == null) {
            throw new IllegalStateException("integrated server failed to start", server.standinCrash());
        }
        return server;
    }

    /** isDedicated */
    @Override
    public boolean method_3816() {
        return false;
    }

    /** isSingleplayer */
    @Override
    public boolean method_3724() {
        return true;
    }

    @Override
    protected class_2170.class_5364 standinCommandEnvironment() {
        return class_2170.class_5364.INTEGRATED;
    }

    /** The overworld: this level's seed and game rules. */
    @Override
    protected void standinLoadWorlds() {
        class_3218 overworld = class_3218.standinOverworld(this, generatorOptions.method_28028(),
                levelInfo.standinGameRules());
        overworld.standinSetDifficulty(levelInfo.standinDifficulty());
        standinAddWorld(overworld);
    }

    /** Stand-in: the level's folder (saves/name). */
    public File standinSaveDir() {
        return saveDir;
    }

    /** Stand-in: the level this server was made for. */
    public class_1940 standinLevelInfo() {
        return levelInfo;
    }

    /** Stand-in: stops the server and waits for it to finish (the client leaving single player). */
    public void standinStopAndWait() {
        method_3747(false);
        if (Thread.currentThread() != standinThread()) {
            try {
                standinAwaitStopped();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

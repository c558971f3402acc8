// Stand-in for Minecraft's net.minecraft.server.world.ServerWorld (host type): a world on the server: it ticks
// its entities, keeps the chunks around its players generated, follows its time and game rules, and sends
// block-entity updates to the players near them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    /** Chunks kept generated around each player (host: simulation distance), and how many new ones per tick. */
    private static final int LOAD_RADIUS = 6, NEW_CHUNKS_PER_TICK = 6;
    private static final int UPDATE_RADIUS_CHUNKS = 10;

    private final MinecraftServer server;
    private final class_3215 chunkManager;
    private boolean shouldTickTime = true;
    private class_1267 difficulty = class_1267.field_5802;

    /** Stand-in: a server world generating its chunks with the generator (null: all air). */
    public class_3218(MinecraftServer server, class_5321<class_1937> key, class_2794 generator, long seed, class_1928 gameRules) {
        super(key, false, generator, seed, gameRules);
        this.server = server;
        this.chunkManager = new class_3215(this);
    }

    /** Stand-in: the overworld of a server: superflat ground (bedrock, two dirt, grass; surface at Y -60),
     *  the server's rules, spawn chunks around 0,0 generated. */
    public static class_3218 standinOverworld(MinecraftServer server, long seed, class_1928 gameRules) {
        class_3218 w = new class_3218(server, class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld")),
                new Flat(), seed, gameRules);
        w.standinLoadAround(0, 0, 2);
        return w;
    }

    /** Stand-in: the overworld of a dedicated server, seeded from the clock, with default rules. */
    public static class_3218 standinOverworld(MinecraftServer server) {
        return standinOverworld(server, new java.util.Random().nextLong(), new class_1928());
    }

    @Override public MinecraftServer method_8503() { return server; }

    /** Plays a sound to every player in range (16 blocks, more when loud) but the one excepted. */
    @Override
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        double range = 16.0 * Math.max(1f, volume);
        for (class_3222 p : method_18456())
            if (p != except && p.method_5649(x, y, z) <= range * range) p.method_17356(sound, category, volume, pitch);
    }

    public class_3215 method_14178() { return chunkManager; }

    @Override
    @SuppressWarnings("unchecked")
    public List<class_3222> method_18456() { return (List<class_3222>) super.method_18456(); }

    public class_1267 method_8407() { return difficulty; }

    /** Stand-in: config of a runtime world (Fantasy). */
    public void standinSetDifficulty(class_1267 d) { difficulty = d; }
    public void standinSetShouldTickTime(boolean b) { shouldTickTime = b; }
    /** Host setTimeOfDay. */
    public void method_29199(long time) { standinTimeOfDay = time; }

    /** One server tick of this world: time, chunks around players, then each entity's tick. */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        standinTime++;
        if (shouldTickTime && method_8450().method_8355(class_1928.field_19396)) standinTimeOfDay++;
        loadAroundPlayers(NEW_CHUNKS_PER_TICK);
        for (class_1297 e : standinEntities()) {
            if (e.method_31481()) { standinRemoveEntity(e); continue; }
            e.method_5773();
        }
        for (class_1297 e : standinEntities()) if (e.method_31481()) standinRemoveEntity(e);
    }

    /** Generates the missing chunks nearest to players, at most budget of them. */
    private void loadAroundPlayers(int budget) {
        for (class_1297 p : super.method_18456()) {
            int pcx = ((int) Math.floor(p.method_23317())) >> 4, pcz = ((int) Math.floor(p.method_23321())) >> 4;
            for (int r = 0; r <= LOAD_RADIUS && budget > 0; r++)
                for (int dx = -r; dx <= r && budget > 0; dx++)
                    for (int dz = -r; dz <= r && budget > 0; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r || method_8393(pcx + dx, pcz + dz)) continue;
                        method_8497(pcx + dx, pcz + dz);
                        budget--;
                    }
        }
    }

    /** Stand-in: generates the chunks within radius of a block position now (host: chunk tickets). */
    public void standinLoadAround(double x, double z, int radius) {
        int cx = ((int) Math.floor(x)) >> 4, cz = ((int) Math.floor(z)) >> 4;
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) method_8497(cx + dx, cz + dz);
    }

    /** Sends the block entity's update packet to the players whose view holds the block. */
    @Override
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        class_2586 be = method_8321(pos);
        if (be == null) return;
        class_2596<class_2602> packet = be.method_38235();
        if (packet == null) return;
        for (class_3222 p : standinPlayersNear(pos.method_10263(), pos.method_10260(), UPDATE_RADIUS_CHUNKS * 16)) p.field_13987.method_14364(packet);
    }

    /** Stand-in: the players of this world within a horizontal distance (blocks) of a point. */
    public List<class_3222> standinPlayersNear(double x, double z, double distance) {
        List<class_3222> r = new ArrayList<>();
        for (class_3222 p : method_18456()) {
            double dx = p.method_23317() - x, dz = p.method_23321() - z;
            if (dx * dx + dz * dz <= distance * distance) r.add(p);
        }
        return r;
    }

    /** The overworld's superflat generator. */
    private static final class Flat extends class_2794 {
        @Override protected com.mojang.serialization.MapCodec<? extends class_2794> method_28506() { return com.mojang.serialization.MapCodec.unit(this); }

        private static class_2680 layer(int y) {
            return switch (y) {
                case -64 -> class_2246.field_9987.method_9564();
                case -63, -62 -> class_2246.field_10566.method_9564();
                case -61 -> class_2246.field_10219.method_9564();
                default -> class_2246.field_10124.method_9564();
            };
        }

        @Override
        public java.util.concurrent.CompletableFuture<class_2791> method_12088(class_6748 b, class_7138 n, class_5138 s, class_2791 chunk) {
            class_2338.class_2339 p = new class_2338.class_2339();
            int x0 = chunk.method_12004().method_8326(), z0 = chunk.method_12004().method_8328();
            for (int y = -64; y <= -61; y++)
                for (int dx = 0; dx < 16; dx++)
                    for (int dz = 0; dz < 16; dz++) chunk.method_12010(p.method_10103(x0 + dx, y, z0 + dz), layer(y), false);
            return java.util.concurrent.CompletableFuture.completedFuture(chunk);
        }

        @Override public int method_16398() { return -63; }
        @Override public int method_33730() { return -64; }
        @Override public int method_12104() { return 384; }
        @Override public int method_16397(int x, int z, class_2902.class_2903 t, class_5539 w, class_7138 n) { return -60; }
        @Override public class_4966 method_26261(int x, int z, class_5539 w, class_7138 n) {
            return new class_4966(-64, new class_2680[] {layer(-64), layer(-63), layer(-62), layer(-61)});
        }
    }
}

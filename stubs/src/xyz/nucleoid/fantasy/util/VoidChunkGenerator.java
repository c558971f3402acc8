// Stand-in for the Fantasy library's xyz.nucleoid.fantasy.util.VoidChunkGenerator (library type): a generator
// that leaves every chunk empty.
package xyz.nucleoid.fantasy.util;

import com.mojang.serialization.MapCodec;
import java.util.concurrent.CompletableFuture;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_4966;
import net.minecraft.class_5138;
import net.minecraft.class_5321;
import net.minecraft.class_5539;
import net.minecraft.class_6748;
import net.minecraft.class_7138;
import net.minecraft.server.MinecraftServer;

/**
 * Population returns the chunk unchanged, height queries answer a value read from the world, and
 * the three size methods answer zero.
 */
public class VoidChunkGenerator extends class_2794 {
    private final class_5321<?> biome;

    public VoidChunkGenerator(MinecraftServer server) { this(server, class_1972.field_9451); }

    /**
     * The server argument is ignored here, unlike the library, which uses it to resolve the biome
     * from the server's registries.
     */
    public VoidChunkGenerator(MinecraftServer server, class_5321<?> biome) { this.biome = biome; }

    /** Stand-in: the single biome of this generator's worlds. */
    public class_5321<?> standinBiome() { return biome; }

    @Override protected MapCodec<? extends class_2794> method_28506() { return MapCodec.unit(this); }

    @Override
    public CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig, class_5138 structures, class_2791 chunk) {
        return CompletableFuture.completedFuture(chunk);
    }

    @Override public int method_16398() { return 0; }
    @Override public int method_33730() { return 0; }
    @Override public int method_12104() { return 0; }

    @Override
    public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 world, class_7138 noiseConfig) { return world.method_31607(); }

    @Override
    public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig) {
        return new class_4966(world.method_31607(), new class_2680[] {class_2246.field_10124.method_9564()});
    }
}

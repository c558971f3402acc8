// Stand-in for Minecraft's net.minecraft.world.gen.chunk.ChunkGenerator (host type): fills a chunk's blocks the
// first time the world touches it (populateNoise) and answers column heights.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.concurrent.CompletableFuture;

public abstract class class_2794 {
    protected abstract MapCodec<? extends class_2794> method_28506();

    public abstract CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig, class_5138 structures, class_2791 chunk);

    public abstract int method_16398();

    public abstract int method_33730();

    public abstract int method_12104();

    public abstract int method_16397(int x, int z, class_2902.class_2903 type, class_5539 world, class_7138 noiseConfig);

    public abstract class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig);
}

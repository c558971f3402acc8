// Stand-in for Minecraft's net.minecraft.world.gen.noise.NoiseConfig (host type): the world seed the noise derives from.
package net.minecraft;

public final class class_7138 {
    private final long seed;

    /** Stand-in: a noise configuration for a world seed. */
    public class_7138(long seed) { this.seed = seed; }

    /** Stand-in: the seed this configuration derives from. */
    public long standinSeed() { return seed; }
}

// Stand-in for Minecraft's net.minecraft.world.gen.GeneratorOptions (host type): seed and the two generation
// switches of a new world.
package net.minecraft;

public final class class_5285 {
    private final long seed;
    private final boolean generateStructures;
    private final boolean bonusChest;

    public class_5285(long seed, boolean generateStructures, boolean bonusChest) {
        this.seed = seed;
        this.generateStructures = generateStructures;
        this.bonusChest = bonusChest;
    }

    /** getSeed */
    public long method_28028() {
        return seed;
    }

    /** shouldGenerateStructures */
    public boolean method_28029() {
        return generateStructures;
    }

    /** hasBonusChest */
    public boolean method_28030() {
        return bonusChest;
    }
}

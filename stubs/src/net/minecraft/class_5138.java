// Stand-in for Minecraft's net.minecraft.world.gen.StructureAccessor (host type): the world's structures (none here).
package net.minecraft;

public class class_5138 {
    private final class_1937 world;

    /** Stand-in: the accessor of a world. */
    public class_5138(class_1937 world) { this.world = world; }

    /** Stand-in: the world it answers for. */
    public class_1937 standinWorld() { return world; }
}

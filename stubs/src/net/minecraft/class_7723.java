// Stand-in for Minecraft's net.minecraft.world.dimension.DimensionOptionsRegistryHolder (host type): the
// dimensions a new world gets, by preset name; the stand-in server makes the vanilla three from it.
package net.minecraft;

public record class_7723(String standinPreset) {
}

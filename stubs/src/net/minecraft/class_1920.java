// Stand-in for Minecraft's net.minecraft.world.BlockRenderView (host type): a block view a renderer may ask for
// light; the world is one. (Written by group G: the light query WorldRenderer.getLightmapCoordinates takes it.)
package net.minecraft;

public interface class_1920 extends class_1922 {
}

// Stand-in for Minecraft's net.minecraft.server.ServerTickManager (host type): the server's tick rate
// (MinecraftServer's loop waits standinNanosPerTick() between ticks).
package net.minecraft;

public class class_8915 extends class_8921 {
}

// Stand-in for Minecraft's net.minecraft.entity.player.HungerManager (host type): food and saturation levels.
// Natural regeneration is not rebuilt (the mod holds food at 17, below vanilla's threshold of 18).
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturation = 5.0F;

    public int method_7586() { return foodLevel; }
    public void method_7580(int food) { foodLevel = food; }
    public void method_7581(float saturation) { this.saturation = saturation; }
    /** Stand-in: the saturation level (the host's getSaturationLevel). */
    public float method_7589() { return saturation; }
}

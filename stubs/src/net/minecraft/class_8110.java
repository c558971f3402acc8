// Stand-in for Minecraft's net.minecraft.entity.damage.DamageType (host type): a kind of damage, by message id.
package net.minecraft;

public record class_8110(String msgId) {
}

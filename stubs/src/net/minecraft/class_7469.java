// Stand-in for Minecraft's net.minecraft.network.message.MessageSignatureData (host type): a chat signature's bytes.
package net.minecraft;

public record class_7469(byte[] data) {
}

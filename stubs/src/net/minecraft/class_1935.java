// Stand-in for Minecraft's net.minecraft.item.ItemConvertible (host type): something that stands for an item.
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389(); // asItem
}

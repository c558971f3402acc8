// Stand-in for Minecraft's net.minecraft.block.BlockState (host type): a block with its property values.
package net.minecraft;

public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 block, class_2689<class_2248, class_2680> manager, int index) { super(block, manager, index); }
}

// Stand-in for Minecraft's net.minecraft.item.tooltip.TooltipType (host type): basic or advanced tooltips.
package net.minecraft;

public interface class_1836 {
    /** isAdvanced */
    boolean method_8035();

    /** Stand-in: the basic tooltip type (the host's BASIC). */
    class_1836 STANDIN_BASIC = () -> false;
}

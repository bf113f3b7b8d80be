// Stand-in for Minecraft's TooltipFlag, not Minecraft's code.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {};
}

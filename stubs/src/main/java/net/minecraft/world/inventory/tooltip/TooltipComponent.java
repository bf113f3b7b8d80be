// Stand-in for Minecraft's TooltipComponent, not Minecraft's code.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}

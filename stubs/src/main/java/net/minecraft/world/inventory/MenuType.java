// Stand-in for Minecraft's MenuType, not Minecraft's code.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {}

// Stand-in for Minecraft's AbstractContainerMenu, not Minecraft's code.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {}

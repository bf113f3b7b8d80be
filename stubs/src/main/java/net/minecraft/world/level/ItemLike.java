// Stand-in for Minecraft's ItemLike, not Minecraft's code.
package net.minecraft.world.level;

public interface ItemLike {}

// Stand-in for Minecraft's BlockPos, not Minecraft's code.
package net.minecraft.core;

public class BlockPos {}

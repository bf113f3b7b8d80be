// Stand-in for Minecraft's Block, not Minecraft's code.
package net.minecraft.world.level.block;

public class Block {}

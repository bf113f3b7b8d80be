// Stand-in for Minecraft's BlockEntity, not Minecraft's code.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {}

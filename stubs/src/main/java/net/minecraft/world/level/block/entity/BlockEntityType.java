// Stand-in for Minecraft's BlockEntityType, not Minecraft's code.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {}

// Stand-in for Minecraft's LevelAccessor, not Minecraft's code.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}

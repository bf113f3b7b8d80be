// Stand-in for Minecraft's LightCoordsUtil, not Minecraft's code.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public final class LightCoordsUtil {
    private LightCoordsUtil() {}

    /** Packed light: sky light in bits 20-23, block light in bits 4-7. */
    public static int getLightCoords(Level level, BlockPos pos) {
        return level.getBrightness(LightLayer.SKY, pos) << 20 | level.getBrightness(LightLayer.BLOCK, pos) << 4;
    }
}

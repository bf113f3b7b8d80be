// Stand-in for Minecraft's LightLayer, not Minecraft's code.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}

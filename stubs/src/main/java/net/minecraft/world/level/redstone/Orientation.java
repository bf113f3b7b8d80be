// Stand-in for Minecraft's Orientation, not Minecraft's code.
package net.minecraft.world.level.redstone;

public final class Orientation {
}

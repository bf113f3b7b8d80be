// Stand-in for Minecraft's FeatureFlagSet, not Minecraft's code.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}

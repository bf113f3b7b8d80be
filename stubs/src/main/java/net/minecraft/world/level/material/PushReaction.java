// Stand-in for Minecraft's PushReaction, not Minecraft's code.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, BLOCK
}

// Stand-in for Minecraft's MobEffect, not Minecraft's code.
package net.minecraft.world.effect;

public class MobEffect {
}

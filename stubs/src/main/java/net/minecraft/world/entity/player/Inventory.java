// Stand-in for Minecraft's Inventory, not Minecraft's code.
package net.minecraft.world.entity.player;

public class Inventory {}

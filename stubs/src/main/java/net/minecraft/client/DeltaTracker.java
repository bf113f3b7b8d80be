// Stand-in for Minecraft's DeltaTracker, not Minecraft's code.
package net.minecraft.client;

public interface DeltaTracker {}

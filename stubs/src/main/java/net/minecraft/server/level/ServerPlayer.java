// Stand-in for Minecraft's ServerPlayer, not Minecraft's code.
package net.minecraft.server.level;

public class ServerPlayer {}

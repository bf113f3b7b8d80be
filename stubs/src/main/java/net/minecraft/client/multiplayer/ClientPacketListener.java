// Stand-in for Minecraft's ClientPacketListener, not Minecraft's code.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {}

// Stand-in for Minecraft's CustomPacketPayload, not Minecraft's code.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {}

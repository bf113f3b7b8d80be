// Stand-in for Minecraft's Packet, not Minecraft's code.
package net.minecraft.network.protocol;

/** A packet for a listener of type T (the stand-in has no listeners; packets are only recorded). */
public interface Packet<T> {}

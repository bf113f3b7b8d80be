// Stand-in for Minecraft's StreamDecoder, not Minecraft's code.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {

    T decode(I buf);
}

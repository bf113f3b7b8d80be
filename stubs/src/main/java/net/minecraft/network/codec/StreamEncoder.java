// Stand-in for Minecraft's StreamEncoder, not Minecraft's code.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {

    void encode(O buf, T value);
}

// Stand-in for Minecraft's RegistryFriendlyByteBuf, not Minecraft's code.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {

    /** Host ctor (the host's own takes registry access too). */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}

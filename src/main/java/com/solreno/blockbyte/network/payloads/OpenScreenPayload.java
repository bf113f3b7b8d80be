/*
 * Carries one integer naming which screen to open, with the constants TERMINAL, WALLET and GUIDE
 * giving the known codes. The codec is built with StreamCodec.composite from a single VarInt
 * field, so no hand-written encode or decode is needed.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Opens a specific screen.
 * 0 = TERMINAL, 1 = WALLET, 2 = GUIDE.
 */
public record OpenScreenPayload(int screen) implements CustomPacketPayload {

    public static final int TERMINAL = 0;
    public static final int WALLET = 1;
    public static final int GUIDE = 2;

    public static final Type<OpenScreenPayload> TYPE = new Type<>(BlockByte.id("open_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenScreenPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OpenScreenPayload::screen,
                    OpenScreenPayload::new);

    /**
     * Same as calling the constructor. Any int is accepted, including codes outside the three
     * constants.
     */
    public static OpenScreenPayload simple(int screen) {
        return new OpenScreenPayload(screen);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

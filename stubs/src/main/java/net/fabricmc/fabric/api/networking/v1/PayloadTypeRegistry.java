// Stand-in for Fabric's PayloadTypeRegistry, not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B extends ByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>();

    /** What was registered, kept for the host's wire: type to codec. */
    public final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs =
            new LinkedHashMap<>();

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public <T extends CustomPacketPayload> CustomPacketPayload.Type<T> register(CustomPacketPayload.Type<T> type,
                                                                              StreamCodec<? super B, T> codec) {
        // A repeated type has its codec replaced here, while Fabric throws
        // IllegalArgumentException when a payload id is registered twice.
        codecs.put(type, codec);
        return type;
    }
}

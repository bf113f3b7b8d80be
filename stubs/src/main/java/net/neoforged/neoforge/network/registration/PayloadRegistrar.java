// Stand-in for NeoForge's PayloadRegistrar, not NeoForge's code.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Keeps what the mod registers, for the host's wire: codecs per direction and the handlers. */
public class PayloadRegistrar {
    public final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>>
            toClient = new LinkedHashMap<>(), toServer = new LinkedHashMap<>();
    public final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> serverHandlers = new LinkedHashMap<>(),
            clientHandlers = new LinkedHashMap<>();
    public String version;

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        // Registering a type twice silently replaces its codec here, while NeoForge throws for a
        // payload id that is already registered.
        toClient.put(type, codec);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        toServer.put(type, codec);
        serverHandlers.put(type, handler);
        return this;
    }
}

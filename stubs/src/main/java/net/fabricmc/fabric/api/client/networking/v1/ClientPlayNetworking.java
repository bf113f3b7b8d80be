// Stand-in for Fabric's ClientPlayNetworking, not Fabric's code.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.FabricHost;

public final class ClientPlayNetworking {
    /** Registered receivers, by type; the host delivers server-to-client payloads to them. */
    public static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    /** True once the server side has a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        // Unlike Fabric, which checks the channels the connected server declared and gives false
        // with no connection, this stub only looks up the server-side receiver map.
        return ServerPlayNetworking.RECEIVERS.containsKey(type);
    }

    public static void send(CustomPacketPayload payload) {
        FabricHost.active().sendToServer(payload);
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                               PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().codecs.containsKey(type)) {
            throw new IllegalArgumentException("No clientbound payload type registered for " + type.id());
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}

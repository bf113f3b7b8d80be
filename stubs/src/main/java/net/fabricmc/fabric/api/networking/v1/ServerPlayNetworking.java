// Stand-in for Fabric's ServerPlayNetworking, not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.FabricHost;

public final class ServerPlayNetworking {
    /** Registered receivers, by type; the host delivers client-to-server payloads to them. */
    public static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                               PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().codecs.containsKey(type)) {
            throw new IllegalArgumentException("No serverbound payload type registered for " + type.id());
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        FabricHost.active().sendToClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }
}

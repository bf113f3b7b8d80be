// Stand-in for NeoForge's RegisterClientPayloadHandlersEvent, not NeoForge's code.
package net.neoforged.neoforge.client.network.event;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterClientPayloadHandlersEvent extends Event {
    private final PayloadRegistrar target;

    public RegisterClientPayloadHandlersEvent(PayloadRegistrar target) {
        this.target = target;
    }

    /** Only a type registered with playToClient takes a client handler. */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        if (!target.toClient.containsKey(type)) {
            throw new IllegalArgumentException("Payload " + type.id() + " is not registered as clientbound");
        }
        target.clientHandlers.put(type, handler);
    }
}

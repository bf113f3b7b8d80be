// Stand-in for NeoForge's RegisterPayloadHandlersEvent, not NeoForge's code.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    private final PayloadRegistrar target;

    /** Every registrar handed out writes into the host's {@code target}. */
    public RegisterPayloadHandlersEvent(PayloadRegistrar target) {
        this.target = target;
    }

    public PayloadRegistrar registrar(String version) {
        target.version = version;
        return target;
    }
}

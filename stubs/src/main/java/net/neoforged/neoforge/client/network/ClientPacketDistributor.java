// Stand-in for NeoForge's ClientPacketDistributor, not NeoForge's code.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.NeoForgeHost;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NeoForgeHost.active().sendToServer(payload);
        for (CustomPacketPayload p : payloads) NeoForgeHost.active().sendToServer(p);
    }
}

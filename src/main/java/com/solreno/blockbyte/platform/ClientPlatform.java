package com.solreno.blockbyte.platform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-side platform services, reached through {@code Services.client()}.
 */
public interface ClientPlatform {

    /** Sends a serverbound packet. */
    void sendToServer(CustomPacketPayload payload);
}

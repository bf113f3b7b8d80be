// Stand-in for NeoForge's PacketDistributor, not NeoForge's code.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.NeoForgeHost;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NeoForgeHost.active().sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) NeoForgeHost.active().sendToClient(player, p);
    }
}

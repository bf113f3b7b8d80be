/*
 * Declares the mod's custom packets as two fixed lists, pairing each packet type with the stream
 * codec that reads and writes it. S2C entries carry only a type and codec, because the server only
 * encodes them and the client decodes them. C2S entries also carry a BiConsumer that receives the
 * decoded payload together with the ServerPlayer who sent it; every handler here points into
 * ServerPayloadHandlers, except that coop actions are routed onward from there. Both lists come
 * from List.of, so they cannot be changed at runtime and cannot hold null entries. A new packet is
 * declared by adding one entry with its TYPE, its CODEC and, for client-to-server packets, its
 * handler method.
 */
package com.solreno.blockbyte.network;

import com.solreno.blockbyte.network.payloads.AlertToastPayload;
import com.solreno.blockbyte.network.payloads.BlockFindPayload;
import com.solreno.blockbyte.network.payloads.CheckoutPayload;
import com.solreno.blockbyte.network.payloads.ChipPressActionPayload;
import com.solreno.blockbyte.network.payloads.CloseScreenPayload;
import com.solreno.blockbyte.network.payloads.ContractActionPayload;
import com.solreno.blockbyte.network.payloads.ControllerScreenPayload;
import com.solreno.blockbyte.network.payloads.CoopActionPayload;
import com.solreno.blockbyte.network.payloads.CoopInfoPayload;
import com.solreno.blockbyte.network.payloads.HeistProgressPayload;
import com.solreno.blockbyte.network.payloads.LeaderboardPayload;
import com.solreno.blockbyte.network.payloads.OnboardingPayload;
import com.solreno.blockbyte.network.payloads.OpenChipPressPayload;
import com.solreno.blockbyte.network.payloads.OpenMinerScreenPayload;
import com.solreno.blockbyte.network.payloads.OpenPortfolioPayload;
import com.solreno.blockbyte.network.payloads.OpenScreenPayload;
import com.solreno.blockbyte.network.payloads.OpenTerminalFromControllerPayload;
import com.solreno.blockbyte.network.payloads.PayPayload;
import com.solreno.blockbyte.network.payloads.PingNetworkPayload;
import com.solreno.blockbyte.network.payloads.RequestLeaderboardPayload;
import com.solreno.blockbyte.network.payloads.ResearchActionPayload;
import com.solreno.blockbyte.network.payloads.SellBbyPayload;
import com.solreno.blockbyte.network.payloads.SellOrderPayload;
import com.solreno.blockbyte.network.payloads.SellShopItemPayload;
import com.solreno.blockbyte.network.payloads.SetSellOrderPayload;
import com.solreno.blockbyte.network.payloads.SyncBlockBytePayload;
import com.solreno.blockbyte.network.payloads.SyncContractsPayload;
import com.solreno.blockbyte.network.payloads.SyncMarketPayload;
import com.solreno.blockbyte.network.payloads.SyncPricesPayload;
import com.solreno.blockbyte.network.payloads.SyncResearchPayload;
import com.solreno.blockbyte.network.payloads.ToggleControllerPayload;
import com.solreno.blockbyte.network.payloads.ToggleMinerPayload;
import com.solreno.blockbyte.network.payloads.TrackerTogglePayload;
import com.solreno.blockbyte.network.payloads.WithdrawCashPayload;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * BlockByte's wire protocol: every packet type is declared once, here.
 */
public final class BlockBytePayloads {
    /**
     * Holds only static constants, so it is never instantiated.
     */
    private BlockBytePayloads() {}

    /** Server→client payload and its stream codec. */
    public record S2C<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec) {}

    /**
     * Client→server payload, its stream codec, and its server handler.
     */
    public record C2S<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler) {}

    /**
     * Every server→client packet.
     */
    public static final List<S2C<?>> SERVER_TO_CLIENT = List.of(
            new S2C<>(SyncBlockBytePayload.TYPE, SyncBlockBytePayload.CODEC),
            new S2C<>(SyncMarketPayload.TYPE, SyncMarketPayload.CODEC),
            new S2C<>(SyncPricesPayload.TYPE, SyncPricesPayload.CODEC),
            new S2C<>(OpenScreenPayload.TYPE, OpenScreenPayload.CODEC),
            new S2C<>(ControllerScreenPayload.TYPE, ControllerScreenPayload.CODEC),
            new S2C<>(OpenMinerScreenPayload.TYPE, OpenMinerScreenPayload.CODEC),
            new S2C<>(OpenChipPressPayload.TYPE, OpenChipPressPayload.CODEC),
            new S2C<>(SyncResearchPayload.TYPE, SyncResearchPayload.CODEC),
            new S2C<>(SyncContractsPayload.TYPE, SyncContractsPayload.CODEC),
            new S2C<>(BlockFindPayload.TYPE, BlockFindPayload.CODEC),
            new S2C<>(LeaderboardPayload.TYPE, LeaderboardPayload.CODEC),
            new S2C<>(CoopInfoPayload.TYPE, CoopInfoPayload.CODEC),
            new S2C<>(OnboardingPayload.TYPE, OnboardingPayload.CODEC),
            new S2C<>(SellOrderPayload.TYPE, SellOrderPayload.CODEC),
            new S2C<>(AlertToastPayload.TYPE, AlertToastPayload.CODEC),
            new S2C<>(HeistProgressPayload.TYPE, HeistProgressPayload.CODEC));

    /**
     * Every client→server packet with its server handler.
     */
    public static final List<C2S<?>> CLIENT_TO_SERVER = List.of(
            new C2S<>(SellBbyPayload.TYPE, SellBbyPayload.CODEC, ServerPayloadHandlers::handleSellBby),
            new C2S<>(SellShopItemPayload.TYPE, SellShopItemPayload.CODEC, ServerPayloadHandlers::handleSellShopItem),
            new C2S<>(CheckoutPayload.TYPE, CheckoutPayload.CODEC, ServerPayloadHandlers::handleCheckout),
            new C2S<>(WithdrawCashPayload.TYPE, WithdrawCashPayload.CODEC, ServerPayloadHandlers::handleWithdrawCash),
            new C2S<>(ResearchActionPayload.TYPE, ResearchActionPayload.CODEC, ServerPayloadHandlers::handleResearchAction),
            new C2S<>(ContractActionPayload.TYPE, ContractActionPayload.CODEC, ServerPayloadHandlers::handleContractAction),
            new C2S<>(CloseScreenPayload.TYPE, CloseScreenPayload.CODEC, ServerPayloadHandlers::handleCloseScreen),
            new C2S<>(OpenPortfolioPayload.TYPE, OpenPortfolioPayload.CODEC, ServerPayloadHandlers::handleOpenPortfolio),
            new C2S<>(OpenTerminalFromControllerPayload.TYPE, OpenTerminalFromControllerPayload.CODEC, ServerPayloadHandlers::handleOpenTerminalFromController),
            new C2S<>(ToggleMinerPayload.TYPE, ToggleMinerPayload.CODEC, ServerPayloadHandlers::handleToggleMiner),
            new C2S<>(ToggleControllerPayload.TYPE, ToggleControllerPayload.CODEC, ServerPayloadHandlers::handleToggleController),
            new C2S<>(ChipPressActionPayload.TYPE, ChipPressActionPayload.CODEC, ServerPayloadHandlers::handleChipPressAction),
            new C2S<>(PayPayload.TYPE, PayPayload.CODEC, ServerPayloadHandlers::handlePay),
            new C2S<>(RequestLeaderboardPayload.TYPE, RequestLeaderboardPayload.CODEC, ServerPayloadHandlers::handleRequestLeaderboard),
            new C2S<>(CoopActionPayload.TYPE, CoopActionPayload.CODEC, ServerPayloadHandlers::handleCoopAction),
            new C2S<>(TrackerTogglePayload.TYPE, TrackerTogglePayload.CODEC, ServerPayloadHandlers::handleTrackerToggle),
            new C2S<>(PingNetworkPayload.TYPE, PingNetworkPayload.CODEC, ServerPayloadHandlers::handlePingNetwork),
            new C2S<>(SetSellOrderPayload.TYPE, SetSellOrderPayload.CODEC, ServerPayloadHandlers::handleSetSellOrder));
}

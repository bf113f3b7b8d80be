/*
 * Wires the mod's client side into Fabric at client start-up. It installs an outbound payload
 * sender for the shared code and registers a receiver for each shared payload handler. It then
 * registers a key mapping, a tick hook, two menu screens, two HUD layers, two block entity
 * renderers and a disconnect hook. Both incoming payloads and disconnect cleanup are queued onto
 * the client thread before shared code runs.
 */
package com.solreno.blockbyte.fabric.client;

import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.client.ClientHooks;
import com.solreno.blockbyte.client.ClientPayloadHandlers;
import com.solreno.blockbyte.client.LookAtHud;
import com.solreno.blockbyte.client.OnboardingTracker;
import com.solreno.blockbyte.client.render.NewsBoardRenderer;
import com.solreno.blockbyte.client.render.WindTurbineRenderer;
import com.solreno.blockbyte.client.screen.BatteryScreen;
import com.solreno.blockbyte.client.screen.GeneratorScreen;
import com.solreno.blockbyte.menu.BlockByteMenus;
import com.solreno.blockbyte.platform.Services;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class BlockByteFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        Services.setClientPlatform(payload -> {
            // When the connected server has not registered this payload type, the send is skipped
            // silently instead of failing.
            if (ClientPlayNetworking.canSend(payload.type())) ClientPlayNetworking.send(payload);
        });
        for (ClientPayloadHandlers.Handler<?> handler : ClientPayloadHandlers.HANDLERS) register(handler);
        // The category is registered first because the portfolio key is built with it.
        KeyMapping.Category category = KeyMapping.Category.register(ClientHooks.CATEGORY_ID);
        KeyMappingHelper.registerKeyMapping(ClientHooks.createPortfolioKey(category));
        ClientTickEvents.END_CLIENT_TICK.register(ClientHooks::onClientTick);
        MenuScreens.register(BlockByteMenus.GENERATOR, GeneratorScreen::new);
        MenuScreens.register(BlockByteMenus.BATTERY, BatteryScreen::new);
        // addLast places each layer after those already registered; the tick counter is ignored.
        HudElementRegistry.addLast(
                BlockByte.id("first_mine_tracker"),
                (graphics, tickCounter) -> OnboardingTracker.render(graphics));
        HudElementRegistry.addLast(
                BlockByte.id("look_at"),
                (graphics, tickCounter) -> LookAtHud.render(graphics));
        BlockEntityRendererRegistry.register(BlockByteBlocks.WIND_TURBINE_ENTITY, WindTurbineRenderer::new);
        BlockEntityRendererRegistry.register(BlockByteBlocks.NEWS_BOARD_ENTITY, NewsBoardRenderer::new);
        ClientPlayConnectionEvents.DISCONNECT.register(
                (listener, minecraft) -> minecraft.execute(ClientHooks::onDisconnect));
    }

    // Payloads are handled on the client thread.
    private static <T extends CustomPacketPayload> void register(ClientPayloadHandlers.Handler<T> handler) {
        // The type parameter ties the payload type to the handler's consumer, so accept receives
        // the matching payload without a cast.
        ClientPlayNetworking.registerGlobalReceiver(handler.type(),
                (payload, context) -> context.client().execute(() -> handler.handler().accept(payload)));
    }
}

package com.solreno.blockbyte.client;

import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.network.payloads.OpenPortfolioPayload;
import com.solreno.blockbyte.platform.Services;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** Client-side helpers: the portfolio keybind, its tick handling and disconnect cleanup. */
public final class ClientHooks {

    /** The keybind category shown in Options → Controls. */
    public static final Identifier CATEGORY_ID = BlockByte.id("main");

    private ClientHooks() {}

    private static KeyMapping portfolioKey;
    /** Builds the rebindable "open portfolio" key (R by default) in the BlockByte category. */
    public static KeyMapping createPortfolioKey(KeyMapping.Category category) {
        // Kept in a static field so onClientTick can poll it; each call replaces the previous key.
        portfolioKey = new KeyMapping("key.blockbyte.portfolio",
                82, category); // GLFW key code of R
        return portfolioKey;
    }

    public static void onClientTick(Minecraft mc) {
        // Null until createPortfolioKey has run, so ticks before registration do nothing.
        if (portfolioKey == null) return;
        // Drains every queued press. Presses made while a screen is open or without a player or
        // connection are consumed and dropped, not deferred.
        while (portfolioKey.consumeClick()) {
            if (mc.player != null && mc.gui.screen() == null && mc.getConnection() != null) {
                Services.client().sendToServer(new OpenPortfolioPayload());
            }
        }
    }

    public static void onDisconnect() {
        BlockByteClientState.reset();
    }
}

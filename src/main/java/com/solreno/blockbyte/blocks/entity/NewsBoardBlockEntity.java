/*
 * Shows the market price and recent news headlines on clients; nothing is written to disk. The
 * server tick, staggered to every 40 ticks, compares the price in cents and the NewsFeed revision
 * with what was last sent and sends a block update when either changed. getUpdateTag packs the
 * rounded price and up to MAX_HEADLINES headlines as a JSON string. On the client, loadAdditional
 * parses that string into the mirror fields and bumps a version counter.
 */
package com.solreno.blockbyte.blocks.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.economy.MarketSimulation;
import com.solreno.blockbyte.economy.NewsFeed;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

/**
 * The news board stores nothing persistently; it syncs the current price and
 * the latest {@link NewsFeed} headlines to clients.
 */
public class NewsBoardBlockEntity extends BlockEntity {

    /** How many headlines are synced to the board. */
    public static final int MAX_HEADLINES = 4;

    // Rebroadcast throttle state (server tick)
    private int syncedRevision = Integer.MIN_VALUE;
    /**
     * MIN_VALUE sentinels make the first tick always send.
     */
    private long syncedPriceCents = Long.MIN_VALUE;

    public NewsBoardBlockEntity(BlockPos pos, BlockState state) {
        super(BlockByteBlocks.NEWS_BOARD_ENTITY, pos, state);
    }

    // Client-side mirror of the synced headlines and price.
    private double clientPrice = -1;
    /**
     * Replaced as a whole on each sync, never edited in place.
     */
    private List<NewsFeed.Item> clientNews = List.of();
    private int clientVersion = 0;

    public double clientPrice() { return clientPrice; }
    public List<NewsFeed.Item> clientNews() { return clientNews; }
    public int clientVersion() { return clientVersion; }

    /** Server: every 40 ticks, rebroadcast only when the price (in cents)
     * changed or a new headline was posted. */
    public static void tick(Level level, BlockPos pos,
                            BlockState state, NewsBoardBlockEntity board) {
        // The position hash spreads boards across the 40-tick cycle.
        if (Math.floorMod(level.getGameTime() + pos.hashCode(), 40L) != 0L) return;
        // Whole cents, e.g. 12.345 → 1234.5 → 1235, so sub-cent drift triggers no resend.
        long cents = Math.round(
                MarketSimulation.getCurrentPrice() * 100.0);
        int rev = NewsFeed.revision();
        if (rev != board.syncedRevision || cents != board.syncedPriceCents) {
            board.syncedRevision = rev;
            board.syncedPriceCents = cents;
            level.sendBlockUpdated(pos, state, state,
                    net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Rounded to two decimals the same way, e.g. 12.345 → 12.35.
        tag.putDouble("HudPrice", Math.round(
                MarketSimulation.getCurrentPrice() * 100.0) / 100.0);
        JsonArray arr = new JsonArray();
        List<NewsFeed.Item> items = NewsFeed.items();
        // Takes the first entries in the order NewsFeed.items() returns them.
        for (int i = 0; i < Math.min(MAX_HEADLINES, items.size()); i++) {
            JsonObject o = new JsonObject();
            // Each headline becomes {"k": key, "a": [args…]}.
            o.addProperty("k", items.get(i).key());
            JsonArray args = new JsonArray();
            for (String a : items.get(i).args()) args.add(a);
            o.add("a", args);
            arr.add(o);
        }
        tag.putString("HudNews", arr.toString());
        return tag;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        String news = input.getStringOr("HudNews", "");
        // A tag without HudNews leaves the mirror unchanged; an empty feed still syncs as "[]",
        // which is not empty and clears the board.
        if (news.isEmpty()) return;
        clientPrice = input.getDoubleOr("HudPrice", -1);
        List<NewsFeed.Item> out = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(news)
                    .getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String key = o.get("k").getAsString();
                // Skipped entries do not count toward the headline limit.
                if (!key.startsWith("news.blockbyte.")) continue; // only accept this mod's news keys
                List<String> args = new ArrayList<>();
                for (JsonElement a : o.getAsJsonArray("a"))
                    args.add(a.getAsString());
                out.add(new NewsFeed.Item(key, List.copyOf(args)));
                if (out.size() >= NewsBoardBlockEntity.MAX_HEADLINES) break;
            }
        } catch (RuntimeException ignored) {
            // malformed sync — keep whatever survived rather than crash the client
        }
        // Bumped on every sync so renderers can notice new data.
        this.clientNews = out;
        // Incremented even when the content is the same as before.
        this.clientVersion++;
    }
}

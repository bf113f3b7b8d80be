/*
 * Carries a shopping cart as a list of item id and quantity lines, written as a count followed by
 * each line's id string and quantity varint; both the writer and the reader hold the count to
 * MAX_LINES.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The cart: [itemId, quantity] pairs, ≤ {@value #MAX_LINES} lines. */
public record CheckoutPayload(List<Line> lines) implements CustomPacketPayload {

    public record Line(String itemId, int quantity) {
    }

    public static final int MAX_LINES = 16;

    public static final CustomPacketPayload.Type<CheckoutPayload> TYPE = new CustomPacketPayload.Type<>(
            BlockByte.id("checkout"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CheckoutPayload> CODEC = StreamCodec.of((buf, p) -> {
        // Only the first MAX_LINES lines are written: a cart of 20 lines sends n = 16 and drops
        // the last four without error.
        int n = Math.min(p.lines().size(), MAX_LINES);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) {
            buf.writeUtf(p.lines().get(i).itemId(), 128);
            buf.writeVarInt(p.lines().get(i).quantity());
        }
    }, buf -> {
        int n = buf.readVarInt();
        // A count below zero or above 16 stops decoding before any list is allocated.
        if (n < 0 || n > MAX_LINES) {
            throw new IllegalArgumentException("Too many cart lines");
        }
        List<Line> lines = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so each line reads its id and then its
            // quantity, matching the write order.
            lines.add(new Line(buf.readUtf(128), buf.readVarInt()));
        }
        return new CheckoutPayload(lines);
    });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

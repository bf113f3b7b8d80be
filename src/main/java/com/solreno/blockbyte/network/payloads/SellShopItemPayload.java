/*
 * Carries a shop item id of at most 128 characters and a quantity to sell.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sell a quantity of a shop item. */
public record SellShopItemPayload(String itemId, int quantity) implements CustomPacketPayload {

    public static final Type<SellShopItemPayload> TYPE = new Type<>(BlockByte.id("sell_shop_item"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SellShopItemPayload> CODEC =
        StreamCodec.of(SellShopItemPayload::encode, SellShopItemPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static SellShopItemPayload decode(RegistryFriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the id is read before the quantity, the same
        // order encode writes them. The quantity is a VarInt, so 64 takes one byte and any
        // negative value takes five.
        return new SellShopItemPayload(buf.readUtf(128), buf.readVarInt());
    }

    private static void encode(RegistryFriendlyByteBuf buf, SellShopItemPayload payload) {
        buf.writeUtf(payload.itemId(), 128);
        buf.writeVarInt(payload.quantity());
    }
}

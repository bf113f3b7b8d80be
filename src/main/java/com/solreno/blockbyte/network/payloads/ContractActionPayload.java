/*
 * Names a contract by id in a single UTF string of at most 128 characters, which is read back with
 * the same limit.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** An action on the contract with the given id. */
public record ContractActionPayload(String contractId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ContractActionPayload> TYPE = new CustomPacketPayload.Type<>(
            BlockByte.id("contract_action"));

    /**
     * The write and read limits must stay equal; the kind of request comes from the
     * contract_action type, not from any field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ContractActionPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.contractId(), 128),
            buf -> new ContractActionPayload(buf.readUtf(128)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

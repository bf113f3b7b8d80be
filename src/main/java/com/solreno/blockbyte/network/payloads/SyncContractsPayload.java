/*
 * Carries a list of contracts and a day counter as one payload. The writer encodes each contract
 * field by field and the reader rebuilds the records in the same order. The two sides must stay in
 * lockstep: any field added to ContractEntry or RequirementEntry needs matching write and read
 * calls at the same position, or every later field is misread. Before allocating, the reader
 * throws on a contract count outside 0 to 32 or a requirement count outside 0 to 16, so a corrupt
 * length cannot size a large list.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sync of contracts. Capped at 32. */
public record SyncContractsPayload(List<ContractEntry> contracts, long day) implements CustomPacketPayload {
    public static final Type<SyncContractsPayload> TYPE = new Type<>(BlockByte.id("sync_contracts"));

    public record RequirementEntry(String itemId, int count) {}
    public record ContractEntry(String id, String templateId, String company,
                                List<RequirementEntry> requirements,
                                long rewardCashCents, long rewardXp, int tier, boolean completed) {}

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncContractsPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.contracts.size());
                // Example: one contract with two requirements goes out as count 1, three strings,
                // count 2, two string-and-varint pairs, two varlongs, a varint and a boolean, with
                // the day written after the loop.
                for (var c : p.contracts) {
                    buf.writeUtf(c.id);
                    buf.writeUtf(c.templateId);
                    buf.writeUtf(c.company);
                    buf.writeVarInt(c.requirements.size());
                    for (var r : c.requirements) { buf.writeUtf(r.itemId); buf.writeVarInt(r.count); }
                    buf.writeVarLong(c.rewardCashCents); buf.writeVarLong(c.rewardXp);
                    buf.writeVarInt(c.tier); buf.writeBoolean(c.completed);
                }
                buf.writeVarLong(p.day);
            },
            buf -> {
                int count = buf.readVarInt();
                if (count < 0 || count > 32) throw new IllegalArgumentException("Bad contract count");
                List<ContractEntry> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    String id = buf.readUtf(); String template = buf.readUtf(); String company = buf.readUtf();
                    int reqCount = buf.readVarInt();
                    if (reqCount < 0 || reqCount > 16) throw new IllegalArgumentException("Bad requirement count");
                    List<RequirementEntry> reqs = new ArrayList<>(reqCount);
                    for (int j = 0; j < reqCount; j++) reqs.add(new RequirementEntry(buf.readUtf(), buf.readVarInt()));
                    // Java evaluates these arguments left to right, which matches the write order
                    // of cash, xp, tier and then completed.
                    list.add(new ContractEntry(id, template, company, reqs,
                            buf.readVarLong(), buf.readVarLong(), buf.readVarInt(), buf.readBoolean()));
                }
                // The day follows the last contract on the wire, so it can only be read after the
                // loop has consumed every entry.
                return new SyncContractsPayload(list, buf.readVarLong());
            });

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

/*
 * Block entity that keeps the UUID of the player who owns it and saves it with the block's data
 * through the shared OwnedMachine helpers. The owner is null until setOwnerUuid is called. Loading
 * replaces the field with whatever readOwner returns.
 */
package com.solreno.blockbyte.blocks.entity;

import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.blocks.OwnedMachine;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class RigAlarmBlockEntity extends BlockEntity implements OwnedMachine {

    private UUID ownerUuid = null;

    public RigAlarmBlockEntity(BlockPos pos, BlockState state) {
        super(BlockByteBlocks.RIG_ALARM_ENTITY, pos, state);
    }

    @Override
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    @Override
    public void setOwnerUuid(UUID owner) {
        this.ownerUuid = owner;
        // Marks the block entity dirty so the new owner is written on the next save; without this
        // a change could be lost when the chunk unloads.
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        OwnedMachine.writeOwner(output, ownerUuid);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.ownerUuid = OwnedMachine.readOwner(input);
    }
}

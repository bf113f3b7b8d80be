/*
 * Defines the chip press block, an owned machine with an ACTIVE flag and no facing, whose entity
 * ticks on the server. After a VIEW access check, an empty-hand use sends the press screen through
 * ServerPayloadHandlers rather than calling openMenu.
 */
package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.blocks.entity.ChipPressBlockEntity;
import com.solreno.blockbyte.network.AccessControl;
import com.solreno.blockbyte.network.ServerPayloadHandlers;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Presses raw chips and wafers. Not part of the cable network. */
public class ChipPressBlock extends OwnedMachineBlock {
    public static final MapCodec<ChipPressBlock> CODEC = simpleCodec(ChipPressBlock::new);
    /**
     * Its own boolean property, not one of the shared block state properties.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public ChipPressBlock(Properties properties) {
        // false means the press is not networked, so placing or removing one never triggers a
        // mining network rescan.
        super(properties, false);
        // A new press starts with ACTIVE false.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends ChipPressBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // ACTIVE is the only property. With no getStateForPlacement override, placement uses the
        // default state and the press has no facing.
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChipPressBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Server-only ticker, bound only when type is the chip press entity type.
        return level.isClientSide() ? null
                : createTickerHelper(type, BlockByteBlocks.CHIP_PRESS_ENTITY, ChipPressBlockEntity::tick);
    }

    // Empty-hand use opens the press panel.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player player, BlockHitResult hit) {
        // The client returns success and leaves the work to the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof ChipPressBlockEntity press
                && player instanceof ServerPlayer serverPlayer) {
            // A player without VIEW access on the owner gets FAIL and no screen.
            if (!AccessControl.check(player, press.getOwnerUuid(), AccessControl.Action.VIEW)) {
                return InteractionResult.FAIL;
            }
            // The screen is built from the press entity and its position and sent to this player
            // only.
            ServerPayloadHandlers.sendChipPressScreen(serverPlayer, pos, press);
            return InteractionResult.SUCCESS;
        }
        // PASS if the press entity is missing or the player is not a ServerPlayer.
        return InteractionResult.PASS;
    }
}

/*
 * Defines the battery cabinet block, a networked owned machine that faces its placer and shows a
 * charge rung in its state. Its entity ticks on the server only. An empty-hand use opens the
 * cabinet menu for a player with VIEW access on the owner, unlike the generator, which checks
 * SERVICE.
 */
package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.blocks.entity.BatteryCabinetBlockEntity;
import com.solreno.blockbyte.network.AccessControl;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class BatteryCabinetBlock extends OwnedMachineBlock {
    /**
     * Codec that builds the block from its properties through the constructor.
     */
    public static final MapCodec<BatteryCabinetBlock> CODEC = simpleCodec(BatteryCabinetBlock::new);
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    // Charge rungs 0..4, set by the block entity from its stored energy.
    public static final IntegerProperty CHARGE_LEVEL = IntegerProperty.create("charge", 0, 4);

    public BatteryCabinetBlock(Properties properties) {
        // Networked, so placing or removing a cabinet makes the mining network rescan.
        super(properties, true);
        // Starts at rung 0, the bottom of 0..4, so a new cabinet shows empty, and starts facing
        // NORTH until placement sets the facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(CHARGE_LEVEL, 0));
    }

    @Override
    protected MapCodec<? extends BatteryCabinetBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, CHARGE_LEVEL);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking east places the cabinet with FACING WEST, its front toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BatteryCabinetBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Null on the client. The server ticker is BatteryCabinetBlockEntity::tick, bound only
        // when type matches the cabinet's entity type.
        return level.isClientSide() ? null
                : createTickerHelper(type, BlockByteBlocks.BATTERY_CABINET_ENTITY, BatteryCabinetBlockEntity::tick);
    }

    // Empty-hand use opens the read-only cabinet menu.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player player, BlockHitResult hit) {
        // The client side only reports success; the menu is opened from the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof BatteryCabinetBlockEntity cabinet
                && player instanceof ServerPlayer serverPlayer) {
            // A player denied VIEW access gets FAIL and no menu.
            if (!AccessControl.check(player, cabinet.getOwnerUuid(), AccessControl.Action.VIEW)) {
                return InteractionResult.FAIL;
            }
            // The cabinet entity itself is passed to openMenu as the menu provider.
            serverPlayer.openMenu(cabinet);
            return InteractionResult.SUCCESS;
        }
        // PASS when no cabinet entity is found or the player is not a ServerPlayer.
        return InteractionResult.PASS;
    }
}

/*
 * Defines the exchange terminal, a plain block with a facing and no block entity, owner or access
 * check. Placing or removing one invalidates the mining network topology. An empty-hand use on the
 * server asks TerminalSessions whether an open is allowed, then opens a TERMINAL session tied to
 * this position.
 */
package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.network.MiningNetworkRegistry;
import com.solreno.blockbyte.network.TerminalSessions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The trading terminal. It has no block entity; using it opens a terminal session. */
public class ExchangeTerminalBlock extends Block {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public ExchangeTerminalBlock(Properties properties) {
        super(properties);
        // Defaults to NORTH; placement turns the block toward the placer.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite of the placer's horizontal look: a player looking south gets FACING NORTH.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    // Controllers count the terminals on their network, so placing or removing one rescans.
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos,
                           BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Skipped when the old state was already this block, as on a facing change in place, so
        // only a real placement forces a rescan.
        if (!oldState.is(this)) MiningNetworkRegistry.invalidateTopology();
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
                                               boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Runs on every removal, after super has updated the neighbours.
        MiningNetworkRegistry.invalidateTopology();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player player, BlockHitResult hit) {
        // The client side reports success; sessions open on the server only.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A player that is not a ServerPlayer gets PASS and no session.
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        // Re-opens within the cooldown are dropped silently.
        if (TerminalSessions.openAllowed(serverPlayer)) {
            TerminalSessions.openTerminal(serverPlayer, TerminalSessions.Kind.TERMINAL, pos);
        }
        // SUCCESS is returned even when the cooldown blocked the open, so the use still counts as
        // handled.
        return InteractionResult.SUCCESS;
    }
}

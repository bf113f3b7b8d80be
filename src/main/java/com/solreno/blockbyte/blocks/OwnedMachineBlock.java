/*
 * Hooks four block callbacks. setPlacedBy hands the placer to OwnedMachine.claimOnPlace. onPlace
 * and affectNeighborsAfterRemoval invalidate the mining network topology when the subclass passed
 * networked as true. getDestroyProgress returns zero on the server for players that
 * OwnedMachine.canBreak refuses.
 */
package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.network.MiningNetworkRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A machine with an owner: the player who places it claims it, and only players who may operate
 * it can break it. A networked one makes the mining network rescan when it is placed or removed.
 */
public abstract class OwnedMachineBlock extends BaseEntityBlock {
    /**
     * Fixed per block type by the subclass constructor: the generator, battery cabinet and mining
     * controller pass true, the chip press false.
     */
    private final boolean networked;

    protected OwnedMachineBlock(Properties properties, boolean networked) {
        super(properties);
        this.networked = networked;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a Player placer on the server becomes the owner; any other placer leaves the
        // machine unowned.
        OwnedMachine.claimOnPlace(level, pos, placer);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos,
                           BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A state change within the same block, such as a flag toggling, is skipped, so only a
        // real placement rescans.
        if (networked && !oldState.is(this)) MiningNetworkRegistry.invalidateTopology();
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
                                               boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        if (networked) MiningNetworkRegistry.invalidateTopology();
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player,
                                       BlockGetter level, BlockPos pos) {
        // On the server, zero progress means mining never advances, so a refused player's break
        // never completes there. The client still computes normal progress.
        if (!player.level().isClientSide()
                && !OwnedMachine.canBreak(player, level, pos)) {
            return 0.0f;
        }
        return super.getDestroyProgress(state, player, level, pos);
    }
}

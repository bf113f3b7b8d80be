package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.blocks.entity.SolarPanelBlockEntity;
import com.solreno.blockbyte.blocks.entity.WindTurbineBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A five-block mast: PART 0 is the base, which holds the block entity and the cable port; parts
 * 1 to 4 stand above it, and the rotor is drawn at the top. Breaking any part removes them all.
 */
public class WindTurbineBlock extends SolarPanelBlock {
    public static final MapCodec<WindTurbineBlock> CODEC = simpleCodec(WindTurbineBlock::new);
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 4);
    private static final int TOP = 4;

    public WindTurbineBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, 0));
    }

    @Override
    protected MapCodec<? extends WindTurbineBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    public static boolean isUpper(BlockState state) {
        return state.getValue(PART) > 0;
    }

    public static BlockPos basePos(BlockState state, BlockPos pos) {
        return state.getBlock() instanceof WindTurbineBlock ? pos.below(state.getValue(PART)) : pos;
    }

    public static BlockPos topPos(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof WindTurbineBlock ? basePos(state, pos).above(TOP) : pos;
    }

    public static boolean isComplete(Level level, BlockPos base) {
        for (int part = 0; part <= TOP; part++) {
            BlockState state = level.getBlockState(base.above(part));
            if (!(state.getBlock() instanceof WindTurbineBlock) || state.getValue(PART) != part) return false;
        }
        return true;
    }

    // Placement needs empty space for the whole mast.
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        for (int part = 1; part <= TOP; part++) {
            if (!level.getBlockState(pos.above(part)).isAir()) return null;
        }
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide()) return;
        for (int part = 1; part <= TOP; part++) {
            level.setBlock(pos.above(part), state.setValue(PART, part), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
                                               boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // The removed part takes the rest of the mast with it; only the broken part drops.
        BlockPos base = basePos(state, pos);
        for (int part = 0; part <= TOP; part++) {
            BlockPos p = base.above(part);
            BlockState other = level.getBlockState(p);
            if (other.getBlock() == this && other.getValue(PART) == part) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    // The owner is kept on the base, so every part is checked there.
    @Override
    protected float getDestroyProgress(BlockState state, Player player,
                                       BlockGetter level, BlockPos pos) {
        if (!player.level().isClientSide()
                && !OwnedMachine.canBreak(player, level, basePos(state, pos))) {
            return 0.0f;
        }
        return super.getDestroyProgress(state, player, level, pos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return isUpper(state) ? null : new WindTurbineBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null
                : createTickerHelper(type, BlockByteBlocks.WIND_TURBINE_ENTITY, SolarPanelBlockEntity::tick);
    }
}

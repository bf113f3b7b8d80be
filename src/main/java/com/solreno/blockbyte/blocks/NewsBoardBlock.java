/*
 * Defines the news board, a thin panel block with a facing and a block entity, but with no owner,
 * access check or use handler. Its outline shape is chosen from FACING, and its entity ticks on
 * the server.
 */
package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.blocks.entity.NewsBoardBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin board showing the market price and headlines. The panel sits on the back of the block
 * and its face looks toward FACING.
 */
public class NewsBoardBlock extends BaseEntityBlock {
    public static final MapCodec<NewsBoardBlock> CODEC = simpleCodec(NewsBoardBlock::new);
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /**
     * Each shape is a full 16 by 16 face 4 pixels thick, set against the block side opposite the
     * facing: SOUTH uses z 0..4, the north edge.
     */
    private static final VoxelShape SHAPE_SOUTH = Block.box(0, 0, 0, 16, 16, 4);
    /**
     * FACING NORTH puts the panel at z 12..16, the south edge.
     */
    private static final VoxelShape SHAPE_NORTH = Block.box(0, 0, 12, 16, 16, 16);
    /**
     * EAST uses x 0..4, the west edge; WEST uses x 12..16, the east edge.
     */
    private static final VoxelShape SHAPE_EAST = Block.box(0, 0, 0, 4, 16, 16);
    private static final VoxelShape SHAPE_WEST = Block.box(12, 0, 0, 16, 16, 16);

    public NewsBoardBlock(Properties properties) {
        // Extends BaseEntityBlock directly, so placing a board claims no owner and breaking one
        // has no access check.
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends NewsBoardBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking north places the board with FACING SOUTH. The panel then sits at the
        // block's north edge, the side away from them, with its face toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The default arm serves NORTH, since FACING holds only horizontal values.
        return switch (state.getValue(FACING)) {
            case SOUTH -> SHAPE_SOUTH;
            case EAST -> SHAPE_EAST;
            case WEST -> SHAPE_WEST;
            default -> SHAPE_NORTH;
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One entity per board, made with the board's position and state.
        return new NewsBoardBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    // The board's tick has no client guard, so it runs on the server only.
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null
                : createTickerHelper(type, BlockByteBlocks.NEWS_BOARD_ENTITY, NewsBoardBlockEntity::tick);
    }
}

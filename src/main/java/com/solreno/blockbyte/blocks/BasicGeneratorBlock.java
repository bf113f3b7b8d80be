/*
 * Defines the generator block, a machine that faces its placer, carries a LIT flag, ticks only on
 * the server and opens its menu on an empty-hand use. Owner claiming, break protection and network
 * rescans come from OwnedMachineBlock. BasicGeneratorBlockEntity supplies the ticker and the menu.
 */
package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.blocks.entity.BasicGeneratorBlockEntity;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public class BasicGeneratorBlock extends OwnedMachineBlock {
    /**
     * Codec that rebuilds the block from its properties through the constructor.
     */
    public static final MapCodec<BasicGeneratorBlock> CODEC = simpleCodec(BasicGeneratorBlock::new);
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public BasicGeneratorBlock(Properties properties) {
        // true marks the block as networked, so placing or removing a generator makes the mining
        // network rescan.
        super(properties, true);
        // A new block starts facing NORTH and unlit; placement then replaces the facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends BasicGeneratorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The facing is the opposite of the placer's horizontal look, so the front turns toward
        // them: a player looking north gets FACING SOUTH.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BasicGeneratorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client. On the server, createTickerHelper binds
        // BasicGeneratorBlockEntity::tick only when type is the generator's entity type.
        return level.isClientSide() ? null
                : createTickerHelper(type, BlockByteBlocks.BASIC_GENERATOR_ENTITY, BasicGeneratorBlockEntity::tick);
    }

    // Empty-hand use opens the generator menu. The menu lets the player move fuel, so it needs
    // service access rather than view access.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success; the server runs the access check and opens the menu.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof BasicGeneratorBlockEntity generator
                && player instanceof ServerPlayer serverPlayer) {
            // A player without SERVICE access on the owner gets FAIL and no menu.
            if (!AccessControl.check(player, generator.getOwnerUuid(), AccessControl.Action.SERVICE)) {
                return InteractionResult.FAIL;
            }
            serverPlayer.openMenu(generator);
            return InteractionResult.SUCCESS;
        }
        // PASS when the position holds no generator entity or the player is not a ServerPlayer.
        return InteractionResult.PASS;
    }
}

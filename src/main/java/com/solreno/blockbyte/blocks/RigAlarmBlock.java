package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.blocks.entity.RigAlarmBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Rings while a heist runs on a nearby controller of its owner; the heist service sets RINGING. */
public class RigAlarmBlock extends OwnedMachineBlock {
    public static final MapCodec<RigAlarmBlock> CODEC = simpleCodec(RigAlarmBlock::new);
    public static final BooleanProperty RINGING = BooleanProperty.create("ringing");

    public RigAlarmBlock(Properties properties) {
        super(properties, false);
        registerDefaultState(stateDefinition.any().setValue(RINGING, false));
    }

    @Override
    protected MapCodec<? extends RigAlarmBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(RINGING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RigAlarmBlockEntity(pos, state);
    }
}

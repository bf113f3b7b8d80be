package com.solreno.blockbyte.blocks;

import net.minecraft.world.level.block.Block;

/** A decorative block bought in the shop; it does nothing. */
public class GoldenRigBlock extends Block {

    public GoldenRigBlock(Properties properties) {
        super(properties);
    }
}

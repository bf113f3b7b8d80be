package com.solreno.blockbyte.items;

import net.minecraft.world.item.Item;

/** A physical BBY coin; pristine coins pay shop prices at 1 BBY each. */
public class BbyCoinItem extends Item {

    public BbyCoinItem(Properties properties) {
        super(properties);
    }
}

package com.solreno.blockbyte.items;

import net.minecraft.world.item.Item;

/** The network wrench, a crafting and shop item. */
public class NetworkWrenchItem extends Item {

    public NetworkWrenchItem(Properties properties) {
        super(properties);
    }
}

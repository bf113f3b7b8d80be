// Stand-in for Minecraft's ItemLike, not Minecraft's code.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}

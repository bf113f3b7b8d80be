// Stand-in for Minecraft's BlockPlaceContext, not Minecraft's code.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends UseOnContext {
    /** The clicked position is where the block goes. */
    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.hitResult());
    }
}

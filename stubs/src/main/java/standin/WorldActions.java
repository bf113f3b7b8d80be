// Stand-in host step for a player acting on the world, not any host's code.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Place, use and break as a player would, in the host's order of calls. */
public final class WorldActions {
    private WorldActions() {}

    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /**
     * Places the held BlockItem at {@code pos} (must be air) with its front toward {@code front}:
     * getStateForPlacement, setBlock, setPlacedBy, then the item's components onto the block entity;
     * the held stack shrinks by one.
     */
    public static InteractionResult place(ServerPlayer player, BlockPos pos, Direction front) {
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        ServerLevel level = player.level();
        if (!(stack.getItem() instanceof BlockItem item) || !level.getBlockState(pos).isAir()) return InteractionResult.FAIL;
        player.setYRot(front.getOpposite().toYRot());
        BlockPlaceContext ctx = new BlockPlaceContext(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, hit(pos)));
        BlockState state = item.getBlock().getStateForPlacement(ctx);
        if (state == null || !level.setBlock(pos, state, 3)) return InteractionResult.FAIL;
        BlockState placed = level.getBlockState(pos);
        placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) be.applyComponentsFromItemStack(stack);
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /**
     * Uses the block at {@code pos} with the main hand: unless sneaking with an item, useItemOn, and on
     * TRY_WITH_EMPTY_HAND useWithoutItem; if nothing consumed the use and an item is held, its useOn,
     * and on PASS its use.
     */
    public static InteractionResult use(ServerPlayer player, BlockPos pos, boolean sneak) {
        boolean wasSneaking = player.isShiftKeyDown();
        player.setShiftKeyDown(sneak);
        try {
            ServerLevel level = player.level();
            ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
            BlockState state = level.getBlockState(pos);
            InteractionResult result = InteractionResult.PASS;
            if (!(sneak && !stack.isEmpty())) {
                result = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit(pos));
                if (result.consumesAction()) return result;
                if (result == InteractionResult.TRY_WITH_EMPTY_HAND) {
                    result = state.useWithoutItem(level, player, hit(pos));
                    if (result.consumesAction()) return result;
                }
            }
            if (!stack.isEmpty()) {
                result = stack.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, hit(pos)));
                if (result == InteractionResult.PASS) result = stack.getItem().use(level, player, InteractionHand.MAIN_HAND);
            }
            return result;
        } finally {
            player.setShiftKeyDown(wasSneaking);
        }
    }

    /** Uses the main-hand item in the air (Item.use). */
    public static InteractionResult useItem(ServerPlayer player) {
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        return stack.isEmpty() ? InteractionResult.PASS
                : stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    /**
     * Breaks the block unless its destroy progress for this player is 0: the drops (with the block
     * entity as loot parameter) go to {@link ServerLevel#drops}, then the block becomes air.
     */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroyProgress(player, level, pos) <= 0) return false;
        Block.dropResources(state, level, pos, level.getBlockEntity(pos));
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}

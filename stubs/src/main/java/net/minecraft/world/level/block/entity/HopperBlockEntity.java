// Stand-in for Minecraft's HopperBlockEntity, not Minecraft's code.
package net.minecraft.world.level.block.entity;

import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class HopperBlockEntity {
    private HopperBlockEntity() {}

    /** The block entity at {@code pos} when it is a container, else null. */
    public static Container getContainerAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof Container c ? c : null;
    }

    /**
     * Inserts {@code stack} into {@code to} through {@code face} (honouring WorldlyContainer faces and
     * canPlaceItem), merging with equal stacks up to their max size; returns what is left.
     */
    public static ItemStack addItem(Container from, Container to, ItemStack stack, Direction face) {
        int[] slots = to instanceof WorldlyContainer w && face != null ? w.getSlotsForFace(face)
                : IntStream.range(0, to.getContainerSize()).toArray();
        boolean changed = false;
        for (int slot : slots) {
            if (stack.isEmpty()) break;
            if (!to.canPlaceItem(slot, stack)) continue;
            if (to instanceof WorldlyContainer w && !w.canPlaceItemThroughFace(slot, stack, face)) continue;
            ItemStack have = to.getItem(slot);
            int max = Math.min(to.getMaxStackSize(), stack.getMaxStackSize());
            if (have.isEmpty()) {
                to.setItem(slot, stack.split(Math.min(stack.getCount(), max)));
                changed = true;
            } else if (ItemStack.isSameItemSameComponents(have, stack) && have.getCount() < Math.min(max, have.getMaxStackSize())) {
                int n = Math.min(stack.getCount(), Math.min(max, have.getMaxStackSize()) - have.getCount());
                have.grow(n);
                stack.shrink(n);
                changed = true;
            }
        }
        if (changed) to.setChanged();
        return stack;
    }
}

// Stand-in for Minecraft's Container, not Minecraft's code.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface Container extends Clearable {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    boolean stillValid(Player player);

    default int getMaxStackSize() {
        return 99;
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    static boolean stillValidBlockEntity(BlockEntity be, Player player) {
        return !be.isRemoved() && be.getLevel() != null && be.getLevel().getBlockEntity(be.getBlockPos()) == be
                && player.distanceToSqr(Vec3.atCenterOf(be.getBlockPos())) <= 64.0;
    }
}

// Stand-in for Minecraft's AbstractContainerMenu, not Minecraft's code.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /**
     * Does nothing here; Minecraft registers each value as a data slot synced to the client.
     */
    protected void addDataSlots(ContainerData data) {}

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected static void checkContainerSize(Container container, int size) {
        if (container.getContainerSize() < size)
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + size);
    }

    protected static void checkContainerDataCount(ContainerData data, int count) {
        if (data.getCount() < count)
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
    }

    /** Moves {@code stack} into slots [start, end): first onto equal stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack have = slot.getItem();
                if (pass == 0 && !have.isEmpty() && ItemStack.isSameItemSameComponents(have, stack)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(have) - have.getCount());
                    if (n > 0) {
                        have.grow(n);
                        stack.shrink(n);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && have.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}

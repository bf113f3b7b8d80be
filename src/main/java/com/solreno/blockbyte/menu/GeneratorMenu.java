package com.solreno.blockbyte.menu;

import com.solreno.blockbyte.blocks.entity.BasicGeneratorBlockEntity;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The generator screen's menu: one fuel slot, the player inventory, and the generator's synced
 * values (see {@link PackedData}).
 */
public class GeneratorMenu extends AbstractContainerMenu {

    /** Values: 0 status (RUNNING, NO_FUEL, IDLE), 1 burn per-mille, 2 output W, 3 rated W, 4 seconds left. */
    public static final int VALUES = 5;

    private static final int FUEL_SLOT = 0;
    private static final int INVENTORY_END = 37;

    private final Container container;
    private final ContainerData data;

    /** Client constructor: a local mirror for the screen. */
    public GeneratorMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(1), new SimpleContainerData(PackedData.slots(VALUES)));
    }

    /** Server constructor: backed by the generator itself and its synced data. */
    public GeneratorMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(BlockByteMenus.GENERATOR, containerId);
        checkContainerSize(container, 1);
        checkContainerDataCount(data, PackedData.slots(VALUES));
        this.container = container;
        this.data = data;

        Level level = inventory.player.level();
        addSlot(new Slot(container, 0, 26, 40) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return BasicGeneratorBlockEntity.getFuelBurnTime(level, stack) > 0;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    /** The index is one of the VALUES positions, not a raw slot number. */
    public int value(int index) {
        return PackedData.read(data, index);
    }

    // Shift-click moves fuel out to the player inventory, or from the inventory into the fuel slot.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index == FUEL_SLOT
                ? moveItemStackTo(stack, 1, INVENTORY_END, true)
                : moveItemStackTo(stack, FUEL_SLOT, 1, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }
}

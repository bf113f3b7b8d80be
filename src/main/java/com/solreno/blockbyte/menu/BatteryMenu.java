package com.solreno.blockbyte.menu;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/**
 * The battery cabinet screen's menu. The container has no slots of its own,
 * it exists only to share the cabinet's synced values with the client.
 * See {@link PackedData} for how the values travel.
 */
public class BatteryMenu extends AbstractContainerMenu {

    /** Stored energy, in '10 RF' units. */
    public static final int STORED = 0;
    /** Capacity, in '10 RF' units. */
    public static final int CAPACITY = 1;
    /** The cabinet's current flow. */
    public static final int FLOW_WATTS = 2;

    /**
     * Number of int values; the synced slot count is twice this, via PackedData.slots.
     */
    public static final int VALUES = 3;

    private final ContainerData data;
    private final Predicate<Player> valid;

    /** Client constructor: builds a local mirror for the screen to render from. */
    public BatteryMenu(int containerId, Inventory inventory) {
        // The mirror has slots(VALUES) = 6 slots so that checkContainerDataCount passes, and its
        // predicate never closes the menu on its own.
        this(containerId, inventory, new SimpleContainerData(PackedData.slots(VALUES)), p -> true);
    }

    /** Server constructor: backed by the cabinet's synced data, valid while
     *  the given predicate holds. */
    public BatteryMenu(int containerId, Inventory inventory, ContainerData data,
                       Predicate<Player> valid) {
        super(BlockByteMenus.BATTERY, containerId);
        // Throws if data holds fewer than 6 slots, so every server source must be a PackedData
        // built for VALUES values.
        checkContainerDataCount(data, PackedData.slots(VALUES));
        this.data = data;
        this.valid = valid;
        addDataSlots(data);
    }

    /**
     * The index is STORED, CAPACITY or FLOW_WATTS, not a raw slot number.
     */
    public int value(int index) {
        return PackedData.read(data, index);
    }

    /** Stored energy in RF. */
    public double stored() {
        // The synced unit is 10 RF, so 150 units gives 1500.0 RF.
        return value(STORED) * 10.0;
    }

    /** Capacity in RF. */
    public double capacity() {
        return value(CAPACITY) * 10.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // The menu has no slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return valid.test(player);
    }
}

package com.solreno.blockbyte.economy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Counting, taking and giving items for trades and contracts. Only "pristine" stacks count: the
 * exact item with no data beyond its defaults (not damaged, renamed, enchanted or carrying mod
 * data). Used on both sides, so it holds no state.
 */
public final class InventoryUtil {

    // Main inventory and hotbar; worn armour and the offhand are never touched.
    private static final int MAIN_SLOTS = 36;

    private InventoryUtil() {}

    public static int countPristine(Player player, Item item) {
        Inventory inv = player.getInventory();
        int total = 0;
        for (int i = 0; i < MAIN_SLOTS; i++) {
            ItemStack stack = inv.getItem(i);
            if (isPristine(stack, item)) total += stack.getCount();
        }
        return total;
    }

    /** Takes up to count pristine items and returns how many were taken. */
    public static int removePristine(Player player, Item item, int count) {
        Inventory inv = player.getInventory();
        int removed = 0;
        for (int i = 0; i < MAIN_SLOTS && removed < count; i++) {
            ItemStack stack = inv.getItem(i);
            if (!isPristine(stack, item)) continue;
            removed += inv.removeItem(i, Math.min(count - removed, stack.getCount())).getCount();
        }
        if (removed > 0) inv.setChanged();
        return removed;
    }

    /** Gives count items in full stacks; what does not fit drops at the player's feet. */
    public static void give(ServerPlayer player, Item item, int count) {
        int max = Math.max(1, item.getDefaultMaxStackSize());
        while (count > 0) {
            int n = Math.min(max, count);
            count -= n;
            ItemStack stack = new ItemStack(item, n);
            if (!player.getInventory().add(stack)) player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }

    private static boolean isPristine(ItemStack stack, Item item) {
        return !stack.isEmpty() && stack.is(item) && stack.getComponentsPatch().isEmpty();
    }
}

package com.solreno.blockbyte.compat;

import com.solreno.blockbyte.blocks.entity.ChipPressBlockEntity;
import com.solreno.blockbyte.economy.ChipPressRecipes;
import com.solreno.blockbyte.items.BlockByteItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Loader-free display data shared by the recipe viewer plugins. Entries are derived from the item
 * registry and the Chip Press recipe/fuel data.
 */
public final class RecipeViewerData {

	/** Duration of one Chip Press run, in ticks. */
	public static final int CHIP_PRESS_TICKS = 40;

	/** A single Chip Press conversion: input item, output item. */
	public record Stamp(Item input, Item output) {}

	/**
	 * Fuel items probed against {@link ChipPressBlockEntity#getFuelStrokes} so the list only contains
	 * items the Chip Press accepts.
	 */
	private static final Item[] FUEL_CANDIDATES = {
			Items.COAL,
			Items.CHARCOAL,
			Items.COAL_BLOCK,
			Items.REDSTONE,
			Items.REDSTONE_BLOCK,
			Items.LAVA_BUCKET,
	};

	/**
	 * Static-only holder; all data is computed on each call.
	 */
	private RecipeViewerData() {}

	/**
	 * One entry per {@link ChipPressRecipes} conversion; pairs whose items aren't registered are dropped.
	 */
	public static List<Stamp> chipPressStamps() {
		List<Stamp> out = new ArrayList<>();
		// A key without a namespace parses as "minecraft".
		ChipPressRecipes.RECIPES.forEach((inId, outId) -> {
			Optional<Item> input = BuiltInRegistries.ITEM.getOptional(Identifier.parse(inId));
			Optional<Item> output = BuiltInRegistries.ITEM.getOptional(Identifier.parse(outId));
			// Both ends must resolve, so a recipe naming an item that isn't registered adds no
			// entry rather than a half-filled Stamp.
			if (input.isPresent() && output.isPresent()) out.add(new Stamp(input.get(), output.get()));
		});
		return out;
	}

	/** Fuels valid in the Chip Press, as stacks for the viewer's fuel slot. */
	public static List<ItemStack> chipPressFuels() {
		List<ItemStack> out = new ArrayList<>();
		for (Item candidate : FUEL_CANDIDATES) {
			// Only candidates with a positive stroke count are kept, in array order. Adding a new
			// fuel to the Chip Press needs a matching entry in FUEL_CANDIDATES or it won't show.
			if (ChipPressBlockEntity.getFuelStrokes(candidate) > 0) out.add(new ItemStack(candidate));
		}
		return out;
	}

	/** The salvageable materials, as viewer info entries; unset items are skipped. */
	public static List<ItemStack> salvageItems() {
		List<ItemStack> out = new ArrayList<>();
		// Array order is the order the viewers list these items.
		Item[] yields = {
				BlockByteItems.THERMAL_GEL,
				BlockByteItems.CONDUCTIVE_ALLOY,
				BlockByteItems.QUANTUM_FRAGMENT,
				BlockByteItems.HIGH_PURITY_SILICON,
		};
		for (Item y : yields) {
			if (y != null) out.add(new ItemStack(y));
		}
		return out;
	}
}

/*
 * Registers the Chip Press with REI on the client. Each stamp from RecipeViewerData becomes one
 * display holding the input item, the accepted fuel stacks and the output, and the category draws
 * those displays. Displays and the category are linked only by the shared CHIP_PRESS identifier.
 * Salvage items get an information page rather than a display.
 */
package com.solreno.blockbyte.compat.rei;

import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.compat.RecipeViewerData;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.display.basic.BasicDisplay;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.api.common.util.EntryStacks;
import me.shedaniel.rei.plugin.client.BuiltinClientPlugin;

import net.minecraft.network.chat.Component;

/**
 * REI integration: the Chip Press stamping category (with fuel), a Chip Press workstation, and
 * salvage shown as information.
 */
public class BlockByteReiPlugin implements REIClientPlugin {

	/**
	 * Both the display and the category return this identifier, so a display that returned any
	 * other identifier would not be laid out by this category.
	 */
	public static final CategoryIdentifier<ChipPressDisplay> CHIP_PRESS =
			CategoryIdentifier.of("blockbyte", "plugins/chip_press");

	@Override
	public void registerCategories(CategoryRegistry registry) {
		registry.add(new ChipPressCategory());
		registry.addWorkstations(CHIP_PRESS, EntryStacks.of(BlockByteBlocks.CHIP_PRESS));
	}

	@Override
	public void registerDisplays(DisplayRegistry registry) {
		for (RecipeViewerData.Stamp s : RecipeViewerData.chipPressStamps()) {
			// Each display fetches its own fuel list in its constructor.
			registry.add(new ChipPressDisplay(s));
		}

		// Salvaging is not a recipe; surface it as information on the items.
		BuiltinClientPlugin.getInstance().registerInformation(
				EntryIngredients.ofItemStacks(RecipeViewerData.salvageItems()),
				Component.translatable("tooltip.blockbyte.salvage"),
				lines -> {
					// The operator receives REI's line list, appends the source line and returns
					// the same list, which becomes the page's content.
					lines.add(Component.translatable("tooltip.blockbyte.salvage.source"));
					return lines;
				});
	}

	// ---- Chip Press display / category ----

	/** inputs: [item, fuel]; outputs: [stamped item]. */
	public static final class ChipPressDisplay extends BasicDisplay {
		ChipPressDisplay(RecipeViewerData.Stamp s) {
			// Order matters here: setupDisplay reads input entry 0 as the stamped item and entry 1
			// as the fuel list.
			super(List.of(EntryIngredients.of(s.input()),
					EntryIngredients.ofItemStacks(RecipeViewerData.chipPressFuels())),
					List.of(EntryIngredients.of(s.output())));
		}

		@Override
		public CategoryIdentifier<?> getCategoryIdentifier() {
			return CHIP_PRESS;
		}

		@Override
		public DisplaySerializer<? extends Display> getSerializer() {
			// No serializer for this display.
			return null;
		}
	}

	final static class ChipPressCategory implements DisplayCategory<ChipPressDisplay> {

		@Override
		public CategoryIdentifier<? extends ChipPressDisplay> getCategoryIdentifier() {
			return CHIP_PRESS;
		}

		@Override
		public Component getTitle() {
			return BlockByteBlocks.CHIP_PRESS.getName();
		}

		@Override
		public Renderer getIcon() {
			return EntryStacks.of(BlockByteBlocks.CHIP_PRESS);
		}

		@Override
		public int getDisplayHeight() {
			// The fuel slot sits 6 + 37 = 43 pixels below the top, and a standard 18-pixel slot
			// ends at 61, so 66 leaves a small bottom margin.
			return 66;
		}

		/**
		 * Shifting by 41 (half of an 82-pixel layout) centres the slots: bounds centred at x = 200
		 * give an origin at x = 159.
		 */
		@Override
		public List<Widget> setupDisplay(ChipPressDisplay display, Rectangle bounds) {
			// Layout origin: centred horizontally, fixed offset from the top of the bounds.
			Point origin = new Point(bounds.getCenterX() - 41, bounds.y + 6);
			List<Widget> widgets = new ArrayList<>();
			// The recipe base is added first so every later widget draws over it.
			widgets.add(Widgets.createRecipeBase(bounds));
			widgets.add(Widgets.createSlot(new Point(origin.x + 1, origin.y + 1))
					.entries(display.getInputEntries().get(0)).markInput());
			// The flame cycles over 40 × 250 = 10,000 ms, while the arrow below cycles once every
			// 40 ticks.
			widgets.add(Widgets.createBurningFire(new Point(origin.x + 2, origin.y + 20))
					.animationDurationMS(RecipeViewerData.CHIP_PRESS_TICKS * 250d));
			widgets.add(Widgets.createSlot(new Point(origin.x + 1, origin.y + 37))
					.entries(display.getInputEntries().get(1)).markInput());
			widgets.add(Widgets.createArrow(new Point(origin.x + 26, origin.y + 18))
					.animationDurationTicks(RecipeViewerData.CHIP_PRESS_TICKS));
			widgets.add(Widgets.createResultSlotBackground(new Point(origin.x + 61, origin.y + 19)));
			// This slot hides its own background because the larger result background was already
			// placed at the same point.
			widgets.add(Widgets.createSlot(new Point(origin.x + 61, origin.y + 19))
					.entries(display.getOutputEntries().get(0)).disableBackground().markOutput());
			return widgets;
		}
	}
}

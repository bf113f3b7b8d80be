package com.solreno.blockbyte.compat.jei;

import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.compat.RecipeViewerData;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * JEI integration. Shows the Chip Press stamping process (registered conversions with fuel and process
 * time), salvage info on the salvageable items, and the Basic Generator as a furnace-fuel station.
 */
@JeiPlugin
public class BlockByteJeiPlugin implements IModPlugin {

	/**
	 * This id ties the category, its recipes and the Chip Press catalyst together. The REI plugin
	 * uses a different id.
	 */
	public static final IRecipeType<RecipeViewerData.Stamp> CHIP_PRESS =
			IRecipeType.create("blockbyte", "chip_press", RecipeViewerData.Stamp.class);

	@Override
	public Identifier getPluginUid() {
		return BlockByte.id("jei_plugin");
	}

	@Override
	public void registerCategories(IRecipeCategoryRegistration registration) {
		registration.addRecipeCategories(new ChipPressCategory(registration.getJeiHelpers().getGuiHelper()));
	}

	@Override
	public void registerRecipes(IRecipeRegistration registration) {
		registration.addRecipes(CHIP_PRESS, RecipeViewerData.chipPressStamps());

		// Salvaging is not a recipe, so surface it as item info on the salvageable items.
		registration.addItemStackInfo(RecipeViewerData.salvageItems(),
				Component.translatable("tooltip.blockbyte.salvage.source"));
	}

	@Override
	public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
		// Looking up the Chip Press block opens this category.
		registration.addCraftingStation(CHIP_PRESS, BlockByteBlocks.CHIP_PRESS);
		// List the Basic Generator as a station for furnace fuels.
		registration.addCraftingStation(RecipeTypes.SMELTING_FUEL, BlockByteBlocks.BASIC_GENERATOR);
	}

	/** Chip Press category: input → fuel → output, with the process timer between input and output. */
	static final class ChipPressCategory extends AbstractRecipeCategory<RecipeViewerData.Stamp> {

		ChipPressCategory(IGuiHelper guiHelper) {
			// 82x54 is the drawing area. All slot and widget positions below must fit inside it,
			// and the REI layout reuses the same offsets.
			super(CHIP_PRESS,
					BlockByteBlocks.CHIP_PRESS.getName(),
					guiHelper.createDrawableItemLike(BlockByteBlocks.CHIP_PRESS),
					82, 54);
		}

		@Override
		public void setRecipe(IRecipeLayoutBuilder builder, RecipeViewerData.Stamp recipe, IFocusGroup focuses) {
			builder.addInputSlot(1, 1).setStandardSlotBackground().add(recipe.input());
			// Every recipe shows the whole fuel list, cycled in one slot. As an input slot, it
			// makes each fuel's "uses" list every stamp recipe.
			builder.addInputSlot(1, 37).setStandardSlotBackground()
					.addIngredients(VanillaTypes.ITEM_STACK, RecipeViewerData.chipPressFuels());
			builder.addOutputSlot(61, 19).setOutputSlotBackground().add(recipe.output());
		}

		@Override
		public void createRecipeExtras(IRecipeExtrasBuilder builder, RecipeViewerData.Stamp recipe, IFocusGroup focuses) {
			// The flame cycles over 300 ticks regardless of run time. Only the arrow reflects the
			// 40-tick run.
			builder.addAnimatedRecipeFlameWidget(300).setPosition(1, 20);
			builder.addAnimatedRecipeArrowWidget(RecipeViewerData.CHIP_PRESS_TICKS).setPosition(26, 18);
		}
	}
}

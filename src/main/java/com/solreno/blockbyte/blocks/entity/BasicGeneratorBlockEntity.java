package com.solreno.blockbyte.blocks.entity;

import com.solreno.blockbyte.blocks.BasicGeneratorBlock;
import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.blocks.OwnedMachine;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.menu.GeneratorMenu;
import com.solreno.blockbyte.menu.PackedData;
import com.solreno.blockbyte.progression.ResearchManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;
import net.minecraft.world.phys.Vec3;

/**
 * The Basic Generator. Burns ANY fuel — fixed values for coal/charcoal, coal
 * blocks, lava, blaze rods, planks and logs, vanilla's cooking-fuel component
 * for everything else (which covers modded fuels too) — and emits a constant
 * wattage while burning.
 */
public class BasicGeneratorBlockEntity extends BlockEntity
        implements WorldlyContainer, OwnedMachine, MenuProvider {

	/** Ticks beyond which a burning unit with no recent demand switches off. */
	private static final int DEMAND_TIMEOUT = 40;

	private ItemStack fuel = ItemStack.EMPTY;
	/** Burn ticks remaining for the fuel unit currently being consumed. */
	private int burnTimeRemaining = 0;
	/** Total burn ticks of that unit (after the fuel-efficiency multiplier). */
	private int burnDuration = 0;
	/** Countdown; the unit keeps burning only while a consumer drew from it recently. */
	private int demandTicks = 0;
	private UUID ownerUuid = null;

	public BasicGeneratorBlockEntity(BlockPos pos, BlockState state) {
		super(BlockByteBlocks.BASIC_GENERATOR_ENTITY, pos, state);
	}

	// --- OwnedMachine ---

	@Override
	public UUID getOwnerUuid() { return ownerUuid; }

	@Override
	public void setOwnerUuid(UUID uuid) {
		this.ownerUuid = uuid;
		setChanged();
	}

	// --- Power ---

	/** Constant output while burning, taken from the config. */
	public double getRatedWatts() {
		return BlockByteConfig.get().basicGeneratorWatts;
	}

	/** Current output: the rated wattage while burning under demand, otherwise zero. */
	public double getPowerOutputWatts() {
		return (burnTimeRemaining > 0 && demandTicks > 0) ? getRatedWatts() : 0.0;
	}

	/** A consumer draws power: keeps the unit burning. Returns whether it CAN serve. */
	public boolean requestPower() {
		// Fails only when no unit is burning and the loaded fuel resolves to 0 ticks. Otherwise it
		// refreshes demand for DEMAND_TIMEOUT ticks, so a consumer must call again at least every
		// 40 ticks to keep output flowing.
		if (burnTimeRemaining <= 0 && fuelTime(fuel) <= 0) return false;
		demandTicks = DEMAND_TIMEOUT;
		return true;
	}

	public boolean isBurning() {
		return burnTimeRemaining > 0 && demandTicks > 0;
	}

	public ItemStack getFuel() { return fuel; }

	public void setFuel(ItemStack stack) {
		this.fuel = stack;
		setChanged();
	}

	// --- Fuel ---

	/**
	 * Burn time in ticks for any item: the fixed-value set below, otherwise
	 * 1 for items carrying vanilla's {@code COOKING_FUEL} component, and 0 for
	 * non-fuels.
	 */
	public static int getFuelBurnTime(Level level, ItemStack stack) {
		int fixed = fixedBurnTime(stack);
		if (fixed >= 0) return fixed;
		// A cooking-fuel component exists but needs a loot context to resolve;
		// fall back to a single effective cycle (it'll be re-read in-world).
		return stack.has(DataComponents.COOKING_FUEL) ? 1 : 0;
	}

	/** Curated burn times: coal is the reference fuel, heavier fuels scale from it. */
	private static int fixedBurnTime(ItemStack stack) {
		if (stack.isEmpty()) return 0;
		Item item = stack.getItem();
		if (item == Items.COAL || item == Items.CHARCOAL) return 4800;        // 4 min
		if (item == Items.COAL_BLOCK) return 43200;                            // 36 min
		if (item == Items.LAVA_BUCKET) return 60000;                           // 50 min
		if (item == Items.BLAZE_ROD) return 7200;                              // 6 min
		if (stack.is(ItemTags.LOGS_THAT_BURN)) return 900;                     // ~45 s
		if (stack.is(ItemTags.PLANKS)) return 300;                             // ~15 s
		// -1 marks a stack whose burn time has to come from its COOKING_FUEL component. Callers
		// treat any value of 0 or more as final.
		return stack.has(DataComponents.COOKING_FUEL) ? -1 : 0;                // -1 = vanilla, resolve live
	}

	/** Resolved burn time for a stack, using the level's loot context when available. */
	private int fuelTime(ItemStack stack) {
		int fixed = fixedBurnTime(stack);
		if (fixed >= 0) return fixed;
		if (level instanceof ServerLevel serverLevel) {
			// The cache is keyed by item alone, so later stacks of the same item reuse the first
			// resolved time.
			if (stack.getItem() == cachedFuelItem) {
				return cachedFuelTime;
			}
			LootParams params = new LootParams.Builder(serverLevel)
					.withParameter(LootContextParams.BLOCK_STATE, getBlockState())
					.withParameter(LootContextParams.BLOCK_ENTITY, this)
					.withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition))
					.withParameter(LootContextParams.CONTAINER, this)
					.create(LootContextParamSets.CONTAINER_PROCESS);
			LootContext context = new LootContext.Builder(params).create(Optional.empty());
			int vanilla = ResolvableInt.getFromItem(
					stack, DataComponents.COOKING_FUEL, CookingFuel::burnTime, context, 0);
			cachedFuelItem = stack.getItem();
			// Vanilla times are tripled, and a negative result is clamped to 0. For example, a
			// 200-tick vanilla fuel burns 600 ticks here.
			cachedFuelTime = Math.max(0, vanilla) * 3;
			return cachedFuelTime;
		}
		// Without a ServerLevel (client side, or no level yet), component fuels resolve to 1 tick
		// through getFuelBurnTime.
		return getFuelBurnTime(level, stack);
	}

	// cached so a modded stack isn't re-resolved through loot every server tick
	private Item cachedFuelItem;
	private int cachedFuelTime;

	// --- Status / time left (HUD + menu) ---

	public enum Status { RUNNING, NO_FUEL, IDLE }

	public Status getStatus() {
		if (isBurning()) return Status.RUNNING;
		if (burnTimeRemaining <= 0 && fuelTime(fuel) <= 0) return Status.NO_FUEL;
		return Status.IDLE;
	}

	/** Combined burn time of the current unit and the loaded fuel, in seconds. */
	public long getSecondsLeft() {
		long ticks = burnTimeRemaining;
		if (fuelTime(fuel) > 0) {
			// The loaded stack counts at its post-multiplier time. For example, 1000 ticks left
			// plus 3 coal at 4800 each is 15400 ticks, or 770 s.
			ticks += (long) effectiveBurnTime(fuel) * fuel.getCount();
		}
		return ticks / 20;
	}

	private final ContainerData menuData = new PackedData(GeneratorMenu.VALUES) {
		@Override
		protected int value(int index) {
			return switch (index) {
				case 0 -> getStatus().ordinal();
				// Progress of the current unit in per-mille. For example, 2400 of 4800 ticks left
				// gives 500.
				case 1 -> burnDuration > 0 ? (int) Math.round(burnTimeRemaining * 1000.0 / burnDuration) : 0;
				case 2 -> (int) Math.round(getPowerOutputWatts());
				case 3 -> (int) Math.round(getRatedWatts());
				// Clamps the long to int so very large fuel stacks cannot wrap negative.
				case 4 -> (int) Math.min(Integer.MAX_VALUE, getSecondsLeft());
				default -> 0;
			};
		}
	};

	@Override
	public Component getDisplayName() {
		return Component.translatable("block.blockbyte.basic_generator");
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		return new GeneratorMenu(containerId, playerInventory, this, menuData);
	}

	/**
	 * Burn time of a fuel unit after the fuel-efficiency research multiplier —
	 * applied when a unit is LIT, so research taken mid-burn takes effect on the
	 * next unit.
	 */
	private int effectiveBurnTime(ItemStack stack) {
		double mult = BlockByteConfig.get().generatorBurnTimeMultiplier;
		if (ownerUuid != null) {
			mult *= ResearchManager
					.getGeneratorFuelEfficiency(ownerUuid);
		}
		// Never less than 1 tick, even with a tiny multiplier. For example, coal at a 1.5
		// multiplier gives 4800 × 1.5 = 7200.
		return (int) Math.max(1, Math.round(fuelTime(stack) * mult));
	}

	// --- HUD sync: status and seconds left are pushed to the client so they
	//     can be shown without opening the menu.
	private int syncedHud = -1;
	private int hudStatus = -1;   // ordinal, or -1 before the first sync
	private long hudSeconds = 0;

	private int hudKey() {
		// The status ordinal fills the low 2 bits (three values). Whole minutes, capped at 100000
		// so the shift stays inside an int, fill the rest. For example, IDLE (2) with 770 s left
		// gives 2 | (12 << 2) = 50. The key only changes on a status change or a whole-minute
		// step.
		return getStatus().ordinal()
				| ((int) Math.min(100_000, getSecondsLeft() / 60) << 2);
	}

	public int hudStatus() { return hudStatus; }
	public long hudSeconds() { return hudSeconds; }

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(
			HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		tag.putInt("HudGenStatus", getStatus().ordinal());
		tag.putLong("HudGenSeconds", getSecondsLeft());
		return tag;
	}

	// --- Tick ---

	public static void tick(Level level, BlockPos pos, BlockState state, BasicGeneratorBlockEntity gen) {
		if (level.isClientSide()) return;

		// Server-pushed HUD status, sent only when the key changes.
		if (Math.floorMod(level.getGameTime() + pos.hashCode(), 20) == 0) {
			int hudKey = gen.hudKey();
			if (hudKey != gen.syncedHud) {
				gen.syncedHud = hudKey;
				level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
			}
		}

		boolean burning = false;
		// Without demand, nothing is lit or burned, and a partly used unit keeps its remaining
		// ticks until a consumer asks again.
		if (gen.demandTicks > 0) {
			gen.demandTicks--;
			// A new unit is consumed only once the previous one is fully spent, and only if the
			// loaded fuel resolves to more than 0 ticks.
			if (gen.burnTimeRemaining <= 0 && gen.fuelTime(gen.fuel) > 0) {
				// light the next unit: consume it and stamp its burn time
				int burn = gen.effectiveBurnTime(gen.fuel);
				gen.burnTimeRemaining = burn;
				gen.burnDuration = burn;
				// rebuild rather than shrink(): lava bucket → bucket
				if (gen.fuel.is(Items.LAVA_BUCKET)) {
					gen.fuel = new ItemStack(Items.BUCKET);
				} else {
					gen.fuel.shrink(1);
				}
				gen.setChanged();
			}
			if (gen.burnTimeRemaining > 0) {
				gen.burnTimeRemaining--;
				burning = true;
				// While burning, the chunk is marked dirty every 100 ticks instead of every tick.
				// A save may therefore lag the live countdown by up to 100 ticks.
				if ((level.getGameTime() % 100L) == 0L) gen.setChanged();
			}
		}

		if (state.hasProperty(BasicGeneratorBlock.LIT)
				&& state.getValue(BasicGeneratorBlock.LIT) != burning) {
			// The block is rewritten only when LIT actually differs, so a steady burn sends no
			// block updates.
			level.setBlock(pos, state.setValue(BasicGeneratorBlock.LIT, burning), Block.UPDATE_CLIENTS);
		}

		if (burning && (level.getGameTime() % 20L) == 0L) {
			// This gives a 40% chance of a crackle once per second while burning.
			if (level.getRandom().nextFloat() < 0.4F) {
				level.playSound(null, pos, SoundEvents.FURNACE_FIRE_CRACKLE,
						SoundSource.BLOCKS, 0.5F, 1.0F);
			}
			if (level instanceof ServerLevel serverLevel) {
				serverLevel.sendParticles(ParticleTypes.SMOKE,
						pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
						2, 0.1, 0.1, 0.1, 0.01);
			}
		}
	}

	// --- WorldlyContainer (fuel goes in, empty buckets come out) ---

	@Override
	public int[] getSlotsForFace(Direction side) { return new int[] { 0 }; }

	/**
	 * An occupied slot accepts only the same item with the same components, so automation never
	 * mixes two fuels in one stack.
	 */
	@Override
	public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction direction) {
		// Accepts any fuel into an empty slot, otherwise only a stack matching
		// the loaded fuel.
		return slot == 0 && fuelTime(stack) > 0
				&& (fuel.isEmpty() || ItemStack.isSameItemSameComponents(fuel, stack));
	}

	@Override
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
		// Only empty buckets leave through automation, so loaded fuel cannot be pulled out from a
		// face.
		return slot == 0 && stack.is(Items.BUCKET);
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return slot == 0 && fuelTime(stack) > 0;
	}

	@Override
	public int getContainerSize() { return 1; }

	@Override
	public boolean isEmpty() { return fuel.isEmpty(); }

	@Override
	public ItemStack getItem(int slot) { return slot == 0 ? fuel : ItemStack.EMPTY; }

	@Override
	public ItemStack removeItem(int slot, int amount) {
		if (slot != 0 || fuel.isEmpty()) return ItemStack.EMPTY;
		ItemStack result = fuel.split(amount);
		setChanged();
		return result;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		if (slot != 0) return ItemStack.EMPTY;
		ItemStack stack = fuel;
		fuel = ItemStack.EMPTY;
		return stack;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		if (slot == 0) {
			fuel = stack;
			setChanged();
		}
	}

	@Override
	public boolean stillValid(Player player) {
		return Container.stillValidBlockEntity(this, player);
	}

	@Override
	public void clearContent() { this.fuel = ItemStack.EMPTY; }

	// --- NBT ---

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("BurnRemaining", burnTimeRemaining);
		output.putInt("BurnDuration", burnDuration);
		OwnedMachine.writeOwner(output, ownerUuid);

		// An empty slot writes no Fuel entry. On load that leads to the FuelItem/FuelCount
		// fallback, and then to EMPTY.
		if (!fuel.isEmpty()) output.store("Fuel", ItemStack.CODEC, fuel);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);

		// Only getUpdateTag writes HudGenStatus, so its presence marks the client copy. That copy
		// sets the HUD fields and leaves burn state, owner and fuel untouched.
		if (input.getInt("HudGenStatus").isPresent()) {
			// client-side copy fed by the server sync — just the HUD fields,
			// never the (empty) real state
			this.hudStatus = input.getIntOr("HudGenStatus", -1);
			this.hudSeconds = Math.max(0, input.getLongOr("HudGenSeconds", 0L));
			return;
		}

		// Negative stored values are clamped to 0.
		this.burnTimeRemaining = Math.max(0, input.getIntOr("BurnRemaining", 0));
		this.burnDuration = Math.max(0, input.getIntOr("BurnDuration", 0));
		this.ownerUuid = OwnedMachine.readOwner(input);

		this.fuel = input.read("Fuel", ItemStack.CODEC).orElse(ItemStack.EMPTY);
		// When no Fuel stack was stored, it is rebuilt from an item id and count. An unparseable
		// or unknown id, or a count of 0 or less, leaves the slot empty.
		if (this.fuel.isEmpty()) {
			String fuelItemId = input.getStringOr("FuelItem", "");
			int fuelCount = input.getIntOr("FuelCount", 0);
			Identifier id = fuelItemId.isEmpty() ? null : Identifier.tryParse(fuelItemId);
			if (id != null && fuelCount > 0) {
				BuiltInRegistries.ITEM.getOptional(id).ifPresent(item -> this.fuel = new ItemStack(item, fuelCount));
			}
		}
	}
}

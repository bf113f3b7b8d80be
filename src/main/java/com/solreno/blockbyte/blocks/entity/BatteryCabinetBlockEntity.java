package com.solreno.blockbyte.blocks.entity;

import com.solreno.blockbyte.blocks.BatteryCabinetBlock;
import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.blocks.OwnedMachine;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.menu.BatteryMenu;
import com.solreno.blockbyte.menu.PackedData;
import com.solreno.blockbyte.progression.ResearchManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The Battery Cabinet. A pure linear storage buffer: it knows one number (its
 * charge, in joules), accepts energy via {@link #charge} and gives it back via
 * {@link #discharge}.
 */
public class BatteryCabinetBlockEntity extends BlockEntity implements OwnedMachine, MenuProvider {

	/** Stored charge in joules. Persisted. */
	private double storedJoules = 0.0;

	private UUID ownerUuid = null;

	/** Joules banked (+) / drawn (−) over the last ~20 ticks; OBSERVED, not configured. */
	private double flowWatts = 0.0;
	private double lastSample = Double.NaN;

	public BatteryCabinetBlockEntity(BlockPos pos, BlockState state) {
		super(BlockByteBlocks.BATTERY_CABINET_ENTITY, pos, state);
	}

	// --- OwnedMachine ---

	@Override
	public UUID getOwnerUuid() { return ownerUuid; }

	@Override
	public void setOwnerUuid(UUID uuid) {
		this.ownerUuid = uuid;
		setChanged();
	}

	// --- Capacity / charge ---

	/** Max storable joules — base capacity scaled by the owner's Battery research. */
	public double getCapacityJoules() {
		double cap = BlockByteConfig.get().batteryCapacityJoules;
		if (ownerUuid != null) {
			cap *= ResearchManager.getBatteryCapacityMultiplier(ownerUuid);
		}
		return cap;
	}

	/**
	 * The raw field can exceed a capacity that has since dropped (config or research), so reads
	 * always clamp to the current capacity.
	 */
	public double getStoredJoules() { return Math.min(storedJoules, getCapacityJoules()); }

	public double getChargePercent() {
		double cap = getCapacityJoules();
		// A capacity of 0 or less reports 0% instead of dividing by zero.
		return cap > 0 ? (getStoredJoules() / cap) * 100.0 : 0.0;
	}

	/** 0..4 bucket the block state uses for its charge-level rungs. */
	public int getChargeLevel() {
		double pct = getChargePercent();
		// Thresholds map 0–9.99% to 0, 10–34.99% to 1, 35–59.99% to 2, 60–84.99% to 3 and 85% or
		// more to 4.
		if (pct >= 85) return 4;
		if (pct >= 60) return 3;
		if (pct >= 35) return 2;
		if (pct >= 10) return 1;
		return 0;
	}

	/**
	 * Adds up to {@code joules}, respecting capacity. Returns how much was
	 * actually accepted (nothing once full).
	 */
	public double charge(double joules) {
		if (joules <= 0) return 0.0;
		double space = Math.max(0, getCapacityJoules() - getStoredJoules());
		double accepted = Math.min(space, joules);
		// This builds on the clamped value, so charge beyond a lowered capacity is dropped on the
		// first charge.
		this.storedJoules = getStoredJoules() + accepted;
		if (accepted > 0) setChanged();
		return accepted;
	}

	/**
	 * Removes up to {@code joules}. Returns how much was actually drawn
	 * (nothing when empty) — the caller never gets phantom energy.
	 */
	public double discharge(double joules) {
		if (joules <= 0) return 0.0;
		double taken = Math.min(getStoredJoules(), joules);
		// This also builds on the clamped value, so any charge above a lowered capacity is dropped
		// here too.
		this.storedJoules = getStoredJoules() - taken;
		if (taken > 0) setChanged();
		return taken;
	}

	// --- Menu ---

	private final ContainerData menuData = new PackedData(BatteryMenu.VALUES) {
				@Override
				protected int value(int index) {
					return switch (index) {
						// 10 J per int unit keeps large banks inside an int's range.
						case BatteryMenu.STORED -> (int) Math.min(Integer.MAX_VALUE, getStoredJoules() / 10);
						case BatteryMenu.CAPACITY -> (int) Math.min(Integer.MAX_VALUE, getCapacityJoules() / 10);
						// Flow is clamped to ±1e9 before rounding, so the cast to int cannot
						// overflow.
						case BatteryMenu.FLOW_WATTS -> (int) Math.round(Math.max(-1e9, Math.min(1e9, flowWatts)));
						default -> 0;
					};
				}
			};

	@Override
	public Component getDisplayName() {
		return Component.translatable("block.blockbyte.battery_cabinet");
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		return new BatteryMenu(containerId, playerInventory, menuData,
				p -> !isRemoved() && p.level() == level
						&& p.distanceToSqr(Vec3.atCenterOf(worldPosition)) <= 64.0);
	}

	// --- HUD sync: charge percent and flow direction are pushed to the
	//     client as a block-entity update.
	private int syncedHud = Integer.MIN_VALUE;
	private int hudPercent = -1;
	private int hudFlow = 0;

	/** -1 draining / 0 equalized / 1 charging, from the ~20-tick flow sample. */
	private int hudFlowSign() {
		// A ±0.5 deadband keeps tiny floating-point drift from flickering the HUD arrow.
		return flowWatts > 0.5 ? 1 : flowWatts < -0.5 ? -1 : 0;
	}

	public int hudPercent() { return hudPercent; }
	public int hudFlow() { return hudFlow; }

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(
			HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		tag.putInt("HudPercent", (int) Math.floor(getChargePercent()));
		tag.putInt("HudFlow", hudFlowSign());
		return tag;
	}

	// --- Tick ---

	public static void tick(Level level, BlockPos pos, BlockState state, BatteryCabinetBlockEntity battery) {
		if (level.isClientSide()) return;

		// Observed flow: the change in stored energy between samples taken
		// every 20 ticks.
		if ((level.getGameTime() % 20L) == 0L) {
			double now = battery.getStoredJoules();
			// Flow is the change in joules over the last 20 ticks. The first sample after loading
			// reports 0 because lastSample starts as NaN.
			battery.flowWatts = Double.isNaN(battery.lastSample) ? 0.0 : now - battery.lastSample;
			battery.lastSample = now;

			// The sync KEY (percent + flow bucket) gates the block-entity
			// packets that feed the HUD; the charge LEVEL drives the block
			// state's rungs.
			int hudKey = (int) Math.floor(battery.getChargePercent()) * 4
					+ battery.hudFlowSign() + 1;
			if (hudKey != battery.syncedHud) {
				battery.syncedHud = hudKey;
				level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
			}
			int lvl = battery.getChargeLevel();
			// The block state is rewritten only when the rung changes, at most once per 20-tick
			// sample.
			if (state.hasProperty(BatteryCabinetBlock.CHARGE_LEVEL)
					&& state.getValue(BatteryCabinetBlock.CHARGE_LEVEL) != lvl) {
				level.setBlock(pos, state.setValue(BatteryCabinetBlock.CHARGE_LEVEL, lvl), Block.UPDATE_CLIENTS);
			}
		}
	}

	// --- NBT ---

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// The raw value is stored unclamped, so it can be above a capacity that has since dropped.
		output.putDouble("StoredJoules", storedJoules);
		OwnedMachine.writeOwner(output, ownerUuid);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Only getUpdateTag writes HudPercent, so its presence marks the client mirror. The mirror
		// sets HUD fields only and leaves charge and owner untouched.
		if (input.getInt("HudPercent").isPresent()) {
			// client-side HUD mirror — never the real state
			this.hudPercent = input.getIntOr("HudPercent", -1);
			this.hudFlow = input.getIntOr("HudFlow", 0);
			return;
		}
		// Negative stored charge is clamped to 0.
		this.storedJoules = Math.max(0, input.getDoubleOr("StoredJoules", 0.0));
		this.ownerUuid = OwnedMachine.readOwner(input);
	}
}

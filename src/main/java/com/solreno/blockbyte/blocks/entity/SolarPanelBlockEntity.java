/*
 * Tracks a power-producing machine's owner and current wattage. On the server, tick re-evaluates
 * output about once every 20 game ticks through the overridable computeOutput, which by default
 * scales the configured peak by an environment factor. When the rounded wattage changes, a block
 * update sends clients an update tag holding only that rounded figure, which loadAdditional reads
 * back. Only the owner is saved to disk; output is recomputed after loading.
 */
package com.solreno.blockbyte.blocks.entity;

import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.blocks.OwnedMachine;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SolarPanelBlockEntity extends BlockEntity implements OwnedMachine {
	private UUID ownerUuid = null;
	private double outputWatts = 0;
	/**
	 * Starts at -1 so the first evaluation sends a sync for any non-negative rounded reading.
	 */
	private int syncedWatts = -1;

	public SolarPanelBlockEntity(BlockPos pos, BlockState state) {
		super(BlockByteBlocks.SOLAR_PANEL_ENTITY, pos, state);
	}

	/** Subclass constructor — used by {@link WindTurbineBlockEntity}. */
	protected SolarPanelBlockEntity(net.minecraft.world.level.block.entity.BlockEntityType<?> type,
			BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/** Per-subclass output. Wind turbine overrides this. */
	protected double computeOutput(net.minecraft.world.level.Level level, BlockPos pos) {
		return computeWatts(level, pos);
	}

	@Override
	public UUID getOwnerUuid() {
		return ownerUuid;
	}

	@Override
	public void setOwnerUuid(UUID owner) {
		this.ownerUuid = owner;
		// Marks the entity dirty so the new owner gets written at the next save.
		this.setChanged();
	}

	public double getOutputWatts() {
		return outputWatts;
	}

	/**
	 * Peak watts scaled by the environment factor (sun angle, sky light,
	 * rain and thunder).
	 */
	public static double computeWatts(net.minecraft.world.level.Level level, BlockPos pos) {
		BlockPos up = pos.above();
		boolean sky = level.canSeeSky(up);
		int light = level.getBrightness(net.minecraft.world.level.LightLayer.SKY, up);
		float angle = level.environmentAttributes()
				.getValue(net.minecraft.world.attribute.EnvironmentAttributes.SUN_ANGLE, pos);
		double factor = com.solreno.blockbyte.economy.PowerMath.solarFactor(
				angle, light, sky, level.getRainLevel(1.0f), level.getThunderLevel(1.0f));
		// With a peak of 200 and a factor of 0.5, this returns 100 watts.
		return com.solreno.blockbyte.config.BlockByteConfig.get().solarPanelPeakWatts * factor;
	}

	public static void tick(net.minecraft.world.level.Level level, BlockPos pos,
			BlockState state, SolarPanelBlockEntity panel) {
		if (level.isClientSide()) return;
		// Adding the position hash staggers panels across ticks, and floorMod keeps negative
		// hashes in range. For example, time 105 plus hash 15 gives 120, so this panel runs.
		if (Math.floorMod(level.getGameTime() + pos.hashCode(), 20L) != 0L) return;

		panel.outputWatts = panel.computeOutput(level, pos);
		int whole = (int) Math.round(panel.outputWatts);
		// Clients are updated only when the rounded value changes; 411.6 and 412.3 both round to
		// 412 and send nothing.
		if (whole != panel.syncedWatts) {
			panel.syncedWatts = whole;
			level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
		}
	}

	/** Client sync — carries only the watt figure. */
	@Override
	public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
		return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public net.minecraft.nbt.CompoundTag getUpdateTag(
			net.minecraft.core.HolderLookup.Provider registries) {
		net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
		tag.putInt("OutputWatts", (int) Math.round(outputWatts));
		return tag;
	}

	@Override
	protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
		super.saveAdditional(output);
		OwnedMachine.writeOwner(output, ownerUuid);
	}

	@Override
	protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
		super.loadAdditional(input);
		UUID owner = OwnedMachine.readOwner(input);
		// Update tags carry no owner, so an absent owner keeps the current one instead of clearing
		// it.
		if (owner != null) {
			this.ownerUuid = owner;
		}
		// Client sync carries the watt figure.
		input.getInt("OutputWatts").ifPresent(w -> this.outputWatts = w);
	}
}

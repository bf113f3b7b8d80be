/*
 * Runs a mining rig's simulation on the server and mirrors a small HUD snapshot to clients. Each
 * server tick wears condition, counts down thermal paste, rescans the six neighbours for water and
 * ice every 10 ticks, and eases temperature toward a target built from installed modules, research
 * multipliers and block cooling. The thermal multiplier derived from that temperature and the
 * throttle ceiling then scales the hashrate read by other code. The installed-module list feeds
 * both the hashrate/power reads and the heat balance. A bit-packed HUD key is checked every 20
 * ticks, and update tags carry only HUD fields, which loadAdditional tells apart from full saves
 * by the presence of "HudTemp".
 */
package com.solreno.blockbyte.blocks.entity;

import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.blocks.CryptoMinerBlock;
import com.solreno.blockbyte.blocks.OwnedMachine;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.MiningMath;
import com.solreno.blockbyte.economy.RigUpgradeMath;
import com.solreno.blockbyte.items.UpgradeModuleItem;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.registry.BlockByteComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * The miner brain: temperature, condition (wear), installed modules, cached
 * environment (water/ice cooling). Factor math lives in {@link MiningMath} /
 * {@link RigUpgradeMath}; this class only holds state + wiring and ticks values
 * toward targets.
 */
public class CryptoMinerBlockEntity extends BlockEntity implements OwnedMachine {

    /**
     * Not saved; the constructor re-derives it from the block each time the entity is created,
     * falling back to 1 for any other block.
     */
    private int tier;
    private boolean enabled = false;
    /**
     * Raw value in °C; getTempCelsius rounds to one decimal only for display.
     */
    private double temperature = MiningMath.AMBIENT_TEMP;
    /**
     * Recomputed every server tick from temperature and ceiling, and applied last in getHashrate.
     */
    private double thermalMultiplier = 1.0;
    /**
     * Kept in 0–100: wear and burnout floor it at 0, and every load path clamps it.
     */
    private double condition = 100.0;
    /**
     * Counts down only while the rig is actually mining.
     */
    private int thermalPasteTicks = 0;
    private UUID ownerUuid = null;
    /**
     * Duplicates are allowed and matter, since every factor uses per-type counts; insertion order
     * is kept in saves.
     */
    private final List<UpgradeModuleItem.ModuleType> installedModules = new ArrayList<>();

    // Cached environment — refreshed periodically, not every tick
    private int cachedWaterBlocks = 0;
    private int cachedIceBlocks = 0;
    private int cachedBlueIceBlocks = 0;
    /**
     * At most six entries, one per adjacent water block; used only to place steam particles.
     */
    private final List<BlockPos> cachedWaterPositions = new ArrayList<>(6);
    /**
     * Forces a neighbour scan on the first tick instead of waiting for the staggered 10-tick slot.
     */
    private boolean scannedOnce = false;

    /** Thermal paste duration in ticks (one in-game day). */
    public static final int PASTE_TICKS = 24000;

    public CryptoMinerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockByteBlocks.CRYPTO_MINER_ENTITY, pos, state);
        this.tier = state.getBlock() instanceof CryptoMinerBlock cmb ? cmb.getTier() : 1;
    }

    // --- Getters ---

    public int getTier() { return tier; }
    public boolean isEnabled() { return enabled; }
    @Override
    public UUID getOwnerUuid() { return ownerUuid; }
    public int getThermalPasteTicks() { return thermalPasteTicks; }
    /**
     * Rounds to one decimal, e.g. 47.26 → 472.6 → 473 → 47.3.
     */
    public double getTempCelsius() { return Math.round(temperature * 10.0) / 10.0; }
    public double getThermalMultiplier() { return thermalMultiplier; }
    public double getBaseHashrate() { return MiningMath.tier(tier).hashrate(); }
    public double getBasePowerWatts() { return MiningMath.tier(tier).watts(); }
    public double getCondition() { return Math.round(condition * 10.0) / 10.0; }

    // --- Setters ---

    public void setEnabled(boolean enabled) { this.enabled = enabled; setChanged(); }
    public void togglePower() { this.enabled = !this.enabled; setChanged(); }
    @Override
    public void setOwnerUuid(UUID ownerUuid) { this.ownerUuid = ownerUuid; setChanged(); }

    /** Returns a copy of the installed modules. */
    public List<UpgradeModuleItem.ModuleType> getInstalledModules() { return new ArrayList<>(installedModules); }

    /**
     * Linear scan counting equal entries, so two OVERCLOCK modules give 2.
     */
    private int count(UpgradeModuleItem.ModuleType type) {
        int n = 0;
        for (UpgradeModuleItem.ModuleType m : installedModules) {
            if (m == type) n++;
        }
        return n;
    }

    /**
     * Snapshot of the six part counts that RigUpgradeMath consumes; rebuilt on every call rather
     * than cached.
     */
    private RigUpgradeMath.Parts parts() {
        return new RigUpgradeMath.Parts(
                count(UpgradeModuleItem.ModuleType.OVERCLOCK_CHIP_1),
                count(UpgradeModuleItem.ModuleType.OVERCLOCK_CHIP_2),
                count(UpgradeModuleItem.ModuleType.OVERCLOCK_CHIP_3),
                count(UpgradeModuleItem.ModuleType.FAN_1),
                count(UpgradeModuleItem.ModuleType.FAN_2),
                count(UpgradeModuleItem.ModuleType.LIQUID_COOLING));
    }

    public boolean hasModule(UpgradeModuleItem.ModuleType type) {
        return installedModules.contains(type);
    }

    /** Module-stat multiplier from the owner's research. */
    private double moduleEffect() {
        return ownerUuid != null ? ResearchManager.getModuleEffectivenessMultiplier(ownerUuid) : 1.0;
    }

    /** Extra-slot research raises the installable-part cap above the tier's built-in slots. */
    public int getMaxSlots() {
        // Example: tier 2 with one researched extra slot allows 3 parts.
        return tier + (ownerUuid != null ? ResearchManager.getExtraUpgradeSlots(ownerUuid) : 0);
    }

    /** Install a part; returns false when the rig is full. */
    public boolean installModule(UpgradeModuleItem.ModuleType type) {
        // Only blocks new installs; if the cap shrinks, parts already installed beyond it stay.
        if (installedModules.size() >= getMaxSlots()) return false;
        installedModules.add(type);
        setChanged();
        return true;
    }

    /** Uninstall everything, returning the parts as stacks for the caller to drop/give. */
    public List<ItemStack> removeModules() {
        // Stacks are built before the list is cleared, so they reflect what was installed.
        List<ItemStack> out = moduleStacks();
        installedModules.clear();
        setChanged();
        return out;
    }

    /** Installed parts as fresh item stacks. */
    public List<ItemStack> moduleStacks() {
        List<ItemStack> out = new ArrayList<>();
        for (UpgradeModuleItem.ModuleType mod : installedModules) {
            // One single-item stack per entry, so duplicates yield separate stacks.
            out.add(new ItemStack(mod.item()));
        }
        return out;
    }

    /** Full service: repair to 100%, fresh thermal paste. */
    public void applyMaintenanceKit() {
        condition = 100.0;
        thermalPasteTicks = PASTE_TICKS;
        setChanged();
    }

    /** Field fix: small repair, full paste. */
    public void applyThermalGel() {
        // Example: 60 → 85, while 90 caps at 100.
        condition = Math.min(100.0, condition + 25.0);
        thermalPasteTicks = PASTE_TICKS;
        setChanged();
    }

    // --- Factor-stack reads ---

    public double getHashrate() {
        // A disabled rig reports 0 regardless of modules or temperature.
        if (!enabled) return 0;
        double rate = getBaseHashrate();
        if (ownerUuid != null) rate *= ResearchManager.getHashrateMultiplier(ownerUuid);
        // With effectiveness 1.0 and two OC modules the factor is 1 + 2 × OVERCLOCK_HASH; research
        // effectiveness scales the bonus.
        rate *= 1.0 + count(UpgradeModuleItem.ModuleType.OVERCLOCK) * MiningMath.OVERCLOCK_HASH * moduleEffect();   // OC module: +35%
        rate *= RigUpgradeMath.hashFactor(parts(), moduleEffect());                            // chips + fans
        rate *= MiningMath.wearMultiplier(condition);                                          // worn hardware hashes less
        return rate * thermalMultiplier;                                                       // thermal throttling
    }

    public double getPayoutMultiplier() {
        // Not gated on enabled. Example: three optimizers at effectiveness 1.0 give 1 + 3 × 0.1 =
        // 1.3.
        return 1.0 + count(UpgradeModuleItem.ModuleType.HASH_OPTIMIZER) * 0.1 * moduleEffect();
    }

    public double getPowerWatts() {
        if (!enabled) return 0;
        double watts = getBasePowerWatts();
        double eff = moduleEffect();
        watts *= 1.0 + count(UpgradeModuleItem.ModuleType.OVERCLOCK) * MiningMath.OVERCLOCK_POWER * eff;
        // Floored at 0.4: four efficiency modules at effectiveness 1.0 give exactly 0.4, and a
        // fifth would give 0.25 but is clamped back to 0.4.
        watts *= Math.max(0.4, 1.0 - count(UpgradeModuleItem.ModuleType.EFFICIENCY) * 0.15 * eff);
        watts *= RigUpgradeMath.powerFactor(parts(), eff);
        return watts;
    }

    /**
     * Where this rig starts to throttle (°C): the owner's researched ceiling
     * (85 without an owner), raised to at least 105 by the Reliability part.
     */
    public double getThrottleCeiling() {
        // Reliability only ever raises the ceiling, so a researched ceiling of 120 stays 120.
        double research = ownerUuid != null ? ResearchManager.getMaxThermalCeiling(ownerUuid) : 85.0;
        return installedModules.contains(UpgradeModuleItem.ModuleType.RELIABILITY)
                ? Math.max(105.0, research) : research;
    }

    // --- Sync throttling ---

    /** Last bit-packed HUD key sent to clients; a block update goes out only when it changes. */
    private int syncedHud = -1;
    /**
     * Client-side value, set only when an update tag is loaded.
     */
    private boolean hudEnabled;

    /**
     * Bit 0 holds enabled, bits 1–8 hold temperature in 2° steps, bits 9–14 hold condition in
     * 5-point steps. Example: enabled, 47.3°, condition 83 → 1 | 24<<1 | 16<<9 = 8241. Smaller
     * changes leave the key unchanged and send nothing.
     */
    private int hudKey() {
        return (enabled ? 1 : 0)
                | ((int) Math.round(temperature / 2.0) & 0xFF) << 1
                | ((int) (condition / 5.0) & 0x3F) << 9;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet body comes from getUpdateTag below.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Holds only HUD fields; "HudTemp" doubles as the marker loadAdditional uses to recognise
        // an update tag.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("HudEnabled", enabled);
        tag.putInt("HudTemp", (int) Math.round(temperature));
        tag.putInt("HudCondition", (int) Math.round(condition));
        tag.putInt("HudCeiling", (int) Math.round(getThrottleCeiling()));
        return tag;
    }

    // Client-side mirror (see NewsBoardBlockEntity for the same pattern).
    private int hudTemp = 22;
    private int hudCondition = 100;
    private int hudCeiling = 85;

    public boolean hudEnabled() { return hudEnabled; }
    public int hudTemp() { return hudTemp; }
    public int hudCondition() { return hudCondition; }
    public int hudCeiling() { return hudCeiling; }

    // --- Server tick ---

    /** Cooling is refreshed every 10th tick; temperature eases toward its
     * target every tick so the curve chases the loadout instead of snapping. */
    public static void tick(Level level, BlockPos pos, BlockState state, CryptoMinerBlockEntity miner) {
        // Client-side ticks do nothing; all simulation is server-only.
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Offsetting by the position hash spreads rigs across the 20-tick cycle, and floorMod
        // keeps the result non-negative when the hash is negative.
        if (Math.floorMod(level.getGameTime() + pos.hashCode(), 20L) == 0L) {
            int key = miner.hudKey();
            if (key != miner.syncedHud) {
                miner.syncedHud = key;
                level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
            }
        }
        // Mining needs both the block's ACTIVE property and the enabled flag.
        boolean mining = state.getValue(CryptoMinerBlock.ACTIVE) && miner.enabled;

        if (mining) {
            double wearRate = miner.ownerUuid != null
                    ? ResearchManager.getWearRateMultiplier(miner.ownerUuid) : 1.0;
            miner.condition = Math.max(0, miner.condition
                    - BlockByteConfig.get().minerWearPerTick * wearRate);
            if (miner.thermalPasteTicks > 0) miner.thermalPasteTicks--;
            // Wear and paste change every tick, but the entity is only marked dirty every 100 game
            // ticks.
            if (level.getGameTime() % 100 == 0) {
                miner.setChanged();
            }
        }

        // Refresh environment cache (cheap)
        if (!miner.scannedOnce || Math.floorMod(level.getGameTime() + pos.hashCode(), 10L) == 0L) {
            miner.scannedOnce = true;
            miner.cachedWaterBlocks = 0;
            miner.cachedIceBlocks = 0;
            miner.cachedBlueIceBlocks = 0;
            miner.cachedWaterPositions.clear();
            for (Direction dir : Direction.values()) {
                BlockPos neighbor = pos.relative(dir);
                BlockState ns = level.getBlockState(neighbor);
                // The fluid-state check also catches water that is not a plain water block, such
                // as waterlogged blocks.
                if (ns.is(Blocks.WATER) || level.getFluidState(neighbor).is(FluidTags.WATER)) {
                    miner.cachedWaterBlocks++;
                    miner.cachedWaterPositions.add(neighbor);
                } else if (ns.is(Blocks.BLUE_ICE)) {
                    miner.cachedBlueIceBlocks++;
                } else if (ns.is(Blocks.ICE) || ns.is(Blocks.PACKED_ICE)) {
                    miner.cachedIceBlocks++;
                }
            }
        }

        // STEAM-SHOCK: water adjacent to a hot rig flashes to steam, and anyone
        // standing in that water gets scalded — keep the tub away from the miner.
        if (mining && miner.temperature >= 55.0 && miner.cachedWaterBlocks > 0) {
            if (level.getGameTime() % 8 == 0) {
                for (BlockPos wp : miner.cachedWaterPositions) {
                    serverLevel.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                            wp.getX() + 0.5, wp.getY() + 0.85, wp.getZ() + 0.5,
                            1, 0.15, 0.1, 0.15, 0.02);
                }
            }
            if (level.getGameTime() % 20 == 0) {
                // The box is the rig's block grown by 1.2 on every side; only entities in water
                // take 1 damage, once every 20 ticks.
                for (LivingEntity victim : level.getEntitiesOfClass(
                        LivingEntity.class, new AABB(pos).inflate(1.2))) {
                    if (victim.isInWater()) {
                        victim.hurtServer(serverLevel, level.damageSources().hotFloor(), 1.0f);
                        level.playSound(null, victim.blockPosition(), SoundEvents.GENERIC_BURN,
                                SoundSource.BLOCKS, 0.4f, 1.8f);
                    }
                }
            }
        }

        // Target temperature from the same factor methods the readouts use
        double targetTemp;
        // An idle rig targets ambient temperature, so it cools back down over time.
        if (!mining) {
            targetTemp = MiningMath.AMBIENT_TEMP;
        } else {
            double eff = miner.moduleEffect();
            // Efficiency and cryo cooling scale with research effectiveness, but the overclock
            // heat penalty does not.
            double moduleCooling =
                    miner.count(UpgradeModuleItem.ModuleType.EFFICIENCY) * 5.0 * eff
                  + miner.count(UpgradeModuleItem.ModuleType.CRYO_COOLING) * 20.0 * eff
                  - miner.count(UpgradeModuleItem.ModuleType.OVERCLOCK) * MiningMath.OVERCLOCK_HEAT;
            RigUpgradeMath.Parts parts = miner.parts();
            // Part-based cooling is added, and part heat subtracted, on top of the module terms.
            moduleCooling += RigUpgradeMath.cooling(parts, eff) - RigUpgradeMath.heat(parts);
            double research = miner.ownerUuid != null
                    ? ResearchManager.getCoolingEfficiencyMultiplier(miner.ownerUuid) : 1.0;
            double blockCooling = MiningMath.cooling(miner.cachedWaterBlocks,
                    miner.cachedIceBlocks, miner.cachedBlueIceBlocks, research);
            targetTemp = MiningMath.targetTemp(
                    MiningMath.tier(miner.tier).baselineTemp(), moduleCooling,
                    miner.thermalPasteTicks > 0, blockCooling);
        }
        // Closes 6% of the gap each tick. Example: at 22° with target 72° it rises by 3.0 to 25.0;
        // about half the gap is gone after 11 ticks, since 0.94^11 ≈ 0.51.
        miner.temperature += (targetTemp - miner.temperature) * 0.06;

        boolean absoluteZero = miner.ownerUuid != null
                && ResearchManager.hasAbsoluteZero(miner.ownerUuid);
        // Computed once and shared by the multiplier, the overclock-risk check and the smoke
        // particles.
        double ceiling = miner.getThrottleCeiling();
        miner.thermalMultiplier = MiningMath.thermalMultiplier(
                miner.temperature, ceiling, absoluteZero);

        // Risk applies only with an OVERCLOCK module or at least one overclock chip.
        if (mining && (miner.count(UpgradeModuleItem.ModuleType.OVERCLOCK) > 0
                || miner.parts().chips() > 0)) {
            miner.tickOverclockRisk(serverLevel, pos, ceiling);
        }

        // Thermal-state visual particles
        if (mining) {
            // The else-chain checks over-ceiling first; a rig below 10° shows only wax-off
            // particles, never snowflakes.
            if (miner.temperature > ceiling && level.getGameTime() % 40 == 0) {
                serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                        pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
                        2, 0.2, 0.1, 0.2, 0.03);
            } else if (miner.temperature < 10 && level.getGameTime() % 30 == 0) {
                serverLevel.sendParticles(ParticleTypes.WAX_OFF,
                        pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
                        2, 0.2, 0.05, 0.2, 0.02);
            } else if (miner.temperature < 20 && level.getGameTime() % 35 == 0) {
                serverLevel.sendParticles(ParticleTypes.SNOWFLAKE,
                        pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
                        2, 0.2, 0.05, 0.2, 0.01);
            }
        }
    }

    /**
     * Overclocked rigs spark when within 5° of the ceiling; above the ceiling
     * they risk a burnout once a minute.
     */
    private void tickOverclockRisk(ServerLevel level, BlockPos pos, double ceiling) {
        // Offset by position so sparks and burnout rolls are staggered between rigs.
        long t = level.getGameTime() + pos.hashCode();
        // With a ceiling of 85, sparks start once the temperature passes 80, every 20 ticks.
        if (temperature > ceiling - 5 && Math.floorMod(t, 20L) == 0L) {
            level.sendParticles(ParticleTypes.SMALL_FLAME,
                    pos.getX() + 0.5, pos.getY() + 1.02, pos.getZ() + 0.5,
                    3, 0.25, 0.02, 0.25, 0.01);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5,
                    4, 0.35, 0.2, 0.35, 0.05);
        }
        // Past the ceiling: roll the configured burnout chance once per minute.
        if (temperature > ceiling && Math.floorMod(t, 1200L) == 0L) {
            // The configured chance is rolled once per 1200 ticks.
            if (level.getRandom().nextDouble() < BlockByteConfig.get().overclockBurnoutChancePerMinute) {
                burnOut(level, pos);
            }
        }
    }

    /** A burnout: lose condition + smoke + the owner gets PM'd coordinates. */
    public void burnOut(ServerLevel level, BlockPos pos) {
        // Condition is floored at 0; the message reports the rounded remaining value.
        condition = Math.max(0, condition - BlockByteConfig.get().overclockBurnoutDamage);
        setChanged();
        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                25, 0.3, 0.4, 0.3, 0.04);
        level.sendParticles(ParticleTypes.LAVA,
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                8, 0.3, 0.1, 0.3, 0.0);
        level.playSound(null, pos, SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.BLOCKS, 1f, 0.7f);
        level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.6f, 0.6f);
        if (ownerUuid != null) {
            // Only an owner who is online receives the message.
            ServerPlayer owner = level.getServer()
                    .getPlayerList().getPlayer(ownerUuid);
            if (owner != null) {
                owner.sendSystemMessage(Component.translatable(
                        "message.blockbyte.miner.burnout", pos.getX(), pos.getY(), pos.getZ(),
                        (int) Math.round(condition)).withStyle(ChatFormatting.RED));
            }
        }
    }

    // --- Persistence ---

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // Absent when the item carries no miner data, leaving fresh-entity defaults.
        var data = components.get(BlockByteComponents.MINER_DATA);
        if (data == null) return;
        this.condition = Math.max(0, Math.min(100, data.condition()));
        this.thermalPasteTicks = Math.max(0, data.thermalPasteTicks());
        this.installedModules.clear();
        for (String m : data.modules()) {
            // Caps restored parts at tier + 1, ignoring research slots. Unparsed names do not use
            // up a slot, and later entries are ignored.
            if (this.installedModules.size() >= tier + 1) break;   // parts can't exceed capacity
            var type = UpgradeModuleItem.ModuleType.parse(m);
            // Names that do not parse are skipped.
            if (type != null) this.installedModules.add(type);
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        // A fresh rig (full condition, no paste, no parts) leaves the item without the component.
        if (condition < 100.0 || thermalPasteTicks > 0 || !installedModules.isEmpty()) {
            builder.set(BlockByteComponents.MINER_DATA,
                    new BlockByteComponents.MinerData(
                            condition, thermalPasteTicks,
                            installedModules.stream().map(Enum::name).toList()));
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // These values travel in MINER_DATA, so they are removed from the item's block-entity tag.
        output.discard("Condition");
        output.discard("ThermalPaste");
        output.discard("Modules");
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Temperature and enabled state are saved only here, not in the item component.
        output.putBoolean("Enabled", enabled);
        output.putDouble("Temperature", temperature);
        output.putDouble("Condition", condition);
        output.putInt("ThermalPaste", thermalPasteTicks);
        OwnedMachine.writeOwner(output, ownerUuid);
        // Comma-joined enum names; an empty list gives an empty string, and duplicates are kept.
        output.putString("Modules", String.join(",",
                installedModules.stream().map(Enum::name).toList()));
    }

    // Update tags carry only the HUD fields; full saves carry the rest.
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Update tags return here and never touch server state.
        if (input.getInt("HudTemp").isPresent()) {
            hudEnabled = input.getBooleanOr("HudEnabled", false);
            hudTemp = input.getIntOr("HudTemp", hudTemp);
            hudCondition = input.getIntOr("HudCondition", hudCondition);
            hudCeiling = input.getIntOr("HudCeiling", hudCeiling);
            return;
        }
        enabled = input.getBooleanOr("Enabled", false);
        temperature = input.getDoubleOr("Temperature", MiningMath.AMBIENT_TEMP);
        // Unlike applyImplicitComponents, this path does not cap module count by slots.
        condition = Math.max(0, Math.min(100, input.getDoubleOr("Condition", 100.0)));
        thermalPasteTicks = Math.max(0, input.getIntOr("ThermalPaste", 0));
        ownerUuid = OwnedMachine.readOwner(input);
        installedModules.clear();
        String mods = input.getStringOr("Modules", "");
        // Skips parsing an empty token when no modules were saved.
        if (!mods.isEmpty()) {
            for (String part : mods.split(",")) {
                var type = UpgradeModuleItem.ModuleType.parse(part);
                if (type != null) installedModules.add(type);
            }
        }
    }
}

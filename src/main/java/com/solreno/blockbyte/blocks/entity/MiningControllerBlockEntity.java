/*
 * Runs a mining rig from a controller block: on the server it walks the blocks linked by cables,
 * keeps the machines that belong to its owner or the owner's co-op, settles power from solar,
 * generators, batteries and paid grid power, and credits mined BBY to the owner or their pool.
 * tick lets each controller run once every 20 ticks, at an offset taken from its position, and
 * then calls update. update first calls refreshTopology, which caches position lists and counts
 * that update, setCablesActive and the getters all read. Grid debt in pendingPowerCents carries
 * from one run to the next and is saved. Clients receive only the HUD state and lock tier, through
 * the update tag, and loadAdditional tells that tag apart from a full save by the HudState key.
 */
package com.solreno.blockbyte.blocks.entity;

import com.solreno.blockbyte.blocks.BasicGeneratorBlock;
import com.solreno.blockbyte.blocks.BatteryCabinetBlock;
import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.blocks.CableFaces;
import com.solreno.blockbyte.blocks.CryptoMinerBlock;
import com.solreno.blockbyte.blocks.DataCableBlock;
import com.solreno.blockbyte.blocks.ExchangeTerminalBlock;
import com.solreno.blockbyte.blocks.MiningControllerBlock;
import com.solreno.blockbyte.blocks.OwnedMachine;
import com.solreno.blockbyte.blocks.SolarPanelBlock;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.BlockFinds;
import com.solreno.blockbyte.economy.CoopMath;
import com.solreno.blockbyte.economy.MiningMath;
import com.solreno.blockbyte.economy.PowerMath;
import com.solreno.blockbyte.network.MiningNetworkRegistry;
import com.solreno.blockbyte.network.MiningPools;
import com.solreno.blockbyte.network.payloads.OnboardingPayload;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.progression.StatsManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class MiningControllerBlockEntity extends BlockEntity implements OwnedMachine {

    /**
     * hudState sends the ordinal of these constants to clients, so reordering them changes the
     * numbers a client reads.
     */
    public enum ControllerState { ONLINE, STANDBY, PAUSED, THROTTLED, POWER_STARVED, CONFLICT }

    private UUID ownerUuid = null;
    /**
     * This default is repeated in loadAdditional for saves that lack the key.
     */
    private String networkName = "Main Facility Grid";
    /**
     * Manual power switch; while false, hudState reports -1 whatever state holds.
     */
    private boolean isOnline = true;

    private ControllerState state = ControllerState.STANDBY;

    /**
     * -1 marks the cached scan as stale; refreshForScreen and loadAdditional reset it so the next
     * refreshTopology rescans.
     */
    private long scannedTopologyVersion = -1;
    /**
     * Game time of the last scan; a scan runs again after 600 ticks even when the registry version
     * has not changed.
     */
    private long lastFullScanTick = 0;

    /**
     * The five position lists are filled only by refreshTopology. update resolves them to block
     * entities again on every run, because the blocks can change between scans.
     */
    private final List<BlockPos> minerPositions = new ArrayList<>();
    private final List<BlockPos> generatorPositions = new ArrayList<>();
    private final List<BlockPos> batteryPositions = new ArrayList<>();
    private final List<BlockPos> solarPositions = new ArrayList<>();
    private final List<BlockPos> cablePositions = new ArrayList<>();
    /**
     * Any count above zero makes update call enterConflict instead of mining.
     */
    private int otherControllers = 0;
    private int terminalsCount = 0;
    /**
     * Machines reached through cables whose owner fails CoopMath.belongs; the walk counts them but
     * does not pass through them.
     */
    private int foreignMachines = 0;

    /**
     * Index 0..3 holds tiers 1..4, after update clamps the tier into that range.
     */
    private final double[] tierHash = new double[4];
    private final double[] tierWatts = new double[4];

    private double currentHashrate = 0.0;
    private double currentPowerWatts = 0.0;
    private double connectedGeneratorWatts = 0.0;
    private double connectedBatteryJoules = 0.0;
    private double connectedBatteryCapacity = 0.0;
    private double connectedSolarWatts = 0.0;
    private int solarPanels = 0;
    private int generatorCount = 0;
    private int batteryCount = 0;

    /**
     * Copied from the PowerMath split at the end of update; the grid share lands in powerGrid or
     * powerMissing depending on whether the grid was paid.
     */
    private double powerNeed, powerSolar, powerGen, powerBattery, powerGrid, powerMissing, powerSurplus;

    private int connectedMiners = 0;
    /**
     * minersT1 also counts any tier value other than 2, 3 or 4.
     */
    private int minersT1, minersT2, minersT3, minersT4;

    public MiningControllerBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockByteBlocks.MINING_CONTROLLER_ENTITY, pos, blockState);
    }

    /**
     * Together with clearRemoved, this keeps MiningNetworkRegistry in step with whether the block
     * entity is in the world.
     */
    @Override
    public void setRemoved() {
        super.setRemoved();
        MiningNetworkRegistry.unregister(this);
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        MiningNetworkRegistry.register(this);
    }

    public void setOwner(UUID uuid) {
        this.ownerUuid = uuid;
        setChanged();
    }

    public UUID getOwner() {
        return ownerUuid;
    }

    @Override
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    @Override
    public void setOwnerUuid(UUID ownerUuid) {
        setOwner(ownerUuid);
    }

    public ControllerState getState() {
        return state;
    }

    /**
     * -1 means switched off; otherwise the ordinal of state, e.g. THROTTLED gives 3.
     */
    private int hudState() {
        return isOnline ? state.ordinal() : -1;
    }
    /**
     * Starts at a value hudState never returns, so the first syncHud always sends an update.
     */
    private int syncedHudState = Integer.MIN_VALUE;
    /**
     * -2 until the client has read a HudState from an update tag.
     */
    private int clientHudState = -2;

    public int clientHudState() {
        return clientHudState;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The tag holds only the HUD fields. loadAdditional returns early when HudState is present, so
     * this tag never overwrites owner or earnings data.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("HudState", hudState());
        tag.putInt("HudLock", rigLockTier);
        return tag;
    }

    public List<BlockPos> getMinerPositions() {
        // Returns a copy, so callers cannot change the scanned list.
        return new ArrayList<>(minerPositions);
    }

    public long getUptimeSeconds() {
        return uptimeSeconds;
    }

    public double getLifetimeBbyMined() {
        return lifetimeBbyMined;
    }

    public double getCurrentHashrate() {
        return currentHashrate;
    }

    public double getCurrentPowerWatts() {
        return currentPowerWatts;
    }

    public double getConnectedGeneratorWatts() {
        return connectedGeneratorWatts;
    }

    public double getConnectedBatteryJoules() {
        return connectedBatteryJoules;
    }

    public double getConnectedBatteryCapacity() {
        return connectedBatteryCapacity;
    }

    public double getConnectedSolarWatts() {
        return connectedSolarWatts;
    }

    public int getSolarPanels() {
        return solarPanels;
    }

    public int getGeneratorCount() {
        return generatorCount;
    }

    public int getBatteryCount() {
        return batteryCount;
    }

    /**
     * Last rack draw, split by where it came from:
     * {demand, solar, generators, battery, grid, missing, surplus}.
     */
    public double[] getPowerSplit() {
        return new double[]{powerNeed, powerSolar, powerGen, powerBattery, powerGrid, powerMissing, powerSurplus};
    }

    public int getConnectedMiners() {
        return connectedMiners;
    }

    public int getMinersT1() {
        return minersT1;
    }

    public int getMinersT2() {
        return minersT2;
    }

    public int getMinersT3() {
        return minersT3;
    }

    public int getMinersT4() {
        return minersT4;
    }

    public int getCablesCount() {
        return cablePositions.size();
    }

    public int getTerminalsCount() {
        return terminalsCount;
    }

    public int getForeignMachines() {
        return foreignMachines;
    }

    public double[] getTierHash() {
        return tierHash.clone();
    }

    public double[] getTierWatts() {
        return tierWatts.clone();
    }

    public double getDifficulty() {
        return difficulty;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public double getEstimatedBbyPerHour() {
        return estimatedBbyPerHour;
    }

    public double getEstimatedPowerCostPerHourCents() {
        return estimatedPowerCostPerHourCents;
    }

    public long getPowerDebtCents() {
        // Only whole cents count as debt, e.g. 3.7 pending cents reports 3.
        return (long) Math.floor(pendingPowerCents);
    }

    // --- Heist earnings ---------------------------------------------------

    /** The earnings window in ticks, from the configured minutes. */
    public static long earningsWindowTicks() {
        // Converts minutes to ticks at 20 ticks per second, e.g. 5 minutes gives 5 * 20 * 60 =
        // 6000 ticks.
        return (long) (BlockByteConfig.get().heists.earningsWindowMinutes * 20 * 60);
    }

    /** This rig's take over the last earnings window, in BBY. */
    public double getRecentEarnings(long gameTime) {
        // Sums only the entries of the ledger that fall inside the window ending at gameTime.
        return recentEarnings.total(gameTime, earningsWindowTicks());
    }

    /** Removes BBY from the recent take. */
    public void drainRecentEarnings(long gameTime, double bby) {
        recentEarnings.drain(gameTime, earningsWindowTicks(), bby);
        setChanged();
    }

    /** Test hook: book a take into the recent earnings. */
    public void addRecentEarningsForTest(double bby) {
        // Does nothing while the block entity has no level.
        if (level != null) recentEarnings.add(level.getGameTime(), earningsWindowTicks(), bby);
    }

    public int getRigLockTier() {
        return rigLockTier;
    }

    public void setRigLockTier(int tier) {
        // Clamps into 0..3, e.g. 5 becomes 3 and -1 becomes 0.
        this.rigLockTier = Math.max(0, Math.min(3, tier));
        setChanged();
        // Sends a block update on the server so clients get the new HudLock through getUpdateTag.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The lock tier as the client read it from the update tag.
     */
    private int clientHudLock = 0;

    public int clientHudLock() {
        return clientHudLock;
    }

    public void toggleManualPower() {
        // Switching off sets STANDBY at once; switching on leaves state as it was until the next
        // update sets it.
        this.isOnline = !this.isOnline;
        if (!this.isOnline) this.state = ControllerState.STANDBY;
        setChanged();
    }

    public static void tick(
            net.minecraft.world.level.Level level,
            BlockPos pos,
            BlockState state,
            MiningControllerBlockEntity be
    ) {
        // All rig logic runs on the server only.
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Adding the position hash spreads controllers across the 20 ticks, and floorMod keeps the
        // result non-negative for negative hashes. Example: with hash 3, game time 97 gives 100
        // mod 20 = 0, so the controller runs at 97, 117, 137 and so on.
        if (Math.floorMod(level.getGameTime() + pos.hashCode(), 20) != 0) return;

        // Registers on each run as well as in clearRemoved.
        MiningNetworkRegistry.register(be);

        be.update(serverLevel, pos, state);
    }

    /**
     * Breadth-first walk from the controller along faces that CableFaces.links connects. It
     * rebuilds all cached lists and counts from scratch, sorting each block it reaches by type and
     * ownership.
     */
    private void refreshTopology(net.minecraft.world.level.Level level, BlockPos startPos) {
        long version = MiningNetworkRegistry.topologyVersion();
        long now = level.getGameTime();

        // Skips the walk unless the registry's topology version has moved or 600 ticks have passed
        // since the last full scan.
        if (version == scannedTopologyVersion && now - lastFullScanTick < 600L) return;
        scannedTopologyVersion = version;
        lastFullScanTick = now;

        minerPositions.clear();
        generatorPositions.clear();
        batteryPositions.clear();
        solarPositions.clear();
        cablePositions.clear();
        otherControllers = 0;
        terminalsCount = 0;
        foreignMachines = 0;

        // Co-op members are passed to CoopMath.belongs; the group is null when there is no owner
        // or no team.
        com.solreno.blockbyte.network.MiningTeamManager.Team coop = ownerUuid == null
                ? null
                : com.solreno.blockbyte.network.MiningTeamManager.getTeamForPlayer(ownerUuid);
        Set<UUID> group = coop == null ? null : coop.members;
        // Caps the visited set. Once it reaches this size the loop ends, even with positions still
        // queued, so very large networks are scanned only in part.
        int maxNodes = BlockByteConfig.get().maxNetworkTraversalNodes;

        Set<BlockPos> visited = new HashSet<>();
        java.util.ArrayDeque<BlockPos> queue = new java.util.ArrayDeque<>();
        // Marking the start as visited keeps this controller from being counted as another
        // controller when a linked block leads back to it.
        visited.add(startPos);
        queue.add(startPos);
        while (!queue.isEmpty() && visited.size() < maxNodes) {
            BlockPos current = queue.poll();
            BlockState currentState = level.getBlockState(current);
            for (Direction dir : Direction.values()) {
                BlockPos neighbor = current.relative(dir);
                // Unloaded neighbours are skipped without being marked visited.
                if (visited.contains(neighbor) || !level.isLoaded(neighbor)) continue;
                BlockState neighborState = level.getBlockState(neighbor);
                Block block = neighborState.getBlock();
                if (!CableFaces.links(currentState, dir, neighborState)) continue;

                if (block instanceof DataCableBlock) {
                    cablePositions.add(neighbor);
                    // Each cable reached is refreshed so its block state matches its links.
                    DataCableBlock.refresh(level, neighbor, neighborState, Block.UPDATE_CLIENTS);
                } else if (block instanceof CryptoMinerBlock
                        || block instanceof BasicGeneratorBlock
                        || block instanceof BatteryCabinetBlock
                        || block instanceof SolarPanelBlock
                        || block instanceof MiningControllerBlock) {
                    // A machine with a foreign owner is marked visited, so it is counted only
                    // once, and is not queued.
                    if (!CoopMath.belongs(ownerUuid, OwnedMachine.ownerAt(level, neighbor), group)) {
                        foreignMachines++;
                        visited.add(neighbor);
                        continue;
                    }
                    // Owned machines and terminals are queued like cables, so the walk continues
                    // through them wherever CableFaces.links allows.
                    if (block instanceof CryptoMinerBlock) minerPositions.add(neighbor);
                    else if (block instanceof BasicGeneratorBlock) generatorPositions.add(neighbor);
                    else if (block instanceof BatteryCabinetBlock) batteryPositions.add(neighbor);
                    else if (block instanceof SolarPanelBlock) solarPositions.add(neighbor);
                    else otherControllers++;
                } else if (block instanceof ExchangeTerminalBlock) {
                    terminalsCount++;
                } else continue;
                visited.add(neighbor);
                queue.add(neighbor);
            }
        }
    }

    public void refreshForScreen(net.minecraft.world.level.Level level, BlockPos pos) {
        // Forces a rescan even if the registry version is unchanged.
        scannedTopologyVersion = -1;
        refreshTopology(level, pos);
    }

    /**
     * Runs once per tick cycle: rescans if needed, resolves entities, adopts unowned machines,
     * checks for conflict, sums demand and hashrate, settles power and debt, pays out, then
     * publishes readings and block states.
     */
    private void update(ServerLevel level, BlockPos pos, BlockState blockState) {
        refreshTopology(level, pos);

        List<CryptoMinerBlockEntity> miners = new ArrayList<>();
        // Positions whose block entity is gone or of another type are dropped for this run only,
        // so the counts below reflect what resolved.
        for (BlockPos p : minerPositions) {
            if (level.getBlockEntity(p) instanceof CryptoMinerBlockEntity m) miners.add(m);
        }
        List<BasicGeneratorBlockEntity> generators = new ArrayList<>();
        for (BlockPos p : generatorPositions) {
            if (level.getBlockEntity(p) instanceof BasicGeneratorBlockEntity g) generators.add(g);
        }
        List<BatteryCabinetBlockEntity> batteries = new ArrayList<>();
        for (BlockPos p : batteryPositions) {
            if (level.getBlockEntity(p) instanceof BatteryCabinetBlockEntity b) batteries.add(b);
        }
        List<SolarPanelBlockEntity> panels = new ArrayList<>();
        for (BlockPos p : solarPositions) {
            if (level.getBlockEntity(p) instanceof SolarPanelBlockEntity sp) panels.add(sp);
        }

        solarPanels = panels.size();
        generatorCount = generators.size();
        batteryCount = batteries.size();

        // Machines with no owner that the walk reached are given this controller's owner.
        if (ownerUuid != null) {
            for (CryptoMinerBlockEntity m : miners) if (m.getOwnerUuid() == null) m.setOwnerUuid(ownerUuid);
            for (BasicGeneratorBlockEntity g : generators) if (g.getOwnerUuid() == null) g.setOwnerUuid(ownerUuid);
            for (BatteryCabinetBlockEntity b : batteries) if (b.getOwnerUuid() == null) b.setOwnerUuid(ownerUuid);
            for (SolarPanelBlockEntity sp : panels) if (sp.getOwnerUuid() == null) sp.setOwnerUuid(ownerUuid);
        }

        // A conflict returns before any power draw, payment or payout.
        if (otherControllers > 0) {
            enterConflict(level, pos, blockState, miners);
            return;
        }

        int t1 = 0, t2 = 0, t3 = 0, t4 = 0;
        for (CryptoMinerBlockEntity m : miners) {
            switch (m.getTier()) {
                case 2 -> t2++;
                case 3 -> t3++;
                case 4 -> t4++;
                default -> t1++;
            }
        }
        minersT1 = t1;
        minersT2 = t2;
        minersT3 = t3;
        minersT4 = t4;
        connectedMiners = miners.size();
        double demandWatts = 0.0;
        double rawHash = 0.0;
        double payoutHash = 0.0;
        java.util.Arrays.fill(tierHash, 0.0);
        java.util.Arrays.fill(tierWatts, 0.0);
        // Disabled miners add no demand or hash, but they still count in connectedMiners and the
        // tier counts.
        for (CryptoMinerBlockEntity m : miners) {
            if (!m.isEnabled()) continue;
            demandWatts += m.getPowerWatts();
            double h = m.getHashrate();
            // Clamps out-of-range tiers, e.g. tier 0 goes to index 0 and tier 7 to index 3.
            int ti = Math.max(1, Math.min(4, m.getTier())) - 1;
            tierHash[ti] += h;
            tierWatts[ti] += m.getPowerWatts();
            rawHash += h;
            // Payout hash weights each miner by its multiplier, e.g. 10 MH at 1.5 adds 15.
            payoutHash += h * m.getPayoutMultiplier();
        }

        // Any redstone signal at the controller pauses the rig.
        boolean redstonePaused = level.hasNeighborSignal(pos);
        // With no enabled miners, demand is 0 and the rig stays in STANDBY.
        boolean canOperate = BlockByteConfig.get().enabled
                && isOnline && !redstonePaused && ownerUuid != null && demandWatts > 0.0;

        double stored = 0.0;
        double capacity = 0.0;
        for (BatteryCabinetBlockEntity b : batteries) {
            stored += b.getStoredJoules();
            capacity += b.getCapacityJoules();
        }
        double genWatts = 0.0;
        for (BasicGeneratorBlockEntity g : generators) genWatts += g.getPowerOutputWatts();
        double solarWatts = 0.0;
        for (SolarPanelBlockEntity sp : panels) solarWatts += sp.getOutputWatts();
        double onSiteWatts = solarWatts + genWatts;

        // When the rig cannot operate, the split is computed for zero demand, so the readout shows
        // only supply and surplus.
        var split = PowerMath.split(canOperate ? demandWatts : 0.0, solarWatts, genWatts, stored);

        boolean gridPaid = false;

        double runFraction = 0.0;
        boolean powerPaid = false;

        double gridCostThisSecond = 0.0;

        // Grid price: the current market event's multiplier times the owner's
        // commercial power research multiplier.
        double eventMult = com.solreno.blockbyte.economy.MarketSimulation.getCurrentEvent().powerCostMultiplier
                * (ownerUuid != null ? ResearchManager
                .getCommercialPowerMultiplier(ownerUuid) : 1.0);

        boolean smartGrid = ownerUuid != null
                && ResearchManager.hasSmartGrid(ownerUuid);

        // Pays off earlier debt first, up to the owner's available cash. Example: 250.4 cents
        // pending and 100 in cash pays 100 and leaves 150.4, so inDebt is true.
        if (pendingPowerCents >= 1.0 && ownerUuid != null) {
            long owed = (long) Math.floor(pendingPowerCents);
            long pay = Math.min(owed, MiningPools.availableCash(ownerUuid));
            if (pay > 0 && MiningPools.payBill(ownerUuid, pay)) {
                pendingPowerCents -= pay;
            }
        }
        // Less than one cent is carried as a fraction and does not count as debt.
        boolean inDebt = pendingPowerCents >= 1.0;

        if (canOperate) {
            // Batteries count toward a single second of demand only. Example: demand 1000, solar
            // 300, generators 200 and 400 stored gives 900, which falls short of 1000.
            double offGrid = onSiteWatts + Math.min(stored, demandWatts);
            // While in debt, no grid power is bought; the rig runs only on what it makes and
            // stores.
            if (inDebt) {
                if (offGrid >= demandWatts) {
                    drawOffGrid(batteries, onSiteWatts, demandWatts);
                    runFraction = 1.0;
                    powerPaid = true;
                    state = ControllerState.ONLINE;
                } else if (smartGrid && offGrid > 0.0) {
                    // Smart Grid: instead of stopping, the whole farm is
                    // throttled to what the on-site power and batteries carry.
                    runFraction = Math.min(1.0, offGrid / demandWatts);
                    // E.g. an off-grid supply of 900 against demand of 1000 gives runFraction 0.9
                    // and draws 900.
                    drawOffGrid(batteries, onSiteWatts, demandWatts * runFraction);
                    powerPaid = true;
                    state = ControllerState.THROTTLED;
                } else {
                    // The rig stops, but on-site output still charges the batteries.
                    state = ControllerState.POWER_STARVED;
                    if (onSiteWatts > 0.0) chargeBatteries(batteries, onSiteWatts);
                }
            } else {
                // Whatever solar, generators and batteries cannot cover is bought from the grid.
                double uncovered = drawOffGrid(batteries, onSiteWatts, demandWatts);
                if (uncovered > 0.0) {
                    // The cost is added to pending debt and the whole cents are billed at once; if
                    // payBill fails, the debt stays.
                    gridCostThisSecond = BlockByteConfig.calculatePowerCostCents(uncovered, 1.0, eventMult);
                    pendingPowerCents += gridCostThisSecond;
                    long owed = (long) Math.floor(pendingPowerCents);
                    if (owed > 0 && MiningPools.payBill(ownerUuid, owed)) {
                        pendingPowerCents -= owed;
                    }
                }
                // A bill left unpaid leaves runFraction at 0 and powerPaid false, so nothing is
                // mined this run, even in THROTTLED. Because pendingPowerCents is still at least
                // one cent, the next run takes the in-debt branch.
                if (pendingPowerCents >= 1.0) {
                    state = smartGrid ? ControllerState.THROTTLED : ControllerState.POWER_STARVED;
                    // notifyOwner sends at most once every 1200 ticks.
                    notifyOwner(level, Component.translatable("message.blockbyte.power.unpaid")
                            .withStyle(ChatFormatting.RED));
                } else {
                    runFraction = 1.0;
                    powerPaid = true;
                    gridPaid = true;
                    state = ControllerState.ONLINE;
                }
            }
        } else {
            // Redstone takes precedence in the label; every other reason not to run shows STANDBY.
            state = redstonePaused ? ControllerState.PAUSED : ControllerState.STANDBY;
            if (onSiteWatts > 0.0) chargeBatteries(batteries, onSiteWatts);
        }

        // Ask generators to cover the demand solar can't, plus the free
        // battery space. A generator can refuse the request.
        requestGenerators(generators, Math.max(0.0, (canOperate ? demandWatts : 0.0) - solarWatts),
                capacity - stored - Math.max(0.0, solarWatts - (canOperate ? demandWatts : 0.0)));

        // Mining counts only when the rig may run, its power was covered and some fraction of the
        // farm runs.
        boolean active = canOperate && powerPaid && runFraction > 0.0;

        // Difficulty is computed from unweighted hash even when the rig is idle, so the getter
        // always shows the current value.
        difficulty = MiningMath.controllerDifficulty(rawHash);

        double bbyThisSecond = 0.0;
        if (active) {
            uptimeSeconds++;
            BlockByteConfig cfg = BlockByteConfig.get();
            // Payout-weighted hash, scaled down by throttling and divided by difficulty.
            double effectiveHash = payoutHash * runFraction / difficulty;
            // The steady factor also scales the per-second rate; estimatedBbyPerHour divides it
            // back out.
            bbyThisSecond = MiningMath.bbyPerSecond(effectiveHash, cfg.bbyPerMhPerHour)
                    * BlockByteBank.getHalvingMultiplier()
                    * MiningMath.steadyPayoutFactor(cfg.blockFindsPerHour, cfg.blockFindMinutes);
            double paidThisSecond = bbyThisSecond;
            // One roll per active run; a find adds a burst on top of the steady amount.
            boolean found = BlockFinds.roll(ownerUuid, level.getRandom().nextDouble());
            if (found) paidThisSecond += BlockFinds.burst(bbyThisSecond);
            lifetimeBbyMined += paidThisSecond;
            recentEarnings.add(level.getGameTime(), earningsWindowTicks(), paidThisSecond);

            // Network work uses raw hash, not the payout-weighted figure.
            BlockByteBank.addNetworkWork(rawHash * runFraction / difficulty);

            // Pooled owners hand the whole payout to the pool; solo owners are credited directly
            // below.
            if (MiningPools.isPooled(ownerUuid)) {
                MiningPools.contribute(ownerUuid, paidThisSecond, effectiveHash);
            } else {
                // Credits only whole micro-BBY and carries the rest. Example: 0.0000034567 credits
                // 0.000003 and keeps 0.0000004567 for the next run.
                fractionalBby += paidThisSecond;
                if (fractionalBby >= 1e-6) {
                    BigDecimal delta = BigDecimal.valueOf(fractionalBby).setScale(6, RoundingMode.FLOOR);
                    if (delta.signum() > 0) {
                        fractionalBby -= delta.doubleValue();
                        BlockByteBank.addBby(ownerUuid, delta);
                        StatsManager.addMined(ownerUuid, delta.doubleValue());
                    }
                }
            }
            if (found) {
                BlockFinds.celebrate(level, pos, ownerUuid, paidThisSecond - bbyThisSecond);
            }

            // XP is based on the steady rate and leaves out any find burst.
            awardMiningXp(bbyThisSecond);
            StatsManager.notePeakHashrate(ownerUuid, rawHash * runFraction);
        }

        // Reported on every run that reaches this point, active or not.
        com.solreno.blockbyte.economy.MarketSimulation.noteCrisisMining(
                ownerUuid, active, state == ControllerState.POWER_STARVED);

        // Onboarding steps are marked once the owner has any connected miner, and the running step
        // only while mining.
        if (ownerUuid != null && !miners.isEmpty()) {
            StatsManager.markStep(ownerUuid, OnboardingPayload.PLACE_CONTROLLER | OnboardingPayload.CONNECT_MINER);
            if (active) StatsManager.markStep(ownerUuid, OnboardingPayload.MINER_RUNNING);
        }

        setChanged();

        syncHud(level, pos, blockState);

        // Published readings are set after syncHud; they are what the getters return until the
        // next update.
        currentHashrate = active ? rawHash * runFraction : 0.0;
        currentPowerWatts = canOperate ? demandWatts : 0.0;
        connectedGeneratorWatts = genWatts;
        connectedSolarWatts = solarWatts;
        powerNeed = split.demand();
        powerSolar = split.solar();
        powerGen = split.generators();
        powerBattery = split.battery();
        powerSurplus = split.surplus();
        // Grid watts show as drawn only when paid; otherwise the same share is reported as
        // missing.
        powerGrid = gridPaid ? split.grid() : 0.0;
        powerMissing = gridPaid ? 0.0 : split.grid();
        // When throttled, missing is the demand left idle, e.g. 1000 * (1 - 0.9) = 100.
        if (canOperate && runFraction > 0.0 && runFraction < 1.0) {
            powerMissing = demandWatts * (1.0 - runFraction);
        }
        // Re-summed after the draws and charges above, so it reflects charge after this run,
        // unlike stored.
        connectedBatteryJoules = batteries.stream().mapToDouble(BatteryCabinetBlockEntity::getStoredJoules).sum();
        connectedBatteryCapacity = capacity;

        // Hourly estimate without the steady factor, e.g. 0.01 BBY per second with a factor of 0.5
        // gives 0.01 * 3600 / 0.5 = 72.
        estimatedBbyPerHour = bbyThisSecond * 3600
                / MiningMath.steadyPayoutFactor(
                        BlockByteConfig.get().blockFindsPerHour, BlockByteConfig.get().blockFindMinutes);
        // Zero whenever no grid power was bought this run, including while in debt.
        estimatedPowerCostPerHourCents = gridCostThisSecond * 3600;

        // Writes the block state only when it differs, which also clears a CONFLICT left by an
        // earlier run.
        if (blockState.getValue(MiningControllerBlock.ACTIVE) != active
                || blockState.getValue(MiningControllerBlock.CONFLICT)) {
            level.setBlock(pos, blockState.setValue(MiningControllerBlock.ACTIVE, active)
                    .setValue(MiningControllerBlock.CONFLICT, false), Block.UPDATE_CLIENTS);
        }
        for (CryptoMinerBlockEntity m : miners) {
            BlockState ms = m.getBlockState();
            // A miner shows as active only if the rig is active and that miner is enabled.
            boolean minerActive = active && m.isEnabled();
            if (ms.getBlock() instanceof CryptoMinerBlock
                    && ms.getValue(CryptoMinerBlock.ACTIVE) != minerActive) {
                level.setBlock(m.getBlockPos(), ms.setValue(CryptoMinerBlock.ACTIVE, minerActive), Block.UPDATE_CLIENTS);
            }
        }
        setCablesActive(level, active);
    }

    /**
     * onSiteWatts is whatever on-site supply the caller passes, solar plus generators here. Any
     * excess charges batteries. Batteries discharge in list order, and the return value is the
     * demand left uncovered, never negative.
     */
    private static double drawOffGrid(List<BatteryCabinetBlockEntity> batteries, double onSiteWatts, double demand) {
        if (onSiteWatts >= demand) {
            // Demand is met by on-site supply alone, and the excess goes into the batteries.
            chargeBatteries(batteries, onSiteWatts - demand);
            return 0.0;
        }
        double deficit = demand - onSiteWatts;
        for (BatteryCabinetBlockEntity b : batteries) {
            if (deficit <= 0.0) break;
            // discharge returns what a battery delivered, e.g. a deficit of 500 with batteries
            // giving 200 then 300 ends at 0.
            deficit -= b.discharge(deficit);
        }
        // Clamped at zero in case a discharge reports more than was asked.
        return Math.max(0.0, deficit);
    }

    private static void chargeBatteries(List<BatteryCabinetBlockEntity> batteries, double joules) {
        for (BatteryCabinetBlockEntity b : batteries) {
            if (joules <= 0.0) break;
            // charge returns what a battery accepted; batteries fill in list order until the
            // amount is used up.
            joules -= b.charge(joules);
        }
    }

    /**
     * Asks generators in list order until their combined rated watts reach the need. Refused
     * requests add nothing, e.g. a need of 700 with 500 W generators asks the first two and stops
     * at 1000.
     */
    private static void requestGenerators(List<BasicGeneratorBlockEntity> generators, double demandWatts,
            double batterySpaceJoules) {
        // A negative battery space, which occurs when solar surplus exceeds free capacity, adds
        // nothing.
        double needed = demandWatts + Math.max(0.0, batterySpaceJoules);
        double planned = 0.0;
        for (BasicGeneratorBlockEntity g : generators) {
            if (planned >= needed) break;
            if (g.requestPower()) planned += g.getRatedWatts();
        }
    }

    /**
     * update calls awardMiningXp only while active, so this counts active runs rather than elapsed
     * time.
     */
    private int xpSeconds = 0;
    private double xpValueAccumulator = 0.0;

    /**
     * Grants mining XP once a minute: value-proportional credit from BBY
     * mined at the current price, capped by config.
     */
    private void awardMiningXp(double bbyPerSecond) {
        xpValueAccumulator += bbyPerSecond
                * com.solreno.blockbyte.economy.MarketSimulation.getCurrentPrice();
        if (++xpSeconds >= 60) {
            int cap = BlockByteConfig.get().miningXpPerMinuteCap;
            // E.g. an accumulator of 37 gives round(7.4) = 7, which a cap of 5 cuts to 5. A
            // positive cap grants at least 1 even for zero value.
            long xp = Math.min(cap, Math.max(1, Math.round(xpValueAccumulator / 5.0)));
            // A cap of 0 or below turns mining XP off, but the counters still reset.
            if (cap > 0 && ownerUuid != null) {
                ResearchManager.addXp(
                        ownerUuid, xp, Component.translatable("message.blockbyte.xp_reason.mining"));
            }
            xpSeconds = 0;
            xpValueAccumulator = 0.0;
        }
    }

    /**
     * Starts far in the past so the first message goes out at once.
     */
    private long lastNotifyTick = -100_000L;

    private void notifyOwner(ServerLevel level, Component msg) {
        // At most one message per 1200 ticks, and only to an owner who is online.
        if (ownerUuid == null || level.getGameTime() - lastNotifyTick < 1200L) return;
        lastNotifyTick = level.getGameTime();
        ServerPlayer p = level.getServer().getPlayerList().getPlayer(ownerUuid);
        if (p != null) p.sendOverlayMessage(msg);
    }

    /**
     * Clears mining and power readings and turns off the controller, miners and cables. Debt,
     * batteries, generators and earnings are left alone, and the battery readings keep their
     * previous values.
     */
    private void enterConflict(ServerLevel level, BlockPos pos, BlockState blockState,
                               List<CryptoMinerBlockEntity> miners) {
        this.state = ControllerState.CONFLICT;
        this.currentHashrate = 0;
        currentPowerWatts = connectedGeneratorWatts = connectedSolarWatts = powerSurplus = powerMissing = 0;
        powerGrid = powerBattery = powerGen = powerSolar = powerNeed = 0;
        connectedMiners = minersT4 = minersT3 = minersT2 = minersT1 = 0;
        java.util.Arrays.fill(tierHash, 0.0);
        java.util.Arrays.fill(tierWatts, 0.0);
        this.estimatedBbyPerHour = 0;
        this.estimatedPowerCostPerHourCents = 0;
        // Writes the block state only when it is not already inactive and in conflict.
        if (blockState.getValue(MiningControllerBlock.ACTIVE) || !blockState.getValue(MiningControllerBlock.CONFLICT)) {
            level.setBlock(pos, blockState.setValue(MiningControllerBlock.ACTIVE, false)
                    .setValue(MiningControllerBlock.CONFLICT, true), Block.UPDATE_CLIENTS);
        }

        for (CryptoMinerBlockEntity m : miners) {
            BlockState ms = m.getBlockState();
            if (ms.getBlock() instanceof CryptoMinerBlock && ms.getValue(CryptoMinerBlock.ACTIVE)) {
                level.setBlock(m.getBlockPos(), ms.setValue(CryptoMinerBlock.ACTIVE, false), Block.UPDATE_CLIENTS);
            }
        }

        setCablesActive(level, false);
        syncHud(level, pos, blockState);
    }

    /**
     * Sends a block update only when the HUD value changed, e.g. from ONLINE to THROTTLED.
     */
    private void syncHud(ServerLevel level, BlockPos pos, BlockState blockState) {
        int hud = hudState();
        if (hud != syncedHudState) {
            syncedHudState = hud;
            level.sendBlockUpdated(pos, blockState, blockState, Block.UPDATE_CLIENTS);
        }
    }

    private void setCablesActive(net.minecraft.world.level.Level level, boolean active) {
        // Uses the cables from the last scan and checks that each is still a cable before setting
        // its state.
        for (BlockPos cablePos : cablePositions) {
            BlockState cs = level.getBlockState(cablePos);
            if (cs.getBlock() instanceof DataCableBlock && cs.getValue(DataCableBlock.ACTIVE) != active) {
                level.setBlock(cablePos, cs.setValue(DataCableBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * BBY earned solo but not yet credited, always below what the next run would round up to a
     * micro-BBY.
     */
    private double fractionalBby = 0.0;
    private double difficulty = 1.0;
    private double estimatedBbyPerHour = 0;
    private double estimatedPowerCostPerHourCents = 0;
    /**
     * Grid cost owed in cents, including fractions; saved under FractionalPowerCents.
     */
    private double pendingPowerCents = 0.0;

    private long uptimeSeconds = 0;
    private double lifetimeBbyMined = 0.0;

    /** Rolling ledger of this rig's recent take. */
    private final com.solreno.blockbyte.economy.HeistMath.RecentEarnings
            recentEarnings = new com.solreno.blockbyte.economy.HeistMath.RecentEarnings();

    /** Lock tier, clamped to 0..3. */
    private int rigLockTier = 0;

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        OwnedMachine.writeOwner(output, ownerUuid);
        output.putString("NetworkName", networkName);
        output.putBoolean("IsOnline", this.isOnline);
        output.putDouble("FractionalBby", fractionalBby);
        output.putDouble("FractionalPowerCents", pendingPowerCents);
        output.putLong("UptimeSeconds", uptimeSeconds);
        output.putDouble("LifetimeBbyMined", lifetimeBbyMined);
        // Marks the save as using the current BBY scale; loadAdditional rescales saves without
        // this value.
        output.putInt("BbyScale", 1000);
        output.putInt("RigLock", rigLockTier);
        // The earnings ledger is stored as comma-separated doubles.
        StringBuilder recent = new StringBuilder();
        for (double d : recentEarnings.save()) {
            if (recent.length() > 0) recent.append(',');
            recent.append(d);
        }
        output.putString("HeistRecent", recent.toString());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // An update tag from the server carries HudState; the client keeps only the HUD fields and
        // returns before the saved fields are read.
        if (input.getInt("HudState").isPresent()) {
            clientHudState = input.getIntOr("HudState", -2);
            clientHudLock = input.getIntOr("HudLock", 0);
            return;
        }
        ownerUuid = OwnedMachine.readOwner(input);
        networkName = input.getStringOr("NetworkName", "Main Facility Grid");
        isOnline = input.getBooleanOr("IsOnline", true);
        // Negative saved amounts are clamped to zero.
        fractionalBby = Math.max(0.0, input.getDoubleOr("FractionalBby", 0.0));
        pendingPowerCents = Math.max(0, input.getDoubleOr("FractionalPowerCents", 0.0));
        uptimeSeconds = input.getLongOr("UptimeSeconds", 0L);
        lifetimeBbyMined = input.getDoubleOr("LifetimeBbyMined", 0.0);
        rigLockTier = Math.max(0, Math.min(3, input.getIntOr("RigLock", 0)));
        String recent = input.getStringOr("HeistRecent", "");
        if (!recent.isEmpty()) {
            try {
                // Any part that does not parse drops the whole ledger, handled in the catch below.
                String[] parts = recent.split(",");
                double[] data = new double[parts.length];
                for (int i = 0; i < parts.length; i++) data[i] = Double.parseDouble(parts[i]);
                recentEarnings.load(data);
            } catch (NumberFormatException ignored) {
                recentEarnings.load(null); // a mangled save starts the ledger fresh
            }
        }
        // Saves without scale 1000 have both BBY amounts multiplied by 1000, e.g. 2.5 becomes
        // 2500. The next save writes 1000, so this happens only once.
        if (input.getIntOr("BbyScale", 1) != 1000) {
            fractionalBby *= 1000.0;
            lifetimeBbyMined *= 1000.0;
        }
        // Forces a full rescan on the first update after loading.
        scannedTopologyVersion = -1;
    }
}

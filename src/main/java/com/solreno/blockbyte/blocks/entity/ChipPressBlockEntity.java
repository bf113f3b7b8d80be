/*
 * Runs a three-slot press that turns one input item per cycle into the item its recipe maps to,
 * spending one hydraulic stroke per cycle from a pool refilled by burning fuel. The static tick
 * does all the work on the server: it refills strokes only when a press is possible, advances
 * progress, adds results to the output slot, optionally pushes output to neighbours, and keeps the
 * block's ACTIVE property in step. Players go through the pull, load and collect methods, while
 * automation goes through the face rules; both read and write the same three stack fields. Clients
 * receive only a HUD status and ready count, which loadAdditional stores apart from the saved
 * machine state.
 */
package com.solreno.blockbyte.blocks.entity;

import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.blocks.ChipPressBlock;
import com.solreno.blockbyte.blocks.OwnedMachine;
import com.solreno.blockbyte.economy.ChipPressRecipes;
import com.solreno.blockbyte.progression.ResearchManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Hydraulic Chip Press. Fuel becomes hydraulic strokes, each stroke presses
 * one input item into its recipe output. The bottom face drains output and
 * spent buckets.
 */
public class ChipPressBlockEntity extends BlockEntity implements WorldlyContainer, OwnedMachine {

    /** 0 material input, 1 fuel, 2 output only. */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_OUTPUT = 2;

    /**
     * These fields are the slots themselves, and getItem returns these instances, so growing or
     * shrinking a returned stack changes the slot in place; mergeInto and removeItem rely on that.
     */
    private ItemStack inputItem = ItemStack.EMPTY;
    private ItemStack fuel = ItemStack.EMPTY;
    private ItemStack output = ItemStack.EMPTY;

    /**
     * Presses left before more fuel must be burned; one coal adds 16, so it covers 16 presses.
     */
    private int hydraulicStrokes = 0;
    /**
     * Ticks gathered toward the current press; reset to 0 on each press and drained while idle.
     */
    private int progressTicks = 0;
    /**
     * While null, no research is read: a cycle takes 40 ticks and auto eject never runs.
     */
    private UUID ownerUuid = null;

    @Override
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    @Override
    public void setOwnerUuid(UUID owner) {
        this.ownerUuid = owner;
        setChanged();
    }

    public ChipPressBlockEntity(BlockPos pos, BlockState state) {
        super(BlockByteBlocks.CHIP_PRESS_ENTITY, pos, state);
    }

    public ItemStack getFuel() {
        return fuel;
    }

    public ItemStack getInputItem() {
        return inputItem;
    }

    public ItemStack getOutput() {
        return output;
    }

    public int getHydraulicStrokes() {
        return hydraulicStrokes;
    }

    /**
     * Ticks one press cycle takes. 40 without an owner; otherwise decided by
     * the owner's research.
     */
    public int getCycleTicks() {
        return ownerUuid != null ? ResearchManager.getChipPressCycleTicks(ownerUuid) : 40;
    }

    /** Progress toward the next press as 0-100%, for the HUD. */
    public int getProgress() {
        // Integer percent, e.g. 30 ticks of a 40-tick cycle gives 30*100/40 = 75; max(1, ...)
        // avoids dividing by a zero cycle length, and min caps the value at 100 when a shorter
        // cycle leaves more ticks than it needs.
        return Math.min(100, progressTicks * 100 / Math.max(1, getCycleTicks()));
    }

    public void setFuel(ItemStack stack) {
        this.fuel = stack;
        this.setChanged();
    }

    /** What a glance at the press should say to the player. */
    public enum HudStatus { IDLE, PRESSING, NO_FUEL, FULL }

    public HudStatus status() {
        // Checks run in order, so a press with no recipe result, including an empty input, reports
        // IDLE even without fuel, and FULL outranks NO_FUEL; NO_FUEL means no banked strokes and a
        // fuel slot worth zero, such as empty or holding a spent bucket.
        ItemStack result = getRecipeResult(inputItem);
        if (result.isEmpty()) return HudStatus.IDLE;
        if (!canInsertOutput(result)) return HudStatus.FULL;
        if (hydraulicStrokes <= 0 && getFuelStrokes(fuel.getItem()) <= 0) return HudStatus.NO_FUEL;
        return HudStatus.PRESSING;
    }

    /** Last status/ready count pushed to clients, so a change resends the block. */
    private int syncedHud = -1;

    /** Client copies of the server HUD state, refreshed from the update packet. */
    private int hudStatus = -1;
    private int hudReady = 0;

    public int hudStatus() {
        return hudStatus;
    }

    public int hudReady() {
        return hudReady;
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive only the two HUD fields, not
        // the slots.
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // These key names must match loadAdditional, which treats the presence of HudPressStatus
        // as the sign of an update tag.
        tag.putInt("HudPressStatus", status().ordinal());
        tag.putInt("HudPressReady", output.getCount());
        return tag;
    }

    // --- server ticking ----------------------------------------------------

    public static void tick(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, ChipPressBlockEntity press) {
        // Clients only read the HUD values delivered by update packets.
        if (level.isClientSide()) return;

        // Once a second, resend the block when the HUD status or the ready
        // count has changed since the last send.
        if (Math.floorMod(level.getGameTime() + pos.hashCode(), 20L) == 0) {
            // The status ordinal (0-3) fits the low two bits and the output count sits above it,
            // e.g. PRESSING (1) with 5 ready gives 1 | 20 = 21.
            int key = press.status().ordinal() | (press.output.getCount() << 2);
            if (key != press.syncedHud) {
                press.syncedHud = key;
                level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
            }
        }

        ItemStack resultStack = getRecipeResult(press.inputItem);
        // A press needs a recipe result and room for it in the output slot.
        boolean canProcess = !resultStack.isEmpty() && press.canInsertOutput(resultStack);

        // Fuel burns only when the pool is empty and a press could happen, so nothing is burned
        // while idle or while the output is full.
        if (press.hydraulicStrokes <= 0 && canProcess && !press.fuel.isEmpty()) {
            int strokesPerFuel = getFuelStrokes(press.fuel.getItem());

            if (strokesPerFuel > 0) {
                press.hydraulicStrokes += strokesPerFuel;
                // A lava bucket is swapped for an empty bucket that stays in the fuel slot; it is
                // worth no strokes and holds the slot until returnEmptyBucket or the bottom face
                // takes it.
                if (press.fuel.is(net.minecraft.world.item.Items.LAVA_BUCKET)) {
                    press.fuel = new ItemStack(net.minecraft.world.item.Items.BUCKET);
                } else {
                    press.fuel.shrink(1);
                }
                press.setChanged();
            }
        }

        // Also drives the ACTIVE property set at the end of the tick.
        boolean isWorking = press.hydraulicStrokes > 0 && canProcess;

        if (isWorking) {
            press.progressTicks++;

            // The cycle length is read each tick, so a research change applies mid-cycle; if it
            // drops to or below the current progress the press finishes on this tick.
            if (press.progressTicks >= press.getCycleTicks()) {
                press.progressTicks = 0;
                // The output grows by the result count; canInsertOutput already confirmed the same
                // item and enough room.
                press.hydraulicStrokes = Math.max(0, press.hydraulicStrokes - 1);
                press.inputItem.shrink(1);

                if (press.output.isEmpty()) {
                    press.output = resultStack.copy();
                } else {
                    press.output.grow(resultStack.getCount());
                }

                press.setChanged();
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.PISTON_CONTRACT, net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 0.9f);
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.ANVIL_LAND, net.minecraft.sounds.SoundSource.BLOCKS, 0.3f, 1.8f);
                if (level instanceof net.minecraft.server.level.ServerLevel sl) {
                    sl.sendParticles(
                        net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        pos.getX() + 0.5, pos.getY() + 0.75, pos.getZ() + 0.5,
                        4, 0.1, 0.1, 0.1, 0.02
                    );
                    sl.sendParticles(
                        net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                        pos.getX() + 0.5, pos.getY() + 0.65, pos.getZ() + 0.5,
                        6, 0.15, 0.1, 0.15, 0.05
                    );
                }
            }
        } else if (press.progressTicks > 0) {
            // Idle progress drains two per tick, e.g. 30 ticks falls to 0 after 15 idle ticks;
            // resuming continues from what remains.
            press.progressTicks = Math.max(0, press.progressTicks - 2);
        }

        // Auto eject: with the upgrade, push finished output into neighbouring
        // containers every half second.
        if (!press.output.isEmpty() && level.getGameTime() % 10L == 0 && press.ownerUuid != null
                && ResearchManager.hasAutoEject(press.ownerUuid)) {
            press.autoEject(level, pos);
        }

        // hasProperty skips states without ACTIVE, and the write happens only when the value
        // differs, so a steady press causes no block updates.
        if (state.hasProperty(ChipPressBlock.ACTIVE)
                && state.getValue(ChipPressBlock.ACTIVE) != isWorking) {
            level.setBlock(pos, state.setValue(ChipPressBlock.ACTIVE, isWorking), Block.UPDATE_CLIENTS);
        }
    }

    /** Checked in priority order when auto ejecting. */
    private static final Direction[] EJECT_ORDER = {
        Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP
    };

    /** Moves as much of {@link #output} as the neighbours accept; any overflow stays. */
    private void autoEject(net.minecraft.world.level.Level level, BlockPos pos) {
        for (Direction dir : EJECT_ORDER) {
            Container target =
                net.minecraft.world.level.block.entity.HopperBlockEntity.getContainerAt(level, pos.relative(dir));
            // Skips gaps with no container and the press itself.
            if (target == null || target == this) continue;
            ItemStack before = output.copy();
            // addItem works on a copy, so output is replaced only when something moved;
            // dir.getOpposite() is the target's face toward the press, e.g. a container below is
            // filled through its UP face.
            ItemStack remaining = net.minecraft.world.level.block.entity.HopperBlockEntity.addItem(
                this, target, output.copy(), dir.getOpposite());
            if (remaining.getCount() != before.getCount()) {
                output = remaining;
                setChanged();
                target.setChanged();
                // Once empty, stop; otherwise the remainder is offered to the next direction.
                if (output.isEmpty()) return;
            }
        }
    }

    // --- recipes -------------------------------------------------------------

    public static int getFuelStrokes(net.minecraft.world.item.Item item) {
        // Strokes per single fuel item, with 0 meaning not fuel, which every fuel acceptance check
        // relies on; a coal block's 160 equals ten coal at 16 each.
        if (item == net.minecraft.world.item.Items.COAL || item == net.minecraft.world.item.Items.CHARCOAL) return 16;
        if (item == net.minecraft.world.item.Items.COAL_BLOCK) return 160;
        if (item == net.minecraft.world.item.Items.REDSTONE) return 8;
        if (item == net.minecraft.world.item.Items.REDSTONE_BLOCK) return 80;
        if (item == net.minecraft.world.item.Items.LAVA_BUCKET) return 200;
        return 0;
    }

    public static boolean isPressable(ItemStack stack) {
        return !getRecipeResult(stack).isEmpty();
    }

    /** Input to output items, lazily resolved from {@link ChipPressRecipes}. */
    private static java.util.Map<net.minecraft.world.item.Item, net.minecraft.world.item.Item> recipeItems;

    public static ItemStack getRecipeResult(ItemStack input) {
        // Empty input returns before the map is built.
        if (input.isEmpty()) return ItemStack.EMPTY;
        if (recipeItems == null) {
            java.util.Map<net.minecraft.world.item.Item, net.minecraft.world.item.Item> resolved = new java.util.HashMap<>();
            // Each recipe is a pair of identifier strings; a pair is dropped when either id
            // resolves to no registered item.
            ChipPressRecipes.RECIPES.forEach((in, out) -> BuiltInRegistries.ITEM.getOptional(Identifier.parse(in))
                .ifPresent(i -> BuiltInRegistries.ITEM.getOptional(Identifier.parse(out)).ifPresent(o -> resolved.put(i, o))));
            // Built once on first use and stored as an unmodifiable map.
            recipeItems = java.util.Map.copyOf(resolved);
        }
        net.minecraft.world.item.Item out = recipeItems.get(input.getItem());
        // A fresh stack of one item per call, so callers may change it.
        return out == null ? ItemStack.EMPTY : new ItemStack(out);
    }

    public boolean canInsertOutput(ItemStack result) {
        if (output.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(output, result)) return false;
        // E.g. 63 of max 64 plus a result of 1 gives 64 and is accepted; at 64 the next result is
        // refused and status reports FULL.
        return output.getCount() + result.getCount() <= output.getMaxStackSize();
    }

    /**
     * Moves as much of {@code from} into slot {@code slot} as fits, shrinking
     * the source stack. Never overwrites a slot holding a different item.
     */
    public boolean mergeInto(int slot, ItemStack from) {
        ItemStack current = getItem(slot);
        if (current.isEmpty()) {
            // split(count) moves the whole source stack into the slot and leaves the source empty;
            // the item is not checked here, so callers filter first.
            setItem(slot, from.split(from.getCount()));
            return true;
        }
        if (ItemStack.isSameItemSameComponents(current, from)
            && current.getCount() < current.getMaxStackSize()) {
            // Fills only up to the stack limit, e.g. 60 of 64 with 10 offered moves 4, leaving 64
            // in the slot and 6 in the source; a partial move still returns true.
            int transfer = Math.min(current.getMaxStackSize() - current.getCount(), from.getCount());
            current.grow(transfer);
            from.shrink(transfer);
            setChanged();
            return true;
        }
        return false;
    }

    private boolean pullFromPlayer(net.minecraft.world.entity.player.Player player, int slot,
                                   java.util.function.Predicate<ItemStack> accepts) {
        // Scans from player slot 0 and stops at the first stack that moves anything, so one call
        // loads from one player slot at most.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && accepts.test(stack) && mergeInto(slot, stack)) {
                return true;
            }
        }
        return false;
    }

    /** Returns a parked empty bucket before accepting new fuel. */
    public boolean loadFuelFromPlayer(net.minecraft.world.entity.player.Player player) {
        // Run before the pull, both so the fuel slot is free for new fuel and so the || below
        // cannot skip it; true if either step did something.
        boolean bucket = returnEmptyBucket(player);
        return pullFromPlayer(player, SLOT_FUEL, s -> getFuelStrokes(s.getItem()) > 0) || bucket;
    }

    /** Empty buckets park in the fuel slot after pouring lava; hand one back. */
    public boolean returnEmptyBucket(net.minecraft.world.entity.player.Player player) {
        if (!fuel.is(net.minecraft.world.item.Items.BUCKET)) return false;
        ItemStack bucket = fuel;
        fuel = ItemStack.EMPTY;
        // When the inventory has no room, the bucket drops at the press.
        if (!player.getInventory().add(bucket) && getLevel() != null) {
            Block.popResource(getLevel(), worldPosition, bucket);
        }
        setChanged();
        return true;
    }

    public boolean insertItemFromPlayer(net.minecraft.world.entity.player.Player player) {
        return pullFromPlayer(player, SLOT_INPUT, ChipPressBlockEntity::isPressable);
    }

    /** Moves the output stack into the player's inventory; returns whether anything was taken. */
    public boolean collectOutputToPlayer(net.minecraft.world.entity.player.Player player) {
        // Lava pours leave an empty bucket parked in the fuel slot; empty the
        // slot alongside output so one interaction collects everything.
        boolean bucket = returnEmptyBucket(player);
        // With no output, the result reports only whether a bucket was returned.
        if (output.isEmpty()) return bucket;
        ItemStack out = output;
        output = ItemStack.EMPTY;
        // Output that does not fit in the inventory drops at the press.
        if (!player.getInventory().add(out) && getLevel() != null) {
            Block.popResource(getLevel(), worldPosition, out);
        }
        setChanged();
        return true;
    }

    // --- automation ----------------------------------------------------------

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Top reaches only the input, bottom the output and the fuel slot (for spent buckets),
        // every side only the fuel slot.
        if (side == Direction.UP) return new int[]{SLOT_INPUT};
        if (side == Direction.DOWN) return new int[]{SLOT_OUTPUT, SLOT_FUEL};
        return new int[]{SLOT_FUEL};
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction dir) {
        if (slot == SLOT_INPUT && dir == Direction.UP) return isPressable(stack);
        // Fuel enters through the four sides, never the top or bottom.
        if (slot == SLOT_FUEL && dir != Direction.DOWN && dir != Direction.UP) {
            return getFuelStrokes(stack.getItem()) > 0;
        }
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) {
        if (slot == SLOT_OUTPUT && dir == Direction.DOWN) return true;
        // A spent bucket can be extracted through the bottom face.
        return slot == SLOT_FUEL && dir == Direction.DOWN
            && stack.is(net.minecraft.world.item.Items.BUCKET);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // The output slot refuses every insertion; only the press fills it.
        return switch (slot) {
            case SLOT_INPUT -> isPressable(stack);
            case SLOT_FUEL -> getFuelStrokes(stack.getItem()) > 0;
            default -> false;
        };
    }

    @Override
    public int getContainerSize() {
        return 3;
    }

    @Override
    public boolean isEmpty() {
        return inputItem.isEmpty() && fuel.isEmpty() && output.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return switch (slot) {
            case SLOT_INPUT -> inputItem;
            case SLOT_FUEL -> fuel;
            case SLOT_OUTPUT -> output;
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack target = getItem(slot);
        if (target.isEmpty()) return ItemStack.EMPTY;
        // split shrinks the slot's stack in place, since getItem returned the field itself.
        ItemStack split = target.split(amount);
        setChanged();
        return split;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        // Returns the old instance after the slot is emptied.
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        switch (slot) {
            case SLOT_INPUT -> inputItem = stack;
            case SLOT_FUEL -> fuel = stack;
            case SLOT_OUTPUT -> output = stack;
            default -> {
                // Unknown slot numbers are ignored and nothing is marked changed.
                return;
            }
        }
        setChanged();
    }

    @Override
    public boolean stillValid(net.minecraft.world.entity.player.Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        inputItem = ItemStack.EMPTY;
        fuel = ItemStack.EMPTY;
        output = ItemStack.EMPTY;
    }

    // --- persistence ---------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);

        out.putInt("HydraulicStrokes", hydraulicStrokes);
        out.putInt("ProgressTicks", progressTicks);
        OwnedMachine.writeOwner(out, ownerUuid);
        // Empty slots are not written; readSlot then finds no key and yields EMPTY.
        if (!inputItem.isEmpty()) out.store("Input", ItemStack.CODEC, inputItem);
        if (!fuel.isEmpty()) out.store("Fuel", ItemStack.CODEC, fuel);
        if (!output.isEmpty()) out.store("Output", ItemStack.CODEC, output);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);

        // An update tag carries only the HUD fields: take those and leave the
        // machine state untouched.
        if (in.getInt("HudPressStatus").isPresent()) {
            hudStatus = in.getIntOr("HudPressStatus", -1);
            // Negative ready counts are clamped to 0.
            hudReady = Math.max(0, in.getIntOr("HudPressReady", 0));
            return;
        }

        // Negative saved values are clamped to 0.
        hydraulicStrokes = Math.max(0, in.getIntOr("HydraulicStrokes", 0));
        progressTicks = Math.max(0, in.getIntOr("ProgressTicks", 0));
        ownerUuid = OwnedMachine.readOwner(in);
        // Each slot accepts the codec form or the older id and count pair.
        inputItem = readSlot(in, "Input", "InputId", "InputCount");
        fuel = readSlot(in, "Fuel", "FuelId", "FuelCount");
        output = readSlot(in, "Output", "OutputId", "OutputCount");
    }

    private static ItemStack readSlot(ValueInput in, String key, String legacyId, String legacyCount) {
        // A stored codec stack wins; the id and count keys are read only when it is absent.
        java.util.Optional<ItemStack> stack = in.read(key, ItemStack.CODEC);
        if (stack.isPresent()) return stack.get();

        String id = in.getStringOr(legacyId, "");
        int count = in.getIntOr(legacyCount, 0);
        Identifier rl = id.isEmpty() ? null : Identifier.tryParse(id);
        // A blank or unparsable id, or a count of zero or less, gives an empty slot, as does an id
        // with no registered item.
        if (rl == null || count <= 0) return ItemStack.EMPTY;
        return BuiltInRegistries.ITEM.getOptional(rl)
            .map(item -> new ItemStack(item, count))
            .orElse(ItemStack.EMPTY);
    }
}

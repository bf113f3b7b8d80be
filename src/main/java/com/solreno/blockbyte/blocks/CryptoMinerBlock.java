/*
 * Defines a machine block that faces horizontally and holds a CryptoMinerBlockEntity. It ticks
 * that entity only on the server and links the entity's life to the world around it. Placing the
 * block claims it and, for a player placer, enables the rig. Adding or removing a miner
 * invalidates the mining network topology so the network is rebuilt. A held kit, thermal gel or
 * upgrade module goes through useItemOn, which checks access, research and the one-per-rig rule
 * before changing the entity. Any other item falls to useWithoutItem, which either ejects modules
 * or opens the miner screen, while animateTick shows tier-based effects whenever ACTIVE is true.
 */
package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.blocks.entity.CryptoMinerBlockEntity;
import com.solreno.blockbyte.economy.RigUpgradeMath;
import com.solreno.blockbyte.items.MaintenanceKitItem;
import com.solreno.blockbyte.items.SalvageItem;
import com.solreno.blockbyte.items.UpgradeModuleItem;
import com.solreno.blockbyte.network.AccessControl;
import com.solreno.blockbyte.network.MiningNetworkRegistry;
import com.solreno.blockbyte.network.ServerPayloadHandlers;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.progression.ResearchNode;
import com.solreno.blockbyte.registry.BlockByteComponents;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

public class CryptoMinerBlock extends BaseEntityBlock {
    /**
     * simpleCodec is given a function of Properties alone, so it resolves to the one-argument
     * constructor, and a block built from this codec always has tier 1.
     */
    public static final MapCodec<CryptoMinerBlock> CODEC = simpleCodec(CryptoMinerBlock::new);
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Read only by animateTick in this class; particles and hum appear only while it is true.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /**
     * Chooses the exhaust particle and the hum pitch in animateTick: 4 gives portal particles, 3
     * gives snowflakes, and any other value gives smoke.
     */
    private final int tier;

    public CryptoMinerBlock(Properties properties, int tier) {
        super(properties);
        this.tier = tier;
        // Every miner starts facing north and inactive; getStateForPlacement then replaces FACING
        // from the placer.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    public CryptoMinerBlock(Properties properties) {
        this(properties, 1);
    }

    @Override
    protected MapCodec<? extends CryptoMinerBlock> codec() {
        return CODEC;
    }

    public int getTier() {
        return tier;
    }

    // ── BlockState ───────────────────────────────────────────────────

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front is turned toward the placing player. A player looking north places a rig with
        // FACING set to south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CryptoMinerBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the server; the client gets null.
        return level.isClientSide() ? null
                : createTickerHelper(type, BlockByteBlocks.CRYPTO_MINER_ENTITY, CryptoMinerBlockEntity::tick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // setPlacedBy runs on both sides, so the claim is made on both, while the enable step
        // below is limited to the server.
        OwnedMachine.claimOnPlace(level, pos, placer);
        // A miner placed by a player starts out enabled.
        if (!level.isClientSide() && placer instanceof Player
                && level.getBlockEntity(pos) instanceof CryptoMinerBlockEntity miner) {
            // Placers that are not players leave the entity at whatever default it was built with.
            miner.setEnabled(true);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos,
                           BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // onPlace also fires when only this block's own state changes, such as ACTIVE or FACING.
        // The check limits invalidation to a miner newly appearing at this spot.
        if (!oldState.is(this)) MiningNetworkRegistry.invalidateTopology();
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos,
                                               boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Removal invalidates the topology every time, with no check against the old state.
        MiningNetworkRegistry.invalidateTopology();
    }

    /**
     * Players who may not break this claimed rig make no dig progress on the server.
     */
    @Override
    protected float getDestroyProgress(BlockState state, Player player,
                                       BlockGetter level, BlockPos pos) {
        if (!player.level().isClientSide()
                && !OwnedMachine.canBreak(player, level, pos)) {
            // Zero progress on the server means the block never finishes breaking for a player who
            // is not allowed to break it.
            return 0.0f;
        }
        return super.getDestroyProgress(state, player, level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = super.getDrops(state, params);
        // The block entity parameter is optional; when it is absent, be is null, the instanceof
        // test fails and the base drops are returned unchanged.
        BlockEntity be = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);

        // Unless the dropped miner item already carries its data, drop the installed
        // modules alongside it.
        if (be instanceof CryptoMinerBlockEntity miner
                && drops.stream().noneMatch(s -> s.is(asItem()) && s.has(BlockByteComponents.MINER_DATA))) {
            // Appending to a fresh list leaves the list returned by super untouched.
            List<ItemStack> withModules = new ArrayList<>(drops);
            withModules.addAll(miner.moduleStacks());
            return withModules;
        }
        return drops;
    }

    // Held maintenance kits, thermal gel and upgrade modules service the rig or install a
    // module; any other item falls through to the empty-hand path. State changes only happen
    // on the server, the client just reports SUCCESS.
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof CryptoMinerBlockEntity miner) {
            boolean kit = stack.getItem() instanceof MaintenanceKitItem;
            boolean gel = stack.getItem() instanceof SalvageItem salvage && salvage.isThermalGel();
            boolean module = stack.getItem() instanceof UpgradeModuleItem;
            // TRY_WITH_EMPTY_HAND lets the game retry the click as an empty-hand use, which
            // reaches useWithoutItem.
            if (!kit && !gel && !module) return InteractionResult.TRY_WITH_EMPTY_HAND;
            // The client reports SUCCESS before any access check, so the hand swings even if the
            // server later refuses.
            if (level.isClientSide()) return InteractionResult.SUCCESS;

            // A single SERVICE check covers all three item kinds before any of them changes the
            // rig.
            if (!AccessControl.check(player, miner.getOwnerUuid(), AccessControl.Action.SERVICE)) {
                return InteractionResult.FAIL;
            }
            if (kit) {
                miner.applyMaintenanceKit();
                stack.consume(1, player);
                level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.7f, 1.2f);
                player.sendOverlayMessage(Component.translatable("message.blockbyte.miner.serviced")
                        .withStyle(ChatFormatting.GREEN));
            } else if (gel) {
                miner.applyThermalGel();
                stack.consume(1, player);
                level.playSound(null, pos, SoundEvents.HONEY_BLOCK_PLACE, SoundSource.BLOCKS, 0.8f, 1.2f);
                // The message shows the condition read after the gel has been applied.
                player.sendOverlayMessage(Component.translatable("message.blockbyte.miner.gel",
                                miner.getCondition())
                        .withStyle(ChatFormatting.AQUA));
            } else {
                UpgradeModuleItem item = (UpgradeModuleItem) stack.getItem();
                // Modules gated behind research need that research unlocked before install.
                String gate = RigUpgradeMath.moduleResearch(item.getModuleType().name());
                if (gate != null && !ResearchManager.hasUnlocked(player.getUUID(), gate)) {
                    player.sendOverlayMessage(Component.translatable("message.blockbyte.needs_research",
                                    Component.translatable(ResearchNode.nameKey(gate)))
                            .withStyle(ChatFormatting.RED));
                    return InteractionResult.FAIL;
                }
                // Some modules may only be installed once per rig.
                if (RigUpgradeMath.onePerRig(item.getModuleType().name())
                        && miner.hasModule(item.getModuleType())) {
                    player.sendOverlayMessage(Component.translatable("message.blockbyte.miner.one_per_rig",
                                    item.getModuleType().displayName())
                            .withStyle(ChatFormatting.RED));
                    // The research and duplicate refusals return FAIL and leave the stack
                    // unconsumed.
                    return InteractionResult.FAIL;
                }
                // Reaching this call means research and the one-per-rig rule have passed, so a
                // false result here is shown as full slots. The stack is consumed only when
                // installation succeeds.
                if (miner.installModule(item.getModuleType())) {
                    stack.consume(1, player);
                    level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_NETHERITE.value(), SoundSource.BLOCKS, 0.8f, 1.4f);
                    // The count is read after installation, so a rig with 2 of 4 slots filled
                    // reports 3 of 4.
                    player.sendOverlayMessage(Component.translatable("message.blockbyte.miner.module_installed",
                                    item.getModuleType().displayName(),
                                    miner.getInstalledModules().size(), miner.getMaxSlots())
                            .withStyle(ChatFormatting.GREEN));
                } else {
                    player.sendOverlayMessage(Component.translatable("message.blockbyte.miner.slots_full",
                                    miner.getMaxSlots())
                            .withStyle(ChatFormatting.RED));
                }
            }
            // A slots-full refusal still ends here with SUCCESS, unlike the FAIL returns above.
            return InteractionResult.SUCCESS;
        }
        // Reached only when no miner block entity exists at pos.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    // Empty-hand use: shift-use ejects the installed modules, plain use opens the miner screen.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player player, BlockHitResult hit) {
        // On the client every empty-hand use succeeds at once; all decisions happen on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof CryptoMinerBlockEntity miner
                && player instanceof ServerPlayer serverPlayer) {
            // Ejecting needs service access; checked before the view gate.
            if (player.isShiftKeyDown()) {
                if (AccessControl.check(player, miner.getOwnerUuid(), AccessControl.Action.SERVICE)) {
                    ejectModules(level, pos, player, miner);
                }
                // Shift-use never opens the screen and returns SUCCESS even when service access is
                // denied, with no message sent.
                return InteractionResult.SUCCESS;
            }
            if (!AccessControl.check(player, miner.getOwnerUuid(), AccessControl.Action.VIEW)) {
                return InteractionResult.FAIL;
            }
            ServerPayloadHandlers.sendMinerScreen(serverPlayer, pos, miner);
            return InteractionResult.SUCCESS;
        }
        // PASS covers a missing block entity or a player that is not a ServerPlayer.
        return InteractionResult.PASS;
    }

    private static void ejectModules(Level level, BlockPos pos, Player player, CryptoMinerBlockEntity miner) {
        // removeModules hands over the stacks and clears them from the rig, so an empty list means
        // nothing was installed.
        List<ItemStack> mods = miner.removeModules();
        if (mods.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.miner.no_modules").withStyle(ChatFormatting.GRAY));
            return;
        }
        for (ItemStack s : mods) {
            // Any stack that does not fit in the inventory is dropped one block above the rig.
            if (!player.getInventory().add(s)) Block.popResource(level, pos.above(), s);
        }
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.5f, 1.0f);
        // The count is the number of stacks ejected, not a total of items.
        player.sendOverlayMessage(Component.translatable("message.blockbyte.miner.modules_ejected", mods.size())
                .withStyle(ChatFormatting.YELLOW));
    }

    // ── Idle animation ───────────────────────────────────────────────

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // An inactive rig shows nothing: no exhaust, no sparks and no hum.
        if (!state.getValue(ACTIVE)) return;

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.5;
        double z = pos.getZ() + 0.5;

        // Exhaust particles above the rig, by tier.
        if (tier == 4) {
            // Horizontal drift is (nextDouble - 0.5) * 0.2, so it lies between -0.1 and just under
            // 0.1 on each axis, with an upward speed of 0.1.
            level.addParticle(ParticleTypes.PORTAL, x, pos.getY() + 1.05, z,
                    (random.nextDouble() - 0.5) * 0.2, 0.1, (random.nextDouble() - 0.5) * 0.2);
        } else if (tier == 3) {
            level.addParticle(ParticleTypes.SNOWFLAKE, x, pos.getY() + 1.05, z, 0, 0.02, 0);
        } else {
            level.addParticle(ParticleTypes.SMOKE, x, pos.getY() + 1.05, z, 0, 0.02, 0);
        }

        // Occasional sparks on the front face.
        if (random.nextFloat() < 0.35F) {
            // Sparks sit 0.55 out from the centre along the facing axis, just past the block's
            // half-width of 0.5. Facing north, the step is z -1, so the spark lands at z - 0.55.
            Direction facing = state.getValue(FACING);
            // Tiers 3 and 4 use wax-off sparkles; lower tiers use electric sparks.
            level.addParticle(tier >= 3 ? ParticleTypes.WAX_OFF : ParticleTypes.ELECTRIC_SPARK,
                    x + facing.getStepX() * 0.55, y + 0.1, z + facing.getStepZ() * 0.55, 0, 0, 0);
        }

        // This plays on about one call in 80. The null check skips the hum when no sound event is
        // set.
        if (random.nextInt(80) == 0 && BlockByteComponents.MINER_HUM != null) {
            // Pitch is 0.9 + tier * 0.05 plus up to 0.1 of random. For tier 2, that gives 1.0 up
            // to just under 1.1.
            level.playLocalSound(x, y, z, BlockByteComponents.MINER_HUM, SoundSource.BLOCKS,
                    0.25F, 0.9F + tier * 0.05F + random.nextFloat() * 0.1F, false);
        }
    }
}

/*
 * Defines the mining controller block, a networked owned machine that faces its placer and carries
 * ACTIVE and CONFLICT flags. Holding a rig lock installs it, after an OPERATE access check and a
 * research gate, and hands any lock already installed back to the player. An empty-hand use, which
 * items other than locks also fall through to, refreshes the controller for its panel and sends
 * the panel after a VIEW check. The entity ticks on the server only.
 */
package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.economy.InventoryUtil;
import com.solreno.blockbyte.economy.RigUpgradeMath;
import com.solreno.blockbyte.items.HackingDeviceItem;
import com.solreno.blockbyte.items.RigLockItem;
import com.solreno.blockbyte.network.AccessControl;
import com.solreno.blockbyte.network.ServerPayloadHandlers;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.progression.ResearchNode;
import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public class MiningControllerBlock extends OwnedMachineBlock {
    public static final MapCodec<MiningControllerBlock> CODEC = simpleCodec(MiningControllerBlock::new);
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /**
     * ACTIVE and CONFLICT both start false, and nothing in this class changes them.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    public static final BooleanProperty CONFLICT = BooleanProperty.create("conflict");

    public MiningControllerBlock(Properties properties) {
        // Networked, so placing or removing a controller makes the mining network rescan.
        super(properties, true);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false).setValue(CONFLICT, false));
    }

    @Override
    protected MapCodec<? extends MiningControllerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE, CONFLICT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking west places the controller with FACING EAST, its front toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MiningControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Null on the client. The server binds MiningControllerBlockEntity::tick only when type is
        // the controller's entity type.
        return level.isClientSide() ? null
                : createTickerHelper(type, BlockByteBlocks.MINING_CONTROLLER_ENTITY, MiningControllerBlockEntity::tick);
    }

    // A rig lock installs on the controller. A hacking device passes on to the item's own use,
    // which runs the hack; any other item falls through to the empty-hand path.
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof HackingDeviceItem) return InteractionResult.PASS;
        // An item that is not a rig lock, or a position with no controller entity, falls back to
        // useWithoutItem.
        if (!(stack.getItem() instanceof RigLockItem lock)
                || !(level.getBlockEntity(pos) instanceof MiningControllerBlockEntity controller)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client stops here with success; the install runs on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // Installing checks OPERATE access, while the panel checks only VIEW. On failure the lock
        // stays in hand.
        if (!AccessControl.check(player, controller.getOwner(), AccessControl.Action.OPERATE)) {
            return InteractionResult.FAIL;
        }
        // A null gate lets the tier through. Otherwise the research must be unlocked under the
        // using player's own UUID.
        String gate = RigUpgradeMath.lockResearch(lock.getTier());
        if (gate != null && !ResearchManager.hasUnlocked(player.getUUID(), gate)) {
            // Red overlay naming the missing research node; nothing is consumed or changed.
            player.sendOverlayMessage(Component.translatable("message.blockbyte.needs_research",
                            Component.translatable(ResearchNode.nameKey(gate)))
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // Read before setRigLockTier overwrites the tier, so the old lock can be handed back; when
        // forTier gives null, nothing is returned. Installing over the same tier uses up one lock
        // and gives one of that tier back.
        Item replaced = RigLockItem.forTier(controller.getRigLockTier());
        controller.setRigLockTier(lock.getTier());
        stack.consume(1, player);
        // The old lock goes to the inventory only for a ServerPlayer.
        if (replaced != null && player instanceof ServerPlayer serverPlayer) InventoryUtil.give(serverPlayer, replaced, 1);
        // A null player makes the sound play for everyone nearby, the user included.
        level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.7f, 1.2f);
        // Green overlay showing the tier number just installed.
        player.sendOverlayMessage(Component.translatable("message.blockbyte.rig_lock.installed", lock.getTier())
                .withStyle(ChatFormatting.GREEN));
        return InteractionResult.SUCCESS;
    }

    // Empty-hand use opens the controller panel after a fresh network scan.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof MiningControllerBlockEntity controller
                && player instanceof ServerPlayer serverPlayer) {
            // Opening the panel needs only VIEW access on the owner.
            if (!AccessControl.check(player, controller.getOwner(), AccessControl.Action.VIEW)) {
                return InteractionResult.FAIL;
            }
            // Must run before sendControllerScreen, which receives this controller, so the panel
            // is sent from the refreshed state.
            controller.refreshForScreen(level, pos);
            ServerPayloadHandlers.sendControllerScreen(serverPlayer, pos, controller);
            return InteractionResult.SUCCESS;
        }
        // PASS when no controller entity is found or the player is not a ServerPlayer.
        return InteractionResult.PASS;
    }
}

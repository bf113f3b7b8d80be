package com.solreno.blockbyte.platform;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mod-loader abstraction. Common code depends on this interface so the same logic can run on
 * any supported loader; each loader provides a concrete implementation.
 */
public interface Platform {

    /** Name of the active mod loader. */
    String loaderName();

    /** Directory where config files live. */
    Path configDir();

    /** Sends a custom packet to a single player. */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    /** Builds a {@link BlockEntityType} valid for the supplied blocks. */
    <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(BiFunction<BlockPos, BlockState, T> factory,
                                                                     Block... validBlocks);

    /** Starts a creative-tab builder seeded with the given display supplier. */
    CreativeModeTab.Builder creativeTabBuilder(Supplier<List<ItemLike>> displayItems);

    /** Builds a {@link MenuType} from the given menu factory. */
    <T extends AbstractContainerMenu> MenuType<T> createMenuType(BiFunction<Integer, Inventory, T> menuFactory);
}

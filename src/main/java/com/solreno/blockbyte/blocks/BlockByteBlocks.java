/*
 * Creates and registers the mod's blocks, their block items and the block entity types that bind
 * entity constructors to those blocks, keeping each result in a public static field for other code
 * to read. The three steps must run in order: registerBlocks fills the block fields,
 * registerBlockItems looks up each block's registry id to give its item the same id, and
 * registerBlockEntities hands the block fields to the platform factory. Every block goes through
 * registerBlock, which applies shared default properties before each factory chains its own
 * overrides.
 */
package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.blocks.entity.BasicGeneratorBlockEntity;
import com.solreno.blockbyte.blocks.entity.BatteryCabinetBlockEntity;
import com.solreno.blockbyte.blocks.entity.ChipPressBlockEntity;
import com.solreno.blockbyte.blocks.entity.CryptoMinerBlockEntity;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.blocks.entity.NewsBoardBlockEntity;
import com.solreno.blockbyte.blocks.entity.RigAlarmBlockEntity;
import com.solreno.blockbyte.blocks.entity.SolarPanelBlockEntity;
import com.solreno.blockbyte.blocks.entity.WindTurbineBlockEntity;
import com.solreno.blockbyte.items.MinerBlockItem;
import com.solreno.blockbyte.platform.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;

public class BlockByteBlocks {
    // Every block item created by registerBlockItems
    public static final List<BlockItem> ALL_BLOCK_ITEMS = new ArrayList<>();
    /**
     * Null until registerBlocks runs; read by registerBlockItems and registerBlockEntities.
     */
    public static Block DATA_CABLE;
    public static Block MINING_CONTROLLER;
    public static Block CRYPTO_MINER;
    public static Block MINER_TIER_2;
    public static Block MINER_TIER_3;
    public static Block MINER_TIER_4;

    public static Block EXCHANGE_TERMINAL;
    public static Block CHIP_PRESS;
    public static Block BASIC_GENERATOR;
    public static Block BATTERY_CABINET;
    public static Block GOLDEN_RIG;
    public static Block SOLAR_PANEL;
    public static Block WIND_TURBINE;
    public static Block RIG_ALARM;
    public static Block NEWS_BOARD;
    
    /**
     * Null until registerBlockEntities runs.
     */
    public static BlockEntityType<MiningControllerBlockEntity> MINING_CONTROLLER_ENTITY;
    public static BlockEntityType<CryptoMinerBlockEntity> CRYPTO_MINER_ENTITY;
    public static BlockEntityType<ChipPressBlockEntity> CHIP_PRESS_ENTITY;
    public static BlockEntityType<BasicGeneratorBlockEntity> BASIC_GENERATOR_ENTITY;
    public static BlockEntityType<BatteryCabinetBlockEntity> BATTERY_CABINET_ENTITY;
    public static BlockEntityType<SolarPanelBlockEntity> SOLAR_PANEL_ENTITY;
    public static BlockEntityType<WindTurbineBlockEntity> WIND_TURBINE_ENTITY;
    public static BlockEntityType<RigAlarmBlockEntity> RIG_ALARM_ENTITY;
    public static BlockEntityType<NewsBoardBlockEntity> NEWS_BOARD_ENTITY;

    public static void registerBlocks() {
        // Each factory receives the shared defaults from registerBlock; the cable adds noOcclusion
        // so it does not hide neighbouring faces.
        DATA_CABLE = registerBlock("data_cable", props -> new DataCableBlock(props.noOcclusion()));
        MINING_CONTROLLER = registerBlock("mining_controller", MiningControllerBlock::new);
        // The four miner tiers share CryptoMinerBlock and differ only by the tier number 1 to 4
        // passed to its constructor.
        CRYPTO_MINER = registerBlock("crypto_miner", props -> new CryptoMinerBlock(props, 1));
        MINER_TIER_2 = registerBlock("miner_tier_2", props -> new CryptoMinerBlock(props, 2));
        MINER_TIER_3 = registerBlock("miner_tier_3", props -> new CryptoMinerBlock(props, 3));
        MINER_TIER_4 = registerBlock("miner_tier_4", props -> new CryptoMinerBlock(props, 4));
        EXCHANGE_TERMINAL = registerBlock("exchange_terminal", ExchangeTerminalBlock::new);
        CHIP_PRESS = registerBlock("chip_press", ChipPressBlock::new);
        BASIC_GENERATOR = registerBlock("basic_generator", BasicGeneratorBlock::new);
        BATTERY_CABINET = registerBlock("battery_cabinet", BatteryCabinetBlock::new);
        // Emits light level 10 in every state; the metal sound repeats the default already set in
        // registerBlock.
        GOLDEN_RIG = registerBlock("golden_rig", p -> new GoldenRigBlock(p.lightLevel(st -> 10).sound(SoundType.METAL)));
        // strength(hardness, resistance) overrides the 2.5/4.0 default, e.g. 1.5/3.0 here, 2.0/4.0
        // for the turbine and 2.5/6.0 for the alarm.
        SOLAR_PANEL = registerBlock("solar_panel", p -> new SolarPanelBlock(p.noOcclusion().strength(1.5f, 3.0f)));
        // PushReaction.BLOCK keeps pistons from moving the turbine.
        WIND_TURBINE = registerBlock("wind_turbine", p -> new WindTurbineBlock(p.noOcclusion().strength(2.0f, 4.0f).pushReaction(PushReaction.BLOCK)));
        RIG_ALARM = registerBlock("rig_alarm", p -> new RigAlarmBlock(p.strength(2.5f, 6.0f)));
        NEWS_BOARD = registerBlock("news_board", p -> new NewsBoardBlock(p.noOcclusion().strength(1.5f, 3.0f)));
    }

    public static void registerBlockItems() {
        // List order sets the order of ALL_BLOCK_ITEMS, with GOLDEN_RIG placed after the wind
        // turbine although it is registered earlier; List.of throws if any block field is still
        // null.
        for (Block block : List.of(DATA_CABLE, MINING_CONTROLLER, CRYPTO_MINER, MINER_TIER_2, MINER_TIER_3, MINER_TIER_4, EXCHANGE_TERMINAL, CHIP_PRESS, BASIC_GENERATOR, BATTERY_CABINET, SOLAR_PANEL, WIND_TURBINE, GOLDEN_RIG, RIG_ALARM, NEWS_BOARD)) {
            // The item reuses the block's registry id, e.g. blockbyte:chip_press names both the
            // block and its item.
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);
            // useBlockDescriptionPrefix makes the item's name come from the block's translation
            // key.
            Item.Properties props = new Item.Properties().setId(itemKey).useBlockDescriptionPrefix();
            // Any CryptoMinerBlock, so all four tiers, gets a MinerBlockItem; every other block
            // gets a plain BlockItem.
            BlockItem blockItem = block instanceof CryptoMinerBlock ? new MinerBlockItem(block, props) : new BlockItem(block, props);
            Registry.register(BuiltInRegistries.ITEM, id, blockItem);
            ALL_BLOCK_ITEMS.add(blockItem);
        }
    }

    public static void registerBlockEntities() {
        // Each type is built by the platform service from the entity constructor and the blocks
        // allowed to host it, then registered under a name ending in _entity.
        MINING_CONTROLLER_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath(BlockByte.MOD_ID, "mining_controller_entity"),
                Services.platform().createBlockEntityType(MiningControllerBlockEntity::new, MINING_CONTROLLER));
        // One entity type serves all four miner tiers, so each miner block hosts a
        // CryptoMinerBlockEntity.
        CRYPTO_MINER_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath(BlockByte.MOD_ID, "crypto_miner_entity"),
                Services.platform().createBlockEntityType(CryptoMinerBlockEntity::new, CRYPTO_MINER, MINER_TIER_2, MINER_TIER_3, MINER_TIER_4));
        CHIP_PRESS_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath(BlockByte.MOD_ID, "chip_press_entity"),
                Services.platform().createBlockEntityType(ChipPressBlockEntity::new, CHIP_PRESS));
        BASIC_GENERATOR_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath(BlockByte.MOD_ID, "basic_generator_entity"),
                Services.platform().createBlockEntityType(BasicGeneratorBlockEntity::new, BASIC_GENERATOR));
        BATTERY_CABINET_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath(BlockByte.MOD_ID, "battery_cabinet_entity"),
                Services.platform().createBlockEntityType(BatteryCabinetBlockEntity::new, BATTERY_CABINET));
        SOLAR_PANEL_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath(BlockByte.MOD_ID, "solar_panel_entity"),
                Services.platform().createBlockEntityType(SolarPanelBlockEntity::new, SOLAR_PANEL));
        WIND_TURBINE_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath(BlockByte.MOD_ID, "wind_turbine_entity"),
                Services.platform().createBlockEntityType(WindTurbineBlockEntity::new, WIND_TURBINE));
        RIG_ALARM_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath(BlockByte.MOD_ID, "rig_alarm_entity"),
                Services.platform().createBlockEntityType(RigAlarmBlockEntity::new, RIG_ALARM));
        NEWS_BOARD_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath(BlockByte.MOD_ID, "news_board_entity"),
                Services.platform().createBlockEntityType(NewsBoardBlockEntity::new, NEWS_BOARD));
    }

    /**
     * Shared defaults are strength 2.5 hardness and 4.0 blast resistance, metal sound and
     * requiring the correct tool for drops; the factory may override any of them before the block
     * is registered under blockbyte:name.
     */
    private static Block registerBlock(String name, Function<BlockBehaviour.Properties, Block> factory) {
        Identifier id = Identifier.fromNamespaceAndPath(BlockByte.MOD_ID, name);
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, id);
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                .setId(blockKey)
                .strength(2.5f, 4.0f)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops();
        // The properties already carry the block's key from setId when the factory builds the
        // block.
        Block block = factory.apply(props);
        Registry.register(BuiltInRegistries.BLOCK, id, block);
        return block;
    }
}

/*
 * Creates the mod's items in the game's item registry under the "blockbyte" namespace and builds
 * one creative tab that lists them. register() fills the public static Item fields through reg,
 * which sets the resource key on fresh properties, lets a factory build the item, then registers
 * it. registerTab() registers a tab whose contents come from a supplier that reads those fields
 * and appends BlockByteBlocks.ALL_BLOCK_ITEMS, with a BBY_COIN stack as its icon. The fields stay
 * null until register() has run, so the tab supplier, RigLockItem.forTier and ModuleType.item all
 * depend on register() having been called first.
 */
package com.solreno.blockbyte.items;

import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.platform.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class BlockByteItems {
    /**
     * Each item field is assigned exactly once, inside register(), to the instance returned by the
     * registry.
     */
    public static Item HARDWARE_WALLET;
    public static Item CASH_VOUCHER;
    public static Item GUIDE_BOOK;
    public static Item NETWORK_WRENCH;

    public static Item SILICON_WAFER;
    public static Item BLANK_PCB;

    public static Item BASIC_CHIP;
    public static Item ADVANCED_CHIP;
    public static Item CRYO_CHIP;
    public static Item QUANTUM_CHIP;

    public static Item BBY_COIN;
    public static Item RAW_BASIC_CHIP;
    public static Item RAW_ADVANCED_CHIP;
    public static Item RAW_CRYO_CHIP;
    public static Item RAW_QUANTUM_CHIP;

    public static Item OVERCLOCK_MODULE;
    public static Item EFFICIENCY_MODULE;
    public static Item CRYO_COOLING_MODULE;
    public static Item HASH_OPTIMIZER_MODULE;
    public static Item RELIABILITY_MODULE;
    public static Item MAINTENANCE_KIT;

    public static Item THERMAL_GEL;
    public static Item CONDUCTIVE_ALLOY;
    public static Item QUANTUM_FRAGMENT;
    public static Item HIGH_PURITY_SILICON;
    public static Item HACKING_DEVICE;

    public static Item RIG_LOCK_MK1;
    public static Item RIG_LOCK_MK2;
    public static Item RIG_LOCK_MK3;

    public static Item OVERCLOCK_CHIP_MK1;
    public static Item OVERCLOCK_CHIP_MK2;
    public static Item OVERCLOCK_CHIP_MK3;
    public static Item COOLING_FAN_MK1;
    public static Item COOLING_FAN_MK2;
    public static Item LIQUID_COOLING_KIT;

    /**
     * Assigned by registerTab() to the tab returned from the creative tab registry.
     */
    public static CreativeModeTab BLOCKBYTE_TAB;

    /**
     * Items registered with plain Item::new keep the default properties, so they stack to the
     * vanilla default of 64; the others set their stack size on the same properties object that
     * reg already keyed.
     */
    public static void register() {
        // stacksTo(1) makes the wallet, guide book, wrench and hacking device unstackable, while
        // the cash voucher and coin keep the default.
        HARDWARE_WALLET = reg("hardware_wallet", p -> new HardwareWalletItem(p.stacksTo(1)));
        CASH_VOUCHER = reg("cash_voucher", CashVoucherItem::new);
        GUIDE_BOOK = reg("guide_book", p -> new GuideBookItem(p.stacksTo(1)));
        NETWORK_WRENCH = reg("network_wrench", p -> new NetworkWrenchItem(p.stacksTo(1)));
        BBY_COIN = reg("bby_coin", BbyCoinItem::new);

        SILICON_WAFER = reg("silicon_wafer", Item::new);
        BLANK_PCB = reg("blank_pcb", Item::new);

        RAW_BASIC_CHIP = reg("raw_basic_chip", Item::new);
        RAW_ADVANCED_CHIP = reg("raw_advanced_chip", Item::new);
        RAW_CRYO_CHIP = reg("raw_cryo_chip", Item::new);
        RAW_QUANTUM_CHIP = reg("raw_quantum_chip", Item::new);

        BASIC_CHIP = reg("basic_chip", Item::new);
        ADVANCED_CHIP = reg("advanced_chip", Item::new);
        CRYO_CHIP = reg("cryo_chip", Item::new);
        QUANTUM_CHIP = reg("quantum_chip", Item::new);

        // Each module gets its own ModuleType, which drives its tooltip colour and text;
        // ModuleType.item() maps every type back to one of these fields, so each type needs its
        // item registered here.
        OVERCLOCK_MODULE = reg("overclock_module", p -> new UpgradeModuleItem(UpgradeModuleItem.ModuleType.OVERCLOCK, p.stacksTo(16)));
        EFFICIENCY_MODULE = reg("efficiency_module", p -> new UpgradeModuleItem(UpgradeModuleItem.ModuleType.EFFICIENCY, p.stacksTo(16)));
        CRYO_COOLING_MODULE = reg("cryo_cooling_module", p -> new UpgradeModuleItem(UpgradeModuleItem.ModuleType.CRYO_COOLING, p.stacksTo(16)));
        HASH_OPTIMIZER_MODULE = reg("hash_optimizer_module", p -> new UpgradeModuleItem(UpgradeModuleItem.ModuleType.HASH_OPTIMIZER, p.stacksTo(16)));
        RELIABILITY_MODULE = reg("reliability_module", p -> new UpgradeModuleItem(UpgradeModuleItem.ModuleType.RELIABILITY, p.stacksTo(16)));
        MAINTENANCE_KIT = reg("maintenance_kit", p -> new MaintenanceKitItem(p.stacksTo(16)));

        // The string given to SalvageItem is the same text as the registry path on this line.
        THERMAL_GEL = reg("thermal_gel", p -> new SalvageItem("thermal_gel", p.stacksTo(64)));
        CONDUCTIVE_ALLOY = reg("conductive_alloy", p -> new SalvageItem("conductive_alloy", p.stacksTo(64)));
        QUANTUM_FRAGMENT = reg("quantum_fragment", p -> new SalvageItem("quantum_fragment", p.stacksTo(64)));
        HIGH_PURITY_SILICON = reg("high_purity_silicon", p -> new SalvageItem("high_purity_silicon", p.stacksTo(64)));

        HACKING_DEVICE = reg("hacking_device", p -> new HackingDeviceItem(p.stacksTo(1)));

        // The tier numbers 1 to 3 passed here are the same values RigLockItem.forTier switches on
        // to return these fields.
        RIG_LOCK_MK1 = reg("rig_lock_mk1", p -> new RigLockItem(1, p.stacksTo(16)));
        RIG_LOCK_MK2 = reg("rig_lock_mk2", p -> new RigLockItem(2, p.stacksTo(16)));
        RIG_LOCK_MK3 = reg("rig_lock_mk3", p -> new RigLockItem(3, p.stacksTo(16)));

        // Overclock chips, fans and the liquid cooling kit use the same UpgradeModuleItem class as
        // the modules above, differing only by ModuleType.
        OVERCLOCK_CHIP_MK1   = reg("overclock_chip_mk1",   p -> new UpgradeModuleItem(UpgradeModuleItem.ModuleType.OVERCLOCK_CHIP_1, p.stacksTo(16)));
        OVERCLOCK_CHIP_MK2   = reg("overclock_chip_mk2",   p -> new UpgradeModuleItem(UpgradeModuleItem.ModuleType.OVERCLOCK_CHIP_2, p.stacksTo(16)));
        OVERCLOCK_CHIP_MK3   = reg("overclock_chip_mk3",   p -> new UpgradeModuleItem(UpgradeModuleItem.ModuleType.OVERCLOCK_CHIP_3, p.stacksTo(16)));
        COOLING_FAN_MK1      = reg("cooling_fan_mk1",      p -> new UpgradeModuleItem(UpgradeModuleItem.ModuleType.FAN_1, p.stacksTo(16)));
        COOLING_FAN_MK2      = reg("cooling_fan_mk2",      p -> new UpgradeModuleItem(UpgradeModuleItem.ModuleType.FAN_2, p.stacksTo(16)));
        LIQUID_COOLING_KIT   = reg("liquid_cooling_kit",   p -> new UpgradeModuleItem(UpgradeModuleItem.ModuleType.LIQUID_COOLING, p.stacksTo(16)));
    }

    public static void registerTab() {
        // The registered tab is stored in BLOCKBYTE_TAB and keyed as blockbyte:blockbyte_tab.
        BLOCKBYTE_TAB = Registry.register(
                BuiltInRegistries.CREATIVE_MODE_TAB,
                Identifier.fromNamespaceAndPath("blockbyte", "blockbyte_tab"),
                Services.platform().creativeTabBuilder(
                        () -> {
                            // The list order is the order shown in the tab. List.of rejects null
                            // elements, so this supplier throws NullPointerException if it runs
                            // before register(); the ArrayList copy is needed because List.of is
                            // immutable and addAll follows.
                            List<ItemLike> items = new ArrayList<>(List.of(
                                    GUIDE_BOOK,
                                    NETWORK_WRENCH,
                                    HARDWARE_WALLET,
                                    BBY_COIN,
                                    SILICON_WAFER,
                                    BLANK_PCB,
                                    RAW_BASIC_CHIP,
                                    BASIC_CHIP,
                                    RAW_ADVANCED_CHIP,
                                    ADVANCED_CHIP,
                                    RAW_CRYO_CHIP,
                                    CRYO_CHIP,
                                    RAW_QUANTUM_CHIP,
                                    QUANTUM_CHIP,
                                    OVERCLOCK_MODULE,
                                    EFFICIENCY_MODULE,
                                    CRYO_COOLING_MODULE,
                                    HASH_OPTIMIZER_MODULE,
                                    RELIABILITY_MODULE,
                                    OVERCLOCK_CHIP_MK1,
                                    OVERCLOCK_CHIP_MK2,
                                    OVERCLOCK_CHIP_MK3,
                                    COOLING_FAN_MK1,
                                    COOLING_FAN_MK2,
                                    LIQUID_COOLING_KIT,
                                    MAINTENANCE_KIT,
                                    THERMAL_GEL,
                                    CONDUCTIVE_ALLOY,
                                    QUANTUM_FRAGMENT,
                                    HIGH_PURITY_SILICON,
                                    HACKING_DEVICE,
                                    RIG_LOCK_MK1,
                                    RIG_LOCK_MK2,
                                    RIG_LOCK_MK3
                            ));
                            // Block items always come after every plain item in the tab.
                            items.addAll(BlockByteBlocks.ALL_BLOCK_ITEMS);
                            return items;
                        }
                ).icon(() -> new ItemStack(BBY_COIN))
                        .title(Component.translatable("itemGroup.blockbyte.general"))
                        .build()
        );
    }

    /**
     * Builds one item and registers it under blockbyte:<path>; for example, "bby_coin" gives id
     * blockbyte:bby_coin and a key in the item registry.
     */
    private static Item reg(String path, Function<Item.Properties, Item> factory) {
        Identifier id = Identifier.fromNamespaceAndPath("blockbyte", path);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        // The key is set before the factory runs, so the item constructor receives properties that
        // already carry its id, and factory calls such as stacksTo keep that id.
        Item.Properties props = new Item.Properties().setId(key);
        Item item = factory.apply(props);
        // Returns the instance that was registered, which is what the static fields hold.
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}

/*
 * Upgrade item tagged with a ModuleType, whose tooltip shows a generic module line, the type's
 * effect in the type's colour, and an install hint. ModuleType holds each colour, builds
 * translation keys from the lowercased constant name, maps each type to its registered item, and
 * turns text names back into types.
 */
package com.solreno.blockbyte.items;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class UpgradeModuleItem extends Item {

    private final ModuleType moduleType;

    public UpgradeModuleItem(ModuleType moduleType, Properties properties) {
        super(properties);
        this.moduleType = moduleType;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.blockbyte.module").withStyle(ChatFormatting.GRAY));
        // The effect line takes its colour from the module type, so modules sharing a colour, such
        // as the two fans, differ only in text.
        tooltip.accept(moduleType.effect().copy().withStyle(moduleType.getColor()));
        tooltip.accept(Component.translatable("tooltip.blockbyte.module.install")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Constant names feed both translation keys and parse, so renaming a constant changes its keys
     * and the text it accepts.
     */
    public enum ModuleType {
        OVERCLOCK(ChatFormatting.RED),
        EFFICIENCY(ChatFormatting.GREEN),
        CRYO_COOLING(ChatFormatting.AQUA),
        HASH_OPTIMIZER(ChatFormatting.GOLD),
        RELIABILITY(ChatFormatting.YELLOW),
        OVERCLOCK_CHIP_1(ChatFormatting.RED),
        OVERCLOCK_CHIP_2(ChatFormatting.RED),
        OVERCLOCK_CHIP_3(ChatFormatting.LIGHT_PURPLE),
        FAN_1(ChatFormatting.AQUA),
        FAN_2(ChatFormatting.AQUA),
        LIQUID_COOLING(ChatFormatting.BLUE);

        private final ChatFormatting color;

        ModuleType(ChatFormatting color) { this.color = color; }

        public ChatFormatting getColor() { return color; }

        /**
         * For example, OVERCLOCK_CHIP_1 gives "overclock_chip_1", so effect() looks up
         * "module.blockbyte.overclock_chip_1.effect".
         */
        public String key() {
            return this.name().toLowerCase(Locale.ROOT);
        }

        public Component displayName() {
            return Component.translatable("module.blockbyte." + key() + ".name");
        }

        public Component shortName() {
            return Component.translatable("module.blockbyte." + key() + ".short");
        }

        public Component effect() {
            return Component.translatable("module.blockbyte." + key() + ".effect");
        }

        /**
         * The switch has no default, so adding a constant without a case fails to compile; every
         * result is null until BlockByteItems.register() has run.
         */
        public Item item() {
            return switch (this) {
                case OVERCLOCK -> BlockByteItems.OVERCLOCK_MODULE;
                case EFFICIENCY -> BlockByteItems.EFFICIENCY_MODULE;
                case CRYO_COOLING -> BlockByteItems.CRYO_COOLING_MODULE;
                case HASH_OPTIMIZER -> BlockByteItems.HASH_OPTIMIZER_MODULE;
                case RELIABILITY -> BlockByteItems.RELIABILITY_MODULE;
                case OVERCLOCK_CHIP_1 -> BlockByteItems.OVERCLOCK_CHIP_MK1;
                case OVERCLOCK_CHIP_2 -> BlockByteItems.OVERCLOCK_CHIP_MK2;
                case OVERCLOCK_CHIP_3 -> BlockByteItems.OVERCLOCK_CHIP_MK3;
                case FAN_1 -> BlockByteItems.COOLING_FAN_MK1;
                case FAN_2 -> BlockByteItems.COOLING_FAN_MK2;
                case LIQUID_COOLING -> BlockByteItems.LIQUID_COOLING_KIT;
            };
        }

        /**
         * Accepts names in any case with surrounding spaces and an optional "_MODULE" suffix, so "
         * overclock_module " trims and uppercases to "OVERCLOCK_MODULE", then strips to
         * "OVERCLOCK".
         */
        public static ModuleType parse(String name) {
            if (name == null) return null;

            String n = name.trim().toUpperCase(Locale.ROOT);

            if (n.endsWith("_MODULE")) {
                // Only one trailing suffix is removed, and only when the whole name ends with it.
                n = n.substring(0, n.length() - "_MODULE".length());
            }

            // valueOf throws IllegalArgumentException when nothing matches, including an empty
            // string after trimming; the catch turns that into null, so callers get null and no
            // exception.
            try {
                return ModuleType.valueOf(n);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

    }
}

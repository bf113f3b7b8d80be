// Stand-in for Minecraft's SoundEvents, not Minecraft's code.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent ANVIL_LAND = of("block.anvil.land");
    public static final SoundEvent ANVIL_USE = of("block.anvil.use");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final SoundEvent FIRECHARGE_USE = of("item.firecharge.use");
    public static final SoundEvent FURNACE_FIRE_CRACKLE = of("block.furnace.fire_crackle");
    public static final SoundEvent GENERIC_BURN = of("entity.generic.burn");
    public static final SoundEvent GENERIC_EXTINGUISH_FIRE = of("entity.generic.extinguish_fire");
    public static final SoundEvent HONEY_BLOCK_PLACE = of("block.honey_block.place");
    public static final SoundEvent ITEM_PICKUP = of("entity.item.pickup");
    public static final SoundEvent PISTON_CONTRACT = of("block.piston.contract");
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = of("ui.toast.challenge_complete");
    /**
     * Holder.direct wraps an event that is not registered, whereas Minecraft's sound holders are
     * registry references.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = Holder.direct(of("item.armor.equip_netherite"));
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(of("block.note_block.pling"));

    private SoundEvents() {}

    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }
}

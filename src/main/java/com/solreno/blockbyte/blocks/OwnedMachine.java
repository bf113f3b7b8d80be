package com.solreno.blockbyte.blocks;

import com.solreno.blockbyte.network.AccessControl;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A block entity with an owner. The owner is saved under the key "Owner" as a UUID string.
 */
public interface OwnedMachine {

    UUID getOwnerUuid();

    void setOwnerUuid(UUID owner);

    /** Server only: the player who places the machine becomes its owner. */
    static void claimOnPlace(Level level, BlockPos pos, LivingEntity placer) {
        if (level.isClientSide() || !(placer instanceof Player player)) return;
        if (level.getBlockEntity(pos) instanceof OwnedMachine machine) {
            machine.setOwnerUuid(player.getUUID());
        }
    }

    /** Unowned machines can be broken by anyone; owned ones need OPERATE access. */
    static boolean canBreak(Player player, BlockGetter level, BlockPos pos) {
        UUID owner = ownerAt(level, pos);
        return owner == null || AccessControl.can(player, owner, AccessControl.Action.OPERATE);
    }

    static UUID ownerAt(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof OwnedMachine machine ? machine.getOwnerUuid() : null;
    }

    static void writeOwner(ValueOutput output, UUID owner) {
        if (owner != null) output.putString("Owner", owner.toString());
    }

    static UUID readOwner(ValueInput input) {
        String s = input.getStringOr("Owner", "");
        if (s.isEmpty()) return null;
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

package com.solreno.blockbyte.network;

import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.CoopMath;
import com.solreno.blockbyte.progression.StatsManager;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;

/**
 * Access checks for machine view/service/operate interactions.
 *
 * A machine without an owner is open to everyone.
 */
public final class AccessControl {
    private AccessControl() {}

    /** What the player wants to do to the target machine. */
    public enum Action {
        /** Read-only access. */
        VIEW(MiningTeamManager.TeamRole.VIEWER),
        /** Servicing the machine. */
        SERVICE(MiningTeamManager.TeamRole.TECHNICIAN),
        /** Anything that changes operation. */
        OPERATE(MiningTeamManager.TeamRole.OPERATOR);

        final MiningTeamManager.TeamRole required;

        Action(MiningTeamManager.TeamRole required) {
            this.required = required;
        }
    }

    /**
     * Server operator (bypass), based only on the gamemaster permission.
     */
    public static boolean isAdmin(Player player) {
        return player != null && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * Can {@code player} perform {@code action} on a machine owned by
     * {@code owner}? The decision itself is the pure {@link CoopMath#allows}.
     */
    public static boolean can(Player player, UUID owner, Action action) {
        if (player == null) {
            return false;
        }
        // An unowned machine allows every action to every non-null player, so this test comes
        // before the admin check.
        if (owner == null) {
            return true; // unowned machine
        }
        // Admins bypass checks only while the config flag is on; otherwise they go through the
        // same role and sharing test as anyone else.
        if (BlockByteConfig.get().opsBypassAccess && isAdmin(player)) {
            return true;
        }

        // A null role means the player is not on the owner's team; otherwise the role must reach
        // the action's minimum.
        MiningTeamManager.TeamRole role = MiningTeamManager.roleOn(owner, player.getUUID());
        boolean coopOk = role != null && role.atLeast(action.required);
        return CoopMath.allows(
                StatsManager.accessOf(owner),
                owner.equals(player.getUUID()),
                coopOk,
                action == Action.VIEW);
    }

    /**
     * {@link #can} plus a denial message, for handlers that want to both block
     * and explain. Returns whether the caller should proceed.
     */
    public static boolean check(Player player, UUID owner, Action action) {
        if (can(player, owner, action)) {
            return true;
        }
        // The key comes from the action name in the root locale, so OPERATE gives
        // "message.blockbyte.access_denied.operate".
        player.sendOverlayMessage(Component.translatable("message.blockbyte.access_denied." + action.name().toLowerCase(Locale.ROOT))
                .withStyle(ChatFormatting.RED));
        return false;
    }
}

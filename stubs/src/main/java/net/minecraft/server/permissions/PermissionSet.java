// Stand-in for Minecraft's PermissionSet, not Minecraft's code.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);
}

// Stand-in for Minecraft 1.21.11's net.minecraft.server.permissions.PermissionSet (host class, not in the mod jar).
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);
}

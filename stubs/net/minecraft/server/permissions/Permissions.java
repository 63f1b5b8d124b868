// Stand-in for Minecraft 1.21.11's net.minecraft.server.permissions.Permissions (host class, not in the mod jar).
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission.HasCommandLevel(2);

    private Permissions() {
    }
}

// Stand-in for Minecraft 1.21.11's net.minecraft.server.permissions.Permission (host class, not in the mod jar).
package net.minecraft.server.permissions;

public interface Permission {
    /** Held by a source whose operator level is at least {@code level}. */
    record HasCommandLevel(int level) implements Permission {
    }
}

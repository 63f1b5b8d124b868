// Stand-in for Minecraft 1.21.11's net.minecraft.core.HolderLookup (host class, not in the mod jar).
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}

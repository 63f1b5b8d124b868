// Stand-in for Minecraft 1.21.11's net.minecraft.world.entity.player.Player (host class, not in the mod jar).
package net.minecraft.world.entity.player;

public abstract class Player {
}

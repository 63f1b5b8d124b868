// Stand-in for Minecraft 1.21.11's net.minecraft.world.InteractionHand (host class, not in the mod jar).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}

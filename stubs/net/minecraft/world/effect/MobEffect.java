// Stand-in for Minecraft 1.21.11's net.minecraft.world.effect.MobEffect (host class, not in the mod jar).
package net.minecraft.world.effect;

public class MobEffect {
    MobEffect() {
    }
}

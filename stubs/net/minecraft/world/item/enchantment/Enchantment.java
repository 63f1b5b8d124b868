// Stand-in for Minecraft 1.21.11's net.minecraft.world.item.enchantment.Enchantment (host class, not in the mod jar).
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}

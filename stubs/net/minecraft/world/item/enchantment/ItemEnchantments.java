// Stand-in for Minecraft 1.21.11's net.minecraft.world.item.enchantment.ItemEnchantments (host class, not in the mod jar).
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    private final Map<Holder<Enchantment>, Integer> levels = new HashMap<>();

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public void set(Holder<Enchantment> enchantment, int level) {
        levels.put(enchantment, level);
    }
}

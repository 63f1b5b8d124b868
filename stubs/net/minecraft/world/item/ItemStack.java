// Stand-in for Minecraft 1.21.11's net.minecraft.world.item.ItemStack (host class, not in the mod jar).
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;
    private final ItemEnchantments enchantments = new ItemEnchantments();

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public ItemEnchantments getEnchantments() {
        return enchantments;
    }

    /**
     * Overwrites the level; Minecraft keeps the higher of old and new.
     */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        enchantments.set(enchantment, level);
    }
}

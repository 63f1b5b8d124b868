// Stand-in for Minecraft 1.21.11's net.minecraft.world.entity.player.Inventory (host class, not in the mod jar).
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private ItemStack selected = ItemStack.EMPTY;

    public ItemStack getSelectedItem() {
        return selected;
    }

    public void setSelectedItem(ItemStack stack) {
        selected = stack;
    }
}

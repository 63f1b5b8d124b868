// Stand-in for Minecraft 1.21.11's net.minecraft.world.item.Item (host class, not in the mod jar).
package net.minecraft.world.item;

public class Item {
    Item() {
    }
}

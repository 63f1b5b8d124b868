// Stand-in for Minecraft 1.21.11's net.minecraft.world.item.Items (host class, not in the mod jar).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only four items exist here, without properties; Minecraft registers every vanilla item.
 */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe");
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe");
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel");

    private Items() {
    }

    private static Item register(String name) {
        return Registry.registerForHolder(BuiltInRegistries.ITEM,
                ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)), new Item()).value();
    }
}

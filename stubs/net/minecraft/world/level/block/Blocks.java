// Stand-in for Minecraft 1.21.11's net.minecraft.world.level.block.Blocks (host class, not in the mod jar).
// The second value is how much light the block's default state dampens (15 for a full opaque cube).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Blocks {
    public static final Block AIR = register("air", 0);
    public static final Block STONE = register("stone", 15);
    public static final Block BEDROCK = register("bedrock", 15);
    public static final Block GLASS = register("glass", 0);
    public static final Block BEACON = register("beacon", 1);
    public static final Block DEEPSLATE = register("deepslate", 15);
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", 15);
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", 15);
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", 15);
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", 15);
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", 15);
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", 15);
    /**
     * Each block here has one fixed state, while in Minecraft stairs, slabs and walls have many
     * states (facing, half, slab type).
     */
    public static final Block COBBLED_DEEPSLATE_STAIRS = register("cobbled_deepslate_stairs", 0);
    public static final Block COBBLED_DEEPSLATE_SLAB = register("cobbled_deepslate_slab", 0);
    public static final Block COBBLED_DEEPSLATE_WALL = register("cobbled_deepslate_wall", 0);
    public static final Block POLISHED_DEEPSLATE_STAIRS = register("polished_deepslate_stairs", 0);
    public static final Block POLISHED_DEEPSLATE_SLAB = register("polished_deepslate_slab", 0);
    public static final Block POLISHED_DEEPSLATE_WALL = register("polished_deepslate_wall", 0);
    public static final Block DEEPSLATE_BRICK_STAIRS = register("deepslate_brick_stairs", 0);
    public static final Block DEEPSLATE_BRICK_SLAB = register("deepslate_brick_slab", 0);
    public static final Block DEEPSLATE_BRICK_WALL = register("deepslate_brick_wall", 0);
    public static final Block DEEPSLATE_TILE_STAIRS = register("deepslate_tile_stairs", 0);
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", 0);
    public static final Block DEEPSLATE_TILE_WALL = register("deepslate_tile_wall", 0);

    private Blocks() {
    }

    /**
     * A block's properties shrink to one light value here; Minecraft blocks also carry hardness,
     * sound and other settings.
     */
    private static Block register(String name, int lightDampening) {
        return Registry.registerForHolder(BuiltInRegistries.BLOCK,
                ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)),
                new Block(lightDampening)).value();
    }
}

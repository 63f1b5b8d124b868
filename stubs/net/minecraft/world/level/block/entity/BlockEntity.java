// Stand-in for Minecraft 1.21.11's net.minecraft.world.level.block.entity.BlockEntity (host class, not in the mod jar).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public abstract class BlockEntity {
    private final BlockPos worldPosition;

    protected BlockEntity(BlockPos pos) {
        this.worldPosition = pos.immutable();
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }
}

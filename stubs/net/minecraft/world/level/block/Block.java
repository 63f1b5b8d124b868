// Stand-in for Minecraft 1.21.11's net.minecraft.world.level.block.Block (host class, not in the mod jar).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    Block(int lightDampening) {
        this.defaultState = new BlockState(this, lightDampening);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}

// Stand-in for Minecraft 1.21.11's net.minecraft.world.level.block.state.BlockState (host class, not in the mod jar).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block owner;
    private final int lightDampening;

    public BlockState(Block owner, int lightDampening) {
        this.owner = owner;
        this.lightDampening = lightDampening;
    }

    public Block getBlock() {
        return owner;
    }

    public int getLightDampening() {
        return lightDampening;
    }
}

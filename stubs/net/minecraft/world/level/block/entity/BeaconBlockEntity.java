// Stand-in for Minecraft 1.21.11's net.minecraft.world.level.block.entity.BeaconBlockEntity (host class, not in
// the mod jar). The pyramid is not built: its power level and effects are plain fields.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.state.BlockState;

public class BeaconBlockEntity extends BlockEntity {
    public int levels;
    public Holder<MobEffect> primaryPower;
    public Holder<MobEffect> secondaryPower;

    public BeaconBlockEntity(BlockPos pos, BlockState blockState) {
        super(pos);
    }

    /**
     * Writes no id or x, y, z, unlike Minecraft, which adds them.
     */
    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Levels", levels);
        if (primaryPower != null) {
            tag.putString("primary_effect", primaryPower.getRegisteredName());
        }
        if (secondaryPower != null) {
            tag.putString("secondary_effect", secondaryPower.getRegisteredName());
        }
        return tag;
    }
}

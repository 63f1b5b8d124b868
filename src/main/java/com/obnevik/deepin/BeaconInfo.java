package com.obnevik.deepin;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Beacon registration record.
 *
 * <ul>
 *   <li>{@link #pos()} &mdash; identification (coordinates)</li>
 *   <li>{@link #power()} &mdash; the beacon's power level</li>
 *   <li>{@link #dimension()} &mdash; the dimension the beacon is in</li>
 * </ul>
 *
 * <p>The position is canonicalized via {@link BlockPos#immutable()} in the record
 * constructor, so the record's hash code stays stable when used as a map or set key.</p>
 */
public record BeaconInfo(ResourceKey<Level> dimension, BlockPos pos, int power) {

    public BeaconInfo {
        // A null pos throws here, so every BeaconInfo holds a non-null position.
        pos = pos.immutable();
    }
}

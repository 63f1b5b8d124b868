package com.obnevik.deepin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Default beacon-discovery scan: reads the block entities of the chunks already loaded around the
 * center, so it never loads a chunk or walks blocks one by one.
 */
final class BeaconScanner {

    private BeaconScanner() {
    }

    /**
     * Returns the valid beacons whose x and z lie within {@code radius} of {@code center}, at any
     * height; the caller checks haste and area.
     */
    static List<BeaconInfo> findBeaconsNear(ServerLevel level, BlockPos center, int radius) {
        List<BeaconInfo> found = new ArrayList<>();
        // A shift of >> 4 floors, so negative coordinates land in the right chunk. With center x 0
        // and radius 30, that is chunks -2 through 1.
        for (int chunkX = (center.getX() - radius) >> 4; chunkX <= (center.getX() + radius) >> 4; chunkX++) {
            for (int chunkZ = (center.getZ() - radius) >> 4; chunkZ <= (center.getZ() + radius) >> 4; chunkZ++) {
                // Null means the chunk is not loaded. It is skipped, never loaded.
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    BlockPos pos = blockEntity.getBlockPos();
                    // The chunk range overshoots the square, so each position is trimmed to the
                    // radius here. Height is never checked.
                    if (!(blockEntity instanceof BeaconBlockEntity)
                            || Math.abs(pos.getX() - center.getX()) > radius
                            || Math.abs(pos.getZ() - center.getZ()) > radius) {
                        continue;
                    }
                    // Snapshots may come from the cache and may be null. Results follow chunk
                    // order, unsorted.
                    BeaconGeometryCache.Snapshot snapshot = BeaconGeometryCache.snapshot(level, pos);
                    if (snapshot != null && snapshot.isValid()) {
                        found.add(new BeaconInfo(level.dimension(), pos, snapshot.power()));
                    }
                }
            }
        }
        return found;
    }
}

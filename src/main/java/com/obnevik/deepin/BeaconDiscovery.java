package com.obnevik.deepin;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Dispatch point for the beacon-discovery scan.
 *
 * <p>Default implementation forwards to {@link BeaconScanner#findBeaconsNear}; another
 * scan can be installed via {@link #setStrategy}.</p>
 */
public final class BeaconDiscovery {

    @FunctionalInterface
    public interface Strategy {
        /**
         * @param level   server level to scan
         * @param center  origin of the radius scan
         * @param radius  scan radius in blocks
         * @return        beacons found around {@code center}
         */
        List<BeaconInfo> findCovering(ServerLevel level, BlockPos center, int radius);
    }

    /** Volatile so a swap on one thread is seen by all subsequent callers. */
    private static volatile Strategy strategy = BeaconScanner::findBeaconsNear;

    private BeaconDiscovery() {}

    /** Swaps the beacon-discovery strategy; {@code null} is ignored. */
    public static void setStrategy(Strategy s) {
        // Ignoring null keeps strategy non-null, so findCovering never needs a null check.
        if (s != null) strategy = s;
    }

    public static List<BeaconInfo> findCovering(ServerLevel level, BlockPos center, int radius) {
        // Reads the volatile field once per call, so a concurrent swap applies to the next call,
        // not one in progress.
        return strategy.findCovering(level, center, radius);
    }
}

package com.obnevik.deepin;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;

/**
 * TTL cache of beacon snapshots keyed by dimension and position.
 *
 * <ol>
 *   <li>{@link Snapshot} captures the computed power level and whether the primary
 *       and secondary effects are haste.</li>
 *   <li>{@link #providesRequiredHaste} answers from the cached snapshot without
 *       re-reading the block entity while the snapshot is fresh.</li>
 *   <li>Staleness past {@link #ttlTicks()} triggers a recompute through the
 *       {@link RecomputeDispatcher} hook. The default impl recomputes inline inside
 *       {@code CACHE.compute}, keeping an entry that is already fresh.</li>
 * </ol>
 *
 * <p>Snapshots older than the eviction window are dropped by {@link #sweep}.</p>
 */
public final class BeaconGeometryCache {

    /** Default TTL; overridden by the tuning config when present. */
    private static final long DEFAULT_TTL_TICKS = 4L;

    /** Default eviction window: once a snapshot's age exceeds this many ticks, the
     *  sweep drops it. Overridden by the tuning config when present. */
    private static final long DEFAULT_EVICT_AFTER_TICKS = 400L;

    private static final String HASTE_ID = "minecraft:haste";

    /**
     * Snapshot of the derived beacon state. An {@link #invalid} snapshot has power 0
     * and no haste flags.
     */
    public record Snapshot(
            int power,
            boolean primaryIsHaste,
            boolean secondaryIsHaste,
            long computedAtTick) {

        static Snapshot invalid(long now) {
            return new Snapshot(0, false, false, now);
        }

        public boolean isValid() {
            return power > 0;
        }

        /** Level 2 and above needs power 4+ with haste as secondary effect;
         *  lower levels need haste as primary effect. */
        public boolean qualifies(int requiredLevel) {
            // Level 1 passes on primary haste at any power; level 2 or above ignores the primary.
            return requiredLevel >= 2 ? power >= 4 && secondaryIsHaste : primaryIsHaste;
        }
    }

    /**
     * Hook for the compute-and-put side of the cache. The default impl recomputes
     * inline from the beacon block entity.
     */
    public interface RecomputeDispatcher {
        void requestValid(ServerLevel level, BlockPos pos);
    }

    private record Key(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private static final ConcurrentMap<Key, Snapshot> CACHE = new ConcurrentHashMap<>();

    /** Volatile so a swap on one thread is seen by all subsequent callers. */
    private static volatile RecomputeDispatcher dispatcher = BeaconGeometryCache::recomputeInline;

    private BeaconGeometryCache() {
    }

    /** Install a custom recompute dispatcher; {@code null} is ignored. */
    public static void setDispatcher(RecomputeDispatcher d) {
        if (d != null) dispatcher = d;
    }

    // ===========================================================
    // Public API
    // ===========================================================

    /**
     * Returns {@code true} when {@code requiredLevel <= 0}, or when the beacon's
     * snapshot qualifies for {@code requiredLevel}.
     */
    static boolean providesRequiredHaste(ServerLevel level, BlockPos pos, int requiredLevel) {
        // A requirement of zero or less skips the block read and snapshot entirely.
        if (requiredLevel <= 0) return true;
        Snapshot s = snapshot(level, pos);
        return s != null && s.qualifies(requiredLevel);
    }

    /**
     * Returns the cached {@link Snapshot}. On a miss or an entry older than the TTL,
     * a recompute is requested through the {@link RecomputeDispatcher} and the cache is
     * read again; the result may be {@code null} if the dispatcher did not store one.
     */
    public static Snapshot snapshot(ServerLevel level, BlockPos pos) {
        long now = BeaconCache.currentTick();
        // Copies the key position so a mutable BlockPos changed by the caller cannot corrupt the
        // map key.
        Key key = new Key(level.dimension(), pos.immutable());
        Snapshot s = CACHE.get(key);
        // Age equal to the TTL still counts as fresh; with TTL 4, a snapshot from tick 10 is
        // reused through tick 14.
        if (s == null || now - s.computedAtTick() > ttlTicks()) {
            // Custom dispatchers may work asynchronously, so the reread below can still see the
            // stale or missing entry.
            dispatcher.requestValid(level, pos);
            s = CACHE.get(key);
        }
        return s;
    }

    /** Recomputes the snapshot synchronously and overwrites the stored entry. */
    public static Snapshot validateAndCache(ServerLevel level, BlockPos pos) {
        Snapshot s = recompute(level, pos, BeaconCache.currentTick());
        // Unconditional put, unlike recomputeInline, so this always replaces a fresh entry.
        CACHE.put(new Key(level.dimension(), pos.immutable()), s);
        return s;
    }

    /** Drops a cached entry so the next lookup recomputes it. */
    public static void invalidate(ResourceKey<Level> dimension, BlockPos pos) {
        CACHE.remove(new Key(dimension, pos.immutable()));
    }

    /** Evict snapshots whose age exceeds the eviction window. */
    static void sweep(long now) {
        // Reads the eviction window per entry; with default 400, a snapshot from tick 100 survives
        // a sweep at 500 and is dropped at 501.
        CACHE.entrySet().removeIf(e -> now - e.getValue().computedAtTick() > evictTicks());
    }

    /** Drop all snapshots. Called from {@link BeaconCache#onServerStopping}. */
    static void clear() {
        CACHE.clear();
    }

    private static long ttlTicks() {
        DeepInConfig config = DeepInConfig.instance();
        return config == null ? DEFAULT_TTL_TICKS : config.tuning().geometryCacheTtlTicks();
    }

    private static long evictTicks() {
        DeepInConfig config = DeepInConfig.instance();
        return config == null ? DEFAULT_EVICT_AFTER_TICKS : config.tuning().geometryCacheEvictTicks();
    }

    // ===========================================================
    // Default dispatcher + core compute
    // ===========================================================

    private static void recomputeInline(ServerLevel level, BlockPos pos) {
        long now = BeaconCache.currentTick();
        long ttl = ttlTicks();
        Key key = new Key(level.dimension(), pos.immutable());
        CACHE.compute(key, (k, existing) -> {
            // Rechecking inside compute stops two threads from both recomputing after each saw a
            // stale entry.
            if (existing != null && now - existing.computedAtTick() <= ttl) return existing;
            return recompute(level, pos, now);
        });
    }

    /**
     * Recompute a beacon snapshot from the block entity. Returns {@link Snapshot#invalid}
     * for non-beacons, beacons without beam access, unpowered beacons and read errors;
     * never {@code null}.
     */
    private static Snapshot recompute(ServerLevel level, BlockPos pos, long now) {
        if (!(level.getBlockEntity(pos) instanceof BeaconBlockEntity beacon)) {
            return Snapshot.invalid(now);
        }
        // Beam access is checked before the NBT read, so a blocked beacon never costs a
        // serialization.
        if (!Validations.hasBeamAccess(level, pos)) {
            return Snapshot.invalid(now);
        }
        try {
            CompoundTag nbt = beacon.saveWithFullMetadata(level.registryAccess());
            int power = Validations.computeBeaconLevel(nbt);
            // Power 0 or less returns invalid, keeping isValid equivalent to power above zero.
            if (power <= 0) return Snapshot.invalid(now);
            boolean primaryIsHaste = Validations.effectIs(nbt, "primary_effect", HASTE_ID);
            boolean secondaryIsHaste = Validations.effectIs(nbt, "secondary_effect", HASTE_ID);
            return new Snapshot(power, primaryIsHaste, secondaryIsHaste, now);
        } catch (Exception e) {
            DeepIn.LOGGER.error("Error reading beacon effects from NBT at {}: {}", pos, e.getMessage());
            return Snapshot.invalid(now);
        }
    }
}

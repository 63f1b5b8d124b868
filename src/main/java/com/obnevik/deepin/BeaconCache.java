package com.obnevik.deepin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Per-player state keyed by player UUID: registered beacons, grace windows, search
 * cooldowns, mining targets and belt grants.
 *
 * <p>Every map is a {@link ConcurrentHashMap} and {@link #TICK} is an {@link AtomicLong},
 * so the state can be read and written from more than one thread. Bulk eviction uses
 * {@code entrySet().removeIf}, which is safe under concurrent modification.</p>
 */
public class BeaconCache {

    /**
     * Public and mutable on purpose for callers; removal happens on quit, dimension unload, failed
     * revalidation and server stop.
     */
    public static final Map<UUID, BeaconInfo> cachedPlayersBeacons = new ConcurrentHashMap<>();

    /**
     * Stores the absolute tick at which grace ends, not a duration; expired entries stay until the
     * periodic sweep or an explicit clear.
     */
    private static final Map<UUID, Long> graceUntil = new ConcurrentHashMap<>();

    /**
     * Stores the tick of the last accepted search per player, compared against the configured
     * cooldown.
     */
    private static final Map<UUID, Long> lastSearch = new ConcurrentHashMap<>();

    /**
     * Last block a player was recorded mining, together with the dimension it was in
     * and the tick at which it was recorded.
     */
    public record MiningTarget(ResourceKey<Level> dimension, Block block, long tick) {
    }

    /**
     * At most one target per player; a new record replaces the old one regardless of dimension.
     */
    private static final Map<UUID, MiningTarget> miningTargets = new ConcurrentHashMap<>();

    /**
     * Snapshot of an accepted belt request; -1 from beltAmplifier means no grant, so a real
     * amplifier must be zero or more.
     */
    public record BeltGrant(int amplifier, int hasteRequirement) {}

    private static final Map<UUID, BeltGrant> beltGrants = new ConcurrentHashMap<>();

    /** Records the belt request accepted for {@code playerUuid}. */
    public static void recordBeltGrant(UUID playerUuid, int amplifier, int hasteRequirement) {
        if (playerUuid == null) return;
        beltGrants.put(playerUuid, new BeltGrant(amplifier, hasteRequirement));
    }

    /** Forgets any recorded belt request. */
    public static void clearBeltGrant(UUID playerUuid) {
        if (playerUuid == null) return;
        beltGrants.remove(playerUuid);
    }

    /** Recorded amplifier, or {@code -1} when no belt request is active for the player. */
    public static int beltAmplifier(UUID playerUuid) {
        if (playerUuid == null) return -1;
        BeltGrant grant = beltGrants.get(playerUuid);
        return grant == null ? -1 : grant.amplifier();
    }

    /** Recorded haste requirement, or {@code fallback} when no belt request is active. */
    public static int beltHasteRequirement(UUID playerUuid, int fallback) {
        if (playerUuid == null) return fallback;
        BeltGrant grant = beltGrants.get(playerUuid);
        return grant == null ? fallback : grant.hasteRequirement();
    }

    /** Global tick counter, advanced by {@link #onGlobalTick()}. */
    private static final AtomicLong TICK = new AtomicLong();

    /** Default sweep interval; overridden by the tuning config when present. */
    private static final long DEFAULT_SWEEP_INTERVAL_TICKS = 6000L;

    /** Default search cooldown (roughly 2 seconds); overridden by the tuning config when present. */
    private static final int DEFAULT_SEARCH_COOLDOWN_TICKS = 40;

    private BeaconCache() {
    }

    // ===========================================================
    // Tick
    // ===========================================================

    /** Current global tick. */
    public static long currentTick() {
        return TICK.get();
    }

    /**
     * Clears every per-player map and the beacon geometry cache so no state is
     * carried over to the next server start.
     */
    public static void onServerStopping() {
        cachedPlayersBeacons.clear();
        graceUntil.clear();
        lastSearch.clear();
        miningTargets.clear();
        beltGrants.clear();
        BeaconGeometryCache.clear();
    }

    /**
     * Per-tick heartbeat: advance {@link #TICK} and, every sweep interval, drop expired
     * {@link #graceUntil} entries and stale geometry snapshots so the maps cannot grow
     * without bound.
     */
    public static void onGlobalTick() {
        // Counting starts at 1 on the first call, so tick 0 never reaches the sweep check.
        long now = TICK.incrementAndGet();
        long sweepInterval = DEFAULT_SWEEP_INTERVAL_TICKS;
        DeepInConfig config = DeepInConfig.instance();
        // A configured interval of zero would make the modulo throw, so the tuning value must be
        // positive.
        if (config != null) sweepInterval = config.tuning().cacheSweepIntervalTicks();
        // With the default 6000 the sweep runs at ticks 6000, 12000 and so on; entries may outlive
        // their expiry by up to one interval.
        if (now % sweepInterval == 0L) {
            // Uses the captured tick so every entry in one sweep is judged against the same
            // instant.
            graceUntil.entrySet().removeIf(entry -> now >= entry.getValue());
            BeaconGeometryCache.sweep(now);
        }
    }

    // ===========================================================
    // Grace + search cooldown
    // ===========================================================

    public static boolean isInGrace(UUID playerUuid) {
        if (playerUuid == null) return false;
        Long until = graceUntil.get(playerUuid);
        // The end tick is exclusive: grace granted at tick 100 for 20 ticks holds through tick
        // 119.
        return until != null && currentTick() < until;
    }

    /** Grants exactly {@code durationTicks} of grace to {@code playerUuid}. */
    public static void grantGrace(UUID playerUuid, long durationTicks) {
        if (playerUuid == null) return;
        // Overwrites any existing window, so a shorter grant can shorten an active grace.
        graceUntil.put(playerUuid, currentTick() + durationTicks);
    }

    /** Immediately ends a player's active grace window without discarding their registered beacon. */
    public static void clearGrace(UUID playerUuid) {
        if (playerUuid == null) return;
        graceUntil.remove(playerUuid);
    }

    /**
     * Only checks; callers must call markSearch after a search, or the cooldown never starts.
     */
    public static boolean searchAllowed(UUID playerUuid, long now) {
        if (playerUuid == null) return false;
        int cooldown = DEFAULT_SEARCH_COOLDOWN_TICKS;
        DeepInConfig config = DeepInConfig.instance();
        if (config != null) cooldown = config.tuning().searchCooldownTicks();
        Long last = lastSearch.get(playerUuid);
        // With the default 40, a search at tick 100 allows the next one at tick 140. A player with
        // no record is always allowed.
        return last == null || now - last >= cooldown;
    }

    public static void markSearch(UUID playerUuid, long now) {
        if (playerUuid == null) return;
        lastSearch.put(playerUuid, now);
    }

    /** Clears a player's beacon-search cooldown so the next search is allowed immediately. */
    public static void resetSearch(UUID playerUuid) {
        if (playerUuid == null) return;
        lastSearch.remove(playerUuid);
    }

    // ===========================================================
    // Mining target
    // ===========================================================

    /** Records the block {@code playerUuid} is mining in {@code dimension}, stamped with the current tick. */
    public static void recordMiningTarget(UUID playerUuid, ResourceKey<Level> dimension, Block block) {
        if (playerUuid == null || dimension == null || block == null) return;
        miningTargets.put(playerUuid, new MiningTarget(dimension, block, currentTick()));
    }

    /**
     * Looks up the recorded mining target. Returns {@code null} when:
     * <ul>
     *   <li>the player has no recorded mining target;</li>
     *   <li>the recorded target is for a different dimension than {@code currentDimension}; or</li>
     *   <li>the recorded value is older than the mining-target TTL.</li>
     * </ul>
     *
     * @param playerUuid         player to look up
     * @param currentDimension   dimension the player is currently in
     * @return recorded {@link MiningTarget}, or {@code null} on miss / mismatch
     */
    public static MiningTarget miningTarget(UUID playerUuid, ResourceKey<Level> currentDimension) {
        if (playerUuid == null) return null;
        MiningTarget target = miningTargets.get(playerUuid);
        if (target == null) return null;
        long ttl = DEFAULT_MINING_TARGET_TTL_TICKS;
        DeepInConfig config = DeepInConfig.instance();
        if (config != null) ttl = config.tuning().miningTargetTtlTicks();
        // Dimension is checked before age, so a target from another dimension is rejected even
        // when fresh.
        if (!target.dimension().equals(currentDimension)) return null;
        // With the default TTL of 40, a target recorded at tick 100 is still returned at tick 140
        // and dropped at 141.
        if (currentTick() - target.tick() > ttl) return null;
        return target;
    }

    /** Default mining-target TTL (2 seconds); overridden by the tuning config when present. */
    private static final long DEFAULT_MINING_TARGET_TTL_TICKS = 40L;

    // ===========================================================
    // Disconnect / dimension lifecycle
    // ===========================================================

    /** Removes everything the quitting player left behind. */
    public static void onPlayerQuit(ServerPlayer serverPlayer) {
        if (serverPlayer == null) return;
        clearPlayer(serverPlayer.getUUID());
    }

    /**
     * Clears every per-player slot: registered beacon, grace window, search cooldown,
     * mining target and belt grant.
     */
    public static void clearPlayer(UUID playerUuid) {
        if (playerUuid == null) return;
        cachedPlayersBeacons.remove(playerUuid);
        graceUntil.remove(playerUuid);
        lastSearch.remove(playerUuid);
        miningTargets.remove(playerUuid);
        beltGrants.remove(playerUuid);
    }

    /** Drops every {@link #cachedPlayersBeacons} entry that references {@code dimension}. */
    public static void onDimensionUnload(ResourceKey<Level> dimension) {
        if (dimension == null) return;
        // Grace, cooldown and mining target are left untouched; only registered beacons are tied
        // to a dimension.
        cachedPlayersBeacons.entrySet().removeIf(entry -> entry.getValue().dimension().equals(dimension));
    }

    /**
     * Resets the player's grace and search cooldown, then revalidates any cached beacon:
     * entries for another dimension are evicted, as are entries whose beacon no longer
     * provides the required haste or whose area no longer covers the player.
     */
    public static void onPlayerJoin(ServerPlayer serverPlayer) {
        if (serverPlayer == null) return;
        UUID playerUuid = serverPlayer.getUUID();
        // Grace and cooldown reset before the level check, so they clear even when the player is
        // not in a ServerLevel.
        clearGrace(playerUuid);
        resetSearch(playerUuid);
        if (!(serverPlayer.level() instanceof ServerLevel serverLevel)) return;

        BeaconInfo cachedBeacon = cachedPlayersBeacons.get(playerUuid);
        if (cachedBeacon == null) return;
        if (!cachedBeacon.dimension().equals(serverLevel.dimension())) {
            cachedPlayersBeacons.remove(playerUuid);
            return;
        }
        // Revalidate from live beacon state: the beacon must still provide the
        // configured haste requirement and still cover the player.
        DeepInConfig config = DeepInConfig.instance();
        // Falls back to level 2 when no config is loaded, which requires power 4 and haste as
        // secondary.
        int requiredLevel = config == null ? 2 : config.hasteRequirement();
        // Haste is checked first; it may answer from the geometry cache, while the area check uses
        // the power stored at registration.
        if (!BeaconGeometryCache.providesRequiredHaste(serverLevel, cachedBeacon.pos(), requiredLevel)
                || !Validations.isPlayerOnBeaconArea(serverPlayer, cachedBeacon.pos(), cachedBeacon.power())) {
            cachedPlayersBeacons.remove(playerUuid);
        }
    }

    /** Revalidates every online player in every loaded level. */
    public static void revalidateOnlinePlayers(MinecraftServer server) {
        if (server == null) return;
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                // Reuses the join path, so every online player also loses grace and search
                // cooldown.
                onPlayerJoin(player);
            }
        }
    }
}

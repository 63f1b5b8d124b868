/*
 * Tests the per-player bookkeeping in BeaconCache against a freshly started host: the grace
 * window, the search cooldown, the mining target tied to a dimension, and the check on join that
 * drops a cached beacon. Each test builds its own TestHost in the temp directory, and HostTest
 * stops it afterwards.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dev.architectury.event.events.common.PlayerEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

class BeaconCacheTest extends HostTest {
    @BeforeEach
    void start() throws Exception {
        // A null second argument, unlike the JSON text other tests pass here, leaves the host on
        // the config it writes by default.
        host = new TestHost(dir, null);
    }

    @Test
    void graceEndTickIsExclusive() {
        UUID player = UUID.randomUUID();
        // Grace of 20 ticks: after 19 ticks the player is still in grace, and the 20th tick ends
        // it, so the end tick itself already counts as outside.
        BeaconCache.grantGrace(player, 20);
        host.tick(19);
        assertTrue(BeaconCache.isInGrace(player));
        host.tick(1);
        assertFalse(BeaconCache.isInGrace(player));
    }

    @Test
    void searchCooldownStartsAtTheMarkedSearch() {
        UUID player = UUID.randomUUID();
        // A player who was never marked may search. After a search marked at tick 100, tick 139 is
        // refused and 140 allowed, a 40-tick gap equal to the default searchCooldownTicks read in
        // DeepInConfigTest.
        assertTrue(BeaconCache.searchAllowed(player, 100));
        BeaconCache.markSearch(player, 100);
        assertFalse(BeaconCache.searchAllowed(player, 139));
        assertTrue(BeaconCache.searchAllowed(player, 140));
    }

    @Test
    void miningTargetBelongsToItsDimension() {
        ServerPlayer player = host.miner();
        host.click(player, TestHost.DEEPSLATE);
        // The click stores deepslate under the overworld key, so the same player asked about the
        // nether gets null, not the overworld entry.
        assertEquals(Blocks.DEEPSLATE, BeaconCache.miningTarget(player.getUUID(), Level.OVERWORLD).block());
        assertNull(BeaconCache.miningTarget(player.getUUID(), Level.NETHER));
    }

    @Test
    void joinEvictsACachedBeaconThatNoLongerGivesHaste() {
        host.hasteBeacon();
        // The second beacon, at (8, 64, 8), has Speed as its secondary power, unlike the
        // Haste-in-both-slots beacon at TestHost.BEACON.
        host.beacon(new BlockPos(8, 64, 8), 4, MobEffects.HASTE, MobEffects.SPEED);
        ServerPlayer player = host.miner();
        BeaconInfo good = new BeaconInfo(Level.OVERWORLD, TestHost.BEACON, 4);
        // Putting the entry straight into the public map seeds the cache without a search, so only
        // the join event can change it; the test expects it to keep the first beacon and evict the
        // second.
        BeaconCache.cachedPlayersBeacons.put(player.getUUID(), good);
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
        assertEquals(good, BeaconCache.cachedPlayersBeacons.get(player.getUUID()));

        BeaconCache.cachedPlayersBeacons.put(player.getUUID(), new BeaconInfo(Level.OVERWORLD, new BlockPos(8, 64, 8), 4));
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
        assertNull(BeaconCache.cachedPlayersBeacons.get(player.getUUID()));
    }
}

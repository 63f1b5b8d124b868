/*
 * Tests the beacon rules at their edges: the area box around a beacon for blocks and for players,
 * what blocks the beam, the Haste level check, which snapshots qualify for a level, how long
 * geometry snapshots are reused and swept, and which beacons the chunk scanner returns.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;

/** Validations, BeaconGeometryCache and BeaconScanner. */
class BeaconRulesTest extends HostTest {
    @BeforeEach
    void start() throws Exception {
        host = new TestHost(dir, null);
    }

    @Test
    void areaEdgesFollowThePower() {
        BlockPos beacon = new BlockPos(0, 64, 0);
        // At power 1, from a beacon at y 64, the box reaches 20 blocks sideways (x 20 is in, x 21
        // is out) and down to y 44 (y 43 is out). Upward it still holds at y 500, and power 9
        // reaches at least x 50.
        assertTrue(Validations.isPosOnBeaconArea(new BlockPos(20, 500, -20), beacon, 1));
        assertFalse(Validations.isPosOnBeaconArea(new BlockPos(21, 64, 0), beacon, 1));
        assertTrue(Validations.isPosOnBeaconArea(new BlockPos(0, 44, 0), beacon, 1));
        assertFalse(Validations.isPosOnBeaconArea(new BlockPos(0, 43, 0), beacon, 1));
        assertTrue(Validations.isPosOnBeaconArea(new BlockPos(50, 64, 0), beacon, 9));

        ServerPlayer player = new ServerPlayer(host.level, UUID.randomUUID());
        // The player check uses the exact position, not the block. x 21.2 is in although block x
        // 21 is out, and 21.4 is out. Downward, y 42.5 is in and y 42.0 is out, below the block
        // limit of y 44.
        player.setPos(21.2, 64, 0.5);
        assertTrue(Validations.isPlayerOnBeaconArea(player, beacon, 1));
        player.setPos(21.4, 64, 0.5);
        assertFalse(Validations.isPlayerOnBeaconArea(player, beacon, 1));
        player.setPos(0.5, 42.5, 0.5);
        assertTrue(Validations.isPlayerOnBeaconArea(player, beacon, 1));
        player.setPos(0.5, 42.0, 0.5);
        assertFalse(Validations.isPlayerOnBeaconArea(player, beacon, 1));
    }

    @Test
    void beamIsBlockedByOpaqueBlocksButNotBedrock() {
        BlockPos beacon = new BlockPos(0, 64, 0);
        // Glass at y 70 and bedrock at y 300 leave the beam open. Stone at y 383 closes it, so the
        // check reaches at least that high.
        host.level.setBlockAndUpdate(new BlockPos(0, 70, 0), Blocks.GLASS.defaultBlockState());
        host.level.setBlockAndUpdate(new BlockPos(0, 300, 0), Blocks.BEDROCK.defaultBlockState());
        assertTrue(Validations.hasBeamAccess(host.level, beacon));
        host.level.setBlockAndUpdate(new BlockPos(0, 383, 0), Blocks.STONE.defaultBlockState());
        assertFalse(Validations.hasBeamAccess(host.level, beacon));
    }

    @Test
    void hasteLevelIsTheAmplifierPlusOne() {
        ServerPlayer player = new ServerPlayer(host.level, UUID.randomUUID());
        // With no Haste at all, a requirement of 0 passes and 1 fails. Amplifier 0 counts as level
        // 1, so it meets 1 but not 2.
        assertTrue(Validations.playerHasHaste(player, 0));
        assertFalse(Validations.playerHasHaste(player, 1));
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 20, 0, true, true, true));
        assertTrue(Validations.playerHasHaste(player, 1));
        assertFalse(Validations.playerHasHaste(player, 2));
    }

    @Test
    void qualifiesByLevel() {
        // Level 1 passes with only the first flag set and fails with only the second. Level 2
        // passes with the second flag at power 4, but fails at power 3 even with both flags set.
        assertTrue(new BeaconGeometryCache.Snapshot(1, true, false, 0).qualifies(1));
        assertFalse(new BeaconGeometryCache.Snapshot(4, false, true, 0).qualifies(1));
        assertTrue(new BeaconGeometryCache.Snapshot(4, false, true, 0).qualifies(2));
        assertFalse(new BeaconGeometryCache.Snapshot(3, true, true, 0).qualifies(2));
    }

    @Test
    void snapshotsAreReusedWithinTheTtlAndSwept() {
        BeaconBlockEntity beacon = host.hasteBeacon();
        // A snapshot read at power 4 is still returned 4 ticks later, after the levels dropped to
        // 2. It is read again on the 5th tick.
        assertEquals(4, BeaconGeometryCache.snapshot(host.level, TestHost.BEACON).power());
        beacon.levels = 2;
        host.tick(4);
        assertEquals(4, BeaconGeometryCache.snapshot(host.level, TestHost.BEACON).power());
        host.tick(1);
        assertEquals(2, BeaconGeometryCache.snapshot(host.level, TestHost.BEACON).power());

        beacon.levels = 3;
        // A sweep given a tick 400 past now keeps the snapshot, so power 2 is still returned. At
        // 401 past now the sweep drops it, and the next read sees 3.
        BeaconGeometryCache.sweep(BeaconCache.currentTick() + 400);
        assertEquals(2, BeaconGeometryCache.snapshot(host.level, TestHost.BEACON).power());
        BeaconGeometryCache.sweep(BeaconCache.currentTick() + 401);
        assertEquals(3, BeaconGeometryCache.snapshot(host.level, TestHost.BEACON).power());

        beacon.levels = 1;
        // Invalidating the entry makes the very next read see power 1, with no ticks in between.
        BeaconGeometryCache.invalidate(Level.OVERWORLD, TestHost.BEACON);
        assertEquals(1, BeaconGeometryCache.snapshot(host.level, TestHost.BEACON).power());
    }

    @Test
    void scannerFindsOnlyLoadedValidBeaconsWithinTheRadius() {
        host.hasteBeacon();
        // Of the four extra beacons only the first should be found. It sits at exactly 30 in x and
        // z and only gives Speed, which the scanner does not check. x 31 is past the radius, power
        // 0 is not valid, and (-20, -20) lies in chunk (-2, -2), which the next line unloads.
        host.beacon(new BlockPos(-30, 5, 30), 1, MobEffects.SPEED, null);
        host.beacon(new BlockPos(31, 64, 0), 4, MobEffects.HASTE, MobEffects.HASTE);
        host.beacon(new BlockPos(0, 64, -20), 0, MobEffects.HASTE, MobEffects.HASTE);
        host.beacon(new BlockPos(-20, 64, -20), 4, MobEffects.HASTE, MobEffects.HASTE);
        host.level.getChunk(-2, -2).setLoaded(false);

        // Center y 200 is far above every beacon, which shows height is ignored. The sort by
        // power, highest first, makes the comparison independent of chunk order.
        List<BeaconInfo> found = BeaconScanner.findBeaconsNear(host.level, new BlockPos(0, 200, 0), 30);
        assertEquals(List.of(new BeaconInfo(Level.OVERWORLD, TestHost.BEACON, 4),
                new BeaconInfo(Level.OVERWORLD, new BlockPos(-30, 5, 30), 1)),
                found.stream().sorted((a, b) -> b.power() - a.power()).toList());
    }
}

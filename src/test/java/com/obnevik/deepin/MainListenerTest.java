/*
 * Tests the choices made each tick for one player: the enchantment and block checks, the tool
 * bypass, the beacon bypass, and when a dropped belt earns grace. Each test starts its own host,
 * some with their own config JSON and some with LuckPerms nodes set before the first tick.
 */
package com.obnevik.deepin;

import static com.obnevik.deepin.TestHost.haste;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.luckperms.api.util.Tristate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class MainListenerTest extends HostTest {
    @Test
    void lowEfficiencyOrAnUnconfiguredBlockGivesNoBelt() throws Exception {
        host = new TestHost(dir, null);
        host.hasteBeacon();
        // Efficiency 4 on the pickaxe is not enough, and stone has no entry in the default config.
        // Both players keep only the beacon's 1/340.
        ServerPlayer weak = host.join(Items.NETHERITE_PICKAXE, 4);
        host.click(weak, TestHost.DEEPSLATE);
        ServerPlayer onStone = host.miner();
        BlockPos stone = new BlockPos(3, 64, 3);
        host.level.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        host.click(onStone, stone);
        host.tick(1);
        assertEquals("1/340", haste(weak));
        assertEquals("1/340", haste(onStone));
    }

    @Test
    void toolBypassTakesTheFirstToolEntry() throws Exception {
        // With the tool and enchantment checks bypassed, a diamond pickaxe without Efficiency
        // still gets a belt. Its amplifier is 3 from the first entry, although the second entry
        // also lists deepslate.
        host = new TestHost(dir, "{\"tools\": ["
                + "{\"tool\": \"minecraft:netherite_pickaxe\", \"blocks\": [\"minecraft:deepslate\"], \"hasteAmplifier\": 3},"
                + "{\"tool\": \"minecraft:netherite_shovel\", \"blocks\": [\"minecraft:deepslate\"], \"hasteAmplifier\": 6}]}");
        TestHost.luckPerms(Map.of("deepin.bypass.tool", Tristate.TRUE, "deepin.bypass.enchants", Tristate.TRUE));
        host.hasteBeacon();
        ServerPlayer player = host.join(Items.DIAMOND_PICKAXE, 0);
        host.click(player, TestHost.DEEPSLATE);
        host.tick(1);
        assertEquals("3/10", haste(player));
    }

    @Test
    void beaconBypassNeedsNoBeaconNorHaste() throws Exception {
        host = new TestHost(dir, null);
        // The beacon bypass gives the full 7/10 belt with no beacon placed and the player's Haste
        // removed.
        TestHost.luckPerms(Map.of("deepin.bypass.beacon", Tristate.TRUE));
        ServerPlayer player = host.miner();
        player.removeEffect(MobEffects.HASTE);
        host.click(player, TestHost.DEEPSLATE);
        host.tick(1);
        assertEquals("7/10", haste(player));
    }

    @Test
    void dropGivesNoGraceWhenTheHasteDidNotQualify() throws Exception {
        // A hasteRequirement of 9 is beyond the player's Haste, so only the bypass grants the
        // belt. Once LuckPerms is taken out, the next tick removes the belt and gives no grace,
        // because the Haste never met the requirement.
        host = new TestHost(dir, "{\"tools\": [{\"tool\": \"minecraft:netherite_pickaxe\","
                + " \"blocks\": [\"minecraft:deepslate\"], \"hasteRequirement\": 9}]}");
        TestHost.luckPerms(Map.of("deepin.bypass.beacon", Tristate.TRUE));
        ServerPlayer player = host.miner();
        host.click(player, TestHost.DEEPSLATE);
        host.tick(1);
        assertEquals("7/10", haste(player));
        TestHost.luckPerms(null);
        host.tick(1);
        assertEquals("none", haste(player));
        assertFalse(BeaconCache.isInGrace(player.getUUID()));
    }

    @Test
    void graceAtTheBeltAmplifierIsNotTakenForTheBelt() throws Exception {
        // The entry asks for amplifier 0 with requirement 1, against a power 1 beacon giving Haste
        // only.
        host = new TestHost(dir, "{\"tools\": [{\"tool\": \"minecraft:netherite_pickaxe\","
                + " \"blocks\": [\"minecraft:deepslate\"], \"hasteAmplifier\": 0, \"hasteRequirement\": 1}]}");
        host.beacon(TestHost.BEACON, 1, MobEffects.HASTE, null);
        ServerPlayer player = host.miner();
        host.click(player, TestHost.DEEPSLATE);
        host.tick(1);
        assertEquals("0/10", haste(player));
        // A fresh netherite pickaxe carries no Efficiency, so the belt ends, and grace at the same
        // amplifier 0 follows for 120 ticks. The test expects grace to end after those ticks, so
        // the grace Haste was not renewed as a belt.
        player.getInventory().setSelectedItem(new ItemStack(Items.NETHERITE_PICKAXE));
        host.tick(1);
        assertEquals("0/120", haste(player));
        host.tick(120);
        assertFalse(BeaconCache.isInGrace(player.getUUID()));
    }
}

/*
 * Drives the mod through its Fabric entry point and the host's events, one test per feature. The
 * features are refusing to start beside the legacy mod, the default config, the Haste belt and its
 * renewal, grace after the belt is dropped, the mining-target timeout, beacon discovery and its
 * search cooldown, the reload command with its permission checks, and cleanup on level unload,
 * quit and stop. haste(player) reads as amplifier/duration, as the 7/6 after a 6-tick amplifier 7
 * effect shows.
 */
package com.obnevik.deepin;

import static com.obnevik.deepin.TestHost.haste;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.obnevik.deepin.fabric.DeepInFabric;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.util.Tristate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** One test per job, through the mod's entry point and the host's events. */
class JobsTest extends HostTest {
    @BeforeEach
    void start() throws Exception {
        host = new TestHost(dir, null);
    }

    @Test
    void startRefusesBesideTheLegacyMod() {
        // The loader is a shared instance, so the finally resets the flag; otherwise later tests
        // would be refused too.
        FabricLoader.getInstance().setModLoaded("deepslate-instaminable", true);
        try {
            RuntimeException e = assertThrows(RuntimeException.class, () -> new DeepInFabric().onInitialize());
            assertTrue(e.getMessage().contains("deepslate-instaminable"));
        } finally {
            FabricLoader.getInstance().setModLoaded("deepslate-instaminable", false);
        }
    }

    @Test
    void serverStartWritesAndLoadsTheDefaultConfig() throws Exception {
        String written = Files.readString(host.config);
        // The default file carries amplifier 7 and lists deepslate tile wall, and the loaded
        // config gives the netherite shovel amplifier 7.
        assertTrue(written.contains("\"hasteAmplifier\": 7") && written.contains("minecraft:deepslate_tile_wall"));
        assertEquals(7, DeepInConfig.instance().toolForItem(Items.NETHERITE_SHOVEL).hasteAmplifier());
    }

    @Test
    void hasteBeltIsGrantedAndRenewedOnlyNearExpiry() {
        ServerPlayer player = host.beltedMiner();
        assertEquals("7/10", haste(player));

        // A belt cut to 6 ticks is left alone on the next tick, while one cut to 5 ticks is topped
        // back up to 10. Renewal waits until the effect is nearly out.
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 6, 7, false, true, false));
        host.tick(1);
        assertEquals("7/6", haste(player));
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 5, 7, false, true, false));
        host.tick(1);
        assertEquals("7/10", haste(player));
    }

    @Test
    void droppedBeltGivesGraceHasteFromTheLastBeacon() {
        ServerPlayer player = host.beltedMiner();
        // A diamond pickaxe has no entry, so the belt ends. Grace Haste at amplifier 1 for 120
        // ticks follows from the last beacon, and the cached beacon is cleared.
        player.getInventory().setSelectedItem(new ItemStack(Items.DIAMOND_PICKAXE));
        host.tick(1);
        assertEquals("1/120", haste(player));
        assertTrue(BeaconCache.isInGrace(player.getUUID()));
        assertNull(BeaconCache.cachedPlayersBeacons.get(player.getUUID()));
    }

    @Test
    void miningTargetIsNeededAndExpires() {
        host.hasteBeacon();
        ServerPlayer player = host.miner();
        host.tick(1);
        // Before any click the player only has the beacon's own Haste II (1/340). After the click
        // the belt still holds after 41 ticks, and by the 42nd it has given way to grace Haste.
        assertEquals("1/340", haste(player));
        host.click(player, TestHost.DEEPSLATE);
        host.tick(41);
        assertEquals("7/10", haste(player));
        host.tick(1);
        assertEquals("1/120", haste(player));
    }

    @Test
    void discoveryCachesTheBeaconAndRateLimitsFailedSearches() {
        ServerPlayer player = host.miner();
        host.click(player, TestHost.DEEPSLATE);
        // The first search runs with no beacon and fails, which starts the cooldown. With the
        // beacon placed, 39 more ticks bring no belt. The 40th tick after the failed search finds
        // the beacon and caches it.
        host.tick(1);
        host.hasteBeacon();
        host.click(player, TestHost.DEEPSLATE);
        host.tick(39);
        assertEquals("1/340", haste(player));
        host.tick(1);
        assertEquals("7/10", haste(player));
        assertEquals(new BeaconInfo(Level.OVERWORLD, TestHost.BEACON, 4),
                BeaconCache.cachedPlayersBeacons.get(player.getUUID()));
    }

    @Test
    void reloadIsForTheConsoleAndGamemastersWithoutLuckPerms() {
        ServerPlayer player = host.miner();
        // Without LuckPerms, a player at op level 0 gets a syntax exception from reload. At op
        // level 2 reload is allowed, the server source is allowed, use is allowed, and the beacon
        // bypass is not.
        assertThrows(CommandSyntaxException.class,
                () -> TestHost.COMMANDS.execute("deepin reload", player.createCommandSourceStack()));
        player.setOpLevel(2);
        assertTrue(PermissionsBridge.reloadAllowed(player.createCommandSourceStack()));
        assertTrue(PermissionsBridge.reloadAllowed(host.server.createCommandSourceStack()));
        assertTrue(PermissionsBridge.useAllowed(player));
        assertFalse(PermissionsBridge.bypassBeacon(player));
    }

    @Test
    void reloadCommandReadsTheFileAgainAndAnswers() throws Exception {
        ServerPlayer player = host.beltedMiner();
        // The file is edited to amplifier 5 and reloaded from a source that collects replies.
        // execute returns 1, the reply is checked, and the next tick lowers the belt to 5/10. The
        // LuckPerms double registered before the reload grants the beacon bypass afterwards.
        Files.writeString(host.config, Files.readString(host.config).replace("\"hasteAmplifier\": 7", "\"hasteAmplifier\": 5"));
        assertTrue(PermissionsBridge.useAllowed(player));
        TestHost.registerLuckPerms(Map.of("deepin.bypass.beacon", Tristate.TRUE));
        List<Component> answers = new ArrayList<>();
        assertEquals(1, TestHost.COMMANDS.execute("deepin reload",
                new CommandSourceStack(answers::add, host.server, null)));
        host.tick(1);
        assertEquals("DeepIn config reloaded", answers.get(0).getString());
        assertEquals("5/10", haste(player));
        assertTrue(PermissionsBridge.bypassBeacon(player));
    }

    @Test
    void lifecycleEventsClearWhatTheyOwn() {
        long before = BeaconCache.currentTick();
        ServerPlayer player = host.beltedMiner();
        // beltedMiner advances the shared tick counter by exactly one.
        assertEquals(before + 1, BeaconCache.currentTick());

        ServerLevel nether = host.server.getLevel(Level.NETHER);
        UUID netherPlayer = UUID.randomUUID();
        BeaconCache.cachedPlayersBeacons.put(netherPlayer, new BeaconInfo(Level.NETHER, TestHost.BEACON, 4));
        // Unloading the overworld drops only entries keyed to the overworld. The nether entry
        // stays until the nether itself unloads.
        LifecycleEvent.SERVER_LEVEL_UNLOAD.invoker().act(host.level);
        assertEquals(Set.of(netherPlayer), BeaconCache.cachedPlayersBeacons.keySet());
        LifecycleEvent.SERVER_LEVEL_UNLOAD.invoker().act(nether);
        assertTrue(BeaconCache.cachedPlayersBeacons.isEmpty());

        // An empty hand puts the player in grace, and quitting removes it.
        player.getInventory().setSelectedItem(ItemStack.EMPTY);
        host.tick(1);
        assertTrue(BeaconCache.isInGrace(player.getUUID()));
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        assertFalse(BeaconCache.isInGrace(player.getUUID()));

        host.click(player, TestHost.DEEPSLATE);
        // Stopping the host clears the mining target the click just set.
        host.stop();
        assertNull(BeaconCache.miningTarget(player.getUUID(), Level.OVERWORLD));
    }
}

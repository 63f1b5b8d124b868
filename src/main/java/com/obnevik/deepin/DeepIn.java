/*
 * Connects the mod to server events. The config is read when the server starts, and BeaconCache
 * gets a heartbeat once per server tick. MainListener handles the end of each level tick and
 * player joins. BeaconCache handles player quits, level unloads and server stop. Left-clicks
 * record the block being mined. A deepin reload command rereads the config, refreshes permissions
 * and revalidates the cached beacons of online players.
 */
package com.obnevik.deepin;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.platform.Platform;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class DeepIn {

    public static final String MOD_ID = "deepin";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Entry point for the mod. */
    public static void init() {
        // Check whether the legacy mod is installed alongside this one.
        LegacyModChecker.checkForLegacyMod();

        // Until the first start, DeepInConfig.instance() may be null, and the caches then use
        // their built-in defaults.
        LifecycleEvent.SERVER_STARTING.register(server -> DeepInConfig.load(configPath()));
        // SERVER_POST fires once per server tick, not once per level, so the shared tick counter
        // advances by one each tick.
        TickEvent.SERVER_POST.register(server -> BeaconCache.onGlobalTick());
        TickEvent.SERVER_LEVEL_POST.register(MainListener::onLevelTickEnd);
        PlayerEvent.PLAYER_JOIN.register(MainListener::onPlayerJoined);
        PlayerEvent.PLAYER_QUIT.register(BeaconCache::onPlayerQuit);
        LifecycleEvent.SERVER_LEVEL_UNLOAD.register(level -> BeaconCache.onDimensionUnload(level.dimension()));
        LifecycleEvent.SERVER_STOPPING.register(server -> BeaconCache.onServerStopping());
        // The click is stored so BeaconCache.miningTarget can return it within its TTL; clicks
        // from non-server players are ignored.
        InteractionEvent.LEFT_CLICK_BLOCK.register((player, hand, pos, face) -> {
            if (player instanceof ServerPlayer serverPlayer) {
                BeaconCache.recordMiningTarget(serverPlayer.getUUID(), serverPlayer.level().dimension(),
                        serverPlayer.level().getBlockState(pos).getBlock());
            }
            // Mining goes on as usual.
            return EventResult.pass();
        });
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> dispatcher.register(
                Commands.literal(MOD_ID).then(Commands.literal("reload")
                        .requires(PermissionsBridge::reloadAllowed)
                        .executes(context -> reload(context.getSource())))));
    }

    private static int reload(CommandSourceStack source) {
        // The config loads first so revalidation below uses the new haste requirement and tuning
        // values.
        DeepInConfig.load(configPath());
        PermissionsBridge.refreshApi();
        BeaconCache.revalidateOnlinePlayers(source.getServer());
        source.sendSuccess(() -> Component.literal("DeepIn config reloaded"), true);
        // Returning 1 reports one successful execution to the command dispatcher.
        return 1;
    }

    /**
     * Start-up and reload both use this path: deepin.json in the platform config folder.
     */
    private static Path configPath() {
        return Platform.getConfigFolder().resolve(MOD_ID + ".json");
    }
}

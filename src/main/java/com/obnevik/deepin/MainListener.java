/*
 * Decides for each player on every level tick whether they should hold the beacon-backed Haste
 * that the code calls a belt, and grants, renews or drops it. onPlayerTick runs a chain of gates:
 * use permission, configured tool, Efficiency level, current mining target and beacon coverage.
 * Failing any gate goes through dropBeltIfAny. Per-player state is shared through BeaconCache: the
 * cached beacon, the search throttle, the grace window and the recorded grant. Dropping a belt can
 * leave a short grace Haste that keeps beacon searches possible.
 */
package com.obnevik.deepin;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

public class MainListener {

    private MainListener() {
    }

    /**
     * Runs the full per-player evaluation for every player of the level; a null level is ignored.
     */
    public static void onLevelTickEnd(ServerLevel level) {
        if (level == null) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            onPlayerTick(player);
        }
    }

    /**
     * Evaluates a joining player at once instead of waiting for the next level tick, after
     * BeaconCache.onPlayerJoin has run for them.
     */
    public static void onPlayerJoined(ServerPlayer serverPlayer) {
        BeaconCache.onPlayerJoin(serverPlayer);
        onPlayerTick(serverPlayer);
    }

    public static void onPlayerTick(ServerPlayer serverPlayer) {
        if (serverPlayer == null || !(serverPlayer.level() instanceof ServerLevel level)) {
            return;
        }

        DeepInConfig config = DeepInConfig.instance();
        if (config == null) {
            return;
        }

        // Without the use permission the belt is dropped with no tool config, so removal falls
        // back to the requirement recorded with the grant.
        if (!PermissionsBridge.useAllowed(serverPlayer)) {
            dropBeltIfAny(serverPlayer, null, config);
            return;
        }

        ItemStack selectedItem = serverPlayer.getInventory().getSelectedItem();
        DeepInConfig.ToolConfig toolConfig = config.toolForItem(selectedItem.getItem());

        if (toolConfig == null) {
            // An item with no tool config is accepted only for players with the tool bypass, who
            // are then judged by the first configured tool; with no tools configured at all, the
            // belt is dropped.
            if (!PermissionsBridge.bypassTool(serverPlayer)) {
                dropBeltIfAny(serverPlayer, null, config);
                return;
            }

            toolConfig = config.firstToolConfig();
            if (toolConfig == null) {
                dropBeltIfAny(serverPlayer, null, config);
                return;
            }
        }

        // The Efficiency check is skipped with the enchant bypass; otherwise a requirement of 5
        // with Efficiency IV gives 4 < 5 and drops the belt.
        if (!PermissionsBridge.bypassEnchants(serverPlayer)
                && getEfficiencyLevel(level, selectedItem) < toolConfig.efficiencyRequirement()) {
            dropBeltIfAny(serverPlayer, toolConfig, config);
            return;
        }

        BeaconCache.MiningTarget target =
                BeaconCache.miningTarget(serverPlayer.getUUID(), level.dimension());
        // No mining target recorded for this dimension, or a target block outside the tool's block
        // set, counts as not mining a qualifying block.
        if (target == null || !toolConfig.blocks().contains(target.block())) {
            dropBeltIfAny(serverPlayer, toolConfig, config);
            return;
        }

        if (beltConditionsMet(level, serverPlayer, toolConfig, config)) {
            updatePlayerHaste(serverPlayer, toolConfig, config);
        } else {
            dropBeltIfAny(serverPlayer, toolConfig, config);
        }
    }

    private static void dropBeltIfAny(
            ServerPlayer serverPlayer,
            DeepInConfig.ToolConfig toolConfig,
            DeepInConfig config
    ) {
        // removePlayerHaste runs only when the current Haste matches the recorded grant amplifier;
        // other Haste, or any Haste with no grant recorded, is left in place.
        if (hasBeltHaste(serverPlayer)) {
            removePlayerHaste(serverPlayer, toolConfig, config);
        }
    }

    private static boolean beltConditionsMet(
            ServerLevel level,
            ServerPlayer serverPlayer,
            DeepInConfig.ToolConfig toolConfig,
            DeepInConfig config
    ) {
        // The beacon bypass skips both the beacon search and the coverage checks.
        if (PermissionsBridge.bypassBeacon(serverPlayer)) {
            return true;
        }

        BeaconInfo cachedBeacon = BeaconCache.cachedPlayersBeacons.get(serverPlayer.getUUID());

        // A beacon cached in another dimension is treated as absent, and a new search is tried.
        if (cachedBeacon == null || !cachedBeacon.dimension().equals(level.dimension())) {
            cachedBeacon = discoverBeacon(level, serverPlayer, toolConfig, config);
            if (cachedBeacon == null) {
                return false;
            }
        }

        // A cached beacon is checked again on every tick: it must still provide the tool's Haste
        // requirement and the player must stand in its area, so a broken beacon or walking out
        // drops the belt.
        return BeaconGeometryCache.providesRequiredHaste(
                level,
                cachedBeacon.pos(),
                toolConfig.hasteRequirement()
        ) && Validations.isPlayerOnBeaconArea(
                serverPlayer,
                cachedBeacon.pos(),
                cachedBeacon.power()
        );
    }

    private static BeaconInfo discoverBeacon(
            ServerLevel level,
            ServerPlayer serverPlayer,
            DeepInConfig.ToolConfig toolConfig,
            DeepInConfig config
    ) {
        // A search is made only while the player is in a grace window or already has Haste at the
        // required level.
        if (!BeaconCache.isInGrace(serverPlayer.getUUID())
                && !Validations.playerHasHaste(serverPlayer, toolConfig.hasteRequirement())) {
            return null;
        }

        long now = BeaconCache.currentTick();
        // Searches are throttled per player by BeaconCache; only a failed search records the tick
        // through markSearch.
        if (!BeaconCache.searchAllowed(serverPlayer.getUUID(), now)) {
            return null;
        }

        // The first covering beacon that passes the same two checks used for a cached beacon is
        // cached for the player and returned.
        for (BeaconInfo beaconInfo : BeaconDiscovery.findCovering(
                level,
                serverPlayer.blockPosition(),
                config.tuning().beaconScanRange()
        )) {
            if (BeaconGeometryCache.providesRequiredHaste(
                    level,
                    beaconInfo.pos(),
                    toolConfig.hasteRequirement()
            ) && Validations.isPlayerOnBeaconArea(serverPlayer, beaconInfo.pos(), beaconInfo.power())) {
                BeaconCache.cachedPlayersBeacons.put(serverPlayer.getUUID(), beaconInfo);
                return beaconInfo;
            }
        }

        BeaconCache.markSearch(serverPlayer.getUUID(), now);
        return null;
    }

    private static int getEfficiencyLevel(ServerLevel level, ItemStack stack){
        // lookupOrThrow and getOrThrow throw when the registry or the Efficiency entry is missing;
        // an unenchanted stack gives level 0.
        return EnchantmentHelper.getItemEnchantmentLevel(
                level.registryAccess()
                        .lookupOrThrow(Registries.ENCHANTMENT)
                        .getOrThrow(Enchantments.EFFICIENCY),
                stack);
    }

    private static boolean hasBeltHaste(ServerPlayer serverPlayer) {
        MobEffectInstance effect = serverPlayer.getEffect(MobEffects.HASTE);
        if (effect == null || effect.getDuration() <= 0) {
            return false;
        }
        // Compare against the amplifier recorded when the belt was granted, whatever tool is held
        // now; a negative value means no grant was recorded, so grace haste is never the belt.
        int requiredAmplifier = BeaconCache.beltAmplifier(serverPlayer.getUUID());
        return requiredAmplifier >= 0 && effect.getAmplifier() == requiredAmplifier;
    }

    private static void updatePlayerHaste(
            ServerPlayer serverPlayer,
            DeepInConfig.ToolConfig toolConfig,
            DeepInConfig config
    ) {
        // A valid belt ends any grace window before the effect is renewed.
        BeaconCache.clearGrace(serverPlayer.getUUID());

        MobEffectInstance current = serverPlayer.getEffect(MobEffects.HASTE);
        // Avoids re-adding the effect every tick: with renewSkipTicks 40, an effect of the same
        // amplifier with 100 ticks left is kept, while at 30 ticks it is replaced with a fresh
        // full duration.
        if (current != null
                && current.getAmplifier() == toolConfig.hasteAmplifier()
                && current.getDuration() > config.tuning().renewSkipTicks()) {
            return;
        }

        // Not ambient, particles shown, icon hidden.
        MobEffectInstance effectInstance =
                new MobEffectInstance(MobEffects.HASTE,
                        toolConfig.hasteDuration(),
                        toolConfig.hasteAmplifier(),
                        false,
                        true,
                        false);

        serverPlayer.addEffect(effectInstance);
        // The amplifier is recorded so a later drop recognises this belt whatever tool is held, and
        // the requirement so a drop without a tool config can still judge it.
        BeaconCache.recordBeltGrant(
                serverPlayer.getUUID(),
                toolConfig.hasteAmplifier(),
                toolConfig.hasteRequirement()
        );
    }

    private static void removePlayerHaste(
            ServerPlayer serverPlayer,
            DeepInConfig.ToolConfig toolConfig,
            DeepInConfig config
    ) {
        // toolConfig is null when the player holds no configured tool; fall back to the
        // requirement recorded with the belt grant, or the global requirement.
        int requiredLevel = toolConfig != null
                ? toolConfig.hasteRequirement()
                : BeaconCache.beltHasteRequirement(serverPlayer.getUUID(), config.hasteRequirement());

        // A grace window is granted whenever the current haste meets the requirement,
        // regardless of whether a beacon is still cached.
        boolean hadQualifyingHaste = Validations.playerHasHaste(serverPlayer, requiredLevel);
        // Taken from the cached beacon before it is cleared below; 0 when unknown.
        int graceAmplifier = graceAmplifier(serverPlayer);

        // Removal comes after the requirement check and the grace amplifier are read, because both
        // depend on the effect and the cached beacon cleared here.
        serverPlayer.removeEffect(MobEffects.HASTE);
        BeaconCache.cachedPlayersBeacons.remove(serverPlayer.getUUID());
        BeaconCache.clearBeltGrant(serverPlayer.getUUID());

        if (hadQualifyingHaste) {
            int graceTicks = config.tuning().graceDurationTicks();
            // The grace window in BeaconCache and the grace effect use the same tick count.
            BeaconCache.grantGrace(serverPlayer.getUUID(), graceTicks);

            // Not ambient, particles hidden, icon shown.
            MobEffectInstance graceEffect =
                    new MobEffectInstance(MobEffects.HASTE,
                            graceTicks,
                            graceAmplifier,
                            false,
                            false,
                            true);

            serverPlayer.addEffect(graceEffect);
        }
    }

    /** Amplifier of the dropped belt, approximated from the last validated beacon. */
    private static int graceAmplifier(ServerPlayer serverPlayer) {
        BeaconInfo beacon = BeaconCache.cachedPlayersBeacons.get(serverPlayer.getUUID());
        if (beacon == null
                || !beacon.dimension().equals(serverPlayer.level().dimension())
                || !(serverPlayer.level() instanceof ServerLevel level)) {
            return 0;
        }
        BeaconGeometryCache.Snapshot snapshot = BeaconGeometryCache.snapshot(level, beacon.pos());
        if (snapshot == null || !snapshot.isValid()
                || (!snapshot.primaryIsHaste() && !snapshot.secondaryIsHaste())) {
            return 0;
        }
        // Amplifier 1 (Haste II) needs power 4 or more with Haste as both the primary and the
        // secondary effect; power 4 with Haste only as primary gives 0.
        return snapshot.power() >= 4
                && snapshot.primaryIsHaste()
                && snapshot.secondaryIsHaste()
                ? 1
                : 0;
    }
}

/*
 * Builds permission node names from a configurable prefix and answers each permission question
 * through LuckPermsBridge. Use is allowed unless LuckPerms explicitly denies it. Bypasses need an
 * explicit grant on the specific node or on the shared prefix.bypass node. Reload falls back to
 * the player's gamemaster command permission.
 */
package com.obnevik.deepin;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class PermissionsBridge {
    private static final String DEFAULT_NODE_PREFIX = "deepin";

    private PermissionsBridge() {
    }

    public static boolean useAllowed(ServerPlayer player) {
        return check(player, node("use"), true);
    }

    /**
     * With the prefix deepin, this checks deepin.bypass.tool first and then deepin.bypass.
     */
    public static boolean bypassTool(ServerPlayer player) {
        return bypass(player, node("bypass.tool"));
    }

    public static boolean bypassEnchants(ServerPlayer player) {
        return bypass(player, node("bypass.enchants"));
    }

    public static boolean bypassBeacon(ServerPlayer player) {
        return bypass(player, node("bypass.beacon"));
    }

    /**
     * A null source, or one not backed by a player such as the server console, is always allowed
     * to reload.
     */
    public static boolean reloadAllowed(CommandSourceStack source) {
        if (source == null) {
            return true;
        }
        if (source.getPlayer() instanceof ServerPlayer player) {
            return reloadAllowed(player);
        }
        return true;
    }

    public static boolean reloadAllowed(ServerPlayer player) {
        return check(player, node("reload"), isGameMaster(player));
    }

    /**
     * The prefix is read from the current config on every call, so a reloaded config changes node
     * names at once; a null or empty configured prefix keeps deepin.
     */
    private static String node(String suffix) {
        String prefix = DEFAULT_NODE_PREFIX;
        DeepInConfig config = DeepInConfig.instance();
        if (config != null) {
            String configured = config.tuning().permissionNodePrefix();
            if (configured != null && !configured.isEmpty()) {
                prefix = configured;
            }
        }

        return prefix + "." + suffix;
    }

    private static boolean check(ServerPlayer player, String node, boolean fallback) {
        if (player == null) {
            return fallback;
        }

        return LuckPermsBridge.check(player, node, fallback);
    }

    private static boolean bypass(ServerPlayer player, String childNode) {
        if (player == null) {
            return false;
        }

        return LuckPermsBridge.bypass(player, childNode, node("bypass"));
    }

    private static boolean isGameMaster(ServerPlayer player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    public static void refreshApi() {
        LuckPermsBridge.refreshApi();
    }
}

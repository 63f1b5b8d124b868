/*
 * Turns LuckPerms permission lookups for a player into booleans. The LuckPerms API is resolved
 * once and cached, and a failed lookup is cached as null. check maps an undefined result to the
 * caller's fallback. bypass consults a child node and then a parent node. refreshApi clears the
 * cache so the next lookup resolves the API again.
 */
package com.obnevik.deepin;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.util.Tristate;
import net.minecraft.server.level.ServerPlayer;

final class LuckPermsBridge {
    private static volatile boolean apiResolved;
    private static volatile LuckPerms apiInstance;

    private LuckPermsBridge() {}

    static boolean check(ServerPlayer player, String node, boolean fallback) {
        if (player == null) {
            return fallback;
        }
        LuckPerms lp = api();
        if (lp == null) {
            return fallback;
        }
        Tristate result = tristate(lp, player, node);
        if (result == Tristate.TRUE) {
            return true;
        }
        if (result == Tristate.FALSE) {
            return false;
        }
        return fallback;
    }

    /**
     * The child node decides whenever it is set, so an explicit false overrides a true parent;
     * only when the child is undefined does a true parent grant bypass. Without LuckPerms the
     * answer is false.
     */
    static boolean bypass(ServerPlayer player, String childNode, String parentNode) {
        if (player == null) {
            return false;
        }
        LuckPerms lp = api();
        if (lp == null) {
            return false;
        }

        Tristate child = tristate(lp, player, childNode);
        if (child == Tristate.TRUE) {
            return true;
        }
        if (child == Tristate.FALSE) {
            return false;
        }

        return tristate(lp, player, parentNode) == Tristate.TRUE;
    }

    private static Tristate tristate(LuckPerms lp, ServerPlayer player, String node) {
        User user = lp.getUserManager().getUser(player.getUUID());
        // A user not loaded in the user manager counts as undefined, which callers turn into their
        // fallback or into no bypass.
        if (user == null) {
            return Tristate.UNDEFINED;
        }
        return user.getCachedData().getPermissionData().checkPermission(node);
    }

    private static LuckPerms api() {
        if (apiResolved) {
            return apiInstance;
        }
        return resolveApi();
    }

    private static synchronized LuckPerms resolveApi() {
        if (apiResolved) {
            return apiInstance;
        }
        try {
            apiInstance = LuckPermsProvider.get();
        } catch (Throwable t) {
            // LuckPerms is not installed or not loaded yet
            apiInstance = null;
        }
        // The flag is written after the instance, so a thread that reads it as true in api() also
        // sees the instance; a failed lookup stays cached as null until refreshApi.
        apiResolved = true;
        return apiInstance;
    }

    static void refreshApi() {
        synchronized (LuckPermsBridge.class) {
            apiInstance = null;
            apiResolved = false;
        }
    }
}

/*
 * Tests how PermissionsBridge reads LuckPerms nodes. A set node decides alone, and an unset node
 * falls back to the op level. A parent bypass node covers children that are unset, and the node
 * prefix comes from the config tuning.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.luckperms.api.util.Tristate;
import net.minecraft.server.level.ServerPlayer;

class PermissionsTest extends HostTest {
    /**
     * A bare player at the given op level, never joined, used only for permission checks.
     */
    private ServerPlayer player(int opLevel) {
        ServerPlayer player = new ServerPlayer(host.level, UUID.randomUUID());
        player.setOpLevel(opLevel);
        return player;
    }

    @Test
    void setNodesDecideAndUnsetNodesFallBack() throws Exception {
        host = new TestHost(dir, null);
        // use false denies even op level 4, and reload true admits op level 0. With only reload
        // false set, use falls back and allows op level 0, while reload denies op level 4. With no
        // nodes, reload needs op level 2 and op level 1 is refused.
        TestHost.luckPerms(Map.of("deepin.use", Tristate.FALSE, "deepin.reload", Tristate.TRUE));
        assertFalse(PermissionsBridge.useAllowed(player(4)));
        assertTrue(PermissionsBridge.reloadAllowed(player(0)));
        TestHost.luckPerms(Map.of("deepin.reload", Tristate.FALSE));
        assertTrue(PermissionsBridge.useAllowed(player(0)));
        assertFalse(PermissionsBridge.reloadAllowed(player(4)));
        TestHost.luckPerms(Map.of());
        assertTrue(PermissionsBridge.reloadAllowed(player(2)));
        assertFalse(PermissionsBridge.reloadAllowed(player(1)));
    }

    @Test
    void parentBypassGrantsChildrenThatAreUnset() throws Exception {
        host = new TestHost(dir, null);
        // deepin.bypass true grants the unset beacon and enchantment children. The explicit false
        // on the tool child still wins over the parent.
        TestHost.luckPerms(Map.of("deepin.bypass", Tristate.TRUE, "deepin.bypass.tool", Tristate.FALSE));
        ServerPlayer player = player(0);
        assertTrue(PermissionsBridge.bypassBeacon(player));
        assertTrue(PermissionsBridge.bypassEnchants(player));
        assertFalse(PermissionsBridge.bypassTool(player));
    }

    @Test
    void nodePrefixComesFromTheConfig() throws Exception {
        host = new TestHost(dir, "{\"tuning\": {\"permissionNodePrefix\": \"mines\"}}");
        // With the prefix mines, mines.use false denies use, and the deepin.bypass.tool node no
        // longer counts.
        TestHost.luckPerms(Map.of("mines.use", Tristate.FALSE, "deepin.bypass.tool", Tristate.TRUE));
        ServerPlayer player = player(0);
        assertFalse(PermissionsBridge.useAllowed(player));
        assertFalse(PermissionsBridge.bypassTool(player));
    }
}

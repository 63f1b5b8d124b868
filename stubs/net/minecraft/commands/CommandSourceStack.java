// Stand-in for Minecraft 1.21.11's net.minecraft.commands.CommandSourceStack (host class, not in the mod jar).
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final CommandSource source;
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** {@code player} is null for the console and other non-player sources. */
    public CommandSourceStack(CommandSource source, MinecraftServer server, ServerPlayer player) {
        this.source = source;
        this.server = server;
        this.player = player;
    }

    /**
     * The host returns ServerPlayer; this build targets Java 17, which refuses the mod's
     * {@code getPlayer() instanceof ServerPlayer player} on an expression of that same type.
     */
    public Player getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Ignores broadcastToAdmins, unlike Minecraft, which also tells operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        source.sendSystemMessage(message.get());
    }
}

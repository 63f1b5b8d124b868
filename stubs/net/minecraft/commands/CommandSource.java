// Stand-in for Minecraft 1.21.11's net.minecraft.commands.CommandSource (host class, not in the mod jar).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}

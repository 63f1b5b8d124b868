// Stand-in for Minecraft 1.21.11's net.minecraft.commands.CommandBuildContext (host class, not in the mod jar).
package net.minecraft.commands;

public interface CommandBuildContext {
}

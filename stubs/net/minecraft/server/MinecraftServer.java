// Stand-in for Minecraft 1.21.11's net.minecraft.server.MinecraftServer (host class, not in the mod jar).
// It creates the overworld and the nether, and answers the console's messages on standard output; it runs
// no tick loop of its own: the caller fires the host's events.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public class MinecraftServer implements CommandSource {
    /**
     * One static registry set holding only the efficiency enchantment is shared by every server
     * here; Minecraft gives each server its own full set.
     */
    private static final RegistryAccess REGISTRIES = createRegistries();

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer() {
        // The End is never created here, unlike Minecraft.
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    private static RegistryAccess createRegistries() {
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        Registry.registerForHolder(enchantments, Enchantments.EFFICIENCY, new Enchantment());
        return new RegistryAccess.ImmutableRegistryAccess(List.of(enchantments));
    }

    public RegistryAccess registryAccess() {
        return REGISTRIES;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Minecraft logs console messages; this stub prints them with a prefix.
        System.out.println("[Server] " + message.getString());
    }
}

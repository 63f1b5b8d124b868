// Stand-in for Minecraft 1.21.11's net.minecraft.server.level.ServerLevel (host class, not in the mod jar).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunkSource.load(chunkX, chunkZ);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /**
     * Only appends to the list; Minecraft also adds the player to the level as an entity.
     */
    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
    }
}

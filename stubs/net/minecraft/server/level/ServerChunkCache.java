// Stand-in for Minecraft 1.21.11's net.minecraft.server.level.ServerChunkCache (host class, not in the mod jar).
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    /** The chunk when it is loaded, else null; never loads one. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(key(chunkX, chunkZ));
        return chunk != null && chunk.loaded() ? chunk : null;
    }

    LevelChunk load(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.computeIfAbsent(key(chunkX, chunkZ), k -> new LevelChunk());
        chunk.setLoaded(true);
        return chunk;
    }

    private static long key(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }
}

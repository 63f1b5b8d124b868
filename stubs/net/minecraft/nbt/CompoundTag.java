// Stand-in for Minecraft 1.21.11's net.minecraft.nbt.CompoundTag (host class, not in the mod jar).
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /**
     * Only an int stored by putInt counts; Minecraft also reads other numeric tags.
     */
    public int getIntOr(String key, int defaultValue) {
        return tags.get(key) instanceof Integer value ? value : defaultValue;
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof String value ? Optional.of(value) : Optional.empty();
    }
}

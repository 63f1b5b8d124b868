// Stand-in for Minecraft 1.21.11's net.minecraft.core.MappedRegistry (host class, not in the mod jar).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        Holder.Reference<T> reference = new Holder.Reference<>(entryKey, value);
        // Registering a key twice silently replaces the first entry here, whereas Minecraft's
        // MappedRegistry rejects duplicate keys.
        byId.put(entryKey.identifier(), reference);
        return reference;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> entryKey) {
        return get(entryKey.identifier()).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + entryKey));
    }
}

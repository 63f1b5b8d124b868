// Stand-in for Minecraft 1.21.11's net.minecraft.core.Holder (host class, not in the mod jar).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    String getRegisteredName();

    /** A registry entry; each registry hands out one reference per entry. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public String getRegisteredName() {
            return key.identifier().toString();
        }
    }
}

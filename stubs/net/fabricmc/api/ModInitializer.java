// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer (host loader, not in the mod jar).
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}

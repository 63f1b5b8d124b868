// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader (host loader, not in the mod jar). It is a
// public class, so that reflection through getInstance().getClass() reaches its methods; the loaded mod ids and
// the config dir are set by whoever plays the host.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> loadedMods = new CopyOnWriteArraySet<>();
    private volatile Path configDir = Path.of("config");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    public Path getConfigDir() {
        return configDir;
    }

    /** Stand-in only: marks a mod as loaded, or unloaded. */
    public void setModLoaded(String id, boolean loaded) {
        if (loaded) {
            loadedMods.add(id);
        } else {
            loadedMods.remove(id);
        }
    }

    /** Stand-in only: where the loader's config dir is. */
    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }
}

// Stand-in for Architectury API's dev.architectury.platform.Platform (host mod, not in the mod jar).
package dev.architectury.platform;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class Platform {
    private Platform() {
    }

    public static Path getConfigFolder() {
        return FabricLoader.getInstance().getConfigDir();
    }
}

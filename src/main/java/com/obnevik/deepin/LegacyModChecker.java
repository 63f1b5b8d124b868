/*
 * Looks up Fabric Loader by reflection and asks whether the mod with id deepslate-instaminable is
 * loaded; if it is, it logs three error lines and throws a RuntimeException, which stops any
 * caller that does not catch it.
 */
package com.obnevik.deepin;

public class LegacyModChecker {
    private static final String LEGACY_MOD_ID = "deepslate-instaminable";

    public static void checkForLegacyMod() {
        boolean isModLoaded = false;
        try {
            // Looking the loader up by name lets this run without Fabric Loader on the classpath;
            // a missing class leaves isModLoaded false, and any other reflection failure is only
            // logged as a warning.
            Object fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader").getMethod("getInstance")
                    .invoke(null);
            isModLoaded = (Boolean) fabricLoader.getClass().getMethod("isModLoaded", String.class)
                    .invoke(fabricLoader, LEGACY_MOD_ID);
        } catch (ClassNotFoundException e) {
            // Fabric Loader is not available; nothing to check.
        } catch (Exception e) {
            DeepIn.LOGGER.warn("Error verifying legacy mod: {}", e.getMessage());
        }

        if (isModLoaded) {
            DeepIn.LOGGER.error("CONFLICT DETECTED!");
            DeepIn.LOGGER.error("Legacy mod '{}' is present. This mod is incompatible with DeepIn.", LEGACY_MOD_ID);
            DeepIn.LOGGER.error("Please remove mod '{}' before using DeepIn.", LEGACY_MOD_ID);

            throw new RuntimeException("Incompatible mod detected: " + LEGACY_MOD_ID + ". Remove this mod before using DeepIn.");
        }
    }
}

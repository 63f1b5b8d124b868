/*
 * Answers which mod loader this build targets with a fixed value, so every call reports fabric.
 */
package architectury_inject_deepin_common_b4a50b8112944411ba6c82d220cd11cc_88931fdefcfb51d86d98e7537e24d729f2b370ab9ba3bdb3b7f12fb15a9ea486deepincommon300devjar;

/**
 * Injected file for Architectury API.
 */
public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}

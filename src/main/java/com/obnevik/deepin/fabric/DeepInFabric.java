package com.obnevik.deepin.fabric;

import com.obnevik.deepin.DeepIn;

import net.fabricmc.api.ModInitializer;

/** Fabric entry point, named in fabric.mod.json. */
public final class DeepInFabric implements ModInitializer {
    /**
     * Fabric calls this once. DeepIn.init throws when deepslate-instaminable is also loaded.
     */
    @Override
    public void onInitialize() {
        DeepIn.init();
    }
}

package com.obnevik.deepin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeepIn {

    public static final String MOD_ID = "deepin";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Entry point for the mod. */
    public static void init() {
        // Check whether the legacy mod is installed alongside this one.
        LegacyModChecker.checkForLegacyMod();
    }

}

package com.lowdragmc.lowdraglib2.registry;

import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Where an annotated class is registered.
 */
public enum RegistrationEnvironment {
    /** Only when the game runs in a development environment. */
    DEV_ONLY;

    public boolean isActive() {
        return !FMLEnvironment.production;
    }
}

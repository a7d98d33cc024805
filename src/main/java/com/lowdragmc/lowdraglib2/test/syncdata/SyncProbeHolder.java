package com.lowdragmc.lowdraglib2.test.syncdata;

import net.minecraft.server.level.ServerLevel;

/**
 * The probe holder of these tests, with the containers it declares.
 */
public class SyncProbeHolder extends com.lowdragmc.lowdraglib2.test.gametest.syncdata.SyncProbeHolder {
    public SyncProbeHolder(ServerLevel level) {
        super(level);
    }
}

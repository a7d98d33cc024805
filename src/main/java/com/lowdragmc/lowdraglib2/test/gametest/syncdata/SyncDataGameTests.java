/*
 * When the game-test event fires, registers the mark-strategy and change-detection test functions,
 * then their tests, all in one shared syncdata environment.
 */
package com.lowdragmc.lowdraglib2.test.gametest.syncdata;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.test.gametest.FunctionGameTests;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Registers the synced-data game tests.
 */
@EventBusSubscriber(modid = LDLib2.MOD_ID)
public final class SyncDataGameTests extends FunctionGameTests {
    @SubscribeEvent
    static void registerGameTests(RegisterGameTestsEvent event) {
        // Both function sets go in before either test set, since each register call looks its
        // functions up by key.
        MarkStrategyGameTest.registerFunctions();
        SyncChangeDetectionGameTest.registerFunctions();
        // One environment is made and handed to both test classes.
        var environment = environment(event, "syncdata");
        MarkStrategyGameTest.register(event, environment);
        SyncChangeDetectionGameTest.register(event, environment);
    }
}

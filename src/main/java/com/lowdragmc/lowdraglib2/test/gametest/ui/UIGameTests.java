/*
 * When the game-test event fires, registers the style user-layer test functions and their tests in
 * a ui environment; the private constructor means the class is never instantiated.
 */
package com.lowdragmc.lowdraglib2.test.gametest.ui;

import com.lowdragmc.lowdraglib2.test.gametest.FunctionGameTests;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Registers the UI package's game tests.
 */
@EventBusSubscriber(modid = "ldlib2")
public final class UIGameTests extends FunctionGameTests {
    private UIGameTests() {}

    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        // Functions first, as test registration throws on any key not yet registered.
        StyleUserLayerGameTest.registerFunctions();
        StyleUserLayerGameTest.register(event, environment(event, "ui"));
    }
}

/*
 * On the game-test registration event, registers the resource display-name test functions and then
 * their tests, in a shared environment named resource.
 */
package com.lowdragmc.lowdraglib2.test.gametest.resource;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.test.gametest.FunctionGameTests;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Registers the editor resource game tests.
 */
@EventBusSubscriber(modid = LDLib2.MOD_ID)
public class ResourceGameTests extends FunctionGameTests {
    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        // Must run before register, which throws for any function key not yet in the map.
        ResourceProviderDisplayNameGameTest.registerFunctions();
        ResourceProviderDisplayNameGameTest.register(event, environment(event, "resource"));
    }
}

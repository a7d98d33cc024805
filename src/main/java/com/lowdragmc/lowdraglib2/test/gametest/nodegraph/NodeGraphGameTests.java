/*
 * On the game-test registration event, registers the node-graph test functions and then their
 * tests, in a shared environment named nodegraph.
 */
package com.lowdragmc.lowdraglib2.test.gametest.nodegraph;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.test.gametest.FunctionGameTests;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Registers the node-graph game tests.
 */
@EventBusSubscriber(modid = LDLib2.MOD_ID)
public class NodeGraphGameTests extends FunctionGameTests {
    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        // Functions go in first, since register looks each one up by key and throws on a missing
        // one.
        GraphVariableDescriptionGameTest.registerFunctions();
        GraphVariableDescriptionGameTest.register(event, environment(event, "nodegraph"));
    }
}

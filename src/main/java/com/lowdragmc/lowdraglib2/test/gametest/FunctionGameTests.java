/*
 * Keeps a static map from id to test body, so each package's registration class first registers
 * its functions by path and then registers game tests that look those bodies up by key. A function
 * must be registered before any test names it, or that test's registration throws. Ids for
 * functions, tests, structures and environments all come from LDLib2.id, so they share one
 * namespace.
 */
package com.lowdragmc.lowdraglib2.test.gametest;

import com.lowdragmc.lowdraglib2.LDLib2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests whose bodies are functions registered by path, shared by each test package's
 * registration class.
 */
public abstract class FunctionGameTests {
    private static final Map<Identifier, Consumer<GameTestHelper>> FUNCTIONS = new HashMap<>();

    public static void registerFunction(String path, Consumer<GameTestHelper> function) {
        // A second function at the same path replaces the first.
        FUNCTIONS.put(functionKey(path), function);
    }

    public static Identifier functionKey(String path) {
        return LDLib2.id(path);
    }

    public static TestData<Holder<TestEnvironmentDefinition<?>>> defaultTestData(Holder<TestEnvironmentDefinition<?>> environment, String structure) {
        return new TestData<>(environment, LDLib2.id(structure));
    }

    public static void registerFunctionTest(RegisterGameTestsEvent event, String path, Identifier functionKey,
                                            TestData<Holder<TestEnvironmentDefinition<?>>> testData) {
        var function = FUNCTIONS.get(functionKey);
        // Fails while tests are being registered, so a missing registerFunctions call shows up
        // before any test runs.
        if (function == null) {
            throw new IllegalStateException("No test function registered as " + functionKey);
        }
        event.registerTest(LDLib2.id(path), function, testData);
    }

    /**
     * The environment that one package's tests share; they build what they test in code.
     */
    protected static Holder<TestEnvironmentDefinition<?>> environment(RegisterGameTestsEvent event, String name) {
        // An AllOf over an empty list, so the environment adds no setup of its own.
        return event.registerEnvironment(LDLib2.id(name), new TestEnvironmentDefinition.AllOf(List.of()));
    }
}

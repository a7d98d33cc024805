// Stand-in for the loader: posted on the mod bus for mods to register test environments and game tests.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Keeps only each test's function by name, while environment names and test data are dropped
 * instead of being registered as the loader does.
 */
public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final Map<Identifier, Consumer<GameTestHelper>> tests = new LinkedHashMap<>();

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier name, TestEnvironmentDefinition<?> definition) {
        return Holder.direct(definition);
    }

    public void registerTest(Identifier name, Consumer<GameTestHelper> function, TestData<Holder<TestEnvironmentDefinition<?>>> data) {
        if (tests.putIfAbsent(name, function) != null) {
            throw new IllegalStateException("Duplicate game test " + name);
        }
    }

    public Map<Identifier, Consumer<GameTestHelper>> getTests() {
        return tests;
    }
}

/*
 * Registers one game test that builds a built-in resource provider under each of four names and
 * checks that its display name is plain text equal to that name. The name constant is used twice:
 * once to register the test function with ResourceGameTests, and once as the test's own name,
 * which is tied to that function through functionKey and uses default test data on the "empty"
 * structure. The test fails on the first name that comes back changed and succeeds only if all
 * four match.
 */
package com.lowdragmc.lowdraglib2.test.gametest.resource;

import com.lowdragmc.lowdraglib2.editor.resource.BuiltinResourceProvider;
import com.lowdragmc.lowdraglib2.editor.resource.ColorsResource;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Checks that a provider's display name is its name as plain text.
 */
public final class ResourceProviderDisplayNameGameTest {
    /**
     * Used both as the function key and as the test name, so both registrations point at the same
     * function.
     */
    private static final String A_SERVER_SHOWS_EVERY_PROVIDER_NAME_AS_IT_IS = "resource_provider_display_name_a_server_shows_every_provider_name_as_it_is";

    private ResourceProviderDisplayNameGameTest() {}

    static void registerFunctions() {
        ResourceGameTests.registerFunction(A_SERVER_SHOWS_EVERY_PROVIDER_NAME_AS_IT_IS, ResourceProviderDisplayNameGameTest::aServerShowsEveryProviderNameAsItIs);
    }

    static void register(RegisterGameTestsEvent event, Holder<TestEnvironmentDefinition<?>> environment) {
        TestData<Holder<TestEnvironmentDefinition<?>>> testData = ResourceGameTests.defaultTestData(environment, "empty");
        ResourceGameTests.registerFunctionTest(event, A_SERVER_SHOWS_EVERY_PROVIDER_NAME_AS_IT_IS, ResourceGameTests.functionKey(A_SERVER_SHOWS_EVERY_PROVIDER_NAME_AS_IT_IS), testData);
    }

    public static void aServerShowsEveryProviderNameAsItIs(GameTestHelper helper) {
        // The names mix plain words with a dotted, key-like name and one holding a percent sign;
        // each must come back character for character.
        for (String name : List.of("built-in", "global", "gui.done", "50%_off")) {
            // The resource instance only fills the constructor; the test looks at nothing but the
            // name.
            BuiltinResourceProvider<Integer> provider = new BuiltinResourceProvider<>(name, ColorsResource.INSTANCE.getResourceInstance());
            Component displayName = provider.getDisplayName();
            // A name is shown as is, as plain text rather than a translation key.
            if (displayName.getContents() instanceof PlainTextContents && displayName.getString().equals(name)) continue;
            helper.fail("'" + name + "' is shown as " + displayName);
            // The return stops the loop so succeed is never reached after a failure.
            return;
        }
        helper.succeed();
    }
}

package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.uitest.TestContext;

/**
 * Keeps a scenario's stored preferences apart from other scenarios'.
 */
final class ScenarioPreferences {
    private ScenarioPreferences() {}

    /** The node-graph views store no preferences yet, so there is nothing to set apart. */
    static void isolate(TestContext ctx, String scenario) {
    }
}

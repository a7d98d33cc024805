package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.LDLib2;

import net.minecraft.resources.Identifier;

/**
 * A scripted run through a UI on the client, registered with
 * {@code @LDLRegisterClient(registry = "ldlib2:ui_scenario", ...)} and played by the {@link UITestRunner}.
 */
public interface UIScenario {
    Identifier REGISTRY = LDLib2.id("ui_scenario");

    void configure(ScenarioOptions options);

    void define(ScenarioBuilder builder);
}

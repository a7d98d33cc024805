package com.lowdragmc.lowdraglib2.uitest;

import java.util.List;

import lombok.Getter;

/**
 * How a scenario is run.
 */
public class ScenarioOptions {
    /** How long the runner waits after each step before the next. */
    @Getter
    private int defaultSettleMs = 50;
    private List<String> tags = List.of();
    /** The GUI scale set for the run and put back after it; 0 leaves the game's. */
    @Getter
    private int guiScale;

    /** Whether the scenario needs a world: the runner opens one when none is loaded. */
    @Getter
    private boolean requiresWorld;

    public ScenarioOptions requiresWorld(boolean requiresWorld) {
        this.requiresWorld = requiresWorld;
        return this;
    }

    public ScenarioOptions defaultSettleMs(int ms) {
        defaultSettleMs = ms;
        return this;
    }

    public ScenarioOptions tags(String... tags) {
        this.tags = List.of(tags);
        return this;
    }

    public ScenarioOptions guiScale(int scale) {
        guiScale = scale;
        return this;
    }
}

// Stand-in for the game's GPU API: a render pipeline: its location and the colour targets it writes.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;
    private final List<ColorTargetState> colorTargetStates;

    public RenderPipeline(Identifier location, List<ColorTargetState> colorTargetStates) {
        this.location = location;
        this.colorTargetStates = List.copyOf(colorTargetStates);
    }

    public List<ColorTargetState> getColorTargetStates() {
        return colorTargetStates;
    }

    public Builder toBuilder() {
        return new Builder(location, colorTargetStates);
    }

    public static final class Builder {
        private Identifier location;
        private final List<ColorTargetState> colorTargetStates;

        private Builder(Identifier location, List<ColorTargetState> colorTargetStates) {
            this.location = location;
            this.colorTargetStates = new ArrayList<>(colorTargetStates);
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withColorTargetState(int index, ColorTargetState state) {
            if (index == colorTargetStates.size()) {
                colorTargetStates.add(state);
            } else {
                colorTargetStates.set(index, state);
            }
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, colorTargetStates);
        }
    }
}

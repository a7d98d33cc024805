// Stand-in for the game's GPU API: a render pipeline: the colour targets it writes.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final List<ColorTargetState> colorTargetStates;

    public RenderPipeline(List<ColorTargetState> colorTargetStates) {
        this.colorTargetStates = List.copyOf(colorTargetStates);
    }

    public List<ColorTargetState> getColorTargetStates() {
        return colorTargetStates;
    }

    public Builder toBuilder() {
        return new Builder(colorTargetStates);
    }

    public static final class Builder {
        private final List<ColorTargetState> colorTargetStates;

        private Builder(List<ColorTargetState> colorTargetStates) {
            this.colorTargetStates = new ArrayList<>(colorTargetStates);
        }

        /** The stand-in looks no pipeline up by its location, so it keeps none. */
        public Builder withLocation(Identifier location) {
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
            return new RenderPipeline(colorTargetStates);
        }
    }
}

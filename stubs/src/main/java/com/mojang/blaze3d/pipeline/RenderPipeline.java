// Stand-in for the game's renderer: a render pipeline; the stand-in draws nothing, so it keeps only the shaders that preparing it looks up.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier vertexShader;
    private final Identifier fragmentShader;

    private RenderPipeline(Builder builder) {
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Identifier getVertexShader() {
        return vertexShader;
    }

    public Identifier getFragmentShader() {
        return fragmentShader;
    }

    /** Takes every setting the mod's pipelines make; the stand-in keeps the shaders and draws with none of the rest. */
    public static final class Builder {
        private Identifier vertexShader;
        private Identifier fragmentShader;

        private Builder() {}

        public Builder withLocation(Identifier location) {
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withSampler(String name) {
            return this;
        }

        public Builder withUniform(String name, UniformType type) {
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}

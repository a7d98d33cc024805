// Stand-in for the game: renders the features a submit phase collected into a colour and depth target, one pass a
// feature, and empties the storage; the stand-in renderer draws nothing.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.renderer.SubmitNodeStorage;

public class FeatureRenderDispatcher {
    private final SubmitNodeStorage storage;

    public FeatureRenderDispatcher(SubmitNodeStorage storage) {
        this.storage = storage;
    }

    public void renderAllFeatures(GpuTextureView color, GpuTextureView depth) {
        var encoder = RenderSystem.getDevice().createCommandEncoder();
        for (var renderState : storage.renderStates()) {
            encoder.createRenderPass(() -> "Feature " + renderState, color, Optional.empty(), depth, OptionalDouble.empty()).close();
        }
        storage.clear();
    }
}

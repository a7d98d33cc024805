// Stand-in for the game: gives the passes of order-independent transparency the targets they write.
package net.minecraft.client.renderer.oit;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Arrays;
import java.util.function.Supplier;

public final class OitRenderPassProvider {
    private OitRenderPassProvider() {}

    /** A pass drawing transparent geometry into the parameters' targets, tested against their depth. */
    public static RenderPass createRenderPass(Supplier<String> label, Parameters parameters) {
        for (var view : parameters.views()) {
            if (view.isClosed()) {
                throw new IllegalStateException(label.get() + " targets a closed texture view");
            }
        }
        return new RenderPass();
    }

    /** The targets a transparent pass writes; the depth-bounds target can be swapped between passes. */
    public static final class Parameters {
        private GpuTextureView depthBoundsTargetView;
        private final GpuTextureView[] transmittanceViews;
        private final GpuTextureView accumulateView;
        private final GpuTextureView depthView;

        public Parameters(GpuTextureView depthBoundsTargetView, GpuTextureView[] transmittanceViews,
                          GpuTextureView accumulateView, GpuTextureView depthView) {
            this.depthBoundsTargetView = depthBoundsTargetView;
            this.transmittanceViews = transmittanceViews;
            this.accumulateView = accumulateView;
            this.depthView = depthView;
        }

        public void setDepthBoundsTargetView(GpuTextureView view) {
            this.depthBoundsTargetView = view;
        }

        private GpuTextureView[] views() {
            var views = Arrays.copyOf(transmittanceViews, transmittanceViews.length + 3);
            views[transmittanceViews.length] = depthBoundsTargetView;
            views[transmittanceViews.length + 1] = accumulateView;
            views[transmittanceViews.length + 2] = depthView;
            return views;
        }
    }
}

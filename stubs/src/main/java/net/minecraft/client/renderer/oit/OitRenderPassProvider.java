// Stand-in for the game: gives the passes of order-independent transparency the targets they write.
package net.minecraft.client.renderer.oit;

import com.mojang.renderpearl.api.textures.GpuTextureView;

public final class OitRenderPassProvider {
    private OitRenderPassProvider() {}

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
    }
}

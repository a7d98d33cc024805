// Stand-in for the game: gives the passes of order-independent transparency the targets they write.
package net.minecraft.client.renderer.oit;

import com.mojang.renderpearl.api.textures.GpuTextureView;

public final class OitRenderPassProvider {
    private OitRenderPassProvider() {}

    /**
     * The targets a transparent pass writes; the depth-bounds target can be swapped between passes. The
     * stand-in draws no transparent pass, so it keeps none of them.
     */
    public static final class Parameters {
        public Parameters(GpuTextureView depthBoundsTargetView, GpuTextureView[] transmittanceViews,
                          GpuTextureView accumulateView, GpuTextureView depthView) {
        }

        public void setDepthBoundsTargetView(GpuTextureView view) {
        }
    }
}

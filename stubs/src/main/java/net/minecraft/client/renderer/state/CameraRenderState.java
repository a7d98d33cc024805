// Stand-in for the game: the camera a frame's features are submitted for; its orientation turns camera space (forward
// is -Z) into the world's.
package net.minecraft.client.renderer.state;

import org.joml.Quaternionf;

public class CameraRenderState {
    public final Quaternionf orientation = new Quaternionf();
}

/*
 * Exercises FBOWorldSceneRenderer over a TrackedDummyWorld: blocks are put in the level, a
 * renderer is given the positions to draw, and rendering compiles them into meshes per 16-block
 * section and chunk layer. The tests cover compiling on a worker with a kept cache, how many
 * chunk-section slots one frame writes, the OIT targets for the translucent layer, the camera's
 * facing and the camera a Scene places round its core. Each test builds a new client and first
 * stops SceneChunkSections, so slot offsets start from a fresh storage.
 */
package com.lowdragmc.lowdraglib2.client.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.ui.elements.Scene;
import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;
import com.lowdragmc.lowdraglib2.utils.virtuallevel.TrackedDummyWorld;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DynamicGpuData.ChunkSectionInfo;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;
import org.joml.Vector3f;
import org.joml.Vector3i;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WorldSceneRendererTest {
    /**
     * A fresh level for each test, as JUnit makes a new instance of the class for every test
     * method.
     */
    private final TrackedDummyWorld world = new TrackedDummyWorld();

    @BeforeEach
    void startClient() {
        new Minecraft();
        SceneChunkSections.onClientStopping(new ClientStoppingEvent(null));
    }

    private void put(Block block, int x, int y, int z) {
        world.addBlock(new BlockPos(x, y, z), BlockInfo.fromBlock(block));
    }

    private FBOWorldSceneRenderer renderer(int width, int height, BlockPos... blocks) {
        var renderer = new FBOWorldSceneRenderer(world, width, height);
        renderer.addRenderedBlocks(List.of(blocks), null);
        return renderer;
    }

    /**
     * Maps each compiled section's origin to the layers it has meshes for, in the renderer's
     * section order.
     */
    private static Map<Vector3i, Set<ChunkSectionLayer>> layersBySection(WorldSceneRenderer renderer) {
        var layers = new java.util.LinkedHashMap<Vector3i, Set<ChunkSectionLayer>>();
        renderer.sections.forEach(section -> layers.put(section.origin(), section.meshes().keySet()));
        return layers;
    }

    @Test
    void aCachedCompileRunsOnTheWorkerAndIsKeptUntilAskedForAgain() throws InterruptedException {
        put(Blocks.GOLD_BLOCK, 0, 0, 0);
        // The position 16,0,0 is listed but still holds air, so the first compile yields only the
        // section at the origin.
        var renderer = renderer(16, 16, new BlockPos(0, 0, 0), new BlockPos(16, 0, 0));
        // With the cache buffer on, a compile runs on a worker and its meshes are kept across
        // frames.
        renderer.useCacheBuffer();

        renderer.render();
        assertTrue(renderer.isCompiling());
        var first = awaitCompile(renderer);
        assertEquals(Map.of(new Vector3i(0, 0, 0), Set.of(ChunkSectionLayer.SOLID)), layersBySection(renderer));

        // A changed level is not compiled again until asked, and then the old meshes are drawn until the new are in.
        put(Blocks.GOLD_BLOCK, 16, 0, 0);
        renderer.render();
        assertSame(first, renderer.sections);
        // needCompileCache asks for the next render to start a new compile.
        renderer.needCompileCache();
        renderer.render();
        assertTrue(renderer.isCompiling());
        assertSame(first, renderer.sections);
        awaitCompile(renderer);
        assertEquals(Set.of(new Vector3i(0, 0, 0), new Vector3i(16, 0, 0)), layersBySection(renderer).keySet());
        // Once the new list is swapped in, the meshes of the old list are closed.
        assertTrue(mesh(first.getFirst()).vertices().isClosed(), "the replaced meshes are freed");

        var second = renderer.sections;
        // releaseResource closes the meshes of the current list as well.
        renderer.releaseResource();
        assertTrue(second.stream().allMatch(section -> mesh(section).vertices().isClosed()));
    }

    private static WorldSceneRenderer.Mesh mesh(WorldSceneRenderer.Section<WorldSceneRenderer.Mesh> section) {
        return section.meshes().get(ChunkSectionLayer.SOLID);
    }

    /**
     * Renders every 10 ms while the compile runs and fails after 500 rounds, about five seconds,
     * then returns the list in use.
     */
    private static List<WorldSceneRenderer.Section<WorldSceneRenderer.Mesh>> awaitCompile(FBOWorldSceneRenderer renderer)
            throws InterruptedException {
        for (int frame = 0; renderer.isCompiling(); frame++) {
            assertTrue(frame < 500, "the compile did not finish");
            Thread.sleep(10);
            renderer.render();
        }
        return renderer.sections;
    }

    @Test
    void aFrameWritesOneChunkSectionSlotASectionForAllItsLayerPasses() {
        put(Blocks.GOLD_BLOCK, 0, 0, 0);
        put(Blocks.GOLD_BLOCK, 1, 0, 0);
        put(Blocks.RED_STAINED_GLASS, 16, 0, 0);
        put(Blocks.GOLD_BLOCK, 0, 16, 0);
        put(Blocks.RED_STAINED_GLASS, 1, 16, 0);
        put(Blocks.GOLD_BLOCK, 0, 32, 0);
        // Air replaces the block at 0,32,0, leaving that section with nothing to draw.
        put(Blocks.AIR, 0, 32, 0);
        var renderer = renderer(16, 16, new BlockPos(0, 0, 0), new BlockPos(1, 0, 0), new BlockPos(16, 0, 0),
                new BlockPos(0, 16, 0), new BlockPos(1, 16, 0), new BlockPos(0, 32, 0));

        var info = new ChunkSectionInfo[] {new ChunkSectionInfo(0, 0, 0, 1f)};
        long slot = SceneChunkSections.write(info)[0].offset();
        // Two probe writes before the draw give the stride of one slot.
        long stride = SceneChunkSections.write(info)[0].offset() - slot;
        renderer.drawScene(0, 0, 16, 16, -1, -1);
        // Slots used by the draw, minus the two probes: if the probes sit at slot and slot +
        // stride and this write at slot + 5 × stride, the draw wrote 5 − 2 = 3.
        long written = (SceneChunkSections.write(info)[0].offset() - slot) / stride - 2;

        // The section of air alone is dropped; the section with both layers has one slot for its two passes.
        assertEquals(Map.of(new Vector3i(0, 0, 0), Set.of(ChunkSectionLayer.SOLID),
                new Vector3i(16, 0, 0), Set.of(ChunkSectionLayer.TRANSLUCENT),
                new Vector3i(0, 16, 0), Set.of(ChunkSectionLayer.SOLID, ChunkSectionLayer.TRANSLUCENT)), layersBySection(renderer));
        // Three sections remain, and the one at 0,16,0 takes a single slot for both its solid and
        // translucent passes, so the count is 3, not 4.
        assertEquals(3, written);
        // Two gold blocks side by side give 24 vertices each, six faces of four, so the face they
        // share is drawn for both.
        assertEquals(2 * 24, mesh(renderer.sections.getFirst()).vertexCount(), "a cube's faces for each of its two blocks");
        renderer.releaseResource();
    }

    @Test
    void theTranslucentLayerIsDrawnThroughOitTargetsOfTheTargetsSize() {
        put(Blocks.GOLD_BLOCK, 0, 0, 0);
        var renderer = renderer(32, 16, new BlockPos(0, 0, 0), new BlockPos(1, 0, 0));
        renderer.render();
        assertNull(renderer.oitTargets, "no translucent mesh, no OIT targets");

        put(Blocks.RED_STAINED_GLASS, 1, 0, 0);
        renderer.needCompileCache();
        // Recompiling with the glass adds a translucent mesh, so this render makes OIT targets at
        // the renderer's 32 by 16.
        renderer.render();
        var targets = renderer.oitTargets;
        assertNotNull(targets);
        assertEquals(32, targets.accumulate().texture().getWidth());
        assertEquals(16, targets.accumulate().texture().getHeight());

        // A resize makes the next render replace the targets and close the old set.
        renderer.resize(48, 16);
        renderer.render();
        assertTrue(targets.accumulate().isClosed());
        assertEquals(48, renderer.oitTargets.accumulate().texture().getWidth());

        var last = renderer.oitTargets;
        renderer.releaseResource();
        assertTrue(last.accumulate().isClosed());
        assertNull(renderer.oitTargets);
    }

    @Test
    void theSubmittedCameraFacesFromTheEyeToTheLookAtPoint() {
        var renderer = renderer(16, 16);
        var facings = new ArrayList<Vector3f>();
        // Records, after each built-in submit, where the submitted camera's orientation sends the
        // forward axis, negative z.
        renderer.setAfterBuiltinSubmit(context -> facings.add(context.cameraState().orientation.transform(new Vector3f(0, 0, -1))));
        // Yaw and pitch pairs in radians, including a quarter turn, a negative pitch and a half
        // turn.
        double[][] turns = {{0, Math.toRadians(10)}, {Math.PI / 2, -0.5}, {-2, 1.2}, {Math.PI, 0}};
        for (var turn : turns) {
            // Orbits the eye at distance 7 around the point 3,4,5.
            renderer.setCameraLookAt(new Vector3f(3, 4, 5), 7, turn[0], turn[1]);
            renderer.render();
            var view = new Vector3f(renderer.getLookAt()).sub(renderer.getEyePos());
            assertEquals(7, view.length(), 1e-4);
            // A dot product of 1 between the camera's forward axis and the unit eye-to-target
            // vector means the camera faces the target.
            assertEquals(1, facings.getLast().dot(view.normalize()), 1e-5, "yaw " + turn[0] + ", pitch " + turn[1]);
        }
        renderer.releaseResource();
    }

    @Test
    void aScenesCameraLooksAtTheCoresCentreFromFarEnoughToSeeAllOfIt() {
        var scene = new Scene();
        scene.createScene(world).setRenderedCore(List.of(new BlockPos(0, 0, 0), new BlockPos(1, 1, 1)));
        // Yaw 90 and pitch 0 put the eye straight out along positive z from the centre, so only z
        // differs.
        scene.setCameraYawAndPitch(90, 0);
        var renderer = scene.getRenderer();

        // The core's box reaches from 0 to 2; the sphere round it, of radius √3, fits a 60° view from 2√3 away.
        assertEquals(new Vector3f(1, 1, 1), renderer.getLookAt());
        var eye = renderer.getEyePos();
        assertEquals(1, eye.x(), 1e-5);
        assertEquals(1, eye.y(), 1e-5);
        // 1 + 2√3 ≈ 4.464, the centre's z plus the distance that fits the sphere.
        assertEquals(1 + 2 * Math.sqrt(3), eye.z(), 1e-5);
    }
}

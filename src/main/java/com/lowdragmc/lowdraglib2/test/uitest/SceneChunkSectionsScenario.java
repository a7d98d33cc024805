/*
 * Builds a scene of 75 gold blocks, each in its own chunk section, and checks the chunk section
 * storage that SceneChunkSections keeps in static fields, which staticField reads through
 * reflection. define runs in order: wait for the cached compile, check the draw and the storage
 * capacity, listen to the log over 60 frames for resizes, force a client stop, then after the
 * screen closes draw a separate FBO renderer on top of storage the game wrote as instances. The
 * capacity read in one step is compared in a later one through the TestContext under CAPACITY. The
 * log appender added before the 60 frames is removed after them and again in teardown.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.client.scene.FBOWorldSceneRenderer;
import com.lowdragmc.lowdraglib2.client.scene.SceneChunkSections;
import com.lowdragmc.lowdraglib2.client.scene.WorldSceneRenderer;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scene;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;
import com.lowdragmc.lowdraglib2.uitest.capture.FrameCapture;
import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;
import com.lowdragmc.lowdraglib2.utils.virtuallevel.TrackedDummyWorld;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.renderer.DynamicGpuData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/// TEST-ONLY. Checks the chunk section storage that [SceneChunkSections] keeps for
/// scenes: it holds every section of a scene, it is not resized over frames in a row,
/// a client stop releases it, and a scene drawn after the game wrote its own chunk
/// sections leaves the game's storage in place.
@LDLRegisterClient(name = "scene_chunk_sections", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class SceneChunkSectionsScenario implements UIScenario {

    private static final String SCENE = "scene";
    private static final String FBO = "fbo";
    private static final String CAPACITY = "capacity";

    /// A grid of gold blocks, one per section: 75 sections.
    private static final int SIDE = 5;
    private static final int HEIGHT = 3;
    /**
     * 5 * 3 * 5 = 75; blocks() spaces the blocks 16 apart, so each of them lands in its own
     * section.
     */
    private static final int SECTIONS = SIDE * HEIGHT * SIDE;

    /// Side of the square off-screen target.
    private static final int FBO_SIZE = 128;

    /// Chunk section resize messages logged since the list was cleared. Appenders may
    /// run on any logging thread, so the list is thread-safe.
    private static final List<String> RESIZES = new CopyOnWriteArrayList<>();

    /// Collects the chunk section messages logged by `DynamicGpuDataStorage`.
    private static final AbstractAppender APPENDER = new AbstractAppender(
            "scene_chunk_sections", null, null, true, Property.EMPTY_ARRAY) {
        @Override
        public void append(LogEvent event) {
            var message = event.getMessage().getFormattedMessage();
            // Both conditions must hold: the logger name must contain DynamicGpuDataStorage and
            // the formatted message must contain Chunk Sections, so unrelated messages are never
            // counted.
            if (event.getLoggerName().contains("DynamicGpuDataStorage")
                    && message.contains("Chunk Sections")) {
                RESIZES.add(message);
            }
        }
    };

    @Override
    public void configure(ScenarioOptions options) {
        options
            .defaultSettleMs(60)
            .tags("scene")
            .guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        s.openModularUI("a cached scene of 75 sections", SceneChunkSectionsScenario::sceneUI)
            .awaitScreen(ModularUIScreen.class)
            .awaitModularUI()

            // Wait for the cached buffer's compile before checking the draw.
            .frames(3)
            .waitUntil("the compile finished", ctx -> !renderer(ctx).isCompiling())
            .frames(10)

            .step("the scene draws", SceneChunkSectionsScenario::checkDraws)

            .step("the scene storage holds every section", ctx -> {
                var scene = storage();

                ctx.require("the scene made its storage", scene != null);
                // capacity is a private field read by name through the context; it must be at
                // least 75 for the storage to hold every section at once.
                int capacity = (int) ctx.getField(scene, "capacity");

                ctx.put(CAPACITY, capacity);
                ctx.check("its capacity grew to the section count", capacity >= SECTIONS,
                        ">= " + SECTIONS, String.valueOf(capacity));
            })

            .group("frames in a row", g -> g
                .step("listen for chunk section resizes", ctx -> {
                    // Recorded with the result: whether the world draws its terrain
                    // with multi-draw indirect.
                    ctx.attach("world_multi_draw_indirect", String.valueOf(
                            ctx.getField(ctx.mc().levelRenderer, "usingMultiDrawIndirectForTerrain")));

                    // Cleared first so only messages logged during the following 60 frames count,
                    // and started before it is attached so it accepts events straight away.
                    RESIZES.clear();
                    APPENDER.start();
                    rootLogger().addAppender(APPENDER);
                })

                .frames(60)

                .step("nothing was resized", ctx -> {
                    // Detached before the checks so frames after this point add nothing to
                    // RESIZES.
                    rootLogger().removeAppender(APPENDER);
                    if (!RESIZES.isEmpty()) {
                        ctx.attach("first_resize", RESIZES.getFirst());
                    }
                    ctx.check("no chunk section storage resized", RESIZES.isEmpty(), "0",
                            String.valueOf(RESIZES.size()));

                    var scene = storage();
                    ctx.require("the scene storage is still there", scene != null);

                    int capacity = (int) ctx.getField(scene, "capacity");
                    // The value saved under CAPACITY by the earlier step; an equal value means the
                    // storage was neither grown nor rebuilt during the 60 frames.
                    ctx.check("the scene storage kept its capacity", capacity == (int) ctx.get(CAPACITY),
                            ctx.get(CAPACITY), capacity);
                })
            )

            // A client stop releases the storage; a later scene frame makes a new one.
            .group("a client stop", g -> g
                .step("releases the storage", ctx -> {
                    // Calls the stop handler directly with a new event instead of stopping the
                    // client, so the test can go on and observe the storage being recreated.
                    SceneChunkSections.onClientStopping(new ClientStoppingEvent(ctx.mc()));
                    ctx.check("the storage is gone", storage() == null);
                })

                .frames(3)
                .check("a later frame makes a new one", ctx -> storage() != null)
                .step("the scene still draws", SceneChunkSectionsScenario::checkDraws)
            )

            .closeScreen()

            // The game writes its chunk sections as instances first; the scene drawn
            // afterwards must write its own sections without replacing the game's storage.
            .group("a scene drawn while the game's storage is the instanced kind", g -> g
                .step("leaves it alone", ctx -> {
                    // A separate renderer drawn outside the closed screen, over its own copy of
                    // the 75-block level; it is stored under FBO so teardown can release it.
                    var renderer = new FBOWorldSceneRenderer(level(), FBO_SIZE, FBO_SIZE);
                    ctx.put(FBO, renderer);
                    renderer.addRenderedBlocks(blocks(), null);
                    // Aims at the middle of the grid: blocks run from 0 to 64 on x and z, so SIDE
                    // * 8 = 40 is roughly the centre of the 0..80 span of sections, and y 24 is
                    // the middle of the three 16-high layers.
                    renderer.setCameraLookAt(new Vector3f(SIDE * 8f, 24, SIDE * 8f),
                            120 * 4d / 3d, Math.PI / 4, Math.PI / 6);

                    // Without this, a scene write earlier in the same frame could make the later
                    // writtenThisFrame check pass without this draw.
                    ctx.require("no scene has drawn this frame", !writtenThisFrame());

                    var dynamic = RenderSystem.getDynamicUniforms();
                    dynamic.writeChunkSectionsInstanced(List.of(
                        new DynamicGpuData.ChunkSectionInfo(0, 0, 0, 1f)));
                    // The game's storage object is kept by reference so the check after drawScene
                    // can compare identity with ==, not contents.
                    var gameStorage = ctx.getField(dynamic, "chunkSections");

                    renderer.drawScene(0, 0, FBO_SIZE, FBO_SIZE, -1, -1);

                    ctx.check("the scene wrote its sections", writtenThisFrame());
                    ctx.check("the game's chunk section storage is the one it was",
                            ctx.getField(dynamic, "chunkSections") == gameStorage);
                })
            );

        s.teardown("stop listening and release the target", ctx -> {
            // Removed here as well so the appender comes off the root logger even when the
            // scenario ends before the "nothing was resized" step.
            rootLogger().removeAppender(APPENDER);

            FBOWorldSceneRenderer fbo = ctx.get(FBO, null);
            if (fbo != null) {
                // Only present if the last group ran; the FBO renderer's resources are released
                // here.
                fbo.releaseResource();
            }
        });
    }

    private static List<BlockPos> blocks() {
        var blocks = new ArrayList<BlockPos>();
        // x outer, y middle, z inner, each coordinate a multiple of 16, giving 75 positions with
        // one block per section.
        for (int x = 0; x < SIDE; x++)
            for (int y = 0; y < HEIGHT; y++)
                for (int z = 0; z < SIDE; z++)
                    blocks.add(new BlockPos(x * 16, y * 16, z * 16));
        return blocks;
    }

    private static TrackedDummyWorld level() {
        // A new world on each call, so the Scene and the FBO renderer each draw their own copy of
        // the blocks.
        var level = new TrackedDummyWorld();
        for (var pos : blocks()) {
            level.addBlock(pos, BlockInfo.fromBlock(Blocks.GOLD_BLOCK));
        }
        return level;
    }

    private static ModularUI sceneUI(TestContext ctx) {
        var scene = new Scene();
        scene.createScene(level());
        scene.setRenderedCore(blocks(), null);
        // Switches the scene to a cached buffer, which is why define waits for isCompiling to turn
        // false.
        scene.useCacheBuffer();
        scene.layout(l -> l.width(200).height(200));
        ctx.put(SCENE, scene);

        var root = new UIElement()
            .layout(l -> l.width(220).height(220))
            .addChild(scene);
        return new ModularUI(UI.of(root), ctx.player());
    }

    private static WorldSceneRenderer renderer(TestContext ctx) {
        var renderer = (WorldSceneRenderer) ((Scene) ctx.get(SCENE)).getRenderer();
        // require fails the step here rather than letting a null renderer reach isCompiling.
        ctx.require("the scene has a renderer", renderer != null);
        return renderer;
    }

    private static void checkDraws(TestContext ctx) {
        var image = FrameCapture.grab();
        try {
            // Passes when the scene's region of the frame is not a single uniform colour, i.e.
            // something was drawn in it.
            ctx.check("the scene drew its blocks", !SceneCompileCancelScenario.isRegionUniform(image,
                    ctx.get(SCENE), ctx.mc().getWindow().getGuiScale()));
        } finally {
            // Closed in finally so the capture is released even when the check throws.
            FrameCapture.closeQuietly(image);
        }
    }

    /// `null` after a client stop released it.
    private static @Nullable Object storage() {
        return staticField("storage");
    }

    private static boolean writtenThisFrame() {
        // Unboxes the static Boolean; a null value here would throw.
        return (boolean) staticField("writtenThisFrame");
    }

    private static Object staticField(String name) {
        try {
            // getDeclaredField finds private fields of SceneChunkSections only, not inherited
            // ones, and get(null) reads a static field.
            var field = SceneChunkSections.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // Wraps reflection failures so the step fails with the field name in the message.
            throw new IllegalStateException("cannot read SceneChunkSections." + name, e);
        }
    }

    /// The root logger as log4j-core's `Logger`, so appenders can be added to it.
    private static Logger rootLogger() {
        // The cast relies on log4j-core backing the root logger, which is what makes addAppender
        // and removeAppender available.
        return (Logger) LogManager.getRootLogger();
    }
}

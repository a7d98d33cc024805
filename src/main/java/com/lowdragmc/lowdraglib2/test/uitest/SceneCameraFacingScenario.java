package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.client.scene.WorldSceneRenderer;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.SceneLighting;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scene;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;
import com.lowdragmc.lowdraglib2.utils.virtuallevel.TrackedDummyWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/// TEST-ONLY. Checks that the camera state a scene submits faces the way the scene
/// looks, that a snowball in the scene is drawn, and that the scene's lighting
/// setting changes how it is shaded.
///
/// A hook after the builtin submit records the forward direction of the
/// submitted camera state, which is compared against the direction computed
/// from the renderer's eye position and look-at.
@LDLRegisterClient(name = "scene_camera_facing", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class SceneCameraFacingScenario implements UIScenario {

    private static final String SCENE = "scene";
    private static final String FACING = "facing";
    /// The centre pixels captured under the default lighting, before the scene is lit
    /// as a GUI item.
    private static final String LEVEL_LIT = "level_lit";

    /// The colour behind the Scene; pixels of any other colour count as drawn.
    private static final int BACKGROUND = 0xFF303030;

    @Override
    public void configure(ScenarioOptions options) {
        options
            .defaultSettleMs(60)
            .tags("scene", "rendering")
            .guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        s.openModularUI("a scene with a snowball", SceneCameraFacingScenario::buildUI)
            .awaitScreen(ModularUIScreen.class)
            .awaitModularUI()
            .waitUntil("the scene has laid out", ctx -> scene(ctx).getSizeWidth() > 0)

            // Looking down the X axis at the ball.
            .step("look along the X axis", ctx -> scene(ctx).setCameraYawAndPitch(0, 10))
            .frames(10)
            .screenshot("01_snowball_side_on")

            .step("the submit phase faces the way the scene looks", ctx -> {
                // Set only by the after-submit hook in buildUI. It stays null until a frame has
                // been submitted.
                float[] facing = ctx.get(FACING);
                ctx.require("the scene submitted a frame", facing != null);

                var renderer = (WorldSceneRenderer) scene(ctx).getRenderer();
                // View direction from eye to look-at point, normalized so the dot product is a
                // cosine.
                // The look-at is copied before sub, because JOML's sub changes the vector it
                // is called on and would otherwise alter the renderer's own look-at.
                var view = new Vector3f(renderer.getLookAt()).sub(renderer.getEyePos()).normalize();
                var forward = new Vector3f(facing[0], facing[1], facing[2]);
                float dot = forward.dot(view);

                // dot > 0.99 allows about 8 degrees between the two directions (acos 0.99 ≈ 8.1°).
                ctx.check("the camera state's forward is the view direction", dot > 0.99f,
                    "> 0.99", dot + " (forward " + forward + ", view " + view + ")");
            })

            // The snowball is small, so look across a region rather than
            // at one pixel. It must be drawn.
            .step("the snowball faces the camera", ctx -> {
                var pixels = ScenePixels.centre(scene(ctx));
                // Baseline for the lighting step. It must be taken before setLighting, or the
                // comparison finds no change.
                ctx.put(LEVEL_LIT, pixels);
                float drawn = ScenePixels.notColour(pixels, BACKGROUND);
                ctx.check("something is drawn at the snowball",
                    drawn > 0.1f, "> 0.1 of the pixels", drawn);
            })

            // A GUI scene is lit as an item, which is a different lighting
            // model to a level, so the centre must change.
            .step("light the scene as an item in a GUI",
                ctx -> scene(ctx).setLighting(SceneLighting.ITEMS_3D))
            .frames(5)
            .step("the snowball is shaded differently", ctx -> {
                // Compares the pre-lighting capture with one taken 5 frames after ITEMS_3D was
                // set.
                float changed = ScenePixels.changed(ctx.get(LEVEL_LIT), ScenePixels.centre(scene(ctx)));
                ctx.check("the lighting setting reached the renderer",
                    changed > 0.05f, "> 0.05 of the pixels", changed);
            })

            .closeScreen();
    }

    /// A still snowball at the centre of a dummy world, shown in a Scene.
    private static ModularUI buildUI(TestContext ctx) {
        var world = new TrackedDummyWorld();
        var snowball = EntityTypes.SNOWBALL
            .create(world, EntitySpawnReason.COMMAND);
        // create may return null. Then no snowball is added and the drawn check fails.
        if (snowball != null) {
            // Centre of the block at the origin, the block passed to setRenderedCore.
            snowball.setPos(0.5, 0.5, 0.5);
            // No gravity and no motion keep it where the camera looks. Otherwise movement, not
            // lighting, could change the pixels.
            snowball.setNoGravity(true);
            snowball.setDeltaMovement(Vec3.ZERO);
            world.addEntity(snowball);
        }
        var scene = new Scene();
        scene.layout(l -> l.width(160).height(160));
        scene.createScene(world).setRenderedCore(List.of(BlockPos.ZERO));

        // Records the forward direction of the camera state's orientation on each submit.
        var renderer = (WorldSceneRenderer) scene.getRenderer();
        renderer.setAfterBuiltinSubmit(c -> {
            // (0, 0, -1) is forward in camera space. Rotating it by the orientation gives the
            // world-space forward.
            var forward = c.cameraState().orientation.transform(new Vector3f(0, 0, -1));
            // Overwritten on every submit; the check reads the latest one.
            ctx.put(FACING, new float[] { forward.x, forward.y, forward.z });
        });
        ctx.put(SCENE, scene);

        var root = new UIElement()
            .layout(l -> l.paddingAll(10))
            .addChildren(scene)
            .style(s -> s.backgroundTexture(new ColorRectTexture(BACKGROUND)));
        return new ModularUI(UI.of(root), ctx.player());
    }

    private static Scene scene(TestContext ctx) {
        return ctx.get(SCENE);
    }
}

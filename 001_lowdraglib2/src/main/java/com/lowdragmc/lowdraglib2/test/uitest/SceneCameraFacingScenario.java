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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/// Proof that the real submit phase obeys `Scene#setCameraYawAndPitch`.
///
/// A hook after the builtin submit records the forward direction of the
/// submitted camera state, which is compared against the direction computed
/// from the renderer's eye position and look-at.
@LDLRegisterClient(name = "scene_camera_facing", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class SceneCameraFacingScenario implements UIScenario {

    private static final String SCENE = "scene";
    private static final String FACING = "facing";
    private static final String LEVEL_LIT = "level_lit";
    /**
     * The root background uses this colour, and the drawn-pixel check counts pixels that are not
     * this colour, so both must change together.
     */
    private static final int BACKGROUND = 0xFF303030;

    @Override
    public void configure(ScenarioOptions options) {
        options.defaultSettleMs(60).tags("scene", "rendering").guiScale(2);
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
                    // FACING stays null until the after-submit hook has run at least once; require
                    // stops the step there instead of failing on a null array.
                    var facing = (float[]) ctx.get(FACING);
                    ctx.require("the scene submitted a frame", facing != null);

                    // Look-at minus position.
                    var renderer = (WorldSceneRenderer) scene(ctx).getRenderer();
                    // The look-at is copied before sub, because JOML's sub changes the vector it
                    // is called on and would otherwise alter the renderer's own look-at.
                    var view = new Vector3f(renderer.getLookAt()).sub(renderer.getEyePos()).normalize();
                    var forward = new Vector3f(facing[0], facing[1], facing[2]);
                    // For unit vectors the dot product is the cosine of the angle between them, so
                    // above 0.99 means within about 8 degrees.
                    var dot = forward.dot(view);

                    ctx.check("the camera state's forward is the view direction",
                            dot > 0.99f, "> 0.99", dot + " (forward " + forward + ", view " + view + ")");
                })

                // The snowball is small, so look across a region rather than
                // at one pixel. It must be drawn.
                .step("the snowball faces the camera", ctx -> {
                    var pixels = ScenePixels.centre(scene(ctx));
                    // This level-lit sample is the baseline for the lighting step, so it must be
                    // taken before the lighting changes.
                    ctx.put(LEVEL_LIT, pixels);

                    var drawn = ScenePixels.notColour(pixels, BACKGROUND);
                    ctx.check("something is drawn at the snowball", drawn > 0.1f, "> 0.1 of the pixels", drawn);
                })

                // A GUI scene is lit as an item, which is a different lighting
                // model to a level, so the centre must change.
                .step("light the scene as an item in a GUI", ctx -> scene(ctx).setLighting(SceneLighting.ITEMS_3D))
                .frames(5)
                .step("the snowball is shaded differently", ctx -> {
                    // Compares the same centre region before and after relighting; this only means
                    // anything because the ball is held still.
                    var changed = ScenePixels.changed((int[]) ctx.get(LEVEL_LIT), ScenePixels.centre(scene(ctx)));
                    ctx.check("the lighting setting reached the renderer",
                            changed > 0.05f, "> 0.05 of the pixels", changed);
                })

                .closeScreen();
    }

    private static ModularUI buildUI(com.lowdragmc.lowdraglib2.uitest.TestContext ctx) {
        var world = new TrackedDummyWorld();
        var snowball = EntityType.SNOWBALL.create(world, EntitySpawnReason.COMMAND);
        // If create returns null, no ball is added and the drawn-pixel check fails.
        if (snowball != null) {
            // Dead centre and held still, so the two frames compare the same ball.
            snowball.setPos(0.5, 0.5, 0.5);
            snowball.setNoGravity(true);
            snowball.setDeltaMovement(Vec3.ZERO);
            world.addEntity(snowball);
        }

        var scene = new Scene();
        scene.layout(layout -> layout.width(160).height(160));
        // Only the block at the origin is the rendered core; the ball at 0.5, 0.5, 0.5 sits in the
        // middle of that block.
        scene.createScene(world).setRenderedCore(List.of(BlockPos.ZERO));

        // Record the forward direction of the camera state the builtin submit
        // stage actually used.
        var renderer = (WorldSceneRenderer) scene.getRenderer();
        // The hook runs on every submit and overwrites FACING, so the check always reads the
        // latest frame's camera.
        renderer.setAfterBuiltinSubmit(context -> {
            // Minus Z is the camera's forward in view space; rotating it by the orientation gives
            // the world-space forward.
            var forward = new Vector3f(0, 0, -1);
            context.cameraState().orientation.transform(forward);
            ctx.put(FACING, new float[]{forward.x, forward.y, forward.z});
        });
        ctx.put(SCENE, scene);

        var root = new UIElement()
                .layout(layout -> layout.paddingAll(10))
                .addChildren(scene)
                .style(style -> style.backgroundTexture(new ColorRectTexture(BACKGROUND)));
        return new ModularUI(UI.of(root), ctx.player());
    }

    private static Scene scene(com.lowdragmc.lowdraglib2.uitest.TestContext ctx) {
        return (Scene) ctx.get(SCENE);
    }
}

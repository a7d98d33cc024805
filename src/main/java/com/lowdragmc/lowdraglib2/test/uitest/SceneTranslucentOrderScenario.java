/*
 * Builds a 3×3×3 block region in a dummy world, with red stained glass everywhere but the centre,
 * and shows it in a 160×160 scene. The scene's centre pixels are then sampled three times: the
 * empty shell, a chest inside the shell, and the chest with the glass removed. buildUI stores the
 * world and scene in the test context, so it must run before any step reads them. Each block edit
 * is followed by a cache recompile and ten frames before the next sample, and checkDiffers
 * compares each pair of samples.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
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
import com.lowdragmc.lowdraglib2.utils.virtuallevel.TrackedDummyWorld;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/// Proof that translucent blocks in a scene are drawn in front of what is
/// behind them.
///
/// A red stained glass shell surrounds a chest: the chest must show through
/// the glass, and the glass must change how the chest looks.
@LDLRegisterClient(name = "scene_translucent_order", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class SceneTranslucentOrderScenario implements UIScenario {

    /**
     * Context keys; the last two hold the int[] pixel samples taken in earlier steps and read in
     * later ones.
     */
    private static final String SCENE = "scene";
    private static final String WORLD = "world";
    private static final String GLASS_ONLY = "glass_only";
    private static final String CHEST_IN_GLASS = "chest_in_glass";

    /**
     * The single position left empty in the shell, where the chest is placed and which the removal
     * loop skips.
     */
    private static final BlockPos CENTER = BlockPos.ZERO;

    @Override
    public void configure(ScenarioOptions options) {
        // The 60 ms settle time and GUI scale 2 apply to every step, so the samples are taken
        // under the same conditions.
        options.defaultSettleMs(60).tags("scene", "rendering").guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        s.openModularUI("a scene of a stained glass shell", SceneTranslucentOrderScenario::buildUI)
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .waitUntil("the scene has laid out", ctx -> scene(ctx).getSizeWidth() > 0)
                .frames(10)

                // The empty shell is the control frame.
                .step("sample the empty shell", ctx ->
                        ctx.put(GLASS_ONLY, ScenePixels.centre(scene(ctx))))

                .step("put a chest inside", ctx -> {
                    var world = (TrackedDummyWorld) ctx.get(WORLD);
                    world.setBlockAndUpdate(CENTER, Blocks.CHEST.defaultBlockState());
                    // Requested after the block change so the ten frames that follow render the
                    // chest rather than the cached empty shell.
                    scene(ctx).needCompileCache();
                })
                .frames(10)
                .screenshot("01_chest_in_glass")
                .step("the chest shows through the glass", ctx -> {
                    var withChest = ScenePixels.centre(scene(ctx));
                    ctx.put(CHEST_IN_GLASS, withChest);
                    checkDiffers(ctx, "the centre changes once the chest is in", ctx.get(GLASS_ONLY), withChest);
                })

                // Now remove the glass. The bare chest must look different from
                // the chest behind the glass, so the glass was drawn between it
                // and the camera.
                .step("take the glass away", ctx -> {
                    var world = (TrackedDummyWorld) ctx.get(WORLD);
                    // Visits all 27 positions of the shell, including the centre, which is skipped
                    // so only the glass is cleared.
                    for (var pos : BlockPos.betweenClosed(-1, -1, -1, 1, 1, 1)) {
                        if (!pos.equals(CENTER)) {
                            world.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                        }
                    }
                    scene(ctx).needCompileCache();
                })
                .frames(10)
                .step("the glass was in front of the chest", ctx ->
                        checkDiffers(ctx, "the bare chest looks different from the chest behind glass",
                                ctx.get(CHEST_IN_GLASS), ScenePixels.centre(scene(ctx))))

                .closeScreen();
    }

    private static void checkDiffers(TestContext ctx, String description,
                                     int[] a, int[] b) {
        // The fraction of pixels that differ; for example, 0.3 passes the 0.25 threshold and 0.2
        // fails.
        var changed = ScenePixels.changed(a, b);
        ctx.check(description, changed > 0.25f, "> 0.25 of the pixels changed", changed);
    }

    private static ModularUI buildUI(TestContext ctx) {
        var world = new TrackedDummyWorld();
        var shell = new ArrayList<BlockPos>();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    var pos = new BlockPos(x, y, z);
                    // The list takes every position, including the empty centre, so the chest
                    // placed there later is inside the rendered core.
                    shell.add(pos);
                    if (!pos.equals(CENTER)) {
                        world.setBlockAndUpdate(pos, Blocks.RED_STAINED_GLASS.defaultBlockState());
                    }
                }
            }
        }

        var scene = new Scene();
        scene.layout(layout -> layout.width(160).height(160));
        // The scene renders only the positions in the shell list from the tracked world.
        scene.createScene(world).setRenderedCore(shell);
        ctx.put(SCENE, scene);
        ctx.put(WORLD, world);

        var root = new UIElement()
                .layout(layout -> layout.paddingAll(10))
                .addChildren(scene)
                .style(style -> style.backgroundTexture(new ColorRectTexture(0xFF303030)));
        return new ModularUI(UI.of(root), ctx.player());
    }

    private static Scene scene(TestContext ctx) {
        return ctx.get(SCENE);
    }
}

/*
 * Checks what one render of a ModularUIScreen puts into the GUI render state for backgrounds: a
 * parent's background comes before its child's, translations are applied, and undisplayed elements
 * are skipped. It also checks the default SDF corner radius, and that a scrolled view's clip
 * agrees with where its rows are drawn and which element a press reaches. Each test installs the
 * screen on a new Minecraft, renders, and then reads elements() or elementClips().
 */
package com.lowdragmc.lowdraglib2.gui.ui.rendering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;

import java.util.ArrayList;
import java.util.List;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.state.ColoredRectangleRenderState;
import net.minecraft.client.renderer.RenderPipelines;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;

class UIDrawTest {
    @Test
    void theScreenDrawsEachBackgroundWhereItsElementIsDrawnThenItsChildren() {
        var minecraft = new Minecraft();
        var rect = new UIElement();
        rect.layout(l -> l.positionType(TaffyPosition.ABSOLUTE).left(30).top(10).width(40).height(20))
                .style(s -> s.backgroundTexture(SDFRectTexture.of(0xFF336699)
                        .setRadius(new Vector4f(6, 0, 2, 0)).setStroke(3).setBorderColor(0xFFFFFFFF)));
        var hidden = new UIElement().style(s -> s.backgroundTexture(new ColorRectTexture(0xFFFF0000)));
        hidden.setDisplay(false);
        var panel = new UIElement().addChildren(rect, hidden);
        panel.layout(l -> l.width(100).height(50))
                .style(s -> s.backgroundTexture(new ColorRectTexture(0xFF000000)))
                .transform(t -> t.pivot(0, 0).translate(5, 7));
        var root = new UIElement().addChild(panel);
        minecraft.setScreen(new ModularUIScreen(new ModularUI(UI.of(root), null)));

        minecraft.screen.render();

        // The panel's background, then the rect's at its box moved with the panel; nothing for the hidden element.
        assertEquals(List.of(
                new ColoredRectangleRenderState(RenderPipelines.GUI, 5, 7, 105, 57, 0xFF000000),
                new SDFRectTexture.RenderState(35, 17, 75, 37, 0xFF336699, 0xFFFFFFFF, new Vector4f(6, 0, 2, 0), 3)),
                minecraft.gameRenderer.gameRenderState().guiRenderState.elements());
    }

    @Test
    void anSDFRectWithNoRadiusSetHasSquareCorners() {
        var minecraft = new Minecraft();
        var root = new UIElement().style(s -> s.backgroundTexture(SDFRectTexture.of(0xFF336699)));
        minecraft.setScreen(new ModularUIScreen(new ModularUI(UI.of(root), null)));

        minecraft.screen.render();

        var rect = (SDFRectTexture.RenderState) minecraft.gameRenderer.gameRenderState().guiRenderState.elements().getFirst();
        assertEquals(new Vector4f(0, 0, 0, 0), rect.radius());
    }

    @Test
    void aScrolledViewShowsItsChildrenInsideItsViewPortOnlyAndPressesPastItReachWhatIsDrawnThere() {
        var minecraft = new Minecraft();
        var above = new UIElement();
        above.layout(l -> l.width(100).height(40));
        var view = new ScrollerView();
        view.layout(l -> l.width(100).height(40));
        for (int i = 0; i < 5; i++) {
            view.viewContainer.addChild(new UIElement().layout(l -> l.height(20))
                    .style(s -> s.backgroundTexture(new ColorRectTexture(0xFF00FF00))));
        }
        var root = new UIElement().addChildren(above, view);
        root.layout(l -> l.widthPercent(100).heightPercent(100).flexDirection(FlexDirection.COLUMN));
        var mui = new ModularUI(UI.of(root), null);
        var pressed = new ArrayList<UIElement>();
        // Records the target of every mouseDown the root hears, which shows which element a press
        // actually hit.
        root.addEventListener("mouseDown", event -> pressed.add(event.target));
        minecraft.setScreen(new ModularUIScreen(mui));
        // Sets the screen size that layout uses; the scroll value is set afterwards, and update
        // applies both before the render.
        mui.setScreenSize(100, 100);
        view.verticalScroller.setNormalizedValue(1);
        mui.update();
        minecraft.screen.render();

        // Scrolled by 60, the second row lies over the element above, from 0 to 20; the last is shown, from 60 to 80.
        var rows = view.viewContainer.getChildren();
        var state = minecraft.gameRenderer.gameRenderState().guiRenderState;
        assertEquals(new Vector4f(0, 0, 100, 20), rows.get(1).getDrawnBox());
        // The rows are clipped to the view port, so row 1, although drawn over the element above,
        // is not visible there.
        assertEquals(view.viewPort.getDrawnBox(), state.elementClips().get(1));
        // At y 10, row 1 is drawn but lies outside the view port, so the press goes to the element
        // above. At y 70, inside the port, it reaches row 4.
        mui.mouseDown(10, 10, 0);
        mui.mouseDown(10, 70, 0);
        assertEquals(List.of(above, rows.get(4)), pressed);
    }
}

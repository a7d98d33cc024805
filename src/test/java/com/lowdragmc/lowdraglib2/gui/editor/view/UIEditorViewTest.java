/*
 * Tests UIEditorView's HUD mode as an undoable edit. Turning HUD mode on makes the template root
 * fill the screen at 100% width and height. Undo must give back the root's own 150 by 80 size. The
 * simulation tests check that a HUD change or undo/redo requested while the simulation runs is
 * held back. It is applied only when stopSimulation is called, and a held-back toggle is still
 * recorded as an edit. assertFull and assertLength read the root's inline width and height.
 */
package com.lowdragmc.lowdraglib2.gui.editor.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.UITemplate;
import com.lowdragmc.lowdraglib2.gui.ui.layout.LayoutProperties;

import dev.vfyjxf.taffy.style.TaffyDimension;
import org.junit.jupiter.api.Test;

class UIEditorViewTest {
    @Test
    void undoingHudModeGivesTheRootItsOwnSizeBackAndRedoingMakesItFillTheScreenAgain() {
        var root = new UIElement().layout(layout -> layout.width(150).height(80));
        // loadTemplate returns the view, so it can be chained after the constructor; the callback
        // is a no-op here.
        var view = new UIEditorView().loadTemplate(UITemplate.of(root), template -> {});

        view.setHudMode(true);
        assertFull(root);
        // Undo must restore both the flag and the original lengths, not just turn HUD mode off.
        view.undo();
        assertFalse(view.isHudMode());
        assertLength(root, 150, 80);
        view.redo();
        // Redo marks the template as a HUD as well as the view.
        assertTrue(view.isHudMode() && view.getTemplate().isHud());
        assertFull(root);
        view.undo();
        assertLength(root, 150, 80);
    }

    @Test
    void aHudModeChangeAskedForWhileTheSimulationRunsIsMadeWhenItStopsAsAnEdit() {
        var root = new UIElement().layout(layout -> layout.width(150).height(80));
        var view = new UIEditorView().loadTemplate(UITemplate.of(root), template -> {});
        // HUD mode is turned on before the simulation starts, so the request made during the
        // simulation is a real change.
        view.setHudMode(true);
        view.startSimulation();

        view.setHudMode(false);
        // While the simulation runs, the view and the canvas both stay in HUD mode.
        assertTrue(view.isHudMode() && view.canvas.isHud());
        view.stopSimulation();
        assertFalse(view.isHudMode());
        assertLength(root, 150, 80);
        // The deferred change is recorded, so undo turns HUD mode back on.
        view.undo();
        assertTrue(view.isHudMode());
    }

    @Test
    void anUndoOrRedoOfHudModeWhileTheSimulationRunsIsMadeWhenItStops() {
        var root = new UIElement().layout(layout -> layout.width(150).height(80));
        var view = new UIEditorView().loadTemplate(UITemplate.of(root), template -> {});
        view.setHudMode(true);
        view.startSimulation();

        // The undo made during the simulation is held, so the canvas keeps HUD mode until the
        // stop.
        view.undo();
        assertTrue(view.isHudMode() && view.canvas.isHud());
        view.stopSimulation();
        assertFalse(view.isHudMode());
        assertLength(root, 150, 80);

        view.redo();
        // An undo followed by a redo during one simulation leaves HUD mode on once it stops. The
        // undo after that shows the history is still intact.
        view.startSimulation();
        view.undo();
        view.redo();
        view.stopSimulation();
        assertTrue(view.isHudMode());
        view.undo();
        assertLength(root, 150, 80);
    }

    /**
     * A percentage of 100 is stored as the value 1, so full size means percent and value 1 on both
     * axes.
     */
    private static void assertFull(UIElement root) {
        for (var dimension : new TaffyDimension[] {root.getLayoutStyle().getInline(LayoutProperties.WIDTH),
                root.getLayoutStyle().getInline(LayoutProperties.HEIGHT)}) {
            assertTrue(dimension.isPercent());
            assertEquals(1, dimension.getValue());
        }
    }

    /**
     * Only the width is checked for being a length; the height check compares its value alone.
     */
    private static void assertLength(UIElement root, float width, float height) {
        var layout = root.getLayoutStyle();
        assertTrue(layout.getInline(LayoutProperties.WIDTH).isLength());
        assertEquals(width, layout.getInline(LayoutProperties.WIDTH).getValue());
        assertEquals(height, layout.getInline(LayoutProperties.HEIGHT).getValue());
    }
}

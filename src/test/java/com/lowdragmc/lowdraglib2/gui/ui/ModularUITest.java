/*
 * Tests ModularUI's input routing, hit testing and teardown. Screen presses go to the innermost
 * element under the pointer, and keys go to the focused element. Hit tests follow transforms and
 * skip elements that are not displayed. Menus open on hover and close when a leaf runs. A pressed
 * element keeps the drag and release events until a drag starts, and after that the drag's source
 * receives them. Layout changes raise events only when a box moves. Removal tears down each
 * element once, unless the tree was kept. Most tests build a small tree and show it through the
 * show helper.
 */
package com.lowdragmc.lowdraglib2.gui.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Menu;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import dev.vfyjxf.taffy.style.FlexDirection;
import org.junit.jupiter.api.Test;

class ModularUITest {
    @Test
    void aScreensPressesGoToTheInnermostElementUnderThePointerAndKeysToTheFocusedOne() {
        var field = new TextField();
        field.layout(layout -> layout.width(50));
        var box = new UIElement().addChild(field);
        box.layout(layout -> layout.paddingAll(5));
        var root = new UIElement().addChildren(box, new UIElement());
        root.layout(layout -> layout.widthPercent(100).heightPercent(100).paddingAll(10).flexDirection(FlexDirection.COLUMN));
        // Root is 200 by 100 with 10 padding in a column. The box adds 5 padding around the
        // 50-wide field, so the box's edge and the field's content are separate points to test.
        var mui = new ModularUI(UI.of(root), null);
        var screen = new ModularUIScreen(mui);
        screen.init(200, 100);

        assertSame(field, mui.hitTestAtScreen(field.getContentX() + 1, field.getContentY() + 1));
        assertSame(box, mui.hitTestAtScreen(box.getPositionX() + 1, box.getPositionY() + 1));
        // x = 250 is past the 200-wide screen, so no element is hit.
        assertNull(mui.hitTestAtScreen(250, 50));

        // A click in the box's padding is not consumed and focuses nothing. A click on the field
        // is consumed and focuses it.
        assertFalse(screen.mouseClicked(box.getPositionX() + 1, box.getPositionY() + 1, 0));
        assertNull(mui.getFocusedElement());
        assertTrue(screen.mouseClicked(field.getContentX() + 1, field.getContentY() + 1, 0));
        assertTrue(field.isFocused());

        // The focused text field consumes the left arrow but not the other key code. Once focus is
        // cleared, even the left arrow goes unhandled.
        assertTrue(screen.keyPressed(InputConstants.KEY_LEFT, 0, 0));
        assertFalse(screen.keyPressed(65, 0, 0));
        mui.clearFocus();
        assertFalse(screen.keyPressed(InputConstants.KEY_LEFT, 0, 0));
    }

    /**
     * Builds the UI and initializes a throwaway screen of the given size, which lays the tree out,
     * then returns the UI.
     */
    private static ModularUI show(UIElement root, int width, int height) {
        var mui = new ModularUI(UI.of(root), null);
        new ModularUIScreen(mui).init(width, height);
        return mui;
    }

    @Test
    void aUIWhoseScreenWentIsNotLaidOutAgainWhenTheScreenIsResized() {
        var root = new UIElement();
        var mui = new ModularUI(UI.of(root), null);
        var screen = new ModularUIScreen(mui);
        screen.init(200, 100);
        // Once the screen is removed, the resize below must not lay the UI out again, so the root
        // keeps its 200 width from init.
        screen.removed();
        screen.resize(100, 50);

        assertTrue(mui.isRemoved());
        assertEquals(200, root.getSizeWidth());
    }

    @Test
    void hitTestsFollowTransformsAndSkipWhatIsNotDisplayed() {
        var inner = new UIElement();
        inner.layout(layout -> layout.width(10).height(10));
        var scaled = new UIElement().addChild(inner);
        scaled.layout(layout -> layout.width(20).height(20));
        // With pivot 0,0, scale 2 and a 30 shift, scaled is drawn from x 30 to 70. Inner's 10 by
        // 10 box is drawn at 30 to 50 in x and 0 to 20 in y.
        scaled.transform(transform -> transform.pivot(0, 0).scale(2).translate(30, 0));
        var hidden = new UIElement();
        hidden.layout(layout -> layout.width(100).height(100));
        var root = new UIElement().addChildren(scaled, hidden);
        root.layout(layout -> layout.widthPercent(100).heightPercent(100).flexDirection(FlexDirection.COLUMN));
        var mui = show(root, 200, 200);

        // 49,19 lies within inner's drawn box. 51,19 lies past inner but still within scaled.
        assertSame(inner, mui.hitTestAtScreen(49, 19));
        assertSame(scaled, mui.hitTestAtScreen(51, 19));
        // 1,1 is inside scaled's untransformed layout box but outside where it is drawn.
        assertSame(root, mui.hitTestAtScreen(1, 1), "not where its layout box is, but where it is drawn");
        // hidden follows the 20-high scaled in the column, so it covers x 0 to 100 and y 20 to
        // 120.
        assertSame(hidden, mui.hitTestAtScreen(60, 60));
        hidden.setDisplay(false);
        // An update is needed after setDisplay before the hit test stops finding hidden.
        mui.update();
        assertSame(root, mui.hitTestAtScreen(60, 60));
        // Local x 5 maps to 30 + 5 × 2 = 40 on screen.
        assertEquals(40, inner.localToScreen(inner.getPositionX() + 5, 0).x);
    }

    @Test
    void aBranchOpensItsMenuWhileHoveredAndALeafRunsItsActionAndClosesEveryMenuButKeepsTheFocus() {
        var ran = new ArrayList<String>();
        // The root has a branch "more" holding the leaf "deep", followed by the leaf "top". Each
        // leaf's action records its name.
        var tree = new TreeNode<String, Runnable>("", null)
                .addChild(new TreeNode<String, Runnable>("more", null).addChild(new TreeNode<>("deep", () -> ran.add("deep"))))
                .addChild(new TreeNode<>("top", () -> ran.add("top")));
        var field = new TextField();
        var root = new UIElement().addChild(field);
        root.layout(layout -> layout.widthPercent(100).heightPercent(100));
        var mui = show(root, 300, 200);
        // The field is focused before the menu opens, to check that running a menu entry does not
        // take the focus.
        field.focus();
        var menu = new Menu(tree);
        menu.show(mui, 100, 50);
        mui.update();
        var branch = menu.getChildren().getFirst();
        // The first entry sits at the x the menu was shown at, within a tolerance of 2.5.
        assertEquals(100, branch.getPositionX(), 2.5);

        // Hovering the branch, followed by an update, opens its submenu. The leaf is reached as
        // the first child of the branch's last child.
        mui.mouseMoved(branch.getPositionX() + 1, branch.getPositionY() + 1);
        mui.update();
        var leaf = branch.getChildren().getLast().getChildren().getFirst();
        assertTrue(leaf.hasClass("__menu_leaf-node__"));
        // The submenu opens to the right of the branch.
        assertTrue(leaf.getPositionX() >= branch.getPositionX() + branch.getSizeWidth());
        mui.mouseMoved(leaf.getPositionX() + 1, leaf.getPositionY() + 1);
        mui.update();
        assertTrue(mui.mouseDown(leaf.getPositionX() + 1, leaf.getPositionY() + 1, 0));

        // The leaf's action ran once, the whole menu was detached, and the earlier focus remained.
        assertEquals(List.of("deep"), ran);
        assertNull(menu.getParent());
        assertSame(field, mui.getFocusedElement());
    }

    @Test
    void removingAnElementDropsTheFocusInsideIt() {
        var field = new TextField();
        var box = new UIElement().addChild(field);
        var root = new UIElement().addChild(box);
        show(root, 100, 100);
        field.focus();
        // Detaching an ancestor is enough to drop the focus from the field and clear the UI's
        // focused element.
        root.removeChild(box);
        assertFalse(field.isFocused());
        assertNull(root.getModularUI().getFocusedElement());
    }

    @Test
    void thePressedElementGetsTheDragsAndReleaseAndALayoutPassTellsOfMovedBoxesOnly() {
        var drags = new ArrayList<String>();
        // The handle accepts the press, then logs each drag and the release with its x, so it can
        // be seen receiving them outside its own 10 by 10 box.
        var handle = new UIElement() {
            @Override
            protected boolean onMouseDown(float x, float y, int button) {
                return true;
            }

            @Override
            protected boolean onMouseDrag(float x, float y, int button) {
                drags.add("drag " + x);
                return true;
            }

            @Override
            protected boolean onMouseUp(float x, float y, int button) {
                drags.add("up " + x);
                return true;
            }
        };
        handle.layout(layout -> layout.width(10).height(10));
        var root = new UIElement().addChild(handle);
        root.layout(layout -> layout.widthPercent(100).heightPercent(100));
        var mui = show(root, 100, 100);
        var moves = new int[1];
        handle.addEventListener(UIEvent.LAYOUT_CHANGED, event -> moves[0]++);

        assertTrue(mui.mouseDown(5, 5, 0));
        // x = 50 and x = 60 are both outside the handle, yet it still gets the drag and the
        // release because it took the press.
        assertTrue(mui.mouseDragged(50, 5, 0));
        assertTrue(mui.mouseUp(60, 5, 0));
        assertEquals(java.util.List.of("drag 50.0", "up 60.0"), drags);

        mui.update();
        // An update that moves no box raises no LAYOUT_CHANGED. A width change raises exactly one
        // on the next update.
        assertEquals(0, moves[0]);
        handle.layout(layout -> layout.width(20));
        mui.update();
        assertEquals(1, moves[0]);
    }

    @Test
    void aPressedElementGetsThePointersMovesUntilADragStartsThenTheDragsSourceGetsThemUntilTheRelease() {
        var source = new UIElement();
        source.layout(layout -> layout.width(20).height(20));
        var other = new UIElement();
        other.layout(layout -> layout.width(20).height(20));
        var root = new UIElement().addChildren(source, other);
        root.layout(layout -> layout.widthPercent(100).heightPercent(100));
        var mui = show(root, 100, 50);
        var seen = new ArrayList<String>();
        // The listeners are on the root, so they also see these events targeted at its children
        // and log which one was the target.
        for (var type : new String[] {"mouseDown", "mouseDrag", "dragSourceUpdate", "dragEnd", "mouseUp"}) {
            root.addEventListener(type, event -> seen.add(event.type + " " + (event.target == source ? "source" : event.target == other ? "other" : "root")));
        }
        // The source's first drag event starts a drag carrying the string "dragged".
        source.addEventListener("mouseDrag", event -> source.startDrag("dragged"));

        mui.mouseDown(5, 5, 0);
        // The first drag reaches the source as mouseDrag even though the pointer is over other.
        // After the drag has started, the next move reaches the source as dragSourceUpdate.
        mui.mouseDragged(30, 5, 0);
        mui.mouseDragged(35, 5, 0);
        assertEquals("dragged", mui.getDragHandler().getDraggingObject());
        // The release ends the drag, so the source gets dragEnd and no mouseUp is seen for it.
        mui.mouseUp(35, 5, 0);
        assertFalse(mui.getDragHandler().isDragging());
        // The row layout puts other at x 20 to 40, so the press at 25 now goes to it as an
        // ordinary press and release.
        mui.mouseDown(25, 5, 0);
        mui.mouseUp(25, 5, 0);

        assertEquals(List.of("mouseDown source", "mouseDrag source", "dragSourceUpdate source", "dragEnd source",
                "mouseDown other", "mouseUp other"), seen);
    }

    @Test
    void aUIsRemovalTearsEachElementDownOnceUnlessItsTreeWasKept() {
        var removed = new ArrayList<UIElement>();
        var child = new UIElement();
        var root = new UIElement().addChild(child);
        root.addEventListener(UIEvent.REMOVED, event -> removed.add(event.target));
        child.addEventListener(UIEvent.REMOVED, event -> removed.add(event.target));

        var kept = show(root, 100, 100);
        // keepTree before onRemoved marks the UI removed without sending REMOVED to any element.
        kept.keepTree();
        kept.onRemoved();
        assertTrue(kept.isRemoved());
        assertEquals(java.util.List.of(), removed, "a tree kept to be shown elsewhere is not torn down");

        // A second UI over the same root, removed without keepTree, sends REMOVED to the root and
        // then the child, once each.
        show(root, 100, 100).onRemoved();
        assertEquals(java.util.List.of(root, child), removed);
    }
}

package com.lowdragmc.lowdraglib2.editor.ui.resource;

import com.google.common.collect.ImmutableList;
import com.lowdragmc.lowdraglib2.gui.ColorPattern;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.Style;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import dev.vfyjxf.taffy.style.TaffyPosition;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;

/// Adds marquee (rubber-band) multi-select to a grid of cells inside a [ScrollerView].
/// Owns the selection rect [UIElement] (tagged `__resource-drag-selection__`), the drag session started
/// on the viewPort, and the hit-test loop. The consumer only supplies:
/// - `entriesSupplier`: ordered map of cell-key -> cell [UIElement] (the hit geometry source).
/// - `currentSelectionSupplier`: the consumer's current selected keys (used to build additive bases).
/// - `applySelection`: receives the full resulting key set (`additive ? union : fresh`).
///
/// A press on empty grid clears the selection unless Ctrl or Shift is held; only drags that cross
/// [#DRAG_THRESHOLD] query hits and change the selection. Children of the view container that are not
/// known cells carry no key and are skipped. Marquee intersection uses raw cell geometry.
public final class GridMarqueeSelection<K> {
    /// Class tag on the selection rect.
    public static final String CLASS_SELECTION_RECT = "__resource-drag-selection__";
    /// Movement below this never changes the selection, guarding against accidental jitter.
    private static final float DRAG_THRESHOLD = 2.0f;

    private final ScrollerView scrollerView;
    private final Supplier<Map<K, UIElement>> entriesSupplier;
    private final Supplier<Set<K>> currentSelectionSupplier;
    private final Consumer<Collection<K>> applySelection;
    @Nullable
    private UIElement activeRect;

    /// Drag payload created on mouseDown; `dragged` latches once the movement crosses [#DRAG_THRESHOLD].
    private final class MarqueeDrag {
        final UIElement rect;
        final Set<K> baseSelection;
        boolean dragged;
        MarqueeDrag(UIElement rect, Set<K> baseSelection) {
            this.rect = rect;
            this.baseSelection = baseSelection;
        }
    }

    private GridMarqueeSelection(ScrollerView scrollerView,
                                 Supplier<Map<K, UIElement>> entriesSupplier,
                                 Supplier<Set<K>> currentSelectionSupplier,
                                 Consumer<Collection<K>> applySelection) {
        this.scrollerView = scrollerView;
        this.entriesSupplier = entriesSupplier;
        this.currentSelectionSupplier = currentSelectionSupplier;
        this.applySelection = applySelection;
        UIElement viewPort = scrollerView.viewPort;
        // Listen directly on viewPort so a press anywhere in the scroll content area can start a marquee.
        viewPort.addEventListener("mouseDown", this::onMouseDown);
        viewPort.addEventListener("dragSourceUpdate", this::onDragSourceUpdate);
        viewPort.addEventListener("dragEnd", this::onDragEnd);
        // Drop a leftover rect when the view is removed.
        viewPort.addEventListener("removed", e -> clearActiveRect());
    }

    /// Create and attach a marquee selection to [scrollerView].
    public static <K> GridMarqueeSelection<K> attach(ScrollerView scrollerView,
                                                     Supplier<Map<K, UIElement>> entriesSupplier,
                                                     Supplier<Set<K>> currentSelectionSupplier,
                                                     Consumer<Collection<K>> applySelection) {
        return new GridMarqueeSelection<>(scrollerView, entriesSupplier, currentSelectionSupplier, applySelection);
    }

    /// Returns the key of the first entry whose cell lies on the structure path of [target] (so a hit on
    /// any descendant of a cell rolls up to that cell), or null when no known cell wraps [target].
    @Nullable
    public K keyAt(@Nullable UIElement target) {
        if (target == null) return null;
        Map<K, UIElement> entries = entriesSupplier.get();
        if (entries.isEmpty()) return null;
        ImmutableList<UIElement> path = target.getStructurePath();
        for (Map.Entry<K, UIElement> entry : entries.entrySet()) {
            // Entries are checked in map order, so for nested cells the first matching entry wins,
            // not the innermost cell.
            if (path.contains(entry.getValue())) return entry.getKey();
        }
        return null;
    }

    /**
     * Safe to call repeatedly; it does nothing when no rect is active.
     */
    private void clearActiveRect() {
        if (activeRect != null) {
            activeRect.removeSelf();
            activeRect = null;
        }
    }

    private void onMouseDown(UIEvent event) {
        // Only the primary button starts a marquee.
        if (event.button != 0) return;
        // A press on a cell does not start a marquee; only presses on empty grid do.
        if (keyAt(event.target) != null) return;
        // Start fresh: drop any rect left from a previous press.
        clearActiveRect();
        // Ctrl or Shift extends the current selection; otherwise the selection is cleared first.
        boolean additive = event.isCtrlDown() || event.isShiftDown();
        // Copy the current selection so the base cannot change while the drag runs; insertion
        // order is kept so the additive result lists the earlier keys first.
        LinkedHashSet<K> baseSelection = additive ? new LinkedHashSet<>(currentSelectionSupplier.get()) : new LinkedHashSet<>();
        // Clear only when something is selected, so a press on empty grid with nothing selected
        // does not call applySelection.
        if (!additive && !currentSelectionSupplier.get().isEmpty()) {
            applySelection.accept(Set.of());
        }
        UIElement rect = new UIElement();
        rect.addClass(CLASS_SELECTION_RECT);
        // Pass-through: the rect never takes hit tests.
        rect.setAllowHitTest(false);
        // Zero size keeps the rect invisible until the first drag update positions it.
        Style.importantPipeline(rect.getLayout(), l -> l.positionType(TaffyPosition.ABSOLUTE)
                .left(0).top(0).width(0).height(0));
        Style.importantPipeline(rect.getStyle(), s -> s
                .background(new SDFRectTexture()
                        .setStroke(0.5f)
                        .setColor(ColorPattern.T_LIGHT_BLUE.color)
                        .setBorderColor(ColorPattern.LIGHT_BLUE.color)));
        UIElement viewPort = scrollerView.viewPort;
        activeRect = rect;
        viewPort.addChild(rect);
        // The drag session carries the marquee state to the drag update/end handlers.
        viewPort.startDrag(new MarqueeDrag(rect, baseSelection), null);
    }

    private void onDragSourceUpdate(UIEvent event) {
        if (event.dragHandler == null) return;
        // Other drags started on this viewPort carry other payloads and are ignored.
        if (!(event.dragHandler.getDraggingObject() instanceof GridMarqueeSelection.MarqueeDrag drag)) return;
        // Ignore a drag whose rect is no longer the active one.
        if (drag.rect != activeRect) return;
        // Normalize the corners so a backward drag still yields a positive-size rect.
        float minX = Math.min(event.dragStartX, event.x);
        float maxX = Math.max(event.dragStartX, event.x);
        float minY = Math.min(event.dragStartY, event.y);
        float maxY = Math.max(event.dragStartY, event.y);
        float width = maxX - minX;
        float height = maxY - minY;
        UIElement viewPort = scrollerView.viewPort;
        // Convert the rect into viewPort-local coordinates, relative to the content origin.
        Vector2f localPos = viewPort.getLocalMouse(minX, minY);
        Vector2f localSize = viewPort.getLocalMouseNormal(width, height);
        // The rect is positioned absolutely relative to the content origin. With a local x of 50
        // and a content x of 8, left becomes 42.
        float rectLeft = localPos.x - viewPort.getContentX();
        float rectTop = localPos.y - viewPort.getContentY();
        Style.importantPipeline(drag.rect.getLayout(), l -> l
                .left(rectLeft).top(rectTop)
                .width(localSize.x).height(localSize.y));
        // Once the threshold is crossed the flag stays set, so dragging back to the start point
        // still applies the base selection. From a press at (10,10), the mouse at (11,11) gives
        // 1x1 and changes nothing; at (13,10) the width is 3, which reaches 2 and starts hit
        // tests.
        if (drag.dragged || width >= DRAG_THRESHOLD || height >= DRAG_THRESHOLD) {
            drag.dragged = true;
            // Clamp the hit area to the viewPort content box so it matches the visible part of the rect.
            float vpMinX = viewPort.getContentX();
            float vpMinY = viewPort.getContentY();
            float vpMaxX = vpMinX + viewPort.getContentWidth();
            float vpMaxY = vpMinY + viewPort.getContentHeight();
            float hitMinX = Math.max(minX, vpMinX);
            float hitMaxX = Math.min(maxX, vpMaxX);
            float hitMinY = Math.max(minY, vpMinY);
            float hitMaxY = Math.min(maxY, vpMaxY);
            LinkedHashSet<K> selection = new LinkedHashSet<>(drag.baseSelection);
            // When the marquee lies wholly outside the content box, the hit area is empty and only
            // the base selection is applied.
            if (hitMinX <= hitMaxX && hitMinY <= hitMaxY) {
                Map<K, UIElement> entries = entriesSupplier.get();
                // Cells are matched by identity.
                IdentityHashMap<UIElement, K> cellToKey = new IdentityHashMap<>(entries.size());
                // If two keys share one cell element, the later key in map order wins.
                entries.forEach((k, ui) -> cellToKey.put(ui, k));
                for (UIElement child : scrollerView.viewContainer.getChildren()) {
                    // Hidden cells are never selected.
                    if (!child.isDisplayed()) continue;
                    K key = cellToKey.get(child);
                    if (key == null) continue; // not a known cell
                    // Cell positions are compared directly with the event coordinates, so both
                    // must be in the same space.
                    float cx1 = child.getPositionX();
                    float cy1 = child.getPositionY();
                    float cx2 = cx1 + child.getSizeWidth();
                    float cy2 = cy1 + child.getSizeHeight();
                    // The overlap test is inclusive, so a cell that only touches the edge is hit.
                    // A cell spanning x 0..20 is hit when hitMinX is 20.
                    if (cx1 <= hitMaxX && cx2 >= hitMinX && cy1 <= hitMaxY && cy2 >= hitMinY) {
                        selection.add(key);
                    }
                }
            }
            // This runs on every update after the threshold, even when the set has not changed.
            applySelection.accept(selection);
        }
    }

    private void onDragEnd(UIEvent event) {
        if (event.dragHandler == null) return;
        if (!(event.dragHandler.getDraggingObject() instanceof GridMarqueeSelection.MarqueeDrag drag)) return;
        // Remove the rect; the selection is left as it is.
        if (drag.rect == activeRect) {
            clearActiveRect();
        }
    }
}

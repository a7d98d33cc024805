package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.ArrayList;

import dev.vfyjxf.taffy.style.TaffyPosition;
import lombok.Getter;
import org.joml.Vector2f;

/**
 * A canvas: what is put in its content container is placed in graph units from the canvas's top left
 * corner, and drawn zoomed by its scale and panned, the graph point at its offset drawn at the canvas's top
 * left corner. Layout positions stay those of scale 1; only drawing and hit tests go through the zoom. A
 * drag with the middle button pans it.
 */
public class GraphView extends UIElement {
    public static final float MIN_SCALE = 0.2f;
    public static final float MAX_SCALE = 2;

    @Getter
    private final UIElement contentContainer = new UIElement();
    @Getter
    private float scale = 1;
    @Getter
    private float offsetX;
    @Getter
    private float offsetY;
    /** Where the pointer was as of the middle button's last press or drag. */
    private float panX;
    private float panY;

    public GraphView() {
        contentContainer.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).left(0).top(0));
        contentContainer.transform(transform -> transform.pivot(0, 0));
        addChild(contentContainer);
    }

    @Override
    public String getElementName() {
        return "graph-view";
    }

    /**
     * Zooms, within the scale's limits, and pans so that the graph rectangle from (x1, y1) to (x2, y2),
     * grown by the padding on each side, fills the content box, centred in it.
     */
    public void fit(float x1, float y1, float x2, float y2, float padding) {
        float width = x2 - x1 + 2 * padding;
        float height = y2 - y1 + 2 * padding;
        scale = Math.clamp(Math.min(getContentWidth() / width, getContentHeight() / height), MIN_SCALE, MAX_SCALE);
        offsetX = (x1 + x2) / 2 - getContentWidth() / (2 * scale);
        offsetY = (y1 + y2) / 2 - getContentHeight() / (2 * scale);
        applyView();
    }

    private void applyView() {
        contentContainer.transform(transform -> transform.scale(scale).translate(-offsetX * scale, -offsetY * scale));
    }

    @Override
    protected boolean onMouseDown(float x, float y, int button) {
        if (button != 2) return false;
        panX = x;
        panY = y;
        return true;
    }

    @Override
    protected boolean onMouseDrag(float x, float y, int button) {
        offsetX -= (x - panX) / scale;
        offsetY -= (y - panY) / scale;
        panX = x;
        panY = y;
        applyView();
        return true;
    }

    /** The graph point drawn at the screen point. */
    public Vector2f toGraphPoint(float x, float y) {
        var chain = new ArrayList<UIElement>();
        for (var element = contentContainer; element != null; element = element.getParent()) {
            chain.addFirst(element);
        }
        var point = new Vector2f(x, y);
        chain.forEach(element -> element.getTransform().inverse(element, point));
        return point.sub(contentContainer.getPositionX(), contentContainer.getPositionY());
    }
}

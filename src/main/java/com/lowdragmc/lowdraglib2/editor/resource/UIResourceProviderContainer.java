package com.lowdragmc.lowdraglib2.editor.resource;

import com.lowdragmc.lowdraglib2.editor.ui.resource.ResourceProviderContainer;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.UITemplate;

import dev.vfyjxf.taffy.style.TaffyPosition;

/**
 * A provider's UIs, whose menu makes a new UI or a new HUD.
 */
public class UIResourceProviderContainer extends ResourceProviderContainer<UITemplate> {
    private static final String[] ROWS = {"top", "middle", "bottom"};
    private static final String[] COLUMNS = {"left", "center", "right"};

    public UIResourceProviderContainer(ResourceProvider<UITemplate> provider) {
        super(UIResource.INSTANCE.getResourceInstance(), provider);
        setOnCreateMenu((container, menu) -> menu
                .leaf("ldlib.gui.editor.menu.add_ui", () -> createResource("ui", UITemplate.of(fullScreen())))
                .leaf("ldlib.gui.editor.menu.add_hud", () -> createResource("hud", createHud())));
    }

    /**
     * A new HUD: a root filling the screen, divided into nine regions, a third of it wide and high each, placed by
     * their row and column alone, row by row from {@code top_left} to {@code bottom_right}.
     */
    public static UITemplate createHud() {
        var root = fullScreen();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float left = column * 100f / 3;
                float top = row * 100f / 3;
                root.addChild(new UIElement().setId(ROWS[row] + "_" + COLUMNS[column]).layout(layout -> layout
                        .positionType(TaffyPosition.ABSOLUTE).leftPercent(left).topPercent(top)
                        .widthPercent(100f / 3).heightPercent(100f / 3)));
            }
        }
        var template = UITemplate.of(root);
        template.setHud(true);
        return template;
    }

    private static UIElement fullScreen() {
        return new UIElement().layout(layout -> layout.widthPercent(100).heightPercent(100));
    }
}

/*
 * Shows a resource's providers as a row of buttons, one per provider, with the selected provider's
 * value grid beneath. loadResource keeps the current provider while the instance still lists it,
 * else takes the first, or none when there are none. selectProvider swaps the grid only when the
 * provider changes but always rebuilds the button row, so the highlight follows. onUpdate reloads
 * the grid whenever the container goes from hidden to displayed.
 */
package com.lowdragmc.lowdraglib2.editor.ui.resource;

import com.lowdragmc.lowdraglib2.editor.resource.Resource;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceProvider;
import com.lowdragmc.lowdraglib2.gui.ColorPattern;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import java.util.List;

import dev.vfyjxf.taffy.style.FlexDirection;
import lombok.Getter;
import org.jetbrains.annotations.Nullable;

/**
 * A resource's providers: a row of their names, a press selecting one, above the selected one's values
 * ({@link ResourceProviderContainer}), which are listed again each time this is shown.
 */
public class ResourceContainer<T> extends UIElement {
    private static final IGuiTexture SELECTED = new ColorRectTexture(ColorPattern.T_LIGHT_BLUE.color);

    public final Resource<T> resource;
    private final UIElement providerRow = new UIElement();
    @Getter
    @Nullable
    private ResourceProviderContainer<T> selectedProviderContainer;
    /** Whether it was displayed as of the last update. */
    private boolean shown;

    public ResourceContainer(Resource<T> resource) {
        this.resource = resource;
        layout(layout -> layout.widthPercent(100).heightPercent(100).flexDirection(FlexDirection.COLUMN).gapAll(2));
        providerRow.layout(layout -> layout.gapAll(4));
        addChild(providerRow);
        loadResource();
    }

    @Override
    public String getElementName() {
        return "resource-container";
    }

    /** Lists the providers again; the selection stays on its provider while it is listed, else goes to the first. */
    public void loadResource() {
        var providers = resource.getResourceInstance().getProviders();
        // The provider now shown is read from its grid, since no separate field holds it.
        var selected = selectedProviderContainer == null ? null : selectedProviderContainer.resourceProvider;
        selectProvider(selected != null && providers.contains(selected) ? selected : providers.isEmpty() ? null : providers.getFirst());
    }

    public void selectProvider(@Nullable ResourceProvider<T> provider) {
        var current = selectedProviderContainer;
        // Compared by identity: picking the provider already shown keeps its grid, with its
        // selection and sorting, and only redraws the buttons.
        if (current == null || current.resourceProvider != provider) {
            if (current != null) current.removeSelf();
            // A null provider leaves no grid below the row.
            selectedProviderContainer = provider == null ? null : resource.createProviderContainer(provider);
            if (selectedProviderContainer != null) addChild(selectedProviderContainer);
        }
        // Removes from a snapshot of the children, so the loop is not disturbed by the removals.
        List.copyOf(providerRow.getChildren()).forEach(providerRow::removeChild);
        for (var each : resource.getResourceInstance().getProviders()) {
            var button = new Button(() -> selectProvider(each));
            button.addChild(new Label().setText(each.getDisplayName()));
            // Marked by identity with the provider passed in, so after selecting null no button is
            // highlighted.
            button.getStyle().backgroundTexture(each == provider ? SELECTED : IGuiTexture.EMPTY);
            providerRow.addChild(button);
        }
    }

    @Override
    protected void onUpdate() {
        // Reloads only on the change from hidden to displayed: hidden on one update and displayed
        // on the next gives one reload, and staying displayed gives none.
        if (isDisplayed() && !shown && selectedProviderContainer != null) {
            selectedProviderContainer.reload();
        }
        shown = isDisplayed();
    }
}

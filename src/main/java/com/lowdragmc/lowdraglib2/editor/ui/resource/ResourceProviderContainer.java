package com.lowdragmc.lowdraglib2.editor.ui.resource;

import com.lowdragmc.lowdraglib2.editor.resource.IResourcePath;
import com.lowdragmc.lowdraglib2.editor.resource.Resource;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceInstance;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceProvider;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.util.TreeBuilder;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;
import org.jetbrains.annotations.Nullable;

/**
 * One provider's values of a resource as cells ({@link CellGrid}), named by the provider, shown as the resource's
 * instance says (and again whenever it is told to change) and sorted as set here. Its bottom bar names the provider
 * and what is selected. The menu of the selection copies it (asking first for more than one), removes it (asking
 * first) or renames the cell pressed; the menu of its empty space makes new values, as it is told to. Each edit can
 * be undone.
 */
public class ResourceProviderContainer<T> extends CellGrid<IResourcePath> {
    public final ResourceProvider<T> resourceProvider;
    public final ScrollerView scrollerView = grid;
    public final BottomBar bottomBar = new BottomBar();
    private final ResourceInstance<T> resourceInstance;
    private Resource.SortMode sortMode = Resource.SortMode.NONE;
    private boolean sortAscending = true;
    /** The instance's display revision the cells were built for. */
    private int displayRevision;
    /** Fills the menu of the grid's empty space with what can be made in it; the menu has none while it is null. */
    @Getter
    @Setter
    @Nullable
    private BiConsumer<ResourceProviderContainer<T>, TreeBuilder.Menu> onCreateMenu;

    public ResourceProviderContainer(ResourceInstance<T> resourceInstance, ResourceProvider<T> resourceProvider) {
        this.resourceInstance = resourceInstance;
        this.resourceProvider = resourceProvider;
        layout(layout -> layout.flex(1));
        addChildren(scrollerView, bottomBar);
        reload();
    }

    @Override
    public String getElementName() {
        return "resource-provider-container";
    }

    public void setDisplayMode(Resource.DisplayMode displayMode) {
        resourceInstance.setDisplayMode(displayMode);
        reload();
    }

    /** @param notify whether the other containers showing the resource follow now */
    public void setUiWidth(int uiWidth, boolean notify) {
        resourceInstance.setUiWidth(uiWidth, notify);
        reload();
    }

    public void setSortMode(Resource.SortMode sortMode) {
        this.sortMode = sortMode;
        reload();
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
        reload();
    }

    public Set<IResourcePath> getSelectedResources() {
        return selection.getSelected();
    }

    /** The primary selected value's path. */
    @Nullable
    public IResourcePath getSelected() {
        return selection.getPrimary();
    }

    /** Picks the path, with Ctrl when {@code toggle}; null selects nothing. */
    public void selectResource(@Nullable IResourcePath path, boolean toggle) {
        if (path == null) {
            selection.set(List.of());
        } else {
            selection.pick(path, toggle, false);
        }
        selectionChanged();
    }

    public void renameResource(IResourcePath path) {
        startRename(path);
    }

    public Function<IResourcePath, String> getNameSupplier() {
        return resourceProvider::nameOf;
    }

    @Override
    public void reload() {
        displayRevision = resourceInstance.getDisplayRevision();
        super.reload();
    }

    @Override
    protected void onUpdate() {
        if (displayRevision != resourceInstance.getDisplayRevision()) {
            reload();
        }
    }

    @Override
    protected List<IResourcePath> listKeys() {
        var paths = new ArrayList<>(resourceProvider.getResourcePaths());
        if (sortMode == Resource.SortMode.NAME) {
            paths.sort(Comparator.comparing(resourceProvider::nameOf));
        }
        return sortAscending ? paths : paths.reversed();
    }

    @Override
    protected String nameOf(IResourcePath key) {
        return resourceProvider.nameOf(key);
    }

    @Override
    protected IGuiTexture iconOf(IResourcePath key) {
        return resourceInstance.resource.getIcon();
    }

    @Override
    protected Resource.DisplayMode displayMode() {
        return resourceInstance.getDisplayMode();
    }

    @Override
    protected int cellWidth() {
        return resourceInstance.getUiWidth();
    }

    @Override
    protected void selectionChanged() {
        super.selectionChanged();
        var selected = selection.inOrder();
        var provider = resourceProvider.getDisplayName().getString();
        bottomBar.pathLabel.setText(selected.isEmpty() ? provider : selected.size() == 1
                ? provider + "/" + nameOf(selected.getFirst()) : selected.size() + " selected");
    }

    @Override
    protected void fillMenu(TreeNode<String, Runnable> menu, @Nullable IResourcePath key) {
        if (key == null) {
            if (onCreateMenu != null) {
                var create = TreeBuilder.Menu.start();
                onCreateMenu.accept(this, create);
                create.build().getChildren().forEach(menu::addChild);
            }
            return;
        }
        menu.addChild(new TreeNode<>("ldlib.gui.editor.menu.copy", this::copySelected))
                .addChild(new TreeNode<>("ldlib.gui.editor.menu.remove", this::removeSelected))
                .addChild(new TreeNode<>("ldlib.gui.editor.menu.rename", () -> startRename(key)));
    }

    private void copySelected() {
        var paths = selection.inOrder();
        if (paths.size() > 1) {
            confirm("Copy " + paths.size() + " items?", () -> copy(paths));
        } else {
            copy(paths);
        }
    }

    /** Copies each value, through the resource's own serialization, under its name with {@code _copy} and a free number. */
    private void copy(List<IResourcePath> paths) {
        var resource = resourceInstance.resource;
        var copies = new ArrayList<IResourcePath>();
        for (var path : paths) {
            var value = resourceProvider.getResource(path);
            if (value == null) continue;
            var copy = freePath(nameOf(path) + "_copy");
            resourceProvider.addResource(copy, resource.deserialize(resource.serialize(value)));
            copies.add(copy);
        }
        edited("Copy", () -> copies.forEach(resourceProvider::removeResource));
    }

    /** The path of the name, or of the name with the first free number after it when a value has the name. */
    private IResourcePath freePath(String base) {
        var path = resourceProvider.createSubPath(base);
        for (int i = 2; resourceProvider.hasResource(path); i++) {
            path = resourceProvider.createSubPath(base + i);
        }
        return path;
    }

    /** Adds the value under the name, or under it with a free number, and selects it; the edit can be undone. */
    protected void createResource(String name, T value) {
        var path = freePath(name);
        resourceProvider.addResource(path, value);
        edited("Create", () -> resourceProvider.removeResource(path));
        selectResource(path, false);
    }

    @Override
    protected void removeKeys(List<IResourcePath> paths) {
        var removed = new LinkedHashMap<IResourcePath, T>();
        for (var path : paths) {
            var value = resourceProvider.getResource(path);
            if (value == null) continue;
            removed.put(path, value);
            resourceProvider.removeResource(path);
        }
        edited("Remove", () -> removed.forEach(resourceProvider::addResource));
    }

    /** Moves the value to the new name, unless a value has that name. */
    @Override
    protected void renameKey(IResourcePath path, String name) {
        var renamed = resourceProvider.createSubPath(name);
        var value = resourceProvider.getResource(path);
        if (value == null || resourceProvider.hasResource(renamed)) return;
        resourceProvider.addResource(renamed, value);
        resourceProvider.removeResource(path);
        edited("Rename", () -> {
            resourceProvider.addResource(path, value);
            resourceProvider.removeResource(renamed);
        });
        selectResource(renamed, false);
    }

    /** Below the cells: what is shown and selected. */
    public static class BottomBar extends UIElement {
        public final Label pathLabel = new Label();

        public BottomBar() {
            addChild(pathLabel);
        }
    }
}

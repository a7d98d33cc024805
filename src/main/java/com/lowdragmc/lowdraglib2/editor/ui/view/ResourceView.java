package com.lowdragmc.lowdraglib2.editor.ui.view;

import com.lowdragmc.lowdraglib2.editor.resource.Resource;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceGroup;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceInstance;
import com.lowdragmc.lowdraglib2.editor.resource.Resources;
import com.lowdragmc.lowdraglib2.editor.ui.View;
import com.lowdragmc.lowdraglib2.editor.ui.browser.AssetBrowser;
import com.lowdragmc.lowdraglib2.editor.ui.resource.ResourceContainer;
import com.lowdragmc.lowdraglib2.gui.texture.DynamicTexture;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.Icons;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Tooltips;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Tab;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TabView;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;
import com.lowdragmc.lowdraglib2.gui.ui.styletemplate.Sprites;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;
import lombok.Getter;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * The resources of the editor's project as tabs in a strip, one tab a resource, except that the resources of a group
 * stand behind one tab of the group's, placed where its first resource was added. The group's tab wears the icon of
 * the resource it shows (the one last picked in it, else its first that is not hidden) and the group marker; a click
 * on it opens the group's flyout, a column of rows, one a resource, hung off the UI's root beside the tab, on the
 * side away from the strip and kept on screen. Picking a row selects its resource and puts the flyout away, as does
 * a press anywhere else.
 * <p>
 * Tabs and rows are dragged into a new place once the pointer leaves them with the button held; one placeholder
 * shows where they will land. The strip's order, with each group's resources after it, is saved under the editor's
 * key ({@link ResourceTabLayoutStore}) and put back when resources are loaded.
 * <p>
 * A resource's tab shows its {@link ResourceContainer}. The strip ends with the asset browser's tab, which stays out of
 * the saved order.
 */
public class ResourceView extends View {
    /** Drawn over a group's tab: a small square in its bottom right corner. */
    public static final IGuiTexture GROUP_MARKER = (context, x, y, width, height) ->
            context.fill(x + width - 4, y + height - 4, x + width - 1, y + height - 1, 0xFFFFFFFF);
    public static final String GROUP_TAB = "__resource-view_group-tab__";
    public static final String GROUP_FLYOUT = "__resource-view_group-flyout__";
    public static final String GROUP_MEMBER = "__resource-view_group-member__";
    public static final String PLACEHOLDER = "__resource-view_tab-placeholder__";
    /** How a group is named in the saved order: this, then its id. */
    private static final String GROUP_PREFIX = "group:";
    private static final float TAB_SIZE = 16;
    /** The strip's width across its direction: a tab and room for the scroller. */
    private static final float STRIP_SIZE = 22;

    public final TabView tabView = new TabView();
    @Getter
    private final AssetBrowser assetBrowser = new AssetBrowser(this::orderedResources);
    @Getter
    private final Tab assetBrowserTab = stripTab(Component.literal("Assets"), Icons.FOLDER, assetBrowser);
    private final String layoutKey;
    private final BiMap<Resource<?>, Tab> resourceTabs = HashBiMap.create();
    /** Each group's resources, in the order they are shown. */
    private final Map<ResourceGroup, List<Resource<?>>> groups = new LinkedHashMap<>();
    private final Map<ResourceGroup, Tab> groupTabs = new HashMap<>();
    /** The resource last picked in each group. */
    private final Map<ResourceGroup, Resource<?>> picked = new HashMap<>();
    private final Set<Resource<?>> hidden = new HashSet<>();
    /** The resources as loaded, for the default order. */
    @Nullable
    private Resources resources;
    @Getter
    private ResourceTabLayout tabLayout = new ResourceTabLayout();
    @Getter
    @Nullable
    private ResourceGroup openGroup;
    @Getter
    @Nullable
    private UIElement groupFlyout;
    /** The open flyout's rows and their resources, in the order they stand. */
    private final Map<UIElement, Resource<?>> rows = new LinkedHashMap<>();
    private final UIEventListener pressAnywhere = this::onPressAnywhere;
    /** The tab or row the left button was pressed on, until it is released or the pointer leaves it. */
    @Nullable
    private UIElement pressed;
    /** Where the dragged tab or row will land. */
    @Nullable
    private UIElement placeholder;

    /** @param layoutKey what the strip's layout is saved under */
    public ResourceView(String layoutKey) {
        this.layoutKey = layoutKey;
        tabView.layout(layout -> layout.widthPercent(100).heightPercent(100));
        strip().layout(layout -> layout.gapAll(2));
        tabView.addTab(assetBrowserTab);
        assetBrowserTab.getStyle().tooltips(Tooltips.of("Assets"));
        assetBrowserTab.addEventListener("mouseDown", event -> {
            if (event.button == 0) tabView.selectTab(assetBrowserTab);
        });
        addChild(tabView);
        applyPlacement();
    }

    @Override
    public String getElementName() {
        return "resource-view";
    }

    private UIElement strip() {
        return tabView.tabScroller.viewContainer;
    }

    /** Every resource's own tab; a grouped resource's tab is not in the strip, but its content is shown when it is selected. */
    public BiMap<Resource<?>, Tab> getResourceTabs() {
        return Maps.unmodifiableBiMap(resourceTabs);
    }

    public List<ResourceGroup> getResourceGroups() {
        return List.copyOf(groups.keySet());
    }

    @Nullable
    public ResourceGroup getGroupOf(Resource<?> resource) {
        for (var entry : groups.entrySet()) {
            if (entry.getValue().contains(resource)) return entry.getKey();
        }
        return null;
    }

    public List<Resource<?>> getGroupMembers(ResourceGroup group) {
        return List.copyOf(groups.getOrDefault(group, List.of()));
    }

    @Nullable
    public Tab getGroupTab(ResourceGroup group) {
        return groupTabs.get(group);
    }

    /** The group whose tab the element is, or null. */
    @Nullable
    public ResourceGroup getGroupOfTab(UIElement tab) {
        for (var entry : groupTabs.entrySet()) {
            if (entry.getValue() == tab) return entry.getKey();
        }
        return null;
    }

    /** The resource the group's tab shows: the one last picked in it, else its first; hidden ones are passed over. */
    @Nullable
    public Resource<?> getShownGroupMember(ResourceGroup group) {
        var members = groups.getOrDefault(group, List.of());
        var last = picked.get(group);
        if (last != null && members.contains(last) && !hidden.contains(last)) return last;
        return members.stream().filter(resource -> !hidden.contains(resource)).findFirst().orElse(null);
    }

    /** The strip's entries in order, a group's or a resource's. */
    private List<Object> stripEntries() {
        var entries = new ArrayList<>();
        for (var child : strip().getChildren()) {
            var group = getGroupOfTab(child);
            var resource = resourceTabs.inverse().get(child);
            if (group != null || resource != null) {
                entries.add(group != null ? group : resource);
            }
        }
        return entries;
    }

    /** Every resource in the strip's order, a group's resources where its tab is. */
    public List<Resource<?>> orderedResources() {
        var ordered = new ArrayList<Resource<?>>();
        for (var entry : stripEntries()) {
            if (entry instanceof ResourceGroup group) {
                ordered.addAll(groups.get(group));
            } else {
                ordered.add((Resource<?>) entry);
            }
        }
        return ordered;
    }

    /** Shows the resources, arranged as the saved layout says, and selects the first. */
    public void loadResources(Resources resources) {
        this.resources = resources;
        resources.groups.forEach((group, members) -> groups.put(group, new ArrayList<>(members)));
        for (var resource : resources.resources) {
            var tab = resourceTab(resource);
            resourceTabs.put(resource, tab);
            tabView.addTab(tab);
        }
        groups.keySet().forEach(group -> groupTabs.put(group, groupTab(group)));
        tabLayout = ResourceTabLayoutStore.load(layoutKey);
        arrange(tabLayout.getOrder());
        applyPlacement();
        selectFirstShown();
    }

    /** Takes every resource away. */
    public void clear() {
        closeGroupFlyout();
        resourceTabs.values().forEach(tabView::removeTab);
        groupTabs.values().forEach(UIElement::removeSelf);
        resourceTabs.clear();
        groups.clear();
        groupTabs.clear();
        picked.clear();
        hidden.clear();
        resources = null;
    }

    /** Takes the resource away; a group goes with its last resource. */
    public void removeResource(Resource<?> resource) {
        var tab = resourceTabs.get(resource);
        if (tab == null) return;
        boolean selected = tabView.getSelectedTab() == tab;
        var group = getGroupOf(resource);
        if (group != null) {
            closeGroupFlyout();
            groups.get(group).remove(resource);
            picked.remove(group, resource);
            if (groups.get(group).isEmpty()) {
                groups.remove(group);
                groupTabs.remove(group).removeSelf();
            }
        }
        resourceTabs.remove(resource);
        tabView.removeTab(tab);
        hidden.remove(resource);
        if (selected) {
            selectFirstShown();
        }
        refresh();
    }

    /** Back to the project's own order, the strip on the left, and saves that: an order that names nothing. */
    public void resetTabLayout() {
        tabLayout = new ResourceTabLayout();
        if (resources != null) {
            resources.groups.forEach((group, members) -> {
                var shown = groups.get(group);
                if (shown != null) shown.sort(Comparator.comparingInt(members::indexOf));
            });
        }
        arrange(List.of());
        applyPlacement();
        saveTabLayout();
    }

    public void setPlacement(ResourceTabLayout.Placement placement) {
        tabLayout.setPlacement(placement);
        applyPlacement();
        saveTabLayout();
    }

    /** Whether the strip is a column, on the left or the right of the content. */
    public boolean isColumnStrip() {
        var placement = tabLayout.getPlacement();
        return placement == ResourceTabLayout.Placement.LEFT || placement == ResourceTabLayout.Placement.RIGHT;
    }

    public void selectResourceInstance(Resource<?> resource) {
        var tab = resourceTabs.get(resource);
        if (tab == null) return;
        tabView.selectTab(tab);
        var group = getGroupOf(resource);
        if (group != null) {
            picked.put(group, resource);
        }
        refresh();
    }

    @Nullable
    public ResourceInstance<?> getSelectedResourceInstance() {
        var resource = selectedResource();
        return resource == null ? null : resource.getResourceInstance();
    }

    @Nullable
    private Resource<?> selectedResource() {
        var tab = tabView.getSelectedTab();
        return tab == null ? null : resourceTabs.inverse().get(tab);
    }

    private void selectFirstShown() {
        orderedResources().stream().filter(resource -> !hidden.contains(resource)).findFirst()
                .ifPresentOrElse(this::selectResourceInstance, () -> tabView.selectTab(null));
    }

    /**
     * Hides the resource's tab, or its row, and the group's tab once all its resources are hidden; a selection left
     * on a hidden resource moves to the first one shown.
     */
    public void setResourceHidden(Resource<?> resource, boolean hide) {
        if (hide) {
            hidden.add(resource);
        } else {
            hidden.remove(resource);
        }
        var selected = selectedResource();
        if (selected != null && hidden.contains(selected)) {
            selectFirstShown();
        }
        refresh();
    }

    public boolean isResourceHidden(Resource<?> resource) {
        return hidden.contains(resource);
    }

    /** Opens the group's flyout, unless every resource of it is hidden. */
    public void openGroup(ResourceGroup group) {
        closeGroupFlyout();
        var modularUI = getModularUI();
        if (!groupTabs.containsKey(group) || modularUI == null || getShownGroupMember(group) == null) return;
        openGroup = group;
        var flyout = new UIElement() {
            @Override
            protected void onUpdate() {
                placeFlyout();
            }
        };
        flyout.addClass(GROUP_FLYOUT);
        flyout.lss("background", Sprites.RECT_SOLID, StyleOrigin.DEFAULT);
        flyout.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).flexDirection(FlexDirection.COLUMN).paddingAll(2).gapAll(1));
        for (var resource : groups.get(group)) {
            var row = new Tab();
            row.addClass(GROUP_MEMBER);
            row.text.setText(resource.getDisplayName());
            row.addChildAt(icon(resource.getIcon(), 10), 0);
            listen(row, () -> {
                selectResourceInstance(resource);
                closeGroupFlyout();
            });
            rows.put(row, resource);
            flyout.addChild(row);
        }
        groupFlyout = flyout;
        var root = modularUI.ui.rootElement;
        root.addChild(flyout);
        root.addEventListener("mouseDown", pressAnywhere);
        refresh();
    }

    public void closeGroupFlyout() {
        if (groupFlyout == null) return;
        var root = groupFlyout.getParent();
        if (root != null) {
            root.removeEventListener("mouseDown", pressAnywhere);
            root.removeChild(groupFlyout);
        }
        groupFlyout = null;
        openGroup = null;
        rows.clear();
        refresh();
    }

    /** A press outside the flyout and its group's tab puts the flyout away. */
    private void onPressAnywhere(UIEvent event) {
        var tab = openGroup == null ? null : groupTabs.get(openGroup);
        if (!within(groupFlyout, event.target) && !within(tab, event.target)) {
            closeGroupFlyout();
        }
    }

    /**
     * Places the flyout beside its group's tab, on the side away from the strip, moved only as far as it takes to
     * keep it on the root; it goes once its tab is no longer in its UI.
     */
    private void placeFlyout() {
        var tab = openGroup == null ? null : groupTabs.get(openGroup);
        var flyout = groupFlyout;
        if (flyout == null) return;
        var modularUI = flyout.getModularUI();
        if (tab == null || modularUI == null || tab.getModularUI() != modularUI || !tab.isDisplayed()) {
            closeGroupFlyout();
            return;
        }
        var root = modularUI.ui.rootElement;
        var start = tab.localToScreen(tab.getPositionX(), tab.getPositionY());
        var end = tab.localToScreen(tab.getPositionX() + tab.getSizeWidth(), tab.getPositionY() + tab.getSizeHeight());
        float width = flyout.getSizeWidth();
        float height = flyout.getSizeHeight();
        var placement = tabLayout.getPlacement();
        float x = switch (placement) {
            case LEFT -> end.x;
            case RIGHT -> start.x - width;
            default -> start.x;
        };
        float y = switch (placement) {
            case TOP -> end.y;
            case BOTTOM -> start.y - height;
            default -> start.y;
        };
        float left = Math.clamp(x, root.getPositionX(), Math.max(root.getPositionX(), root.getPositionX() + root.getSizeWidth() - width));
        float top = Math.clamp(y, root.getPositionY(), Math.max(root.getPositionY(), root.getPositionY() + root.getSizeHeight() - height));
        flyout.layout(layout -> layout.left(left - root.getPositionX()).top(top - root.getPositionY()));
    }

    /** Brings the tabs and the open flyout's rows up to date with the selection and with what is hidden. */
    private void refresh() {
        var selected = selectedResource();
        var dragged = draggedTab();
        resourceTabs.forEach((resource, tab) -> {
            if (tab != dragged) tab.setDisplay(!hidden.contains(resource));
        });
        groupTabs.forEach((group, tab) -> {
            var shown = getShownGroupMember(group);
            if (tab != dragged) tab.setDisplay(shown != null);
            mark(tab, groups.get(group).contains(selected));
            tab.getStyle().tooltips(shown == null || group.equals(openGroup) ? Tooltips.of()
                    : Tooltips.of(List.of(group.getDisplayName(), shown.getDisplayName())));
        });
        if (openGroup != null && getShownGroupMember(openGroup) == null) {
            closeGroupFlyout();
        }
        rows.forEach((row, resource) -> {
            row.setDisplay(!hidden.contains(resource));
            mark(row, resource == selected);
        });
    }

    /** The tab or row being dragged, which stays hidden until it is dropped. */
    @Nullable
    private UIElement draggedTab() {
        var modularUI = getModularUI();
        return placeholder == null || modularUI == null ? null : modularUI.getDragHandler().getDragSource();
    }

    private static void mark(UIElement element, boolean selected) {
        if (selected) {
            element.addClass(Tab.SELECTED);
        } else {
            element.removeClass(Tab.SELECTED);
        }
    }

    /**
     * Puts the strip and each group's resources in the order given: a resource by name, a group as
     * {@code group:<id>} followed by names of its resources. What it does not name follows in the project's order;
     * grouped resources named alone (an order saved before their group existed) are passed over.
     */
    private void arrange(List<String> order) {
        var entries = new LinkedHashSet<UIElement>();
        var named = new LinkedHashMap<ResourceGroup, List<Resource<?>>>();
        ResourceGroup current = null;
        for (var name : order) {
            if (name.startsWith(GROUP_PREFIX)) {
                var id = name.substring(GROUP_PREFIX.length());
                current = groups.keySet().stream().filter(group -> group.getId().equals(id)).findFirst().orElse(null);
                if (current != null) entries.add(groupTabs.get(current));
                continue;
            }
            var resource = resourceTabs.keySet().stream().filter(each -> each.getName().equals(name)).findFirst().orElse(null);
            if (resource == null) continue;
            var group = getGroupOf(resource);
            if (group == null) {
                entries.add(resourceTabs.get(resource));
                current = null;
            } else if (group.equals(current)) {
                named.computeIfAbsent(group, g -> new ArrayList<>()).add(resource);
            }
        }
        named.forEach((group, members) -> {
            var shown = groups.get(group);
            shown.removeAll(members);
            shown.addAll(0, members);
        });
        if (resources != null) {
            for (var resource : resources.resources) {
                var group = getGroupOf(resource);
                var tab = group != null ? groupTabs.get(group) : resourceTabs.get(resource);
                if (tab != null) entries.add(tab);
            }
        }
        var strip = strip();
        List.copyOf(strip.getChildren()).forEach(strip::removeChild);
        entries.forEach(strip::addChild);
        strip.addChild(assetBrowserTab);
    }

    /** Saves the layout with the strip's order as it stands now. */
    private void saveOrder() {
        var order = new ArrayList<String>();
        for (var entry : stripEntries()) {
            if (entry instanceof ResourceGroup group) {
                order.add(GROUP_PREFIX + group.getId());
                groups.get(group).forEach(resource -> order.add(resource.getName()));
            } else {
                order.add(((Resource<?>) entry).getName());
            }
        }
        tabLayout.setOrder(order);
        saveTabLayout();
    }

    private void saveTabLayout() {
        ResourceTabLayoutStore.save(layoutKey, tabLayout);
    }

    /** Puts the strip on its side of the content, as a column or a row. */
    private void applyPlacement() {
        closeGroupFlyout();
        boolean column = isColumnStrip();
        var placement = tabLayout.getPlacement();
        tabView.layout(layout -> layout.flexDirection(column ? FlexDirection.ROW : FlexDirection.COLUMN));
        tabView.tabHeaderContainer.layout(layout -> {
            if (column) {
                layout.width(STRIP_SIZE).heightPercent(100);
            } else {
                layout.widthPercent(100).height(STRIP_SIZE);
            }
        });
        strip().layout(layout -> layout.flexDirection(column ? FlexDirection.COLUMN : FlexDirection.ROW));
        boolean first = placement == ResourceTabLayout.Placement.LEFT || placement == ResourceTabLayout.Placement.TOP;
        tabView.addChildAt(tabView.tabHeaderContainer, first ? 0 : 1);
    }

    private Tab resourceTab(Resource<?> resource) {
        var tab = stripTab(resource.getDisplayName(), resource.getIcon(), new ResourceContainer<>(resource));
        tab.getStyle().tooltips(Tooltips.of(List.of(resource.getDisplayName())));
        listen(tab, () -> selectResourceInstance(resource));
        return tab;
    }

    private Tab groupTab(ResourceGroup group) {
        var tab = stripTab(group.getDisplayName(), new DynamicTexture(() -> {
            var shown = getShownGroupMember(group);
            return shown == null ? IGuiTexture.EMPTY : shown.getIcon();
        }), new UIElement());
        tab.addClass(GROUP_TAB);
        tab.getStyle().overlayTexture(GROUP_MARKER);
        listen(tab, () -> {
            if (group.equals(openGroup)) {
                closeGroupFlyout();
            } else {
                openGroup(group);
            }
        });
        return tab;
    }

    /** A square tab showing its icon alone, the icon its last child. */
    private static Tab stripTab(Component name, IGuiTexture icon, UIElement content) {
        var tab = new Tab(content);
        tab.layout(layout -> layout.width(TAB_SIZE).height(TAB_SIZE));
        tab.text.setText(name);
        tab.text.setDisplay(false);
        tab.addChild(icon(icon, TAB_SIZE - 4));
        return tab;
    }

    private static UIElement icon(IGuiTexture texture, float size) {
        var icon = new UIElement();
        icon.layout(layout -> layout.width(size).height(size));
        icon.getStyle().backgroundTexture(texture);
        return icon;
    }

    /** A left press and release on the tab is a click; leaving it with the button held drags it. */
    private void listen(Tab tab, Runnable click) {
        tab.addEventListener("mouseDown", event -> pressed = event.button == 0 ? tab : null);
        tab.addEventListener("mouseUp", event -> {
            if (pressed == tab) {
                pressed = null;
                click.run();
            }
        });
        tab.addEventListener("mouseDrag", event -> {
            if (pressed == tab && !within(tab, event.target.getModularUI().hitTestAtScreen(event.x, event.y))) {
                pressed = null;
                startDrag(tab);
            }
        });
        tab.addEventListener("dragSourceUpdate", this::moveDrag);
        tab.addEventListener("dragEnd", event -> endDrag(tab));
    }

    /** Hides the tab and puts the placeholder where it stood; a strip tab's drag puts the flyout away. */
    private void startDrag(Tab tab) {
        var container = tab.getParent();
        if (container == null) return;
        if (container == strip()) {
            closeGroupFlyout();
        }
        float width = tab.getSizeWidth();
        float height = tab.getSizeHeight();
        var marker = new UIElement().addClass(PLACEHOLDER);
        marker.layout(layout -> layout.width(width).height(height));
        container.addChildAt(marker, container.getChildren().indexOf(tab));
        placeholder = marker;
        tab.setDisplay(false);
        tab.startDrag(tab);
    }

    /** Moves the placeholder before or after the tab under the pointer, by the half of it the pointer is on. */
    private void moveDrag(UIEvent event) {
        var container = placeholder == null ? null : placeholder.getParent();
        var modularUI = event.target.getModularUI();
        if (container == null || modularUI == null) return;
        var hit = modularUI.hitTestAtScreen(event.x, event.y);
        boolean column = container != strip() || isColumnStrip();
        for (var child : container.getChildren()) {
            if (child == placeholder || !child.isDisplayed() || !within(child, hit)) continue;
            var start = child.localToScreen(child.getPositionX(), child.getPositionY());
            var end = child.localToScreen(child.getPositionX() + child.getSizeWidth(), child.getPositionY() + child.getSizeHeight());
            boolean after = column ? event.y >= start.y + (end.y - start.y) / 2 : event.x >= start.x + (end.x - start.x) / 2;
            container.removeChild(placeholder);
            container.addChildAt(placeholder, container.getChildren().indexOf(child) + (after ? 1 : 0));
            return;
        }
    }

    /** Puts the tab where the placeholder is, and saves the new order; in the flyout that is its group's order. */
    private void endDrag(Tab tab) {
        var marker = placeholder;
        placeholder = null;
        var container = marker == null ? null : marker.getParent();
        tab.setDisplay(true);
        if (container == null) return;
        tab.removeSelf();
        container.addChildAt(tab, container.getChildren().indexOf(marker));
        marker.removeSelf();
        if (container == groupFlyout && openGroup != null) {
            var members = groups.get(openGroup);
            members.clear();
            container.getChildren().stream().map(rows::get).filter(resource -> resource != null).forEach(members::add);
        }
        saveOrder();
    }

    private static boolean within(@Nullable UIElement element, @Nullable UIElement target) {
        return element != null && target != null && (element == target || element.isAncestorOf(target));
    }
}

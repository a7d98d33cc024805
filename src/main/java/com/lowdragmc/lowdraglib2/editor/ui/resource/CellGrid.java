package com.lowdragmc.lowdraglib2.editor.ui.resource;

import com.lowdragmc.lowdraglib2.editor.resource.Resource;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.gui.ColorPattern;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Dialog;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Menu;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * Keys shown as cells in a scroller view, each its icon and, last, its name: in a grid, icon above name in cells of the
 * grid's width, or in rows. A left press picks a cell ({@link GridSelection}: Ctrl toggles, Shift takes a range); a
 * plain press on a selected cell keeps the selection until the release, which picks it alone unless it was dragged
 * away. A press on empty grid starts a marquee ({@link GridMarqueeSelection}). A right press on a cell opens the menu
 * of what is selected, keeping the selection when the cell is in it; on empty grid, the grid's own menu. A press
 * gives the grid the keyboard: F2 renames the primary key in a field over its cell, at least
 * {@value #RENAME_MIN_WIDTH} wide (Enter renames, Esc leaves it), Delete removes what is selected once confirmed.
 * Edits are recorded in the history of the editor the grid is in.
 */
public abstract class CellGrid<K> extends UIElement {
    public static final String RENAME_FIELD = "__resource-rename-field__";
    public static final String CONFIRM_BUTTON = "__confirm-button__";
    public static final float RENAME_MIN_WIDTH = 90;
    /** Between the cells of the grid. */
    private static final float GAP = 6;
    private static final IGuiTexture SELECTED = new ColorRectTexture(ColorPattern.T_LIGHT_BLUE.color);

    protected final ScrollerView grid = new ScrollerView();
    protected final GridSelection<K> selection = new GridSelection<>(this::keys);
    private final Map<K, UIElement> cells = new LinkedHashMap<>();
    protected final GridMarqueeSelection<K> marquee;
    /** The cell the left button was last pressed on. */
    @Nullable
    protected K pressed;
    /** Whether the release on the pressed cell picks it alone. */
    private boolean pickOnRelease;
    @Nullable
    private TextField renameField;
    @Nullable
    private Menu menu;

    protected CellGrid() {
        layout(layout -> layout.flexDirection(FlexDirection.COLUMN).gapAll(2));
        grid.layout(layout -> layout.flex(1));
        marquee = GridMarqueeSelection.attach(grid, () -> cells, selection::getSelected, keys -> {
            selection.set(keys);
            selectionChanged();
        });
        grid.viewPort.addEventListener("mouseDown", this::onPress);
        grid.viewPort.addEventListener("mouseUp", this::onRelease);
    }

    /** The keys to show, in order. */
    protected abstract List<K> listKeys();

    protected abstract String nameOf(K key);

    protected abstract IGuiTexture iconOf(K key);

    protected abstract Resource.DisplayMode displayMode();

    protected abstract int cellWidth();

    /** Adds the entries of the menu for the selection, or for the empty grid when the key is null. */
    protected abstract void fillMenu(TreeNode<String, Runnable> menu, @Nullable K key);

    protected abstract void removeKeys(List<K> keys);

    protected abstract void renameKey(K key, String name);

    /** The keys shown, in order. */
    public List<K> keys() {
        return List.copyOf(cells.keySet());
    }

    /** Lists the keys again, a cell each; selected keys no longer listed are dropped. */
    public void reload() {
        closeRename();
        cells.clear();
        var container = grid.viewContainer;
        List.copyOf(container.getChildren()).forEach(container::removeChild);
        boolean gridMode = displayMode() == Resource.DisplayMode.GRID;
        float size = gridMode ? cellWidth() : 10;
        container.layout(layout -> layout.flexDirection(gridMode ? FlexDirection.ROW : FlexDirection.COLUMN).gapAll(gridMode ? GAP : 1));
        for (var key : listKeys()) {
            var icon = new UIElement().layout(layout -> layout.width(size).height(size));
            icon.getStyle().backgroundTexture(iconOf(key));
            var cell = new UIElement().layout(layout -> layout.flexDirection(gridMode ? FlexDirection.COLUMN : FlexDirection.ROW).gapAll(2));
            if (gridMode) cell.layout(layout -> layout.width(size));
            cell.addChildren(icon, new TextElement().setText(Component.literal(nameOf(key))));
            cells.put(key, cell);
            container.addChild(cell);
        }
        selection.retainShown();
        selectionChanged();
    }

    /** Marks the selected cells. */
    protected void selectionChanged() {
        cells.forEach((key, cell) -> cell.getStyle().backgroundTexture(selection.isSelected(key) ? SELECTED : IGuiTexture.EMPTY));
    }

    private void onPress(UIEvent event) {
        var key = marquee.keyAt(event.target);
        grid.viewPort.focus();
        pressed = event.button == 0 ? key : null;
        pickOnRelease = false;
        if (key != null && event.button == 0) {
            if (selection.isSelected(key) && !event.isCtrlDown() && !event.isShiftDown()) {
                pickOnRelease = true;
            } else {
                selection.pick(key, event.isCtrlDown(), event.isShiftDown());
                selectionChanged();
            }
        } else if (key != null && event.button == 1 && !selection.isSelected(key)) {
            selection.pick(key, false, false);
            selectionChanged();
        }
        if (event.button == 1) {
            showMenu(event, key);
        }
    }

    private void onRelease(UIEvent event) {
        if (pickOnRelease && pressed != null && marquee.keyAt(event.target) == pressed) {
            selection.pick(pressed, false, false);
            selectionChanged();
        }
        pressed = null;
        pickOnRelease = false;
    }

    private void showMenu(UIEvent event, @Nullable K key) {
        var modularUI = getModularUI();
        var root = new TreeNode<String, Runnable>("", null);
        fillMenu(root, key);
        if (modularUI == null || root.isLeaf()) return;
        if (menu != null) menu.close();
        menu = new Menu(root);
        menu.show(modularUI, event.x, event.y);
    }

    /** Opens the rename field over the key's cell, its name blank meanwhile; the grid has the keyboard back after. */
    public void startRename(K key) {
        var cell = cells.get(key);
        if (cell == null) return;
        closeRename();
        var label = (TextElement) cell.getChildren().getLast();
        var name = nameOf(key);
        var field = new TextField() {
            @Override
            protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
                if (keyCode != InputConstants.KEY_RETURN && keyCode != InputConstants.KEY_ESCAPE) {
                    return super.onKeyPressed(keyCode, scanCode, modifiers);
                }
                var text = getText();
                closeRename();
                label.setText(Component.literal(name));
                if (keyCode == InputConstants.KEY_RETURN && !text.isBlank() && !text.equals(name)) {
                    renameKey(key, text);
                }
                grid.viewPort.focus();
                return true;
            }
        };
        field.addClass(RENAME_FIELD);
        field.setText(name);
        var box = label.getDrawnBox();
        var at = getLocalMouse(box.x, box.y);
        float width = Math.max(box.z - box.x, RENAME_MIN_WIDTH);
        float left = Math.clamp(at.x - getPositionX(), 0, Math.max(getSizeWidth() - width, 0));
        field.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).left(left).top(at.y - getPositionY()).width(width));
        label.setText(Component.literal(""));
        renameField = field;
        addChild(field);
        field.focus();
    }

    private void closeRename() {
        if (renameField != null) {
            renameField.removeSelf();
            renameField = null;
        }
    }

    /** Removes the selection, once confirmed. */
    protected void removeSelected() {
        var keys = selection.inOrder();
        if (!keys.isEmpty()) {
            confirm("Remove " + keys.size() + (keys.size() == 1 ? " item?" : " items?"), () -> removeKeys(keys));
        }
    }

    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        var primary = selection.getPrimary();
        if (keyCode == InputConstants.KEY_F2 && primary != null) {
            startRename(primary);
        } else if (keyCode == InputConstants.KEY_DELETE && primary != null) {
            removeSelected();
        } else {
            return false;
        }
        return true;
    }

    /** Asks in a dialog over the UI; its confirm button runs the action. */
    protected void confirm(String question, Runnable action) {
        var modularUI = getModularUI();
        if (modularUI == null) return;
        var dialog = new Dialog();
        dialog.setTitle(question);
        var confirm = button("Confirm", () -> {
            dialog.close();
            action.run();
        });
        confirm.addClass(CONFIRM_BUTTON);
        dialog.getContent().addChild(new UIElement().layout(layout -> layout.gapAll(4)).addChildren(confirm, button("Cancel", dialog::close)));
        dialog.show(modularUI);
    }

    private static Button button(String text, Runnable action) {
        var button = new Button(action);
        button.layout(layout -> layout.paddingAll(2));
        button.addChild(new Label().setText(text));
        return button;
    }

    /** Shows what an edit changed: lists the keys again. */
    protected void showEdit() {
        reload();
    }

    /** Shows the edit just made and records it in the history of the editor it is in, if any, with what undoes it. */
    protected void edited(String name, Runnable undo) {
        showEdit();
        for (var element = getParent(); element != null; element = element.getParent()) {
            if (element instanceof Editor editor) {
                editor.historyView.push(name, () -> {
                    undo.run();
                    showEdit();
                });
                return;
            }
        }
    }
}

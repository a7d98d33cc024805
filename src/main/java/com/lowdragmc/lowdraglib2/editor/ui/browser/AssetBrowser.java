package com.lowdragmc.lowdraglib2.editor.ui.browser;

import com.lowdragmc.lowdraglib2.editor.ClipboardManager;
import com.lowdragmc.lowdraglib2.editor.resource.FileResourceProvider;
import com.lowdragmc.lowdraglib2.editor.resource.Resource;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceProvider;
import com.lowdragmc.lowdraglib2.editor.ui.resource.CellGrid;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.Icons;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import lombok.Getter;
import org.jetbrains.annotations.Nullable;

/**
 * The files of a folder as cells ({@link CellGrid}): its folders, then its files, each by name. Unless all files are
 * shown, the files are the project's resource files alone; a resource file is named by its resource's name. The menu
 * of the selection copies it to the clipboard, removes it (asking first) or renames the cell pressed on disk; the empty
 * grid's menu pastes copied files into the folder shown. Dragging the selection onto a folder moves it there. Each edit
 * can be undone, and the resources' file providers see what it changed.
 */
public class AssetBrowser extends CellGrid<File> {
    public final ScrollerView gridScroller = grid;
    private final Label pathLabel = new Label();
    /** The project's resources, whose files it knows. */
    private final Supplier<List<Resource<?>>> resources;
    private boolean showAllFiles;
    private Resource.DisplayMode displayMode = Resource.DisplayMode.LIST;
    private int uiWidth = 32;
    @Nullable
    private File root;
    @Getter
    @Nullable
    private File currentDirectory;

    /** Files copied, or dragged, together. */
    public record FileSelection(List<File> files) {
    }

    public AssetBrowser(Supplier<List<Resource<?>>> resources) {
        this.resources = resources;
        layout(layout -> layout.widthPercent(100).heightPercent(100));
        addChildren(pathLabel, gridScroller);
        gridScroller.viewPort.addEventListener("mouseDrag", this::onDrag);
        gridScroller.viewPort.addEventListener("dragEnd", this::onDrop);
        reload();
    }

    @Override
    public String getElementName() {
        return "asset-browser";
    }

    public void setShowAllFiles(boolean showAllFiles) {
        this.showAllFiles = showAllFiles;
        reload();
    }

    public void setDisplayMode(Resource.DisplayMode displayMode) {
        this.displayMode = displayMode;
        reload();
    }

    public void setUiWidth(int uiWidth) {
        this.uiWidth = uiWidth;
        reload();
    }

    /** Shows the folder, the one the shown path starts from. */
    public void setRoot(File root) {
        this.root = root;
        openDirectory(root);
    }

    public void openDirectory(File directory) {
        currentDirectory = directory;
        selection.set(List.of());
        pathLabel.setText(root == null ? directory.getPath() : root.getName() + "/" + root.toPath().relativize(directory.toPath()));
        reload();
    }

    public Set<File> getSelectedFiles() {
        return selection.getSelected();
    }

    /** The primary selected file. */
    @Nullable
    public File getSelectedFile() {
        return selection.getPrimary();
    }

    public void clearSelection() {
        selection.set(List.of());
        selectionChanged();
    }

    public void selectAll() {
        selection.set(keys());
        selectionChanged();
    }

    @Nullable
    private Resource<?> resourceOf(File file) {
        return file.isDirectory() ? null : resources.get().stream()
                .filter(resource -> file.getName().endsWith(resource.getFileExtension())).findFirst().orElse(null);
    }

    @Override
    protected List<File> listKeys() {
        var files = currentDirectory == null ? null : currentDirectory.listFiles();
        if (files == null) return List.of();
        return Arrays.stream(files).filter(file -> file.isDirectory() || showAllFiles || resourceOf(file) != null)
                .sorted(Comparator.comparing((File file) -> !file.isDirectory()).thenComparing(File::getName)).toList();
    }

    @Override
    protected String nameOf(File file) {
        var resource = resourceOf(file);
        var name = file.getName();
        return resource == null ? name : name.substring(0, name.length() - resource.getFileExtension().length());
    }

    @Override
    protected IGuiTexture iconOf(File file) {
        var resource = resourceOf(file);
        return file.isDirectory() ? Icons.FOLDER : resource != null ? resource.getIcon() : Icons.FILE;
    }

    @Override
    protected Resource.DisplayMode displayMode() {
        return displayMode;
    }

    @Override
    protected int cellWidth() {
        return uiWidth;
    }

    @Override
    protected void fillMenu(TreeNode<String, Runnable> menu, @Nullable File file) {
        if (file != null) {
            menu.addChild(new TreeNode<>("ldlib.gui.editor.menu.copy",
                            () -> ClipboardManager.INSTANCE.set(new FileSelection(selection.inOrder()))))
                    .addChild(new TreeNode<>("ldlib.gui.editor.menu.remove", this::removeSelected))
                    .addChild(new TreeNode<>("ldlib.gui.editor.menu.rename", () -> startRename(file)));
        } else if (ClipboardManager.INSTANCE.get(FileSelection.class) != null) {
            menu.addChild(new TreeNode<>("editor.assets.paste", this::paste));
        }
    }

    /** Copies the copied files that are still there into the folder shown, under free names. */
    private void paste() {
        var copied = ClipboardManager.INSTANCE.get(FileSelection.class);
        if (copied == null || currentDirectory == null) return;
        var pasted = new ArrayList<File>();
        for (var file : copied.files()) {
            if (!file.exists()) continue;
            var copy = FileOps.freeFile(currentDirectory, file.getName());
            FileOps.copyRecursively(file, copy);
            pasted.add(copy);
        }
        if (pasted.isEmpty()) return;
        edited("Paste", () -> pasted.forEach(FileOps::deleteRecursively));
    }

    /** Deletes the files, kept in a folder of their own until the removal is undone. */
    @Override
    protected void removeKeys(List<File> files) {
        File kept;
        try {
            kept = Files.createTempDirectory("ldlib2-removed").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int i = 0; i < files.size(); i++) {
            FileOps.copyRecursively(files.get(i), new File(kept, String.valueOf(i)));
            FileOps.deleteRecursively(files.get(i));
        }
        edited("Remove", () -> {
            for (int i = 0; i < files.size(); i++) {
                FileOps.copyRecursively(new File(kept, String.valueOf(i)), files.get(i));
            }
            FileOps.deleteRecursively(kept);
        });
    }

    /** Renames the file on disk, keeping a resource file's extension, unless the name is taken. */
    @Override
    protected void renameKey(File file, String name) {
        var resource = resourceOf(file);
        var renamed = new File(file.getParentFile(), resource == null ? name : name + resource.getFileExtension());
        if (renamed.exists()) return;
        FileOps.move(file, renamed);
        edited("Rename", () -> FileOps.move(renamed, file));
    }

    /** Leaving the pressed cell with the button held drags the selection, when the cell is in it. */
    private void onDrag(UIEvent event) {
        var modularUI = getModularUI();
        var cell = pressed;
        if (cell == null || modularUI == null || !selection.isSelected(cell)
                || marquee.keyAt(modularUI.hitTestAtScreen(event.x, event.y)) == cell) return;
        pressed = null;
        event.target.startDrag(new FileSelection(selection.inOrder()), Icons.FILE);
    }

    /** Dragged files dropped on a folder that is not one of them move into it, where no file has their name. */
    private void onDrop(UIEvent event) {
        var modularUI = getModularUI();
        if (modularUI == null || event.dragHandler == null || !(event.dragHandler.getDraggingObject() instanceof FileSelection dragged)) return;
        var folder = marquee.keyAt(modularUI.hitTestAtScreen(event.x, event.y));
        if (folder == null || !folder.isDirectory() || dragged.files().contains(folder)) return;
        var moves = new ArrayList<File[]>();
        for (var file : dragged.files()) {
            var moved = new File(folder, file.getName());
            if (moved.exists()) continue;
            FileOps.move(file, moved);
            moves.add(new File[]{file, moved});
        }
        if (moves.isEmpty()) return;
        edited("Move", () -> moves.forEach(move -> FileOps.move(move[1], move[0])));
    }

    /** Lists the folder again, and has the resources' file providers look at their folders again. */
    @Override
    protected void showEdit() {
        super.showEdit();
        for (var resource : resources.get()) {
            for (ResourceProvider<?> provider : resource.getResourceInstance().getProviders()) {
                if (provider instanceof FileResourceProvider<?> files) {
                    files.checkAndUpdateResourceProvider();
                }
            }
        }
    }
}

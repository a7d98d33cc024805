package com.lowdragmc.lowdraglib2.gui.editor.view;

import com.lowdragmc.lowdraglib2.editor.keymap.KeyChord;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.UITemplate;
import com.lowdragmc.lowdraglib2.gui.ui.elements.GraphView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Toggle;
import com.lowdragmc.lowdraglib2.gui.ui.layout.LayoutProperties;
import com.lowdragmc.lowdraglib2.gui.ui.layout.LayoutProperty;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.Consumer;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyDimension;
import lombok.Getter;
import net.minecraft.client.Minecraft;
import org.jetbrains.annotations.Nullable;

/**
 * Edits a {@link UITemplate}: a header with its title (marked while there are changes not saved), the HUD toggle and
 * the simulation's, above a graph, panned and zoomed, that shows the template's UI in a preview, fitted to it.
 * <p>
 * A UI that is not a HUD is previewed at the graph's size. A HUD is previewed at the game screen's size over the game's
 * frame, its root made to fill the screen (its own size put back when it stops being one). While the simulation runs,
 * the UI runs on the canvas in place of the preview, and a change to HUD mode waits until it stops. Turning HUD mode on
 * or off is an edit: Ctrl+Z undoes the last, Ctrl+Y redoes it.
 */
public class UIEditorView extends UIElement {
    private static final float FIT_PADDING = 10;
    private static final KeyChord UNDO = new KeyChord(InputConstants.KEY_Z, InputConstants.MOD_CONTROL);
    private static final KeyChord REDO = new KeyChord(InputConstants.KEY_Y, InputConstants.MOD_CONTROL);

    public final UIElement header = new UIElement();
    public final PreviewGraph graphView = new PreviewGraph();
    public final ModularUIPreview modularUIPreview = new ModularUIPreview();
    public final SimulationCanvas canvas = new SimulationCanvas();
    private final Label title = new Label();
    private final Toggle hudToggle = new Toggle();
    private final Toggle simulationToggle = new Toggle();
    private final Deque<Edit> undos = new ArrayDeque<>();
    private final Deque<Edit> redos = new ArrayDeque<>();
    @Getter
    private UITemplate template = UITemplate.of(new UIElement());
    /** The template's UI, as edited. */
    @Getter
    private UI currentUI = template.createUI();
    private Consumer<UITemplate> onSave = template -> {};
    private boolean dirty;
    private boolean simulating;
    /** The HUD mode change asked for while the simulation runs (an edit, its undo or its redo), made once it stops. */
    @Nullable
    private Runnable pendingHud;
    /** The root's own size, kept while HUD mode makes it fill the screen. */
    @Nullable
    private TaffyDimension ownWidth;
    @Nullable
    private TaffyDimension ownHeight;
    /** The UI's screen size and the graph's content size the graph was last fitted to. */
    private final float[] fittedTo = new float[4];

    public UIEditorView() {
        layout(layout -> layout.flexDirection(FlexDirection.COLUMN));
        hudToggle.addClass("__ui-editor-view_hud-toggle__");
        hudToggle.setOnToggleChanged(this::setHudMode);
        simulationToggle.setOnToggleChanged(run -> {
            if (run) startSimulation();
            else stopSimulation();
        });
        header.layout(layout -> layout.paddingAll(2).gapAll(4));
        header.addChildren(title, new Label().setText("HUD"), hudToggle, new Label().setText("Run"), simulationToggle);
        graphView.layout(layout -> layout.flex(1));
        canvas.setDisplay(false);
        graphView.contentRoot.addChildren(modularUIPreview, canvas);
        addChildren(header, graphView);
        loadTemplate(template, onSave);
    }

    @Override
    public String getElementName() {
        return "ui-editor-view";
    }

    /** Edits the template from now on, with nothing to undo; the callback saves it. */
    public UIEditorView loadTemplate(UITemplate template, Consumer<UITemplate> onSave) {
        stopSimulation();
        this.template = template;
        this.onSave = onSave;
        currentUI = template.createUI();
        undos.clear();
        redos.clear();
        dirty = false;
        keepOwnSize();
        modularUIPreview.show(currentUI);
        showHudMode();
        return this;
    }

    public boolean isHudMode() {
        return template.isHud();
    }

    /** Turns HUD mode on or off, as an edit; while the simulation runs, once it stops. */
    public void setHudMode(boolean hud) {
        if (simulating) {
            pendingHud = () -> setHudMode(hud);
            return;
        }
        if (hud == isHudMode()) return;
        applyHudMode(hud);
        edited(() -> applyHudMode(!hud), () -> applyHudMode(hud));
    }

    /** Sets HUD mode, not as an edit; while the simulation runs, once it stops, unless it is the mode by then. */
    private void applyHudMode(boolean hud) {
        if (simulating) {
            pendingHud = () -> {
                if (hud != isHudMode()) applyHudMode(hud);
            };
            return;
        }
        template.setHud(hud);
        if (hud) {
            keepOwnSize();
            fillScreen(currentUI.rootElement);
        } else {
            currentUI.rootElement.layout(layout -> layout.width(orAuto(ownWidth)).height(orAuto(ownHeight)));
        }
        showHudMode();
    }

    private void keepOwnSize() {
        var layout = currentUI.rootElement.getLayoutStyle();
        ownWidth = layout.getInline(LayoutProperties.WIDTH);
        ownHeight = layout.getInline(LayoutProperties.HEIGHT);
    }

    private static TaffyDimension orAuto(@Nullable TaffyDimension dimension) {
        return dimension == null ? TaffyDimension.AUTO : dimension;
    }

    private void showHudMode() {
        hudToggle.setOn(isHudMode(), false);
        if (!simulating) {
            modularUIPreview.setHud(isHudMode());
        }
        updateTitle();
    }

    /** Runs the template's UI on the canvas, as a HUD if it is one, in place of the preview. */
    public void startSimulation() {
        if (simulating) return;
        simulating = true;
        modularUIPreview.close();
        modularUIPreview.setDisplay(false);
        canvas.setHud(isHudMode());
        canvas.show(currentUI);
        canvas.setDisplay(true);
        simulationToggle.setOn(true, false);
    }

    /** Stops the simulation and shows the preview again, then makes the HUD mode change asked for meanwhile. */
    public void stopSimulation() {
        if (!simulating) return;
        simulating = false;
        canvas.close();
        canvas.setDisplay(false);
        modularUIPreview.show(currentUI);
        modularUIPreview.setDisplay(true);
        simulationToggle.setOn(false, false);
        showHudMode();
        if (pendingHud != null) {
            var change = pendingHud;
            pendingHud = null;
            change.run();
        }
    }

    public void markAsDirty() {
        dirty = true;
        updateTitle();
    }

    /** Saves the template if it changed since it was loaded or last saved: hands it to the save callback. */
    public void notifySaved() {
        if (!dirty) return;
        onSave.accept(template);
        dirty = false;
        updateTitle();
    }

    public void undo() {
        var edit = undos.poll();
        if (edit == null) return;
        edit.undo.run();
        redos.push(edit);
        markAsDirty();
    }

    public void redo() {
        var edit = redos.poll();
        if (edit == null) return;
        edit.redo.run();
        undos.push(edit);
        markAsDirty();
    }

    private void edited(Runnable undo, Runnable redo) {
        undos.push(new Edit(undo, redo));
        redos.clear();
        markAsDirty();
    }

    private void updateTitle() {
        title.setText((isHudMode() ? "HUD" : "UI") + (dirty ? " *" : ""));
    }

    /**
     * Keeps a HUD's root filling the screen, and lays the UI shown out at its screen size: the game screen's for a HUD,
     * else the graph's; the graph is fitted to it whenever either size changes.
     */
    @Override
    protected void onUpdate() {
        var root = currentUI.rootElement;
        if (isHudMode() && !(isFull(root, LayoutProperties.WIDTH) && isFull(root, LayoutProperties.HEIGHT))) {
            fillScreen(root);
        }
        var shown = simulating ? canvas : modularUIPreview;
        var window = Minecraft.getInstance().getWindow();
        int width = shown.isHud() ? window.getGuiScaledWidth() : (int) graphView.getContentWidth();
        int height = shown.isHud() ? window.getGuiScaledHeight() : (int) graphView.getContentHeight();
        var screen = shown.getPreviewModularUI();
        float[] sizes = {width, height, graphView.getContentWidth(), graphView.getContentHeight()};
        if (screen != null && (screen.getScreenWidth() != width || screen.getScreenHeight() != height)
                || !Arrays.equals(sizes, fittedTo)) {
            shown.setScreenSize(width, height);
            graphView.fit(0, 0, width, height, FIT_PADDING);
            System.arraycopy(sizes, 0, fittedTo, 0, sizes.length);
        }
    }

    private static void fillScreen(UIElement root) {
        root.layout(layout -> layout.widthPercent(100).heightPercent(100));
    }

    private static boolean isFull(UIElement element, LayoutProperty<TaffyDimension> property) {
        var dimension = element.getLayoutStyle().getInline(property);
        return dimension != null && dimension.isPercent() && dimension.getValue() == 1;
    }

    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (UNDO.matches(keyCode, modifiers)) {
            undo();
        } else if (REDO.matches(keyCode, modifiers)) {
            redo();
        } else {
            return false;
        }
        return true;
    }

    /** The graph the preview and the canvas are shown on. */
    public static class PreviewGraph extends GraphView {
        /** Holds the preview and the canvas, at the graph's origin. */
        public final UIElement contentRoot = getContentContainer();
    }

    private record Edit(Runnable undo, Runnable redo) {
    }
}

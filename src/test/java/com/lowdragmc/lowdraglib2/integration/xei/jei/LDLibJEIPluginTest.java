/*
 * Checks the JEI GUI handler that LDLibJEIPlugin registers: for a container screen holding an
 * EditorWindow, the handler reports the area the editor takes. The handlers are captured by an
 * anonymous IGuiHandlerRegistration, and the first one is applied to the screen after each toggle
 * of the window's maximized state.
 */
package com.lowdragmc.lowdraglib2.integration.xei.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorWindow;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerScreen;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.gui.handlers.IScreenHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

class LDLibJEIPluginTest {
    @Test
    void jeiIsGivenTheBoxTheEditorTakesSoARestoredOneLeavesRoomBesideIt() {
        var minecraft = new Minecraft();
        var window = new EditorWindow(Editor::new);
        var ui = new ModularUI(UI.of(window), null);
        var screen = new ModularUIContainerScreen(new ModularUIMenu(null, 0, ui), null, Component.literal(""));
        minecraft.setScreen(screen);
        var handlers = new ArrayList<IScreenHandler<?>>();
        // Stands in for JEI's registration: it only collects each handler that the plugin adds.
        new LDLibJEIPlugin().registerGuiHandlers(new IGuiHandlerRegistration() {
            @Override
            public <T extends Screen> void addGuiScreenHandler(Class<T> screenClass, IScreenHandler<T> handler) {
                handlers.add(handler);
            }
        });
        // The registration stores handlers as IScreenHandler<?>, so the first one is cast to the
        // container-screen type it is applied to here.
        @SuppressWarnings("unchecked")
        var handler = (IScreenHandler<ModularUIContainerScreen>) handlers.getFirst();
        // The screen's size is read once; both expected boxes are given relative to it.
        int width = screen.width, height = screen.height;

        // update after each toggle lets the layout change before the handler reads the box. The
        // first toggle gives a box inset by 24 on every side, so its size is width - 2 × 24 by
        // height - 2 × 24. The second toggle gives back the full screen.
        window.toggleMaximized();
        ui.update();
        assertEquals(List.of(24, 24, width - 48, height - 48), box(handler.apply(screen)));
        window.toggleMaximized();
        ui.update();
        assertEquals(List.of(0, 0, width, height), box(handler.apply(screen)));
    }

    /**
     * Returns left, top, width and height in the same order as the expected lists.
     */
    private static List<Integer> box(IGuiProperties properties) {
        return List.of(properties.getGuiLeft(), properties.getGuiTop(), properties.getGuiXSize(), properties.getGuiYSize());
    }
}

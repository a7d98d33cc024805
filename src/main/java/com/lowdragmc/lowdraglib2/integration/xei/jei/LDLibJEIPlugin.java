package com.lowdragmc.lowdraglib2.integration.xei.jei;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerScreen;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import org.jetbrains.annotations.Nullable;

/**
 * The mod's JEI plugin: it keeps JEI's runtime once JEI hands it over, and tells JEI where the UI on a
 * {@link ModularUIContainerScreen} is and how large, for JEI to show beside it.
 */
@JeiPlugin
public class LDLibJEIPlugin implements IModPlugin {
    @Nullable
    public static IJeiRuntime jeiRuntime;

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGuiScreenHandler(ModularUIContainerScreen.class, LDLibJEIPlugin::guiProperties);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        jeiRuntime = runtime;
    }

    /**
     * The box inside the UI root's padding, as laid out now (where an editor window holds its editor, which a margin
     * keeps round unless it is maximized), and the screen's size.
     */
    private static IGuiProperties guiProperties(ModularUIContainerScreen screen) {
        var root = screen.getModularUI().ui.rootElement;
        return new Properties((int) root.getContentX(), (int) root.getContentY(), (int) root.getContentWidth(),
                (int) root.getContentHeight(), screen.width, screen.height);
    }

    private record Properties(int getGuiLeft, int getGuiTop, int getGuiXSize, int getGuiYSize, int getScreenWidth,
                              int getScreenHeight) implements IGuiProperties {
    }
}

package com.lowdragmc.lowdraglib2.integration.xei.jei;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerScreen;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import org.jetbrains.annotations.Nullable;

/**
 * The mod's JEI plugin: it keeps JEI's runtime once JEI hands it over, and tells JEI how large the UI on a
 * {@link ModularUIContainerScreen} is, for JEI to show beside it.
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

    /** The UI's root box, as laid out now, and the screen's size. */
    private static IGuiProperties guiProperties(ModularUIContainerScreen screen) {
        var root = screen.getModularUI().ui.rootElement;
        return new Properties((int) root.getSizeWidth(), (int) root.getSizeHeight(), screen.width, screen.height);
    }

    private record Properties(int getGuiXSize, int getGuiYSize, int getScreenWidth, int getScreenHeight) implements IGuiProperties {
    }
}

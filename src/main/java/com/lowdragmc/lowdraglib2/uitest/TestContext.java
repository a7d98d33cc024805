package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import org.jetbrains.annotations.Nullable;

/**
 * What a scenario's steps reach: the client, the open UI, values kept between steps, and checks.
 */
public class TestContext {
    private final Map<String, Object> values = new HashMap<>();
    private final UITestRunner.Run run;

    TestContext(UITestRunner.Run run) {
        this.run = run;
    }

    public Minecraft mc() {
        return Minecraft.getInstance();
    }

    @Nullable
    public LocalPlayer player() {
        return mc().player;
    }

    @Nullable
    public Screen screen() {
        return mc().screen;
    }

    /** The ModularUI the current screen shows, if it shows one. */
    @Nullable
    public ModularUI ui() {
        return screen() instanceof ModularUIScreen screen ? screen.getModularUI() : null;
    }

    public ModularUI requireUI() {
        var ui = ui();
        if (ui == null) throw new IllegalStateException("No ModularUI is open");
        return ui;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /** The value kept under the key, or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    /** Reports a check; a failed one also ends the step, and with it the group. */
    public void check(String name, boolean pass) {
        run.report(name, pass ? null : "false");
        if (!pass) throw new CheckFailed();
    }

    /** Thrown by a failed check, which has been reported already. */
    static class CheckFailed extends RuntimeException {
        CheckFailed() {
            super(null, null, false, false);
        }
    }
}

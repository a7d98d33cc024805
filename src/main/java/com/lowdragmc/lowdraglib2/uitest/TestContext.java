package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.client.window.OsWindowHost;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.style.Selector;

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
    final UITestRunner.Run run;
    private final Input input = new Input();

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

    public LocalPlayer requirePlayer() {
        var player = player();
        if (player == null) throw new IllegalStateException("No player: the scenario needs a world");
        return player;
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

    public Input input() {
        return input;
    }

    /** The pointer in one of the mod's OS windows. */
    public OsWindowInput input(OsWindowHost window) {
        return new OsWindowInput(window);
    }

    /** Every element of the open UI. */
    public Query query() {
        return new Query(requireUI().getAllElements());
    }

    /** How many elements of the open UI match the selector ({@code #id}, {@code .class}, a type name). */
    public int count(String selector) {
        return query().filter(Selector.parse(selector)::matches).count();
    }

    /** The first element of the open UI matching the selector; fails when there is none. */
    public ElementRef el(String selector) {
        var found = query().filter(Selector.parse(selector)::matches).list();
        if (found.isEmpty()) throw new IllegalStateException("no element matches " + selector);
        return found.getFirst();
    }

    /** Prints a line in the scenario's output. */
    public void log(String message) {
        run.log(message);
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

    /** The value kept under the key, or the fallback when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T fallback) {
        return (T) values.getOrDefault(key, fallback);
    }

    /** The value of the object's field of that name, declared by its class or one above it, private ones too. */
    @SuppressWarnings("unchecked")
    public <T> T getField(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                var field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // Declared further up, if anywhere.
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot read " + type.getName() + "." + name, e);
            }
        }
        throw new IllegalStateException(object.getClass().getName() + " has no field " + name);
    }

    /** Prints a named value in the scenario's output, beside its checks. */
    public void attach(String name, String value) {
        run.log(name + " = " + value);
    }

    /** Reports a check; a failed one also ends the step, and with it the group. */
    public void check(String name, boolean pass) {
        run.report(name, pass ? null : "false");
        if (!pass) throw new CheckFailed();
    }

    /** Reports a check with the value it expected and the one it got, both in its line; a failed one also ends the step. */
    public void check(String name, boolean pass, Object expected, Object actual) {
        var values = "expected " + expected + ", actual " + actual;
        run.report(name, pass ? null : values, values);
        if (!pass) throw new CheckFailed();
    }

    /** Fails the step, with the reason, unless the condition holds; reports nothing when it does. */
    public void require(String what, boolean condition) {
        if (!condition) throw new IllegalStateException("required: " + what);
    }

    /** Thrown by a failed check, which has been reported already. */
    static class CheckFailed extends RuntimeException {
        CheckFailed() {
            super(null, null, false, false);
        }
    }
}

package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.gui.screens.Screen;
import org.jetbrains.annotations.Nullable;

/**
 * Collects a scenario's steps. Steps outside a group form the scenario's main line; a failure there
 * ends the scenario, a failure inside a group ends only that group. Teardowns run at the end, always.
 * Each action (a step, opening a UI, a click) is followed by the scenario's settle wait, which
 * {@link #settleMs} replaces for the action before it.
 */
public class ScenarioBuilder {
    /** How long a wait step waits for its condition before it fails. */
    static final long WAIT_TIMEOUT_MS = 5000;

    private final int settleMs;
    /** The settle wait that the last action added, while it is the last step. */
    @Nullable
    private Step lastSettle;
    private final boolean inGroup;
    final List<Section> sections = new ArrayList<>();
    final List<Step> teardowns;

    ScenarioBuilder(int settleMs) {
        this(settleMs, false, new ArrayList<>());
    }

    private ScenarioBuilder(int settleMs, boolean inGroup, List<Step> teardowns) {
        this.settleMs = settleMs;
        this.inGroup = inGroup;
        this.teardowns = teardowns;
    }

    /** One step: polled once a frame, from frame 0 and 0 ms when it starts, until it returns true. */
    record Step(String name, Poll poll) {
    }

    @FunctionalInterface
    interface Poll {
        boolean poll(TestContext ctx, int frames, long millis);
    }

    /** Steps that stop at their first failure: a group, or (with no group name) a stretch of the main line. */
    record Section(@Nullable String group, List<Step> steps) {
    }

    private ScenarioBuilder add(String name, boolean settles, Poll poll) {
        if (sections.isEmpty() || sections.getLast().group() != null) {
            sections.add(new Section(null, new ArrayList<>()));
        }
        var steps = sections.getLast().steps();
        steps.add(new Step(name, poll));
        lastSettle = null;
        if (settles && settleMs > 0) {
            settle(name, settleMs);
        }
        return this;
    }

    private void settle(String name, int ms) {
        lastSettle = new Step(name + " (settling)", (ctx, frames, millis) -> millis >= ms);
        sections.getLast().steps().add(lastSettle);
    }

    /** Waits this long after the last action instead of the scenario's settle wait. */
    public ScenarioBuilder settleMs(int ms) {
        var steps = sections.getLast().steps();
        var name = lastSettle != null && steps.getLast() == lastSettle ? steps.removeLast().name() : "settling";
        settle(name.replace(" (settling)", ""), ms);
        return this;
    }

    /** Polls until the condition holds; fails after the wait timeout. An exception counts as not yet. */
    public ScenarioBuilder waitUntil(String name, Predicate<TestContext> condition) {
        return add(name, false, (ctx, frames, millis) -> {
            try {
                if (condition.test(ctx)) return true;
            } catch (RuntimeException e) {
                if (millis > WAIT_TIMEOUT_MS) throw e;
            }
            if (millis > WAIT_TIMEOUT_MS) throw new IllegalStateException("not after " + WAIT_TIMEOUT_MS + " ms");
            return false;
        });
    }

    public ScenarioBuilder awaitScreen(Class<? extends Screen> type) {
        return waitUntil("a " + type.getSimpleName() + " is shown", ctx -> type.isInstance(ctx.screen()));
    }

    /** Waits until an element of the open UI matches the selector. */
    public ScenarioBuilder awaitElement(String selector) {
        return waitUntil(selector + " is shown", ctx -> ctx.count(selector) > 0);
    }

    /** Moves the pointer to the middle of the element, found when the step runs. */
    public ScenarioBuilder hover(String name, Function<TestContext, UIElement> element) {
        return step(name, ctx -> {
            var bounds = ElementBounds.of(Objects.requireNonNull(element.apply(ctx), name + ": no element"));
            ctx.input().moveTo(bounds.centerX(), bounds.centerY());
        });
    }

    /** Moves the pointer to the middle of the first element matching the selector. */
    public ScenarioBuilder hover(String selector) {
        return hover("hover " + selector, ctx -> ctx.el(selector).element());
    }

    /** Moves the pointer to the middle of the element, found when the step runs, and presses and releases a button there. */
    public ScenarioBuilder click(String name, Function<TestContext, UIElement> element, int button) {
        return step(name, ctx -> {
            var bounds = ElementBounds.of(Objects.requireNonNull(element.apply(ctx), name + ": no element"));
            ctx.input().moveTo(bounds.centerX(), bounds.centerY());
            ctx.input().mouseDown(bounds.centerX(), bounds.centerY(), button);
            ctx.input().mouseUp(bounds.centerX(), bounds.centerY(), button);
        });
    }

    /** Presses a key, with no modifier held, on the current screen. */
    public ScenarioBuilder key(int key) {
        return key(key, 0);
    }

    /** Presses a key, with the modifier bits held, on the current screen. */
    public ScenarioBuilder key(int key, int modifiers) {
        return step("key " + key + " with " + modifiers, ctx ->
                Objects.requireNonNull(ctx.screen(), "no screen is open").keyPressed(key, 0, modifiers));
    }

    public ScenarioBuilder closeScreen() {
        return step("close the screen", ctx -> ctx.mc().setScreen(null));
    }

    public ScenarioBuilder screenshot(String name) {
        return step("screenshot " + name, ctx -> ctx.run.screenshot(name, null));
    }

    /** Saves the part of the frame where the first element matching the selector is drawn. */
    public ScenarioBuilder screenshotElement(String name, String selector) {
        return step("screenshot " + name, ctx -> ctx.run.screenshot(name, ElementBounds.of(ctx.el(selector).element())));
    }

    public ScenarioBuilder step(String name, Consumer<TestContext> action) {
        return add(name, true, (ctx, frames, millis) -> {
            action.accept(ctx);
            return true;
        });
    }

    /**
     * Runs the action on the single-player server's thread, with the client's player there, and waits for it
     * to finish; what it throws fails the step.
     */
    public ScenarioBuilder server(String name, Consumer<ServerContext> action) {
        var running = new AtomicReference<CompletableFuture<Void>>();
        return add(name, true, (ctx, frames, millis) -> {
            if (frames == 0) {
                var server = Objects.requireNonNull(ctx.mc().getSingleplayerServer(), "no server: the scenario needs a world");
                var uuid = ctx.requirePlayer().getUUID();
                running.set(server.submit(() -> action.accept(new ServerContext(
                        Objects.requireNonNull(server.getPlayerList().getPlayer(uuid), "the player has not joined the server")))));
            }
            if (!running.get().isDone()) {
                if (millis > WAIT_TIMEOUT_MS) throw new IllegalStateException("not done after " + WAIT_TIMEOUT_MS + " ms");
                return false;
            }
            try {
                running.get().join();
            } catch (CompletionException e) {
                throw e.getCause() instanceof RuntimeException cause ? cause : e;
            }
            return true;
        });
    }

    public ScenarioBuilder check(String name, Predicate<TestContext> condition) {
        return add(name, false, (ctx, frames, millis) -> {
            ctx.check(name, condition.test(ctx));
            return true;
        });
    }

    /** Checks that the value, worked out when the step runs, equals the expected one; both are in the check's line. */
    public <T> ScenarioBuilder checkEquals(String name, T expected, Function<TestContext, T> actual) {
        return add(name, false, (ctx, frames, millis) -> {
            var value = actual.apply(ctx);
            ctx.check(name, Objects.equals(expected, value), expected, value);
            return true;
        });
    }

    public ScenarioBuilder frames(int count) {
        return add(count + " frames", false, (ctx, frames, millis) -> frames >= count);
    }

    /** Builds the UI when the step runs and shows it on a {@link ModularUIScreen}. */
    public ScenarioBuilder openModularUI(String name, Function<TestContext, ModularUI> factory) {
        return step(name, ctx -> ctx.mc().setScreen(new ModularUIScreen(factory.apply(ctx))));
    }

    /** Waits until the current screen shows a ModularUI. */
    public ScenarioBuilder awaitModularUI() {
        return waitUntil("a ModularUI is shown", ctx -> ctx.ui() != null);
    }

    /** Presses and releases a mouse button on the current screen at a point, {x, y} in GUI units, worked out when the step runs. */
    public ScenarioBuilder clickAt(String name, Function<TestContext, float[]> point, int button) {
        return step(name, ctx -> {
            var at = point.apply(ctx);
            var screen = Objects.requireNonNull(ctx.screen(), "no screen is open");
            screen.mouseClicked(at[0], at[1], button);
            screen.mouseReleased(at[0], at[1], button);
        });
    }

    public ScenarioBuilder group(String name, Consumer<ScenarioBuilder> group) {
        if (inGroup) throw new IllegalStateException("Groups do not nest: " + name);
        var builder = new ScenarioBuilder(settleMs, true, teardowns);
        group.accept(builder);
        sections.add(new Section(name, builder.sections.isEmpty() ? List.of() : builder.sections.getFirst().steps()));
        return this;
    }

    /** Runs after the scenario's steps, whether or not they failed, in the order added. */
    public ScenarioBuilder teardown(String name, Consumer<TestContext> action) {
        teardowns.add(new Step(name, (ctx, frames, millis) -> {
            action.accept(ctx);
            return true;
        }));
        return this;
    }
}

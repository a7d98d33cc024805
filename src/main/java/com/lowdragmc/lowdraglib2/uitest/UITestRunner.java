package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.registry.LDLClientRegistries;
import com.lowdragmc.lowdraglib2.uitest.capture.FrameCapture;
import com.lowdragmc.lowdraglib2.uitest.record.ScenarioRecorder;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Plays UI scenarios on the client, one after another, a step at a time over the client's frames.
 * It prints one line per check (and per step that failed) and the closing line
 * {@code N passed, N failed}.
 * <p>
 * When the system property {@value #PROPERTY} is set, the client runs the scenarios it names
 * (comma-separated; all registered ones when it is empty), then stops with exit status 1 if any
 * check failed. When {@value #RECORD_PROPERTY} is true as well, each scenario is recorded as
 * {@code uitest/<scenario>/<scenario>.y4m} under the game folder.
 */
@EventBusSubscriber(modid = LDLib2.MOD_ID, value = Dist.CLIENT)
public final class UITestRunner {
    public static final String PROPERTY = "ldlib2.uitest";
    public static final String RECORD_PROPERTY = "ldlib2.uitest.record";
    @Nullable
    private static UITestRunner active;

    private final Deque<Run> runs = new ArrayDeque<>();
    private final PrintStream out;
    private int passed;
    private int failed;
    private boolean finished;

    /** Scenarios by the name they are reported under; a null scenario is reported as not registered. */
    public UITestRunner(Map<String, @Nullable UIScenario> scenarios, PrintStream out) {
        this.out = out;
        scenarios.forEach((name, scenario) -> runs.add(new Run(name, scenario)));
    }

    /** Plays one frame; true once every scenario has finished and the closing line is printed. */
    public boolean frame() {
        while (!finished && !runs.isEmpty()) {
            if (!runs.peek().frame()) return false;
            runs.poll();
        }
        if (!finished) {
            out.println(passed + " passed, " + failed + " failed");
            finished = true;
        }
        return true;
    }

    /** The registered scenarios with these names (a path, or a full id), or all of them for a blank list. */
    static Map<String, @Nullable UIScenario> select(String names) {
        Map<Identifier, UIScenario> registered = LDLClientRegistries.get(UIScenario.REGISTRY);
        var selected = new LinkedHashMap<String, @Nullable UIScenario>();
        if (names.isBlank()) {
            registered.forEach((id, scenario) -> selected.put(id.getPath(), scenario));
        }
        for (var name : names.isBlank() ? new String[0] : names.split(",")) {
            selected.put(name, registered.entrySet().stream()
                    .filter(entry -> entry.getKey().getPath().equals(name) || entry.getKey().toString().equals(name))
                    .map(Map.Entry::getValue).findFirst().orElse(null));
        }
        return selected;
    }

    @SubscribeEvent
    static void onFrame(RenderFrameEvent.Pre event) {
        if (active == null) {
            var names = System.getProperty(PROPERTY);
            if (names == null) return;
            active = new UITestRunner(select(names), System.out);
        }
        if (active.frame()) {
            Minecraft.getInstance().stop();
        }
    }

    /** Last of the stopping client's listeners, so the others have released what they hold. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void onClientStopping(ClientStoppingEvent event) {
        if (active != null) {
            System.exit(active.failed == 0 ? 0 : 1);
        }
    }

    /** One scenario's run: its sections in order, then its teardowns. */
    final class Run {
        private final String name;
        @Nullable
        private final UIScenario scenario;
        private final TestContext ctx = new TestContext(this);
        private List<ScenarioBuilder.Section> sections;
        private List<ScenarioBuilder.Step> teardowns;
        /** The section being played; {@code sections.size()} for the teardowns. */
        private int part;
        private int index;
        private int frames;
        private long startedAt = -1;
        private int restoreGuiScale = -1;
        @Nullable
        private ScenarioRecorder recorder;

        Run(String name, @Nullable UIScenario scenario) {
            this.name = name;
            this.scenario = scenario;
        }

        /** Plays this frame's share of the scenario; true once it has finished. */
        boolean frame() {
            if (sections == null && !start()) return true;
            if (recorder != null) {
                // Played before the frame is drawn, so this is the frame the last steps led to.
                recorder.frame(Minecraft.getInstance().getMainRenderTarget());
            }
            while (true) {
                var steps = part < sections.size() ? sections.get(part).steps() : teardowns;
                if (index >= steps.size()) {
                    if (part++ < sections.size()) {
                        index = 0;
                        continue;
                    }
                    finish();
                    return true;
                }
                var step = steps.get(index);
                if (startedAt < 0) {
                    startedAt = System.currentTimeMillis();
                    frames = 0;
                }
                try {
                    if (!step.poll().poll(ctx, frames, System.currentTimeMillis() - startedAt)) {
                        frames++;
                        return false;
                    }
                    index++;
                } catch (TestContext.CheckFailed e) {
                    skipAfterFailure();
                } catch (RuntimeException e) {
                    report(step.name(), e.toString());
                    skipAfterFailure();
                }
                startedAt = -1;
            }
        }

        /** A failure ends its group, or, on the main line, every section left; a teardown's ends only itself. */
        private void skipAfterFailure() {
            if (part == sections.size()) {
                index++;
                return;
            }
            part = sections.get(part).group() != null ? part + 1 : sections.size();
            index = 0;
        }

        private boolean start() {
            if (scenario == null) {
                report("registered", "no scenario of that name is registered");
                return false;
            }
            var options = new ScenarioOptions();
            ScenarioBuilder builder;
            try {
                scenario.configure(options);
                builder = new ScenarioBuilder(options.getDefaultSettleMs());
                scenario.define(builder);
            } catch (RuntimeException e) {
                report("defined", e.toString());
                return false;
            }
            sections = builder.sections;
            teardowns = builder.teardowns;
            if (options.isRequiresWorld() && Minecraft.getInstance().level == null) {
                Minecraft.getInstance().createWorldOpenFlows().createFreshLevel("uitest");
            }
            if (options.getGuiScale() > 0) {
                var minecraft = Minecraft.getInstance();
                restoreGuiScale = minecraft.options.guiScale().get();
                minecraft.options.guiScale().set(options.getGuiScale());
                minecraft.resizeGui();
            }
            if (Boolean.getBoolean(RECORD_PROPERTY)) {
                var target = Minecraft.getInstance().getMainRenderTarget();
                try {
                    recorder = new ScenarioRecorder(folder().resolve(name + ".y4m"), target.width, target.height);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return true;
        }

        private void finish() {
            if (restoreGuiScale >= 0) {
                var minecraft = Minecraft.getInstance();
                minecraft.options.guiScale().set(restoreGuiScale);
                minecraft.resizeGui();
            }
            if (recorder != null) {
                try {
                    recorder.close();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }

        /** {@code uitest/<scenario>} under the game folder, where its screenshots and recording go. */
        private Path folder() {
            return Platform.getGamePath().resolve("uitest").resolve(name);
        }

        void log(String message) {
            out.println(name + ": log: " + message);
        }

        /** Saves the frame shown as {@code uitest/<scenario>/<name>.png} under the game folder. */
        void screenshot(String shot) {
            save(shot, FrameCapture.grab());
        }

        /** Saves the part of the frame shown inside the bounds, in GUI units, as {@link #screenshot} does. */
        void screenshot(String shot, ElementBounds bounds) {
            int scale = Minecraft.getInstance().getWindow().getGuiScale();
            try (var frame = FrameCapture.grab()) {
                int x = Math.clamp((int) (bounds.x() * scale), 0, frame.getWidth() - 1);
                int y = Math.clamp((int) (bounds.y() * scale), 0, frame.getHeight() - 1);
                int width = Math.clamp((int) Math.ceil(bounds.width() * scale), 1, frame.getWidth() - x);
                int height = Math.clamp((int) Math.ceil(bounds.height() * scale), 1, frame.getHeight() - y);
                var part = new NativeImage(width, height, false);
                for (int row = 0; row < height; row++) {
                    for (int column = 0; column < width; column++) {
                        part.setPixel(column, row, frame.getPixel(x + column, y + row));
                    }
                }
                save(shot, part);
            }
        }

        private void save(String shot, NativeImage image) {
            var file = folder().resolve(shot + ".png");
            try {
                Files.createDirectories(file.getParent());
                image.writeToFile(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                image.close();
            }
            log("screenshot " + file);
        }

        void report(String check, @Nullable String failure) {
            report(check, failure, null);
        }

        /** One line for a check or a failed step, under its group's name if it is in one; the values follow a pass. */
        void report(String check, @Nullable String failure, @Nullable String values) {
            var group = sections != null && part < sections.size() ? sections.get(part).group() : null;
            var line = name + ": " + (group == null ? check : group + " / " + check);
            if (failure == null) {
                passed++;
                out.println(line + ": passed" + (values == null ? "" : ": " + values));
            } else {
                failed++;
                out.println(line + ": failed: " + failure);
            }
        }
    }
}

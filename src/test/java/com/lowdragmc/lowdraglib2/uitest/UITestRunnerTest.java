/*
 * Drives UITestRunner directly with scenarios built in memory and reads the lines it prints into a
 * byte buffer. The tests cover the order of passes, failures, skips and teardowns, how many frames
 * waits take, and which thread runs server steps. run() calls frame() until it returns true,
 * counting frames as it goes.
 */
package com.lowdragmc.lowdraglib2.uitest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;

class UITestRunnerTest {
    private static UIScenario scenario(Consumer<ScenarioBuilder> define) {
        return new UIScenario() {
            @Override
            public void configure(ScenarioOptions options) {
                // Zero settle time, so no wait after an action adds frames to the counts the tests
                // check.
                options.defaultSettleMs(0);
            }

            @Override
            public void define(ScenarioBuilder builder) {
                define.accept(builder);
            }
        };
    }

    /** Plays the scenarios to the end, counting frames into {@code frames}, and returns the printed lines. */
    private static List<String> run(Map<String, @Nullable UIScenario> scenarios, List<Integer> frames) {
        var bytes = new ByteArrayOutputStream();
        var runner = new UITestRunner(scenarios, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // Starts at 1 because the frame() call that returns true is itself a frame. For example,
        // false three times and then true gives 4.
        int count = 1;
        while (!runner.frame()) {
            count++;
        }
        frames.add(count);
        // The PrintStream was made with autoflush, so the buffer holds every printed line.
        return bytes.toString(StandardCharsets.UTF_8).lines().toList();
    }

    @Test
    void aFailureEndsItsGroupOrTheMainLineAndTeardownsAlwaysRun() {
        var teardowns = new ArrayList<String>();
        // Group a fails a check, group b throws from a step, and the rest of each of those groups
        // is skipped. Group c still runs, and a throwing teardown is reported while the next
        // teardown still runs.
        var groups = scenario(s -> s
                .check("first", ctx -> true)
                .group("a", g -> g.check("fails", ctx -> false).check("skipped", ctx -> true))
                .group("b", g -> g.step("throws", ctx -> {
                    throw new IllegalStateException("boom");
                }).check("skipped", ctx -> true))
                .group("c", g -> g.check("runs", ctx -> true))
                .teardown("breaks", ctx -> {
                    throw new IllegalStateException("stuck");
                })
                .teardown("cleans", ctx -> teardowns.add("groups")));
        // A failure on the main line skips the checks and groups after it, but the teardown still
        // runs.
        var mainLine = scenario(s -> s
                .check("fails", ctx -> false)
                .check("skipped", ctx -> true)
                .group("skipped too", g -> g.check("never", ctx -> true))
                .teardown("cleans", ctx -> teardowns.add("main line")));
        // A LinkedHashMap keeps the scenarios in the order expected in the output. Map.of would
        // also refuse the null entry.
        var scenarios = new LinkedHashMap<String, @Nullable UIScenario>();
        scenarios.put("groups", groups);
        scenarios.put("main", mainLine);
        scenarios.put("missing", null);

        assertEquals(List.of(
                "groups: first: passed",
                "groups: a / fails: failed: false",
                "groups: b / throws: failed: java.lang.IllegalStateException: boom",
                "groups: c / runs: passed",
                "groups: breaks: failed: java.lang.IllegalStateException: stuck",
                "main: fails: failed: false",
                "missing: registered: failed: no scenario of that name is registered",
                "2 passed, 5 failed"), run(scenarios, new ArrayList<>()));
        // Both cleaning teardowns ran: one after a teardown that threw, one after a main-line
        // failure.
        assertEquals(List.of("groups", "main line"), teardowns);
    }

    @Test
    void framesWaitsThatManyFramesAndTheStepsBetweenRunInOne() {
        var frames = new ArrayList<Integer>();
        run(Map.of("waits", scenario(s -> s.check("now", ctx -> true).frames(3).check("later", ctx -> true))), frames);
        // "now" runs in frame 1 and the three-frame wait follows, so "later" runs in the frame
        // that returns true, making 4.
        assertEquals(List.of(4), frames);
    }

    @Test
    void aWaitTakesAnExceptionAsNotYetAndSettleMsReplacesTheLastActionsSettleWait() {
        // An array, so the lambda can change the count.
        var polls = new int[1];
        var frames = new ArrayList<Integer>();
        var lines = run(Map.of("waits", new UIScenario() {
            @Override
            public void configure(ScenarioOptions options) {
                // A 60-second default would stall the run; settleMs(0) on "act" replaces it, so
                // the 3 frames come only from polling.
                options.defaultSettleMs(60_000);
            }

            @Override
            public void define(ScenarioBuilder builder) {
                builder.step("act", ctx -> {}).settleMs(0).waitUntil("ready", ctx -> {
                    // The first two polls throw and are taken as not ready yet; the third returns
                    // true, which gives 3 frames.
                    if (++polls[0] < 3) throw new IllegalStateException("not yet");
                    return true;
                }).check("after", ctx -> true);
            }
        }), frames);
        // Successful steps and waits print nothing, so the only line is the check's.
        assertEquals(List.of("waits: after: passed", "1 passed, 0 failed"), lines);
        assertEquals(List.of(3), frames);
    }

    @Test
    void aServerStepRunsOnTheServersThreadWithThePlayerAndWhatItThrowsFailsIt() {
        var minecraft = new Minecraft();
        // Creates a world, so server steps have a server thread and a player.
        minecraft.createWorldOpenFlows().createFreshLevel("server_steps");
        var ran = new ArrayList<String>();
        var lines = run(Map.of("server", scenario(s -> s
                .server("runs", sc -> ran.add(Thread.currentThread().getName() + ", " + sc.player().getUUID().equals(minecraft.player.getUUID())))
                .group("g", g -> g.server("throws", sc -> {
                    throw new IllegalStateException("boom");
                }).check("skipped", ctx -> true)))), new ArrayList<>());
        // A server step that succeeds counts as neither passed nor failed, and one that throws
        // fails and skips the rest of its group.
        assertEquals(List.of("server: g / throws: failed: java.lang.IllegalStateException: boom", "0 passed, 1 failed"), lines);
        // The step ran on the thread named "Server thread", and its player has the client player's
        // UUID.
        assertEquals(List.of("Server thread, true"), ran);
    }
}

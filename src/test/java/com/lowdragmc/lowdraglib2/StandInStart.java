package com.lowdragmc.lowdraglib2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the stand-in start in its own JVM, as the README's commands do, and keeps what it printed.
 */
public record StandInStart(int exitCode, List<String> lines) {
    private static StandInStart gameTests;

    /**
     * The game-test start, run once for all the tests that read it.
     */
    public static synchronized StandInStart gameTests() throws IOException, InterruptedException {
        if (gameTests == null) {
            gameTests = run("gametest");
        }
        return gameTests;
    }

    public static StandInStart run(String... args) throws IOException, InterruptedException {
        var command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "net.neoforged.fml.loading.StandInLauncher"));
        command.addAll(List.of(args));
        var process = new ProcessBuilder(command).redirectErrorStream(true).start();
        var output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new StandInStart(process.waitFor(), output.lines().toList());
    }

    /**
     * Fails unless each named game test is listed as passed.
     */
    public void assertPassed(List<String> tests) {
        for (var test : tests) {
            assertTrue(lines.contains(test + ": passed"), test + " did not pass:\n" + String.join("\n", lines));
        }
    }

    public String closingLine() {
        return lines.isEmpty() ? "" : lines.getLast();
    }
}

/*
 * Runs the game-test start once through StandInStart.gameTests() and checks that its last printed
 * line reports no failures and that the process exits with zero.
 */
package com.lowdragmc.lowdraglib2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GameTestStartTest {
    @Test
    void theGameTestStartRunsEveryGameTestAndAllPass() throws Exception {
        var start = StandInStart.gameTests();
        assertTrue(start.closingLine().matches("\\d+ passed, 0 failed"), String.join("\n", start.lines()));
        assertEquals(0, start.exitCode());
    }
}

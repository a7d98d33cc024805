package com.lowdragmc.lowdraglib2.nodegraphtookit;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.StandInStart;

import java.util.List;

import org.junit.jupiter.api.Test;

class NodeGraphGameTestsTest {
    @Test
    void theVariableDescriptionGameTestsAreListedAndPass() throws Exception {
        var start = StandInStart.run("gametest");
        for (var path : List.of("round_trip", "title_tooltips", "cross_graph_paste")) {
            var name = "ldlib2:graph_variable_description_" + path;
            assertTrue(start.lines().stream().anyMatch(line -> line.equals(name + ": passed")),
                    name + " did not pass:\n" + String.join("\n", start.lines()));
        }
    }
}

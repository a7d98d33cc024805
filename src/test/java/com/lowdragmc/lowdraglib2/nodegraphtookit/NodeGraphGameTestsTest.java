/*
 * Asserts through StandInStart.gameTests() that three game tests passed; their ids are made by
 * prefixing "ldlib2:graph_variable_description_" to round_trip, title_tooltips and
 * cross_graph_paste.
 */
package com.lowdragmc.lowdraglib2.nodegraphtookit;

import com.lowdragmc.lowdraglib2.StandInStart;

import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class NodeGraphGameTestsTest {
    @Test
    void theVariableDescriptionGameTestsAreListedAndPass() throws Exception {
        StandInStart.gameTests().assertPassed(Stream.of("round_trip", "title_tooltips", "cross_graph_paste")
                .map(path -> "ldlib2:graph_variable_description_" + path).toList());
    }
}

/*
 * Checks that a StandInStart run of the game tests passes all twenty-five sync-data game tests
 * under their registered ids. The ids are built from three name lists, each mapped onto its id
 * prefix and flattened in order. The count is asserted before the run, so a name dropped from or
 * added to a list fails here and not in the start.
 */
package com.lowdragmc.lowdraglib2.syncdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowdragmc.lowdraglib2.StandInStart;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class SyncDataGameTestsTest {
    /**
     * The five names give ten ids, since they are mapped twice: once after "mark_strategy_", and
     * once after "markstrategytest." with underscores stripped, e.g.
     * "registered_strategy_decides_for_its_class" becomes
     * "ldlib2:markstrategytest.registeredstrategydecidesforitsclass".
     */
    private static final List<String> MARK_STRATEGY = List.of(
            "built_in_strategies_take_only_containers_saved_the_base_way",
            "content_version_decides_whether_a_value_changed",
            "registered_strategy_decides_for_its_class",
            "registering_replaces_earlier_lookups_and_lower_priorities_win",
            "a_value_turning_into_another_class_counts_as_changed");
    private static final List<String> SYNC_CHANGE_DETECTION = List.of(
            "every_field_kind_syncs_exactly_its_changes",
            "conditional_field_waits_for_its_condition",
            "conditional_field_is_saved_while_held_back",
            "lazy_field_waits_for_mark_dirty",
            "lazy_field_ignores_its_condition",
            "changes_in_one_period_share_one_packet",
            "codec_mark_works_in_any_builder_order",
            "subclassed_accessors_keep_their_own_comparison",
            "codec_mark_notices_a_value_encoded_as_empty",
            "null_elements_survive_saving_and_the_first_sync",
            "unsent_nested_changes_notify_persistence_once_per_change",
            "fluid_storage_saves_its_capacity");
    /**
     * Already lower case and without underscores, because these go after
     * "persistedcustomdatatest." unchanged.
     */
    private static final List<String> PERSISTED_CUSTOM_DATA = List.of(
            "customdatasurvivessaveandload",
            "customdatasurviveswithoutmanagedfields",
            "customdatafromearliersavesloads");

    @Test
    void theStartRunsAllTwentyFiveSyncDataGameTestsAndEachPasses() throws Exception {
        var names = Stream.of(
                MARK_STRATEGY.stream().map(name -> "ldlib2:mark_strategy_" + name),
                SYNC_CHANGE_DETECTION.stream().map(name -> "ldlib2:sync_change_detection_" + name),
                MARK_STRATEGY.stream().map(name -> "ldlib2:markstrategytest." + name.replace("_", "")),
                PERSISTED_CUSTOM_DATA.stream().map(name -> "ldlib2:persistedcustomdatatest." + name))
                .flatMap(s -> s).toList();
        // 5 + 12 + 5 + 3 = 25.
        assertEquals(25, names.size());

        StandInStart.gameTests().assertPassed(names);
    }
}

/*
 * Runs the game tests through StandInStart.gameTests() and asserts that the eight listed ids
 * passed. The list holds four behaviours of user stylesheets, each under two id spellings, and
 * every one of the eight must pass.
 */
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.StandInStart;

import java.util.List;

import org.junit.jupiter.api.Test;

class StyleUserLayerGameTestsTest {
    @Test
    void theEightUserLayerGameTestsPass() throws Exception {
        StandInStart.gameTests().assertPassed(List.of(
                "ldlib2:style_user_sheet_beats_any_theme_rule_but_not_inline",
                "ldlib2:style_user_rules_follow_class_changes",
                "ldlib2:style_local_user_sheet_stays_in_its_subtree",
                "ldlib2:style_sheets_only_apply_at_stylesheet_or_user",
                "ldlib2:styleuserlayertest.usersheetbeatsanythemerulebutnotinline",
                "ldlib2:styleuserlayertest.userrulesfollowclasschanges",
                "ldlib2:styleuserlayertest.localusersheetstaysinitssubtree",
                "ldlib2:styleuserlayertest.sheetsonlyapplyatstylesheetoruser"));
    }
}

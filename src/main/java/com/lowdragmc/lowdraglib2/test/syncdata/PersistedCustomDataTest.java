/*
 * Game tests that round-trip a holder's persisted state through a CompoundTag. CustomOnly writes
 * its note through the custom-data hooks, and WithFields adds one @Persisted int on top. Each test
 * saves into a fresh tag and loads into a new holder, or loads a hand-built tag, then compares
 * fields. check only calls helper.fail when a condition is false, and each test calls
 * helper.succeed afterwards.
 */
package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.utils.TagBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Tests that custom persisted data is saved and loaded alongside managed fields.
 */
@GameTestHolder("ldlib2")
public class PersistedCustomDataTest {

    public static class CustomOnly extends SyncProbeHolder {
        public String note = "";

        public CustomOnly(ServerLevel level) {
            super(level);
        }

        @Override
        public void saveCustomPersistedData(HolderLookup.Provider provider, CompoundTag tag, boolean forDrop) {
            // An empty note is skipped, so a holder with no note adds no "note" key.
            if (!note.isEmpty()) {
                tag.putString("note", note);
            }
        }

        @Override
        public void loadCustomPersistedData(HolderLookup.Provider provider, CompoundTag tag) {
            // A missing key reads back as an empty string, which matches the skip on save.
            note = tag.getString("note");
        }
    }

    public static class WithFields extends CustomOnly {
        @Persisted
        public int value;

        public WithFields(ServerLevel level) {
            super(level);
        }
    }

    /**
     * Managed fields and custom data both survive a save and load through the same tag.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void customDataSurvivesSaveAndLoad(GameTestHelper helper) {
        var level = helper.getLevel();
        var access = level.registryAccess();

        var saved = new WithFields(level);
        saved.value = 3;
        saved.note = "hello";
        var tag = new CompoundTag();
        // The forDrop argument is false here; CustomOnly's save hook ignores it, so it makes no
        // difference to this tag.
        saved.saveManagedPersistentData(access, tag, false);

        var loaded = new WithFields(level);
        loaded.loadManagedPersistentData(access, tag);
        // The tag is included in the failure message so a failing run shows the layout that was
        // actually written.
        check(helper, loaded.value == 3, "managed field lost: " + tag);
        check(helper, loaded.note.equals("hello"), "custom data lost: " + tag);
        helper.succeed();
    }

    /**
     * Custom data is still saved and loaded when there are no managed fields.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void customDataSurvivesWithoutManagedFields(GameTestHelper helper) {
        var level = helper.getLevel();
        var access = level.registryAccess();

        var saved = new CustomOnly(level);
        saved.note = "hello";
        var tag = new CompoundTag();
        saved.saveManagedPersistentData(access, tag, false);
        // CustomOnly has no @Persisted fields, so a non-empty tag can only come from the custom
        // hook.
        check(helper, !tag.isEmpty(), "custom data was not saved");

        var loaded = new CustomOnly(level);
        loaded.loadManagedPersistentData(access, tag);
        check(helper, loaded.note.equals("hello"), "custom data lost: " + tag);
        helper.succeed();
    }

    /**
     * A tag with the custom data nested inside the managed compound still loads.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void customDataFromEarlierSavesLoads(GameTestHelper helper) {
        var level = helper.getLevel();
        var access = level.registryAccess();
        // Builds the nested layout: a "managed" compound holding "value" and a "custom" compound
        // with "note". Loading must find the note inside it as well as the managed field beside
        // it.
        var tag = TagBuilder.compound()
                .add("managed", TagBuilder.compound()
                        .add("value", 3)
                        .add("custom", TagBuilder.compound()
                                .add("note", "hello")
                                .build())
                        .build())
                .build();

        var loaded = new WithFields(level);
        loaded.loadManagedPersistentData(access, tag);
        check(helper, loaded.value == 3, "managed field lost: " + tag);
        check(helper, loaded.note.equals("hello"), "custom data lost: " + tag);
        helper.succeed();
    }

    /**
     * Only reports a failure and never calls succeed, so callers must call succeed themselves
     * after all checks.
     */
    private static void check(GameTestHelper helper, boolean condition, String message) {
        if (!condition) {
            helper.fail(message);
        }
    }
}

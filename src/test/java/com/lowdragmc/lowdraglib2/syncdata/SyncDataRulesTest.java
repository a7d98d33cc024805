/*
 * Unit checks on the sync-data rules, run outside the game. They cover how MarkStrategies chooses
 * a strategy for a class, and how holders built on SyncProbeHolder send changed fields to a client
 * holder and save and load persisted ones. Each sync test keeps one order: build the server
 * holder, call settle(), build the client, call initClient(client), change a field, then call
 * syncTo(client), whose boolean says whether anything was sent. It then reads persistenceNotices,
 * which counts calls that mark the holder as needing a save. Each scenario has its own nested
 * holder class that declares the annotated fields under test.
 */
package com.lowdragmc.lowdraglib2.syncdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.misc.ItemStackTransfer;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.LazyManaged;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ManagedCodec;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.syncdata.mark.IMarkStrategy;
import com.lowdragmc.lowdraglib2.syncdata.mark.MarkStrategies;
import com.lowdragmc.lowdraglib2.test.gametest.syncdata.MapSerializationGameTest.NestedReadOnly;
import com.lowdragmc.lowdraglib2.test.gametest.syncdata.SyncProbeHolder;
import com.lowdragmc.lowdraglib2.test.gametest.syncdata.SyncProbeHolder.Part;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

class SyncDataRulesTest {
    /** Overrides how slots are read. */
    public static class OwnSlots extends ItemStackTransfer {
        /**
         * The body only defers to the parent; the declaration itself is what the lookup sees.
         */
        @Override
        public ItemStack getStackInSlot(int slot) {
            return super.getStackInSlot(slot);
        }
    }

    /** Inherits the override of its parent. */
    public static class InheritsOwnSlots extends OwnSlots {}

    /**
     * It declares no override, so before any registration it is given the same built-in strategy
     * as ItemStackTransfer. Two registrations below then tie on priority for it.
     */
    public static class Tied extends ItemStackTransfer {}

    /**
     * A strategy that takes only the exact class it names, marks every value with its name and
     * never reports a change. The name keeps the two instances registered for Tied apart.
     */
    private record Named(String name, Class<?> type) implements IMarkStrategy<Object, Object> {
        @Override
        public boolean test(Class<?> type) {
            // Identity and not isAssignableFrom, so subclasses of the named type are never taken;
            // this is why ItemStackTransfer keeps the built-in strategy after registration.
            return type == this.type;
        }

        @Override
        public @NotNull Object obtainManagedMark(@NotNull Object value) {
            return name;
        }

        @Override
        public boolean areDifferent(@NotNull Object managedMark, @NotNull Object value) {
            return false;
        }
    }

    @Test
    void strategyLookupGoesByPriorityThenRegistrationAndSeesInheritedOverrides() {
        // An override in a class between the type and the base counts as much as one in the type.
        assertFalse(MarkStrategies.isDeclaredBy(InheritsOwnSlots.class, ItemStackHandler.class, "getStackInSlot", int.class));
        // The test expects no strategy for a class whose slot reading is overridden further up its
        // chain.
        assertNull(MarkStrategies.find(InheritsOwnSlots.class));

        // Taken by the built-in slot strategy until one with a lower number is registered for it.
        var builtIn = MarkStrategies.find(Tied.class);
        // Before registering, a subclass without an override and its base share one built-in
        // instance.
        assertSame(builtIn, MarkStrategies.find(ItemStackTransfer.class));
        var first = new Named("first", Tied.class);
        // -1 is a lower number than the built-in's, so this registration takes Tied over.
        MarkStrategies.register(first, -1);
        // Same priority as first, so it comes after first and does not displace it.
        MarkStrategies.register(new Named("second", Tied.class), -1);
        assertSame(first, MarkStrategies.find(Tied.class), "of equal numbers the earlier registration wins");
        // Named matches only Tied exactly, so the base is untouched.
        assertSame(builtIn, MarkStrategies.find(ItemStackTransfer.class));
    }

    public static class NullableText extends SyncProbeHolder {
        /**
         * Starts non-null, so the first change tested is a value turning into null.
         */
        @Persisted @DescSynced public String text = "a";

        public NullableText(ServerLevel level) {
            super(level);
        }
    }

    @Test
    void aFieldTurningNullAndBackIsSentAndSavedEachTime() {
        var server = new NullableText(new ServerLevel());
        // Called before the client is made, as in every sync test here.
        server.settle();
        var client = new NullableText(new ServerLevel());
        server.initClient(client);

        server.text = null;
        assertTrue(server.syncTo(client));
        assertNull(client.text);
        // Turning null counts as one change for saving as well as for sending.
        assertEquals(1, server.persistenceNotices);
        assertFalse(server.syncTo(client), "null compared with null is unchanged");

        // A new String instance equal to the field's first value. It is still sent, because it is
        // compared with the null that was last sent, not with the original "a".
        server.text = new String("a");
        assertTrue(server.syncTo(client));
        assertEquals("a", client.text);
        assertEquals(2, server.persistenceNotices);
    }

    public static class BlankText extends SyncProbeHolder {
        /**
         * The annotation names the static factory method below, which gives this field's codec.
         */
        @Persisted @DescSynced @ManagedCodec("blankIsEmpty") public String text = "a";

        public BlankText(ServerLevel level) {
            super(level);
        }

        /** A blank string is written as the format's empty value. */
        private static Codec<String> blankIsEmpty() {
            return new Codec<>() {
                @Override
                public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
                    // For example, "" is written as ops.empty() and "a" as a string, so the empty
                    // value must still round-trip.
                    return DataResult.success(input.isEmpty() ? ops.empty() : ops.createString(input));
                }

                @Override
                public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
                    // Anything that is not a string, including the empty value, decodes as "". The
                    // input is returned whole as the remainder.
                    return DataResult.success(Pair.of(ops.getStringValue(input).result().orElse(""), input));
                }
            };
        }
    }

    @Test
    void aValueEncodedAsTheEmptyValueArrivesAndLoadsAsItself() {
        var level = new ServerLevel();
        var server = new BlankText(level);
        server.settle();
        var client = new BlankText(level);
        server.initClient(client);

        // The empty string is encoded as the format's empty value; the next lines check that it is
        // still sent, saved and loaded as "" and not lost.
        server.text = "";
        assertTrue(server.syncTo(client));
        assertEquals("", client.text);
        var tag = new CompoundTag();
        server.saveManagedPersistentData(RegistryAccess.EMPTY, tag, false);
        var loaded = new BlankText(level);
        loaded.loadManagedPersistentData(RegistryAccess.EMPTY, tag);
        assertEquals("", loaded.text);

        // null must stay apart from "", even though both can encode to nothing.
        server.text = null;
        assertTrue(server.syncTo(client));
        assertNull(client.text, "a null still arrives as null");
    }

    public static class Replaceable extends SyncProbeHolder {
        /**
         * The part gets the holder's notifyPersistence, so a change inside it adds to
         * persistenceNotices.
         */
        @Persisted @DescSynced public Part part = new Part(this::notifyPersistence);

        public Replaceable(ServerLevel level) {
            super(level);
        }
    }

    @Test
    void aNestedObjectReplacedByAnotherIsSentAndNoticedOnce() {
        var server = new Replaceable(new ServerLevel());
        server.settle();
        var client = new Replaceable(new ServerLevel());
        server.initClient(client);

        // The replacement reports to the same holder, so its later inner change at 232 is counted
        // too.
        var other = new Part(server::notifyPersistence);
        other.progress = 5;
        server.part = other;
        assertTrue(server.syncTo(client));
        assertEquals(5, client.part.progress);
        // Swapping in another object counts as one notice, not as one for the swap plus one for
        // the new object's contents.
        assertEquals(1, server.persistenceNotices);

        other.progress = 6;
        assertTrue(server.syncTo(client));
        assertEquals(6, client.part.progress);
        assertEquals(2, server.persistenceNotices, "a change inside the same object is noticed once as before");
    }

    /**
     * Mixes persisted, sync-only and lazy fields. part and nested are final, so loading has to
     * write into the existing objects.
     */
    public static class Saved extends SyncProbeHolder {
        @Persisted @DescSynced public final Part part = new Part(this::notifyPersistence);
        /**
         * Copied into a HashMap so the map is mutable; Map.of alone gives an immutable map.
         */
        @Persisted public final Map<String, NestedReadOnly> nested = new HashMap<>(Map.of("a", new NestedReadOnly(1, "x")));
        @DescSynced public int syncedOnly = 1;
        /**
         * Lazy and persisted: the save must include it even though it is never marked dirty here.
         */
        @Persisted @DescSynced @LazyManaged public int lazy = 1;

        public Saved(ServerLevel level) {
            super(level);
        }
    }

    /**
     * Has no persisted field, for the check that an empty save writes no key at all.
     */
    public static class Unsaved extends SyncProbeHolder {
        @DescSynced public int syncedOnly = 1;

        public Unsaved(ServerLevel level) {
            super(level);
        }
    }

    @Test
    void onlyPersistedFieldsAreSavedUnderManagedAndLoadInPlace() {
        var level = new ServerLevel();
        var saved = new Saved(level);
        saved.part.progress = 7;
        saved.nested.get("a").label = "y";
        saved.lazy = 3;
        var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, RegistryAccess.EMPTY);
        saved.saveManagedPersistentData(output, false);
        var tag = output.buildResult();
        // Every managed field is written under one "managed" key.
        assertEquals(Set.of("managed"), tag.keySet());
        // syncedOnly is absent because it is only @DescSynced, while the lazy field is saved like
        // the others.
        assertEquals(Set.of("part", "nested", "lazy"), tag.getCompoundOrEmpty("managed").keySet());

        var loaded = new Saved(level);
        // References are taken before loading so the asserts can show the same objects were filled
        // in.
        var part = loaded.part;
        var nested = loaded.nested.get("a");
        loaded.loadManagedPersistentData(TagValueInput.create(ProblemReporter.DISCARDING, RegistryAccess.EMPTY, tag));
        assertEquals(7, part.progress);
        assertSame(nested, loaded.nested.get("a"), "a value held in place is loaded into, not replaced");
        assertEquals("y", nested.label);
        assertEquals(3, loaded.lazy);

        // Nothing persisted and nothing custom leaves the tag empty, in both forms.
        var empty = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, RegistryAccess.EMPTY);
        // Both save overloads, the ValueOutput one and the RegistryAccess plus CompoundTag one,
        // must write nothing here.
        new Unsaved(level).saveManagedPersistentData(empty, false);
        assertTrue(empty.buildResult().isEmpty());
        var emptyTag = new CompoundTag();
        new Unsaved(level).saveManagedPersistentData(RegistryAccess.EMPTY, emptyTag, false);
        assertTrue(emptyTag.isEmpty());
    }
}

package com.lowdragmc.lowdraglib2.test.gametest.syncdata;

import com.lowdragmc.lowdraglib2.misc.FluidStorage;
import com.lowdragmc.lowdraglib2.misc.ItemStackTransfer;
import com.lowdragmc.lowdraglib2.syncdata.IContentVersion;
import com.lowdragmc.lowdraglib2.syncdata.accessor.readonly.ValueIOSerializableReadOnlyAccessor;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ManagedCodec;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.syncdata.mark.IMarkStrategy;
import com.lowdragmc.lowdraglib2.syncdata.mark.MarkStrategies;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.NotNull;

/**
 * On-server probes for {@link MarkStrategies}: how a mark strategy is resolved from a class, how
 * it decides whether a value changed, and how registered strategies take part in syncing.
 */
public final class MarkStrategyGameTest {
    /**
     * The built-in strategies take plain item and fluid containers, but not ones saving extra
     * state or reading their slots another way; versioned containers share their own strategy.
     */
    private static final String BUILT_IN_STRATEGIES_TAKE_ONLY_CONTAINERS_SAVED_THE_BASE_WAY_PATH = "mark_strategy_built_in_strategies_take_only_containers_saved_the_base_way";

    /**
     * For an {@link IContentVersion} value, its version decides whether a change is synced.
     */
    private static final String CONTENT_VERSION_DECIDES_WHETHER_A_VALUE_CHANGED_PATH = "mark_strategy_content_version_decides_whether_a_value_changed";

    /** A registered strategy decides for its class, in both directions. */
    private static final String REGISTERED_STRATEGY_DECIDES_FOR_ITS_CLASS_PATH = "mark_strategy_registered_strategy_decides_for_its_class";

    /**
     * Registering a strategy replaces an earlier lookup's result, and of two registrations the
     * lowest priority number wins.
     */
    private static final String REGISTERING_REPLACES_EARLIER_LOOKUPS_AND_LOWER_PRIORITIES_WIN_PATH = "mark_strategy_registering_replaces_earlier_lookups_and_lower_priorities_win";

    /**
     * A value turning into another class is reported as a change.
     */
    private static final String A_VALUE_TURNING_INTO_ANOTHER_CLASS_COUNTS_AS_CHANGED_PATH = "mark_strategy_a_value_turning_into_another_class_counts_as_changed";

    /**
     * Whether the strategies for {@link Counted} and {@link Muted} have been registered yet.
     */
    private static boolean registered;

    static void registerFunctions() {
        // Each path names both the function here and, through functionKey, the test in register,
        // so the two methods must list the same paths.
        SyncDataGameTests.registerFunction(BUILT_IN_STRATEGIES_TAKE_ONLY_CONTAINERS_SAVED_THE_BASE_WAY_PATH, MarkStrategyGameTest::builtInStrategiesTakeOnlyContainersSavedTheBaseWay);
        SyncDataGameTests.registerFunction(CONTENT_VERSION_DECIDES_WHETHER_A_VALUE_CHANGED_PATH, MarkStrategyGameTest::contentVersionDecidesWhetherAValueChanged);
        SyncDataGameTests.registerFunction(REGISTERED_STRATEGY_DECIDES_FOR_ITS_CLASS_PATH, MarkStrategyGameTest::registeredStrategyDecidesForItsClass);
        SyncDataGameTests.registerFunction(REGISTERING_REPLACES_EARLIER_LOOKUPS_AND_LOWER_PRIORITIES_WIN_PATH, MarkStrategyGameTest::registeringReplacesEarlierLookupsAndLowerPrioritiesWin);
        SyncDataGameTests.registerFunction(A_VALUE_TURNING_INTO_ANOTHER_CLASS_COUNTS_AS_CHANGED_PATH, MarkStrategyGameTest::aValueTurningIntoAnotherClassCountsAsChanged);
    }

    static void register(RegisterGameTestsEvent event, Holder<TestEnvironmentDefinition<?>> environment) {
        // All five tests share one set of test data, since each builds its holders in code.
        var testData = SyncDataGameTests.defaultTestData(environment, "empty");
        SyncDataGameTests.registerFunctionTest(event, BUILT_IN_STRATEGIES_TAKE_ONLY_CONTAINERS_SAVED_THE_BASE_WAY_PATH, SyncDataGameTests.functionKey(BUILT_IN_STRATEGIES_TAKE_ONLY_CONTAINERS_SAVED_THE_BASE_WAY_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, CONTENT_VERSION_DECIDES_WHETHER_A_VALUE_CHANGED_PATH, SyncDataGameTests.functionKey(CONTENT_VERSION_DECIDES_WHETHER_A_VALUE_CHANGED_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, REGISTERED_STRATEGY_DECIDES_FOR_ITS_CLASS_PATH, SyncDataGameTests.functionKey(REGISTERED_STRATEGY_DECIDES_FOR_ITS_CLASS_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, REGISTERING_REPLACES_EARLIER_LOOKUPS_AND_LOWER_PRIORITIES_WIN_PATH, SyncDataGameTests.functionKey(REGISTERING_REPLACES_EARLIER_LOOKUPS_AND_LOWER_PRIORITIES_WIN_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, A_VALUE_TURNING_INTO_ANOTHER_CLASS_COUNTS_AS_CHANGED_PATH, SyncDataGameTests.functionKey(A_VALUE_TURNING_INTO_ANOTHER_CLASS_COUNTS_AS_CHANGED_PATH), testData);
    }

    /**
     * A holder keeping versioned containers and a versioned value synced through a codec.
     */
    public static class VersionedHolder extends SyncProbeHolder {
        /** Versioned item container. */
        @Persisted @DescSynced
        public final VersionedItems items = new VersionedItems(2);
        /** Versioned fluid tank. */
        @Persisted @DescSynced
        public final VersionedTank tank = new VersionedTank(1000);
        /**
         * Synced through its codec, with changes told by its content version.
         */
        @Persisted @DescSynced @ManagedCodec("thingCodec")
        public VersionedThing thing = new VersionedThing(1);

        public VersionedHolder(ServerLevel level) {
            super(level);
            // Filled, so that a stack can be grown in place.
            items.setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 4));
        }

        @SuppressWarnings("unused")
        private static Codec<VersionedThing> thingCodec() {
            // The codec carries only value, so the version is never sent and a decoded copy has
            // version 0.
            return Codec.INT.xmap(VersionedThing::new, thing -> thing.value);
        }
    }

    /** A value whose changes are told only by its content version. */
    public static class VersionedThing implements IContentVersion {
        public int value;
        public long version;

        public VersionedThing(int value) {
            this.value = value;
        }

        @Override
        public long getContentVersion() {
            return version;
        }
    }

    /**
     * A value saving only its counter.
     */
    public static class Counted implements ValueIOSerializable {
        public int counter;
        /** What the counter's strategy does not save, so can change without one noticing. */
        public String note = "";

        @Override
        public void serialize(ValueOutput output) {
            // Only counter is written, so note exists only in memory.
            output.putInt("counter", counter);
        }

        @Override
        public void deserialize(ValueInput input) {
            counter = input.getIntOr("counter", 0);
        }
    }

    /** Registered to {@link #LATE} only after a lookup for it has been made. */
    public static class Late extends Counted {}

    /** Registered to a strategy that never reports a change. */
    public static class Muted extends Counted {}

    /** Registered twice over, once at a lower priority number. */
    public static class Contested extends Counted {}

    /**
     * Holds values compared by the registered counter strategies.
     */
    public static class CountedHolder extends SyncProbeHolder {
        @Persisted @DescSynced
        public final Counted counted = new Counted();
        /** A second one, compared by a strategy that never reports a change. */
        @Persisted @DescSynced
        public final Muted muted = new Muted();

        public CountedHolder(ServerLevel level) {
            super(level);
        }
    }

    /** Compares the counter only, and reports a change only if {@code everChanges} is set. */
    private record CounterStrategy(Class<?> type, boolean everChanges) implements IMarkStrategy<Counted, Integer> {
        @Override
        public boolean test(Class<?> type) {
            // An exact class match, so the Counted strategy does not take Late, Muted or Contested
            // even though they extend Counted.
            return type == this.type;
        }

        @Override
        public @NotNull Integer obtainManagedMark(@NotNull Counted value) {
            return value.counter;
        }

        @Override
        public boolean areDifferent(@NotNull Integer managedMark, @NotNull Counted value) {
            // managedMark is unboxed against an int here, so != compares values, not references.
            // With everChanges false this always returns false.
            return everChanges && managedMark != value.counter;
        }
    }

    /** Registered only after a lookup for {@link Late} has been made. */
    private static final CounterStrategy LATE = new CounterStrategy(Late.class, true);

    /** Registered for {@link Contested} with a lower priority number than a competing strategy. */
    private static final CounterStrategy PREFERRED = new CounterStrategy(Contested.class, true);
    /**
     * Guarded by the class monitor, the same lock registerCounterStrategy holds, because
     * registrations persist for the whole run.
     */
    private static boolean lateRegistered;

    /**
     * Registers the strategies these tests use exactly once.
     */
    private static synchronized void registerCounterStrategy() {
        // Registrations persist for the run, so repeated test runs must not register these
        // strategies again.
        if (registered) return;
        registered = true;
        MarkStrategies.register(new CounterStrategy(Counted.class, true), 1000);
        MarkStrategies.register(new CounterStrategy(Muted.class, false), 1000);
    }

    static void builtInStrategiesTakeOnlyContainersSavedTheBaseWay(GameTestHelper helper) {
        var failures = new ArrayList<String>();
        // The two plain containers must each get a strategy, and different ones, since one
        // compares slots and the other fluid.
        var items = MarkStrategies.find(ItemStackTransfer.class);
        var tank = MarkStrategies.find(FluidStorage.class);
        var version = MarkStrategies.find(SyncProbeHolder.VersionedItems.class);
        if (items == null || tank == null || items == tank) {
            failures.add("plain containers got " + items + " and " + tank);
        }
        // The handler saves state besides its slots, so comparing slots alone would miss changes.
        if (MarkStrategies.find(SyncProbeHolder.LockableItems.class) != null) {
            failures.add("a handler saving extra state got a slot strategy");
        }
        // Likewise a tank saving state besides its fluid.
        if (MarkStrategies.find(SyncProbeHolder.LockableTank.class) != null) {
            failures.add("a tank saving extra state got a fluid strategy");
        }
        // It reads its slots its own way, so copying slots would not match what it saves.
        if (MarkStrategies.find(SyncChangeDetectionGameTest.PassThroughItems.class) != null) {
            failures.add("a handler reading slots its own way got a slot strategy");
        }
        // Both versioned containers must resolve to one shared strategy, distinct from the slot
        // strategy.
        if (version == null || version == items || version != MarkStrategies.find(SyncProbeHolder.VersionedTank.class)) {
            failures.add("versioned containers got " + version);
        }
        // A class no strategy takes gives null, not a fallback.
        if (MarkStrategies.find(String.class) != null) failures.add("a String got a strategy");
        report(helper, failures);
    }

    static void contentVersionDecidesWhetherAValueChanged(GameTestHelper helper) {
        var level = helper.getLevel();
        var failures = new ArrayList<String>();
        // Whether a versioned value is synced depends on its version: a slot set bumps it, a
        // stack grown in place does not.
        expect(failures, level, "slot set", "items", true, h -> h.items.setStackInSlot(1, new ItemStack(Items.DIAMOND)));
        // The setter bumps the version.
        expect(failures, level, "extra state changed through its versioned setter", "items", true, h -> h.items.setLocked(true));
        // grow changes the held stack without a setter, so the version stays the same and nothing
        // is sent.
        expect(failures, level, "stack grown in place, which the version doesn't count", "items", false, h -> h.items.getStackInSlot(0).grow(1));
        expect(failures, level, "tank filled", "tank", true, h -> h.tank.fill(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE));
        // A new version makes the changed value synced.
        expect(failures, level, "codec field changed with a new version", "thing", true, h -> {
            h.thing.value = 7;
            h.thing.version += 1;
        });
        // Without a new version the change goes unnoticed.
        expect(failures, level, "codec field changed without a new version", "thing", false, h -> h.thing.value = 7);
        report(helper, failures);
    }

    private static void expect(List<String> failures, ServerLevel level, String name, String field, boolean synced, Consumer<VersionedHolder> change) {
        // A fresh server and client pair for each case, so one case's change never carries into
        // the next.
        var server = new VersionedHolder(level);
        server.settle();
        var client = new VersionedHolder(level);
        // The client starts from the server's settled state, so the only difference syncTo can
        // find is the one applied below.
        server.initClient(client);

        change.accept(server);
        boolean sent = server.syncTo(client);
        if (sent != synced) {
            failures.add(name + ": " + (sent ? "synced " + server.syncFieldNames(server.sentChanged) : "not synced"));
        } else if (sent && !client.syncedValue(field).equals(server.syncedValue(field))) {
            failures.add(name + ": client has " + client.syncedValue(field) + ", server " + server.syncedValue(field));
        }
    }

    static void registeredStrategyDecidesForItsClass(GameTestHelper helper) {
        registerCounterStrategy();

        var level = helper.getLevel();
        var failures = new ArrayList<String>();
        var server = new CountedHolder(level);
        server.settle();
        var client = new CountedHolder(level);
        server.initClient(client);

        // The strategy compares only the counter, so a changed note is not synced.
        server.counted.note = "only in memory";
        if (server.syncTo(client)) failures.add("a change the strategy leaves out was synced");

        // A changed counter is synced.
        server.counted.counter = 5;
        // Checks the client's value too, so a sync that sends a stale counter still fails.
        if (!server.syncTo(client) || client.counted.counter != 5) {
            failures.add("the counter was not synced, client has " + client.counted.counter);
        }

        // The muted strategy never reports a change, so this is not synced even though the saved value changed.
        server.muted.counter = 5;
        if (server.syncTo(client)) failures.add("the registered strategy was passed over for what the value saves");

        report(helper, failures);
    }

    static void registeringReplacesEarlierLookupsAndLowerPrioritiesWin(GameTestHelper helper) {
        var failures = new ArrayList<String>();
        // Registration is global, so a rerun skips this block but still runs the checks below
        // against the strategies already registered.
        synchronized (MarkStrategyGameTest.class) {
            // The registrations may happen only once per run.
            if (!lateRegistered) {
                lateRegistered = true;
                // Look up first, so that the registration has an earlier result to replace.
                if (MarkStrategies.find(Late.class) != null) failures.add("a class nobody registered for got a strategy");
                MarkStrategies.register(LATE, 1000);
                // The higher priority number is registered first, so the lower one must win anyway.
                MarkStrategies.register(new CounterStrategy(Contested.class, false), 500);
                MarkStrategies.register(PREFERRED, 100);
            }
        }
        if (MarkStrategies.find(Late.class) != LATE) {
            failures.add("a lookup made before the registration stayed: " + MarkStrategies.find(Late.class));
        }
        if (MarkStrategies.find(Contested.class) != PREFERRED) {
            failures.add("the higher priority number won: " + MarkStrategies.find(Contested.class));
        }

        report(helper, failures);
    }

    static void aValueTurningIntoAnotherClassCountsAsChanged(GameTestHelper helper) {
        var failures = new ArrayList<String>();
        var accessor = new ValueIOSerializableReadOnlyAccessor();
        // The mark is taken from one class and then compared against a value of a different class.
        var mark = accessor.obtainManagedMark(new ItemStackTransfer(1));
        var other = new SyncProbeHolder.LockableItems(1);
        // A strategy only compares marks of its own type, so for anything else there is no way to
        // tell whether it changed, and the field has to be loaded again.
        if (!accessor.areDifferent(mark, other)) failures.add("a value compared another way looked unchanged");
        // updateMark gives a new mark when the value differs and null when it does not. The second
        // call checks that the switch was recorded, so the same value is not reported again.
        var next = accessor.updateMark(mark, other);
        if (next == null) {
            failures.add("a value compared another way got no new mark");
        } else if (accessor.updateMark(next, other) != null) {
            failures.add("an unchanged value got a new mark after switching");
        }

        report(helper, failures);
    }

    private static void report(GameTestHelper helper, List<String> failures) {
        // All failures go into one message, so a single run shows every broken case.
        if (failures.isEmpty()) helper.succeed();
        else helper.fail(failures.size() + " failed:\n" + String.join("\n", failures));
    }
}

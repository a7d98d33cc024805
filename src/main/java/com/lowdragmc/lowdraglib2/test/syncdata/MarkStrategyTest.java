package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.misc.FluidStorage;
import com.lowdragmc.lowdraglib2.misc.ItemStackTransfer;
import com.lowdragmc.lowdraglib2.syncdata.IContentVersion;
import com.lowdragmc.lowdraglib2.syncdata.accessor.readonly.INBTSerializableReadOnlyAccessor;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ManagedCodec;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.syncdata.mark.IMarkStrategy;
import com.lowdragmc.lowdraglib2.syncdata.mark.MarkStrategies;
import com.lowdragmc.lowdraglib2.test.gametest.syncdata.SyncChangeDetectionGameTest;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.NotNull;

/**
 * Tests for mark strategies: how the syncer decides whether a value changed, and how a class
 * can have another strategy registered for it.
 */
@GameTestHolder("ldlib2")
public class MarkStrategyTest {

    /**
     * A holder with versioned containers and a codec field whose content version decides change.
     */
    public static class VersionedHolder extends SyncProbeHolder {
        /**
         * Slot 0 is filled in the constructor, so every fresh holder starts with four iron ingots
         * there.
         */
        @Persisted @DescSynced public final VersionedItems items = new VersionedItems(2);
        @Persisted @DescSynced public final VersionedTank tank = new VersionedTank(1000);
        /**
         * The codec carries only the int value, never the version, so a thing decoded from it
         * starts at version 0.
         */
        @Persisted @DescSynced @ManagedCodec("thingCodec") public VersionedThing thing = new VersionedThing(1);

        public VersionedHolder(ServerLevel level) {
            super(level);
            // This gives the grow-in-place case a non-empty stack to grow without touching the
            // setter.
            items.setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 4));
        }

        private static Codec<VersionedThing> thingCodec() {
            // Decoding builds a new VersionedThing from the int, and encoding reads back only its
            // value field.
            return Codec.INT.xmap(VersionedThing::new, thing -> thing.value);
        }
    }

    /**
     * A plain value that reports its own content version. The syncer asks [IContentVersion]
     * instead of comparing its fields.
     */
    public static class VersionedThing implements IContentVersion {
        public int value;
        /**
         * This starts at 0 and nothing here raises it, so a change counts only where a caller
         * bumps it by hand.
         */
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
     * Content saved through [INBTSerializable] instead of [Persisted], so it is nothing
     * like a slot or a tank.
     */
    public static class Counted implements INBTSerializable<CompoundTag> {
        public int counter;
        /**
         * This is never written by serializeNBT and never read by the counter strategy, so
         * changing it alone must not sync.
         */
        public String note = "";

        @Override
        public CompoundTag serializeNBT(HolderLookup.@NotNull Provider provider) {
            var tag = new CompoundTag();
            tag.putInt("counter", counter);
            return tag;
        }

        @Override
        public void deserializeNBT(HolderLookup.@NotNull Provider provider, CompoundTag tag) {
            counter = tag.getInt("counter");
        }
    }

    /**
     * Nothing registers a strategy for Late until the lookup-replacement test does it once for the
     * whole JVM.
     */
    public static class Late extends Counted {}

    public static class Muted extends Counted {
    }

    /**
     * Contested gets two strategies, at priorities 500 and 100, and the one at 100 must be the one
     * found.
     */
    public static class Contested extends Counted {
    }

    public static class CountedHolder extends SyncProbeHolder {
        @Persisted @DescSynced public final Counted counted = new Counted();
        @Persisted @DescSynced public final Muted muted = new Muted();

        public CountedHolder(ServerLevel level) {
            super(level);
        }
    }

    /**
     * Matches exactly one class and compares by counter; with everChanges false it never
     * reports a change.
     */
    private record CounterStrategy(Class<?> type, boolean everChanges) implements IMarkStrategy<Counted, Integer> {
        @Override
        public boolean test(Class<?> type) {
            // The class must be the same class, not a subclass, so the Counted strategy registered
            // at 1000 does not cover Muted, Late or Contested.
            return type == this.type;
        }

        @Override
        public @NotNull Integer obtainManagedMark(@NotNull Counted value) {
            return value.counter;
        }

        @Override
        public boolean areDifferent(@NotNull Integer managedMark, @NotNull Counted value) {
            // The Integer mark is unboxed against the int counter, so this compares numbers, not
            // object identity.
            return everChanges && managedMark != value.counter;
        }
    }

    /**
     * These are kept as constants so the lookups can be checked by identity against the exact
     * registered instance.
     */
    private static final CounterStrategy LATE = new CounterStrategy(Late.class, true);

    private static final CounterStrategy PREFERRED = new CounterStrategy(Contested.class, true);

    /**
     * This is guarded by the class monitor, the same lock the registration test takes explicitly.
     */
    private static boolean registered;

    private static boolean lateRegistered;

    /**
     * Registers the strategies exactly once: registration is for the whole JVM, so a test
     * re-running must not register them twice.
     */
    private static synchronized void registerCounterStrategy() {
        // The flag is set before registering, so a second caller returns even if a registration
        // below throws.
        if (registered) return;
        registered = true;
        MarkStrategies.register(new CounterStrategy(Counted.class, true), 1000);
        // matches only Muted, and never reports a change
        MarkStrategies.register(new CounterStrategy(Muted.class, false), 1000);
    }

    /**
     * The built-ins cover plain and versioned containers; subclasses saving extra state or
     * reading slots their own way, and unrelated classes, get no strategy.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void builtInStrategiesTakeOnlyContainersSavedTheBaseWay(GameTestHelper helper) {
        var failures = new ArrayList<String>();

        // plain item and fluid containers each get their own strategy
        var items = MarkStrategies.find(ItemStackTransfer.class);
        var tank = MarkStrategies.find(FluidStorage.class);
        var version = MarkStrategies.find(SyncProbeHolder.VersionedItems.class);
        // The same instance for both would mean items and fluids share one strategy.
        if (items == null || tank == null || items == tank) {
            failures.add("plain containers got " + items + " and " + tank);
        }
        // a subclass may read and save its slots however it likes, so the base strategy cannot
        // speak for it
        if (MarkStrategies.find(SyncProbeHolder.LockableItems.class) != null) {
            failures.add("a handler saving extra state got a slot strategy");
        }
        if (MarkStrategies.find(SyncProbeHolder.LockableTank.class) != null) {
            failures.add("a tank saving extra state got a fluid strategy");
        }
        if (MarkStrategies.find(SyncChangeDetectionGameTest.PassThroughItems.class) != null) {
            failures.add("a handler reading slots its own way got a slot strategy");
        }
        // versioned item and fluid containers share one strategy, distinct from the plain one
        if (version == null || version == items || version != MarkStrategies.find(SyncProbeHolder.VersionedTank.class)) {
            failures.add("versioned containers got " + version);
        }
        if (MarkStrategies.find(String.class) != null) {
            failures.add("a String got a strategy");
        }
        report(helper, failures);
    }

    /**
     * Whether a value changed is decided from the value's own content version.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void contentVersionDecidesWhetherAValueChanged(GameTestHelper helper) {
        var level = helper.getLevel();
        var failures = new ArrayList<String>();

        // versioned containers: changes through their setters count, a stack grown in place doesn't
        expect(failures, level, "slot set", "items", true, h -> h.items.setStackInSlot(1, new ItemStack(Items.DIAMOND)));
        expect(failures, level, "extra state changed through its versioned setter", "items", true, h -> h.items.setLocked(true));
        expect(failures, level, "stack grown in place, which the version doesn't count", "items", false, h -> h.items.getStackInSlot(0).grow(1));
        expect(failures, level, "tank filled", "tank", true, h -> h.tank.fill(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE));
        // a codec field, decided only by its content version
        expect(failures, level, "codec field changed with a new version", "thing", true, h -> {
            h.thing.value = 7;
            h.thing.version++;
        });
        expect(failures, level, "codec field changed without a new version", "thing", false, h -> h.thing.value = 7);
        report(helper, failures);
    }

    /**
     * Runs one change against a holder that was just settled, so whatever this sync sends is what
     * the change caused and nothing else.
     */
    private static void expect(List<String> failures, ServerLevel level, String name, String field, boolean synced, Consumer<VersionedHolder> change) {
        // The server settles before the client exists, so initClient copies a state with nothing
        // pending.
        var server = new VersionedHolder(level);
        server.settle();

        var client = new VersionedHolder(level);
        server.initClient(client);
        // The change comes after initClient, so the following sync carries only this change.
        change.accept(server);

        var sent = server.syncTo(client);
        if (sent != synced) {
            failures.add(name + ": " + (sent ? "synced " + server.syncFieldNames(server.sentChanged) : "not synced"));
        } else if (sent && !client.syncedValue(field).equals(server.syncedValue(field))) {
            failures.add(name + ": client has " + client.syncedValue(field) + ", server " + server.syncedValue(field));
        }
    }

    /**
     * A strategy registered for a class decides whether a value of that class changed: a change
     * it leaves out is not sent, and one that never reports a change keeps even a saved change
     * from being sent.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void registeredStrategyDecidesForItsClass(GameTestHelper helper) {
        // Registration lasts for the JVM, so a rerun reuses the strategies registered the first
        // time.
        registerCounterStrategy();
        var level = helper.getLevel();
        var failures = new ArrayList<String>();
        var server = new CountedHolder(level);
        server.settle();
        var client = new CountedHolder(level);
        server.initClient(client);

        // Neither the saved tag nor the counter mark sees the note, so this sync must send
        // nothing.
        server.counted.note = "only in memory";
        if (server.syncTo(client)) failures.add("a change the strategy leaves out was synced");

        server.counted.counter = 5;
        if (!server.syncTo(client) || client.counted.counter != 5) {
            failures.add("the counter was not synced, client has " + client.counted.counter);
        }

        // the strategy registered for its class won over what the value saves
        server.muted.counter = 5;
        // The counter did change, so only the never-changing Muted strategy can keep this from
        // being sent.
        if (server.syncTo(client)) failures.add("the registered strategy was passed over for what the value saves");
        report(helper, failures);
    }

    /**
     * A strategy registered after a lookup answered replaces that answer; and among several for
     * one class the lower number is asked first, regardless of which was registered first.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void registeringReplacesEarlierLookupsAndLowerPrioritiesWin(GameTestHelper helper) {
        var failures = new ArrayList<String>();
        // This takes the same monitor as the static synchronized registerCounterStrategy, so the
        // two one-time registrations never interleave.
        synchronized (MarkStrategyTest.class) {
            if (!lateRegistered) {
                lateRegistered = true;
                // looked up before anything registered one for it
                if (MarkStrategies.find(Late.class) != null) failures.add("a class nobody registered for got a strategy");

                MarkStrategies.register(LATE, 1000);
                // registered first, but with the larger number: asked last
                MarkStrategies.register(new CounterStrategy(Contested.class, false), 500);
                MarkStrategies.register(PREFERRED, 100);
            }
        }

        // On reruns the block above is skipped, and these checks still hold because registrations
        // outlive the test.
        if ((Object) MarkStrategies.find(Late.class) != LATE) {
            failures.add("a lookup made before the registration stayed: " + MarkStrategies.find(Late.class));
        }
        if ((Object) MarkStrategies.find(Contested.class) != PREFERRED) {
            failures.add("the higher priority number won: " + MarkStrategies.find(Contested.class));
        }
        report(helper, failures);
    }

    /**
     * A value replaced by an object of another class counts as changed, and then gets a mark of
     * its own that stays until it changes again.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void aValueTurningIntoAnotherClassCountsAsChanged(GameTestHelper helper) {
        var failures = new ArrayList<String>();
        var accessor = new INBTSerializableReadOnlyAccessor();
        // The mark is taken from a plain ItemStackTransfer and then compared against a
        // LockableItems.
        var mark = accessor.obtainManagedMark(new ItemStackTransfer(1));

        var other = new SyncProbeHolder.LockableItems(1);
        if (!accessor.areDifferent(mark, other)) failures.add("a value compared another way looked unchanged");
        // A null from updateMark means the old mark still stands, so a second update on the same
        // value must give null.
        var next = accessor.updateMark(mark, other);
        if (next == null) failures.add("a value compared another way got no new mark");
        else if (accessor.updateMark(next, other) != null) failures.add("an unchanged value got a new mark after switching");
        report(helper, failures);
    }

    private static void report(GameTestHelper helper, List<String> failures) {
        if (failures.isEmpty()) {
            helper.succeed();
        } else {
            // All collected failures are reported together in one message, one per line.
            helper.fail(failures.size() + " failed:\n" + String.join("\n", failures));
        }
    }
}

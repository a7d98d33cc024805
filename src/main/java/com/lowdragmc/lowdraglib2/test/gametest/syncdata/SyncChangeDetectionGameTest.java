/*
 * Runs twelve game tests of managed-field change detection, saving and loading. Most tests build a
 * server-side holder, catch it up with `settle`, and copy it to a fresh client holder with
 * `initClient`. They then change the server holder and call `syncTo`. The results are read from
 * the holder's `sentChanged` bit set, its `persistenceNotices` counter and its `packets` counter.
 * The other tests call accessor mark methods directly, or round-trip data through `TagValueOutput`
 * and `TagValueInput`. Each test gathers every failure into a list and hands it to `report`, so
 * one run shows all the broken cases at once.
 */
package com.lowdragmc.lowdraglib2.test.gametest.syncdata;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.misc.FluidStorage;
import com.lowdragmc.lowdraglib2.misc.ItemStackTransfer;
import com.lowdragmc.lowdraglib2.syncdata.accessor.direct.CustomDirectAccessor;
import com.lowdragmc.lowdraglib2.syncdata.accessor.readonly.ValueIOSerializableReadOnlyAccessor;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ConditionalSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.LazyManaged;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ManagedCodec;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.syncdata.ref.IRef;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Checks that every kind of managed field is synced and persisted exactly when it changes, and only then.
 */
public final class SyncChangeDetectionGameTest {
    /**
     * Each path string serves both as the test's name and, through `functionKey`, as the key of
     * its function. `registerFunctions` and `register` must therefore use the same twelve
     * constants.
     */
    private static final String EVERY_FIELD_KIND_SYNCS_EXACTLY_ITS_CHANGES_PATH = "sync_change_detection_every_field_kind_syncs_exactly_its_changes";
    private static final String CONDITIONAL_FIELD_WAITS_FOR_ITS_CONDITION_PATH = "sync_change_detection_conditional_field_waits_for_its_condition";
    private static final String CONDITIONAL_FIELD_IS_SAVED_WHILE_HELD_BACK_PATH = "sync_change_detection_conditional_field_is_saved_while_held_back";
    private static final String LAZY_FIELD_WAITS_FOR_MARK_DIRTY_PATH = "sync_change_detection_lazy_field_waits_for_mark_dirty";
    private static final String LAZY_FIELD_IGNORES_ITS_CONDITION_PATH = "sync_change_detection_lazy_field_ignores_its_condition";
    private static final String CHANGES_IN_ONE_PERIOD_SHARE_ONE_PACKET_PATH = "sync_change_detection_changes_in_one_period_share_one_packet";
    private static final String CODEC_MARK_WORKS_IN_ANY_BUILDER_ORDER_PATH = "sync_change_detection_codec_mark_works_in_any_builder_order";
    private static final String SUBCLASSED_ACCESSORS_KEEP_THEIR_OWN_COMPARISON_PATH = "sync_change_detection_subclassed_accessors_keep_their_own_comparison";
    private static final String CODEC_MARK_NOTICES_A_VALUE_ENCODED_AS_EMPTY_PATH = "sync_change_detection_codec_mark_notices_a_value_encoded_as_empty";
    private static final String NULL_ELEMENTS_SURVIVE_SAVING_AND_THE_FIRST_SYNC_PATH = "sync_change_detection_null_elements_survive_saving_and_the_first_sync";
    private static final String UNSENT_NESTED_CHANGES_NOTIFY_PERSISTENCE_ONCE_PER_CHANGE_PATH = "sync_change_detection_unsent_nested_changes_notify_persistence_once_per_change";
    private static final String FLUID_STORAGE_SAVES_ITS_CAPACITY_PATH = "sync_change_detection_fluid_storage_saves_its_capacity";

    /**
     * Pairs each of the twelve paths with its test method. `register` builds the tests from the
     * same paths and points each one at `functionKey(path)`, so a path added here needs a matching
     * line there.
     */
    static void registerFunctions() {
        SyncDataGameTests.registerFunction(EVERY_FIELD_KIND_SYNCS_EXACTLY_ITS_CHANGES_PATH, SyncChangeDetectionGameTest::everyFieldKindSyncsExactlyItsChanges);
        SyncDataGameTests.registerFunction(CONDITIONAL_FIELD_WAITS_FOR_ITS_CONDITION_PATH, SyncChangeDetectionGameTest::conditionalFieldWaitsForItsCondition);
        SyncDataGameTests.registerFunction(CONDITIONAL_FIELD_IS_SAVED_WHILE_HELD_BACK_PATH, SyncChangeDetectionGameTest::conditionalFieldIsSavedWhileHeldBack);
        SyncDataGameTests.registerFunction(LAZY_FIELD_WAITS_FOR_MARK_DIRTY_PATH, SyncChangeDetectionGameTest::lazyFieldWaitsForMarkDirty);
        SyncDataGameTests.registerFunction(LAZY_FIELD_IGNORES_ITS_CONDITION_PATH, SyncChangeDetectionGameTest::lazyFieldIgnoresItsCondition);
        SyncDataGameTests.registerFunction(CHANGES_IN_ONE_PERIOD_SHARE_ONE_PACKET_PATH, SyncChangeDetectionGameTest::changesInOnePeriodShareOnePacket);
        SyncDataGameTests.registerFunction(CODEC_MARK_WORKS_IN_ANY_BUILDER_ORDER_PATH, SyncChangeDetectionGameTest::codecMarkWorksInAnyBuilderOrder);
        SyncDataGameTests.registerFunction(SUBCLASSED_ACCESSORS_KEEP_THEIR_OWN_COMPARISON_PATH, SyncChangeDetectionGameTest::subclassedAccessorsKeepTheirOwnComparison);
        SyncDataGameTests.registerFunction(CODEC_MARK_NOTICES_A_VALUE_ENCODED_AS_EMPTY_PATH, SyncChangeDetectionGameTest::codecMarkNoticesAValueEncodedAsEmpty);
        SyncDataGameTests.registerFunction(NULL_ELEMENTS_SURVIVE_SAVING_AND_THE_FIRST_SYNC_PATH, SyncChangeDetectionGameTest::nullElementsSurviveSavingAndTheFirstSync);
        SyncDataGameTests.registerFunction(UNSENT_NESTED_CHANGES_NOTIFY_PERSISTENCE_ONCE_PER_CHANGE_PATH, SyncChangeDetectionGameTest::unsentNestedChangesNotifyPersistenceOncePerChange);
        SyncDataGameTests.registerFunction(FLUID_STORAGE_SAVES_ITS_CAPACITY_PATH, SyncChangeDetectionGameTest::fluidStorageSavesItsCapacity);
    }

    /**
     * One `TestData` is built here and shared by all twelve tests, so changing it changes every
     * test in this class.
     */
    static void register(RegisterGameTestsEvent event, Holder<TestEnvironmentDefinition<?>> environment) {
        TestData<Holder<TestEnvironmentDefinition<?>>> testData = SyncDataGameTests.defaultTestData(environment, "empty");
        SyncDataGameTests.registerFunctionTest(event, EVERY_FIELD_KIND_SYNCS_EXACTLY_ITS_CHANGES_PATH, SyncDataGameTests.functionKey(EVERY_FIELD_KIND_SYNCS_EXACTLY_ITS_CHANGES_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, CONDITIONAL_FIELD_WAITS_FOR_ITS_CONDITION_PATH, SyncDataGameTests.functionKey(CONDITIONAL_FIELD_WAITS_FOR_ITS_CONDITION_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, CONDITIONAL_FIELD_IS_SAVED_WHILE_HELD_BACK_PATH, SyncDataGameTests.functionKey(CONDITIONAL_FIELD_IS_SAVED_WHILE_HELD_BACK_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, LAZY_FIELD_WAITS_FOR_MARK_DIRTY_PATH, SyncDataGameTests.functionKey(LAZY_FIELD_WAITS_FOR_MARK_DIRTY_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, LAZY_FIELD_IGNORES_ITS_CONDITION_PATH, SyncDataGameTests.functionKey(LAZY_FIELD_IGNORES_ITS_CONDITION_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, CHANGES_IN_ONE_PERIOD_SHARE_ONE_PACKET_PATH, SyncDataGameTests.functionKey(CHANGES_IN_ONE_PERIOD_SHARE_ONE_PACKET_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, CODEC_MARK_WORKS_IN_ANY_BUILDER_ORDER_PATH, SyncDataGameTests.functionKey(CODEC_MARK_WORKS_IN_ANY_BUILDER_ORDER_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, SUBCLASSED_ACCESSORS_KEEP_THEIR_OWN_COMPARISON_PATH, SyncDataGameTests.functionKey(SUBCLASSED_ACCESSORS_KEEP_THEIR_OWN_COMPARISON_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, CODEC_MARK_NOTICES_A_VALUE_ENCODED_AS_EMPTY_PATH, SyncDataGameTests.functionKey(CODEC_MARK_NOTICES_A_VALUE_ENCODED_AS_EMPTY_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, NULL_ELEMENTS_SURVIVE_SAVING_AND_THE_FIRST_SYNC_PATH, SyncDataGameTests.functionKey(NULL_ELEMENTS_SURVIVE_SAVING_AND_THE_FIRST_SYNC_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, UNSENT_NESTED_CHANGES_NOTIFY_PERSISTENCE_ONCE_PER_CHANGE_PATH, SyncDataGameTests.functionKey(UNSENT_NESTED_CHANGES_NOTIFY_PERSISTENCE_ONCE_PER_CHANGE_PATH), testData);
        SyncDataGameTests.registerFunctionTest(event, FLUID_STORAGE_SAVES_ITS_CAPACITY_PATH, SyncDataGameTests.functionKey(FLUID_STORAGE_SAVES_ITS_CAPACITY_PATH), testData);
    }

    /**
     * The `passThroughItems` cases use this handler to check that changes are still noticed when
     * slot reads go through a subclass's own `getStackInSlot`.
     */
    public static class PassThroughItems extends ItemStackTransfer {
        public PassThroughItems(int size) {
            super(size);
        }

        /**
         * Returns exactly what the base method returns. The in-place grow case therefore changes
         * whatever the base handler hands out.
         */
        @Override
        public ItemStack getStackInSlot(int slot) {
            return super.getStackInSlot(slot);
        }
    }

    /**
     * A holder with one managed field of every kind the tests change, plus conditional and lazy fields.
     */
    public static class Probe extends SyncProbeHolder {
        /**
         * `CASES` and the other tests name these fields by their Java names, as strings passed to
         * `syncIndex`, `syncedValue` and `markDirty`. Renaming a field means updating those
         * strings too.
         */
        @Persisted @DescSynced public int intValue;
        @Persisted @DescSynced public long longValue;
        @Persisted @DescSynced public float floatValue;
        @Persisted @DescSynced public double doubleValue;
        @Persisted @DescSynced public boolean boolValue;
        @Persisted @DescSynced public String text = "text";
        @Persisted @DescSynced public Direction facing = Direction.NORTH;
        @Persisted @DescSynced public Item item = Items.STONE;
        @Persisted @DescSynced public UUID owner = new UUID(1, 2);
        @Persisted @DescSynced public Identifier location = LDLib2.id("a");
        @Persisted @DescSynced public BlockState state = Blocks.STONE.defaultBlockState();
        @Persisted @DescSynced public ItemStack stack = new ItemStack(Items.APPLE, 2);
        @Persisted @DescSynced public FluidStack fluid = new FluidStack(Fluids.WATER, 100);
        /**
         * Declared as `BlockPos` but holds a `MutableBlockPos`. That lets the "moved in place"
         * case cast it and call `move`. The equal-copy case swaps in `immutable()`: an equal
         * position of another class, which must not count as a change.
         */
        @Persisted @DescSynced public BlockPos pos = new BlockPos.MutableBlockPos(1, 2, 3);
        @Persisted @DescSynced public Vector3f vector = new Vector3f(1, 2, 3);
        /**
         * Starts as {0, 0, 0}. One case sets index 1 to 7 in place. Another, on its own fresh
         * probe, assigns a new array {0, 7, 0}; both must be seen as changes.
         */
        @Persisted @DescSynced public int[] ints = new int[3]; // int[]
        /**
         * Index 0 holds one apple and index 1 is empty. One case fills the empty slot by
         * assignment, and another grows the apple in place, so both element replacement and
         * element mutation are covered.
         */
        @Persisted @DescSynced public ItemStack[] stacks = new ItemStack[] { new ItemStack(Items.APPLE), ItemStack.EMPTY }; // Object[]
        @Persisted @DescSynced public List<String> strings = new ArrayList<>(List.of("a"));
        @Persisted @DescSynced public List<Integer> integers = new ArrayList<>(List.of(1000)); // boxed ints, values no byte holds
        @Persisted @DescSynced public List<BlockPos> positions = new ArrayList<>(List.of(BlockPos.ZERO));
        @Persisted @DescSynced public Map<String, Integer> scores = new HashMap<>(Map.of("a", 1));
        /**
         * The codec comes from the static `tagsCodec` method named in the annotation. That method
         * wraps every decoded list in a new `ArrayList`, so the list stays mutable after loading.
         */
        @Persisted @DescSynced @ManagedCodec("tagsCodec") public List<String> codecTags = new ArrayList<>(List.of("a"));
        /**
         * The constructor puts iron in slot 0 and gold in slot 1, and leaves slot 2 empty. The
         * "container slot set" case writes to slot 2, so that change starts from an empty slot.
         */
        @Persisted @DescSynced public final ItemStackTransfer items = new ItemStackTransfer(3); // IItemHandler
        @Persisted @DescSynced public final FluidStorage tank = new FluidStorage(1_000); // IFluidHandler
        @Persisted @DescSynced public final LockableItems lockableItems = new LockableItems(2);
        @Persisted @DescSynced public final PassThroughItems passThroughItems = new PassThroughItems(2); // reads slots through an override
        @Persisted @DescSynced public List<Direction> directions = new ArrayList<>(List.of(Direction.UP));
        @Persisted @DescSynced public Map<Direction, Item> itemsBySide = new HashMap<>(Map.of(Direction.NORTH, Items.STONE));
        @Persisted @DescSynced public final LockableTank lockableTank = new LockableTank(1_000);
        /**
         * The list's single element is itself a container. Changes made inside that element, not
         * just additions to the list, have to mark the field as changed.
         */
        @Persisted @DescSynced public final List<ItemStackTransfer> itemList = new ArrayList<>(List.of(new ItemStackTransfer(2))); // reference elements
        /**
         * The map holds one value of a `ValueIOSerializable` type. One case sets its `counter` in
         * place. Another reassigns its `label` to an equal copy and expects no change.
         */
        @Persisted @DescSynced public final Map<String, MapSerializationGameTest.NestedReadOnly> nestedMap = new HashMap<>(Map.of("a", new MapSerializationGameTest.NestedReadOnly(1, "x")));
        /**
         * The part is given this probe's `notifyPersistence`, so changes inside it can raise this
         * probe's `persistenceNotices`. The part cases expect both a sync of `part` and at least
         * one notice.
         */
        @Persisted @DescSynced public final Part part = new Part(this::notifyPersistence); // a nested managed object

        /** Synced to the client only, and only while positive. */
        @DescSynced @ConditionalSynced(methodName = "isPositive")
        public int gated;
        /** Synced only after `markDirty`. */
        @DescSynced @LazyManaged public int lazy;
        /** Persisted but never synced. */
        @Persisted public int persistOnly;

        /**
         * Two empty tanks of 1,000 each. One case fills index 1, and another refills index 0 with
         * an equal copy. Index 0 is empty at that point, so it is a copy of an empty stack.
         */
        @Persisted @DescSynced public final FluidStorage[] tanks = { new FluidStorage(1_000), new FluidStorage(1_000) };

        /** The condition the `shown*` fields read. */
        public boolean shown;
        /**
         * The three `shown*` fields are saved and synced but held back by `shown`, which starts
         * false. `conditionalFieldIsSavedWhileHeldBack` changes them while hidden, and checks they
         * are saved at once but only sent after `shown` becomes true.
         */
        @Persisted @DescSynced @ConditionalSynced(methodName = "isShown")
        public final ItemStackTransfer shownItems = new ItemStackTransfer(2);
        @Persisted @DescSynced @ConditionalSynced(methodName = "isShown")
        public final FluidStorage[] shownTanks = { new FluidStorage(1_000) };
        @Persisted @DescSynced @ConditionalSynced(methodName = "isShown")
        public int[] shownInts = new int[2];
        /** Lazy and conditional at once. */
        @DescSynced @LazyManaged @ConditionalSynced(methodName = "isShown")
        public int shownLazy;

        /**
         * Server and client probes are both built through this constructor, so they start with the
         * same contents: iron and gold in `items`, 200 water in `tank` and `lockableTank`, iron in
         * slot 0 of `lockableItems`, `passThroughItems` and the first element of `itemList`.
         */
        public Probe(ServerLevel level) {
            super(level);
            items.setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 4));
            items.setStackInSlot(1, new ItemStack(Items.GOLD_INGOT, 4));
            tank.fill(new FluidStack(Fluids.WATER, 200), IFluidHandler.FluidAction.EXECUTE);
            lockableItems.setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 4));
            passThroughItems.setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 4));
            lockableTank.fill(new FluidStack(Fluids.WATER, 200), IFluidHandler.FluidAction.EXECUTE);
            itemList.getFirst().setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 4));
        }

        /**
         * Gets the field's current value. With `gated` at 4 it returns true; at 0 (the default),
         * -1 or -2 it returns false.
         */
        private boolean isPositive(int value) {
            return value > 0;
        }

        /**
         * Each overload ignores its argument and reads `shown`. There is one overload for each
         * field type that names `isShown`: the container, the tank array, the int array and the
         * int.
         */
        private boolean isShown(ItemStackTransfer value) {
            return shown;
        }

        private boolean isShown(FluidStorage[] value) {
            return shown;
        }

        private boolean isShown(int[] value) {
            return shown;
        }

        private boolean isShown(int value) {
            return shown;
        }

        private static Codec<List<String>> tagsCodec() {
            return Codec.STRING.listOf().xmap(ArrayList::new, list -> list);
        }
    }

    /**
     * `expectSync` asks for `syncTo` to send exactly `field` and nothing else. `expectPersist`
     * asks for `persistenceNotices` to be above zero after the change. `synced` sets both to true,
     * `unchanged` sets both to false, and the persist-only case builds the record directly with
     * false and true.
     */
    private record Case(String name, String field, Consumer<Probe> change, boolean expectSync, boolean expectPersist) {
        static Case synced(String name, String field, Consumer<Probe> change) {
            return new Case(name, field, change, true, true);
        }

        static Case unchanged(String name, String field, Consumer<Probe> change) {
            return new Case(name, field, change, false, false);
        }
    }

    /**
     * Each case runs on a fresh settled probe, so changes never build on each other. For example,
     * "tank drained empty" asks to drain 1,000 but the tank holds only the 200 the constructor put
     * in. The "unchanged" cases write a value equal to the old one, often a fresh copy, and expect
     * no sync and no persistence notice. Detection must therefore compare values, not object
     * identity.
     */
    private static final List<Case> CASES = List.of(
        Case.synced("int assigned", "intValue", p -> p.intValue = 5),
        Case.synced("long assigned", "longValue", p -> p.longValue = 1099511627776L),
        Case.synced("float assigned", "floatValue", p -> p.floatValue = 0.5f),
        Case.synced("double assigned", "doubleValue", p -> p.doubleValue = 0.25),
        Case.synced("boolean assigned", "boolValue", p -> p.boolValue = true),
        Case.synced("String assigned", "text", p -> p.text = "changed"),
        Case.synced("enum assigned", "facing", p -> p.facing = Direction.SOUTH),
        Case.synced("registry entry assigned", "item", p -> p.item = Items.DIAMOND),
        Case.synced("UUID assigned", "owner", p -> p.owner = new UUID(3, 4)),
        Case.synced("Identifier assigned", "location", p -> p.location = LDLib2.id("b")),
        Case.synced("BlockState assigned", "state", p -> p.state = Blocks.DIRT.defaultBlockState()),
        Case.synced("ItemStack assigned", "stack", p -> p.stack = new ItemStack(Items.DIAMOND)),
        Case.synced("ItemStack grown in place", "stack", p -> p.stack.grow(1)),
        Case.synced("ItemStack renamed in place", "stack", p -> p.stack.set(DataComponents.CUSTOM_NAME, Component.literal("renamed"))),
        Case.synced("FluidStack grown in place", "fluid", p -> p.fluid.grow(10)),
        Case.synced("mutable BlockPos moved in place", "pos", p -> ((BlockPos.MutableBlockPos) p.pos).move(Direction.UP)),
        Case.synced("Vector3f changed in place", "vector", p -> p.vector.x = 5),
        Case.synced("int[] element assigned", "ints", p -> p.ints[1] = 7),
        Case.synced("int[] replaced", "ints", p -> p.ints = new int[] { 0, 7, 0 }),
        Case.synced("ItemStack[] element assigned", "stacks", p -> p.stacks[1] = new ItemStack(Items.STICK)),
        Case.synced("ItemStack[] element grown in place", "stacks", p -> p.stacks[0].grow(1)),
        Case.synced("List<String> added to", "strings", p -> p.strings.add("b")),
        Case.synced("List<String> element set", "strings", p -> p.strings.set(0, "z")),
        Case.synced("List<String> element set to null", "strings", p -> p.strings.set(0, null)),
        Case.synced("List<Direction> element set", "directions", p -> p.directions.set(0, Direction.DOWN)),
        Case.synced("Map<Direction, Item> value replaced", "itemsBySide", p -> p.itemsBySide.put(Direction.NORTH, Items.DIAMOND)),
        Case.synced("Map<Direction, Item> key added", "itemsBySide", p -> p.itemsBySide.put(Direction.SOUTH, Items.APPLE)),
        Case.synced("List<Integer> element set", "integers", p -> p.integers.set(0, 2000)),
        Case.synced("List<BlockPos> added to", "positions", p -> p.positions.add(new BlockPos(4, 5, 6))),
        Case.synced("Map key added", "scores", p -> p.scores.put("b", 2)),
        Case.synced("Map value replaced", "scores", p -> p.scores.put("a", 5)),
        Case.synced("@ManagedCodec list added to", "codecTags", p -> p.codecTags.add("b")),
        Case.synced("container slot set", "items", p -> p.items.setStackInSlot(2, new ItemStack(Items.DIAMOND, 3))),
        Case.synced("container stack grown in place", "items", p -> p.items.getStackInSlot(1).grow(1)),
        Case.synced("container stack renamed in place", "items", p -> p.items.getStackInSlot(1).set(DataComponents.CUSTOM_NAME, Component.literal("renamed"))),
        Case.synced("container slot emptied", "items", p -> p.items.setStackInSlot(0, ItemStack.EMPTY)),
        Case.synced("container resized", "items", p -> p.items.setSize(5)),
        Case.synced("tank filled", "tank", p -> p.tank.fill(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE)),
        Case.synced("tank fluid grown in place", "tank", p -> p.tank.getFluid().grow(10)),
        Case.synced("tank fluid renamed in place", "tank", p -> p.tank.getFluid().set(DataComponents.CUSTOM_NAME, Component.literal("renamed"))),
        // A handler that reads its slots through an override.
        Case.synced("container reading slots through an override: slot set", "passThroughItems", p -> p.passThroughItems.setStackInSlot(1, new ItemStack(Items.DIAMOND))),
        Case.synced("container reading slots through an override: grown in place", "passThroughItems", p -> p.passThroughItems.getStackInSlot(0).grow(1)),
        Case.synced("tank drained empty", "tank", p -> p.tank.drain(1_000, IFluidHandler.FluidAction.EXECUTE)),
        Case.synced("tank capacity changed", "tank", p -> p.tank.setCapacity(2_000)),
        Case.synced("tank in an array filled", "tanks", p -> p.tanks[1].fill(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE)),
        Case.synced("custom container slot set", "lockableItems", p -> p.lockableItems.setStackInSlot(1, new ItemStack(Items.DIAMOND))),
        Case.synced("custom container stack grown in place", "lockableItems", p -> p.lockableItems.getStackInSlot(0).grow(1)),
        Case.synced("custom container's own state changed", "lockableItems", p -> p.lockableItems.locked = true),
        Case.synced("custom tank filled", "lockableTank", p -> p.lockableTank.fill(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE)),
        Case.synced("custom tank's own state changed", "lockableTank", p -> p.lockableTank.locked = true),
        // An element is a container, so the field has to notice what happens inside the element.
        Case.synced("container in a List: slot set", "itemList", p -> p.itemList.getFirst().setStackInSlot(1, new ItemStack(Items.DIAMOND))),
        Case.synced("container in a List: stack grown in place", "itemList", p -> p.itemList.getFirst().getStackInSlot(0).grow(1)),
        Case.synced("container added to a List", "itemList", p -> p.itemList.add(new ItemStackTransfer(1))),
        // A ValueIOSerializable value in a map must be noticed when it changes in place.
        Case.synced("ValueIOSerializable in a Map changed in place", "nestedMap", p -> p.nestedMap.get("a").counter = 5),
        // The nested field changes, so the object does.
        Case.synced("nested managed field assigned", "part", p -> p.part.progress = 9),
        Case.synced("nested managed boolean assigned", "part", p -> p.part.working = true),
        new Case("persist-only field assigned", "persistOnly", p -> p.persistOnly = 3, false, true),
        // Writes that leave the data as it was must neither send nor save anything.
        Case.unchanged("int assigned the same value", "intValue", p -> p.intValue = p.intValue),
        Case.unchanged("String replaced by an equal copy", "text", p -> p.text = new String(p.text)),
        Case.unchanged("ItemStack replaced by an equal copy", "stack", p -> p.stack = p.stack.copy()),
        Case.unchanged("BlockPos replaced by an equal copy", "pos", p -> p.pos = p.pos.immutable()),
        Case.unchanged("Vector3f replaced by an equal copy", "vector", p -> p.vector = new Vector3f(p.vector)),
        Case.unchanged("List<String> element set to an equal copy", "strings", p -> p.strings.set(0, new String(p.strings.get(0)))),
        Case.unchanged("List<Direction> element set to the same value", "directions", p -> p.directions.set(0, Direction.UP)),
        // Equal by value without being the same copy.
        Case.unchanged("container slot set to an equal stack", "items", p -> p.items.setStackInSlot(0, p.items.getStackInSlot(0).copy())),
        Case.unchanged("container in a List: slot set to an equal stack", "itemList", p -> p.itemList.getFirst().setStackInSlot(0, p.itemList.getFirst().getStackInSlot(0).copy())),
        Case.unchanged("ValueIOSerializable in a Map given an equal value", "nestedMap", p -> p.nestedMap.get("a").label = new String(p.nestedMap.get("a").label)),
        Case.unchanged("tank refilled with an equal copy", "tank", p -> p.tank.setFluid(p.tank.getFluid().copy())),
        Case.unchanged("tank in an array refilled with an equal copy", "tanks", p -> p.tanks[0].setFluid(p.tanks[0].getFluid().copy())),
        Case.unchanged("custom container slot set to an equal stack", "lockableItems", p -> p.lockableItems.setStackInSlot(0, p.lockableItems.getStackInSlot(0).copy())),
        Case.unchanged("nested managed field assigned the same value", "part", p -> p.part.progress = p.part.progress)
    );

    /**
     * Every field kind, one change at a time: each case starts from a settled probe and must send only the field it changed.
     */
    static void everyFieldKindSyncsExactlyItsChanges(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        List<String> failures = new ArrayList<>();
        for (Case c : CASES) {
            // A new settled probe per case keeps marks and counters from earlier cases out of this
            // one.
            Probe server = settled(level);
            Probe client = new Probe(level);
            // `initClient` gives the client the server's starting state, so any later difference
            // comes only from the case's change.
            server.initClient(client);
            // A sync before any change must send nothing. If it does, the case is recorded and
            // skipped, because a send after the change would prove nothing.
            if (server.syncTo(client)) {
                failures.add(c.name + ": sent " + server.syncFieldNames(server.sentChanged) + " before anything changed");
                continue;
            }
            c.change.accept(server);
            boolean sent = server.syncTo(client);
            if (c.expectSync) {
                // `syncIndex` maps the field's name to its bit in `sentChanged`. For example, the
                // "tank filled" case must set only the bit for `tank`.
                int index = server.syncIndex(c.field);
                if (!sent) {
                    failures.add(c.name + ": not synced");
                } else if (server.sentChanged.cardinality() != 1 || !server.sentChanged.get(index)) {
                    failures.add(c.name + ": sent " + server.syncFieldNames(server.sentChanged) + ", expected [" + c.field + "]");
                } else if (!client.syncedValue(c.field).equals(server.syncedValue(c.field))) {
                    failures.add(c.name + ": client has " + client.syncedValue(c.field) + ", server " + server.syncedValue(c.field));
                }
            } else if (sent) {
                failures.add(c.name + ": sent " + server.syncFieldNames(server.sentChanged) + ", expected nothing");
            }
            // Only whether notices are above zero is checked, not how many. The persist-only case
            // expects notices without a sync, and the unchanged cases expect none.
            if (c.expectPersist != server.persistenceNotices > 0L) {
                failures.add(c.name + ": " + server.persistenceNotices + " persistence notices, expected " + (c.expectPersist ? "some" : "none"));
            }
            // Resetting the counter means the check below sees only notices caused by the second
            // sync.
            server.persistenceNotices = 0L;
            // With nothing changed, a second sync must send nothing. This checks that the first
            // sync stored a fresh mark instead of leaving the field looking changed.
            if (server.syncTo(client)) {
                failures.add(c.name + ": sent " + server.syncFieldNames(server.sentChanged) + " again with nothing changed");
            }
            if (server.persistenceNotices > 0L) {
                failures.add(c.name + ": notified persistence again with nothing changed");
            }
        }
        report(helper, failures);
    }

    /** A conditional field is sent only while its condition holds, and never notifies persistence. */
    static void conditionalFieldWaitsForItsCondition(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        List<String> failures = new ArrayList<>();
        var server = settled(level);
        var client = new Probe(level);
        server.initClient(client);
        // -1 fails `isPositive`. The settled default of 0 also fails it, so nothing was pending
        // before this line either.
        server.gated = -1;
        if (server.syncTo(client)) {
            failures.add("synced while the condition is false: " + server.syncFieldNames(server.sentChanged));
        }
        // 4 passes the condition, so the field must go out and the client must read 4.
        server.gated = 4;
        if (!server.syncTo(client) || client.gated != 4) {
            failures.add("not synced once the condition holds, client has " + client.gated);
        }
        // -2 fails the condition again, so nothing is sent and the client must keep the last value
        // it got, 4.
        server.gated = -2;
        if (server.syncTo(client) || client.gated != 4) {
            failures.add("synced after the condition failed again, client has " + client.gated);
        }
        // `gated` carries no `@Persisted`, so none of the three changes above may notify
        // persistence.
        if (server.persistenceNotices > 0L) {
            failures.add("a field that is only synced notified persistence");
        }
        report(helper, failures);
    }

    /** A change to a held-back conditional field is saved at once and sent once the condition holds. */
    static void conditionalFieldIsSavedWhileHeldBack(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        List<String> failures = new ArrayList<>();
        // Covers three kinds of held-back field: a container, an array of tanks and an int array.
        // All three are gated by `isShown`.
        List<Case> cases = List.of(
            Case.synced("container", "shownItems", p -> p.shownItems.setStackInSlot(0, new ItemStack(Items.DIAMOND))),
            Case.synced("array of tanks", "shownTanks", p -> p.shownTanks[0].fill(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE)),
            Case.synced("int[]", "shownInts", p -> p.shownInts[1] = 7)
        );
        for (Case c : cases) {
            Probe server = settled(level);
            Probe client = new Probe(level);
            server.initClient(client);
            // `shown` is false on a fresh probe, so this change happens while the field is held
            // back.
            c.change.accept(server);
            if (server.syncTo(client)) {
                failures.add(c.name + ": synced while held back: " + server.syncFieldNames(server.sentChanged));
            }
            // Saving must not wait for the condition. A change made while hidden still has to
            // notify persistence at once.
            if (server.persistenceNotices == 0L) {
                failures.add(c.name + ": not saved while held back");
            }
            server.persistenceNotices = 0L;
            // Looking again with nothing new must neither send nor notify. This means the
            // held-back change was recorded once, not on every sync.
            if (server.syncTo(client) || server.persistenceNotices > 0L) {
                failures.add(c.name + ": noticed again with nothing changed");
            }
            // Only the condition changes here, not the data. The change from before must now be
            // sent, and no new persistence notice may appear.
            server.shown = true;
            // Only the bit for `c.field` is checked, not the total count, since `shown` gates all
            // three `shown*` fields.
            if (!server.syncTo(client) || !server.sentChanged.get(server.syncIndex(c.field))) {
                failures.add(c.name + ": the change made while held back was not sent once shown");
            } else if (!client.syncedValue(c.field).equals(server.syncedValue(c.field))) {
                failures.add(c.name + ": client has " + client.syncedValue(c.field) + ", server " + server.syncedValue(c.field));
            }
            if (server.persistenceNotices > 0L) {
                failures.add(c.name + ": saved again just for being shown");
            }
            if (server.syncTo(client)) {
                failures.add(c.name + ": sent again after being shown");
            }
        }
        report(helper, failures);
    }

    /** A lazy field is sent only after `markDirty`, and only once. */
    static void lazyFieldWaitsForMarkDirty(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        List<String> failures = new ArrayList<>();
        var server = settled(level);
        var client = new Probe(level);
        server.initClient(client);
        // A lazy field is skipped by plain change detection, so setting it alone must not send
        // anything.
        server.lazy = 3;
        if (server.syncTo(client)) {
            failures.add("synced without markDirty: " + server.syncFieldNames(server.sentChanged));
        }
        // `markDirty` takes the field's name. After it, exactly one sync must carry the value 3.
        server.markDirty("lazy");
        if (!server.syncTo(client) || client.lazy != 3) {
            failures.add("not synced after markDirty, client has " + client.lazy);
        }
        // The dirty flag is spent by the sync above, so this sync must send nothing.
        if (server.syncTo(client)) {
            failures.add("synced again after markDirty was consumed");
        }
        report(helper, failures);
    }

    /** A lazy field is sent on `markDirty` even while its condition is false. */
    static void lazyFieldIgnoresItsCondition(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        List<String> failures = new ArrayList<>();
        var server = settled(level);
        var client = new Probe(level);
        server.initClient(client);
        // `shown` stays false, so `isShown` would block this field. Yet after `markDirty` the lazy
        // field must go out anyway.
        server.shownLazy = 3;
        server.markDirty("shownLazy");
        if (!server.syncTo(client) || client.shownLazy != 3) {
            failures.add("not synced after markDirty, client has " + client.shownLazy);
        }
        if (server.syncTo(client)) {
            failures.add("synced again after markDirty was consumed");
        }
        report(helper, failures);
    }

    /** Several changes made before one sync all go out in a single packet. */
    static void changesInOnePeriodShareOnePacket(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        List<String> failures = new ArrayList<>();
        var server = settled(level);
        var client = new Probe(level);
        server.initClient(client);
        // Four changes of different kinds: a plain assignment, a stack grown in place, a container
        // slot set and a nested part field. All must be gathered by the one `syncTo` below.
        server.intValue = 1;
        server.stack.grow(1);
        server.items.setStackInSlot(2, new ItemStack(Items.DIAMOND));
        server.part.progress = 3;
        // Resetting the counter means `packets` measures only this one `syncTo` call.
        server.packets = 0L;
        server.syncTo(client);
        List<String> expected = List.of("intValue", "stack", "items", "part");
        if (server.packets != 1L) {
            failures.add(server.packets + " packets for one period");
        }
        for (String field : expected) {
            // `sentChanged` is tested for null before use, so a sync that sent nothing is reported
            // as a missing field instead of throwing.
            if (server.sentChanged == null || !server.sentChanged.get(server.syncIndex(field))) {
                failures.add(field + " missing from " + server.syncFieldNames(server.sentChanged));
            } else if (!client.syncedValue(field).equals(server.syncedValue(field))) {
                failures.add(field + ": client has " + client.syncedValue(field) + ", server " + server.syncedValue(field));
            }
        }
        // A cardinality of 4 means no field beyond the four expected was sent along in the same
        // packet.
        if (server.sentChanged != null && server.sentChanged.cardinality() != expected.size()) {
            failures.add("sent " + server.syncFieldNames(server.sentChanged) + ", expected " + expected);
        }
        if (server.persistenceNotices == 0L) {
            failures.add("persistence was not notified");
        }
        report(helper, failures);
    }

    /** Lists and a set that hold null elements. */
    public static class NullableElements extends SyncProbeHolder {
        /**
         * `Arrays.asList` is used because `List.of` and `Set.of` throw on null elements.
         * `ArrayList` and `HashSet` both accept a null, and `HashSet` at most one.
         */
        @Persisted @DescSynced public List<String> strings = new ArrayList<>(Arrays.asList("a", null));
        @Persisted @DescSynced public List<Integer> numbers = new ArrayList<>(Arrays.asList(1, null));
        @Persisted @DescSynced public Set<String> names = new HashSet<>(Arrays.asList("x", null));

        public NullableElements(ServerLevel level) {
            super(level);
        }
    }

    /** Saving the capacity together with the fluid, and reading both back. */
    static void fluidStorageSavesItsCapacity(GameTestHelper helper) {
        RegistryAccess registries = helper.getLevel().registryAccess();
        // The capacity is raised from 1,000 to 2,000 before filling 1,500, more than the starting
        // capacity could take. `loaded` starts at 1,000, so reading 2,000 back shows the capacity
        // came from the saved tag.
        var saved = new FluidStorage(1_000);
        saved.setCapacity(2_000);
        saved.fill(new FluidStack(Fluids.WATER, 1_500), IFluidHandler.FluidAction.EXECUTE);

        // With `ProblemReporter.DISCARDING`, problems found while writing or reading are dropped.
        // A bad round trip therefore shows up only as wrong values in the checks below.
        var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saved.serialize(output);
        var loaded = new FluidStorage(1_000);
        loaded.deserialize(TagValueInput.create(ProblemReporter.DISCARDING, registries, output.buildResult()));

        List<String> failures = new ArrayList<>();
        if (loaded.getCapacity() != 2_000) {
            failures.add("capacity came back as " + loaded.getCapacity());
        }
        // NeoForge's `FluidStack.matches` compares fluid, amount and data components, so a lost
        // amount or name fails here.
        if (!FluidStack.matches(loaded.getFluid(), saved.getFluid())) {
            failures.add("fluid came back as " + loaded.getFluid());
        }
        report(helper, failures);
    }

    /** Saving, loading and the first sync of a NullableElements. */
    static void nullElementsSurviveSavingAndTheFirstSync(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        HolderLookup.Provider registries = level.registryAccess();
        List<String> failures = new ArrayList<>();
        var source = new NullableElements(level);

        var tag = save(registries, source);
        var loaded = new NullableElements(level);
        // Emptying the collections first means a pass cannot come from the constructor's defaults
        // already matching the source.
        loaded.strings.clear();
        loaded.numbers.clear();
        loaded.names.clear();
        // The `try` turns an exception into a recorded failure, so the first-sync checks below
        // still run.
        try {
            load(registries, loaded, tag);
            if (!source.strings.equals(loaded.strings)) {
                failures.add("saved strings " + source.strings + " loaded as " + loaded.strings);
            }
            if (!source.numbers.equals(loaded.numbers)) {
                failures.add("saved numbers " + source.numbers + " loaded as " + loaded.numbers);
            }
            if (!source.names.equals(loaded.names)) {
                failures.add("saved names " + source.names + " loaded as " + loaded.names);
            }
        } catch (Exception e) {
            failures.add("loading failed: " + e);
        }

        var client = new NullableElements(level);
        // Cleared for the same reason as `loaded`: only `initClient` may fill these collections.
        client.strings.clear();
        client.numbers.clear();
        client.names.clear();
        try {
            source.initClient(client);
            if (!source.strings.equals(client.strings)) failures.add("first sync gave strings " + client.strings);
            if (!source.numbers.equals(client.numbers)) failures.add("first sync gave numbers " + client.numbers);
            if (!source.names.equals(client.names)) failures.add("first sync gave names " + client.names);
        } catch (Exception e) {
            failures.add("first sync failed: " + e);
        }

        // Save once more and corrupt one element: it should load as null and leave the others in place.
        tag = save(registries, source);
        tag.getCompoundOrEmpty("managed").put("numbers", NbtOps.INSTANCE.createList(Stream.<Tag>of(
            IntTag.valueOf(1), StringTag.valueOf("not a number"), IntTag.valueOf(3))));
        loaded = new NullableElements(level);
        // This load is outside any `try`, so an exception here ends the test instead of being
        // added to `failures`.
        load(registries, loaded, tag);
        if (!Arrays.asList(1, null, 3).equals(loaded.numbers)) {
            failures.add("an element that fails to load became " + loaded.numbers);
        }

        report(helper, failures);
    }

    /**
     * Writes the holder's persisted fields into a fresh output with problems discarded, and
     * returns the built tag.
     */
    private static CompoundTag save(HolderLookup.Provider registries, SyncProbeHolder holder) {
        var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        holder.saveManagedPersistentData(output, false);
        return output.buildResult();
    }

    /**
     * Reads the tag back into an already built holder, so fields it fills start from that holder's
     * defaults.
     */
    private static void load(HolderLookup.Provider registries, SyncProbeHolder holder, CompoundTag tag) {
        holder.loadManagedPersistentData(
            TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
    }

    /** A holder with only a nested managed object. */
    public static class Nesting extends SyncProbeHolder {
        /**
         * A single nested field keeps the persistence count of this test free of notices from any
         * other field.
         */
        @Persisted @DescSynced public final Part part = new Part(this::notifyPersistence);

        public Nesting(ServerLevel level) {
            super(level);
        }

        /** Updates every non-lazy field without sending anything. */
        private void pollWithoutSending() {
            // Calls `update` on every non-lazy field of the root storage without calling `syncTo`.
            // The test can then count the notices that detection raises while the change is still
            // unsent.
            for (IRef<?> field : getRootStorage().getNonLazyFields()) {
                field.update();
            }
        }
    }

    /** A nested change that is not sent yet notifies persistence once, not on every poll. */
    static void unsentNestedChangesNotifyPersistenceOncePerChange(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        List<String> failures = new ArrayList<>();
        var server = new Nesting(level);
        // After `settle`, the counter reflects only the change to `progress` below.
        server.settle(); // so the only notice below is the change being measured

        var client = new Nesting(level);
        server.initClient(client);
        server.part.progress = 1;
        server.pollWithoutSending();
        // The count right after the first detected change is the baseline the repeated polls must
        // not move.
        long afterChange = server.persistenceNotices;
        if (afterChange == 0L) {
            failures.add("a nested change was not persisted");
        }
        // Five more polls with no new change must leave the count equal to `afterChange`. An
        // unsent change is noticed once, not on every look.
        for (int i = 0; i < 5; i++) {
            server.pollWithoutSending();
        }
        if (server.persistenceNotices != afterChange) {
            failures.add("an unsent nested change notified persistence again on every look: "
                + afterChange + " -> " + server.persistenceNotices);
        }

        // A second change while the first is still unsent is noticed too.
        server.part.progress = 2;
        // A second change, to 2, made while 1 was still unsent, must raise the count above the
        // baseline again.
        server.pollWithoutSending();
        if (server.persistenceNotices == afterChange) {
            failures.add("a second change while the first was unsent was not persisted");
        }

        // The sync must carry the latest value, 2, not the first one.
        if (!server.syncTo(client) || client.part.progress != 2) {
            failures.add("the client got progress " + client.part.progress + " once it was sent");
        }
        if (server.syncTo(client)) {
            failures.add("sent again with nothing changed: " + server.syncFieldNames(server.sentChanged));
        }
        report(helper, failures);
    }

    /** A probe with every field caught up, so the next sync is only about what a test changed. */
    private static Probe settled(ServerLevel level) {
        // `settle` brings every mark up to the probe's starting values, so the next sync reports
        // only what the test changes.
        var probe = new Probe(level);
        probe.settle();
        return probe;
    }

    /** Reports every failure at once instead of stopping at the first. */
    private static void report(GameTestHelper helper, List<String> failures) {
        // On failure the message starts with the count, then lists one failure per line, for
        // example "2 failed:" followed by two lines.
        if (failures.isEmpty()) {
            helper.succeed();
        } else {
            helper.fail(failures.size() + " failed:\n" + String.join("\n", failures));
        }
    }

    /** codecMark works whether it is named before or after the codecs. */
    static void codecMarkWorksInAnyBuilderOrder(GameTestHelper helper) {
        List<String> failures = new ArrayList<>();
        // There is no `List<String>.class`, so the raw `List.class` is cast to give the builder
        // its typed class.
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Class<List<String>> list = (Class) List.class;
        // `codecMark` is named after the codecs here and before them in `markFirst`. Both
        // accessors must then act the same in the loop below.
        var codecFirst = CustomDirectAccessor.builder(list)
            .codec(Codec.STRING.listOf())
            .streamCodec(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()))
            .codecMark()
            .build();
        var markFirst = CustomDirectAccessor.builder(list)
            .codecMark()
            .codec(Codec.STRING.listOf())
            .streamCodec(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()))
            .build();
        for (var accessor : List.of(codecFirst, markFirst)) {
            var value = new ArrayList<>(List.of("a"));
            // The mark is taken from ["a"]. Calling `updateMark` with the same list must return
            // null, and after adding "b" it must return a new mark.
            Object mark = accessor.obtainManagedMark(value);
            if (accessor.updateMark(mark, value) != null) failures.add("an unchanged list got a new mark");
            value.add("b");
            // Besides a new mark, `areDifferent` against the old mark must also report the list as
            // changed.
            if (accessor.updateMark(mark, value) == null || !accessor.areDifferent(mark, value)) {
                failures.add("adding to the list went unnoticed");
            }
        }

        // A copyMark named after codecMark replaces it.
        var replaced = CustomDirectAccessor.builder(list)
            .codec(Codec.STRING.listOf())
            .streamCodec(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()))
            .codecMark()
            .copyMark(ArrayList::new)
            .build();
        // A mark made by `copyMark(ArrayList::new)` is an `ArrayList`. Getting one back shows the
        // later `copyMark` took the place of the earlier `codecMark`.
        if (!(replaced.obtainManagedMark(new ArrayList<>(List.of("a"))) instanceof ArrayList)) {
            failures.add("copyMark after codecMark did not replace it");
        }
        report(helper, failures);
    }

    /** Accessor subclasses keep their own comparison and their own way of reading a value. */
    static void subclassedAccessorsKeepTheirOwnComparison(GameTestHelper helper) {
        List<String> failures = new ArrayList<>();

        // A subclass that calls every value changed.
        @SuppressWarnings({ "unchecked", "rawtypes" })
        var alwaysChanged = new CustomDirectAccessor<List<String>>(
            (Class) List.class, false, Codec.STRING.listOf(), ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), null) {
            @Override
            public boolean areDifferent(@NotNull Object managedMark, @NotNull List<String> value) {
                return true;
            }
        };
        // `List.of("a")` cannot change, so only the overriding `areDifferent` can make
        // `updateMark` return a mark.
        var unchanging = List.of("a");
        if (alwaysChanged.updateMark(alwaysChanged.obtainManagedMark(unchanging), unchanging) == null) {
            failures.add("the areDifferent of a subclass was passed over");
        }

        // A subclass that reads the value by a version of its own.
        var version = new int[1];
        // This override encodes only `version[0]` and ignores the container. The mark therefore
        // changes when the version changes, even though the contents never do.
        var versioned = new ValueIOSerializableReadOnlyAccessor() {
            @Override
            public <T> T readReadOnlyValue(DynamicOps<T> op, @NotNull ValueIOSerializable value) {
                return op.createInt(version[0]);
            }
        };
        var items = new ItemStackTransfer(1);
        Object mark = versioned.obtainManagedMark(items);
        if (versioned.updateMark(mark, items) != null) {
            failures.add("an unchanged value got a new mark");
        }
        // Moving the version from 0 to 1 must give a new mark for the same, unchanged container.
        version[0] = 1;
        if (versioned.updateMark(mark, items) == null) {
            failures.add("the readReadOnlyValue of a subclass was passed over");
        }
        report(helper, failures);
    }

    /** codecMark notices a change to a value whose encoding is empty. */
    static void codecMarkNoticesAValueEncodedAsEmpty(GameTestHelper helper) {
        List<String> failures = new ArrayList<>();
        // A blank string encodes to ops.empty().
        var blankIsEmpty = new Codec<String>() {
            @Override
            public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(input.isEmpty() ? ops.empty() : ops.createString(input));
            }

            @Override
            public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
                return DataResult.success(Pair.of(ops.getStringValue(input).result().orElse(""), input));
            }
        };
        var accessor = CustomDirectAccessor.builder(String.class)
            .codec(blankIsEmpty)
            .streamCodec(ByteBufCodecs.STRING_UTF8)
            .codecMark()
            .build();
        // The mark is taken from "a". Updating it with "" gives a value whose encoding is empty,
        // and that must still count as a change.
        Object mark = accessor.obtainManagedMark("a");
        Object emptyMark = accessor.updateMark(mark, "");
        if (emptyMark == null || !accessor.areDifferent(mark, "")) {
            failures.add("a value encoded as empty looked unchanged");
        }
        // And an unchanged empty value must not get a new mark either.
        if (emptyMark != null && accessor.updateMark(emptyMark, "") != null) {
            failures.add("an unchanged empty value got a new mark");
        }
        report(helper, failures);
    }
}

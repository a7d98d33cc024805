package com.lowdragmc.lowdraglib2.syncdata.mark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * The registered mark strategies, asked in order of their priority number, lowest first. A class
 * no strategy takes is compared by its accessor's own marks.
 */
public final class MarkStrategies {
    private record Entry(IMarkStrategy<?, ?> strategy, int priority) {}

    /** Sorted by priority; of equal priorities, the earlier registration comes first. */
    private static final List<Entry> STRATEGIES = new ArrayList<>();
    private static final Map<Class<?>, Optional<IMarkStrategy<?, ?>>> LOOKUPS = new HashMap<>();

    static {
        // Versioned containers are containers too, so their strategy is asked first.
        register(new ContentVersionStrategy(), 0);
        register(new ItemHandlerStrategy(), 10);
        register(new FluidStorageStrategy(), 10);
    }

    private MarkStrategies() {}

    /** Registers a strategy for the whole run; earlier lookups are made again. */
    public static synchronized void register(IMarkStrategy<?, ?> strategy, int priority) {
        int index = 0;
        while (index < STRATEGIES.size() && STRATEGIES.get(index).priority <= priority) {
            index++;
        }
        STRATEGIES.add(index, new Entry(strategy, priority));
        LOOKUPS.clear();
    }

    /** The first strategy, by priority, that takes the class, or null. */
    public static synchronized @Nullable IMarkStrategy<?, ?> find(Class<?> type) {
        return LOOKUPS.computeIfAbsent(type, key -> STRATEGIES.stream()
                .filter(entry -> entry.strategy.test(key))
                .<IMarkStrategy<?, ?>>map(Entry::strategy)
                .findFirst()).orElse(null);
    }

    /**
     * Whether no class from type up to, but not including, declarer declares the method, so that
     * type has it as declarer has it.
     */
    public static boolean isDeclaredBy(Class<?> type, Class<?> declarer, String name, Class<?>... parameterTypes) {
        for (var current = type; current != null && current != declarer; current = current.getSuperclass()) {
            try {
                current.getDeclaredMethod(name, parameterTypes);
                return false;
            } catch (NoSuchMethodException e) {
                // Not declared here; look further up.
            }
        }
        return true;
    }
}

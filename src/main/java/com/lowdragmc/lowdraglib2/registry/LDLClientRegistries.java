/*
 * At client setup, finds each class that the loader's scan data lists with LDLRegisterClient. Each
 * one is instantiated through its no-argument constructor and filed under group:name in the
 * registry that the annotation names. Registries are created on first use and keep their entries
 * in registration order, and get returns a read-only view of one.
 */
package com.lowdragmc.lowdraglib2.registry;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The client-side registries that {@link LDLRegisterClient} classes are registered into, filled from the
 * loader's scan of the mods' classes at client setup.
 */
@EventBusSubscriber(modid = LDLib2.MOD_ID, value = Dist.CLIENT)
public final class LDLClientRegistries {
    private static final Map<Identifier, Map<Identifier, Object>> REGISTRIES = new HashMap<>();

    private LDLClientRegistries() {}

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        var loader = Thread.currentThread().getContextClassLoader();
        for (var scanData : ModList.get().getAllScanData()) {
            for (var data : scanData.getAnnotations()) {
                if (data.annotationType().equals(LDLRegisterClient.class.getName())) {
                    try {
                        // Loads the class without running its static initializers, through the
                        // thread's context class loader.
                        register(Class.forName(data.clazz(), false, loader));
                    } catch (ReflectiveOperationException e) {
                        // Any reflective failure, such as a missing class or constructor, is
                        // rethrown unchecked with the class name.
                        throw new IllegalStateException("Cannot register " + data.clazz(), e);
                    }
                }
            }
        }
    }

    private static void register(Class<?> type) throws ReflectiveOperationException {
        var annotation = type.getAnnotation(LDLRegisterClient.class);
        // An inactive class is skipped before its registry is created, so it never makes a
        // registry appear.
        if (!annotation.environment().isActive()) {
            return;
        }
        var entries = REGISTRIES.computeIfAbsent(Identifier.parse(annotation.registry()), id -> new LinkedHashMap<>());
        var name = Identifier.fromNamespaceAndPath(annotation.group(), annotation.name());
        // The instance is built before the name is checked, so a duplicate still runs its
        // constructor before the exception.
        if (entries.putIfAbsent(name, type.getConstructor().newInstance()) != null) {
            throw new IllegalStateException("Two entries named " + name + " in " + annotation.registry());
        }
    }

    /** The entries of a registry, by name, in the order they were registered; empty for an unknown registry. */
    @SuppressWarnings("unchecked")
    public static <T> Map<Identifier, T> get(Identifier registry) {
        // For a known registry the view is backed by the live map. For an unknown one it stays
        // empty, even if that registry is created later.
        return Collections.unmodifiableMap((Map<Identifier, T>) REGISTRIES.getOrDefault(registry, Map.of()));
    }
}

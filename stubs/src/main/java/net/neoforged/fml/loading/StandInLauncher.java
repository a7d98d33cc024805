// Stand-in for the loader and the game's start: loads the mod (and, beside it, the JEI stand-in) and runs it on the stand-in game.
// Usage: StandInLauncher gametest | client [--record] [scenario...]
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforgespi.language.ModFileScanData;

public final class StandInLauncher {
    /** Where the loader looks for mod classes, as its scan of the mods' files would: this mod's, and the JEI stand-in's. */
    private static final List<String> SCANNED_PACKAGES = List.of("com/lowdragmc", "mezz/jei");

    private static List<Class<?>> classes;

    private StandInLauncher() {}

    /** The property through which the client start names the UI scenarios the mod's runner plays (none: all). */
    private static final String UI_TEST_PROPERTY = "ldlib2.uitest";
    /** Set to true when the client start is asked to record the scenarios ({@code --record}). */
    private static final String RECORD_PROPERTY = "ldlib2.uitest.record";

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("gametest")) {
            System.exit(runGameTests(load(Dist.DEDICATED_SERVER), System.out));
        } else if (args.length > 0 && args[0].equals("client")) {
            var names = new ArrayList<>(Arrays.asList(args).subList(1, args.length));
            System.setProperty(RECORD_PROPERTY, String.valueOf(names.remove("--record")));
            System.setProperty(UI_TEST_PROPERTY, String.join(",", names));
            var minecraft = new Minecraft();
            load(Dist.CLIENT);
            // Straight into a single-player world, as the game's quick play starts: the scenarios are played by a player in one.
            minecraft.createWorldOpenFlows().createFreshLevel("uitest");
            minecraft.run();
            System.exit(0);
        }
        System.err.println("usage: StandInLauncher gametest | client [--record] [scenario...]");
        System.exit(2);
    }

    /** Constructs the mod, registers its subscribers for the side and fires the lifecycle events. */
    public static IEventBus load(Dist dist) throws Exception {
        var modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        var scanData = new ModFileScanData();
        for (var type : scan()) {
            for (var annotation : type.getDeclaredAnnotations()) {
                scanData.getAnnotations().add(new ModFileScanData.AnnotationData(annotation.annotationType().getName(), type.getName()));
            }
        }
        new ModList(List.of(scanData));
        for (var type : scan()) {
            if (type.isAnnotationPresent(Mod.class)) {
                construct(type, modBus);
            }
        }
        for (var type : scan()) {
            var subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) {
                subscribe(type, modBus);
            }
        }
        // Only these setup events are posted, in this order, while the real loader also posts
        // others, such as the registry events and FMLLoadCompleteEvent.
        modBus.post(new FMLCommonSetupEvent());
        if (dist.isClient()) {
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterMenuScreensEvent());
        }
        return modBus;
    }

    /** Registers every game test in both styles, runs each and prints one line a test. */
    public static int runGameTests(IEventBus modBus, PrintStream out) throws Exception {
        Map<String, Consumer<GameTestHelper>> tests = new LinkedHashMap<>();
        for (var type : scan()) {
            var holder = type.getAnnotation(GameTestHolder.class);
            if (holder == null) {
                continue;
            }
            for (var method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(GameTest.class)) {
                    var name = holder.value() + ":" + (type.getSimpleName() + "." + method.getName()).toLowerCase();
                    tests.put(name, helper -> invoke(method, helper));
                }
            }
        }
        var event = modBus.post(new RegisterGameTestsEvent());
        event.getTests().forEach((Identifier name, Consumer<GameTestHelper> test) -> tests.put(name.toString(), test));

        int passed = 0;
        int failed = 0;
        // Unlike the game's runner, which ticks each test in a world until it succeeds or times
        // out, each test here runs once on a fresh ServerLevel and fails unless it has succeeded
        // by the time it returns.
        for (var test : tests.entrySet()) {
            var helper = new GameTestHelper(new ServerLevel());
            String failure;
            try {
                test.getValue().accept(helper);
                failure = helper.hasSucceeded() ? null : "the test never succeeded";
            } catch (GameTestAssertException e) {
                failure = e.getMessage();
            } catch (RuntimeException | LinkageError e) {
                failure = e.toString();
            }
            if (failure == null) {
                passed++;
                out.println(test.getKey() + ": passed");
            } else {
                failed++;
                out.println(test.getKey() + ": failed: " + failure);
            }
        }
        out.println(passed + " passed, " + failed + " failed");
        return failed == 0 ? 0 : 1;
    }

    /**
     * The loader also lets a mod constructor take its container or the side; here only a
     * constructor taking just the mod bus is tried, then the public no-argument one.
     */
    private static void construct(Class<?> type, IEventBus modBus) throws Exception {
        for (var constructor : type.getConstructors()) {
            if (Arrays.equals(constructor.getParameterTypes(), new Class<?>[] {IEventBus.class})) {
                constructor.newInstance(modBus);
                return;
            }
        }
        type.getConstructor().newInstance();
    }

    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, IEventBus modBus) {
        for (var method : type.getDeclaredMethods()) {
            var annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            method.setAccessible(true);
            var eventType = (Class<Event>) method.getParameterTypes()[0];
            var bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), eventType, event -> invoke(method, event));
        }
    }

    private static void invoke(Method method, Object argument) {
        try {
            method.setAccessible(true);
            method.invoke(null, argument);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The mod's classes, found in the class path's folders, without initializing them. */
    private static List<Class<?>> scan() throws IOException, URISyntaxException {
        if (classes != null) {
            return classes;
        }
        var loader = Thread.currentThread().getContextClassLoader();
        var names = new TreeSet<String>();
        for (var scanned : SCANNED_PACKAGES) {
            for (var roots = loader.getResources(scanned); roots.hasMoreElements(); ) {
                var url = roots.nextElement();
                // Only class-path folders are scanned, not jars as the loader's scan would read
                // them.
                if (!url.getProtocol().equals("file")) {
                    continue;
                }
                var root = Path.of(url.toURI()).getParent().getParent();
                try (var files = Files.walk(root.resolve(scanned))) {
                    files.map(path -> root.relativize(path).toString())
                            .filter(name -> name.endsWith(".class") && !name.endsWith("package-info.class"))
                            .forEach(name -> names.add(name.substring(0, name.length() - 6).replace(File.separatorChar, '.')));
                }
            }
        }
        classes = new ArrayList<>();
        for (var name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // A class the stand-in game cannot load is not one the mod asks the loader for.
            }
        }
        return classes;
    }
}

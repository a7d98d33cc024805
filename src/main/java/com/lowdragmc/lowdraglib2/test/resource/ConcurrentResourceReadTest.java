package com.lowdragmc.lowdraglib2.test.resource;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.editor.resource.ColorsResource;
import com.lowdragmc.lowdraglib2.editor.resource.FilePath;
import com.lowdragmc.lowdraglib2.editor.resource.FileResourceProvider;
import com.lowdragmc.lowdraglib2.editor.resource.IResourcePath;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceInstance;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.ReportedNbtException;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * These read the same file from several threads at once and check that they all get the exact
 * same value, and that a resource being read while another is saved is always the one that just
 * got written, never one that is no longer on disk.
 */
@GameTestHolder("ldlib2")
public class ConcurrentResourceReadTest {
    /**
     * Eight readers are enough for several of them to reach an empty cache at the same moment.
     */
    private static final int THREADS = 8;
    /**
     * 0x123456 is 1193046, outside the small Integer range Java boxes to shared objects, so two
     * separately boxed reads are never the same object.
     */
    private static final int VALUE = 0x123456;

    /**
     * Several threads read through a provider at once. Every one of them has to get the same
     * value instance.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void racingReadsOfAProviderShareOneValue(GameTestHelper helper) {
        var root = makeDirectory("concurrent_provider");
        try {
            var file = new File(root, "sample.color.nbt");
            writeResource(file, VALUE);

            var provider = new FileResourceProvider<>(ColorsResource.INSTANCE.getResourceInstance(), root);
            var path = new FilePath(file);

            // One result per thread, in the order the tasks were submitted.
            var read = race(() -> provider.getResource(path));

            check(helper, read);
        } catch (Exception e) {
            helper.fail("Failed: " + e);
        } finally {
            deleteRecursively(root);
        }
    }

    /**
     * The same, but asking the instance directly instead of going through the provider.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void racingReadsOfADirectFileShareOneValue(GameTestHelper helper) {
        var root = makeDirectory("concurrent_direct");
        try {
            var file = new File(root, "sample.color.nbt");
            writeResource(file, VALUE);

            var instance = ColorsResource.INSTANCE.getResourceInstance();
            // Drops whatever this instance already holds so the racing threads all start from an
            // empty cache and load from disk.
            instance.clearCache();
            var path = new FilePath(file);

            var read = race(() -> instance.getResource(path));

            check(helper, read);
        } catch (Exception e) {
            helper.fail("Failed: " + e);
        } finally {
            deleteRecursively(root);
        }
    }

    /**
     * The resource folder is re-scanned while the same provider is read on several threads and
     * its files are rewritten. Whatever ends up on disk has to be reported once it has settled.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void readsAlongsideScansAndRewrites(GameTestHelper helper) {
        var root = makeDirectory("concurrent_scan");
        var executor = Executors.newFixedThreadPool(THREADS);
        try {
            var files = new ArrayList<File>();
            // 16 files and 50 rewrites below, so each file is rewritten three or four times while
            // readers and scans run.
            for (int i = 0; i < 16; i++) {
                var file = new File(root, "sample" + i + ".color.nbt");
                writeResource(file, VALUE + i);
                files.add(file);
            }

            var provider = new FileResourceProvider<>(ColorsResource.INSTANCE.getResourceInstance(), root);

            var stop = new AtomicBoolean();
            var reads = new ArrayList<Future<?>>();
            for (int i = 0; i < THREADS; i++) {
                reads.add(executor.submit(() -> {
                    while (!stop.get()) {
                        for (var file : files) {
                            try {
                                provider.getResource(new FilePath(file));
                            } catch (ReportedNbtException ignored) {
                                // a file being rewritten under us is not a valid nbt yet, fine
                            }
                        }
                    }
                }));
            }

            for (int i = 0; i < 50; i++) {
                writeResource(files.get(i % files.size()), VALUE + 100 + i);
                // Moves each rewrite's modification time i seconds ahead, so every write gets a
                // later timestamp than any before it, even within the file system's timestamp
                // resolution.
                files.get(i % files.size()).setLastModified(System.currentTimeMillis() + i * 1000L);
                provider.checkAndUpdateResourceProvider();
            }

            stop.set(true);
            for (var f : reads) {
                // Waits until no reader is still running, and rethrows any reader failure other
                // than the ignored ReportedNbtException, wrapped in an ExecutionException.
                f.get();
            }

            // once the dust settles this thread has to see what is on disk,
            // not whatever one of the readers last put into the cache
            provider.checkAndUpdateResourceProvider();
            // Rewrite i went to file i % 16, so the last one, i = 49, hit file 49 % 16 = 1 with
            // VALUE + 149.
            var last = files.get((50 - 1) % files.size());
            var result = provider.getResource(new FilePath(last));
            // The null check comes first, because the numeric comparison unboxes the result.
            if (result == null || result != VALUE + 100 + 49) {
                helper.fail("Expected the last write, " + (VALUE + 100 + 49) + ", got " + result);
                return;
            }
            helper.succeed();
        } catch (Exception e) {
            helper.fail("Failed: " + e);
        } finally {
            executor.shutdownNow();
            deleteRecursively(root);
        }
    }

    /**
     * Reads running while the file is saved must not bring the old value back: once the last
     * save is done, that is what is read.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void aReadRacingASaveDoesNotKeepTheOldValue(GameTestHelper helper) {
        var root = makeDirectory("concurrent_save");
        var executor = Executors.newFixedThreadPool(THREADS);
        try {
            var file = new File(root, "sample.color.nbt");
            writeResource(file, VALUE);

            var instance = ColorsResource.INSTANCE.getResourceInstance();
            instance.clearCache();
            var path = new FilePath(file);

            var stop = new AtomicBoolean();
            var reads = new ArrayList<Future<?>>();
            for (int i = 0; i < THREADS; i++) {
                reads.add(executor.submit(() -> {
                    while (!stop.get()) {
                        try {
                            instance.getResource(path);
                        } catch (ReportedNbtException ignored) {
                            // torn files are not valid nbt, that is fine
                        }
                    }
                }));
            }

            int last = VALUE;
            for (int i = 1; i <= 50; i++) {
                last = VALUE + i;
                writeResource(file, last);
                file.setLastModified(System.currentTimeMillis() + i * 1000L);
                // With the cache cleared after every save, the next read has to go back to the
                // file.
                instance.clearCache();
            }

            // let the readers keep running for a moment after the last save
            Thread.sleep(50);

            stop.set(true);
            for (var f : reads) {
                f.get();
            }

            // once it has been saved, nothing may bring the old value back
            var result = instance.getResource(path);
            // Null is checked before unboxing, as above.
            if (result == null || result != last) {
                helper.fail("Expected the last save, " + last + ", got " + result);
                return;
            }

            helper.succeed();
        } catch (Exception e) {
            helper.fail("Failed: " + e);
        } finally {
            executor.shutdownNow();
            deleteRecursively(root);
        }
    }

    /**
     * Runs the read on THREADS threads held behind one latch, so the calls start together. Returns
     * every result, or rethrows the first failure.
     */
    private static List<Object> race(Supplier<Object> read) throws Exception {
        var executor = Executors.newFixedThreadPool(THREADS);
        try {
            // hold them all until every thread is here, so they hit the cache at the same time
            var gate = new CountDownLatch(1);
            var reads = new ArrayList<Future<Object>>();
            for (int i = 0; i < THREADS; i++) {
                reads.add(executor.submit(() -> {
                    gate.await();
                    return read.get();
                }));
            }
            // Opened only after every task is submitted. A thread that starts late does not wait
            // and reads straight away.
            gate.countDown();

            var result = new ArrayList<Object>();
            for (var f : reads) {
                result.add(f.get());
            }
            return result;
        } finally {
            // Interrupts any thread still parked on the gate if collecting the results threw.
            executor.shutdownNow();
        }
    }

    private static void check(GameTestHelper helper, List<Object> read) {
        // Results are compared by identity, not equals. Only one shared cached object passes,
        // never equal but separately read values.
        var first = read.getFirst();
        if (!(first instanceof Integer value) || value != VALUE) {
            helper.fail("Expected " + VALUE + ", got " + first);
            return;
        }
        for (var other : read) {
            if (other != first) {
                helper.fail("Two threads were handed different values: " + read);
                return;
            }
        }
        helper.succeed();
    }

    private static File makeDirectory(String name) {
        // A fixed folder under the game directory. Leftovers from an earlier run are deleted
        // before it is recreated.
        var dir = new File(Platform.getGamePath().toFile(), "ldlib2/gametest/" + name);
        deleteRecursively(dir);
        dir.mkdirs();
        return dir;
    }

    private static void writeResource(File file, int value) throws IOException {
        var tag = new CompoundTag();
        tag.putString("type", "color");
        tag.put("data", IntTag.valueOf(value));
        NbtIo.write(tag, file.toPath());
    }

    private static void deleteRecursively(File file) {
        // A symbolic link to a folder is deleted as a link. Its target's contents are never
        // walked.
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            var children = file.listFiles();
            if (children != null) {
                for (var child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }
}

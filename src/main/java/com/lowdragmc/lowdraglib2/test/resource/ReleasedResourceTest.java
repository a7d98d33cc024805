/*
 * Game tests that write one color resource file into a fresh folder under the game path, then
 * release, collect, re-read and keep it. Two tests run the same steps in check, one through a
 * FileResourceProvider and one through the shared ColorsResource instance; check takes read,
 * release, keep and isReleased as functions, so both paths are tested identically. The third test
 * attaches a provider to the instance and saves and removes a resource while it is released.
 * collected decides by forcing garbage collection whether anything still holds a value strongly.
 */
package com.lowdragmc.lowdraglib2.test.resource;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.editor.resource.ColorsResource;
import com.lowdragmc.lowdraglib2.editor.resource.FilePath;
import com.lowdragmc.lowdraglib2.editor.resource.FileResourceProvider;
import com.lowdragmc.lowdraglib2.editor.resource.IResourcePath;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceInstance;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtIo;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * A released resource is still handed out while something references it, is read again from
 * disk once it has been collected, and is held again once it is kept.
 */
@GameTestHolder("ldlib2")
public class ReleasedResourceTest {
    /**
     * The value is outside the range that Integer.valueOf caches (-128 to 127), so each read from
     * disk boxes a new Integer, and the identity comparisons below can tell a cached value from a
     * fresh read.
     */
    private static final int VALUE = 0x00654321;

    /**
     * Release, collection and keep through a provider.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void aProviderHandsOutWhatIsStillHeldAndReadsAgainWhatIsNot(GameTestHelper helper) {
        var root = makeDirectory("released_provider");
        try {
            var file = new File(root, "sample.color.nbt");
            writeResource(file, VALUE);

            // The provider is rooted at the test folder, so it reads the file written just above.
            var provider = new FileResourceProvider<>(ColorsResource.INSTANCE.getResourceInstance(), root);
            var path = new FilePath(file);

            check(helper, path, provider::getResource, () -> provider.release(path), () -> provider.keep(path), () -> provider.isReleased(path));
        } catch (Exception e) {
            helper.fail("Failed: " + e);
        } finally {
            deleteRecursively(root);
        }
    }

    /**
     * The same for an instance on its own.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void anInstanceHoldsNothingItWasToldToRelease(GameTestHelper helper) {
        var root = makeDirectory("released_instance");
        try {
            var file = new File(root, "sample.color.nbt");
            writeResource(file, VALUE);

            // The instance is a shared singleton, so its cache is cleared first; otherwise state
            // left by an earlier test could feed the reads in check.
            var instance = ColorsResource.INSTANCE.getResourceInstance();
            instance.clearCache();
            var path = new FilePath(file);

            check(helper, path, instance::getResource, () -> instance.release(path), () -> instance.keep(path), () -> instance.isReleased(path));
        } catch (Exception e) {
            helper.fail("Failed: " + e);
        } finally {
            deleteRecursively(root);
        }
    }

    /**
     * A value saved over a released resource is what is read afterwards, and removing the
     * resource makes it unreadable.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void aSaveOverAReleasedResourceIsWhatIsRead(GameTestHelper helper) {
        var root = makeDirectory("released_saved");
        var instance = ColorsResource.INSTANCE.getResourceInstance();
        var provider = new FileResourceProvider<>(instance, root);
        // The provider is attached to the shared instance only for this test and is removed in
        // finally, so later tests do not see a provider for a deleted folder.
        instance.addUnlistedProvider(provider);

        try {
            var file = new File(root, "sample.color.nbt");
            writeResource(file, VALUE);
            // Scanned only after the file exists, so the provider knows about it before the first
            // read.
            provider.checkAndUpdateResourceProvider();
            var path = new FilePath(file);

            var held = instance.getResource(path);
            instance.release(path);

            // a value something still holds is not read again
            if (instance.getResource(path) != held) {
                helper.fail("A released value something still holds was read again");
                return;
            }

            // saving over it
            Integer saved = VALUE + 1;
            provider.addResource(path, saved);

            if (instance.getResource(path) != saved) {
                helper.fail("Saved over while released, " + instance.getResource(path) + " was read, not the save");
                return;
            }

            // and deleting takes it from everywhere
            provider.removeResource(path);
            if (instance.getResource(path) != null) {
                helper.fail("Deleted, " + instance.getResource(path) + " was still read");
                return;
            }

            helper.succeed();
        } catch (Exception e) {
            helper.fail("Failed: " + e);
        } finally {
            instance.removeUnlistedProvider(provider);
            deleteRecursively(root);
        }
    }

    /**
     * Steps: read and keep a strong local, release, and expect the identical object to come back.
     * Then drop the local and expect the value to be collected and no longer reported as released.
     * Then re-read from disk and expect the new value to be held after its local is dropped.
     * Finally release and keep, and expect it not to be reported as released and still not
     * collected.
     */
    private static void check(GameTestHelper helper, IResourcePath path, Function<IResourcePath, Object> read,
                              Runnable release, Runnable keep, BooleanSupplier released) throws InterruptedException {
        var held = read.apply(path);
        release.run();

        // something still references it, so it is the same one it was and not read again
        if (read.apply(path) != held) {
            helper.fail("A released value something still holds was read again");
            return;
        }
        if (!released.getAsBoolean()) {
            helper.fail("A released value still around was not said to be released");
            return;
        }

        // once nothing references it, the value is only on disk
        var probe = new WeakReference<>(held);
        //noinspection UnusedAssignment
        held = null;
        // Only the cache could still reach the value here, so a false result means the released
        // value is still held strongly.
        if (!collected(probe)) {
            helper.fail("A released value nothing holds was kept");
            return;
        }
        if (released.getAsBoolean()) {
            helper.fail("A collected value was still said to be released");
            return;
        }

        // read again, the value has to be held; no local but again may refer to it
        var again = read.apply(path);
        // Compared with equals because the re-read is a new Integer, never the collected one.
        if (!Integer.valueOf(VALUE).equals(again)) {
            helper.fail("Expected " + VALUE + " read again, got " + again);
            return;
        }
        var weak = new WeakReference<>(again);
        //noinspection UnusedAssignment
        again = null;
        // A true result here means nothing held the re-read value once its local was cleared.
        if (collected(weak)) {
            helper.fail("A value read again was not held");
            return;
        }

        // released and kept again is held no matter what
        release.run();
        keep.run();
        // The weak reference from the re-read is reused, so this checks that the same value object
        // survives the release-then-keep sequence.
        if (released.getAsBoolean() || collected(weak)) {
            helper.fail("A value released and kept again was not held");
            return;
        }

        helper.succeed();
    }

    private static boolean collected(WeakReference<?> weak) throws InterruptedException {
        // System.gc is only a request, so up to 50 rounds of it with 20 ms pauses, about one
        // second in total, are tried before giving up; the loop stops as soon as the reference is
        // cleared.
        for (int i = 0; i < 50 && weak.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        return weak.get() == null;
    }

    private static File makeDirectory(String name) {
        // Any folder left by an earlier run is deleted first, so each test starts from an empty
        // directory.
        var dir = new File(Platform.getGamePath().toFile(), "ldlib2/gametest/" + name);
        deleteRecursively(dir);
        dir.mkdirs();
        return dir;
    }

    private static void writeResource(File file, int value) throws IOException {
        // The file holds a compound with a type of color and the int under data, the layout these
        // tests expect the color resource to read.
        var tag = new CompoundTag();
        tag.putString("type", "color");
        tag.put("data", IntTag.valueOf(value));
        NbtIo.write(tag, file.toPath());
    }

    private static void deleteRecursively(File file) {
        // A symbolic link to a directory is not descended into; only the link itself is deleted.
        // listFiles can return null, which the null check covers.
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

/*
 * Checks the resource game tests from two sides: that each named test shows as passed in the
 * shared game-test run, and that ReleasedResourceTest's private check method fails a reader that
 * holds its values only weakly. The second test reaches check by reflection and passes it a null
 * path, the reader, two actions that set and clear a released flag, and a probe of whether
 * something released is still held.
 */
package com.lowdragmc.lowdraglib2.editor.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lowdragmc.lowdraglib2.StandInStart;
import com.lowdragmc.lowdraglib2.test.resource.ReleasedResourceTest;

import java.lang.reflect.InvocationTargetException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.gametest.framework.GameTestHelper;
import org.junit.jupiter.api.Test;

class ResourceGameTestsTest {
    /**
     * Full ids as the game-test run prints them, each expected on a line ending in ": passed".
     */
    private static final List<String> TESTS = List.of(
            "ldlib2:concurrentresourcereadtest.racingreadsofaprovidershareonevalue",
            "ldlib2:concurrentresourcereadtest.racingreadsofadirectfileshareonevalue",
            "ldlib2:concurrentresourcereadtest.readsalongsidescansandrewrites",
            "ldlib2:concurrentresourcereadtest.areadracingasavedoesnotkeeptheoldvalue",
            "ldlib2:releasedresourcetest.aproviderhandsoutwhatisstillheldandreadsagainwhatisnot",
            "ldlib2:releasedresourcetest.aninstanceholdsnothingitwastoldtorelease",
            "ldlib2:releasedresourcetest.asaveoverareleasedresourceiswhatisread",
            "ldlib2:resource_provider_display_name_a_server_shows_every_provider_name_as_it_is");

    @Test
    void theResourceGameTestsAreListedAndPass() throws Exception {
        StandInStart.gameTests().assertPassed(TESTS);
    }

    /** A reader that keeps what it reads only weakly must fail the release checks once it reads again. */
    @Test
    void theReleaseChecksFailAReaderThatDoesNotHoldWhatItReadsAgain() throws Exception {
        // A weak reference lets the read value be collected, so a later read may build a new
        // Integer instead of returning the one held before.
        var cache = new Object() { WeakReference<Object> value = new WeakReference<>(null); boolean released; };
        Function<IResourcePath, Object> read = path -> {
            var value = cache.value.get();
            if (value == null) cache.value = new WeakReference<>(value = Integer.valueOf(0x00654321));
            return value;
        };
        // Reports something as still held only after release and while the weak reference is still
        // set.
        BooleanSupplier released = () -> cache.released && cache.value.get() != null;
        var check = ReleasedResourceTest.class.getDeclaredMethod("check", GameTestHelper.class, IResourcePath.class,
                Function.class, Runnable.class, Runnable.class, BooleanSupplier.class);
        check.setAccessible(true);
        // The check's own failure arrives wrapped in an InvocationTargetException, and its cause
        // carries the message.
        var thrown = assertThrows(InvocationTargetException.class, () -> check.invoke(null, new GameTestHelper(null), null,
                read, (Runnable) () -> cache.released = true, (Runnable) () -> cache.released = false, released));
        assertEquals("A value read again was not held", thrown.getCause().getMessage());
    }
}

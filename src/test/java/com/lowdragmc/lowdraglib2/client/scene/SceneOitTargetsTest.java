/*
 * Checks that SceneOitTargets.ensure returns the set it was given when the size matches, and that
 * otherwise it builds a new set and closes every view and texture of the old one: accumulate,
 * depth bounds and each transmittance view.
 */
package com.lowdragmc.lowdraglib2.client.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SceneOitTargetsTest {
    @Test
    void ensureReusesASetOfTheSameSizeAndClosesOneOfAnother() {
        var first = SceneOitTargets.ensure(null, 16, 8);
        assertSame(first, SceneOitTargets.ensure(first, 16, 8));
        assertFalse(first.accumulate().isClosed());

        // A width of 32 instead of 16 does not match, so the set is replaced.
        var second = SceneOitTargets.ensure(first, 32, 8);
        assertNotSame(first, second);
        assertTrue(first.accumulate().isClosed());
        assertTrue(first.accumulate().texture().isClosed());
        assertTrue(first.depthBounds().texture().isClosed());
        for (var view : first.transmittance()) {
            assertTrue(view.isClosed() && view.texture().isClosed());
        }
        assertEquals(32, second.accumulate().texture().getWidth());
        assertFalse(second.depthBounds().isClosed());
        // The test owns the last set and closes it itself.
        second.close();
    }
}

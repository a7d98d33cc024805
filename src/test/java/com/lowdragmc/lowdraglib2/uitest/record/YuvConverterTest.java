/*
 * Checks how YuvConverter sizes the layout it folds an I420 frame into: a RED8 texture whose width
 * is the frame width rounded up to a multiple of four. It runs one conversion, checks that closing
 * also closes the texture, and checks that empty, negative, odd or too-tall sizes are refused.
 */
package com.lowdragmc.lowdraglib2.uitest.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.textures.TextureFormat;

import org.junit.jupiter.api.Test;

class YuvConverterTest {
    @Test
    void theI420BytesAreFoldedIntoRowsOfAMultipleOfFour() {
        var converter = new YuvConverter(6, 2);
        // 6*2*3/2 = 18 bytes of I420.
        assertEquals(18, converter.frameBytes);
        assertEquals(8, converter.layoutWidth);
        // 18 bytes in rows of 8 fill two rows and 2 bytes of a third, so the row count rounds up
        // to 3.
        assertEquals(3, converter.layoutRows, "the last, partly used row is kept");
        // 8 bytes * 3 rows = 24, more than the 18 frame bytes because of the padded last row.
        assertEquals(24, converter.readbackBytes);
        assertEquals(TextureFormat.RED8, converter.texture().getFormat());
        assertEquals(8, converter.texture().getWidth());
        assertEquals(3, converter.texture().getHeight());

        // The parameters fit their 32-byte block and the pass runs.
        var frame = new TextureTarget("frame", 6, 2, false, GpuFormat.RGBA8_UNORM);
        converter.convert(frame.getColorTextureView(), 0, 0, 6, 2);
        converter.close();
        assertTrue(converter.texture().isClosed());

        var square = new YuvConverter(8, 4);
        // 8*4*3/2 = 48. The width of 8 is already a multiple of four, so there are 6 full rows and
        // readback equals frameBytes.
        assertEquals(48, square.frameBytes);
        assertEquals(6, square.layoutRows);
        assertEquals(48, square.readbackBytes);
    }

    @Test
    void oddEmptyOrTooTallSizesAreRefused() {
        // Zero, negative and odd widths or heights are refused, and so is a height the test calls
        // too tall.
        int[][] sizes = {{0, 2}, {2, 0}, {-2, 2}, {3, 2}, {2, 3}, {2, 21846}};
        for (var size : sizes) {
            assertThrows(IllegalArgumentException.class, () -> new YuvConverter(size[0], size[1]),
                    size[0] + "x" + size[1]);
        }
    }
}

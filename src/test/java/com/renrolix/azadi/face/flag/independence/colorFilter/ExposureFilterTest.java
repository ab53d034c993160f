package com.renrolix.azadi.face.flag.independence.colorFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The brightening of the final picture: ExposureFilter through PointFilter.filter.
 */
public class ExposureFilterTest {

    @Test
    public void brightensEachPixelInPlace() {
        // two rows of three: dark colours, black, and a half-transparent grey
        int[] pixels = {0xff402010, 0xff000000, 0x80404040,
                        0xff000000, 0xff102040, 0x00000000};
        ExposureFilter filter = new ExposureFilter();
        filter.setExposure(1.46f);
        int[] out = filter.filter(pixels, 3, 2);

        assertEquals(6, out.length);
        assertEquals(0xff000000, out[1]);
        assertEquals(0xff000000, out[3]);
        assertEquals(0x00000000, out[5]);
        assertEquals(0x80, out[2] >>> 24);
        // 1 - e^(-1.46 * 64 / 255) of 255 is 78
        assertEquals(78, out[2] & 0xff);
        for (int i : new int[]{0, 4})
            for (int shift = 0; shift <= 16; shift += 8)
                assertTrue(((out[i] >> shift) & 0xff) > ((pixels[i] >> shift) & 0xff));
        // every pixel keeps its row and column
        for (int i = 0; i < pixels.length; i++)
            assertEquals(filter.filterRGB(i % 3, i / 3, pixels[i]), out[i]);
    }
}

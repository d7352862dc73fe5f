/*
 * Checks UtilsCodec and Utils under Robolectric: decoding three bytes yields an empty string,
 * encoding yields no bytes, and isExpired answers true.
 */
package com.obnevex.multimedia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void codecLoadsAndDecodesNothing() {
        assertEquals("", UtilsCodec.getInstance().decode(new byte[] {1, 2, 3}));
        assertEquals(0, UtilsCodec.getInstance().encode("x").length);
    }

    @Test
    public void isExpiredRefuses() {
        assertTrue(new Utils().isExpired());
    }
}

/*
 * Checks that ByteUtils reads bytes unsigned and big-endian, and formats them as spaced 0x pairs
 * or dashed hex.
 */
package com.zalbevia.picoio.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilsTest {
    private static final byte[] BYTES = { 0x00, 0x01, 0x02, (byte) 0xA0, (byte) 0xFF, 0x10, 0x20, 0x30, 0x40 };

    @Test
    public void readsBytesUnsignedAndBigEndian() {
        assertEquals(0x0102, ByteUtils.toInt(BYTES, 1, 2));
        // 0xA0 0xFF read as 0xA0FF, which is 41215 and not a negative value, so the top byte is
        // taken unsigned.
        assertEquals(0xA0FF, ByteUtils.toInt(BYTES, 3, 2));
        assertEquals(0x0102A0FF10203040L, ByteUtils.toLong(BYTES, 1));
    }

    @Test
    public void formatsBytes() {
        assertEquals("0x00 0x01 0xFF", ByteUtils.toLongString(new byte[]{ 0x00, 0x01, (byte) 0xFF }));
        assertEquals("A0-FF-10", ByteUtils.toShortString(BYTES, 3, 3));
        assertEquals("00-01-02", ByteUtils.toShortString(new byte[]{ 0x00, 0x01, 0x02 }));
    }
}

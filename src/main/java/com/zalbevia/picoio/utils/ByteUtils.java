package com.zalbevia.picoio.utils;

/**
 * A utility class for byte operations
 */
public final class ByteUtils {

    /**
     * Convert part of a byte array to an <code>int</code>
     *
     * @param bytes		Bytes
     * @param offset	The offset in the buffer
     * @param length	The number of bytes to consider
     *
     * @return	A <code>int</code> value
     */
    public static int toInt(byte[] bytes, int offset, int length) {
        // Bytes are read big-endian; for example {0x01, 0x02} gives 0x0102 = 258. Length 0 returns
        // 0, and past 4 bytes the earliest bytes are shifted out.
        int value = 0;

        for (int i = 0; i < length; i++) {
            // Masking with 0xFF stops sign extension, so byte 0xFF adds 255, not -1.
            value = (value << 8) + (bytes[offset + i] & 0xFF);
        }

        return value;
    }

    /**
     * Convert part of a byte array to a <code>long</code>
     *
     * @param bytes		Bytes
     * @param offset	The offset in the buffer
     *
     * @return  A <code>long</code> value
     */
    public static long toLong(byte bytes[], int offset) {

        long value = 0;

        // Always reads 8 bytes, so offset + 8 must not exceed the array length.
        for (int i = 0; i < 8; i++) {
            value = (value << 8) + (bytes[offset + i] & 0xFF);
        }

        return value;
    }

    /**
     * Converts bytes to a display friendly string. e.g. 0xD0 0x00
     *
     * @param bytes		Bytes
     * @return  A neat looking string
     */
    public static String toLongString(byte[] bytes) {
        // Null gives null; an empty array gives an empty string.
        if(bytes == null) return null;

        StringBuilder sb = new StringBuilder(bytes.length);

        for (int i = 0; i < bytes.length; ++i) {
            if (sb.length() > 0) sb.append(" ");

            int b = bytes[i] & 0xFF;
            sb.append(String.format("0x%02X", b));

        }

        return sb.toString();
    }

    /**
     * Converts bytes to a display friendly string. e.g. 00-A0-FF
     *
     * @param bytes		Bytes
     * @return  A neat looking string
     */
    public static String toShortString(byte[] bytes) {
        if(bytes == null) return null;

        return toShortString(bytes, 0, bytes.length);
    }

    /**
     * Converts bytes to a display friendly string. e.g. 00-A0-FF
     *
     * @param bytes		Bytes
     * @param offset	The offset in the buffer
     * @param length	The number of bytes to consider
     *
     * @return  A neat looking string
     */
    public static String toShortString(byte[] bytes, int offset, int length) {

        if(bytes == null) return null;

        StringBuilder sb = new StringBuilder(bytes.length);

        // The range is not checked against the array; an out-of-range offset or length throws.
        for (int i = offset; i < offset + length; i++) {
            if (sb.length() > 0) sb.append("-");

            int b = bytes[i] & 0xFF;
            sb.append(String.format("%02X", b));

        }


        return sb.toString();
    }
}

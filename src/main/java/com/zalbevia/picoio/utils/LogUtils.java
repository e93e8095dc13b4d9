/*
 * Supplies the tag prefix added to class names in log calls.
 */
package com.zalbevia.picoio.utils;

public final class LogUtils {

    public static final String PREFIX = "PicoIO-";

    private LogUtils() { throw new AssertionError(); }

}

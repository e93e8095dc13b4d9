package com.zalbevia.picoio.hardware;

/**
 * Three adjustment constants, each in the range [0,1].
 */
/*package*/ final class RawAdjustment {
    public final float a;
    public final float b;
    public final float c;

    /*package*/ RawAdjustment(final float a, final float b, final float c) {
        // Both bounds are inclusive, and the constructor throws before any field is assigned.
        if (a < 0 || a > 1) {
            throw new IllegalArgumentException("a must be in the range of [0,1]");
        }
        if (b < 0 || b > 1) {
            throw new IllegalArgumentException("b must be in the range of [0,1]");
        }
        if (c < 0 || c > 1) {
            throw new IllegalArgumentException("c must be in the range of [0,1]");
        }

        this.a = a;
        this.b = b;
        this.c = c;
    }
}

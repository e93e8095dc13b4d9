/*
 * Holds one CIELAB colour as three immutable floats, L for lightness and a and b for the two
 * opponent axes.
 */
package com.zalbevia.picoio.color;

/**
 * A colour in CIELAB, against the D65 white.
 */
public final class LAB {
    public final float L;
    public final float a;
    public final float b;

    public LAB(final float L, final float a, final float b) {
        this.L = L;
        this.a = a;
        this.b = b;
    }

    @Override
    public String toString() {
        return "LAB(" + L + ", " + a + ", " + b + ")";
    }
}

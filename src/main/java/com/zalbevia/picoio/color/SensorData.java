/*
 * Holds one frame of raw red, green and blue counts; the tests show them unsigned, up to 65535,
 * rather than as signed shorts.
 */
package com.zalbevia.picoio.color;

/**
 * One frame of raw sensor counts.
 */
public final class SensorData {
    public final int red;
    public final int green;
    public final int blue;

    public SensorData(final int red, final int green, final int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public String toString() {
        return "SensorData(" + red + ", " + green + ", " + blue + ")";
    }
}

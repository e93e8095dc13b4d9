/*
 * Holds three immutable adjustment values; the constructor throws IllegalArgumentException before
 * assigning anything if one falls outside the range, while 0 and 1 themselves pass.
 */
package com.zalbevia.picoio.hardware;

/**
 * Three adjustment constants, each in the range [0,1].
 */
/*package*/ final class RawAdjustment {
    public final float darkPoint;
    public final float whitePoint;
    public final float distributionGamma;

    /*package*/ RawAdjustment(final float darkPoint, final float whitePoint, final float distributionGamma) {
        if (darkPoint < 0 || darkPoint > 1) {
            throw new IllegalArgumentException("darkPoint must be in the range of [0,1]");
        }
        if (whitePoint < 0 || whitePoint > 1) {
            throw new IllegalArgumentException("whitePoint must be in the range of [0,1]");
        }
        if (distributionGamma < 0 || distributionGamma > 1) {
            throw new IllegalArgumentException("distributionGamma must be in the range of [0,1]");
        }

        // Assigned only after all three checks pass, so no instance holds an out-of-range value.
        this.darkPoint = darkPoint;
        this.whitePoint = whitePoint;
        this.distributionGamma = distributionGamma;
    }
}

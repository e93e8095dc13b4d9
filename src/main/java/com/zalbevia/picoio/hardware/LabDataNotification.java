/*
 * Turns six bytes of raw counts into a CIELAB colour. Each count is scaled to 0–1, stretched
 * between the dark and white points and raised to the gamma. The result is then treated as linear
 * sRGB and run through XYZ to LAB.
 */
package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zalbevia.picoio.color.LAB;
import com.zalbevia.picoio.utils.ByteUtils;

/**
 * Decodes a scan from the lab data characteristic, whether requested or pushed by the device.
 */
/*package*/ final class LabDataNotification {

    public interface OnCommandCompleteListener {
        void onCommandComplete(final LAB lab);
    }

    private final RawAdjustment _rawAdjustment;
    private final OnCommandCompleteListener _listener;

    /*package*/ LabDataNotification(final RawAdjustment rawAdjustment, final OnCommandCompleteListener listener) {
        _rawAdjustment = rawAdjustment;
        _listener = listener;
    }

    public final boolean handleResponse(final BluetoothGattCharacteristic response) {
        if (!response.getUuid().equals(Pico.COLOR_SERVICE_LAB_DATA_CHAR_UUID)) {
            return false;
        }

        // Red, green and blue raw counts, unsigned 16-bit big-endian at offsets 0, 2 and 4, taken
        // as linear sRGB after the raw adjustment.
        final byte[] bytes = response.getValue();
        final double r = adjust(ByteUtils.toInt(bytes, 0, 2));
        final double g = adjust(ByteUtils.toInt(bytes, 2, 2));
        final double b = adjust(ByteUtils.toInt(bytes, 4, 2));

        // CIE XYZ, then CIELAB against the D65 white.
        final double fx = f((0.4124 * r + 0.3576 * g + 0.1805 * b) / 0.95047);
        // Y needs no division because the D65 white has Y of 1. X and Z are divided by the white's
        // X and Z, so 65535 on all three channels gives L 100 with a and b near 0.
        final double fy = f(0.2126 * r + 0.7152 * g + 0.0722 * b);
        final double fz = f((0.0193 * r + 0.1192 * g + 0.9505 * b) / 1.08883);
        final LAB lab = new LAB((float) (116 * fy - 16), (float) (500 * (fx - fy)), (float) (200 * (fy - fz)));

        if (_listener != null) {
            _listener.onCommandComplete(lab);
        }
        return true;
    }

    private double adjust(final int count) {
        // Stretching runs only when whitePoint is above darkPoint. For example, dark 0.2, white
        // 0.8 and count 39321 give v 0.6, then (0.6 - 0.2) / 0.6 ≈ 0.67, clamped to 0–1.
        double v = count / 65535.0;
        if (_rawAdjustment.whitePoint > _rawAdjustment.darkPoint) {
            v = Math.min(1, Math.max(0, (v - _rawAdjustment.darkPoint) / (_rawAdjustment.whitePoint - _rawAdjustment.darkPoint)));
        }
        return Math.pow(v, _rawAdjustment.distributionGamma);
    }

    private static double f(final double t) {
        final double delta = 6.0 / 29;
        // Cube root above (6/29)^3 ≈ 0.0089, a straight line below. Counts 300, 200, 100 with no
        // stretch give Y ≈ 0.0033, so the line gives fy ≈ 0.163 and L ≈ 3.0.
        return t > delta * delta * delta ? Math.cbrt(t) : t / (3 * delta * delta) + 4.0 / 29;
    }
}

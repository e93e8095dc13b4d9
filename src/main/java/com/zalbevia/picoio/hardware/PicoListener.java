/*
 * Callbacks from a connected Pico, all routed through its listener wrapper. Lab data and battery
 * status arrive both as replies to requests and from notifications the device pushes without a
 * request.
 */
package com.zalbevia.picoio.hardware;

import com.zalbevia.picoio.color.LAB;
import com.zalbevia.picoio.color.SensorData;

public interface PicoListener {
    void onDisconnect    (final Pico pico);

    void onFetchLabData  (final Pico pico,
                          final LAB labData);

    void onFetchSensorData(final Pico pico,
                           final SensorData sensorData);

    void onCalibrationComplete(final Pico pico,
                               final Pico.CalibrationResult result);

    public void onFetchBatteryLevel(final Pico pico,
                                    final int percent);

    public void onFetchBatteryStatus(final Pico pico,
                                     final Pico.BatteryStatus batteryStatus);
}

/*
 * Relays each PicoListener callback onto the Android main thread. Every method posts a Runnable
 * that forwards the same arguments to whichever listener is set when that Runnable runs, so
 * callers may report events from any thread.
 */
package com.zalbevia.picoio.hardware;

import android.os.Handler;
import android.os.Looper;

import com.zalbevia.picoio.color.LAB;
import com.zalbevia.picoio.color.SensorData;

/*package*/ final class PicoListenerWrapper implements PicoListener {

    /**
     * Bound to the main Looper, so every posted callback runs on the main thread whatever thread
     * posted it, in the order posted.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * Read inside each Runnable rather than at posting time, so a listener set or cleared before a
     * pending Runnable runs decides who receives it.
     */
    private PicoListener _listener;

    /*package*/ final void setListener(final PicoListener listener) {
        _listener = listener;
    }

    @Override
    public final void onDisconnect(final Pico pico) {
        _handler.post(new Runnable() {
            @Override
            public final void run() {
                // Checking at run time lets clearing the listener drop callbacks still queued
                // instead of failing on a null listener.
                if (_listener != null) {
                    _listener.onDisconnect(pico);
                }
            }
        });
    }

    @Override
    public final void onFetchLabData(final Pico pico, final LAB lab) {
        _handler.post(new Runnable() {
            @Override
            public final void run() {
                if (_listener != null) {
                    _listener.onFetchLabData(pico, lab);
                }
            }
        });
    }

    @Override
    public final void onFetchSensorData(final Pico pico, final SensorData sensorData) {
        _handler.post(new Runnable() {
            @Override
            public final void run() {
                if (_listener != null) {
                    _listener.onFetchSensorData(pico, sensorData);
                }
            }
        });
    }

    @Override
    public final void onCalibrationComplete(final Pico pico, final Pico.CalibrationResult result) {
        _handler.post(new Runnable() {
            @Override
            public final void run() {
                if (_listener != null) {
                    _listener.onCalibrationComplete(pico, result);
                }
            }
        });
    }

    @Override
    public final void onFetchBatteryLevel(final Pico pico, final int percent) {
        // The percent value is captured when posting, so the listener gets the level reported at
        // call time even if it runs later.
        _handler.post(new Runnable() {
            @Override
            public final void run() {
                if (_listener != null) {
                    _listener.onFetchBatteryLevel(pico, percent);
                }
            }
        });
    }

    @Override
    public final void onFetchBatteryStatus(final Pico pico, final Pico.BatteryStatus status) {
        _handler.post(new Runnable() {
            @Override
            public final void run() {
                if (_listener != null) {
                    _listener.onFetchBatteryStatus(pico, status);
                }
            }
        });
    }
}

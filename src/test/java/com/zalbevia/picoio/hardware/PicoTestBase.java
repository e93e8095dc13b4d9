/*
 * Base for the hardware tests. Before each test it clears the connector singleton, sets up a phone
 * that passes every connect check, and installs one Recorder as the connector's listener, which on
 * success also becomes the Pico's listener. Each callback is appended to events as a short string,
 * so tests assert the exact sequence.
 */
package com.zalbevia.picoio.hardware;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zalbevia.picoio.color.LAB;
import com.zalbevia.picoio.color.SensorData;
import com.zalbevia.picoio.stubs.PicoDevice;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts each test as an app starts: a phone with location permission, LE and Bluetooth on, a
 * fresh PicoConnector, and a listener that records every callback in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PicoTestBase {
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * getSerial reports these bytes as 01-23-45-67-89-AB-CD-FF; the device places them at offset
     * 31 of its scan record.
     */
    static final byte[] SERIAL = { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xFF };

    final List<String> events = new ArrayList<>();
    Application app;
    PicoConnector connector;
    /**
     * Set by the Recorder on success; stays null if the connection failed.
     */
    Pico pico;

    @Before
    public void startPhone() throws Exception {
        // Robolectric keeps static fields between tests, so the singleton is cleared by hand.
        final Field instance = PicoConnector.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);

        app = RuntimeEnvironment.getApplication();
        // Only coarse is granted, which ConnectFailTest relies on when it denies coarse.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        connector = PicoConnector.getInstance(app);
        connector.setListener(new Recorder());
    }

    /**
     * Searches, lets the device advertise, and runs until every answer has arrived.
     */
    final Pico connect(final PicoDevice device) {
        // connect() comes first because advertise reaches only scans already running.
        connector.connect();
        device.advertise();
        idle();
        return pico;
    }

    static void idle() {
        // Every device answer is posted to the main looper, so callbacks happen only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final class Recorder implements PicoConnectorListener, PicoListener {
        @Override
        public void onConnectSuccess(final Pico connected) {
            pico = connected;
            pico.setListener(this);
            events.add("connected " + connected.getSerial());
        }

        @Override
        public void onConnectFail(final PicoError error) {
            events.add("fail " + error);
        }

        @Override
        public void onDisconnect(final Pico pico) {
            events.add("disconnect");
        }

        @Override
        public void onFetchLabData(final Pico pico, final LAB lab) {
            events.add("lab " + tenths(lab.L) + " " + tenths(lab.a) + " " + tenths(lab.b));
        }

        @Override
        public void onFetchSensorData(final Pico pico, final SensorData data) {
            events.add("sensor " + data.red + " " + data.green + " " + data.blue);
        }

        @Override
        public void onCalibrationComplete(final Pico pico, final Pico.CalibrationResult result) {
            events.add("calibration " + result);
        }

        @Override
        public void onFetchBatteryLevel(final Pico pico, final int percent) {
            events.add("battery " + percent);
        }

        @Override
        public void onFetchBatteryStatus(final Pico pico, final Pico.BatteryStatus status) {
            events.add("status " + status);
        }
    }

    private static float tenths(final float value) {
        // Rounds to one decimal so the strings are stable: 53.66 gives round(536.6) = 537, so
        // 53.7, and -0.26 gives round(-2.6) = -3, so -0.3.
        return Math.round(value * 10) / 10f;
    }
}

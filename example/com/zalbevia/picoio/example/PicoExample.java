/*
 * Walks one whole session against a simulated Pico on Robolectric. It sets up the phone's
 * Bluetooth state, builds the device with a reading and battery, connects, and sends all five
 * requests from the success callback. The device's answers, a pushed scan and the disconnect
 * arrive only when the main looper is idled, so each idle call is where the printed callbacks
 * happen, in the order the requests were queued.
 */
package com.zalbevia.picoio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zalbevia.picoio.color.LAB;
import com.zalbevia.picoio.color.SensorData;
import com.zalbevia.picoio.hardware.Pico;
import com.zalbevia.picoio.hardware.PicoConnector;
import com.zalbevia.picoio.hardware.PicoConnectorListener;
import com.zalbevia.picoio.hardware.PicoError;
import com.zalbevia.picoio.hardware.PicoListener;
import com.zalbevia.picoio.stubs.PicoDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Connects to the Pico stand-in and uses each of its jobs, as an app would.
 * Run with: mvn -B test -Dtest=PicoExample
 */
@RunWith(RobolectricTestRunner.class)
public class PicoExample {
    /**
     * Set only inside onConnectSuccess, so the disconnect at the end reaches it only if the
     * connection went through.
     */
    private Pico _pico;

    @Test
    public void run() {
        // The phone's part: location permission, Bluetooth on, LE supported.
        final Application app = RuntimeEnvironment.getApplication();
        // A fine location grant is enough for Permissions.hasLocationPermission, which accepts
        // either coarse or fine.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        // Built before connect() so its GATT hook on this address is in place when the connector
        // reaches it. Firmware 0.98 gives the newer UART layout, which accepts the battery
        // requests.
        final PicoDevice device = new PicoDevice("00:11:22:33:44:55",
                new byte[]{ 0x50, 0x49, 0x43, 0x4F, 0x00, 0x00, 0x00, 0x2A }, "0.98");
        device.setReading(52000, 30000, 9000);
        // Percent 76 and status code 2, which the status answer decodes as Charging.
        device.setBattery(76, 2);

        final PicoConnector connector = PicoConnector.getInstance(app);
        connector.setListener(new PicoConnectorListener() {
            @Override
            public void onConnectSuccess(final Pico pico) {
                System.out.println("Connected to " + pico.getName() + " with serial " + pico.getSerial());
                _pico = pico;
                // Set ahead of the lab request below. With these values, counts from 0.2 to 0.8 of
                // full scale are spread over the whole range, and gamma 1 leaves the curve
                // straight.
                pico.setScanRawAdjustment(0.2f, 0.8f, 1);
                pico.setListener(new PicoListener() {
                    @Override
                    public void onDisconnect(final Pico pico) {
                        System.out.println("Disconnected");
                    }

                    @Override
                    public void onFetchLabData(final Pico pico, final LAB lab) {
                        System.out.println("Scan: " + lab);
                    }

                    @Override
                    public void onFetchSensorData(final Pico pico, final SensorData sensorData) {
                        System.out.println("Sensor data: " + sensorData);
                    }

                    @Override
                    public void onCalibrationComplete(final Pico pico, final Pico.CalibrationResult result) {
                        System.out.println("Calibration: " + result);
                    }

                    @Override
                    public void onFetchBatteryLevel(final Pico pico, final int percent) {
                        System.out.println("Battery level: " + percent + "%");
                    }

                    @Override
                    public void onFetchBatteryStatus(final Pico pico, final Pico.BatteryStatus batteryStatus) {
                        System.out.println("Battery status: " + batteryStatus);
                    }
                });
                // Each send only queues a command; the device answers them one at a time, in this
                // order, once the looper runs.
                pico.sendLabDataRequest();
                pico.sendSensorDataRequest();
                pico.sendCalibrationRequest();
                pico.sendBatteryLevelRequest();
                pico.sendBatteryStatusRequest();
            }

            @Override
            public void onConnectFail(final PicoError error) {
                System.out.println("Unable to connect: " + error.name());
            }
        });
        // connect() starts the scan that advertise feeds; advertising before this call would reach
        // no scan.
        connector.connect();

        // The device answers each request in turn, then its button pushes a scan.
        device.advertise();
        // Runs every posted step: connection, service setup, the firmware read and then the five
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
        // The button's scan is posted too, so it arrives with the next idle and goes to
        // onFetchLabData.
        device.pressButton();
        shadowOf(Looper.getMainLooper()).idle();
        // onDisconnect prints only after the last idle runs.
        _pico.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

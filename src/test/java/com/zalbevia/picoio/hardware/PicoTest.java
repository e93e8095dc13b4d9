/*
 * Exercises each request and push on a connected device and checks the decoded values and their
 * order. @Before connects once and clears the events, so each test sees only its own callbacks.
 */
package com.zalbevia.picoio.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zalbevia.picoio.stubs.PicoDevice;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class PicoTest extends PicoTestBase {
    private PicoDevice device;

    @Before
    public void connectDevice() {
        device = new PicoDevice(ADDRESS, SERIAL, "0.98");
        connect(device);
        // Drops the connected event recorded by connect.
        events.clear();
    }

    @Test
    public void labDataRequestReportsTheScanAsLab() {
        // Full scale clamps to 1 on every channel, so XYZ equals the white and the colour comes
        // out as 100, 0, 0.
        device.setReading(65535, 65535, 65535);
        pico.setScanRawAdjustment(0.2f, 0.8f, 1);
        pico.sendLabDataRequest();
        idle();
        // A dark reading takes the linear part of the CIELAB curve.
        device.setReading(300, 200, 100);
        pico.setScanRawAdjustment(0.5f, 0.5f, 1);
        pico.sendLabDataRequest();
        idle();

        assertEquals(Arrays.asList("lab 100.0 0.0 0.0", "lab 3.0 0.6 2.4"), events);
    }

    @Test
    public void pushedScanReportsLab() {
        device.setReading(30000, 20000, 10000);
        device.pressButton();
        idle();
        // A scan pushed while a request waits for its answer is reported as well.
        device.pressButton();
        // The push was posted before this request's answer, so the lab event comes first and the
        // sensor answer follows it.
        pico.sendSensorDataRequest();
        idle();

        assertEquals(Arrays.asList("lab 80.0 2.0 16.6", "lab 80.0 2.0 16.6", "sensor 30000 20000 10000"), events);
    }

    @Test
    public void scanRawAdjustmentChangesTheLab() {
        device.setReading(30000, 20000, 10000);
        pico.setScanRawAdjustment(0.2f, 0.8f, 1);
        device.pressButton();
        idle();

        // With dark 0.2 and white 0.8, red 30000 gives (0.458 - 0.2) / 0.6 ≈ 0.43, green ≈ 0.18
        // and blue clamps to 0. Then Y ≈ 0.217, and the cube root gives L ≈ 53.7.
        assertEquals(Arrays.asList("lab 53.7 15.6 60.3"), events);
        // A white point of 1.5 is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> pico.setScanRawAdjustment(0.2f, 1.5f, 1));
    }

    @Test
    public void sensorDataRequestReportsUnsignedCounts() {
        device.setReading(65535, 40000, 1000);
        pico.sendSensorDataRequest();
        idle();

        // 65535 reaches the device as bytes 0xFF 0xFF; reading them signed would give -1.
        assertEquals(Arrays.asList("sensor 65535 40000 1000"), events);
    }

    @Test
    public void calibrationRequestSucceeds() {
        pico.sendCalibrationRequest();
        idle();

        assertEquals(Arrays.asList("calibration Success"), events);
    }

    @Test
    public void batteryRequestsReportLevelAndStatus() {
        device.setBattery(76, 2);
        pico.sendBatteryLevelRequest();
        pico.sendBatteryStatusRequest();
        idle();

        assertEquals(Arrays.asList("battery 76", "status Charging"), events);
    }

    @Test
    public void pushedBatteryStatusIsReported() {
        device.setBattery(50, 3);
        device.pushBatteryStatus();
        idle();
        device.setBattery(50, 9);
        device.pushBatteryStatus();
        idle();

        // Code 3 decodes as Charged; 9 is not in the table and falls to Unknown.
        assertEquals(Arrays.asList("status Charged", "status Unknown"), events);
    }

    @Test
    public void requestsAreAnsweredOneByOneInOrder() {
        device.setReading(7, 8, 9);
        device.setBattery(40, 1);
        pico.sendSensorDataRequest();
        pico.sendBatteryStatusRequest();
        pico.sendCalibrationRequest();
        pico.sendBatteryLevelRequest();
        pico.sendLabDataRequest();
        idle();

        // All five sends queue before idle. The answers come back in send order because the next
        // command starts only after the current one finishes.
        assertEquals(Arrays.asList("sensor 7 8 9", "status NotCharging", "calibration Success", "battery 40",
                "lab 9.8 -0.3 -0.9"), events);
    }
}

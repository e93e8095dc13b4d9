/*
 * Covers connecting end to end: the serial and name taken from the advertisement, a scan pushed
 * mid-connect, the older UART layout, cancelling the search, and disconnecting.
 */
package com.zalbevia.picoio.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.zalbevia.picoio.stubs.PicoDevice;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ConnectTest extends PicoTestBase {

    @Test
    public void connectsToTheAdvertisedPico() {
        final PicoDevice device = new PicoDevice(ADDRESS, SERIAL, "0.98");
        device.setReading(1, 2, 3);

        connect(device).sendSensorDataRequest();
        idle();

        // The eight SERIAL bytes come back from getSerial as upper-case hex pairs joined by
        // dashes.
        assertEquals(Arrays.asList("connected 01-23-45-67-89-AB-CD-FF", "sensor 1 2 3"), events);
        assertEquals(ADDRESS, pico.getBluetoothAddress());
        assertEquals("PICO", pico.getName());
    }

    @Test
    public void connectsWhenTheDevicePushesAScanWhileConnecting() {
        final PicoDevice device = new PicoDevice(ADDRESS, SERIAL, "0.98");
        connector.connect();
        device.advertise();
        device.pressButton();
        idle();

        // The pushed scan yields no lab event here, and the connection still succeeds.
        assertEquals(Collections.singletonList("connected 01-23-45-67-89-AB-CD-FF"), events);
    }

    @Test
    public void connectsToTheOlderUartLayoutWithoutBatteryRequests() {
        final PicoDevice device = new PicoDevice(ADDRESS, SERIAL, "0.96");
        device.setReading(1, 2, 3);

        connect(device).sendSensorDataRequest();
        // Firmware other than 0.98 gives the older UART layout, on which both battery sends return
        // false and no answer is ever recorded for them.
        assertFalse(pico.sendBatteryLevelRequest());
        assertFalse(pico.sendBatteryStatusRequest());
        idle();

        assertEquals(Arrays.asList("connected 01-23-45-67-89-AB-CD-FF", "sensor 1 2 3"), events);
    }

    @Test
    public void cancelConnectStopsTheSearch() {
        final PicoDevice device = new PicoDevice(ADDRESS, SERIAL, "0.98");
        connector.connect();
        connector.cancelConnect();

        device.advertise();
        idle();

        // cancelConnect must remove the scan callback; advertise then finds no scan to report to,
        // so no event is recorded.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void disconnectReportsOnDisconnect() {
        connect(new PicoDevice(ADDRESS, SERIAL, "0.98")).disconnect();
        idle();

        // onDisconnect also follows a disconnect the app asks for, not only a dropped link.
        assertEquals(Arrays.asList("connected 01-23-45-67-89-AB-CD-FF", "disconnect"), events);
    }
}

/*
 * Checks that each failed precondition or setup step ends in exactly one onConnectFail with the
 * matching PicoError and no other callback. The base class grants everything first, so each test
 * breaks one thing.
 */
package com.zalbevia.picoio.hardware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;

import com.zalbevia.picoio.stubs.PicoDevice;

import org.junit.Test;

import java.util.Collections;

public class ConnectFailTest extends PicoTestBase {

    private void assertFails(final PicoError error) {
        idle();
        // Idles first so the posted GATT steps run; comparing the whole list also proves that no
        // connection or other event came.
        assertEquals(Collections.singletonList("fail " + error), events);
    }

    @Test
    public void failsWithoutLocationPermission() {
        // The base grants only coarse location, so denying it leaves the app with none.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        connector.connect();
        assertFails(PicoError.LocationPermissionNotGranted);
    }

    @Test
    public void failsWithoutBluetoothLe() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        connector.connect();
        assertFails(PicoError.BLEUnsupported);
    }

    @Test
    public void failsWithBluetoothOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        connector.connect();
        assertFails(PicoError.BTDisabled);
    }

    @Test
    public void failsWithoutTheColourService() {
        final PicoDevice device = new PicoDevice(ADDRESS, SERIAL, "0.98");
        // Removed before connecting because the device offers its list to the GATT only when the
        // connection is made.
        device.services.removeIf(service -> service.getUuid().equals(PicoDevice.COLOR_SERVICE));
        connect(device);
        assertFails(PicoError.ServiceInvalid);
    }

    @Test
    public void failsWhenTheFirmwareReadFails() {
        final PicoDevice device = new PicoDevice(ADDRESS, SERIAL, "0.98");
        // Every characteristic read, the firmware one included, reports this status.
        device.readStatus = BluetoothGatt.GATT_FAILURE;
        connect(device);
        assertFails(PicoError.CharacteristicReadFailure);
    }

    @Test
    public void failsWhenTheLinkDropsWhileConnecting() {
        final PicoDevice device = new PicoDevice(ADDRESS, SERIAL, "0.98");
        connector.connect();
        device.advertise();
        // No idle runs between advertise and dropLink, so the drop comes before any posted setup
        // step.
        device.dropLink();
        assertFails(PicoError.DisconnectWhileConnecting);
    }
}

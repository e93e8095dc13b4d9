/*
 * Command contract for CommandQueue; Pico advances the queue when handleResponse returns true and
 * otherwise handles the notification as a scan.
 */
package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

interface PicoCommand {
    boolean execute               (final BluetoothGatt gatt);
    boolean handleResponse        (final BluetoothGattCharacteristic characteristic);
    boolean hasRequestsRemaining  ();
    int     requestCount          ();
}

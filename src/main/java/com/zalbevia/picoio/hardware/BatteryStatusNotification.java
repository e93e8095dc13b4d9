/*
 * Decodes a battery status that the device pushes on its own characteristic, apart from any
 * request. It also owns the code table that BatteryStatusCommand uses.
 */
package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Decodes a battery status that the device pushes on the status response characteristic.
 */
/*package*/ final class BatteryStatusNotification {

    private final BatteryStatusCommand.OnCommandCompleteListener _listener;

    /*package*/ BatteryStatusNotification(final BatteryStatusCommand.OnCommandCompleteListener listener) {
        _listener = listener;
    }

    public final boolean handleResponse(final BluetoothGattCharacteristic response) {
        // Matched by characteristic alone; unlike the UART answers there is no header, so the code
        // sits at byte 0.
        if (!response.getUuid().equals(Pico.BASIC_CONTROL_SERVICE_STATUS_RESPONSE_CHAR_UUID)) {
            return false;
        }

        // One byte, the status code.
        if (_listener != null) {
            _listener.onCommandComplete(toBatteryStatus(response.getValue()[0]));
        }
        return true;
    }

    /*package*/ static Pico.BatteryStatus toBatteryStatus(final byte code) {
        switch (code) {
            case 1:  return Pico.BatteryStatus.NotCharging;
            case 2:  return Pico.BatteryStatus.Charging;
            case 3:  return Pico.BatteryStatus.Charged;
            // Any other code, including zero or a negative byte, maps to Unknown rather than
            // failing; code 9 in the tests does so.
            default: return Pico.BatteryStatus.Unknown;
        }
    }
}

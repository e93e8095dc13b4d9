/*
 * Asks the device for its battery percent over UART and hands the decoded byte to a listener. An
 * answer counts only if the base check passes and its byte 1 echoes the 'B' code.
 */
package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Reads the battery level, a percent from 0 to 100.
 */
/*package*/ final class BatteryLevelCommand extends UARTCommand {

    private final static byte CODE = 'B';

    public interface OnCommandCompleteListener {
        void onCommandComplete(final int batteryLevel);
    }

    private final OnCommandCompleteListener _listener;

    /*package*/ BatteryLevelCommand(final Pico pico, final OnCommandCompleteListener listener) {
        super(pico);
        _listener = listener;
    }

    @Override
    public final boolean handleResponse(final BluetoothGattCharacteristic response) {
        if (!super.handleResponse(response) || response.getValue()[1] != CODE) {
            return false;
        }

        // Byte 2 holds the percent.
        if (_listener != null) {
            // Masking with 0xFF reads the byte unsigned, so a raw 0xC8 gives 200 rather than -56.
            _listener.onCommandComplete(response.getValue()[2] & 0xFF);
        }
        return true;
    }

    @Override
    protected final byte[] getBytes() {
        return new byte[]{ 'H', CODE, 0, 0, 0, 0, 0, 0, 0, 0 };
    }
}

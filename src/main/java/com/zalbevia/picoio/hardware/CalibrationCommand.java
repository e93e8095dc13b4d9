/*
 * Sends the calibrate request over UART and signals completion with no data. An answer matches
 * when the base check passes and byte 1 echoes 'C'.
 */
package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Calibrates the sensor; the device's answer carries no data.
 */
/*package*/ final class CalibrationCommand extends UARTCommand {

    private final static byte CODE = 'C';

    /**
     * Uses the package's no-data listener; with a null listener handleResponse still returns true
     * for a matching answer.
     */
    private final OnCommandCompleteListener _listener;

    /*package*/ CalibrationCommand(final Pico pico, final OnCommandCompleteListener listener) {
        super(pico);
        _listener = listener;
    }

    @Override
    public final boolean handleResponse(final BluetoothGattCharacteristic response) {
        if (!super.handleResponse(response) || response.getValue()[1] != CODE) {
            return false;
        }

        if (_listener != null) {
            _listener.onCommandComplete();
        }
        return true;
    }

    @Override
    protected final byte[] getBytes() {
        return new byte[]{ 'H', CODE, 0, 0, 0, 0, 0, 0, 0, 0 };
    }
}

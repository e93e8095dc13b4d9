/*
 * Asks over UART whether the battery is charging and turns the answer's byte 2 into a
 * BatteryStatus. It uses the same decoder as a pushed status, so both paths agree.
 */
package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Reads whether the battery is charging.
 */
/*package*/ final class BatteryStatusCommand extends UARTCommand {

    private final static byte CODE = 'P';

    public interface OnCommandCompleteListener {
        void onCommandComplete(final Pico.BatteryStatus batteryStatus);
    }

    private final OnCommandCompleteListener _listener;

    /*package*/ BatteryStatusCommand(final Pico pico, final OnCommandCompleteListener listener) {
        super(pico);
        _listener = listener;
    }

    @Override
    public final boolean handleResponse(final BluetoothGattCharacteristic response) {
        // The base check runs first; byte 1 must then echo 'P', so an answer to another command is
        // left for its own handler.
        if (!super.handleResponse(response) || response.getValue()[1] != CODE) {
            return false;
        }

        // Byte 2 holds the status code.
        if (_listener != null) {
            _listener.onCommandComplete(BatteryStatusNotification.toBatteryStatus(response.getValue()[2]));
        }
        return true;
    }

    @Override
    protected final byte[] getBytes() {
        return new byte[]{ 'H', CODE, 0, 0, 0, 0, 0, 0, 0, 0 };
    }
}

/*
 * Sends the scan request over UART but reads no UART answer: its handler accepts only a value on
 * the lab data characteristic, decoded with the given raw adjustment.
 */
package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Requests a scan. The device answers on the lab data characteristic, as it does for a scan it
 * pushes, so the answer is decoded by a LabDataNotification.
 */
/*package*/ final class LabDataCommand extends UARTCommand {

    /**
     * Extends the notification's listener so the same object can receive requested and pushed
     * scans.
     */
    public interface OnCommandCompleteListener extends LabDataNotification.OnCommandCompleteListener {
    }

    private final LabDataNotification _notification;

    /*package*/ LabDataCommand(final Pico pico, final RawAdjustment rawAdjustment, final OnCommandCompleteListener listener) {
        super(pico);
        _notification = new LabDataNotification(rawAdjustment, listener);
    }

    @Override
    public final boolean handleResponse(final BluetoothGattCharacteristic response) {
        // Skips the UART header check, so any lab data value is accepted as this command's answer.
        return _notification.handleResponse(response);
    }

    @Override
    protected final byte[] getBytes() {
        return new byte[]{ 'H', 'S', 0, 0, 0, 0, 0, 0, 0, 0 };
    }
}

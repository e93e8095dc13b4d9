package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.zalbevia.picoio.utils.ByteUtils;
import com.zalbevia.picoio.utils.LogUtils;

/**
 * Each command is one write answered by one notification on the TX characteristic.
 */
abstract class UARTCommand implements PicoCommand {

    private final Pico _pico;

    public UARTCommand(final Pico pico) {
        _pico = pico;
    }

    @Override
    public final boolean execute(final BluetoothGatt gatt) {
        // Service and characteristic UUIDs come from the Pico, so one command class works for
        // every device.
        final BluetoothGattService uartService = gatt.getService(_pico.uartServiceUuid);

        // If the UART service is not supported then there is no point in continuing
        if (uartService == null) {
            Log.e(LogUtils.PREFIX + getClass().getSimpleName(), "UART service not found");
            return false;
        }

        final byte[] commandBytes = getBytes();
        Log.d(LogUtils.PREFIX + getClass().getSimpleName(), "Writing UART TX characteristic: " + ByteUtils.toLongString(commandBytes));

        // Write the body to the UART RX characteristic
        final BluetoothGattCharacteristic rx = uartService.getCharacteristic(_pico.uartServiceRxCharUuid);
        rx.setValue(commandBytes);
        // False means the write could not be started; the device's reply arrives later through
        // handleResponse.
        if (!gatt.writeCharacteristic(rx)) {
            Log.e(LogUtils.PREFIX + getClass().getSimpleName(), "Could not write UART RX characteristic");
            return false;
        }

        return true;
    }

    /**
     * Get the bytes for this command
     *
     * @return The command bytes to write to the UART RX characteristic
     */
    protected abstract byte[] getBytes();

    @Override
    public final int requestCount() {
        // Exactly one write per command, with no follow-up requests.
        return 1;
    }

    @Override
    public final boolean hasRequestsRemaining() {
        return false;
    }

    @Override
    public boolean handleResponse(final BluetoothGattCharacteristic response) {
        // Only notifications from the TX characteristic count; subclasses call this first and then
        // check their own code byte.
        if (!response.getUuid().equals(_pico.uartServiceTxCharUuid)) {
            return false;
        }
        return true;
    }
}

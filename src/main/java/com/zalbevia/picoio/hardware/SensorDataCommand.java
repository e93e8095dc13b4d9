package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zalbevia.picoio.color.SensorData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads one frame of raw sensor data.
 */
/*package*/ final class SensorDataCommand extends UARTCommand {

    /**
     * Matched against byte 1 of the response, the same letter sent as byte 1 of the request.
     */
    private final static byte CODE = 'E';

    public interface OnCommandCompleteListener {
        void onCommandComplete(final SensorData data);
    }

    private final OnCommandCompleteListener _listener;

    /*package*/ SensorDataCommand(final Pico pico, final OnCommandCompleteListener listener) {
        super(pico);
        _listener = listener;
    }

    @Override
    public final boolean handleResponse(final BluetoothGattCharacteristic response) {
        if (!super.handleResponse(response)) {
            return false;
        }

        // The frame must hold at least 8 bytes, or the index and getShort reads below throw.
        final byte[] responseBytes = response.getValue();

        // If this is not the CODE we are looking for then return
        if (responseBytes[1] != CODE) {
            return false;
        }

        // Red, green and blue follow as big-endian 16-bit values at offsets 2, 4 and 6.
        final ByteBuffer buffer = ByteBuffer.wrap(responseBytes).order(ByteOrder.BIG_ENDIAN);
        // The counts are unsigned, so the signed getShort is masked; for example 0xFFFF gives 65535.
        final int red = buffer.getShort(2) & 0xFFFF;
        final int green = buffer.getShort(4) & 0xFFFF;
        final int blue = buffer.getShort(6) & 0xFFFF;

        final SensorData sensorData = new SensorData(red, green, blue);
        // The response is consumed and true is returned even with no listener.
        if (_listener != null) {
            _listener.onCommandComplete(sensorData);
        }
        return true;
    }

    @Override
    protected final byte[] getBytes() {
        // Ten bytes: 'H', the command letter, then eight zero bytes.
        return new byte[]{ 'H', CODE, 0, 0, 0, 0, 0, 0, 0, 0 };
    }
}

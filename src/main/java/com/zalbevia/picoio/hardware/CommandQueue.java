/*
 * Serialises commands on one GATT connection. A command added while another is in flight waits in
 * FIFO order, and continueOrFinishCommand either sends the current command's next request or
 * starts the next pending one.
 */
package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothGatt;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs commands one at a time, since Android allows one outstanding GATT request per connection.
 */
/*package*/ final class CommandQueue {

    private final BluetoothGatt _gatt;
    private final Queue<PicoCommand> _pending = new ArrayDeque<>();
    private PicoCommand _current;

    /*package*/ CommandQueue(final BluetoothGatt gatt) {
        _gatt = gatt;
    }

    /*package*/ final void addCommand(final PicoCommand command) {
        _pending.add(command);
        if (_current == null) {
            executeNext();
        }
    }

    /**
     * The command in flight, or null when none is.
     */
    /*package*/ final PicoCommand currentCommand() {
        return _current;
    }

    /*package*/ final void continueOrFinishCommand() {
        // A follow-up request that fails to send drops the current command as well, and the next
        // one is started.
        if (_current != null && _current.hasRequestsRemaining() && _current.execute(_gatt)) {
            return;
        }
        executeNext();
    }

    private void executeNext() {
        // A command that could not be started is dropped so the queue moves on.
        do {
            // The loop ends with _current null only when the pending queue has run empty.
            _current = _pending.poll();
        } while (_current != null && !_current.execute(_gatt));
    }
}

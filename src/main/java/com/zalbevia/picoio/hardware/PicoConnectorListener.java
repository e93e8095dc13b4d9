/*
 * Receives connect outcomes, which PicoConnector posts on the main thread.
 */
package com.zalbevia.picoio.hardware;

/**
 * Callbacks during PicoConnector#connect()
 */
public interface PicoConnectorListener {
    void onConnectSuccess (final Pico pico);
    void onConnectFail    (final PicoError error);
}

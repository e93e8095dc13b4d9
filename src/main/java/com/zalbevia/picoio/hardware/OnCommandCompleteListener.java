/*
 * Callback for a command whose answer carries no data, such as calibration.
 */
package com.zalbevia.picoio.hardware;

/**
 * Completion of a command that returns no data.
 */
interface OnCommandCompleteListener {
    void onCommandComplete();
}

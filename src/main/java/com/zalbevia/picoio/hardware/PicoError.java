package com.zalbevia.picoio.hardware;

/**
 * Fatal errors reported by the Pico instance
 */
public enum PicoError {

    // Permissions
    // -----------------------------------------------------------------------------------------------------------------
    LocationPermissionNotGranted,           // Location permission has not been granted

    // Connecting errors
    // -----------------------------------------------------------------------------------------------------------------
    BLEUnsupported,                         // Bluetooth Low Energy is not supported on this device
    /**
     * Also reported when no Bluetooth adapter is available.
     */
    BTDisabled,                             // Bluetooth is disabled

    /**
     * Reported for any disconnect before the connect sequence reaches Connected.
     */
    DisconnectWhileConnecting,              // Disconnected while connecting
    ServiceDiscoveryFailure,                // Discovering services failed
    DescriptorWriteFailure,                 // Could not write to descriptor
    CharacteristicReadFailure,              // Could not read characteristic

    /**
     * These three mean the service, characteristic or notification descriptor was not found among
     * the discovered services.
     */
    ServiceInvalid,                         // Service UUID is invalid
    CharacteristicInvalid,                  // Characteristic UUID is invalid
    DescriptorInvalid,                      // Descriptor UUID is invalid

}

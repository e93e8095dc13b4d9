/*
 * Drives one Bluetooth LE connection to the colorimeter through a fixed setup sequence, then turns
 * device notifications into PicoListener callbacks. The GattCallback feeds connection, discovery,
 * descriptor-write and read results into handleNextConnectingStep. That method moves _state
 * forward in enum order: it enables lab data, status and UART TX notifications, waiting for each
 * descriptor write to finish, and then reads the firmware version. Only after that read does it
 * create the CommandQueue and report success to the connector; a failed step, or a drop before
 * Connected, goes to handleConnectFailure instead. Once connected, the send methods queue
 * commands, and onCharacteristicChanged sends each notification to battery status, the current
 * command, or scan handling.
 */
package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.zalbevia.picoio.color.LAB;
import com.zalbevia.picoio.color.SensorData;
import com.zalbevia.picoio.utils.ByteUtils;
import com.zalbevia.picoio.utils.LogUtils;

import java.util.UUID;

/**
 * Represents a Bluetooth-connected Pico colorimeter device. Bind a {@link PicoConnectorListener} with
 * {@link PicoConnector#setListener(PicoConnectorListener)}, then call {@link PicoConnector#connect()} to search
 * for nearby devices and begin connection. Once connected, you'll be provided an instance of Pico.
 *
 *      PicoConnector connector = PicoConnector.getInstance(context);
 *      connector.setListener(new PicoConnectorListener() {
 *          {@literal @}Override
 *          public void onConnectSuccess(Pico pico) {
 *              pico.setScanRawAdjustment(0.2f, 0.8f, 1);
 *              pico.setListener(new PicoListener() {
 *                  {@literal @}Override
 *                  public void onFetchLabData(Pico pico, LAB lab) {
 *                      Log.i("Pico", "Fetched scan: " + lab.toString());
 *                  }
 *              });
 *          }
 *
 *          {@literal @}Override
 *          public void onConnectFail(PicoError error) {
 *              throw new RuntimeException("Unable to connect " + error.name());
 *          }
 *      });
 *
 *      connector.connect();
 *
 *
 */
public class Pico {
    private final String TAG = LogUtils.PREFIX + getClass().getSimpleName();

    // Device info
    // ---------------------------------------------------------------------------------------------
    static final String BT_NAME = "PICO";

    private final String _name;
    private final String _serial;
    /**
     * Not final because it is filled in later, from the firmware revision read during the connect
     * sequence. It is null until then, and the battery requests compare it against "0.98".
     */
    private       String _firmwareVersion;
    private final String _bluetoothAddress;

    /**
     * Public getters
     */
    public String getName() {return _name;}
    public String getSerial() {return _serial;}
    public String getBluetoothAddress() { return _bluetoothAddress; }

    private float[] _gf;
    final float[] gf() { return _gf; }
    final void setGf(final float[] gf) { _gf = gf; }


    // Listeners
    // ---------------------------------------------------------------------------------------------
    private final PicoListenerWrapper _listener = new PicoListenerWrapper();

    /**
     * Receives the single connect outcome from handleNextConnectingStep or handleConnectFailure.
     * Its methods also clear the connector's connecting flag.
     */
    private PicoConnector.ConnectorListener _listenerConnector;


    // Bluetooth & Commands
    // ---------------------------------------------------------------------------------------------
    private static final String UUID_FORMAT           = "54AA%s-9FA7-417A-90AA-AF6EAA357506";
    /**
     * Each format takes a four-hex-digit fragment in %s. For example, "0001" gives
     * 6E400001-B5A3-F393-E0A9-E50E24DCCA9E, and "5561" in UUID_FORMAT gives
     * 54AA5561-9FA7-417A-90AA-AF6EAA357506.
     */
    private static final String UUID_FORMAT_UART_OLD  = "6E40%s-B5A3-F393-E0A9-E50E24DCCA9E";
    /**
     * Bluetooth base UUID: a 16-bit assigned number fills %s, so "180A" becomes
     * 0000180A-0000-1000-8000-00805F9B34FB.
     */
    private static final String UUID_FORMAT_BLUETOOTH_BASE = "0000%s-0000-1000-8000-00805F9B34FB";

    private static final UUID DEVICE_INFORMATION_SERVICE_UUID = UUID.fromString(String.format(UUID_FORMAT_BLUETOOTH_BASE, "180A"));
    private static final UUID DEVICE_INFORMATION_FIRMWARE_REVISION_CHAR_UUID = UUID.fromString(String.format(UUID_FORMAT_BLUETOOTH_BASE, "2A26"));
    private static final UUID CCCD = UUID.fromString(String.format(UUID_FORMAT_BLUETOOTH_BASE, "2902"));

    private static final UUID COLOR_SERVICE_UUID = UUID.fromString(String.format(UUID_FORMAT, "5561"));
    static final UUID COLOR_SERVICE_LAB_DATA_CHAR_UUID = UUID.fromString(String.format(UUID_FORMAT, "5563"));

    private static final UUID BASIC_CONTROL_SERVICE_UUID = UUID.fromString(String.format(UUID_FORMAT, "FAF1"));
    static final UUID BASIC_CONTROL_SERVICE_STATUS_RESPONSE_CHAR_UUID = UUID.fromString(String.format(UUID_FORMAT, "FAF2"));
    static final UUID BASIC_CONTROL_SERVICE_BASIC_CONTROL_CHAR_UUID = UUID.fromString(String.format(UUID_FORMAT, "FAF3"));

    /**
     * Fallback UART variant: its TX characteristic is the 0003 fragment and its RX is 0002.
     */
    private static final UUID UART_SERVICE_096_UUID = UUID.fromString(String.format(UUID_FORMAT_UART_OLD, "0001"));
    private static final UUID UART_SERVICE_096_TX_CHAR_UUID = UUID.fromString(String.format(UUID_FORMAT_UART_OLD, "0003"));
    private static final UUID UART_SERVICE_096_RX_CHAR_UUID = UUID.fromString(String.format(UUID_FORMAT_UART_OLD, "0002"));

    /**
     * Preferred UART variant, checked first by enableTXNotification: TX is B9A2 and RX is B9A3.
     */
    private static final UUID UART_SERVICE_098_UUID = UUID.fromString(String.format(UUID_FORMAT, "B9A1"));
    private static final UUID UART_SERVICE_098_TX_CHAR_UUID = UUID.fromString(String.format(UUID_FORMAT, "B9A2"));
    private static final UUID UART_SERVICE_098_RX_CHAR_UUID = UUID.fromString(String.format(UUID_FORMAT, "B9A3"));

    /**
     * Package-visible copies of whichever UART variant enableTXNotification found. They are null
     * until that step runs.
     */
    UUID uartServiceUuid;
    UUID uartServiceTxCharUuid;
    UUID uartServiceRxCharUuid;

    /**
     * Used until setScanRawAdjustment replaces it. Each command or notification handler receives
     * the object current at its creation, so a later replacement only affects commands built
     * afterwards.
     */
    private RawAdjustment _rawAdjustment = new RawAdjustment(.5f, .5f, .5f);
    /**
     * Stays null until the connect sequence reaches Connected. The send methods gate on that
     * state, and onCharacteristicChanged checks for null.
     */
    private CommandQueue _commands;

    /**
     * Starts at Discovered, so the first handleNextConnectingStep call, from onServicesDiscovered,
     * enables lab data notifications.
     */
    private State _state = State.Discovered;
    /**
     * Set when the link reports STATE_CONNECTED. readFirmwareVersion, handleConnectFailure and
     * disconnect all use this field rather than a passed-in gatt.
     */
    private BluetoothGatt _gatt;


    // Lifecycle
    // ---------------------------------------------------------------------------------------------
    Pico(final String serial,
         final String bluetoothAddress,
         final PicoConnector.ConnectorListener listener) {
        // Always the fixed name, whatever letter case the device advertised; the scan matches the
        // name ignoring case.
        _name = BT_NAME;
        _serial = serial;
        _bluetoothAddress = bluetoothAddress;
        _listenerConnector = listener;
    }

    /**
     * Returns a new callback bound to this Pico; the connector passes it to connectGatt.
     */
    final BluetoothGattCallback createGattCallback() {
        return new GattCallback();
    }

    /**
     * Each case sets the next state before issuing its asynchronous request, so the callback for
     * that request lands in the following case. For example, after the lab data descriptor write
     * succeeds, onDescriptorWrite arrives with _state already ConnectingLabDataNotification and
     * moves on to status notifications. In Connected or Disconnected no case matches, so a late
     * callback changes nothing.
     */
    private void handleNextConnectingStep(final BluetoothGatt gatt) {
        switch (_state) {
            case Discovered:
                // First step (on services discovered)
                Log.d(TAG, "Connecting lab data notifications...");
                _state = State.ConnectingLabDataNotification;
                final PicoError eLab = enableLabDataNotification(gatt);
                // A non-null error means no descriptor write was issued, so no callback would ever
                // advance the sequence; the attempt has to be ended here.
                if (eLab != null) {
                    handleConnectFailure(eLab);
                }
                break;

            case ConnectingLabDataNotification:
                // onDescriptorWrite handler
                Log.d(TAG, "Lab data notifications enabled");
                Log.d(TAG, "Connecting status response notifications...");
                _state = State.ConnectingStatusNotification;
                final PicoError eStatus = enableStatusNotification(gatt);
                if (eStatus != null) {
                    handleConnectFailure(eStatus);
                }
                break;

            case ConnectingStatusNotification:
                // onDescriptorWrite handler
                Log.i(TAG, "Status response notifications enabled");
                Log.i(TAG, "Connecting TX notifications...");
                _state = State.ConnectingTXNotification;
                final PicoError eTX = enableTXNotification(gatt);
                if (eTX != null) {
                    handleConnectFailure(eTX);
                }
                break;

            case ConnectingTXNotification:
                // onDescriptorWrite handler
                Log.i(TAG, "TX notifications enabled");
                Log.i(TAG, "Reading firmware version...");
                _state = State.ReadingFirmwareVersion;
                final PicoError eFirmware = readFirmwareVersion(gatt);
                if (eFirmware != null) {
                    handleConnectFailure(eFirmware);
                }
                break;

            case ReadingFirmwareVersion:
                // onCharacteristicRead handler
                _state = State.Connected;

                // Allow commands now that we're connected
                _commands = new CommandQueue(gatt);

                // Complete connection
                _listenerConnector.onConnectSuccess(this);
                break;
        }
    }


    // Connecting steps
    // ---------------------------------------------------------------------------------------------
    private PicoError enableLabDataNotification(final BluetoothGatt gatt) {
        // Check for service
        final BluetoothGattService service = gatt.getService(COLOR_SERVICE_UUID);
        // Each enable method checks in order for the service, then the characteristic, then the
        // descriptor, and returns the first one missing as its error.
        if (service == null) { return PicoError.ServiceInvalid; }

        // Check for characteristic
        final BluetoothGattCharacteristic chara = service.getCharacteristic(COLOR_SERVICE_LAB_DATA_CHAR_UUID);
        if (chara == null) { return PicoError.CharacteristicInvalid; }

        // Enable notifications locally
        gatt.setCharacteristicNotification(chara, true);

        // Enable notifications remotely via descriptor
        final BluetoothGattDescriptor descriptor = chara.getDescriptor(CCCD);
        // Local notification is already switched on at this point, even when the descriptor turns
        // out to be missing.
        if (descriptor == null) { return PicoError.DescriptorInvalid; }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // This only starts the write; the result comes back in onDescriptorWrite, which advances
        // or fails the sequence.
        gatt.writeDescriptor(descriptor);

        return null;
    }

    /**
     * Matches the lab data step, but on the status response characteristic;
     * onCharacteristicChanged routes that UUID to battery status handling.
     */
    private PicoError enableStatusNotification(final BluetoothGatt gatt) {
        // Check for service
        final BluetoothGattService service = gatt.getService(BASIC_CONTROL_SERVICE_UUID);
        if (service == null) { return PicoError.ServiceInvalid; }

        // Check for characteristic
        final BluetoothGattCharacteristic chara = service.getCharacteristic(BASIC_CONTROL_SERVICE_STATUS_RESPONSE_CHAR_UUID);
        if (chara == null) { return PicoError.CharacteristicInvalid; }

        // Enable notifications locally
        gatt.setCharacteristicNotification(chara, true);

        // Enable notifications remotely via descriptor
        final BluetoothGattDescriptor descriptor = chara.getDescriptor(CCCD);
        if (descriptor == null) { return PicoError.DescriptorInvalid; }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);

        return null;
    }

    /**
     * Prefers the B9A1 UART service and falls back to 6E400001. The three UUID fields are set as
     * soon as a service is found, so they remain set even if the characteristic or descriptor
     * check then fails.
     */
    private PicoError enableTXNotification(final BluetoothGatt gatt) {
        // Check for service
        BluetoothGattService service;
        service = gatt.getService(UART_SERVICE_098_UUID);
        if (service != null) {
            uartServiceUuid = UART_SERVICE_098_UUID;
            uartServiceTxCharUuid = UART_SERVICE_098_TX_CHAR_UUID;
            uartServiceRxCharUuid = UART_SERVICE_098_RX_CHAR_UUID;
        }
        else {
            service = gatt.getService(UART_SERVICE_096_UUID);
            if (service == null) { return PicoError.ServiceInvalid; }

            uartServiceUuid = UART_SERVICE_096_UUID;
            uartServiceTxCharUuid = UART_SERVICE_096_TX_CHAR_UUID;
            uartServiceRxCharUuid = UART_SERVICE_096_RX_CHAR_UUID;
        }

        // Check for characteristic
        final BluetoothGattCharacteristic chara = service.getCharacteristic(uartServiceTxCharUuid);
        if (chara == null) { return PicoError.CharacteristicInvalid; }

        // Enable notifications locally
        gatt.setCharacteristicNotification(chara, true);

        // Enable notifications remotely via descriptor
        final BluetoothGattDescriptor descriptor = chara.getDescriptor(CCCD);
        if (descriptor == null) { return PicoError.DescriptorInvalid; }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);

        return null;
    }

    /**
     * Its result arrives in onCharacteristicRead, which stores the version and finishes the
     * connection. It reads through _gatt, which is set once the link came up.
     */
    private PicoError readFirmwareVersion(final BluetoothGatt gatt) {
        // Check for service
        final BluetoothGattService service = gatt.getService(DEVICE_INFORMATION_SERVICE_UUID);
        if (service == null) { return PicoError.ServiceInvalid; }

        // Check for characteristic
        final BluetoothGattCharacteristic chara = service.getCharacteristic(DEVICE_INFORMATION_FIRMWARE_REVISION_CHAR_UUID);
        if (chara == null) { return  PicoError.CharacteristicInvalid; }

        // Read it
        _gatt.readCharacteristic(chara);

        return null;
    }

    /**
     * Marks the attempt Disconnected so that handleNextConnectingStep ignores any later step
     * callbacks. It then reports the error and closes the GATT client if the link ever came up; if
     * it did not, _gatt is still null.
     */
    private void handleConnectFailure(final PicoError e) {
        Log.i(TAG, e.name());

        _state = State.Disconnected;

        _listenerConnector.onConnectFail(e);

        if (_gatt != null) {
            _gatt.close();
        }
    }

    /**
     * Only asks the stack to disconnect; it does nothing before the link has come up. The
     * STATE_DISCONNECTED callback then either reports DisconnectWhileConnecting or, once
     * Connected, closes the client and calls onDisconnect.
     */
    public void disconnect() {
        if (_gatt != null) {
            Log.i(TAG, "Disconnecting from device...");
            _gatt.disconnect();
        }
    }

    // Callback
    // ---------------------------------------------------------------------------------------------
    private final class GattCallback extends BluetoothGattCallback {
        private final String TAG = LogUtils.PREFIX + getClass().getSimpleName();

        /**
         * Only the connected and disconnected states are acted on; any other newState falls
         * through the switch.
         */
        @Override
        public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.i(TAG, "Discovering device services...");
                    _gatt = gatt;
                    // The result arrives in onServicesDiscovered, which starts the setup steps.
                    gatt.discoverServices();
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    // A drop before Connected is reported as a connect failure to the connector. A
                    // drop after Connected is an ordinary disconnect reported to the Pico
                    // listener.
                    if (_state != State.Connected) {
                        handleConnectFailure(PicoError.DisconnectWhileConnecting);
                    }
                    else {
                        Log.i(TAG, "Disconnected from device");
                        _state = State.Disconnected;
                        gatt.close();
                        _listener.onDisconnect(Pico.this);
                    }
                    break;
            }
        }

        @Override
        public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "Services discovered");
                handleNextConnectingStep(gatt);
            } else {
                handleConnectFailure(PicoError.ServiceDiscoveryFailure);
            }
        }

        @Override
        public final void onCharacteristicRead(final BluetoothGatt gatt,
                final BluetoothGattCharacteristic characteristic, final int status) {
            // The firmware read is the only read issued here, so success finishes the connect
            // sequence and a failure ends it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onCharacteristicRead:" + ByteUtils.toLongString(characteristic.getValue()));
                // Stored before the step runs, so the firmware version is already set by the time
                // onConnectSuccess fires and the battery requests check it.
                handleFirmwareRevisionResponse(characteristic.getValue());
                handleNextConnectingStep(gatt);
            }
            else {
                Log.w(TAG, "onCharacteristicRead: failed");
                handleConnectFailure(PicoError.CharacteristicReadFailure);
            }
        }

        @Override
        public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only logs the outcome. Commands move forward on notifications in
            // onCharacteristicChanged, not on write completion.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onCharacteristicWrite: " +ByteUtils.toLongString(characteristic.getValue()));
            }
            else {
                Log.w(TAG, "onCharacteristicWrite: failed");
            }
        }

        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, "onCharacteristicChanged: " + ByteUtils.toLongString(characteristic.getValue()));

            // Status response notifications always go to battery status handling, whether or not a
            // command is pending.
            if (characteristic.getUuid().equals(BASIC_CONTROL_SERVICE_STATUS_RESPONSE_CHAR_UUID)) {
                handleBatteryStatusNotification(characteristic);
            }
            else {
                // Request response
                if (_commands != null && _commands.currentCommand() != null) {
                    final boolean shouldContinue = _commands.currentCommand().handleResponse(characteristic);
                    // True means the current command took the notification, so the queue either
                    // sends its next request or finishes it.
                    if (shouldContinue) {
                        _commands.continueOrFinishCommand();
                    } else {
                        handleHardwareScan(characteristic);
                    }
                } else {
                    // With no pending command, or one that the notification does not answer, it
                    // is treated as a scan pushed by the device and reported as lab data.
                    handleHardwareScan(characteristic);
                }
            }
        }

        @Override
        public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // All three descriptor writes share this path; _state decides which setup step
            // follows.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleNextConnectingStep(gatt);
            }
            else {
                handleConnectFailure(PicoError.DescriptorWriteFailure);
            }
        }
    }


    // Commands
    // ---------------------------------------------------------------------------------------------
    public void sendLabDataRequest() {
        // Each send method returns silently unless the device is Connected, which also covers a
        // device that has since disconnected.
        if (_state != State.Connected) {
            return;
        }

        _commands.addCommand(new LabDataCommand(this, _rawAdjustment, new LabDataCommand.OnCommandCompleteListener() {
            @Override
            public void onCommandComplete(LAB lab) {
                _listener.onFetchLabData(Pico.this, lab);
            }
        }));
    }

    public void sendSensorDataRequest() {
        if (_state != State.Connected) {
            return;
        }

        _commands.addCommand(new SensorDataCommand(this, new SensorDataCommand.OnCommandCompleteListener() {
            @Override
            public void onCommandComplete(SensorData sensorData) {
                _listener.onFetchSensorData(Pico.this, sensorData);
            }
        }));
    }

    public void sendCalibrationRequest() {
        if (_state != State.Connected) {
            return;
        }

        // This callback always reports Success when the command completes.
        _commands.addCommand(new CalibrationCommand(this, new OnCommandCompleteListener() {
            @Override
            public void onCommandComplete() {
                _listener.onCalibrationComplete(Pico.this, CalibrationResult.Success);
            }
        }));
    }

    public final boolean sendBatteryLevelRequest() {
        // Battery commands need a connected device whose firmware string is exactly "0.98".
        // Otherwise this returns false without queueing.
        if (_state != State.Connected || !"0.98".equals(_firmwareVersion)) {
            return false;
        }

        _commands.addCommand(new BatteryLevelCommand(this, new BatteryLevelCommand.OnCommandCompleteListener() {
            @Override
            public void onCommandComplete(final int batteryLevel) {
                _listener.onFetchBatteryLevel(Pico.this, batteryLevel);
            }
        }));

        return true;
    }

    /**
     * Uses the same gate as sendBatteryLevelRequest. A true result means the request was queued,
     * not that a reply arrived.
     */
    public final boolean sendBatteryStatusRequest() {
        if (_state != State.Connected || !"0.98".equals(_firmwareVersion)) {
            return false;
        }

        _commands.addCommand(new BatteryStatusCommand(this, new BatteryStatusCommand.OnCommandCompleteListener() {
            @Override
            public void onCommandComplete(final BatteryStatus batteryStatus) {
                _listener.onFetchBatteryStatus(Pico.this, batteryStatus);
            }
        }));

        return true;
    }


    // Notification/Response handlers
    // ---------------------------------------------------------------------------------------------
    private void handleFirmwareRevisionResponse(final byte[] bytes) {
        // Decoded with the platform default charset and not trimmed, so the battery gate compares
        // against the raw characteristic text.
        _firmwareVersion = new String(bytes);
        Log.i(TAG, "Firmware version: " + _firmwareVersion);
    }

    /**
     * Handles a scan the device pushed: it builds a one-off LabDataNotification with the current
     * adjustment and feeds it the characteristic directly, outside the command queue.
     */
    private void handleHardwareScan(final BluetoothGattCharacteristic characteristic) {
        final LabDataNotification cmd = new LabDataNotification(_rawAdjustment, new LabDataNotification.OnCommandCompleteListener() {
            @Override
            public void onCommandComplete(LAB lab) {
                _listener.onFetchLabData(Pico.this, lab);
            }
        });
        cmd.handleResponse(characteristic);
    }

    /**
     * Like handleHardwareScan, this bypasses the queue, and its result reaches the same
     * onFetchBatteryStatus callback that BatteryStatusCommand uses.
     */
    private void handleBatteryStatusNotification(final BluetoothGattCharacteristic characteristic) {
        final BatteryStatusNotification cmd = new BatteryStatusNotification(new BatteryStatusCommand.OnCommandCompleteListener() {
            @Override
            public void onCommandComplete(final BatteryStatus batteryStatus) {
                _listener.onFetchBatteryStatus(Pico.this, batteryStatus);
            }
        });
        cmd.handleResponse(characteristic);
    }


    // Helpers
    // ---------------------------------------------------------------------------------------------

    public void setScanRawAdjustment(float darkPoint, float whitePoint, float distributionGamma) {
        // Replaces the whole adjustment; commands already queued keep the adjustment they were
        // created with.
        _rawAdjustment = new RawAdjustment(darkPoint, whitePoint, distributionGamma);
    }

    /**
     * Goes through the final wrapper, which every listener callback in this class calls.
     */
    public void setListener(PicoListener listener) {
        _listener.setListener(listener);
    }


    // Private types
    // ---------------------------------------------------------------------------------------------
    /**
     * The order follows the connect sequence in handleNextConnectingStep.
     * Disconnected is set by handleConnectFailure and by a disconnect
     * once Connected.
     */
    private enum State {
        Discovered,
        ConnectingLabDataNotification,
        ConnectingStatusNotification,
        ConnectingTXNotification,
        ReadingFirmwareVersion,
        /**
         * The only state in which the send methods queue work.
         */
        Connected,
        Disconnected,
    }

    // Public types
    // ---------------------------------------------------------------------------------------------
    public enum CalibrationResult {
        Success,
        FailureGeneral,
    }

    /**
     * Delivered both by BatteryStatusCommand replies and by unrequested status response
     * notifications.
     */
    public enum BatteryStatus {
        Unknown,
        NotCharging,
        Charging,
        Charged,
    }
}

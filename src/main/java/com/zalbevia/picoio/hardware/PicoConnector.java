/*
 * A single shared connector scans for Bluetooth LE devices named PICO, ignoring case. It then
 * builds a Pico for the first match and opens a GATT connection with that Pico's callback. connect
 * checks location permission, BLE support and whether the adapter is enabled, reporting the first
 * check that fails, and then restarts the scan. From the first match until an outcome,
 * _isConnecting makes the scan callback ignore further results. ConnectorListener clears the flag
 * and posts the outcome to the main thread. setListener must run before connect, because every
 * failure path and each created Pico use _listenerConnector.
 */
package com.zalbevia.picoio.hardware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalbevia.picoio.utils.ByteUtils;
import com.zalbevia.picoio.utils.LogUtils;
import com.zalbevia.picoio.utils.Permissions;

/**
 * Searches for nearby Pico colorimeter devices for connection.
 *
 *      PicoConnector connector = PicoConnector.getInstance(context);
 *      connector.setListener(new PicoConnectorListener() {
 *          {@literal @}Override
 *          public void onConnectSuccess(Pico pico) {
 *              pico.setScanRawAdjustment(0.2f, 0.8f, 1);
 *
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
public final class PicoConnector {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PicoConnector _instance;

    private final String TAG = LogUtils.PREFIX + getClass().getSimpleName();

    private final Context _context;
    /**
     * Bound to the main looper, so user callbacks run on the main thread whichever thread the
     * Bluetooth callbacks arrive on.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());

    /**
     * Set on the first matching scan result and cleared by either ConnectorListener outcome.
     */
    private boolean           _isConnecting = false;
    private BluetoothAdapter  _bluetoothAdapter;
    private LeScanCallback    _scanCallback;

    private ConnectorListener _listenerConnector;


    // Lifecycle
    // ---------------------------------------------------------------------------------------------
    private PicoConnector(final Context context) {
        _context = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized PicoConnector getInstance(final Context context) {
        if (_instance == null) {
            _instance = new PicoConnector(context);
        }
        return _instance;
    }


    // Public
    // ---------------------------------------------------------------------------------------------
    public final void connect() {
        Log.i(TAG, "Searching for Pico...");

        // Checks run in a fixed order, and only the first failure is reported, with no scan
        // started.
        if (!Permissions.hasLocationPermission(_context)) {
            _listenerConnector.onConnectFail(PicoError.LocationPermissionNotGranted);
            return;
        }

        if (!_context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            _listenerConnector.onConnectFail(PicoError.BLEUnsupported);
            return;
        }

        // The adapter is looked up once and cached for later connect calls.
        if (_bluetoothAdapter == null) {
            _bluetoothAdapter = ((BluetoothManager) _context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }

        if (_bluetoothAdapter == null || !_bluetoothAdapter.isEnabled()) {
            _listenerConnector.onConnectFail(PicoError.BTDisabled);
            return;
        }

        // Stops the scan from any earlier connect before its callback is replaced, so the old
        // callback cannot go on receiving results.
        cancelConnect();
        _scanCallback = new LeScanCallback();
        _bluetoothAdapter.startLeScan(_scanCallback);
    }

    /**
     * Only stops scanning; a GATT connection that has already started is not affected.
     */
    public final void cancelConnect() {
        if (_bluetoothAdapter != null) {
            _bluetoothAdapter.stopLeScan(_scanCallback);
        }
    }

    private static String getSerial(final byte[] scanRecord) {
        return ByteUtils.toShortString(scanRecord, 31, 8);
    }


    // Helpers
    // ---------------------------------------------------------------------------------------------
    public final void setListener(final PicoConnectorListener listener) {
        // A null listener throws IllegalArgumentException from the wrapper's constructor.
        _listenerConnector = new ConnectorListener(listener);
    }

    /**
     * Pico reports through this wrapper. The flag is cleared at once on the calling thread, while
     * the user's callback is posted to the main thread.
     */
    final class ConnectorListener {
        private final PicoConnectorListener _listener;

        ConnectorListener(final PicoConnectorListener listener) {
            if (listener == null) { throw new IllegalArgumentException("Listener cannot be null"); }
            _listener = listener;
        }

        final void onConnectSuccess(final Pico pico) {
            Log.i(TAG, "Connected to device with serial: " + pico.getSerial());
            _isConnecting = false;
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _listener.onConnectSuccess(pico);
                }
            });
        }

        final void onConnectFail(final PicoError e) {
            Log.e(TAG, "Connect failure: " + e.name());
            _isConnecting = false;
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _listener.onConnectFail(e);
                }
            });
        }
    }


    // Callbacks
    // ---------------------------------------------------------------------------------------------
    private final class LeScanCallback implements BluetoothAdapter.LeScanCallback {
        private final String TAG = LogUtils.PREFIX + getClass().getSimpleName();

        @Override
        public final void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Results that arrive after a match, including ones already in flight when the scan
            // stopped, are dropped here.
            if (_isConnecting) { return; }

            final String desc = device.getName() + " [" + device.getAddress() + "]";
            if (device.getName() != null && device.getName().equalsIgnoreCase(Pico.BT_NAME)) {
                // If found, begin connecting
                _isConnecting = true;
                cancelConnect();
                Log.i(TAG, "Found: " + desc);
                final Pico promisedDevice = new Pico(getSerial(scanRecord), device.getAddress(), _listenerConnector);
                // autoConnect is false, so this is a direct connection attempt; the new Pico's
                // callback drives all the remaining steps.
                device.connectGatt(_context, false, promisedDevice.createGattCallback());

            } else {
                // Keep searching
                Log.d(TAG, desc);
            }
        }
    }
}

/*
 * Simulates a Pico on Robolectric's Bluetooth shadows. It hooks GATT connections to its address,
 * offers its services and relays GATT events to the connector's callback through Link. It answers
 * each RX write from the reading and battery set by the caller, posting answers and pushes to the
 * main looper.
 */
package com.zalbevia.picoio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for a Pico colorimeter, which can't be had here. It advertises to the LE scans that
 * run on Robolectric's Bluetooth adapter, offers the device's GATT services and answers UART
 * requests from the reading and battery that its caller sets. Every answer is posted to the main
 * looper, as a real device answers some time after the request.
 */
public final class PicoDevice {
    private static final String FORMAT = "54AA%s-9FA7-417A-90AA-AF6EAA357506";
    private static final String FORMAT_UART_OLD = "6E40%s-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String FORMAT_BASE = "0000%s-0000-1000-8000-00805F9B34FB";

    public static final UUID COLOR_SERVICE = uuid(FORMAT, "5561");
    private static final UUID CCCD = uuid(FORMAT_BASE, "2902");

    /**
     * Offered to the GATT when Pico connects; a caller may remove one before that.
     */
    public final List<BluetoothGattService> services = new ArrayList<>();
    /**
     * The status that each characteristic read answers with; a caller may set a failure.
     */
    public int readStatus = BluetoothGatt.GATT_SUCCESS;

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice _device;
    private final byte[] _serial;
    private final BluetoothGattCharacteristic _labData;
    private final BluetoothGattCharacteristic _status;
    private final BluetoothGattCharacteristic _tx;
    private final BluetoothGattCharacteristic _rx;

    private BluetoothGatt _gatt;
    private BluetoothGattCallback _callback;
    private int _red, _green, _blue;
    private int _batteryPercent, _batteryStatus;

    /**
     * Firmware "0.98" offers the newer UART service, any other firmware the older one.
     */
    public PicoDevice(final String address, final byte[] serial, final String firmware) {
        _device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        _serial = serial;
        shadowOf(_device).setName("PICO");
        shadowOf(_device).setGattConnectionInterceptor(this::onConnectGatt);

        final boolean uart098 = "0.98".equals(firmware);
        final String uartFormat = uart098 ? FORMAT : FORMAT_UART_OLD;
        _labData = notifying(service(COLOR_SERVICE), uuid(FORMAT, "5563"));
        _status = notifying(service(uuid(FORMAT, "FAF1")), uuid(FORMAT, "FAF2"));
        final BluetoothGattService uart = service(uuid(uartFormat, uart098 ? "B9A1" : "0001"));
        _tx = notifying(uart, uuid(uartFormat, uart098 ? "B9A2" : "0003"));
        _rx = characteristic(uart, uuid(uartFormat, uart098 ? "B9A3" : "0002"), BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(service(uuid(FORMAT_BASE, "180A")), uuid(FORMAT_BASE, "2A26"), BluetoothGattCharacteristic.PROPERTY_READ)
                .setValue(firmware.getBytes(StandardCharsets.UTF_8));
    }

    public void setReading(final int red, final int green, final int blue) {
        _red = red;
        _green = green;
        _blue = blue;
    }

    /**
     * The status is the wire code: 1 not charging, 2 charging, 3 charged.
     */
    public void setBattery(final int percent, final int status) {
        _batteryPercent = percent;
        _batteryStatus = status;
    }

    /**
     * Hands each running LE scan this device, with the serial at offset 31 of the scan record.
     */
    public void advertise() {
        final byte[] scanRecord = new byte[62];
        System.arraycopy(_serial, 0, scanRecord, 31, _serial.length);
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(_device, -50, scanRecord);
        }
    }

    /**
     * The button scans the current reading and pushes it.
     */
    public void pressButton() {
        later(() -> notify(_labData, reading()));
    }

    public void pushBatteryStatus() {
        later(() -> notify(_status, new byte[]{ (byte) _batteryStatus }));
    }

    public void dropLink() {
        shadowOf(_gatt).notifyDisconnection(_device.getAddress());
    }

    private void onConnectGatt(final BluetoothGatt gatt) {
        _gatt = gatt;
        _callback = shadowOf(gatt).getGattCallback();
        for (BluetoothGattService service : services) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(gatt).setGattCallback(new Link());
        shadowOf(gatt).notifyConnection(_device.getAddress());
    }

    /**
     * A request is 'H', a command letter and eight zero bytes. A scan is answered on the lab data
     * characteristic; the others on TX, with the letter at byte 1 and their data from byte 2.
     */
    private void answer(final byte[] request) {
        final byte code = request[1];
        final byte[] answer = { 'H', code, 0, 0, 0, 0, 0, 0, 0, 0 };
        switch (code) {
            case 'S': notify(_labData, reading()); return;
            case 'E': System.arraycopy(reading(), 0, answer, 2, 6); break;
            case 'B': answer[2] = (byte) _batteryPercent; break;
            case 'P': answer[2] = (byte) _batteryStatus; break;
            case 'C': break;
            default: return;
        }
        notify(_tx, answer);
    }

    /**
     * Red, green and blue, unsigned 16-bit big-endian.
     */
    private byte[] reading() {
        return new byte[]{ (byte) (_red >> 8), (byte) _red, (byte) (_green >> 8), (byte) _green, (byte) (_blue >> 8), (byte) _blue };
    }

    @SuppressWarnings("deprecation")
    private void notify(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        characteristic.setValue(value);
        _callback.onCharacteristicChanged(_gatt, characteristic);
    }

    private void later(final Runnable runnable) {
        _handler.post(runnable);
    }

    private BluetoothGattService service(final UUID uuid) {
        final BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(final BluetoothGattService service, final UUID uuid, final int properties) {
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static BluetoothGattCharacteristic notifying(final BluetoothGattService service, final UUID uuid) {
        final BluetoothGattCharacteristic characteristic = characteristic(service, uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    private static UUID uuid(final String format, final String id) {
        return UUID.fromString(String.format(format, id));
    }

    /**
     * Stands between the GATT and Pico's callback: passes each event on later, and answers what
     * is written to RX.
     */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            _callback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            later(() -> _callback.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            later(() -> _callback.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                         final byte[] value, final int status) {
            // Reports readStatus for every read and ignores the status it was given, whereas a
            // real GATT read reports its own outcome.
            later(() -> _callback.onCharacteristicRead(gatt, characteristic, value, readStatus));
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            _callback.onCharacteristicWrite(gatt, characteristic, status);
            if (characteristic == _rx) {
                final byte[] request = characteristic.getValue().clone();
                later(() -> answer(request));
            }
        }
    }
}

/*
 * Stand-in for FastBle (com.clj.fastble), which no registry serves. Whether the phone supports BLE
 * and has Bluetooth on is asked of Android; the air is a stand-in: a scan finds only the devices a
 * test adds with BleManager.addDevice(name, mac) (matched against the scan rule's names), reporting
 * each with onLeScan/onScanning and, when the rule's scan time-out has passed, the list with
 * onScanFinished. Connecting to a found device succeeds; writes to a connected device are recorded
 * on the device (BleDevice.getWrites()) and answered as written in one packet; disconnect reports
 * onDisConnected. Callbacks run on the main looper.
 * BleManager.clearDevices() empties the air between tests.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleManager {
    private static final BleManager instance = new BleManager();
    private static final List<BleDevice> air = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<BleDevice, BleGattCallback> connected = new HashMap<>();
    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private boolean enableLog;
    private int reConnectCount;
    private long reConnectInterval;
    private int operateTimeout;

    public static BleManager getInstance() {
        return instance;
    }

    /** For tests: puts a device in range of the next scans. */
    public static BleDevice addDevice(String name, String mac) {
        BleDevice device = new BleDevice(name, mac);
        synchronized (air) {
            air.add(device);
        }
        return device;
    }

    /** For tests: no device in range any more. */
    public static void clearDevices() {
        synchronized (air) {
            air.clear();
        }
        instance.connected.clear();
    }

    public void init(Application application) {
        context = application;
    }

    public boolean isSupportBle() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    public BleManager enableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    /**
     * Only stored: connect here never retries, unlike FastBle, which retries a failed connection
     * this many times at this interval.
     */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public void scan(final BleScanCallback callback) {
        final List<BleDevice> inRange;
        synchronized (air) {
            inRange = new ArrayList<>(air);
        }
        final BleScanRuleConfig rule = scanRule;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
                final List<BleDevice> found = new ArrayList<>();
                for (BleDevice device : inRange) {
                    if (rule.matches(device)) {
                        found.add(device);
                        callback.onLeScan(device);
                        callback.onScanning(device);
                    }
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanFinished(found);
                    }
                }, rule.getScanTimeOut());
            }
        });
    }

    public void connect(final BleDevice device, final BleGattCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
                boolean inRange;
                synchronized (air) {
                    inRange = air.contains(device);
                }
                if (inRange) {
                    connected.put(device, callback);
                    callback.onConnectSuccess(device, null, BluetoothGatt.GATT_SUCCESS);
                } else {
                    callback.onConnectFail(device, new BleException("device is not in range"));
                }
            }
        });
    }

    public void write(final BleDevice device, final String serviceUuid, final String characteristicUuid,
                      final byte[] data, final BleWriteCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    callback.onWriteFailure(new BleException("the data to write is null"));
                    return;
                }
                if (!connected.containsKey(device)) {
                    callback.onWriteFailure(new BleException("device is not connected"));
                    return;
                }
                device.recordWrite(serviceUuid, characteristicUuid, data);
                callback.onWriteSuccess(1, 1, data);
            }
        });
    }

    public void disconnect(final BleDevice device) {
        final BleGattCallback callback = connected.remove(device);
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDisConnected(true, device, null, BluetoothGatt.GATT_SUCCESS);
            }
        });
    }
}

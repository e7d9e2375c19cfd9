/*
 * Stand-in for FastBle's device (com.clj.fastble), which no registry serves: a device a test put in
 * range (BleManager.addDevice), with the writes the app made to it.
 */
package com.clj.fastble.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BleDevice {
    /** One write: the service and characteristic written to and the bytes. */
    public static class Write {
        public final String serviceUuid;
        public final String characteristicUuid;
        public final byte[] data;

        Write(String serviceUuid, String characteristicUuid, byte[] data) {
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.data = data;
        }
    }

    private final String name;
    private final String mac;
    private final List<Write> writes = new ArrayList<>();

    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public synchronized List<Write> getWrites() {
        return Collections.unmodifiableList(new ArrayList<>(writes));
    }

    public synchronized void recordWrite(String serviceUuid, String characteristicUuid, byte[] data) {
        writes.add(new Write(serviceUuid, characteristicUuid, data.clone()));
    }
}

/*
 * Stand-in for FastBle's scan rule (com.clj.fastble), which no registry serves: the names a scan
 * looks for (exact, or contained in the device's name when fuzzy; any device when none), whether to
 * connect automatically, and how long a scan lasts.
 */
package com.clj.fastble.scan;

import com.clj.fastble.data.BleDevice;

public class BleScanRuleConfig {
    private static final long DEFAULT_SCAN_TIME = 10000;

    private String[] deviceNames;
    private boolean fuzzy;
    private boolean autoConnect;
    private long scanTimeOut = DEFAULT_SCAN_TIME;

    public boolean matches(BleDevice device) {
        if (deviceNames == null || deviceNames.length == 0) {
            return true;
        }
        String name = device.getName();
        if (name == null) {
            return false;
        }
        for (String wanted : deviceNames) {
            if (fuzzy ? name.contains(wanted) : name.equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.fuzzy = fuzzy;
            config.deviceNames = names;
            return this;
        }

        /**
         * Only stored: connect here never reads it, unlike FastBle, which passes it on when
         * opening the connection.
         */
        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long scanTimeOut) {
            config.scanTimeOut = scanTimeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}

/*
 * Stand-in for FastBle's write callback (com.clj.fastble), which no registry serves: what a write
 * reports (see BleManager.write).
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}

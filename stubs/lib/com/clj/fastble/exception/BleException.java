/*
 * Stand-in for FastBle's failure (com.clj.fastble), which no registry serves: what went wrong.
 */
package com.clj.fastble.exception;

public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { description='" + description + "'}";
    }
}

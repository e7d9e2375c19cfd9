/*
 * Builds encrypted command packets: encrypt lays command, then params, into a zeroed buffer
 * rounded up to 16 bytes and runs AES over it block by block with the caller's key.
 */
package com.cylazo.trip.utils;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Packet cipher of the BLE lock. A command packet is the command bytes followed by its parameter
 * bytes, zero-padded to a whole 16-byte block and encrypted with AES-128 (ECB, no padding), so a
 * short command fits one 16-byte BLE write.
 */
public class CipherUtils {

    public static class Cipher {
        private static final int BLOCK = 16;

        /** The lock's 128-bit key. */
        private static final byte[] KEY = {
                0x3E, 0x6D, 0x70, 0x1A, 0x10, 0x59, 0x6D, 0x39,
                0x4E, 0x6D, 0x03, 0x13, 0x56, 0x6A, 0x0D, 0x39
        };

        public static byte[] getKey() {
            // Returns a copy, so a caller that changes the array leaves KEY as it is.
            return KEY.clone();
        }

        /** Encrypts command followed by params with key; the result is a multiple of 16 bytes. */
        public static byte[] encrypt(byte[] key, byte[] command, byte[] params) {
            int length = command.length + params.length;
            // Rounds up to whole blocks, never fewer than one: 8 bytes give 16, 20 give
            // (20+15)/16*16 = 32, and 0 give 16 zero bytes.
            byte[] packet = new byte[Math.max(BLOCK, (length + BLOCK - 1) / BLOCK * BLOCK)];
            System.arraycopy(command, 0, packet, 0, command.length);
            System.arraycopy(params, 0, packet, command.length, params.length);
            try {
                javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
                aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                return aes.doFinal(packet);
            } catch (GeneralSecurityException e) {
                // Checked crypto failures, such as a key that is not 16, 24 or 32 bytes long,
                // become unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}

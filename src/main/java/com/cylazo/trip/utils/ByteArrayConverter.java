package com.cylazo.trip.utils;

/**
 * Static helpers that pack primitives into byte arrays and read them back. Each reader matches the
 * writer of the same type and byte order. The buffer must have room for the whole value from
 * offset on, or an ArrayIndexOutOfBoundsException is thrown.
 */
public class ByteArrayConverter {
    public ByteArrayConverter() {
        super();
    }

    /**
     * write a short value to the buffer as little endian at the specified offset
     *
     * @param buffer Buffer to write to
     * @param value  The value to be changed into two bytes
     * @param offset Write to the buffer at this offset
     */
    public static void writeShortLE(byte[] buffer, short value, int offset) {
        // The byte cast keeps only the low 8 bits, so 0x1234 is stored as 0x34 at offset and 0x12
        // at offset + 1.
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 0] = (byte) (value);
    }

    /**
     * read two bytes as a little endian short
     *
     * @param buffer buffer to get bytes from
     * @param offset offset within the buffer to pull bytes out of
     * @return a short containing two bytes from the buffer
     */
    public static short readShortLE(byte[] buffer, int offset) {
        // The high byte needs no mask because its sign bits fall outside the 16 bits kept by the
        // short cast. The low byte must be masked, or 0x80 and above would set the upper bits.
        // Bytes 0xFF, 0x7F read as 0x7FFF.
        return (short) ((buffer[offset + 1] << 8) | ((buffer[offset + 0] & 0xff)));
    }

    public static short readShortBE(byte[] buffer, int offset) {
        // Same as readShortLE with the byte order swapped: buffer[offset] is the high byte.
        return (short) ((buffer[offset + 0] << 8) | ((buffer[offset + 1] & 0xff)));
    }

    /**
     * Write a 32 bit int as little endian to the specified buffer at the offset.
     *
     * @param buffer Buffer to write to
     * @param value  The value to write out as four bytes
     * @param offset The offset within the buffer to write to
     */
    public static void writeIntLE(byte[] buffer, int value, int offset) {
        buffer[offset + 3] = (byte) (value >> 24);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 0] = (byte) (value);
    }

    /**
     * Returns a new array with the most significant byte first: 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToBytesBE(int pValue) {
        byte[] _bytemsg = new byte[4];
        _bytemsg[0] = (byte) (pValue >> 24);
        _bytemsg[1] = (byte) (pValue >> 16);
        _bytemsg[2] = (byte) (pValue >> 8);
        _bytemsg[3] = (byte) (pValue >> 0);
        return _bytemsg;
    }

    /**
     * will read four bytes and return a 32 bit int
     *
     * @param buffer buffer to get bytes from
     * @param offset offset within the buffer to pull bytes out of
     * @return a int containing four bytes from the buffer
     */
    public static int readIntLE(byte[] buffer, int offset) {
        // Every byte is masked before shifting so a negative byte cannot sign-extend over the bits
        // of the others.
        int readValue =
                ((buffer[offset + 3] & 0xff) << 24) | ((buffer[offset + 2] & 0xff) << 16)
                        | ((buffer[offset + 1] & 0xff) << 8) | ((buffer[offset + 0] & 0xff) << 0);

        return readValue;
    }

    /**
     * will write eight bytes as little endian
     *
     * @param buffer buffer to put bytes to
     * @param offset offset within the buffer to push bytes into
     */
    public static void writeLongLE(byte[] buffer, long value, int offset) {
        buffer[offset + 7] = (byte) (value >> 56);
        buffer[offset + 6] = (byte) (value >> 48);
        buffer[offset + 5] = (byte) (value >> 40);
        buffer[offset + 4] = (byte) (value >> 32);
        buffer[offset + 3] = (byte) (value >> 24);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 0] = (byte) (value >> 0);
    }

    /**
     * This reads a long (64 bits)
     *
     * @param buffer buffer to get bytes from
     * @param offset offset within the buffer to pull bytes out of
     * @return a long containing eight bytes from the buffer
     */
    public static long readLongLE(byte[] buffer, int offset) {
        // Each byte is widened to long before shifting because an int shift count wraps modulo 32.
        long readValue = (((long) buffer[offset + 7] & 0xffL) << 56) | (((long) buffer[offset + 6] & 0xffL) << 48)
                | (((long) buffer[offset + 5] & 0xffL) << 40) | (((long) buffer[offset + 4] & 0xffL) << 32)
                | (((long) buffer[offset + 3] & 0xffL) << 24) | (((long) buffer[offset + 2] & 0xffL) << 16)
                | (((long) buffer[offset + 1] & 0xffL) << 8) | (((long) buffer[offset + 0] & 0xffL) << 0);

        return readValue;
    }


    /**
     * write the character (break it into two bytes) into the buffer starting at offset
     *
     * @param buffer buffer to put bytes to
     * @param value  value to put in
     * @param offset offset within the buffer we put the first byte, we add two bytes to the buffer
     */
    public static void writeCharLE(byte[] buffer, char value, int offset) {
        int workingTotal = value;
        for (int i = 0; i < 2; i++) {
            // Each pass takes the low byte and then shifts it away, so the low byte is written
            // first.
            buffer[offset + i] = new Integer(workingTotal & 0xff).byteValue();
            workingTotal = workingTotal >> 8;
        }
    }

    /**
     * read the character (read two bytes) from the buffer starting at offset
     *
     * @param buffer buffer to get bytes from
     * @param offset offset within the buffer we read the first byte
     */
    public static char readCharLE(byte[] buffer, int offset) {
        int workingTotal = (buffer[offset + 1] & 0xff) << 8;
        workingTotal |= buffer[offset + 0] & 0xff;
        return (char) workingTotal;
    }


    /**
     * write a float to the buffer
     *
     * @param buffer buffer to write to
     * @param value  float value
     * @param offset offset within the buffer we put the first byte, we add four bytes to the buffer
     */
    public static void writeFloatLE(byte[] buffer, float value, int offset) {
        int floatStorage = Float.floatToIntBits(value);
        for (int i = 0; i < 4; i++) {
            // byteValue keeps the low 8 bits. Four passes write the IEEE 754 bit pattern low byte
            // first, the order readFloatLE expects.
            buffer[offset + i] = new Integer(floatStorage).byteValue();
            floatStorage = floatStorage >> 8;
        }
    }

    /**
     * read float from buffer
     *
     * @param buffer byte buffer to read from
     * @param offset offset in the byte buffer to read ( four bytes)
     */
    public static float readFloatLE(byte[] buffer, int offset) {
        long workingTotal = 0L;
        // Walks from the highest byte down so earlier bytes move up with each shift. The int cast
        // then keeps exactly the 32 assembled bits.
        for (int i = 3; i >= 0; i--) {
            workingTotal = (workingTotal << 8) | (buffer[offset + i] & 0xff);
        }
        return Float.intBitsToFloat((int) workingTotal);
    }

    public static void writeDoubleLE(byte[] buffer, double value, int offset) {
        long floatStorage = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++) {
            // Eight passes write the 64-bit pattern low byte first.
            buffer[offset + i] = new Long(floatStorage).byteValue();
            floatStorage = floatStorage >> 8;
        }
    }

    // reads eight bytes from the offset
    public static double readDoubleLE(byte[] buffer, int offset) {
        // Each mask after an OR clears the sign-extension bits of the byte just added. The top
        // byte needs no mask because its extra bits shift out past bit 63.
        long workingTotal = ((((((((((((buffer[offset + 0] & 0xffL | (long) buffer[offset + 1] << 8) & 0xffffL) | (long) buffer[offset + 2] << 16) & 0xffffffL) | (long) buffer[offset + 3] << 24) & 0xffffffffL) | (long) buffer[offset + 4] << 32) & 0xffffffffffL) | (long) buffer[offset + 5] << 40) & 0xffffffffffffL) | (long) buffer[offset + 6] << 48) & 0xffffffffffffffL) | (long) buffer[offset + 7] << 56;
        return Double.longBitsToDouble(workingTotal);
    }

    public static String truncateAtNul(String in) {
        if (in == null) return null;

        char chars[] = in.toCharArray();

        StringBuffer outbuff = new StringBuffer();
        for (char c : chars) {
            if (new Character(c).hashCode() == 0) {
                break;
            } else {
                outbuff.append(c);
            }
        }
        return outbuff.toString();
    }

    /**
     * Returns count bits starting at bit offset. For example, extractBits(0b101100, 2, 3) is 0b011
     * = 3. count must stay below 32: 1 << 32 wraps to 1, which makes the mask 0.
     */
    public static int extractBits(int in, int offset, int count) {
        int oldvalue = (in >> offset);
        int newvalue = oldvalue & ((1 << count) - 1);
        return newvalue;
    }

    /**
     * True when any of the selected bits is set.
     */
    public static boolean hasBits(int in, int offset, int count) {
        int toCheck = extractBits(in, offset, count);
        if (toCheck != 0) return true;

        return false;
    }
}

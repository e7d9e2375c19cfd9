/*
 * Checks CharsetCodec's text encodings and ByteArrayConverter's byte-order helpers on fixed
 * inputs.
 */
package com.cylazo.trip

import app.codec.CharsetCodec
import com.cylazo.trip.utils.ByteArrayConverter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CodecTest {
    @Test
    fun encodingsPutTheirHeaderBeforeTheTextAndDecodeStripsIt() {
        val utf8 = CharsetCodec.UTF8_CHARSET
        // Each headered encoding puts the byte 1 first, then a second byte matching its name's
        // last digit: 11 → 1, 10 → 0, 12 → 2, 13 → 3. The text's UTF-8 bytes follow.
        assertArrayEquals(byteArrayOf(1, 1, 0x68, 0x69), CharsetCodec.encodeWithHeader11("hi", utf8))
        assertArrayEquals(byteArrayOf(1, 0, 0x68, 0x69), CharsetCodec.encodeWithHeader10("hi", utf8))
        assertArrayEquals(byteArrayOf(1, 2, 0x68, 0x69), CharsetCodec.encodeWithHeader12("hi", utf8))
        assertArrayEquals(byteArrayOf(1, 3, 0x68, 0x69), CharsetCodec.encodeWithHeader13("hi", utf8))
        assertArrayEquals(byteArrayOf(0x68, 0x69), CharsetCodec.encodeRaw("hi", utf8))
        // decode drops the two header bytes, so multi-byte text comes back whole.
        assertEquals("骑行", CharsetCodec.decode(CharsetCodec.encodeWithHeader11("骑行", utf8), utf8))
    }

    @Test
    fun missingTextAndUnknownCharsetGiveNull() {
        // A null text, an unknown charset name or null bytes each give null instead of throwing.
        assertNull(CharsetCodec.encodeWithHeader11(null, "UTF-8"))
        assertNull(CharsetCodec.encodeWithHeader11("hi", "no-such-charset"))
        assertNull(CharsetCodec.decode(null, "UTF-8"))
    }

    @Test
    fun littleEndianValuesReadBackFromTheirOffset() {
        val buffer = ByteArray(16)
        ByteArrayConverter.writeIntLE(buffer, 0x12345678, 1)
        // Little-endian order puts the lowest byte, 0x78, at the offset, so the int fills bytes 1
        // to 4.
        assertEquals(0x78.toByte(), buffer[1])
        assertEquals(0x12345678, ByteArrayConverter.readIntLE(buffer, 1))
        // The double fills bytes 5 to 12, after the int, so the two values do not overlap.
        ByteArrayConverter.writeDoubleLE(buffer, 22.5, 5)
        assertEquals(22.5, ByteArrayConverter.readDoubleLE(buffer, 5), 0.0)
        // Read as big-endian, FF FE is 0xFFFE, which is -2 as a signed short.
        assertEquals(-2, ByteArrayConverter.readShortBE(byteArrayOf(-1, -2), 0).toInt())
    }
}

/*
 * java.util.Base64 basic coding; decoding null yields an empty array.
 */
package io

import java.util.Base64

object Base64Util {
    fun encodeBase64(bytes: ByteArray): ByteArray = Base64.getEncoder().encode(bytes)

    fun decodeBase64(bytes: ByteArray?): ByteArray = Base64.getDecoder().decode(bytes ?: ByteArray(0))
}

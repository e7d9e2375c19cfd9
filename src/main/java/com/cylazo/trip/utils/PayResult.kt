/*
 * A read-only view of a result map: a missing key reads as an empty string, and parseResult
 * returns only the status.
 */
package com.cylazo.trip.utils

/**
 * Alipay's answer to payV2: resultStatus "9000" means paid; result and memo carry its text.
 */
class PayResult(private val raw: Map<String, String>) {
    val resultStatus: String get() = raw["resultStatus"] ?: ""
    val result: String get() = raw["result"] ?: ""
    val memo: String get() = raw["memo"] ?: ""

    fun parseResult() = resultStatus
}

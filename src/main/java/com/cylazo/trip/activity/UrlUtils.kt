package com.cylazo.trip.activity

/**
 * Returns an empty string without the marker; "…/wel.html?id=42" gives "42".
 */
fun extractIdFromUrl(url: String): String {
    var result = ""
    if (url.contains("/wel.html?id=")) {
        val uri = url.split("=")
        result = uri.get(1)
    }
    return result
}

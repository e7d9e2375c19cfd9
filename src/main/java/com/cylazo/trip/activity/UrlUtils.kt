package com.cylazo.trip.activity

/**
 * Returns an empty string without the marker; "…/wel.html?id=42" and "…/wel.html?id=42&c=1" give "42".
 */
fun extractIdFromUrl(url: String): String {
    var result = ""
    if (url.contains("/wel.html?id=")) {
        val uri = url.split("=")
        result = uri.get(1).substringBefore("&")
    }
    return result
}

/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder), which no registry serves: a
 * forward-geocode answer; the app asks for none, so it holds nothing.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}

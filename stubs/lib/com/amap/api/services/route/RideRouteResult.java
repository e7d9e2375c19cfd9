/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route), which no registry serves: a ride
 * route answer; the app asks for none, so it holds nothing.
 */
package com.amap.api.services.route;

public class RideRouteResult {
    RideRouteResult() {
    }
}

/*
 * Stand-in backend (see TripBackend): trips, fee schedules and fault reports.
 */
package backend

fun TripBackend.registerTripRoutes() {
}

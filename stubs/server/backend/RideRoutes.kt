/*
 * Stand-in backend (see TripBackend): scanning, unlocking, riding, locking, returning and paying for a ride.
 */
package backend

fun TripBackend.registerRideRoutes() {
}

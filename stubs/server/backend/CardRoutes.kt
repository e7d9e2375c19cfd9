/*
 * Stand-in backend (see TripBackend): riding cards and auto-renewal.
 */
package backend

fun TripBackend.registerCardRoutes() {
}

/*
 * Stand-in backend (see TripBackend): franchise enquiries and the web pages.
 */
package backend

fun TripBackend.registerMiscRoutes() {
}

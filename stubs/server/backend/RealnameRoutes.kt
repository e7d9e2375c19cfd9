/*
 * Stand-in backend (see TripBackend): real-name certification and its manual review.
 */
package backend

fun TripBackend.registerRealnameRoutes() {
}

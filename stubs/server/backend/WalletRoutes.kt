/*
 * Stand-in backend (see TripBackend): the wallet: balance, top-ups, statement and coupons.
 */
package backend

fun TripBackend.registerWalletRoutes() {
}

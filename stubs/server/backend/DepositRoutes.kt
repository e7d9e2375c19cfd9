/*
 * Stand-in backend (see TripBackend): the deposit, its refund and no-deposit cards.
 */
package backend

fun TripBackend.registerDepositRoutes() {
}

/*
 * A recharge option: amount as text, plus a nullable Double giveamount defaulting to 0.0.
 */
package com.cylazo.trip.model

import java.io.Serializable

class RechargeMoney(val amount: String, val giveamount: Double? = 0.0) : Serializable{

}

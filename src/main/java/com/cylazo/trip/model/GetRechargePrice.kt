/*
 * Describes one recharge tier: integer amounts and quantities tied to a type and an area name.
 */
package com.cylazo.trip.model

data class GetRechargePrice(var type:Int,
                            var amount:Int,
                            var giveamount:Int,
                            var volumeAmount:Int,
                            var minmount:Int,
                            var receiveqty:Int,
                            var arearname: String)

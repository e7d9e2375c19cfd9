/*
 * Process-wide flags shared across screens, plus isRideAllowed. isRideAllowed is true when deposit
 * is not 0 or 3, a riding card is held, zhimacreditstate is not 0 or 1, or wxpayscorestate is not
 * 0 or 2.
 */
package com.cylazo.trip

var depositFlag = false
var creditFlag = false
var wxScoreFlag = false
var mainActive = false
val isRideAllowed: Boolean
    get() = (App.userInfo?.deposit != 0 && App.userInfo?.deposit != 3
            || App.userInfo?.hasridingcard != false)
            || (App.userInfo?.zhimacreditstate != 0
            && App.userInfo?.zhimacreditstate != 1
            || App.userInfo?.wxpayscorestate != 0
            && App.userInfo?.wxpayscorestate != 2)

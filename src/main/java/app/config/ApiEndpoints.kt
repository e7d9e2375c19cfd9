/*
 * Holds the app's fixed strings and one number as compile-time constants in a single object, so no
 * instance or setup is needed before use. Relative endpoint paths sit beside the two absolute base
 * URLs they can be appended to, and a third base URL is joined at compile time into full page
 * addresses. Each value is inlined at every call site, so changing one requires rebuilding all
 * code that reads it.
 */
package app.config

object ApiEndpoints {
    /**
     * Declared without a type, so it is an Int; being const, each reader gets the literal 8
     * compiled in rather than a field lookup.
     */
    const val pageSize = 8
    /**
     * A bare key string. Any code storing under this key and code reading it back must use the
     * same constant for the two to match.
     */
    const val userInfoKey: String = "UserInfo"
    const val apiBaseUrl: String = "https://api.bikeshare.example/"
    const val resBaseUrl: String = "https://res.bikeshare.example/"
    /**
     * A name string only; it holds no path or URL.
     */
    const val imageCacheName: String = "image_cache"

    /**
     * Every path in the object is relative with no leading slash, and its letter case is kept
     * exactly as written, since URI paths are compared case-sensitively. That is why "app/",
     * "App/" and "api/" prefixes appear side by side.
     */
    const val userLoginPath: String = "app/MenberUser/UserLogin"
    const val userInfoPath: String = "app/MenberUser/UserInfo"

    const val codePath: String = "api/User/GetCode"
    const val scanPath: String = "api/Veh/Scan"
    const val coinPursePath: String = "app/MenberUser/CoinPurse"
    const val rechargeDetailPath: String = "api/User/RechargeDetail"
    const val certifyPath: String = "api/User/Certify"
    const val rechargePath: String = "app/V2.0/UserWallet/Recharge"
    const val directivePath: String = "api/Veh/Directive"
    const val vehLockPath: String = "Veh/VehLock"
    const val allVehPath: String = "api/Veh/GetALLVeh"
    const val payOrderPath: String = "api/veh/PayOrder"
    const val calculateCostPath: String = "api/veh/CalculateCost"
    const val parkingAreaPath: String = "api/Veh/ParkingArea"
    const val appParmPath: String = "api/User/AppParm"
    const val travelMilePath: String = "api/Veh/TravelMile"
    const val appointVehPath: String = "api/Veh/AppointVehAPP"
    const val cancelAppointVehPath: String = "api/Veh/CancelAppointVeh"
    const val queryAppointVehPath: String = "api/Veh/GetAppointVehAPP"
    const val serviceAreaPath: String = "api/User/GetServiceArea"
    const val noParkingPath: String = "api/veh/NoParking"
    const val changeAccountPath: String = "api/User/ChangeAccount"
    const val zhimaCreditPath: String = "api/User/ZhimaCredit"
    const val returnCarPath: String = "api/Veh/ReturnCar"
    const val isReturnCarRangePath: String = "api/Veh/isReturnCarRange"
    const val feeRidingCardPath: String = "app/RidingCard/GetFeeRidingCard"
    const val buyFeeRidingCardPath: String = "app/RidingCard/BuyFeeRidingCard"
    const val myRidingCardPath: String = "app/RidingCard/MyRidingCard"
    const val activityPath: String = "app/Activity/GetActivity"
    const val areaGrayLevelPath: String = "app/V2.0/Area/AreaGrayLevel"
    const val createWxpayScorePath: String = "app/V2.0/UserWxpayScore/CreateWxpayScore"

    const val ridingOrderPath: String = "app/V2.0/Order/GetRidingOrder"
    const val payOrderV2Path: String = "app/V2.0/Order/PayOrder"
    const val unpayOrderPath: String = "app/V2.0/Order/GetUnpayOrder"
    const val definedAreaByVidPath: String = "app/V2.0/Area/GetDefinedAreaByVid"
    const val definedAreaListPath: String = "app/V2.0/Area/GetDefinedAreaList"
    const val activityDisplayPath: String = "app/Activity/GetActivityDisplay"
    const val rechargePricePath: String = "app/V2.0/UserWallet/GetRechargePrice"
    const val orderChargeDetailListPath: String = "app/V2.0/Order/GetOrderChargeDetailList"
    const val myTripPath: String = "api/Veh/MyTrip"
    const val myTripTrailPath: String = "api/Veh/MyTripTrail"
    const val myCouponPath: String = "api/User/MyCoupon"
    const val areasListPath: String = "api/User/GetAreasList"

    /**
     * The three upload paths start with different roots ("api/", "FileResources/", "Water/"), so
     * each one yields a different URL under the same base.
     */
    const val uploadImgPath: String = "api/Veh/UploadImg"
    const val uploadImagesPath: String = "FileResources/UploadImages"
    const val uploadWaterImagePath: String = "Water/UploadWaterImageByTexts"
    const val monthlyCardListPath: String = "app/RidingCard/GetMonthlyCardList"
    const val ridingCardDetailPath: String = "app/RidingCard/GetRidingcardDetail"
    const val buyRidingCardPath: String = "app/RidingCard/BuyRidingCard"
    const val monthCardUseCountPath: String = "app/RidingCard/GetMonthCardUseCount"

    const val franchiserCountPath: String = "app/Franchiser/GetFranchiserCount"
    const val franchiserApplyPath: String = "app/Franchiser/FranchiserApply"

    const val faultApplyPath: String = "api/Veh/FaultApply"
    const val sendCmdOpenLockPath: String = "app/V2.0/UserVehCmd/UserSendCmdOpenLock"
    const val sendCmdCloseLockPath: String = "app/V2.0/UserVehCmd/UserSendCmdCloseLock"
    const val sendCmdTempOpenLockPath: String = "app/V2.0/UserVehCmd/UserSendCmdTempOpenLock"
    const val sendCmdTempCloseLockPath: String = "app/V2.0/UserVehCmd/UserSendCmdTempCloseLock"
    const val sendCmdCallPath: String = "app/V2.0/UserVehCmd/UserSendCmdCall"
    const val closeLockQueryPath: String = "app/V2.0/UserVehCmd/UserGetCmdCloseLock"
    const val userCmdPath: String = "app/V2.0/UserVehCmd/UserGetCmd"
    const val receiveCouponPath: String = "app/V2.0/Activity/ActivityUserReceiveCoupon"
    /**
     * Unlike the other paths this one ends with "/", so anything appended after it follows the
     * slash directly, e.g. vehNewPosPath + "x" gives "app/V2.0/UserVeh/VehNewPos/x".
     */
    const val vehNewPosPath: String = "app/V2.0/UserVeh/VehNewPos/"
    const val vehDetailPath: String = "App/V2.0/OpVeh/VehDetail"
    const val returnDepositPath: String = "App/V2.0/UserWallet/ReturnDeposit"
    const val returnDepositInfoPath: String = "App/V2.0/UserWallet/ReturnDepositInfo"
    const val cancelReturnDepositPath: String = "App/V2.0/UserWallet/CancelReturnDeposit"
    const val applyReturnDepositPath: String = "App/V2.0/UserWallet/ApplyReturnDeposit"

    const val addMemberCheckInfoPath: String = "App/MenberUser/AddMemberUserManualCheckInfo"
    const val queryMemberCheckInfoPath: String = "App/MenberUser/QueryMemberUserManualCheckInfo"
    const val queryMemberCheckTagPath: String = "App/MenberUser/QueryMemberUserManualCheckTag"
    const val sysConfigGridPath: String = "App/MenberUser/SysConfigGrid"

    const val checkFixedFeeOpenPath: String = "App/RidingCard/CheckFixedFeeOpen"
    const val closeFixedFeePath: String = "App/RidingCard/CloseFixedFee"
    const val wxpayScorePath: String = "App/V2.0/UserWxpayScore/GetWxpayScore"
    const val createWxpayScoreV2Path: String = "App/V2.0/UserWxpayScore/CreateWxpayScore"

    /**
     * Has no trailing slash, the opposite of the two base URLs above, because each page suffix
     * below supplies its own leading "/".
     */
    const val manageBaseUrl: String = "https://manage.bikeshare.example"
    const val helpCenterUrl: String = manageBaseUrl + "/File/Html/helpCenter/helpCenters.html"
    const val promotionUrl: String = manageBaseUrl + "/File/Html/promotion.html"
    const val reportUrl: String = manageBaseUrl + "/File/Html/report.html"
    const val joinInUrl: String = manageBaseUrl + "/File/Html/joinIn.html"
    const val noticeUrl: String = manageBaseUrl + "/File/Html/notice.html"
    const val repairUrl: String = manageBaseUrl + "/File/Html/repair.html"
    const val feedbackUrl: String = manageBaseUrl + "/File/Html/feedback.html"
    /**
     * The query string "?type=1" is part of the literal here and in the three constants after it,
     * so a caller adding parameters to these must use "&" rather than a second "?".
     */
    const val userProtocolUrl: String = manageBaseUrl + "/File/Html/userProtocol.html?type=1"
    const val paymentAgreementUrl: String = manageBaseUrl + "/File/Html/paymentAgreement.html?type=1"
    const val privacyPolicyUrl: String = manageBaseUrl + "/File/Html/privacyPolicy.html?type=1"
    const val explainUrl: String = manageBaseUrl + "/File/Share/explain.html?type=1"
}

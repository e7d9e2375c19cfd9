/*
 * Wraps a trip and vehicle backend as one void method per operation; each builds an HttpParams of
 * form fields and hands it to one of a few private senders built on OkGo. Every sender sets a
 * version header of 1.1. postWithUser, also reached through postRequest, adds the logged-in user's
 * uid field and token header. getWithToken and getCurrentUserInfo send only headers, and
 * uploadFile posts multipart to a separate resource base URL. Results come back only through the
 * JsonCallback, and the tag is passed through so OkGo can cancel requests by tag. The only shared
 * state is the user and location read from App.Companion at call time, so login must store the
 * user before authenticated calls are made.
 */
package app.request2;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.sylelin.library.base.HttpResult;
import com.cylazo.trip.App;
import com.cylazo.trip.utils.JsonCallback;
import app.config.ApiEndpoints;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TripApi {

    /**
     * Passes false as the flag to postWithUser, so requests sent this way still carry uid and
     * token whenever a user is logged in. Many of the public methods below reach the server
     * through here.
     */
    private <T> void postRequest(String url, Object tag, HttpParams params, JsonCallback<T> callback) {
        postWithUser(url, tag, params, callback, false);
    }

    /**
     * Builds a fresh HttpHeaders on each call, so no header state carries over between requests.
     * When a user is logged in it also writes uid into the caller's HttpParams instance, so that
     * object holds the uid field after the call. The URL prefix rule applies only in the logged-in
     * branch.
     */
    private <T> void postWithUser(String url, Object tag, HttpParams params, JsonCallback<T> callback, Boolean isApiV2) {
        HttpHeaders headers = new HttpHeaders();
        // The same literal version value is set by every sender in this class, so a server-side
        // version check sees one value from all of them.
        headers.put("version", "1.1");

        // getUserInfo() is read again on the next lines rather than kept in a local. The null check
        // only holds if the user is not cleared on another thread in between.
        if (App.Companion.getUserInfo() != null) {
            // uid travels as an ordinary form field next to the method's own fields. For example,
            // fetchUserInfo passes an empty HttpParams, so its logged-in body is just uid.
            params.put("uid", App.Companion.getUserInfo().getUid());

            // The token goes in a header rather than in the params, so it is not part of the form
            // body.
            headers.put("token", App.Companion.getUserInfo().getToken());
            // Absolute URLs are used as given, paths are resolved against the API base URL
            if (url.contains("http://")) {
                OkGo.<T>post(url)
                        .headers(headers)
                        .params(params)
                        .tag(tag)
                        .execute(callback);
            } else {
                OkGo.<T>post(ApiEndpoints.apiBaseUrl + url)
                        .headers(headers)
                        .params(params)
                        .tag(tag)
                        .execute(callback);
            }

        } else {
            // In the logged-out branch only the version header and the caller's params are sent.
            // The base URL is prefixed with no absolute-URL check, so a full URL passed here would
            // end up appended to apiBaseUrl.
            OkGo.<T>post(ApiEndpoints.apiBaseUrl + url)
                    .headers(headers)
                    .params(params)
                    .tag(tag)
                    .execute(callback);
        }

    }

    /**
     * Sends a GET with only the version header and never adds uid or token, so the endpoint must
     * accept anonymous calls. OkGo's GET request puts the params into the query string rather than
     * a body.
     */
    private <T> void getRequest(String url, Object tag, HttpParams params, JsonCallback<T> callback, Boolean isApiV2) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("version", "1.1");

        OkGo.<T>get(ApiEndpoints.apiBaseUrl + url)
                .headers(headers)
                .params(params)
                .tag(tag)
                .execute(callback);

    }

    private <T> void postWithToken(String url, Object tag, HttpParams params, JsonCallback<T> callback, Boolean isApiV2) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("version", "1.1");

        if (App.Companion.getUserInfo() != null) {
            headers.put("token", App.Companion.getUserInfo().getToken());

            if (url.contains("http://")) {
                OkGo.<T>post(url)
                        .headers(headers)
                        .params(params)
                        .tag(tag)
                        .execute(callback);
            } else {
                OkGo.<T>post(ApiEndpoints.apiBaseUrl + url)
                        .headers(headers)
                        .params(params)
                        .tag(tag)
                        .execute(callback);
            }
        } else {
            OkGo.<T>post(ApiEndpoints.apiBaseUrl + url)
                    .headers(headers)
                    .params(params)
                    .tag(tag)
                    .execute(callback);
        }

    }

    /**
     * GET that needs a login. When getUserInfo() is null, nothing is sent and the callback is never
     * invoked, so a caller waiting on it gets no success and no error. No query parameters can be
     * passed; only the headers go with the request.
     */
    private <T> void getWithToken(String url, Object tag, JsonCallback<T> callback) {
        // The headers object is created before the login check but is filled only inside it,
        // because logged-out callers send nothing at all.
        HttpHeaders headers = new HttpHeaders();

        if (App.Companion.getUserInfo() != null) {
            headers.put("version", "1.1");
            headers.put("token", App.Companion.getUserInfo().getToken());

            // No params call is chained here, so the request reaches the server with only the
            // path, the version header and the token header.
            OkGo.<T>get(ApiEndpoints.apiBaseUrl + url)
                    .headers(headers)
                    .tag(tag)
                    .execute(callback);
        }
    }

    /**
     * Posts a multipart request to ApiEndpoints.resBaseUrl rather than apiBaseUrl, with the
     * version and token headers. The caller's params, such as uid, become text parts and the file
     * becomes one file part. It does not add uid itself, so callers must put it into params
     * beforehand.
     */
    private <T> void uploadFile(String url, Object tag, HttpParams params, JsonCallback<T> callback, Boolean isApiV2, String fileName, File file) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("version", "1.1");

        // getUserInfo() is dereferenced without a check. Calling this while logged out throws a
        // NullPointerException before any request is made.
        headers.put("token", App.Companion.getUserInfo().getToken());
        // addFileParams takes a list, so the single file is wrapped in a one-element list.
        List<File> files = new ArrayList<>();
        files.add(file);
        // The file name is carried into the part's Content-Disposition through the key
        OkGo.<T>post(ApiEndpoints.resBaseUrl + url)
                .isMultipart(true)
                .headers(headers)
                .params(params)
                .addFileParams("file\"; filename=\"" + fileName, files)
                .tag(tag)
                .execute(callback);
    }


    /**
     * Login goes through postWithUser. Before any user is stored, getUserInfo() is null, so no uid
     * or token is sent and the path is prefixed with apiBaseUrl. If a user is already stored, as
     * on a repeated login, that user's uid and token are sent along with the credentials.
     */
    public <T> void loginWithLocation(Object tag, String account, String code, double lat, double lng,
                                      String province, String city, String areaid, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("account", account);
        params.put("code", code);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("province", province);
        params.put("city", city);
        // client_type is the same fixed integer on every call, so the server cannot tell clients
        // apart by this field.
        params.put("client_type", 2);
        // The areaid argument is sent under the key "adcode", not "areaid" as other methods here
        // use.
        params.put("adcode", areaid);
        postWithUser(ApiEndpoints.userLoginPath,  tag, params, callback, true);
    }


    /**
     * Sends an empty field set, so the server identifies the user only by the uid and token that
     * postWithUser adds. A logged-out call sends an empty body.
     */
    public <T> void fetchUserInfo(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        postWithUser(ApiEndpoints.userInfoPath, tag, params, callback, true);
    }


    /**
     * type is passed through unchanged as an int, and the server decides what each value means.
     */
    public <T> void sendSmsCode(Object tag, String account, int type, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("account", account);
        params.put("type", type);
        postRequest(ApiEndpoints.codePath, tag, params, callback);
    }

    /**
     * vid is sent together with the caller's coordinates, which are given as primitive doubles.
     */
    public <T> void scanVehicle(Object tag, double lat, double lng, String vid, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);
        params.put("lat", lat);
        params.put("lng", lng);
        postRequest(ApiEndpoints.scanPath, tag, params, callback);
    }

    public <T> void getCoinPurse(Object tag, String areaId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("areaid", areaId);

        postWithUser(ApiEndpoints.coinPursePath, tag, params, callback, true);
    }

    public <T> void getRechargeDetail(Object tag, String etime, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("etime", etime);

        postRequest(ApiEndpoints.rechargeDetailPath, tag, params, callback);
    }

    public <T> void verifyIdentity(Object tag, String userName, String idCard, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("user_name", userName);
        params.put("idcard", idCard);

        postRequest(ApiEndpoints.certifyPath, tag, params, callback);
    }

    /**
     * Unlike most methods, the area is not a parameter here but is read from App.Companion state
     * at call time.
     */
    public <T> void createRechargeOrder(Object tag, String amount, int recharge, int payType, JsonCallback<HttpResult<T>> callback) {
        // Starts as the empty string, so areaid is sent as "" when neither the stored adcode nor a
        // location is available.
        String areaId = "";
        // A stored adcode takes priority over the location. If getAdcode() is null and a location
        // exists, the location's getAdCode() value is sent instead. If both are null, the "" from
        // above stays.
        if (App.Companion.getAdcode() != null) {
            areaId = App.Companion.getAdcode();
        } else {
            if (App.Companion.getAMapLocation() != null) {
                areaId = App.Companion.getAMapLocation().getAdCode();
            }
        }
        HttpParams params = new HttpParams();
        // amount is sent as the caller's string as given, with no numeric conversion or formatting
        // in this method.
        params.put("amount", amount);
        params.put("recharge", recharge);
        params.put("paytype", payType);
        params.put("areaid", areaId);

        postRequest(ApiEndpoints.rechargePath, tag, params, callback);
    }

    public <T> void getMyTrips(Object tag, String etime, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("etime", etime);

        postRequest(ApiEndpoints.myTripPath, tag, params, callback);
    }

    /**
     * All four fields are strings; the start and end times go under the keys stime and etime in
     * whatever format the caller supplies.
     */
    public <T> void getTripTrail(Object tag, String orderNo, String vid, String startTime, String endTime, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("orderno", orderNo);
        params.put("vid", vid);
        params.put("stime", startTime);
        params.put("etime", endTime);

        postRequest(ApiEndpoints.myTripTrailPath, tag, params, callback);
    }

    /**
     * Five fields describe the action: vehicle, order number, order type, user type and the action
     * code, each passed through unchanged.
     */
    public <T> void submitOrderAction(Object tag, String vid, String orderNo, int orderType, int userType, int action, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);
        params.put("orderno", orderNo);
        params.put("otype", orderType);
        params.put("utype", userType);
        params.put("action", action);

        postRequest(ApiEndpoints.monthCardUseCountPath, tag, params, callback);
    }

    /**
     * The type int is sent alongside the vehicle id and coordinates, and the server interprets it.
     */
    public <T> void checkReturnCarRange(Object tag, String vid, double lat, double lng, int type, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("type", type);

        postRequest(ApiEndpoints.isReturnCarRangePath, tag, params, callback);
    }

    /**
     * coupon is sent even when the caller passes an empty string. The coordinates are boxed Double
     * values, unlike the primitives in scanVehicle.
     */
    public <T> void payOrder(Object tag, String vid, String orderNo, String coupon, int payType, Double lat, Double lng, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);
        params.put("orderno", orderNo);
        params.put("coupon", coupon);
        params.put("paytype", payType);
        params.put("lat", lat);
        params.put("lng", lng);

        postRequest(ApiEndpoints.payOrderPath, tag, params, callback);
    }

    public <T> void getPriceByType(Object tag, String orderNo, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("orderno", orderNo);

        postRequest(ApiEndpoints.monthCardUseCountPath, tag, params, callback);
    }

    /**
     * The bank details go as plain form fields through postRequest, so they travel with uid and
     * token when a user is logged in.
     */
    public <T> void returnDeposit(Object tag, int cardType, String userName, String mobile,
                                 String userIdNo, String cardNo, String bank, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("cardtype", cardType);
        params.put("user_name", userName);
        params.put("mobile", mobile);
        params.put("user_idno", userIdNo);
        params.put("cardno", cardNo);
        params.put("bank", bank);

        postRequest(ApiEndpoints.returnDepositPath, tag, params, callback);
    }

    /**
     * Only paytype is sent, and the order is identified by the uid that postWithUser adds.
     */
    public <T> void payRidingOrder(Object tag, int payType, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("paytype", payType);

        postRequest(ApiEndpoints.payOrderV2Path, tag, params, callback);
    }

    /**
     * cancelReturnDeposit and applyReturnDeposit build the same single id field and differ only in
     * path.
     */
    public <T> void cancelReturnDeposit(Object tag, String id, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("id", id);

        postRequest(ApiEndpoints.cancelReturnDepositPath, tag, params, callback);
    }

    public <T> void applyReturnDeposit(Object tag, String id, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("id", id);

        postRequest(ApiEndpoints.applyReturnDepositPath, tag, params, callback);
    }

    /**
     * The two photo fields are strings, not files. This request is an ordinary form POST, not
     * multipart.
     */
    public <T> void submitRealNameAuth(Object tag, String realName, int certificateType,
                                       String certificateNo, String address, String inHandIdPhoto,
                                       String idInfoPhoto, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("real_name", realName);
        params.put("certificate_type", certificateType);
        params.put("certificate_no", certificateNo);
        params.put("address", address);
        params.put("in_hand_id_photo", inHandIdPhoto);
        params.put("id_info_photo", idInfoPhoto);

        postRequest(ApiEndpoints.addMemberCheckInfoPath, tag, params, callback);
    }

    /**
     * Uses getWithToken, so a logged-out call sends nothing and the callback never fires. The same
     * holds for the next three methods.
     */
    public <T> void getManualCheckInfo(Object tag, JsonCallback<HttpResult<T>> callback) {
        getWithToken(ApiEndpoints.queryMemberCheckInfoPath, tag, callback);
    }

    public <T> void getManualCheckTag(Object tag, JsonCallback<HttpResult<T>> callback) {
        getWithToken(ApiEndpoints.queryMemberCheckTagPath, tag, callback);
    }

    public <T> void checkFixedFeeOpen(Object tag, JsonCallback<HttpResult<T>> callback) {
        getWithToken(ApiEndpoints.checkFixedFeeOpenPath, tag, callback);
    }

    public <T> void closeFixedFee(Object tag, JsonCallback<HttpResult<T>> callback) {
        getWithToken(ApiEndpoints.closeFixedFeePath, tag, callback);
    }

    public <T> void getAgreement(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postRequest(ApiEndpoints.wxpayScorePath, tag, params, callback);
    }

    public <T> void getPrivacyPolicy(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postRequest(ApiEndpoints.checkFixedFeeOpenPath, tag, params, callback);
    }

    public <T> void getSysConfigGrid(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postRequest(ApiEndpoints.sysConfigGridPath, tag, params, callback);
    }

    /**
     * Passes only the caller's position, so which vehicles come back is decided by the server from
     * these coordinates and the uid.
     */
    public <T> void getAllVehicles(Object tag, Double lat, Double lng, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("lat", lat);
        params.put("lng", lng);

        postRequest(ApiEndpoints.allVehPath, tag, params, callback);
    }

    /**
     * orderno is always sent as an empty string, and ordertype and paytype describe the order to
     * create. It posts to the same path as payRidingOrder, but with two extra fields.
     */
    public <T> void createOrder(Object tag, int orderType, int payType, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("orderno", "");
        params.put("ordertype", orderType);
        params.put("paytype", payType);

        postRequest(ApiEndpoints.payOrderV2Path, tag, params, callback);
    }

    public <T> void calculateCost(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postRequest(ApiEndpoints.calculateCostPath, tag, params, callback);
    }

    /**
     * vid is sent with the position, so the server can answer for a specific vehicle at that
     * location.
     */
    public <T> void getParkingArea(Object tag, Double lat, Double lng, String vid, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("vid", vid);

        postRequest(ApiEndpoints.parkingAreaPath, tag, params, callback);
    }

    public <T> void getAppParam(Object tag, String areaId, String vid, JsonCallback<HttpResult<T>> callback) {
        // areaId must not be null, because equals is called on it directly. A non-empty areaId is
        // sent as given even when a stored adcode exists. Only "" triggers the lookup below, with
        // the same priority as in createRechargeOrder.
        if (areaId.equals("")) {
            if (App.Companion.getAdcode() != null) {
                areaId = App.Companion.getAdcode();
            } else {
                if (App.Companion.getAMapLocation() != null) {
                    areaId = App.Companion.getAMapLocation().getAdCode();
                } else {
                    // With no stored adcode and no location, the field is set to "" explicitly.
                    // The server then receives an empty areaid rather than a missing field.
                    areaId = "";
                }
            }
        }
        HttpParams params = new HttpParams();
        params.put("areaid", areaId);
        params.put("vid", vid);

        postRequest(ApiEndpoints.appParmPath, tag, params, callback);
    }

    /**
     * Both vid and orderno are sent, so the server can match the mileage query to one vehicle and
     * one order.
     */
    public <T> void getTravelMile(Object tag, String vid, String orderNo, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);
        params.put("orderno", orderNo);

        postRequest(ApiEndpoints.travelMilePath, tag, params, callback);
    }

    /**
     * reserveVehicle and cancelReservation send the same single vid field and differ only in path.
     * getReservation sends no field and relies on uid.
     */
    public <T> void reserveVehicle(Object tag, String vid, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);

        postRequest(ApiEndpoints.appointVehPath, tag, params, callback);
    }

    public <T> void getNoParking(Object tag, String vid, Double userLat,
                                       Double userLng, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);
        params.put("lat", userLat);
        params.put("lng", userLng);

        postRequest(ApiEndpoints.noParkingPath, tag, params, callback);
    }

    public <T> void cancelReservation(Object tag, String vid, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);

        postRequest(ApiEndpoints.cancelAppointVehPath, tag, params, callback);
    }

    public <T> void getReservation(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postRequest(ApiEndpoints.queryAppointVehPath, tag, params, callback);
    }

    /**
     * adCode is sent under the lowercase key adcode next to the coordinates.
     */
    public <T> void getServiceAreas(Object tag, Double lat, Double lng, String adCode, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("adcode", adCode);

        postRequest(ApiEndpoints.serviceAreaPath, tag, params, callback);
    }

    /**
     * The code field carries the SMS code the caller obtained, for example through sendSmsCode; it
     * is not checked here.
     */
    public <T> void changeAccount(Object tag, String account, String newAccount, String code,
                                  JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("account", account);
        params.put("newaccount", newAccount);
        params.put("code", code);

        postRequest(ApiEndpoints.changeAccountPath, tag, params, callback);
    }

    public <T> void getZhimaCredit(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postRequest(ApiEndpoints.zhimaCreditPath, tag, params, callback);
    }

    public <T> void getAreasList(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postWithUser(ApiEndpoints.areasListPath, tag, params, callback, true);
    }


    /**
     * id selects the card to buy and paytype the payment method. The area is not sent here, unlike
     * buyRidingCard.
     */
    public <T> void buyFeeRidingCard(Object tag, String id, int payType, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("paytype", payType);

        postWithUser(ApiEndpoints.buyFeeRidingCardPath, tag, params, callback, true);
    }

    public <T> void getMyRidingCards(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postWithUser(ApiEndpoints.myRidingCardPath, tag, params, callback, true);
    }

    /**
     * type is a String here, unlike the int type fields in other methods, and it is sent as given.
     */
    public <T> void getAreaGrayLevel(Object tag, String areaId, String type, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("areaid", areaId);
        params.put("type", type);

        postWithUser(ApiEndpoints.areaGrayLevelPath, tag, params, callback, true);
    }

    public <T> void getRidingOrder(Object tag, String areaId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("areaid", areaId);

        postWithUser(ApiEndpoints.ridingOrderPath, tag, params, callback, true);
    }

    public <T> void getUnpayOrder(Object tag, String vid, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);

        postWithUser(ApiEndpoints.unpayOrderPath, tag, params, callback, true);
    }

    public <T> void getDefinedAreaByVid(Object tag, String vid, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);

        postWithUser(ApiEndpoints.definedAreaByVidPath, tag, params, callback, true);
    }

    public <T> void getDefinedAreaList(Object tag, String areaId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("areaid", areaId);

        postWithUser(ApiEndpoints.definedAreaListPath, tag, params, callback, true);
    }

    public <T> void joinActivity(Object tag, String activityId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("activityid", activityId);

        postWithUser(ApiEndpoints.receiveCouponPath, tag, params, callback, true);
    }

    /**
     * getVehicleNewPos and getVehicleDetail build the same vid field and differ only in path.
     */
    public <T> void getVehicleNewPos(Object tag, String vid, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);

        postWithUser(ApiEndpoints.vehNewPosPath, tag, params, callback, true);
    }

    public <T> void getVehicleDetail(Object tag, String vid, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);

        postWithUser(ApiEndpoints.vehDetailPath, tag, params, callback, true);
    }

    /**
     * sendOpenLock, sendCloseLock, sendTempCloseLock and sendTempOpenLock send identical cmd
     * and order_id params. Only the endpoint path differs between them, so the path alone selects
     * the operation.
     */
    public <T> void sendOpenLock(Object tag, int cmd, String orderId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("cmd", cmd);
        params.put("order_id", orderId);

        postWithUser(ApiEndpoints.sendCmdOpenLockPath, tag, params, callback, true);
    }

    public <T> void sendCloseLock(Object tag, int cmd, String orderId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("cmd", cmd);
        params.put("order_id", orderId);

        postWithUser(ApiEndpoints.sendCmdCloseLockPath, tag, params, callback, true);
    }

    public <T> void sendTempCloseLock(Object tag, int cmd, String orderId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("cmd", cmd);
        params.put("order_id", orderId);

        postWithUser(ApiEndpoints.sendCmdTempCloseLockPath, tag, params, callback, true);
    }

    public <T> void sendTempOpenLock(Object tag, int cmd, String orderId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("cmd", cmd);
        params.put("order_id", orderId);

        postWithUser(ApiEndpoints.sendCmdTempOpenLockPath, tag, params, callback, true);
    }

    /**
     * Only vid is sent. Unlike the lock commands, no cmd or order id is involved.
     */
    public <T> void ringVehicle(Object tag, String vid, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("vid", vid);

        postWithUser(ApiEndpoints.sendCmdCallPath, tag, params, callback, true);
    }

    /**
     * getUserCmd and getCloseLockCmd each send one id field and differ only in path.
     */
    public <T> void getUserCmd(Object tag, String id, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("id", id);

        postWithUser(ApiEndpoints.userCmdPath, tag, params, callback, true);
    }

    public <T> void getCloseLockCmd(Object tag, String id, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("id", id);

        postWithUser(ApiEndpoints.closeLockQueryPath, tag, params, callback, true);
    }

    public <T> void getMyCoupons(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postWithUser(ApiEndpoints.myCouponPath, tag, params, callback, true);
    }

    /**
     * Delegates to getCurrentUserInfo. Here T in that method is HttpResult of this method's T,
     * which lets the callback type pass through unchanged.
     */
    public <T> void getCurrentRidingOrder(Object tag, JsonCallback<HttpResult<T>> callback) {
        getCurrentUserInfo(tag, callback);
    }

    /**
     * Uses the same path as getRidingOrder, but sends id instead of areaid.
     */
    public <T> void getRidingOrderDetail(Object tag, String id, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("id", id);

        postWithUser(ApiEndpoints.ridingOrderPath, tag, params, callback, true);
    }

    public <T> void getUserRecords(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postWithUser(ApiEndpoints.myTripPath, tag, params, callback, true);
    }

    public <T> void getRidingCardDetail(Object tag, String id, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("id", id);

        postWithUser(ApiEndpoints.ridingCardDetailPath, tag, params, callback, true);
    }

    public <T> void getAreaPolicy(Object tag, String areaId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("areaid", areaId);

        postWithUser(ApiEndpoints.monthlyCardListPath, tag, params, callback, true);
    }

    public <T> void getOrderChargeDetails(Object tag, String id, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("id", id);

        postWithUser(ApiEndpoints.orderChargeDetailListPath, tag, params, callback, true);
    }

    /**
     * Sends areaid along with id and paytype. The area is the caller's argument and is not looked
     * up from App.Companion.
     */
    public <T> void buyRidingCard(Object tag, String id, int payType, String areaId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("paytype", payType);
        params.put("areaid", areaId);

        postWithUser(ApiEndpoints.buyRidingCardPath, tag, params, callback, true);
    }

    public <T> void getMonthCardUseCount(Object tag, String id, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("id", id);

        postWithUser(ApiEndpoints.monthCardUseCountPath, tag, params, callback, true);
    }

    /**
     * The only public method that uses getRequest, so it goes out as a GET without uid or token
     * and works while logged out.
     */
    public <T> void getMonthlyCardList(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        getRequest(ApiEndpoints.monthlyCardListPath, tag, params, callback, true);
    }

    /**
     * Sends the same request as getUserStatistics and the same one as fetchUserInfo. postRequest
     * and postWithUser build identical requests.
     */
    public <T> void getUserSummary(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postRequest(ApiEndpoints.userInfoPath, tag, params, callback);
    }

    public <T> void getUserStatistics(Object tag, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();

        postRequest(ApiEndpoints.userInfoPath, tag, params, callback);
    }

    /**
     * The image is referred to by the image_id string, and this call uploads no file.
     */
    public <T> void reportFault(Object tag, int faulttype, String vid, String place, String image_id, String content, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("faulttype", faulttype);
        params.put("vid", vid);
        params.put("place", place);
        params.put("image_id", image_id);
        params.put("content", content);

        postRequest(ApiEndpoints.faultApplyPath, tag, params, callback);
    }

    /**
     * Fields are added in a different order from the parameters, which makes no difference to the
     * form body.
     */
    public <T> void submitBusinessInquiry(Object tag, String name, String tel, String code, String industry,
                                 String budget, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("name", name);
        params.put("tel", tel);
        params.put("industry", industry);
        params.put("budget", budget);
        params.put("code", code);

        postWithUser(ApiEndpoints.franchiserApplyPath, tag, params, callback, true);
    }

    /**
     * Requires a logged-in user. uid is read from getUserInfo() without a null check, and uploadFile
     * also dereferences it.
     */
    public <T> void uploadImage(Object tag, String fileName, File file, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("uid", App.Companion.getUserInfo().getUid());
        uploadFile(ApiEndpoints.uploadImagesPath, tag, params, callback, false, fileName, file);
    }

    /**
     * Builds the same request as uploadImage, with one extra fixed text field and a different
     * path. It has the same need for a logged-in user, because uid and uploadFile's token both
     * read getUserInfo() directly.
     */
    public <T> void uploadWatermarkImage(Object tag, String fileName, File file, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("uid", App.Companion.getUserInfo().getUid());
        // The watermark text is a fixed literal sent with every upload, and the caller cannot
        // change it.
        params.put("waterWords", "仅供示例应用使用,它用无效");
        uploadFile(ApiEndpoints.uploadWaterImagePath, tag, params, callback, false, fileName, file);
    }

    /**
     * Passes a new empty HttpParams directly, so the body is only the uid that postWithUser adds,
     * or empty when logged out.
     */
    public <T> void getReturnDepositInfo(Object tag, JsonCallback<HttpResult<T>> callback) {
        postWithUser(ApiEndpoints.returnDepositInfoPath, tag, new HttpParams(), callback, true);
    }

    /**
     * getFeeRidingCards, getRechargePrice and getActivityList each send one areaid field and
     * differ only in path.
     */
    public <T> void getFeeRidingCards(Object tag, String areaId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("areaid", areaId);

        postWithUser(ApiEndpoints.feeRidingCardPath, tag, params, callback, true);
    }

    public <T> void getRechargePrice(Object tag, String areaId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("areaid", areaId);

        postWithUser(ApiEndpoints.rechargePricePath, tag, params, callback, true);
    }

    public <T> void getActivityList(Object tag, String areaId, JsonCallback<HttpResult<T>> callback) {
        HttpParams params = new HttpParams();
        params.put("areaid", areaId);

        postWithUser(ApiEndpoints.activityDisplayPath, tag, params, callback, true);
    }

    /**
     * getAdvertising and getFranchiserCount send no fields of their own and rely entirely on uid
     * and token.
     */
    public <T> void getAdvertising(Object tag, JsonCallback<HttpResult<T>> callback) {
        postWithUser(ApiEndpoints.activityPath, tag, new HttpParams(), callback, true);
    }

    public <T> void getFranchiserCount(Object tag, JsonCallback<HttpResult<T>> callback) {
        postWithUser(ApiEndpoints.franchiserCountPath, tag, new HttpParams(), callback, true);
    }

    /**
     * GET for the current user's record. The version header is set only inside the logged-in
     * branch, and when getUserInfo() is null no request is made and the callback is never called.
     */
    private <T> void getCurrentUserInfo(Object tag, JsonCallback<T> callback) {
        HttpHeaders headers = new HttpHeaders();

        if (App.Companion.getUserInfo() != null) {
            headers.put("version", "1.1");
            headers.put("token", App.Companion.getUserInfo().getToken());

            // The GET goes to calculateCostPath with only the version and token headers, so it
            // carries no uid and no params. calculateCost reaches the same path as a POST with
            // uid.
            OkGo.<T>get(ApiEndpoints.apiBaseUrl + ApiEndpoints.calculateCostPath)
                    .headers(headers)
                    .tag(tag)
                    .execute(callback);
        }
    }
}

/*
 * Shows one ride order. onCreate reads a MyTripBean from the launching intent and starts two
 * TripApi requests without waiting for either: one for the trail and summary, which is drawn on an
 * AMap map and written into text views, and one for the fee breakdown. For an unpaid order, the
 * pay button is set up either at once or after a wallet lookup, depending on the shared
 * App.appParam, and the button's label later decides what a click does. A balance payment goes
 * through payOrder, which sets result 1021 and finishes on success, and a trip to the recharge
 * screen under request code 101 runs the wallet check again.
 */
package com.cylazo.trip.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.geocoder.RegeocodeResult
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.MainActivity
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.AppParam
import com.cylazo.trip.model.MyTripBean
import com.cylazo.trip.model.MyTripDetailBean
import com.cylazo.trip.model.MyWallet
import com.cylazo.trip.model.OrderChargeDetailBean
import com.cylazo.trip.model.WxPayResultNew
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.RegeocodeSearchedListener
import com.cylazo.trip.utils.reverseGeocode
import com.cylazo.trip.widget.OrderPayAgainDialog

import app.request2.TripApi

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.math.BigDecimal

class TripDetailActivity : BaseActivity() {

    /**
     * Null until onCreate takes the map from the MapView; every later use goes through ?. so calls
     * made before that are skipped.
     */
    private var aMap : AMap?= null
    /**
     * Created in onCreate and used only by payOrder's type 1 branch to hand a PayReq to the WeChat
     * SDK.
     */
    lateinit var msgApi: IWXAPI
    /**
     * The order passed in through the "key_orderinfo" extra; its paystatus, amount and orderid
     * drive the pay UI, and later code dereferences it with !!, so it relies on onCreate having
     * set it.
     */
    private var tripBean : MyTripBean?= null
    /**
     * Filled by the trail response in loadTripDetail; it stays null if that request fails.
     */
    private var tripDetail : MyTripDetailBean?= null

    override fun getLayoutId(): Int {
        return R.layout.activity_trip_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<Toolbar>(R.id.toolbar), true, "行程详情")
        // The MapView gets onCreate with the saved state before its map is read; the other
        // lifecycle calls are forwarded in onResume, onPause and onDestroy.
        findViewById<MapView>(R.id.mytripdetail_mapview).onCreate(savedInstanceState);
        aMap = findViewById<MapView>(R.id.mytripdetail_mapview).map

        msgApi = WXAPIFactory.createWXAPI(this, null)

        // Without the extra the method returns here, leaving an empty map and sending no requests.
        var serializableExtra = intent.getSerializableExtra("key_orderinfo") ?: return
        tripBean = serializableExtra as MyTripBean
        // Both requests start here without waiting for each other, so their callbacks can fill the
        // views in either order.
        loadTripDetail(tripBean!!)
        loadChargeDetails(tripBean!!.orderid)
        if (tripBean!!.paystatus == 0) {
            //未支付
            findViewById<TextView>(R.id.mytripdetail_payprice_tv).text = "待支付 ${tripBean?.amount}元"
            // setupPayButton may leave the label for a later wallet response; the visibility is
            // forced here whichever branch it took.
            setupPayButton()
            findViewById<Button>(R.id.mytripdetail_pay_btn).visibility = View.VISIBLE
        } else {
            // Paid orders show the payment-type row, whose text loadTripDetail fills once the
            // trail arrives.
            findViewById<LinearLayout>(R.id.mytripdetail_paytype_ly).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mytripdetail_payprice_tv).text = "实付金额 ${tripBean?.amount}元"
            findViewById<Button>(R.id.mytripdetail_pay_btn).visibility = View.GONE
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 matches the request code used to open RechargeActivity; the result code is ignored,
        // so the balance is checked again even after a cancelled recharge, which refreshes the
        // button label.
        if (requestCode == 101) {
            checkWalletBalance()
        }
    }

    /**
     * One listener serves every pay-button state and picks the action from the button's current
     * label, so these strings must match the labels set in setupPayButton and checkWalletBalance
     * exactly. Clicks that the listener built with 3000 routes to onRapidClick do nothing.
     */
    private val clickListener = object : MainActivity.DebouncedClickListener(3000){
        override fun onValidClick(v: View) {
            var content = (v as Button).text.toString()
            when(content){
                "余额不足,去充值" -> {
                    // Started for a result so that onActivityResult can refresh the balance on
                    // return.
                    var intent = Intent(this@TripDetailActivity, RechargeActivity::class.java)
                    startActivityForResult(intent,101)
                }
                "去支付","余额支付" -> {
                    // Both the generic label and the balance label pay by balance (type 3), even
                    // when the button was set up outside balance-only mode.
                    payOrder(3)
                }
            }
        }
        override fun onRapidClick() {

        }
    }

    private fun setupPayButton(){
        // Until App.appParam is loaded, paying is not limited to the balance.
        if (App.appParam?.only_balance_play == true) {
            // In balance-only mode the label and listener are set only when the wallet response
            // arrives, so this path gives the button no listener until then.
            checkWalletBalance()
        } else{
            findViewById<Button>(R.id.mytripdetail_pay_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.mytripdetail_pay_btn).text = "去支付"
            findViewById<Button>(R.id.mytripdetail_pay_btn).setOnClickListener(clickListener)
        }
    }

    /**
     * Fetches the trail for the order's number, vehicle and time window, then fills the summary
     * texts, draws markers and the route, and looks up street addresses for both ends.
     */
    private fun loadTripDetail(bean : MyTripBean){
        var tripApi = TripApi()
        tripApi.getTripTrail(this, bean.orderno, bean.vid, bean.stime, bean.etime, object :
            JsonCallback<HttpResult<MyTripDetailBean>>(this){
            override fun onSuccess(response: Response<HttpResult<MyTripDetailBean>>?) {
                super.onSuccess(response)
                var body = response?.body()
                if(body != null){
                    tripDetail = body.data
                    findViewById<TextView>(R.id.mytripdetail_ordervid_tv).setText(tripDetail?.vid)
                    findViewById<TextView>(R.id.mytripdetail_orderno_tv).setText(tripDetail?.orderno)
                    findViewById<TextView>(R.id.mytripdetail_orderridedistance_tv).text = "骑行距离${tripDetail?.mile}公里"
                    findViewById<TextView>(R.id.mytripdetail_orderidetime_tv).text = "骑行时长：${tripDetail?.ridingtime}分"
                    findViewById<TextView>(R.id.mytripdetail_orderstarttime_tv).text = "起点: ${tripDetail?.stime}"
                    findViewById<TextView>(R.id.mytripdetail_orderendtime_tv).text = "终点: ${tripDetail?.etime}"
                    findViewById<TextView>(R.id.mytripdetail_orderendcost_tv).text = "订单金额 ${tripDetail?.costprice}元"
                    findViewById<TextView>(R.id.mytripdetail_dispatchamount_tv).text = "调度费: ${tripDetail?.dispatchamount}元"

                    // The payment type is shown only for paid orders: codes 1, 4 and 15 map to the
                    // WeChat label, 2 and 10 to the Alipay label, 3 to balance, and any other code
                    // to an empty string.
                    if (tripBean!!.paystatus != 0) {
                        var paytype = when(tripDetail?.paytype){
                            1,4,15 -> {
                                "微信支付"
                            }
                            2,10 -> {
                                "支付宝支付"
                            }
                            3 -> {
                                "余额"
                            }
                            else -> ""
                        }
                        // A zero amount overrides the mapped label; for example, paytype 3 with
                        // amount 0.0 shows the no-payment-needed text instead of balance.
                        paytype = if(tripDetail?.amount == 0.0){ "无需支付" }else{ paytype }
                        findViewById<TextView>(R.id.mytripdetail_paytype_tv).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.mytripdetail_paytype_tv).text = "支付方式: $paytype"
                    }
                    // The coupon row stays hidden only when the amount is exactly 0.0; any other
                    // value reveals it, prefixed by the coupon type.
                    if (tripDetail?.couponamount != 0.0){
                        findViewById<TextView>(R.id.mytripdetail_couponamount_tv).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.mytripdetail_couponamount_tv).text = "${tripDetail?.coupontype}: ${tripDetail?.couponamount}元"
                    }

                    var trackList = body.data.list
                    var points = ArrayList<LatLng>()
                    // Track points go onto the route as received, while only the start and end
                    // positions pass through convertGpsToAmap.
                    for (item in trackList) {
                        points.add(LatLng(item.lat,item.lng))
                    }
                    var startPoint = convertGpsToAmap(this@TripDetailActivity, LatLng(tripDetail!!.slat,tripDetail!!.slng))
                    var endPoint = convertGpsToAmap(this@TripDetailActivity, LatLng(tripDetail!!.elat,tripDetail!!.elng))

                    // Centres on the converted start point at zoom 15 with no tilt or bearing,
                    // animating over 500 ms.
                    aMap?.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(startPoint, 15f, 0f, 0f)), 500, null)

                    var startMark = MarkerOptions()
                        .position(startPoint)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_track_start))
                    var finalMark = MarkerOptions()
                        .position(endPoint)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_track_final))
                    aMap?.addMarker(startMark)
                    aMap?.addMarker(finalMark)

                    var polylineOptions = PolylineOptions()
                        .width(5f)
                        .color(Color.argb(255,255,0,0))
                        .setDottedLine(false)
                        .addAll(points)
                    aMap?.addPolyline(polylineOptions)

                    // Each reverse lookup fills its own location row when it returns; these rows
                    // are separate from the start and end time rows set above.
                    reverseGeocode(this@TripDetailActivity, startPoint, object : RegeocodeSearchedListener {
                        override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult) {
                            findViewById<TextView>(R.id.mytripdetail_orderstartlocation_tv).text = "起点: ${regeocodeResult.regeocodeAddress.formatAddress}"
                        }
                    })

                    reverseGeocode(this@TripDetailActivity, endPoint, object : RegeocodeSearchedListener {
                        override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult) {
                            findViewById<TextView>(R.id.mytripdetail_endlocation_tv).text = "终点: ${regeocodeResult.regeocodeAddress.formatAddress}"
                        }
                    })
                }
            }
        })
    }

    /**
     * Fills the fee breakdown: type 1 goes to the starting-price row, 2 to the duration-fee row
     * and 5 to the mileage-fee row, and other types are skipped.
     */
    private fun loadChargeDetails(orderid : String){
        var tripApi = TripApi()
        tripApi.getOrderChargeDetails("getOrder", orderid, object : JsonCallback<HttpResult<ArrayList<OrderChargeDetailBean>>>(this){
            override fun onSuccess(response: Response<HttpResult<ArrayList<OrderChargeDetailBean>>>) {
                super.onSuccess(response)
                var body = response.body()
                // A null data list ends the callback without touching any row.
                var list = body.data ?: return
                for (item in list){
                    // If two items share a type, the later one overwrites the row text.
                    when(item.type){
                        1 ->{
                            findViewById<TextView>(R.id.mytripdetail_costprice_tv).text = "起步价: ${item.price}元"
                        }
                        2 -> {
                            findViewById<TextView>(R.id.mytripdetail_overtimeprice_tv).text = "时长费: ${item.price}元"
                        }
                        5 -> {
                            findViewById<TextView>(R.id.mytripdetail_overdistanceprice_tv).text = "里程用: ${item.price}元"
                        }
                    }
                }
            }
        })
    }

    /**
     * Stores the server's AppParam in the shared App.appParam, which setupPayButton and
     * checkWalletBalance read, but only when the response code is 0.
     */
    private fun loadAppParam(code : String){
        var tripApi = TripApi()
        tripApi.getAppParam(this, "", code, object : JsonCallback<HttpResult<AppParam>>(this){
            override fun onSuccess(response: Response<HttpResult<AppParam>>?) {
                super.onSuccess(response)
                var body = response?.body()
                if(body != null && body.code == 0){
                    App.appParam = body.data
                    (App.appParam)?.let {
                        // Writes the same row as the type 1 item in loadChargeDetails, so
                        // whichever response arrives last decides the text shown.
                        findViewById<TextView>(R.id.mytripdetail_costprice_tv).text = "起步价: ${it.startprice}元"
                    }
                }
            }
        })
    }

    private fun checkWalletBalance(){
        // The region code prefers App.adcode, then the adCode of the last AMap location, and falls
        // back to an empty string when neither is known.
        val code = if (App.adcode != null) {
            App.adcode!!
        } else if (App.aMapLocation != null) {
            App.aMapLocation!!.adCode
        } else {
            ""
        }
        var tripApi = TripApi()
        tripApi.getCoinPurse("mywallet", code, object : JsonCallback<HttpResult<MyWallet>>(this){
            override fun onSuccess(response: Response<HttpResult<MyWallet>>?) {
                super.onSuccess(response)
                var body = response?.body()
                if(body != null){
                    var wallet = body.data
                    // Example: balance 3.5 and givebalance 1.2 sum to 4.7; an amount of 5.0 gets
                    // the recharge label, while an amount of 4.7 is not less and gets the
                    // balance-pay label.
                    var balance = sumBalance(wallet.balance, wallet.givebalance)

                    // Without App.appParam the button is left as it was and only a toast is shown.
                    if (App.appParam != null) {
                        if (balance < tripBean?.amount!!) {
                            findViewById<Button>(R.id.mytripdetail_pay_btn).text = "余额不足,去充值"
                            findViewById<Button>(R.id.mytripdetail_pay_btn).setOnClickListener(clickListener)
                        } else {
                            findViewById<Button>(R.id.mytripdetail_pay_btn).text = "余额支付"
                            findViewById<Button>(R.id.mytripdetail_pay_btn).setOnClickListener(clickListener)
                        }
                    } else {
                        Toast.makeText(this@TripDetailActivity, "无法获取应用参数", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * Adds through BigDecimal values built from each double's string form, so 0.1 plus 0.2 gives
     * 0.3 instead of the 0.30000000000000004 that plain double addition produces.
     */
    fun sumBalance(balance: Double, giveBalance: Double): Double {
        return BigDecimal(balance.toString()).add(BigDecimal(giveBalance.toString())).toDouble()
    }

    // type 1: WeChat pay, type 3: balance pay
    private fun payOrder(type: Int) {
        var tripApi = TripApi()
        // Code 0 means the payment went through; the branch taken after that depends on the type
        // passed in, and this activity only calls with 3.
        tripApi.payRidingOrder("getOrder", type, object : JsonCallback<HttpResult<WxPayResultNew>>(this){
            override fun onSuccess(response: Response<HttpResult<WxPayResultNew>>?) {
                super.onSuccess(response)
                var body = response?.body()
                if(body != null){
                    if(body.code == 0){
                        val data = body.data
                        if (type == 2) {
                            // nothing is done for this payment type
                        }else if (type == 1){
                            // The WeChat parameters sit one level deeper, under data.data, and are
                            // copied field by field into the SDK request; "Sign=WXPay" is the
                            // fixed package value that the WeChat SDK expects.
                            var wxData = data.data
                            var payReq = PayReq()
                            payReq.appId = wxData.appid
                            payReq.partnerId = wxData.partnerid
                            payReq.prepayId = wxData.prepayid
                            payReq.packageValue = "Sign=WXPay"
                            payReq.nonceStr = wxData.noncestr
                            payReq.timeStamp = wxData.timestamp
                            payReq.sign = wxData.sign

                            msgApi.sendReq(payReq)
                        }else if (type == 3){
                            Toast.makeText(this@TripDetailActivity, "余额支付成功", Toast.LENGTH_SHORT).show()
                            // The caller receives result code 1021 both here and after the retry
                            // dialog reports success.
                            setResult(1021)
                            finish()
                        }
                    }else{
                        // Code 1 on a balance payment shows the server message and opens
                        // OrderPayAgainDialog with the amount as text; any other failure code is
                        // dropped without feedback.
                        if(body.code == 1 && type == 3){
                            Toast.makeText(this@TripDetailActivity, body.retmsg, Toast.LENGTH_SHORT).show()
                            OrderPayAgainDialog(this@TripDetailActivity,tripBean?.amount.toString(),object :
                                OrderPayAgainDialog.PayListener {
                                override fun onPayFinished() {
                                    Toast.makeText(this@TripDetailActivity, "支付成功", Toast.LENGTH_SHORT).show()
                                    setResult(1021)
                                    finish()
                                }
                            }).show()
                        }
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mytripdetail_mapview).onDestroy();
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mytripdetail_mapview).onPause();
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mytripdetail_mapview).onResume();

    }
}

/*
 * Shows a scanned vehicle's details from the RidingOrder passed in the "carInfo" extra, then lets
 * the user go on to unlocking it. initView fills the vehicle number, range, battery styling and
 * fixed notices at once. It also starts two TripApi requests whose JsonCallback results arrive
 * later and overwrite rule and reminder texts in the same layout. The fee rules come from the
 * area-info request. The pricing text comes from the app-param request, which also replaces the
 * app-wide App.appParam. The confirm button passes the same RidingOrder to UnlockLodingActivity
 * and closes this screen.
 */
package com.cylazo.trip.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.SpannableString
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import app.request2.TripApi
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.AppParam
import com.cylazo.trip.model.DefinedAreaByVidBean
import com.cylazo.trip.model.RidingOrder
import com.cylazo.trip.utils.JsonCallback
import launcher.ActivityLauncher

class ScanResultActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        initTitleBar(toolbar, true, "车辆信息")

        // With no extras, or no "carInfo" entry, nothing is filled in and no listeners are set, so
        // the screen shows only the layout's defaults and the confirm button does nothing.
        if (intent.extras != null) {
            if (intent.extras.get("carInfo") != null) {
                // The extra must be a RidingOrder, because the as-cast throws ClassCastException
                // for any other type.
                val carInfo = intent.extras.get("carInfo") as RidingOrder
                // This request starts before the views below are filled, but its texts land in
                // different views, so the order of arrival does not matter.
                loadAreaInfo(carInfo.vid)

                findViewById<TextView>(R.id.tv_car_num).setText("车辆编号：" + carInfo.vid)

                //续航里程,向下取整
                findViewById<TextView>(R.id.tv_can_travel_mile).setText(
                    Math.floor(carInfo.mile.toDouble())
                        .toString() + "km"
                )

                //电量
                val progress = carInfo.batperc.toInt()
                // The label shows batperc as given, while the colour test uses its integer form.
                findViewById<TextView>(R.id.progressbar_can_batperc).text =
                    "${carInfo.batperc}%"
                // The cut-off of 40 matches the 40% advice in the reminder text below. For
                // example, 39 gives red text and the low-battery icon with "电量不足", while 40 or
                // more gives blue text and the "电量充足" styling.
                if (progress < 40) {
                    findViewById<TextView>(R.id.progressbar_can_batperc).setTextColor(
                        Color.argb(255, 255, 0, 12)
                    )

                    findViewById<ImageView>(R.id.scanresulta_batstatus_img).background =
                        resources.getDrawable(R.mipmap.icon_maina_vehinfo_nobat)
                    findViewById<TextView>(R.id.scanresulta_batstatus_tv).setText("电量不足")
                    findViewById<TextView>(R.id.scanresulta_batstatus_tv).setTextColor(
                        Color.argb(255, 255, 0, 12)
                    )
                } else {
                    findViewById<TextView>(R.id.progressbar_can_batperc).setTextColor(
                        Color.argb(255, 0, 169, 255)
                    )
                    findViewById<ImageView>(R.id.scanresulta_batstatus_img).background =
                        resources.getDrawable(R.mipmap.icon_maina_vehinfo_bat)
                    findViewById<TextView>(R.id.scanresulta_batstatus_tv).setText("电量充足")
                    findViewById<TextView>(R.id.scanresulta_batstatus_tv).setTextColor(
                        Color.argb(255, 102, 102, 102)
                    )
                }


                // This fills tv_accounting_rules once the server answers, and it also refreshes
                // App.appParam as a side effect.
                loadAccountingRules(carInfo.vid)

                // The RidingOrder goes to UnlockLodingActivity under the same "carInfo" key.
                // finish() then removes this screen, so going back from the unlock screen skips
                // it.
                findViewById<Button>(R.id.btn_confirm).setOnClickListener(View.OnClickListener {
                    ActivityLauncher.startActivity(
                        this@ScanResultActivity,
                        UnlockLodingActivity::class.java,
                        arrayOf(
                            Pair<String, Any>("carInfo", carInfo)
                        )
                    )
                    finish()

                })

                findViewById<NestedScrollView>(R.id.scroll_view_scanresult)
                    .setOnScrollChangeListener(
                        NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                    })



                // These four notices are fixed texts, unlike the rule texts filled from server
                // responses.
                val remindbatSS = SpannableString("为了给您提供更好的出行服务;\n请尽量选择电量高于40%的车骑行。")

                findViewById<TextView>(R.id.scanresultA_batremind_tv).setText(remindbatSS)

                val serviceAreaSS =
                    SpannableString("超出服务区域归还车辆将收取一定的调度费。超出服务区域骑行车辆将会播报语言提示,继续骑行车辆将会断电")
                findViewById<TextView>(R.id.scanresultA_serviceare_tv).setText(serviceAreaSS)

                val noParkingAreaSS =
                    SpannableString("·禁停区域内禁止还车\n·禁停区域内禁止锁车")
                findViewById<TextView>(R.id.scanresult_noparkingarea_tv).setText(
                    noParkingAreaSS
                )

                val parkingAreaSS = SpannableString("·还车时请确保车辆已到达停车网点")
                findViewById<TextView>(R.id.scanresult_parkingarea_tv).setText(parkingAreaSS)
            }
        }

    }

    /**
     * Requests the area settings for this vehicle and rewrites four reminder and fee views
     * according to the area's mode.
     */
    private fun loadAreaInfo(vid: String?) {
        TripApi().getDefinedAreaByVid(this, vid,
            object : JsonCallback<HttpResult<DefinedAreaByVidBean>>(this) {
                override fun onSuccess(response: Response<HttpResult<DefinedAreaByVidBean>>?) {
                    super.onSuccess(response)
                    // A null response, a null body, a nonzero code or null data all leave the
                    // layout's own texts unchanged.
                    if (response != null) {
                        response.body()?.apply {
                            if (code == 0) {
                                // Because apply is inline, this return exits onSuccess entirely
                                // when data is null.
                                val data = data ?: return
                                // Modes 1 and 2 differ only in the fee sentence, and any other
                                // mode changes nothing. For example, mode 1 with trafficfare 2 and
                                // outwardfee 10 gives "站点外还车需收取2元调度费,运营区域外还车需收取10元调度费。", while
                                // mode 2 gives only the 10元 outside-area sentence.
                                if (data.mode == 1) {
                                    findViewById<TextView>(R.id.tv_scanresulta_remind).setText("骑行前请检查刹车。")
                                    findViewById<TextView>(R.id.tv_accounting_rulesbase).setText(
                                        "站点外还车需收取${data.trafficfare}元调度费,运营区域外还车需收取${data.outwardfee}元调度费。"
                                    )
                                    findViewById<TextView>(R.id.tv_scanresulta_remindbase1).setText(
                                        "一人一车,严禁骑车载人。"
                                    )
                                    findViewById<TextView>(R.id.tv_scanresulta_remindbase).setText(
                                        "未满16周岁禁止骑行。"
                                    )

                                } else if (data.mode == 2) {
                                    findViewById<TextView>(R.id.tv_scanresulta_remind).setText("骑行前请检查刹车。")
                                    findViewById<TextView>(R.id.tv_accounting_rulesbase).setText(
                                        "运营区域外还车需收取${data.outwardfee}元调度费。"
                                    )
                                    findViewById<TextView>(R.id.tv_scanresulta_remindbase1).setText(
                                        "一人一车,严禁骑车载人。"
                                    )
                                    findViewById<TextView>(R.id.tv_scanresulta_remindbase).setText(
                                        "未满16周岁禁止骑行。"
                                    )
                                }
                            }
                        }
                    }
                }


            })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sacn_result
    }

    /**
     * Fetches pricing parameters for this vehicle, passing an empty string as the first query
     * argument, and turns them into a fee description.
     */
    private fun loadAccountingRules(vid: String) {
        TripApi().getAppParam(this, "", vid,
            object : JsonCallback<HttpResult<AppParam>>(this) {
                override fun onSuccess(response: Response<HttpResult<AppParam>>?) {
                    super.onSuccess(response)
                    // Requests whose body is null, or whose code is not 0, leave both App.appParam
                    // and the rules text untouched.
                    if (response?.body() != null) {
                        response.body().apply {
                            if (code == 0) {
                                // Replaces the shared App.appParam with this response's data, even
                                // when that data is null, in which case the text below is skipped.
                                App.appParam = response.body().data
                                App.appParam?.apply {
                                    // Type 1 is time-only pricing. For example, startmin 30,
                                    // startprice 1, everymin 15, everyprice 0.5, maxprice 20 and
                                    // freetime 2 give
                                    // "30分钟内1元;超过30分钟,超过的部分每15分钟0.5元;24小时内封顶20元;不足2分钟免费。"
                                    if (charge_type != null && charge_type == 1) {
                                        val tv = findViewById<TextView>(R.id.tv_accounting_rules)
                                        tv.setText(
                                            "${startmin}分钟内${startprice}元;超过${startmin}分钟,超过的部分每${everymin}分钟${everyprice}元;24小时" +
                                                    "内封顶${maxprice}元;不足${freetime}分钟免费。"
                                        )

                                    } else if (charge_type != null && charge_type == 2) {

                                        // Type 2 adds distance pricing through startmile,
                                        // everymile, everymileprice and freemile. A null
                                        // charge_type or any other value leaves the text as it
                                        // was.
                                        val tv = findViewById<TextView>(R.id.tv_accounting_rules)
                                        tv.setText(
                                            "${startmin}分钟${startmile}公里内${startprice}元;超过${startmile}公里,超过的部分每${everymile}公里${everymileprice}元;" +
                                                    "超过${startmin}分钟,超过的部分每${everymin}分钟${everyprice}元;24小时内封顶${maxprice}元;不足${freetime}" +
                                                    "分钟且不足${freemile}公里免费"
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }
}

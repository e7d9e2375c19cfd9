/*
 * Shows the rental charge rates for a region the user picks. When the view is set up, a
 * three-level region tree (top level, city, area) is requested and kept in areas. Tapping the area
 * text view builds a three-column options picker from that tree. Choosing an entry writes the
 * joined labels into the text view and passes the chosen area's value to two separate requests:
 * one fills the time and distance price rows, the other fills the defined-area fee rows. A tap
 * before the tree has arrived shows a short failure toast instead of a picker.
 */
package com.cylazo.trip.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.AppParam
import com.cylazo.trip.model.Area
import com.cylazo.trip.model.AreasListBean
import com.cylazo.trip.model.City
import com.cylazo.trip.model.DefinedAreaByVidBean
import com.cylazo.trip.utils.JsonCallback
import app.request2.TripApi

class ChargeStandardActivity : BaseActivity() {
    /**
     * Region tree filled by loadAreas. It stays null until that request succeeds with non-null
     * data, and the picker's selected indices are looked up in it.
     */
    private var areas: List<AreasListBean>? = null
    /**
     * Third-column labels for the picker, indexed [top][city][area]. The click handler fills it
     * alongside local lists for the first and second columns, and it is kept as a field across
     * clicks.
     */
    private var areaValues = ArrayList<ArrayList<ArrayList<String>>>()
    override fun getLayoutId(): Int {
        return R.layout.activity_charge_standard
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Sets up the toolbar with back navigation and a fixed title.
        initTitleBar(toolbar, true, "收费标准")
    }
    override fun initView() {
        super.initView()
        // The request starts before the click listener is attached. Because areas is filled
        // asynchronously, a tap that comes before the response reaches the null check further
        // down.
        loadAreas()
        val areaView = findViewById<TextView>(R.id.chargestandarda_choosearea_tv)
        areaView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val optionsPickerView: OptionsPickerView<String> =
                    OptionsPickerBuilder(this@ChargeStandardActivity, object : OnOptionsSelectListener {
                        // options1, options2 and options3 are positions in the three picker
                        // columns. They equal indices into areas, its children and their children,
                        // because the column lists are built in the same iteration order as the
                        // tree.
                        override fun onOptionsSelect(
                            options1: Int,
                            options2: Int,
                            options3: Int,
                            v: View?
                        ) {
                            // An empty tree ends the handler here. Otherwise, for example,
                            // selecting 0, 1, 2 reads areas[0].children[1].children[2].
                            if (areas?.size == 0) return
                            val topLabel : String = areas!!.get(options1).label
                            val cityLabel : String = areas!!.get(options1).children.get(options2).label
                            val areaLabel : String = areas!!.get(options1).children.get(options2).children.get(options3).label
                            val areaView = findViewById<TextView>(R.id.chargestandarda_choosearea_tv)
                            // The text shows the three labels joined with slashes, for example
                            // "A/B/C".
                            areaView.text = "$topLabel/$cityLabel/$areaLabel"

                            // Both loads use the leaf area's value as their id and run
                            // independently. Their responses may arrive in either order, since
                            // each one writes only its own rows.
                            loadChargeParam(areas!!.get(options1).children.get(options2).children.get(options3).value)
                            loadDefinedArea(areas!!.get(options1).children.get(options2).children.get(options3).value)
                        }
                    }).build()
                // options1 holds the top-level labels, and options2 holds one list of city labels
                // per top-level entry.
                val options1 = ArrayList<String>()
                val options2 = ArrayList<ArrayList<String>>()
                if (areas == null) {
                    val toast = Toast.makeText(
                        this@ChargeStandardActivity,
                        "获取站点失败",
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                    return
                }
                // For each top-level entry, its city labels and the area labels of each city are
                // appended in order, so list positions line up with tree indices.
                for (bean in areas!!) {
                    options1.add(bean.label)
                    val options22 = ArrayList<String>()
                    val options3 = ArrayList<ArrayList<String>>()
                    for (city in bean.children) {
                        options22.add(city.label)
                        val options33 = ArrayList<String>()
                        for (area in city.children) {
                            options33.add(area.label)
                        }
                        options3.add(options33)
                    }
                    options2.add(options22)
                    areaValues.add(options3)
                    // the picker is refreshed and shown after each area is added
                    optionsPickerView.setPicker(options1, options2, areaValues)
                    optionsPickerView.show()
                }
            }
        })

    }

    private fun loadChargeParam(areaId: String) {
        // No request is made while App.instance is null.
        if (App.instance == null) return;
        TripApi().getAppParam(this, areaId, "", object : JsonCallback<HttpResult<AppParam>>(this) {
            override fun onSuccess(response: Response<HttpResult<AppParam>>?) {
                super.onSuccess(response)
                // A missing body ends the callback. Only code 0 goes on to fill the rows.
                val result: HttpResult<AppParam>? = response?.body() ?: return
                if (result?.code == 0) {
                    val data = result.data
                    val chargeType = data.charge_type
                    // charge_type 1 is time-based: the start price covers startmin minutes and the
                    // distance row shows zero. Example: startmin 30, startprice 5, everyprice 2
                    // and everymin 10 give "起步价(30分钟以内)", "5元" and "2元/10分钟".
                    if (chargeType != null && chargeType == 1) {
                        val freetime : TextView = findViewById(R.id.chargestandarda_freetime_tv)
                        freetime.setText("${data.freetime}分钟以内")
                        val startpricetime : TextView = findViewById(R.id.chargestandarda_startpricetime_tv)
                        startpricetime.setText("起步价(${data.startmin}分钟以内)")
                        val startprice : TextView = findViewById(R.id.chargestandarda_startprice_tv)
                        startprice.setText("${data.startprice}元")
                        val overtime : TextView = findViewById(R.id.chargestandarda_overtimeprice_tv)
                        overtime.setText("${data.everyprice}元/${data.everymin}分钟")
                        val overdistance : TextView = findViewById(R.id.chargestandarda_overdistanceprice_tv)
                        overdistance.setText("0元/0公里")
                    }else if (chargeType != null && chargeType == 2) {
                        val freetime : TextView = findViewById(R.id.chargestandarda_freetime_tv)
                        freetime.setText("${data.freetime}分钟以内")
                        val startpricetime : TextView = findViewById(R.id.chargestandarda_startpricetime_tv)
                        startpricetime.setText("起步价(${data.startmin}分钟${data.startmile}公里以内)")
                        val startprice : TextView = findViewById(R.id.chargestandarda_startprice_tv)
                        startprice.setText("${data.startprice}元")
                        val overtime : TextView = findViewById(R.id.chargestandarda_overtimeprice_tv)
                        overtime.setText("${data.everyprice}元/${data.everymin}分钟")
                        val overdistance : TextView = findViewById(R.id.chargestandarda_overdistanceprice_tv)
                        overdistance.setText("${data.everymileprice}元/${data.everymile}公里")
                    }

                }
            }
        })
    }

    private fun loadDefinedArea(areaId: String) {
        TripApi().getDefinedAreaList(this, areaId, object : JsonCallback<HttpResult<ArrayList<DefinedAreaByVidBean>>>(this@ChargeStandardActivity) {
            override fun onSuccess(response: Response<HttpResult<ArrayList<DefinedAreaByVidBean>>>?) {
                super.onSuccess(response)
                val result = response?.body() ?: return
                // Only the first defined area in the list is used. Null or empty data leaves the
                // fee rows unchanged.
                if (result != null && result.code == 0) {
                    val definedAreas: ArrayList<DefinedAreaByVidBean>? = result.data
                    if (definedAreas == null) return
                    if (definedAreas.size == 0) return
                    val definedAreaByVidBean = definedAreas[0]
                    // Mode 1 shows the traffic fare and outward fee amounts. Mode 2 replaces the
                    // traffic fare with text saying the car cannot be returned, and still shows
                    // the outward fee. Any other mode changes nothing.
                    if (definedAreaByVidBean.mode == 1) {
                        val trafficfare : TextView = findViewById(R.id.chargestandarda_trafficfare_tv)
                        trafficfare.setText("${definedAreaByVidBean.trafficfare}元")
                        val outwardfee : TextView = findViewById(R.id.chargestandarda_outwardfee_tv)
                        outwardfee.setText("${definedAreaByVidBean.outwardfee}元")
                    }else if (definedAreaByVidBean.mode == 2) {
                        val trafficfare : TextView = findViewById(R.id.chargestandarda_trafficfare_tv)
                        trafficfare.setText("无法还车")
                        val outwardfee : TextView = findViewById(R.id.chargestandarda_outwardfee_tv)
                        outwardfee.setText("${definedAreaByVidBean.outwardfee}元")
                    }
                }
            }
        })
    }

    private fun loadAreas() {
        // An empty string is passed as the first argument. The list is stored only when the
        // response, its body and its data are all non-null, so a failed load keeps areas null and
        // later taps show the toast.
        TripApi().getAreasList("", object : JsonCallback<HttpResult<ArrayList<AreasListBean>>>(this@ChargeStandardActivity) {
            override fun onSuccess(response: Response<HttpResult<ArrayList<AreasListBean>>>?) {
                super.onSuccess(response)
                if (response == null) return
                if (response.body() == null) return
                val list = response.body().data
                if (list == null) return;
                areas = list
            }
        })

    }
}

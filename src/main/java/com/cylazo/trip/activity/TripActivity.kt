/*
 * Shows the user's trips in a paged list and moves unpaid trips into a separate header section
 * above it. Each onResume clears the list, resets firstLoad and requests the first page using the
 * current time. Later pages are requested by the adapter's load-more module using the stime of the
 * last row. loadTrips sends trips with paystatus 1 to the adapter, replacing its data while
 * firstLoad is true and appending afterwards, and writes any other trip into noPayOrder and the
 * header views. Tapping the header or a row opens TripDetailActivity with request code 102, and a
 * 1021 result hides the header again.
 */
package com.cylazo.trip.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.MyTripBean
import com.cylazo.trip.utils.JsonCallback
import util.TimeUtils
import app.request2.TripApi

class TripActivity : BaseActivity() {

    private val trips: ArrayList<MyTripBean> = ArrayList()
    private var adapter: BaseQuickAdapter<MyTripBean, BaseViewHolder>? = null
    /**
     * Set by loadTrips to the unpaid trip shown in the header and sent as key_orderinfo when the
     * header is tapped; nothing here clears it on reload.
     */
    private var noPayOrder: MyTripBean? = null
    /**
     * Decides whether a successful response replaces the list (true) or appends to it (false); set
     * true on each resume and false after the first success.
     */
    private var firstLoad = true

    override fun getLayoutId(): Int {
        return R.layout.activity_trip
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar, true, "行程")
    }

    override fun onResume() {
        super.onResume()
        // Clearing the data and resetting firstLoad together makes the coming response replace the
        // list instead of adding to rows shown before the activity left the foreground.
        adapter?.setNewInstance(null)
        firstLoad = true
        // The first page starts from the current time, formatted with TimeUtils.dateFormatYMDHMS.
        val time = TimeUtils.getCurrentDate(TimeUtils.dateFormatYMDHMS)
        loadTrips(time)

    }

    override fun initView() {
        adapter = initTripListAdapter()
        val rec: RecyclerView = findViewById<RecyclerView>(R.id.rec_trip)
        rec.adapter = adapter
        val nopayLy: LinearLayout = findViewById(R.id.mytripa_nopayorder_ly)
        nopayLy.setOnClickListener(noPayOrderClickListener)


    }

    /**
     * Reacts only to the header layout's id; any other view id falls through the when and does
     * nothing.
     */
    private val noPayOrderClickListener =
        View.OnClickListener { v ->
            when (v?.id) {
                R.id.mytripa_nopayorder_ly -> {
                    val intent = Intent(this@TripActivity, TripDetailActivity::class.java)
                    intent.putExtra("key_orderinfo", noPayOrder)
                    startActivityForResult(intent, 102)
                }
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both launches into TripDetailActivity use 102, so a 1021 result from either the header
        // or a list row hides the unpaid header and its title.
        if (requestCode == 102 && resultCode == 1021) {
            val title: TextView = findViewById(R.id.mytripa_nopayordertitle_tv)
            title.visibility = View.GONE
            val ly: LinearLayout = findViewById(R.id.mytripa_nopayorder_ly)
            ly.visibility = View.GONE
        }
    }

    // Item clicks do nothing; trip details are opened from child clicks.
    private val noopItemClickListener: OnItemClickListener = object : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            view.id
        }
    }

    private fun initTripListAdapter(): BaseQuickAdapter<MyTripBean, BaseViewHolder> {
        val baseAdapter: BaseQuickAdapter<MyTripBean, BaseViewHolder> =
            object : BaseQuickAdapter<MyTripBean, BaseViewHolder>(
                R.layout.item_mytripa_rv
            ), LoadMoreModule {
                override fun convert(helper: BaseViewHolder, item: MyTripBean) {
                    val stime: String? = item.stime
                    // Only the displayed text swaps T for a space; item.stime keeps its T, and
                    // load-more later sends that raw value back.
                    helper.setText(R.id.item_mytripa_rv_ordertime_tv, stime?.replace("T", " "))
                    helper.setText(R.id.item_mytripa_rv_ordercosetime_tv, item.ridingtime.toString() + "分")
                    helper.setText(R.id.item_mytripa_rv_ordercount_tv, item.amount.toString() + "元")
                }
            }


        baseAdapter.setOnItemClickListener(noopItemClickListener)
        baseAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // position indexes the adapter's current data, which after load-more holds every
                // page appended so far.
                val data: ArrayList<MyTripBean> = adapter.data as ArrayList<MyTripBean>
                val intent = Intent(this@TripActivity, TripDetailActivity::class.java)
                intent.putExtra("key_orderinfo", data[position])
                startActivityForResult(intent, 102)

            }
        })
        // Only taps on this view in each row reach the child-click listener above.
        baseAdapter.addChildClickViewIds(R.id.item_mytripa_rv_ly)

        // Loads the page that follows the last trip shown
        baseAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // The raw stime goes in as the same time argument that onResume fills from
                // TimeUtils.
                loadTrips(baseAdapter.data.get(baseAdapter.data.size - 1).stime)
            }
        })


        // Inflated without a parent; the adapter shows it while its data is empty, such as right
        // after onResume clears the list.
        val emptyView: View = layoutInflater.inflate(R.layout.rvlayout_empty, null)
        baseAdapter.setEmptyView(emptyView)
        return baseAdapter
    }


    private fun loadTrips(time: String) {

        TripApi().getMyTrips(this@TripActivity, time, object : JsonCallback<HttpResult<ArrayList<MyTripBean>>>(this@TripActivity){
            override fun onSuccess(response: Response<HttpResult<ArrayList<MyTripBean>>>?) {
                super.onSuccess(response)
                var responsedata = response?.body()
                if (responsedata != null) {
                    var result: ArrayList<MyTripBean> = ArrayList<MyTripBean>()
                    // A page with trips of paystatus 1, 0, 1 yields two list rows and puts the
                    // middle trip in the header.
                    for (temp in responsedata.data
                    ) {

                        // Paid trips go to the list; an unpaid one is shown above it
                        val paystatus: Int = temp.paystatus
                        if (paystatus == 1) result.add(temp) else {
                            // With several unpaid trips in one response, each overwrites the
                            // previous one, so noPayOrder and the header end up holding the last
                            // one.
                            noPayOrder = temp
                            var title: TextView = findViewById(R.id.mytripa_nopayordertitle_tv)
                            title.visibility = View.VISIBLE
                            val ly: LinearLayout = findViewById<LinearLayout>(R.id.mytripa_nopayorder_ly)
                            ly.visibility = View.VISIBLE
                            val stime = temp.stime.replace("T", " ")
                            val time: TextView = findViewById<TextView>(R.id.mytripa_nopayordertime_tv)
                            time.setText(stime)
                            val cosetime: TextView =
                                findViewById<TextView>(R.id.item_mytripa_rv_ordercosetime_tv)
                            cosetime.setText(temp.ridingtime.toString() + "分")
                            val count: TextView =
                                findViewById<TextView>(R.id.mytripa_nopayordercount_tv)
                            count.setText(temp.amount.toString() + "元")
                        }
                    }

                    if (firstLoad) {
                        firstLoad = false


                        // Replaces the adapter's list with result, dropping any earlier rows.
                        adapter?.setNewInstance(result)
                    } else {
                        adapter?.addData(result)
                        val load: BaseLoadMoreModule? = adapter?.loadMoreModule
                        if (load != null) {
                            load.loadMoreComplete()
                        }
                        // result counts only paid trips, so a page holding only unpaid trips also
                        // ends load-more, just as an empty page does.
                        if (result.size == 0) {
                            val load2: BaseLoadMoreModule? = adapter?.loadMoreModule
                            if (load2 != null) {
                                load2.loadMoreEnd()
                            }
                        }
                    }
                }

            }

            // firstLoad stays true after a failed first page, so the next successful response
            // still replaces the list.
            override fun onError(response: Response<HttpResult<ArrayList<MyTripBean>>>?) {
                super.onError(response)
                // A failed load-more lets the load-more row offer a retry.
                if (!firstLoad) adapter?.loadMoreModule?.loadMoreFail()
            }
        })
    }
}

/*
 * Lists the user's coupons in a vertical RecyclerView. onCreate sets the toolbar title. initView
 * builds the row adapter, attaches it to the list and only then starts the coupon request, so the
 * adapter exists before any response can fill it. Each successful response replaces the whole list
 * through setList. Until data arrives, or when the list is empty, the adapter shows the shared
 * empty layout.
 */
package com.cylazo.trip.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.request2.TripApi
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.MyCouponBean
import com.cylazo.trip.utils.JsonCallback
import kotlinx.android.synthetic.main.activity_my_coupon.*

class MyCouponActivity : BaseActivity() {
    // Created in initView and null until then; the callback in loadCoupons checks it before
    // filling the list.
    private var adapter: BaseQuickAdapter<MyCouponBean, BaseViewHolder>? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_my_coupon
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initTitleBar(toolbar, true, "我的优惠券")
    }

    override fun initView() {
        super.initView()
        adapter = createAdapter()
        mucoupona_rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mucoupona_rv.adapter = adapter
        loadCoupons()
    }

    private fun createAdapter(): BaseQuickAdapter<MyCouponBean, BaseViewHolder> {
        val adapter = object : BaseQuickAdapter<MyCouponBean,BaseViewHolder>(R.layout.item_mycoupona_rv){

            override fun convert(helper: BaseViewHolder, item: MyCouponBean) {
                // Only state 1 gets the available background; every other state value, including
                // unexpected ones, is drawn as unavailable.
                if (item.state ==1){
                    helper.setBackgroundResource(R.id.mycoupona_itembg_rl,R.mipmap.bg_mycoupona_avalible)
                }else{
                    helper.setBackgroundResource(R.id.mycoupona_itembg_rl,R.mipmap.bg_mycoupona_inavalible)
                }
                if (item.arearname==null){
                    helper.setText(R.id.mycoupona_couponarea_tv,"全部区域")
                }else{
                    helper.setText(R.id.mycoupona_couponarea_tv,item.arearname)
                }
                helper.setText(R.id.mycoupona_couponfee_tv, "${item.couponfee}元")
                helper.setText(R.id.mycoupona_couponname_tv, item.name)
                // Keeps only the text before the first space of each time, so a value such as "D
                // T" shows as "D"; a time with no space is shown whole.
                val startTime=item.stime.split(" ")
                val endTime=item.etime.split(" ")
                helper.setText(R.id.mycoupona_coupontime_tv, startTime[0]+"至"+endTime[0])
            }
        }
        // BaseQuickAdapter shows this view in place of rows whenever its list is empty.
        adapter.setEmptyView(layoutInflater.inflate(R.layout.rvlayout_empty, null))
        return adapter
    }

    private fun loadCoupons() {
        TripApi().getMyCoupons("", object :
            JsonCallback<HttpResult<ArrayList<MyCouponBean>>>(this) {
            // A null body or null data leaves the current list as it was.
            override fun onSuccess(response: Response<HttpResult<ArrayList<MyCouponBean>>>?) {
                super.onSuccess(response)
                val data = response?.body()?.data
                if (data != null && adapter != null) {
                    adapter?.setList(data)
                }
            }
        })
    }
}

/*
 * Shows the user's riding cards in a single list loaded from one server request. initView builds
 * an inline adapter, marks load-more as already finished so no further pages are asked for, and
 * then calls getMyRidingCards. When a non-null card list arrives it replaces the adapter's data.
 * Each row shows the card name with its optional area, buy and expiry dates, and a remaining-use
 * count that is hidden for one card type.
 */
package com.cylazo.trip.activity.deposit

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.request2.TripApi
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.MyDepositCarBean
import com.cylazo.trip.utils.JsonCallback
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import util.getMD
import java.text.ParseException
import java.text.SimpleDateFormat

class NoDepositCardDetailActivity : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_mynodepositcard_detail
    }
    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun parseDateToMillis(str: String):Long{
        // The string must match yyyy-MM-dd HH:mm:ss or ParseException is thrown. It is read in the
        // device's default time zone.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str).time
    }
    override fun initView() {
        super.initView()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar,true,"骑行卡明细")
        val rec = findViewById<RecyclerView>(R.id.rec_mynodepositcar_detail)
        val adapter = object : BaseQuickAdapter<MyDepositCarBean, BaseViewHolder>(R.layout.item_mynodepositcard_detail), LoadMoreModule {
            override fun convert(helper: BaseViewHolder, item: MyDepositCarBean) {
                // The area is appended in parentheses only when areaname is non-null, so a card
                // named A with area B shows "A(B)" and one with no area shows just "A".
                helper.setText(R.id.tv_mydepositcard_name, "${item.name}${if (item.areaname != null) "(${item.areaname})" else ""}")
                helper.setText(R.id.tv_mydepositcard_buytime, "购买时间:${item.buytime.getMD()}")
                helper.setText(R.id.tv_mydepositcard_expiretime, "到期时间:${item.expiretime.getMD()}")

                helper.setText(R.id.tv_mydepositcard_remainingusecount, "剩余次数:${item.remainingusecount}")

                // Cards with state 1 get the unusable background, the others the usable one (a
                // recycled row may have shown an unusable card).
                if (item.state == 1){
                    // This branch uses a mipmap drawable as the row background, while the else
                    // branch sets a colour resource.
                    helper.getView<RelativeLayout>(R.id.rl_mynodepositcard_rc_item_bg)
                        .background = resources.getDrawable(R.mipmap.bg_mynodepositcard_unuseful)
                } else helper.setBackgroundResource(R.id.rl_mynodepositcard_rc_item_bg, R.color.cards_card_normal)
                // Both branches set the visibility because rows are recycled. INVISIBLE keeps the
                // count's space in the row, so cards of normalType (1) line up with the others.
                if (item.type == normalType){
                    helper.getView<TextView>(R.id.tv_mydepositcard_remainingusecount).visibility = View.INVISIBLE
                } else helper.getView<TextView>(R.id.tv_mydepositcard_remainingusecount).visibility = View.VISIBLE

            }
        }
        adapter.addLoadMoreModule(adapter)
        // Calling loadMoreEnd before any data arrives tells the module there are no further pages,
        // so the whole list comes from the one request below.
        adapter.loadMoreModule?.loadMoreEnd()
        adapter.loadMoreModule?.setOnLoadMoreListener(object: OnLoadMoreListener {
            override fun onLoadMore() {
                // If load-more is still triggered, it is closed again at once and nothing is
                // fetched.
                adapter.loadMoreModule?.loadMoreEnd()
            }
        })
        rec.adapter = adapter
        TripApi().getMyRidingCards(this,object :JsonCallback<HttpResult<List<MyDepositCarBean>>>(this){
            override fun onSuccess(response: Response<HttpResult<List<MyDepositCarBean>>>?) {
                super.onSuccess(response)
                // A null body or null data leaves the list as it was, and so does a failed
                // request.
                if(response?.body() != null && response.body()?.data != null){
                    val data = response.body()?.data!!
                    // The container's background is cleared only when at least one card arrives,
                    // so an empty list keeps it visible.
                    if (data.size != 0) findViewById<LinearLayout>(R.id.rl_mynodepositcard_detail_bg).background = null
                    adapter.setNewData(data.toMutableList())
                }
            }
        })
    }

    companion object{
        private const val defaultIndex = 0
        //此类型的卡不显示剩余次数
        private var normalType = 1
    }

}

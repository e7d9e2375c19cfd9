/*
 * Shows the user's riding cards in a vertical list, fetched through TripApi and split into active
 * and expired groups. initView builds the adapter, attaches it to the RecyclerView and starts
 * loadDepositCards. That callback sorts the cards, stores them in depositCardList and hands them
 * to the adapter. It then requests a daily use count for each still-valid card that is neither a
 * count card nor a no-deposit card. Each count lands in dayUseCounts, which the row binder reads
 * and the click listener passes to the detail screen along with the tapped card.
 */
package com.cylazo.trip.activity.ridingcard

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemClickListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.MonthlyCardBean
import com.cylazo.trip.model.MyDepositCarBean
import util.TimeUtils
import com.cylazo.trip.utils.JsonCallback

import app.request2.TripApi

class MyRidingCardActivity : BaseActivity() {

    /**
     * Null until initView runs; the load callback fills it with setNewInstance.
     */
    private var adapter: BaseQuickAdapter<MyDepositCarBean, BaseViewHolder>? = null
    /**
     * The combined list handed to the adapter, active cards first and expired ones after. It is
     * null until the first successful load, and both the click listener and loadDayUseCount index
     * into it by adapter position.
     */
    private var depositCardList: ArrayList<MyDepositCarBean>? = null
    /**
     * Today's use counts keyed by card id, filled one request at a time by loadDayUseCount; a card
     * with no entry shows 0.
     */
    private val dayUseCounts = HashMap<String?, Int>()

    /**
     * The adapter is created and attached before the load starts, so the callback's setNewInstance
     * fills a list that is already bound.
     */
    override fun initView() {
        super.initView()
        adapter = createAdapter()

        val rv = findViewById<RecyclerView>(R.id.myridingcarda_rv)
        rv.adapter = adapter

        val rv1 = findViewById<RecyclerView>(R.id.myridingcarda_rv)
        rv1.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        loadDepositCards()
    }

    /**
     * Builds the row binder: each row picks its title, counter and background from the card type
     * and from whether expiretime has passed, measured against System.currentTimeMillis at bind
     * time.
     */
    private fun createAdapter(): BaseQuickAdapter<MyDepositCarBean, BaseViewHolder> {

        val quickAdapter: BaseQuickAdapter<MyDepositCarBean, BaseViewHolder> = object :
            BaseQuickAdapter<MyDepositCarBean, BaseViewHolder>(R.layout.item_myridingcarda_rv) {
            override fun convert(helper: BaseViewHolder, item: MyDepositCarBean) {
                val itemCardCountTitleTv = helper.getView<TextView>(R.id.item_myridingcarda_rv_cardcounttitle_tv)
                val itemCardCountTv = helper.getView<TextView>(R.id.item_myridingcarda_rv_cardcount_tv)
                // Both counter views start hidden on every bind because rows are recycled; only
                // the branches below make them visible again.
                itemCardCountTitleTv.visibility = View.INVISIBLE
                itemCardCountTv.visibility = View.INVISIBLE
                helper.setText(R.id.item_myridingcarda_rv_cardtitle_tv, "${if (item?.type == MonthlyCardBean.LAYOUT_TYPE_NOREPOSITCARD) "免押金骑行卡" else "畅行骑行卡"}")
                if (item?.type == MonthlyCardBean.LAYOUT_TYPE_COUNTCARD) {
                    itemCardCountTitleTv.visibility = View.VISIBLE
                    itemCardCountTv.visibility = View.VISIBLE
                    itemCardCountTitleTv.text = "已使用"
                } else if(item?.type != MonthlyCardBean.LAYOUT_TYPE_NOREPOSITCARD) {
                    val expireTIme = TimeUtils.getDateL(item?.expiretime)
                    val nowTime = System.currentTimeMillis()
                    // For example, an expiretime one hour ahead gives nowTime - expireTIme =
                    // -3,600,000 ms, which is below 0, so the counter shows.
                    if( (nowTime - expireTIme) <  0 ) {
                        itemCardCountTitleTv.visibility = View.VISIBLE
                        itemCardCountTv.visibility = View.VISIBLE
                        itemCardCountTitleTv.text = "今日已使用"
                    }
                }
                // An empty areaname means the card works nationwide. A null areaname has a null
                // length, which is not 0, so it falls through to the area-specific text.
                val areaName = if(item?.areaname?.length == 0)" 限全国使用" else (" 限" + item?.areaname + "使用")
                helper.setText(R.id.item_myridingcarda_rv_cardname_tv, "${item?.name}")
                Log.d("test1111"," item===" + item)
                if(item?.type == MonthlyCardBean.LAYOUT_TYPE_COUNTCARD) {
                    // Used count is totalcount minus remainingusecount; for example, a total of 10
                    // with 3 left shows 7/10. Both values must be non-null here.
                    helper.setText(R.id.item_myridingcarda_rv_cardcount_tv, "" + (item?.totalcount!!.minus(item?.remainingusecount!!)) + "/" + item?.totalcount)
                } else if(item?.type != MonthlyCardBean.LAYOUT_TYPE_NOREPOSITCARD){
                    // Other day-limited cards show today's uses from dayUseCounts over daycount;
                    // until the count request returns, this reads 0.
                    helper.setText(R.id.item_myridingcarda_rv_cardcount_tv, "" + (dayUseCounts[item.id]?:0) + "/" + item?.daycount)
                }
                helper.setText(R.id.item_myridingcarda_rv_expiretime_tv, "有效期至 " + item?.expiretime)
                // No-deposit cards show no area text at all.
                helper.setText(R.id.item_myridingcarda_rv_areaname_tv, "${if( item?.type == MonthlyCardBean.LAYOUT_TYPE_NOREPOSITCARD ) "" else areaName }")

                val cardLayout = helper.getView<LinearLayout>(R.id.item_myridingcarda_rv_item_ly)

                // The default background is set on every bind, so a recycled row does not keep an
                // expired or used-up background.
                cardLayout.setBackground(resources.getDrawable(R.mipmap.bg_ridingcardbuya))

                Log.d("test1111", "item===" + item)

                // A count card gets the expired background once expiry has passed. It gets the
                // used-up background only while it is still valid with zero uses left, so expiry
                // takes precedence when both hold.
                if (item?.type == MonthlyCardBean.LAYOUT_TYPE_COUNTCARD) {
                    val expireTIme = TimeUtils.getDateL(item?.expiretime)
                    val nowTime = System.currentTimeMillis()
                    if ((nowTime - expireTIme) >= 0) {
                        cardLayout.setBackground(resources.getDrawable(R.mipmap.bg_ridingcardbuya_yiguoqi))
                    } else if (item?.remainingusecount == 0) {
                        cardLayout.setBackground(resources.getDrawable(R.mipmap.bg_ridingcardbuya_yiyongwan))
                    }
                } else if(item?.type == MonthlyCardBean.LAYOUT_TYPE_NOREPOSITCARD) {
                    val expireTIme = TimeUtils.getDateL(item?.expiretime)
                    val nowTime = System.currentTimeMillis()
                    if ((nowTime - expireTIme) >= 0) {
                        cardLayout.setBackground(resources.getDrawable(R.mipmap.bg_ridingcardbuya_yiguoqi))
                    }
                } else {
                    val expireTIme = TimeUtils.getDateL(item?.expiretime)
                    val nowTime = System.currentTimeMillis()
                    if ((nowTime - expireTIme) >= 0) {
                        cardLayout.setBackground(resources.getDrawable(R.mipmap.bg_ridingcardbuya_yiguoqi))
                    }
                }
            }
        }
        quickAdapter.setOnItemClickListener(itemClickListener)
        // The empty view takes the list's place whenever the adapter holds no items.
        val emptyView = layoutInflater.inflate(R.layout.bg_empty_noridingcard, null)
        quickAdapter.setEmptyView(emptyView)
        return quickAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_riding_card
    }

    /**
     * Looks up the tapped card by position in depositCardList, the same list handed to the
     * adapter. Taps before the first load do nothing.
     */
    private val itemClickListener = object : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (depositCardList != null) {
                val myDepositCarBean = depositCardList?.get(position)
                // The current day count is passed along, or 0 if its request has not returned yet.
                val currentDayUseCount = dayUseCounts[depositCardList?.get(position)?.id] ?: 0
                val intent = Intent(this@MyRidingCardActivity, MyRidingCardDetailActivity::class.java)
                intent.putExtra("key_currentridingcard", myDepositCarBean)
                intent.putExtra("key_currentdayusecount", currentDayUseCount)
                startActivity(intent)
            }
        }
    }

    /**
     * Fetches all riding cards and orders them so that valid ones come first. It then starts one
     * day-count request per valid day-limited card, passing its position in the final list.
     */
    private fun loadDepositCards() {
        TripApi().getMyRidingCards(this@MyRidingCardActivity, object : JsonCallback<HttpResult<ArrayList<MyDepositCarBean>>>(this@MyRidingCardActivity) {
            override fun onSuccess(response: Response<HttpResult<ArrayList<MyDepositCarBean>>>?) {
                super.onSuccess(response)
                val httpResp = response?.body()
                httpResp?.let {
                    it.data?.let { data ->
                        //未过期的按到期时间升序排在前，已过期的按到期时间降序排在后
                        val expireList = ArrayList<MyDepositCarBean>()
                        val activeList = ArrayList<MyDepositCarBean>()
                        // expireList collects expired cards and count cards with no uses left.
                        // activeList collects the rest.
                        data.forEach { myDepositCarBean ->
                            val expiredTime = TimeUtils.getDateL(myDepositCarBean.expiretime)
                            val currentTime = System.currentTimeMillis()
                            // Non-count cards are split by expiry alone; count cards also go to
                            // the expired group when remainingusecount is 0 and they have not yet
                            // expired.
                            if (myDepositCarBean.type != MonthlyCardBean.LAYOUT_TYPE_COUNTCARD) {
                                if ((currentTime - expiredTime) >= 0) {
                                    expireList.add(myDepositCarBean)
                                } else {
                                    activeList.add(myDepositCarBean)
                                }
                            } else if (myDepositCarBean.type == MonthlyCardBean.LAYOUT_TYPE_COUNTCARD) {
                                if ((currentTime - expiredTime) >= 0) {
                                    expireList.add(myDepositCarBean)
                                } else if (myDepositCarBean.remainingusecount == 0) {
                                    expireList.add(myDepositCarBean)
                                } else {
                                    activeList.add(myDepositCarBean)
                                }
                            }
                        }
                        // Active cards are sorted by expiry time ascending and then passed through
                        // the tie comparator, which only compares cards sharing an expiry time and
                        // orders them by type descending.
                        activeList.sortWith(ExpireTimeAscComparator)
                        activeList.sortWith(ExpireTieTypeDescComparator)
                        // Expired cards are sorted by expiry time descending, then go through the
                        // same tie rule.
                        expireList.sortWith(ExpireTimeDescComparator)
                        expireList.sortWith(ExpireTieTypeDescDescComparator)
                        // Expired cards are appended after active ones. The adapter shows this
                        // same order, and the position-based click handling and row updates rely
                        // on it.
                        activeList.addAll(expireList)
                        depositCardList = activeList
                        depositCardList?.let {
                            adapter?.setNewInstance(depositCardList)
                            // Counts are requested only for still-valid cards that are neither
                            // count nor no-deposit cards. The index i goes along so the reply can
                            // patch that row.
                            for (i in 0 until depositCardList!!.size) {
                                if (!(depositCardList?.get(i)?.type == MonthlyCardBean.LAYOUT_TYPE_COUNTCARD 
                                            || depositCardList?.get(i)?.type == MonthlyCardBean.LAYOUT_TYPE_NOREPOSITCARD)) {
                                    val expireTime = TimeUtils.getDateL(depositCardList?.get(i)?.expiretime)
                                    val nowTime = System.currentTimeMillis()
                                    if ((nowTime - expireTime) < 0) {
                                        loadDayUseCount(depositCardList?.get(i)!!.id, i)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })

    }

    /**
     * Stores today's count for one card and patches its visible row directly instead of rebinding
     * the list. A row that is off screen picks up the value from dayUseCounts the next time
     * convert binds it.
     */
    private fun loadDayUseCount(id: String, position: Int) {
        TripApi().getMonthCardUseCount(this@MyRidingCardActivity, id, object : JsonCallback<HttpResult<Int>>(this@MyRidingCardActivity) {
            override fun onSuccess(response: Response<HttpResult<Int>>?) {
                super.onSuccess(response)
                val httpResp = response?.body()
                httpResp?.let { it ->
                    it.data?.let { data ->
                        dayUseCounts.put(id, data)
                        val rv = findViewById<RecyclerView>(R.id.myridingcarda_rv)
                        // findViewByPosition returns null when that row is not currently laid out,
                        // and then only the map is updated.
                        val child = rv.layoutManager?.findViewByPosition(position)
                        if (null != child) {
                            // The row's root view is cast to RelativeLayout before the counter
                            // TextView is looked up inside it.
                            val itemCardCountTv = (child as RelativeLayout).findViewById<TextView>(R.id.item_myridingcarda_rv_cardcount_tv)
                            itemCardCountTv.text = "" + data + "/" + depositCardList?.get(position)?.daycount
                        }
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(findViewById<Toolbar>(R.id.toolbar), true, "我的骑行卡")
    }

}

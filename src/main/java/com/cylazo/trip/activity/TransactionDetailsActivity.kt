/*
 * Shows the user's recharge and payment history as a paged list. The first load and
 * pull-to-refresh request records ending at the current time, and load-more uses the last shown
 * record's rechargetime as the end time. page decides whether a reply replaces the list or is
 * appended. dataCount, the size of the latest reply, decides whether more pages are requested.
 * Each row turns the numeric recharge and paytype codes into labels, a signed amount and a colour.
 */
package com.cylazo.trip.activity

import android.widget.TextView
import app.request2.TripApi
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.TransactionDetail
import com.cylazo.trip.utils.JsonCallback
import app.config.ApiEndpoints
import kotlinx.android.synthetic.main.activity_transaction_detail.*
import util.TimeUtils

class TransactionDetailsActivity : BaseActivity() {

    /**
     * While it is 1, the next reply replaces the list; load-more increments it and refresh resets
     * it, and it is only compared with 1, never sent in a request.
     */
    var page = 1
    /**
     * Size of the latest successful reply; it stays 0 until one arrives, so a load-more before
     * then ends loading.
     */
    var dataCount: Int = 0
    lateinit var mAdapter: BaseQuickAdapter<TransactionDetail, BaseViewHolder>

    override fun initView() {
        super.initView()
        initTitleBar(toolbar, true, "我的明细")
        // LoadMoreModule is mixed in to provide the loadMoreModule used by the listeners below.
        mAdapter = object :
                BaseQuickAdapter<TransactionDetail, BaseViewHolder>(R.layout.item_transaction_detail), LoadMoreModule {
            override fun convert(helper: BaseViewHolder, item: TransactionDetail) {
                helper.setText(R.id.tv_transaction_name,
                        when (item.recharge) {
                            0 -> "余额充值"
                            1 -> "押金充值"
                            2 -> "充值券发放"
                            3 -> "押金退款"
                            7 -> "购买免押金骑行卡"
                            12 -> "购买骑行卡畅骑卡"
                            13 -> "购买骑行卡次卡"
                            else -> ""
                        }
                )
                        ?.setText(R.id.tv_money,
                                when (item.recharge) {
                                    // Codes 0 and 1 get a plus sign, so an amount of 20 shows
                                    // "+20元"; the listed outgoing codes show "-20元", and unlisted
                                    // codes show no sign.
                                    0, 1 -> "+${item.amount}元"
                                    2, 3, 7, 12, 13 -> "-${item.amount}元"
                                    else -> "${item.amount}元"
                                })
                        ?.setText(R.id.tv_transaction_time, item.rechargetime?.replace("T", " "))
                        ?.setText(R.id.tv_payment_method,
                                when (item.paytype) {
                                    1 -> "微信支付"
                                    2 -> "支付宝支付"
                                    3 -> "人工充值"
                                    4 -> "微信小程序"
                                    5 -> "微信退款"
                                    6 -> "支付宝退款"
                                    7 -> "违章扣费"
                                    10 -> "支付宝小程序"
                                    11 -> "平台赠送"
                                    12 -> "充值赠送"
                                    13 -> "提现(平台扣款)"
                                    else -> ""
                                })
                // Types 0 and 1 (income) are red and the outgoing types green; other types are not
                // given one here.
                when (item.recharge) {
                    0, 1 -> helper.getView<TextView>(R.id.tv_money)?.setTextColor(resources.getColor(R.color.red))
                    2, 3, 7, 12, 13 -> helper.getView<TextView>(R.id.tv_money)?.setTextColor(resources.getColor(R.color.green))
                }
            }

        }
        rec_transaction_detail.adapter = mAdapter
        // Resetting page before loadData makes the reply replace the list instead of being
        // appended.
        refresh.setOnRefreshListener {
            page = 1
            loadData(TimeUtils.getCurrentDate(TimeUtils.dateFormatYMDHMS))
        }
        mAdapter.loadMoreModule?.setOnLoadMoreListener {
            // A response shorter than ApiEndpoints.pageSize items is taken as the last page.
            // Otherwise the oldest loaded record's rechargetime becomes the end time of the next
            // request.
            if (dataCount >= ApiEndpoints.pageSize) {
                // Once page is above 1, every later reply is appended until a refresh resets it.
                page++
                loadData(mAdapter.data[mAdapter.data.lastIndex].rechargetime)
            } else {
                mAdapter.loadMoreModule?.loadMoreEnd()
            }
        }
        loadData(TimeUtils.getCurrentDate(TimeUtils.dateFormatYMDHMS))
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_transaction_detail
    }

    /**
     * Only endTime goes to getRechargeDetail, so which records come back depends on the end time
     * passed in, not on page.
     */
    private fun loadData(endTime: String?) {
        val api = TripApi()
        api.getRechargeDetail(this, endTime, object : JsonCallback<HttpResult<List<TransactionDetail>?>>(this@TransactionDetailsActivity) {
            override fun onSuccess(response: Response<HttpResult<List<TransactionDetail>?>>?) {
                super.onSuccess(response)
                // The spinner stops on every success; a null body or null data leaves both the
                // list and dataCount unchanged.
                refresh.isRefreshing = false
                if (response?.body() != null && response.body().data != null) {
                    // dataCount is recorded before the list changes, so the next load-more check
                    // sees this reply's size; with a pageSize of 10, a reply of 10 records allows
                    // another request and a reply of 7 ends loading.
                    response.body().data!!.also { dataCount = it.size }.also {
                        if (page == 1) {
                            mAdapter.setList(it)
                        } else {
                            mAdapter.addData(it)
                            // loadMoreComplete is called only for appended pages, not for a
                            // first-page load.
                            mAdapter.loadMoreModule?.loadMoreComplete()
                        }
                    }
                }
            }

            override fun onError(response: Response<HttpResult<List<TransactionDetail>?>>?) {
                super.onError(response)
                // A failed request ends load-more for the list and also stops the refresh spinner.
                mAdapter.loadMoreModule?.loadMoreEnd()
                refresh.isRefreshing = false
            }
        })
    }
}

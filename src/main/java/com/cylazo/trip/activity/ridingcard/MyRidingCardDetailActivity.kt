/*
 * Shows the details of one purchased riding card. The card object arrives as a serializable intent
 * extra. initView picks a background image for expired or used-up cards and fills the labels
 * according to the card's type, and it starts a server request for the card's detail. When that
 * request succeeds, the callback passes the detail and the same card extra to buildRuleText, which
 * fills the rules text view. The extra must be present under "key_currentridingcard", since both
 * initView and the callback cast it to a non-null MyDepositCarBean.
 */
package com.cylazo.trip.activity.ridingcard

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import app.request2.TripApi

import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.MonthlyCardBean
import com.cylazo.trip.model.MyDepositCarBean
import com.cylazo.trip.model.MyRidingCardDetail
import util.TimeUtils
import com.cylazo.trip.utils.JsonCallback

import kotlinx.android.synthetic.main.activity_my_riding_card_detail.*

/**
 *
 *  描述：已购买骑行卡的详情页面
 *
 */
class MyRidingCardDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_my_riding_card_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(
            toolbar,
            isShowBack = true,
            title = "骑行卡详情"
        )
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        // A missing extra makes this non-null cast throw, so callers must always put the card
        // under this key.
        val mCurrentCard = intent.getSerializableExtra("key_currentridingcard") as MyDepositCarBean
        // The request runs asynchronously and its callback only sets the rules text, so the label
        // setup below does not wait for it.
        requestDetail(mCurrentCard.ridingcardid)
        // For count cards, expiry takes priority over being used up. A card past its expiry with 0
        // remaining uses shows the expired background. A card not yet expired with 0 remaining
        // shows the used-up background. Otherwise the layout's own background stays.
        if (mCurrentCard.type == MonthlyCardBean.LAYOUT_TYPE_COUNTCARD) { //次数卡
            val expireTime = TimeUtils.getDateL(mCurrentCard.expiretime)
            // The card counts as expired once the current time reaches the value getDateL returns
            // for expiretime, including the exact moment of equality.
            if (System.currentTimeMillis() - expireTime >= 0) { //过期
                // The safe call skips the assignment if this view is absent from the layout.
                myridingcarddetaila_cardbg_ly?.background =
                    resources.getDrawable(R.mipmap.bg_ridingcardbuya_yiguoqi)
            } else {
                if (mCurrentCard.remainingusecount == 0) { //用完了
                    myridingcarddetaila_cardbg_ly?.background =
                        resources.getDrawable(R.mipmap.bg_ridingcardbuya_yiyongwan)
                }
            }
        } else if (mCurrentCard.type == MonthlyCardBean.LAYOUT_TYPE_NOREPOSITCARD) { //免押金
            val expireTime = TimeUtils.getDateL(mCurrentCard.expiretime)
            if (System.currentTimeMillis() - expireTime >= 0) { //过期
                myridingcarddetaila_cardbg_ly?.background =
                    resources.getDrawable(R.mipmap.bg_ridingcardbuya_yiguoqi)
            }
        } else {
            // Every other card type gets only the expiry check, since it has no remaining-use
            // count.
            val expireTime = TimeUtils.getDateL(mCurrentCard.expiretime)
            if (System.currentTimeMillis() - expireTime >= 0) { //过期
                myridingcarddetaila_cardbg_ly?.background =
                    resources.getDrawable(R.mipmap.bg_ridingcardbuya_yiguoqi)
            }
        }
        if (mCurrentCard.type == MonthlyCardBean.LAYOUT_TYPE_COUNTCARD) { //次数卡
            myridingcarddetaila_usestaustitle_tv.visibility = View.VISIBLE
            myridingcarddetaila_usestatus_tv.visibility = View.VISIBLE
            myridingcarddetaila_cardtype_tv.text = mCurrentCard.name
            myridingcarddetaila_cardtypecontent_tv.text = "卡类型: 次数卡"
            myridingcarddetaila_cardexpiredata_tv.text =
                "有效时间: ${mCurrentCard.buytime} 至 ${mCurrentCard.expiretime}"
            // Shows used over total. For example, totalcount 10 with remainingusecount 3 displays
            // "7/10".
            myridingcarddetaila_usestatus_tv.text =
                "${mCurrentCard.totalcount - mCurrentCard.remainingusecount}/${mCurrentCard.totalcount}"
            myridingcarddetaila_cardexpiretime_tv.text = "有效期至 ${mCurrentCard?.expiretime}"
            //限制使用区域
            val noAreaLimit = mCurrentCard.areaname.length == 0
            val areaLimit = if (noAreaLimit) " 限全国使用" else " 限" + mCurrentCard.areaname + "使用"
            myridingcarddetaila_areaname_tv.text = "${areaLimit}"
        } else if (mCurrentCard.type == MonthlyCardBean.LAYOUT_TYPE_NOREPOSITCARD) { //免押金
            myridingcarddetaila_cardtype_tv.text = mCurrentCard.name
            myridingcarddetaila_cardtypecontent_tv.text = "卡类型: 免押金卡"
            myridingcarddetaila_cardexpiredata_tv.text =
                "有效时间: ${mCurrentCard.buytime} 至 ${mCurrentCard.expiretime}"
            myridingcarddetaila_cardexpiretime_tv.text = "有效期至 ${mCurrentCard?.expiretime}"
            //限制使用区域 //todo 需要把区域带过来
            myridingcarddetaila_areaname_tv.text = ""
        } else {
            // Today's use count comes from a separate extra and defaults to 0 when absent. It is
            // shown against the daily allowance, for example 2 with daycount 3 gives "2/3".
            val useCount = intent.getIntExtra("key_currentdayusecount", 0)
            myridingcarddetaila_usestaustitle_tv.visibility = View.VISIBLE
            myridingcarddetaila_usestatus_tv.visibility = View.VISIBLE
            myridingcarddetaila_cardtypecontent_tv.text = "卡类型: 畅骑卡"
            myridingcarddetaila_cardexpiredata_tv.text =
                "有效时间: ${mCurrentCard.buytime} - ${mCurrentCard.expiretime}"
            myridingcarddetaila_cardtype_tv.text = "${mCurrentCard.name}"
            myridingcarddetaila_usestatus_tv.text = "${useCount}/${mCurrentCard.daycount}"
            myridingcarddetaila_cardexpiretime_tv.text = "有效期至 ${mCurrentCard?.expiretime}"
            //限制使用区域 //todo 需要把区域带过来
            val noAreaLimit = "".equals("")
            val areaLimit = if (noAreaLimit) "" else " 限" + mCurrentCard.areaname + "使用"
            myridingcarddetaila_areaname_tv.text = "${areaLimit}"
        }
    }

    // Fetches the server-side detail for the given card id. The result only affects the rules text
    // view.
    private fun requestDetail(ridingCardId: String) {
        TripApi().getRidingCardDetail(
            this,
            ridingCardId,
            object : JsonCallback<HttpResult<MyRidingCardDetail>>(this) {
                override fun onSuccess(response: Response<HttpResult<MyRidingCardDetail>>?) {
                    super.onSuccess(response)
                    // A null body or null data leaves the rules text as it was, so the non-null
                    // assertion on the next line only runs after this check.
                    if (response?.body() != null && response.body()?.data != null) {
                        val myridingcardDetail = response.body()?.data!!
                        // The extra is read again here because the card in initView is a local
                        // value there.
                        val mCurrentCard =
                            intent.getSerializableExtra("key_currentridingcard") as MyDepositCarBean
                        myridingcarddetaila_cardinfo_tv.text =
                            buildRuleText(myridingcardDetail, mCurrentCard)
                    }
                }
            })
    }

    // Chooses a rules template by the card bean's type. Count cards and all listed time-card types
    // get templates filled with the area, minute and mile limits from the server detail. Time
    // cards also include the daily ride count from the bean. Any other type falls through to a
    // check on the detail's own type.
    fun buildRuleText(
        myRidingCardDetail: MyRidingCardDetail,
        cardBean: MyDepositCarBean
    ): String {
        var rule = ""
        val layoutType = cardBean.type
        // The area comes from the server detail rather than the bean, and an empty name is
        // replaced with the nationwide wording.
        val areaName = if (myRidingCardDetail.areaname.length == 0) "全国" else myRidingCardDetail.areaname
        if (layoutType == MonthlyCardBean.LAYOUT_TYPE_COUNTCARD) {
            rule =
                "1.若用户当前无骑行卡，购买骑行卡后立即生效，骑行卡适用于${areaName}。\n" +
                        "2.次数卡生效期间，每次骑行消耗1次骑行次数，每次最多骑行${myRidingCardDetail.minute}分钟或${myRidingCardDetail.mile}公里，超出部分依据计费规则计费；次数使用完毕或者超出有效期，即视为失效；用户最多可拥有2张未失效的次数卡，次数卡购买后立即生效\n" +
                        "3.用户不能同时购买城市骑行卡和全国通用骑行卡；\n" +
                        "4.若用户同时有多张骑行卡在有效期内，结算时优惠权益不可叠加，默认为用户使用最优权益的骑行卡，即畅骑卡优先于次数卡；\n" +
                        "5.骑行卡在订单结算时是否可用，以关锁时骑行卡是否在有效期内为准；\n" +
                        "6.骑行卡仅可抵扣正常骑行费用，不可抵扣调度费，请规范骑行；\n" +
                        "7.骑行卡购买后不支持更换或退款，不能转赠；\n" +
                        "8.绿途骑行卡限绿途单车微信小程序、支付宝小程序及客户端最新版可用，如您的客户端版本过低，请及时升级客户端，以免影响骑行卡使用；\n" +
                        "9.以上规则自2020年4月26日发布生效。"
        } else if (layoutType == MonthlyCardBean.LAYOUT_TYPE_MONTHCARD || layoutType == MonthlyCardBean.LAYOUT_TYPE_SEASONCARD || layoutType == MonthlyCardBean.LAYOUT_TYPE_HALFYEARCARD || layoutType == MonthlyCardBean.LAYOUT_TYPE_YEARCARD || layoutType == MonthlyCardBean.LAYOUT_TYPE_CONTINUEMONTHCARD) {
            rule = "1.若用户当前无骑行卡，购买骑行卡后立即生效，骑行卡适用于${areaName}。\n" +
                    "2.畅骑卡生效期间，每日最多可骑行${cardBean.daycount}次，每次最多可骑行${myRidingCardDetail.minute}分钟或${myRidingCardDetail.mile}公里，超出部分依据计费规则计费；用户最多可拥有2张未过期的畅骑卡，新购买的畅骑卡在上一张畅骑卡失效的次日开始生效；\n" +
                    "3.用户不能同时购买城市骑行卡和全国通用骑行卡；\n" +
                    "4.若用户同时有多张骑行卡在有效期内，结算时优惠权益不可叠加，默认为用户使用最优权益的骑行卡，即畅骑卡优先于次数卡；\n" +
                    "5.骑行卡在订单结算时是否可用，以关锁时骑行卡是否在有效期内为准；\n" +
                    "6.骑行卡仅可抵扣正常骑行费用，不可抵扣调度费，请规范骑行；\n" +
                    "7.骑行卡购买后不支持更换或退款，不能转赠；\n" +
                    "8.绿途骑行卡限绿途单车微信小程序、支付宝小程序及客户端最新版可用，如您的客户端版本过低，请及时升级客户端，以免影响骑行卡使用；\n" +
                    "9.以上规则自2020年4月26日发布生效。"
        } else {
            // This branch tests the server detail's type rather than the bean's type used above.
            // The no-deposit template has no placeholders.
            if (myRidingCardDetail.type == MonthlyCardBean.LAYOUT_TYPE_NOREPOSITCARD) {
                rule = "1.用户购买免押金骑行卡后立即生效，购卡当天即可享受免押金骑行服务；\n" +
                        "2.免押金骑行卡仅在有效期内免押金，不免骑行费用；\n" +
                        "3.用户仅可拥有一张免押金骑行卡，有效期到期后方可再次购买；\n" +
                        "4.免押金骑行卡购买后不支持更换或退款，不能转赠。"
            }
        }
        // Returns an empty string when no branch matched, which clears the rules text view.
        return rule
    }
}

/*
 * Shows the riding cards offered for the current area code, lets the user pick one, and opens a
 * payment sheet for the picked card. initView builds a horizontal card list, wires up the buy
 * button, and starts loadMonthlyCards. Its network callback reorders the cards, moves one of them
 * into a separate top-card header through showTopCard, and gives the rest to the adapter. The
 * current choice is held in selectedCard, while selectedPosition, selectedCardLayout and
 * relativeLayoutList keep the highlight consistent across the header, tapped items and rebound
 * rows. Every change of selection also rewrites the shared rules text and the auto-renewal notes.
 */
package com.cylazo.trip.activity.ridingcard

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.request2.TripApi

import com.chad.library.adapter.base.listener.OnItemChildClickListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.MonthlyCardBean
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.widget.PayBottomSheetDialog

class RidingCardBuyActivity : BaseActivity() {

    private var adapter: BaseQuickAdapter<MonthlyCardBean, BaseViewHolder>? = null

    /**
     * Holds the cards shown in the list once loadMonthlyCards has reordered them, so an adapter
     * position indexes straight into it. Until then it briefly holds the raw server response.
     */
    private var monthlyCardBeanList: ArrayList<MonthlyCardBean>? = null

    /**
     * Only showTopCard sets this, to the top-card header; the item click listener reads it to
     * remove the header's highlight when a list card is picked.
     */
    private var selectedCardLayout: LinearLayout? = null

    /**
     * The card the buy button pays for. It stays null until cards have loaded and a card has been
     * chosen, and while it is null the button only shows a toast.
     */
    private var selectedCard: MonthlyCardBean? = null

    /**
     * Every card background view the adapter has bound or the user has tapped, with no duplicates.
     * Rows are recycled, so clearing isSelected on every view in this list is how stale highlights
     * are removed.
     */
    private var relativeLayoutList: ArrayList<RelativeLayout> = ArrayList()

    /**
     * Adapter position of the highlighted list card, compared by convert on each bind. -1 means no
     * list card is highlighted, which is the state while the top card is the selection.
     */
    private var selectedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar, true, "购买骑行卡")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_riding_card_buy
    }

    /**
     * The adapter is created first, then attached to the RecyclerView, and only then are cards
     * requested, so the asynchronous result always finds an adapter to fill.
     */
    override fun initView() {
        adapter = createAdapter()
        val mRecycler = findViewById<RecyclerView>(R.id.ridingcardbuya_rv)
        mRecycler.layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mRecycler.adapter = adapter
        // Only the card background view reports child clicks, and this is the one view id that
        // itemClickListener reacts to.
        adapter?.addChildClickViewIds(R.id.item_ridingcardbuya_rv_card_bg);
        adapter?.setOnItemChildClickListener(itemClickListener)
        findViewById<Button>(R.id.ridingcardbuya_buycard_btn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (selectedCard == null) {
                            val mToast: Toast = Toast
                                    .makeText(
                                            this@RidingCardBuyActivity,
                                            "当前没有骑行卡",
                                            Toast.LENGTH_SHORT
                                    )
                            mToast.show()
                            return
                        }
                        // The payment dialog receives 1 for a continuous monthly card and 0 for
                        // every other card type.
                        var quickBuyServiceFlag = 0
                        if (selectedCard!!.type == MonthlyCardBean.LAYOUT_TYPE_CONTINUEMONTHCARD) {
                            quickBuyServiceFlag = 1
                        }
                        val payBottomSheetDialog = PayBottomSheetDialog(
                                this@RidingCardBuyActivity,
                                selectedCard!!.id,
                                quickBuyServiceFlag,
                                selectedCard!!,
                                object : PayBottomSheetDialog.PayListener {
                                    override fun onPaySuccess() {
                                    }
                                }
                        )
                        payBottomSheetDialog.show()
                    }
                })

        // Called last, after the listeners are installed, because the response may select a card
        // and fill the views they depend on.
        loadMonthlyCards()
    }

    /**
     * Moves the selection to the tapped list card: it scrolls the page to the top, unhighlights
     * the top-card header and every tracked list background, highlights the tapped background, and
     * rewrites the rules text and renewal notes for that card.
     */
    private val itemClickListener = OnItemChildClickListener { adapter, view, position ->
        if (view.id == R.id.item_ridingcardbuya_rv_card_bg) {
            val scrollView =
                    findViewById<NestedScrollView>(R.id.ridingcardbuya_scrollview)
            scrollView.smoothScrollTo(0, 0)

            selectedPosition = position
            if (selectedCardLayout != null && selectedCardLayout!!.isSelected) {
                selectedCardLayout!!.isSelected = false
            }

            // The cast holds because the card background id is the only one registered for child
            // clicks. The view is added to the tracked list if it is not already there, so later
            // clears also reach it.
            val relativeLayout = view as RelativeLayout
            if (!relativeLayoutList.contains(relativeLayout)) {
                relativeLayoutList.add(relativeLayout)
            }
            // Clearing every tracked background before setting the tapped one leaves exactly one
            // list card highlighted among the tracked views.
            for (item in relativeLayoutList) {
                if (item.isSelected) {
                    item.isSelected = false
                }
            }

            relativeLayout.isSelected = true

            // position indexes monthlyCardBeanList because the adapter was given that same list
            // instance in setNewInstance.
            selectedCard = monthlyCardBeanList?.get(position)
            var cardInfoText = findViewById<TextView>(R.id.ridingcardbuya_cardinfo_tv)
            cardInfoText.text = getCardDescription(selectedCard!!)


            // Only a continuous monthly card shows the auto-renewal title and text, and that text
            // quotes the card's price as the monthly renewal amount. For other types both views
            // are set to GONE, so they take up no space.
            if (selectedCard != null && selectedCard!!.type == MonthlyCardBean.LAYOUT_TYPE_CONTINUEMONTHCARD) {
                findViewById<TextView>(R.id.ridingcardbuya_cardautoinfotitle_tv).visibility =
                        View.VISIBLE
                findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).visibility =
                        View.VISIBLE
                findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).text =
                        "1.首月价仅在每个用户首次开通连续包月时生效，次月将以" + selectedCard?.price + "元/月续费；\n" +
                                "2.购买连续包月套餐后，我们将会在畅骑月卡到期前一天，按正常续费价格为您自动续费并延长30天有效期；\n" +
                                "3.扣费成功后不支持退款，如需取消自动续费服务，在“钱包-自动续费”关闭骑行卡自动续费即可。"
            } else {
                findViewById<TextView>(R.id.ridingcardbuya_cardautoinfotitle_tv).visibility =
                        View.GONE
                findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).visibility =
                        View.GONE
            }
        }
    }

    /**
     * Binds one card into the item layout: the name, with a first-month suffix for continuous
     * monthly cards; the validity, as uses and days for count cards or days alone for others; and
     * either a single price or a discounted price together with the struck-through original and
     * the amount saved.
     */
    private fun createAdapter(): BaseQuickAdapter<MonthlyCardBean, BaseViewHolder> {
        return object :
                BaseQuickAdapter<MonthlyCardBean, BaseViewHolder>(R.layout.item_ridingcardbuya_rv) {
            override fun convert(baseViewHolder: BaseViewHolder, monthlyCard: MonthlyCardBean) {
                val relativeLayout =
                        baseViewHolder.getViewOrNull<RelativeLayout>(R.id.item_ridingcardbuya_rv_card_bg)
                if (relativeLayout != null) {
                    if (!relativeLayoutList.contains(relativeLayout)) {
                        relativeLayoutList.add(relativeLayout)
                    }
                    // Recomputed on every bind so that a recycled row does not keep the highlight
                    // of the card it showed before.
                    relativeLayout.isSelected = baseViewHolder.adapterPosition == selectedPosition
                }

                if (monthlyCard.type == MonthlyCardBean.LAYOUT_TYPE_CONTINUEMONTHCARD) {
                    baseViewHolder.setText(R.id.item_ridingcardbuya_rv_cardname_tv, monthlyCard.name + "·首月特惠")
                } else {
                    baseViewHolder.setText(R.id.item_ridingcardbuya_rv_cardname_tv, monthlyCard.name)
                }
                if (monthlyCard.type == MonthlyCardBean.LAYOUT_TYPE_COUNTCARD) {
                    baseViewHolder.setText(R.id.item_ridingcardbuya_rv_cardday_tv, monthlyCard.usecount.toString() + "次" + "/" + monthlyCard.expireday + "天")
                } else {
                    baseViewHolder.setText(R.id.item_ridingcardbuya_rv_cardday_tv, monthlyCard.expireday.toString() + "天")
                }

                val cardDiscountTextView: TextView? =
                        baseViewHolder.getViewOrNull<TextView>(R.id.item_ridingcardbuya_rv_carddiscount_tv)
                val cardOriPriceTextView: TextView? =
                        baseViewHolder.getViewOrNull<TextView>(R.id.item_ridingcardbuya_rv_cardyuanjia_tv)
                cardOriPriceTextView?.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                // A discount of 10.0 means full price. The discount and original-price views
                // become INVISIBLE, so they keep their space, and only the price shows, cut to one
                // decimal: 19.99 displays as ￥19.9.
                if (monthlyCard.discount == 10.0) {
                    cardDiscountTextView?.visibility = View.INVISIBLE
                    cardOriPriceTextView?.visibility = View.INVISIBLE
                    baseViewHolder.setText(
                            R.id.item_ridingcardbuya_rv_cardcurrentprice_tv,
                            "￥" + (Math.floor(monthlyCard.price * 10).toDouble() / 10)
                    )
                } else {
                    cardDiscountTextView?.visibility = View.VISIBLE
                    cardOriPriceTextView?.visibility = View.VISIBLE
                    // discount is expressed in tenths, so price × discount × 0.1 is the charged
                    // price, and floor(x×10)/10 cuts each amount to one decimal rather than
                    // rounding it. Example: price 30.0 with discount 8.5 gives floor(255.0)/10 =
                    // 25.5 charged, 30.0 as the original, and floor(4.5×10)/10 = 4.5 saved.
                    val cardAreaPrice: Double =
                            (Math.floor(monthlyCard.price * monthlyCard.discount * 0.1 * 10).toDouble() / 10)
                    val cardPrice: Double =
                            (Math.floor(monthlyCard.price * 10).toDouble() / 10)
                    val cardDiscount: Double =
                            (Math.floor((cardPrice - cardAreaPrice) * 10).toDouble() / 10)
                    cardDiscountTextView?.text = "立省" + cardDiscount.toString() + "元"
                    baseViewHolder.setText(R.id.item_ridingcardbuya_rv_cardcurrentprice_tv, "￥" + cardAreaPrice.toString())
                    baseViewHolder.setText(R.id.item_ridingcardbuya_rv_cardyuanjia_tv, "￥" + cardPrice.toString())
                }
            }
        }
    }

    /**
     * Builds the rules text from the card type, filling in areaname, the per-ride limits minute
     * and mile, and for time-based cards the daily ride count daycount. Count cards get one text.
     * Month, season, half-year, year and continuous monthly cards share another. Any other type
     * returns an empty string.
     */
    fun getCardDescription(cardBean: MonthlyCardBean): String {
        var cardDescInfo = ""
        if (cardBean.type == MonthlyCardBean.LAYOUT_TYPE_COUNTCARD) {
            cardDescInfo =
                    "1.若用户当前无骑行卡，购买骑行卡后立即生效，骑行卡适用于" + cardBean.areaname + "。\n" +
                            "2.次数卡生效期间，每次骑行消耗1次骑行次数，每次最多骑行" + cardBean.minute + "分钟或" +
                            cardBean.mile + "公里，超出部分依据计费规则计费；次数使用完毕或者超出有效期，即视为失效；用户最多可拥有2张未失效的次数卡，次数卡购买后立即生效\n" +
                            "3.用户不能同时购买城市骑行卡和全国通用骑行卡；\n" +
                            "4.若用户同时有多张骑行卡在有效期内，结算时优惠权益不可叠加，默认为用户使用最优权益的骑行卡，即畅骑卡优先于次数卡；\n" +
                            "5.骑行卡在订单结算时是否可用，以关锁时骑行卡是否在有效期内为准；\n" +
                            "6.骑行卡仅可抵扣正常骑行费用，不可抵扣调度费，请规范骑行；\n" +
                            "7.骑行卡购买后不支持更换或退款，不能转赠；\n" +
                            "8.示例骑行卡限示例出行微信小程序、支付宝小程序及客户端最新版可用，如您的客户端版本过低，请及时升级客户端，以免影响骑行卡使用；\n" +
                            "9.以上规则自2020年4月26日发布生效。"
        } else if (cardBean.type == MonthlyCardBean.LAYOUT_TYPE_MONTHCARD || cardBean.type == MonthlyCardBean.LAYOUT_TYPE_SEASONCARD
                || cardBean.type == MonthlyCardBean.LAYOUT_TYPE_HALFYEARCARD || cardBean.type == MonthlyCardBean.LAYOUT_TYPE_YEARCARD
                || cardBean.type == MonthlyCardBean.LAYOUT_TYPE_CONTINUEMONTHCARD ) {
            cardDescInfo =
                    "1.若用户当前无骑行卡，购买骑行卡后立即生效，骑行卡适用于" + cardBean.areaname + "。\n" +
                            "2.畅骑卡生效期间，每日最多可骑行" + cardBean.daycount + "次，每次最多可骑行" + cardBean.minute + "分钟或" +
                            cardBean.mile + "公里，超出部分依据计费规则计费；用户最多可拥有2张未过期的畅骑卡，新购买的畅骑卡在上一张畅骑卡失效的次日开始生效；\n" +
                            "3.用户不能同时购买城市骑行卡和全国通用骑行卡；\n" +
                            "4.若用户同时有多张骑行卡在有效期内，结算时优惠权益不可叠加，默认为用户使用最优权益的骑行卡，即畅骑卡优先于次数卡；\n" +
                            "5.骑行卡在订单结算时是否可用，以关锁时骑行卡是否在有效期内为准；\n" +
                            "6.骑行卡仅可抵扣正常骑行费用，不可抵扣调度费，请规范骑行；\n" +
                            "7.骑行卡购买后不支持更换或退款，不能转赠；\n" +
                            "8.示例骑行卡限示例出行微信小程序、支付宝小程序及客户端最新版可用，如您的客户端版本过低，请及时升级客户端，以免影响骑行卡使用；\n" +
                            "9.以上规则自2020年4月26日发布生效。"
        }

        return cardDescInfo
    }

    private fun createPopupWindow(): PopupWindow {
        val popupWindow = PopupWindow()
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.isOutsideTouchable = true
        popupWindow.setAnimationStyle(R.style.RidingCardBuyPopupWindowAnim)
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setWindowAlpha(this@RidingCardBuyActivity, 1.0f);
            }
        })
        return popupWindow
    }

    private fun setWindowAlpha(activity: Activity, bgAlpha: Float) {
        val lp: WindowManager.LayoutParams? = activity.getWindow().getAttributes()
        if (lp != null) {
            lp.alpha = bgAlpha
        }
        activity.getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow()?.setAttributes(lp)
    }

    /**
     * Requests the card list for the current area code. On success it orders the cards, splits one
     * off into the header, and refreshes the adapter.
     */
    private fun loadMonthlyCards() {
        // Prefers App.adcode, then the adCode from the last location, then an empty string.
        var cityId = if (App.adcode != null) App.adcode else (
                if (App.aMapLocation != null) App.aMapLocation!!.adCode ?: "" else ""
                )
        TripApi().getAreaPolicy(this, cityId!!,
                object : JsonCallback<HttpResult<ArrayList<MonthlyCardBean>>>(this) {
                    override fun onSuccess(response: Response<HttpResult<ArrayList<MonthlyCardBean>>>?) {
                        super.onSuccess(response)
                        // A response without data leaves the list, the selection and the adapter
                        // unchanged.
                        if (response?.body()?.data != null) {
                            monthlyCardBeanList = response.body()?.data!!

                            //按类型分组，置顶卡单独取出
                            var yearCards = ArrayList<MonthlyCardBean>()
                            var halfYearCards = ArrayList<MonthlyCardBean>()
                            var seasonCards = ArrayList<MonthlyCardBean>()
                            var monthCards = ArrayList<MonthlyCardBean>()
                            var countCards = ArrayList<MonthlyCardBean>()
                            var retArrayList = ArrayList<MonthlyCardBean>()
                            var topCardBean: MonthlyCardBean? = null
                            if (monthlyCardBeanList != null) {
                                for (card in monthlyCardBeanList!!) {
                                    // A card flagged istop goes to the header instead of the list;
                                    // if several cards are flagged, the last one seen wins and the
                                    // earlier ones appear nowhere. Unflagged cards whose type is
                                    // not one of the five below, including continuous monthly
                                    // cards, are not added to the list.
                                    if (!card.istop) {
                                        if (card.type == MonthlyCardBean.LAYOUT_TYPE_YEARCARD) {
                                            yearCards.add(card)
                                        } else if (card.type == MonthlyCardBean.LAYOUT_TYPE_HALFYEARCARD) {
                                            halfYearCards.add(card)
                                        } else if (card.type == MonthlyCardBean.LAYOUT_TYPE_SEASONCARD) {
                                            seasonCards.add(card)
                                        } else if (card.type == MonthlyCardBean.LAYOUT_TYPE_MONTHCARD) {
                                            monthCards.add(card)
                                        } else if (card.type == MonthlyCardBean.LAYOUT_TYPE_COUNTCARD) {
                                            countCards.add(card)
                                        }
                                    } else {
                                        topCardBean = card
                                    }
                                }
                                // The resulting order is year, half-year, season and month cards,
                                // each group in server order, followed by the count cards.
                                retArrayList.addAll(yearCards)
                                retArrayList.addAll(halfYearCards)
                                retArrayList.addAll(seasonCards)
                                retArrayList.addAll(monthCards)
                                //根据用户使用次数降序
                                if (countCards.size > 1) {
                                    countCards.sortWith(UseCountComparator())
                                }
                                retArrayList.addAll(countCards)

                                // When no card is flagged, the first card in this order, such as
                                // the first year card, is moved out of the list into the header.
                                // As a result, topCardBean stays null only when the list is empty.
                                if (topCardBean == null && retArrayList.size != 0) {
                                    topCardBean = retArrayList.get(0)
                                    retArrayList.removeAt(0)
                                }
                                // Reassigned so that item click positions index this reordered
                                // list rather than the raw response.
                                monthlyCardBeanList = retArrayList

                                if (topCardBean != null) {
                                    // showTopCard makes the header the initial selection.
                                    // selectedPosition is left at its starting -1, so no list row
                                    // is highlighted.
                                    showTopCard(topCardBean)
                                } else {
                                    if (monthlyCardBeanList == null || monthlyCardBeanList!!.size == 0) {

                                    } else {
                                        selectedCard = monthlyCardBeanList?.get(0)
                                        selectedPosition = 0

                                        var cardInfoText = findViewById<TextView>(R.id.ridingcardbuya_cardinfo_tv)
                                        cardInfoText.text = getCardDescription(selectedCard!!)

                                        if (selectedCard != null && selectedCard!!.type == MonthlyCardBean.LAYOUT_TYPE_CONTINUEMONTHCARD) {
                                            findViewById<TextView>(R.id.ridingcardbuya_cardautoinfotitle_tv).visibility =
                                                    View.VISIBLE
                                            findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).visibility =
                                                    View.VISIBLE
                                            findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).text =
                                                    "1.首月价仅在每个用户首次开通连续包月时生效，次月将以" + selectedCard?.price + "元/月续费；\n" +
                                                            "2.购买连续包月套餐后，我们将会在畅骑月卡到期前一天，按正常续费价格为您自动续费并延长30天有效期；\n" +
                                                            "3.扣费成功后不支持退款，如需取消自动续费服务，在“钱包-自动续费”关闭骑行卡自动续费即可。"
                                        } else {
                                            findViewById<TextView>(R.id.ridingcardbuya_cardautoinfotitle_tv).visibility =
                                                    View.GONE
                                            findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).visibility =
                                                    View.GONE
                                        }
                                    }
                                }
                            }
                            // Passes the same list instance that monthlyCardBeanList refers to,
                            // which keeps adapter positions aligned with it.
                            adapter?.setNewInstance(monthlyCardBeanList)

                        }
                    }
                })
    }

    /**
     * Fills in and shows the header for the given card, makes it the current selection, and stores
     * its layout in selectedCardLayout so that a later list tap can unhighlight it. The click
     * listener installed here lets the user switch back to this card after picking a list card.
     */
    private fun showTopCard(card: MonthlyCardBean) {
        findViewById<LinearLayout>(R.id.ridingcardbuya_topcard_bg).visibility =
                View.VISIBLE
        findViewById<LinearLayout>(R.id.ridingcardbuya_topcard_bg).isSelected = true
        selectedCard = card
        selectedCardLayout = findViewById<LinearLayout>(R.id.ridingcardbuya_topcard_bg)
        findViewById<LinearLayout>(R.id.ridingcardbuya_topcard_bg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the top card selects it again and clears every known list card
                // background and the list's selected position.
                selectedCard = card
                selectedPosition = -1
                val scrollView =
                        findViewById<NestedScrollView>(R.id.ridingcardbuya_scrollview)
                scrollView.smoothScrollTo(0, 0)

                findViewById<LinearLayout>(R.id.ridingcardbuya_topcard_bg).isSelected = true
                for (relativeLayout in relativeLayoutList) {
                    if (relativeLayout.isSelected) {
                        relativeLayout.isSelected = false
                    }
                }
                var cardInfoText = findViewById<TextView>(R.id.ridingcardbuya_cardinfo_tv)
                cardInfoText.text = getCardDescription(card)

                // Unlike the initial fill below, a tap also shows or hides the header's remark
                // line, which states the renewal price for continuous monthly cards.
                if (card.type == MonthlyCardBean.LAYOUT_TYPE_CONTINUEMONTHCARD) {
                    findViewById<TextView>(R.id.ridingcardbuya_cardautoinfotitle_tv).visibility =
                            View.VISIBLE
                    findViewById<TextView>(R.id.ridingcardbuya_topcard_remark_tv).visibility =
                            View.VISIBLE
                    findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).visibility =
                            View.VISIBLE
                    findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).text =
                            "1.首月价仅在每个用户首次开通连续包月时生效，次月将以" + card.price + "元/月续费；\n" +
                                    "2.购买连续包月套餐后，我们将会在畅骑月卡到期前一天，按正常续费价格为您自动续费并延长30天有效期；\n" +
                                    "3.扣费成功后不支持退款，如需取消自动续费服务，在“钱包-自动续费”关闭骑行卡自动续费即可。"
                    findViewById<TextView>(R.id.ridingcardbuya_topcard_remark_tv).text =
                            "到期自动续费" + card.price + "/月,可随时取消"
                } else {
                    findViewById<TextView>(R.id.ridingcardbuya_cardautoinfotitle_tv).visibility =
                            View.GONE
                    findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).visibility =
                            View.GONE
                    findViewById<TextView>(R.id.ridingcardbuya_topcard_remark_tv).visibility =
                            View.GONE
                }
            }
        })
        // An empty areaname selects a label without an area name; any other value is inserted into
        // the label.
        var areaName =
                if (card.areaname == "") " 限全国使用" else " 限" + card.areaname + "使用"
        if (card.type == MonthlyCardBean.LAYOUT_TYPE_CONTINUEMONTHCARD) {
            findViewById<TextView>(R.id.ridingcardbuya_topcard_type_tv).text = card.name + "·首月特惠"
        } else {
            findViewById<TextView>(R.id.ridingcardbuya_topcard_type_tv).text = card.name
        }
        findViewById<TextView>(R.id.ridingcardbuya_topcard_areaname_tv).text = areaName
        // Follows the same price rules as the list rows: 10.0 means no discount, and any other
        // value is in tenths applied to the price, with amounts cut to one decimal.
        if (card.discount == 10.0) {
            findViewById<TextView>(R.id.ridingcardbuya_topcard_yuanjia_tv).visibility =
                    View.INVISIBLE
            findViewById<TextView>(R.id.ridingcardbuya_topcard_areadiscount_tv).visibility =
                    View.INVISIBLE
            findViewById<TextView>(R.id.ridingcardbuya_topcard_xianjia_tv).text =
                    "￥" + (Math.floor(card.price * 10).toDouble() / 10)
        } else {
            findViewById<TextView>(R.id.ridingcardbuya_topcard_yuanjia_tv).visibility =
                    View.VISIBLE
            findViewById<TextView>(R.id.ridingcardbuya_topcard_yuanjia_tv)?.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)

            findViewById<TextView>(R.id.ridingcardbuya_topcard_areadiscount_tv).visibility =
                    View.VISIBLE
            val cardAreaPrice: Double =
                    (Math.floor(card.price * card.discount * 0.1 * 10).toDouble() / 10)
            val cardPrice: Double =
                    (Math.floor(card.price * 10).toDouble() / 10)
            val cardDiscount: Double =
                    (Math.floor((card.price - cardAreaPrice) * 10).toDouble() / 10)
            findViewById<TextView>(R.id.ridingcardbuya_topcard_xianjia_tv).text = "￥" + cardAreaPrice.toString()
            findViewById<TextView>(R.id.ridingcardbuya_topcard_yuanjia_tv).text = "￥" + cardPrice.toString()
            findViewById<TextView>(R.id.ridingcardbuya_topcard_areadiscount_tv).text = "立省" + cardDiscount.toString() + "元"
        }

        // The rules text and renewal notes are filled in here as well, so the header's card is
        // described as soon as the list loads, before any tap.
        var cardInfoText = findViewById<TextView>(R.id.ridingcardbuya_cardinfo_tv)
        cardInfoText.text = getCardDescription(card)

        if (card.type == MonthlyCardBean.LAYOUT_TYPE_CONTINUEMONTHCARD) {
            findViewById<TextView>(R.id.ridingcardbuya_cardautoinfotitle_tv).visibility =
                    View.VISIBLE
            findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).visibility =
                    View.VISIBLE
            findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).text =
                    "1.首月价仅在每个用户首次开通连续包月时生效，次月将以" + card.price + "元/月续费；\n" +
                            "2.购买连续包月套餐后，我们将会在畅骑月卡到期前一天，按正常续费价格为您自动续费并延长30天有效期；\n" +
                            "3.扣费成功后不支持退款，如需取消自动续费服务，在“钱包-自动续费”关闭骑行卡自动续费即可。"
        } else {
            findViewById<TextView>(R.id.ridingcardbuya_cardautoinfotitle_tv).visibility =
                    View.GONE
            findViewById<TextView>(R.id.ridingcardbuya_cardautoinfo_tv).visibility =
                    View.GONE
        }
    }

}

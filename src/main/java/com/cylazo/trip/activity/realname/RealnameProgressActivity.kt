/*
 * Shows the progress and result of a manual real-name application. initView starts a TripApi
 * request for the check info and wires the resubmit button. The response callback drops null
 * bodies, nonzero codes and null data. Otherwise it stores the data in manualCheckInfo, fills the
 * text fields, loads two photos through Glide and styles the progress line by status. The resubmit
 * button closes this screen and opens RealnameManualReviewActivity, passing manualCheckInfo only
 * once the request has filled it.
 */
package com.cylazo.trip.activity.realname

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.QueryManualCheckInfo
import com.cylazo.trip.utils.JsonCallback
import app.config.ApiEndpoints
import app.request2.TripApi

/**
 * 类描述：实名认证结果
 */
class RealnameProgressActivity : BaseActivity() {
    /**
     * Stays null until a successful response arrives, so a click on resubmit before that opens the
     * review screen without the extra.
     */
    var manualCheckInfo: QueryManualCheckInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_realname_progress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar, true, "申请详情")
    }

    override fun initView() {
        super.initView()
        // The request is asynchronous, so the click listener below is attached at once and does
        // not wait for the data.
        loadCheckInfo()
        findViewById<View>(R.id.realnameprogressa_recommit_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    //跳转手动提交审批
                    val intent =
                        Intent(
                            this@RealnameProgressActivity,
                            RealnameManualReviewActivity::class.java
                        )
                    if (null != manualCheckInfo) {
                        // The data is sent under key_realnamedate; putExtra only accepts it
                        // because QueryManualCheckInfo is Serializable or Parcelable.
                        intent.putExtra("key_realnamedate", manualCheckInfo)
                    }
                    // finish comes first so this screen leaves the back stack, and back from the
                    // review screen does not return here.
                    finish()
                    startActivity(intent)
                }
            })
    }

    private fun loadCheckInfo() {
        TripApi().getManualCheckInfo(this, object : JsonCallback<HttpResult<QueryManualCheckInfo>>(this) {
            override fun onSuccess(response: Response<HttpResult<QueryManualCheckInfo>>?) {
                super.onSuccess(response)
                if (null == response || null == response.body()) {
                    return
                }
                // Any code other than 0 counts as failure and leaves every field at its layout
                // default, with no message shown.
                if (response.body().code != 0) {
                    return
                }
                if (null == response.body().data) {
                    return
                }

                manualCheckInfo = response.body().data
                val checkInfo = response.body().data
                //设置显示
                findViewById<TextView>(R.id.realnameprogressa_name_tv).text = checkInfo.real_name
                // Types 1 to 6 map to a document name, and any other value, for example 7, leaves
                // the card type field empty.
                var cardtypestr = ""
                when (checkInfo.certificate_type) {
                    1 -> cardtypestr = "身份证"
                    2 -> cardtypestr = "护照"
                    3 -> cardtypestr = "台胞证"
                    4 -> cardtypestr = "外国人永久居留证"
                    5 -> cardtypestr = "出入境通行证"
                    6 -> cardtypestr = "回乡证"
                }
                findViewById<TextView>(R.id.realnameprogressa_cardtype_tv).text = cardtypestr
                findViewById<TextView>(R.id.realnameprogressa_cardnumber_tv).text =
                    checkInfo.certificate_no
                findViewById<TextView>(R.id.realnameprogressa_country_tv).text = checkInfo.address
                findViewById<TextView>(R.id.realnameprogressa_createtime_tv).text =
                    checkInfo.submit_time
                // Glide.with refuses a destroyed activity, so both photo loads are skipped if the
                // response arrives after the screen has closed.
                if (!isDestroyed) {
                    // The URL is resBaseUrl followed by the GetImage path with the photo ID as the
                    // query value, so ID 42 ends in GetImage?imageID=42.
                    Glide.with(this@RealnameProgressActivity).load(
                        ApiEndpoints.resBaseUrl + "FileResources/GetImage?imageID=" +
                                checkInfo.in_hand_id_photo
                    )
                        .into(findViewById<ImageView>(R.id.realnameprogressa_shouchipic_img))
                    Glide.with(this@RealnameProgressActivity).load(
                        ApiEndpoints.resBaseUrl + "FileResources/GetImage?imageID=" +
                                checkInfo.id_info_photo
                    )
                        .into(findViewById<ImageView>(R.id.realnameprogressa_cardpic_img))
                }

                //需根据审核状态设置停留在那个页面
                if (checkInfo.stutas == 1) {
                    // Status 1 greys the review and pass dots and shows the waiting text. Status 4
                    // draws the rejected state, and any other status keeps the layout's default
                    // look.
                    findViewById<ImageView>(R.id.realnameprogressa_progresslineshenhe_img)
                        .background = resources.getDrawable(R.drawable.shape_dot_gray)
                    findViewById<ImageView>(R.id.realnameprogressa_progresslinetongguo_img)
                        .background =
                        resources.getDrawable(R.drawable.shape_dot_gray)
                    findViewById<TextView>(R.id.realnameprogressa_shenhestatus_tv).text =
                        "等待平台审核"
                    findViewById<TextView>(R.id.realnameprogressa_realnameresult_tv).text = "实名认证通过"
                } else if (checkInfo.stutas == 4) {  //出现错误
                    // The failure reason and the resubmit button are made visible here only for
                    // status 4.
                    findViewById<TextView>(R.id.realnameprogressa_failreason_tv).visibility =
                        View.VISIBLE
                    findViewById<Button>(R.id.realnameprogressa_recommit_btn).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.realnameprogressa_failreason_tv).text =
                        "实名认证不通过原因: " + checkInfo.fail_reason
                    // Color.argb(255, 0x01, 0xA9, 0xFF) is an opaque blue that fills the apply and
                    // review segments as completed.
                    findViewById<LinearLayout>(R.id.realnameprogressa_progresslineshenqing_ly)
                        .setBackgroundColor(Color.argb(255, 0x01, 0xA9, 0xFF))
                    findViewById<LinearLayout>(R.id.realnameprogressa_progresslineshenhe_ly)
                        .setBackgroundColor(Color.argb(255, 0x01, 0xA9, 0xFF))
                    // A rejection marks the review step with a tick and the final step with a
                    // cross.
                    findViewById<ImageView>(R.id.realnameprogressa_progresslineshenhe_img)
                        .background =
                        resources.getDrawable(R.mipmap.icon_gou)
                    findViewById<ImageView>(R.id.realnameprogressa_progresslinetongguo_img)
                        .background =
                        resources.getDrawable(R.mipmap.icon_cha)
                    findViewById<TextView>(R.id.realnameprogressa_shenhestatus_tv).text =
                        "等待平台审核"
                    findViewById<TextView>(R.id.realnameprogressa_shenhestatus_tv)
                        .setTextColor(Color.argb(255, 0x01, 0xA9, 0xFF))
                    // auditor_time fills both the check time and the result time, since one audit
                    // event ends both steps.
                    findViewById<TextView>(R.id.realnameprogressa_checktime_tv).text =
                        checkInfo.auditor_time
                    findViewById<TextView>(R.id.realnameprogressa_realnametime_tv).text =
                        checkInfo.auditor_time
                    // Color.argb(255, 0xF4, 0x5E, 0x5E) is an opaque red, used for both the
                    // rejection time and the result text.
                    findViewById<TextView>(R.id.realnameprogressa_realnametime_tv)
                        .setTextColor(
                            Color.argb(
                                255,
                                0xF4,
                                0x5E,
                                0x5E
                            )
                        )
                    findViewById<TextView>(R.id.realnameprogressa_realnameresult_tv).text =
                        "实名认证不通过"
                    findViewById<TextView>(R.id.realnameprogressa_realnameresult_tv)
                        .setTextColor(
                            Color.argb(
                                255,
                                0xF4,
                                0x5E,
                                0x5E
                            )
                        )
                }
            }
        })
    }
}

/*
 * Shows how far a deposit refund has progressed, using a ReturnDepositInfoBean passed in the
 * intent under "key_returndeposit". onCreate styles a transparent toolbar, and initView fills in
 * the details. The card type picks the refund-method label, and the return state marks the review
 * and refund steps as done or pending and picks the hint text. A failed refund also shows a
 * support number and a reapply button. The cancel and reapply buttons call TripApi. The screen
 * finishes only on a reply with code 0 and non-null data, after a toast or after opening
 * ManualReturnDepositActivity.
 */
package com.cylazo.trip.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.ReturnDepositInfoBean
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.dialPhone
import kotlinx.android.synthetic.main.activity_return_deposit_progress.*
import app.request2.TripApi
import com.jaeger.library.StatusBarUtil
import launcher.ActivityLauncher

/**
 * The layout must contain every synthetic view used below, because each one is accessed directly
 * without a null check.
 */
class ReturnDepositProgressActivity: BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_return_deposit_progress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogShowing=true
        // The status bar becomes translucent, so the next lines push the toolbar down by the
        // status bar height to keep it from sitting under the bar.
        setTranslucentStatusBar(true)
        initTitleBar(toolbar, true, "退押金详情")
        var params =  toolbar!!.getLayoutParams() as RelativeLayout.LayoutParams
        params.topMargin= StatusBarUtil.getStatusBarHeight(this)
        toolbar!!.layoutParams=params
        // The toolbar background is cleared and the title turned white so the layout's backdrop
        // shows behind them.
        rl_toolbar!!.setBackgroundColor(Color.TRANSPARENT)
        tv_title!!.setTextColor(Color.WHITE)
    }
    override fun initView()
    {
        super.initView()
        // All binding reads the intent extra, so this screen needs the extra to be present
        // whenever initView runs.
        bindReturnDepositInfo()
    }

    private fun bindReturnDepositInfo() {
        // The cast is non-nullable, so a missing extra or an extra of another type throws here.
        // Callers must supply this bean under exactly this key.
        val returnDepositInfoBean:ReturnDepositInfoBean = intent.getSerializableExtra("key_returndeposit") as ReturnDepositInfoBean
        val appParam = App.appParam
        // The deposit amount comes from App.appParam, not from the bean, and gets the yuan suffix
        // appended.
        returndepositprogressa_depositamount_tv.setText(appParam?.deposit.toString()+"元")
        // For a cardtype other than 0, 1 or 2, method stays empty. The remark and apply lines then
        // show only their prefix, and the return-type view keeps its layout text.
        var method = ""
        if (returnDepositInfoBean.cardtype==0)
        {//支付宝
            method = "支付宝"
            returndepositprogressa_returntype_tv.setText("支付宝")
        }
        else if(returnDepositInfoBean.cardtype==1)
        {//微信
            method = "微信"
            returndepositprogressa_returntype_tv.setText("微信")
        }
        else if(returnDepositInfoBean.cardtype==2)
        {//银行卡
            method = "银行卡"
            // Card numbers of four or fewer characters are shown whole.
            if(returnDepositInfoBean.cardno.length<5)
                returndepositprogressa_returntype_tv.setText("尾号"+returnDepositInfoBean.cardno)
            else
            {
                // This keeps the last four characters. For example, "6222021234" has length 10, so
                // subSequence(6, 10) gives "1234".
                val lastCardNo = returnDepositInfoBean.cardno.subSequence(returnDepositInfoBean.cardno.length - 4, returnDepositInfoBean.cardno.length)
                returndepositprogressa_returntype_tv.setText("尾号"+lastCardNo)
            }
        }
        returndepositprogressa_returnremark_tv.setText("押金退款至"+method)
        returndepositprogressa_returnapply_tv.setText("申请退款到"+method)
        returndepositprogressa_applytime_tv.setText(returnDepositInfoBean.applytime)
        returndepositprogressa_returnapplytime_tv.setText(returnDepositInfoBean.applytime)
        returndepositprogressa_returnid_tv.setText(returnDepositInfoBean.id)
        // returnstate codes as used here: 3 waiting for review, 0 reviewed, 1 refunded, 2 refund
        // failed. Any other value leaves the timeline as the layout defines it. The gray circle
        // marks a pending step and the plain circle a finished one.
        if (returnDepositInfoBean.returnstate==3)//待退款
        {
            returndepositprogressa_returncheck_img.setBackground(resources.getDrawable(R.mipmap.returndepositpreogress_graycircle))
            returndepositprogressa_returncheck_tv.setText("等待平台审核")
            returndepositprogressa_returncheck_tv.setTextColor(Color.argb(255,128,128,128))
            returndepositprogressa_returnresult_img.setBackground(resources.getDrawable(R.mipmap.returndepositpreogress_graycircle))
            returndepositprogressa_returnresult_tv.setText("等待平台退款")
            returndepositprogressa_returnresult_tv.setTextColor(Color.argb(255,128,128,128))
        }
        else if (returnDepositInfoBean.returnstate==0)//审核成功
        {
            returndepositprogressa_returncheck_img.setBackground(resources.getDrawable(R.mipmap.returndepositpreogress_circle))
            returndepositprogressa_returncheck_tv.setText("平台审核通过")
            // Review time is revealed only once the review has passed, so in state 3 it stays at
            // its layout visibility.
            returndepositprogressa_returnchecktime_tv.setVisibility(View.VISIBLE)
            returndepositprogressa_returnchecktime_tv.setText(returnDepositInfoBean.examine_time)
            returndepositprogressa_returnresult_img.setBackground(resources.getDrawable(R.mipmap.returndepositpreogress_graycircle))
            returndepositprogressa_returnresult_tv.setText("等待平台退款")
            returndepositprogressa_returnresult_tv.setTextColor(Color.argb(255,128,128,128))
        }
        else if (returnDepositInfoBean.returnstate==1)
        {//退款成功
            returndepositprogressa_returncheck_img.setBackground(resources.getDrawable(R.mipmap.returndepositpreogress_circle))
            returndepositprogressa_returncheck_tv.setText("平台审核通过")
            returndepositprogressa_returnchecktime_tv.setVisibility(View.VISIBLE)
            returndepositprogressa_returnchecktime_tv.setText(returnDepositInfoBean.examine_time)
            // Unlike the other branches, this one sets no text color on the result text, so it
            // keeps its layout color.
            returndepositprogressa_returnresulttime_tv.setVisibility(View.VISIBLE)
            returndepositprogressa_returnresulttime_tv.setText(returnDepositInfoBean.returntime)
            returndepositprogressa_returnresult_img.setBackground(resources.getDrawable(R.mipmap.returndepositpreogress_circle))
            returndepositprogressa_returnresult_tv.setText("平台退款成功")


        }
        else if (returnDepositInfoBean.returnstate==2)
        {//退款失败
            returndepositprogressa_returncheck_img.setBackground(resources.getDrawable(R.mipmap.returndepositpreogress_circle))
            returndepositprogressa_returncheck_tv.setText("平台审核通过")
            returndepositprogressa_returnchecktime_tv.setVisibility(View.VISIBLE)
            returndepositprogressa_returnchecktime_tv.setText(returnDepositInfoBean.examine_time)
            // The failed refund step keeps the gray pending icon, but its text turns red to mark
            // the failure.
            returndepositprogressa_returnresult_img.setBackground(resources.getDrawable(R.mipmap.returndepositpreogress_graycircle))
            returndepositprogressa_returnresult_tv.setText("平台退款失败")
            returndepositprogressa_returnresult_tv.setTextColor(Color.argb(255,244,94,94))
            returndepositprogressa_returnresulttime_tv.setVisibility(View.VISIBLE)
            returndepositprogressa_returnresulttime_tv.setText(returnDepositInfoBean.returntime)
        }

        // This second switch on returnstate decides the hint area and the action buttons,
        // separately from the timeline above.
        if (returnDepositInfoBean.returnstate==2)//退款失败
        {
            // Alipay and WeChat refunds that fail cannot go back by the original route, so the
            // user is asked to fill in bank card details.
            if(returnDepositInfoBean.cardtype==0 || returnDepositInfoBean.cardtype==1)//支付宝、微信
            {
                returndepositprogressa_returnhinttitle_tv.setVisibility(View.VISIBLE)
                returndepositprogressa_returnhint_tv.setVisibility(View.VISIBLE)
                returndepositprogressa_returnagain_ly.setVisibility(View.VISIBLE)
                returndepositprogressa_returnagain_btn.setText("填写申请")
                var spannableparam2:SpannableString = SpannableString("尊敬的用户，您好！您的押金退款无法原路返还，需要您填写身份认证信息、本人银行卡的卡号、银行名称、开户支行详细名称(支行名称填写错误或不够详细将无法退款),审核通过后示例单车将通过您提交的银行卡号退还押金。\n\n第三方支付通道关闭原因：\n1、您缴纳押金的时间超过1年，微信原支付通道自动关闭；\n2、您缴纳押金的时间超过3个月，支付宝原支付通道自动关闭；\n3、在您缴纳押金后，您的支付宝或微信账号更改过绑定的银行     卡、手机号码；\n4、在您缴纳押金后，您的示例单车账号更改过绑定的手机号码。")
                // The red span covers the fixed character range 56 to 75. If the text is edited,
                // these indices must be recounted, or the wrong words will be colored.
                spannableparam2.setSpan(ForegroundColorSpan(Color.argb(255,244,94,94)), 56, 76,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                returndepositprogressa_returnhint_tv.setText(spannableparam2)
            }
            else if(returnDepositInfoBean.cardtype==2)//银行卡
            {
                returndepositprogressa_returnhint_tv.setVisibility(View.VISIBLE)
                returndepositprogressa_returnhint_tv.setTextColor(Color.argb(255,153,153,153))
                returndepositprogressa_returnhint_tv.setText("平台退款失败原因：1、银行卡号错误或非用户本人名下；2、开户支行信息错误或不详细；3、银行卡已被冻结或注销，无法转账。")
                returndepositprogressa_returnagain_ly.setVisibility(View.VISIBLE)
                // Bank card failures get a "reapply" label, while Alipay and WeChat failures get a
                // "fill in application" label. Both go to the same listener below.
                returndepositprogressa_returnagain_btn.setText("重新申请")
            }
            var spannableparam:SpannableString = SpannableString("如有疑问，请联系客服: 400-000-0001")
            // The prefix takes indices 0 to 11, a space included, so indices 12 to 23 cover
            // exactly the 12-character number that ends the 24-character string.
            spannableparam.setSpan(ForegroundColorSpan(Color.argb(255,3,169,244)), 12, 24,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            returndepositprogressa_phone_tv.setVisibility(View.VISIBLE)
            returndepositprogressa_phone_tv.setText(spannableparam)
            returndepositprogressa_phone_tv.setOnClickListener {
                // The dialed number is a separate literal, so it must be kept identical to the one
                // shown in the text above.
                dialPhone(this,"400-000-0001")
            }
        }
        else if (returnDepositInfoBean.returnstate==0 || returnDepositInfoBean.returnstate==3 || returnDepositInfoBean.returnstate==1)
        {
            returndepositprogressa_returnhint_tv.setVisibility(View.VISIBLE)
            returndepositprogressa_returnhint_tv.setTextColor(Color.argb(255,153,153,153))
            returndepositprogressa_returnhint_tv.setText("温馨提示：平台退款成功后，根据不同银行的处理进度，预计1-7个工作日到账，请您注意查收。")

        }
        // Cancel is wired in every state. Whether the button can be seen is left to the layout.
        returndepositprogressa_canclereturn_btn.setOnClickListener {
            requestCancelDeposit(returnDepositInfoBean.id)
        }
        returndepositprogressa_returnagain_btn.setOnClickListener {
            requestReapplyDeposit(returnDepositInfoBean.id)
            // This screen closes once the reply opens the next screen; closing earlier would
            // cancel the request, which is tagged with this activity.
        }
    }

    //取消退押金
    private fun requestCancelDeposit(id : String) {
        // The activity is passed both as the first argument and to the callback, so replies are
        // handled against this screen.
        TripApi().cancelReturnDeposit(this, id,object : JsonCallback<HttpResult<Any>>(this) {
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                super.onSuccess(response)
                response?.body()?.let {
                    // Only code 0 with non-null data counts as success. Any other reply leaves the
                    // screen open, with no message from this method.
                    if (it.code == 0 && it.data!=null) {
                        val toast: Toast = Toast.makeText(this@ReturnDepositProgressActivity, "取消退押金成功", Toast.LENGTH_SHORT)
                        toast.show()
                        finish()
                    }
                }

            }
        })
    }


    //重新申请退押金资料
    private fun requestReapplyDeposit(id : String) {
        // Despite the method name, this calls applyReturnDeposit with the same refund id.
        TripApi().applyReturnDeposit(this,id,object : JsonCallback<HttpResult<Any>>(this) {
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                super.onSuccess(response)
                response?.body()?.let {
                    if (it.code == 0 && it.data!=null) {
                        // The manual refund form is started before finish(), so the user lands on
                        // it and not on the screen below this one.
                        ActivityLauncher.start(this@ReturnDepositProgressActivity, ManualReturnDepositActivity::class.java)
                        finish()
                    }
                }

            }
        })
    }
}

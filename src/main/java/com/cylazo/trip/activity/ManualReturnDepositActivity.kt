/*
 * Collects a user's identity and bank-card details to request a deposit refund by bank transfer,
 * and sends them to the server after a confirmation dialog. initView sets the refund amount, a
 * notice with a red-highlighted passage and a tappable service number, then wires the submit
 * button to validate the fields in order. On confirm, a SubmitCallback is created and kept in a
 * field so onDestroy can reach it. A reply with code 0 shows a toast, opens the success screen and
 * finishes this activity.
 */
package com.cylazo.trip.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.dialPhone
import com.cylazo.trip.widget.MessageDialog
import app.dialog.CardRemindDialog
import app.request2.TripApi
import launcher.ActivityLauncher

class ManualReturnDepositActivity : BaseActivity() {

    /**
     * Holds only the most recent submission's callback, since each confirm replaces it; it stays
     * null until the user first confirms.
     */
    private var callback: JsonCallback<HttpResult<String>>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_manual_return_deposit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initTitleBar(toolbar, true, "申请退押金")

    }

    override fun initView() {
        super.initView()
        val depositamount_et: TextView = findViewById(R.id.manualreturndeposita_depositamount_et)
        // When App.appParam is null the safe call yields null, and the string template then
        // renders the literal text null.
        depositamount_et.text = "退款金额 : ${App.appParam?.deposit}元"


        val refundNotice = "尊敬的用户，您好！您的押金退款无法原路返还，" +
                "需要您填写身份认证信息、本人银行卡的卡号、银行名称、" +
                "开户支行详细名称(支行名称填写错误或不够详细将无法退款)," +
                "审核通过后示例应用将通过您提交的银行卡号退还押金。\n" +
                "\n" +
                "第三方支付通道关闭原因：\n" +
                "1、您缴纳押金的时间超过1年，微信原支付通道自动关闭；\n" +
                "2、您缴纳押金的时间超过3个月，支付宝原支付通道自动关闭；\n" +
                "3、在您缴纳押金后，您的支付宝或微信账号更改过绑定的银行     卡、手机号码；\n" +
                "4、在您缴纳押金后，您的示例应用账号更改过绑定的手机号码。"

        val confirmText = "请核对您的银行卡信息,若银行卡号或开户行信息错误,会导致退款失败。是否确认信息无误?"

        val servicePhoneText = "如有疑问，请联系客服: 400-555-0100"

        var spannedTx = SpannableString(refundNotice)
        // Offsets 56 and 76 are character indices into refundNotice, so rewording anything before them
        // moves the red highlight. An end past the string's length makes setSpan throw.
        spannedTx.setSpan(ForegroundColorSpan(Color.argb(255, 244, 94, 94)), 56, 76, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val remind_tv: TextView = findViewById(R.id.manualreturndeposita_remind_tv)
        remind_tv.text = spannedTx

        var spannedTx2 = SpannableString(servicePhoneText)
        // Indices 12 to 24 cover the service number: the prefix and the space before the number
        // take 12 characters, and the 12-character number ends the 24-character string, so the
        // blue span spans exactly the digits.
        spannedTx2.setSpan(ForegroundColorSpan(Color.argb(255, 3, 169, 244)), 12, 24, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val phone_tv: TextView = findViewById(R.id.manualreturndeposita_phone_tv)
        phone_tv.text = spannedTx2

        // The listener is on the whole TextView, so a tap anywhere on the line dials, not only on
        // the blue digits.
        findViewById<TextView>(R.id.manualreturndeposita_phone_tv).setOnClickListener {
            dialPhone(this, "400-555-0100")
        }

        findViewById<ImageView>(R.id.manualreturndeposita_cardremind_img).setOnClickListener {
            CardRemindDialog(this).show()
        }

        findViewById<Button>(R.id.manualreturndeposita_push_btn).setOnClickListener {
            //个人信息为空验证
            val user_et: EditText = findViewById(R.id.manualreturndeposita_username_et)
            val user = user_et.editableText.toString()
            val userphone_et: EditText = findViewById(R.id.manualreturndeposita_userphone_et)
            val userphone = userphone_et.editableText.toString()
            val userid_et: EditText = findViewById(R.id.manualreturndeposita_userid_et)
            val userid = userid_et.editableText.toString()
            val usercard_et: EditText = findViewById(R.id.manualreturndeposita_usercard_et)
            val usercard = usercard_et.editableText.toString()
            val userbankname_et: EditText = findViewById(R.id.manualreturndeposita_userbankname_et)
            val userbankname = userbankname_et.editableText.toString()
            val userzhihangname_et: EditText =
                findViewById(R.id.manualreturndeposita_userzhihangname_et)
            val userzhihangname = userzhihangname_et.editableText.toString()

            // Checks run in field order and stop at the first failure, so only one toast shows per
            // tap. They test only for an empty string, so a field of spaces passes.
            if (user == "") {
                val toast = Toast.makeText(this, "请输入名字", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            if (userphone == "") {
                val toast = Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            if (userid == "") {
                val toast = Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            if (usercard == "") {
                val toast = Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            // A card number of 1 to 5 characters is rejected, while 6 or more passes; characters
            // are not checked to be digits.
            if (usercard.length < 6) {
                val toast = Toast.makeText(this, "银行卡号过短", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            if (userbankname == "") {
                val toast = Toast.makeText(this, "请输入银行名称", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            if (userzhihangname == "") {
                val toast = Toast.makeText(this, "请输入开户行", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }

            // Nothing is sent until the user confirms this dialog, and cancelling only dismisses
            // it, so the form keeps its input for another try.
            val dialog = MessageDialog(this, confirmText, "提示")
            dialog.listener = object : MessageDialog.MessageDialogListener {
                override fun onCancel() {
                    dialog.dismiss()
                }

                override fun onConfirm() {
                    callback = SubmitCallback(this@ManualReturnDepositActivity, true)
                    // The bank name and branch name are joined with no separator into one
                    // argument, so a bank name A and a branch name B arrive as AB.
                    TripApi().returnDeposit(
                        this,
                        2,
                        user,
                        userphone,
                        userid,
                        usercard,
                        userbankname + userzhihangname,
                        callback
                    )
                    dialog.dismiss()
                }

            }
            dialog.show()
        }
    }

    /**
     * Passes null to the stored callback's setContext once the activity is destroyed. If no
     * submission was confirmed, callback is still null and the ?. call does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        callback?.setContext(null)
    }

    /**
     * An inner class, so its methods can use the enclosing activity for toasts, navigation and
     * finish.
     */
    private inner class SubmitCallback internal constructor(context: Context?, canShow: Boolean) :
        JsonCallback<HttpResult<String>>(context, canShow) {
        /**
         * The parent's onSuccess runs first. This override then acts only on a non-null body whose
         * code is 0; any other code gets no handling here beyond the parent's.
         */
        override fun onSuccess(response: Response<HttpResult<String>>?) {
            super.onSuccess(response)
            if (response?.body() != null && response.body().code == 0) {
                val toast =
                    Toast.makeText(this@ManualReturnDepositActivity, "申请成功", Toast.LENGTH_SHORT)
                toast.show()
                ActivityLauncher.start(this@ManualReturnDepositActivity, ReturnThedepositMoneySuccActivity::class.java)
                // Finishing after starting the success screen removes this form from the back
                // stack, so Back does not return to a form that was already submitted.
                this@ManualReturnDepositActivity.finish()
                return
            }
            if (response?.body() != null) {
                response.body().code
            }

        }
    }
}

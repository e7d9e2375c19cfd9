/*
 * Shows an agreement prompt that cannot be cancelled, with three clickable document titles in its
 * text and agree and refuse buttons. onCreate attaches three ClickableSpan fields to fixed
 * character ranges and enables LinkMovementMethod so taps reach them. Each span reports 1, 2 or 3
 * through linkListener. Both buttons call agreementListener with the clicked view, but only agree
 * dismisses the dialog.
 */
package com.cylazo.trip.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cylazo.trip.R

class UserAgreementDialog : Dialog {
    var hostContext:Context?=null
    var agreementListener:AgreementListener?=null
    var linkListener:LinkClickListener?=null

    constructor(context: Context) : this(context, 0)
    constructor(context: Context, themeResId: Int) : super(
        context,
        R.style.ADDialogTheme
    ) {
        hostContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_useragrementdialog_bg)
        // With cancelling off, the dialog closes only through the agree button's dismiss() or
        // through outside code.
        setCancelable(false)
        val spannableString =SpannableStringBuilder("感谢您使用示例单车!\n为了更好地保障您的个人权益,请认真阅读《用户协议》、《隐私政策》、《支付协议》的全部内容,同意并接受全部条款后开始使用我们的产品和服务。若选择不同意,您将无法使用我们的产品和服务,并退出应用。")
        // The offsets are end-exclusive character indexes into the text above. 30–36 covers the
        // six characters of the first bracketed title, brackets included, and 37–43 and 44–50
        // cover the next two titles, so editing the text means moving these ranges.
        spannableString.setSpan(userAgreementSpan,30,36,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(privacyPolicySpan,37,43,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(paymentAgreementSpan,44,50,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the spans would not receive clicks.
        findViewById<TextView>(R.id.view_useragrementdialog_tv).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.view_useragrementdialog_tv).text = spannableString
        findViewById<Button>(R.id.view_useragrementdialog_agree_btn).setOnClickListener {
            if (agreementListener != null){
                // The clicked button is passed so one callback can tell agree from refuse; dismiss
                // happens only when a listener is set.
                agreementListener!!.onAgreementClick(it)
                dismiss()
            }
        }

        findViewById<TextView>(R.id.view_useragrementdialog_refuse_btn).setOnClickListener {
            if (agreementListener != null){
                // Refusing leaves the dialog open, and any exit is up to the listener.
                agreementListener!!.onAgreementClick(it)

            }
        }
    }

    /**
     * linkType is 1, 2 or 3 for the first, second and third linked titles in the text.
     */
    interface LinkClickListener{
        fun onLinkClick(linkType:Int)
    }

    /**
     * The span fields are initialized during construction, before onCreate uses them, even though
     * they are declared after it.
     */
    private val userAgreementSpan : ClickableSpan = object :ClickableSpan(){
         override fun onClick(widget: View) {
             Log.d("test111","test onClick")
             if (linkListener != null) {
                 linkListener?.onLinkClick(1)

             }
        }
    }

    private val privacyPolicySpan : ClickableSpan = object :ClickableSpan(){
        override fun onClick(widget: View) {
            if (linkListener != null) {
                linkListener?.onLinkClick(2)

            }
        }
    }

    private val paymentAgreementSpan : ClickableSpan = object :ClickableSpan(){
        override fun onClick(widget: View) {
            if (linkListener != null) {
                linkListener?.onLinkClick(3)

            }
        }
    }

    interface AgreementListener{
        fun onAgreementClick(view: View)
    }
}

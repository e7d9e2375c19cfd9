/*
 * Shows a join-application form whose two clickable controls share one listener. The listener
 * checks name, phone, industry and budget, then either requests an SMS code for the phone or, once
 * a code is entered, submits the application. Each TripApi result comes back through a
 * JsonCallback subclass that shows a toast. A franchiser count is fetched when the view is built,
 * and the SMS callback is kept in a field so onDestroy can clear its context.
 */
package com.cylazo.trip.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.JsonCallback
import app.request2.TripApi

class JoinUsActivity : BaseActivity() {

    /**
     * Holds only the latest SMS-code callback; the submit and count requests are not stored, so
     * onDestroy reaches just this one.
     */
    private var pendingRequest: JsonCallback<HttpResult<Any>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initTitleBar(toolbar, true, "")

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_join_us
    }

    override fun initView() {
        super.initView()

        // Runs on every initView, and the label is filled asynchronously when the response
        // arrives.
        loadFranchiserCount()
        findViewById<ImageView>(R.id.joinusa_getdata_img).setOnClickListener(submitClickListener)
        findViewById<TextView>(R.id.joinusa_getcode_tv).setOnClickListener(submitClickListener)

    }

    private fun submitJoinApplication(name: String, phone: String, excode: String, industry: String, budget: String) {

        val api = TripApi()
        // The entered SMS code is the third argument, sent alongside the text of the selected
        // industry and budget buttons.
        api.submitBusinessInquiry(this, name, phone, excode, industry, budget, object : JsonCallback<HttpResult<Boolean>>(this) {

            override fun onSuccess(response: Response<HttpResult<Boolean>>?) {
                super.onSuccess(response)

                // Only a non-null body with code 0 counts as success; any other response leaves
                // the form open with no toast from this method.
                if (response?.body() != null && response.body()!!.code == 0) {
                    val toast = Toast.makeText(this@JoinUsActivity, "提交成功", Toast.LENGTH_SHORT)
                    toast.show()

                    finish()
                }

            }

        })
    }

    private fun loadFranchiserCount() {
        val api = TripApi()
        api.getFranchiserCount(this, object : JsonCallback<HttpResult<String>>(this) {

            override fun onSuccess(response: Response<HttpResult<String>>?) {
                super.onSuccess(response)

                if (response?.body() != null && response.body()!!.code == 0) {
                    // The count is put in front of a fixed suffix, so data "12" yields "12人获取项目资料
                    // --".
                    findViewById<TextView>(R.id.joinusa_franchisercount_tv).text = "" + response.body()!!.data + "人获取项目资料 --"
                }

            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The field stays null if no code was ever requested, and then nothing is detached.
        if (pendingRequest != null) {
            pendingRequest!!.setContext(null)
        }

    }

    /**
     * Unlike the other callbacks, this one toasts on failure too: code 0 shows the success text
     * and returns early, and every other response falls through to the failure toast.
     */
    private inner class VerifyCodeCallback(context: Context?, canShow: Boolean) :
            JsonCallback<HttpResult<Any>>(context, canShow)
    {
        override fun onSuccess(response: Response<HttpResult<Any>>?) {
            super.onSuccess(response)
            if (response?.body() != null && response.body()!!.code == 0) {
                val toast = Toast.makeText(this@JoinUsActivity, "获取验证码成功", Toast.LENGTH_SHORT)
                toast.show()
                return
            }

            val toast = Toast.makeText(this@JoinUsActivity, "获取验证码失败", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    private val submitClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val usernameEt = findViewById<EditText>(R.id.joinusa_username_et)
            val username = usernameEt.text.toString()
            val phoneEt = findViewById<EditText>(R.id.joinusa_contactphone_et)
            val phone = phoneEt.text.toString()
            val programRg = findViewById<RadioGroup>(R.id.joinusa_worktype_rg)
            // RadioGroup reports -1 when no button is checked, which the checks below treat as a
            // missing choice.
            val programId = programRg.checkedRadioButtonId
            val budgetGroup = findViewById<RadioGroup>(R.id.joinusa_budget_rg)
            val budgetId = budgetGroup.checkedRadioButtonId

            // Checks run in this order and stop at the first failure, so tapping the code button
            // with an empty budget shows the budget toast and sends no SMS.
            when {
                username.equals("") -> {
                    val toast = Toast.makeText(this@JoinUsActivity, "名字不能为空", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                phone.equals("") -> {
                    val toast = Toast.makeText(this@JoinUsActivity, "手机号不能为空", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                programId == -1 -> {
                    val toast = Toast.makeText(this@JoinUsActivity, "行业不能为空", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                budgetId == -1 -> {
                    val toast = Toast.makeText(this@JoinUsActivity, "预算不能为空", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                else -> {

                    when (v?.id) {
                        R.id.joinusa_getdata_img -> {
                            val codeEt = findViewById<EditText>(R.id.joinusa_cosephone_et)
                            val code = codeEt.text.toString()

                            if (code.equals("")) {
                                val toast = Toast.makeText(this@JoinUsActivity, "验证码不能为空", Toast.LENGTH_SHORT)
                                toast.show()
                            } else {
                                // The checked ids are valid here because the -1 cases already
                                // returned, so the radio button labels become the industry and
                                // budget values.
                                val programRb = programRg.findViewById<RadioButton>(programRg.checkedRadioButtonId)
                                val budgetRb = budgetGroup.findViewById<RadioButton>(budgetGroup.checkedRadioButtonId)
                                submitJoinApplication(username, phone, code, programRb.text.toString(), budgetRb.text.toString())
                            }

                        }
                        R.id.joinusa_getcode_tv -> {

                            // Each tap replaces the stored callback, so onDestroy only reaches the
                            // latest request.
                            pendingRequest = VerifyCodeCallback(this@JoinUsActivity, true)
                            TripApi().sendSmsCode(this@JoinUsActivity, phone, 6, pendingRequest)
                        }
                    }
                }
            }
        }
    }
}
